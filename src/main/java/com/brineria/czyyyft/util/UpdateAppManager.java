/*
 * Downloads an APK through the system DownloadManager and then opens the package installer for it.
 * startDownload enqueues the request into the app's external downloads folder, registers a
 * DownloadReceiver for completion broadcasts, and starts a Handler loop that polls the job's row
 * for progress. The receiver shares the downloading flag, downloadId, downloadManager and receiver
 * fields through the getters and setters. On success it calls launchInstaller, which copies the
 * file into the cache directory and starts an install intent with a FileProvider URI. cleanup
 * undoes the registration and removes the cached copy and the download record.
 */
package com.brineria.czyyyft.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用更新管理工具类，基于系统 DownloadManager 实现下载与安装。
 * 支持进度回调、安装启动、资源清理等功能。
 */
public class UpdateAppManager {

    /**
     * Used for system services, receiver registration, the cache and external files directories,
     * and starting the installer activity.
     */
    public final Context context;

    // APK 下载地址
    public final String url;

    // 下载到应用私有目录的文件名
    public final String fileName;

    // 系统下载管理器实例
    public DownloadManager downloadManager;

    // 下载完成广播接收器
    public BroadcastReceiver receiver;

    // 当前下载任务ID
    public long downloadId;

    // 更新状态监听器
    public UpdateListener listener;

    // 是否正在下载中
    public boolean downloading = false;

    /**
     * Callbacks are posted to the main looper, both here and from DownloadReceiver; onProgress
     * fires on every poll tick, so it repeats the same value while bytes are not arriving.
     */
    public interface UpdateListener {
        /**
         * 下载失败时回调
         */
        void onFailure(Throwable error);

        /**
         * 下载百分比更新
         *
         * @param percent 当前进度百分比
         */
        void onProgress(int percent);

        /**
         * 下载成功
         */
        void onSuccess();
    }

    /**
     * 构造方法，必须提供上下文、APK地址和保存文件名
     *
     */
    public UpdateAppManager(Context context,
                            String url,
                            String fileName) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        // The receiver is created here but only registered by startDownload.
        this.receiver = new DownloadReceiver(this);
    }

    /**
     * 查询当前下载任务的状态信息。
     *
     * @return Cursor 对象，包含下载状态、进度等数据；调用方需负责关闭。
     */
    public Cursor queryDownload() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        // downloadManager is only assigned in startDownload, so call this after a download has
        // been started.
        return downloadManager.query(query);
    }

    /**
     * 将指定URI的内容复制到应用缓存目录中。
     *
     * @param context 应用上下文
     * @param uri     要复制的源内容URI
     * @return 复制后的临时文件对象，位于缓存目录
     * @throws IOException 当文件操作失败时抛出
     */
    public final File copyUriToCache(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();

        // try-with-resources closes the input stream even if the copy throws.
        try (InputStream inputStream = resolver.openInputStream(uri)) {
            if (inputStream == null) {
                throw new IOException("无法打开文件流");
            }

            File cacheDir = context.getCacheDir(); // 应用缓存目录
            // Uses the same fileName as the download, so each copy overwrites the last one and
            // cleanup can find it by that name.
            File tempFile = new File(cacheDir, fileName);

            try (FileOutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[1024];
                int read;
                // Writes only the count read, so the final short chunk is not padded; for example,
                // a 2,500-byte file is written as 1024, 1024 and 452 bytes.
                while ((read = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }

            return tempFile;
        }
    }

    /**
     * 启动下载流程。若已在下载中则不重复启动。
     *
     * @param hideNotify 是否隐藏系统下载通知栏
     */
    public void startDownload(boolean hideNotify) {
        // This check runs before the downloading guard, so an empty url reports a failure even
        // while a download is running, and the flag is not set.
        if (url == null || url.isEmpty()) {
            if (listener != null) {
                Exception error = new Exception("无效的下载地址");
                postToMainThread(() -> listener.onFailure(error));
            }
            return;
        }

        // The flag is cleared only by DownloadReceiver, on success or failure.
        if (downloading) return;

        downloading = true;

        // 删除已存在的旧安装包
        deleteExistingDownload();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(true);

        // 设置通知显示行为
        if (hideNotify) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // Android Q 以下可控制是否在 UI 显示
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            request.setVisibleInDownloadsUi(false);
        }

        request.setTitle("应用更新");
        request.setDescription("正在下载新版本...");

        // 保存到外部私有目录
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);

        // 使用系统下载管理器执行
        if (downloadManager == null) {
            // Fetched once and kept for queries, removal and the receiver.
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        if (downloadManager != null) {
            downloadId = downloadManager.enqueue(request);
        }

        // A finished download unregisters and drops the receiver, so a new download needs one.
        if (receiver == null) {
            receiver = new DownloadReceiver(this);
        }
        // 适配不同版本的广播注册方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From TIRAMISU on, registerReceiver takes an export flag; older versions use the
            // two-argument form.
            context.registerReceiver(receiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        // 启动进度轮询任务
        Handler handler = new Handler();
        // The runnable reschedules itself until a row reports an end, so each startDownload call
        // runs its own polling loop.
        Runnable progressRunnable = new Runnable() {
            @Override
            public void run() {
                // A new cursor on each tick sees the latest byte counts.
                Cursor cursor = queryDownload();
                boolean finished = false;

                if (cursor.moveToFirst()) {
                    do {
                        int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                        long total = cursor.getLong(sizeIndex);
                        long downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                        // 计算当前进度百分比
                        // The total is -1 or 0 until the download knows its size.
                        int percent = total > 0 ? (int) (downloaded * 100 / total) : 0;
                        int statusIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(statusIndex);

                        // 更新UI进度
                        if (listener != null) {
                            // For example, 3,000,000 of 12,000,000 bytes gives 25, computed in
                            // long so that downloaded * 100 cannot overflow int first.
                            runOnUiThread(() -> listener.onProgress(percent));
                        }

                        // 判断是否完成或失败
                        if (percent == 100 || status == DownloadManager.STATUS_SUCCESSFUL
                                || status == DownloadManager.STATUS_FAILED) {
                            // Reaching 100 percent stops polling even before the status changes; a
                            // failure stops it too, and the receiver reports that failure.
                            finished = true;
                        }

                    } while (cursor.isLast() == false && cursor.moveToNext());
                }
                // The cursor is closed before rescheduling, so none is held between ticks.
                cursor.close();

                // 下载未结束则继续轮询
                if (!finished) {
                    // Repeats every 200 ms; if the cursor is empty, finished stays false and
                    // polling continues.
                    handler.postDelayed(this, 200);
                }
            }
        };

        // 延迟100ms后开始轮询
        handler.postDelayed(progressRunnable, 100);
    }

    /**
     * 设置更新状态监听器
     */
    public void setListener(UpdateListener listener) {
        // The field is read when each posted callback runs, so a listener set after startDownload
        // still receives later events.
        this.listener = listener;
    }

    /**
     * 触发安装页面打开流程
     *
     */
    public final void installApk(Uri uri) {
        // getUriForFile throws if no FileProvider with this authority covers the cache file, and
        // the catch below reports it.
        String authority = context.getPackageName() + ".fileprovider";

        try {
            Context appContext = context;
            // 复制到缓存目录后，使用 FileProvider 获取 content:// 类型的 URI
            File cachedApk = copyUriToCache(appContext, uri);
            Uri contentUri = FileProvider.getUriForFile(appContext, authority, cachedApk);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            // Lets the installer activity read the content URI it is handed.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);

        } catch (Exception e) {
            // Any failure (the copy, the URI, or starting the activity) is logged and reported to
            // the listener, not rethrown.
            Log.e("installApk", "安装失败", e);
            if (listener != null) {
                postToMainThread(() -> listener.onFailure(e));
            }
        }
    }

    /**
     * 清理工作：注销广播、删除缓存文件、移除下载记录
     *
     */
    public void cleanup()
    {
        // 1. 注销广播接收
        if (receiver != null) {
            try {
                // Unregistering a receiver that is not registered throws; the catch logs it, and
                // the reference is kept.
                context.unregisterReceiver(receiver);
                receiver = null; // 释放引用
            } catch (Exception e) {
                Log.e("UpdateAppManager", "unregisterReceiver error", e);
            }
        }

        // 2. 删除缓存的 APK 文件
        File cacheFile = new File(context.getCacheDir(), fileName);
        // Removes only the copy made by copyUriToCache; the download in external files is handled
        // by remove below.
        if (cacheFile.exists()) {
            boolean deleted = cacheFile.delete();
            if (!deleted) {
                Log.e("UpdateAppManager", "缓存APK删除失败: " + cacheFile.getAbsolutePath());
            }
        }

        // 3. 移除下载记录及文件
        if (downloadId != -1 && downloadManager != null) {
            downloadManager.remove(downloadId);
        }
    }

    /**
     * 删除指定路径下同名的旧安装包，防止重复占用空间。
     */
    public final void deleteExistingDownload() {
        // Uses the same directory and name as setDestinationInExternalFilesDir, so a file left
        // from an earlier run is deleted before enqueueing.
        File oldFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (oldFile.exists()) {
            boolean deleted = oldFile.delete();
            if (!deleted) {
                // A failed delete is only logged, and the download still proceeds.
                Log.e("UpdateAppManager", "旧文件删除失败: " + oldFile.getAbsolutePath());
            }
        }
    }

    // ===== 供其他类访问字段的方法 =====
    public DownloadManager getDownloadManager() {
        // These accessors let DownloadReceiver, in the same package, read and reset the shared
        // download state.
        return downloadManager;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public BroadcastReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public UpdateListener getListener() {
        return listener;
    }

    /**
     * 在主线程中执行任务
     */
    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the task runs after the current message
        // finishes.
        postToMainThread(runnable);
    }

    /**
     * 将任务提交至主线程消息队列
     */
    public static void postToMainThread(Runnable runnable) {
        // Creates a Handler on the main looper each time and queues the task there.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * 启动安装器
     */
    public void launchInstaller(Uri uri) {
        // Called by DownloadReceiver with the downloaded file's Uri after a successful download.
        installApk(uri);
    }
}
