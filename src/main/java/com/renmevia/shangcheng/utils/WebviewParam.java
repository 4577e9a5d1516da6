/*
 * Groups the activity, URL, title and toolbar color used to open a web page. The fields are public
 * and start as empty strings or null.
 */
package com.renmevia.shangcheng.utils;

import android.app.Activity;

/**
 * 启动网页的参数
 */

public class WebviewParam {
    public Activity activity = null;
    public String toolbarColor = "";
    public String url = "";
    public String title = "";

    public WebviewParam(Activity activity, String url, String title, String color){
        this.activity = activity;
        this.toolbarColor = color;
        this.url = url;
        this.title = title;
    }
}
