/*
 * Downloads an update APK through the system DownloadManager and opens the package installer once
 * that download finishes. A bound client calls startDownload on the binder returned by onBind.
 * That call deletes any earlier copy, enqueues the URL into the app's external Downloads folder as
 * renmevia.apk and keeps the returned id in downloadId. The receiver is registered in onCreate and
 * removed in onDestroy. It compares each completion broadcast's id with that field and then starts
 * an install activity for the same file.
 */
package com.renmevia.shangcheng.update;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import java.io.File;

public class DownloadService extends Service {

    private DownloadFinishReceiver mReceiver;
    /**
     * Id of the last enqueued download. Completion broadcasts for any other id are ignored, so a
     * second startDownload replaces the tracked download.
     */
    private long downloadId = -1;
    @Override
    public void onCreate() {
        super.onCreate();
        mReceiver=new DownloadFinishReceiver();
        // Registered for the service's whole lifetime, so a completion is still seen while no
        // client is bound; onDestroy must undo it.
        registerReceiver(mReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }



    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but they all enqueue through this one service and share its
        // downloadId.
        return new DownBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    public class DownBinder extends Binder {

        public void startDownload(String downUrl) {

            // 获得存储卡的路径

            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "renmevia.apk");
            // Clears the previous file so the fixed name renmevia.apk, which the receiver later
            // opens, refers to the new download.
            if(file.exists()){
                file.delete();
            }
            DownloadManager.Request request=new DownloadManager.Request(Uri.parse(downUrl));
            File path=new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "renmevia.apk");
            request.setDestinationUri(Uri.fromFile(path));
            DownloadManager mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns at once with an id while the system download service does the
            // transfer.
            downloadId = mDownloadManager.enqueue(request);
        }


    }
    //下载完成后自动安装
    public class DownloadFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the download enqueued by startDownload is installed.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            // Needed because the activity is started from a receiver context rather than from an
            // activity.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //判断是否是AndroidN以及更高的版本
            if (Build.VERSION.SDK_INT >= 24) {
                // From API 24, file URIs passed to another app throw FileUriExposedException, so a
                // content URI is used instead. Its authority must match a FileProvider declared in
                // the manifest.
                Uri apkUri = FileProvider.getUriForFile(DownloadService.this, "com.renmevia.dl.install", new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "renmevia.apk"));
                // Lets the installer read the content URI.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                install.setDataAndType(Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "renmevia.apk")), "application/vnd.android.package-archive");
            }

            startActivity(install);
        }
    }
}
