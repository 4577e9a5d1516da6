/*
 * Shows the top level of fabric categories as a column of tappable images. onCreate starts an
 * AsyncFetch for category.js, and onAsyncFetchDone parses its "list" into categoryArray rows of
 * name, keyword and CDN image URL, then calls render. render adds one ImageView per row to
 * fabric_ll and loads the picture with Glide. Tapping an image opens FabricCategoryActivity with
 * that row's keyword as the "category" extra. categoryArray is the only state shared between the
 * callback and render, and it stays null until parsing succeeds.
 */
package com.renmevia.shangcheng.Fabric;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renmevia.shangcheng.AsyncFetch;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FabricActivity extends AppCompatActivity implements AsyncFetch.listener{
    private final String TITLE_ACTIVITY = "面料类别";
    private final String TAG = "FabricActivity";
    private String URI_BASE = "http://mall.example/wechat/minipgm/res/category";
    private String CDN_BASE = "http://image.mall.example/wechat/minipgm/res/category";
    private String URL_CATEGORY = URI_BASE + "/category.js";
    private String[][] categoryArray = null;
    @Override
    public void onCreate(Bundle savedInstance) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_fabric);
        setupActionBar();

        // The call ID is not checked in the callback, because this activity starts only one fetch.
        AsyncFetch af = new AsyncFetch("get category",this);
        af.execute(URL_CATEGORY);
    }

    @Override
    public void onAsyncFetchDone(String callID, Object result) {
        String strResult = (String)result;
        // An empty string is treated as a failed fetch, and returning here skips render, so the
        // screen stays empty.
        if(strResult.equals("")){
            Log.e(TAG, "Error Getting Data");
            return;
        }
        try {
            JSONObject data = new JSONObject(strResult);
            JSONArray list = data.getJSONArray("list");
            // Each row has three columns: [0] name, [1] keyword, [2] full image URL; render reads
            // only columns 1 and 2.
            categoryArray = new String[list.length()][3];
            for(int i = 0; i < list.length(); i++){
                JSONObject item = list.getJSONObject(i);
                categoryArray[i][0] = item.getString("name");
                categoryArray[i][1] = item.getString("keyword");
                // e.g. an image_url of "x.png" becomes CDN_BASE + "/x.png".
                categoryArray[i][2] = CDN_BASE + "/" + item.getString("image_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Error Parseing Data");
        }
        // Runs even after a parse error; if getJSONArray failed, categoryArray is still null and
        // render returns at once.
        render();
    }
    public void setupActionBar(){
        ActionBar abar = getSupportActionBar();
        // A transparent background combined with the overlay feature lets content show under the
        // bar.
        abar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View viewActionBar = getLayoutInflater().inflate(R.layout.layout_abs, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );

        TextView textviewTitle = (TextView) viewActionBar.findViewById(R.id.actionbar_textview);
        textviewTitle.setText(TITLE_ACTIVITY);
        // The inflated layout_abs view replaces the standard title, which is switched off just
        // below, and is centred by the params.
        abar.setCustomView(viewActionBar, params);
        abar.setDisplayShowCustomEnabled(true);
        abar.setDisplayShowTitleEnabled(false);
        abar.setDisplayHomeAsUpEnabled(true);
        abar.setHomeButtonEnabled(true);
        abar.setElevation(0);
        abar.setHideOnContentScrollEnabled(true);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            // The up arrow in the action bar behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
    public void render(){
        // 数据解析失败时没有可显示的类别
        if(categoryArray == null){
            return;
        }
        LinearLayout rl = (LinearLayout) findViewById(R.id.fabric_ll);
        // 获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        // Margins scale with screen width; e.g. width 1080 gives marginScale round(151.2) = 151
        // and verticleMargin round(37.75) = 38.
        int marginScale = (int)Math.round(0.14 * screenWidth);
        int verticleMargin = (int)Math.round(0.25 * marginScale);

        // One params object is shared by every image, so changing it later would change all of
        // them.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        llp.setMargins(marginScale, verticleMargin, marginScale, verticleMargin);

        for(int i = 0; i < categoryArray.length; i++){
            ImageView img = new ImageView(this);
            // With adjustViewBounds and a wrap-content height, each image's height follows the
            // picture's aspect ratio at full row width.
            img.setAdjustViewBounds(true);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setLayoutParams(llp);

            // Copied into a final local so each click listener keeps its own row's keyword.
            final String _category = categoryArray[i][1];
            rl.addView(img);
            // Shows a half-size thumbnail first, cross-fades to the full image, and caches both
            // source and resized versions on disk.
            Glide
                    .with(this)
                    .load(categoryArray[i][2])
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img);
            Utils.blackButton(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FabricActivity.this, FabricCategoryActivity.class);
                    intent.putExtra("category", _category);
                    startActivity(intent);
                }
            });

        }

    }
}
