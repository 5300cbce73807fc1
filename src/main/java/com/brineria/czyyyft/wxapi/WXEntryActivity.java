/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent pass the incoming intent to the IWXAPI,
 * which calls back onResp. A successful SendAuth reply whose state equals myuser.wxState takes one
 * of two paths. A "UserLogin" state trades the code for a token through requestAccessToken. A
 * "ReLogin" state asks ServerApi for payment records, which come back on handler as message 122.
 * Each path ends in a toast and finish, a PayRecordDialog, or clearing the ads pref, closing the
 * tracked activities and opening LoginActivity.
 */
package com.brineria.czyyyft.wxapi;

import com.brineria.czyyyft.DataSave;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.czyyyft.BaseActivity;
import com.brineria.czyyyft.LoginActivity;
import com.brineria.czyyyft.application.MyApplication;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import app.common.json.JsonUtils;
import app.pay.dialog.PayRecordDialog;
import app.book.link.LinkRef;
import app.network.api.ServerApi;
import app.core.feature.ui.ToastUtil;
import app.device.AppPrefs;

/**
 * 微信回调调用的Activity
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Static, so it holds the API object of the most recently created instance; onNewIntent uses
     * the one set in onCreate.
     */
    public static IWXAPI wxApi;

    /**
     * Set only in requestAccessToken's success branch, after a reply with a non-null ref.
     */
    public LinkRef tokenInfo;

    /**
     * Runs on the main looper so replies posted from ServerApi can show dialogs and start
     * activities. Message 122 carries an array of records; any other code is treated as failure.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 122) {
                    JSONArray bodyJa = (JSONArray) msg.obj;
                    boolean have = false;
                    if (bodyJa != null) {
                        // Each record is an array of order id and submit flag; the loop stops at
                        // the first record with both positive. For example, [[0,1],[57,1]] sets
                        // have on the second record.
                        for (int i = 0; i < bodyJa.length(); i++) {
                            JSONArray recordJa = bodyJa.optJSONArray(i);
                            int orderId = recordJa.optInt(0, 0);
                            int isSubmit2 = recordJa.optInt(1, 0);
                            if (orderId > 0 && isSubmit2 > 0) {
                                have = true;
                                break;
                            }
                        }
                    }
                    if (have) {
                        new PayRecordDialog(WXEntryActivity.this, bodyJa).showDialog();
                    } else {
                        // Guest path: clears the ads pref, closes the tracked activities and
                        // restarts at LoginActivity.
                        ToastUtil.showMessage("登录成功。您还没有付费，将以访客（Guest）身份使用App。");
                        AppPrefs.setAppAds(getApplicationContext(), "");
                        MyApplication.getInstance().finishAllActivities();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.show("微信获取信息失败。");
                    finish();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument asks the SDK to check the app signature.
        wxApi = WXAPIFactory.createWXAPI(this, DataSave.wx_app_id, true);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        req.getType();
    }

    @Override
    public void onResp(BaseResp resp) {
        // 用户操作成功
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Only ERR_OK results reach this switch; any other errCode skips it and finishes
            // below.
            switch (resp.getType()) {
                case ConstantsAPI.COMMAND_SENDAUTH: {
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    String state = authResp.state;
                    String code = authResp.code;
                    // 是微信授权登录返回
                    if (state.equals(myuser.wxState)) {
                        // "UserLogin" is tested first, so a state containing both markers takes
                        // the token route.
                        if (state.contains("UserLogin")) { // 正常登录微信验证
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("appid", "" + DataSave.wx_app_id);
                            params.addBodyParameter("secret", "" + DataSave.wx_app_secret);
                            params.addBodyParameter("code", "" + code);
                            params.addBodyParameter("grant_type",
                                    "authorization_code");
                            // params carries appid, secret, code and grant_type; the URI is set
                            // inside requestAccessToken.
                            requestAccessToken(params);
                        } else if (state.contains("ReLogin")) {
                            // The reply is expected on handler, where message 122 lists the
                            // payment records.
                            ServerApi.getInstance(handler).findWxPay(code);
                        }
                    } else {
                        ToastUtil.show("微信验证失败。");
                    }
                    return;
                }

                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    ToastUtil.show("分享成功");
                    break;

                default:
                    return;
            }
        }
        // Reached for non-OK results and after a share reply.
        finish();
    }

    /**
     * 用授权码换取微信 access_token
     */
    public final void requestAccessToken(RequestParams params) {
        params.setUri("https://api.weixin.qq.com/sns/oauth2/access_token");
        x.http().post(params, new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // An error reply carries errcode and no openid.
                LinkRef token = result == null ? null : JsonUtils.fromJson(result, LinkRef.class);
                if (token != null && token.getRef() != null) {
                    lastResult = result;
                    tokenInfo = token;
                    ToastUtil.showMessage("微信授权已成功，正在为您跳转...");
                    AppPrefs.setOpenid(getApplicationContext(), tokenInfo.getRef());
                    AppPrefs.setAppAds(getApplicationContext(), "");

                    // The 1500 ms delay keeps this screen and its toast up before every tracked
                    // activity is closed and LoginActivity is started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            MyApplication.getInstance().finishAllActivities();
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }, 1500);
                } else {
                    ToastUtil.show("微信认证失败！");
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                failed = true;
                // Uses the application context from x.app() so the toast still shows after the
                // finish on the next line.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                finish();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request also ends the activity.
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFinished() {
                if (!failed) {
                }
            }

            @Override
            public boolean onCache(String result) {
                // Returning false means a cached result is not used in place of the network reply.
                return false;
            }

            // These fields belong to the anonymous callback, so each call of requestAccessToken
            // gets its own copy.
            private String lastResult = null;
            private boolean failed = false;

        });
    }

}
