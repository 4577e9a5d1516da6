/*
 * Binds one series to a RecyclerView with a header row. A fabric row at position p reads
 * fabricList.get(p) and getItemCount is the raw list size, so index 0 of the list belongs to the
 * header slot and is never bound as a fabric. Taps on fabric rows report that same position to the
 * FabricRVClickListener. getPropsText is static so the pager screen can format fabrics the same
 * way.
 */
package com.renmevia.shangcheng.Fabric;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renmevia.shangcheng.R;

import java.util.ArrayList;

/**
 * 位置0是系列标题和简介（type 1，占满整行），其余位置各是一块面料（type 0）。
 * The list is held by reference, not copied.
 */
public class FabricRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context aContext;
    private ArrayList<Fabric> fabricList;
    private FabricRVClickListener mListener;
    /**
     * Both start as "" so a bind before the setters are called works. They must not be set to
     * null, since onBindViewHolder calls length() on seriesIntro.
     */
    private String seriesTitle = "";
    private String seriesIntro = "";

    static class HeadViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView intro;

        HeadViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.fabric_head_title);
            intro = (TextView) v.findViewById(R.id.fabric_head_intro);
        }
    }

    static class FabricViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView props;

        FabricViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.fabric_item_image);
            name = (TextView) v.findViewById(R.id.fabric_item_name);
            props = (TextView) v.findViewById(R.id.fabric_item_props);
        }
    }

    public FabricRVAdapter(Context aContext, ArrayList<Fabric> fabricList, FabricRVClickListener listener) {
        this.aContext = aContext;
        this.fabricList = fabricList;
        this.mListener = listener;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public void setSeriesIntro(String seriesIntro) {
        this.seriesIntro = seriesIntro;
    }

    public void setFabricList(ArrayList<Fabric> fabricList) {
        // 不会通知列表刷新，由调用者调用 notifyDataSetChanged
        this.fabricList = fabricList;
    }

    // 非空的属性，每项一行，如 "价格：¥3980/套"
    public static String getPropsText(Fabric fabric) {
        // For example, with shazhi "120S", chenfeng "100%羊毛" and empty jiage and kezhong, the
        // result is "纱支：120S\n成分：100%羊毛". Null or empty values are skipped without leaving a blank
        // line.
        String[][] props = {
                {"价格", fabric.getJiage()},
                {"纱支", fabric.getShazhi()},
                {"成分", fabric.getChenfeng()},
                {"克重", fabric.getKezhong()}
        };
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < props.length; i++) {
            if (props[i][1] != null && props[i][1].length() > 0) {
                // The newline goes only between entries, so there is no leading or trailing line
                // break.
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(props[i][0]).append("：").append(props[i][1]);
            }
        }
        return sb.toString();
    }

    @Override
    public int getItemViewType(int position) {
        // 头部 type 1，面料 type 0
        return position == 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(aContext);
        // viewType 1 comes from getItemViewType for position 0.
        if (viewType == 1) {
            return new HeadViewHolder(inflater.inflate(R.layout.layout_fabric_head, parent, false));
        }
        return new FabricViewHolder(inflater.inflate(R.layout.layout_fabric_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Checks the holder's class rather than the position, so binding always matches the layout
        // that was inflated for it.
        if (holder instanceof HeadViewHolder) {
            HeadViewHolder head = (HeadViewHolder) holder;
            head.title.setText(seriesTitle);
            head.intro.setText(seriesIntro);
            // 没有简介时隐藏
            head.intro.setVisibility(seriesIntro.length() > 0 ? View.VISIBLE : View.GONE);
            return;
        }
        FabricViewHolder fh = (FabricViewHolder) holder;
        // Same index as the adapter position, which is why list index 0 is left to the header.
        Fabric fabric = fabricList.get(position);
        fh.name.setText(fabric.getName());
        fh.props.setText(getPropsText(fabric));
        //加载网络图片
        Glide.with(aContext)
                .load(fabric.getSrc())
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(fh.image);
        // A new listener is set on every bind and replaces the old one on a recycled view, so a
        // tap reports the position from the latest bind.
        fh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnFabricClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fabricList.size();
    }
}
