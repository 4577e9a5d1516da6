/*
 * Shows product series as swipeable pages, with a horizontal title strip and a four-column
 * dropdown grid that both select the same page. onCreate reads an optional "keyword" extra and
 * starts an AsyncFetch with this activity as listener. When onAsyncFetchDone receives the text,
 * processConfigData parses it into Series and Product objects, stores the list on the application
 * object and calls renderLayout. seriesSelected keeps the pager, strip colours, menu cell styles
 * and the sliding indicator in step, whichever control started the change. The arrow and menu
 * share animation state flags, so taps are ignored while a toggle is running.
 */
package com.renmevia.shangcheng.product;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renmevia.shangcheng.AsyncFetch;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.ViewPagerAdapter;
import com.renmevia.shangcheng.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends AppCompatActivity implements AsyncFetch.listener {
    public final String TAG = "ProductActivity";
    private String keyword = "";
    private String pageTitle = "";

    /*** Data ***/
    private ArrayList<Series> seriesList = null;

    /*** UI parts ***/

    // View pager
    private ViewPager fragmentPager;
    /**
     * One title view per series, in series order, so index i here matches pager page i and
     * seriesMenuItem entry i.
     */
    private ArrayList<TextView> seriesTVList = new ArrayList<TextView>();
    /**
     * Page opened once parsing is done; it stays 0 unless a series keyword matches the keyword
     * extra.
     */
    private int currentPagerIndex = 0;

    // Series selection scroller
    private int scrollerBoxWidth = 0;
    /**
     * Together with scrollerBoxWidth, these are pixel widths recorded after a layout pass. A value
     * of 0 means not yet measured, which makes moveScroller defer its work to the next layout.
     */
    private int scrollerContentWidth = 0;
    private ImageView seriesIndicator;

    // Dropdown menu
    private ArrayList<TextView> seriesMenuItem = new ArrayList<TextView>();
    private final int MENU_IS_SHOWN = 1;
    private final int MENU_IS_HIDDEN = 0;
    /**
     * Changes only when a show or hide animation ends, so while the menu is animating it still
     * holds the previous state.
     */
    private int menuState = MENU_IS_HIDDEN;     // 0- hidden, 1- visible
    private int ARROW_ANIM_ON = 1;
    private int ARROW_ANIM_DONE = 0;
    /**
     * toggleArrow sets this to ARROW_ANIM_ON and the rotation's end sets it back to
     * ARROW_ANIM_DONE. The arrow and menu click handlers return early while it is ON.
     */
    private int arrowState = ARROW_ANIM_DONE;
    /**
     * Full dropdown height in pixels, filled by getMenuboxHeight; showing and hiding animate
     * between 0 and this value.
     */
    private int menuBoxHeight = 0;
    /**
     * Milliseconds shared by the arrow, menu, scroll and indicator animations, so they run for the
     * same time.
     */
    private int animDuration = 350;

    static final int FLIP_VERTICAL = 1;
    static final int FLIP_HORIZONTAL = 2;

    /**
     * Returns a mirrored copy of src: FLIP_VERTICAL scales y by -1 and FLIP_HORIZONTAL scales x by
     * -1. Any other type returns null without creating a bitmap. The final true asks createBitmap
     * to filter the transformed pixels.
     */
    public static Bitmap flip(Bitmap src, int type) {
        Matrix matrix = new Matrix();

        if(type == FLIP_VERTICAL) {
            matrix.preScale(1.0f, -1.0f);
        }
        else if(type == FLIP_HORIZONTAL) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        this.setContentView(R.layout.activity_product);
        this.setupToolbar();

        // Must run before initPageData, because processConfigData compares each series keyword
        // with the value read here.
        getActivityParam ();

        // load remote data
        initPageData();

    }

    /**
     * Installs the layout's toolbar as the action bar with an up arrow, and routes its navigation
     * click to onBackPressed.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Without extras, or without the key, the keyword stays "", which processConfigData treats as
     * no preselected series.
     */
    public void getActivityParam () {
        Bundle extras = this.getIntent().getExtras();
        if(extras != null) {
            this.keyword = extras.getString("keyword", "");
        }
    }

    public void initPageData () {
        String dataURL = Utils.basePath(this) + "/productpage/product.js";

        // Passes this activity as the listener; its onAsyncFetchDone handles the response for this
        // call ID.
        AsyncFetch fetcher = new AsyncFetch("get data", this);
        fetcher.execute(dataURL);

    }

    /**
     * Expects JSON with a "title" and a "list" of series. Each series has optional title, intro
     * and keyword strings and a required "items" array. Each item needs fabricID, prod_image,
     * fabric_image and a "prop" array of name/value pairs, which fill the product's composition
     * map. A missing required key throws JSONException: the exception is printed and the method
     * returns before the application list is set or the layout is built. For example,
     * {"title":"T","list":[{"title":"A","items":[]}]} yields one empty Series titled A.
     */
    protected void processConfigData (String configData) {
        // An existing list is reused, so a second call appends its series after the earlier ones
        // rather than replacing them.
        if (seriesList == null) {
            seriesList = new ArrayList<Series>();
        }

        try {

            JSONObject root = new JSONObject(configData);
            this.pageTitle = root.getString("title");
            JSONArray seriesAry = root.getJSONArray("list");

            for (int i = 0; i < seriesAry.length(); i++) {
                    String seriesTitle = seriesAry.getJSONObject(i).optString("title");
                    String seriesIntro = seriesAry.getJSONObject(i).optString("intro");
                    seriesAry.getJSONObject(i).getJSONArray("items");

                    String product_line_keyword = seriesAry.getJSONObject(i).optString("keyword");
                    // If several series share the keyword, the last match picks the initial page.
                    // Without a keyword the first page stays.
                    if (!keyword.equals("") && keyword.equals(product_line_keyword)) {
                        currentPagerIndex = i;
                    }

                    Series series = new Series(seriesTitle, seriesIntro);

                    //产品列表
                    JSONArray seriesItemAry = seriesAry.getJSONObject(i).getJSONArray("items");
                    for (int j = 0; j < seriesItemAry.length(); j++) {
                        JSONObject itemJSON = seriesItemAry.getJSONObject(j);
                        // Unlike the series fields, these use getString, so one item missing any
                        // of them aborts the whole parse.
                        String fabricID = itemJSON.getString("fabricID");
                        String prod_image = itemJSON.getString("prod_image");
                        String fabric_image = itemJSON.getString("fabric_image");
                        JSONArray propJSONAry = itemJSON.getJSONArray("prop");

                        Product product = new Product();
                        product.setFabricID(fabricID);
                        product.setProd_img(prod_image);
                        product.setFabric_img(fabric_image);

                        for(int k = 0; k < propJSONAry.length(); k++) {
                            String propName = propJSONAry.getJSONObject(k).getString("name");
                            String propValue = propJSONAry.getJSONObject(k).getString("value");
                            // A repeated property name keeps its last value, because put
                            // overwrites the earlier one.
                            product.compositionAry.put(propName, propValue);
                        }

                        series.itemAry.add(product);
                    }
                    seriesList.add(series);
                }

            // The list is shared through the application object before renderLayout creates the
            // page fragments, which receive only an index.
            MyApplication application = (MyApplication)MyApplication.getmContext();
            application.seriesList = seriesList;

            renderLayout();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onAsyncFetchDone(String callID, Object result) {
        String data = (String) result;
        // A null or empty result is only logged, so the screen is left without any series.
        if (data == null || data.equals("")) {
            Log.e(TAG, "Error getting remote product data");
        } else {
            processConfigData(data);
        }
    }

    /**
     * The pager, the strip titles and the menu cells must all exist before
     * seriesSelected(currentPagerIndex) runs, because it calls setCurrentItem and reads
     * seriesTVList and seriesMenuItem at the same index.
     */
    public void renderLayout () {
        this.setPageTitle();
        this.setFragmentViewPager();
        this.setSeriesScroller();
        this.initDropdownMenu();
        this.setArrowBtnAnim();

        this.seriesSelected(currentPagerIndex);

    }

    /**
     * Rounds to the nearest pixel. At density 1.5, 13 dp gives 13 * 1.5 + 0.5 = 20.0, cast to 20.
     */
    private int DptoPxConvertion (int dpValue) {
        final float scale = this.getResources().getDisplayMetrics().density;
        int pixels = (int) (dpValue * scale + 0.5);
        return pixels;
    }

    public void setPageTitle () {
        TextView tv_title = (TextView)findViewById(R.id.pageTitle);
        tv_title.setText(this.pageTitle);
    }

    /**
     * Adds one clickable title per series, each with a 13 dp right margin. Each listener captures
     * its own final copy of the index, because the inner class cannot use the changing loop
     * variable.
     */
    public void setSeriesScroller () {
        LinearLayout series_scroller = (LinearLayout)findViewById(R.id.series_scroller);
        for (int i=0; i < seriesList.size(); i++) {
            TextView seriesTV = new TextView(this);
            seriesTV.setText(seriesList.get(i).getTitle());
            final int index  = i;
            seriesTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    seriesSelected(index);
                }
            });

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            llp.setMargins(DptoPxConvertion(0), 0, DptoPxConvertion(13), 0);
            seriesTV.setLayoutParams(llp);

            series_scroller.addView(seriesTV);

            seriesTVList.add(seriesTV);
        }

        series_scroller.requestLayout();
        series_scroller.invalidate();
    }

    /**
     * One ProductFragment per series, created by index, so page i shows series i.
     */
    public void setFragmentViewPager () {
        ViewPagerAdapter adapter = new ViewPagerAdapter(
                getSupportFragmentManager());
        fragmentPager = (ViewPager)findViewById(R.id.prodVP);

        for (int i=0; i < seriesList.size(); i++) {
               ProductFragment pf = ProductFragment.newInstance(i);
               adapter.addFragment(pf);
        }

        fragmentPager.setAdapter(adapter);

        fragmentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swipes reach seriesSelected here. When seriesSelected itself moves the pager to
                // a different page, this fires again with the same index. The second
                // setCurrentItem targets the page already shown, so it fires nothing and the loop
                // stops.
                seriesSelected(i);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Taps on the arrow are dropped while its rotation runs; otherwise toggleMenu opens or closes
     * the menu and turns the arrow.
     */
    public void setArrowBtnAnim () {
        ImageView arrowBtn = (ImageView)findViewById(R.id.arrowBtn);

        arrowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (arrowState ==  ARROW_ANIM_ON)
                    return;

                toggleMenu();
            }
        });
    }

    /**
     * Rotates the arrow to 180 degrees, or back to 0 if it rests at exactly 180, so each call
     * alternates direction. The exact comparison holds because a finished ObjectAnimator leaves
     * the target value set.
     */
    public void toggleArrow () {
        ImageView arrowBtn = (ImageView)findViewById(R.id.arrowBtn);
        float dest = 180;
        if (arrowBtn.getRotation() == 180) {
            dest = 0;
        }
        ObjectAnimator animation = ObjectAnimator.ofFloat(arrowBtn, "rotation", dest);

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator objectAnimator) {

            }

            @Override
            public void onAnimationEnd(Animator objectAnimator) {
                arrowState = ARROW_ANIM_DONE;
            }

            @Override
            public void onAnimationCancel(Animator objectAnimator) {

            }

            @Override
            public void onAnimationRepeat(Animator objectAnimator) {

            }

        });
        animation.setDuration(animDuration);
        // block arrow clicks until the rotation has finished
        arrowState = ARROW_ANIM_ON;
        animation.start();
    }

    public void initSeriesIndicator (int seriesIndex) {

    }

    /**
     * Single selection path for strip taps, menu taps, swipes and the initial page. It moves the
     * pager, colours the chosen strip title dark red and the others black, and gives the chosen
     * menu cell a red border while the rest get the plain border and helper-text colour. It then
     * scrolls the strip. Strip and menu lists are indexed together, so both must hold one entry
     * per series in the same order.
     */
    public void seriesSelected (int i) {
        fragmentPager.setCurrentItem(i, true);
        seriesTVList.get(i);

        for (int k = 0; k < seriesTVList.size(); k++) {
            if (k == i) {
                seriesTVList.get(k).setTextColor(ContextCompat.getColor(this, R.color.colorDarkred));
                seriesMenuItem.get(k).setTextColor(ContextCompat.getColor(this, R.color.colorDarkred));
                seriesMenuItem.get(k).setBackground(getResources().getDrawable(R.drawable.seriesitemborderred));
            } else {
                seriesTVList.get(k).setTextColor(ContextCompat.getColor(this, R.color.black));
                seriesMenuItem.get(k).setTextColor(ContextCompat.getColor(this, R.color.helperText));
                seriesMenuItem.get(k).setBackground(getResources().getDrawable(R.drawable.seriesitemborder));
            }
        }

        moveScroller(i);
    }

    private int getTVWidth (TextView textView) {
        // measure(0,0) passes UNSPECIFIED specs, so the result is the text's natural width,
        // ignoring the parent's constraints.
        textView.measure(0,0);
        return textView.getMeasuredWidth();
    }

    /**
     * Adds one-shot global layout listeners that record the scroll box and content widths after
     * the next layout pass. A width still 0 means it has not been measured yet, so a later call
     * adds the listener again.
     */
    private void initScrollerParams () {
        if (scrollerBoxWidth == 0) {
            final HorizontalScrollView layout = (HorizontalScrollView) findViewById(R.id.scrollerBox);

            ViewTreeObserver vto = layout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < 16) {
                        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    scrollerBoxWidth = layout.getMeasuredWidth();
                }
            });
        }

        if (scrollerContentWidth == 0) {
            final LinearLayout layout = (LinearLayout) findViewById(R.id.scrollerContent);

            ViewTreeObserver vto = layout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < 16) {
                        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    scrollerContentWidth = layout.getMeasuredWidth();
                }
            });
        }
    }

    /**
     * Scrolls the strip so the chosen title sits near the middle, and slides the indicator under
     * it. Until both widths are known, the work waits for the title's next layout pass; after that
     * it is computed at once.
     */
    private void moveScroller (int pos) {
        final TextView tv = seriesTVList.get(pos);
        final int position = pos;

        final HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.scrollerBox);
        if (seriesIndicator == null) {
            seriesIndicator = (ImageView) findViewById(R.id.seriesIndicator);
        }

        if (scrollerContentWidth == 0 || scrollerBoxWidth == 0 ) {
            initScrollerParams();

            final ViewTreeObserver vto = tv.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < 16) {
                        tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    int itemW = getTVWidth(tv);
                    // The scroll target is the title's left edge minus half the box plus half the
                    // title. For example, left 300, box 400 and title 80 give 300 - 200 + 40 =
                    // 140.
                    int itemX = tv.getLeft() - (int)Math.round(scrollerBoxWidth * 0.5) + (int)Math.round(itemW * 0.5);
                    // For the first and last titles the half-title term is dropped; a first title
                    // at left 0 with box 400 gives -200.
                    if (position == 0 || position == (seriesTVList.size() - 1)) {
                        itemX = tv.getLeft() - (int)Math.round(scrollerBoxWidth * 0.5);
                    }
                    final int END_WIDTH = getTVWidth(tv);
                    // The indicator takes the title's width, and its translationX becomes the
                    // title's left edge.
                    seriesIndicator.getLayoutParams().width = END_WIDTH;
                    seriesIndicator.requestLayout();

                    final float indicatorX = tv.getLeft();
                    doMove(hsv, itemX, indicatorX);
                }
            });
        } else {
            int itemW = getTVWidth(tv);

            // Same target formula as the deferred branch above, used once both widths are known.
            int itemX = tv.getLeft() - (int)Math.round(scrollerBoxWidth * 0.5) + (int)Math.round(itemW * 0.5);
            if (position == 0 || position == (seriesTVList.size() - 1)) {
                itemX = tv.getLeft() - (int)Math.round(scrollerBoxWidth * 0.5);
            }
            int END_WIDTH = getTVWidth(tv);
            seriesIndicator.getLayoutParams().width = END_WIDTH;
            seriesIndicator.requestLayout();

            float indicatorX = tv.getLeft();
            doMove(hsv, itemX, indicatorX);
        }
    }

    /**
     * Waits 100 ms, then animates the strip's scrollX and the indicator's translationX together
     * over animDuration.
     */
    public void doMove (final HorizontalScrollView hsv, final int itemX, final float indicatorX) {

        hsv.postDelayed(new Runnable() { @Override public void run() {
            ObjectAnimator.ofInt(hsv, "scrollX", itemX)
                    .setDuration(animDuration)
                    .start();
            ObjectAnimator.ofFloat(seriesIndicator, "translationX", indicatorX)
                    .setDuration(animDuration)
                    .start();
        }},100);

    }

    /**
     * Builds a grid with four cells per row, starting a new row at indices 0, 4, 8 and so on. Each
     * cell's title selects its series and toggles the menu, and is added to seriesMenuItem in
     * series order.
     */
    private void initDropdownMenu () {
        TableLayout table = (TableLayout) findViewById(R.id.table);
        table.setColumnShrinkable(1, true);

        TableRow row = null;
        for (int i = 0; i < seriesList.size(); i++) {
            if (i % 4 == 0) {
                row = new TableRow(this);
                table.addView(row, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
            }

            FrameLayout fl = (FrameLayout)LayoutInflater.from(this).inflate(R.layout.layout_series_item, row, false);

            TextView tv = (TextView)fl.findViewById(R.id.textView2);
            tv.setText(seriesList.get(i).getTitle());

            final int index = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As on the arrow, taps are ignored while the menu animates.
                    if (arrowState == ARROW_ANIM_ON)
                        return;
                    seriesSelected(index);
                    toggleMenu();
                }
            });
            row.addView(fl, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
            seriesMenuItem.add(tv);
        }

        // pad the last row with empty cells up to four columns
        for (int i=0; i < (4 - seriesList.size() % 4) % 4; i++) {
            TextView blank = new TextView(this);
            blank.setText("");
            row.addView(blank, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
        }

        // Measures the menu height as soon as the grid is built, so the value is ready before the
        // first toggle.
        getMenuboxHeight();
    }

    /**
     * Shrinks the menu from menuBoxHeight to 0 by rewriting its layout height on each animation
     * frame. It is marked hidden and made invisible only when the animation ends.
     */
    public void hideMenu () {
        final LinearLayout  menuBox = (LinearLayout) findViewById(R.id.dropdownMenu);

        final ValueAnimator anim = ValueAnimator.ofInt(menuBoxHeight, 0);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = menuBox.getLayoutParams();
                layoutParams.height = val;
                menuBox.setLayoutParams(layoutParams);
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                menuState = MENU_IS_HIDDEN;
                menuBox.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.setDuration(animDuration);
        anim.start();
    }

    /**
     * The box is reset to height 0 and made visible before growing to menuBoxHeight, so it unfolds
     * instead of appearing at full size.
     */
    public void showMenu () {
        final LinearLayout  menuBox = (LinearLayout) findViewById(R.id.dropdownMenu);
        ViewGroup.LayoutParams layoutParams = menuBox.getLayoutParams();
        layoutParams.height = 0;
        menuBox.setLayoutParams(layoutParams);

        menuBox.setVisibility(View.VISIBLE);

        final ValueAnimator anim = ValueAnimator.ofInt(0, menuBoxHeight);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = menuBox.getLayoutParams();
                layoutParams.height = val;
                menuBox.setLayoutParams(layoutParams);
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                menuState = MENU_IS_SHOWN;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.setDuration(animDuration);

        anim.start();
    }

    /**
     * Chooses show or hide from menuState and always turns the arrow. Because the arrow lock
     * blocks taps until the rotation ends, a second toggle cannot start halfway through.
     */
    public void toggleMenu () {
        if (this.menuBoxHeight == 0) {
            getMenuboxHeight();
        }

        Log.v(TAG, "TOOGLE MENU" + menuState);
        if (menuState == MENU_IS_HIDDEN) {
            showMenu();
        } else if (menuState == MENU_IS_SHOWN) {
            hideMenu();
        }

        toggleArrow();
    }

    /**
     * Makes the menu invisible rather than gone so it still takes part in layout. On the next
     * global layout pass it records the measured height and removes its listener, so each call
     * measures once.
     */
    public void getMenuboxHeight () {
        final LinearLayout  menuBox = (LinearLayout) findViewById(R.id.dropdownMenu);
        menuBox.setVisibility(View.INVISIBLE);
        ViewTreeObserver vto = menuBox.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    menuBox.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    menuBox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                menuBoxHeight = menuBox.getMeasuredHeight();
            }
        });
    }
}
