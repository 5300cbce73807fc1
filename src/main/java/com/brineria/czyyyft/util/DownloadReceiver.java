/*
 * Handles the download-complete broadcast by looking up the manager's current download in the
 * system DownloadManager and acting on its status. On success it clears the downloading flag,
 * posts a final 100 progress and the success callback to the main thread, passes the downloaded
 * file's Uri to the manager's installer, then unregisters itself. On failure it does the same but
 * reports an error instead of installing. Any other status leaves the receiver registered.
 */
package com.brineria.czyyyft.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

class DownloadReceiver extends BroadcastReceiver {

    private final UpdateAppManager manager;
    public DownloadReceiver(UpdateAppManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        DownloadManager.Query query = new DownloadManager.Query();
        // The query always uses the manager's own id, so a broadcast for any other app download
        // still only inspects this download's row.
        query.setFilterById(manager.getDownloadId());
        Cursor cursor = manager.getDownloadManager().query(query);

        // An empty cursor skips all handling, but the cursor is still closed below.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);

            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    // 下载完成
                    manager.setDownloading(false);
                    if (manager.getListener() != null) {
                        UpdateAppManager.runOnUiThread(() -> manager.getListener().onProgress(100));
                        UpdateAppManager.runOnUiThread(() -> manager.getListener().onSuccess());
                    }

                    // 获取下载文件的 Uri
                    Uri uri = manager.getDownloadManager().getUriForDownloadedFile(manager.getDownloadId());
                    manager.launchInstaller(uri);
                    // Unregisters through the manager's stored reference and then nulls it, so the
                    // next startDownload creates and registers a new receiver.
                    context.unregisterReceiver(manager.getReceiver());
                    manager.setReceiver(null);
                    break;

                case DownloadManager.STATUS_FAILED:
                    // 下载失败
                    manager.setDownloading(false);
                    if (manager.getListener() != null) {
                        UpdateAppManager.runOnUiThread(() -> manager.getListener().onFailure(new Exception("下载失败")));
                    }
                    context.unregisterReceiver(manager.getReceiver());
                    manager.setReceiver(null);
                    break;

                default:
                    break;
            }
        }
        cursor.close();
    }
}
