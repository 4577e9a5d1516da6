/*
 * Stand-in for the Huawei HMS Agent SDK, which no registry serves. It connects at once, reports
 * no update, and answers a token request with a token made here, delivered as the push
 * service's registration broadcast to the app's receiver.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class HMSAgent {
    public static final int RESULT_OK = 0;
    private static Context appContext;

    private HMSAgent() {
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        appContext = activity.getApplicationContext();
        handler.onConnect(RESULT_OK);
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        handler.onResult(RESULT_OK);
    }

    public static final class Push {
        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            handler.onResult(RESULT_OK);
            Intent token = new Intent(PushReceiver.ACTION_TOKEN).setPackage(appContext.getPackageName());
            token.putExtra(PushReceiver.EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", "").getBytes(StandardCharsets.UTF_8));
            appContext.sendBroadcast(token);
        }
    }
}
