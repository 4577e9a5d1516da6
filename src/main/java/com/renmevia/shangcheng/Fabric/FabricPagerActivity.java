/*
 * Shows the fabrics of one series as full-screen pages. onCreate reads the series and the tapped
 * position from the intent extras, then looks for the series data.js text in FileMemoryCache. On a
 * hit it parses and renders at once; otherwise it starts an AsyncFetch, and onAsyncFetchDone does
 * the same two steps. processSeriesDetail fills fabricsList, which the adapter built by render
 * reads directly. Without an extras bundle only the back button is set up and no data is loaded.
 */
package com.renmevia.shangcheng.Fabric;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renmevia.shangcheng.AsyncFetch;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.utils.FileMemoryCache;
import com.renmevia.shangcheng.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一页一块面料，左右滑动切换。打开时显示 FabricCategoryActivity 中点击的面料。
 */
public class FabricPagerActivity extends AppCompatActivity implements AsyncFetch.listener {
    private final String TAG = "FabricPagerActivity";
    private String category = "";
    private String seriesKeyword = "";
    private String seriesTitle = "";
    // FabricCategoryActivity 列表中的位置，位置0是头部
    private int fabricImgIndex = 1;
    private ArrayList<Fabric> fabricsList = new ArrayList<Fabric>();
    private ViewPager vp;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_fabric_pager);
        setupBackButton();
        vp = (ViewPager) findViewById(R.id.fabric_viewpager);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            category = bundle.getString("category");
            seriesKeyword = bundle.getString("seriesKeyword");
            seriesTitle = bundle.getString("seriesTitle");
            fabricImgIndex = bundle.getInt("fabricImgIndex", 1);
            TextView tv = (TextView) findViewById(R.id.fabric_pager_title);
            tv.setText(seriesTitle);

            // 通过mc读取series data数据，key 与 FabricCategoryActivity 相同
            String dataURL = Fabric.getCDNDataURL(category, seriesKeyword, "data.js");
            String dataSeriesData = FileMemoryCache.getInstance().getFromMemoryCache(dataURL);
            // 如果mc没有数据，则用AsyncFetch读数据
            if(dataSeriesData == null){
                // The data URL also serves as the call id; onAsyncFetchDone ignores it, since this
                // activity starts only one fetch.
                AsyncFetch fetch = new AsyncFetch(dataURL, this);
                fetch.execute(dataURL);
            }else{
                processSeriesDetail(dataSeriesData);
                render();
            }
        }
    }

    public void setupBackButton(){
        ImageView iv = (ImageView) findViewById(R.id.fabric_pager_back);
        Utils.blackButton(iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onAsyncFetchDone(String callID, Object result) {
        // Runs on the main thread, so render may touch the ViewPager directly.
        processSeriesDetail(result);
        render();
    }

    public void processSeriesDetail(Object result){
        String strResult = (String) result;
        // AsyncFetch hands "" on failure; fabricsList then stays empty and render shows no pages.
        if(strResult.equals("")){
            Log.e(TAG, "Error Getting Data");
            return;
        }
        try {
            // Only "name" is required per item: getString throws when it is missing, which stops
            // the loop and keeps the fabrics added so far. optString gives "" for the other absent
            // fields.
            JSONArray list = new JSONObject(strResult).getJSONArray("list");
            for(int i = 0; i < list.length(); i++){
                JSONObject item = list.getJSONObject(i);
                Fabric fabric = new Fabric();
                fabric.setName(item.getString("name"));
                fabric.setJiage(item.optString("jiage"));
                fabric.setShazhi(item.optString("shazhi"));
                fabric.setChenfeng(item.optString("chenfeng"));
                fabric.setKezhong(item.optString("kezhong"));
                fabric.setSrc(Fabric.getDataURL(category, seriesKeyword, item.optString("src")));
                fabricsList.add(fabric);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error Parsing Data");
            e.printStackTrace();
        }
    }

    public void render(){
        // A new adapter on each call. Pages are inflated on demand and removed in destroyItem, and
        // the page view itself serves as the key object, which is why isViewFromObject compares
        // identity.
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return fabricsList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(FabricPagerActivity.this)
                        .inflate(R.layout.layout_fabric_page, container, false);
                Fabric fabric = fabricsList.get(position);
                ((TextView) page.findViewById(R.id.fabric_page_name)).setText(fabric.getName());
                ((TextView) page.findViewById(R.id.fabric_page_props)).setText(FabricRVAdapter.getPropsText(fabric));
                // Glide first shows a half-size thumbnail, then the full image, and keeps both
                // source and resized results in its disk cache.
                Glide.with(FabricPagerActivity.this)
                        .load(fabric.getSrc())
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into((ImageView) page.findViewById(R.id.fabric_page_image));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // 列表中的位置减去头部
        vp.setCurrentItem(fabricImgIndex - 1, false);
    }
}
