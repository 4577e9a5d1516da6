/*
 * Parses a banner JSON object. Its size goes onto the MyApplication singleton, and each list entry
 * becomes an Sxitem appended to the caller's list. A missing key throws JSONException, possibly
 * after some items were already added.
 */
package com.renmevia.shangcheng.utils;

import android.content.Context;

import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.Sxitem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataHelper {
    public static void getBannerData(Context context, JSONObject banner, ArrayList<Sxitem> outList) throws JSONException {

        MyApplication globalData = MyApplication.getInstance();

        JSONObject frontImageSize = banner.getJSONObject("size");

        // These are shared application fields, so every call overwrites them, and they are set
        // before the list is read.
        globalData.frontImageWidth = frontImageSize.getInt("width");
        globalData.frontImageHeight = frontImageSize.getInt("height");

        JSONArray listArray = banner.getJSONArray("list");

        //根据接口中获取的图片个数 来添加每一个Item 并且设置图片的url
        for (int i = 0; i < listArray.length(); i++) {
            JSONObject tempJsonObject = listArray.getJSONObject(i);
            Sxitem item = new Sxitem();
            // Prefixes the CDN path from Utils and a /frontPage/ folder, e.g. src "a.jpg" gives
            // <cdn>/frontPage/a.jpg.
            item.setSrc(Utils.cdnPath(context) + "/frontPage/" + tempJsonObject.getString("src"));
            item.setTargeturl(tempJsonObject.getString("url"));
            item.setTitle(tempJsonObject.getString("title"));
            // Items are appended rather than replacing earlier entries, so a reused list grows on
            // each call.
            outList.add(item);
        }
    }
}
