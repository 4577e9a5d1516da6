{
  "intro": "牛津纺，厚实耐穿，适合休闲衬衫。",
  "list": [
    {"name": "OX-01", "src": "OX-01.jpg", "jiage": "¥480/件", "shazhi": "40支", "chenfeng": "100%棉", "kezhong": "140g/m"},
    {"name": "OX-02", "src": "OX-02.jpg", "jiage": "¥480/件", "shazhi": "40支", "chenfeng": "100%棉", "kezhong": "140g/m"},
    {"name": "OX-03", "src": "OX-03.jpg", "jiage": "¥520/件", "shazhi": "", "chenfeng": "棉95% 氨纶5%", "kezhong": ""}
  ]
}
