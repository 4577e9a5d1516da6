/*
 * Static helpers that restyle or relabel a Button. Each one returns silently when given null, so
 * callers need no check of their own.
 */
package com.renmevia.shangcheng.utils;

import android.graphics.Color;
import android.widget.Button;

import com.renmevia.shangcheng.R;

public class BtnUtils {

    /**
     * Restores the normal drawable and dark-red text. WebviewActivity calls this when its
     * countdown ends.
     */
    public static void enable(Button btnRef) {
        if(btnRef==null) { return; }
        btnRef.setBackground( btnRef.getContext().getResources().getDrawable(R.drawable.btn_webview_yzm_normal));
        btnRef.setTextColor(btnRef.getContext().getResources().getColor(R.color.colorDarkred));
    }

    /**
     * Switches to the disabled drawable with white text. This only changes how the button looks,
     * not whether clicks reach its listener.
     */
    public static void disable(Button btnRef) {
        if(btnRef==null) { return; }
        btnRef.setBackground( btnRef.getContext().getResources().getDrawable(R.drawable.btn_webview_yzm_disabled));
        btnRef.setTextColor(Color.WHITE);
    }

    public static void setText(Button btnRef, String text) {
        if(btnRef==null) { return; }
        btnRef.setText(text);
    }

}
