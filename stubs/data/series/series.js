{
  "suit": [
    {"name": "意大利精纺", "keyword": "italy_worsted"},
    {"name": "英伦格纹", "keyword": "british_check"},
    {"name": "羊毛混纺", "keyword": "wool_blend"},
    {"name": "商务纯色", "keyword": "business_plain"},
    {"name": "夏季轻薄", "keyword": "summer_light"}
  ],
  "shirt": [
    {"name": "纯棉府绸", "keyword": "cotton_poplin"},
    {"name": "牛津纺", "keyword": "oxford"},
    {"name": "免烫棉", "keyword": "noniron"}
  ],
  "coat": [
    {"name": "羊绒", "keyword": "cashmere"},
    {"name": "粗花呢", "keyword": "tweed"}
  ]
}
