/*
 * Stores the Activity passed to its constructor in a static field, so each new instance replaces
 * the value shared by all of them.
 */
package com.renmevia.shangcheng.product;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

public class SeriesScroller {
    private static Activity mActivity = null;
    private ArrayList<String> seriesList = new ArrayList<String>();

    public SeriesScroller(Activity activity){
        mActivity = activity;
    }

    public static void rotateView(View v) {

    }
}
