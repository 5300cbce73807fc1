/*
 * Wraps the app's calls to its remote services and reports each result to an Android Handler as a
 * Message, whose what code names the call and whether it succeeded. Calls to the app.api.example
 * host go through postRequest. It adds the user id, app id, time, funcId and a random nonce, signs
 * the map, and posts it as one JsonData field. It accepts only a reply that has status 0, echoes
 * the nonce and carries a code near funcId. Most other calls post plain form fields to other hosts
 * and map the reply to a fixed positive code, or to its negative on an empty or failed reply; some
 * send nothing in certain cases. Shared state is the singleton with its handler and userId, so
 * getInstance must run before any request, and the handler it last received gets every later
 * reply.
 */
package app.network.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.brineria.czyyyft.application.MyApplication;

import java.io.File;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

import app.book.detail.Detail;
import app.book.detail.Record;
import app.book.detail.Summary;
import app.book.row.Row;
import app.device.AppPrefs;
import app.device.DateFormats;
import app.device.DeviceUtils;
import app.device.TokenUtil;
import app.exercise.fillblank2.Catalog;
import app.exercise.fillblank2.ExerciseOption;
import app.core.feature.model.ContentGroup;
import app.core.feature.entity.PageInfo;
import app.book.link.BookLink;
import app.pay.dialog.EnabledFlag;
import app.pay.dialog.ErrorInfo;
import app.pay.dialog.OrderInfo;
import app.pay.dialog.PayType;
import app.pay.dialog.ScanResult;
import app.pay.dialog.LoginInfo;
import app.payment.OrderStatus;
import app.quiz.QuizResult;
import app.book.prefs.BookSettings;
import app.core.feature.ui.ToastUtil;
import app.wxpay.WxOrder;
import app.common.json.JsonUtils;

/**
 * The anonymous callbacks made by each request read the handler field when the reply arrives, not
 * when the request is sent. A reply therefore goes to whichever handler is current at that moment.
 */
public class ServerApi { // 与服务器交互的接口

    /**
     * Created on the first getInstance call and reused after that, so every request method runs on
     * this one object and shares its handler and userId.
     */
    public static ServerApi instance;

    /**
     * Target for every result Message; it is replaced on each getInstance call. Only postRequest's
     * callback, the four grammar_operate callbacks and submitQuiz's callback test it for null
     * before use.
     */
    public Handler handler;

    /**
     * Returns the single ServerApi, creating it on first use. Every call re-runs initialize, so
     * the caller's handler becomes the receiver of results and userId is re-read. For example,
     * screen A calls getInstance(hA) and sends a request, then screen B calls getInstance(hB)
     * before the reply comes back; that reply is then delivered to hB.
     */
    public static ServerApi getInstance(Handler handler) {
        if (ServerApi.instance == null) {
            ServerApi.instance = new ServerApi();
        }
        // Runs on every lookup, not only at creation. Passing null here leaves a null handler for
        // all replies still pending.
        ServerApi.instance.initialize(handler);
        return ServerApi.instance;
    }

    /**
     * Resolves the numeric user id. If MyApplication.user holds no positive id, it reads "UserID"
     * from the private "kaouyu" preferences (default 0) and writes the value back into
     * MyApplication.user, so later calls skip the read. A missing id becomes the text "0", and
     * postRequest then refuses any funcId above 100.
     */
    public void initialize(Handler handler) { // 初始化时设置handler
        this.handler = handler;
        BookSettings prefs = MyApplication.user;
        if(prefs.userId <= 0){
            SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
            prefs.userId = preferences.getInt("UserID", 0);
        }
        this.userId = String.valueOf(prefs.userId);
    }

    public ServerApi() { // 构造函数
        new RequestParams();
    }

    /**
     * Decimal text of the user id set by initialize; it is null until initialize has run.
     * postRequest passes it to Integer.parseInt, so initialize has to come first.
     */
    public String userId; // 动态获取用户Id

    /**
     * Sent as the appid field of every postRequest call; the form-field requests use their own
     * literal app ids instead.
     */
    public String appId = "com.example.app"; // 应用标识
    /**
     * Sent as appversion. String.valueOf turns 105008 into the text "105008", which is separate
     * from the "10500800" innerversion value some calls add.
     */
    public String appVersion = String.valueOf(105008); // 版本号

    /**
     * Common path for every app.api.example call. It changes the caller's fields map in place and
     * then posts it. funcId both tags the request and sets the range of reply codes accepted. When
     * file is given it is sent as a multipart part with fileText beside it. The method returns
     * nothing and reports no error to the caller; results arrive only through handler.
     */
    public final void postRequest(String url, final Map<String, String> fields, final int funcId, File file, final String fileText) { // 统一的请求方法

        // Requests numbered above 100 need a user. With userId "0" the call stops here: a toast
        // shows the id and funcId, nothing is sent and the handler gets no message. Ids 96, 97 and
        // 98 (loadHtml, loginUser, createUser) are at or below 100, so they can run before an id
        // exists.
        if (funcId > 100 && Integer.parseInt(this.userId) == 0) {
            ToastUtil.show("用户信息无效，请退出App后重试。" + this.userId + ":" + funcId);
            return;
        }

        // These puts overwrite any same-named entries the caller already put in fields. Because
        // the map is the caller's own, the caller can see these keys after the call returns.
        fields.put("userid", this.userId); // 增加userId字段
        fields.put("appid", this.appId);
        fields.put("appversion", this.appVersion);

        fields.put("api", "3");
        // Milliseconds divided by 1000 and cast to int, so 1,234,567 ms becomes 1234.
        int intSeconds = (int) (System.currentTimeMillis() / 1000);
        fields.put("time", String.valueOf(intSeconds));
        fields.put("funcid", String.valueOf(funcId));
        // Eight random characters, kept in a final local so the reply callback can compare the
        // server's echo with the exact value sent in this request.
        final String nonce = DeviceUtils.randomAlphanumeric(8);
        fields.put("nonce", nonce);

        // If buildSignedQuery throws, the stack trace is printed and the request still goes out
        // with signal set to the empty string.
        String signal = "";
        try {
            // Signs the map as it stands now, which includes userid, appid, appversion, api, time,
            // funcid, nonce and every caller field.
            signal = DeviceUtils.buildSignedQuery(fields, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        // With a file the body becomes multipart: the file goes under AudioScore and fileText
        // under FileText, next to the JsonData field added below. Without a file, fileText is not
        // sent at all.
        if (file != null) {
            // 设置为multipart(混合类型)
            params.setMultipart(true);             // 有上传文件时使用multipart表单
            params.addBodyParameter("AudioScore", file);    // 文件参数需要这样添加
            params.addBodyParameter("FileText", fileText);
        }

        // Added only after signing, so signal is not part of the signed data. Putting it in
        // earlier would change what buildSignedQuery signs.
        fields.put("signal", signal);
        // The whole map, with the common fields and signal, is serialized into one JSON string and
        // posted as the single JsonData form field. The server gets every argument from inside
        // that field, not from separate form fields.
        String jsonData = JsonUtils.toJson(fields);
        params.addBodyParameter("JsonData", jsonData);

        params.setUri(url);
        // Both timeouts are 30 * 1000 = 30000 ms.
        params.setReadTimeout(30 * 1000);
        params.setConnectTimeout(30 * 1000);

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            // Returning false means no cached body is taken as the answer, so the request goes on
            // to the network and onSuccess sees only the live reply.
            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation only shows a toast; no Message is sent.
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            // A failure reaches the user only as a toast of the exception message. No Message is
            // sent, so a screen waiting on this funcId gets nothing.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String resultString) { // 请求成功，获取服务器返回的数据
                // An empty or null body is the only failure this callback reports to the handler.
                // The what code is -funcId: a loadAppInfo call with an empty body yields what -121
                // with obj "".
                if (TextUtils.isEmpty(resultString)) { // 没有获取数据
                    if (handler == null) return;
                    Message msg = handler.obtainMessage(-funcId, ""); // 没有数据返回
                    handler.sendMessage(msg);
                    return;
                } else {
                    result = resultString;
                }

                try {
                    // The reply must be a JSON array of the form [status, message, code, nonce,
                    // data]. A body that is not an array throws JSONException and ends in the
                    // parse-error toast below.
                    JSONArray jsArray = new JSONArray(resultString);
                    // A missing or non-numeric first item defaults to -1 and takes the else
                    // branch. That branch shows item 1 as a toast and does not tell the handler.
                    int status = jsArray.optInt(0, -1); // 状态编码：0=成功

                    if (status == 0) { // 请求成功
                        // Item 1, the server's text, is used only for toasts.
                        String message = jsArray.optString(1, "");

                        // Item 2 becomes the Message what, so one request can end with any of six
                        // codes. For funcId 121, a reply code of 123 is delivered as what 123, not
                        // 121.
                        int code = jsArray.optInt(2, 0); // 功能号
                        // Item 3 must equal the nonce sent, and the code must lie from funcId to
                        // funcId + 5; otherwise the server message is toasted and nothing is sent.
                        // For funcId 107, codes 107 to 112 pass, and that range includes other
                        // calls' ids such as 108, 109 and 112. The nonce match is what ties a
                        // reply to this particular request.
                        String nonceEcho = jsArray.optString(3, "");
                        // 返回的功能号须在 funcId 到 funcId + 5 之间，且随机串一致
                        if (code < funcId || code > funcId + 5 || !nonceEcho.equals(nonce)) {
                            Toast.makeText(x.app(), message, Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (handler == null) return;

                        // obtainMessage returns a pooled Message whose obj starts as "", and that
                        // obj is then replaced by the data array.
                        Message doneMsg = handler.obtainMessage(code, ""); // 返回功能号

                        // optJSONArray gives null when item 4 is missing or is not an array, so
                        // receivers can get a null obj with a success code.
                        JSONArray arr = jsArray.optJSONArray(4); // 第5项数据为JSON数组
                        doneMsg.obj = arr; // 放入任务消息中

                        handler.sendMessage(doneMsg); // 通知UI前端
                    } else { // 错误的信息
                        String msg = jsArray.optString(1, ""); // 提示信息
                        Toast.makeText(x.app(), msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON ends here with a toast; the handler is not
                    // told.
                    Toast.makeText(x.app(), "解析数据错误。", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends only the common fields. As funcId 121 is above 100 it needs a non-zero userId, and the
     * handler receives a what from 121 to 126 with the data array as obj.
     */
    public void loadAppInfo() { // 获取应用信息
        Map<String, String> fields = new HashMap<>();
        postRequest("https://app.api.example/v3/Serve/appinfo", fields, 121, null, "");
    }

    /**
     * funcId 120, common fields only; the reply data arrives as the JSONArray in obj of a what
     * from 120 to 125.
     */
    public void loadPays() { // 获取购买记录
        Map<String, String> fields = new HashMap<>();
        postRequest("https://app.api.example/v3/userdata/getpays", fields, 120, null, "");
    }

    /**
     * Sends only the book id as decimal text. Accepted reply codes run from 108 to 113, which
     * includes requestPay's 109 and 110 and requestWxPayCode's 112, so only the nonce keeps their
     * replies apart.
     */
    public void queryAliPay(int bookId) { // 支付宝查询订单
        Map<String, String> fields = new HashMap<>();
        fields.put("bookid", String.valueOf(bookId));
        postRequest("https://app.api.example/v3/ALIpay/querypay", fields, 108, null, "");
    }

    /**
     * Same request shape as queryAliPay, sent to the WXpay endpoint with funcId 107, accepting
     * codes 107 to 112.
     */
    public void queryWxPay(int bookId) { // 微信查询
        Map<String, String> fields = new HashMap<>();
        fields.put("bookid", String.valueOf(bookId));
        postRequest("https://app.api.example/v3/WXpay/querypay", fields, 107, null, "");
    }

    /**
     * Same querypay endpoint as queryAliPay, plus marketid and the trade number, with funcId 115.
     * A handler can tell a by-trade query (codes 115 to 120) from a plain one (108 to 113) by the
     * what code.
     */
    public void queryAliPayByTrade(int bookId, String tradeno) { // 支付宝查询
        Map<String, String> fields = new HashMap<>();
        fields.put("bookid", String.valueOf(bookId));
        fields.put("marketid", "E"); // 请求需要填写,商家id
        fields.put("tradeno", tradeno);
        postRequest("https://app.api.example/v3/ALIpay/querypay", fields, 115, null, "");
    }

    /**
     * WXpay counterpart of queryAliPayByTrade, with funcId 114 and accepted codes 114 to 119.
     */
    public void queryWxPayByTrade(int bookId, String tradeno) { // 微信查询
        Map<String, String> fields = new HashMap<>();
        fields.put("bookid", String.valueOf(bookId));
        fields.put("marketid", "E"); // 请求需要填写,商家id
        fields.put("tradeno", tradeno);
        postRequest("https://app.api.example/v3/WXpay/querypay", fields, 114, null, "");
    }

    /**
     * funcId 123; no fields beyond the common ones.
     */
    public void loadWxQrCode() { // 获取微信二维码
        Map<String, String> fields = new HashMap<>();
        postRequest("https://app.api.example/v3/WXpay/qrcode", fields, 123, null, "");
    }

    /**
     * The argument is sent under the key code, together with the device id from MyApplication;
     * funcId 122.
     */
    public void findWxPay(String wxUserId) { // 查询结果
        Map<String, String> fields = new HashMap<>();
        fields.put("code", wxUserId);
        fields.put("deviceid", MyApplication.getInstance().deviceId);
        postRequest("https://app.api.example/v3/WXpay/findpay", fields, 122, null, "");
    }

    /**
     * price is passed through as text with no checks, and mobileinfo carries
     * DeviceUtils.getSystemInfo(). funcId 112 accepts codes 112 to 117.
     */
    public void requestWxPayCode(int bookId, String price) { // 微信生成支付二维码
        String deviceId = MyApplication.getInstance().deviceId; // 获取设备Id
        Map<String, String> fields = new HashMap<>();
        fields.put("bookid", String.valueOf(bookId));
        fields.put("marketid", "E"); // 请求需要填写,商家id
        fields.put("saleprice", price);
        fields.put("deviceid", deviceId);
        fields.put("mobileinfo", DeviceUtils.getSystemInfo());
        postRequest("https://app.api.example/v3/WXpay/getpaycode", fields, 112, null, "");
    }

    /**
     * funcId 124, common fields only.
     */
    public void loadAliPayAuth() { // 获取支付宝授权码
        Map<String, String> fields = new HashMap<>();
        postRequest("https://app.api.example/v3/ALIpay/findaliauth", fields, 124, null, "");
    }

    /**
     * Sends the Alipay user id and the auth code with the device id; funcId 125.
     */
    public void findAliPay(String alipayId, String code) { // 查询支付结果
        Map<String, String> fields = new HashMap<>();
        fields.put("aliuserid", alipayId); // 支付宝用户Id
        fields.put("authcode", code); // 授权码
        fields.put("deviceid", MyApplication.getInstance().deviceId);
        postRequest("https://app.api.example/v3/ALIpay/findpay", fields, 125, null, "");
    }


    /**
     * Same fields as requestWxPayCode, sent to the ALIpay endpoint with funcId 113.
     */
    public void requestAliPayCode(int bookId, String price) { // 支付宝生成支付二维码
        String deviceId = MyApplication.getInstance().deviceId;
        Map<String, String> fields = new HashMap<>();
        fields.put("bookid", String.valueOf(bookId));
        fields.put("marketid", "E");
        fields.put("saleprice", price);
        fields.put("deviceid", deviceId);
        fields.put("mobileinfo", DeviceUtils.getSystemInfo());
        postRequest("https://app.api.example/v3/ALIpay/getpaycode", fields, 113, null, "");
    }

    /**
     * payType 0 selects the WXpay endpoint with funcId 109. Every other value, including
     * negatives, selects ALIpay with funcId 110. Unlike the code-generating methods, bookId
     * arrives here already as text.
     */
    public void requestPay(int payType, String bookId, String price) { // 发起支付：0=微信，其他=支付宝
        String deviceId = MyApplication.getInstance().deviceId;
        Map<String, String> fields = new HashMap<>();
        fields.put("bookid", bookId);
        fields.put("marketid", "E");
        fields.put("deviceid", deviceId);
        fields.put("mobileinfo", DeviceUtils.getSystemInfo());
        // price is already a String, so String.valueOf returns it unchanged, or the text "null"
        // when price is null.
        fields.put("saleprice", String.valueOf(price));
        int funcId;
        String url;
        if (payType == 0) {
            funcId = 109;
            url = "https://app.api.example/v3/WXpay/wxreqpay";
        } else {
            funcId = 110;
            url = "https://app.api.example/v3/ALIpay/alireqpay";
        }
        postRequest(url, fields, funcId, null, "");
    }

    /**
     * funcId 106; bookId is sent exactly as given.
     */
    public void loadBookDetail(String bookId) { // 获取书本详情
        Map<String, String> fields = new HashMap<>();
        fields.put("bookid", bookId);
        postRequest("https://app.api.example/v3/bookdata/bookdetail", fields, 106, null, "");
    }

    /**
     * funcId 155, common fields only.
     */
    public void loadQrCode() { // 获取请求二维码
        Map<String, String> fields = new HashMap<>();
        postRequest("https://app.api.example/v3/Ufiles/getqcode", fields, 155, null, "");
    }

    /**
     * Unlike the postRequest calls, this posts plain form fields to a second host, with no userid,
     * nonce or signature. The token is TokenUtil.encode of a fixed prefix, the DateFormats
     * month-year-day stamp and "112", so its value changes whenever that stamp changes.
     */
    public void registerUser(final String unionId, final String bookId) { // 注册用户
        String url = "http://cz.service.example/index.php/api/kuy_user_register";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("app_id", "112");
        params.addBodyParameter("unionid", unionId);
        params.addBodyParameter("wx_book_id", bookId);
        String data = "YOUR_TOKEN_SALT" + DateFormats.getMonthYearDayStamp() + "112";
        String token = TokenUtil.encode(data);
        params.addBodyParameter("token", token);

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                // A null body sends nothing, an empty body sends -12, and any other text is parsed
                // as one LoginInfo and sent as 12. Unlike loadUser, no "error" text test is made.
                // Code 12 is also removeFavoriteGrammar's success code, where obj stays "".
                if (result != null) {
                    this.result = result;

                    if (!result.equals("")) {
                        Message msg = handler.obtainMessage(12, "");
                        msg.obj = JsonUtils.fromJson(this.result, LoginInfo.class);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(-12, "");
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * The token is built from the unionId rather than a date stamp, so it depends only on that id.
     */
    public void loadUser(final String unionId) { // 获取用户
        String url = "http://cz.service.example/index.php/api//user";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("unionid", unionId);
        params.addBodyParameter("app_id", "112");
        String data = "YOUR_TOKEN_SALT" + unionId + "112";
        String token = TokenUtil.encode(data);
        params.addBodyParameter("token", token);

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                // A plain substring test on the raw body. A null body, or any text that contains
                // "error" anywhere, even inside a value, sends -22. Otherwise the body is parsed
                // as one LoginInfo and sent as 22.
                if (result != null && !result.contains("error")) {
                    this.result = result;

                    Message msg = handler.obtainMessage(22, "");
                    msg.obj = JsonUtils.fromJson(this.result, LoginInfo.class);
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(-22, "");
                    handler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * Posts only the key appid with "1123"; registerUser and loadBooks use the key app_id instead.
     */
    public void loadAppConfig() { // 载入配置
        String url = "http://cz.service.example/index.php/api//app";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("appid", "1123");

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                // null or "[]" sends -17, and text containing "error" also sends -17. Anything
                // else is parsed as one ErrorInfo and sent as 17. Each path ends in the single
                // sendMessage call below.
                if (result != null && !result.equals("[]")) {
                    this.result = result;
                    if (!result.contains("error")) {
                        msg = handler.obtainMessage(17, "");
                        msg.obj = JsonUtils.fromJson(this.result, ErrorInfo.class); // 返回结果放入消息
                    } else {
                        msg = handler.obtainMessage(-17, "");
                    }
                } else {
                    msg = handler.obtainMessage(-17, "");
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * funcId 97 is below 101, so login can be sent while userId is still "0". Reply codes 97 to
     * 102 are accepted, a range that includes createUser's 98 and loadBookInfo's 102.
     */
    public void loginUser() { // 登录
        String deviceId = MyApplication.getInstance().deviceId;
        Map<String, String> fields = new HashMap<>();
        fields.put("deviceid", deviceId);
        fields.put("mobileinfo", DeviceUtils.getSystemInfo());
        fields.put("marketid", "E");
        fields.put("advs", "1"); // 增加广告信息

        // The same fixed text is also sent by createUser and loadServiceCode.
        fields.put("innerversion", "10500800");

        postRequest("https://app.api.example/v3/Serve/userlogin2", fields, 97, null, "");
    }

    /**
     * Sends the stored user id and book id from AppPrefs as olduserid and oldbookid, with oldappid
     * "112". funcId 98 lets this run without a valid userId.
     */
    public void createUser() { // 创建或转换用户
        String deviceId = MyApplication.getInstance().deviceId;
        Map<String, String> fields = new HashMap<>();
        // parseInt throws NumberFormatException if the stored id is not decimal text, before any
        // request is built. Ids of 1 or less become -1: a stored "0" or "1" is sent as "-1", while
        // "57" is sent as "57".
        int oldUserId = Integer.parseInt(AppPrefs.getUserId(MyApplication.getAppContext()));
        if (oldUserId <= 1) {
            oldUserId = -1; // 新用户
        }
        fields.put("oldappid", "112");
        fields.put("olduserid", String.valueOf(oldUserId));
        fields.put("oldbookid", AppPrefs.getBookId(MyApplication.getAppContext()));

        fields.put("wx_bookid", "112"); // 原来书
        fields.put("booktype", "1"); // 原来书本类型

        fields.put("deviceid", deviceId);
        fields.put("marketid", "E");
        fields.put("mobileinfo", DeviceUtils.getSystemInfo());

        fields.put("innerversion", "10500800");

        postRequest("https://app.api.example/v3/Transform/createuser", fields, 98, null, "");
    }

    /**
     * funcId 102; the int book id is turned into decimal text.
     */
    public void loadBookInfo(int bookId) { // 获取书本信息
        Map<String, String> fields = new HashMap<>();
        fields.put("marketid", "E"); // 请求需要填写,商家id
        fields.put("bookid", String.valueOf(bookId));
        postRequest("https://app.api.example/v3/bookdata/bookinfo2", fields, 102, null, "");
    }

    /**
     * funcId 156. Here bookId is already a String, unlike loadBookInfo's int.
     */
    public void loadLessonUnits(String bookId) { // 获取课程单元信息
        Map<String, String> fields = new HashMap<>();
        fields.put("marketid", "E");
        fields.put("bookid", bookId);
        postRequest("https://app.api.example/v3/Lesson/lessonunit", fields, 156, null, "");
    }

    /**
     * Sends only bookid, with funcId 163.
     */
    public void recordUnit(String bookId) { // 获取课程单元信息
        Map<String, String> fields = new HashMap<>();
        fields.put("bookid", bookId);
        postRequest("https://app.api.example/v3/Lesson/recordunit", fields, 163, null, "");
    }

    /**
     * funcId 157, with marketid, bookid and unitid.
     */
    public void loadLessonList(String bookId, String unitId) { // 获取课程单元信息-列表内容
        Map<String, String> fields = new HashMap<>();
        fields.put("marketid", "E");
        fields.put("bookid", bookId);
        fields.put("unitid", unitId);
        postRequest("https://app.api.example/v3/Lesson/lessonlist", fields, 157, null, "");
    }

    /**
     * funcId 164, keyed only by unitid.
     */
    public void recordExercise(String unitId) { // 部分练习题
        Map<String, String> fields = new HashMap<>();
        fields.put("unitid", unitId);
        postRequest("https://app.api.example/v3/Lesson/recordexer", fields, 164, null, "");
    }

    /**
     * typelist is sent as the literal text "(1,2,3,4,5,6)" inside JsonData; funcId 158.
     */
    public void loadSlideExercises(String lessonId) { // 课程练习题
        Map<String, String> fields = new HashMap<>();
        fields.put("lessonid", lessonId);
        fields.put("typelist", "(1,2,3,4,5,6)");
        postRequest("https://app.api.example/v3/Lesson/slideexer", fields, 158, null, "");
    }

    /**
     * Sends typelist "(1,3,11)" with random and count both "0"; funcId 160.
     */
    public void loadSectionExercises(String sectionId) { // 课程练习题
        Map<String, String> fields = new HashMap<>();
        fields.put("sectionid", sectionId);
        fields.put("typelist", "(1,3,11)");
        fields.put("random", "0");
        fields.put("count", "0");
        postRequest("https://app.api.example/v3/Lesson/sectionexer2", fields, 160, null, "");
    }

    /**
     * funcId 135, on the exerdata endpoint rather than Lesson.
     */
    public void loadExerciseUnits(String bookId) { // 获取练习单元列表信息
        Map<String, String> fields = new HashMap<>();
        fields.put("marketid", "E");
        fields.put("bookid", bookId);
        postRequest("https://app.api.example/v3/exerdata/exerunit", fields, 135, null, "");
    }

    /**
     * funcId 166, keyed by bookid.
     */
    public void loadFavoriteUnits(String bookId) { // 获取收藏单元列表信息
        Map<String, String> fields = new HashMap<>();
        fields.put("bookid", bookId);
        postRequest("https://app.api.example/v3/Lesson/favoriteunit", fields, 166, null, "");
    }

    /**
     * funcId 159, keyed by unitid.
     */
    public void loadUnitSections(String unitId) { // 课程页面列表
        Map<String, String> fields = new HashMap<>();
        fields.put("unitid", unitId);
        postRequest("https://app.api.example/v3/Lesson/unitsections", fields, 159, null, "");
    }

    /**
     * funcId 167, keyed by unitid.
     */
    public void loadFavoriteExercises(String unitId) { // 收藏的练习题
        Map<String, String> fields = new HashMap<>();
        fields.put("unitid", unitId);
        postRequest("https://app.api.example/v3/Lesson/favoriteexer", fields, 167, null, "");
    }


    /**
     * The caller's map is sent as is, and postRequest adds userid, appid, time, nonce, signal and
     * the other common keys to it. If the same map is passed again, its old signal value is
     * included in the new signature.
     */
    public void submitSection(Map<String, String> fields) { // 提交小节数据
        postRequest("https://app.api.example/v3/Lesson/submitsection", fields, 161, null, "");
    }

    /**
     * funcId 162; exerType is passed through as text.
     */
    public void addFavorite(String unitId, String exerId, String exerType) { // 添加收藏
        Map<String, String> fields = new HashMap<>();
        fields.put("unitid", unitId);
        fields.put("exerid", exerId);
        fields.put("exertype", exerType);
        postRequest("https://app.api.example/v3/Lesson/addfavorite", fields, 162, null, "");
    }

    /**
     * result is sent under ifright and answer under answer; funcId 165.
     */
    public void addError(String unitId, String exerId, String exerType, String result, String answer) { // 添加错题
        Map<String, String> fields = new HashMap<>();
        fields.put("unitid", unitId);
        fields.put("exerid", exerId);
        fields.put("exertype", exerType);
        fields.put("ifright", result);
        fields.put("answer", answer);
        postRequest("https://app.api.example/v3/Lesson/adderror", fields, 165, null, "");
    }


    /**
     * funcId 96 is below the 101 threshold, so this runs even when userId is "0".
     */
    public void loadHtml(String filename) { // 获取网页内容
        Map<String, String> fields = new HashMap<>();
        fields.put("filename", filename);
        postRequest("https://app.api.example/v3/Ufiles/gethtml", fields, 96, null, "");
    }

    /**
     * funcId 168, keyed by filename.
     */
    public void loadDownloadUrl(String filename) { // 获取下载地址
        Map<String, String> fields = new HashMap<>();
        fields.put("filename", filename);
        postRequest("https://app.api.example/v3/Ufiles/getdownloadurl", fields, 168, null, "");
    }

    /**
     * Posts app_id "112", plus bookId, grade and semester each only when it is not the empty
     * string. Each of these three must be non-null, because equals is called on it.
     */
    public void loadBooks(String uid, String grade, String semester, String bookId) {
        String url = "http://cz.service.example/index.php/api/books";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("app_id", "112");

        if (!bookId.equals("")) {
            params.addBodyParameter("book_id", bookId);
        }

        if (!grade.equals("")) {
            params.addBodyParameter("grade", grade);
        }

        if (!semester.equals("")) {
            params.addBodyParameter("semester", semester);
        }

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                // A null body sends nothing, and "" or "[]" sends -1. Anything else is parsed as a
                // list of Row and sent as 1, with no "error" text test.
                if (result != null) {
                    this.result = result;

                    Message msg = null;
                    if (!result.equals("") && !this.result.equals("[]")) {
                        msg = handler.obtainMessage(1, "");  // 返回功能号
                        msg.obj = JsonUtils.fromJsonList(this.result, Row.class); // 返回结果放入消息
                    } else {
                        msg = handler.obtainMessage(-1, "");
                    }
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * user_id is filled from the unionId argument, and no app id is sent.
     */
    public void loadMyOrders(String unionId) {  //获取用户订单记录，无需appid
        String url = "http://cz.service.example/index.php/api//myorder";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", unionId);

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                // null or "[]" gives -18, and a body containing "error" also gives -18. Other text
                // is parsed as a PayType list and sent as 18.
                if (result != null && !result.equals("[]")) {
                    this.result = result;

                    if (!this.result.contains("error")) {
                        msg = handler.obtainMessage(18, "");
                        msg.obj = JsonUtils.fromJsonList(this.result, PayType.class);
                    } else {
                        msg = handler.obtainMessage(-18, "");
                    }
                } else {
                    msg = handler.obtainMessage(-18, "");
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts appid "1121" to the ads endpoint.
     */
    public void loadAds() { //获取广告信息
        String url = "http://cz.service.example/index.php/api//ads";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("appid", "1121");

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                // Same branching as loadMyOrders, with code 15 and a BookLink list as obj.
                if (result != null && !result.equals("[]")) {
                    this.result = result;

                    if (!this.result.contains("error")) {
                        msg = handler.obtainMessage(15, "");  // 返回功能号
                        msg.obj = JsonUtils.fromJsonList(this.result, BookLink.class); // 返回结果放入消息
                    } else {
                        msg = handler.obtainMessage(-15, "");
                    }
                } else {
                    msg = handler.obtainMessage(-15, "");
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts app_id "112" to app_share.
     */
    public void loadAppShare() {  //获取分享信息
        String url = "http://cz.service.example/index.php/api/app_share";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("app_id", "112");

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                // Keeps any cached body in result; a live reply later overwrites it in onSuccess.
                this.result = result;
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                if (result != null && !result.equals("[]")) {
                    this.result = result;

                    // A body containing "error" returns with no message at all, so the handler
                    // sees neither 41 nor -41. Only null or "[]" produce -41, and other text
                    // becomes an OrderInfo list under 41.
                    if (this.result.contains("error")) {
                        return;
                    }
                    msg = handler.obtainMessage(41, "");  // 返回功能号
                    msg.obj = JsonUtils.fromJsonList(this.result, OrderInfo.class); // 返回结果放入消息
                } else {
                    msg = handler.obtainMessage(-41, "");
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Goes through postRequest with funcId 126, so it needs a non-zero userId. bookid, verres and
     * verdata come from MyApplication.user's curBook, progress and sortOrder. versdk is
     * Build.VERSION.SDK_INT as text.
     */
    public void loadServiceCode() { // 获取服务码
        BookSettings prefs = MyApplication.user;
        String mobileInfo = DeviceUtils.getSystemInfo();
        // A new code is drawn on each call and sent as servcode; this object does not store it.
        int servCode = DeviceUtils.randomInRange(100000, 999999);
        String deviceId = MyApplication.getInstance().deviceId;
        Map<String, String> fields = new HashMap<>();
        fields.put("marketid", "E"); // 市场Id
        fields.put("bookid", String.valueOf(prefs.curBook));
        fields.put("versdk", String.valueOf(Build.VERSION.SDK_INT)); // sdk版本号
        fields.put("verres", String.valueOf(prefs.progress));
        fields.put("verdata", String.valueOf(prefs.sortOrder));
        fields.put("mobileinfo", mobileInfo);
        fields.put("deviceid", deviceId);
        fields.put("servcode", String.valueOf(servCode));

        fields.put("innerversion", "10500800");

        postRequest("https://app.api.example/v3/Serve/servicecode", fields, 126, null, "");
    }

    /**
     * Sends the userId argument, not the field, together with a fixed book_id "125".
     */
    public void loadBankList(String userId) { //获取题库列表
        String url = "http://cz.service.example/get_grammar112/tongbu_bank_list";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("book_id", "125");

        x.http().post(params, new Callback.CacheCallback<String>() {

            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                // null or "[]" gives -46, and a body with "error" returns with no message. Other
                // text becomes an ExerciseOption list under 46.
                if (result != null && !result.equals("[]")) {
                    this.result = result;
                    if (this.result.contains("error")) {
                        return;
                    }
                    msg = handler.obtainMessage(46, "");
                    msg.obj = JsonUtils.fromJsonList(this.result, ExerciseOption.class); // 返回结果放入消息

                } else {
                    msg = handler.obtainMessage(-46, "");
                }
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * Sends the fixed book_id "125" and unitId; no user id is sent.
     */
    public void loadBankItems(String unitId) { //获取题库题目
        String url = "http://cz.service.example/get_grammar112/tongbu_bank_items";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("book_id", "125");
        params.addBodyParameter("unit_id", unitId);

        x.http().post(params, new Callback.CacheCallback<String>() {

            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                // No "error" text test is made here: any non-null body other than "[]" is parsed
                // as a Catalog list and sent as 47.
                if (result != null && !result.equals("[]")) {
                    this.result = result;
                    msg = handler.obtainMessage(47, "");
                    msg.obj = JsonUtils.fromJsonList(this.result, Catalog.class); // 返回结果放入消息

                } else {
                    msg = handler.obtainMessage(-47, "");
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Shares the get_simple_grammar endpoint with favoriteGrammar, differing only in ac; "err"
     * gives replies under 9 and -9.
     */
    public void loadErrorGrammar(String uid, String bookId) { //获取错题语法
        String url = "http://cz.service.example/index.php/api/get_simple_grammar";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", uid);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("ac", "err"); //错题

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                // null or "[]" gives -9, and other text is parsed as a ContentGroup list under 9.
                // Code 9 is also createWxOrderV3's success code, where obj is a WxOrder.
                if (result != null) {
                    if (!result.equals("[]")) {
                        this.result = result;
                        msg = handler.obtainMessage(9, "");
                        msg.obj = JsonUtils.fromJsonList(this.result, ContentGroup.class); // 返回结果放入消息
                    } else {
                        msg = handler.obtainMessage(-9, "");
                    }
                } else {
                    msg = handler.obtainMessage(-9, "");
                }

                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Same request as loadErrorGrammar, but with ac "fav" and replies under 10 and -10.
     */
    public void favoriteGrammar(String uid, String bookId) { //获取收藏语法
        String url = "http://cz.service.example/index.php/api/get_simple_grammar";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", uid);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("ac", "fav"); //收藏

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                // Same branching as loadErrorGrammar, using 10 and -10. queryWxOrderV3 also sends
                // 10, with obj left as "".
                if (result != null) {
                    if (!result.equals("[]")) {
                        this.result = result;
                        msg = handler.obtainMessage(10, "");
                        msg.obj = JsonUtils.fromJsonList(this.result, ContentGroup.class); // 返回结果放入消息
                    } else {
                        msg = handler.obtainMessage(-10, "");
                    }
                } else {
                    msg = handler.obtainMessage(-10, "");
                }

                handler.sendMessage(msg);
            }
        });
    }

    /**
     * One of four methods that post the same six ids to grammar_operate and differ only in ac:
     * "fav" here, and "err", "remove_fav" and "remove_err" in the others.
     */
    public void addFavoriteGrammar(String uid, String bookId, String unitId, String sectionId, String groupId, String testId) { // 收藏语法题
        String url = "http://cz.service.example/index.php/api/grammar_operate";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", uid);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("unit_id", unitId);
        params.addBodyParameter("section_id", sectionId);
        params.addBodyParameter("group_id", groupId);
        params.addBodyParameter("test_id", testId);
        params.addBodyParameter("ac", "fav"); //收藏

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            // As in every form-field request, failure only shows a toast, and no negative code is
            // sent to the handler.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                // Only a body containing "success" sends a message, what 6 with obj "". Any other
                // reply, null included, sends nothing, so this call has no failure code.
                if (handler == null) return;
                if (result != null && result.contains("success")) {
                    Message msg = handler.obtainMessage(6, "");
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * ac "err"; otherwise identical to addFavoriteGrammar.
     */
    public void addErrorGrammar(String uid, String bookId, String unitId, String sectionId, String groupId, String testId) { // 添加语法错题
        String url = "http://cz.service.example/index.php/api/grammar_operate";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", uid);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("unit_id", unitId);
        params.addBodyParameter("section_id", sectionId);
        params.addBodyParameter("group_id", groupId);
        params.addBodyParameter("test_id", testId);
        params.addBodyParameter("ac", "err"); //错题

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                // Same rule as addFavoriteGrammar, with what 5 on success.
                if (handler == null) return;
                if (result != null && result.contains("success")) {
                    Message msg = handler.obtainMessage(5, "");
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * ac "remove_fav".
     */
    public void removeFavoriteGrammar(String uid, String bookId, String unitId, String sectionId, String groupId, String testId) { // 取消收藏语法题
        String url = "http://cz.service.example/index.php/api/grammar_operate";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", uid);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("unit_id", unitId);
        params.addBodyParameter("section_id", sectionId);
        params.addBodyParameter("group_id", groupId);
        params.addBodyParameter("test_id", testId);
        params.addBodyParameter("ac", "remove_fav");

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                // Success is sent as 12, the code registerUser also uses for its LoginInfo reply;
                // here obj stays "".
                if (handler == null) return;
                if (result != null && result.contains("success")) {
                    Message msg = handler.obtainMessage(12, "");
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * ac "remove_err".
     */
    public void removeErrorGrammar(String uid, String bookId, String unitId, String sectionId, String groupId, String testId) { // 移除语法错题
        String url = "http://cz.service.example/index.php/api/grammar_operate";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", uid);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("unit_id", unitId);
        params.addBodyParameter("section_id", sectionId);
        params.addBodyParameter("group_id", groupId);
        params.addBodyParameter("test_id", testId);
        params.addBodyParameter("ac", "remove_err");

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                // Success is what 11; no failure message is sent.
                if (handler == null) return;
                if (result != null && result.contains("success")) {
                    Message msg = handler.obtainMessage(11, "");
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Sends the userId and unitId arguments to tongbu_lesson.
     */
    public void loadSyncLessons(String userId, String unitId) { // 获取同步课程
        String url = "http://cz.service.example/get_grammar112/tongbu_lesson";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("unit_id", unitId);

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                // Cached text is kept here, but the live body replaces it in onSuccess.
                this.result = result;
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                // null or "[]" gives -43, and "error" text returns with no message. Other text
                // becomes a Record list under 43.
                if (result != null && !result.equals("[]")) {
                    this.result = result;
                    if (this.result.contains("error")) {
                        return;
                    }
                    msg = handler.obtainMessage(43, "");
                    msg.obj = JsonUtils.fromJsonList(this.result, Record.class); //返回结果放入消息
                } else {
                    msg = handler.obtainMessage(-43, "");
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * lessonId is sent under lesson_id with the userId argument.
     */
    public void loadSyncExercises(String userId, String lessonId) { // 获取同步练习
        String url = "http://cz.service.example/get_grammar112/tongbu_exercise";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("lesson_id", lessonId);

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                // Same branching as loadSyncLessons, with 44 and a Detail list.
                if (result != null && !result.equals("[]")) {
                    this.result = result;
                    if (this.result.contains("error")) {
                        return;
                    }

                    msg = handler.obtainMessage(44, "");
                    msg.obj = JsonUtils.fromJsonList(this.result, Detail.class); //返回结果放入消息
                } else {
                    msg = handler.obtainMessage(-44, "");
                }
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * Sends the user and book ids to tongbu_simple_units.
     */
    public void loadSimpleUnits(String uid, String bookId) { // 获取单元列表
        String url = "http://cz.service.example/get_grammar112/tongbu_simple_units";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", uid);
        params.addBodyParameter("book_id", bookId);

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                // Same branching, with 42 and a Summary list.
                if (result != null && !result.equals("[]")) {
                    this.result = result;
                    if (this.result.contains("error")) {
                        return;
                    }
                    msg = handler.obtainMessage(42, "");
                    msg.obj = JsonUtils.fromJsonList(this.result, Summary.class); //返回结果放入消息

                } else {
                    msg = handler.obtainMessage(-42, "");
                }
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * Posts to a third host with platform "Android" and book_id "112".
     */
    public void checkVersion() {//检查版本
        String url = "http://xx.service.example/index.php/api//version";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("platform", "Android");
        params.addBodyParameter("book_id", "112");

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                // null, "[]" or text containing "error" gives -16. Otherwise one ScanResult is
                // parsed and sent as 16.
                if (result != null && !result.equals("[]")) {
                    this.result = result;
                    if (result.contains("error")) {
                        msg = handler.obtainMessage(-16, "");
                    } else {
                        msg = handler.obtainMessage(16, "");
                        msg.obj = JsonUtils.fromJson(this.result, ScanResult.class); // 返回结果放入消息
                    }
                } else {
                    msg = handler.obtainMessage(-16, "");
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * All eight values are posted as text under keys of the same names; score, time_long and
     * accuracy are not checked or formatted here.
     */
    public void submitQuiz(String user_id, String unit_id, String section_id, String group_id, String answer, String score, String time_long, String accuracy) {  //提交测试得分
        String url = "http://cz.service.example/index.php/api/add_user_quiz2";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("unit_id", unit_id);
        params.addBodyParameter("section_id", section_id);
        params.addBodyParameter("group_id", group_id);
        params.addBodyParameter("answer", answer);
        params.addBodyParameter("score", score);
        params.addBodyParameter("time_long", time_long);
        params.addBodyParameter("accuracy", accuracy);

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                // Returns with no message when there is no handler. null, "[]" or "" gives -34;
                // other text becomes a QuizResult list under 34.
                if (handler == null) return;
                Message msg = null;
                if (result != null && !result.equals("[]") && !result.equals("")) {
                    this.result = result;
                    msg = handler.obtainMessage(34, "");
                    msg.obj = JsonUtils.fromJsonList(this.result, QuizResult.class); // 返回结果放入消息
                } else {
                    msg = handler.obtainMessage(-34, "");
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts the user and unit ids to user_quiz2.
     */
    public void loadUserQuiz(String user_id, String unit_id) {  //获取测试得分
        String url = "http://cz.service.example/index.php/api/user_quiz2";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("unit_id", unit_id);

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                // Same checks as submitQuiz, but with 35 and -35 and no handler null test.
                if (result != null && !result.equals("[]") && !result.equals("")) {
                    this.result = result;
                    msg = handler.obtainMessage(35, "");
                    msg.obj = JsonUtils.fromJsonList(this.result, QuizResult.class); // 返回结果放入消息
                } else {
                    msg = handler.obtainMessage(-35, "");
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * itemId is appended to the URL path as given, with no encoding, and no body fields are sent.
     */
    public void loadItemById(final String itemId) { // 按Id获取题目
        String url = "http://cz.service.example/get_grammar112/get_item_by_id/" + itemId;
        RequestParams params = new RequestParams();
        params.setUri(url);

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                if (result != null && !result.equals("[]")) {
                    this.result = result;
                    msg = handler.obtainMessage(38, "");
                    // obj is the raw body string, not parsed, so the receiver handles its format.
                    // null or "[]" gives -38.
                    msg.obj = this.result;
                } else {
                    msg = handler.obtainMessage(-38, "");
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The unitId argument is sent as book_id and stageId as wx_book_id.
     */
    public void createWxOrder(String user_id, String unitId, String stageId) { //创建微信订单
        String url = "http://cz.service.example/index.php/api/unifiedorder";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("book_id", unitId);
        params.addBodyParameter("wx_book_id", stageId);

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) { // 使用缓存,直接返回 true
                this.result = result;
                return false;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) {// 请求成功，获取服务器返回的数据
                Message msg = null;
                // Any non-null body, error text included, is parsed as one PageInfo and sent as
                // 24; only null gives -24.
                if (result != null) {
                    this.result = result;
                    msg = handler.obtainMessage(24, "");  // 返回功能号
                    msg.obj = JsonUtils.fromJson(this.result, PageInfo.class); // 返回结果放入消息
                } else {
                    msg = handler.obtainMessage(-24, "");
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Posts the user, book and trade ids; input goes under wxpay_book_id.
     */
    public void queryWxOrder(String user_id, String bookId, String input, String outTradeNo) { //查询微信订单
        String url = "http://cz.service.example/index.php/api/queryorder";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("wxpay_book_id", input);
        params.addBodyParameter("out_trade_no", outTradeNo);

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                if (result != null) {
                    this.result = result;
                    // Only a body containing the uppercase text "SUCCESS" yields 45, with obj "".
                    // Any other non-null body returns with no message, and a null body gives -45.
                    if (!this.result.contains("SUCCESS")) {
                        return;
                    }
                    msg = handler.obtainMessage(45, "");
                } else {
                    msg = handler.obtainMessage(-45, "");
                    msg.obj = JsonUtils.fromJson(this.result, OrderStatus.class);
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Same fields as queryWxOrder, sent to queryorder3.
     */
    public void queryWxOrderV3(String user_id, String bookId, String input, String outTradeNo) { //查询微信订单(queryorder3)
        String url = "http://cz.service.example/index.php/api/queryorder3";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("book_id", bookId);
        params.addBodyParameter("wxpay_book_id", input);
        params.addBodyParameter("out_trade_no", outTradeNo);

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                // The local handler shadows the field, but both branches set it from the field,
                // and the message is sent through ServerApi.this.handler, the same object.
                // Non-null text without "error" gives 10, null gives -10, and "error" text returns
                // with nothing sent.
                Handler handler;
                int what;
                if (result != null) {
                    this.result = result;
                    if (this.result.contains("error")) {
                        return;
                    }
                    handler = ServerApi.this.handler;
                    what = 10;
                } else {
                    handler = ServerApi.this.handler;
                    what = -10;
                }
                Message msg = handler.obtainMessage(what, "");
                ServerApi.this.handler.sendMessage(msg);
            }
        });
    }


    /**
     * The wx_bookId argument goes to book_id and bookId goes to wx_book_id.
     */
    public void createWxOrderV3(String userid, String wx_bookId, String bookId) { //创建微信订单(unifiedorder3)
        String url = "http://cz.service.example/index.php/api/unifiedorder3";
        RequestParams params = new RequestParams();
        params.setUri(url);
        params.addBodyParameter("user_id", userid);
        params.addBodyParameter("book_id", wx_bookId);
        params.addBodyParameter("wx_book_id", bookId);

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                Message msg = null;
                // null or any "error" text gives -9; otherwise one WxOrder is parsed and sent as
                // 9.
                if (result != null && !result.contains("error")) {
                    this.result = result;
                    msg = handler.obtainMessage(9, "");
                    msg.obj = JsonUtils.fromJson(this.result, WxOrder.class); //返回结果放入消息
                } else {
                    msg = handler.obtainMessage(-9, "");
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Uses an https host. The token argument is not sent as is: it is joined with userId and the
     * month-year-day stamp, encoded, and sent as the token field.
     */
    public void loadBookStatus(String token, String userId, String book_id) { //查询书本状态
        RequestParams params = new RequestParams();
        String url = "https://cz.service-cn.example/index.php/api//book_status";
        params.setUri(url);
        params.addBodyParameter("book_id", book_id);
        params.addBodyParameter("user_id", userId);
        String data = token + userId + DateFormats.getMonthYearDayStamp();
        String sign = TokenUtil.encode(data);
        params.addBodyParameter("token", sign);

        x.http().post(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false; // 请求失败
            private String result = null;  // 服务器结果

            @Override
            public boolean onCache(String result) {
                return false;
            }  // 使用缓存直接返回 true

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }  // 请求主动取消

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {
                if (hasError) {
                }
            }  // 请求结束/获取最终结果

            @Override
            public void onSuccess(String result) { // 请求成功，获取服务器返回的数据
                if (result != null) {
                    Message msg = null;
                    boolean exist = false;
                    //来自服务器的cookie
                    List<HttpCookie> list = DbCookieStore.INSTANCE.getCookies();
                    // Scans every cookie held in xUtils' shared DbCookieStore, not only those set
                    // by this reply. It looks for one named token_xx whose value equals
                    // TokenUtil.encode of token + userId + a stamp. That stamp comes from
                    // getDayMonthYearStamp, not from the getMonthYearDayStamp used for the request
                    // field.
                    for (HttpCookie item : list) {
                        String key = item.getName();
                        String value = item.getValue();
                        if (key.equals("token_xx") && value.equals(TokenUtil.encode(token + userId + DateFormats.getDayMonthYearStamp()))) {
                            exist = true;
                            break;
                        }
                    }

                    // Without that cookie, even a valid body gives -14. With it, a body containing
                    // "error" gives -14 and anything else is parsed as one EnabledFlag under 14; a
                    // null body sends nothing.
                    if (exist == true) { //需要cookie验证
                        this.result = result;
                        if (!result.contains("error")) {
                            msg = handler.obtainMessage(14, "");
                            msg.obj = JsonUtils.fromJson(this.result, EnabledFlag.class); // 返回结果放入消息
                        } else {
                            msg = handler.obtainMessage(-14, "");
                        }
                    } else {
                        msg = handler.obtainMessage(-14, "");
                    }
                    handler.sendMessage(msg);
                }
            }
        });
    }

}
