{
  "intro": "免烫处理，洗后无需熨烫。",
  "list": [
    {"name": "NI-01", "src": "NI-01.jpg", "jiage": "¥620/件", "shazhi": "80支", "chenfeng": "100%棉", "kezhong": "110g/m"},
    {"name": "NI-02", "src": "NI-02.jpg", "jiage": "¥660/件", "shazhi": "100支", "chenfeng": "100%棉", "kezhong": ""},
    {"name": "NI-03", "src": "NI-03.jpg", "jiage": "", "shazhi": "80支", "chenfeng": "棉70% 涤纶30%", "kezhong": "115g/m"}
  ]
}
