/*
 * Builds a home screen with a rotating ad pager above a grid of lesson units. initView reads the
 * ad JSON and book status from AppPrefs and turns the ads into a BookLink list, in one of two
 * formats chosen by myuser.oldUser. It inflates one page per ad and starts a task that re-posts
 * itself to advance the pager every five seconds. initData asks ServerApi to load units, and the
 * result reaches videosHandler on the main looper as either a ready Summary list or JSON rows,
 * which become the UnitGridAdapter data. Grid clicks lead to the payment screen or the unit
 * sub-list by book status and position, and onDestroyView stops the task and drops the pages.
 */
package app.bank.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brineria.czyyyft.R;
import com.brineria.czyyyft.alipay.PayDemoActivity;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.spk.SpkSubListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.brineria.czyyyft.DataSave;
import app.core.feature.adapter.BaseListAdapter;
import app.network.api.ServerApi;
import app.book.detail.Summary;
import app.book.link.BookLink;
import app.device.AppPrefs;
import app.core.feature.ui.ToastUtil;
import app.common.json.JsonUtils;

/**
 * xUtils inflates this layout and fills each ViewInject field from its view id.
 */
@ContentView(R.layout.fragment_spk_home)
public class SpkHomeFragment extends BaseFragment {

    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    /**
     * Stays null unless initView finds usable ad JSON, and the rotation task is only posted once
     * this holds at least one ad.
     */
    private List<BookLink> adsList;
    /**
     * Holds one inflated page per ad, in the same order as adsList, and AdPagerAdapter reuses
     * these same views instead of inflating new ones.
     */
    private final List<View> viewList = new ArrayList<>();
    private ImageOptions imageOptions, imageOptions2;
    /**
     * Index of the shown ad page, shared by the rotation task and the delayed start runnable in
     * initView, which seeds it from the stored home-ad index.
     */
    private int now_ad_num = 0;
    /**
     * Created with no Looper argument, so it runs its callbacks on the thread that built the
     * fragment.
     */
    private final Handler handler = new Handler();
    private ArrayList<Summary> spkUnits;
    /**
     * Re-posts itself before moving on, so it keeps running every five seconds until onDestroyView
     * removes it. With 3 ads, index 2 wraps to 0, and setCurrentItem with false jumps without a
     * scroll animation.
     */
    private final Runnable task = new Runnable() {
        public void run() {
            handler.postDelayed(this, 5000);
            if (now_ad_num < adsList.size() - 1) {
                now_ad_num = now_ad_num + 1;
            } else {
                now_ad_num = 0;
            }
            viewPager.setCurrentItem(now_ad_num, false);
        }
    };
    /**
     * Appends to viewList without clearing it, so a new view starts empty only because
     * onDestroyView clears the list. A null root means the item layout is not measured against a
     * parent while it is inflated.
     */
    public void createPageItems(List<BookLink> ads) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < ads.size(); i++) {
            View pageItem = inflater.inflate(R.layout.viewpage_item, null);
            viewList.add(pageItem);
        }
    }
    /**
     * Bound to the main looper, so the grid adapter is always set on the UI thread. The what code
     * picks the payload: 42 carries an ArrayList of Summary and 156 a JSONArray of unit rows.
     */
    public Handler videosHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                //已解析的单元列表
                if (msg.what == 42) {
                    spkUnits = (ArrayList<Summary>) msg.obj;
                    UnitGridAdapter adapter = new UnitGridAdapter(getContext(), spkUnits);
                    gridView.setAdapter(adapter);
                //JSON数组形式的单元列表
                } else if (msg.what == 156) {
                    JSONArray allUnits = (JSONArray) msg.obj;
                    String pdfPath, bookName, bookId, unitName, id, fileUrl;
                    int unitNo;
                    // A 1-based running count stored as total, so the first unit gets "1" and the
                    // third gets "3".
                    int n = 0;
                    if (allUnits != null) {
                        spkUnits = new ArrayList<>();
                        for (int i = 0; i < allUnits.length(); i++) {
                            n++;
                            Summary summary = new Summary();
                            // Each row is read by position as id, bookId, unitName, bookName,
                            // unitNo, pdfPath and fileUrl. A missing string becomes "" and a
                            // missing int becomes 0.
                            JSONArray units = allUnits.optJSONArray(i);
                            id = units.optInt(0, 0) + "";
                            bookId = units.optString(1, "");
                            unitName = units.optString(2, "");
                            bookName = units.optString(3, "");
                            unitNo = units.optInt(4, 0);
                            pdfPath = units.optString(5, "");
                            fileUrl = units.optString(6, "");
                            summary.setSummary(id);
                            summary.setLabel(myuser.curBook + "");
                            // The footer joins bookId and unitName with a space, and the grid
                            // splits it again. For example, "U1" and "Greetings" give "U1
                            // Greetings".
                            summary.setFooter(bookId + " " + unitName);
                            summary.setHint(bookName);
                            summary.setCaption(pdfPath);
                            summary.fileUrl = fileUrl;
                            summary.total = String.valueOf(n);
                            spkUnits.add(summary);
                        }
                    }
                }
                // For any other what code, spkUnits keeps the list it already held. So an earlier
                // list is shown again, and an empty or absent one only raises a toast.
                if (spkUnits != null && spkUnits.size() > 0) {
                    UnitGridAdapter adapter = new UnitGridAdapter(getContext(), spkUnits);
                    gridView.setAdapter(adapter);
                } else {
                    ToastUtil.show("单元信息为空！");
                }
            }
        }
    };

    @Override
    public void initView() {
        title_tv.setText("语法课堂");
        // Grid icons load at a fixed 50dp square, while ad banners use imageOptions2 stretched
        // with FIT_XY. Both show the launcher icon while loading and on failure.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(R.mipmap.ic_launcher)//加载中默认显示图片
                .setFailureDrawableId(R.mipmap.ic_launcher)//加载失败后默认显示图片
                .build();

        imageOptions2 = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher).build();
        String adsJson = AppPrefs.getAppAds(MyApplication.getAppContext());
        String bookStatus = AppPrefs.getBookStatus(MyApplication.getAppContext());
        boolean b = false;//有广告链接？
        // Ads are only built when the JSON is longer than 10 characters, the book status is "1"
        // and autoScroll is off. A short value such as "[]" skips the pager.
        if (adsJson.length() > 10 && "1".equals(bookStatus)&&!myuser.autoScroll) {
            adsList = new ArrayList<>();
            if (myuser.oldUser) {
                // Old users store the ads as JSON objects mapped straight to BookLink.
                List<BookLink> bookLinkList = JsonUtils.fromJsonList(adsJson, BookLink.class);
                if(bookLinkList!=null&&bookLinkList.size()>0) {
                    for (int i = 0; i < bookLinkList.size(); i++) {
                        // For an old user, only links whose ref is "b" are shown as ads.
                        if (bookLinkList.get(i).getRef() != null && bookLinkList.get(i).getRef().equals("b")) {
                            adsList.add(bookLinkList.get(i));
                        }
                    }
                }
            } else {
                JSONArray bookLinkList = null;
                try {
                    // If parsing fails, bookLinkList stays null and no ads are shown.
                    bookLinkList = new JSONArray(adsJson);
                } catch (JSONException e) {
                }
                if (bookLinkList != null) {
                    for (int i = 0; i < bookLinkList.length(); i++) {
                        JSONArray bookLink = bookLinkList.optJSONArray(i);
                        String childId=bookLink.optString(0, "");
                        String parentId=bookLink.optString(1, "");
                        int ref=bookLink.optInt(2, 1);
                        int status=bookLink.optInt(3, -1);
                        String label= bookLink.optString(4, "");
                        // Other users' rows are arrays of [childId, parentId, ref, status, label].
                        // Only ref in 100..199 with status 0 are kept. A missing ref defaults to 1
                        // and a missing status to -1, so such rows are dropped.
                        if(ref>=100 && ref<200 && status==0){
                            BookLink ad=new BookLink();
                            ad.setChildId(childId);
                            ad.setParentId(parentId);
                            // Marked "b" so these ads look like the filtered old-user ones.
                            ad.setRef("b");
                            // label becomes the base of the proxy image URL in AdPagerAdapter, and
                            // parentId is the address opened when the ad is tapped.
                            ad.label=label;
                            adsList.add(ad);
                        }
                    }
                }
            }
            // b turns true only when at least one ad survives the filters.
            if (adsList.size() > 0) {
                b = true;
                createPageItems(adsList);
                AdPagerAdapter adapter = new AdPagerAdapter(viewList, adsList);
                viewPager.setAdapter(adapter);
                // The pager stays hidden for 500 ms and then starts one page past the stored
                // index, saving the new index so the next visit shows the next ad. With 3 ads, a
                // stored 1 gives 3 - 1 = 2 > 1, so 2 is stored and shown, while a stored 2 gives
                // 1, so 0 is stored and shown.
                viewPager.setVisibility(View.INVISIBLE);
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setVisibility(View.VISIBLE);
                        now_ad_num = AppPrefs.getHomeAd(MyApplication.getAppContext());
                        if (adsList.size() - now_ad_num > 1) {
                            AppPrefs.setHomeAd(MyApplication.getAppContext(), (now_ad_num + 1));
                            viewPager.setCurrentItem(now_ad_num + 1, false);
                        } else {
                            AppPrefs.setHomeAd(MyApplication.getAppContext(), 0);
                            viewPager.setCurrentItem(0, false);
                        }
                    }
                }, 500);
                viewPager.setPageTransformer(true, new PageChangeListener());
                // The task's first run happens at once and moves to index 1, but 500 ms later the
                // start runnable overwrites now_ad_num. The five-second steps then go on from the
                // stored index.
                handler.post(task);
            }
        }
        // The pager is also hidden whenever autoScroll is on, even if ads were found.
        if (!b || myuser.autoScroll) {
            viewPager.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initView posts the ad task and makes the pages again for each new view.
        handler.removeCallbacks(task);
        viewList.clear();
    }

    @Override
    public void initData() {
        // Old users load simple units by stored user id with the fixed argument "125", and other
        // users load lesson units for the current book. Both send their result to videosHandler.
        if(myuser.oldUser){
            ServerApi.getInstance(videosHandler).loadSimpleUnits(AppPrefs.getUserId(MyApplication.getAppContext()),"125");
        }else {
            ServerApi.getInstance(videosHandler).loadLessonUnits(myuser.curBook + "");
        }
    }

    /**
     * Caches a grid item's views in the item's tag, so a recycled view is not searched again with
     * findViewById.
     */
    public static class UnitViewHolder {//ViewHolder设计模式
        public TextView titleView;
        public TextView subtitleView;
        public ImageView iconView;
        public LinearLayout lockLayout;
        public UnitViewHolder(TextView titleV, TextView subtitleV, ImageView iconV, LinearLayout lockV) {
            titleView = titleV;
            subtitleView = subtitleV;
            iconView = iconV;
            lockLayout = lockV;
        }
    }

    @ViewInject(R.id.gridView)
    private GridView gridView;
    /**
     * Binds Summary items through the list and inflater it gets from BaseListAdapter.
     */
    public class UnitGridAdapter extends BaseListAdapter<Summary> {

        public UnitGridAdapter(Context context, ArrayList<Summary> summaries) {
            super(context, summaries);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * 系统回调方法，每个条目项加载的时候回调
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            UnitViewHolder holder;
            //1.创建View用于显示条目的布局
            //2.创建ViewHolder用于封装
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_grid_item, parent, false);
                //获得各控件的引用
                ImageView iconView = (ImageView) convertView.findViewById(R.id.iv);
                TextView titleView = (TextView) convertView.findViewById(R.id.tv);
                TextView subtitleView = (TextView) convertView.findViewById(R.id.tv2);
                LinearLayout lockLayout = (LinearLayout) convertView.findViewById(R.id.lock_ll);
                //将找出的控件放到ViewHolder中
                holder = new UnitViewHolder(titleView, subtitleView, iconView, lockLayout);
                //将ViewHolder和布局封装在一起
                convertView.setTag(holder);
            } else {
                //取出ViewHolder，里面有各控件
                holder = (UnitViewHolder) convertView.getTag();
            }
            final Summary summary = list.get(position);
            // The footer is split on spaces, so "U1 Greetings" shows "U1" as the title and
            // "Greetings" as the subtitle. Only the second word of a longer unit name is shown.
            String[] unitName = summary.getFooter().split(" ");
            if (unitName.length > 0) holder.titleView.setText(unitName[0]);
            if (unitName.length > 1)
                holder.subtitleView.setText(summary.getFooter().split(" ")[1]);
            //未解锁的单元显示锁定标志
            String bookStatus = AppPrefs.getBookStatus(MyApplication.getAppContext());
            // The first two units, at positions 0 and 1, are never locked. Later ones are locked
            // unless the book status is "1" or autoScroll is on.
            if (!bookStatus.equals("1") && position > 1&&!myuser.autoScroll) {
                holder.lockLayout.setVisibility(View.VISIBLE);
            } else {
                holder.lockLayout.setVisibility(View.GONE);
            }

            //显示图片
            if(myuser.oldUser){
                // Old users load the icon from a fixed server path ending in the caption.
                String unitPath="http://files.example/upload/unit/"+summary.getCaption();
                x.image().bind(holder.iconView, unitPath, imageOptions, null);
            }else{
                //本地图片路径
                String localFile = MyApplication.cacheDir + myuser.curBook +"_"+summary.getCaption();
                String netFile;
                // For other users, a cached file named courseId_caption is preferred. Otherwise the
                // image is loaded through the proxy URL.
                if(!new File(localFile).exists()){
                    netFile=MyApplication.getProxy().getProxyUrl(summary.fileUrl+"&filename="+summary.getCaption());
                }else{
                    netFile=localFile;
                }
                x.image().bind(holder.iconView, netFile, imageOptions, null);
            }
            //设置监听
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it;
                    String bookStatus = AppPrefs.getBookStatus(MyApplication.getAppContext());
                    // The status is read again at click time, so a change made after the item was
                    // bound still decides the target.
                    if (!bookStatus.equals("1") && position > 1&&!myuser.autoScroll) {
                        it = new Intent(getContext(), PayDemoActivity.class);
                    } else {
                        it = new Intent(getContext(), SpkSubListActivity.class);
                        // Passes the tapped unit to SpkSubListActivity through a static field
                        // rather than through the Intent.
                        DataSave.spkUnit = summary;

                    }
                    startActivity(it);
                }
            });
            return convertView;
        }
    }

    // 自定义适配器
    public class AdPagerAdapter extends PagerAdapter {
        /**
         * Holds the same list object as viewList, not a copy, so clearing viewList also empties
         * this adapter.
         */
        public final List<View> views;
        public final List<BookLink> ads;

        // 构造函数
        public AdPagerAdapter(List<View> list, List<BookLink> ads) {
            views = list;
            this.ads = ads;
        }

        @Override
        // 销毁position位置的界面
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page from the container but keeps it in views, so instantiateItem can
            // add the same view again.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            // 获得size
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            // Reuses the prebuilt page and binds its image again on each instantiation, with the
            // same cache-or-proxy choice the grid uses.
            View view = views.get(index);
            final int position = index;
            ImageView pic = (ImageView) view.findViewById(R.id.image_view);
            final BookLink ad = ads.get(index);
            if (myuser.oldUser) {
                x.image().bind(pic, "http://files.example/upload/ad/" + ad.getChildId(), imageOptions2, null);
            } else {
                //本地图片路径
                String localFile = MyApplication.cacheDir + myuser.curBook + "_" + ad.getChildId();

                String netFile;
                if (!new File(localFile).exists()) {
                    netFile = MyApplication.getProxy().getProxyUrl(ad.label + "&filename=" + ad.getChildId());
                } else {
                    netFile = localFile;
                }
                x.image().bind(pic, netFile, imageOptions2, null);
            }
            TextView text = (TextView) view.findViewById(R.id.text_view);
            // Shows a 1-based counter, so index 1 of 3 ads reads "2/3".
            text.setText(String.valueOf(position + 1) + "/" + ads.size());
            container.addView(view);
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // parentId is parsed as a URI and handed to ACTION_VIEW, so the system chooses
                    // the app that opens it.
                    Uri uri = Uri.parse(ad.getParentId());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }
    }
}
