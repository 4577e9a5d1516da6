/*
 * Logs package install, replace, removal and first-launch broadcasts at debug level. Each log line
 * is tagged with the package name taken from the intent's data URI. The receiver keeps no state
 * and does nothing besides logging.
 */
package com.renmevia.shangcheng.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PackageChangeReceiver extends BroadcastReceiver {

    private final String TAG="PCReceiverTAG";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Package broadcasts carry a package: URI, so the scheme-specific part is the bare name,
        // e.g. package:com.foo gives com.foo.
        String pkgName = intent.getData().getEncodedSchemeSpecificPart();

        String logStr = "";
        switch (action){
            case Intent.ACTION_PACKAGE_ADDED:
                //包被安装
                logStr = "is installed";
                // EXTRA_REPLACING marks an add that is part of an update of an already installed
                // package.
                boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING,false);
                if (isReplacing) logStr +=" for replacing";
                break;
            case Intent.ACTION_PACKAGE_REPLACED:
                logStr = "is replaced";
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
            case Intent.ACTION_PACKAGE_FULLY_REMOVED:
                // Both removal actions share this branch. isReplacing reuses the variable declared
                // in the added case, since all cases of a switch share one scope.
                isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING,false);
                logStr = "is removed";
                if(isReplacing) logStr +=" for replacing";
                break;
            case Intent.ACTION_PACKAGE_FIRST_LAUNCH:
                logStr = "first launch";
                break;
            default:
                // Unlisted actions still log; the leading space gives e.g. "com.foo   unknown
                // action".
                logStr = " unknown action";
                break;
        }
        Log.d(TAG,pkgName + "  " + logStr);
    }

}
