/*
 * Shows a sentence-building exercise: a Chinese sentence, a row of blank slots in iflowlayout, and
 * one button per distinct answer token in flowlayout. Tapping a token button fills the leftmost
 * empty slot, and tapping a slot empties it. ifWriteList tracks which slots are filled, and slot i
 * matches options[i]. Submitting needs every slot filled; it then colours each slot against its
 * expected token, stores the joined answer and locks the exercise. A checked exercise is rebuilt
 * read-only from that stored answer, and load must run before initData.
 */
package com.brineria.czyyyft.ctk;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.fragment.BaseFragment;
import com.brineria.czyyyft.http.AsyncHttpPost;
import app.book.model.BookInfo;
import org.xutils.common.util.DensityUtil;
import app.device.AppPrefs;
import app.core.feature.ui.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_exercise10)
public class FragmentCtkExerciseType2 extends BaseFragment {

    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    @ViewInject(R.id.submit_bt)
    private Button submit_bt;


    private ArrayList<BookInfo.Chapter> exercises;
    private BookInfo.Chapter exercise;
    private int ex_index;

    private String tishi;/*提示*/
    /**
     * Expected tokens in answer order; slot i is correct when its text equals options[i].
     */
    private String[] options;
    /**
     * One flag per slot, set to true once a token button has filled it; it is built only for
     * unchecked exercises.
     */
    private List<Boolean> ifWriteList;

    @Override
    protected void initData() {
        exercise = this.exercises.get(this.ex_index);
        // The path field holds the sentence shown for translation.
        zh_tv.setText(exercise.getPath());//*中文*/

        // The url field holds the expected answer with tokens separated by '^'. Turning those into
        // spaces also produces the hint text that tish_tv shows.
        tishi = exercise.getUrl();
        tishi = tishi.replace("^", " ");
        // With separators, each space-delimited word is a token, so "I^am^fine" gives I, am, fine.
        // Without any separator, each character is a token, so "abc" gives a, b, c.
        if (tishi.contains(" ")) {
            options = tishi.split(" ");
        } else {
            options = new String[tishi.length()];
            for (int i = 0; i < tishi.length(); i++) {
                options[i] = tishi.substring(i, i + 1);
            }
        }
        ifWriteList = new ArrayList<>();

        // Distinct tokens in first-seen order, sorted later to build the button row. A token that
        // appears twice gets one button that can be tapped twice.
        List<String> options_list = new ArrayList<>();

        if (!exercise.getChecked()) {
            for (int i = 0; i < options.length; i++) {
                ifWriteList.add(i, false);
                final int tag_i = i;
                /*点击 可选*/

                final TextView xxText = new TextView(getActivity());
                xxText.setTextColor(Color.parseColor("#4c8e2b"));
                xxText.setHeight(DensityUtil.dip2px(38));/*高度*/
                xxText.setTextSize(DensityUtil.dip2px(8));/*中文字*/
                xxText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams tag_text_ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tag_text_ll.setMargins(5, 0, 5, 0);
                xxText.setLayoutParams(tag_text_ll);
                xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
                xxText.setPadding(0, 0, 0, 5);

                xxText.setMinHeight(DensityUtil.dip2px(38));
                // The tag stores the slot index so its click handler can clear the matching
                // ifWriteList entry.
                xxText.setTag(Integer.valueOf(tag_i));
                // Two spaces mark an empty slot; clear_bt writes the same placeholder.
                xxText.setText("  ");


                xxText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!exercise.getChecked()) {
                            // The placeholder also has non-zero length, so any tap on an unlocked
                            // slot resets it to empty.
                            if (xxText.getText().length() > 0) {
                                xxText.setText("  ");
                                xxText.setTextColor(Color.parseColor("#4c8e2b"));
                                ifWriteList.set((int) xxText.getTag(), false);
                            }
                        }
                    }
                });

                iflowlayout.addView(xxText);

                if (!options_list.contains(options[i])) {
                    options_list.add(options[i]);
                }
            }
            String[] options1 = options_list.toArray(new String[0]);
            // Sorts in natural String order by UTF-16 code unit, so capitalised words come before
            // lowercase ones.
            Arrays.sort(options1);
            for (int ii = 0; ii < options1.length; ii++) {
                /*点击 可选*/

                final TextView btText = new TextView(getContext());
                final int finalIi = ii;
                btText.setTag(Integer.valueOf(finalIi));
                btText.setTextColor(Color.parseColor("#000000"));
                btText.setHeight(DensityUtil.dip2px(38));
                btText.setTextSize(DensityUtil.dip2px(6));/*中文字*/
                btText.setText(options1[ii]);
                LinearLayout.LayoutParams tag_text_ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tag_text_ll.setMargins(DensityUtil.dip2px(4), DensityUtil.dip2px(4),
                        DensityUtil.dip2px(4), DensityUtil.dip2px(4));
                btText.setLayoutParams(tag_text_ll);
                btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                btText.setGravity(Gravity.CENTER);

                btText.setMinWidth(DensityUtil.dip2px(38));/*最小宽度*/
                btText.setMinHeight(DensityUtil.dip2px(38));
                btText.setPadding(DensityUtil.dip2px(4), 0, DensityUtil.dip2px(4), 0);

                btText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Scans the slots left to right and fills the first unfilled one; when all
                        // are full the tap does nothing. If slot 1 of three filled slots is
                        // emptied, the next tap fills slot 1 again, not the end.
                        if (!exercise.getChecked()) {
                            /*点击 true 判断 写 false*/
                            for (int i = 0; i < ifWriteList.size(); i++) {/*设置点击true的个数（总长）*/
                                /*是否有 false 打勾 */
                                if (!ifWriteList.get(i)) {
                                    TextView bt = (TextView) iflowlayout.getChildAt(i);
                                    bt.setText(btText.getText());
                                    ifWriteList.set(i, true);/*设置true*/
                                    break;
                                }
                            }
                        }
                    }
                });
                flowlayout.addView(btText);
            }
        } else {
            /*提示  —— 翻译*/
            tish_tv.setText(tishi);
            // In the checked branch the hint stays shown and the slots replay the stored answer.
            tish_tv.setVisibility(View.VISIBLE);
            String useranswer = exercise.getSourceId();
            // sourceId is the '^'-joined slot text written by submit, one part per slot.
            // useranswers[i] is read for every token, so fewer parts would throw.
            String[] useranswers = useranswer.split("\\^");
            for (int i = 0; i < options.length; i++) {
                final TextView xxText = new TextView(getActivity());
                xxText.setTextColor(Color.parseColor("#4c8e2b"));
                xxText.setHeight(DensityUtil.dip2px(38));/*高度*/
                xxText.setTextSize(DensityUtil.dip2px(8));/*中文字*/
                xxText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams tag_text_ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tag_text_ll.setMargins(5, 0, 5, 0);
                xxText.setLayoutParams(tag_text_ll);
                xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
                xxText.setPadding(0, 0, 0, 5);

                xxText.setMinHeight(DensityUtil.dip2px(38));
                xxText.setTag(Integer.valueOf(i));

                /*校正的回答 分别设置颜色*/
                xxText.setText(useranswers[i]);
                // The comparison is per position: the right token in the wrong place counts as
                // wrong and is shown red.
                if (useranswers[i].equals(options[i])) {/*选项对比，回答正确*/
                    xxText.setTextColor(Color.parseColor("#4c8e2b"));
                } else {/*回答不对*/
                    xxText.setTextColor(Color.RED);
                }

                iflowlayout.addView(xxText);

                if (!options_list.contains(options[i])) {
                    options_list.add(options[i]);
                }
            }
            /*已提交，选项只做展示，不设置点击事件*/
            String[] options1 = options_list.toArray(new String[0]);
            // Buttons built here get no click listener, so a submitted exercise cannot be edited;
            // their minimum width is 50 dp instead of 38.
            Arrays.sort(options1);
            for (int ii = 0; ii < options1.length; ii++) {

                final TextView btText = new TextView(getContext());
                final int finalIi = ii;
                btText.setTag(Integer.valueOf(finalIi));
                btText.setTextColor(Color.parseColor("#000000"));
                btText.setHeight(DensityUtil.dip2px(38));
                btText.setTextSize(DensityUtil.dip2px(6));/*中文字*/
                btText.setText(options1[ii]);
                LinearLayout.LayoutParams tag_text_ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tag_text_ll.setMargins(DensityUtil.dip2px(4), DensityUtil.dip2px(4),
                        DensityUtil.dip2px(4), DensityUtil.dip2px(4));
                btText.setLayoutParams(tag_text_ll);
                btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                btText.setGravity(Gravity.CENTER);

                btText.setMinWidth(DensityUtil.dip2px(50));/*最小宽度*/
                btText.setMinHeight(DensityUtil.dip2px(38));
                btText.setPadding(DensityUtil.dip2px(4), 0, DensityUtil.dip2px(4), 0);

                flowlayout.addView(btText);
            }
        }
    }

    @Override
    protected void setListener() {
        // Shows the hint for three seconds through a Handler on the clicking thread's looper. The
        // delayed hide checks the checked flag again when it runs.
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tish_tv.setVisibility(View.VISIBLE);/*提示显示*/
                tish_tv.setText(tishi);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // A submitted exercise keeps its hint shown.
                        if (!exercise.getChecked())
                            tish_tv.setVisibility(View.GONE);/*3秒后隐藏*/
                    }
                }, 3000);

            }
        });

        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!exercise.getChecked()) {
                    // Resets every slot and flag to the empty placeholder and the green colour
                    // that the unchecked build starts with.
                    for (int i = 0; i < options.length; i++) {
                        ifWriteList.set(i, false);
                        TextView bt = (TextView) iflowlayout.getChildAt(i);
                        bt.setText("  ");
                        bt.setTextColor(Color.parseColor("#4c8e2b"));
                    }
                } else {
                    ToastUtil.showShort("已提交不可修改！");
                }
            }
        });

        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!exercise.getChecked()) {
                    // Submission needs every slot filled; otherwise a toast asks the user to
                    // finish and nothing is stored.
                    boolean ifAllWrite = true;
                    for (int i = 0; i < ifWriteList.size(); i++) {/*的个数（总长）*/
                        if (!ifWriteList.get(i)) {/*有false的话都要变为false*/
                            ifAllWrite = false;
                            break;
                        }
                    }
                    if (ifAllWrite) {
                        // Locked before grading, so every handler ignores later taps.
                        exercise.setChecked(true);

                        // Joins the slot texts with '^' between them: slots I, am, fine become
                        // "I^am^fine", the form initData splits when rebuilding.
                        StringBuffer tempStringBuffer = new StringBuffer();
                        /*选项正确*/
                        boolean ifAllAnswer = true;
                        for (int i = 0; i < options.length; i++) {
                            TextView bt = (TextView) iflowlayout.getChildAt(i);

                            if (i < options.length - 1) {
                                tempStringBuffer.append(bt.getText().toString()).append("^");
                            } else {
                                tempStringBuffer.append(bt.getText().toString());
                            }

                            // Compares the slot text with the expected token at the same index.
                            // Any mismatch makes the whole answer wrong and turns that slot red.
                            if (!bt.getText().equals(options[i])) {
                                ifAllAnswer = false;

                                bt.setTextColor(Color.RED);/*转为红色，错误*/



                            } else {
                                bt.setTextColor(Color.parseColor("#4c8e2b"));
                            }/*转为绿色 正确*/
                        }


                        exercise.setSourceId(tempStringBuffer.toString());

                        // visible records whether every slot matched.
                        if (ifAllAnswer) {
                            exercise.setVisible(true);
                            playRightAudio();

                        } else {
                            exercise.setVisible(false);
                            playErrorAudio();

                            /*翻译 提示内容显示*/
                            tish_tv.setText(tishi);
                            tish_tv.setVisibility(View.VISIBLE);


                            // Unlike the single-choice fragment, a wrong answer here is reported
                            // whatever the oldUser flag. The hint is shown first so the expected
                            // sentence is visible.
                            AsyncHttpPost.getInstance(null).grammar_operate_err(AppPrefs.getUserId(MyApplication.getInstance()), exercise.getAuthor(),
                                    exercise.getPrefix(), exercise.getSize(), exercise.getMark(),
                                    exercise.getCover());
                        }

                    } else {
                        ToastUtil.showShort("还未完成！");
                    }
                }
            }
        });
    }

    @Override
    public void initImmersionBar() {
        //重写父类方法
        ImmersionBar.with(this).statusBarColorTransformEnable(false).keyboardEnable(false).init();
    }

    /**
     * Only stores the list and index for initData; ExNum is not kept.
     */
    public void load(ArrayList<BookInfo.Chapter> exercises, int ExIndex, int ExNum) {
        this.exercises = exercises;
        this.ex_index = ExIndex;
    }

}
