/*
 * Singleton that builds image addresses for product pictures from a keyword, an image number and a
 * version string. Each address is the versioned asset base, then the keyword folder, then a file
 * name.
 */
package com.renmevia.shangcheng.product;

public class ProductData {
    public static ProductData instance = null;

    private int page = 1;

    public int limitPerPage = 6;

    private final String TAG = "ProductData";

    private final String product_uri = "/productpics";
    private final String product_img_uri = "/productpics/images";

    private final String MC_KEY = "productpics_data";

    public static synchronized ProductData getInstance() {
        if (instance == null) {
            instance = new ProductData();
        }

        return instance;
    }

    public String getCdnUrl(String key_num, String ver)
    {
        return "http://images.shop.example/app/assets/version" + ver + product_img_uri;
    }

    //产品封面
    public String getCoverURL(String key_word, String ver) {
        return getCdnUrl(key_word, ver) + "/" + key_word + "/cover.jpg";
    }

    //产品图片
    public String getImageURL (String key_word, int img_num, String ver) {
        String file_name;
        // Numbers up to nine get a leading zero: 3 becomes img_03.jpg and 0 becomes img_00.jpg,
        // while 12 stays img_12.jpg.
        if(img_num <= 9){
            file_name = "img_" + String.format("0%d", img_num) + ".jpg";
        }else{
            file_name = "img_" + String.format("%d", img_num) + ".jpg";
        }

        return getCdnUrl(key_word, ver) + "/" + key_word + "/" + file_name;
    }
}
