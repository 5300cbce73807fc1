/*
 * Shows one spelling exercise from a list of BookInfo.Chapter records as a sentence with blanks,
 * which the user fills letter by letter from a grid of letter tiles, then grades and records the
 * answer. load must supply the list and index before initData picks the record; loadData then
 * parses the url into expected words, rewrites the path so each blank has one slot per word, and
 * builds one view per space-separated token in iflowlayout and one tile per letter in flowlayout.
 * answer_index and both link the two: the i-th graded blank is child answer_index[i] and must
 * match both[i]. The tile, blank, clear and submit handlers stop changing blanks once the record
 * is checked. Submit stores the typed words joined by '^' in sourceId, which loadData reads back
 * to redraw a checked record with green and red marks.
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

@ContentView(R.layout.fragment_exercise13)
public class FragmentCtkExerciseType5 extends BaseFragment {
    /**
     * Set by load and kept by reference, not copied; only the entry at ex_index is read.
     */
    private ArrayList<BookInfo.Chapter> exercises;
    private int ex_index;

    /**
     * The current record; loadData writes path, lastRead, checked, sourceId and visible back into
     * it, so later loads see the rewritten values.
     */
    private BookInfo.Chapter exercise;

    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;

    @ViewInject(R.id.submit_bt)
    private Button submit_bt;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;

    /**
     * Holds one child per space-separated token of the path, so child index equals token index;
     * answer_index points into it.
     */
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;

    /**
     * Holds the letter tiles, which feed letters into the blanks.
     */
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;

    /**
     * Hint line showing the expected words, one bracket per '^' group.
     */
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;

    /**
     * Expected words when the url has no '^' group separator; stays null in the grouped case.
     */
    private String[] words;
    /**
     * Trimmed url, cut at the first '/' only in the ungrouped case, and used as the hint text.
     */
    private String word;
    /**
     * One word array per '^' group, with any text after '/' in a group dropped.
     */
    private ArrayList<String[]> wordss;

    private String[] both;


    @Override
    protected void initData() {
        // ex_index must be a valid index into exercises or get throws; a null entry only shows the
        // data error toast and builds nothing.
        exercise = exercises.get(ex_index);
        if (exercise != null) {
            loadData();
        } else {
            ToastUtil.showLong("数据错误！");
        }

    }

    private void loadData() {

        // Both layouts are cleared first so child indices restart at 0 and match token positions.
        iflowlayout.removeAllViews();
        flowlayout.removeAllViews();
        if (exercise.getLastRead() != null && !exercise.getLastRead().equals("")) {
            zh_tv.setText(exercise.getLastRead());
        } else {
            // Text before the first "<br>" becomes the prompt and the text between the first and
            // any second "<br>" becomes the path; because both are written back, a second load
            // finds lastRead set and skips this split.
            if (exercise.getPath().contains("<br>")) {
                exercise.setLastRead(exercise.getPath().split("<br>")[0]);
                exercise.setPath(exercise.getPath().split("<br>", -1)[1]);
                zh_tv.setText(exercise.getLastRead());
            }
        }
        // A non-null tag overrides the prompt shown in zh_tv.
        if (exercise.getTag() != null) {
            zh_tv.setText(exercise.getTag());
        }
        word = exercise.getUrl().trim();
        // Only a '^' after the first character counts as a group separator. Example: "in front
        // of^behind/back" gives wordss [[in, front, of], [behind]].
        if (word.indexOf("^") > 0) {
            wordss = new ArrayList<>();
            for (int i = 0; i < word.split("\\^").length; i++) {
                if (word.split("\\^")[i].indexOf("/") > 0) {
                    String[] wordsss = word.split("\\^")[i].split("/")[0].split(" ");
                    wordss.add(wordsss);
                } else {
                    String[] wordsss = word.split("\\^")[i].split(" ");
                    wordss.add(wordsss);
                }

            }
        } else {
            // Example: "colour/color" becomes "colour"; a '/' at index 0 is not cut.
            if (word.indexOf("/") > 0) {
                word = word.split("/")[0];
            }
            if (word.indexOf(" ") > 0) {
                words = word.split(" ");
            } else {
                words = new String[1];
                words[0] = word;
            }
        }

        // Nine-underscore runs are reduced to the eight-underscore marker that the replacements
        // below look for.
        exercise.setPath(exercise.getPath().replaceAll("_________", "________"));
        if (words != null && wordss == null) {
            if (exercise.getPath().contains("________")) {
                StringBuilder stringBuilder = new StringBuilder();
                // Builds one four-underscore slot per word, separated by spaces. Example: [ice,
                // cream] gives "____ ____", and replace puts that into every marker in the path.
                for (int i = 0; i < words.length; i++) {

                    if (words.length > 1) {
                        if (i < words.length - 1) {
                            stringBuilder.append("____ ");
                        } else {
                            stringBuilder.append("____");
                        }
                    } else {
                        stringBuilder.append("____");
                    }
                }
                exercise.setPath(exercise.getPath().replace("________", stringBuilder.toString()));
            }

        } else {
            for (int s = 0; s < wordss.size(); s++) {
                if (exercise.getPath().contains("________")) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < wordss.get(s).length; i++) {

                        if (wordss.get(s).length > 1) {
                            if (i < wordss.get(s).length - 1) {
                                stringBuilder.append("____ ");
                            } else {
                                stringBuilder.append("____");
                            }
                        } else {
                            stringBuilder.append("____");
                        }
                    }
                    exercise.setPath(exercise.getPath().replaceFirst("________", stringBuilder.toString()));
                }
            }
        }
        // Splits a trailing comma, period, question or exclamation mark off a slot, so the mark
        // becomes its own text token instead of part of the blank token.
        exercise.setPath(exercise.getPath().replace("____,", "____ ,").replace("____.", "____ .").replace("____?", "____ ?").replace("____!", "____ !"));
        List<String> chars = new ArrayList<>();
        // Splitting on single spaces keeps an empty token for each doubled space; it still gets a
        // child view and shifts later indices. In the example above the tokens are I, sit, ____,
        // ____, ____, you, ____, and the period, so the blanks sit at children 2, 3, 4 and 6.
        String[] questions = exercise.getPath().split(" ");
        // both holds the target words in blank order, with groups flattened. both[i] is the word
        // for the i-th entry of answer_index, which holds no more blanks than there are words.
        if (words != null && wordss == null) {
            both = words;
        } else {
            // First sums the group sizes to size the array, then copies the words group by group;
            // the example gives both = [in, front, of, behind].
            int k = 0;
            for (int l = 0; l < wordss.size(); l++) {
                k += wordss.get(l).length;
            }
            both = new String[k];
            int p = 0;
            for (int l = 0; l < wordss.size(); l++) {

                for (int i = 0; i < wordss.get(l).length; i++) {
                    both[p] = wordss.get(l)[i];
                    p++;
                }
            }
        }
        // Rebuilt on each load, so it only ever refers to the views created in this pass.
        answer_index = new ArrayList<>();
        if (!exercise.getChecked()) {
            //未提交的
            if (questions.length > 0) {
                for (int m = 0; m < questions.length; m++) {
                    // Any token containing "____" becomes an empty blank, so text attached to the
                    // underscores (such as "____'s") is not shown.
                    if (!questions[m].contains("____")) {
                        TextView xText = new TextView(getContext());
                        xText.setHeight(DensityUtil.dip2px(38));
                        xText.setTextSize(DensityUtil.dip2px(7));
                        xText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(10, 0, 10, 0);
                        xText.setLayoutParams(lp);
                        xText.setPadding(0, 0, 0, 5);
                        xText.setMinWidth(DensityUtil.dip2px(20));
                        xText.setTag(m);
                        xText.setText(questions[m]);
                        iflowlayout.addView(xText);
                    } else {
                        // A blank past the expected words takes no letters and is not graded.
                        if (answer_index.size() < both.length)
                            answer_index.add(m);
                        TextView xxText = new TextView(getContext());
                        xxText.setTextColor(Color.parseColor("#4c8e2b"));
                        xxText.setHeight(DensityUtil.dip2px(40));
                        xxText.setTextSize(DensityUtil.dip2px(8));
                        xxText.setMinWidth(DensityUtil.dip2px(38));
                        xxText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams xlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        xlp.setMargins(10, 0, 10, 0);
                        xxText.setLayoutParams(xlp);
                        xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
                        xxText.setPadding(0, 0, 0, 5);
                        xxText.setMinHeight(DensityUtil.dip2px(40));
                        xxText.setTag(m);
                        xxText.setText("");
                        // Tapping a filled blank empties it and resets its colour, so a word can
                        // be retyped; after submission the tap does nothing.
                        xxText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!exercise.getChecked()) {
                                    if (xxText.getText().length() > 0) {
                                        xxText.setText("");
                                        xxText.setTextColor(Color.parseColor("#4c8e2b"));
                                    }
                                }
                            }
                        });
                        iflowlayout.addView(xxText);
                    }
                }
            }

            // Collects each distinct character of the raw url, skipping spaces and '^'. Because
            // the untrimmed url is used, '/' and any text after it also produce tiles. Example:
            // "ice cream" gives i, c, e, r, a, m.
            for (int i = 0; i < exercise.getUrl().length(); i++) {
                if (!chars.contains(exercise.getUrl().substring(i, i + 1)) && !exercise.getUrl().startsWith(" ", i) && !exercise.getUrl().startsWith("^", i)) {
                    chars.add(exercise.getUrl().substring(i, i + 1));
                }
            }

            ArrayList<String> chars2 = new ArrayList<>(chars);
            // With 10 or fewer distinct characters, unused lowercase letters are added in
            // alphabetical order until there are 10 tiles; with 11 to 15, until there are 15;
            // above 15 none are added. Example: i, c, e, r, a, m gains b, d, f, g. Uppercase
            // letters never match these lowercase fillers.
            if (chars.size() <= 10) {
                for (int m = 0; m < "abcdefghijklmnopqrstuvwxyz".length(); m++) {
                    if (!chars2.contains("abcdefghijklmnopqrstuvwxyz".substring(m, m + 1))) {
                        if (chars2.size() < 10) {
                            chars2.add("abcdefghijklmnopqrstuvwxyz".substring(m, m + 1));
                        } else {
                            break;
                        }
                    }
                }
            } else {
                if (chars.size() <= 15) {
                    for (int m = 0; m < "abcdefghijklmnopqrstuvwxyz".length(); m++) {
                        if (!chars2.contains("abcdefghijklmnopqrstuvwxyz".substring(m, m + 1))) {
                            if (chars2.size() < 15) {
                                chars2.add("abcdefghijklmnopqrstuvwxyz".substring(m, m + 1));
                            } else {
                                break;
                            }
                        }
                    }
                }
            }

            String[] yellow_option = chars2.toArray(new String[0]);
            // Sorted by string order, so punctuation and uppercase tiles come before lowercase
            // ones.
            Arrays.sort(yellow_option);
            for (int i = 0; i < yellow_option.length; i++) {
                final TextView btText = new TextView(getContext());
                btText.setTag(i);
                btText.setTextColor(Color.parseColor("#000000"));
                btText.setHeight(DensityUtil.dip2px(40));
                btText.setTextSize(DensityUtil.dip2px(8));
                btText.setText(yellow_option[i]);
                LinearLayout.LayoutParams btlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                btlp.setMargins(DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5));
                btText.setLayoutParams(btlp);
                btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                btText.setGravity(Gravity.CENTER);
                btText.setMinWidth(DensityUtil.dip2px(44));
                btText.setMinHeight(DensityUtil.dip2px(40));
                btText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!exercise.getChecked()) {
                            // The letter goes to the first graded blank that is still shorter than
                            // its word, so blanks fill strictly left to right. Example: with both
                            // = [ice, cream], the fourth tap starts "cream". Once every blank is
                            // full, taps change nothing.
                            for (int i = 0; i < answer_index.size(); i++) {
                                TextView flowText = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                                if (flowText.getText().length() < both[i].length()) {
                                    // Both branches append the letter; the last-blank branch skips
                                    // the break, but the loop ends there anyway because it is the
                                    // final entry.
                                    if (i == answer_index.size() - 1 && both[i].length() - flowText.getText().length() == 1) {//最后一个
                                        if (flowText.getText() != null && flowText.getText().length() > 0) {
                                            flowText.setText(flowText.getText().toString() + btText.getText().toString());
                                        } else {
                                            flowText.setText(btText.getText().toString());
                                        }
                                    } else {
                                        if (flowText.getText() != null && flowText.getText().length() > 0) {
                                            flowText.setText(flowText.getText().toString() + btText.getText().toString());
                                        } else {
                                            flowText.setText(btText.getText().toString());
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
                flowlayout.addView(btText);
            }
        } else {
            // A checked record shows the hint at once. Example: word "in front of^behind" shows
            // "【in front of】【behind】".
            tish_tv.setText("【" + word.replace("^", "】【") + "】");
            tish_tv.setVisibility(View.VISIBLE);
            // Saved answers from submit, in answer_index order, so pp[m] belongs to the m-th
            // graded blank.
            String[] pp = exercise.getSourceId().split("\\^");
            if (questions.length > 0) {
                for (int m = 0; m < questions.length; m++) {
                    if (!questions[m].contains("____")) {
                        TextView xText = new TextView(getContext());
                        xText.setHeight(DensityUtil.dip2px(40));
                        xText.setTextSize(DensityUtil.dip2px(8));
                        xText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(10, 0, 10, 0);
                        xText.setLayoutParams(lp);
                        xText.setPadding(0, 0, 0, 5);
                        xText.setMinWidth(DensityUtil.dip2px(20));
                        xText.setTag(m);
                        xText.setText(questions[m]);
                        iflowlayout.addView(xText);
                    } else {
                        // A blank past the expected words takes no letters and is not graded.
                        if (answer_index.size() < both.length)
                            answer_index.add(m);
                        TextView xxText = new TextView(getContext());
                        xxText.setTextColor(Color.parseColor("#4c8e2b"));
                        xxText.setHeight(DensityUtil.dip2px(40));
                        xxText.setTextSize(DensityUtil.dip2px(8));
                        xxText.setMinWidth(DensityUtil.dip2px(40));
                        xxText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams xlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        xlp.setMargins(10, 0, 10, 0);
                        xxText.setLayoutParams(xlp);
                        xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
                        xxText.setPadding(0, 0, 0, 5);
                        xxText.setMinHeight(DensityUtil.dip2px(40));
                        xxText.setTag(m);
                        xxText.setText("");
                        iflowlayout.addView(xxText);
                    }
                }

                // Refills each graded blank with the saved answer and colours it green when it
                // equals its expected word, red otherwise.
                for (int m = 0; m < answer_index.size(); m++) {
                    TextView xxText = (TextView) iflowlayout.getChildAt(answer_index.get(m));
                    xxText.setText(pp[m]);
                    if (xxText.getText().equals(both[m])) {
                        xxText.setTextColor(Color.parseColor("#4c8e2b"));
                    } else {
                        xxText.setTextColor(Color.RED);
                    }
                }
            }

            // Builds the same sorted, padded tile set as an open exercise, but the tiles get no
            // click listener, so they are shown only.
            for (int i = 0; i < exercise.getUrl().length(); i++) {
                if (!chars.contains(exercise.getUrl().substring(i, i + 1)) && !exercise.getUrl().startsWith(" ", i) && !exercise.getUrl().startsWith("^", i)) {
                    chars.add(exercise.getUrl().substring(i, i + 1));
                }
            }

            ArrayList<String> chars2 = new ArrayList<>(chars);
            if (chars.size() <= 10) {
                for (int m = 0; m < "abcdefghijklmnopqrstuvwxyz".length(); m++) {
                    if (!chars2.contains("abcdefghijklmnopqrstuvwxyz".substring(m, m + 1))) {
                        if (chars2.size() < 10) {
                            chars2.add("abcdefghijklmnopqrstuvwxyz".substring(m, m + 1));
                        } else {
                            break;
                        }
                    }
                }
            } else {
                if (chars.size() <= 15) {
                    for (int m = 0; m < "abcdefghijklmnopqrstuvwxyz".length(); m++) {
                        if (!chars2.contains("abcdefghijklmnopqrstuvwxyz".substring(m, m + 1))) {
                            if (chars2.size() < 15) {
                                chars2.add("abcdefghijklmnopqrstuvwxyz".substring(m, m + 1));
                            } else {
                                break;
                            }
                        }
                    }
                }
            }

            String[] yellow_option = chars2.toArray(new String[0]);
            Arrays.sort(yellow_option);
            for (int i = 0; i < yellow_option.length; i++) {
                TextView btText = new TextView(getContext());
                btText.setTag(i);
                btText.setTextColor(Color.parseColor("#000000"));
                btText.setHeight(DensityUtil.dip2px(40));
                btText.setTextSize(DensityUtil.dip2px(8));
                btText.setText(yellow_option[i]);
                LinearLayout.LayoutParams btlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                btlp.setMargins(DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5));
                btText.setLayoutParams(btlp);
                btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                btText.setGravity(Gravity.CENTER);
                btText.setMinWidth(DensityUtil.dip2px(44));
                btText.setMinHeight(DensityUtil.dip2px(40));
                flowlayout.addView(btText);
            }
        }
    }

    @Override
    protected void setListener() {
        // Empties every graded blank and restores the green colour; once submitted, only the toast
        // appears.
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!exercise.getChecked()) {
                    if (iflowlayout != null) {
                        for (int i = 0; i < answer_index.size(); i++) {
                            if (iflowlayout.getChildAt(i) != null) {
                                TextView textView = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                                textView.setText("");
                                textView.setTextColor(Color.parseColor("#4c8e2b"));
                            }
                        }
                    }
                } else {
                    ToastUtil.showShort("已提交不可修改！");
                }
            }
        });


        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hint shows for 3000 ms and is then hidden by a Handler created on the
                // clicking thread.
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText("【" + word.replace("^", "】【") + "】");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A submitted exercise keeps its hint shown.
                        if (!exercise.getChecked())
                            tish_tv.setVisibility(View.GONE);
                    }
                }, 3000);

            }
        });

        // A click on an already submitted exercise does nothing.
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!exercise.getChecked()) {
                    boolean if_full = true;
                    // Full means each graded blank has at least as many letters as its expected
                    // word; the tiles never add more than that, so full means equal length.
                    for (int i = 0; i < answer_index.size(); i++) {
                        TextView flowText = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                        if (flowText.getText().length() < both[i].length()) {
                            if_full = false;
                            break;
                        }
                    }
                    if (if_full) {
                        // Marked checked before grading, so the tile, blank and clear handlers
                        // stop changing blanks from this point.
                        exercise.setChecked(true);
                        boolean if_right = true;
                        // Joins the typed words with '^' in blank order. Example: "ice^cream".
                        // loadData splits this back into pp when the record is shown again.
                        StringBuilder ints = new StringBuilder();
                        for (int i = 0; i < answer_index.size(); i++) {
                            TextView flowText = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                            if (i < answer_index.size() - 1) {
                                ints.append(flowText.getText().toString()).append("^");
                            } else {
                                ints.append(flowText.getText().toString());
                            }
                            // Each blank is coloured on its own, and a single mismatch makes the
                            // whole answer wrong.
                            if (flowText.getText().equals(both[i])) {
                                flowText.setTextColor(Color.parseColor("#4c8e2b"));
                            } else {
                                flowText.setTextColor(Color.RED);
                                if_right = false;
                            }
                        }
                        exercise.setSourceId(ints.toString());
                        // visible holds the result, true for all correct; a wrong answer also
                        // reveals the hint, plays the error sound and posts the user id and record
                        // fields through grammar_operate_err.
                        if (if_right) {
                            exercise.setVisible(true);
                            playRightAudio();
                        } else {
                            exercise.setVisible(false);
                            tish_tv.setVisibility(View.VISIBLE);
                            tish_tv.setText("【" + word.replace("^", "】【") + "】");
                            playErrorAudio();
                            AsyncHttpPost.getInstance(null).grammar_operate_err(AppPrefs.getUserId(MyApplication.getInstance()), exercise.getAuthor(), exercise.getPrefix(), exercise.getSize(), exercise.getMark(), exercise.getCover());
                        }
                    } else {
                        ToastUtil.showShort("还未完成！");
                    }
                }


            }
        });
    }

    /**
     * Child indices in iflowlayout of the graded blanks, in sentence order and capped at
     * both.length; the tile, clear and submit handlers all index both and the blanks through it.
     */
    private ArrayList<Integer> answer_index;


    /**
     * Leaves the status bar colour to the host and turns off the bar's keyboard handling for this
     * fragment.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarColorTransformEnable(false)//状态栏颜色是否在Fragment中塞入新的颜色，true是，false不是
                .keyboardEnable(false)
                .init();
    }

    /**
     * Stores the list and the index that initData later reads; it must run before initData, and
     * test_type is not kept.
     */
    public void load(ArrayList<BookInfo.Chapter> exercises, int ex_index, int test_type) {
        this.exercises = exercises;
        this.ex_index = ex_index;


    }
}
