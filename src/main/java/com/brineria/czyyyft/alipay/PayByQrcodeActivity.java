/*
 * Shows a WeChat QR code and an Alipay QR code for paying for the current book, then lets the user
 * check each payment. onCreate reuses the bitmaps and trade numbers cached on myuser when they
 * match this user and book and are recent. Otherwise it requests the WeChat code, and that handler
 * then requests the Alipay code, so the two requests run one after the other. The two buttons wait
 * two seconds and then query payment status by trade number. The result handlers mark the book
 * active and send the user back to the login screen, sometimes through a store-review dialog that
 * onResume completes through a saved flag.
 */
package com.brineria.czyyyft.alipay;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.czyyyft.BaseActivity;
import com.brineria.czyyyft.LoginActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import app.book.row.Row;
import app.network.api.ServerApi;
import app.core.feature.ui.DialogFactory;
import app.core.feature.ui.ToastUtil;
import app.device.AppPrefs;
import app.device.DeviceUtils;
import app.common.json.JsonUtils;
import com.gyf.immersionbar.ImmersionBar;
import app.utils.qrcode.QrCodeUtils;

@ContentView(R.layout.activity_pay_by_qcode)
public class PayByQrcodeActivity extends BaseActivity {

    @ViewInject(R.id.left_ll) public LinearLayout left_ll;
    @ViewInject(R.id.title_tv) private TextView title_tv;
    @ViewInject(R.id.iv) private ImageView iv;
    @ViewInject(R.id.iv2) private ImageView iv2;
    @ViewInject(R.id.bt1) private Button bt1;
    @ViewInject(R.id.bt2) private Button bt2;

    /**
     * Book price key from the stored book Row, passed to both QR requests; it is only set on the
     * non-cached path, which is also the only path that sends requests.
     */
    private String m_saleprice;
    /**
     * Wait dialog shared by both buttons; a second click replaces the reference, so the earlier
     * runnable dismisses whichever dialog is current.
     */
    private Dialog dialog2;

    /**
     * After retDelayNum milliseconds, clears the ads preference, finishes every activity
     * MyApplication tracks and starts LoginActivity. The handler binds to the calling thread's
     * looper, and every caller here runs on the main thread.
     */
    private void gotoLoginActivity(int retDelayNum) {
        new Handler().postDelayed(new Runnable() {
            public void run() {

                AppPrefs.setAppAds(PayByQrcodeActivity.this,"");
                MyApplication.getInstance().finishAllActivities();
                Intent localIntent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(localIntent);
            }
        }, retDelayNum);
    }

    /**
     * Pads the toolbar under the status bar and uses dark status-bar icons to suit a light title
     * area.
     */
    @Override
    public void initImmersionBar() {
            ImmersionBar localImmersionBar = ImmersionBar.with(this);
            localImmersionBar.titleBar(R.id.toolbar);
            localImmersionBar.statusBarDarkFont(true);
            localImmersionBar.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.title_tv.setText("扫描二维码支付");

        long currentTime = System.currentTimeMillis();
        boolean isNotExpired = false;
        // Tag that marks trade numbers made for this user and book; with userId 7 and curBook 3 it
        // is "U7B3A", and both cached trade numbers must contain it.
        String idcode = "U" + myuser.userId + "B" + myuser.curBook + "A";
        // Reuse both cached QR codes if they belong to this user and are younger than 1.5 hours
        if (!TextUtils.isEmpty(myuser.wxTradeNo) && myuser.wxTradeNo.contains(idcode) && !TextUtils.isEmpty(myuser.aliTradeNo) && myuser.aliTradeNo.contains(idcode) && myuser.background!=null && myuser.cover!=null
                && currentTime - myuser.lastTime < 1000*3600*1.5){
            // The limit 1000*3600*1.5 is 5,400,000 ms, compared as a double. lastTime is stamped
            // by whichever code succeeded last, so an older first code can be reused slightly past
            // the limit.
            isNotExpired = true;
        }

        if(isNotExpired){
            iv.setImageBitmap(myuser.background);
            iv2.setImageBitmap(myuser.cover);
        }else{
            // Only the WeChat code is requested here; payHandler2 issues the Alipay request once
            // the WeChat reply arrives.
            m_saleprice = JsonUtils.fromJson(AppPrefs.getBook(PayByQrcodeActivity.this), Row.class)
                    .getKey();
            ServerApi.getInstance(payHandler2)
                    .requestWxPayCode(myuser.curBook,m_saleprice);
        }
    }

    /**
     * Handles the WeChat code reply (what 112), an array of [errCode, errMsg, tradeNo, codeUrl].
     * The trade number is stored even when the call failed, becoming "" if absent. The Alipay
     * request follows for any 112 message, even a null array, but any other what shows an error
     * toast and ends the chain.
     */
    public Handler payHandler2 = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            if (paramMessage != null) {
                if (paramMessage.what == 112) {
                    JSONArray jsonArray = (JSONArray) paramMessage.obj;
                    if (jsonArray!=null) {
                        int errCode = jsonArray.optInt(0, -1);
                        String errMsg = jsonArray.optString(1, "");
                        myuser.wxTradeNo = jsonArray.optString(2,"");
                        String codeUrl = jsonArray.optString(3,"");

                        if (errCode==0 && errMsg.equalsIgnoreCase("success") ) {
                            // Draws a 300 px black QR code of codeUrl, passing the WeChat icon
                            // bitmap to the generator.
                            Bitmap imgbitmap = QrCodeUtils.createQRCode(codeUrl, 300, Color.BLACK
                                    , BitmapFactory.decodeResource(getResources(), R.mipmap.wx_icon));
                            iv.setImageBitmap(imgbitmap);

                            // Caches the bitmap and time on myuser so a later onCreate can skip
                            // both requests.
                            myuser.background = imgbitmap;
                            myuser.lastTime = System.currentTimeMillis();
                        }
                    }

                    ServerApi.getInstance(payHandler)
                            .requestAliPayCode(myuser.curBook, m_saleprice);
                } else {
                    ToastUtil.showShort("微信二维码生成异常！");
                }
            }
        }
    };

    /**
     * Handles the Alipay code reply (what 113) with the same array layout as payHandler2; it is
     * the last step of the request chain and triggers nothing further.
     */
    public Handler payHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            if (paramMessage != null) {
                if (paramMessage.what == 113) {
                    JSONArray jsonArray = (JSONArray) paramMessage.obj;
                    if (jsonArray!=null) {
                        int errCode = jsonArray.optInt(0, -1);
                        String errMsg = jsonArray.optString(1, "");

                        myuser.aliTradeNo = jsonArray.optString(2,"");
                        String codeUrl = jsonArray.optString(3,"");

                        if (errCode==0 && errMsg.equalsIgnoreCase("success") ) {
                            Bitmap imgbitmap = QrCodeUtils.createQRCode(codeUrl, 300, Color.BLACK
                                    , BitmapFactory.decodeResource(getResources(), R.mipmap.fb_icon));
                            iv2.setImageBitmap(imgbitmap);

                            myuser.cover = imgbitmap;
                            myuser.lastTime = System.currentTimeMillis();
                        }
                    }
                } else {
                    ToastUtil.showShort("支付宝二维码生成异常！");
                }
            }
        }
    };

    /**
     * Handles the WeChat payment query (what 114), an array of [status, notifyType, notifyTitle,
     * notifyUrl]. Only the exact, case-sensitive status "SUCCESS" activates the book. A null array
     * and a failed status both go to login after 2000 ms. Other what values only show a toast and
     * leave the screen open.
     */
    public Handler activeHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            if (paramMessage != null) {
                if (paramMessage.what == 114) {
                    JSONArray obj = (JSONArray) paramMessage.obj;
                    if (obj==null){
                        ToastUtil.showLong("支付未成功，请稍后再试。");
                        gotoLoginActivity(2000);
                        return;
                    }
                    String errCode = obj.optString(0, "");
                    int notifyType = obj.optInt(1, 0);
                    String notifyTitle = obj.optString(2, "");
                    String notifyUrl = obj.optString(3, "");

                    if (errCode.equals("SUCCESS")) {
                        // Book status "1" records activation in preferences before any navigation
                        // happens.
                        AppPrefs.setBookStatus(PayByQrcodeActivity.this,"1");
                        ToastUtil.showLong("已成功激活，感谢您的使用！");
                        // With notifyType 1 and a non-empty title and url, the dialog takes over
                        // navigation and the early return skips the 2000 ms login jump.
                        if(notifyType==1 && !TextUtils.isEmpty(notifyTitle) && !TextUtils.isEmpty(notifyUrl)){

                            String[] btnTitleArr = new String[]{"取消","去商店好评"};
                            // Button index 1 (the store-review title) sets the ShouldGoLogin flag
                            // and opens the app market, so onResume sends the user to login when
                            // they come back. Index 0 or cancelling the dialog goes to login after
                            // 1000 ms.
                            DialogFactory.createAlertDialog(PayByQrcodeActivity.this, notifyTitle, notifyUrl
                                    , btnTitleArr, new DialogFactory.DialogCallback() {

                                        @Override
                                        public void onButtonClicked(Dialog dialog, int actionId, Object data) {
                                            if(actionId==1){
                                                AppPrefs.setShouldGoLogin(PayByQrcodeActivity.this,1);
                                                DeviceUtils.openAppMarket(PayByQrcodeActivity.this);
                                            }else{
                                                gotoLoginActivity(1000);
                                            }
                                        }

                                        @Override
                                        public void onCancelDialog(Dialog dialog, Object data) {
                                            gotoLoginActivity(1000);
                                        }
                                    }, false, true, null);
                            return;
                        }
                    } else{
                        ToastUtil.showLong("支付未成功，请稍后再试。");
                    }

                    gotoLoginActivity(2000);
                } else {
                    ToastUtil.showLong("未支付或系统延迟请稍后重试！");
                }
            }
        }
    };

    /**
     * Same flow as activeHandler for the Alipay query (what 115), except that "TRADE_SUCCESS",
     * "TRADE_FINISHED" or "SUCCESS" each count as paid.
     */
    public Handler activeHandler3 = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
            if (paramMessage != null) {
                if (paramMessage.what == 115) {
                    JSONArray obj = (JSONArray) paramMessage.obj;
                    if (obj==null){
                        ToastUtil.showLong("支付未成功，请稍后再试。");
                        gotoLoginActivity(2000);
                        return;
                    }
                    String errCode = obj.optString(0, "");
                    int notifyType = obj.optInt(1, 0);
                    String notifyTitle = obj.optString(2, "");
                    String notifyUrl = obj.optString(3, "");

                    if (errCode.equals("TRADE_SUCCESS") || errCode.equals("TRADE_FINISHED") || errCode.equals("SUCCESS")) {
                        AppPrefs.setBookStatus(PayByQrcodeActivity.this,"1");
                        ToastUtil.showLong("已成功激活，感谢您的使用！");
                        if(notifyType==1 && !TextUtils.isEmpty(notifyTitle) && !TextUtils.isEmpty(notifyUrl)){

                            String[] btnTitleArr = new String[]{"取消","去商店好评"};
                            // Same button handling as the WeChat dialog: index 1 sets the flag and
                            // opens the market, and anything else returns to login.
                            DialogFactory.createAlertDialog(PayByQrcodeActivity.this, notifyTitle, notifyUrl
                                    , btnTitleArr, new DialogFactory.DialogCallback() {

                                        @Override
                                        public void onButtonClicked(Dialog dialog, int actionId, Object data) {
                                            if(actionId==1){
                                                AppPrefs.setShouldGoLogin(PayByQrcodeActivity.this,1);
                                                DeviceUtils.openAppMarket(PayByQrcodeActivity.this);
                                            }else{
                                                gotoLoginActivity(1000);
                                            }
                                        }

                                        @Override
                                        public void onCancelDialog(Dialog dialog, Object data) {
                                            gotoLoginActivity(1000);
                                        }
                                    }, false, true, null);
                            return;
                        }
                    } else{
                        ToastUtil.showLong("支付未成功，请稍后再试。");
                    }
                    gotoLoginActivity(2000);
                } else {
                    ToastUtil.showLong("未支付或系统延迟请稍后重试！");
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The flag is set when the user left for the app market from the review dialog. It is not
        // cleared here, so every later resume of this screen also goes to login.
        if(AppPrefs.getShouldGoLogin(PayByQrcodeActivity.this)==1){
            gotoLoginActivity(1000);
        }
    }

    public void setListener() {
        super.setListener();
        this.left_ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                finish();
            }
        });
        // An empty trade number, for example "" after a failed code reply, only shows the
        // no-payment toast. Otherwise the query waits 2000 ms behind a wait dialog and reads
        // myuser.wxTradeNo again when it fires, not the value checked here.
        this.bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {

                String Out_trade_no = myuser.wxTradeNo;
                if(Out_trade_no!=null && Out_trade_no.length()>0){

                    dialog2 = showWaitDialog("支付结果确认中...", false, null);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(dialog2!=null && dialog2.isShowing()){
                                dialog2.dismiss();
                            }
                            ServerApi.getInstance(activeHandler)
                                    .queryWxPayByTrade(myuser.curBook, myuser.wxTradeNo);
                        }
                    }, 2000);
                }else {
                    ToastUtil.showShort("没有付款信息！");
                }
            }
        });

        // Alipay counterpart of bt1: it checks aliTradeNo, waits the same 2000 ms and sends the
        // query result to activeHandler3.
        this.bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {

                String Out_trade_no = myuser.aliTradeNo;
                if(Out_trade_no!=null && Out_trade_no.length()>0){

                    dialog2 = showWaitDialog("支付结果确认中...", false, null);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(dialog2!=null && dialog2.isShowing()){
                                dialog2.dismiss();
                            }
                            ServerApi.getInstance(activeHandler3)
                                    .queryAliPayByTrade(myuser.curBook, myuser.aliTradeNo);
                        }
                    }, 2000);
                }else {
                    ToastUtil.showShort("没有付款信息！");
                }
            }
        });
    }
}
