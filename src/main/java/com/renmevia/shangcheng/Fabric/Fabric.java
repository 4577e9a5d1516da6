/*
 * Holds one fabric entry: the name, image address and the jiage, chenfeng, kezhong and shazhi text
 * that FabricCategoryActivity.processSeriesDetail copies from each item of a series' data.js. It
 * also offers static helpers that build series resource URLs on the main host or the CDN host.
 * Every field starts null, so the blank header Fabric that the activity puts at position 0 has all
 * getters returning null.
 */
package com.renmevia.shangcheng.Fabric;

public class Fabric {
    public static final String URI_BASE = "http://mall.example/wechat/minipgm/res/series";
    public static final String CDN_BASE = "http://image.mall.example/wechat/minipgm/res/series";
    public static final String URL_SERIES = URI_BASE + "/series.js";
    private int itemType = -1;
    private String seriesKeyword;
    private String category;

    public void setSeriesKeyword(String keyword) {
        this.seriesKeyword = keyword;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSeriesKeyword() {
        return seriesKeyword;
    }

    /**
     * Joins the parts with "/" and does no encoding; e.g. category "a", keyword "b", s "data.js"
     * gives URI_BASE + "/images/a/b/data.js", and a null part becomes the text "null".
     */
    public static String getDataURL(String category, String keyword, String s){
        return URI_BASE + "/images/" + category + "/" + keyword + "/" + s;
    }
    /**
     * Same path layout as getDataURL, but on the CDN host.
     */
    public static String getCDNDataURL(String category, String keyword, String s){
        return CDN_BASE + "/images/" + category + "/" + keyword + "/" + s;
    }
    public String getKezhong() {
        return kezhong;
    }

    public void setKezhong(String kezhong) {
        this.kezhong = kezhong;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getChenfeng() {
        return chenfeng;
    }

    public void setChenfeng(String chenfeng) {
        this.chenfeng = chenfeng;
    }

    public String getJiage() {
        return jiage;
    }

    public void setJiage(String jiage) {
        this.jiage = jiage;
    }

    public String getShazhi() {
        return shazhi;
    }

    public void setShazhi(String shazhi) {
        this.shazhi = shazhi;
    }

    /**
     * Filled by setters only; for items, the optString values are "" rather than null when a key
     * is missing.
     */
    private String jiage;
    private String chenfeng;
    private String kezhong;
    private String name;
    private String shazhi;
    private String src;
}
