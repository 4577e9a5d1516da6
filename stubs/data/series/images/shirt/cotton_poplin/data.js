{
  "intro": "高支纯棉府绸，平整光洁。",
  "list": [
    {"name": "CP-01", "src": "CP-01.jpg", "jiage": "¥580/件", "shazhi": "100支", "chenfeng": "100%棉", "kezhong": "105g/m"},
    {"name": "CP-02", "src": "CP-02.jpg", "jiage": "¥680/件", "shazhi": "120支", "chenfeng": "100%棉", "kezhong": "95g/m"},
    {"name": "CP-03", "src": "CP-03.jpg", "jiage": "¥780/件", "shazhi": "140支", "chenfeng": "100%棉", "kezhong": ""}
  ]
}
