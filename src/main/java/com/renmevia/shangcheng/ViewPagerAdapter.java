/*
 * Keeps the pages in mFragmentList and their ids in the parallel mItemIds list.
 * FragmentPagerAdapter finds existing fragments by getItemId, so replaceFragment gives the slot a
 * fresh id. getItemPosition returns POSITION_NONE for a fragment that is no longer in the list, so
 * the pager drops it.
 */
package com.renmevia.shangcheng;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of fragments. Each fragment gets its own item id, so a replaced page is made anew.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
    private final ArrayList<Long> mItemIds = new ArrayList<>();
    private long nextItemId = 0;

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
        mItemIds.add(nextItemId++);
    }

    public void replaceFragment(int position, Fragment fragment) {
        mFragmentList.set(position, fragment);
        // For example, with ids 0, 1, 2, replacing position 1 gives it id 3, so the fragment
        // stored under id 1 is not reused for that slot.
        mItemIds.set(position, nextItemId++);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public long getItemId(int position) {
        return mItemIds.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        int position = mFragmentList.indexOf(object);
        // indexOf compares with equals; any fragment still in the list keeps its current position.
        return position < 0 ? POSITION_NONE : position;
    }
}
