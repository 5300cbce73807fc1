/*
 * Home grid of grammar exercise units. initData picks a request by user type, and the reply
 * reaches banksHandler on the main thread. There the units are either taken directly from the
 * message or parsed from a JSON table. The list is saved to preferences as JSON and handed to
 * GridImgAdapter. The adapter shows local icons for old users and proxied network images for
 * others. It puts a lock overlay on units past the first two unless the book status is "1" or
 * autoScroll is set. Tapping a unit stores it in DataSave and opens the unit list, or opens the
 * payment screen when locked.
 */
package com.brineria.czyyyft.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brineria.czyyyft.DataSave;
import com.brineria.czyyyft.R;
import app.core.feature.adapter.BaseListAdapter;
import com.brineria.czyyyft.alipay.PayDemoActivity;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.bank.BankSubListActivity;
import app.exercise.fillblank2.ExerciseOption;
import com.brineria.czyyyft.http.AsyncHttpPost;
import app.device.AppPrefs;
import app.core.feature.ui.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 练习系统
 */
//将其绑定到布局文件
@ContentView(R.layout.fragment_bank_home)
public class HomeBankFragment extends BaseFragment {
//    title
    @ViewInject(R.id.title_tv)
    TextView title_tv;

//    存储练习单元信息的集合
    private ArrayList<ExerciseOption> units;

//    图片加载配置参数
    private ImageOptions imageOptions;

//    展示练习单元的网格
    @ViewInject(R.id.gridView)
    private GridView gridView;

    /**
     * Old users request their list by stored user id, and others by the current book number sent
     * as a string. banksHandler is a field initializer, so it already exists when this hook runs
     * from onViewCreated.
     */
    @Override
    protected void initData() {
//        如果用户是老用户，则执行
        if (myuser.oldUser) {
            AsyncHttpPost.getInstance(banksHandler).tongbu_bank_list(
                    AppPrefs.getUserId(MyApplication.getInstance()));
        } else {
            AsyncHttpPost.getInstance(banksHandler).testunits(String.valueOf(myuser.curBook));
        }
    }

    /**
     * imageOptions is built here for later use by the adapter: 50dp square images scaled to fit,
     * with the launcher icon shown while loading and on failure.
     */
    @Override
    protected void initView() {
        title_tv.setText("语法练习");//title

//        加载图片参数
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher).build();
    }

//    在主线程处理请求返回的单元数据
    Handler banksHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so it may touch gridView directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null)
                return;

            // For what 46 the message carries a finished list, which is used as it is.
            if (msg.what == 46) {
//                单元结果导入到 BankUnit对象组成的 ArrayList中
                units = (ArrayList<ExerciseOption>) msg.obj;

            } else if (msg.what == 135) {
//                传入JSONArray，将其转化为BankUnit对象
                JSONArray json = (JSONArray) msg.obj;
                if (null != json) {                             //如果jsonArray不为null
                    // A fresh list replaces any earlier one, so repeated replies do not accumulate
                    // units.
                    units = new ArrayList<ExerciseOption>();            //创建对象

//                    遍历jsonArray
                    for (int i = 0; i < json.length(); i++) {
//                        创建单个BankUnit对象
                        ExerciseOption unit = new ExerciseOption();

//                        读取得到json.optJSONArray(i)
                        JSONArray ja = json.optJSONArray(i);

                        // Each row is itself a JSONArray. The opt getters return the given default
                        // for a missing or mistyped cell instead of throwing.
                        int row_id = ja.optInt(0, -1);

//                        第二列作为单元id
                        int unit_id = ja.optInt(1, 0);

                        String unit_code = ja.optString(2, "");

//                        取得单元的title
                        String title = ja.optString(3, "");

                        String novel_icon = ja.optString(4, "");

                        int unit_index = ja.optInt(5, 0);

                        String bigwords = ja.optString(6, "0.0%");

//                        photo源数据
                        String photo = ja.optString(7, "0.0%");

//                        photo链接
                        String photourl = ja.optString(8, "0.0%");

//                        把经过处理的数据全部导入unit变量
                        unit.setIndex(unit_id);
                        unit.setText(title);
                        // Column 1 becomes the index, column 3 the text, column 7 analysis and
                        // column 8 answer. getView builds the image URL from these last two as
                        // answer + "&filename=" + analysis.
                        unit.analysis = photo;
                        unit.answer = photourl;
//                        把unit加入到集合中
                        units.add(unit);
                    }
                } else {
                    // A null table leaves units unchanged.
                    ToastUtil.showShort("数据整理中...");
                }
            } else {
                // Any other what value also leaves units as it was.
                ToastUtil.showShort("获取练习单元信息出错！");
            }
            // Because the error branches keep the old list, a list from an earlier message is
            // saved and shown again. An empty parse result skips saving and leaves the previous
            // adapter in place.
            if (units != null && units.size() > 0) {
//                保存单元列表
                AppPrefs.setCommomUnit(MyApplication.getInstance(), JSON.toJSONString(units));
//                用BankUnit对象组成的list创建GridImgAdapter对象
                GridImgAdapter gridImgAdapter = new GridImgAdapter(getContext(), units);
//                将GridImgAdapter对象设置到gridView中
                gridView.setAdapter(gridImgAdapter);
            }
        }
    };

    /**
     * View holder stored in each grid cell's tag, so recycled cells skip the findViewById lookups.
     */
    public static class TextViewTag {
        protected TextView textView;
        protected ImageView imageView;
        protected LinearLayout linearLayout;

        public TextViewTag(TextView textView, ImageView imageView, LinearLayout ll) {
            this.textView = textView;
            this.imageView = imageView;
            this.linearLayout = ll;
        }
    }

//    Grid 自定义适配器
    private class GridImgAdapter extends BaseListAdapter<ExerciseOption> {

        /**
         * list is the list passed in here. getView reads it by position.
         */
        public GridImgAdapter(Context context, ArrayList<ExerciseOption> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextViewTag tvTag;
//          convertView为空的话则再加载这块空间，否则复用
            if (convertView == null) {
//                根据布局文件unit_grid_item2来填充我们想要的View
                convertView = inflater.inflate(R.layout.unit_grid_item2, parent, false);

//                查找布局中的控件
                ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.lock_ll);

//                实例化一个带参构造器 TextViewTag
                tvTag = new TextViewTag(tv, iv, ll);

                // The tag lets the else branch below get the same three views back from a recycled
                // cell.
                convertView.setTag(tvTag);
            } else {
                tvTag = (TextViewTag) convertView.getTag();
            }
//            获取本单元指定位置上的信息
            final ExerciseOption bank = list.get(position);

            // Text, lock state and image are all set on every call, because a recycled cell still
            // shows the previous unit's content. The lock overlay below appears only when status
            // is not "1", position is 2 or more, and autoScroll is off. For example, position 1
            // with status "0" stays unlocked, while position 2 is locked.
            tvTag.textView.setText(bank.getText());

//            判断用户是否符合付费条件，如果没付款就不让他继续往下走
            if (!AppPrefs.getBookStatus(MyApplication.getInstance()).equals("1") &&
                    position > 1 && !myuser.autoScroll) {
//                如果用户未付费，则显示加锁图片
                tvTag.linearLayout.setVisibility(View.VISIBLE);
            } else {
//                如果用户付费了，则把加锁的图片隐藏移除
                tvTag.linearLayout.setVisibility(View.GONE);
            }

//            老用户使用本地图标
            if (myuser.oldUser) {
                // Icons are fixed by position, not by unit data, for positions 0 through 15.
                // Higher positions get no image set here.
                if (position == 0) {
                    tvTag.imageView.setImageResource(R.mipmap.mingci);
                } else if (position == 1) {
                    tvTag.imageView.setImageResource(R.mipmap.daici);
                } else if (position == 2) {
                    tvTag.imageView.setImageResource(R.mipmap.shuci);
                } else if (position == 3) {
                    tvTag.imageView.setImageResource(R.mipmap.guanci);
                } else if (position == 4) {
                    tvTag.imageView.setImageResource(R.mipmap.xingrongci);
                } else if (position == 5) {
                    tvTag.imageView.setImageResource(R.mipmap.jieci);
                } else if (position == 6) {
                    tvTag.imageView.setImageResource(R.mipmap.lianci);
                } else if (position == 7) {
                    tvTag.imageView.setImageResource(R.mipmap.xitongci);
                } else if (position == 8) {
                    tvTag.imageView.setImageResource(R.mipmap.dongtai);
                } else if (position == 9) {
                    tvTag.imageView.setImageResource(R.mipmap.beidong);
                } else if (position == 10) {
                    tvTag.imageView.setImageResource(R.mipmap.feiweiyu);
                } else if (position == 11) {
                    tvTag.imageView.setImageResource(R.mipmap.juzi);
                } else if (position == 12) {
                    tvTag.imageView.setImageResource(R.mipmap.bingyu);
                } else if (position == 13) {
                    tvTag.imageView.setImageResource(R.mipmap.zhuangyu);
                } else if (position == 14) {
                    tvTag.imageView.setImageResource(R.mipmap.dingyu);
                } else if (position == 15) {
                    tvTag.imageView.setImageResource(R.mipmap.xuni);
                }

//                其他用户通过代理加载网络图片
            } else {
                // The URL from the unit's answer and analysis fields goes through the application
                // proxy before loading.
                String imgurl = MyApplication.getProxy().getProxyUrl(
                        bank.answer + "&filename=" + bank.analysis);
                // xUtils loads the image into the view using the 50dp options built in initView.
                x.image().bind(tvTag.imageView, imgurl, imageOptions, null);
            }

//            点击符合条件的选项，可以前往下一界面
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This test is the exact opposite of the lock test in getView, so a cell with
                    // the overlay always leads to the payment screen.
                    if (AppPrefs.getBookStatus(MyApplication.getInstance()).equals("1") ||
                            position < 2 || myuser.autoScroll) {
//                        DataSave存储本次选择的Unit
                        DataSave.bankUnit = bank;

//                        跳转前往本单元的 BankSubListActivity
                        Intent intent = new Intent(getContext(), BankSubListActivity.class);
                        // The chosen unit travels in the static DataSave.bankUnit field, not in
                        // the Intent, which carries no extras.
                        startActivity(intent);
                    } else {

                        //        未付费则跳转前往付费界面
                        // 支付宝SDK Activity
                        Intent intent = new Intent(getContext(), PayDemoActivity.class);
                        // Locked units open PayDemoActivity instead of the unit list.
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so they are stable only while the list is unchanged.
            return position;
        }
    }
}
