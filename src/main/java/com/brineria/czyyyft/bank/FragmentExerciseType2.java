/*
 * Runs a word-building exercise: the title is shown, and the answer taken from the type field is
 * cut into tokens. Each token gets a blank slot, and each distinct token gets one button, in
 * sorted order. Tapping a button fills the first empty slot, tapping a slot empties it, and
 * ifWriteList tracks filled slots by slot index. Submit needs every slot filled; it then stores
 * the slot texts joined by "^" in link, colours each slot, sets enabled and plays audio. When the
 * item is already visible (submitted), initData rebuilds the slots from link with fixed colours
 * and buttons that do nothing.
 */
package com.brineria.czyyyft.bank;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.czyyyft.R;
import app.exercise.fillblank2.Catalog.Section.Group.Item;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.fragment.BaseFragment;
import com.brineria.czyyyft.http.AsyncHttpPost;
import org.xutils.common.util.DensityUtil;
import app.device.AppPrefs;
import app.core.feature.ui.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/*
 * 看中文选英文写单词
 * */
@ContentView(R.layout.fragment_exercise10)
public class FragmentExerciseType2 extends BaseFragment {
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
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

    private ArrayList<Item> exercises;

    private Item exercise;
    /**
     * The answer with carets turned into spaces; the same text is the hint shown in tish_tv.
     */
    private String tishi;
    /**
     * Expected token for each slot; slot i is right only when its text equals tishis[i].
     */
    private String[] tishis;
    /**
     * One flag per slot, true once a button has filled it. It is built only on the unanswered
     * path, which is why clear and submit act only while the item is not visible.
     */
    private List<Boolean> ifWriteList;
    private int ex_index;

    @Override
    protected void initData() {

        exercise = exercises.get(ex_index);

        zh_tv.setText(exercise.getTitle());

        tishi = exercise.getType();

        tishi = tishi.replace("^", " ");

        // Type "c^a^t" becomes "c a t" and splits into three tokens. A type with no caret or
        // space, such as "cat", is cut into single characters, which gives the same three tokens.
        if (tishi.contains(" ")) {
            tishis = tishi.split(" ");
        } else {
            tishis = new String[tishi.length()];

            for (int i = 0; i < tishi.length(); i++) {
                tishis[i] = tishi.substring(i, i + 1);
            }
        }

        //添加选项
        ifWriteList = new ArrayList<>();
        // Distinct tokens in first-seen order, so "b^o^b" gives three slots but only the buttons
        // "b" and "o".
        List<String> strList = new ArrayList();

        // Unanswered path: slots start blank and can be edited, and buttons fill them.
        if (!exercise.isVisible()) {
            for (int i = 0; i < tishis.length; i++) {
                ifWriteList.add(i, false);

                final TextView xxText = new TextView(getActivity());
                xxText.setTextColor(Color.parseColor("#4c8e2b"));
                xxText.setHeight(DensityUtil.dip2px(38));
                xxText.setTextSize(DensityUtil.dip2px(8));
                // The text sits on the underline background.
                xxText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cp.setMargins(5, 0, 5, 0);
                xxText.setLayoutParams(cp);
                xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
                xxText.setPadding(0, 0, 0, 5);
                xxText.setMinHeight(DensityUtil.dip2px(38));
                // The tag keeps the slot index so the click handler can clear the matching
                // ifWriteList flag.
                xxText.setTag(i);
                // Two spaces is the blank value; the clear actions write the same text back.
                xxText.setText("  ");

                xxText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Once the answer is submitted, taps on slots change nothing.
                        if (!exercise.isVisible()) {
                            if (xxText.getText().length() > 0) {
                                xxText.setText("  ");
                                xxText.setTextColor(Color.parseColor("#4c8e2b"));

                                ifWriteList.set((int) xxText.getTag(), false);
                            }
                        }


                    }
                });

                // Slots are added in index order, so child a of iflowlayout is slot a; the button,
                // clear and submit handlers rely on this.
                iflowlayout.addView(xxText);

                // 英文选项
                if (!strList.contains(tishis[i])) {
                    strList.add(tishis[i]);
                }
            }

            // 字母排序
            String[] realTishis = strList.toArray(new String[strList.size()]);
            // Natural String order, so uppercase tokens sort before lowercase ones.
            Arrays.sort(realTishis);

            for (int i = 0; i < realTishis.length; i++) {
                final TextView btText = new TextView(getContext());
                btText.setTag(i);
                btText.setTextColor(Color.parseColor("#000000"));
                btText.setHeight(DensityUtil.dip2px(38));
                btText.setTextSize(DensityUtil.dip2px(6));
                btText.setText(realTishis[i]);
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cp.setMargins(DensityUtil.dip2px(4), DensityUtil.dip2px(4),
                        DensityUtil.dip2px(4), DensityUtil.dip2px(4));
                btText.setLayoutParams(cp);
                btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                btText.setGravity(Gravity.CENTER);
                btText.setMinWidth(DensityUtil.dip2px(38));
                btText.setMinHeight(DensityUtil.dip2px(38));
                btText.setPadding(DensityUtil.dip2px(4), 0, DensityUtil.dip2px(4), 0);
                btText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!exercise.isVisible()) {
                            // Fills the leftmost empty slot, and does nothing if all slots are
                            // filled. A slot emptied in the middle is refilled before any later
                            // empty ones.
                            for (int a = 0; a < ifWriteList.size(); a++) {
                                if (!ifWriteList.get(a)) {
                                    TextView xxText = (TextView) iflowlayout.getChildAt(a);
                                    xxText.setText(btText.getText());
                                    ifWriteList.set(a, true);
                                    break;
                                }
                            }
                        }

                    }
                });

                flowlayout.addView(btText);
            }
        } else {
            // Answered path: the hint stays visible and the stored answer is shown again.
            tish_tv.setText(tishi);
            tish_tv.setVisibility(View.VISIBLE);

            // link holds one caret-joined entry per slot, as written by submit. For example,
            // "c^o^t" against the expected "c a t" shows slot 1 in red. Indexing by slot assumes
            // at least tishis.length entries.
            String[] useranswers = exercise.getLink().split("\\^");
            for (int i = 0; i < tishis.length; i++) {
                final TextView xxText = new TextView(getActivity());
                xxText.setTextColor(Color.parseColor("#4c8e2b"));
                xxText.setHeight(DensityUtil.dip2px(38));
                xxText.setTextSize(DensityUtil.dip2px(8));
                xxText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cp.setMargins(5, 0, 5, 0);
                xxText.setLayoutParams(cp);
                xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
                xxText.setPadding(0, 0, 0, 5);
                xxText.setMinHeight(DensityUtil.dip2px(38));
                xxText.setTag(i);
                xxText.setText(useranswers[i]);
                if (useranswers[i].equals(tishis[i])) {
                    xxText.setTextColor(Color.parseColor("#4c8e2b"));
                } else {
                    xxText.setTextColor(Color.RED);
                }

                iflowlayout.addView(xxText);

                // 英文选项
                if (!strList.contains(tishis[i])) {
                    strList.add(tishis[i]);
                }
            }

            // 字母排序
            String[] realTishis = strList.toArray(new String[strList.size()]);
            Arrays.sort(realTishis);

            // Buttons on this path get no click listener, so a submitted answer cannot be edited.
            for (int i = 0; i < realTishis.length; i++) {
                final TextView btText = new TextView(getContext());
                btText.setTag(i);
                btText.setTextColor(Color.parseColor("#000000"));
                btText.setHeight(DensityUtil.dip2px(38));
                btText.setTextSize(DensityUtil.dip2px(6));
                btText.setText(realTishis[i]);
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cp.setMargins(DensityUtil.dip2px(4), DensityUtil.dip2px(4),
                        DensityUtil.dip2px(4), DensityUtil.dip2px(4));
                btText.setLayoutParams(cp);
                btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                btText.setGravity(Gravity.CENTER);
                btText.setMinWidth(DensityUtil.dip2px(38));
                btText.setMinHeight(DensityUtil.dip2px(38));
                btText.setPadding(DensityUtil.dip2px(4), 0, DensityUtil.dip2px(4), 0);

                flowlayout.addView(btText);
            }
        }
    }

    /**
     * Wires the hint, clear and submit buttons; their handlers read exercise, tishi, tishis and
     * ifWriteList as set by initData.
     */
    @Override
    protected void setListener() {
        // 提示
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(tishi);
                // 3秒钟后隐藏
                Handler handler = new Handler();
                // Each tap posts its own delayed hide, and a later tap does not cancel an earlier
                // one. So with taps at 0 s and 2 s, the hint goes at 3 s, one second after the
                // last tap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A submitted exercise keeps its hint shown.
                        if (!exercise.isVisible())
                            tish_tv.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });

        // 清除
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing indexes ifWriteList by slot, and that list has entries only on the
                // unanswered path.
                if (!exercise.isVisible()) {
                    for (int i = 0; i < tishis.length; i++) {
                        ifWriteList.set(i, false);
                        TextView xxText = (TextView) iflowlayout.getChildAt(i);
                        xxText.setText("  ");
                        xxText.setTextColor(Color.parseColor("#4c8e2b"));
                    }
                } else {
                    ToastUtil.showShort("已提交不可修改！");
                }


            }
        });

        // 提交
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!exercise.isVisible()) {
                    // 判断是否已经完成
                    boolean ifWancheng = true;
                    // If any slot is still false, the word is incomplete and a toast is shown
                    // instead.
                    for (int baddr = 0; baddr < ifWriteList.size(); baddr++) {
                        if (!ifWriteList.get(baddr)) {
                            ifWancheng = false;
                            break;
                        }
                    }

                    if (ifWancheng) {
                        // Setting visible first blocks slots and buttons before the results are
                        // shown.
                        exercise.setVisible(true);

                        // 拼接用户答案，并标出错误的空
                        boolean ifRight = true;
                        // Joins slot texts with carets, so slots c, o, t give "c^o^t", the format
                        // initData splits when the item is loaded again.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int a = 0; a < tishis.length; a++) {
                            TextView xxText = (TextView) iflowlayout.getChildAt(a);
                            if (a < tishis.length - 1) {
                                stringBuilder.append(xxText.getText().toString()).append("^");
                            } else {
                                stringBuilder.append(xxText.getText().toString());
                            }
                            // Each slot is compared with its expected token; any mismatch turns
                            // that slot red and marks the whole answer wrong.
                            if (!xxText.getText().equals(tishis[a])) {
                                xxText.setTextColor(Color.RED);
                                ifRight = false;
                            } else {
                                xxText.setTextColor(Color.parseColor("#4c8e2b"));
                            }
                        }
                        exercise.setLink(stringBuilder.toString());

                        // enabled keeps the result. A wrong answer also shows the full hint and,
                        // for old users, posts the error report.
                        if (ifRight) {
                            exercise.setEnabled(true);

                            playRightAudio();
                        } else {
                            exercise.setEnabled(false);

                            playErrorAudio();
                            tish_tv.setText(tishi);
                            tish_tv.setVisibility(View.VISIBLE);

                            if (myuser.oldUser) {
                                AsyncHttpPost.getInstance(null).grammar_operate_err(AppPrefs.getUserId(MyApplication.getInstance()), exercise.getCode(), exercise.getOwner(), exercise.getLabel(), exercise.getSummary(), exercise.getStatusText());
                            }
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
        ImmersionBar.with(this).
                statusBarColorTransformEnable(false).
                keyboardEnable(false).
                init();
    }


    /**
     * Stores the list and index read by initData, which must come after this call.
     */
    public void load(ArrayList<Item> exercises, int ex_index, int section_index) {
        this.exercises = exercises;
        this.ex_index = ex_index;
    }
}
