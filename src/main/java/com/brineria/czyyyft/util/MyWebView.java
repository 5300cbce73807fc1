/*
 * Wraps WebView so that each of its five constructors passes the caller's Context through
 * getFixedContext before reaching the superclass. On API 21 and 22 the view is built on a context
 * created from an empty Configuration. On every other level it uses the caller's own context, so
 * inflation from XML and creation in code are handled alike.
 */
package com.brineria.czyyyft.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(getFixedContext(context));
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    /**
     * Mirrors WebView's constructor that takes a privateBrowsing flag, which is forwarded
     * unchanged.
     */
    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr,
                     boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    /*
     * Android 5.0/5.1 上改用新配置创建的 Context，其余版本返回原来的 context
     */
    private static Context getFixedContext(Context context) {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 ? context
                .createConfigurationContext(new Configuration()) : context;
    }
}
