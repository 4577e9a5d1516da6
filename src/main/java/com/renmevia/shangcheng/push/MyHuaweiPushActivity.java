/*
 * Handles taps on push notifications: reads a url value from the launch intent's URI form and, if
 * one is present, starts MainActivity with the content page above it; otherwise only MainActivity
 * opens. It finishes in both cases.
 */
package com.renmevia.shangcheng.push;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.renmevia.shangcheng.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MyHuaweiPushActivity extends AppCompatActivity  {

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String intentUri = intent.toUri(Intent.URI_INTENT_SCHEME);
        // url is read from the uri's data, before the "#Intent" part; without it url stays ""
        int urlStart = intentUri.indexOf("url=");
        int urlEnd = intentUri.lastIndexOf("#");
        // E.g. "...?url=a%2Fb#Intent;end" yields "a%2Fb", which the next step decodes to "a/b".
        String url = (urlStart < 0 || urlStart > urlEnd) ? "" : intentUri.substring(urlStart+4, urlEnd);
        if(!url.equals("")) {
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // isPushStartActivity is sent only on this path, marking that MainActivity was started for
        // a push.
        if(!url.equals("")) { // 从通知（推送消息）进来，打开PushContentActivity

            Intent contentIntent = new Intent(MyHuaweiPushActivity.this, PushContentActivity.class);
            contentIntent.putExtra("targetURL", url);

            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.putExtra("isPushStartActivity", "yes");

            // The last intent ends up on top, so going back from the content page returns to
            // MainActivity.
            Intent[] intents = new Intent[] {mainIntent, contentIntent};

            startActivities(intents);

            finish();
        }
        else {
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }
}
