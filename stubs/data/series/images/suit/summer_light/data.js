{
  "intro": "",
  "list": [
    {"name": "SL-01", "src": "SL-01.jpg", "jiage": "¥2680/套", "shazhi": "110支", "chenfeng": "羊毛亚麻混纺", "kezhong": "190g/m"},
    {"name": "SL-02", "src": "SL-02.jpg", "jiage": "¥2980/套", "shazhi": "", "chenfeng": "羊毛桑蚕丝混纺", "kezhong": "180g/m"},
    {"name": "SL-03", "src": "SL-03.jpg", "jiage": "¥2480/套", "shazhi": "", "chenfeng": "", "kezhong": ""},
    {"name": "SL-04", "src": "SL-04.jpg", "jiage": "¥2780/套", "shazhi": "120支", "chenfeng": "100%羊毛", "kezhong": "200g/m"}
  ]
}
