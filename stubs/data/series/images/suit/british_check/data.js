{
  "intro": "经典英伦格纹，沉稳有型。",
  "list": [
    {"name": "BC-01", "src": "BC-01.jpg", "jiage": "¥3280/套", "shazhi": "110支", "chenfeng": "100%羊毛", "kezhong": "280g/m"},
    {"name": "BC-02", "src": "BC-02.jpg", "jiage": "¥3480/套", "shazhi": "", "chenfeng": "羊毛90% 涤纶10%", "kezhong": "300g/m"},
    {"name": "BC-03", "src": "BC-03.jpg", "jiage": "¥3580/套", "shazhi": "120支", "chenfeng": "100%羊毛", "kezhong": ""},
    {"name": "BC-04", "src": "BC-04.jpg", "jiage": "", "shazhi": "110支", "chenfeng": "100%羊毛", "kezhong": "290g/m"}
  ]
}
