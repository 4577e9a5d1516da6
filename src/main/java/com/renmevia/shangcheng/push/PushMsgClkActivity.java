/*
 * Handles a tap on a push notification: the push SDK message stored under "key_message" carries
 * JSON whose url decides whether MainActivity opens alone or with PushContentActivity on top.
 * Every path ends in finish, so this screen does not stay in the back stack.
 */
package com.renmevia.shangcheng.push;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.renmevia.shangcheng.MainActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

// PushMsgClkActivity是点击通知栏的通知后的动作(启动PushContentActivity)

public class PushMsgClkActivity extends AppCompatActivity  {

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        MiPushMessage mMessage = (MiPushMessage) getIntent().getSerializableExtra(
                "key_message");
        if (null == mMessage) {
            finish();
            return;
        }
        String msgContent = mMessage.getContent();
        if (msgContent != null && !TextUtils.isEmpty(msgContent)) {
            try {
                JSONObject jsonObj = new JSONObject(msgContent);
                // The value is unused, but a message without pushmsgid throws here and is dropped
                // like malformed JSON, opening nothing.
                jsonObj.getString("pushmsgid");

                // A missing url key throws too; only an explicit empty string falls back to
                // MainActivity alone.
                String url = jsonObj.getString("url");
                if(!url.equals("")) { // 从通知（推送消息）进来，打开PushContentActivity

                    Intent contentIntent = new Intent(PushMsgClkActivity.this, PushContentActivity.class);
                    contentIntent.putExtra("targetURL", url);

                    Intent mainIntent = new Intent(this, MainActivity.class);
                    mainIntent.putExtra("isPushStartActivity", "yes");

                    // MainActivity sits below the content page, so going back from it lands in the
                    // app's main screen.
                    Intent[] intents = new Intent[] {mainIntent, contentIntent};

                    startActivities(intents);
                    finish();
                }
                else {
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
            }
        } else {
            finish();
        }
    }

}
