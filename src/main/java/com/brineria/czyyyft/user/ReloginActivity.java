/*
 * Shows a login or re-login screen where the user picks WeChat or Alipay, and handles each step's
 * result on the main thread. Server replies from ServerApi arrive in appinfoHandler, keyed by
 * msg.what. Alipay SDK results arrive in aliHandler, posted from a background thread that runs the
 * auth task. The m_fakelogin flag, set from the "logintype" extra in onCreate, decides what a
 * successful authorization does. It either only stores the id locally and restarts LoginActivity,
 * or first asks the server for payment records. onCreate must run before the login button is used,
 * since it creates and registers WXapi.
 */
package com.brineria.czyyyft.user;

import com.brineria.czyyyft.DataSave;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.czyyyft.BaseActivity;
import com.brineria.czyyyft.LoginActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;

import java.util.Map;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import app.pay.dialog.PayRecordDialog;
import app.pay.dialog.QrLoginDialog;
import app.network.api.ServerApi;
import app.core.feature.alipay.AuthResult;
import app.core.feature.ui.ToastUtil;
import app.device.AppPrefs;
import app.device.DeviceUtils;
import com.gyf.immersionbar.ImmersionBar;

@ContentView( R.layout.activity_user_relogin )
public class ReloginActivity extends BaseActivity {
    /**
     * Value of msg.what used when the background auth thread posts the authV2 result map to
     * aliHandler.
     */
    private static final int SDK_AUTH_FLAG = 2;
    private static final int SDK_PAY_FLAG = 1;

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;

    @ViewInject(value = R.id.title_tv)
    private TextView title_tv;

    /**
     * True only when the "logintype" extra equals "1"; it selects the title, the state prefix sent
     * to WeChat, and whether a successful authorization just saves the id or looks up payment
     * records.
     */
    private boolean m_fakelogin;
    @ViewInject(value = R.id.rgLogintype)
    private RadioGroup m_rgLogintype;

    @ViewInject(value = R.id.tvWelcome)
    private TextView tvWelcome;

    @ViewInject(value = R.id.tvPolicy)
    private TextView tvPP;

    @ViewInject(value = R.id.tvInfo)
    private TextView tvInfo;

    @ViewInject(value = R.id.btLogin)
    private Button btLogin;

    @ViewInject(value = R.id.tvCodeLogin)
    private TextView m_tvCodeLogin;

    @ViewInject(value = R.id.btCancel)
    private Button btCancel;

    /**
     * Static, so it is shared by every instance of this activity and rebuilt by each onCreate.
     */
    public static IWXAPI WXapi;
    /**
     * Bound to the main looper so the toasts, dialogs and view updates triggered by ServerApi
     * replies run on the UI thread; positive codes carry a JSONArray in msg.obj, negative codes
     * only select an error toast.
     */
    public Handler appinfoHandler = new Handler( Looper.getMainLooper() ) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage( msg );
            if (null != msg) {
                if (msg.what == 121) {
                    JSONArray jaBook = (JSONArray)msg.obj;
                    if (null != jaBook) {
                        // The summary text is the first cell of the first row.
                        String info = jaBook.optJSONArray( 0 ).optString( 0 );
                        tvInfo.setText( info );
                    } else {
                        ToastUtil.showLong( "解析简要说明失败！" );
                    }
                } else if (msg.what == 122) {
                    JSONArray jaBooks = (JSONArray)msg.obj;
                    boolean info2 = false;
                    // In plain login mode no payment check is made: column 8 of the first row is
                    // stored as the WeChat openid, and the 1500 ms delay lets the toast show
                    // before every activity is finished and LoginActivity restarts.
                    if (m_fakelogin) {
                        if (null != jaBooks && jaBooks.length() > 0) {
                            String openid = jaBooks.optJSONArray( 0 ).optString( 8, "" );
                            ToastUtil.showShort( "微信授权已成功，正在为您跳转..." );
                            AppPrefs.setOpenid( getApplicationContext(), openid );
                            AppPrefs.setAppAds( getApplicationContext(), "" );
                            new Handler().postDelayed( new Runnable() {
                                public void run() {
                                    MyApplication.getInstance().finishAllActivities();
                                    Intent intentLogin = new Intent( getApplicationContext(), LoginActivity.class );
                                    startActivity( intentLogin );
                                }
                            }, 1500 );
                        } else
                            ToastUtil.showShort( "微信授权失败，请重试。" );
                    } else {
                        // A row counts as a payment only when both column 0 and column 1 are
                        // positive, e.g. row [2,5] sets info2 but [0,5] does not; a null or empty
                        // list leaves info2 false and takes the guest path.
                        if (null != jaBooks) {
                            for (int i = 0; i < jaBooks.length(); ++i) {
                                JSONArray jaRow = jaBooks.optJSONArray( i );
                                int btnCode = jaRow.optInt( 0, 0 );
                                int payId = jaRow.optInt( 1, 0 );
                                if (btnCode > 0 && payId > 0) {
                                    info2 = true;
                                    break;
                                }
                            }
                        }
                        // With at least one payment the whole list, not just the matching row,
                        // goes to PayRecordDialog; otherwise the ads preference is cleared and the
                        // app restarts at LoginActivity as a guest.
                        if (info2) {
                            PayRecordDialog prd = new PayRecordDialog( ReloginActivity.this, jaBooks );
                            prd.showDialog();
                        } else {
                            ToastUtil.showShort( "登录成功。您还没有付费，将以访客（Guest）身份使用App。" );
                            AppPrefs.setAppAds( getApplicationContext(), "" );
                            MyApplication.getInstance().finishAllActivities();
                            Intent intentLogin = new Intent( getApplicationContext(), LoginActivity.class );
                            startActivity( intentLogin );
                        }
                    }
                } else if (msg.what == 123) {    // 获取微信二维码信息
                    JSONArray jaBook = (JSONArray)msg.obj;
                    if (null != jaBook) {
                        String imgurl = jaBook.optString( 0 );
                        String imghash = jaBook.optString( 1 );
                        String authState = jaBook.optString( 2 );
                        // Indices 0 to 2 carry the QR image URL, its hash and the auth state; when
                        // the scan succeeds, the returned code is sent to findWxPay, whose reply
                        // comes back to this same handler.
                        QrLoginDialog qrDlg = new QrLoginDialog( ReloginActivity.this, imgurl, imghash, authState, new QrLoginDialog.AuthCallback() {
                            @Override
                            public void onAuthResult(OAuthErrCode loginResult, String wxcode) {
                                if (loginResult == OAuthErrCode.WechatAuth_Err_OK) {
                                    ServerApi.getInstance( appinfoHandler ).findWxPay( wxcode );
                                } else
                                    ToastUtil.showLong( "未正常扫码授权。" );
                            }
                        } );
                        qrDlg.showDialog();
                    } else {
                        ToastUtil.showLong( "解析微信二维码信息失败！" );
                    }
                } else if (msg.what == 124) {    // 发起支付宝登录(从支付宝SDK获取授权码)
                    JSONArray authReply = (JSONArray)msg.obj;
                    String authInfo = authReply.optString( 0, "" );
                    // authV2 blocks until the user finishes in Alipay, so it runs on a new thread
                    // and hands the result map back to the main thread through aliHandler.
                    Runnable authRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造AuthTask 对象
                            AuthTask authTask = new AuthTask( ReloginActivity.this );
                            // 调用授权接口，获取授权结果
                            Map<String, String> result = authTask.authV2( authInfo, true );

                            Message msg = new Message();
                            msg.what = SDK_AUTH_FLAG;
                            msg.obj = result;
                            aliHandler.sendMessage( msg );
                        }
                    };
                    Thread authThread = new Thread( authRunnable );
                    authThread.start();
                } else if (msg.what == 125) {    // 获取支付宝付费信息
                    // Same payment-row test as the WeChat branch, but with no m_fakelogin check,
                    // because aliHandler only asks for Alipay payment info outside plain login
                    // mode.
                    JSONArray jaBooks = (JSONArray)msg.obj;
                    boolean info2 = false;
                    if (null != jaBooks) {
                        for (int i = 0; i < jaBooks.length(); ++i) {
                            JSONArray jaRow = jaBooks.optJSONArray( i );
                            int btnCode = jaRow.optInt( 0, 0 );
                            int payId = jaRow.optInt( 1, 0 );
                            if (btnCode > 0 && payId > 0) {
                                info2 = true;
                                break;
                            }
                        }
                    }
                    if (info2) {
                        PayRecordDialog prd = new PayRecordDialog( ReloginActivity.this, jaBooks );
                        prd.showDialog();
                    } else {
                        ToastUtil.showShort( "登录成功。您还没有付费，将以访客（Guest）身份使用App。" );
                        AppPrefs.setAppAds( getApplicationContext(), "" );
                        MyApplication.getInstance().finishAllActivities();
                        Intent intentLogin = new Intent( getApplicationContext(), LoginActivity.class );
                        startActivity( intentLogin );
                    }
                } else {
                    // Each known negative code gets its own failure message; any other code,
                    // positive or negative, falls back to the generic communication error.
                    String warning;
                    if (msg.what == -121) {
                        warning = "获取简要说明失败！";
                    } else if (msg.what == -122) {
                        warning = "微信获取付费信息失败。";
                    } else if (msg.what == -125) {
                        warning = "支付宝获取付费信息失败。";
                    } else if (msg.what == -123) {
                        warning = "获取微信二维码信息失败！";
                    } else if (msg.what == -124) {
                        warning = "获取支付宝授权信息失败！";
                    } else {
                        warning = "服务器通信失败！";
                    }
                    ToastUtil.showLong( warning );
                }
            }
        }
    };

    /**
     * Returns false and toasts the reason when WeChat is missing or reports an API level below
     * OPENID_SUPPORTED_SDK_INT; true means a SendAuth request may be sent.
     */
    private static boolean isWXAppInstalledAndSupported(IWXAPI api) {
        boolean bIsWXAppInstalledAndSupported = true;

        if (!api.isWXAppInstalled()) {
            ToastUtil.showLong( "微信客户端未安装，请确认" );
            bIsWXAppInstalledAndSupported = false;
        } else if (api.getWXAppSupportAPI() < Build.OPENID_SUPPORTED_SDK_INT) {
            ToastUtil.showLong( "您的微信版本过低，不支持微信扫码登录，请安装或升级微信版本。" );
            bIsWXAppInstalledAndSupported = false;
        }

        return bIsWXAppInstalledAndSupported;
    }

    /**
     * Only handles SDK_AUTH_FLAG messages; any other what value is ignored.
     */
    private final Handler aliHandler = new Handler( Looper.getMainLooper() ) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_AUTH_FLAG) {
                AuthResult authResult = new AuthResult( (Map<String, String>)msg.obj, true );
                String resultStatus = authResult.getResultStatus();
                // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                if (TextUtils.equals( resultStatus, "9000" ) && TextUtils.equals( authResult.getResultCode(), "200" )) {
                    // 提取auth_code信息等
                    Uri callbackUri = Uri.parse( "https://xxx.yyy.com?" + authResult.getResult() );
                    String alipay_open_id = callbackUri.getQueryParameter( "user_id" );
                    String authcode = callbackUri.getQueryParameter( "auth_code" );
                    ToastUtil.showLong( "支付宝授权已成功，正在为您跳转..." );

                    // Plain login keeps only the Alipay user id and restarts after the same 1500
                    // ms delay as the WeChat path; re-login sends both values to findAliPay, whose
                    // reply reaches appinfoHandler.
                    if (m_fakelogin) {
                        AppPrefs.setAliuserid( getApplicationContext(), alipay_open_id );
                        AppPrefs.setAppAds( getApplicationContext(), "" );
                        new Handler().postDelayed( new Runnable() {
                            public void run() {
                                MyApplication.getInstance().finishAllActivities();
                                Intent intentLogin = new Intent( getApplicationContext(), LoginActivity.class );
                                startActivity( intentLogin );
                            }
                        }, 1500 );

                    } else
                        ServerApi.getInstance( appinfoHandler ).findAliPay( alipay_open_id, authcode );
                } else {
                    // 其他状态值则为授权失败
                    ToastUtil.showLong( "支付宝未能正常授权！" );
                }
            }
        }
    };

    @Override
    public void initImmersionBar() {
        // The toolbar is padded below the status bar, and dark status-bar text keeps it readable
        // on a light background.
        ImmersionBar bar = ImmersionBar.with( this );
        bar.titleBar( R.id.toolbar );
        bar.statusBarDarkFont( true ); // 沉浸状态栏 状态文字颜色（深色字体用True）
        bar.init();
    }

    @Override
    public void initView() {
        super.initView();

        tvWelcome.setText( "欢迎使用" + getString( R.string.app_name ) + "。" );

        tvPP.getPaint().setAntiAlias( true ); // 抗锯齿
        SpannableString sp = new SpannableString( "您可以阅读完整版用户协议和隐私政策" );
        // The offsets index the 17-character text: 8 to 12 and 13 to 17 are end-exclusive, so each
        // covers the four characters of one document name; changing the text means moving all four
        // spans.
        sp.setSpan( new StyleSpan( Typeface.BOLD ), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ); // 字体加粗
        sp.setSpan( new StyleSpan( Typeface.BOLD ), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ); // 字体加粗
        sp.setSpan( new PolicyLinkSpan( 1 ), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ); // 用户协议显示
        sp.setSpan( new PolicyLinkSpan( 2 ), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ); // 隐私政策显示
        tvPP.setText( sp );
        // ClickableSpan only receives taps when LinkMovementMethod is set, and the transparent
        // highlight hides the press colour on the span.
        tvPP.setMovementMethod( LinkMovementMethod.getInstance() );
        tvPP.setHighlightColor( getResources().getColor( android.R.color.transparent ) );

        btLogin.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prefix records which flow started the request, and eight random characters
                // are appended; SendAuth echoes the state back in its response.
                if (m_fakelogin)
                    myuser.wxState = "UserLogin" + DeviceUtils.randomAlphanumeric( 8 );
                else
                    myuser.wxState = "ReLogin" + DeviceUtils.randomAlphanumeric( 8 );
                if (m_rgLogintype.getCheckedRadioButtonId() == R.id.rbWX) {
                    // The current user id is kept before a new account logs in.
                    myuser.oldUserId = myuser.userId;
                    dialog = showWaitDialog( "正在打开微信...", true, null );

                    // The wait dialog goes once the request is sent, or once the check has said why
                    // it cannot be.
                    if (isWXAppInstalledAndSupported( WXapi )) {
                        // snsapi_userinfo asks WeChat for a code that allows reading the user's
                        // profile, not only the openid.
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = myuser.wxState;
                        WXapi.sendReq( req );
                    }
                    if (null != dialog && dialog.isShowing())
                        dialog.dismiss();
                } else if (m_rgLogintype.getCheckedRadioButtonId() == R.id.rbALI) {
                    myuser.oldUserId = myuser.userId;
                    // Alipay first needs auth info from the server, which arrives in
                    // appinfoHandler and starts the SDK call.
                    ServerApi.getInstance( appinfoHandler ).loadAliPayAuth();
                } else {
                    ToastUtil.showLong( "请选择登录方式。" );
                }
            }
        } );
        // Rejecting exits the whole application rather than just closing this screen.
        btCancel.setText( "拒绝并退出" );
        btCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().exit();
            }
        } );

        // The QR-code link starts hidden and is only shown while WeChat is the checked login type.
        m_tvCodeLogin.setVisibility( View.INVISIBLE );
        m_tvCodeLogin.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while Alipay is selected do nothing.
                if (m_rgLogintype.getCheckedRadioButtonId() == R.id.rbWX)
                    ServerApi.getInstance( appinfoHandler ).loadWxQrCode();
            }
        } );
        m_rgLogintype.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                m_tvCodeLogin.setVisibility( checkedId == R.id.rbWX ? View.VISIBLE : View.INVISIBLE );
            }
        } );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        String loginType = getIntent().getStringExtra( "logintype" );
        // Any value other than "1", including a missing extra, means re-login.
        m_fakelogin = "1".equals( loginType );
        if (m_fakelogin)
            title_tv.setText( "登录" );
        else
            title_tv.setText( "重新登录" );
        // Requests the summary text shown in tvInfo.
        ServerApi.getInstance( appinfoHandler ).loadAppInfo();

        // 微信登录
        WXapi = WXAPIFactory.createWXAPI( this, DataSave.wx_app_id, true );
        // The app id must be registered before sendReq can reach WeChat.
        WXapi.registerApp( DataSave.wx_app_id );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setListener() {
        super.setListener();
        // The back arrow only closes this activity; the app keeps running.
        left_ll.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        } );
    }

    // 自定义ClickableSpan类：设置点击、颜色、下划线
    public class PolicyLinkSpan extends ClickableSpan {
        public final int linkType; // 1: 用户协议, 2: 隐私政策

        public PolicyLinkSpan(int linkType) {
            this.linkType = linkType;
        }

        @Override
        public void onClick(View widget) { // 点击事件
            // Any linkType other than 1 or 2 makes the click do nothing.
            if (linkType == 1)
                startActivity( new Intent( ReloginActivity.this, UserXieyiActivity.class ) );
            else if (linkType == 2)
                startActivity( new Intent( ReloginActivity.this, UserYinsiActivity.class ) );
        }

        @Override
        public void updateDrawState(TextPaint ds) { // 显示样式
            // super applies the default link styling first, and the colour and underline set next
            // override it.
            super.updateDrawState( ds );
            ds.setColor( getResources().getColor( R.color.colorlink ) ); // 设置文本颜色
            ds.setUnderlineText( true ); // 设置下划线
        }
    }

}
