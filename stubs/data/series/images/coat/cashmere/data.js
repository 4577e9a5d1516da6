{
  "intro": "内蒙古羊绒，轻柔保暖。",
  "list": [
    {"name": "CM-01", "src": "CM-01.jpg", "jiage": "¥6880/件", "shazhi": "", "chenfeng": "100%羊绒", "kezhong": "420g/m"},
    {"name": "CM-02", "src": "CM-02.jpg", "jiage": "¥5280/件", "shazhi": "", "chenfeng": "羊毛70% 羊绒30%", "kezhong": "450g/m"},
    {"name": "CM-03", "src": "CM-03.jpg", "jiage": "¥7880/件", "shazhi": "", "chenfeng": "100%羊绒", "kezhong": ""}
  ]
}
