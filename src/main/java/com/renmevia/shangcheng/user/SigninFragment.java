/*
 * Phone sign-in screen that works in two steps. Tapping the SMS button checks the phone number,
 * hides that button behind a 60-second countdown, enables the code field and asks the server to
 * text a code. Tapping sign-in checks that the code has four characters and sends it with the
 * application's device id. On a "success" status it stores the returned account id in the User
 * singleton, builds the account URL and passes it to the activity through the callback. Both
 * requests go through the shared Volley queue.
 */
package com.renmevia.shangcheng.user;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmevia.shangcheng.MainActivity;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.utils.MySingleton;
import com.renmevia.shangcheng.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SigninFragment extends Fragment {
    /**
     * Activity captured in onCreate; used for toasts, the User singleton and the request queue.
     */
    private Context mActivity;
    private View mView;
    private EditText input_phone,input_sms;
    private ImageView ivSMSBtn;
    private TextView tvCountdown;
    /**
     * Number read when the SMS button is tapped; empty until then.
     */
    private String phone = "";

    //设置父类的接口和对象
    SigninFragmentListener callback;

    // User fucntions: you need to define the action performed by this the class
    public interface SigninFragmentListener{
        /**
         * Receives the account-centre URL after a successful sign-in.
         */
        void showUserAccountCenter(String url);
    }

    //初始化父类接口：指向main activity
    public void setCallbackListener(Activity activity) {
        // Throws ClassCastException unless the activity is a MainActivity. It must run before a
        // sign-in succeeds, because the success handler calls callback directly.
        callback = (MainActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so that analytics time this page while it is visible.
        MobclickAgent.onPageStart("signin");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("signin");
    }


    /**
     * The framework re-creates fragments through a public no-argument constructor.
     */
    public SigninFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signin, container, false);
        mView = view;


        input_phone = (EditText)view.findViewById(R.id.input_phone);
        input_sms =  (EditText)view.findViewById(R.id.input_sms);


        ImageView iv = (ImageView)view.findViewById(R.id.btn_sms);
        Utils.blackButton(iv);
        iv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                //begin countdown
                phone = input_phone.getText().toString();
                // isValidPhone shows its own toast on failure, so nothing else is needed here.
                if( isValidPhone(phone) ){
                    beginCountdown();
                    requestSMS(phone);
                }
            }
        });

        //手机验证前“短信接收”不可录入
        input_sms.setEnabled(false);
        // Stays unfocusable until requestSMS enables it, so no code can be typed before one is
        // requested.
        input_sms.setFocusable(false);


        //login callback
        ImageView btn_signin = (ImageView)view.findViewById(R.id.btn_signin);
        Utils.blackButton(btn_signin);
        btn_signin.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String smsCode = input_sms.getText().toString();
                // Only a code of exactly four characters is sent; for example, "123" or "12345"
                // just shows a toast.
                if(smsCode.equals("")||smsCode.length()!=4){
                    Utils.showCenterToast(mActivity,"请输入有效验证码");
                }else{
                    MyApplication globals = (MyApplication) MyApplication.getmContext();
                    String devID = globals.deviceIDValue;
                    // The code is URL-encoded; the device id is appended as it is.
                    String url = "https://www.shop.example/dingzhi_ltshiyi/?q=ltbook/ajax&action=appBindAccountByCode&smscode="+Uri.encode(smsCode)+"&deviceid="+devID;
                    JsonObjectRequest jsonObjectRequest =new JsonObjectRequest(Request.Method.GET, url ,null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.v("SIGNIN", response.optString("status") + response.toString());
                                    // Any status other than "success" is only logged, and the user
                                    // sees nothing.
                                    if(response.optString("status").equals("success")){
                                        Utils.showCenterToast(mActivity,"登录成功");
                                        String accountID = response.optString("accountid");

                                        User user = User.getInstance(mActivity);
                                        // Memory only until saveData persists it to shared
                                        // preferences.
                                        user.setuID (accountID);
                                        user.saveData();

                                        // Uses the device id stored in User, not the application's
                                        // deviceIDValue sent in the request above.
                                        String url = User.getAccountURL(accountID, user.getDeviceID());
                                        callback.showUserAccountCenter(url);
                                    }else{
                                        Log.v("SIGNIN", response.optString("status") + response.toString());
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
                    // Volley delivers the listener callbacks on the main thread, so they can show
                    // toasts and touch the UI.
                    MySingleton.getInstance(mActivity).getRequestQueue().add(jsonObjectRequest);
                }
            }
        });


        return view;
    }

    /**
     * Valid means 11 characters with a leading '1'. For example, "13800000000" passes, while
     * "23800000000" or a 10-character entry fails and shows a toast.
     */
    public boolean isValidPhone(String phone){
        boolean valid = false;
        if( !phone.equals("")&&phone.length()==11&&phone.charAt(0)=='1' ) {
            valid = true;
        }
        if(valid==false) {
            Utils.showCenterToast(mActivity,"请输入您的手机号");
        }
        return valid;
    }


    /**
     * Assigns ivSMSBtn and tvCountdown, which countdown needs when it finishes.
     */
    public void beginCountdown(){
        //hide sms button
        ivSMSBtn = (ImageView)mView.findViewById(R.id.btn_sms);
        ivSMSBtn.setVisibility(View.INVISIBLE);

        //show countdown text
        tvCountdown = (TextView)mView.findViewById(R.id.text_countdown);
        tvCountdown.setVisibility(View.VISIBLE);
        tvCountdown.setText("60秒");

        //begin countdown
        countdown(60);
    }

    /**
     * Each call with seconds > 0 posts one runnable a second later, and that runnable shows
     * seconds-1 and recurses. From 60, the text goes "59秒" … "0秒", and countdown(0) then hides the
     * text and restores the button, about 60 seconds in all. The Handler binds to the calling
     * thread's looper, which is the main thread here.
     */
    public void countdown( final int seconds){
        if(seconds>0){
            //每秒更新一次倒计时
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run(){
                    int t = seconds - 1;
                    tvCountdown.setText(t+"秒");
                    countdown(t);
                }
            },1000);
        }else{
            tvCountdown.setVisibility(View.INVISIBLE);
            ivSMSBtn.setVisibility(View.VISIBLE);
        }
    }

    //enable the sms input and request an SMS code for the phone
    public void requestSMS(String phone){
        //允许手机验证框输入验证码
        input_sms.setEnabled(true);
        // Enabled before the server replies, so the field opens even if the request fails.
        input_sms.setFocusable(true);
        input_sms.setFocusableInTouchMode(true);

        //send SMS to phone
        MyApplication globals = (MyApplication) MyApplication.getmContext();
        String devID = globals.deviceIDValue;
        // The phone is URL-encoded; the device id comes from the application object.
        String url = "https://www.shop.example/dingzhi_ltshiyi/?q=ltbook/ajax&action=appRequestSMSCode&phone="+Uri.encode(phone)+"&deviceid="+devID;
        JsonObjectRequest jsonObjectRequest =new JsonObjectRequest(Request.Method.GET, url ,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("SIGNIN", response.optString("status") + response.toString());
                        if(response.optString("status").equals("success")){
                            Utils.showCenterToast(mActivity,"验证码已发送");
                        }else{
                            Log.v("SIGNIN", response.optString("status") + response.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MySingleton.getInstance(mActivity).getRequestQueue().add(jsonObjectRequest);
    }
}
