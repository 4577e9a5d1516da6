/*
 * Tests for an active, connected network and shows a plain alert. The two static methods are
 * independent of each other and keep no state.
 */
package com.renmevia.shangcheng.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renmevia.shangcheng.R;

public class NetworkConnection {
    public static boolean isNetworkConnectionAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo currentNetwork = cm.getActiveNetworkInfo();

        // With no active network the result is null, which counts as offline; otherwise the answer
        // is whether that network is connected.
        if (currentNetwork != null)
            return currentNetwork.isConnected();

        return false;
    }

    public static void showNetworkAlert(Context context) {
        // The dialog has no buttons; dialogs are cancelable by default, so back dismisses it.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage("网络未连接")
                .create();

        alertDialog.show();
    }
}
