/*
 * Builds the user-center screen from the saved login JSON: an avatar, an id line, a menu list and
 * a share list. Each menu row carries an activity class name to start, a web address to open, or
 * the "推荐给朋友" label that sends a webpage share through the WeChat SDK. The flags myuser.oldUser
 * and myuser.autoScroll are read in initView and in both adapters. They decide which rows exist
 * and whether images load remotely or from a locally generated QR file. With oldUser set, the
 * share list arrives later through an async request answered on appsShaerHandler. The logout and
 * account-deletion buttons both confirm in a dialog before exiting, and deletion clears the stored
 * prefs first.
 */
package com.brineria.czyyyft.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import app.utils.qrcode.QrCodeUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.czyyyft.DataSave;
import com.brineria.czyyyft.R;
import app.core.feature.adapter.BaseListAdapter;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.http.AsyncHttpPost;
import app.pay.dialog.OrderInfo;
import app.pay.dialog.ResponseData;
import app.pay.dialog.LoginInfo;
import app.device.AppPrefs;
import app.device.DeviceUtils;
import app.core.feature.ui.GenericDialog;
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

@ContentView(R.layout.fragment_user_center)
public class HomeMyFragment extends BaseFragment {

    /**
     * listview holds the menu rows built in initView, and listview2 holds the share entries.
     * listview2 is set either from the single local entry or, with oldUser, from the list handed
     * to appsShaerHandler.
     */
    @ViewInject(R.id.listview)
    ListViewForScrollView listview;
    @ViewInject(R.id.listview2)
    ListViewForScrollView listview2;
    @ViewInject(R.id.logo_iv)
    private ImageView logo_iv;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.version_tv)
    private TextView version_tv;
    @ViewInject(R.id.logout_bt)
    private Button logout_bt;
    @ViewInject(R.id.useroff_bt)
    private Button useroff_bt;
    /**
     * imageOptions rounds the avatar corners by 20dp, while imageOptions2 leaves share images
     * unrounded. Both fall back to the launcher icon when loading fails, and ListViewAdapter2
     * needs imageOptions2 set before rows bind in oldUser mode.
     */
    private ImageOptions imageOptions, imageOptions2;

    @Override
    protected void initData() {
        imageOptions = new ImageOptions.Builder().setRadius(DensityUtil.dip2px(20))
                .setImageScaleType(ImageView.ScaleType.FIT_XY).setFailureDrawableId(R.mipmap.ic_launcher).build();
        imageOptions2 = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).setFailureDrawableId(R.mipmap.ic_launcher).build();
        // The version is a fixed string, e.g. "版本：com.brineria.czyyyft  V1.5.05", separate from the
        // appversion value read from the package in initView.
        version_tv.setText(String.format(Locale.getDefault(), "版本：%s  V%s", "com.brineria.czyyyft", "1.5.05"));
    }

    @Override
    protected void initView() {
        // An empty string means no saved user, and then nothing below runs. The name, the menu and
        // the share list all stay unfilled.
        String s = AppPrefs.getUser(MyApplication.getInstance());
        if (!s.equals("")) {
            LoginInfo mUserInfo = JSON.parseObject(s, LoginInfo.class);

            // oldUser picks a remote head image; otherwise the launcher icon is shown.
            if (myuser.oldUser)
                x.image().bind(logo_iv, mUserInfo.getOpenId(), imageOptions, null);
            else
                logo_iv.setImageResource(R.mipmap.ic_launcher);

            // For example, a unionId of "42" and a bookId of 7 give "A42-B7".
            String userid = "A" + mUserInfo.getUnionId() + "-B" + mUserInfo.bookId;
            name_tv.setText(userid);

            // Rows are dispatched on click in a fixed order. A non-empty payload is a class name
            // to start; otherwise a non-empty extraData is opened as a URI; otherwise the exact
            // label "推荐给朋友" triggers the share. orderCode is empty, so each row's second text
            // stays blank.
            ArrayList<ResponseData> mUserCenterList = new ArrayList<>();
            // With autoScroll set, the first three rows, the download row and the recommend row
            // are all skipped. Only the four rows from "用户服务协议" to "清除缓存" remain, in that order.
            if (!myuser.autoScroll) {
                ResponseData userCenterItem0 = new ResponseData();
                userCenterItem0.setOrderMessage("APP激活");
                userCenterItem0.setOrderCode("");
                userCenterItem0.setPayload("com.brineria.czyyyft.alipay.PayDemoActivity");
                mUserCenterList.add(userCenterItem0);

                ResponseData userCenterItem1 = new ResponseData();
                userCenterItem1.setOrderMessage("我的订单");
                userCenterItem1.setOrderCode("");
                userCenterItem1.setPayload("com.brineria.czyyyft.user.UserOrderActivity");
                mUserCenterList.add(userCenterItem1);

                ResponseData userCenterItem2 = new ResponseData();
                userCenterItem2.setOrderMessage("重新登录");
                userCenterItem2.setOrderCode("");
                userCenterItem2.setPayload("com.brineria.czyyyft.user.ReloginActivity");
                mUserCenterList.add(userCenterItem2);
            }
            ResponseData userCenterItem3 = new ResponseData();
            userCenterItem3.setOrderMessage("用户服务协议");
            userCenterItem3.setOrderCode("");
            userCenterItem3.setPayload("com.brineria.czyyyft.user.UserXieyiActivity");
            mUserCenterList.add(userCenterItem3);

            ResponseData userCenterItem4 = new ResponseData();
            userCenterItem4.setOrderMessage("用户隐私政策");
            userCenterItem4.setOrderCode("");
            userCenterItem4.setPayload("com.brineria.czyyyft.user.UserYinsiActivity");
            mUserCenterList.add(userCenterItem4);

            ResponseData userCenterItem5 = new ResponseData();
            userCenterItem5.setOrderMessage("联系我们");
            userCenterItem5.setOrderCode("");
            userCenterItem5.setPayload("com.brineria.czyyyft.user.ContactUsActivity");
            mUserCenterList.add(userCenterItem5);

            ResponseData userCenterItem5a = new ResponseData();
            userCenterItem5a.setOrderMessage("清除缓存");
            userCenterItem5a.setOrderCode("");
            userCenterItem5a.setPayload("com.brineria.czyyyft.set.ClearActivity");
            mUserCenterList.add(userCenterItem5a);

            if (!myuser.autoScroll) {
                // This row has no payload, so a click falls through to extraData and opens the
                // signed address with ACTION_VIEW.
                ResponseData userCenterItem6 = new ResponseData();
                userCenterItem6.setOrderMessage("下载更新");
                userCenterItem6.setOrderCode("");
                // A six-character nonce; it goes into the signed map.
                String before = DeviceUtils.randomAlphanumeric(6);
                // These fields, nonce included, are passed to buildSignedQuery. Its result is
                // appended as is to the base address below, so whatever it returns becomes the
                // query part of the link.
                Map<String, String> mMap = new HashMap<>();
                mMap.put("innerversion", "10500500");
                mMap.put("appid", MyApplication.getInstance().getApplicationInfo().packageName);
                mMap.put("userid", String.valueOf(myuser.userId));
                mMap.put("appversion", String.valueOf(DeviceUtils.getPackageVersionCode(MyApplication.getInstance(), "com.brineria.czyyyft")));
                mMap.put("funcid", String.valueOf(AsyncHttpPost.HTTP_FUNC_DOWNLOADUPDATE));
                mMap.put("nonce", before);
                // If buildSignedQuery throws, signal stays empty and the link is the bare base
                // address.
                String signal = "";
                try {
                    signal = DeviceUtils.buildSignedQuery(mMap, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                userCenterItem6.setExtraData("https://app.vendor.example/Ufiles/downloadmax" + signal);
                mUserCenterList.add(userCenterItem6);
            }

            if (!myuser.autoScroll) {
                // This row sets neither payload nor extraData. Clicks therefore reach the WeChat
                // branch, which matches on this exact label, so the two strings must change
                // together.
                ResponseData userCenterItem7 = new ResponseData();
                userCenterItem7.setOrderMessage("推荐给朋友");
                userCenterItem7.setOrderCode("");
                mUserCenterList.add(userCenterItem7);
            }

            // A new adapter and list are built on every initView call, replacing any earlier ones.
            ListViewAdapter mUserListViewAdapter = new ListViewAdapter(getActivity(), mUserCenterList);
            listview.setAdapter(mUserListViewAdapter);

            // With oldUser, the share list is requested over the network and filled in when
            // appsShaerHandler gets case 41. Otherwise a single local entry is built here, and
            // only when autoScroll is off.
            if (myuser.oldUser)
                AsyncHttpPost.getInstance(appsShaerHandler).app_share();
            else {
                if (!myuser.autoScroll) {
                    ArrayList<OrderInfo> appShareList = new ArrayList<>();
                    OrderInfo userCenterItem7 = new OrderInfo();
                    // The row text is the app name followed by "App". orderName is left empty
                    // because the non-oldUser branch of ListViewAdapter2 never reads it.
                    userCenterItem7.setOrderId(getString(R.string.app_name) + "App");
                    userCenterItem7.setOrderName("");
                    try {
                        // ListViewAdapter2 decodes the image from this same path, so the two paths
                        // must match. The QR is generated only when the file is absent, so an
                        // existing file is reused unchanged. If createNewFile returns false,
                        // nothing is written.
                        String appfilepath = MyApplication.getInstance().getFilesDir() + "/img_appqcode.jpg";
                        File file = new File(appfilepath);
                        if (!file.exists()) {
                            if (file.createNewFile()) {
                                // 生成带图标的分享二维码并保存为图片
                                Bitmap bitmapQr = QrCodeUtils.createQRCode(
                                        "https://app.vendor.example/Ufiles/wxlink?appid=com.brineria.czyyyft&source=com.brineria.czyyyft",
                                        300, 0xFF000000,
                                        BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
                                try (FileOutputStream fos = new FileOutputStream(file)) {
                                    // compress tells of a failed write by returning false.
                                    if (!bitmapQr.compress(Bitmap.CompressFormat.JPEG, 100, fos))
                                        throw new IOException("QR image not written");
                                    // Flushes before the try-with-resources block closes the
                                    // stream.
                                    fos.flush();
                                } catch (IOException e) {
                                    // An empty or partial file would be reused as the QR image.
                                    file.delete();
                                    // Rethrowing passes the failure to the outer catch, which only
                                    // prints it.
                                    throw e;
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The entry is added even if writing the image failed. ListViewAdapter2 then
                    // decodes the missing file to null and shows no image.
                    appShareList.add(userCenterItem7);
                    ListViewAdapter2 mListViewAdapter2 = new ListViewAdapter2(getActivity(), appShareList);
                    listview2.setAdapter(mListViewAdapter2);
                }
            }
        }
    }

    @Override
    protected void setListener() {
        // Confirming the dialog dismisses it and then calls exit; cancelling only dismisses it.
        logout_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenericDialog.createDefault(getActivity(), "退出App", "确定要退出吗", null,
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                MyApplication.getInstance().exit();
                            }
                        },
                        "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        });
        useroff_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Account deletion uses the same two-button dialog pattern as logout but a
                // different confirm action.
                GenericDialog.createDefault(getActivity(), "注销账号",
                        "将删除用户所有信息及学习激活记录等，并退出应用，确定要注销账号吗",
                        null,
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // The prefs are cleared at once, while exit is posted one second
                                // later. Handler() binds to the looper of the clicking thread,
                                // here the UI thread.
                                AppPrefs.clearAll(MyApplication.getInstance());
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyApplication.getInstance().exit();
                                    }
                                }, 1000);
                            }
                        },
                        "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * Binds ResponseData menu rows. The icon is picked from the label, and each row's click action
     * comes from its payload, extraData or label.
     */
    private class ListViewAdapter extends BaseListAdapter<ResponseData> {
        public ListViewAdapter(Context context, ArrayList<ResponseData> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: a new row stores its views in a TextViewTag, and a
            // recycled row reads them back instead of looking them up again.
            TextViewTag tag;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.userceter_list_item, parent, false);
                TextView view1 = (TextView) convertView.findViewById(R.id.tv);
                TextView view2 = (TextView) convertView.findViewById(R.id.tv2);
                ImageView view3 = (ImageView) convertView.findViewById(R.id.icon_iv);
                tag = new TextViewTag(view1, view2, view3);
                convertView.setTag(tag);
            } else {
                tag = (TextViewTag) convertView.getTag();
            }

            final ResponseData userCenterItem = list.get(position);
            tag.textView.setText(userCenterItem.getOrderMessage());
            tag.textView2.setText(userCenterItem.getOrderCode());
            // Icons are matched on the exact label text. Any other label, "推荐给朋友" included, gets
            // user_app, so renaming a label in initView without changing it here changes its icon.
            if (userCenterItem.getOrderMessage().equals("APP激活")) {
                tag.imageView.setImageResource(R.mipmap.user_active);
            } else if (userCenterItem.getOrderMessage().equals("重新登录")) {
                tag.imageView.setImageResource(R.mipmap.user_zh);
            } else if (userCenterItem.getOrderMessage().equals("我的订单")) {
                tag.imageView.setImageResource(R.mipmap.user_order);
            } else if (userCenterItem.getOrderMessage().equals("联系我们")) {
                tag.imageView.setImageResource(R.mipmap.user_code);
            } else if (userCenterItem.getOrderMessage().equals("用户服务协议")) {
                tag.imageView.setImageResource(R.mipmap.user_xieyi);
            } else if (userCenterItem.getOrderMessage().equals("用户隐私政策")) {
                tag.imageView.setImageResource(R.mipmap.user_yinsi);
            } else if (userCenterItem.getOrderMessage().equals("清除缓存")) {
                tag.imageView.setImageResource(R.mipmap.user_clear);
            } else if (userCenterItem.getOrderMessage().equals("下载更新")) {
                tag.imageView.setImageResource(R.mipmap.user_download);
            } else
                tag.imageView.setImageResource(R.mipmap.user_app);

            // The listener is replaced on every bind. It captures this position's item, so a
            // recycled row never acts on its old entry.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (userCenterItem.getPayload() != null && !userCenterItem.getPayload().equals("")) {
                            // The payload is resolved by name at click time. An unknown name
                            // throws ClassNotFoundException, which the catch below only prints, so
                            // the click does nothing visible.
                            Class c = Class.forName(userCenterItem.getPayload());
                            startActivity(new Intent(getActivity(), c));
                        } else if (userCenterItem.getExtraData() != null && !userCenterItem.getExtraData().equals("")) {
                            // Only rows with an empty payload get here. For the download row this
                            // opens the signed link built in initView.
                            Uri uri = Uri.parse(userCenterItem.getExtraData());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else if (userCenterItem.getOrderMessage().equals("推荐给朋友")) {
                            // 通过appId得到IWXAPI这个对象
                            IWXAPI wxApi = WXAPIFactory.createWXAPI(MyApplication.getInstance(),
                                    DataSave.wx_app_id, true);
                            // 将该app注册到微信
                            wxApi.registerApp(DataSave.wx_app_id);
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = "https://mp.weixin.qq.com/s/X8Xo_iZ5MAzY4Zm0QZul_Q";
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = "推荐下载 ";
                            msg.description = "推荐下载" + getString(R.string.app_name) + "App";
                            // The launcher icon is scaled to 96x96, and bmpToByteArray turns that
                            // copy into PNG bytes for the message thumbnail, recycling the copy
                            // afterward.
                            Bitmap thumb = BitmapFactory.decodeResource(getOuter().getResources(),
                                    R.mipmap.ic_launcher);
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 96, 96, true);
                            msg.thumbData = bmpToByteArray(thumbBmp, true);
                            // The value is "Share" plus eight random characters, such as
                            // "ShareAb3dE9xQ". It is stored on the shared myuser object before
                            // sendReq is called.
                            myuser.wxState = "Share" + DeviceUtils.randomAlphanumeric(8);
                            // 构造一个Req
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // Gives "webpage" followed by the current milliseconds, so two shares
                            // sent in different milliseconds get different transaction strings.
                            req.transaction = buildTransaction("webpage");
                            // WXSceneSession sends the share to a chat session.
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            req.message = msg;
                            // 调用api接口发送数据到微信
                            wxApi.sendReq(req);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

        /**
         * Compresses to PNG, where the quality value of 100 has no effect, and then optionally
         * recycles the bitmap. Recycling happens only after compress has written all the bytes to
         * output, but with needRecycle true the caller must not touch bmp again.
         */
        private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            if (needRecycle) {
                bmp.recycle();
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
         * A null type gives just the millisecond count; any other type is used as a prefix to it.
         */
        private String buildTransaction(final String type) {
            return (type == null) ? String.valueOf(System.currentTimeMillis())
                    : type + System.currentTimeMillis();
        }

        /**
         * Gives the enclosing fragment, which the share branch uses to get resources from inside
         * the adapter.
         */
        final HomeMyFragment getOuter() {
            return HomeMyFragment.this;
        }
    }

    /**
     * Bound to the main looper, so the list update runs on the UI thread whichever thread sends
     * the message. Only what == 41 is handled, and every other value is ignored.
     */
    Handler appsShaerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // 分享列表加载成功
                    case 41:
                        // msg.obj must be an ArrayList of OrderInfo. The cast checks only the list
                        // type, so wrong elements fail later, when rows are bound.
                        @SuppressWarnings("unchecked")
                        ArrayList<OrderInfo> appShareList = (ArrayList<OrderInfo>) msg.obj;
                        // A null or empty list changes neither the stored shares nor listview2. A
                        // non-empty list is saved as JSON before it is shown.
                        if (appShareList != null && appShareList.size() > 0) {
                            AppPrefs.setAppShares(MyApplication.getInstance(), JSON.toJSONString(appShareList));
                            ListViewAdapter2 mListViewAdapter2 = new ListViewAdapter2(getContext(), appShareList);
                            listview2.setAdapter(mListViewAdapter2);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Binds OrderInfo share rows. With oldUser it loads each row's orderName as an image source
     * through xUtils; otherwise every row shows the local QR file.
     */
    private class ListViewAdapter2 extends BaseListAdapter<OrderInfo> {
        public ListViewAdapter2(Context context, ArrayList<OrderInfo> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the same view-holder reuse as ListViewAdapter, with a TextViewTag2 holding one
            // text and one image.
            TextViewTag2 tag2;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.app_share_item, parent, false);
                TextView view1 = (TextView) convertView.findViewById(R.id.tv);
                ImageView view2 = (ImageView) convertView.findViewById(R.id.iv);
                tag2 = new TextViewTag2(view1, view2);
                convertView.setTag(tag2);
            } else {
                tag2 = (TextViewTag2) convertView.getTag();
            }

            OrderInfo mAppShare = list.get(position);
            tag2.textView.setText(mAppShare.getOrderId());
            // Without oldUser every row shows the local QR file and ignores the item's photo.
            if (myuser.oldUser)
                x.image().bind(tag2.imageView, mAppShare.getOrderName(), imageOptions2, null);
            else {
                // The file is read and decoded again on every bind, using the same path that
                // initView wrote to.
                String appfilepath = MyApplication.getInstance().getFilesDir() + "/img_appqcode.jpg";
                Bitmap bitmapApp = BitmapFactory.decodeFile(appfilepath);
                tag2.imageView.setImageBitmap(bitmapApp);
            }

            return convertView;
        }
    }

    /**
     * View holder for a share row, set as the row's tag when the row is first inflated.
     */
    public static class TextViewTag2 {
        public TextView textView;
        public ImageView imageView;

        public TextViewTag2(TextView textView, ImageView imageView) {
            this.textView = textView;
            this.imageView = imageView;
        }
    }

    /**
     * View holder for a menu row, with the label, the second text line and the icon.
     */
    public static class TextViewTag {
        public TextView textView;
        public TextView textView2;
        public ImageView imageView;

        public TextViewTag(TextView textView, TextView textView2, ImageView imageView) {
            this.textView = textView;
            this.textView2 = textView2;
            this.imageView = imageView;
        }
    }
}
