/*
 * Shows a WeChat QR-code login dialog and reports the OAuth result to the caller. The constructor
 * inflates the layout and starts the diffdev OAuth request at once, so the code image may arrive
 * before showDialog is called. QrAuthListener replaces the spinner with the watermarked QR image
 * and prompts the user once the code is scanned. On finish it dismisses the dialog, then forwards
 * the error and auth codes to AuthCallback. Each dismissal runs the listener that tears down the
 * OAuth session.
 */
package app.pay.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brineria.czyyyft.DataSave;
import app.device.DeviceUtils;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.brineria.czyyyft.R;

public class QrLoginDialog {
    public Context context;
    public final Dialog dialog;
    public final View contentView;
    public final IDiffDevOAuth oauth;
    public final ImageView qrImageView;
    public final ProgressBar progressBar;
    public final TextView titleView;
    public final AuthCallback callback;
    public String qrContent;

    // UI回调接口
    public interface AuthCallback {
        /**
         * Called from onAuthFinish after dismissal, with the SDK error code and the auth code.
         */
        void onAuthResult(OAuthErrCode errCode, String authCode);
    }

    @SuppressLint("InflateParams")
    public QrLoginDialog(Context context, String noncestr,
                         String timestamp, String signature, AuthCallback callback) {
        this.context = context;
        this.callback = callback;
        // 1. 初始化对话框
        dialog = new Dialog(context, R.style.DialogTools);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_code, null);

        // 2. 获取UI组件
        progressBar = contentView.findViewById(R.id.pbCode);
        titleView = contentView.findViewById(R.id.tvTitle);
        qrImageView = contentView.findViewById(R.id.ivQRCode);
        qrContent = "";

        // 3. 初始化微信SDK
        oauth = DiffDevOAuthFactory.getDiffDevOAuth();
        // Starts auth with the snsapi_userinfo scope; results arrive through QrAuthListener.
        oauth.auth(DataSave.wx_app_id, "snsapi_userinfo", noncestr, timestamp, signature, new QrAuthListener());

        Button btClose = contentView.findViewById(R.id.btClose);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // The loading state remains until onAuthGotQrcode receives non-null bytes.
        progressBar.setVisibility(View.VISIBLE);
        titleView.setText("正在生成二维码...");

        // 4. 设置生命周期清理
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                oauth.removeAllListeners();
                oauth.stopAuth();
                oauth.detach();
            }
        });
    }

    /**
     * 显示基础扫码对话框
     */
    public void showDialog() {
        if (dialog == null || dialog.getWindow() == null) return;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        // Falls back to 720 pixels when there is no window service; the dialog spans 0.9 of the
        // width, so 1080 becomes 972.
        int screenWidth = 720;
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displaysMetrics);
            screenWidth = displaysMetrics.widthPixels;
        }
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setLayout((int) (0.9 * screenWidth), WindowManager.LayoutParams.WRAP_CONTENT);
        // Back presses and outside taps cannot close it, so only the close button or a finished
        // auth dismiss it.
        dialog.setCancelable(false);
        dialog.getWindow().setDimAmount(0.7f);
        dialog.show();
    }

    public class QrAuthListener implements OAuthListener {
        @Override
        public void onAuthFinish(OAuthErrCode errCode, String authCode) {
            qrContent = authCode;
            // Dismissing here runs the OAuth teardown before the caller is notified; with no
            // callback, the result is only stored.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (callback != null) {
                callback.onAuthResult(errCode, qrContent);
            }
        }

        @Override
        public void onAuthGotQrcode(String s, byte[] bytes) {
            if (bytes != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // Draws the WeChat icon at 400 by 400 and overlays it on the QR image with a 0.2
                // factor.
                Bitmap wechat = DeviceUtils.createDrawableBitmap(context, R.drawable.ic_wechatg, 400, 400, true);
                Bitmap watermarkedBitmap = DeviceUtils.addWatermark(bitmap, wechat, 0.2f);
                // Both source bitmaps are recycled after addWatermark returns; only its result is
                // displayed.
                bitmap.recycle();
                wechat.recycle();
                qrImageView.setImageBitmap(watermarkedBitmap);
                progressBar.setVisibility(View.GONE);
                titleView.setText("扫码完成前请勿退出此页面");
            }
        }

        @Override
        public void onQrcodeScanned() {
            // Asks the user to approve the WeChat authorization after scanning.
            Toast.makeText(context,"请同意微信授权。",Toast.LENGTH_SHORT).show();
        }
    }
}
