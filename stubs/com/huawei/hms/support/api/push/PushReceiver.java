/*
 * Stand-in for the Huawei push SDK's receiver base class: turns the push service's registration
 * broadcast into onToken.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String EXTRA_TOKEN = "device_token";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_TOKEN.equals(intent.getAction())) {
            byte[] token = intent.getByteArrayExtra(EXTRA_TOKEN);
            if (token != null) {
                onToken(context, new String(token, StandardCharsets.UTF_8));
            }
        }
    }

    public void onToken(Context context, String token) {
    }
}
