/*
 * Shows the picture gallery for one product keyword taken from the launching intent. onCreate
 * reads the keyword, then starts a Volley request for the productpics JSON; when it returns,
 * getProductpicsDataDone finds the list entry with that keyword, sets the title, builds one image
 * URL per counted item and calls renderView to fill a vertical RecyclerView. The bottom button box
 * stays hidden until the list's first scroll state change. Its phone button opens a modal that can
 * start the dialer, and its booking button opens a web page tagged with the device ID and keyword.
 */
package com.renmevia.shangcheng.productpics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmevia.shangcheng.Config;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.product.ProductData;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.MySingleton;
import com.renmevia.shangcheng.utils.Utils;
import com.renmevia.shangcheng.utils.WebviewParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductpicActivity extends AppCompatActivity {
    private Productpics pp;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Ppadapter mAdapter;
    private final String TAG = "ProductpicActivity";
    private LinearLayoutManager llm = null;
    private int pageNum = 1;
    private int limitPerPage = 3;
    /**
     * Guards showButtons so the bottom box is made visible once, on the first scroll.
     */
    private boolean isButtonsVisible = false;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_product_pics);

        pp = new Productpics();

        setupToolbar();
        // The keyword must be set before the request goes out, since the response is matched
        // against it.
        getActivityParam();
        initPageData();

        setupBottomButtons();
        setupModalButtons();
    }

    public void setupModalButtons() {
        ImageView ivCancel = findViewById(R.id.pp_modal_close);
        Utils.blackButton(ivCancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup mdialog = findViewById(R.id.pp_modal);
                // Closing only hides the modal; it stays in the layout for the phone button to
                // show again.
                mdialog.setVisibility(View.GONE);
            }
        });


        ImageView ivCall = findViewById(R.id.pp_modal_call);
        Utils.blackButton(ivCall);
        ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user; the modal is hidden afterwards.
                Uri number = Uri.parse("tel:"+ Config.csPhone);   //号码
                //调用系统的拨号服务实现电话拨打功能
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);

                ViewGroup mdialog = findViewById(R.id.pp_modal);
                mdialog.setVisibility(View.GONE);
            }
        });

    }
    public void setupBottomButtons() {
        ImageView ivPhone = findViewById(R.id.pp_phone);
        Utils.blackButton(ivPhone);
        ivPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup mdialog = findViewById(R.id.pp_modal);
                mdialog.setVisibility(View.VISIBLE);
            }
        });

        ImageView ivBooknig = findViewById(R.id.pp_booking);
        Utils.blackButton(ivBooknig);
        ivBooknig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = User.getInstance(ProductpicActivity.this);
                // The keyword is sent twice: as the category and joined to the booking origin with
                // an underscore, e.g. origin "app" and keyword "suit" give "app_suit".
                String url = "https://www.shop.example/app/web/booking.php?&deviceid=" + user.getDeviceID() + "&category=" +pp.getKeyword() + "&origin=" + Utils.getBookingOrigin(ProductpicActivity.this) + "_" + pp.getKeyword();
                WebviewParam wParam = new WebviewParam(ProductpicActivity.this, url, "", "black");
                Utils.openWebview(wParam);
            }
        });
    }
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar3);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //后退按钮
        getSupportActionBar().setHomeButtonEnabled(true);   //返回主activity
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow behaves like the back key rather than navigating to a
                // parent activity.
                onBackPressed();
            }
        });
    }

    // 获取intent参数
    public void getActivityParam() {
        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            pp.setKeyword(extras.getString("keyword"));
        }
    }

    public void showButtons() {
        LinearLayout button_box = findViewById(R.id.pp_button_box);
        button_box.setVisibility(View.VISIBLE);
    }
    // 获取页面数据
    public void initPageData() {
        String productpics_url = Utils.basePath(this) + "/productpics/productpics.js";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                productpics_url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a non-null body is handed on; a failed request is just printed,
                        // leaving the gallery empty.
                        if(response != null) {
                            getProductpicsDataDone(response.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );

        RequestQueue rq = MySingleton.getInstance(this).getRequestQueue();
        // Caching is off so each visit reads the current list and image counts rather than a
        // stored copy.
        jsonObjectRequest.setShouldCache(false);
        rq.add(jsonObjectRequest);
    }

    // 获取productpics.js中的Data完成
    protected void getProductpicsDataDone(String str) {
        // Reset on each response so image URLs from an earlier response are not kept.
        pp.imageList = new ArrayList<String>();
        ProductData pd = ProductData.getInstance();
        String assetVersion = Utils.getMetaData(this, "assetVersion");
        try {
            JSONObject root = new JSONObject(str);
            JSONArray seriesAry = root.getJSONArray("list");
            // optString does not throw when the key is missing, unlike the getString and getInt
            // calls, which abort the whole parse into the catch block.
            String cdn_refresh = root.optString("cdn_refresh");

            for (int i = 0; i < seriesAry.length(); i++) {
                JSONObject jsonItem = seriesAry.getJSONObject(i);
                String keyword = jsonItem.getString("keyword");
                // Entries for other keywords are skipped; if none matches, renderView is never
                // called and no list is shown.
                if(keyword.equals(pp.getKeyword())) {
                    pp.setTitle(jsonItem.getString("title"));
                    getSupportActionBar().setTitle(pp.getTitle());  // 设置标题

                    pp.setFolder(jsonItem.getString("keyword"));
                    // 图片地址
                    int numOfImage = jsonItem.getInt("items");
                    // Image numbers run from 1 to items inclusive, e.g. items = 3 gives three URLs
                    // for images 1, 2 and 3, each with the refresh value appended as a query
                    // string.
                    for(int m=1; m<=numOfImage; m++) {
                        pp.imageList.add(pd.getImageURL(keyword, m, assetVersion) + "?refresh=" + cdn_refresh);
                    }
                    // 作完select后，再渲染
                    renderView();
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    public void renderView() {
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView2);
        // recyclerview的尺寸不变，因此设为true
        recyclerView.setHasFixedSize(true);
        // 设置行线性布局（纵向）
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The folder comes from the matched entry's keyword, so it equals the keyword that was
        // searched for.
        String basePath = Utils.basePath(this) + "/productpics/images/" + pp.getFolder() + "/";
        mAdapter = new Ppadapter(pp.imageList, basePath);
        recyclerView.setAdapter(mAdapter);
        // llm is the same LinearLayoutManager set above, read back from the RecyclerView.
        llm = (LinearLayoutManager)recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 第一次滚动时显示底部按钮
                if(! isButtonsVisible) {
                    showButtons();
                    isButtonsVisible = true;
                }
            }
        });

    }
}
