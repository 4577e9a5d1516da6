{
  "title": "西装衬衫定制",
  "list": [
    {"title": "商务西装", "intro": "精纺羊毛，经典两粒扣，适合日常通勤与商务场合。", "keyword": "business_suit", "items": [
      {"fabricID": "BS-101", "prod_image": "business_suit_1.jpg", "fabric_image": "fabric_bs101.jpg", "prop": [{"name": "成分", "value": "100%羊毛"}, {"name": "支数", "value": "110支"}, {"name": "价格", "value": "¥2980起"}]},
      {"fabricID": "BS-102", "prod_image": "business_suit_2.jpg", "fabric_image": "fabric_bs102.jpg", "prop": [{"name": "成分", "value": "羊毛90% 桑蚕丝10%"}, {"name": "支数", "value": "130支"}, {"name": "价格", "value": "¥3680起"}]}
    ]},
    {"title": "婚礼礼服", "intro": "戗驳领与青果领礼服，新郎与伴郎皆宜。", "keyword": "wedding_suit", "items": [
      {"fabricID": "WD-201", "prod_image": "wedding_suit_1.jpg", "fabric_image": "fabric_wd201.jpg", "prop": [{"name": "成分", "value": "100%羊毛"}, {"name": "价格", "value": "¥4280起"}]},
      {"fabricID": "WD-202", "prod_image": "wedding_suit_2.jpg", "fabric_image": "fabric_wd202.jpg", "prop": [{"name": "成分", "value": "羊毛马海毛混纺"}, {"name": "价格", "value": "¥4880起"}]}
    ]},
    {"title": "休闲西装", "intro": "单排扣休闲款，可搭配牛仔裤。", "keyword": "casual_suit", "items": [
      {"fabricID": "CS-301", "prod_image": "casual_suit_1.jpg", "fabric_image": "fabric_cs301.jpg", "prop": [{"name": "成分", "value": "羊毛亚麻混纺"}, {"name": "价格", "value": "¥2380起"}]}
    ]},
    {"title": "正装衬衫", "intro": "", "keyword": "dress_shirt", "items": [
      {"fabricID": "DS-401", "prod_image": "dress_shirt_1.jpg", "fabric_image": "fabric_ds401.jpg", "prop": [{"name": "成分", "value": "100%棉"}, {"name": "支数", "value": "100支"}, {"name": "价格", "value": "¥580起"}]},
      {"fabricID": "DS-402", "prod_image": "dress_shirt_2.jpg", "fabric_image": "fabric_ds402.jpg", "prop": [{"name": "成分", "value": "100%棉"}, {"name": "价格", "value": "¥680起"}]}
    ]},
    {"title": "休闲衬衫", "intro": "牛津纺与亚麻，透气舒适。", "keyword": "casual_shirt", "items": [
      {"fabricID": "CH-501", "prod_image": "casual_shirt_1.jpg", "fabric_image": "fabric_ch501.jpg", "prop": [{"name": "成分", "value": "100%亚麻"}, {"name": "价格", "value": "¥480起"}]}
    ]},
    {"title": "大衣", "intro": "羊绒与粗花呢大衣，秋冬必备。", "keyword": "overcoat", "items": [
      {"fabricID": "OC-601", "prod_image": "overcoat_1.jpg", "fabric_image": "fabric_oc601.jpg", "prop": [{"name": "成分", "value": "羊毛70% 羊绒30%"}, {"name": "价格", "value": "¥5280起"}]}
    ]}
  ]
}
