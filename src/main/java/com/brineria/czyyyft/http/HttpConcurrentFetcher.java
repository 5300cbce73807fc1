package com.brineria.czyyyft.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The older app market's client: asks the server for the recommended apps and hands the rows to
 * the caller on the main thread. Requests go through xUtils, so the server setting applies.
 */
public class HttpConcurrentFetcher {
    private static HttpConcurrentFetcher instance;

    public enum HttpFetcherError {
        NETWORK, DATA
    }

    public interface FetchCallback {
        void onFetchComplete(int code, String source, JSONArray result, String serial, byte[] padding);

        void onFetchError(HttpFetcherError error, String message);
    }

    public static synchronized HttpConcurrentFetcher getInstance() {
        if (instance == null) {
            instance = new HttpConcurrentFetcher();
        }
        return instance;
    }

    /**
     * xUtils runs the requests on its own pool: nothing to start.
     */
    public void checkExecutor() {
    }

    /**
     * The apps recommended for this app id, as reply 123.
     */
    public void marketapp(final String appId, final FetchCallback callback) {
        final String url = "https://api.app.example/v3/Ufiles/marketapp";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("appid", appId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    callback.onFetchComplete(123, url, new JSONArray(result), appId, null);
                } catch (JSONException e) {
                    callback.onFetchError(HttpFetcherError.DATA, e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onFetchError(HttpFetcherError.NETWORK, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
