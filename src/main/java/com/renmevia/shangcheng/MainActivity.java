/*
 * Main screen of a shopping app: it identifies the device, loads a remote config, and builds a
 * four-page pager driven by a bottom navigation bar. onCreate first resolves a device ID: the IMEI
 * when READ_PHONE_STATE is granted, the Android ID otherwise, possibly after an asynchronous
 * permission prompt. aferDeviceIdentified then reports the app start and registers push IDs. The
 * config arrives through AsyncFetch into onAsyncFetchDone; parsed lists go into MyApplication
 * before setupFragmentPager runs, and an unparsable config is fetched again every three seconds.
 * The inner Redpacket class drives a phone-and-SMS claim modal, and builds whose
 * SELF_UPDATE_BRANDS include "hw" also bind DownloadService and check for a newer release.
 */
package com.renmevia.shangcheng;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.renmevia.shangcheng.front.FrontFragment2;
import com.renmevia.shangcheng.tencent.Yyb;
import com.renmevia.shangcheng.toutiao.FragmentToutiao;
import com.renmevia.shangcheng.update.DownloadService;
import com.renmevia.shangcheng.update.Update;
import com.renmevia.shangcheng.user.SigninFragment;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.JsonDataHelper;
import com.renmevia.shangcheng.utils.MySingleton;
import com.renmevia.shangcheng.utils.RedDotDrawable;
import com.renmevia.shangcheng.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overrides further down serve the callbacks from AsyncFetch, the permission request, the
 * sign-in and web view fragments and the front page's toutiao badge, so all of them land on this
 * one activity.
 */
public class MainActivity extends AppCompatActivity implements AsyncFetch.listener, ActivityCompat.OnRequestPermissionsResultCallback, SigninFragment.SigninFragmentListener, WebviewFragment.WebviewFragmentListener, FrontFragment2.toutiao_listener
{
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * the two uses must agree for the result to be handled.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1000;

    private String deviceIMEI = "";
    private String androidID = "";
    private static String TAG = "MainActivity";
    /**
     * Key under which the number of Android ID fallbacks is stored through
     * Utils.setAppRuntimeData; tryAndIdentifyDevice reads it back on later launches.
     */
    private String permPref = "permPref";
    /**
     * Loaded from storage only in the rationale branch of tryAndIdentifyDevice, and raised by one
     * and saved on every getAndroidID call.
     */
    private int askPermCounter = 0;

    MenuItem prevMenuItem;

    /**
     * The adapter holds the pages in a fixed order: 0 front, 1 toutiao, 2 booking, 3 account or
     * sign-in. The menu listener, onBackPressed and replaceFragment(3, …) all rely on these
     * indices.
     */
    ViewPagerAdapter adapter;
    CustomViewPager fragmentPager;
    BottomNavigationView bnv;
    private FrontFragment2 front2Fragment;
    private FragmentToutiao toutiaoFragment;
    /**
     * Set only while page 3 shows the account web view; unbind sets it back to null so
     * onBackPressed stops walking its history.
     */
    private WebviewFragment bookingFragment;
    private WebviewFragment accountCenterFragment;
    private SigninFragment memberFragment;
    private Redpacket redpacketInstance;

    /**
     * Tracks whether connection is currently bound, so onPause unbinds only once and onResume
     * binds again only when needed.
     */
    private boolean mIsBound = false;
    /**
     * Filled by connection once the service connects; it is null before that and after a lost
     * connection, and showUpdateDialog calls startDownload on it.
     */
    private DownloadService.DownBinder binder;


    private ServiceConnection connection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast expects DownloadService to hand back its DownBinder from onBind; any other
            // binder type throws here.
            binder = (DownloadService.DownBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Android calls this only when the service connection is lost unexpectedly, not on
            // unbindService, so the reference is dropped here.
            binder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Identification runs before the config fetch. When a permission prompt is needed the ID
        // arrives later, through onRequestPermissionsResult, so the device ID may still be unset
        // when the pager is built.
        tryAndIdentifyDevice();

        bnv = (BottomNavigationView) findViewById(R.id.bnview);
        bnv.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);

        fragmentPager = (CustomViewPager) findViewById(R.id.fragment_pager);
        // With paging off, page changes come from setCurrentItem calls in the menu listener and
        // onBackPressed.
        fragmentPager.setPagingEnabled(false);

        setupMenuClickListener(bnv);
        // Shows the loading pane and starts the fetch; the pager is built only when the response
        // parses.
        getConfigData();

        // 启动版本更新对话框
        if (Utils.in_array(BuildConfig.SELF_UPDATE_BRANDS,"hw")) {
            // runService starts and binds the download service before checkLatestRelease, because
            // a positive answer in the update dialog uses binder.
            runService();
            checkLatestRelease();
        }
    }

    /** Fetches the config again after one that did not parse. */
    private Runnable configRetry = new Runnable()
    {
        @Override
        public void run()
        {
            getConfigData();
        }
    };

    @Override
    public void onDestroy()
    {
        // configRetry was posted on fragmentPager, so removing it here stops a pending refetch
        // from running after the activity is gone.
        fragmentPager.removeCallbacks(configRetry);
        super.onDestroy();
    }


    /**
     * Creates a new adapter and fragments every time a config parses. The booking URL and the
     * choice of page 3 use the User values as they stand at that moment.
     */
    private void setupFragmentPager(CustomViewPager fragmentPager )
    {

        User user = User.getInstance(this);

        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // 推荐页
        front2Fragment = new FrontFragment2();
        front2Fragment.setActivity(this);
        front2Fragment.setToutiaoBadgeCtx(this);
        toutiaoFragment = new FragmentToutiao();
        // The booking page URL embeds the stored device ID and the booking origin, with "_All"
        // appended to the origin.
        String booking_url = "https://www.mall.example/app/web/booking.php?&deviceid=" + user.getDeviceID()+"&origin="+Utils.getBookingOrigin(this)+"_All";
        bookingFragment =  WebviewFragment.newInstance(booking_url);

        adapter.addFragment(front2Fragment);
        adapter.addFragment(toutiaoFragment);
        adapter.addFragment(bookingFragment);

        // 用户页
        if (!user.getuID().equals("")) {
            String accountURL = User.getAccountURL(user.getuID(),user.getDeviceID());
            accountCenterFragment = WebviewFragment.newInstance(accountURL);
            adapter.addFragment(accountCenterFragment);
        }else {
            memberFragment = new SigninFragment();
            adapter.addFragment(memberFragment);
        }

        // A limit of 4 with four pages keeps every page alive off screen, so web views keep their
        // state when the user switches tabs.
        fragmentPager.setOffscreenPageLimit(4);
        fragmentPager.setAdapter(adapter);

        String isPushStart = Utils.getAppRuntimeData(this,"isPushStartActivity");
        if (isPushStart.equals("yes")) {
            // 如果是推送启动时，切换到头条页，使用后清除推送启动标志
            Utils.setAppRuntimeData(this,"isPushStartActivity","");
            // setSelectedItemId runs the menu listener, which scrolls to page 1 with animation;
            // setCurrentItem(1, false) then lands there at once.
            if (null != bnv && null != fragmentPager) {
                bnv.setSelectedItemId(R.id.menuid_toutiao);
                fragmentPager.setCurrentItem(1,false);
            }
        }

        // The claim modal appears only when nobody is signed in and the user has not closed or
        // completed it before; both of those paths store "yes" in rp_close.
        if (user.getuID().equals("") && user.getRp_close().equals("")) {
            redpacketInstance = new Redpacket();
            redpacketInstance.show();
        } else {
            findViewById(R.id.get_rp_modal).setVisibility(View.GONE);
        }

    }

    /**
     * Maps menu IDs to pager indices 0 to 3. The item is checked by hand, so the false return,
     * which tells BottomNavigationView not to select the item itself, still leaves the tapped tab
     * highlighted.
     */
    private void setupMenuClickListener(BottomNavigationView bnv) {
        bnv.setOnNavigationItemSelectedListener(
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                    item.setChecked(true);
                    switch (item.getItemId()) {
                        case R.id.menuid_front:
                            MainActivity.this.fragmentPager.setCurrentItem(0,true);
                            if (front2Fragment != null) {
                                front2Fragment.setRpBoxVisibility();
                            }
                            break;
                        case R.id.menuid_toutiao:
                            MainActivity.this.fragmentPager.setCurrentItem(1,true);
                            break;
                        case R.id.menuid_booking:
                            MainActivity.this.fragmentPager.setCurrentItem(2,true);
                            break;
                        case R.id.menuid_member:
                            // If page 3 still holds the sign-in form but User now has a uID, the
                            // account centre is swapped in before the pager moves to it.
                            if (adapter != null && adapter.getCount() > 0) {
                                if ( adapter.getItem(3) instanceof SigninFragment ) {
                                    User user = User.getInstance(MainActivity.this);
                                    String uid = user.getuID();
                                    if (!TextUtils.isEmpty(uid)) {
                                        String userAcctURL = User.getAccountURL(uid,user.getDeviceID());
                                        showUserAccountCenter(userAcctURL);
                                    }
                                }
                            }
                            // The pager moves to page 3 in every case, whether it holds the form
                            // or the account page.
                            MainActivity.this.fragmentPager.setCurrentItem(3,true);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
    }


    /**
     * 获取后台配置数据
     */
    public void getConfigData()
    {
        findViewById(R.id.loading_pane).setVisibility(View.VISIBLE);
        // The tag string must match the case label in onAsyncFetchDone, or the result is ignored.
        new AsyncFetch("get config data", this).execute(Utils.getConfigDataURL(this));
    }

    @Override
    public void onAsyncFetchDone(String whichurl, Object result)
    {
        switch (whichurl) {
            case "get config data":
                findViewById(R.id.loading_pane).setVisibility(View.GONE);
                getRemoteConfigCallback(result);
                // A config that did not parse builds no pager: the loading pane stays and the
                // config is fetched again after three seconds.
                if (fragmentPager.getAdapter() == null) {
                    findViewById(R.id.loading_pane).setVisibility(View.VISIBLE);
                    // Each failed parse posts one retry, so fetches continue every three seconds
                    // until a config parses or onDestroy removes the pending retry.
                    fragmentPager.postDelayed(configRetry, 3000);
                }
                break;
        }
    }

    /**
     * Every parse failure returns before setupFragmentPager. The pager then has no adapter, and
     * onAsyncFetchDone fetches the config again. The banner block also returns before
     * pageJSONObject is replaced.
     */
    private void getRemoteConfigCallback(Object result)
    {
        // Parses the whole response, fills the banner list, keeps the JSON in pageJSONObject,
        // builds the toutiao list of Sxitem objects from the "toutiao" array, and only then builds
        // the pager.
        MyApplication globalData = MyApplication.getInstance();
        JSONObject json;
        try {
            // The fetch result is taken as the raw response text.
            json = new JSONObject((String) result);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return;
        }
        try {
            // A fresh list replaces the old one before parsing, so after a failure the list is
            // empty or partly filled and the previous contents are gone.
            globalData.frontImageList = new ArrayList<>();
            JSONObject banner = json.getJSONObject("frontpage").getJSONObject("banner");
            JsonDataHelper.getBannerData( this, banner, globalData.frontImageList);
        } catch (JSONException e) {
            Log.e(TAG, "front json data error " + e.toString());
            return;
        }

        // 保存帖子列表json内容
        MyApplication.pageJSONObject = json;

        try {
            JSONObject tempJsonObject;
            globalData.toutiaoList = new ArrayList<>();
            JSONArray listArray = json.getJSONArray("toutiao");
            // Every entry needs "image", "url" and "title". For example, with three entries and
            // the second lacking "title", the list keeps one item, the method returns, no pager is
            // built, and the retry follows.
            for (int i = 0; i < listArray.length(); i++) {
                tempJsonObject = listArray.getJSONObject(i);
                Sxitem item = new Sxitem();
                item.setSrc(tempJsonObject.getString("image"));
                item.setTargeturl(tempJsonObject.getString("url"));
                item.setTitle(tempJsonObject.getString("title"));
                globalData.toutiaoList.add(item);
            }
        } catch (JSONException e) {
            Log.e(TAG, "toutiao json data error:  " + e.toString());
            return;
        }

        // Runs last so the fragments find the banner and toutiao lists already in MyApplication.
        setupFragmentPager(fragmentPager);
    }

    @Override protected void onPause()
    {
        // The unbind pairs with the bind in runService or onResume; the service was also started,
        // so it keeps running.
        if (mIsBound) {
            unbindService(connection);
            mIsBound = false;
        }

        super.onPause();
        // Closes the "main" analytics page opened by onPageStart in aferDeviceIdentified.
        MobclickAgent.onPageEnd("main");
    }


    @Override
    public void onBackPressed() {
        // On the account page back first walks its web history. It then steps one tab left, and
        // leaves the activity only from tab 0.
        if (fragmentPager.getCurrentItem() == 3 && accountCenterFragment != null && accountCenterFragment.canGoBack()) {
            accountCenterFragment.goBack();
        }else {
            // Selecting the tab to the left runs the menu listener, which moves the pager. For
            // example, on booking (2) back selects the toutiao item and the pager goes to 1.
            int curPos = fragmentPager.getCurrentItem();
            if (curPos != 0) {
                int prevPos = curPos - 1;
                switch (prevPos) {
                    case 0:
                        bnv.setSelectedItemId(R.id.menuid_front);
                        break;
                    case 1:
                        bnv.setSelectedItemId(R.id.menuid_toutiao);
                        break;
                    case 2:
                        bnv.setSelectedItemId(R.id.menuid_booking);
                        break;
                    case 3:
                        bnv.setSelectedItemId(R.id.menuid_member);
                        break;
                }
            }else {
                super.onBackPressed();
            }
        }
    }


    /**
     * 获取设备信息
     */
    public void tryAndIdentifyDevice()
    {
        // This runs on the first request, or when the user chose "don't ask again", and asks
        // straight away. After an ordinary denial the rationale flag is set, and the request is
        // repeated only while the stored counter is 0, 1 or 2; after that the Android ID serves.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                String str = Utils.getAppRuntimeData(this,permPref);
                if (!TextUtils.isEmpty(str)) {
                    // The stored counter is a decimal string written by getAndroidID; an empty
                    // value leaves the field at 0.
                    askPermCounter = Integer.valueOf(str);
                }
                // Example: a stored "2" allows another request; if it is denied, getAndroidID
                // raises the count to 3 and saves "3", and on the next launch this branch skips
                // the prompt and uses the Android ID.
                if (askPermCounter <= 2) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                } else {
                    getAndroidID();
                }
            }
        } else {
            getIMEI();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty grantResults array, as when the prompt is dismissed, counts as a denial, so the
        // Android ID is used.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSION", "granted");
                    getIMEI();
                } else {
                    Log.d("PERMISSION", "denied");
                    getAndroidID();
                }
                return;
            }
        }
    }

    /**
     * 获取手机IMEI
     */
    public void getIMEI()
    {
        // The device ID goes into MyApplication before isAppWorkedBefore runs, because
        // reportAppStart returns early while deviceIDValue is empty.
        MyApplication globals = (MyApplication) MyApplication.getmContext();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // getDeviceId needs READ_PHONE_STATE; the check guards that call and returns with
            // nothing set if the permission is missing.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            deviceIMEI = tm.getDeviceId();
            globals.deviceIDType = "imei";
            globals.deviceIDValue = deviceIMEI;
            isAppWorkedBefore();
            User user = User.getInstance(this);
            // The IMEI always overwrites the ID stored in User, whereas getAndroidID only fills an
            // empty one.
            user.setDeviceID(deviceIMEI);
            user.saveData();
            aferDeviceIdentified();
        } else {
            // Without a telephony service there is no IMEI, so the Android ID is used.
            getAndroidID();
        }
    }

    /**
     * 获取ANDROID ID
     */
    public void getAndroidID()
    {
        MyApplication globals = (MyApplication) MyApplication.getmContext();
        androidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        globals.deviceIDType = "androidid";
        globals.deviceIDValue = androidID;
        isAppWorkedBefore();
        User user = User.getInstance(this);
        // An ID stored earlier, such as an IMEI from a past launch, is kept in User, while
        // MyApplication still gets the Android ID for this run.
        if (user.getDeviceID().equals("")) {
            user.setDeviceID(androidID);
            user.saveData();
        }
        aferDeviceIdentified();
        // Counts every fallback, including one taken after a denied prompt; tryAndIdentifyDevice
        // reads this count on the next launch.
        askPermCounter++;
        Utils.setAppRuntimeData(this,permPref,String.valueOf(askPermCounter));
    }

    /**
     * 应用运行之前是否运行过
     */
    public void isAppWorkedBefore()
    {
        // On the first run only, the device is registered, the run is marked, and an activation is
        // reported. Later runs skip all three.
        boolean isWorked = Utils.isAppWorkedBefore(this);
        if (!isWorked) {
            Utils.registerDevice(this);
            Utils.setAppIsWorkedBefore(this);
            reportAppStart("ACTIVATE_APP");
        }
        new Yyb();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // A push launch puts the message under "key_message" in the starting intent; here its
        // content is only logged.
        MiPushMessage message = (MiPushMessage) getIntent().getSerializableExtra("key_message");

        if (message != null) {
            String content = message.getContent();
            Log.d(TAG, "mipush content = " + content);
        }
        // Reports a start on every resume. reportAppStart returns without sending while no device
        // ID is known yet.
        reportAppStart();
        // onPause unbinds the download service; it is bound again here
        if (!mIsBound && Utils.in_array(BuildConfig.SELF_UPDATE_BRANDS,"hw")) {
            bindService(new Intent(this, DownloadService.class), connection, BIND_AUTO_CREATE);
            mIsBound = true;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        // Fragments are wired to this activity as they attach, including ones added later through
        // replaceFragment, so their sign-in and unbind callbacks reach this class.
        if (fragment instanceof SigninFragment) {
            SigninFragment sf = (SigninFragment) fragment;
            sf.setCallbackListener(this);
        }
        else if (fragment instanceof WebviewFragment) {
            WebviewFragment wf = (WebviewFragment) fragment;
            wf.setCallbackListener(this);
        }
    }

    @Override
    public void showUserAccountCenter(String url)
    {
        // Page 3 is replaced with a new web view for the given URL and kept in
        // accountCenterFragment, so back navigation can walk its history. The menu listener and a
        // successful red packet claim also call this.
        WebviewFragment wv = WebviewFragment.newInstance(url);
        adapter.replaceFragment(3, wv);
        accountCenterFragment = wv;
    }

    @Override
    public void unbindUserAccount()
    {
        // Asks for confirmation first. Only the OK button calls unbind; cancel or dismiss leaves
        // the account in place.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.unbind_dialog_title));
        builder.setCancelable(true);

        builder.setPositiveButton(
            getResources().getString(R.string.ok),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    MainActivity.this.unbind();
                }
            });

        builder.setNegativeButton(
            getResources().getString(R.string.cancel),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void unbind()
    {
        User user = User.getInstance(this);
        // Clearing the uID and saving it means the next pager setup and the menu listener treat
        // the user as signed out.
        user.setuID("");
        user.saveData();
        SigninFragment sf = new SigninFragment();
        adapter.replaceFragment(3, sf);
        accountCenterFragment = null;
    }

    private void changeStatusBarColor(String color)
    {
        // On API 21 and later the translucent flags are cleared, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, which setStatusBarColor needs to take
        // effect. The colour drawn is the fixed one below.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#CC000000"));

        }
    }

    public void isHuaweiOS()
    {
        try{
            // SystemProperties is a hidden platform class, so it is reached by reflection. A
            // missing class or method, or a non-numeric property value making parseInt throw,
            // lands in the outer catch, and nothing is started.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getDeclaredMethod("get", String.class);
            String ret = (String) method.invoke(cls, "ro.build.hw_emui_api_level");

            int majorVersion = Integer.parseInt(ret);
            if (majorVersion > 0) {
                PackageManager pm = getPackageManager();
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent, so
                    // the push service, connection and update check run only when it is installed.
                    PackageInfo pi = pm.getPackageInfo("com.huawei.hwid", 0);
                    if (pi != null) {
                        Intent intent = new Intent(this, MyHWPushReceiver.class);
                        startService(intent);

                        // The token is requested only from the connect callback, whatever result
                        // code rst carries.
                        HMSAgent.connect(this, new ConnectHandler()
                        {
                            @Override
                            public void onConnect(int rst)
                            {
                                MainActivity.this.getToken();
                            }
                        });

                        HMSAgent.checkUpdate(this, new CheckUpdateHandler()
                        {
                            @Override
                            public void onResult(int rst)
                            {
                                Log.d(TAG, "huawei checkUpdate：" +  rst);
                            }
                        });
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Finds the toutiao menu item and wraps its current icon in a RedDotDrawable that draws a dot
     * on the left; clearToutiaoDot restores the plain icon.
     */
    public void setToutiaoDot()
    {
        Menu bnv_menu = bnv.getMenu();
        int cnt = bnv_menu.size();
        for(int i = 0 ; i < cnt ; i ++) {
            MenuItem item = bnv_menu.getItem(i);
            if(item.getItemId() == R.id.menuid_toutiao){
                RedDotDrawable redPointDrawable =  RedDotDrawable.wrap(this, item.getIcon());
                redPointDrawable.setGravity(Gravity.LEFT);
                redPointDrawable.setShowRedPoint(true);
                redPointDrawable.setmSelected(1);
                item.setIcon(redPointDrawable);
            }
        }
    }

    public void clearToutiaoDot()
    {
        Menu bnv_menu = bnv.getMenu();
        int cnt = bnv_menu.size();
        for(int i = 0 ; i < cnt ; i ++) {
            MenuItem item = bnv_menu.getItem(i);
            if(item.getItemId() == R.id.menuid_toutiao){
                // Setting the resource icon discards the RedDotDrawable wrapper and with it the
                // dot.
                item.setIcon(R.drawable.ic_dashboard_black_24dp);
            }
        }
    }

    private void getToken() {
        Log.v("hwpush", "get token: begin");
        // 获取token
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rst) {

                Log.v("hwpush", "getTokenSent" + rst);
            }
        });
    }

    /**
     * Runs once a device ID is set, from getIMEI or getAndroidID. It checks for the Huawei
     * services, then passes the brand tag and MyApplication's pushID to Utils.updatePushID for the
     * first brand check that matches, then reports the start.
     */
    public void aferDeviceIdentified()
    {
        isHuaweiOS();
        if (Utils.isXiaomiPhone()) {
            Utils.updatePushID(this,"xiaomi",MyApplication.getInstance().pushID);
        }else if (Utils.isMeizu()) {
            Utils.updatePushID(this,"meizu",MyApplication.getInstance().pushID);
        }else if (Utils.isOppo()) {
            Utils.updatePushID(this,"oppo",MyApplication.getInstance().pushID);
        }
        reportAppStart();
        MobclickAgent.onPageStart("main");
    }

    /**
     * 统计APP启动次数
     */
    private void reportAppStart()
    {
        reportAppStart("START_APP");
    }

    private void reportAppStart(String action_type)
    {
        String url = null;
        MyApplication global = MyApplication.getInstance();

        // Nothing is sent until getIMEI or getAndroidID has filled deviceIDValue.
        if (TextUtils.isEmpty(global.deviceIDValue)) {
            return;
        }

        if (action_type.equals("ACTIVATE_APP")) {
            url = "https://mall.example/app/tencent/services.php?action_type=activation_app&idvalue="
                +global.deviceIDValue+"&brand=hw";
        }else if (action_type.equals("START_APP")) {
            String param_a = "";
            // The activation timestamp is in seconds. Adding 86400 moves it one day on, and
            // multiplying by 1000 gives milliseconds for Date. For example, an activation on day D
            // formats as day D+1, so a start on D+1 adds is_next_day=1; any other day adds
            // nothing.
            Long appAtTs = Utils.getActivationTs(this);
            if (appAtTs > 0) {
                String today_date = Utils.getCurrentDate();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String nextDate = sdf.format(new Date((appAtTs + 86400) * 1000));
                if (nextDate.equals(today_date)) {
                    param_a = "&is_next_day=1";
                }
            }
            url = "https://mall.example/app/tencent/services.php?action_type=start_app&idvalue="
                +global.deviceIDValue+"&brand=hw" + param_a;
        }

        // The response is only logged and an error only printed; no report is retried.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("RESPONSE",response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        MySingleton.getInstance(this).getRequestQueue().add(jsonObjectRequest);
    }

    public void checkLatestRelease()
    {
        // A version code of 0 from Utils.getVersionCode stops the check before any request is
        // sent.
        int versionNum = Utils.getVersionCode(this);
        if (versionNum == 0 ){ return; }
        String app_version_code = this.getResources().getString(R.string.app_version_code);
        final String url = "https://mall.example/app/releases/checkUpdate.php?curcode="+app_version_code + "&flavor=hw";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (null != response) {
                                // Only has_update equal to 1 opens the dialog. A missing key or
                                // file_url throws JSONException, which is printed, and no dialog
                                // appears.
                                if (response.getInt("has_update") == 1) {
                                    String file_url = response.getString("file_url");
                                    showUpdateDialog(file_url);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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

    public void showUpdateDialog(final String file_url){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本升级").setIcon(R.mipmap.logo).setMessage("发现新版本！请及时更新")
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The download goes through the binder of the service bound in runService or
                    // onResume; the negative button only dismisses the dialog.
                    binder.startDownload(file_url);
                }
            }).setNegativeButton("取消",null);
        //先创建Dialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public  void startUpload(String fileurl)
    {
        // Hands the URL straight to Update.downloadApk, without going through the bound service.
        Update.downloadApk(this,fileurl);
    }

    private void runService()
    {
        Intent intent = new Intent(this, DownloadService.class);
        // The service is started as well as bound, so it keeps running after onPause unbinds it;
        // onResume binds it again.
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);
        // Marks the bind so onPause releases it.
        mIsBound = true;
    }

    public void showBadge(Context context, BottomNavigationView bottomNavigationView,
                          @IdRes int itemId, String value) {
        // Removing first keeps at most one badge on the item. The inflated badge is added as the
        // item view's third child, which is what removeBadge looks for.
        removeBadge(bottomNavigationView, itemId);
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        View badge = LayoutInflater.from(context)
                .inflate(R.layout.layout_notification_badge, bottomNavigationView, false);

        TextView text = badge.findViewById(R.id.badge_text_view);
        // The badge text is set empty, so the badge shows only as a mark.
        text.setText("");
        itemView.addView(badge);
    }

    public void removeBadge(BottomNavigationView bottomNavigationView,
                             @IdRes int itemId) {
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        // A child count of exactly 3 is taken to mean showBadge's view is present at index 2; with
        // any other count nothing is removed.
        if (itemView.getChildCount() == 3) {
            itemView.removeViewAt(2);
        }
    }

    @Override
    public void showToutiaoNotification() {
        showBadge(this,bnv,R.id.menuid_toutiao,"");
    }

    @Override
    public void removeToutiaoNotification() {
        removeBadge(bnv,R.id.menuid_toutiao);
    }

    /**
     * 优惠红包领取类
     */
    class Redpacket
    {
        /**
         * phone and sms are captured by validatePhone and validateSms, and the request URLs use
         * the captured values.
         */
        private String phone = "";
        private String sms = "";
        /**
         * Seconds the success pane stays open before hide runs.
         */
        private int closeTimer = 5;
        private boolean isSMSPaneShown = false;
        /**
         * Seconds left on the resend countdown, decremented by runnable.
         */
        private int seconds = 0;
        ViewGroup get_rp_container;
        ViewGroup get_rp_success_container;
        ViewGroup get_rp_modal;
        private EditText etPhone;
        private EditText etSms;
        private ViewGroup sms_container;
        private ImageView phoneBtn;
        private ImageView submitBtn;
        private TextView get_rp_countdown_btn;
        private TextView text_get_rp_goback;
        private TextView text_get_rp_gobackbtn;
        private ImageView get_rp_success_iv;


        /**
         * The handler is created at the end of the constructor; runnable is rebuilt by each
         * startCountdown and reposts itself through countdown.
         */
        private Handler handler;
        private Runnable runnable;

        /**
         * showPhonePane runs before handler exists, which works only because runnable is still
         * null, so cancelCountdown never touches the handler.
         */
        public Redpacket()
        {
            get_rp_container = (ViewGroup) findViewById(R.id.get_rp_container);
            get_rp_container.setVisibility(View.VISIBLE);
            get_rp_success_container = (ViewGroup) findViewById(R.id.get_rp_success_container);
            get_rp_success_container.setVisibility(View.GONE);

            get_rp_modal = (ViewGroup) findViewById(R.id.get_rp_modal);

            etPhone = (EditText)findViewById(R.id.text_get_rp_phone);
            etSms = (EditText)findViewById(R.id.edittext_smscode);
            sms_container = (ViewGroup) findViewById(R.id.sms_container);

            phoneBtn = (ImageView)findViewById(R.id.get_rp_sms_btn);
            submitBtn = (ImageView)findViewById(R.id.get_rp_submit);
            get_rp_countdown_btn = (TextView)findViewById(R.id.get_rp_countdown);

            text_get_rp_goback = (TextView)findViewById(R.id.text_get_rp_goback);
            text_get_rp_gobackbtn = (TextView)findViewById(R.id.text_get_rp_gobackbtn);
            get_rp_success_iv = (ImageView)findViewById(R.id.get_rp_success_iv);

            ImageView closeBtn = (ImageView) findViewById(R.id.get_rp_close_btn);
            Utils.blackButton(closeBtn);
            closeBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    User user = User.getInstance(MainActivity.this);
                    // Saving rp_close as "yes" keeps setupFragmentPager from showing the modal on
                    // later launches.
                    user.setRp_close("yes");
                    user.saveData();
                    hide();
                }
            });

            phoneBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // validatePhone stores phone first; the SMS pane text and the request URL both
                    // read that field.
                    if (validatePhone()) {
                        startCountdown();
                        showSmsPane();
                        requestSMSCode();
                    }
                }
            });

            get_rp_countdown_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    TextView t = (TextView) v;
                    // Taps count only once countdown(0) has shown the resend label; while seconds
                    // are still showing, the tap does nothing.
                    if (t.getText().toString().equals("重新发送")) {
                        startCountdown();
                        requestSMSCode();
                    }
                }
            });

            submitBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (validateSms()) {
                        sendSubmitRequest();
                    }
                }
            });

            text_get_rp_gobackbtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Going back cancels the pending countdown tick, so no further ticks run while
                    // the phone field is shown.
                    showPhonePane();
                }
            });

            get_rp_success_container.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    hide();
                }
            });


            get_rp_success_iv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    hide();
                }
            });

            showPhonePane();
            handler = new Handler();
        }

        /**
         * Shows the form container and hides the success pane; both the phone and SMS panes start
         * from here.
         */
        public  void showUserPane()
        {
            isSMSPaneShown = false;
            get_rp_container.setVisibility(View.VISIBLE);
            get_rp_success_container.setVisibility(View.GONE);
        }

        public  void showSuccessPane()
        {
            get_rp_container.setVisibility(View.GONE);
            get_rp_success_container.setVisibility(View.VISIBLE);
        }

        public  void showPhonePane()
        {
            showUserPane();
            cancelCountdown();
            isSMSPaneShown = true;
            etPhone.setVisibility(View.VISIBLE);
            phoneBtn.setVisibility(View.VISIBLE);
            sms_container.setVisibility(View.GONE);
            submitBtn.setVisibility(View.GONE);
            text_get_rp_goback.setVisibility(View.GONE);
            text_get_rp_gobackbtn.setVisibility(View.GONE);
        }

        /**
         * The phone number captured by validatePhone is shown above the code field, and focus
         * moves to the code field.
         */
        public  void showSmsPane()
        {
            showUserPane();
            etPhone.setVisibility(View.GONE);
            phoneBtn.setVisibility(View.GONE);
            text_get_rp_goback.setText("短信已发送至: "+phone);
            sms_container.setVisibility(View.VISIBLE);
            submitBtn.setVisibility(View.VISIBLE);
            etSms.requestFocus();
            text_get_rp_goback.setVisibility(View.VISIBLE);
            text_get_rp_gobackbtn.setVisibility(View.VISIBLE);
        }

        public void hideKeyboard()
        {
        }

        public void show()
        {
            get_rp_modal.setVisibility(View.VISIBLE);
        }

        public void hide()
        {
            get_rp_modal.setVisibility(View.GONE);
        }

        /**
         * An entry passes when it has exactly 11 characters and starts with "1". For example, 10
         * characters or a leading "0" shows the toast and returns false.
         */
        public boolean validatePhone()
        {
            boolean ret = false;
            phone = etPhone.getText().toString();
            if (phone.equals("") || phone.length() != 11 || ( !phone.substring( 0,1 ).equals("1") )) {
                Toast.makeText( MainActivity.this,"请输入正确的电话号码",Toast.LENGTH_LONG ).show();
            }else{
                ret = true;
            }
            return ret;
        }


        /**
         * Exactly four characters are required; any other length shows the toast.
         */
        public boolean validateSms()
        {
            boolean ret = false;
            sms = etSms.getText().toString();
            if (sms.equals("") || sms.length() != 4) {
                Toast.makeText( MainActivity.this,"请输入正确的验证码",Toast.LENGTH_LONG ).show();
            }else{
                ret = true;
            }
            return ret;
        }

        public void sendSubmitRequest()
        {
            hideKeyboard();
            User user = User.getInstance(MainActivity.this);
            // One GET carries the captured phone and code, the booking origin with "_FrontRP"
            // added, and the stored device ID.
            String url = "https://mall.example/dingzhi_ltshiyi/?q=ltbook/ajax&action=redpacket_app_submit&phone=" + phone + "&sms="+sms+"&origin="+Utils.getBookingOrigin(MainActivity.this)+"_FrontRP&note=APP_A+ALL&category=all&deviceid="+user.getDeviceID();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a non-null response is processed; a network error is printed and
                        // the form stays as it is.
                        if (null != response){ sendSubmitRequestDone(response); }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

            // 向服务器发送请求
            RequestQueue rq = MySingleton.getInstance(MainActivity.this).getRequestQueue();
            // With caching off, each submit goes to the server instead of being answered from
            // Volley's cache.
            jsonObjectRequest.setShouldCache( false );
            rq.add(jsonObjectRequest);
        }

        public void requestSMSCode()
        {
            hideKeyboard();
            // Only the captured phone number is sent; the server answers with a status.
            String url = "https://mall.example/dingzhi_ltshiyi/?q=ltbook/ajax&action=redpacket_gzhnew_sms&phone=" + phone;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (null != response){
                            requestSMSCodeDone(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

            // 向服务器发送请求
            RequestQueue rq = MySingleton.getInstance(MainActivity.this).getRequestQueue();
            jsonObjectRequest.setShouldCache( false );
            rq.add(jsonObjectRequest);
        }

        public void requestSMSCodeDone( JSONObject root )
        {
            try {
                // A toast appears only for status "success". Other statuses give no feedback, and
                // a missing status is printed.
                String status = root.getString("status");
                if (status.equals("success")) {
                    Toast.makeText(MainActivity.this,"验证码已发送",Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void sendSubmitRequestDone(JSONObject root)
        {
            try {
                String status = root.getString("status");
                String msg = root.getString("msg");
                // optString gives an empty string when "data" is absent, so no uID is saved then.
                String custId = root.optString("data");

                // The server's msg is shown whatever the status. A status other than "success"
                // then returns and leaves the form open.
                if (!msg.equals("")) {
                    Toast.makeText(MainActivity.this,msg,Toast.LENGTH_LONG).show();
                }
                if (!status.equals("success")) {
                        return;
                }
                // A numeric customer ID signs the user in: it is saved as the uID and page 3
                // switches to the account centre. For example, data "123" stores uID 123.
                if (!TextUtils.isEmpty(custId) && TextUtils.isDigitsOnly(custId)) {
                    User user = User.getInstance(MainActivity.this);
                    user.setuID(custId);
                    user.saveData();
                    String url = User.getAccountURL(custId,user.getDeviceID());
                    showUserAccountCenter(url);
                }
                String notNewCust = root.optString( "notnewcust" );
                // "notnewcust" equal to "true" swaps the success image for the failed one;
                // otherwise a success toast is shown.
                if ( null != notNewCust && notNewCust.equals( "true" ) ) {
                    get_rp_success_iv.setImageResource( R.drawable.get_rp_failed );
                } else {
                    Toast.makeText( MainActivity.this,"领取成功",Toast.LENGTH_LONG ).show();
                }
            } catch (JSONException e) {
                // Without status or msg nothing was claimed: the form stays open.
                Log.d(TAG,root.toString());
                e.printStackTrace();
                return;
            }

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard: it hides it if shown and shows it if hidden.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            get_rp_container.setVisibility(View.GONE);
            get_rp_success_container.setVisibility(View.VISIBLE);
            // This separate handler is not touched by cancelCountdown, so the close after
            // closeTimer*1000 = 5000 ms always runs.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    hide();
                }
            }, closeTimer*1000);
            // A completed claim also sets rp_close, just like the close button.
            User user = User.getInstance(MainActivity.this);
            user.setRp_close("yes");
            user.saveData();
        }

        public void cancelCountdown()
        {
            // Removes only the pending tick; the button keeps whatever text it showed last.
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }

        /**
         * Clears the code field, shows the disabled style, and sets seconds to 60. Traced:
         * countdown(60) shows "60秒" and posts a tick; each tick lowers seconds by 1, down to 1;
         * the next tick reaches 0 and shows the resend label in the active style. That makes 60
         * ticks, about 60 seconds.
         */
        public void startCountdown()
        {
            etSms.setText("");
            get_rp_countdown_btn.setText("60秒");
            get_rp_countdown_btn.setBackgroundResource(R.drawable.resend_shape_disable);
            get_rp_countdown_btn.setTextColor(Color.WHITE);
            seconds = 60;
            runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    seconds --;
                    countdown(seconds);
                }
            };
            countdown( seconds );
        }

        /**
         * The parameter hides the field of the same name; the runnable passes in the field after
         * decrementing it.
         */
        public void countdown(int seconds)
        {
            if (seconds > 0) {
                get_rp_countdown_btn.setText(seconds + "秒");
                // Reposts the same runnable, so one chain of ticks runs until seconds reaches 0 or
                // cancelCountdown removes it.
                handler.postDelayed(runnable, 1000);
            }else {
                get_rp_countdown_btn.setText("重新发送");
                get_rp_countdown_btn.setTextColor(Color.parseColor("#8c2723"));
                get_rp_countdown_btn.setBackgroundResource(R.drawable.resend_shape);
            }
        }
    }
}
