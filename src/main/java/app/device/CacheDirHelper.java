/*
 * Returns an absolute cache directory path, preferring the app's external cache and using the
 * internal cache when the external one is unavailable.
 */
package app.device;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheDirHelper {

    public static String getCacheDirPath(Context context) {
        // 判断外置存储是否可用
        final File cacheDir;
        // Non-removable storage takes this branch even when its state is not mounted, so the null
        // check below is what guards that case.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }

        // The external cache is null while that storage is not mounted.
        return (cacheDir != null ? cacheDir : context.getCacheDir()).getAbsolutePath();
    }
}
