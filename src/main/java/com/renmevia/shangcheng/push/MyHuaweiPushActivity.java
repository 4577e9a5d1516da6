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
        String url = (urlStart < 0 || urlStart > urlEnd) ? "" : intentUri.substring(urlStart+4, urlEnd);
        if(!url.equals("")) {
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if(!url.equals("")) { // 从通知（推送消息）进来，打开PushContentActivity

            Intent intent1 = new Intent(MyHuaweiPushActivity.this, PushContentActivity.class);
            intent1.putExtra("targetURL", url);

            Intent intent0 = new Intent(this, MainActivity.class);
            intent0.putExtra("isPushStartActivity", "yes");

            Intent[] intents = new Intent[] {intent0, intent1};

            startActivities(intents);

            finish();
        }
        else {
            Intent intent0 = new Intent(this, MainActivity.class);
            startActivity(intent0);
            finish();
        }
    }
}
