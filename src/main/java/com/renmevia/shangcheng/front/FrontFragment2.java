/*
 * Builds the home page each time its view is created. onCreateView fills the banner from
 * MyApplication.frontImageList and the entry rows from the "frontpage" list in
 * MyApplication.pageJSONObject, then inserts headline rows from MyApplication.toutiaoList. That
 * shared data must be loaded before the view is created. onAttach supplies the activity and the
 * badge callback. onResume updates the red packet box and asks ToutiaoData for unread posts; the
 * answer arrives in onGetUnreadPostDone and switches the headline badge. Taps open a web view, a
 * product or picture screen, or the fabric screen, or move the bottom navigation to the member
 * tab.
 */
package com.renmevia.shangcheng.front;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renmevia.shangcheng.Fabric.FabricActivity;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.Sxitem;
import com.renmevia.shangcheng.product.ProductActivity;
import com.renmevia.shangcheng.productpics.ProductpicActivity;
import com.renmevia.shangcheng.toutiao.HScrollViewPaging;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.ToutiaoFrontpos;
import com.renmevia.shangcheng.utils.Utils;
import com.renmevia.shangcheng.utils.WebviewParam;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：顶部轮播图、入口列表（其中穿插推荐的头条文章）和新客红包入口。
 */
public class FrontFragment2 extends Fragment implements ToutiaoData.listener {
    private static String TAG = "FrontFragment2";
    private Activity mActivity;
    /**
     * Null until onCreateView, so setRpBoxVisibility does nothing if it is called before then.
     */
    private View mView = null;
    private LayoutInflater mInflater;
    private toutiao_listener toutiaoListener;

    // 头条页角标，由MainActivity实现
    public interface toutiao_listener {
        void showToutiaoNotification();
        void removeToutiaoNotification();
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setToutiaoBadgeCtx(toutiao_listener listener) {
        this.toutiaoListener = listener;
    }

    // A page restored with a recreated activity is not set up by MainActivity, so it takes both here.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setActivity((Activity) context);
        // The host activity must implement toutiao_listener, or this cast throws
        // ClassCastException.
        setToutiaoBadgeCtx((toutiao_listener) context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_front, container, false);
        this.mView = view;
        this.mInflater = inflater;

        setupBanner();
        setupList();

        view.findViewById(R.id.front_rp_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换到会员页，登录后获得uid
                BottomNavigationView bnv = (BottomNavigationView) mActivity.findViewById(R.id.bnview);
                // Selecting the item also runs the navigation view's own selection listener, as a
                // tap on it would.
                bnv.setSelectedItemId(R.id.menuid_member);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the box hides after the user logs in on the member page and
        // comes back.
        setRpBoxVisibility();
        // The answer arrives later on the main thread. A failed request calls nothing back, so the
        // badge keeps its last state.
        ToutiaoData.getInstance().get_remote_unread_data(mActivity, this);
    }

    /**
     * 未登录时显示红包入口，登录后隐藏。视图未创建时不处理。
     */
    public void setRpBoxVisibility() {
        if (mView == null) {
            return;
        }
        View rpBox = mView.findViewById(R.id.front_rp_box);
        if (User.getInstance(mActivity).getuID().equals("")) {
            rpBox.setVisibility(View.VISIBLE);
        } else {
            rpBox.setVisibility(View.GONE);
        }
    }

    /**
     * 轮播图：每张图占屏宽的90%，高度按后台给的图片比例。
     */
    private void setupBanner() {
        MyApplication globalData = MyApplication.getInstance();
        HScrollViewPaging banner = (HScrollViewPaging) mView.findViewById(R.id.front_banner);
        LinearLayout bannerBox = (LinearLayout) mView.findViewById(R.id.front_banner_box);

        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        int itemWidth = (int) Math.round(screenWidth * 0.9);
        // For example, a 1080-pixel screen gives itemWidth 972. With a 750×400 image ratio,
        // itemHeight is 972×400/750 = 518 (integer division drops .4).
        int itemHeight = itemWidth * globalData.frontImageHeight / globalData.frontImageWidth;
        banner.setWidthParam(screenWidth, itemWidth);

        // item is final because each click listener keeps its own banner entry.
        for (final Sxitem item : globalData.frontImageList) {
            ImageView iv = new ImageView(mActivity);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
            loadImage(item.getSrc(), iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openWebview(new WebviewParam(mActivity, item.getTargeturl(), item.getTitle(), ""));
                }
            });
            bannerBox.addView(iv);
        }
    }

    /**
     * 入口列表：先按配置加入口，再把推荐文章按frontpos（列表中的位置，从0开始）插入。
     */
    private void setupList() {
        LinearLayout listBox = (LinearLayout) mView.findViewById(R.id.front_list);
        try {
            // A missing "frontpage" or "list", or an entry without "title" or "image", throws
            // here. The catch then leaves the list with the rows built so far.
            JSONArray list = MyApplication.pageJSONObject.getJSONObject("frontpage").getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                final JSONObject entry = list.getJSONObject(i);
                View row = makeRow(entry.getString("title"), entry.getString("image"));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEntry(entry);
                    }
                });
                listBox.addView(row);
            }

            // toutiaoList[i] 对应配置中的 toutiao[i]
            JSONArray toutiao = MyApplication.pageJSONObject.getJSONArray("toutiao");
            ArrayList<Sxitem> toutiaoList = MyApplication.getInstance().toutiaoList;
            ArrayList<ToutiaoFrontpos> posList = new ArrayList<ToutiaoFrontpos>();
            for (int i = 0; i < toutiaoList.size(); i++) {
                // toutiao must have at least as many entries as toutiaoList, each with an int
                // "frontpos". Otherwise the exception is thrown before any headline row is
                // inserted.
                posList.add(new ToutiaoFrontpos(i, toutiao.getJSONObject(i).getInt("frontpos")));
            }
            // Uses the ordering ToutiaoFrontpos defines. Rows are inserted in that order, so a
            // later index also counts the headline rows inserted before it.
            Collections.sort(posList);
            for (ToutiaoFrontpos pos : posList) {
                final Sxitem item = toutiaoList.get(pos.getIndex());
                View row = makeRow(item.getTitle(), item.getSrc());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.openWebview(new WebviewParam(mActivity, item.getTargeturl(), item.getTitle(), ""));
                    }
                });
                // The index is clamped to the current row count. For example, with 3 entry rows,
                // frontpos 1 inserts at index 1 and moves the rest down, while frontpos 10 becomes
                // 3 and appends at the end.
                listBox.addView(row, Math.min(pos.getFrontpost(), listBox.getChildCount()));
            }
        } catch (JSONException e) {
            Log.e(TAG, "front list json data error " + e.toString());
        }
    }

    private View makeRow(String title, String image) {
        // With no parent, the row's own root layout_ attributes are not applied; the LinearLayout
        // gives it default params on addView.
        View row = mInflater.inflate(R.layout.layout_front_item, null);
        ((TextView) row.findViewById(R.id.front_item_title)).setText(title);
        loadImage(image, (ImageView) row.findViewById(R.id.front_item_image));
        return row;
    }

    private void openEntry(JSONObject entry) {
        // A missing type gives "", which, like any unknown type, falls to the default branch and
        // opens the entry's url in a web view.
        String type = entry.optString("type");
        Intent intent;
        switch (type) {
            case "product":
                intent = new Intent(mActivity, ProductActivity.class);
                intent.putExtra("keyword", entry.optString("keyword"));
                break;
            case "productpics":
                intent = new Intent(mActivity, ProductpicActivity.class);
                intent.putExtra("keyword", entry.optString("keyword"));
                break;
            case "fabric":
                intent = new Intent(mActivity, FabricActivity.class);
                break;
            default:
                // Returns early so startActivity below is skipped for web entries.
                Utils.openWebview(new WebviewParam(mActivity, entry.optString("url"), entry.optString("title"), ""));
                return;
        }
        mActivity.startActivity(intent);
    }

    private void loadImage(String url, ImageView iv) {
        //加载网络图片
        Glide.with(mActivity)
                .load(url)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv);
    }

    @Override
    public void onGetToutiaoDataDone(JSONArray root) {
    }

    @Override
    public void onRefreshToutiaoDataDone(JSONArray root) {
    }

    // 有未读文章时显示头条角标，没有时去掉
    @Override
    public void onGetUnreadPostDone(JSONArray root) {
        // For example, a response [12, 15] shows the badge and [] removes it.
        if (root.length() > 0) {
            toutiaoListener.showToutiaoNotification();
        } else {
            toutiaoListener.removeToutiaoNotification();
        }
    }
}
