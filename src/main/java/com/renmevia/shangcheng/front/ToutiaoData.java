/*
 * A process-wide singleton that fetches headline data with Volley through MySingleton's request
 * queue and reports through its listener interface. get_data keeps the first list it receives in
 * toutiaoJsonArray and answers later calls from it at once. refresh_data always asks the server,
 * overwrites the stored list and reports null on failure. get_remote_unread_data asks per device
 * on every call and stores nothing. When get_data or the unread request fails, no listener method
 * is called.
 */
package com.renmevia.shangcheng.front;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.MySingleton;

import org.json.JSONArray;

/**
 * 头条数据：文章列表只取一次并保存，刷新和未读列表每次都请求服务器。
 */
public class ToutiaoData {
    private static ToutiaoData instance = null;
    private final String LIST_URL = "https://www.shop.example/app/yunyin/toutiaoList.php";
    private final String UNREAD_URL = "https://www.shop.example/app/yunyin/toutiaoUnread.php";
    private JSONArray toutiaoJsonArray = null;

    public interface listener {
        void onGetToutiaoDataDone(JSONArray root);
        void onRefreshToutiaoDataDone(JSONArray root);
        void onGetUnreadPostDone(JSONArray root);
    }

    /**
     * synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized ToutiaoData getInstance() {
        if (instance == null) {
            instance = new ToutiaoData();
        }
        return instance;
    }

    //获取头条列表，已取过则直接返回
    public void get_data(Activity activity, final listener l) {
        if (toutiaoJsonArray != null) {
            // Calls back before get_data returns, so the caller must be ready to handle the result
            // during the call itself.
            l.onGetToutiaoDataDone(toutiaoJsonArray);
            return;
        }
        JsonArrayRequest request = new JsonArrayRequest(LIST_URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                toutiaoJsonArray = response;
                l.onGetToutiaoDataDone(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MySingleton.getInstance(activity).getRequestQueue().add(request);
    }

    //重新获取头条列表，出错时返回null
    public void refresh_data(Activity activity, final listener l) {
        JsonArrayRequest request = new JsonArrayRequest(LIST_URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Replaces the stored list, so later get_data calls return the refreshed one.
                toutiaoJsonArray = response;
                l.onRefreshToutiaoDataDone(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                l.onRefreshToutiaoDataDone(null);
            }
        });
        // Skips Volley's response cache, so each refresh is a fresh server round trip and is not
        // served from an earlier response.
        request.setShouldCache(false);
        MySingleton.getInstance(activity).getRequestQueue().add(request);
    }

    //获取本设备未读文章的id
    public void get_remote_unread_data(Activity activity, final listener l) {
        String url = UNREAD_URL + "?deviceid=" + User.getInstance(activity).getDeviceID();
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                l.onGetUnreadPostDone(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // Like the refresh, the unread list is never served from cache, since it changes as posts
        // are read.
        request.setShouldCache(false);
        MySingleton.getInstance(activity).getRequestQueue().add(request);
    }
}
