{
  "intro": "藏青、深灰、黑色纯色面料，商务场合首选。",
  "list": [
    {"name": "BP-01", "src": "BP-01.jpg", "jiage": "¥2880/套", "shazhi": "120支", "chenfeng": "100%羊毛", "kezhong": "250g/m"},
    {"name": "BP-02", "src": "BP-02.jpg", "jiage": "¥2880/套", "shazhi": "120支", "chenfeng": "100%羊毛", "kezhong": "250g/m"},
    {"name": "BP-03", "src": "BP-03.jpg", "jiage": "¥3280/套", "shazhi": "130支", "chenfeng": "100%羊毛", "kezhong": "240g/m"}
  ]
}
