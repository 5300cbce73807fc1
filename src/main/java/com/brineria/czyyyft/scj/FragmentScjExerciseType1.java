/*
 * Shows one multiple-choice exercise taken from a list of BookInfo.Chapter objects and checks the
 * answer tapped by the user. load must run before initData, because initData reads the entry at
 * ex_index. initData splits the chapter's text fields into a question, a second line and a list of
 * options, and may load a media image. The adapter draws the options and handles taps. A tap
 * writes the result back into the shared Chapter object (checked flag, chosen position,
 * correctness), so an entry that was already answered shows its result again when it is rebuilt.
 * Wrong answers are reported through AsyncHttpPost, using one of two calls that depends on
 * myuser.oldUser.
 */
package com.brineria.czyyyft.scj;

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
public class FragmentScjExerciseType1 extends BaseFragment {

    /**
     * The list and index come from load. exercise is the chosen entry, and its setters also serve
     * as storage for the answer state.
     */
    private ArrayList <BookInfo.Chapter> exercises;
    private BookInfo.Chapter exercise;
    private int  ex_index;

    /**
     * Holder kept in the row view's tag so that recycled rows skip findViewById.
     */
    private static class TextViewTag {
        public ImageView imageView;
        public TextView textView;
        public TextViewTag(TextView textView, ImageView imageView) {
            this.textView = textView;
            this.imageView = imageView;
        }
    }
    /**
     * One option row: its text, whether it is the picked option, and whether it is the correct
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

    @ViewInject(R.id.listview) private ListView listview;
    @ViewInject(R.id.tv1) TextView tv1;
    @ViewInject(R.id.tv2) TextView tv2;
    @ViewInject(R.id.tv3) TextView tv3;
    @ViewInject(R.id.iv_ll) LinearLayout iv_ll;
    @ViewInject(R.id.iv) ImageView iv;
    @ViewInject(R.id.iv2) ImageView iv2;
    ImageOptions imageOptions;

    /**
     * Renders the options from DataObj rows. Taps are accepted only while the exercise is
     * unanswered.
     */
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
            // A null convertView means a new row must be inflated; otherwise the holder stored in
            // the recycled view is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_option_item, parent, false);
                TextView textView = (TextView) convertView.findViewById(R.id.tv);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
                tag = new TextViewTag(textView,imageView);
                convertView.setTag(tag);
            } else {
                tag = (TextViewTag) convertView.getTag();
            }
            final DataObj dataObj = list.get(position);
            tag.textView.setText(dataObj.getItem_());
            //动态显示正确 错误
            if(exercise.getChecked()){
                // The selection is worked out again from the stored sourceId on every bind, so
                // marks survive scrolling and rebuilds. Example: sourceId "2" with the answer at 1
                // gives row 2 the error icon, row 1 the correct icon, and row 0 no icon.
                if(position == Integer.parseInt(exercise.getSourceId())){
                    dataObj.setIf_select(true);
                }else{
                    dataObj.setIf_select(false);
                }
                if(dataObj.getIf_select()){
                    if(dataObj.getIf_answer()){
                        tag.imageView.setImageResource(R.mipmap.correct);
                    }else{
                        tag.imageView.setImageResource(R.mipmap.error);
                    }
                    tag.imageView.setVisibility(View.VISIBLE);
                }else{
                    // A correct option that was not picked still gets the correct icon, so a wrong
                    // pick also reveals the right answer.
                    if(dataObj.getIf_answer()){
                        tag.imageView.setImageResource(R.mipmap.correct);
                        tag.imageView.setVisibility(View.VISIBLE);
                    }else{
                        tag.imageView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            //点击监听详细步骤
            tag.textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only one attempt is allowed; once checked, further taps do nothing.
                    if(exercise.getChecked()){
                        return ;
                    }
                    dataObj.setIf_select(true);
                    exercise.setChecked(true);
                    // The position is stored as a string and parsed back with Integer.parseInt in
                    // getView.
                    exercise.setSourceId(""+position);
                    // Redraws every row so the correct and error icons appear at once.
                    listViewAdpater.notifyDataSetChanged();
                    tv2.setVisibility(View.VISIBLE);
                    if(exercise.getChapterNo()!=null && (!exercise.getChapterNo().equals(""))){
                        tv3.setText("解析："+exercise.getChapterNo());
                        tv3.setVisibility(View.VISIBLE);
                    }
                    if(dataObj.getIf_answer()){
                        exercise.setVisible(true);
                        playRightAudio();
                    }else{
                        exercise.setVisible(false);
                        playErrorAudio();
                        //答错时上报错题
                        if (myuser.oldUser) {
                            AsyncHttpPost.getInstance(null).grammar_operate_err(AppPrefs.getUserId(MyApplication.getInstance())
                                    , exercise.getAuthor(), exercise.getPrefix(), exercise.getSize(), exercise.getMark(), exercise.getCover());
                        } else {
                            // This is always "0" here, because setVisible(false) ran just above.
                            String if_right = exercise.getVisible()?"1":"0";
                            String type = exercise.getTitle();
                            // Remaps the title before reporting: "2" is sent as "3", "5" as "9",
                            // and any other value as is.
                            if (type.equals("2")) {
                                type = "3";
                            } else if (type.equals("5")) {
                                type = "9";
                            }
                            AsyncHttpPost.getInstance(null).DoError(exercise.getPrefix(), exercise.getCover(), type, if_right, exercise.getSourceId());
                        }
                    }
                }

            });
            return convertView;
        }
    }

    private ListViewAdapterSimpleBase listViewAdpater;

    @Override
    protected void setListener() {
        // Tapping iv hides it and loads the same media into iv2. Tapping iv2 swaps back, so one of
        // the two is visible at a time.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv.setVisibility(View.GONE);
                if (myuser.oldUser) {
                    x.image().bind(iv2, "http://media.example/upload/exercise/mp3/" + exercise.getState(), imageOptions, null);
                } else {
                    // For users who are not old users, the image goes through the proxy, built
                    // from pageCount plus "&filename=" plus the state value.
                    String mp3Url = MyApplication.getProxy().getProxyUrl(exercise.pageCount + "&filename=" + exercise.getState());
                    x.image().bind(iv2, mp3Url, imageOptions, null);
                }
                iv2.setVisibility(View.VISIBLE);
            }
        });
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv2.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void initData() {
        // A 120dp square with 5dp rounded corners. The launcher icon shows while loading and on
        // failure.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                // 图片缩放模式
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                // 下载中显示的图片
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                // 下载失败显示的图片
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        // Throws if load was not called first, since exercises would be null.
        exercise = exercises.get(ex_index);
        String question = exercise.getPath();
        // "Q^hint" yields the question "Q" and the line "hint". "Q^" splits to just ["Q"], because
        // Java drops trailing empty strings, so it takes the else branch and tv2 is hidden.
        String [] qs = question.split("\\^");
        if(qs.length >=2){
            exercise.setSuffix(qs[0]);
            exercise.setLastRead(qs[1]);
            tv1.setText(DataSave.fromHtml(exercise.getSuffix()));
            tv2.setText(exercise.getLastRead());
        }else {
            exercise.setSuffix(exercise.getPath().replace("^",""));
            exercise.setLastRead("");
            tv1.setText(DataSave.fromHtml(exercise.getSuffix()));
            tv2.setVisibility(View.GONE);
        }
        // The analysis is shown here only for an entry that was already answered, which restores
        // it when the entry is revisited.
        if (exercise.getChapterNo()!=null&&(!exercise.getChapterNo().equals("")) && exercise.getChecked()) {
            tv3.setText("解析：" + exercise.getChapterNo());
            tv3.setVisibility(View.VISIBLE);
        }
        //media
        if (exercise.getState() != null && (!exercise.getState().equals(""))) {
            iv_ll.setVisibility(View.VISIBLE);
            if (myuser.oldUser) {
                x.image().bind(iv, "http://media.example/upload/exercise/mp3/" + exercise.getState(), imageOptions, null);
            } else {
                String mp3Url = MyApplication.getProxy().getProxyUrl(exercise.pageCount + "&filename=" + exercise.getState());
                x.image().bind(iv, mp3Url, imageOptions, null);
            }
        }
        String[] items = null;
        if(myuser.oldUser){
            // Old-user options are separated by '^', and the others by CRLF line breaks.
            items = exercise.getIntro().split("\\^");
        }else{
            items = exercise.getIntro().split("\r\n");
        }
        // getUrl must hold a numeric index of the correct option, or parseInt throws. If the index
        // is out of range, no option is marked correct.
        int answer = Integer.parseInt(exercise.getUrl());
        List<DataObj> datas;
        // An intro made only of separators splits to an empty array. In that case no adapter is
        // set and the list stays empty.
        if(items.length>0){
            datas = new ArrayList<DataObj>();
            for (int y=0;y<items.length;y++) {
                DataObj obj = new DataObj();
                obj.setItem_(items[y]);
                obj.setIf_select(false);
                obj.setIf_answer(y==answer?true:false);
                datas.add(obj);
            }
            listViewAdpater = new ListViewAdapterSimpleBase(getContext(), datas);
            listview.setAdapter(listViewAdpater);
        }
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColorTransformEnable(false)
                .keyboardEnable(false)
                .init();
    }

    /**
     * Only stores the list and index; the views are filled later by initData.
     */
    public void load(ArrayList<BookInfo.Chapter> list,int index,int totalCount){
        this.exercises = list;
        this.ex_index = index;
    }

}
