/*
 * Shows one multiple-choice question taken from the list given to load, which must run before
 * initData reads the item at the stored index. initData splits the title into two display lines
 * and shows an optional image and explanation. It also builds one DataObj per option and flags the
 * correct one using the numeric type field. Once the shared Item is visible (answered), the
 * adapter finds the chosen row from the stored link and draws correct and error marks. The first
 * tap on an option records the choice on that Item, refreshes the list and plays feedback audio;
 * for old users it also reports a wrong answer.
 */
package com.brineria.czyyyft.bank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.czyyyft.DataSave;
import com.brineria.czyyyft.R;
import app.exercise.fillblank2.Catalog.Section.Group.Item;
import app.core.feature.adapter.BaseListAdapter;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.fragment.BaseFragment;
import com.brineria.czyyyft.http.AsyncHttpPost;
import app.device.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_exercise1)
public class FragmentExerciseType1 extends BaseFragment {
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.iv2)
    ImageView iv2;
    @ViewInject(R.id.iv_ll)
    LinearLayout iv_ll;
    @ViewInject(R.id.iv)
    ImageView iv;
    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.tv3)
    TextView tv3;

    /**
     * Shared list of exercise items. The chosen Item is changed in place (path, image, visible,
     * link, enabled), so any holder of this list sees the recorded answer.
     */
    private ArrayList<Item> exercises;

    /**
     * Built once in initData and used for both image views, so both load at a 120 dp square with 5
     * dp rounding. The launcher icon is shown while loading and on failure.
     */
    ImageOptions imageOptions;
    private Item exercise;


    /**
     * Index into exercises set by load; initData assumes it is in range.
     */
    private int ex_index;

    /**
     * Kept in a field so an option's click handler can refresh the whole list after recording the
     * choice.
     */
    private ListViewAdapterSimpleBase listViewAdpater;

    @Override
    protected void initData() {

        imageOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher).build();

        exercise = exercises.get(ex_index);

        // 题目格式：英文^中文
        String[] s = exercise.getTitle().split("\\^");
        // A title such as "A^B" gives s = ["A","B"]: "A" becomes the path shown in tv1 as HTML,
        // and "B" is stored as the image field. A title with no caret gives one part and takes the
        // else branch.
        if (s.length >= 2) {
            exercise.setPath(s[0]);
            exercise.setImage(s[1]);
            tv1.setText(DataSave.fromHtml(exercise.getPath()));
            tv2.setText(exercise.getIconUrl());

        } else {
            // Any caret left in a one-part title is removed, and the image field is emptied while
            // tv2 is hidden.
            exercise.setPath(exercise.getTitle().replace("^", ""));
            exercise.setImage("");
            tv1.setText(DataSave.fromHtml(exercise.getPath()));
            tv2.setVisibility(View.GONE);
        }

        // When the fragment is built, the explanation appears only for an item already answered
        // (isVisible); otherwise the option click shows it.
        if (exercise.getDescription() != null && !exercise.getDescription().equals("") && exercise.isVisible()) {
            tv3.setText("解析：" + exercise.getDescription());
            tv3.setVisibility(View.VISIBLE);
        }

        // A null or empty icon name leaves iv_ll untouched.
        if (exercise.getIcon() != null && !exercise.getIcon().equals("")) {
            iv_ll.setVisibility(View.VISIBLE);

            // Old users load the image from a fixed media path plus the icon name. Other users go
            // through the application's proxy, with the icon name added to downloadUrl as a
            // filename parameter.
            if (myuser.oldUser) {
                x.image().bind(iv, "http://media.example/upload/exercise/mp3/" + exercise.getIcon(), imageOptions, null);
            } else {
                String playUrl = MyApplication.getProxy().getProxyUrl(exercise.downloadUrl + "&filename=" + exercise.getIcon());
                x.image().bind(iv, playUrl, imageOptions, null);
            }
        }

        // Options are caret-separated for old users and CRLF-separated otherwise; for example,
        // "red^green^blue" gives three rows.
        String[] options_ = null;
        if (myuser.oldUser) {
            options_ = exercise.getUrl().split("\\^");
        } else {
            options_ = exercise.getUrl().split("\r\n");
        }

        // The type field is the zero-based index of the correct option, so "1" flags "green" in
        // the example above. A non-numeric value throws NumberFormatException here.
        int answer = Integer.parseInt(exercise.getType());

        // A split can return an empty array, for instance when the url holds only separators; in
        // that case no adapter is set.
        if (options_.length > 0) {
            ArrayList<DataObj> dataList = new ArrayList<>();
            for (int i = 0; i < options_.length; i++) {
                DataObj dataObj = new DataObj();
                dataObj.setItem_(options_[i]);
                dataObj.setIf_select(false);
                dataObj.setIf_answer(i == answer);

                dataList.add(dataObj);
            }

            listViewAdpater = new ListViewAdapterSimpleBase(getContext(), dataList);
            listview.setAdapter(listViewAdpater);
        }
    }

    /**
     * Tapping iv hides it and shows iv2, loaded with the same image by the same old-user/proxy
     * rule as initData. Tapping iv2 reverses the swap.
     */
    @Override
    protected void setListener() {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);


                if (myuser.oldUser) {
                    x.image().bind(iv2, "http://media.example/upload/exercise/mp3/" + exercise.getIcon(), imageOptions, null);
                } else {
                    String playUrl = MyApplication.getProxy().getProxyUrl(exercise.downloadUrl + "&filename=" + exercise.getIcon());
                    x.image().bind(iv2, playUrl, imageOptions, null);
                }

                iv2.setVisibility(View.VISIBLE);
            }
        });
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sets up the status bar for this fragment with colour transform and keyboard handling both
     * turned off.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).
                statusBarColorTransformEnable(false).
                keyboardEnable(false).
                init();
    }

    /**
     * Only stores the list and index; initData, which reads exercises.get(ex_index), must run
     * after this call.
     */
    public void load(ArrayList<Item> exercises, int ex_index, int section_index) {
        this.exercises = exercises;
        this.ex_index = ex_index;
    }


    /**
     * Row model holding the option text, whether the row is chosen and whether it is correct. The
     * flags are boxed Booleans, and getView unboxes them, so initData must set both before any row
     * is drawn.
     */
    private static class DataObj {
        private String item_;
        private Boolean if_select;
        private Boolean if_answer;

        public String getItem_() {
            return item_;
        }

        public void setItem_(String item_) {
            this.item_ = item_;
        }

        public Boolean getIf_select() {
            return if_select;
        }

        public void setIf_select(Boolean if_select) {
            this.if_select = if_select;
        }

        public Boolean getIf_answer() {
            return if_answer;
        }

        public void setIf_answer(Boolean if_answer) {
            this.if_answer = if_answer;
        }
    }

    /**
     * View holder kept as the row view's tag so that recycled rows skip findViewById.
     */
    private static class TextViewTag {
        public TextView textView;
        public ImageView imageView;

        public TextViewTag(TextView textView, ImageView imageView) {
            this.textView = textView;
            this.imageView = imageView;
        }
    }

    private class ListViewAdapterSimpleBase extends BaseListAdapter<DataObj> {


        public ListViewAdapterSimpleBase(Context context, List<DataObj> datas) {
            super(context, datas);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextViewTag tag;
            // A null convertView means a new row; otherwise the holder saved on the recycled view
            // is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_option_item, parent, false);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                ImageView img = (ImageView) convertView.findViewById(R.id.img);
                tag = new TextViewTag(tv, img);
                convertView.setTag(tag);
            } else {
                tag = (TextViewTag) convertView.getTag();
            }

            final DataObj dataObj = list.get(position);

            tag.textView.setText(dataObj.getItem_());

            // Marks are drawn only after the item is answered, and the chosen row comes from link,
            // a position stored as a string. With link "2" and answer index 0, row 2 gets the
            // error icon, row 0 the correct icon, and other rows hide their icon.
            if (exercise.isVisible()) {
                if (position == Integer.parseInt(exercise.getLink())) {
                    dataObj.setIf_select(true);
                } else {
                    dataObj.setIf_select(false);
                }

                if (dataObj.getIf_select()) {
                    if (dataObj.getIf_answer()) {
                        tag.imageView.setImageResource(R.mipmap.correct);
                    } else {
                        tag.imageView.setImageResource(R.mipmap.error);
                    }
                    tag.imageView.setVisibility(View.VISIBLE);
                } else {
                    if (dataObj.getIf_answer()) {
                        tag.imageView.setImageResource(R.mipmap.correct);
                        tag.imageView.setVisibility(View.VISIBLE);
                    } else {
                        tag.imageView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // The listener is set again on each getView call so that it captures this row's
            // position and DataObj.
            tag.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap counts: setting visible blocks later taps, and link keeps
                    // the position so getView can redraw marks after notifyDataSetChanged.
                    if (!exercise.isVisible()) {
                        dataObj.setIf_select(true);

                        exercise.setVisible(true);

                        exercise.setLink(position + "");

                        listViewAdpater.notifyDataSetChanged();

                        // A question without a Chinese half keeps that line hidden.
                        if (!exercise.getIconUrl().equals(""))
                            tv2.setVisibility(View.VISIBLE);

                        // The visibility check from initData is not needed here because the item
                        // has just become visible.
                        if (exercise.getDescription() != null && !exercise.getDescription().equals("")) {
                            tv3.setText("解析：" + exercise.getDescription());
                            tv3.setVisibility(View.VISIBLE);
                        }

                        // enabled records whether the chosen option was right. For old users, a
                        // wrong answer is also posted to the server with the item's identifying
                        // fields.
                        if (dataObj.getIf_answer()) {
                            exercise.setEnabled(true);
                            playRightAudio();
                        } else {
                            exercise.setEnabled(false);
                            playErrorAudio();
                            if (myuser.oldUser) {
                                AsyncHttpPost.getInstance(null).grammar_operate_err(AppPrefs.getUserId(MyApplication.getInstance()), exercise.getCode(), exercise.getOwner(), exercise.getLabel(), exercise.getSummary(), exercise.getStatusText());
                            }
                        }
                    }
                }
            });
            return convertView;
        }
    }
}
