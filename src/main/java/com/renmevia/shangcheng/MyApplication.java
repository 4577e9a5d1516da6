/*
 * Keeps the Application object in a static field during onCreate, so code without a Context can
 * reach the shared fields through getInstance or getmContext. Screens fill and read these public
 * fields directly.
 */
package com.renmevia.shangcheng;

import android.app.Application;
import android.content.Context;

import com.renmevia.shangcheng.product.Series;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The app's data shared between screens: the remote config, the device id and the push id.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public ArrayList<Sxitem> frontImageList = new ArrayList<>();
    public ArrayList<Sxitem> toutiaoList = new ArrayList<>();
    public static JSONObject pageJSONObject;
    public static ArrayList<Series> seriesList;
    public String deviceIDType = "";
    public String deviceIDValue = "";
    public String pushID = "";
    /**
     * The banner image ratio; FrontFragment2 sets each banner height to width × frontImageHeight /
     * frontImageWidth.
     */
    public int frontImageWidth;
    public int frontImageHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so getInstance returns this
        // object from then on.
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getmContext() {
        return instance;
    }
}
