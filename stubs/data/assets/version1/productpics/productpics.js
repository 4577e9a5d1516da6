{
  "cdn_refresh": "20240301",
  "list": [
    {"keyword": "wedding", "title": "婚礼礼服实拍", "items": 5},
    {"keyword": "business", "title": "商务正装实拍", "items": 4},
    {"keyword": "shirt", "title": "衬衫定制实拍", "items": 3}
  ]
}
