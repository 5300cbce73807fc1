/*
 * Builds the user-center screen from the saved user and the flags oldUser and autoScroll on
 * myuser. The screen has a header with a logo and an id line, a menu list, and a share list. Each
 * menu entry opens an activity named by class, opens a signed link in the browser, or sends a
 * WeChat share. With oldUser set, the share list comes from ServerApi through appsShaerHandler,
 * which also saves it in AppPrefs; otherwise it is one local entry backed by a cached QR image
 * file. initView and ShareAdapter bind images with the options initData builds, so initData has to
 * have run before either of them. setListener wires the logout and account-deletion buttons to
 * confirmation dialogs that end in MyApplication.exit.
 */
package app.bank.main.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.view.ListViewForScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import app.bank.home.BaseFragment;
import com.brineria.czyyyft.DataSave;
import app.core.feature.adapter.BaseListAdapter;
import app.network.api.ServerApi;
import app.pay.dialog.LoginInfo;
import app.pay.dialog.OrderInfo;
import app.pay.dialog.ResponseData;
import app.core.feature.ui.GenericDialog;
import app.device.AppPrefs;
import app.device.DeviceUtils;
import app.common.json.JsonUtils;
import app.utils.qrcode.QrCodeUtils;

@ContentView(R.layout.fragment_user_center)
public class UserCenterFragment extends BaseFragment {
    @ViewInject(R.id.logo_iv)
    private ImageView logo_iv;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.version_tv)
    private TextView version_tv;
    /**
     * listview receives the MenuAdapter entries built in initView, and listview2 receives the
     * ShareAdapter entries, local or from the server.
     */
    @ViewInject(R.id.listview)
    public ListViewForScrollView listview;
    @ViewInject(R.id.listview2)
    public ListViewForScrollView listview2;
    @ViewInject(R.id.logout_bt)
    private Button logout_bt;
    @ViewInject(R.id.useroff_bt)
    private Button useroff_bt;

    /**
     * imageOptions rounds the header logo's corners, while imageOptions2 has no radius and is used
     * for share-list images. Both scale with FIT_XY and show the launcher icon when a load fails.
     */
    private ImageOptions imageOptions, imageOptions2;

    @Override
    public void initData() {
        // dip2px turns 20 dp into pixels for the screen's density, so at density 3.0 the corner
        // radius is 60 px.
        imageOptions = new ImageOptions.Builder().setRadius(DensityUtil.dip2px(20))
                .setImageScaleType(ImageView.ScaleType.FIT_XY).setFailureDrawableId(R.mipmap.ic_launcher).build();
        imageOptions2 = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).setFailureDrawableId(R.mipmap.ic_launcher).build();
        // The version text is formatted from literal strings rather than read from the package, so
        // a version change elsewhere does not update it.
        version_tv.setText(String.format(Locale.getDefault(), "版本：%s  V%s", "com.brineria.czyyyft", "1.5.8"));
    }


    @Override
    public void initView() {
        // The header and both lists are filled only when the stored user JSON is non-empty.
        // Otherwise they stay as the layout inflated them.
        String userJson = AppPrefs.getUser(MyApplication.getInstance());
        if (!userJson.equals("")) {
            // selfMsg is read only for the logo URL in the oldUser branch.
            LoginInfo selfMsg = JsonUtils.fromJson(userJson, LoginInfo.class);
            // With oldUser the logo is loaded from the getOpenId value; otherwise the launcher
            // icon is shown.
            if (myuser.oldUser) {
                x.image().bind(logo_iv, selfMsg.getOpenId(), imageOptions, null);
            } else {
                logo_iv.setImageResource(R.mipmap.ic_launcher);
            }
            // For example userId 12 and curBook 3 give "E12-B3".
            String servers = "E" + myuser.userId + "-B" + myuser.curBook;
            name_tv.setText(servers);
            // Each ResponseData entry reuses its fields for the menu. orderMessage is the label
            // and also the icon key, orderCode the subtitle, payload a fully qualified activity
            // class name, and extraData a URL. MenuAdapter's click handler tries payload first,
            // then extraData, then the label.
            ArrayList<ResponseData> menu = new ArrayList<>();
            // With autoScroll on, the activation, order and relogin entries are left out, while
            // the agreement, privacy, contact and cache entries are added in both cases.
            if (!myuser.autoScroll) {
                ResponseData menul = new ResponseData();
                menul.setOrderMessage("APP激活");
                menul.setOrderCode("");
                menul.setPayload("com.brineria.czyyyft.alipay.PayDemoActivity");
                menu.add(menul);
                ResponseData menul2 = new ResponseData();
                menul2.setOrderMessage("我的订单");
                menul2.setOrderCode("");
                menul2.setPayload("com.brineria.czyyyft.user.UserOrderActivity");
                menu.add(menul2);
                ResponseData menul3 = new ResponseData();
                menul3.setOrderMessage("重新登录");
                menul3.setOrderCode("");
                menul3.setPayload("com.brineria.czyyyft.user.ReloginActivity");
                menu.add(menul3);
            }
            ResponseData menul4 = new ResponseData();
            menul4.setOrderMessage("用户服务协议");
            menul4.setOrderCode("");
            menul4.setPayload("com.brineria.czyyyft.user.UserXieyiActivity");
            menu.add(menul4);
            ResponseData menul5 = new ResponseData();
            menul5.setOrderMessage("用户隐私政策");
            menul5.setOrderCode("");
            menul5.setPayload("com.brineria.czyyyft.user.UserYinsiActivity");
            menu.add(menul5);
            ResponseData menul6 = new ResponseData();
            menul6.setOrderMessage("联系我们");
            menul6.setOrderCode("");
            menul6.setPayload("com.brineria.czyyyft.user.ContactUsActivity");
            menu.add(menul6);
            ResponseData menu2 = new ResponseData();
            menu2.setOrderMessage("清除缓存");
            menu2.setOrderCode("");
            menu2.setPayload("com.brineria.czyyyft.set.ClearActivity");
            menu.add(menu2);
            if (!myuser.autoScroll) {
                ResponseData menu3 = new ResponseData();
                menu3.setOrderMessage("下载更新");
                menu3.setOrderCode("");
                // buildSignedQuery turns these parameters, including a fresh six-character nonce
                // and the current time in seconds, into the query string for the update link. If
                // it throws, queryParams stays empty and the entry gets the bare URL.
                String nonce = DeviceUtils.randomAlphanumeric(6);
                Map<String, String> params = new HashMap<>();
                params.put("innerversion", "10500800");
                params.put("appid", "com.brineria.czyyyft");
                params.put("userid", String.valueOf(myuser.userId));
                params.put("appversion", String.valueOf(105008));
                params.put("api", "3");
                params.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000)));
                params.put("funcid", String.valueOf(99));
                params.put("nonce", nonce);
                String queryParams = "";
                try {
                    queryParams = DeviceUtils.buildSignedQuery(params, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No payload is set on this entry, so a tap reaches the extraData branch and opens
                // this URL with ACTION_VIEW, as long as getPayload returns null or empty for it.
                menu3.setExtraData("https://api.app.example/v3/Ufiles/downloadmax" + queryParams);
                menu.add(menu3);
            }
            if (!myuser.autoScroll) {
                ResponseData menu4 = new ResponseData();
                // This entry has neither payload nor extraData, so the click handler starts the
                // WeChat share by matching this exact label. A change to the label here must be
                // made there too.
                menu4.setOrderMessage("推荐给朋友");
                menu4.setOrderCode("");
                menu.add(menu4);
            }
            MenuAdapter menuAdapter = new MenuAdapter(getActivity(), menu);
            listview.setAdapter(menuAdapter);
            // With oldUser set, the share list comes from the server through appsShaerHandler.
            // Otherwise, and only when autoScroll is off, one local entry showing the cached QR
            // image is listed.
            if (myuser.oldUser) {
                ServerApi.getInstance(appsShaerHandler).loadAppShare();
            } else if (!myuser.autoScroll) {
                ArrayList<OrderInfo> menus = new ArrayList<>();
                OrderInfo menuls = new OrderInfo();
                // The local entry's title is the app name followed by "App", and its orderName is
                // left empty. That works because ShareAdapter loads the cached file, not
                // orderName, when oldUser is off.
                menuls.setOrderId(getString(R.string.app_name) + "App");
                menuls.setOrderName("");
                try {
                    // 首次生成应用二维码并缓存到本地文件
                    String path = MyApplication.getInstance().getFilesDir() + "/img_appqcode.jpg";
                    File file = new File(path);
                    // The QR image is written only while the file is absent, so it is generated
                    // once and then reused. ShareAdapter.getView reads the same path when
                    // oldUser is off, so the two path strings must stay identical.
                    if (!file.exists()) {
                        // createNewFile returns false if the file appeared between the exists
                        // check and this call. In that case no QR is drawn and the file already
                        // there is kept.
                        if (file.createNewFile()) {
                            Bitmap qrCode = QrCodeUtils.createQRCode("https://api.app.example/Ufiles/wxlink?appid=com.brineria.czyyyft&source=com.brineria.czyyyft", 300, Color.BLACK, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                // compress tells of a failed write by returning false.
                                if (!qrCode.compress(Bitmap.CompressFormat.JPEG, 100, fos))
                                    throw new IOException("QR image not written");
                                fos.flush();
                            } catch (IOException e) {
                                // An empty or partial file would be reused as the QR image.
                                file.delete();
                                throw e;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                menus.add(menuls);
                ShareAdapter shareAdapter = new ShareAdapter(getActivity(), menus);
                listview2.setAdapter(shareAdapter);
            }
        }
    }

    @Override
    public void setListener() {
        // Logout only asks for confirmation and calls exit. Stored preferences stay in place,
        // unlike with the account-deletion button below.
        logout_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenericDialog.createDefault(getActivity(), "退出App", "确定要退出吗", null, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MyApplication.getInstance().exit();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        useroff_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenericDialog.createDefault(getActivity(), "注销账号", "将删除用户所有信息及学习激活记录等，并退出应用，确定要注销账号吗", null, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Preferences are cleared before the exit is scheduled. The exit runs 1000
                        // ms later on the Handler of the thread running this click, which is the
                        // main thread.
                        AppPrefs.clearAll(MyApplication.getInstance());
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MyApplication.getInstance().exit();
                            }
                        }, 1000);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * appsShaerHandler runs on the main looper, so ServerApi can post results from any thread and
     * listview2 is still changed on the UI thread. Only what == 41 is handled and other codes are
     * ignored. A null or empty list leaves both the saved shares and listview2 unchanged. A
     * non-empty list is saved to AppPrefs as JSON before it is shown.
     */
    public Handler appsShaerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                // 应用分享列表加载结果
                case 41:
                    ArrayList<OrderInfo> responseData = (ArrayList<OrderInfo>) msg.obj;
                    if (responseData != null && responseData.size() > 0) {
                        AppPrefs.setAppShares(MyApplication.getInstance(), JsonUtils.toJson(responseData));
                        ShareAdapter shareAdapter = new ShareAdapter(getContext(), responseData);
                        listview2.setAdapter(shareAdapter);
                    }
                    break;
            }
        }
    };

    /**
     * ShareAdapter draws each share entry as a title and an image. It reuses row views through the
     * ShareViewHolder kept in each view's tag, and list and inflater come from BaseListAdapter.
     */
    public class ShareAdapter extends BaseListAdapter<OrderInfo> {
        public ShareAdapter(Context context, ArrayList<OrderInfo> list) {
            super(context, list);
        }

        @Override

        public long getItemId(int position) {
            // The item id is simply the position, so ids are not stable if the list contents
            // change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareViewHolder holder;
            // A row is inflated only when no recycled view is passed in. A recycled row already
            // holds its holder in the tag, which avoids further findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.app_share_item, parent, false);
                TextView tv = convertView.findViewById(R.id.tv);
                ImageView iv = convertView.findViewById(R.id.iv);
                holder = new ShareViewHolder(tv, iv);
                convertView.setTag(holder);
            } else {
                holder = (ShareViewHolder) convertView.getTag();
            }
            // In oldUser getOrderName is used as the image URL. Otherwise the cached QR file is
            // decoded. decodeFile gives null when the file is missing or undecodable, leaving the
            // image empty.
            OrderInfo item = list.get(position);
            holder.titleView.setText(item.getOrderId());
            if (myuser.oldUser) {
                x.image().bind(holder.imageView, item.getOrderName(), imageOptions2, null);
            } else {
                String path = MyApplication.getInstance().getFilesDir() + "/img_appqcode.jpg";
                holder.imageView.setImageBitmap(BitmapFactory.decodeFile(path));
            }
            return convertView;
        }
    }

    /**
     * MenuAdapter draws menu rows with a label, a subtitle and an icon chosen from the label, and
     * sends each tap to an activity, the browser or WeChat.
     */
    public class MenuAdapter extends BaseListAdapter<ResponseData> {
        public MenuAdapter(Context context, ArrayList<ResponseData> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            // As in ShareAdapter, the id is the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.userceter_list_item, parent, false);
                TextView tv = convertView.findViewById(R.id.tv);
                TextView tv2 = convertView.findViewById(R.id.tv2);
                ImageView icon_iv = convertView.findViewById(R.id.icon_iv);
                holder = new MenuViewHolder(tv, tv2, icon_iv);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }
            final ResponseData item = list.get(position);
            holder.titleView.setText(item.getOrderMessage());
            holder.subtitleView.setText(item.getOrderCode());
            // The icon is picked by exact label match, so a label renamed in initView must be
            // renamed here as well. Any label not listed, such as the share entry, gets user_app.
            if (item.getOrderMessage().equals("APP激活")) {
                holder.iconView.setImageResource(R.mipmap.user_active);
            } else if (item.getOrderMessage().equals("重新登录")) {
                holder.iconView.setImageResource(R.mipmap.user_zh);
            } else if (item.getOrderMessage().equals("我的订单")) {
                holder.iconView.setImageResource(R.mipmap.user_order);
            } else if (item.getOrderMessage().equals("联系我们")) {
                holder.iconView.setImageResource(R.mipmap.user_code);
            } else if (item.getOrderMessage().equals("用户服务协议")) {
                holder.iconView.setImageResource(R.mipmap.user_xieyi);
            } else if (item.getOrderMessage().equals("用户隐私政策")) {
                holder.iconView.setImageResource(R.mipmap.user_yinsi);
            } else if (item.getOrderMessage().equals("清除缓存")) {
                holder.iconView.setImageResource(R.mipmap.user_clear);
            } else if (item.getOrderMessage().equals("下载更新")) {
                holder.iconView.setImageResource(R.mipmap.user_download);
            } else {
                holder.iconView.setImageResource(R.mipmap.user_app);
            }
            // A new listener is set on every getView call because a recycled row must act on the
            // item now at this position. item is final so the anonymous class can capture it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Class<?> aClass = null;
                        // Class.forName needs the full class name. An unknown name throws
                        // ClassNotFoundException, which is only logged, so the tap then does
                        // nothing.
                        if (item.getPayload() != null && !item.getPayload().equals("")) {
                            aClass = Class.forName(item.getPayload());
                            startActivity(new Intent(getActivity(), aClass));
                        } else if (item.getExtraData() != null && !item.getExtraData().equals("")) { //浏览器打开下载链接
                            Uri uri = Uri.parse(item.getExtraData());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else if (item.getOrderMessage().equals("推荐给朋友")) {
                            // On every share tap, a WeChat API object is created with
                            // DataSave.wx_app_id and registered with it.
                            IWXAPI api = WXAPIFactory.createWXAPI(MyApplication.getInstance(), DataSave.wx_app_id, true);
                            api.registerApp(DataSave.wx_app_id);
                            // 初始化一个WXWebpageObject对象，填写分享的网页地址
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = "https://mp.weixin.qq.com/s/X8Xo_iZ5MAzY4Zm0QZul_Q";

                            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = "推荐下载 ";
                            msg.description = "推荐下载" + getString(R.string.app_name) + "App";
                            // The launcher icon is scaled to 96 by 96 and PNG-encoded as the
                            // thumbnail. bitmapToBytes recycles the scaled bitmap after encoding
                            // it.
                            Bitmap thumb = BitmapFactory.decodeResource(getOuterFragment().getResources(), R.mipmap.ic_launcher);
                            Bitmap sBitmap = Bitmap.createScaledBitmap(thumb, 96, 96, true);
                            msg.thumbData = bitmapToBytes(sBitmap, true);
                            // wxState gets "Share" plus 8 random alphanumerics, a new value
                            // before each send.
                            myuser.wxState = "Share" + DeviceUtils.randomAlphanumeric(8);

                            // 构造一个Req
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The transaction is "webpage" followed by the current time in
                            // milliseconds, so a time of 1234 gives "webpage1234" and each request
                            // gets a distinct id.
                            req.transaction = appendTimestamp("webpage");
                            // WXSceneSession sends the page to a chat conversation.
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            req.message = msg;
                            // 调用api接口发送数据到微信
                            api.sendReq(req);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

        /**
         * bitmapToBytes compresses the bitmap into memory and returns the bytes; PNG is lossless,
         * so the quality value 100 has no effect. With needRecycle true the bitmap is recycled
         * right after compress, so the caller must not draw it again. Closing a
         * ByteArrayOutputStream has no effect.
         */
        public final byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            if (needRecycle) {
                bitmap.recycle();
            }
            byte[] result = output.toByteArray();
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * appendTimestamp adds System.currentTimeMillis to the prefix, and a null prefix returns
         * the bare millisecond value.
         */
        public final String appendTimestamp(String transaction) {
            if (transaction == null) {
                return String.valueOf(System.currentTimeMillis());
            } else {
                return transaction + String.valueOf(System.currentTimeMillis());
            }
        }
    }

    /**
     * getOuterFragment lets the inner MenuAdapter reach this fragment's getResources through an
     * explicit reference.
     */
    final UserCenterFragment getOuterFragment() {
        return UserCenterFragment.this;
    }

    /**
     * MenuViewHolder caches the three views of a userceter_list_item row, so a recycled row can be
     * refilled without lookups. The constructor takes title before subtitle, matching
     * MenuAdapter's call with tv, tv2 and icon_iv.
     */
    public static class MenuViewHolder {
        public TextView subtitleView;
        public TextView titleView;
        public ImageView iconView;

        public MenuViewHolder(TextView titleView, TextView subtitleView, ImageView iconView) {
            this.titleView = titleView;
            this.subtitleView = subtitleView;
            this.iconView = iconView;
        }
    }

    /**
     * ShareViewHolder caches the two views of an app_share_item row. titleView shows orderId, and
     * imageView shows the bound URL image or the cached QR bitmap.
     */
    public static class ShareViewHolder {
        public ImageView imageView;
        public TextView titleView;

        public ShareViewHolder(TextView titleView, ImageView imageView) {
            this.titleView = titleView;
            this.imageView = imageView;
        }
    }
}
