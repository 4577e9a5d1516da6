/*
 * Title and intro are fixed at construction, while the public itemAry is filled with the series'
 * products afterwards.
 */
package com.renmevia.shangcheng.product;

import java.util.ArrayList;

/**
 * One product series of product.js with its products.
 */
public class Series {
    private String title;
    private String intro;
    public ArrayList<Product> itemAry = new ArrayList<Product>();

    public Series(String title, String intro) {
        this.title = title;
        this.intro = intro;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }
}
