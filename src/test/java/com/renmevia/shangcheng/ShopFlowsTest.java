/*
 * Runs MainActivity's config, red packet, sign-in and booking flows from a fresh start against the
 * stub shop server. The start helper returns only after the loading pane is hidden, and page
 * fetches a tab's fragment from the pager's adapter by index. Server-side state such as SMS codes
 * is read back from the server log through ShopStub. Every test starts with the same phone ID
 * given in setup, which the account URL check reuses.
 */
package com.renmevia.shangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renmevia.shangcheng.front.FrontFragment2;
import com.renmevia.shangcheng.user.SigninFragment;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.webview.WebviewActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's flows from the app's start, answered by stubs/ShopServer.java. */
public class ShopFlowsTest extends AppTestBase {
    /**
     * This value is also the device ID expected inside the account URL.
     */
    private static final String IMEI = "867530900000301";

    @Before
    public void setUp() throws Exception {
        givePhone(IMEI);
    }

    /**
     * Returns once the loading pane is GONE; a failed config keeps the pane visible, as the first
     * test shows.
     */
    private MainActivity start() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopStub.await(() -> a.findViewById(R.id.loading_pane).getVisibility() == View.GONE);
        return a;
    }

    /**
     * Reads the fragment the adapter holds at index i. The tests use index 0 for the front page, 2
     * for booking and 3 for the member tab.
     */
    private static Fragment page(MainActivity a, int i) {
        return ((ViewPagerAdapter) a.fragmentPager.getAdapter()).getItem(i);
    }

    /**
     * Finds the web view inside a tab's fragment view, so the fragment must already have a view.
     */
    private static WebView webView(Fragment f) {
        return f.getView().findViewById(R.id.webview);
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    @Test
    public void configBuildsFourTabsAndAConfigThatFailsToParseIsFetchedAgain() throws Exception {
        // A good config yields four tabs, with the front page first and sign-in fourth until an
        // account is bound.
        MainActivity a = start();
        assertEquals(4, a.fragmentPager.getAdapter().getCount());
        assertTrue(page(a, 0) instanceof FrontFragment2);
        assertTrue(page(a, 3) instanceof SigninFragment);

        // An asset version the server does not hold: its config request fails, and "" does not parse.
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        String version = String.valueOf(meta.get("assetVersion"));
        // The log is appended, so the test counts the 404s already there and waits for that count
        // to grow.
        long failed = ShopStub.countLogged("version0/config.js -> 404");
        meta.putString("assetVersion", "0");
        MainActivity broken;
        // The finally block restores the real version even if the start fails, so later tests and
        // the retry here both use it.
        try {
            broken = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShopStub.await(() -> ShopStub.countLogged("version0/config.js -> 404") > failed);
        } finally {
            meta.putString("assetVersion", version);
        }
        // A failed config leaves the pager without an adapter and the loading pane visible.
        assertNull(broken.fragmentPager.getAdapter());
        assertEquals(View.VISIBLE, broken.findViewById(R.id.loading_pane).getVisibility());
        // the loading pane stays, and a later try, with the server's asset version, builds the pager
        ShopStub.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return broken.fragmentPager.getAdapter() != null;
        });
        assertEquals(View.GONE, broken.findViewById(R.id.loading_pane).getVisibility());
        assertEquals(4, broken.fragmentPager.getAdapter().getCount());
    }

    @Test
    public void redPacketSendsTheCodeCountsDownAndSucceedsWithTheServersCode() throws Exception {
        MainActivity a = start();
        // This test does not close the red packet, so its modal shows after the start.
        assertEquals(View.VISIBLE, a.findViewById(R.id.get_rp_modal).getVisibility());
        TextView countdown = a.findViewById(R.id.get_rp_countdown);

        // Seven digits fail the phone rule, so the invalid-number toast shows and the SMS
        // container stays gone.
        type(a.getWindow().getDecorView(), R.id.text_get_rp_phone, "1380013");
        a.findViewById(R.id.get_rp_sms_btn).performClick();
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.sms_container).getVisibility());

        // The code logged before the request is kept, so awaitSmsCode waits for a new code instead
        // of taking one from an earlier run.
        String phone = "13800138302", before = ShopStub.smsCode(phone);
        type(a.getWindow().getDecorView(), R.id.text_get_rp_phone, phone);
        a.findViewById(R.id.get_rp_sms_btn).performClick();
        // The countdown starts at 60 and drops by one each second, so three seconds of looper time
        // give 57.
        assertEquals("60秒", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("57秒", countdown.getText().toString());

        // The server's code is read from its log, where each SMS appears as a log line.
        type(a.getWindow().getDecorView(), R.id.edittext_smscode, ShopStub.awaitSmsCode(phone, before));
        a.findViewById(R.id.get_rp_submit).performClick();
        ShopStub.await(() -> a.findViewById(R.id.get_rp_success_container).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.get_rp_success_container).getVisibility());
        // A successful claim also stores rp_close as yes in the User singleton.
        assertEquals("yes", User.getInstance(app).getRp_close());
    }

    @Test
    public void signInBindsTheAccountAndUnbindingBringsTheSignInBack() throws Exception {
        MainActivity a = start();
        ((BottomNavigationView) a.findViewById(R.id.bnview)).setSelectedItemId(R.id.menuid_member);
        // Page 3 is the sign-in fragment until the sign-in succeeds.
        View signin = page(a, 3).getView();
        String phone = "13800138303", before = ShopStub.smsCode(phone);
        type(signin, R.id.input_phone, phone);
        signin.findViewById(R.id.btn_sms).performClick();
        type(signin, R.id.input_sms, ShopStub.awaitSmsCode(phone, before));
        signin.findViewById(R.id.btn_signin).performClick();
        // After sign-in, the adapter's item 3 becomes a WebviewFragment.
        ShopStub.await(() -> page(a, 3) instanceof WebviewFragment);

        String uid = User.getInstance(app).getuID();
        assertTrue(uid.matches("\\d+"));
        WebView account = webView(page(a, 3));
        // The account page URL is built from the new numeric uid and the device ID.
        assertEquals(User.getAccountURL(uid, IMEI), shadowOf(account).getLastLoadedUrl());
        assertTrue(shadowOf(account).getLastLoadedUrl().contains("/app/web/account.php?id=" + uid));

        // An unbindaccount: link asks for confirmation. Accepting it and idling the looper puts
        // the sign-in fragment back and empties the stored uid.
        shadowOf(account).getWebViewClient().shouldOverrideUrlLoading(account, "unbindaccount:");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(a, 3) instanceof SigninFragment);
        assertEquals("", User.getInstance(app).getuID());
    }

    @Test
    public void bookingTabOpensTargetNewLinksInWebviewActivity() throws Exception {
        MainActivity a = start();
        // Page 2 opens the booking page on start.
        WebView booking = webView(page(a, 2));
        assertTrue(shadowOf(booking).getLastLoadedUrl().contains("/app/web/booking.php?"));
        String url = "https://www.shop.example/app/web/booking.php?origin=AZAPP_All&category=&target=new";

        // Without target=new the link stays in the tab's web view, so the client returns false.
        // With it, the client returns true and starts WebviewActivity with the unchanged URL as
        // targetURL.
        assertFalse(shadowOf(booking).getWebViewClient().shouldOverrideUrlLoading(booking, url.replace("&target=new", "")));
        assertTrue(shadowOf(booking).getWebViewClient().shouldOverrideUrlLoading(booking, url));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("targetURL"));
    }
}
