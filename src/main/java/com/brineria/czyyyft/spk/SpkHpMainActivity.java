/*
 * Plays a lesson video and, while it plays, stops it at set times to show one of six kinds of
 * in-video exercise, then resumes it when the learner taps continue. onCreate picks a local file
 * or a proxy URL for the video, and once the player is prepared the run Runnable polls the
 * position every 300 ms against each exercise's time and dispatches on its type to one of the
 * initExercise methods. Those methods parse the exercise's caret- and line-delimited strings into
 * views and adapters. The nested adapters and the button listeners from setListener share the
 * answer state held in activity fields, and nowexercise plus now_ex_type record which panel is up
 * so continue can hide it. Exercise clips go through one static MediaPlayer that is reset for each
 * clip and released in onDestroy.
 */
package com.brineria.czyyyft.spk;

import com.brineria.czyyyft.DataSave;
import org.xutils.common.util.DensityUtil;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brineria.czyyyft.BaseActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.view.IVideoView;
import com.brineria.czyyyft.view.ListViewForScrollView;
import com.brineria.czyyyft.view.MyGridView;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import app.core.feature.adapter.BaseListAdapter;
import app.book.detail.Detail;
import app.book.detail.Record;
import app.core.feature.ui.ToastUtil;
import app.device.AppPrefs;
import app.device.ChineseNameCheck;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(value = R.layout.activity_spk_hp_main)
public class SpkHpMainActivity extends BaseActivity {
    private String tishi_e3;
    /**
     * Expected word for each blank of exercise 3, in blank order; blank j is right only if its
     * text equals element j.
     */
    private String[] options_e3;
    /**
     * One flag per blank of exercise 3, true once the blank holds a word; index i matches child i
     * of iflowlayout_e3.
     */
    private List<Boolean> ifWriteList_e3;
    private OptionListAdapter listViewAdpater1;
    /**
     * Becomes true on the single allowed pick in exercise 1; OptionListAdapter reads it both to
     * reveal the icons and to ignore further taps.
     */
    private Boolean if_submitted1 = false;
    private OptionAdapter listViewAdpater4;
    /**
     * Boxed and null until initExercise4 sets it to false, which happens before the adapter that
     * unboxes it is created.
     */
    private Boolean if_submitted_e4;
    /**
     * Set by the exercise 5 submit button and cleared by its reset button; DragTextAdapter colours
     * rows only while it is true.
     */
    private boolean if_submitted_e5 = false;
    /**
     * Set by the exercise 6 submit button and cleared by its reset button; DragImageAdapter
     * reveals the answers only while it is true.
     */
    private boolean if_submitted_e6 = false;
    /**
     * Grid position of the right picture in exercise 2, parsed from the part of the code before
     * the caret; -1 when the code is empty.
     */
    private int answer_index_e2;
    private String answer_word_e2;
    /**
     * Grid position the learner tapped in exercise 2, or -1 while unanswered; ImageGridAdapter
     * colours cells only when it is not -1.
     */
    private int user_answer_e2;
    /**
     * Option rows for whichever of exercise 1 or 4 ran last; each of those init methods replaces
     * the list.
     */
    private ArrayList<OptionItem> dataObjs;
    /**
     * Timed exercises for this lesson; each entry's note holds its time in seconds and its unit
     * holds the exercise type "1" to "6".
     */
    public List<Detail> SpkExerciseList;
    @ViewInject(R.id.back_tv)
    private TextView back_tv;
    @ViewInject(R.id.video_view)
    public IVideoView videoView;
    private MediaController controller;
    @ViewInject(R.id.continue_bt) // 继续
    private Button continue_bt;
    @ViewInject(R.id.continue_rl)
    private RelativeLayout continue_rl;
    @ViewInject(R.id.play_ll)
    private RelativeLayout play_ll;
    @ViewInject(R.id.ll_e1)
    private LinearLayout ll_e1;
    @ViewInject(R.id.ll_e2)
    private LinearLayout ll_e2;
    @ViewInject(R.id.ll_e3)
    private LinearLayout ll_e3;
    @ViewInject(R.id.ll_e4) //练习4最外层
    private LinearLayout ll_e4;
    @ViewInject(R.id.scrollView_e5)
    private ScrollView scrollView_e5;
    @ViewInject(R.id.scrollView_e6)
    private ScrollView scrollView_e6;
    @ViewInject(R.id.play_iv_e2)
    private ImageView play_iv_e2;//2播放音频
    @ViewInject(R.id.play_iv_e4)
    private ImageView play_iv_e4;//4播放音频
    @ViewInject(R.id.listview_e1)
    private ListViewForScrollView listview_e1;
    @ViewInject(R.id.listview_e4)
    private ListViewForScrollView listview_e4;
    @ViewInject(R.id.flowlayout_e3) //练习3
    private FlowLayout flowlayout_e3;
    @ViewInject(R.id.iflowlayout_e3) //练习3
    private FlowLayout iflowlayout_e3;
    @ViewInject(R.id.zh_tv_e3)//3中文提示
    private TextView zh_tv_e3;
    @ViewInject(R.id.tish_tv_e3)//3英文提示
    private TextView tish_tv_e3;
    @ViewInject(R.id.flowlayout_e5)//5 drag1
    private FlowLayout flowlayout_e5;
    @ViewInject(R.id.flowlayout_e6)//6 drag1
    private FlowLayout flowlayout_e6;

    @ViewInject(R.id.iv2_e1)
    private ImageView iv2_e1;
    @ViewInject(R.id.iv_e1)
    private ImageView iv_e1;
    @ViewInject(R.id.tv1_e1)
    private TextView tv1_e1;
    @ViewInject(R.id.tv2_e1)
    private TextView tv2_e1;
    @ViewInject(R.id.tv2_e2)
    private TextView tv2_e2;
    @ViewInject(R.id.tv3_e2)
    private TextView tv3_e2;
    @ViewInject(R.id.tv1_e4)
    private TextView tv1_e4;
    @ViewInject(R.id.tv2_e4)
    private TextView tv2_e4;
    @ViewInject(R.id.iv_ll_e1)
    private LinearLayout iv_ll_e1;
    @ViewInject(R.id.iv_ll_e2)
    private LinearLayout iv_ll_e2;
    @ViewInject(R.id.iv_ll_e4)
    private LinearLayout iv_ll_e4;//语音
    @ViewInject(R.id.prompt_tv1)
    private TextView prompt_tv1;
    @ViewInject(R.id.prompt_ll1)
    private LinearLayout prompt_ll1;
    @ViewInject(R.id.note_tv1)
    private TextView note_tv1;
    @ViewInject(R.id.note_ll1)
    private LinearLayout note_ll1;

    @ViewInject(R.id.prompt_tv2)
    private TextView prompt_tv2;
    @ViewInject(R.id.prompt_ll2)
    private LinearLayout prompt_ll2;
    @ViewInject(R.id.note_tv2)
    private TextView note_tv2;
    @ViewInject(R.id.note_ll2)
    private LinearLayout note_ll2;

    @ViewInject(R.id.prompt_tv3)
    private TextView prompt_tv3;
    @ViewInject(R.id.prompt_ll3)
    private LinearLayout prompt_ll3;
    @ViewInject(R.id.note_tv3)
    private TextView note_tv3;
    @ViewInject(R.id.note_ll3)
    private LinearLayout note_ll3;

    @ViewInject(R.id.prompt_tv4)
    private TextView prompt_tv4;
    @ViewInject(R.id.prompt_ll4)
    private LinearLayout prompt_ll4;
    @ViewInject(R.id.note_tv4)
    private TextView note_tv4;
    @ViewInject(R.id.note_ll4)
    private LinearLayout note_ll4;

    @ViewInject(R.id.prompt_tv5)
    private TextView prompt_tv5;
    @ViewInject(R.id.prompt_ll5)
    private LinearLayout prompt_ll5;
    @ViewInject(R.id.note_tv5)
    private TextView note_tv5;
    @ViewInject(R.id.note_ll5)
    private LinearLayout note_ll5;

    @ViewInject(R.id.prompt_tv6)
    private TextView prompt_tv6;
    @ViewInject(R.id.prompt_ll6)
    private LinearLayout prompt_ll6;
    @ViewInject(R.id.note_tv6)
    private TextView note_tv6;
    @ViewInject(R.id.note_ll6)
    private LinearLayout note_ll6;

    @ViewInject(R.id.clear_bt_e3)//3清空答案
    private Button clear_bt_e3;
    @ViewInject(R.id.word_ts_bt_e3)//3提示
    private Button word_ts_bt_e3;
    @ViewInject(R.id.rt_bt_e5)
    private Button rt_bt_e5;
    @ViewInject(R.id.sb_bt_e5)
    private Button sb_bt_e5;
    @ViewInject(R.id.gridView_e2)
    private GridView gridView2;
    @ViewInject(R.id.gridView_e5)
    private MyGridView gridView_e5;
    @ViewInject(R.id.gridView_e6)
    private MyGridView gridView_e6;
    /**
     * Adapter for the exercise 5 sentence grid; the reset and submit buttons call
     * notifyDataSetChanged on it to redraw the rows.
     */
    private DragTextAdapter gridViewAdapter5;
    private DragImageAdapter gridImgAdapter6;
    /**
     * Word card picked up by the last long-press in exercise 5; a drop onto a row hides this card.
     */
    private TextView nowDragTextView_e5;
    private TextView nowDragTextView_e6;
    /**
     * Rows of exercise 5 in question order, one per answer; the grid adapter and the submit and
     * reset buttons all read this list.
     */
    private ArrayList<DragItem> dragobjs_e5;
    private ArrayList<DragItem> dragobjs_e6;
    /**
     * Exercise on screen, set by every initExercise method; listeners use it for its audio file,
     * its note text and to record an answer.
     */
    private Detail nowexercise;
    private ImageOptions imageOptions;
    /**
     * Type of the exercise on screen, "0" before any; continue hides the panel that matches it.
     */
    private String now_ex_type = "0";
    /**
     * Static, so one player is shared by every instance of this screen; playAudio creates it and
     * onDestroy releases it.
     */
    private static MediaPlayer mediaPlayer;

    @ViewInject(R.id.rt_bt_e6)
    private Button rt_bt_e6;
    @ViewInject(R.id.sb_bt_e6)
    private Button sb_bt_e6;

    /**
     * Moment continue was tapped; run ignores positions for 2000 ms after it so the exercise just
     * left is not shown again.
     */
    private long firstTime = 0;
    /**
     * Position saved in onPause while the video plays; onResume seeks back to it.
     */
    private int pausePosition = 0;

    private final Handler handler = new Handler();

    /**
     * Polls the video every 300 ms while it is showing and opens the exercise whose time has just
     * been reached; onPrepared starts it and onDestroy removes it.
     */
    private final Runnable run = new Runnable() {
        private int currentPosition;

        @Override
        public void run() {
            currentPosition = videoView.getCurrentPosition();
            videoView.getDuration();
            // play_ll is hidden while an exercise panel is up, so no further exercise can open
            // until continue shows it again.
            if (play_ll.isShown()) {
                // After continue the position is still inside the window of the exercise just
                // closed, so without this 2 s wait it would open again on the next tick.
                if (System.currentTimeMillis() - firstTime >= 2000) {
                    for (int i = 0; i < SpkExerciseList.size(); i++) {
                        // An exercise fires while the position lies in a 300 ms window from its
                        // time, the same span as the polling delay; note "12.5" gives 12500 ms, so
                        // any position from 12500 to 12799 opens it. The note must parse as a
                        // number.
                        if (currentPosition >= Double.parseDouble(SpkExerciseList
                                .get(i).getNote()) * 1000
                                && currentPosition
                                - Double.parseDouble(SpkExerciseList
                                .get(i).getNote()) * 1000 < 300) {
                            // Pausing first keeps the video still while the learner answers;
                            // continue restarts it.
                            videoView.pause();
                            nowexercise = SpkExerciseList.get(i);
                            // The unit picks the panel; a type other than "1" to "6" opens none
                            // but still hides the video controls below.
                            now_ex_type = nowexercise.getUnit();
                            if(now_ex_type.equals("1")){
                                initExercise1(nowexercise);
                                ll_e1.setVisibility(View.VISIBLE);
                            }else if(now_ex_type.equals("2")){
                                initExercise2(nowexercise);
                                ll_e2.setVisibility(View.VISIBLE);
                            }else if(now_ex_type.equals("3")) {
                                initExercise3(nowexercise);
                                ll_e3.setVisibility(View.VISIBLE);
                            }
                            else if(now_ex_type.equals("4")) {
                                initExercise4(nowexercise);
                                ll_e4.setVisibility(View.VISIBLE);
                            }
                            else if(now_ex_type.equals("5")) {
                                initExercise5(nowexercise);
                                scrollView_e5.setVisibility(View.VISIBLE);
                            }
                            else if(now_ex_type.equals("6")) {
                                initExercise6(nowexercise);
                                scrollView_e6.setVisibility(View.VISIBLE);
                            }
                            // Hiding play_ll both shows the exercise in its place and stops later
                            // ticks from matching until continue.
                            play_ll.setVisibility(View.GONE);
                            continue_rl.setVisibility(View.VISIBLE);
                            // Only the first matching exercise is opened on a tick.
                            break;
                        }
                    }
                }
            }
            // Reposts itself every time, so polling goes on until onDestroy removes the callback.
            handler.postDelayed(run, 300);
        }
    };

    /**
     * 初始化练习题1
     */
    public void initExercise1(Detail q) {
        nowexercise = q;
        // Resets every part of the panel that an earlier exercise 1 could have shown, since the
        // same views are reused for each one.
        note_ll1.setVisibility(View.GONE);
        iv_ll_e1.setVisibility(View.GONE);
        iv_e1.setVisibility(View.VISIBLE);
        iv2_e1.setVisibility(View.GONE);
        tv2_e1.setVisibility(View.GONE);
        prompt_ll1.setVisibility(View.GONE);
        if_submitted1 = false;
        if (null != q.getExtra()) {
            // The extra holds "question^answer"; "Where?^Here" gives name "Where?" and kind
            // "Here". The kind goes into tv2_e1, which stays hidden until an option is picked.
            String[] tms = q.getExtra().split("\\^");
            if (tms.length >= 2) {
                q.setName(tms[0]);
                q.setKind(tms[1]);
            } else {
                // With no second part, for example "Hello^" (split drops the trailing empty
                // piece), any stray carets are removed and the whole text is the question.
                q.setName(q.getExtra().replace("^", ""));
                q.setKind("");
            }
            tv1_e1.setText(q.getName());
            tv2_e1.setText(q.getKind());
        }
        // The picture and its enlarged copy are only shown when the exercise names a group file.
        if (null != q.getGroup() && !q.getGroup().equals("")) {
            iv_ll_e1.setVisibility(View.VISIBLE);
            iv_e1.setVisibility(View.VISIBLE);
            // Old users load the picture from a fixed remote path; others use the cached file when
            // present and the proxy otherwise.
            if (myuser.oldUser) {
                x.image().bind(iv_e1, "http://cdn.example/upload/unit_video_exercise/mp3/" + q.getGroup(), imageOptions, null);
                x.image().bind(iv2_e1, "http://cdn.example/upload/unit_video_exercise/mp3/" + q.getGroup(), imageOptions, null);
            } else {
                String pathImg = MyApplication.cacheDir + myuser.curBook + "_" + q.getGroup();
                File fileImg = new File(pathImg);
                // For other users, a downloaded file named downloadDir + userId + "_" + group is
                // used when present. Otherwise the file is streamed through the app proxy.
                if (!fileImg.exists()) {
                    // The proxy URL is built from the exercise's url with the group file name
                    // appended as a filename parameter.
                    pathImg = MyApplication.getInstance().getProxyUrl(q.url + "&filename=" + q.getGroup());
                }
                x.image().bind(iv_e1, pathImg, imageOptions, null);
                x.image().bind(iv2_e1, pathImg, imageOptions, null);
            }
        }
        String[] options;
        if (myuser.oldUser) {
            // Option lines are separated by "\n" for an old user and by "\r\n" otherwise.
            options = q.getValue().split("\n");
        } else {
            options = q.getValue().split("\r\n");
        }
        // The code is the zero-based index of the right option; it must parse as an int, and an
        // index outside the options leaves no option marked right.
        int answerIndex = Integer.parseInt(q.getCode());

        if (options.length > 0) {
            dataObjs = new ArrayList<>();
            // Each option line becomes one row marked right only at answerIndex; all rows start
            // unanswered so no icon shows before a pick.
            for (int i = 0; i < options.length; i++) {
                OptionItem option = new OptionItem();
                option.setText2(options[i]);
                option.setAnswered(false);
                if (i == answerIndex) {
                    option.setCorrect(true);
                } else {
                    option.setCorrect(false);
                }
                dataObjs.add(option);
            }
            listViewAdpater1 = new OptionListAdapter(this, dataObjs);
            listview_e1.setAdapter(listViewAdpater1);
        }
        // The prompt panel appears at once when a memo exists; the note text is set here but its
        // panel appears only after an answer.
        if (null != q.getMemo() && !q.getMemo().equals("")) {
            prompt_tv1.setText(q.getMemo());
            prompt_ll1.setVisibility(View.VISIBLE);
        }
        if (null != q.getKey() && !q.getKey().equals("")) {
            note_tv1.setText(q.getKey());
        }
    }

    /**
     * 初始化练习题2
     */
    public void initExercise2(Detail q) {
        nowexercise = q;
        // Clears the panel and the answer state left by an earlier exercise 2; -1 for both indexes
        // means nothing is parsed and nothing is answered.
        note_ll2.setVisibility(View.GONE);
        tv3_e2.setVisibility(View.GONE);
        iv_ll_e2.setVisibility(View.GONE);
        prompt_ll2.setVisibility(View.GONE);
        answer_index_e2 = -1;
        answer_word_e2 = "";
        user_answer_e2 = -1;
        // The extra holds "sentence^translation"; only the sentence is required.
        String[] tms = q.getExtra().split("\\^");
        q.setName(tms[0]);
        // The blank "___" is replaced by the marker "_?_", which the grid click later swaps for
        // the answer word.
        if (q.getName().contains("___")) {
            q.setName(q.getName().replace("___", "_?_"));
        }
        if (tms.length >= 2)
            q.setKind(tms[1]);
        if (q.getCode() != null && !q.getCode().equals("")) {
            // The code holds "index^word", for example "2^apple" gives answer_index_e2 2 and
            // answer_word_e2 "apple"; a non-empty code without a caret fails on the second part.
            answer_index_e2 = Integer.parseInt(q.getCode().split("\\^")[0]);
            answer_word_e2 = q.getCode().split("\\^")[1];
        }
        tv2_e2.setText(q.getName());
        if (null != q.getKind())
            tv3_e2.setText(q.getKind());
        // The audio button appears only when there is a group file for iv_ll_e2 to play.
        if (null != q.getGroup() && !q.getGroup().equals("")) {
            iv_ll_e2.setVisibility(View.VISIBLE);
        }
        // imageUrls gets the value lines and imageNames gets the imageList lines; the adapter
        // pairs them by position, reading the value line as the file name and the imageList line
        // as the proxy base.
        ArrayList<String> imageNames = new ArrayList<>();
        ArrayList<String> imageUrls = new ArrayList<>();
        if (!TextUtils.isEmpty(q.imageList)) {
            Collections.addAll(imageNames, q.imageList.split("\r\n"));
        }
        if (!TextUtils.isEmpty(q.getValue())) {
            if (myuser.oldUser) {
                Collections.addAll(imageUrls, q.getValue().split("\n"));
            } else {
                Collections.addAll(imageUrls, q.getValue().split("\r\n"));
            }
        }
        gridView2.setAdapter(new ImageGridAdapter(this, imageUrls, imageNames));

        // The prompt appears at once when there is a memo; the note panel only after the learner
        // taps a picture.
        if (null != q.getMemo() && !q.getMemo().equals("")) {
            prompt_tv2.setText(q.getMemo());
            prompt_ll2.setVisibility(View.VISIBLE);
        }
        if (null != q.getKey() && !q.getKey().equals("")) {
            note_tv2.setText(q.getKey());
        }
    }

    /**
     * 初始化练习题3
     */
    public void initExercise3(Detail q) {
        nowexercise = q;
        // Removes the blanks and option words of an earlier exercise 3 before building new ones.
        note_ll3.setVisibility(View.GONE);
        prompt_ll3.setVisibility(View.GONE);
        iflowlayout_e3.removeAllViews();
        flowlayout_e3.removeAllViews();
        // The extra is shown whole as the sentence to rebuild.
        zh_tv_e3.setText(q.getExtra());

        //初始化答案空格
        tishi_e3 = q.getCode().replace("^", " ");
        // The code lists the words in answer order separated by carets; it creates one blank per
        // word.
        options_e3 = q.getCode().split("\\^");
        ifWriteList_e3 = new ArrayList<>();
        List<String> distinctOptions = new ArrayList<>();

        // Builds one blank per answer word, each starting empty, tagged with its index so a tap
        // can clear its own flag.
        for (int i = 0; i < options_e3.length; i++) {
            ifWriteList_e3.add(i, false);
            final TextView blankView = new TextView(this);
            blankView.setTextColor(getResources().getColor(R.color.exercisetextColor));
            blankView.setHeight(DensityUtil.dip2px(40));
            blankView.setTextSize(DensityUtil.dip2px(10));
            blankView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams laySurice = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            laySurice.setMargins(5, 0, 5, 0);
            blankView.setLayoutParams(laySurice);
            blankView.setBackgroundResource(R.mipmap.word_line_bg_03);
            blankView.setPadding(0, 0, 0, 5);
            blankView.setMinHeight(DensityUtil.dip2px(50));
            blankView.setTag(i);
            blankView.setText("  ");
            // Tapping a blank empties it and marks it free, so the next option tapped fills it
            // first.
            blankView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (blankView.getText().length() > 0) {
                        blankView.setText("  ");
                        blankView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        ifWriteList_e3.set((int) blankView.getTag(), false);
                    }
                }
            });
            iflowlayout_e3.addView(blankView);
            // Each distinct word gets one option button; a word used twice, as in "a^b^a", gets
            // one button that can be tapped twice.
            if (!distinctOptions.contains(options_e3[i])) {
                distinctOptions.add(options_e3[i]);
            }
        }
        // Options are sorted so their order does not give away the answer; String order puts
        // capitals before lower case, so "I^am^a" shows "I", "a", "am".
        String[] tjoptions = distinctOptions.toArray(new String[0]);
        Arrays.sort(tjoptions);
        for (int i = 0; i < tjoptions.length; i++) {
            final TextView optionView = new TextView(this);
            optionView.setTag(i);
            optionView.setTextColor(Color.parseColor("#ffffff"));
            optionView.setHeight(DensityUtil.dip2px(50));
            optionView.setTextSize(DensityUtil.dip2px(10));
            optionView.setText(tjoptions[i]);
            LinearLayout.LayoutParams laySurice = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            laySurice.setMargins(DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5));
            optionView.setLayoutParams(laySurice);
            optionView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
            optionView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            optionView.setMinWidth(DensityUtil.dip2px(50));
            optionView.setMinHeight(DensityUtil.dip2px(50));
            optionView.setPadding(DensityUtil.dip2px(5), 0, DensityUtil.dip2px(5), 0);
            optionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //找到排在第一位为false的text
                    for (int i = 0; i < ifWriteList_e3.size(); i++) {
                        // Fills the lowest-numbered empty blank with the tapped word; the break
                        // below makes one tap fill only one blank.
                        if (!ifWriteList_e3.get(i)) {
                            TextView feildEt = (TextView) iflowlayout_e3.getChildAt(i);
                            feildEt.setText(optionView.getText());
                            ifWriteList_e3.set(i, true);
                            // Checks whether this tap filled the last empty blank; answers are
                            // only judged once every blank holds a word.
                            boolean ifDone = true;
                            for (int j = 0; j < ifWriteList_e3.size(); j++) {
                                if (!ifWriteList_e3.get(j)) {
                                    ifDone = false;
                                    break;
                                }
                            }
                            //全部完成则验证对错
                            if (ifDone) {
                                // Colours each blank green or red on its own by comparing it with
                                // the word expected at that position, then plays one right or
                                // wrong cue for the whole answer.
                                boolean ifRight = true;
                                for (int j = 0; j < options_e3.length; j++) {
                                    TextView child = (TextView) iflowlayout_e3.getChildAt(j);
                                    if (!child.getText().equals(options_e3[j])) {
                                        ifRight = false;
                                        child.setTextColor(getResources().getColor(R.color.truered));
                                    } else {
                                        child.setTextColor(getResources().getColor(R.color.truegreen));
                                    }
                                }
                                if (ifRight) {
                                    playRightAudio();
                                } else {
                                    playErrorAudio();
                                }
                                // The note panel is shown after the answer is judged, and only if
                                // the exercise has note text.
                                if (null != nowexercise.getKey() && !nowexercise.getKey().equals("")) {
                                    note_ll3.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        }
                    }
                }
            });
            flowlayout_e3.addView(optionView);
        }

        if (null != q.getMemo() && !q.getMemo().equals("")) {
            prompt_tv3.setText(q.getMemo());
            prompt_ll3.setVisibility(View.VISIBLE);
        }
        if (null != q.getKey() && !q.getKey().equals("")) {
            note_tv3.setText(q.getKey());
        }
    }

    /**
     * 初始化练习题4
     */
    public void initExercise4(Detail q) {
        nowexercise = q;
        // Resets the panel reused from the previous exercise 4, including the answered flag that
        // OptionAdapter reads.
        note_ll4.setVisibility(View.GONE);
        tv2_e4.setVisibility(View.GONE);
        iv_ll_e4.setVisibility(View.GONE);
        prompt_ll4.setVisibility(View.GONE);
        if_submitted_e4 = false;
        // Same "question^answer" split as exercise 1, but without one part the extra is used
        // unchanged rather than having carets removed.
        if (!TextUtils.isEmpty(q.getExtra())) {
            String[] tms = q.getExtra().split("\\^");
            if (tms.length >= 2) {
                q.setName(tms[0]);
                q.setKind(tms[1]);
            } else {
                q.setName(q.getExtra());
                q.setKind("");
            }
            tv1_e4.setText(q.getName());
            tv2_e4.setText(q.getKind());
        }

        // Option lines are split by user kind as in exercise 1.
        String[] options;
        if (myuser.oldUser) {
            options = q.getValue().split("\n");
        } else {
            options = q.getValue().split("\r\n");
        }
        // Zero-based index of the right option; the code must parse as an int.
        int answerIndex = Integer.parseInt(q.getCode());

        if (options.length > 0) {
            dataObjs = new ArrayList<>();
            for (int i = 0; i < options.length; i++) {
                OptionItem option = new OptionItem();
                option.setText2(options[i]);
                option.setAnswered(false);
                if (i == answerIndex) {
                    option.setCorrect(true);
                } else {
                    option.setCorrect(false);
                }
                dataObjs.add(option);
            }
            // OptionAdapter shares dataObjs, so the option rows of exercise 1 are replaced here.
            listViewAdpater4 = new OptionAdapter(this, dataObjs);
            listview_e4.setAdapter(listViewAdpater4);
        }

        // The clip button is shown only when the exercise names a group file for it to play.
        if (null != q.getGroup() && !q.getGroup().equals("")) {
            iv_ll_e4.setVisibility(View.VISIBLE);
        }

        if (null != q.getMemo() && !q.getMemo().equals("")) {
            prompt_tv4.setText(q.getMemo());
            prompt_ll4.setVisibility(View.VISIBLE);
        }
        if (null != q.getKey() && !q.getKey().equals("")) {
            note_tv4.setText(q.getKey());
        }
    }

    /**
     * 初始化练习题5
     */
    public void initExercise5(Detail q) {
        nowexercise = q;
        // Clears the word cards and the submitted flag left by a previous exercise 5.
        note_ll5.setVisibility(View.GONE);
        prompt_ll5.setVisibility(View.GONE);
        flowlayout_e5.removeAllViews();
        if_submitted_e5 = false;
        // Two copies of the answers are split: this one is sorted to lay out the word cards,
        // answerArray2 keeps sentence order for the rows.
        String[] answerArray1 = q.getCode().split("\\^");//答案
        String[] answerArray2 = q.getCode().split("\\^");//答案
        Arrays.sort(answerArray1);
        // Arrays.asList is backed by answerArray1, so the trims made in the card loop write into
        // that array.
        List<String> answerList = Arrays.asList(answerArray1);

        String[] words;
        if (myuser.oldUser) {
            words = q.getValue().split("\n");
        } else {
            words = q.getValue().split("\r\n");
        }
        // Each sentence line needs exactly one answer; on a count mismatch a toast appears and the
        // panel is left without rows or cards.
        if (answerArray2.length != words.length) {
            ToastUtil.showToast("数据初始化失败!");
            return;
        }
        dragobjs_e5 = new ArrayList<>();
        // Builds row i from sentence line i and answer i; every row starts with an empty user
        // answer, which the submit button treats as unanswered.
        for (int i = 0; i < answerArray2.length; i++) {
            DragItem dragobj = new DragItem();
            // A line may be "sentence^hint"; only the sentence becomes the question.
            if (words[i].contains("^")) {
                dragobj.setQuestion(words[i].split("\\^")[0]);
                // A sentence without "___" gets one appended, so the drop handler always has a
                // blank to replace.
                if (!words[i].split("\\^")[0].contains("___")) {
                    dragobj.setQuestion(words[i].split("\\^")[0] + " ___");
                }
                if (null != words[i].split("\\^")[1]) {
                    dragobj.setHint(words[i].split("\\^")[1]);
                }
            } else {//5中第一个参数是问题句子
                dragobj.setQuestion(words[i]);
                if (!words[i].contains("___")) {
                    dragobj.setQuestion(words[i].split("\\^")[0] + " ___");
                }
                dragobj.setHint("");
            }
            dragobj.setUserAnswer("");
            // The answer is trimmed so it matches the trimmed tag of its word card when judged.
            dragobj.setAnswer(answerArray2[i].trim());
            dragobjs_e5.add(dragobj);
        }
        //答案生成
        for (int i = 0; i < answerList.size(); i++) {
            // Trims the card word and builds one card per answer, so a word needed twice gets two
            // cards.
            answerList.set(i, answerList.get(i).trim());
            final TextView card = new TextView(this);
            // The tag carries the word through the drag and lets drop and reset code find this
            // card again by its text.
            card.setTag(answerList.get(i));
            card.setTextColor(Color.parseColor("#ffffff"));
            card.setHeight(DensityUtil.dip2px(46));
            // Words that ChineseNameCheck accepts get a smaller text size, 6 instead of 8 before
            // dip conversion.
            card.setTextSize(DensityUtil.dip2px(ChineseNameCheck.isChineseName(answerList.get(i)) ? 6 : 8));
            card.setText(answerList.get(i));
            LinearLayout.LayoutParams laySurice = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            laySurice.setMargins(DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5));
            card.setLayoutParams(laySurice);
            card.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
            card.setGravity(Gravity.CENTER);
            card.setMinWidth(DensityUtil.dip2px(46));
            card.setMinHeight(DensityUtil.dip2px(46));
            card.setPadding(DensityUtil.dip2px(5), 0, DensityUtil.dip2px(5), 0);
            card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Remembers the card being dragged so the row it lands on can hide it.
                    nowDragTextView_e5 = (TextView) view;
                    // The drag payload is the card's word as plain text; the drop targets only
                    // accept plain-text drags.
                    ClipData.Item item = new ClipData.Item((CharSequence) view.getTag());
                    ClipData dragData = new ClipData("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
                    // Long-press starts the drag with the card itself as the shadow; returning
                    // true consumes the long-press.
                    view.startDrag(dragData, new View.DragShadowBuilder(view), null, 0);
                    return true;
                }
            });
            flowlayout_e5.addView(card);
        }
        // Rows go to the grid only after the cards exist, since dropping on a row looks cards up
        // by tag.
        gridViewAdapter5 = new DragTextAdapter(this, dragobjs_e5);
        gridView_e5.setAdapter(gridViewAdapter5);
        if (null != q.getMemo() && !q.getMemo().equals("")) {
            prompt_tv5.setText(q.getMemo());
            prompt_ll5.setVisibility(View.VISIBLE);
        }
        if (null != q.getKey() && !q.getKey().equals("")) {
            note_tv5.setText(q.getKey());
        }
    }

    /**
     * 初始化练习题6
     */
    public void initExercise6(Detail q) {
        nowexercise = q;
        // Clears the word cards and the submitted flag left by a previous exercise 6.
        note_ll6.setVisibility(View.GONE);
        prompt_ll6.setVisibility(View.GONE);
        flowlayout_e6.removeAllViews();
        if_submitted_e6 = false;
        // This copy is sorted to lay out the cards; answerArray2 keeps image order for the rows.
        String[] answerArray1 = q.getCode().split("\\^");
        String[] answerArray2 = q.getCode().split("\\^");//答案
        Arrays.sort(answerArray1);
        List<String> answerList = Arrays.asList(answerArray1);

        // Image lines are split as the option lines of the other types are.
        String[] images = q.getValue().split(myuser.oldUser ? "\n" : "\r\n");
        // Each image line needs exactly one answer; on a mismatch a toast appears and the panel is
        // left unbuilt.
        if (answerArray2.length != images.length) {
            ToastUtil.showToast("数据初始化失败!");
            return;
        }
        dragobjs_e6 = new ArrayList<>();
        // Row i pairs image line i, used as the question, with answer i; unlike exercise 5 the
        // answers are not trimmed.
        for (int i = 0; i < answerArray2.length; i++) {
            DragItem dragobj = new DragItem();
            dragobj.setQuestion(images[i]);
            dragobj.setUserAnswer("");
            dragobj.setAnswer(answerArray2[i]);
            dragobjs_e6.add(dragobj);
        }
        //答案生成
        for (int i = 0; i < answerList.size(); i++) {
            // One card per answer in sorted order, tagged with its word for the drag payload and
            // for lookups on drop and reset.
            final TextView card = new TextView(this);
            card.setTag(answerList.get(i));
            card.setTextColor(Color.parseColor("#ffffff"));
            card.setHeight(DensityUtil.dip2px(50));
            card.setTextSize(DensityUtil.dip2px(8));
            card.setText(answerList.get(i));
            LinearLayout.LayoutParams laySurice = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            laySurice.setMargins(DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5));
            card.setLayoutParams(laySurice);
            card.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
            card.setGravity(Gravity.CENTER);
            card.setMinWidth(DensityUtil.dip2px(50));
            card.setMinHeight(DensityUtil.dip2px(50));
            card.setPadding(DensityUtil.dip2px(5), 0, DensityUtil.dip2px(5), 0);
            card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Remembers the dragged card so a drop on an image row can hide it.
                    nowDragTextView_e6 = (TextView) view;
                    ClipData.Item item = new ClipData.Item((CharSequence) view.getTag());
                    ClipData dragData = new ClipData("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
                    view.startDrag(dragData, new View.DragShadowBuilder(view), null, 0);
                    return true;
                }
            });
            flowlayout_e6.addView(card);
        }
        // imageList lines give the proxy base used for a picture when its cached file is missing.
        ArrayList<String> imageNames = new ArrayList<>();
        if (!TextUtils.isEmpty(q.imageList)) {
            Collections.addAll(imageNames, q.imageList.split("\r\n"));
        }
        gridImgAdapter6 = new DragImageAdapter(this, dragobjs_e6, imageNames);
        gridView_e6.setAdapter(gridImgAdapter6);
        if (null != q.getMemo() && !q.getMemo().equals("")) {
            prompt_tv6.setText(q.getMemo());
            prompt_ll6.setVisibility(View.VISIBLE);
        }
        if (null != q.getKey() && !q.getKey().equals("")) {
            note_tv6.setText(q.getKey());
        }
    }

    /**
     * Applies the screen's status bar styling with R.id.toolbar as the title bar and dark status
     * bar text.
     */
    @Override
    public void initImmersionBar() {
        //设置共同沉浸式样式
        ImmersionBar bar = ImmersionBar.with(this);
        bar.titleBar(R.id.toolbar);
        bar.statusBarDarkFont(true);
        bar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared image options: pictures fill their view and show the app icon when loading fails.
        imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).setFailureDrawableId(R.mipmap.ic_launcher).build();
        // Without a lesson list and a chosen index the video is not set up and no exercise polling
        // starts.
        if (DataSave.spkLessons == null || DataSave.lesson_index == -1) {
            ToastUtil.showMessage("数据错误！");
            return;
        }
        Record record = DataSave.spkLessons.get(DataSave.lesson_index);
        // SpkExerciseList stays null when no exercises are stored, and onPrepared then never
        // starts the polling.
        if (null != DataSave.spkExercises && DataSave.spkExercises.size() > 0) {
            SpkExerciseList = DataSave.spkExercises;
        }
        // The controller is anchored to the video view and shown again on completion so the
        // learner can replay.
        controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                controller.show();
            }
        });
        // Candidate local file for a new user is the cache folder plus current book and lesson
        // title, joined by "_".
        String path = MyApplication.cacheDir + myuser.curBook + "_" + record.getTitle();
        if (myuser.oldUser) {
            // The old user's downloaded copy lies in the app's files folder under the lesson's
            // file name.
            path = new StringBuilder().append(getApplicationContext().getFilesDir()).append("/").append(record.getHolder().getFileName()).toString();
        }
        // A local copy wins; without one, old users stream via the proxy from the lesson's code
        // and file name.
        File video1 = new File(path);
        if (video1.exists()) {
            path = video1.getPath();
        } else {
            if (myuser.oldUser) {
                path = MyApplication.getInstance().getProxyUrl(record.code + "&filename=" + record.getHolder().getFileName());
            } else {
                // For a new user the cache path is rebuilt and checked once more; if still
                // missing, the proxy is given the lesson's code and title.
                path = MyApplication.cacheDir + myuser.curBook + "_" + record.getTitle();
                File video = new File(path);
                if (!video.exists()) {
                    path = MyApplication.getInstance().getProxyUrl(record.code + "&filename=" + record.getTitle());
                }
            }
        }
        videoView.setVideoPath(path);
        // Playback starts only once the video is prepared, from the stored pause position when it
        // is past the first second.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                if (mp != null) {
                                                    if (DataSave.pause_position > 1000) {
                                                        mp.seekTo(DataSave.pause_position);
                                                    }
                                                    mp.start();
                                                }
                                                // Exercises are polled only when the app's
                                                // show-questions setting is not "1" and there is at
                                                // least one exercise.
                                                if (!AppPrefs.getAppShowQus(SpkHpMainActivity.this).equals("1")) {
                                                    if (SpkExerciseList != null && SpkExerciseList.size() > 0) {
                                                        handler.post(run);
                                                    }
                                                }
                                            }
                                        }

        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop so it no longer touches this screen's views.
        handler.removeCallbacks(run);
        pausePosition = 0;
        // The shared player's listeners hold this screen's views; playAudio makes a new one.
        if (mediaPlayer != null) {
            // Release frees the shared player; nulling the field makes the next playAudio build a
            // fresh one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the position only while playing; a paused video keeps the earlier value.
        if (videoView != null && videoView.isPlaying()) {
            pausePosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Positions up to one second are treated as the start and not sought.
        if (videoView != null && pausePosition > 1000) {
            videoView.seekTo(pausePosition);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        // The back label closes the screen.
        back_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Continue resumes the video, shows the video controls again and hides the exercise panel
        // named by now_ex_type.
        continue_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stamping the time makes run skip the next 2 s, so the exercise just closed does
                // not reopen.
                firstTime = System.currentTimeMillis();
                videoView.start();
                play_ll.setVisibility(View.VISIBLE);
                if (now_ex_type.equals("1")) {
                    ll_e1.setVisibility(View.GONE);
                }else  if (now_ex_type.equals("2")) {
                    ll_e2.setVisibility(View.GONE);
                }else  if (now_ex_type.equals("3")) {
                    ll_e3.setVisibility(View.GONE);
                }else  if (now_ex_type.equals("4")) {
                    ll_e4.setVisibility(View.GONE);
                }else  if (now_ex_type.equals("5")) {
                    scrollView_e5.setVisibility(View.GONE);
                }else  if (now_ex_type.equals("6")) {
                    scrollView_e6.setVisibility(View.GONE);
                }
                // Hiding continue_rl and showing play_ll again lets run match the next exercise.
                continue_rl.setVisibility(View.GONE);
            }
        });
        // Tapping the small picture hides it and shows the enlarged one, binding it again from the
        // same source initExercise1 used.
        iv_e1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                arg0.setVisibility(View.GONE);
                iv2_e1.setVisibility(View.VISIBLE);
                if (myuser.oldUser) {
                    x.image().bind(iv2_e1, "http://cdn.example/upload/unit_video_exercise/mp3/" + nowexercise.getGroup(), imageOptions, null);
                } else {
                    String pathImg = MyApplication.cacheDir + myuser.curBook + "_" + nowexercise.getGroup();
                    File fileImg = new File(pathImg);
                    if (!fileImg.exists()) {
                        pathImg = MyApplication.getInstance().getProxyUrl(nowexercise.url + "&filename=" + nowexercise.getGroup());
                    }
                    x.image().bind(iv2_e1, pathImg, imageOptions, null);
                }
            }
        });
        // Tapping the enlarged picture swaps back to the small one.
        iv2_e1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                iv_e1.setVisibility(View.VISIBLE);
            }
        });
        // Plays the exercise 2 group clip, from a fixed remote path for old users, else from cache
        // or the proxy, and sets the button icon.
        iv_ll_e2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (myuser.oldUser) {
                    playAudio("http://cdn.example/upload/unit_video_exercise/mp3/" + nowexercise.getGroup(), play_iv_e2);
                } else {
                    String pathAudio = MyApplication.cacheDir + myuser.curBook + "_" + nowexercise.getGroup();
                    File file = new File(pathAudio);
                    if (!file.exists()) {
                        pathAudio = MyApplication.getInstance().getProxyUrl(nowexercise.url + "&filename=" + nowexercise.getGroup());
                    }
                    playAudio(pathAudio, play_iv_e2);
                }
            }

        });
        // Empties every blank and resets its colour and flag, so the next option taps fill from
        // the first blank again.
        clear_bt_e3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //所有字段设置为未回答
                for (int i = 0; i < options_e3.length; i++) {
                    // Relies on iflowlayout_e3 holding one blank per element of options_e3, as
                    // initExercise3 builds it.
                    ifWriteList_e3.set(i, false);
                    TextView optionTv = (TextView) iflowlayout_e3.getChildAt(i);
                    optionTv.setText("  ");
                    optionTv.setTextColor(getResources().getColor(R.color.exercisetextColor));
                }
            }
        });

        // Shows the full answer sentence for 3 seconds, then hides it through a delayed post.
        word_ts_bt_e3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tish_tv_e3.setVisibility(View.VISIBLE);
                tish_tv_e3.setText(tishi_e3);
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        tish_tv_e3.setVisibility(View.GONE);
                    }
                };
                handler.postDelayed(runnable, 3000);
            }
        });
        // Plays the exercise 4 group clip the same way as exercise 2, but updates the exercise 4
        // button.
        iv_ll_e4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (myuser.oldUser) {
                    playAudio("http://cdn.example/upload/unit_video_exercise/mp3/" + nowexercise.getGroup(), play_iv_e4);
                } else {
                    String pathAudio = MyApplication.cacheDir + myuser.curBook + "_" + nowexercise.getGroup();
                    File file = new File(pathAudio);
                    if (!file.exists()) {
                        pathAudio = MyApplication.getInstance().getProxyUrl(nowexercise.url + "&filename=" + nowexercise.getGroup());
                    }
                    playAudio(pathAudio, play_iv_e4);
                }
            }
        });

        // Resets exercise 5: shows every card again, clears each row's answer and allows
        // submitting again.
        rt_bt_e5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if_submitted_e5 = false;
                //所有字段设置为未回答
                for (int i = 0; i < flowlayout_e5.getChildCount(); i++) {
                    //显示被取走的答案
                    flowlayout_e5.getChildAt(i).setVisibility(View.VISIBLE);
                    // Index i serves both cards and rows; their counts agree because initExercise5
                    // makes one card and one row per answer.
                    dragobjs_e5.get(i).setUserAnswer("");
                    gridViewAdapter5.notifyDataSetChanged();
                }
            }
        });

        // Judges exercise 5 once: requires every row filled, then plays one right or wrong cue and
        // redraws rows with colours.
        sb_bt_e5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!if_submitted_e5) {
                    boolean ifDone = true;
                    // Any row still holding "" counts as unanswered and triggers the toast instead
                    // of judging.
                    for (int j = 0; j < dragobjs_e5.size(); j++) {
                        if (dragobjs_e5.get(j).getUserAnswer().equals("")) {
                            ifDone = false;
                        }
                    }
                    //全部完成则验证对错
                    if (ifDone) {
                        // Setting the flag before redrawing lets DragTextAdapter switch to its
                        // judged layout and blocks a second submit until reset.
                        if_submitted_e5 = true;
                        boolean ifRight = true;
                        // The answer is right only if every row's dropped word equals its expected
                        // word exactly.
                        for (int j = 0; j < dragobjs_e5.size(); j++) {
                            if (!dragobjs_e5.get(j).getUserAnswer().equals(dragobjs_e5.get(j).getAnswer())) {
                                ifRight = false;
                                break;
                            }
                        }
                        if (ifRight) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }
                        gridViewAdapter5.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast("未作答完毕！");
                    }
                }

            }
        });

        // Resets exercise 6 the same way as exercise 5: all cards shown, all image rows cleared,
        // submitting allowed again.
        rt_bt_e6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if_submitted_e6 = false;
                //所有字段设置为未回答
                for (int i = 0; i < flowlayout_e6.getChildCount(); i++) {
                    //显示被取走的答案
                    flowlayout_e6.getChildAt(i).setVisibility(View.VISIBLE);
                    dragobjs_e6.get(i).setUserAnswer("");
                    gridImgAdapter6.notifyDataSetChanged();
                }
            }
        });

        // Judges exercise 6 once all image rows hold a word; the redraw then shows colours and the
        // expected answers.
        sb_bt_e6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!if_submitted_e6) {
                    boolean ifDone = true;
                    for (int j = 0; j < dragobjs_e6.size(); j++) {
                        if (dragobjs_e6.get(j).getUserAnswer().equals("")) {
                            ifDone = false;
                        }
                    }
                    //全部完成则验证对错
                    if (ifDone) {
                        if_submitted_e6 = true;
                        boolean ifRight = true;
                        for (int j = 0; j < dragobjs_e6.size(); j++) {
                            if (!dragobjs_e6.get(j).getUserAnswer().equals(dragobjs_e6.get(j).getAnswer())) {
                                ifRight = false;
                                break;
                            }
                        }
                        if (ifRight) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }
                        gridImgAdapter6.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast("未作答完毕！");
                    }
                }

            }
        });
    }

    /**
     * Plays one clip through the shared static player and uses btn as its state icon: the play
     * icon once started, role_hf0 on completion. The first call builds the player, later calls
     * reset it, and both branches attach the same three listeners.
     */
    private void playAudio(final String path, final ImageView btn) {

        //初始化播放器
        if (mediaPlayer == null) {
            // A new player only happens on the first call or after onDestroy released the last
            // one.
            mediaPlayer = new MediaPlayer();
            try {
                // A bad path throws IOException here and is only logged, so no clip plays and the
                // icon is left as it was.
                mediaPlayer.setDataSource(path);
                //异步准备
                mediaPlayer.prepareAsync();
                //设置相关监听
                //准备就绪监听
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback begins as soon as asynchronous preparation finishes.
                        mp.start();
                        btn.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        btn.setImageResource(R.mipmap.role_hf0);
                    }
                });
                //错误监听
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning false tells MediaPlayer the error is not handled, so it then
                        // calls the completion listener, which resets the icon.
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Reset returns the shared player to idle so a new source can be set while an
                // earlier clip may still be loaded.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                //异步准备
                mediaPlayer.prepareAsync();
                //设置相关监听
                //准备就绪监听
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        btn.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        btn.setImageResource(R.mipmap.role_hf0);
                    }
                });
                //错误监听
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 适配器定义
    public class ImageGridAdapter extends BaseListAdapter<String> {

        /**
         * Proxy base for each picture, paired by position with the file name held in list.
         */
        public final ArrayList<String> imageUrls;

        /**
         * objs become list, the file names bound per cell; the same position in imageUrls gives
         * the proxy base.
         */
        public ImageGridAdapter(Context context, ArrayList<String> objs, ArrayList<String> imageUrls) {
            super(context, objs);
            this.imageUrls = imageUrls;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds the picture at position, colours the cell once the learner has answered, and makes
         * each cell the answer tap target.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ImageHolder holder;

            // Reuses the holder stored in a recycled row so the picture view is not looked up
            // again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_ex2_grid_item, parent, false);
                ImageView image = (ImageView) convertView.findViewById(R.id.iv);
                holder = new ImageHolder(image);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }
            // Old users load from a fixed remote image path; others use the cached file, else the
            // proxy built from imageUrls at the same position.
            if (myuser.oldUser) {
                x.image().bind(holder.image, "http://cdn.example/upload/unit_video_exercise/img/" + list.get(position), imageOptions, null);
            } else {
                String pathImg = MyApplication.cacheDir + myuser.curBook + "_" + list.get(position);
                File fileImg = new File(pathImg);
                if (!fileImg.exists()) {
                    pathImg = MyApplication.getInstance().getProxyUrl(imageUrls.get(position) + "&filename=" + list.get(position));
                }
                x.image().bind(holder.image, pathImg, imageOptions, null);
            }

            //文本补全和，改变tv颜色
            if (user_answer_e2 != -1 && position == user_answer_e2 && user_answer_e2 == answer_index_e2) {
                // After an answer the tapped cell turns green if right and red if wrong, and the
                // right cell is always green, so a wrong pick shows both.
                convertView.setBackgroundColor(Color.parseColor("#008000"));
            }
            if (user_answer_e2 != -1 && position == user_answer_e2 && user_answer_e2 != answer_index_e2) {
                convertView.setBackgroundColor(Color.parseColor("#d83b36"));
            }
            if (user_answer_e2 != -1 && position == answer_index_e2) {
                convertView.setBackgroundColor(Color.parseColor("#008000"));
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the first tap counts; later taps find user_answer_e2 already set.
                    if (user_answer_e2 == -1) {//设置答案只一次
                        user_answer_e2 = position;
                        // The chosen position is stored on the exercise as text in its help field.
                        nowexercise.setHelp(user_answer_e2 + "");
                        // Redrawing the grid applies the colours now that user_answer_e2 is set.
                        notifyDataSetChanged();
                        tv3_e2.setVisibility(View.VISIBLE);
                        // Fills the "_?_" marker that initExercise2 put in the sentence with the
                        // answer word and shows the translation.
                        tv2_e2.setText(tv2_e2.getText().toString().replace("_?_", answer_word_e2));
                        if (user_answer_e2 == answer_index_e2) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }
                        if (null != nowexercise.getKey() && !nowexercise.getKey().equals("")) {
                            note_ll2.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the picture view of one grid cell in its tag.
     */
    public static class ImageHolder {
        public ImageView image;

        public ImageHolder(ImageView image) {
            this.image = image;
        }
    }

    /**
     * Option list for exercise 1; a tap on an option's text is the single answer, and after it
     * every row redraws with icons.
     */
    public class OptionListAdapter extends BaseListAdapter<OptionItem> {
        public OptionListAdapter(Context context, List<OptionItem> objs) {
            super(context, objs);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder in a recycled row, then sets icons only after submission; before it
         * the icon keeps the layout's own state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final OptionIconHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_option_item, parent, false);
                TextView text = (TextView) convertView.findViewById(R.id.tv);
                ImageView icon = (ImageView) convertView.findViewById(R.id.img);
                holder = new OptionIconHolder(text, icon);
                convertView.setTag(holder);
            } else {
                holder = (OptionIconHolder) convertView.getTag();
            }
            final OptionItem item = list.get(position);
            holder.text.setText(item.getText2());

            //如果完成回答
            if (if_submitted1) {
                // The picked row shows correct or error; among the rest only the right option
                // shows correct, the others hide their icon.
                if (item.isAnswered()) {
                    if (item.isCorrect()) {
                        holder.icon.setImageResource(R.mipmap.correct);
                    } else {
                        holder.icon.setImageResource(R.mipmap.error);
                    }
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    //未被答次答案
                    if (item.isCorrect()) {
                        holder.icon.setImageResource(R.mipmap.correct);
                        holder.icon.setVisibility(View.VISIBLE);
                    } else {
                        holder.icon.setVisibility(View.INVISIBLE);
                    }

                }
            }

            // Taps after the first are ignored because if_submitted1 is already true.
            holder.text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    //否则设置当前选择项目为已选
                    if (!if_submitted1) {
                        // Marks the picked row and submits before the redraw so getView shows the
                        // result icons.
                        item.setAnswered(true);
                        if_submitted1 = true;
                        listViewAdpater1.notifyDataSetChanged();
                        tv2_e1.setVisibility(View.VISIBLE);
                        if (item.isCorrect()) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }
                        if (null != nowexercise.getKey() && !nowexercise.getKey().equals("")) {
                            note_ll1.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Option list for exercise 4, the same as OptionListAdapter but driven by if_submitted_e4 and
     * showing the exercise 4 note.
     */
    public class OptionAdapter extends BaseListAdapter<OptionItem> {
        public OptionAdapter(Context context,
                             List<OptionItem> objs) {
            super(context, objs);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder in a recycled row; icons are set only once if_submitted_e4 is true.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final OptionHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_option_item, parent,
                        false);
                TextView text = (TextView) convertView.findViewById(R.id.tv);
                ImageView icon = (ImageView) convertView.findViewById(R.id.img);
                holder = new OptionHolder(text, icon);
                convertView.setTag(holder);
            } else {
                holder = (OptionHolder) convertView.getTag();
            }
            final OptionItem item = list.get(position);
            holder.text.setText(item.getText2());

            //如果完成回答
            if (if_submitted_e4) {
                // The picked row shows correct or error; the unpicked right option shows correct
                // and every other icon is hidden.
                if (item.isAnswered()) {
                    if (item.isCorrect()) {
                        holder.icon.setImageResource(R.mipmap.correct);
                    } else {
                        holder.icon.setImageResource(R.mipmap.error);
                    }
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    //未被答次答案
                    if (item.isCorrect()) {
                        holder.icon.setImageResource(R.mipmap.correct);
                        holder.icon.setVisibility(View.VISIBLE);
                    } else {
                        holder.icon.setVisibility(View.INVISIBLE);
                    }

                }
            }

            // Records the first tap only; the flag blocks later ones.
            holder.text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    //否则设置当前选择项目为已选
                    if (!if_submitted_e4) {
                        // Marks this option answered and submits before the redraw so the icons
                        // appear.
                        item.setAnswered(true);
                        if_submitted_e4 = true;
                        listViewAdpater4.notifyDataSetChanged();
                        tv2_e4.setVisibility(View.VISIBLE);
                        if (item.isCorrect()) {
                            playRightAudio();
                        } else {
                            playErrorAudio();
                        }
                        if (null != nowexercise.getKey() && !nowexercise.getKey().equals("")) {
                            note_ll4.setVisibility(View.VISIBLE);
                        }

                    }
                }
            });

            return convertView;
        }
    }

    //该类为适配器绑定的数据类型
    public static class OptionItem {
        /**
         * Boxed flags: the init methods set both answered and correct on every row, since the
         * adapters unbox them.
         */
        public Boolean answered;
        public String text;
        public Boolean correct;

        public OptionItem() {
        }

        public void setText2(String text) {
            this.text = text;
        }

        public Boolean isAnswered() {
            return answered;
        }

        public Boolean isCorrect() {
            return correct;
        }

        public void setAnswered(Boolean answered) {
            this.answered = answered;
        }

        public void setCorrect(Boolean correct) {
            this.correct = correct;

        }

        public String getText2() {
            return text;
        }
    }

    /**
     * Caches the text and icon of one exercise 1 option row.
     */
    public static class OptionIconHolder {
        public TextView text;
        public ImageView icon;

        public OptionIconHolder(TextView text, ImageView icon) {
            this.text = text;
            this.icon = icon;
        }

    }

    /**
     * Caches the text and icon of one exercise 4 option row.
     */
    public static class OptionHolder {
        public TextView text;
        public ImageView icon;

        public OptionHolder(TextView text, ImageView icon) {
            this.text = text;
            this.icon = icon;
        }

    }

    /**
     * One row of a drag exercise: the sentence or image to fill, the expected word and the word
     * dropped on it.
     */
    public static class DragItem {
        /**
         * "" means no word placed; submit, reset and the drop handlers all test for that empty
         * value.
         */
        public String userAnswer;
        public String question;
        public String answer;

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getUserAnswer() {
            return userAnswer;
        }

        public void setUserAnswer(String answered) {
            this.userAnswer = answered;
        }

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setHint(String question) {
        }

        public DragItem() {
        }
    }

    /**
     * Caches the sentence text and the answer line of one exercise 5 row.
     */
    public static class DragTextHolder {
        public TextView question;
        public TextView answerLabel;


        public DragTextHolder(TextView question, TextView answerLabel) {
            this.question = question;
            this.answerLabel = answerLabel;

        }

    }

    /**
     * Caches the dropped word, the expected word and the picture of one exercise 6 row.
     */
    public static class DragImageHolder {
        public TextView label;
        public TextView hint;
        public ImageView thumb;

        public DragImageHolder(TextView label, TextView hint, ImageView thumb) {
            this.label = label;
            this.hint = hint;
            this.thumb = thumb;
        }
    }

    /**
     * 适配器
     */
    public class DragImageAdapter extends BaseListAdapter<DragItem> {
        /**
         * Proxy base for each row's picture, paired by position with the row's question.
         */
        public final ArrayList<String> imageUrls;

        /**
         * dataObjs are the exercise 6 rows; imageUrls gives the proxy base used when a picture is
         * not cached.
         */
        public DragImageAdapter(Context context, ArrayList<DragItem> dataObjs, ArrayList<String> imageUrls) {
            super(context, dataObjs);
            this.imageUrls = imageUrls;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one exercise 6 row: its picture, the dropped word, and after submission its colour
         * and revealed answer; it also takes word drops.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final DragImageHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_ex6_grid_item, parent, false);
                ImageView image = (ImageView) convertView.findViewById(R.id.iv);
                TextView label = (TextView) convertView.findViewById(R.id.tv);
                TextView hint = (TextView) convertView.findViewById(R.id.tv2);
                holder = new DragImageHolder(label, hint, image);
                convertView.setTag(holder);
            } else {
                holder = (DragImageHolder) convertView.getTag();
            }
            final DragItem item = list.get(position);

            // The label holds the dropped word, empty until a card lands on this row.
            holder.label.setText(item.getUserAnswer());
            // The hint holds the expected word but stays hidden until submission.
            holder.hint.setText(item.getAnswer());

            if (null != item.getQuestion()) {
                if (myuser.oldUser) {
                    // For an old user, a question containing "upload" is treated as a path on the
                    // host. Any other question is a file name under the image directory.
                    if (item.getQuestion().contains("upload")) {
                        x.image().bind(holder.thumb, "http://cdn.example" + item.getQuestion(), imageOptions, null);
                    } else {
                        x.image().bind(holder.thumb, "http://cdn.example/upload/unit_video_exercise/img/" + item.getQuestion(), imageOptions, null);
                    }
                } else {
                    // New users load the picture from the cache folder, or through the proxy using
                    // imageUrls at this position.
                    String pathImg = MyApplication.cacheDir + myuser.curBook + "_" + item.getQuestion();
                    File fileImg = new File(pathImg);
                    if (!fileImg.exists()) {
                        pathImg = MyApplication.getInstance().getProxyUrl(imageUrls.get(position) + "&filename=" + item.getQuestion());
                    }
                    x.image().bind(holder.thumb, pathImg, imageOptions, null);
                }
            }
            //显示答案
            if (if_submitted_e6) {
                // After submission a placed word turns green if it matches and red if not, and
                // every row's answer is revealed.
                if (!TextUtils.isEmpty(item.getUserAnswer()) && !TextUtils.isEmpty(item.getAnswer())) {
                    if (item.getUserAnswer().equals(item.getAnswer())) {
                        holder.label.setTextColor(getResources().getColor(R.color.truegreen));
                    } else {
                        holder.label.setTextColor(getResources().getColor(R.color.truered));
                    }
                }
                holder.hint.setVisibility(View.VISIBLE);
                if (null != nowexercise.getKey() && !nowexercise.getKey().equals("")) {
                    note_ll6.setVisibility(View.VISIBLE);
                }
            } else {
                // Before submission, and after reset, the word is black and the answer hidden.
                holder.label.setTextColor(Color.BLACK);
                holder.hint.setVisibility(View.GONE);
            }


            //拖动方法
            convertView.setOnDragListener(new View.OnDragListener() {
                // Accepts only plain-text drags, highlights the row while a card hovers and places
                // the word on drop.
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            // Returning false for other content stops this row receiving any later
                            // events of that drag.
                            if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                return true;
                            } else
                                return false;

                        // Grey marks the row under the card; exit and drop restore white.
                        case DragEvent.ACTION_DRAG_ENTERED:
                            v.setBackgroundColor(Color.LTGRAY);
                            return true;

                        case DragEvent.ACTION_DRAG_LOCATION:
                            break;

                        case DragEvent.ACTION_DRAG_EXITED:
                            v.setBackgroundColor(Color.WHITE);
                            return true;

                        case DragEvent.ACTION_DROP:
                            // The dropped word is the card's tag, carried as the first clip item.
                            String theText = event.getClipData().getItemAt(0).getText().toString();
                            String dragedText = holder.label.getText().toString();
                            // A word already on this row goes back to the pool, shown again by
                            // matching card tags.
                            if (!dragedText.equals("")) {
                                for (int i = 0; i < flowlayout_e6.getChildCount(); i++) {
                                    if (flowlayout_e6.getChildAt(i).getTag().equals(dragedText)) {
                                        flowlayout_e6.getChildAt(i).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // The dropped word replaces both the label and the stored answer,
                            // which submit judges.
                            holder.label.setText(theText);
                            item.setUserAnswer(theText);
                            v.setBackgroundColor(Color.WHITE);
                            // Hides the card picked up by the last long-press so it cannot be
                            // placed twice.
                            nowDragTextView_e6.setVisibility(View.GONE);
                            break;

                        case DragEvent.ACTION_DRAG_ENDED:
                            break;

                        default:
                            // Any other action is reported as not handled.
                            return false;
                    }
                    return true;
                }
            });

            //点击方法
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            return convertView;
        }
    }

    /**
     * 适配器
     */
    public class DragTextAdapter extends BaseListAdapter<DragItem> {
        /**
         * Rows of exercise 5; each sentence accepts a dragged word into its blank and colours it
         * after submission.
         */
        public DragTextAdapter(Context context, List<DragItem> dataObjs) {
            super(context, dataObjs);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one sentence row: its text, its answer line, its colouring once submitted, a tap
         * to take the word back and a drop target.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final DragTextHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_ex5_list_item, parent, false);
                TextView question = (TextView) convertView.findViewById(R.id.tv);
                TextView answer = (TextView) convertView.findViewById(R.id.tv3);
                holder = new DragTextHolder(question, answer);
                convertView.setTag(holder);
            } else {
                holder = (DragTextHolder) convertView.getTag();
            }
            final DragItem item = list.get(position);

            // Before submission the question is shown with its blank; the drop handler fills it
            // itself.
            if (!if_submitted_e5) {
                holder.question.setText(item.getQuestion());
            } else {
                // After submission the blank is filled with the user's answer, copied literally.
                // Every "___" in the question is filled, not just the first.
                String text = item.getQuestion().replace("___", item.getUserAnswer());
                holder.question.setText(text);
            }

            // The answer line is built for every row but shown only for wrong rows after
            // submission.
            String answer = "答案：" + item.getAnswer().trim();
            holder.answerLabel.setText(answer);

            //显示答案之后变色，和下划线
            if (if_submitted_e5) {
                // Colours and underlines the placed word from its first match in the sentence; "My
                // cat is a cat" with answer "cat" marks the earlier "cat".
                SpannableString ss = new SpannableString(holder.question.getText().toString());
                int index = holder.question.getText().toString().indexOf(item.getUserAnswer());
                int end = index + item.getUserAnswer().length();
                // A right word, or an empty one that gives a zero-length span, is green and hides
                // the answer line; a wrong word is red and shows it.
                if (item.getUserAnswer().equals("") || item.getUserAnswer().equals(item.getAnswer())) {
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truegreen)), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
                    ss.setSpan(new UnderlineSpan(), index, end, 0);
                    holder.answerLabel.setVisibility(View.GONE);
                } else {
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truered)), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
                    ss.setSpan(new UnderlineSpan(), index, end, 0);
                    holder.answerLabel.setVisibility(View.VISIBLE);
                }
                holder.question.setText(ss);
                if (null != nowexercise.getKey() && !nowexercise.getKey().equals("")) {
                    note_ll5.setVisibility(View.VISIBLE);
                }
            } else {
                holder.answerLabel.setVisibility(View.GONE);
            }


            // Tapping the sentence returns its word to the pool and restores the blank.
            holder.question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //将已拖进去的答案恢复
                    if (!item.getUserAnswer().equals("")) {
                        for (int i = 0; i < flowlayout_e5.getChildCount(); i++) {
                            if (flowlayout_e5.getChildAt(i).getTag().equals(item.getUserAnswer())) {
                                flowlayout_e5.getChildAt(i).setVisibility(View.VISIBLE);
                                // Clearing the answer inside the loop means only the first card
                                // with that word is shown again when two cards share a word.
                                item.setUserAnswer("");
                                holder.question.setText(item.getQuestion());
                            }
                        }
                    }
                }
            });

            //拖动方法
            convertView.setOnDragListener(new View.OnDragListener() {
                // Accepts plain-text drags, highlights the row while hovered and on drop fills its
                // blank with the word.
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    switch (event.getAction()) {
                        // Returning true for plain text lets this row keep receiving events for
                        // this drag.
                        case DragEvent.ACTION_DRAG_STARTED:
                            if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                return true; //没有保存剪贴板数据正确类型的，会验证失败不准载入变化监听器的。
                            } else
                                return false;

                        case DragEvent.ACTION_DRAG_ENTERED:
                            v.setBackgroundColor(Color.LTGRAY);
                            return true;

                        case DragEvent.ACTION_DRAG_LOCATION:
                            break;

                        case DragEvent.ACTION_DRAG_EXITED:
                            v.setBackgroundColor(Color.WHITE);
                            return true;

                        case DragEvent.ACTION_DROP:
                            // The word arrives as the text of the first clip item, which is the
                            // card's tag.
                            String theText = event.getClipData().getItemAt(0).getText().toString();

                            String dragedText = item.getUserAnswer();
                            // A word already on this row goes back to the pool; every card whose
                            // tag equals it is shown again.
                            if (!dragedText.equals("")) {
                                for (int i = 0; i < flowlayout_e5.getChildCount(); i++) {
                                    if (flowlayout_e5.getChildAt(i).getTag().equals(item.getUserAnswer())) {
                                        flowlayout_e5.getChildAt(i).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // The stored answer changes before the text is rebuilt from the
                            // unfilled question, so a second drop replaces the first word instead
                            // of adding to it.
                            item.setUserAnswer(theText);
                            String text = item.getQuestion().replace("___", theText);
                            holder.question.setText(text);
                            v.setBackgroundColor(Color.WHITE);

                            // The placed word is shown blue and underlined, from its first match
                            // in the sentence.
                            SpannableString ss = new SpannableString(holder.question.getText().toString());
                            int index = holder.question.getText().toString().indexOf(item.getUserAnswer());
                            int end = index + item.getUserAnswer().length();
                            ss.setSpan(new ForegroundColorSpan(Color.BLUE), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
                            ss.setSpan(new UnderlineSpan(), index, end, 0);
                            holder.question.setText(ss);
                            // Hides the card picked up by the last long-press so the same word
                            // cannot be placed twice.
                            nowDragTextView_e5.setVisibility(View.GONE);
                            break;

                        case DragEvent.ACTION_DRAG_ENDED:
                            break;

                        default:
                            return false;
                    }
                    return true;
                }
            });

            return convertView;
        }
    }

}
