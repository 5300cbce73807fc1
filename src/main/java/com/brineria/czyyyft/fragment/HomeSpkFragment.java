/*
 * A fragment that fills a grid of lesson units and, when the stored settings allow it, shows an
 * image pager above it that moves on by itself. initData asks AsyncHttpPost for the units and
 * passes videosHandler, which gets the reply as a message, turns JSON rows into Summary items and
 * sets a GridImgAdapter on the grid. initView builds a BookLink list from a string stored in
 * AppPrefs, inflates one page per entry into viewList and gives both lists to MyPagerAdapter. It
 * then posts task, which moves the pager on every five seconds until onDestroyView removes it. A
 * grid tap opens either the payment screen or the unit's sub list, passing the unit through
 * DataSave.spkUnit.
 */
package com.brineria.czyyyft.fragment;

import android.content.ActivityNotFoundException;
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

import com.alibaba.fastjson.JSON;
import com.brineria.czyyyft.DataSave;
import com.brineria.czyyyft.R;
import app.core.feature.adapter.BaseListAdapter;
import app.bank.home.PageChangeListener;
import com.brineria.czyyyft.alipay.PayDemoActivity;
import com.brineria.czyyyft.application.MyApplication;
import app.book.link.BookLink;
import com.brineria.czyyyft.http.AsyncHttpPost;
import com.brineria.czyyyft.spk.SpkSubListActivity;
import app.book.detail.Summary;
import app.device.AppPrefs;
import app.core.feature.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_spk_home)
public class HomeSpkFragment extends BaseFragment {
    /**
     * One inflated page per ad. MyPagerAdapter holds this same list and takes its page count from
     * it, so pages must be added before the adapter is set.
     */
    private final List<View> viewList = new ArrayList<View>();
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.gridView)
    private GridView gridView;
    /**
     * These options are 50dp with FIT_CENTER and are used for grid images and for ads shown to
     * users who are not old users.
     */
    private ImageOptions imageOptions;
    /**
     * These options are 120dp with FIT_XY and are used only for ad images of old users.
     */
    private ImageOptions imageOptions2;

    private ArrayList<Summary> spkUnits;
    /**
     * The index of the ad page on show. It is written both by task and by the runnable that
     * initView posts with a 500 ms delay.
     */
    private int now_ad_num = 0;

    /**
     * This stays null unless the ad conditions in initView pass, and task is posted only after it
     * holds at least one entry.
     */
    private List<BookLink> adsList;
    private final Handler handler = new Handler();
    /**
     * Posting again before the index is changed keeps the cycle going every 5000 ms. The index
     * wraps, so with three ads it goes 0, 1, 2, 0. The first run comes as soon as initView posts
     * it, before the delayed runnable sets the index from preferences.
     */
    private final Runnable task = new Runnable() {
        public void run() {
            handler.postDelayed(this, 5000);
            if (now_ad_num < (adsList.size() - 1)) {
                now_ad_num++;
            } else {
                now_ad_num = 0;
            }
            viewPager.setCurrentItem(now_ad_num, false);

        }
    };
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    /**
     * Tied to the main looper so the grid adapter can be set straight from handleMessage.
     */
    Handler videosHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // Message 42 carries a ready ArrayList of Summary. The adapter is set here and
                // again by the check below.
                if (msg.what == 42) {
                    spkUnits = (ArrayList<Summary>) msg.obj;
                    GridImgAdapter gridImgAdapter = new GridImgAdapter(getContext(), spkUnits);
                    gridView.setAdapter(gridImgAdapter);
                } else if (msg.what == 156) {
                    // Message 156 carries raw rows. Each row is a positional array: id, English
                    // name, second name, Chinese text, status, photo name and photo URL.
                    JSONArray lessonUnitJsonv2 = (JSONArray) msg.obj;
                    // A null array leaves spkUnits as it was, so the check below shows the
                    // previous list or the toast.
                    if (lessonUnitJsonv2 != null) {
                        spkUnits = new ArrayList<Summary>();
                        int sort_order = 0;
                        for (int i = 0; i < lessonUnitJsonv2.length(); i++) {
                            sort_order++;
                            Summary spkUnit = new Summary();
                            JSONArray temp = lessonUnitJsonv2.optJSONArray(i);
                            int id = temp.optInt(0, 0);
                            String en = temp.optString(1, "");
                            String latin = temp.optString(2, "");
                            String zh = temp.optString(3, "");
                            int status = temp.optInt(4, 0);
                            String photo = temp.optString(5, "");
                            String photourl = temp.optString(6, "");

                            // The footer joins the two names with a space, and getView splits it
                            // back on spaces. For example, the third row ["Unit", "One"] gives the
                            // footer "Unit One" and the banner "3", because sort_order counts from
                            // 1.
                            String name = en + " " + latin;
                            spkUnit.setSummary(String.valueOf(id));
                            spkUnit.setLabel(String.valueOf(myuser.curBook));
                            spkUnit.setFooter(name);
                            spkUnit.setHint(zh);
                            spkUnit.setCaption(photo);
                            spkUnit.fileUrl = photourl;
                            spkUnit.setBanner(String.valueOf(sort_order));
                            spkUnits.add(spkUnit);
                        }
                    }
                }
                // This runs for every message type. An empty or null list gives a short toast
                // instead of an adapter.
                if (spkUnits != null && spkUnits.size() > 0) {
                    GridImgAdapter gridImgAdapter = new GridImgAdapter(getContext(), spkUnits);
                    gridView.setAdapter(gridImgAdapter);
                } else {
                    ToastUtil.showShort("单元信息为空！");
                }
            }
        }
    };

    @Override
    protected void initData() {
        // Old users ask with their user id and the fixed value "125", and other users ask by the
        // current book. Either reply comes back through videosHandler.
        if (myuser.oldUser) {
            AsyncHttpPost.getInstance(videosHandler).tongbu_simple_units(AppPrefs.getUserId(MyApplication.getInstance()), "125");
        } else {
            AsyncHttpPost.getInstance(videosHandler).LessonUnit(String.valueOf(myuser.curBook));

        }
    }

    @Override
    protected void initView() {
        title_tv.setText("语法课堂");

        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher).build();
        imageOptions2 = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher).build();


        // The stored ad string is read in one of two formats, depending on myuser.oldUser.
        String ad = AppPrefs.getAppAds(MyApplication.getInstance());
        String bookStatus = AppPrefs.getBookStatus(MyApplication.getInstance());
        boolean flag = false;
        // BookLink are built only when the stored string is longer than 10 characters, the book status
        // is "1" and check status is off.
        if (ad.length() > 10 && "1".equals(bookStatus) && !myuser.autoScroll) {
            adsList = new ArrayList<BookLink>();
            if (myuser.oldUser) {
                // Old users store a JSON list of BookLink objects. Only entries whose info is "b" are
                // kept.
                List<BookLink> ads = JSON.parseArray(ad, BookLink.class);
                if (ads != null && ads.size() > 0) {
                    for (int i = 0; i < ads.size(); i++) {
                        if (ads.get(i).getRef() != null && ads.get(i).getRef().equals("b"))
                            adsList.add(ads.get(i));
                    }
                }
            } else {
                // A parse failure leaves jsonArray null, so adsList stays empty and the pager is
                // hidden below.
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(ad);
                } catch (JSONException e) {
                }
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry is a positional array: photo name, link, category (default
                        // 1), status (default -1) and photo URL. Only categories 100 to 199 with
                        // status 0 are kept. For example, [..., 150, 0, ...] is kept, while
                        // category 99 or status 1 is dropped. A kept entry is stored like an
                        // old-user entry with ref "b": childId holds the photo, parentId the link
                        // and label the URL.
                        JSONArray advert = jsonArray.optJSONArray(i);
                        String photo = advert.optString(0, "");
                        String link = advert.optString(1, "");
                        int category = advert.optInt(2, 1);
                        int status = advert.optInt(3, -1);
                        String photourl = advert.optString(4, "");

                        if (category >= 100 && category < 200 && status == 0) {
                            BookLink thisad  =new BookLink();
                            thisad.setChildId(photo);
                            thisad.setParentId(link);
                            thisad.setRef("b");
                            thisad.label =photourl;
                            adsList.add(thisad);
                        }

                    }
                }
            }
            // The pager stays invisible for 500 ms and then opens on the page after the one stored
            // last time, and stores that page. With three ads, a stored 1 shows page 2 and stores
            // 2. A stored 2 fails the check (3 - 2 is not above 1), so page 0 is shown and stored.
            if (adsList.size() > 0) {
                createPageItems(adsList);
                viewPager.setAdapter(new MyPagerAdapter(viewList, adsList));
                viewPager.setVisibility(View.INVISIBLE);
                viewPager.postDelayed(new Runnable() {
                    public void run() {
                        viewPager.setVisibility(View.VISIBLE);
                        now_ad_num = AppPrefs.getHomeAd(MyApplication.getInstance());
                        if ((adsList.size() - now_ad_num) > 1) {
                            AppPrefs.setHomeAd(MyApplication.getInstance(), now_ad_num + 1);
                            viewPager.setCurrentItem(now_ad_num + 1, false);
                        } else {
                            AppPrefs.setHomeAd(MyApplication.getInstance(), 0);
                            viewPager.setCurrentItem(0, false);
                        }
                    }
                }, 500);
                viewPager.setPageTransformer(true, new PageChangeListener());

                handler.post(task);
                // flag is set only when the pager got pages, so every other path ends with the
                // pager set to GONE.
                flag = true;
            }

        }
        if (myuser.autoScroll)
            flag = false;
        if (!flag) {
            viewPager.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initView posts the ad task and makes the pages again for each new view.
        handler.removeCallbacks(task);
        // Without clearing, the next createPageItems would append to the old pages, and the page
        // count would no longer match adsList.
        viewList.clear();
    }

    /**
     * Only the size of the list is used here. Each page is inflated without a parent, and its
     * image and text are filled in later by instantiateItem.
     */
    public void createPageItems(List<BookLink> adsList2) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < adsList2.size(); i++) {
            View view = inflater.inflate(R.layout.viewpage_item, null);
            viewList.add(view);
        }
    }

    /**
     * When a scroll comes to rest (offset 0) on the first page, it jumps to the second-to-last
     * page. On the last page it jumps to page 1. With five views, resting at 0 moves to 3 and
     * resting at 4 moves to 1. This suits lists that put an extra page at each end.
     */
    public static class CycleScrollOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final List<View> viewList;
        private final ViewPager viewPager;

        public CycleScrollOnPageChangeListener(List<View> viewList, ViewPager viewPager) {
            super();
            this.viewList = viewList;
            this.viewPager = viewPager;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (arg1 == 0) {
                if (arg0 == 0) {
                    viewPager.setCurrentItem(viewList.size() - 2, false);
                } else if (arg0 == viewList.size() - 1) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        }

        @Override
        public void onPageSelected(int arg0) {
        }
    }

    /**
     * The views and the BookLink data are parallel lists read by the same position. The page count
     * comes from the views.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private final List<View> viewList;
        private final List<BookLink> datas;

        public MyPagerAdapter(final List<View> viewList, final List<BookLink> datas) {
            super();
            this.viewList = viewList;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Returns the page inflated earlier rather than creating one, and destroyItem removes
            // that same view from the container.
            final View view = viewList.get(position);
            final ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
            final BookLink thisAds = datas.get(position);
            // Old users load the image from a fixed upload path plus childId. Other users load it
            // through the proxy URL built from label, "&filename=" and childId.
            if (myuser.oldUser) {
                x.image().bind(imageView, "http://images.example/upload/ad/" + thisAds.getChildId(), imageOptions2, null);
            } else {
                String newurl = MyApplication.getProxy().getProxyUrl(thisAds.label + "&filename=" + thisAds.getChildId());
                x.image().bind(imageView, newurl, imageOptions, null);
            }
            final TextView textView = (TextView) view.findViewById(R.id.text_view);
            // A position counter, for example position 0 of three ads shows "1/3".
            textView.setText(String.valueOf(position + 1) + "/" + datas.size());
            container.addView(view);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // parentId holds the link. If no app can handle ACTION_VIEW, a short toast is
                    // shown instead of a crash.
                    Uri uri = Uri.parse(thisAds.getParentId());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.showShort("您的系统没有可用浏览器。");
                    }
                }
            });
            return view;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public boolean isViewFromObject(final View arg0, final Object arg1) {
            // Identity is enough because instantiateItem returns the page view itself as the key.
            return arg0 == arg1;
        }
    }

    /**
     * Holds a grid cell's child views in its tag, so a recycled cell skips the findViewById calls.
     */
    public static class TextViewTag {
        protected TextView textView,textView2;
        protected ImageView imageView;
        protected LinearLayout linearLayout;

        public TextViewTag(TextView textView,TextView textView2, ImageView imageView,LinearLayout linearLayout) {
            this.textView = textView;
            this.textView2 = textView2;
            this.imageView = imageView;
            this.linearLayout = linearLayout;
        }

    }

    /**
     * The list and inflater it uses come from BaseListAdapter, filled with the Summary items built
     * in videosHandler.
     */
    private class GridImgAdapter extends BaseListAdapter<Summary> {

        public GridImgAdapter(Context context, ArrayList<Summary> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextViewTag viewTag;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_grid_item, parent, false);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.iv);
                TextView textView = (TextView) convertView.findViewById(R.id.tv);
                TextView textView2 = (TextView) convertView.findViewById(R.id.tv2);
                LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.lock_ll);

                viewTag = new TextViewTag(textView,textView2, imageView,linearLayout);
                convertView.setTag(viewTag);
            } else {
                viewTag = (TextViewTag) convertView.getTag();
            }
            final Summary thisspkUnit = list.get(position);
            // The footer is split on spaces: the first word goes to textView and the second to
            // textView2. For example, "Unit One" shows "Unit" and "One", while "Unit" shows "Unit"
            // and a blank.
            if (thisspkUnit.getFooter().split(" ").length > 0)
                viewTag.textView.setText(thisspkUnit.getFooter().split(" ")[0]);
            if (thisspkUnit.getFooter().split(" ").length > 1)
                viewTag.textView2.setText(thisspkUnit.getFooter().split(" ")[1]);
            else
                viewTag.textView2.setText("");

            // From position 2 onward, the lock overlay shows when the book status is not "1" and
            // autoScroll is off, so the first two units are never locked. The click handler tests
            // the same condition, so a locked cell opens PayDemoActivity.
            if (!(AppPrefs.getBookStatus(MyApplication.getInstance()).equals("1")) && position > 1 && !myuser.autoScroll) {
                viewTag.linearLayout.setVisibility(View.VISIBLE);
            } else
                viewTag.linearLayout.setVisibility(View.GONE);

            if (myuser.oldUser) {
                x.image().bind(viewTag.imageView, "http://images.example/upload/unit/" + thisspkUnit.getCaption(), imageOptions, null);
            } else {
                String newurl = MyApplication.getProxy().getProxyUrl(thisspkUnit.fileUrl + "&filename=" + thisspkUnit.getCaption());
                x.image().bind(viewTag.imageView, newurl, imageOptions, null);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(AppPrefs.getBookStatus(MyApplication.getInstance()).equals("1")) && position > 1 && !myuser.autoScroll) {
                        Intent payintent = new Intent(getContext(), PayDemoActivity.class);
                        startActivity(payintent);
                    } else {
                        Intent intent = new Intent(getContext(), SpkSubListActivity.class);
                        // The chosen unit is handed over through the static DataSave.spkUnit, set
                        // before the sub list screen starts.
                        DataSave.spkUnit = thisspkUnit;
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        @Override
        public long getItemId(int i) {
            // Ids are just positions, so they change whenever the list is rebuilt.
            return i;
        }
    }
}
