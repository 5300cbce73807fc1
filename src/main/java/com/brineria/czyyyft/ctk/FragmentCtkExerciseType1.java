/*
 * Shows one multiple-choice exercise: an English prompt with an optional Chinese line, an optional
 * picture, and a list of answer options. load must run before initData, since initData reads the
 * list and index it stores. The inner adapter reads the same exercise object. Once a tap marks it
 * checked and stores the chosen position, every later redraw takes the correct and wrong marks
 * from that stored state. The first tap also reveals the translation and explanation, plays a
 * right or wrong sound and may report a wrong answer.
 */
package com.brineria.czyyyft.ctk;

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
import app.core.feature.adapter.BaseListAdapter;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.fragment.BaseFragment;
import com.brineria.czyyyft.http.AsyncHttpPost;
import app.book.model.BookInfo;
import app.device.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_exercise1)
public class FragmentCtkExerciseType1 extends BaseFragment {

    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.tv3)
    TextView tv3;
    @ViewInject(R.id.iv_ll)
    LinearLayout iv_ll;
    @ViewInject(R.id.iv)
    ImageView iv;
    @ViewInject(R.id.iv2)/*图片*/
    ImageView iv2;
    @ViewInject(R.id.listview)
    private ListView listview;

    // ListView 适配器
    private ListViewAdapterSimpleBase listViewAdpater;

    /**
     * Set by load; only the entry at ex_index is read, and answer results are written back into
     * that entry object.
     */
    private ArrayList<BookInfo.Chapter> exercises;
    private BookInfo.Chapter exercise;
    private int ex_index;

    /**
     * Built in initData and used for both image views, so each picture is decoded at a fixed 120
     * dp square with rounded corners, with the launcher icon shown while loading or on failure.
     */
    ImageOptions imageOptions;

    @Override
    protected void initData() {
        /*避免图片资源太大，超出内存*/
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        // Throws if load was not called first or the index is outside the list.
        exercise = this.exercises.get(this.ex_index);
        // The path holds the prompt as English and Chinese parts separated by '^'. For example
        // "Hello^你好" gives tv1 "Hello" and tv2 "你好"; any parts after the second are ignored.
        String[] Tgs = exercise.getPath().split("\\^");/*题*/
        if (Tgs.length >= 2) {
            exercise.setSuffix(Tgs[0]);/*英文*/
            exercise.setLastRead(Tgs[1]);/*中文*/
            tv1.setText(DataSave.fromHtml(exercise.getSuffix()));
            tv2.setText(exercise.getLastRead());
        } else {/*题目中只有英文*/
            // With no second part, every caret is dropped and the Chinese view is hidden; the
            // option click makes tv2 visible again.
            exercise.setSuffix(exercise.getPath().replace("^", ""));/*英文*/
            exercise.setLastRead("");/*中文*/
            tv1.setText(DataSave.fromHtml(exercise.getSuffix()));
            tv2.setVisibility(View.GONE);
        }


        // On first display the explanation appears only for an exercise answered earlier; for an
        // unanswered one the option click shows it.
        if (exercise.getChapterNo() != null && !exercise.getChapterNo().equals("") && exercise.getChecked()) {/*题目解释*/
            tv3.setText("解析：" + exercise.getChapterNo());
            tv3.setVisibility(View.VISIBLE);//*显示*/
        }

        // A non-empty state names the picture file; with none, the image row keeps its layout
        // visibility.
        if (exercise.getState() != null && !exercise.getState().equals("")) {
            iv_ll.setVisibility(View.VISIBLE);
            /*老用户直接使用原始地址，否则走代理*/
            if (myuser.oldUser) {
                x.image().bind(iv, "http://media.example/upload/exercise/mp3/" + exercise.getState(),/*图片在哪里获取*/
                        imageOptions, null);
            }else {
                // The proxy request is built from the page count and the file name joined by
                // '&filename='; the iv click handler builds the same URL again for iv2.
                String proxyUrl = MyApplication.getProxy().getProxyUrl(exercise.pageCount+"&filename="+exercise.getState());
                x.image().bind(iv, proxyUrl,/*图片在哪里获取*/
                        imageOptions, null);
            }
        }

        // The option separator depends on the user flag: '^' when oldUser is set, CRLF
        // otherwise. The same flag picks the media source above.
        String[] Aitems;
        if (myuser.oldUser) {
            Aitems = exercise.getIntro().split("\\^");
        } else {
            Aitems = exercise.getIntro().split("\r\n");
        }
        // The url field carries the zero-based index of the correct option as text, and a
        // non-numeric value makes parseInt throw. For example "2" with options A^B^C marks only C
        // as the answer, and an index past the end marks none.
        int i_answer = Integer.parseInt(exercise.getUrl());
        if (Aitems.length > 0) {
            List<DataObj> list = new ArrayList<DataObj>();
            for (int i = 0; i < Aitems.length; i++) {
                DataObj data = new DataObj();
                data.setItem_(Aitems[i]);
                data.setIf_select(false);
                data.setIf_answer((i == i_answer));
                list.add(data);
            }
            // A new adapter is made on each initData call; it holds the options built here, while
            // getView recomputes the selection from the exercise.
            listViewAdpater = new ListViewAdapterSimpleBase(getContext(), list);
            listview.setAdapter(listViewAdpater);
        }
    }

    @Override
    protected void setListener() {

        // The two image views toggle: tapping iv hides it and loads the same picture into iv2, and
        // tapping iv2 swaps back.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);/*GOne消失*/
                if (myuser.oldUser) {

                    x.image().bind(iv2, "http://media.example/upload/exercise/mp3/" + exercise.getState(),
                            imageOptions, null);
                }else {
                    String proxyUrl = MyApplication.getProxy().getProxyUrl(exercise.pageCount+"&filename="+exercise.getState());
                    x.image().bind(iv2, proxyUrl,
                            imageOptions, null);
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

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarColorTransformEnable(false).keyboardEnable(false).init();
    }

    /**
     * Must be called before initData; ExNum is not stored.
     */
    public void load(ArrayList<BookInfo.Chapter> exercises, int ExIndex, int ExNum) {
        this.exercises = exercises;
        this.ex_index = ExIndex;
    }

    // ListView 适配器
    private class ListViewAdapterSimpleBase extends BaseListAdapter<DataObj> {

        public ListViewAdapterSimpleBase(Context context, List<DataObj> datas) {
            super(context, datas);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A newly inflated row keeps its text and mark views in a TextViewTag, so recycled rows
         * skip findViewById.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextViewTag tag;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_option_item, parent, false);
                TextView textView = convertView.findViewById(R.id.tv);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
                tag = new TextViewTag(textView, imageView);
                convertView.setTag(tag);
            } else {
                tag = (TextViewTag) convertView.getTag();
            }

            final DataObj dataObj = list.get(position);
            tag.textView.setText(dataObj.getItem_());

            // Once checked, marks come from the stored choice: the chosen row shows correct or
            // error, an unchosen correct row shows correct, and the rest hide their mark. With
            // answer 1 and choice 2, row 1 shows correct, row 2 shows error and row 0 shows
            // nothing.
            if (exercise.getChecked()) {/*校正正确*/

                // sourceId holds the tapped position written by the click handler below.
                if (position == Integer.parseInt(exercise.getSourceId())) {
                    dataObj.setIf_select(true);
                } else {
                    dataObj.setIf_select(false);
                }

                if (dataObj.getIf_select()) {/*校正正确或不正确*/
                    if (dataObj.getIf_answer()) {
                        tag.imageView.setImageResource(R.mipmap.correct);
                    } else {
                        tag.imageView.setImageResource(R.mipmap.error);
                    }
                    tag.imageView.setVisibility(View.VISIBLE);
                } else {
                    if (dataObj.getIf_answer()) {/*未选中的正确选项，显示正确*/
                        tag.imageView.setImageResource(R.mipmap.correct);/*img正确*/
                        tag.imageView.setVisibility(View.VISIBLE);
                    } else {
                        tag.imageView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // A fresh listener on each bind captures this row's position and DataObj.
            tag.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap counts. After that the exercise stays locked, even when
                    // the fragment is rebuilt from the same entry.
                    if (!exercise.getChecked()) {/*提交*/
                        dataObj.setIf_select(true);
                        exercise.setChecked(true);
                        exercise.setSourceId(String.valueOf(position));
                        // Redraws the list so getView paints the marks for every row from the new
                        // checked state.
                        listViewAdpater.notifyDataSetChanged();
                        tv2.setVisibility(View.VISIBLE);/*中文出现*/

                        if (exercise.getChapterNo() != null && !exercise.getChapterNo().equals("")) {/*题目解释出现*/
                            tv3.setText("解析：" + exercise.getChapterNo());
                            tv3.setVisibility(View.VISIBLE);//*显示*/
                        }

                        // visible records whether the chosen option was the answer.
                        if (dataObj.getIf_answer()) {/*选项正确*/
                            exercise.setVisible(true);
                            playRightAudio();
                        } else {/*错误*/
                            exercise.setVisible(false);
                            playErrorAudio();

                            // In this exercise type, wrong answers are reported to the server only
                            // when oldUser is set.
                            if (myuser.oldUser) {

                                // Sends the user id and five fields of the exercise as a
                                // wrong-answer report; the result is not read here.
                                AsyncHttpPost.getInstance(null).grammar_operate_err(AppPrefs.getUserId(MyApplication.getInstance()), exercise.getAuthor(),
                                        exercise.getPrefix(), exercise.getSize(), exercise.getMark(),
                                        exercise.getCover());
                            }
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds one option row: its text, whether it is the chosen row, and whether it is the correct
     * answer.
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
     * Row holder cached on each inflated option view.
     */
    private static class TextViewTag {
        public TextView textView;
        public ImageView imageView;

        public TextViewTag(TextView textView, ImageView imageView) {
            this.textView = textView;
            this.imageView = imageView;
        }
    }
}
