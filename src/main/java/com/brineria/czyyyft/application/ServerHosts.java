/*
 * Redirects requests to one server chosen at run time. rewrite swaps a known host prefix for the
 * value of the czyyyft.server system property. install puts a wrapper in front of xUtils' HTTP
 * manager, so every call passes its RequestParams through rewrite and is then handed on unchanged.
 * The property is read on each call, so setting or clearing it affects later requests.
 */
package com.brineria.czyyyft.application;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.HttpManagerImpl;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The setting -Dczyyyft.server=http://127.0.0.1:PORT points every server host that the code names
 * at that server, keeping the path; without it the code's own hosts stay.
 */
public class ServerHosts {
    public static final String SETTING = "czyyyft.server";
    private static final String[] HOSTS = {"https://app.api.example", "http://cz.service.example",
            "http://xx.service.example", "https://cz.service-cn.example", "http://files.example",
            "http://media.example", "http://cdn.example", "https://api.app.example",
            // the older client's hosts (AsyncHttpPost)
            "http://content.example", "https://content-status.example", "http://version.example", "https://api.example"};

    public static String rewrite(String url) {
        String server = System.getProperty(SETTING);
        // With no setting, or no URL, the URL is returned as given.
        if (server == null || url == null) {
            return url;
        }
        for (String host : HOSTS) {
            if (url.startsWith(host + "/")) {
                return server + url.substring(host.length());
            }
        }
        return url;
    }

    /**
     * Every request that xUtils sends (API calls and images) goes through rewrite.
     */
    public static void install() {
        HttpManagerImpl.registerInstance();
        // The default manager is captured before the wrapper replaces it, so the wrapper hands
        // requests to it and not to itself.
        final HttpManager base = x.http();
        x.Ext.setHttpManager(new HttpManager() {
            private RequestParams local(RequestParams params) {
                // Changes the caller's params in place and returns the same object.
                params.setUri(rewrite(params.getUri()));
                return params;
            }

            public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
                return base.get(local(params), callback);
            }

            public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
                return base.post(local(params), callback);
            }

            public <T> Callback.Cancelable request(HttpMethod method, RequestParams params, Callback.CommonCallback<T> callback) {
                return base.request(method, local(params), callback);
            }

            public <T> T getSync(RequestParams params, Class<T> type) throws Throwable {
                return base.getSync(local(params), type);
            }

            public <T> T postSync(RequestParams params, Class<T> type) throws Throwable {
                return base.postSync(local(params), type);
            }

            public <T> T requestSync(HttpMethod method, RequestParams params, Class<T> type) throws Throwable {
                return base.requestSync(method, local(params), type);
            }

            public <T> T requestSync(HttpMethod method, RequestParams params, Callback.TypedCallback<T> callback) throws Throwable {
                return base.requestSync(method, local(params), callback);
            }
        });
    }
}
