/*
 * Static helpers shared across the app: value lookups, a private SharedPreferences store, asset
 * URLs built from manifest meta-data, GET requests sent through the shared Volley queue,
 * manufacturer checks and small UI helpers. First-run tracking stores the activation time in
 * seconds under one preference key. isAppWorkedBefore turns true once setAppIsWorkedBefore has
 * written it. getMetaData feeds both the asset paths and the booking origin.
 */
package com.renmevia.shangcheng.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.webview.WebviewActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Utils {
    private static final String RUNTIME_PREF = "runtime";
    private static final String ACTIVATION_TS = "activationTs";

    /**
     * This is a linear scan using equals. A null element in the array throws NullPointerException,
     * while a null value simply never matches.
     */
    public static boolean in_array(String[] array, String value) {
        for (String s : array) {
            if (s.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static String getBookingOrigin(Context context) {
        return getMetaData(context, "bookingOrigin");
    }

    public static String getAppRuntimeData(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(RUNTIME_PREF, Context.MODE_PRIVATE);
        // Missing keys read as "", which getActivationTs treats as unset.
        return sp.getString(key, "");
    }

    public static void setAppRuntimeData(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(RUNTIME_PREF, Context.MODE_PRIVATE);
        // commit blocks the calling thread until the value is written to disk.
        sp.edit().putString(key, value).commit();
    }

    public static String basePath(Context context) {
        // Both asset paths take the same assetVersion meta-data suffix, so changing it in the
        // manifest moves every asset URL at once.
        return "https://www.shop.example/app/assets/version" + getMetaData(context, "assetVersion");
    }

    public static String cdnPath(Context context) {
        return "http://images.shop.example/app/assets/version" + getMetaData(context, "assetVersion");
    }

    public static String getConfigDataURL(Context context) {
        return basePath(context) + "/config.js";
    }

    public static boolean isAppWorkedBefore(Context context) {
        return getActivationTs(context) > 0;
    }

    // 记录激活时间（秒）
    public static void setAppIsWorkedBefore(Context context) {
        // Integer division drops the milliseconds, e.g. 12345678 ms is stored as "12345".
        setAppRuntimeData(context, ACTIVATION_TS, String.valueOf(System.currentTimeMillis() / 1000));
    }

    public static long getActivationTs(Context context) {
        String ts = getAppRuntimeData(context, ACTIVATION_TS);
        // An unset key gives 0, which isAppWorkedBefore reads as never activated. A stored
        // non-numeric string throws NumberFormatException.
        return ts.equals("") ? 0 : Long.parseLong(ts);
    }

    public static void registerDevice(Context context) {
        MyApplication globals = MyApplication.getInstance();
        // The device id and type are URL-encoded so characters such as & or spaces cannot break
        // the query string.
        sendRequest(context, "https://www.shop.example/app/yunyin/registerDevice.php?deviceid="
                + Uri.encode(globals.deviceIDValue) + "&idtype=" + Uri.encode(globals.deviceIDType));
    }

    public static void updatePushID(Context context, String brand, String pushID) {
        sendRequest(context, "https://www.shop.example/app/yunyin/updatePushID.php?deviceid="
                + Uri.encode(MyApplication.getInstance().deviceIDValue) + "&brand=" + Uri.encode(brand)
                + "&pushid=" + Uri.encode(pushID));
    }

    private static void sendRequest(Context context, String url) {
        // The success listener ignores the reply and errors are only printed, so callers are never
        // told the outcome.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
        // With caching off, every call reaches the server instead of being answered from Volley's
        // response cache.
        request.setShouldCache(false);
        MySingleton.getInstance(context).getRequestQueue().add(request);
    }

    public static boolean isXiaomiPhone() {
        // Each manufacturer check compares Build.MANUFACTURER case-insensitively.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizu() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getCurrentDate() {
        // Formats today as zero-padded year-month-day in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // 按下时变暗，松开时恢复
    public static void blackButton(final ImageView iv) {
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Alpha 80 of 255 lays roughly 31% black over the image. SRC_ATOP confines
                        // the tint to the image's own opaque pixels.
                        iv.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv.clearColorFilter();
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 makes BigInteger read the 16 digest bytes as a positive number. %032x pads
            // with leading zeros, so a successful result is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Any failure, including a null text, yields "" instead of an exception.
            return "";
        }
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = ai.metaData;
            // Meta-data keeps its manifest type, so String.valueOf turns an integer 3 into "3" and
            // a boolean into "true" or "false".
            if (data != null && data.get(key) != null) {
                return String.valueOf(data.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void openWebview(WebviewParam param) {
        // The caller's activity starts WebviewActivity with the URL, title and toolbar colour as
        // extras under fixed keys.
        Intent intent = new Intent(param.activity, WebviewActivity.class);
        intent.putExtra("targetURL", param.url);
        intent.putExtra("title", param.title);
        intent.putExtra("toolbarColor", param.toolbarColor);
        param.activity.startActivity(intent);
    }

    public static boolean isValidPhone(String phone) {
        // Only the length and the first character are tested, e.g. "13912345678" passes. A null
        // phone throws NullPointerException.
        return phone.length() == 11 && phone.charAt(0) == '1';
    }

    public static void showCenterToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
