/*
 * Holds the app-wide state: the single instance, the media proxy made on first use, the cache
 * folder, the device id, the screen height and the shared BookSettings with the saved user and
 * book. It also keeps a list of open screens, which BaseActivity fills and empties, so that exit
 * can finish them all.
 */
package com.brineria.czyyyft.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.book.prefs.BookSettings;
import app.device.CacheDirHelper;
import app.device.DeviceUtils;
import media.proxy.MediaProxy;

public class MyApplication extends Application {
    private static MyApplication instance;
    private static MediaProxy proxy;
    /**
     * The key for the request signature; the real one is not in the code.
     */
    public static String signKey = "YOUR_SIGN_KEY";
    /**
     * Folder of the downloaded media, ending in "/"; files in it are named bookId_fileName.
     */
    public static String cacheDir;
    public static BookSettings user;

    public String deviceId;
    public int screenHeight;
    private final List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static MediaProxy getProxy() {
        if (proxy == null) {
            proxy = new MediaProxy();
        }
        return proxy;
    }

    public String getProxyUrl(String url) {
        return getProxy().getProxyUrl(url);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance and getAppContext work for the steps that follow.
        instance = this;
        // xUtils is started before ServerHosts.install, because install wraps the HTTP manager
        // that xUtils provides.
        x.Ext.init(this);
        ServerHosts.install();
        cacheDir = CacheDirHelper.getCacheDirPath(this) + "/";
        new File(cacheDir).mkdirs();
        deviceId = DeviceUtils.getDeviceUuid(this);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        user = BookSettings.getInstance();
        SharedPreferences sp = getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        // Missing keys in the "kaouyu" preferences give 0 for both the user and the current book.
        user.userId = sp.getInt("UserID", 0);
        user.curBook = sp.getInt("CurBook", 0);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivities() {
        // Loops over a copy, so the list may change while screens are being finished; afterwards
        // the list is emptied.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Leaves the app: every open screen is finished.
     */
    public void exit() {
        finishAllActivities();
    }
}
