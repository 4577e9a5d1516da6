{
  "intro": "羊毛混纺，耐穿抗皱，性价比之选。",
  "list": [
    {"name": "WB-01", "src": "WB-01.jpg", "jiage": "¥1980/套", "shazhi": "", "chenfeng": "羊毛50% 涤纶50%", "kezhong": "260g/m"},
    {"name": "WB-02", "src": "WB-02.jpg", "jiage": "¥2180/套", "shazhi": "", "chenfeng": "羊毛70% 涤纶30%", "kezhong": "250g/m"},
    {"name": "WB-03", "src": "WB-03.jpg", "jiage": "¥2380/套", "shazhi": "100支", "chenfeng": "羊毛80% 粘胶20%", "kezhong": ""}
  ]
}
