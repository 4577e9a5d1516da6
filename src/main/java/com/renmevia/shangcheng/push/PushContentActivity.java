/*
 * Shows the page a push message points to in a WebView, after reporting the tap to a statistics
 * endpoint along with the device ID. Only http and https targets are recorded and loaded. Inside
 * the page, MyWebViewClient keeps ordinary web links in the WebView, hands other schemes to the
 * system, and turns links carrying an encoded url parameter for the shop's own site into a booking
 * page opened in a new instance of this activity.
 */
package com.renmevia.shangcheng.push;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.MySingleton;
import com.renmevia.shangcheng.utils.Utils;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PushContentActivity extends AppCompatActivity {

    private final String TAG = "PushContentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weview);

        Toolbar toolbar = (Toolbar)findViewById(R.id.webview_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //后退按钮
        getSupportActionBar().setHomeButtonEnabled(true);   //返回主activity

        String targetURL = null;

        // 记录本次由推送消息启动
        Utils.setAppRuntimeData(this, "isPushStartActivity", "yes");

        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            targetURL = extras.getString("targetURL");
        }

        if(targetURL != null && URLUtil.isNetworkUrl(targetURL)) {
            recordClick(targetURL);

            WebView wv = (WebView) findViewById(R.id.activity_webview);
            wv.setWebViewClient(new MyWebViewClient());
            WebSettings settings = wv.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);

            // With the app cache off and clearCache(true) also removing disk files, the pushed
            // page is fetched fresh rather than shown from an earlier copy.
            wv.getSettings().setAppCacheEnabled(false);
            wv.clearCache(true);
            wv.loadUrl(targetURL);
        }
    }

    public void recordClick(String url) {
        User user = User.getInstance(this);
        String deviceID = user.getDeviceID();

        // Uri.encode escapes the page address so its own ? and & stay inside the url parameter.
        String target_url = "https://www.shop.example/app/yunyin/pushClickStats.php?deviceid=" + deviceID + "&url=" + Uri.encode(url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                target_url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );

        RequestQueue rq = MySingleton.getInstance(MyApplication.getInstance()).getRequestQueue();
        rq.add(jsonObjectRequest);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String _url = url;

            // Matches a url parameter whose value still names the shop's domain; everything after
            // "?url=" is captured, including later parameters.
            Pattern p = Pattern.compile("\\?url=(.*shop\\.example.*)");
            Matcher m = p.matcher(url);
            if(m.find()) {
                _url = m.group(1);
                if(_url != null) {
                    try {
                        _url = URLDecoder.decode(_url, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 解析url中的origin字段：
                    m = Pattern.compile("\\?origin=([^&]*)").matcher(_url);
                    String origin="AZAPP";

                    if(m.find()) {
                        origin = origin + "_" + m.group(1);
                    }

                    // The link's own target is discarded; only the origin is carried over into the
                    // fixed booking address.
                    _url = "http://shop.example/wechat/booking/index_nossl_app_outsideWX.php?origin=" + origin;

                    // open new view
                    Intent intent = new Intent(getApplicationContext(), PushContentActivity.class);
                    intent.putExtra("targetURL", _url);
                    PushContentActivity.this.startActivity(intent);
                    // True tells the WebView not to load the link, since the new activity shows
                    // the page instead.
                    return true;
                }
            }

            // http and https links continue in this WebView; others, such as tel: or app schemes,
            // fall through to the system.
            if (URLUtil.isNetworkUrl(url))
                return false;

            // 通过系统应用来打开
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
            try {
                PushContentActivity.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url)
        {
            System.out.println("on finish");
        }
    }
}
