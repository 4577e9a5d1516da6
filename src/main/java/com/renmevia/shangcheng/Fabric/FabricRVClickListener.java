/*
 * Lets the fabric list report a tapped row to its host.
 */
package com.renmevia.shangcheng.Fabric;

/**
 * 面料列表的点击回调，position 是列表中的位置（含头部）。
 */
public interface FabricRVClickListener {
    void OnFabricClick(int position);
}
