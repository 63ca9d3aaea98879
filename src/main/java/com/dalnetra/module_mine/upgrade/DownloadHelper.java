/*
 * Starts an upgrade APK download through the system DownloadManager, saving it as the app's
 * package name plus .apk in the public Downloads directory after removing any file already at that
 * path. If any step throws, it falls back to opening a URL through the router, preferring the
 * model's browser URL and using the download URL when that is empty.
 */
package com.dalnetra.module_mine.upgrade;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.lib_util.config.ENV;
import com.dalnetra.module_base.model.UpgradeModel;

import java.io.File;

/**
 * 请求地址，下载地址，跳转到浏览器下载
 */
public class DownloadHelper {
    /**
     * Queues the APK with DownloadManager. Any exception along the way falls back to opening a URL
     * through the router.
     */
    public static void download(Context activity, UpgradeModel data) {
        try {
            String URL = data.getDownloadUrl();
            DownloadManager downloadManager = (DownloadManager) ENV.application.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(URL);
            String fileName = ENV.application.getPackageName();
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Mobile and Wi-Fi are both allowed; whether metered networks are allowed then follows
            // whether the active network is metered at queue time.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            ConnectivityManager mConnectivityManager = (ConnectivityManager) ENV.application.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != mConnectivityManager) {
                request.setAllowedOverMetered(mConnectivityManager.isActiveNetworkMetered());
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName + ".apk");
            //先删之前
            String savePath = Environment.DIRECTORY_DOWNLOADS + File.separator + fileName + ".apk";
            File file = Environment.getExternalStoragePublicDirectory(savePath);
            deleteApkFile(file);
            request.setTitle("云朵智能音箱下载");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            request.setMimeType("application/vnd.android.package-archive");
            // The toast comes before enqueue, so if enqueue throws the user sees it and then the
            // browser fallback.
            Toast.makeText(ENV.application, "开始下载，请在通知栏查看", Toast.LENGTH_SHORT).show();
            downloadManager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            downloadFromBrowse(activity, data);
        }
    }

    private static void downloadFromBrowse(Context activity, UpgradeModel data) {
        try {
            String URL = TextUtils.isEmpty(data.getBrowserUrl()) ? data.getDownloadUrl() : data.getBrowserUrl();
            // Router failures are only logged, so the user may get no feedback at all.
            XCRouter.getInstance().startUri(activity, URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 删除指定目录下文件及目录
    private static void deleteApkFile(File file) {
        if (!file.exists()) {
            return;
        }
        // Children are deleted first so a directory is empty when its own delete runs; delete
        // results are not checked.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteApkFile(child);
                }
            }
        }
        file.delete();
    }
}
