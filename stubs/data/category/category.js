{
  "list": [
    {"name": "西装面料", "keyword": "suit", "image_url": "suit.jpg"},
    {"name": "衬衫面料", "keyword": "shirt", "image_url": "shirt.jpg"},
    {"name": "大衣面料", "keyword": "coat", "image_url": "coat.jpg"}
  ]
}
