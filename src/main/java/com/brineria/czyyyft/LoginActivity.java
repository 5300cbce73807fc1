/*
 * Runs the app's start-up sign-in and brings the user to the main screen. The chain runs on
 * main-thread Handlers: each ServerApi request names the Handler that gets its reply, and that
 * Handler starts the next request. initData runs twice. The first pass signs the device in (reply
 * 97) and sets signedIn. The second pass either restores or registers an old user and loads that
 * user's book, status and app version (replies 22 or 12, then 1, 14 and 16), or loads the current
 * book's info directly (reply 102) and may offer an APK update to download and install. The shared
 * fields book, userInfo, myuser and the inherited dialog carry state from one reply to the next.
 */
package com.brineria.czyyyft;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brineria.czyyyft.application.MyApplication;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import app.common.json.JsonUtils;
import app.book.row.Row;
import app.device.AppPrefs;
import app.device.DeviceUtils;
import app.device.FileDownloadTask;
import app.pay.dialog.EnabledFlag;
import app.pay.dialog.LoginInfo;
import app.pay.dialog.ScanResult;
import app.network.api.ServerApi;
import app.core.feature.ui.GenericDialog;
import app.core.feature.ui.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Login screen whose layout is injected by xUtils; the annotated views below are bound from that
 * layout before they are used.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    /**
     * Image options for book_img: the picture is scaled with CENTER_INSIDE, and the launcher icon
     * is shown if loading fails.
     */
    private ImageOptions imageOptions;
    /**
     * User from the last reply 12 or 22, or parsed from preferences in initData; later steps read
     * the id and token back from AppPrefs rather than from this field.
     */
    private LoginInfo userInfo;
    /**
     * Current book, set from reply 1 or built from reply 102; versionHandler and goMain read it,
     * so it must be set before they run.
     */
    private Row book;
    /**
     * Progress bar inside the update dialog; it exists only after popUpdateDlg has shown that
     * dialog, and download progress is written to it.
     */
    private ProgressBar m_updatebar;

    /**
     * Book card, made visible once a book has been loaded.
     */
    @ViewInject(R.id.book_ll)
    private LinearLayout book_ll;

    @ViewInject(R.id.book_img)
    private ImageView book_img;
    @ViewInject(R.id.book_tv)
    private TextView book_tv;
    @ViewInject(R.id.book_tv2)
    private TextView book_tv2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, after the super call, so it is ready before any reply binds an image.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
    }

    @Override
    public void initImmersionBar() {
        // Places the toolbar below the status bar and uses dark status-bar icons.
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    /**
     * Set once this start has signed the device in (reply 97).
     */
    private boolean signedIn;

    /**
     * Reply 97: [user id, current book, old user, spk tab, update type, update text, apk file, ad rows].
     */
    public Handler loginHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 97 && msg.obj != null) {
                // Set before initData is called at the end, so that call takes the second branch
                // and does not sign in again.
                signedIn = true;
                JSONArray login = (JSONArray) msg.obj;
                myuser.userId = login.optInt(0, 0);
                // The id is written with commit, which is synchronous, so it is on disk before the
                // rest of the reply is handled.
                getSharedPreferences("kaouyu", MODE_PRIVATE).edit().putInt("UserID", myuser.userId).commit();
                myuser.setCurBook(login.optInt(1, 0));
                // Any positive value counts as true: 1 or 2 gives true, while 0, -1 or a missing
                // entry gives false.
                myuser.oldUser = login.optInt(2, 0) > 0;
                myuser.spkEnabled = login.optInt(3, 0) > 0;
                myuser.updateType = login.optInt(4, 0);
                myuser.updateContent = login.optString(5, "");
                myuser.apkFileName = login.optString(6, "");
                AppPrefs.setAppAds(LoginActivity.this, login.optString(7, ""));
                // A default user is the signed-in account; an old user stores its own on reply 12 or 22.
                if (!myuser.oldUser && AppPrefs.getUser(LoginActivity.this).equals("")) {
                    LoginInfo info = new LoginInfo();
                    info.setUnionId(String.valueOf(myuser.userId));
                    info.setBookId(String.valueOf(myuser.curBook));
                    AppPrefs.setUser(LoginActivity.this, JsonUtils.toJson(info));
                }
                // Enters initData a second time; since signedIn is now true, it goes on to load
                // the user or the book.
                initData();
            }
        }
    };

    /**
     * Handles the registerUser reply. Reply 12 carries a LoginInfo, which is saved as JSON along
     * with its union id and its token (saved as unid), and then the user's books are requested.
     * Reply -12 shows a toast.
     */
    public Handler regHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 12) {
                    userInfo = (LoginInfo) msg.obj;
                    if (userInfo != null) {
                        AppPrefs.setUser(LoginActivity.this, JsonUtils.toJson(userInfo));
                        AppPrefs.setUserId(LoginActivity.this, userInfo.getUnionId());
                        AppPrefs.setUnid(LoginActivity.this, userInfo.getToken());
                        // bookHandler receives the book list that this request returns.
                        ServerApi api = ServerApi.getInstance(bookHandler);
                        api.loadBooks(userInfo.getUnionId() + "", "", "", "112");
                    }
                } else if (msg.what == -12) {
                    ToastUtil.showToast("");
                }
            }
        }
    };
    /**
     * Handles the loadUser reply in the same way as regHandler: reply 22 saves the user and
     * requests its books, and reply -22 shows a toast saying the user was not found.
     */
    public Handler userHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 22) {
                    userInfo = (LoginInfo) msg.obj;
                    if (userInfo != null) {
                        AppPrefs.setUser(LoginActivity.this, JsonUtils.toJson(userInfo));
                        AppPrefs.setUserId(LoginActivity.this, userInfo.getUnionId());
                        AppPrefs.setUnid(LoginActivity.this, userInfo.getToken());
                        ServerApi api = ServerApi.getInstance(bookHandler);
                        api.loadBooks(userInfo.getUnionId() + "", "", "", "112");
                    }
                } else if (msg.what == -22) {
                    ToastUtil.showToast("未找到用户！");
                }
            }
        }
    };
    /**
     * Handles both book replies. Reply 1 is the old-user list; reply 102 is the flag array from
     * loadBookInfo for a new user. Any other code shows a message.
     */
    public Handler bookHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 1) {
                    List<Row> rows = (List<Row>) msg.obj;
                    // Only a list of exactly one row continues the chain; an empty list or a list
                    // of several rows does nothing more.
                    if (rows.size() == 1) {
                        book = rows.get(0);
                        if (book != null) {
                            AppPrefs.setBook(LoginActivity.this, JsonUtils.toJson(book));
                            AppPrefs.setBookId(getBaseContext(), book.getNote());
                            ServerApi api = ServerApi.getInstance(bookStatusHander);
                            // Requests the book's status with the stored token and user id and the
                            // book's note as its id; the reply goes to bookStatusHander.
                            api.loadBookStatus(AppPrefs.getUnid(LoginActivity.this), AppPrefs.getUserId(LoginActivity.this), book.getNote());
                        }
                    }
                } else if (msg.what == 102) {
                    JSONArray binfo = (JSONArray) msg.obj;
                    if (binfo != null) {
                        // Entries are read by fixed position, and each missing entry defaults to 0
                        // or to an empty string.
                        int booknum = binfo.optInt(0, 0);
                        int help_mth = binfo.optInt(1, 0);
                        int status_mth = binfo.optInt(2, 0);
                        int count_mth = binfo.optInt(3, 0);
                        int tip_mth = binfo.optInt(4, 0);
                        int remark_mth = binfo.optInt(5, 0);
                        int date_mth = binfo.optInt(6, 0);
                        int paper_mth = binfo.optInt(7, 0);
                        int video_mth = binfo.optInt(8, 0);
                        int share_mth = binfo.optInt(9, 0);
                        int chat_mth = binfo.optInt(10, 0);
                        int sort_mth = binfo.optInt(11, 0);
                        int menu_mth = binfo.optInt(12, 0);
                        int page_mth = binfo.optInt(13, 0);
                        int grade_mth = binfo.optInt(14, 0);
                        int ques_mth = binfo.optInt(15, 0);
                        int item_mth = binfo.optInt(16, 0);
                        int quiz_mth = binfo.optInt(17, 0);
                        int nsort_mth = binfo.optInt(18, 0);
                        int histo_mth = binfo.optInt(19, 0);
                        int exec_mth = binfo.optInt(20, 0);
                        // The text entries are not in index order: title is 23, detail 22, image
                        // 24, waiting image 25, table 26, key 27, price 28, memo 29 and enabled
                        // 33.
                        String strTitle = binfo.optString(23, "");
                        String strDetail = binfo.optString(22, "");
                        String strImg = binfo.optString(24, "");
                        String strImgWait = binfo.optString(25, "");
                        int keyId = binfo.optInt(27, 0);
                        int tableId = binfo.optInt(26, 0);
                        String strPrc = binfo.optString(28, "");
                        String strMemo = binfo.optString(29, "");
                        int enabled = binfo.optInt(33, 0);
                        // A fresh Row replaces any earlier book; its note is the current book id
                        // from reply 97.
                        book = new Row();
                        book.setNote(String.valueOf(myuser.curBook));
                        book.setUnit(strTitle);
                        book.setMemo("");
                        book.setExtra(strDetail);
                        book.setCode(strImg);
                        book.setGroup(String.valueOf(tableId));
                        book.setKey(String.valueOf(keyId));
                        book.setName(strPrc);
                        book.setKind(strMemo);
                        // Positive flags are clamped to 1 and the rest are kept as they are:
                        // enabled 5 becomes "1", 0 stays "0", and -1 would stay "-1".
                        if (enabled > 0)
                            enabled = 1;
                        book.setComment(String.valueOf(enabled));
                        if (count_mth > 0) count_mth = 1;
                        book.count = String.valueOf(count_mth);
                        if (help_mth > 0) help_mth = 1;
                        book.setHelp(String.valueOf(help_mth));
                        if (sort_mth > 0) sort_mth = 1;
                        book.sort = String.valueOf(sort_mth);
                        // tip keeps the waiting-image address, which below serves as the proxy
                        // source when no cached image exists.
                        book.tip = strImgWait;
                        book.setEnabled(enabled > 0);
                        if (status_mth > 0) status_mth = 1;
                        book.status = String.valueOf(status_mth);
                        if (remark_mth > 0) remark_mth = 1;
                        book.remark = String.valueOf(remark_mth);
                        if (date_mth > 0) date_mth = 1;
                        book.date = String.valueOf(date_mth);
                        // The id, the book JSON and a status of "1" or "0" from enabled are all
                        // saved before the UI is updated.
                        AppPrefs.setBookId(LoginActivity.this, book.getNote());
                        AppPrefs.setBook(LoginActivity.this, JsonUtils.toJson(book));
                        AppPrefs.setBookStatus(LoginActivity.this, book.isEnabled() ? "1" : "0");

                        book_ll.setVisibility(View.VISIBLE);
                        // Cached image path: for current book 5 and code "a.png", this is cacheDir
                        // + "5_a.png".
                        String filename = MyApplication.cacheDir + myuser.curBook+"_" + book.getCode();
                        File filetarget = new File(filename);
                        if (!filetarget.exists()) {
                            // With no cached file, the image is loaded through the app's proxy
                            // from tip, with the code added as the filename parameter.
                            filename = MyApplication.getProxy().getProxyUrl(book.tip + "&filename=" + book.getCode());
                        }
                        x.image().bind(book_img, filename, imageOptions, null);
                        book_tv.setText(book.getExtra());
                        book_tv2.setText(book.getUnit() + " " + book.getMemo());
                        // Book info is shown first; popUpdateDlg then decides between the update
                        // dialog and going to the main screen.
                        popUpdateDlg();
                    } else {
                        ToastUtil.showMessage("");
                    }
                } else {
                    ToastUtil.showMessage("");
                }
            }
        }
    };
    /**
     * Handles the book status reply, sets the stored status to "1" or "0", and then checks the app
     * version. Codes other than 14 and -14 return early, so no version check runs.
     */
    public Handler bookStatusHander = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 14) {
                    EnabledFlag enable = (EnabledFlag) msg.obj;
                    // A status of "1" comes from an enabled flag in the reply or from the free
                    // flag being 1; a null reply or a disabled one, without the free flag, gives
                    // "0".
                    if (enable!=null&&enable.isEnabled()) {
                        AppPrefs.setBookStatus(LoginActivity.this, "1");
                    } else {
                        if (AppPrefs.getIfFree(LoginActivity.this) == 1) {
                            AppPrefs.setBookStatus(LoginActivity.this, "1");
                        } else {
                            AppPrefs.setBookStatus(LoginActivity.this, "0");
                        }
                    }
                } else if (msg.what == -14) {
                    if (AppPrefs.getIfFree(LoginActivity.this) == 1) {
                        AppPrefs.setBookStatus(LoginActivity.this, "1");
                    } else {
                        AppPrefs.setBookStatus(LoginActivity.this, "0");
                    }
                } else {
                    return;
                }
                // This runs for both 14 and -14, so a failed status lookup still goes on to the
                // version check.
                ServerApi api = ServerApi.getInstance(versionHandler);
                api.checkVersion();
            }
        }
    };
    /**
     * Handles the version reply. Reply 16 with a newer version shows a dialog; reply 16 with no
     * newer version, reply -16, or a null message all open MainActivity after one second. Other
     * codes do nothing.
     */
    public Handler versionHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 16) {
                    ScanResult scanResult = (ScanResult) msg.obj;
                    // The server's status is compared as a version code against the installed one:
                    // 12 against an installed 11 shows the dialog, while 11 or a null status skips
                    // it.
                    if (scanResult != null && scanResult.getStatus() != null && scanResult.getStatus() > DeviceUtils.getPackageVersionCode(LoginActivity.this, getPackageName())) {
                        Dialog dialog = GenericDialog.createDefault(LoginActivity.this, "", scanResult.getMessage(),  null, "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The reply's code is opened as a link in another app; this screen
                                // stays open.
                                Uri mUri = Uri.parse(scanResult.getCode());
                                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                                startActivity(mIntent);
                                dialog.dismiss();
                            }
                        }, "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                book_ll.setVisibility(View.VISIBLE);
                                AppPrefs.setBook(LoginActivity.this, JsonUtils.toJson(book));
                                AppPrefs.setBookId(getBaseContext(), book.getNote());
                                // On this path the book's code is bound directly as the image
                                // source, without the cache or proxy lookup used by reply 102.
                                x.image().bind(book_img, book.getCode()+"", imageOptions, null);

                                // On the old-user path MainActivity is started without the has_gh
                                // extra that goMain adds.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 1000);

                            }
                        });
                        dialog.show();
                    } else {
                        // No newer version: the book is saved again and shown, and the main screen
                        // opens after one second.
                        book_ll.setVisibility(View.VISIBLE);
                        AppPrefs.setBook(LoginActivity.this, JsonUtils.toJson(book));
                        AppPrefs.setBookId(getBaseContext(), book.getNote());
                        x.image().bind(book_img, book.getCode()+"", imageOptions, null);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }, 1000);
                    }
                }else if (msg.what == -16) {
                    // A failed version check goes on the same way as when no update is needed.
                    book_ll.setVisibility(View.VISIBLE);
                    AppPrefs.setBook(LoginActivity.this, JsonUtils.toJson(book));
                    AppPrefs.setBookId(getBaseContext(), book.getNote());
                    x.image().bind(book_img, book.getCode()+"", imageOptions, null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 1000);
                }
            }else {
                // A null message also goes on to the main screen.
                book_ll.setVisibility(View.VISIBLE);
                AppPrefs.setBook(LoginActivity.this, JsonUtils.toJson(book));
                AppPrefs.setBookId(getBaseContext(), book.getNote());
                x.image().bind(book_img, book.getCode()+"", imageOptions, null);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
            }
        }
    };

    @Override
    public void initData() {
        super.initData();
        // Clears the stored go-to-login flag whenever this screen starts the chain.
        AppPrefs.setShouldGoLogin(this, 0);
        if (!signedIn) {
            ServerApi.getInstance(loginHandler).loginUser();
            return;
        }
        String user = AppPrefs.getUser(this);
        if (myuser.oldUser) {
            // An empty string or "{}" means no user is saved, so a new one is registered.
            if (!user.equals("") && !user.equals("{}")) {
                userInfo = JsonUtils.fromJson(user, LoginInfo.class);
                // A saved user without a token cannot be reloaded, so it is registered again.
                if (userInfo != null && userInfo.getToken() != null) {
                    ServerApi api = ServerApi.getInstance(userHandler);
                    api.loadUser(userInfo.getToken());
                } else {
                    ServerApi api = ServerApi.getInstance(regHandler);
                    api.registerUser(null, null);
                }
            } else {
                ServerApi api = ServerApi.getInstance(regHandler);
                api.registerUser(null, null);
            }
        } else {
            // For a user who is not old, the current book's info is fetched directly, which gives
            // reply 102.
            ServerApi api = ServerApi.getInstance(bookHandler);
            api.loadBookInfo(myuser.curBook);
        }
    }

    /**
     * Shows the update dialog when reply 97 gave a positive update type; otherwise it goes to the
     * main screen after two seconds.
     */
    private void popUpdateDlg() {
        if (myuser.updateType > 0) {
            View dlgview = View.inflate(this, R.layout.view_progress, null);
            m_updatebar = (ProgressBar) dlgview.findViewById(R.id.progressBar);
            // Max 100, so the download task's progress values are read as percentages.
            m_updatebar.setMax(100);
            TextView tv = (TextView) dlgview.findViewById(R.id.tvDetail);
            tv.setText(myuser.updateContent);
            // The dialog is kept in the inherited field so that geturlHandler and the download
            // callbacks can dismiss it when something fails.
            dialog = GenericDialog.create(LoginActivity.this, "", null, dlgview, "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The first button asks for the download address of apkFileName; the dialog
                    // stays open so the progress bar can be seen.
                    ServerApi api = ServerApi.getInstance(geturlHandler);
                    api.loadDownloadUrl(myuser.apkFileName);
                }
            }, "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The second button opens an external page, then closes this screen and exits
                    // the app.
                    String url = "https://app.vendor.example/Ufiles/wxlink?appid=com.brineria.czyyyft&source=com.brineria.czyyyft";
                    Uri mUri = Uri.parse(url);
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                    startActivity(mIntent);
                    dialog.dismiss();
                    finish();
                    MyApplication.getInstance().exit();
                }
            }, "",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After cancelling, update type 2 exits the app, and any other
                            // positive type goes on to the main screen.
                            if (myuser.updateType == 2) {
                                finish();
                                MyApplication.getInstance().exit();
                            } else
                                goMain();
                        }
                    }, 1000);
                }
            }, true, false);
            dialog.show();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                     goMain();
                }
            }, 2000);
        }
    }

    /**
     * Opens MainActivity with book.date as "has_gh", which is "1", "0" or a non-positive value
     * from the date flag in reply 102, and then closes this screen.
     */
    private void goMain(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("has_gh",book.date);
        startActivity(intent);
        finish();
    }

    /**
     * Handles reply 168, whose first entry is the APK download URL. A missing array, an empty URL
     * or a directory that cannot be created all dismiss the dialog and go to the main screen;
     * other codes are ignored.
     */
    public Handler geturlHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null){
                if (msg.what == 168) {
                    JSONArray dinfo = (JSONArray) msg.obj;
                    if (dinfo != null) {
                        String url = dinfo.optString(0, "");
                        if (!TextUtils.isEmpty(url)) {
                            //检查外部存储目录是否存在，不存在则创建
                            File downloadFilePath = getExternalFilesDir("Download");
                            boolean success = true;
                            // mkdirs is only tried when the directory is missing, so an existing
                            // directory always counts as success.
                            if (!downloadFilePath.exists() && !downloadFilePath.mkdirs()) {
                                success = false;
                            }
                            if (success) {
                                // The file is named after apkFileName, the same name installApk
                                // rebuilds later, so both refer to the same file.
                                File dstFile = new File(downloadFilePath, myuser.apkFileName);
                                String destFileUrl = dstFile.getAbsolutePath();
                                downloadFileApk(url, destFileUrl);
                            } else {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                goMain();
                            }
                        } else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            goMain();
                        }
                    }else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        goMain();
                    }
                }
            }
        }
    };

    /**
     * Downloads the APK on a background task and reports progress to the dialog; on success it
     * installs, and on failure it goes to the main screen.
     */
    private void downloadFileApk(String url, final String path) {
        FileDownloadTask fileDownloadTask = new FileDownloadTask(new FileDownloadTask.DownloadListener() {
            @Override
            public void onProgress(Integer... values) {
                // The first progress value is the percentage shown on the bar.
                m_updatebar.setProgress(values[0]);
            }

            @Override
            public void onResult(String res) {
                // The task returns the saved path on success; any other result, including null,
                // counts as a failure.
                if (path.equals(res)) {
                    File apkFile = new File(path);
                    if (apkFile.exists()) {
                        m_updatebar.setProgress(100);
                        // Install permission is only checked on API 26 to 29, meaning at least O
                        // and below R; other versions install at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !getPackageManager().canRequestPackageInstalls()) {
                            //请求安装未知应用来源的权限
                            requestPermission(2, new PermissionCallback() {
                                @Override
                                public void onPermissionResult(int requestCode, int[] results) {
                                    if (requestCode == 2) {
                                        // An empty result array counts as refused.
                                        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                                            installApk();
                                        } else {
                                            Toast.makeText(LoginActivity.this, "", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }, Manifest.permission.REQUEST_INSTALL_PACKAGES);
                        } else {
                            installApk();
                        }
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        goMain();
                    }
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    goMain();
                }
            }
        });
        // Each download creates its own cached thread pool and passes the URL and the target path
        // as task parameters.
        fileDownloadTask.executeOnExecutor(Executors.newCachedThreadPool(), url, path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses request code 2, the same code as the install-permission request; any result other
        // than RESULT_OK shows a toast instead of installing.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                installApk();
            } else {
                Toast.makeText(LoginActivity.this, "", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the system installer on the downloaded APK and then ends this process.
     */
    private void installApk() {
        File fdown = getExternalFilesDir("Download");
        File apkFile = new File(fdown, myuser.apkFileName);
        Intent intent = new Intent();
        // NEW_TASK lets the installer run in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri downUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            downUri = Uri.parse("file://" + apkFile.getAbsolutePath());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            downUri = Uri.fromFile(apkFile);
        } else {
            // The authority must be the one of a FileProvider that the app declares, and
            // getUriForFile throws if the file lies outside that provider's configured paths.
            downUri = FileProvider.getUriForFile(this, "com.brineria.czyyyft.fileprovider", apkFile);
            // These flags give the installer read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        if (downUri != null) {
            intent.setDataAndType(downUri, "application/vnd.android.package-archive");
            startActivity(intent);
            // Three seconds after handing off to the installer, the app ends its own process.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 3000);
        }
    }
}
