{
  "intro": "粗花呢，复古质感，秋冬之选。",
  "list": [
    {"name": "TW-01", "src": "TW-01.jpg", "jiage": "¥3980/件", "shazhi": "", "chenfeng": "100%羊毛", "kezhong": "520g/m"},
    {"name": "TW-02", "src": "TW-02.jpg", "jiage": "¥4280/件", "shazhi": "", "chenfeng": "羊毛85% 尼龙15%", "kezhong": ""},
    {"name": "TW-03", "src": "TW-03.jpg", "jiage": "¥4580/件", "shazhi": "", "chenfeng": "100%羊毛", "kezhong": "560g/m"},
    {"name": "TW-04", "src": "TW-04.jpg", "jiage": "¥3680/件", "shazhi": "", "chenfeng": "羊毛混纺", "kezhong": "500g/m"}
  ]
}
