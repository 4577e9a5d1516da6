package com.renmevia.shangcheng;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.renmevia.shangcheng.utils.Utils;

/**
 * Receives the Huawei push token and sends it to the shop.
 */
public class MyHWPushReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String token) {
        Log.v("hwpush", "token: " + token);
        MyApplication.getInstance().pushID = token;
        Utils.updatePushID(context, "huawei", token);
    }
}
