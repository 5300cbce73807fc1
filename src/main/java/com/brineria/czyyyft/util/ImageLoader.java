package com.brineria.czyyyft.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Loads a picture into a file of a folder once, then from that file: the older app market's
 * icons. Downloads go through xUtils, so the server setting applies.
 */
public class ImageLoader {
    private static ImageLoader instance;

    public interface LoadCallback {
        void onLoaded(Bitmap bitmap, int imageNum);
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Nothing to set up: xUtils is started with the application.
     */
    public void init() {
    }

    public void preload(String url, String dir, String name) {
        load(url, dir, name, null);
    }

    /**
     * The picture at url, saved as dir + name unless that file is there already, handed to the
     * callback on the main thread.
     */
    public void load(String url, String dir, String name, final LoadCallback callback) {
        final File file = new File(dir, name);
        if (file.isFile()) {
            deliver(file, callback);
            return;
        }
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(file.getPath());
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                deliver(result, callback);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static void deliver(File file, LoadCallback callback) {
        if (callback != null) {
            callback.onLoaded(BitmapFactory.decodeFile(file.getPath()), 0);
        }
    }
}
