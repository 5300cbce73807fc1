/*
 * Shows a list of apps fetched from a server and lets the user open each app's link, view its
 * details, start a download or enlarge a QR code. onCreate shows a loading dialog and asks
 * HttpConcurrentFetcher for the list, passing this activity as the callback. onFetchComplete turns
 * each JSON row into an AppItem and keeps only rows with non-empty links whose icon path resolves
 * inside the download folder. It preloads their icons and hands them to AppListAdapter, while
 * onFetchError only closes the dialog. downloadDir, loadingDialog and updateManager are activity
 * state shared by these callbacks and released in onDestroy.
 */
package com.brineria.czyyyft.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.brineria.czyyyft.BaseActivity;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.http.HttpConcurrentFetcher;
import com.brineria.czyyyft.util.ActivityUtils;
import org.xutils.common.util.DensityUtil;
import com.brineria.czyyyft.util.ImageLoader;
import com.brineria.czyyyft.util.UpdateAppManager;

import app.utils.qrcode.QrCodeUtils;
import com.brineria.czyyyft.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AppMarketActivity extends BaseActivity implements HttpConcurrentFetcher.FetchCallback {

    /**
     * Path ending in "/", so icon names are appended to it directly; set in onCreate and used both
     * as the icon cache folder and as the base for isInDownloadDir.
     */
    public String downloadDir;
    /**
     * Every path that closes this dialog also sets it to null, so a later close is skipped.
     */
    public Dialog loadingDialog;
    /**
     * Holds at most one manager: downloadApp cleans up the previous one before replacing it, and
     * onDestroy cleans up the last one.
     */
    public UpdateAppManager updateManager;
    public Toolbar toolbar;
    /**
     * Only the width is read elsewhere, to size the enlarged QR dialog.
     */
    public int screenWidth, screenHeight;

    /**
     * One parsed server row. The text fields start as empty strings, but iconUrl and downloadUrl
     * stay null until set; onFetchComplete sets both on every item it builds.
     */
    public static class AppItem {
        public int score;
        public String packageName = "", appName = "", description = "", iconUrl, downloadUrl, savedPath = "", fileName = "";
        public int fileSize, versionCode, rating, downloadCount;

        public int getScore() {
            return score;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getDownloadCount() {
            return downloadCount;
        }

        public int getFileSize() {
            return fileSize;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public int getRating() {
            return rating;
        }

        public String getDescription() {
            return description;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setSavedPath(String savedPath) {
            this.savedPath = savedPath;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public void setRating(int rating) {
            this.rating = rating;
        }

        public void setDownloadCount(int downloadCount) {
            this.downloadCount = downloadCount;
        }
    }

    /**
     * Rows reach this through startUpdate, passing savedPath as the URL and fileName as the name.
     * An empty or null URL only shows a toast and leaves the current manager running.
     */
    public final void downloadApp(String downloadUrl, String appName) {
        if (TextUtils.isEmpty(downloadUrl)) {
            Toast.makeText(this, "更新地址无效", Toast.LENGTH_SHORT).show();
            return;
        }
        if (updateManager != null) {
            // 清理之前的下载管理器
            updateManager.cleanup();
            updateManager = null;
        }

        updateManager = new UpdateAppManager(this, downloadUrl, appName);
        // All three callbacks are empty, so download progress, success and failure produce no UI
        // on this screen.
        updateManager.setListener(new UpdateAppManager.UpdateListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });

        updateManager.startDownload(false); // 开始下载

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class is not ready, the layout, fetch and download folder are never set
        // up; onDestroy checks the same flag before releasing anything.
        if(!isReady()){
            return;
        }
        setContentView(R.layout.activity_app_market);
        toolbar= findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.basic_card_title);
        LinearLayout toolbarBack = toolbar.findViewById(R.id.basic_card_back);
        setupToolbar();
        toolbarTitle.setText("示例应用商店");
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 显示加载中对话框
        loadingDialog = showLoadingDialog("加载中...", true, null);
        // 使用统一的HttpFetcher获取应用列表
        HttpConcurrentFetcher marketFetcher = HttpConcurrentFetcher.getInstance();
        // The executor is checked before the request is queued; the "123" sent here is the code
        // onFetchComplete requires before it reads a result.
        marketFetcher.checkExecutor();
        marketFetcher.marketapp(String.valueOf(123), this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Without a WindowManager the size falls back to 720x1280.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
            screenHeight = outMetrics.heightPixels;
        } else {
            screenWidth = 720;
            screenHeight = 1280;
        }

        // getFilesDir() is app-private storage. mkdirs also creates missing parent folders, and
        // its result is not checked.
        downloadDir = getFilesDir() + "/app/";
        File file = new File(downloadDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Super runs first, then the same readiness gate as onCreate, so fields onCreate never set
        // are not touched.
        if(!isReady()){
            return;
        }
        // 关闭对话框
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        
        // 释放下载管理器
        if (updateManager != null) {
            updateManager.cleanup();
            updateManager = null;
        }
    }

    @Override
    public void onFetchError(HttpConcurrentFetcher.HttpFetcherError error, String message) {
        // The error and message are not shown; the user sees only a generic toast, and the list
        // stays empty.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        Toast.makeText(this, "服务器通信失败！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds AppItem rows to item_app_list views, caching child views in a ViewHolder kept as each
     * row's tag.
     */
    public class AppListAdapter extends BaseAdapter {
        public final ArrayList items;
        public LayoutInflater inflater;

        public AppListAdapter(Context context, ArrayList items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the row position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are looked up only for a freshly inflated row; a recycled row gets its
            // holder back from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_app_list, parent, false);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.item_app_name);
                holder.iconView = convertView.findViewById(R.id.item_app_icon);
                holder.openButton = convertView.findViewById(R.id.item_browser);
                holder.updateButton = convertView.findViewById(R.id.item_update);
                holder.downloadButton = convertView.findViewById(R.id.item_download);
                holder.qrHintView = convertView.findViewById(R.id.item_down_hint);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ViewHolder finalHolder = holder;
            // Posted so it runs after layout, when the width is known; the height becomes 1.5
            // times the width, e.g. 100 px wide gives 150 px tall. The params are replaced with
            // LinearLayout.LayoutParams.
            holder.iconView.post(new Runnable() {
                @Override
                public void run() {
                    double ratio = 1.5;
                    int iconWidth = finalHolder.iconView.getWidth();
                    finalHolder.iconView.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, (int) (iconWidth * ratio)));
                }

            });

            // The list is a raw ArrayList, so each element is cast back to AppItem.
            AppItem item = (AppItem) items.get(position);


            // 使用 ImageLoader 加载图标


            File icon = new File(getDownloadDir() + item.iconUrl);
            // A recycled row takes only the icon of the item that it shows now.
            holder.iconView.setTag(item.iconUrl);

            // A cached file at downloadDir + iconUrl is decoded directly on the UI thread.
            // Otherwise ImageLoader fetches it, with downloadUrl as the source and iconUrl as the
            // file name to store in downloadDir.
            if (icon.exists() && icon.isFile()) {
                String nowbit = icon.getAbsolutePath();
                Bitmap bitmap = BitmapFactory.decodeFile(nowbit);
                ((ViewHolder) convertView.getTag()).iconView.setImageBitmap(bitmap);

            } else {
                ImageLoader loader = ImageLoader.getInstance();
                loader.init();
                loader.load(item.downloadUrl, getDownloadDir(), item.iconUrl, new ImageLoader.LoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap, int imageNum) {
                        // The bitmap is dropped if the activity is gone or the row's tag now holds
                        // another item's icon name.
                        if (!ActivityUtils.isAlive(AppMarketActivity.this) || !item.iconUrl.equals(finalHolder.iconView.getTag())) return;
                        
                        finalHolder.iconView.setImageBitmap(bitmap);
                    }
                });

            }

            holder.nameView.setText(item.appName);
            // Each button carries its data in its tag, so one listener class serves every row; new
            // listener objects are created on every bind.
            holder.updateButton.setTag(item);
            holder.updateButton.setOnClickListener(new UpdateClickListener());
            holder.downloadButton.setTag(item);
            holder.downloadButton.setOnClickListener(new DownloadClickListener());
            // The description string is what the open button treats as a link.
            holder.openButton.setTag(item.getDescription());
            holder.openButton.setOnClickListener(new BrowserClickListener());

            // Posted so the hint's measured width is available. The QR code is rebuilt on every
            // bind, and its content is the same for every row.
            holder.qrHintView.post(new Runnable() {
                @Override
                public void run() {
                    finalHolder.qrHintView.setText("扫码下载（点击放大）");

                    // 使用TextView的宽度作为二维码的目标宽度
                    int desiredWidth = finalHolder.qrHintView.getWidth() - DensityUtil.dip2px(24.0F);

                    // 生成二维码
                    String qrContent = "https://app.example/Ufiles/wxlink?appid=com.example.app&source=com.example.app";
                    Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_logo_2022);

                    // The QR side is the hint width minus 24 dp, e.g. a 300 px hint at density 2
                    // gives 300 - 48 = 252 px.
                    Bitmap qrCodeBitmap = QrCodeUtils.createQRCode(qrContent, desiredWidth, Color.BLACK, logoBitmap);

                    // 使用BitmapDrawable并设置其边界
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), qrCodeBitmap);
                    // setCompoundDrawables draws using the bounds set here, so without them the
                    // drawable would have no size.
                    drawable.setBounds(0, 0, desiredWidth, desiredWidth);

                    // 直接使用CompoundDrawables属性
                    finalHolder.qrHintView.setCompoundDrawables(null, null, null, drawable);

                    // Rebinding replaces the listener, so the dialog always shows the drawable
                    // built in the most recent bind.
                    finalHolder.qrHintView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Dialog alertDialog = new Dialog(AppMarketActivity.this, R.style.CenterDialog);
                            alertDialog.setContentView(R.layout.dialog_qr_code);
                            Window window = alertDialog.getWindow();
                            if (window != null) {
                                // Both sides use the screen width, so the dialog is square: 720 px
                                // wide gives 648x648.
                                int width = (int) (getScreenWidth() * 0.9);
                                int height = (int) (getScreenWidth() * 0.9);
                                window.setLayout(width, height);

                                // 设置窗口显示位置（明确设置为居中）
                                window.setGravity(Gravity.CENTER);
                                window.setDimAmount(0.7f);
                            }
                            alertDialog.setCanceledOnTouchOutside(true);
                            alertDialog.setCancelable(true);
                            ImageView largeQrView = alertDialog.findViewById(R.id.largeQrImage);
                            // The row's own drawable is reused in the dialog, not a new bitmap.
                            largeQrView.setImageDrawable(drawable);
                            alertDialog.show();
                        }
                    });



                }
            });
            return convertView;
        }

        public class UpdateClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // savedPath goes into downloadApp as the download URL and fileName as the app
                // name.
                AppItem item = (AppItem) view.getTag();
                startUpdate(item.savedPath,item.fileName);

            }
        }

        public class DownloadClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {

                AppItem item = (AppItem) view.getTag();
                // Only the numeric fields and the package name go to the details screen.
                ActivityUtils.showAppDetail(AppMarketActivity.this, item.getPackageName(), item.getFileSize(), item.getVersionCode(), item.getRating(), item.getDownloadCount(), item.getScore());
            }
        }

        public class BrowserClickListener implements View.OnClickListener {


            @Override
            public void onClick(View view) {
                // The tag is the item's description, set in getView.
                String uri = (String) view.getTag();

                Uri uri2 = Uri.parse(uri);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
                PackageManager manager = MyApplication.getInstance().getPackageManager();
                // Looks for an activity that can handle the link before starting it, so
                // startActivity is not called when nothing can open it; in that case a toast is
                // shown.
                List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (infos.isEmpty() == false) {
                    startActivity(intent);
                    return;
                }

                Toast.makeText(AppMarketActivity.this, "您的系统没有可用浏览器。",
                        Toast.LENGTH_SHORT).show();
            }
        }

        public class ViewHolder {
            public ImageView iconView;
            public TextView nameView;
            public Button updateButton, downloadButton, openButton;
            public TextView qrHintView; // 扫码下载提示和二维码
        }
    }

    public static class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
        }
    }

    private String getDownloadDir() {
        return downloadDir;
    }

    /**
     * Canonical paths resolve ".." and links before comparing. With base ".../files/app",
     * "icons/a.png" gives ".../files/app/icons/a.png" and passes, while "../x" gives ".../files/x"
     * and fails.
     */
    private boolean isInDownloadDir(String name) {
        try {
            File base = new File(getDownloadDir()).getCanonicalFile();
            File target = new File(getDownloadDir() + name).getCanonicalFile();
            // Appending the separator means the base folder itself, or a sibling such as
            // ".../files/app2", does not count as inside.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime failure while resolving counts as outside, so the item is
            // dropped.
            return false;
        }
    }

    private void startUpdate(String url, String filename) {

        downloadApp(url,filename);

    }

    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();

    }

    @Override
    public void onFetchComplete(int code, String source, JSONArray result, String serial, byte[] padding) {
        // Only a code of 123 with a non-null result is handled; any other result is ignored here.
        if (code == 123 && result != null) {


            ArrayList<AppItem> items = new ArrayList<>();
            ImageLoader loader = ImageLoader.getInstance();
            loader.init();
            // Each element is itself a JSONArray read by position: 0 package, 1 name, 4 file name,
            // 5 saved path, 6 icon, 7 download link, 8 description, and 9 to 13 size, version,
            // rating, download count and score. Missing text becomes "", missing numbers 0.
            for (int j = 0; j < result.length(); j++) {


                AppItem item = new AppItem();

                JSONArray entry = result.optJSONArray(j);

                item.setPackageName(entry.optString(0, ""));
                item.setAppName(entry.optString(1, ""));
                item.setFileName(entry.optString(4, ""));
                item.setSavedPath(entry.optString(5, ""));
                String icon = entry.optString(6, "");

                String down = entry.optString(7, "");

                item.setDescription(entry.optString(8, ""));
                item.setFileSize(entry.optInt(9, 0));
                item.setVersionCode(entry.optInt(10, 0));
                item.setRating(entry.optInt(11, 0));
                item.setDownloadCount(entry.optInt(12, 0));
                item.setScore(entry.optInt(13, 0));
                // 地址以##分隔，取第一个
                item.setIconUrl(icon.split("##").length > 0 ? icon.split("##")[0] : "");
                item.setDownloadUrl(down.split("##").length > 0 ? down.split("##")[0] : "");


                // Rows without both links, or whose icon would land outside the download folder,
                // never reach the list.
                if (!TextUtils.isEmpty(item.getDownloadUrl()) && !TextUtils.isEmpty(item.getIconUrl())
                        && isInDownloadDir(item.getIconUrl())) {
                // Icon loading starts here, before the list is shown, so getView may find the file
                // already cached.
                loader.preload(item.getDownloadUrl(), getDownloadDir(), item.getIconUrl());
                    items.add(item);
                }
            }
            // With no usable rows, the dialog closes at once and the list view gets no adapter.
            if (!items.isEmpty()) {
            ListView listView = (ListView) findViewById(R.id.activity_app_market_lister_view);
            listView.setAdapter(new AppListAdapter(this, items));
            listView.setOnItemClickListener(new ItemClickListener());
            // Closing is posted after the adapter is set, so it runs after UI work already queued
            // ahead of it.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // 关闭加载中对话框
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                }
            });

            } else if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }

    }
}
