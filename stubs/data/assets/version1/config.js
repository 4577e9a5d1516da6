{
  "frontpage": {
    "banner": {
      "size": {"width": 750, "height": 400},
      "list": [
        {"src": "banner1.jpg", "url": "https://www.shop.example/app/web/booking.php?origin=FrontBanner&category=suit", "title": "高级定制西装 免费上门量体"},
        {"src": "banner2.jpg", "url": "https://www.shop.example/app/yunyin/post.php?id=16", "title": "春季新品面料到店"},
        {"src": "banner3.jpg", "url": "https://www.shop.example/app/web/booking.php?origin=FrontBanner&category=shirt", "title": "衬衫定制 三件起订享优惠"}
      ]
    },
    "list": [
      {"title": "西装定制", "image": "https://images.shop.example/app/assets/version1/frontPage/list_product.jpg", "type": "product", "keyword": "business_suit", "url": ""},
      {"title": "婚礼礼服实拍", "image": "https://images.shop.example/app/assets/version1/frontPage/list_productpics.jpg", "type": "productpics", "keyword": "wedding", "url": ""},
      {"title": "面料库", "image": "https://images.shop.example/app/assets/version1/frontPage/list_fabric.jpg", "type": "fabric", "keyword": "suit", "url": ""},
      {"title": "预约量体", "image": "https://images.shop.example/app/assets/version1/frontPage/list_booking.jpg", "type": "web", "keyword": "", "url": "https://www.shop.example/app/web/booking.php?origin=FrontList&category=all"}
    ]
  },
  "toutiao": [
    {"image": "https://images.shop.example/app/yunyin/images/post1.jpg", "url": "https://www.shop.example/app/yunyin/post.php?id=1", "title": "第一次定制西装，需要准备什么？", "frontpos": 1},
    {"image": "https://images.shop.example/app/yunyin/images/post3.jpg", "url": "https://www.shop.example/app/yunyin/post.php?id=3", "title": "三分钟看懂面料的支数与克重", "frontpos": 3}
  ]
}
