/*
 * Robolectric tests of the fabric screens, served by the stub shop server: a category list, a
 * category screen with a grid of series buttons above a RecyclerView of fabrics, and a pager of
 * single fabrics. tapCategory and openCategory pass the Intents each screen starts on to the next,
 * waiting for the asynchronous downloads before any assertion. layout forces a 1080×1920 measure
 * and layout, so row positions and the pager's scroll offset exist to be checked.
 */
package com.renmevia.shangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renmevia.shangcheng.Fabric.FabricActivity;
import com.renmevia.shangcheng.Fabric.FabricCategoryActivity;
import com.renmevia.shangcheng.Fabric.FabricPagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 面料：类别 -> 系列与面料列表 -> 面料大图翻页，数据来自 stubs/ShopServer。 */
public class FabricTest extends AppTestBase {
    /** Taps the index-th category of FabricActivity and returns the Intent it started. */
    private static Intent tapCategory(int index) throws Exception {
        FabricActivity a = Robolectric.buildActivity(FabricActivity.class).setup().get();
        LinearLayout ll = a.findViewById(R.id.fabric_ll);
        // The three category views appear only after the fetch finishes, so an earlier tap would
        // find no child at that index.
        ShopStub.await(() -> ll.getChildCount() == 3);
        ll.getChildAt(index).performClick();
        // Robolectric records the start instead of performing it, so the Intent is taken from the
        // shadow and fed to the next buildActivity.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens the index-th category and waits for its first series' list. */
    private static FabricCategoryActivity openCategory(int index) throws Exception {
        FabricCategoryActivity c = Robolectric.buildActivity(FabricCategoryActivity.class, tapCategory(index))
                .setup().get();
        RecyclerView rv = c.findViewById(R.id.recyclerView);
        ShopStub.await(() -> rv.getAdapter().getItemCount() > 0);
        // RecyclerView binds view holders only during layout, so without this pass row would get a
        // null holder.
        layout(rv);
        return c;
    }

    private static void layout(View v) {
        v.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static View row(RecyclerView rv, int position) {
        // Works only for positions laid out within the 1920px height; any other position gives a
        // null holder and a NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The page the ViewPager shows: the child whose left edge is at its scroll position. */
    private static View shownPage(ViewPager vp) {
        for (int i = 0; i < vp.getChildCount(); i++) {
            // Each page's left edge is its item index times the 1080px width, and scrollX follows
            // the current item, e.g. item 1 gives scrollX 1080, which matches the second page.
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
                return vp.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void categoryTapOpensItsSeries() throws Exception {
        Intent intent = tapCategory(1);
        assertEquals(FabricCategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("shirt", intent.getStringExtra("category"));
    }

    @Test
    public void seriesButtonsAndFirstSeriesFabrics() throws Exception {
        // 系列索引第一次下载失败（AsyncFetch 交回 ""），之后打开类别时重新下载
        Robolectric.buildActivity(FabricCategoryActivity.class).setup().get().onAsyncFetchDone("fabricSeries.js", "");
        FabricCategoryActivity c = openCategory(0);
        // suit 有5个系列：3 + 2，最后一行补一个空位
        TableLayout table = c.findViewById(R.id.seriesBtnBox);
        assertEquals(2, table.getChildCount());
        assertEquals(3, ((TableRow) table.getChildAt(0)).getChildCount());
        // The second row holds series 4 and 5 plus the filler cell, which has no textView2.
        TableRow last = (TableRow) table.getChildAt(1);
        assertEquals(3, last.getChildCount());
        assertEquals("商务纯色", text(last.getChildAt(0), R.id.textView2));
        assertNull(last.getChildAt(2).findViewById(R.id.textView2));

        RecyclerView rv = c.findViewById(R.id.recyclerView);
        // Four items: the series head plus three fabrics.
        assertEquals(4, rv.getAdapter().getItemCount());
        View head = row(rv, 0);
        assertEquals("意大利精纺", text(head, R.id.fabric_head_title));
        assertEquals("意大利进口精纺羊毛，手感细腻，垂感出众。", text(head, R.id.fabric_head_intro));
        assertEquals(View.VISIBLE, head.findViewById(R.id.fabric_head_intro).getVisibility());
        // 头部占满整行，面料两列排在其下
        View first = row(rv, 1);
        assertTrue(head.getWidth() > first.getWidth() && first.getTop() >= head.getBottom());
        // Positions 1 and 2 share a top edge because they sit side by side in the two-column grid.
        assertEquals(first.getTop(), row(rv, 2).getTop());
        assertEquals("IW-03", text(row(rv, 3), R.id.fabric_item_name));
        assertEquals("价格：¥3680/套\n纱支：130支\n成分：羊毛95% 羊绒5%", text(row(rv, 3), R.id.fabric_item_props));
    }

    @Test
    public void tapOnAnotherSeriesShowsItsFabrics() throws Exception {
        FabricCategoryActivity c = openCategory(0);
        TableLayout table = c.findViewById(R.id.seriesBtnBox);
        // 夏季轻薄的数据第一次下载失败，点它时重新下载
        c.onAsyncFetchDone(c.getCDNDataURL("summer_light", "data.js"), "");
        ((TableRow) table.getChildAt(1)).getChildAt(1).findViewById(R.id.textView2).performClick();
        RecyclerView rv = c.findViewById(R.id.recyclerView);
        // Five items, the head plus four fabrics, also shows the list was replaced, since
        // appending to the previous four would give nine.
        ShopStub.await(() -> rv.getAdapter().getItemCount() == 5);
        layout(rv);
        // 夏季轻薄没有简介
        assertEquals("夏季轻薄", text(row(rv, 0), R.id.fabric_head_title));
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.fabric_head_intro).getVisibility());
        assertEquals("SL-03", text(row(rv, 3), R.id.fabric_item_name));
        // This fabric has only a price, so its props text is one line with no line break.
        assertEquals("价格：¥2480/套", text(row(rv, 3), R.id.fabric_item_props));
    }

    @Test
    public void fabricTapOpensPagerAndSwipeShowsNext() throws Exception {
        FabricCategoryActivity c = openCategory(0);
        RecyclerView rv = c.findViewById(R.id.recyclerView);
        // Position 2 is the second fabric, IW-02, because position 0 is the head.
        row(rv, 2).performClick();
        FabricPagerActivity p = Robolectric.buildActivity(FabricPagerActivity.class,
                shadowOf(c).getNextStartedActivity()).setup().get();
        assertEquals("意大利精纺", text(p.getWindow().getDecorView(), R.id.fabric_pager_title));
        ViewPager vp = p.findViewById(R.id.fabric_viewpager);
        // Layout places the pages so shownPage can compare their left edges with scrollX.
        layout(vp);
        assertEquals("IW-02", text(shownPage(vp), R.id.fabric_page_name));
        assertEquals("价格：¥4580/套\n纱支：180支\n成分：100%羊毛\n克重：220g/m",
                text(shownPage(vp), R.id.fabric_page_props));

        // Passing false jumps without animation, so one layout pass settles scrollX on the next
        // page.
        vp.setCurrentItem(vp.getCurrentItem() + 1, false);
        layout(vp);
        assertEquals("IW-03", text(shownPage(vp), R.id.fabric_page_name));
    }
}
