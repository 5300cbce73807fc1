/*
 * Shows a dialog with a WeChat QR code so a user can authorize from another device, then returns
 * the resulting authorization code. The constructor inflates the layout and starts the OAuth
 * session right away with the app id and the caller's nonce, timestamp and signature.
 * WXCodeListener receives the QR image, overlays a WeChat logo and displays it. When authorization
 * finishes, the listener dismisses the dialog and passes the error code and auth code to
 * OnCodedlgListener. Any dismissal releases the SDK session. Show sizes the window and makes it
 * visible.
 */
package com.brineria.czyyyft.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.brineria.czyyyft.DataSave;
import com.brineria.czyyyft.R;
import app.device.DeviceUtils;

// 使用微信扫码授权获取用户的授权码
public class CodeDialog {
    //定义对话框
    private final Dialog m_Dialog;
    //对话框显示的内容
    private final View m_View;
    //微信授权码
    private String m_WXCode;
    //ImageView
    private final ImageView m_ivQRCode;
    //进度条
    private final ProgressBar m_pbCode;
    /**
     * Shows "generating" while the QR code loads and a stay-on-this-page hint once it is
     * displayed.
     */
    private final TextView m_tvTitle;
    //上下文对象
    Context m_context;
    //微信认证接口
    private final IDiffDevOAuth m_oauth;

    public interface OnCodedlgListener{
        /**
         * Called after authorization ends, with the SDK's error code and the code it returned.
         */
        void onResult(OAuthErrCode code,String WXcode);
    }

    private final OnCodedlgListener m_listener;

    @SuppressLint("SetTextI18n")
    public CodeDialog(Context context,String nonceStr, String timeStamp, String signature,OnCodedlgListener listener){
        m_context = context;
        m_listener = listener;
        //初始化Dialog
        m_Dialog = new Dialog(m_context, R.style.DialogTools);
        //载入view
        m_View = LayoutInflater.from(m_context).inflate(R.layout.dialog_code, null);
        //找到进度条
        m_pbCode = m_View.findViewById(R.id.pbCode);
        //找到TextView
        m_tvTitle = m_View.findViewById(R.id.tvTitle);
        //找到QRCode
        m_ivQRCode = m_View.findViewById(R.id.ivQRCode);
        m_WXCode = "";
        //DiffDevOAuthFactory.getDiffDevOAuth()是OAuthSDK中的，是这个函数。返回值为IDiffDevOAuth。
        m_oauth = DiffDevOAuthFactory.getDiffDevOAuth();
        // Authorization starts in the constructor, not in Show, so the QR code can arrive before
        // the dialog is on screen. "snsapi_userinfo" is the requested scope.
        m_oauth.auth(DataSave.wx_app_id, "snsapi_userinfo", nonceStr, timeStamp, signature, new WXCodeListener());
        //找到Button
        Button btclose = m_View.findViewById(R.id.btClose);
        //关闭窗口
        btclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_Dialog.isShowing()){
                    m_Dialog.dismiss();
                }
            }
        });

        m_pbCode.setVisibility(View.VISIBLE);
        m_tvTitle.setText("正在生成二维码...");
        // Runs on every dismissal, from the close button or from onAuthFinish. Listeners are
        // removed before stopping, so no further SDK callbacks reach this dialog.
        m_Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //移除所有监听
                m_oauth.removeAllListeners();
                //停止认证
                m_oauth.stopAuth();
                //使用detach即可
                m_oauth.detach();
            }
        });
    }
    //显示对话框
    public  void Show() {
        if (m_Dialog != null && m_Dialog.getWindow() != null){
            WindowManager wm = (WindowManager)this.m_context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            // Fallback width when no WindowManager is available. On a 1080-pixel-wide screen the
            // dialog becomes 972 pixels wide.
            int width = 720;

            if(wm != null) {
                wm.getDefaultDisplay().getMetrics(dm);
                width = dm.widthPixels;
            }
            m_Dialog.getWindow().setContentView(m_View);
            m_Dialog.getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Because the dialog is not cancelable, back and outside taps do nothing. Only the
            // close button or the end of authorization closes it.
            m_Dialog.setCancelable(false);
            // 背景亮度，注意一点是，这个亮度范围在0-1之间,0表示黑暗,1表示明亮
            m_Dialog.getWindow().setDimAmount(0.7f);
            m_Dialog.show();
        }
    }

    private class WXCodeListener implements OAuthListener {
        @Override
        public void onAuthFinish(OAuthErrCode errCode, String authCode)
        {
            m_WXCode = authCode;

            // Dismissing here triggers the dismiss listener, which detaches the SDK, before the
            // result is reported to the caller.
            if (m_Dialog.isShowing()) {
                m_Dialog.dismiss();
            }

            if (m_listener != null){
                m_listener.onResult(errCode,m_WXCode);
            }
        }

        @Override
        public void onAuthGotQrcode(String s, byte[] bytes) {
            //bytes为二维码数据，使用BitmapFactory.decodeByteArray解码就行了。
            if (bytes != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // The decoded QR bitmap and a 400x400 logo go to addWatermark with 0.2. Both
                // inputs are recycled right after the call, and only the returned bitmap is shown.
                Bitmap logoBmp = DeviceUtils.createDrawableBitmap(m_context,R.drawable.ic_wechatg,400,400,true);
                Bitmap qrBitmap = DeviceUtils.addWatermark(bmp, logoBmp, 0.2f);
                bmp.recycle();
                logoBmp.recycle();
                //将码图显示到预制的控件上
                m_ivQRCode.setImageBitmap(qrBitmap);
                //不显示进度条
                m_pbCode.setVisibility(View.GONE);
                // If bytes is null, the progress bar and the "generating" text stay as they are.
                m_tvTitle.setText("扫码完成前请勿退出此页面");
            }
        }

        @Override
        public void onQrcodeScanned() {
            //二维码已经扫描了。
            //提醒用户同意授权
            Toast.makeText(m_context, "请同意微信授权。",
                    Toast.LENGTH_SHORT).show();
        }
    }

}
