/*
 * Shows the series of one fabric category as a row grid of buttons, with the chosen series'
 * fabrics in a two-column RecyclerView below. onCreate reads the "category" extra and gets the
 * all-series JSON from FileMemoryCache or, on a miss, from AsyncFetch. processSeriesData keeps
 * only that category's series in seriesArray, and renderSeriesButtons builds the buttons and
 * selects the first series. fabricSeriesClk loads that series' data.js the same way, cache first.
 * processSeriesDetail and renderSeriesDetail then refill fabricsList and hand it to the adapter.
 * onAsyncFetchDone tells the two kinds of fetch apart by call ID, caches each non-empty result and
 * continues the same path a cache hit takes.
 */
package com.renmevia.shangcheng.Fabric;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renmevia.shangcheng.AsyncFetch;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.utils.FileMemoryCache;
import com.renmevia.shangcheng.utils.SpacesItemDecoration;
import com.renmevia.shangcheng.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FabricCategoryActivity extends AppCompatActivity implements AsyncFetch.listener {
    private final String TAG = "FabricCategoryActivity";
    /**
     * Used both as the cache key and as the call ID of the series fetch; detail fetches use their
     * URL as the call ID.
     */
    private final String SERIESDATA_MC_KEY = "fabricSeries.js";
    private final String URI_BASE = "https://www.mall.example/wechat/minipgm/res/series";
    private final String CDN_BASE = "http://image.mall.example/wechat/minipgm/res/series";
    private final String URL_SERIES = URI_BASE + "/series.js";
    private RecyclerView rv;
    private String category = "";
    private String seriesTitle = "";
    private String seriesIntro = "";
    private String seriesKeyword = "";
    private String[][] seriesArray = null;
    private ArrayList<TextView> fabricSeriesTV = new ArrayList<TextView>();
    private ArrayList<Fabric> fabricsList = new ArrayList<Fabric>();
    private FabricRVAdapter fabricRVadapter = null;
    /**
     * Reads the category field, so it is only meaningful after onCreate has set it; e.g. category
     * "c", keyword "k", s "1.jpg" gives URI_BASE + "/images/c/k/1.jpg".
     */
    public String getDataURL(String keyword, String s){
        return URI_BASE + "/images/" + category + "/" + keyword + "/" + s;
    }
    public String getCDNDataURL(String keyword, String s){
        return CDN_BASE + "/images/" + category + "/" + keyword + "/" + s;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_fabric_category);
        setupBackButton();
        rv = (RecyclerView) findViewById(R.id.recyclerView);
        final GridLayoutManager mGridlayoutManager = new GridLayoutManager(this,2);
        mGridlayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // fabricRVadapter is read at layout time; it is assigned below, before any layout
                // pass can happen.
                int type = fabricRVadapter.getItemViewType(position);
                // type 0 占一列，type 1 占满整行
                switch(type){
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return -1;
                }
            }
        });
        rv.setLayoutManager(mGridlayoutManager);
        rv.addItemDecoration(new SpacesItemDecoration(20));
        // The adapter is given the same fabricsList instance that processSeriesDetail clears and
        // refills.
        fabricRVadapter = new FabricRVAdapter(this, fabricsList, new FabricRVClickListener() {
            @Override
            public void OnFabricClick(int position) {
                fabricImageClk(position);
            }
        });
        rv.setAdapter(fabricRVadapter);
        Bundle bundle = getIntent().getExtras();
        // Without extras, category stays "" and nothing is loaded.
        if(bundle != null){
            category = bundle.getString("category");
            // 通过mc读取series数据
            FileMemoryCache fmc = FileMemoryCache.getInstance();
            String dataSeriesData = fmc.getFromMemoryCache(SERIESDATA_MC_KEY);
            // 如果mc没有series数据，则用AsyncFetch读数据
            if(dataSeriesData == null){
                AsyncFetch fetch = new AsyncFetch(SERIESDATA_MC_KEY,this);
                fetch.execute(URL_SERIES);
            }else{
                // On a cache hit, the buttons are built synchronously inside onCreate.
                processSeriesData(dataSeriesData);
                renderSeriesButtons();
            }

        }



    }
    public void setupBackButton(){
        ImageView iv = (ImageView)findViewById(R.id.fabric_back_button);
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
        // 即将加载的是series data
        if(callID.equals(SERIESDATA_MC_KEY)){
            // 把读出来的seriesData写回到mc中；读取失败的空结果不缓存，下次再读
            FileMemoryCache fmc = FileMemoryCache.getInstance();
            if(!result.equals("")){
                fmc.addToMemoryCache(SERIESDATA_MC_KEY,(String)result);
            }

            // If the fetch failed, processSeriesData returns on "", seriesArray stays null and
            // renderSeriesButtons builds nothing.
            processSeriesData(result);
            renderSeriesButtons();
        }else{// 即将加载的是series detail data
            // Detail fetches use their data URL as the call ID, so caching under callID stores
            // them under the same key fabricSeriesClk looks up. A failed fetch's "" is not cached.
            FileMemoryCache fmc = FileMemoryCache.getInstance();
            if(!result.equals("")){
                fmc.addToMemoryCache(callID,(String)result);
            }

            processSeriesDetail(result);
            renderSeriesDetail();
        }

    }
    public void processSeriesData(Object result){
        String strResult = (String)result;
        if(strResult.equals("")){
            return;
        }
        try {
            JSONObject data = new JSONObject(strResult);
            // Loads rows only when the category appears as a top-level key; e.g. for
            // {"a":[...],"b":[...]} and category "b", the second key matches and b's array fills
            // seriesArray. An unknown category leaves it null.
            JSONArray names = data.names();
            for(int i = 0; i < names.length(); i++ ){
                if(names.getString(i).equals(category)){
                    JSONArray list = data.getJSONArray(category);
                    // Columns: [0] button label, [1] keyword used in data URLs.
                    seriesArray = new String[list.length()][2];
                    for(int j = 0; j < list.length(); j++){
                        JSONObject item = list.getJSONObject(j);
                        seriesArray[j][0] = item.getString("name");
                        seriesArray[j][1] = item.getString("keyword");
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error Parsing Data");
            e.printStackTrace();
        }
    }
    public void renderSeriesButtons(){
        TableLayout table = (TableLayout) findViewById(R.id.seriesBtnBox);
        if(seriesArray == null || seriesArray.length <= 0){
            return;
        }
        TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        TableRow.LayoutParams rlp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        // A zero width with weight 1 makes the cells of a row share its width equally, so three
        // buttons get a third each.
        rlp.width = 0;
        int marginSize = 10;
        rlp.setMargins(marginSize, 18, marginSize, 0);

        TableRow row = null;
        for(int i = 0; i < seriesArray.length; i++){
            // 每行最多显示3个button
            if(i % 3 == 0){
                // A new row starts at i = 0, 3, 6 and so on; later cells are added to the most
                // recent row.
                row = new TableRow(this);
                row.setLayoutParams(tlp);
                table.addView(row);
            }
            // 创建viewGroup
            FrameLayout fl = (FrameLayout) LayoutInflater.from(this)
                    .inflate(R.layout.layout_series_item, row, false);
            fl.setPadding(0,0,0,0);
            fl.setLayoutParams(rlp);

            final int seriesIndex = i;
            TextView tv = (TextView)(fl.findViewById(R.id.textView2));
            tv.setPadding(0,18,0,18);
            tv.setTextColor(ContextCompat.getColor(this, R.color.btnTextColor));
            tv.setBackground (getResources().getDrawable(R.drawable.fabric_series_btn_normal));
            tv.setText(seriesArray[i][0]);
            // Buttons are added in seriesArray order, so list index i is series i, which
            // fabricSeriesClk relies on for highlighting.
            fabricSeriesTV.add(tv);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fabricSeriesClk(seriesIndex);
                }
            });
            row.addView(fl);
        }

        // 最后一行不足3个时，创建empty占位符（不显示）以使当前看到的样式统一
        if(seriesArray.length % 3 > 0){
            // e.g. 4 series give 4 % 3 = 1, so 2 placeholders fill out the last row.
            for(int i = 0; i < 3 - seriesArray.length % 3; i++){
                FrameLayout fl = (FrameLayout) LayoutInflater.from(this)
                        .inflate(R.layout.layout_series_item, row, false);
                fl.setPadding(0,0,0,0);
                fl.setLayoutParams(rlp);
                TextView tv = (TextView)(fl.findViewById(R.id.textView2));
                // Removing the text leaves an empty frame that still takes its equal share of the
                // row width.
                fl.removeView(tv);
                row.addView(fl);

            }
        }
        // Selects the first series automatically, which also loads its fabrics.
        fabricSeriesClk(0);
    }
    public void fabricSeriesClk(int index){
        // Cleared so a series whose intro is empty does not show the previous series' intro.
        seriesIntro = "";
        seriesTitle = seriesArray[index][0];
        seriesKeyword = seriesArray[index][1];
        for(int i = 0; i < fabricSeriesTV.size(); i++){

            if(index == i){
                fabricSeriesTV.get(i).setTextColor(ContextCompat.getColor(this, R.color.btnActiveTextColor));
                fabricSeriesTV.get(i).setBackground (getResources().getDrawable(R.drawable.fabric_series_btn_active));
            }else{
                fabricSeriesTV.get(i).setTextColor(ContextCompat.getColor(this, R.color.btnTextColor));
                fabricSeriesTV.get(i).setBackground(getResources().getDrawable(R.drawable.fabric_series_btn_normal));
            }
        }

        // 通过mc读取series data数据
        String dataURL = getCDNDataURL(seriesArray[index][1], "data.js");
        FileMemoryCache fmc = FileMemoryCache.getInstance();
        String dataSeriesData = fmc.getFromMemoryCache(dataURL);
        // 如果mc没有数据，则用AsyncFetch读数据
        if(dataSeriesData == null){
            AsyncFetch fetch = new AsyncFetch(dataURL,this);
            fetch.execute(dataURL);
        }else{  // mc中有数据，则直接从mc中读取数据
            processSeriesDetail(dataSeriesData);
            renderSeriesDetail();
        }



    }
    public void processSeriesDetail(Object result){
        String strResult = (String)result;
        if(strResult.equals("")){
            return;
        }
        // 先把数据清空
        fabricsList.clear();
        // 给展示fabric image留一个空白的位置给头部的type0
        fabricsList.add(new Fabric());
        try {
            JSONObject data = new JSONObject(strResult);
            // getString throws if "intro" is missing, so no items are parsed and the list keeps
            // only the header placeholder.
            final String strSeriesIntro = data.getString("intro");
            // Sets the parsed intro on the adapter here; renderSeriesDetail then sets it again
            // from the seriesIntro field.
            fabricRVadapter.setSeriesTitle(seriesTitle);
            fabricRVadapter.setSeriesIntro(strSeriesIntro);
            if(strSeriesIntro != null && strSeriesIntro.length() > 0){
                seriesIntro = strSeriesIntro;
            }

            JSONArray list = data.getJSONArray("list");
            for(int i = 0; i < list.length(); i++){
                JSONObject item = list.getJSONObject(i);
                Fabric fabric = new Fabric();
                // name is required and getString throws without it; the other keys use optString
                // and fall back to "".
                fabric.setName(item.getString("name"));
                fabric.setJiage(item.optString("jiage"));
                fabric.setShazhi(item.optString("shazhi"));
                fabric.setChenfeng(item.optString("chenfeng"));
                fabric.setKezhong(item.optString("kezhong"));
                // Image URLs use the main host rather than the CDN host that data.js came from; a
                // missing src yields a URL ending in "/".
                fabric.setSrc(getDataURL(seriesKeyword,item.optString("src")));
                fabricsList.add(fabric);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error Parsing Data");
            e.printStackTrace();
        }

    }
    public void renderSeriesDetail(){
        fabricRVadapter.setSeriesTitle(seriesTitle);
        fabricRVadapter.setSeriesIntro(seriesIntro);
        fabricRVadapter.setFabricList(fabricsList);
        fabricRVadapter.notifyDataSetChanged();
        ((LinearLayoutManager)(rv.getLayoutManager())).scrollToPositionWithOffset(0, 0);



    }
    public void fabricImageClk(int fabricListIndex){
        Intent intent = new Intent(this, FabricPagerActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("seriesKeyword", seriesKeyword);
        // Passes through the position reported by the adapter's click listener.
        intent.putExtra("fabricImgIndex", fabricListIndex);
        intent.putExtra("seriesTitle",seriesTitle);
        startActivity(intent);
    }
    @Override
    public void onPause(){
        super.onPause();

    }

}
