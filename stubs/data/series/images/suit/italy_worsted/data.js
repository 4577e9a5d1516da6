{
  "intro": "意大利进口精纺羊毛，手感细腻，垂感出众。",
  "list": [
    {"name": "IW-01", "src": "IW-01.jpg", "jiage": "¥3980/套", "shazhi": "150支", "chenfeng": "100%羊毛", "kezhong": "240g/m"},
    {"name": "IW-02", "src": "IW-02.jpg", "jiage": "¥4580/套", "shazhi": "180支", "chenfeng": "100%羊毛", "kezhong": "220g/m"},
    {"name": "IW-03", "src": "IW-03.jpg", "jiage": "¥3680/套", "shazhi": "130支", "chenfeng": "羊毛95% 羊绒5%", "kezhong": ""}
  ]
}
