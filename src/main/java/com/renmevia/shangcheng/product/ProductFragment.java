/*
 * Shows one product series: the index passed to newInstance goes through the fragment arguments to
 * onCreate, and onCreateView uses it to pick a Series from MyApplication.seriesList. It writes the
 * series intro, then adds one inflated item per product, each with two Glide images and a bulleted
 * property list built by addTextViewToPropBox. Nothing series-specific is drawn when the list is
 * null or holds null at that index.
 */
package com.renmevia.shangcheng.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

public class ProductFragment extends Fragment {

    private Integer seriesIndex;
    private Series series;
    private ArrayList<Product> productList = new ArrayList<Product>();

    public ProductFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the index in the arguments Bundle, so it is still there when the system recreates the
     * fragment through the empty constructor.
     */
    public static ProductFragment newInstance(Integer seriesIndex) {
        ProductFragment pf = new ProductFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("seriesIndex", seriesIndex);
        pf.setArguments(bundle);
        return pf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            seriesIndex = getArguments().getInt("seriesIndex");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);

        ViewGroup prodListBox = view.findViewById(R.id.prodListBox);

        if (MyApplication.seriesList != null && MyApplication.seriesList.get(seriesIndex) != null) {
            Series series = MyApplication.seriesList.get(seriesIndex);
            TextView desc = view.findViewById(R.id.seriesDesc);
            desc.setText(series.getIntro());

            // Product and fabric image names are appended to this folder, e.g. a prod_img of
            // "a.jpg" loads from the base path plus "/productpage/images/a.jpg".
            String imgBasePath = Utils.basePath(getActivity()) + "/productpage/images/";

            for(int i=0;i<series.itemAry.size();i++) {

                Product p = series.itemAry.get(i);

                // Inflated with attachToRoot false so the item takes layout params from
                // prodListBox; it is then added explicitly on the next line.
                ViewGroup layoutPordItem = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.layout_product_item, prodListBox, false);
                prodListBox.addView(layoutPordItem);


                ImageView prodImgIV = layoutPordItem.findViewById(R.id.prodImg);
                ImageView fabricImgIV = layoutPordItem.findViewById(R.id.fabricImg);

                // 成品样式图
                String imgURL = imgBasePath + p.getProd_img();
                // thumbnail(0.5f) shows a half-resolution version first, and DiskCacheStrategy.ALL
                // keeps both source and resized images on disk.
                Glide.with(getActivity())
                        .load(imgURL)
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(prodImgIV);

                // 面料样式图
                String fabricImgURL = imgBasePath + p.getFabric_img();
                Glide.with(getActivity())
                        .load(fabricImgURL)
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(fabricImgIV);

                ViewGroup propBox = layoutPordItem.findViewById(R.id.propBox);
                // The series title becomes the first bullet of every product.
                addTextViewToPropBox(propBox, series.getTitle());
                for (Map.Entry<String, String> entry : p.compositionAry.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // 当key和value都为空，就略过
                    if(!(key.equals("") && value.equals(""))) {
                        addTextViewToPropBox(propBox, key + ": " + value);
                    }
                }
            }
        }

        return view;
    }

    /**
     * Adds a TextView prefixed "* ", e.g. "Cotton: 80%" becomes "* Cotton: 80%"; empty text adds
     * nothing, keeping blank bullets out of the list.
     */
    public void addTextViewToPropBox(ViewGroup parent, String text) {

        if(text.equals("")) {
            //message没有值则不输出
            return;
        }
        TextView tv = new TextView(getActivity());
        tv.setText("* " + text);

        parent.addView(tv);
    }
}
