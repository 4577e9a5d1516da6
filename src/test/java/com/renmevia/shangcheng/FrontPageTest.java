/*
 * Robolectric tests of MainActivity's front tab, its toutiao list tab and the toutiao unread
 * badge, run against the stub shop server. Each test instance makes its own device id from
 * System.nanoTime, so read records the server keeps per device do not carry over between tests.
 * start grants the phone permission with that id, marks the red packet modal closed, builds the
 * activity and waits for the front list and the first toutiao rows. The helpers then read rows
 * through the adapter, call server paths directly over HTTP, and check the next started Intent.
 */
package com.renmevia.shangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevia.shangcheng.product.ProductActivity;
import com.renmevia.shangcheng.toutiao.FragmentToutiao;
import com.renmevia.shangcheng.toutiao.HScrollViewPaging;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.webview.WebviewActivity;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The front tab, the toutiao tab and the toutiao badge, from MainActivity's start. */
public class FrontPageTest extends AppTestBase {
    private final String device = "front" + System.nanoTime();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Starts signed out with the modal closed; waits for the front list and the toutiao rows. */
    private void start() throws Exception {
        givePhone(device);
        closeRedPacket();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Both views fill in asynchronously, so assertions made before this wait would see an
        // empty list.
        ShopStub.await(() -> activity.findViewById(R.id.front_list) != null && rows() > 0);
    }

    private ListView list() {
        return activity.findViewById(R.id.listview_toutiao);
    }

    private int rows() {
        ListView lv = list();
        // The adapter count includes the paging footer, so the footer is subtracted. For example,
        // 7 articles plus one footer count as 8 and give 7 rows. Returns 0 while the list or its
        // adapter does not exist yet.
        return lv == null || lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    private View row(int position) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so no
        // layout of the list is needed.
        return list().getAdapter().getView(position, null, list());
    }

    private static String get(String path) throws Exception {
        // Calls the stub server directly, outside the app's Volley queue, both to read the data
        // the app gets and to record reads for a device.
        try (InputStream in = new URL("http://www.shop.example" + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private Intent started(Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private int toutiaoItemChildren() {
        // The badge shows up as an extra child of the toutiao menu item: 3 children with it, 2
        // without.
        return ((ViewGroup) activity.findViewById(R.id.menuid_toutiao)).getChildCount();
    }

    @Test
    public void toutiaoTabShowsSevenAndTheFooterAddsSeven() throws Exception {
        start();
        assertEquals(7, rows());

        FragmentToutiao toutiao = (FragmentToutiao) activity.adapter.getItem(1);
        AbsListView.OnScrollListener scroll = toutiao.onScrollListener;
        scrollToTheFooter(scroll);
        // No new rows right after the scroll; idling the main looper for a second lets the next
        // page of 7 arrive.
        assertEquals(7, rows());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(14, rows());

        // the end of the 16, then a refresh brings a 17th: paging goes on
        scrollToTheFooter(scroll);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The server holds 16 articles, so the third page adds only 2 to the 14 already shown.
        assertEquals(16, rows());
        JSONArray longer = new JSONArray(get("/app/yunyin/toutiaoList.php"))
                .put(new JSONObject().put("id", 17).put("title", "新文章"));
        // The refresh with 17 items resets the list to a first page of 7. The next footer scroll
        // still loads more, so reaching the old end did not stop paging.
        toutiao.onRefreshToutiaoDataDone(longer);
        assertEquals(7, rows());
        scrollToTheFooter(scroll);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(14, rows());
    }

    /** The list reports its last 7 rows and the footer in view (rows 1..7 and the footer of 8 at first), then stops. */
    private void scrollToTheFooter(AbsListView.OnScrollListener scroll) {
        int count = list().getAdapter().getCount();
        // With count 15 (14 rows and the footer), this reports first visible 8 and 7 visible, so
        // the last visible position, 14, is the footer.
        scroll.onScroll(list(), count - 7, 7, count);
        scroll.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void aRefreshBeforeTheFirstLoadShowsItsList() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentToutiao toutiao = new FragmentToutiao();
        // commitNow attaches the fragment synchronously, so its views exist before the refresh
        // result is delivered.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, toutiao).commitNow();

        // The refresh arrives before any first load has run, and the list is expected to show the
        // first 7 of its 16 articles.
        toutiao.onRefreshToutiaoDataDone(new JSONArray(get("/app/yunyin/toutiaoList.php")));
        ListView lv = host.findViewById(R.id.listview_toutiao);
        assertEquals(7, lv.getAdapter().getCount() - lv.getFooterViewsCount());
    }

    @Test
    public void aBannerSwipeBeforeLayoutStaysOnItsPage() {
        HScrollViewPaging banner = new HScrollViewPaging(app);
        LinearLayout box = new LinearLayout(app);
        for (int i = 0; i < 3; i++) {
            box.addView(new ImageView(app), new LinearLayout.LayoutParams(900, 400));
        }
        banner.addView(box);
        // Measuring without a layout pass leaves the pages unpositioned, and nextPage is expected
        // to keep scrollX at 0 in that state.
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));

        banner.nextPage();
        assertEquals(0, banner.getScrollX());
    }

    @Test
    public void tapReportsTheReadAndOpensTheArticle() throws Exception {
        start();
        list().performItemClick(row(0), 0, 0);

        assertEquals("https://www.shop.example/app/yunyin/post.php?id=16",
                started(WebviewActivity.class).getStringExtra("targetURL"));
        // A one-element array lets the lambda keep the last response, since captured locals must
        // be effectively final.
        String[] unread = {""};
        ShopStub.await(() -> {
            try {
                unread[0] = get("/app/yunyin/toutiaoUnread.php?deviceid=" + device);
            } catch (Exception e) {
                return false;
            }
            // The read is reported asynchronously, so the server is polled until id 16 leaves the
            // unread list.
            return !unread[0].contains("16");
        });
        // Ids 15 down to 1 remain, so 16 was the only article recorded as read.
        assertEquals("[15,14,13,12,11,10,9,8,7,6,5,4,3,2,1]", unread[0]);
    }

    @Test
    public void unreadPostShowsItsDot() throws Exception {
        get("/app/yunyin/toutiaoReadStats.php?deviceid=" + device + "&postid=15");
        start();
        // rows show as read until the unread ids come back
        ShopStub.await(() -> row(0).findViewById(R.id.read_status).getVisibility() == View.VISIBLE);

        // Only post 15 was marked read beforehand, so row 0 (id 16) shows the dot and row 1 (id
        // 15) hides it.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.read_status).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.read_status).getVisibility());
    }

    @Test
    public void productEntryOpensProductActivityWithItsKeyword() throws Exception {
        start();
        ViewGroup entries = activity.findViewById(R.id.front_list);
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView title = entries.getChildAt(i).findViewById(R.id.front_item_title);
            if (title.getText().toString().equals("西装定制")) {
                entries.getChildAt(i).performClick();
            }
        }

        assertEquals("business_suit", started(ProductActivity.class).getStringExtra("keyword"));
    }

    @Test
    public void bannerOpensItsUrl() throws Exception {
        start();
        ((ViewGroup) activity.findViewById(R.id.front_banner_box)).getChildAt(0).performClick();

        assertEquals("https://www.shop.example/app/web/booking.php?origin=FrontBanner&category=suit",
                started(WebviewActivity.class).getStringExtra("targetURL"));
    }

    @Test
    public void toutiaoBadgeShowsWhileUnreadAndGoesWhenNone() throws Exception {
        start();
        // The badge appears only after the unread ids arrive, hence the wait.
        ShopStub.await(() -> toutiaoItemChildren() == 3);
        assertEquals(3, toutiaoItemChildren());

        for (int id = 1; id <= 16; id++) {
            get("/app/yunyin/toutiaoReadStats.php?deviceid=" + device + "&postid=" + id);
        }
        // After all 16 posts are recorded as read, pausing and resuming is expected to fetch the
        // unread ids again and drop the badge.
        controller.pause().resume();
        ShopStub.await(() -> toutiaoItemChildren() == 2);
        assertEquals(2, toutiaoItemChildren());
    }

    @Test
    public void frontPageSurvivesARecreatedActivity() throws Exception {
        start();
        int entries = ((ViewGroup) activity.findViewById(R.id.front_list)).getChildCount();
        // recreate builds a new activity with new views, so the field is reassigned and the front
        // list is looked up again.
        activity = controller.recreate().get();
        ShopStub.await(() -> activity.findViewById(R.id.front_list) != null
                && ((ViewGroup) activity.findViewById(R.id.front_list)).getChildCount() == entries);

        ((BottomNavigationView) activity.findViewById(R.id.bnview)).setSelectedItemId(R.id.menuid_toutiao);
        // Page 1 after the menu selection shows the bottom navigation still drives the pager after
        // recreation.
        assertEquals(1, activity.fragmentPager.getCurrentItem());
    }

    @Test
    public void redPacketBoxHidesOnceSignedIn() throws Exception {
        start();
        View box = activity.findViewById(R.id.front_rp_box);
        assertEquals(View.VISIBLE, box.getVisibility());

        box.performClick();
        assertEquals(3, activity.fragmentPager.getCurrentItem());
        // The nanoTime remainder gives a fresh eight-digit suffix each run, so the server sees a
        // new phone, e.g. 12345 formats as 13900012345.
        String phone = String.format("139%08d", System.nanoTime() % 100000000);
        ((TextView) activity.findViewById(R.id.input_phone)).setText(phone);
        activity.findViewById(R.id.btn_sms).performClick();
        String code = ShopStub.awaitSmsCode(phone, null);
        ((TextView) activity.findViewById(R.id.input_sms)).setText(code);
        activity.findViewById(R.id.btn_signin).performClick();
        ShopStub.await(() -> !User.getInstance(activity).getuID().equals(""));
        assertFalse(User.getInstance(activity).getuID().isEmpty());

        ((BottomNavigationView) activity.findViewById(R.id.bnview)).setSelectedItemId(R.id.menuid_front);
        // The same box view, found before sign-in, is expected to be hidden once the front tab is
        // selected again.
        assertEquals(View.GONE, box.getVisibility());
    }
}
