/*
 * Spaces RecyclerView items evenly. It puts half the requested space on every side of each item
 * and pads the list itself by the same half.
 */
package com.renmevia.shangcheng.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Holds half the constructor value. Integer division drops an odd remainder, e.g. 15 becomes
     * 7, giving 14 between items.
     */
    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space/2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        // give the list itself half-space padding once, so outer edges match the gaps between items
        if (parent.getPaddingLeft() != space) {
            // Only left padding is checked, so once it is set every later call skips this branch.
            parent.setPadding(space, space, space, space);
            parent.setClipToPadding(false);
        }

        // Neighbouring items each add a half, so together they make one full gap.
        outRect.top = space;
        outRect.bottom = space;
        outRect.left = space;
        outRect.right = space;

    }
}
