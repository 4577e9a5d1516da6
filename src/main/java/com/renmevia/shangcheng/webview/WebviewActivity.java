/*
 * Hosts a WebView for the URL given in the targetURL extra and intercepts links inside it. Links
 * that wrap a shop.example address in a url query parameter reopen this activity on a rewritten
 * page. For gift-bag links with an rpid, it first asks the server whether that rpid was claimed,
 * which may open an in-page modal. In the modal, btn_yzm checks the phone, requests an SMS and
 * starts a 60-second countdown. btn_submit then sends the phone, the typed code and rpId, saves
 * the returned account id and opens the confirmation page. rpId and mOrigin carry state from the
 * link handler to these steps.
 */
package com.renmevia.shangcheng.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.user.SigninFragment;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.BtnUtils;
import com.renmevia.shangcheng.utils.MySingleton;
import com.renmevia.shangcheng.utils.Utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WebviewActivity extends AppCompatActivity {
    private final String TAG = "WebviewActivity";
    private EditText ed_phone = null, ed_yzm = null;
    public Button btn_yzm = null, btn_submit = null;
    public ImageButton btn_close = null;
    /**
     * mPhone is set only when btn_yzm is pressed, so submit checks and sends that number even if
     * the phone field is edited afterwards.
     */
    public String mPhone = "", mYzm = "";
    private ImageView modal_cover;
    private FrameLayout modal_frame;
    private boolean modal_is_open = false;
    /**
     * Both start empty and are set by the link handler; submit and the confirmation page URL read
     * them later.
     */
    private String rpId = "", mOrigin = "";
    /**
     * Stored as btn_yzm's view tag: 1 lets btn_yzm_clk proceed, 0 makes it ignore the press.
     */
    private int tag_active = 1, tag_disabled = 0;

    SigninFragment.SigninFragmentListener signCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String target = null;

        setContentView(R.layout.activity_weview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.webview_toolbar);

        setSupportActionBar(toolbar);

        // display back button to webview
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // add back arrow to toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish(); // then destroy this activity and get to previous activity
            }
        });

        String toolbarColor = "";
        String title = "";
        // Extras are optional. Without them target stays null and no page loads. Bundle.getString
        // with a default returns "" for a missing or null value, so the equals check below cannot
        // throw.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            target = extras.getString("targetURL");
            toolbarColor = extras.getString("toolbarColor", "");
            title = extras.getString("title", "");
        }

        // Only the exact value "black" changes the styling; any other value keeps the layout's
        // toolbar look.
        if (toolbarColor.equals("black")) {
            blackToolbar(toolbar);
        }

        // set activity title
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }

        if (target != null) {
            WebView wv = (WebView) findViewById(R.id.activity_webview);
            wv.setWebViewClient(new MyWebViewClient());
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setDomStorageEnabled(true);
            // The app cache is off and the cache is cleared before loading, so each open fetches
            // the page again.
            wv.getSettings().setAppCacheEnabled(false);
            // Returning true marks every console message as handled, so none goes on to the
            // default handling.
            wv.setWebChromeClient(new WebChromeClient() {
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    return true;
                }
            });
            wv.clearCache(true);
            wv.loadUrl(target);
        }

        // Runs even without a target, so the modal views are wired before any link can be handled.
        initRPVar();
    }

    /**
     * Relies on onCreate having enabled home-as-up first, which gives the toolbar the navigation
     * icon that is tinted white here.
     */
    public void blackToolbar(Toolbar toolbar) {
        toolbar.setBackgroundColor(Color.parseColor("#1a1a1a"));

        toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        toolbar.setTitleTextColor(Color.WHITE);
    }

    public void initRPVar() {
        modal_cover = (ImageView) findViewById(R.id.modal_cover);
        modal_frame = (FrameLayout) findViewById(R.id.wv_rp_frame);

        ed_phone = (EditText) findViewById(R.id.wv_getrp_phone);
        ed_yzm = (EditText) findViewById(R.id.wv_getrp_yzm);
        btn_yzm = (Button) findViewById(R.id.wv_getrp_yzmbtn);
        btn_submit = (Button) findViewById(R.id.wv_getrp_submit);
        btn_close = (ImageButton) findViewById(R.id.wv_getrp_close);

        // The code field stays disabled until requestRPSms enables it.
        ed_yzm.setEnabled(false);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideRPModal();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_submit_clk();
            }
        });

        btn_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_yzm_clk();
            }
        });
    }

    /**
     * Setting modal_is_open lets countdown keep ticking. Resetting btn_yzm's tag to active lets
     * the user request an SMS at once.
     */
    public void showRPModal() {
        modal_cover.setVisibility(View.VISIBLE);
        modal_frame.setVisibility(View.VISIBLE);
        ed_phone.requestFocus();
        btn_close.setVisibility(View.VISIBLE);
        btn_yzm.setTag(tag_active);
        btn_submit.setTag(tag_disabled);
        modal_is_open = true;
    }

    /**
     * Clearing modal_is_open makes a running countdown stop at its next tick and restore btn_yzm.
     */
    public void hideRPModal() {
        modal_cover.setVisibility(View.GONE);
        modal_frame.setVisibility(View.GONE);
        btn_close.setVisibility(View.GONE);
        modal_is_open = false;
    }

    /**
     * Checks the phone stored by btn_yzm_clk, then requires exactly four characters in the code
     * field; e.g. "12345" or "12" get a toast and no request is sent.
     */
    public void btn_submit_clk() {
        if (!Utils.isValidPhone(mPhone)) {
            Utils.showCenterToast(this, "请输入您的手机号");
            return;
        }
        mYzm = ed_yzm.getText().toString().trim();

        if (mYzm.length() != 4) {
            Utils.showCenterToast(this, "请输入有效验证码");
            return;
        }

        //连接服务器开始验证手机号和验证码
        MyApplication globals = (MyApplication) MyApplication.getmContext();
        // The code and rpId are URL-encoded before being appended; deviceIDValue comes from the
        // application object.
        String url = "https://www.shop.example/dingzhi_ltshiyi/?q=ltbook/ajax&action=appWVRPByCode&phone=" + mPhone + "&smscode=" + Uri.encode(mYzm) + "&deviceid=" + globals.deviceIDValue + "&rpid=" + Uri.encode(rpId);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Only status "success" counts: the returned accountid becomes the saved user id,
                // then the modal closes and the confirmation page opens. Any other status shows
                // the server's msg.
                if (response.optString("status").equals("success")) {
                    String accountID = response.optString("accountid");

                    User user = User.getInstance(WebviewActivity.this);
                    user.setuID(accountID);
                    user.saveData();
                    gotoRpConfirmationPage();
                } else {
                    Log.v("SIGNIN", response.optString("status") + response.toString());
                    Utils.showCenterToast(WebviewActivity.this, response.optString("msg"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only printed; the user sees no message and can press submit
                // again.
                error.printStackTrace();
            }
        });

        MySingleton.getInstance(this).getRequestQueue().add(jsonObjectRequest);
    }

    public void btn_yzm_clk() {
        // While a countdown runs the tag is disabled, so presses are ignored.
        int tag = (int) btn_yzm.getTag();

        if (tag == tag_active) {
            // mPhone is overwritten before validation, so an invalid entry also replaces the
            // number that submit will check.
            mPhone = ed_phone.getText().toString().trim();

            if (Utils.isValidPhone(mPhone)) {
                // The countdown starts before the request is sent, so even a failed request locks
                // the button until the countdown ends or the modal closes.
                beginCountdown();
                requestRPSms(mPhone);
            } else {
                Utils.showCenterToast(this, "请输入您的手机号");
            }
        }
    }

    /**
     * Unlocks the code field straight away, before the server answers. On success a toast confirms
     * the send and focus moves to that field; any other status is only logged.
     */
    public void requestRPSms(String phone) {
        ed_yzm.setEnabled(true);
        ed_yzm.setFocusable(true);
        ed_yzm.setFocusableInTouchMode(true);

        //连接服务器发送短信验证码
        MyApplication globals = (MyApplication) MyApplication.getmContext();

        String url = "https://www.shop.example/dingzhi_ltshiyi/?q=ltbook/ajax&action=appReqRPSMS&phone=" + phone + "&deviceid=" + globals.deviceIDValue;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optString("status").equals("success")) {
                    Utils.showCenterToast(WebviewActivity.this, "验证码已发送");
                    ed_yzm.requestFocus();
                } else {
                    Log.v("SIGNIN", response.optString("status") + response.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        MySingleton.getInstance(this).getRequestQueue().add(jsonObjectRequest);
    }

    public void beginCountdown() {
        // Tagging disabled first stops btn_yzm_clk from starting a second countdown while this one
        // runs.
        btn_yzm.setTag(tag_disabled);
        btn_yzm.setText("60秒");
        countdown(60);
    }

    /**
     * Ticks once a second by recursion: each posted runnable writes seconds-1 and calls countdown
     * again. From 60, the label reads 59秒 after one second. The tick that writes 0秒 calls
     * countdown(0), which at once restores the tag, the style and the label.
     */
    public void countdown(final int seconds) {
        if (seconds > 0 && modal_is_open) {
            // A new Handler binds to the calling thread's looper. Here that is the main thread,
            // since the first call comes from a click.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btn_yzm.setText((seconds - 1) + "秒");
                    countdown(seconds - 1);
                }
            }, 1000);
        } else {
            btn_yzm.setTag(tag_active);
            BtnUtils.enable(btn_yzm);
            btn_yzm.setText(R.string.getrp_yzm_text);
        }
    }

    /**
     * Closes the modal and opens the result page in a new instance of this activity; title stays
     * empty, so no title extra is added.
     */
    public void gotoRpConfirmationPage() {
        hideRPModal();

        String title = "";
        // Built from rpId and mOrigin as set by the link handler, e.g. "r1" and "app_x" give
        // .../success/r1.php?origin=app_x.
        String txtUrl = "https://shop.example/app/yunyin/redpacket/success/" + rpId + ".php?origin=" + mOrigin;

        Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
        intent.putExtra("targetURL", txtUrl);

        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }

        startActivity(intent);
    }

    /**
     * For each navigation it decides whether the WebView loads the URL itself (false) or the
     * activity handles it (true).
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            // The regex only pre-filters: it needs ?url= followed by text matching shop.example,
            // ignoring case. The actual decision uses the parsed url parameter and isShopUrl.
            Pattern p = Pattern.compile("\\?url=(.*shop.example.*)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(url);

            if (m.find()) {
                String renmevia_url = Uri.parse(url).getQueryParameter("url");

                // The inner link must be http or https on shop.example or a subdomain. Otherwise
                // the outer URL falls through to the handling at the end.
                if (!TextUtils.isEmpty(renmevia_url) && isShopUrl(Uri.parse(renmevia_url))) {
                    String txtUrl = renmevia_url;
                    String default_origin = Utils.getBookingOrigin(WebviewActivity.this);

                    Uri uri = Uri.parse(renmevia_url);
                    String origin = uri.getQueryParameter("origin");

                    if (!TextUtils.isEmpty(origin)) {
                        // Joins the app's booking origin with the inner link's origin, e.g. "app"
                        // and "suit" give "app_suit"; without an origin parameter it stays "app".
                        default_origin += "_" + origin;
                    }

                    String title = "";

                    // Kept for gotoRpConfirmationPage, which may run later from the claim check or
                    // from submit.
                    mOrigin = default_origin;

                    if (renmevia_url.toLowerCase().contains("booking")) {
                        // Booking links open a fixed booking page, with the combined origin as
                        // origin and the inner origin as category.
                        txtUrl = "http://shop.example/app/web/booking.php?origin=" + default_origin + "&category=" + origin;
                        title = "免费预约量体";
                    } else if (renmevia_url.toLowerCase().contains("getgiftbag")) {
                        // Only the file name guessed from the inner link is passed on, as src.
                        String fileName = URLUtil.guessFileName(renmevia_url, null, null);
                        txtUrl = "http://shop.example/app/web/getGiftbag.php?src=" + fileName + "&origin=" + default_origin;
                        // rpId is overwritten on every gift-bag link and is null when there is no
                        // rpid parameter, which skips the claim check.
                        rpId = uri.getQueryParameter("rpid");

                        if (rpId != null && rpId.length() > 0) {
                            //查看用户是否领取过红包
                            User user = User.getInstance(WebviewActivity.this);
                            String uid = user.getuID();
                            // Asks whether this user already claimed rpId: "no" opens the modal,
                            // "yes" opens the confirmation page, and any other claimed value does
                            // nothing.
                            String url_cr = "https://shop.example/dingzhi_ltshiyi/?q=ltbook/ajax&action=appCheckCustRpStatus&custid=" + uid + "&rpid=" + Uri.encode(rpId);

                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url_cr, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    if (response.optString("status").equals("success")) {
                                        String claimed = response.optString("claimed");

                                        if (claimed.equals("no")) {
                                            showRPModal();
                                        } else if (claimed.equals("yes")) {
                                            gotoRpConfirmationPage();
                                        }
                                    } else {
                                        Log.v("SIGNIN", response.optString("status") + response.toString());
                                        Utils.showCenterToast(WebviewActivity.this, response.optString("msg"));
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                }
                            });

                            MySingleton.getInstance(WebviewActivity.this).getRequestQueue().add(jsonObjectRequest);

                            // Returning true cancels the navigation. The next step happens only in
                            // the server's answer, so a network error leaves the user on the
                            // current page.
                            return true;
                        }
                    }

                    // Every other matched shop link opens in a new instance of this activity
                    // instead of in this WebView.
                    Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                    intent.putExtra("targetURL", txtUrl);

                    if (!TextUtils.isEmpty(title)) {
                        intent.putExtra("title", title);
                    }

                    startActivity(intent);
                    return true;
                }
            }

            // Plain http and https URLs load in place. Other schemes are handed to the system, and
            // one with no matching app is only logged.
            if (URLUtil.isNetworkUrl(url)) {
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("webview on page finish");
        }

        private boolean isShopUrl(Uri uri) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null) {
                return false;
            }
            if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
                return false;
            }
            // Locale.ROOT keeps the lowercasing independent of the device language.
            host = host.toLowerCase(Locale.ROOT);
            return host.equals("shop.example") || host.endsWith(".shop.example");
        }
    }
}
