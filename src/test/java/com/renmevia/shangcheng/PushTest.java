/*
 * Drives the push entry activities and the self-update through the app's classes against the stub
 * shop server. A click activity is expected to start MainActivity and PushContentActivity and then
 * finish, with the content intent carrying the pushed URL as targetURL; a shared helper pops and
 * checks both intents. The Huawei token test fakes an EMUI device with HMS Core installed and
 * waits for the token to reach the server. The update test binds a real DownloadService instance,
 * accepts the dialog and follows the DownloadManager request through to the install intent.
 */
package com.renmevia.shangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.renmevia.shangcheng.push.MyHuaweiPushActivity;
import com.renmevia.shangcheng.push.PushContentActivity;
import com.renmevia.shangcheng.push.PushMsgClkActivity;
import com.renmevia.shangcheng.update.DownloadService;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/** Push clicks, the Huawei push token and the self-update, from the app's own classes. */
public class PushTest extends AppTestBase {
    /**
     * The URL that both push kinds carry and that the content screen must load.
     */
    private static final String POST = "https://www.shop.example/app/yunyin/post.php?id=3";
    private String imei;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh ID, because the server log is appended and log checks would
        // otherwise match lines from earlier runs.
        imei = "8675309" + (System.nanoTime() % 100000000);
        givePhone(imei);
        closeRedPacket();
    }

    @Test
    public void xiaomiPushClickShowsTheMessageThenTheToutiaoTab() throws Exception {
        MiPushMessage message = new MiPushMessage();
        // Xiaomi push content is a JSON string, and its url field is expected to become the
        // content screen's targetURL.
        message.setContent("{\"pushmsgid\":\"7\",\"url\":\"" + POST + "\"}");
        PushMsgClkActivity click = Robolectric.buildActivity(PushMsgClkActivity.class,
                new Intent(app, PushMsgClkActivity.class).putExtra("key_message", message)).setup().get();

        Intent[] started = startedMainAndContent(click);
        // The main intent is marked as started from a push.
        assertEquals("yes", started[0].getStringExtra("isPushStartActivity"));
        PushContentActivity content = Robolectric.buildActivity(PushContentActivity.class, started[1]).setup().get();
        WebView wv = content.findViewById(R.id.activity_webview);
        assertEquals(POST, shadowOf(wv).getLastLoadedUrl());
        // a link that no installed app opens
        shadowOf(app).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves throws. This link
        // therefore shows that the client consumes such a link and returns true without throwing.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "weixin://dl/chat"));
        // The click is expected to be reported to the server with the pushed URL.
        assertTrue(ShopStub.logged("record pushClickStats.php", "url=" + POST));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        ShopStub.await(() -> main.fragmentPager.getAdapter() != null);
        // Opened from a push, MainActivity lands on tab index 1 rather than 0.
        assertEquals(1, main.fragmentPager.getCurrentItem());
    }

    @Test
    public void huaweiPushClickOpensTheUrlOfItsIntentUri() {
        // Huawei pushes carry the URL as an encoded url query parameter of the intent's data URI.
        Intent intent = new Intent(app, MyHuaweiPushActivity.class)
                .setData(Uri.parse("renmevia://push?url=" + Uri.encode(POST)));
        MyHuaweiPushActivity click = Robolectric.buildActivity(MyHuaweiPushActivity.class, intent).setup().get();

        Intent[] started = startedMainAndContent(click);
        assertEquals(POST, started[1].getStringExtra("targetURL"));

        // a push without a url opens the app alone
        intent = new Intent(app, MyHuaweiPushActivity.class).setData(Uri.parse("renmevia://push"));
        click = Robolectric.buildActivity(MyHuaweiPushActivity.class, intent).setup().get();
        // Without a url only MainActivity is started, so the next pop finds nothing.
        assertEquals(MainActivity.class.getName(), shadowOf(click).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(click).getNextStartedActivity());
    }

    /**
     * Pops the two intents a click activity started, content first and main second. It checks
     * their classes, the content intent's targetURL and that the click activity is finishing, then
     * returns them as main followed by content. Swapping the two pops makes both class checks
     * fail.
     */
    private static Intent[] startedMainAndContent(android.app.Activity click) {
        Intent content = shadowOf(click).getNextStartedActivity();
        Intent main = shadowOf(click).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(PushContentActivity.class.getName(), content.getComponent().getClassName());
        assertEquals(POST, content.getStringExtra("targetURL"));
        assertTrue(click.isFinishing());
        return new Intent[] {main, content};
    }

    @Test
    public void emuiWithHmsCoreSendsTheHuaweiToken() throws Exception {
        // An EMUI API level plus an installed com.huawei.hwid package make up the device on which
        // the Huawei token is expected.
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "21");
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        shadowOf(app.getPackageManager()).installPackage(hmsCore);

        Robolectric.buildActivity(MainActivity.class).setup();
        // The token arrives asynchronously, so await idles the main looper until pushID is no
        // longer empty or about 15 seconds pass.
        ShopStub.await(() -> !MyApplication.getInstance().pushID.isEmpty());

        String token = MyApplication.getInstance().pushID;
        assertFalse(token.isEmpty());
        // The token must reach updatePushID with brand huawei and this test's device ID.
        assertTrue(ShopStub.logged("record updatePushID.php", "brand=huawei", "deviceid=" + imei, "pushid=" + token));
    }

    @Test
    public void anUpdateDialogDownloadsTheRelease() throws Exception {
        // A real service instance is built so that its binder can be handed to bindService below.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // a permission dialog pauses the activity before the service has connected
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing before the binder is registered and resuming after it reproduces that order.
        main.pause();
        // From here on, bindService for DownloadService connects to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        main.resume();
        ShopStub.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Accepting the dialog must enqueue exactly one download whose URI lies under the release
        // path.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShopStub.await(() -> shadowOf(dm).getRequestCount() > 0);

        assertEquals(1, shadowOf(dm).getRequestCount());
        Cursor download = dm.query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        assertTrue(download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI))
                .startsWith("https://mall.example/app/releases/"));

        long id = download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID));
        // Announces completion for that download's id. Idling the main looper delivers the
        // broadcast, after which a VIEW intent for the apk's content URI must be started.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.renmevia.dl.install/downloads/renmevia.apk", install.getData().toString());
    }
}
