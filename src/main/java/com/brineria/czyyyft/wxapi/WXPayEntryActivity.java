/*
 * Handles WeChat payment results. onCreate shows the pay_result layout and passes the intent to
 * IWXAPI, and onResp acts on one type only. A non-zero errCode simply finishes. Success shows a
 * wait dialog, and after a delay either asks the user whether payment finished or queries the
 * server, whose reply arrives on handler as message 107. The handler saves the activation state,
 * may offer a store review, and leaves through exitToLoginAfter. onResume completes that exit when
 * the review button set the ShouldGoLogin flag before the market was opened.
 */
package com.brineria.czyyyft.wxapi;

import com.brineria.czyyyft.DataSave;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.czyyyft.LoginActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.alipay.PayDemoActivity;
import com.brineria.czyyyft.application.MyApplication;

import org.json.JSONArray;

import app.network.api.ServerApi;
import app.core.feature.ui.DialogFactory;
import app.core.feature.ui.GenericDialog;
import app.core.feature.ui.ToastUtil;
import app.device.AppPrefs;
import app.device.DeviceUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {


    /**
     * Wait dialog shown while the result is confirmed; the delayed runnables read it through
     * getPendingDialog.
     */
    public Dialog pendingDialog;
    /**
     * Last wait dialog built by showLoadingDialog, reused while it is still showing.
     */
    public Dialog loadingDialog;

    public IWXAPI api;

    /**
     * Message 107 carries an array of pattern, effective flag, title and remark. Any other code
     * only toasts and leaves the activity open.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 107) {
                    JSONArray bodyJa = (JSONArray) msg.obj;
                    boolean have = false;
                    String title = "";
                    String remark = "";
                    boolean isEffective = false;
                    if (bodyJa != null) {
                        String pattern = bodyJa.optString(0, "");
                        int isEffective2 = bodyJa.optInt(1, 0);
                        title = bodyJa.optString(2, "");
                        remark = bodyJa.optString(3, "");
                        // Only an exact "SUCCESS" counts; the book status is saved as "1" before
                        // any dialog appears.
                        if (pattern.equals("SUCCESS")) {
                            have = true;
                            // 保存激活状态
                            AppPrefs.setBookStatus(WXPayEntryActivity.this, "1");
                            ToastUtil.showMessage("已成功激活，感谢您的使用！");
                        }
                        // Only a value of exactly 1 turns on the review prompt; 2 or -1 do not.
                        if (isEffective2 == 1) {
                            isEffective = true;
                        }
                    }
                    if (have) {
                        // 显示提示窗口
                        if (isEffective && !TextUtils.isEmpty(title) && !TextUtils
                                .isEmpty(remark)) {
                            String[] buttons = {"取消", "去商店好评"};
                            DialogFactory.createAlertDialog(WXPayEntryActivity.this, title, remark, buttons,
                                    new DialogFactory.DialogCallback() {
                                        @Override
                                        public void onButtonClicked(Dialog dialog, int which,
                                                                    Object obj) {
                                            // Button 1 is the store review: it sets ShouldGoLogin
                                            // to 1 and opens the market, and onResume finishes the
                                            // exit on return. Button 0 or a cancel exits after
                                            // 1000 ms.
                                            if (which == 1) {
                                                AppPrefs.setShouldGoLogin(WXPayEntryActivity.this,
                                                        1);
                                                DeviceUtils.openAppMarket(WXPayEntryActivity.this);
                                            } else {
                                                exitToLogin(WXPayEntryActivity.this, 1000);
                                            }
                                        }

                                        @Override
                                        public void onCancelDialog(Dialog dialog, Object obj) {
                                            exitToLogin(WXPayEntryActivity.this, 1000);
                                        }

                                    }, false, true, null);
                        } else {
                            exitToLogin(WXPayEntryActivity.this, 2000);
                        }
                    } else {
                        // A non-"SUCCESS" pattern still leaves for the login screen, after 2500
                        // ms.
                        ToastUtil.showMessage("支付出现问题，请稍后再试。");
                        exitToLogin(WXPayEntryActivity.this, 2500);
                    }
                } else {
                    ToastUtil.showMessage("支付返回数据出错，请稍后再试。");
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_result);

        api = WXAPIFactory.createWXAPI(this, DataSave.wx_app_id);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other type falls through and the activity stays open.
        if (resp.getType() == 5) {
            // 支付回调，errCode 为 0 表示支付成功
            if (resp.errCode != 0) {
                // Any non-zero errCode just closes this screen.
                finish();
            }else{ // 成功
                // autoScroll chooses between asking the user after 3000 ms and querying the server
                // after 2000 ms.
                if (MyApplication.user.autoScroll) {
                    pendingDialog = showLoadingDialog("支付结果确认中...", false, null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The wait dialog is dismissed only if it exists and is still showing.
                            if (getPendingDialog(WXPayEntryActivity.this) != null
                                    && getPendingDialog(WXPayEntryActivity.this).isShowing()) {
                                getPendingDialog(WXPayEntryActivity.this).dismiss();
                            }
                            GenericDialog
                                    .createDefault(WXPayEntryActivity.this,
                                            "支付结果确认", "是否完成了支付？", null,
                                            "是",
                                            new DialogInterface.OnClickListener() { // 是
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // "是" opens PayDemoActivity and finishes; "否"
                                                    // dismisses the dialog and finishes.
                                                    Intent intent = new Intent(
                                                            WXPayEntryActivity.this,
                                                            PayDemoActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }, "否",
                                            new DialogInterface.OnClickListener() { // 关闭
                                                @Override
                                                public void onClick(final DialogInterface dialog,
                                                                    final int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            }).show();
                        }
                    }, 3000);
                } else {
                    // 直接调用服务端查询
                    pendingDialog = showLoadingDialog("支付结果确认中...", false, null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getPendingDialog(WXPayEntryActivity.this) != null
                                    && getPendingDialog(WXPayEntryActivity.this).isShowing()) {
                                getPendingDialog(WXPayEntryActivity.this).dismiss();
                            }
                            // Queries by MyApplication.user.curBook; the reply reaches handler as
                            // message 107.
                            ServerApi.getInstance(handler).queryWxPay(
                                    MyApplication.user.curBook);
                        }
                    }, 2000);
                }
            }
        }

    }


    /**
     * Static helpers that only delegate to the instance's delay method and field.
     */
    public static void exitToLogin(WXPayEntryActivity obj, int obj1) {
        obj.exitToLoginAfter(obj1);
    }

    public static Dialog getPendingDialog(WXPayEntryActivity obj) {
        return obj.pendingDialog;
    }

    public void onResume() {
        super.onResume();
        // 从应用商店返回后进入登录页
        if (AppPrefs.getShouldGoLogin(this) == 1) {
            exitToLoginAfter(1000);
        }
    }

    public Dialog showLoadingDialog(String message, boolean stopVisible, Object obj) {
        // A new dialog is built only when none exists or the last one is hidden; otherwise the
        // showing one is returned and the new message is ignored.
        if (null == loadingDialog || !loadingDialog.isShowing()) {
            loadingDialog = DialogFactory.createWaitDialog(WXPayEntryActivity.this, message,
                    new DialogFactory.DialogCallback() {

                        @Override
                        public void onButtonClicked(Dialog dialog, int what, Object obj) {
                        }

                        @Override
                        public void onCancelDialog(Dialog dialog, Object obj) {
                        }
                    }, stopVisible, obj);
        }
        return loadingDialog;
    }

    public final void exitToLoginAfter(int millis) {
        // new Handler() binds to the calling thread's looper. After millis it clears the ads pref,
        // closes the tracked activities, finishes this one and starts LoginActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppPrefs.setAppAds(WXPayEntryActivity.this, "");
                MyApplication.getInstance().finishAllActivities();
                finish();
                Intent intent = new Intent(getApplicationContext(),
                        LoginActivity.class);
                startActivity(intent);
            }
        }, millis);
    }
}
