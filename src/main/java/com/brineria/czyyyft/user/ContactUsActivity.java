/*
 * Shows a contact screen as a list of three rows built in onCreate: an about entry, a WeChat or
 * email entry, and a service-code entry. Server requests made through
 * ServerApi.getInstance(ServiceCodeHandler) report back to ServiceCodeHandler, which sorts replies
 * by msg.what. The handler fills the expandable report text, copies the service code, and renders
 * a cached WeChat QR image. The handler edits the same ResponseData objects the adapter holds,
 * m_useritemwx and m_useritemservice, then calls notifyDataSetChanged. So onCreate must build
 * those rows before any reply arrives. Case 155 also stores the WeChat IDs that goWX later reads.
 */
package com.brineria.czyyyft.user;

import com.brineria.czyyyft.DataSave;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.czyyyft.BaseActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.view.ListViewForScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import app.core.feature.adapter.BaseListAdapter;
import app.network.api.ServerApi;
import app.pay.dialog.ResponseData;
import app.core.feature.ui.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;
import app.utils.qrcode.QrCodeUtils;

@ContentView(R.layout.activity_contact_us)
public class ContactUsActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;

    @ViewInject(R.id.listview)
    public ListViewForScrollView listview;
    @ViewInject(R.id.ivReportArrow)
    public ImageView ivReportArrow;
    /**
     * Kept as a field so ServiceCodeHandler can refresh the list after it changes a row's data.
     */
    private ContactUsActivity.ItemListAdapter listViewAdapter;
    @ViewInject(R.id.llReport)
    public LinearLayout llReport;
    @ViewInject(R.id.tvReport)
    public TextView tvReport;
    /**
     * Row references kept so handler replies can change the row text in place. Both are null until
     * onCreate runs.
     */
    public ResponseData m_useritemservice;
    public ResponseData m_useritemwx;
    @ViewInject(R.id.llWX)
    public LinearLayout llWX;
    @ViewInject(R.id.qc_iv)
    public ImageView qc_iv;
    @ViewInject(R.id.tv2)
    public TextView tv2;

    /**
     * Pads the toolbar below the status bar and switches status bar icons to dark for the light
     * background.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    /**
     * Caches the four row views in the convertView tag, so recycled rows skip repeated
     * findViewById lookups.
     */
    public static class ViewHolder {
        public TextView titleTv;
        public TextView subtitleTv;
        public TextView detailTv;
        public ImageView iconIv;

        public ViewHolder(TextView titleTv, TextView subtitleTv, TextView detailTv, ImageView iconIv) {
            this.titleTv = titleTv;
            this.subtitleTv = subtitleTv;
            this.detailTv = detailTv;
            this.iconIv = iconIv;
        }
    }

    public class ItemListAdapter extends BaseListAdapter<ResponseData> {

        public ItemListAdapter(Context context, ArrayList<ResponseData> items) {
            super(context, items);
        }

        /**
         * Rows have no stable identity, so the position serves as the id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A null convertView means a fresh row must be inflated and tagged. Otherwise the
            // holder stored on the recycled view is reused.
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.userceter_list_item, parent, false);

                TextView titleTv = convertView.findViewById(R.id.tv);
                TextView subtitleTv = convertView.findViewById(R.id.tv2);
                TextView detailTv = convertView.findViewById(R.id.tv3);
                ImageView iconIv = convertView.findViewById(R.id.icon_iv);

                holder = new ViewHolder(titleTv, subtitleTv, detailTv, iconIv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ResponseData item = list.get(position);
            // The service-code row starts with an empty code and shows the copied code here once
            // case 126 stores it.
            holder.subtitleTv.setText(item.getOrderCode());
            if (item.getReturnMessage() != null) {
                holder.detailTv.setText(item.getReturnMessage());
                holder.detailTv.setVisibility(View.VISIBLE);
            } else {
                // Hiding the view also clears visibility left over when a recycled row last showed
                // a detail.
                holder.detailTv.setVisibility(View.GONE);
            }
            String content = item.getOrderMessage();
            // The icon and styling are chosen by matching the row text, so changing the texts set
            // in onCreate or case 155 changes which branch runs.
            if (item.getOrderMessage().equals("关于我们")) {
                holder.titleTv.setText(content);
                holder.iconIv.setImageResource(R.mipmap.user_us);
            } else if (item.getOrderMessage().contains("客服微信公众号")) {
                // 突出显示冒号后的公众号名称
                Spannable WordtoSpan = new SpannableString(content);
                // Index 8 is just past the eight-character prefix "客服微信公众号：" set in onCreate. For
                // "客服微信公众号：ABC" the span covers indexes 8 to 11, the name only. Before case 155
                // runs, the text is the bare prefix, and the span is empty.
                WordtoSpan.setSpan(new RelativeSizeSpan(1.1f), 8, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置该字体占原先的1.1倍
                WordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 8, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置粗体
                WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 8, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置ForegroundColorSpan
                holder.titleTv.setText(WordtoSpan);
                holder.iconIv.setImageResource(R.mipmap.user_qus);
            } else if (item.getOrderMessage().equals("点击并复制服务码")) {
                holder.titleTv.setText(content);
                holder.iconIv.setImageResource(R.mipmap.user_service);
            } else if (item.getOrderMessage().contains("客服邮箱")) {
                holder.titleTv.setText(content);
                holder.iconIv.setImageResource(R.mipmap.user_qus);
            } else {
                holder.titleTv.setText(content);
                holder.iconIv.setImageResource(R.mipmap.user_app);
            }
            // The listener is set again on every bind, so a recycled view always acts on the item
            // now at this position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A click tries the payload first, as an activity class name. Next it
                        // tries extra data, as a URI. The service code request or the WeChat chat
                        // runs only when both are empty.
                        if (item.getPayload() != null && !item.getPayload().equals("")) {
                            // For the about row, the payload names AboutUsActivity, which is
                            // resolved by reflection here. A name that cannot be loaded lands in
                            // the catch below and does nothing visible.
                            Class claxx = Class.forName(item.getPayload());
                            startActivity(new Intent(ContactUsActivity.this, claxx));
                        } else if (item.getExtraData() != null && !item.getExtraData().equals("")) {
                            Uri uri = Uri.parse(item.getExtraData());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else if (item.getOrderMessage().equals("点击并复制服务码")) {
                            // The code itself arrives later in ServiceCodeHandler, which fills the
                            // row and the clipboard.
                            ServerApi.getInstance(ServiceCodeHandler).loadServiceCode();
                        } else if (item.getOrderMessage().contains("客服微信公众号")) {
                            goWX();
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }


                }
            });
            return convertView;
        }

    }

    /**
     * Bound to the main looper, so every case can update views directly even when the reply comes
     * from a background thread.
     */
    public Handler ServiceCodeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 此处可以更新UI
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // Puts the first array element, read as HTML, into the report text and shows
                    // it expanded with an up arrow. A missing element gives an empty string.
                    case 96: {
                        JSONArray result = (JSONArray) msg.obj;
                        if (result != null) {
                            String contentHtml = result.optString(0, "");
                            tvReport.setText(Html.fromHtml(contentHtml));
                            tvReport.setVisibility(View.VISIBLE);
                            ivReportArrow.setImageResource(R.drawable.ic_arrow_up);
                        }
                        break;
                    }
                    // Stores the code in the service row so its subtitle shows it, copies it to
                    // the clipboard as plain text, then refreshes the list. A null array only
                    // shows a parse-failure toast.
                    case 126: {
                        JSONArray result = (JSONArray) msg.obj;
                        if (result != null) {
                            String ServiceCode = result.optString(0);
                            m_useritemservice.setOrderCode(ServiceCode);
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);//获取剪贴板管理器：
                            ClipData mClipData = ClipData.newPlainText("ServiceCode", ServiceCode);
                            clipboardManager.setPrimaryClip(mClipData);
                            ToastUtil.show("客服码已复制到剪贴板。");
                            listViewAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show("解析服务码失败。");
                        }
                        break;
                    }
                    // The array is read by position: 0 is the displayed account name, 1 the cache
                    // file name, 2 the QR content, 3 the company ID and 4 the service URL. The two
                    // WeChat IDs are stored even when the check below returns early.
                    case 155: {
                        JSONArray result = (JSONArray) msg.obj;
                        if (result != null) {
                            String imgUrl = result.optString(0, "");
                            String fileName = result.optString(1, "");
                            String qrCode = result.optString(2, "");
                            wx_company_ID = result.optString(3, "");
                            wx_service_URL = result.optString(4, "");
                            // Without a file name or QR content, the row text, tv2 and the image
                            // are all left unchanged.
                            if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(qrCode)) {
                                return;
                            }
                            tv2.setText(imgUrl);
                            String wx_details = "客服微信公众号：" + imgUrl;
                            m_useritemwx.setOrderMessage(wx_details);
                            listViewAdapter.notifyDataSetChanged();
                            // The file name comes from the server, so the resolved path is
                            // checked. A name such as "../x" that leaves the files directory stops
                            // here, and no image is shown.
                            File filesDir = MyApplication.getInstance().getFilesDir();
                            String path = filesDir + "/" + fileName;
                            File img_file = new File(path);
                            if (!isInsideDir(filesDir, img_file)) {
                                return;
                            }
                            // An existing file serves as a cache and is decoded directly.
                            // Otherwise a 240-pixel QR code with the launcher icon is generated,
                            // saved as JPEG at quality 100, and shown.
                            if (!img_file.exists()) {
                                try {
                                    // If createNewFile returns false, nothing is written and the
                                    // image view keeps its previous content.
                                    if (img_file.createNewFile()) {
                                        Bitmap bitmap = QrCodeUtils.createQRCode(qrCode, 240, Color.BLACK,
                                                BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                                        try (FileOutputStream fileOutputStream = new FileOutputStream(img_file)) {
                                            // No QR bitmap, or a write that compress reports as
                                            // failed, goes to the catch below as well.
                                            if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream))
                                                throw new IOException("QR image not written");
                                            fileOutputStream.flush();
                                        }
                                        qc_iv.setImageBitmap(bitmap);
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // An empty or partial file would be decoded as the cache later.
                                    img_file.delete();
                                }
                            } else {
                                qc_iv.setImageBitmap(BitmapFactory.decodeFile(path));
                            }
                        }
                        break;
                    }
                    // Any other message code, including an unexpected reply, ends in this failure
                    // toast.
                    default:
                        ToastUtil.show("获取服务码失败失败。");
                        break;
                }
            }
        }
    };
    /**
     * Filled only by case 155. They stay null until then, which goWX treats as missing
     * information.
     */
    private String wx_company_ID;
    private String wx_service_URL;

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
     * keeps "/data/files2/a" from counting as inside "/data/files". The directory itself is not
     * inside, so it gives false, and an IOException also gives false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The row order is fixed: about, then WeChat or email, then the service code.
        ArrayList<ResponseData> SimpleAdapterList = new ArrayList<>();
        ResponseData payload = new ResponseData();
        payload.setOrderMessage("关于我们");
        payload.setOrderCode("");
        payload.setPayload("com.brineria.czyyyft.user.AboutUsActivity");
        SimpleAdapterList.add(payload);
        // In email mode the QR block is hidden and no QR request is made, so case 155 does not run
        // from this screen and goWX is not reached, because the email row does not contain the
        // WeChat prefix.
        if (MyApplication.user.useEmailContact) {
            llWX.setVisibility(View.GONE);
            m_useritemwx = new ResponseData();
            m_useritemwx.setOrderMessage(getString(R.string.contact_email));
            m_useritemwx.setOrderCode("");
            SimpleAdapterList.add(m_useritemwx);
        } else {
            llWX.setVisibility(View.VISIBLE);
            m_useritemwx = new ResponseData();
            m_useritemwx.setOrderMessage("客服微信公众号：");
            m_useritemwx.setOrderCode("");
            SimpleAdapterList.add(m_useritemwx);
            // The reply fills the account name and QR image, and also provides the IDs goWX needs.
            // Until it arrives, a tap on the WeChat row shows the error toast.
            ServerApi.getInstance(ServiceCodeHandler).loadQrCode();
        }

        m_useritemservice = new ResponseData();
        m_useritemservice.setOrderMessage("点击并复制服务码");
        m_useritemservice.setOrderCode("");
        SimpleAdapterList.add(m_useritemservice);

        // The adapter keeps this list, so later edits to m_useritemwx and m_useritemservice show
        // after notifyDataSetChanged.
        listViewAdapter = new ItemListAdapter(this, SimpleAdapterList);
        listview.setAdapter(listViewAdapter);

    }

    /**
     * Opens the WeChat customer service chat when both IDs are known and the installed WeChat
     * reports a supported API level at least SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT. A sent request
     * returns without a toast. Missing IDs or an older WeChat each get their own long toast.
     */
    private void goWX() {
        String text;
        if (TextUtils.isEmpty(wx_service_URL) || TextUtils.isEmpty(wx_company_ID)) {
            text = "微信客服信息有误，请退出App后重试。";

        } else {
            IWXAPI refWxApi = WXAPIFactory.createWXAPI(this, DataSave.wx_app_id);
            if (refWxApi.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = wx_company_ID; // 企业ID
                req.url = wx_service_URL;
                refWxApi.sendReq(req);

                return;
            } else {
                text = "当前微信版本不支持微信客服，请扫码或搜索关注微信公众号。";
            }

        }
        ToastUtil.showLong(text);

    }

    @Override
    public void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The report starts collapsed. It is shown only when case 96 handles the HTML reply.
        tvReport.setVisibility(View.GONE);
        llReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing is local, but expanding requests the HTML again on every tap. The
                // text appears only when the reply reaches case 96.
                if (tvReport.getVisibility() == View.VISIBLE) {
                    tvReport.setVisibility(View.GONE);
                    ivReportArrow.setImageResource(R.drawable.ic_arrow_down);

                } else {
                    ServerApi.getInstance(ServiceCodeHandler).loadHtml(getString(R.string.file_report));
                }
            }
        });
    }
}
