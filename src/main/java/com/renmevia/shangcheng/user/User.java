/*
 * Holds the signed-in user's account id, device id and the red-packet closed flag. They are loaded
 * from the "user" shared preferences when the object is built and written back by saveData.
 * getInstance keeps one process-wide instance, so setters change memory only until saveData runs.
 * getAccountURL builds the account page URL from an id and an MD5 of the device id.
 */
package com.renmevia.shangcheng.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.renmevia.shangcheng.utils.Utils;

public class User {
    private String uID = "";
    private String deviceID = "";
    //rp_close: if the user closed the red packet receiving event
    private String rp_close = "";

    public static User instance = null;
    private Context ctx = null;
    private final String FILE_NAME = "user";


    public User(Context ctx){
        // The application context is kept so that the long-lived singleton never holds an
        // activity.
        this.ctx = ctx.getApplicationContext();
        //load the data saved in sharedData
        getData();
    }

    public synchronized static User getInstance(Context context) {
        if (instance == null) {
            // Created only on the first call; the contexts passed on later calls are ignored.
            instance = new User(context);
        }
        return instance;
    }

    public String getRp_close() {
        return rp_close;
    }

    public void setRp_close(String rp_close) {
        this.rp_close = rp_close;
    }

    public String getuID() {
        return uID;
    }

    public void setuID(String uID) {
        this.uID = uID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }


    //save to sharedData
    public void saveData(){
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uID",uID);
        editor.putString("deviceID", deviceID);
        editor.putString("rp_close", rp_close);
        // commit writes synchronously on the calling thread; all three values are always saved
        // together.
        editor.commit();
    }

    //read user info from sharedData
    public void getData(){
        SharedPreferences sp = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            // A missing key leaves the field as "".
            uID = sp.getString("uID", "");
            deviceID = sp.getString("deviceID", "");
            rp_close = sp.getString("rp_close", "");
        }
    }


    public static String getAccountURL(String uID, String deviceID){
        String url = "https://www.shop.example/app/web/account.php?id="+uID+"&text="+Utils.md5(deviceID);
        return url;
    }
}
