/*
 * Each row is a bare ImageView made in code, and Glide loads it from the entry's resolved URL.
 * MATCH_PARENT width with WRAP_CONTENT height and adjustViewBounds makes each picture span the
 * full width at its own aspect ratio.
 */
package com.renmevia.shangcheng.productpics;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * Shows the pictures of a set, one under another, full width. Entries of imageList are full URLs;
 * any other entry is a file name under basePath.
 */
public class Ppadapter extends RecyclerView.Adapter<Ppadapter.ViewHolder> {
    private ArrayList<String> imageList;
    private String basePath;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(ImageView v) {
            super(v);
            imageView = v;
        }
    }

    public Ppadapter(ArrayList<String> imageList, String basePath) {
        // The list is kept by reference, so later changes to it show up once the adapter is
        // notified.
        this.imageList = imageList;
        this.basePath = basePath;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView iv = new ImageView(parent.getContext());
        // RecyclerView.LayoutParams because the ImageView is the item's root view.
        iv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        iv.setAdjustViewBounds(true);
        return new ViewHolder(iv);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String src = imageList.get(position);
        Glide.with(holder.imageView.getContext())
                .load(src.contains("://") ? src : basePath + src)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }
}
