package com.renmevia.shangcheng.toutiao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.Sxitem;

import java.util.ArrayList;

/**
 * Binds Sxitem rows. The list is held by reference, not copied.
 */
public class ToutiaolListAdapter extends BaseAdapter {
    private final String TAG = "ToutiaolListAdapter";
    private ArrayList<Sxitem> listData;
    private LayoutInflater layoutInflater;
    private Context aContext;
    private ListView mListView;
    private int imageWidth = 0;
    private int imageHeight = 0;
    public ToutiaolListAdapter(Context aContext, ArrayList<Sxitem> listData) {
        this.listData = listData;
        this.aContext = aContext;
        layoutInflater = LayoutInflater.from(aContext);

        int width = aContext.getResources().getDisplayMetrics().widthPixels;

        // The image is 93.3% of the screen width at a 0.52 aspect ratio. A 1080 px screen gives
        // 1008 by 524.
        imageWidth = (int)Math.round(width * 0.933);
        imageHeight = (int)Math.round(imageWidth * 0.52);
    }
    public void setListData(ArrayList<Sxitem> listData){
        // This does not notify the list. The caller must call notifyDataSetChanged, which
        // updateView does for it.
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across list replacements.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(mListView == null){
            mListView = (ListView)parent;
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.toutiao_row_layout, null);
            holder = new ViewHolder();

            holder.toutiao_row_image = (ImageView) convertView.findViewById(R.id.toutiao_row_image);
            holder.read_status = (ImageView) convertView.findViewById(R.id.read_status);
            // The size is set only when a row is inflated. Recycled rows keep it.
            holder.toutiao_row_image.getLayoutParams().width = this.imageWidth;
            holder.toutiao_row_image.getLayoutParams().height = this.imageHeight;
            // setClipToOutline needs API level 21 or higher.
            holder.toutiao_row_image.setClipToOutline(true);
            holder.toutiao_row_title = (TextView) convertView.findViewById(R.id.toutiao_row_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set on every bind because a recycled row may carry another item's state.
        if(listData.get(position).isRead()){
            holder.read_status.setVisibility(View.GONE);
        }else{
            holder.read_status.setVisibility(View.VISIBLE);
        }

        holder.toutiao_row_title.setText(listData.get(position).getTitle());

        //加载网络图片
        Glide.with(this.aContext)
                .load(listData.get(position).getSrc())
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.toutiao_row_image);


        return convertView;
    }

    private static class ViewHolder {
        ImageView toutiao_row_image;
        ImageView read_status;
        TextView toutiao_row_title;
    }

    public void updateView(ArrayList<Sxitem> nowList) {
        listData = nowList;
        notifyDataSetChanged();
    }
}
