/*
 * Enqueues a Wi-Fi-only DownloadManager request that saves the update APK as renmevia.apk in the
 * app's external Downloads folder. A notification is shown during and after the download, and the
 * request is listed in the Downloads UI. Nothing here waits for the download or installs it; the
 * returned id is the caller's handle for matching the completion broadcast or querying progress.
 */
package com.renmevia.shangcheng.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class Update {
	
	public static long downloadApk(Context context,String downUrl) {

        // 创建下载任务,downUrl就是下载链接
		DownloadManager.Request request=new DownloadManager.Request(Uri.parse(downUrl));
		
		//指定只能使用wifi下载文件
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		
		//设定该下载运行文件被扫描到多媒体库中
		request.allowScanningByMediaScanner();
		   
		//设置通知的标题、描述信息
		request.setTitle("下载深系定制APP");
		request.setDescription("下载完成后请点击打开");
		  
		//设置文件存储路径
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,"renmevia.apk");
		
        //设置通知显示的模式: 下载过程中和下载完成后都进行通知
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(true);  
		request.setMimeType("application/vnd.android.package-archive");
		
		//获取downloadManager 
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);  
		// The transfer runs in the system download service, so this returns immediately.
		return downloadManager.enqueue(request);		
	
    }
	
	

}
