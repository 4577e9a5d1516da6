/*
 * Opens WebviewActivity, ProductActivity and ProductpicActivity directly, each with one string
 * extra, against the stub shop server. The tests check link handling, series selection, a Product
 * parcel round trip and the picture list's buttons. Server answers arrive on the main looper, so
 * activities that load data are awaited through ShopStub until their adapter or started intent
 * appears.
 */
package com.renmevia.shangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renmevia.shangcheng.product.Product;
import com.renmevia.shangcheng.product.ProductActivity;
import com.renmevia.shangcheng.productpics.ProductpicActivity;
import com.renmevia.shangcheng.webview.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The web view, product and product picture screens, answered by stubs/ShopServer.java. */
public class ShopScreensTest extends AppTestBase {
    /**
     * Builds and fully sets up the activity with one string extra under the test application.
     */
    private static <T extends Activity> T start(Class<T> cls, String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(extra, value);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Wraps a target as the encoded url parameter of the shop's go.php redirect link.
     */
    private static String goLink(String target) {
        return "https://www.shop.example/app/web/go.php?url=" + Uri.encode(target);
    }

    /**
     * Started intents may only appear after a server answer, so this waits until one is queued and
     * then pops it.
     */
    private static Intent nextStarted(Activity a) throws Exception {
        ShopStub.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void webviewOpensBookingLinksAndClaimsTheGiftBagRedPacket() throws Exception {
        WebviewActivity a = start(WebviewActivity.class, "targetURL", "https://www.shop.example/app/yunyin/post.php?id=16");
        WebView wv = a.findViewById(R.id.activity_webview);
        assertEquals("https://www.shop.example/app/yunyin/post.php?id=16", shadowOf(wv).getLastLoadedUrl());

        // A booking link inside go.php opens a new WebviewActivity. The expected targetURL uses
        // the http scheme, and origin FrontBanner becomes AZAPP_FrontBanner.
        String booking = goLink("https://shop.example/app/web/booking.php?origin=FrontBanner&category=suit");
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, booking));
        Intent next = nextStarted(a);
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("targetURL").startsWith("http://shop.example/app/web/booking.php?origin=AZAPP_FrontBanner&"));

        // A getgiftbag.php link is consumed and shows the red packet frame. It carries rpid rp16
        // and origin post16 for the claim below.
        String gift = goLink("https://shop.example/app/yunyin/getgiftbag.php?rpid=rp16&origin=post16");
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, gift));
        ShopStub.await(() -> a.findViewById(R.id.wv_rp_frame).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.wv_rp_frame).getVisibility());
        // a link that no installed app opens
        shadowOf(a.getApplication()).checkActivities(true);
        // The unresolvable link must be consumed without throwing even with activity checks on.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "weixin://dl/chat"));

        // The code from before the request is kept, so only a newly sent code is typed.
        String phone = "13800138305", before = ShopStub.smsCode(phone);
        type(a, R.id.wv_getrp_phone, phone);
        a.findViewById(R.id.wv_getrp_yzmbtn).performClick();
        type(a, R.id.wv_getrp_yzm, ShopStub.awaitSmsCode(phone, before));
        a.findViewById(R.id.wv_getrp_submit).performClick();
        next = nextStarted(a);
        // Submitting opens the success page built from the two values: rpid rp16 gives
        // redpacket/success/rp16.php, and origin post16 gives origin=AZAPP_post16.
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://shop.example/app/yunyin/redpacket/success/rp16.php?origin=AZAPP_post16",
                next.getStringExtra("targetURL"));
    }

    @Test
    public void productOpensOnTheKeywordSeriesAndTheMenuAndScrollerSelectOthers() throws Exception {
        // The wedding_suit keyword opens a pager of six series on index 1.
        ProductActivity a = start(ProductActivity.class, "keyword", "wedding_suit");
        ViewPager pager = a.findViewById(R.id.prodVP);
        ShopStub.await(() -> pager.getAdapter() != null);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        TableRow firstRow = (TableRow) ((TableLayout) a.findViewById(R.id.table)).getChildAt(0);
        // The third cell of the menu's first row selects series 2.
        TextView casual = ((ViewGroup) firstRow.getChildAt(2)).findViewById(R.id.textView2);
        assertEquals("休闲西装", casual.getText().toString());
        casual.performClick();
        assertEquals(2, pager.getCurrentItem());

        // In the series scroller the sixth child selects page 5, so the child index and the page
        // index match here.
        TextView overcoat = (TextView) ((ViewGroup) a.findViewById(R.id.series_scroller)).getChildAt(5);
        assertEquals("大衣", overcoat.getText().toString());
        overcoat.performClick();
        assertEquals(5, pager.getCurrentItem());

        // opened without a keyword: the first series
        ProductActivity plain = start(ProductActivity.class, "title", "西装");
        // Opened with only a title and no keyword, the pager starts on index 0.
        ViewPager plainPager = plain.findViewById(R.id.prodVP);
        ShopStub.await(() -> plainPager.getAdapter() != null);
        assertEquals(0, plainPager.getCurrentItem());
    }

    @Test
    public void aProductComesBackFromAParcel() {
        // FabricID and one composition entry are the fields checked after the round trip.
        Product product = new Product();
        product.setFabricID("IW-01");
        product.getCompositionAry().put("羊毛", "100%");
        Bundle bundle = new Bundle();
        bundle.putParcelable("product", product);
        Parcel parcel = Parcel.obtain();
        // Flattens the bundle, and the Product inside it, into the parcel.
        bundle.writeToParcel(parcel, 0);
        // Rewinds to the start, because reading from the write position would find no bundle.
        parcel.setDataPosition(0);

        // Product's class loader lets the bundle rebuild the Product when it is unparceled.
        Product read = parcel.readBundle(Product.class.getClassLoader()).getParcelable("product");
        assertEquals("IW-01", read.getFabricID());
        assertEquals("100%", read.getCompositionAry().get("羊毛"));
    }

    @Test
    public void productPicsListTheKeywordsPicturesShowButtonsOnScrollAndDialTheShop() throws Exception {
        ProductpicActivity a = start(ProductpicActivity.class, "keyword", "business");
        RecyclerView list = a.findViewById(R.id.recyclerView2);
        ShopStub.await(() -> list.getAdapter() != null);
        // The business keyword lists four pictures.
        assertEquals(4, list.getAdapter().getItemCount());

        // The button box stays hidden until the list scrolls, and scrolling 200 pixels down makes
        // it visible.
        assertEquals(View.GONE, a.findViewById(R.id.pp_button_box).getVisibility());
        list.smoothScrollBy(0, 200);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pp_button_box).getVisibility());

        // The phone button only opens a modal. Its call button then starts ACTION_DIAL with
        // Config.csPhone as a tel: URI.
        a.findViewById(R.id.pp_phone).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.pp_modal).getVisibility());
        a.findViewById(R.id.pp_modal_call).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + Config.csPhone), dial.getData());
    }
}
