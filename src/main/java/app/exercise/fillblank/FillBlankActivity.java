/*
 * Runs a fill-in-the-blank spelling exercise: one flow layout shows the sentence word by word with
 * empty slots, and another shows letter tiles. load must be called before initData, which takes
 * the exercise from the list and builds both layouts through loadData. The answer string is split
 * into expected words per blank, each blank marker in the sentence is widened to one slot per
 * word, and answer_index maps each graded slot to its child view, with both holding that slot's
 * expected word at the same position. Submitting grades the slots, marks the exercise checked and
 * saves the typed answers joined by ^ in its source id; a later load reads them back and shows the
 * graded result read-only.
 */
package app.exercise.fillblank;

import org.xutils.common.util.DensityUtil;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import app.bank.home.BaseFragment;
import app.book.model.BookInfo;
import app.network.api.ServerApi;
import app.core.feature.ui.ToastUtil;
import app.device.AppPrefs;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.fragment_exercise13)
public class FillBlankActivity extends BaseFragment {
    /**
     * The exercise being shown, taken by reference from the list; loadData rewrites its path and
     * lastRead, and submit sets checked, sourceId and visible on it.
     */
    private BookInfo.Chapter exercise;
    private ArrayList<BookInfo.Chapter> exercises;
    /**
     * Position in exercises that initData reads.
     */
    private int ex_index;
    /**
     * Child indices in iflowlayout of the graded slots, in sentence order; entry i pairs with
     * both[i] and, once submitted, with the i-th saved answer.
     */
    private ArrayList<Integer> answer_index;
    /**
     * Expected words when the answer has no ^ past its first character; it stays null in the
     * multi-blank case, and that is how later branches tell the two cases apart.
     */
    private String[] words;
    /**
     * One array of expected words per blank, set only when the answer contains ^.
     */
    private ArrayList<String[]> wordss;
    /**
     * All expected words flattened in slot order, so slot i is graded against both[i].
     */
    private String[] both;
    /**
     * The trimmed answer string, also used as the visible hint.
     */
    private String word;

    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;

    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;

    @ViewInject(R.id.clear_bt)
    private Button clear_bt;

    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;

    @ViewInject(R.id.submit_bt)
    private Button submit_bt;

    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    /**
     * Passing false for dark icons and dark font makes the status and navigation bar content
     * light.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.navigationBarDarkIcon(false);
        mImmersionBar.statusBarDarkFont(false);
        mImmersionBar.init();  //初始化immersionBar
    }
    /**
     * Only stores the list and index; the views are built later by initData, so this must run
     * first.
     */
    public void load(ArrayList<BookInfo.Chapter> exercises, int position,int ui_type){
        this.exercises = exercises;
        this.ex_index = position;
    }

    /**
     * Builds the sentence row and the letter tiles from the current exercise, either interactive
     * or, when already checked, read-only with the saved answers graded.
     */
    private void loadData() {
        iflowlayout.removeAllViews();
        flowlayout.removeAllViews();
        // Shows a stored lastRead if there is one, otherwise splits a path such as "Hello<br>I
        // ________ you." into lastRead "Hello" and path "I ________ you."; only the part after the
        // first <br> is kept. Because the exercise itself is changed, a second call finds lastRead
        // set and skips the split.
        if (exercise.getLastRead() != null && !exercise.getLastRead().equals("")) {
            zh_tv.setText(exercise.getLastRead());
        } else if (exercise.getPath().contains("<br>")) {
            exercise.setLastRead(exercise.getPath().split("<br>")[0]);
            exercise.setPath(exercise.getPath().split("<br>", -1)[1]);
            zh_tv.setText(exercise.getLastRead());
        }
        // A non-null tag replaces whatever the lines above put in zh_tv.
        if (exercise.getTag() != null) {
            zh_tv.setText(exercise.getTag());
        }
        word = exercise.getUrl().trim();
        // 多个空以^分隔，只取/前的部分
        if (word.indexOf("^") > 0) {
            wordss = new ArrayList<>();
            for (int i = 0; i < word.split("\\^").length; i++) {
                if (word.split("\\^")[i].indexOf("/") > 0) {
                    String[] words = word.split("\\^")[i].split("/")[0].split(" ");
                    wordss.add(words);
                } else {
                    String[] words = word.split("\\^")[i].split(" ");
                    wordss.add(words);
                }
            }
        } else {
            // For "go/went" the field word itself becomes "go", so the hint shown later lists only
            // that.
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
        // Turns nine underscores into the eight-underscore marker, so both forms of blank match
        // the contains and replace calls below.
        exercise.setPath(exercise.getPath().replaceAll("_________", "________"));
        // Single blank: String.replace swaps every marker for the same run of slots, one per
        // expected word, e.g. two words give "____ ____".
        if (words != null && wordss == null) {
            if (exercise.getPath().contains("________")) {
                StringBuilder xx = new StringBuilder();
                for (int i = 0; i < words.length; i++) {
                    if (words.length > 1 && i < words.length - 1) {
                        xx.append("____ ");
                    } else {
                        xx.append("____");
                    }
                }
                exercise.setPath(exercise.getPath().replace("________", xx.toString()));
            }
        } else {
            // replaceFirst takes the blanks left to right, so blank j gets as many slots as group
            // j has words. A marker with no matching group stays as one long token, a blank with
            // no expected word.
            for (int j = 0; j < wordss.size(); j++) {
                if (exercise.getPath().contains("________")) {
                    StringBuilder xx = new StringBuilder();
                    for (int i = 0; i < wordss.get(j).length; i++) {
                        if (wordss.get(j).length > 1 && i < wordss.get(j).length - 1) {
                            xx.append("____ ");
                        } else {
                            xx.append("____");
                        }
                    }
                    exercise.setPath(exercise.getPath().replaceFirst("________", xx.toString()));
                }
            }
        }
        // Slot views are shown empty, so punctuation joined to a slot would vanish; moving it
        // after a space makes it its own word token.
        exercise.setPath(exercise.getPath()
                .replace("____,", "____ ,")
                .replace("____.", "____ .")
                .replace("____?", "____ ?")
                .replace("____!", "____ !")
        );
        List<String> Letters = new ArrayList();
        // Every token, including empty ones from double spaces, becomes exactly one child of
        // iflowlayout in order below, so a token index equals its child index; answer_index relies
        // on this.
        String[] strs = exercise.getPath().split(" ");
        if (words != null && wordss == null) {
            both = words;
        } else {
            // Flattens the groups in order, e.g. [[look, at], [go]] gives [look, at, go].
            int count = 0;
            for (int i = 0; i < wordss.size(); i++) {
                count += wordss.get(i).length;
            }
            both = new String[count];
            int x = 0;
            for (int i = 0; i < wordss.size(); i++) {
                for (int j = 0; j < wordss.get(i).length; j++) {
                    both[x] = wordss.get(i)[j];
                    x++;
                }
            }
        }
        answer_index = new ArrayList();
        // Not yet submitted: slots and letter tiles react to taps.
        if (!exercise.getChecked()) {
            if (strs.length > 0) {

                for (int i = 0; i < strs.length; i++) {
                    TextView textView;
                    // Any token containing four underscores is a slot, including a long marker
                    // left with no word group.
                    if (strs[i].contains("____")) {
                        // A blank past the expected words takes no letters and is not graded.
                        if (answer_index.size() < both.length)
                            answer_index.add(i);
                        textView = new TextView(getContext());
                        textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        textView.setHeight(DensityUtil.dip2px(40));
                        textView.setTextSize(DensityUtil.dip2px(8));
                        textView.setMinWidth(DensityUtil.dip2px(38));
                        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(10, 0, 10, 0);
                        textView.setLayoutParams(lp);
                        textView.setBackgroundResource(R.mipmap.word_line_bg_03);
                        textView.setPadding(0, 0, 0, 5);
                        textView.setMinHeight(DensityUtil.dip2px(40));
                        textView.setTag(i);
                        textView.setText("");
                        TextView finalTextView = textView;
                        // Tapping a filled slot clears all its letters, not just the last one; it
                        // does nothing after submit.
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!exercise.getChecked()) {
                                    if (finalTextView.getText().length() > 0) {
                                        finalTextView.setText("");
                                        finalTextView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                                    }
                                }
                            }
                        });
                    } else {
                        textView = new TextView(getContext());
                        textView.setHeight(DensityUtil.dip2px(38));
                        textView.setTextSize(DensityUtil.dip2px(7));
                        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(10, 0, 10, 0);
                        textView.setLayoutParams(lp);
                        textView.setPadding(0, 0, 0, 5);
                        textView.setMinWidth(DensityUtil.dip2px(20));
                        textView.setTag(i);
                        textView.setText(strs[i]);
                    }
                    textView.setTypeface(Typeface.MONOSPACE);
                    iflowlayout.addView(textView);
                }
            }

            // Letters come from the raw url, not from word, so letters after a / and any
            // punctuation or capitals are offered too; each character appears once and spaces and
            // ^ are skipped.
            for (int i = 0; i < exercise.getUrl().length(); i++) {
                if (!Letters.contains(exercise.getUrl().substring(i, i + 1)) && !exercise.getUrl().startsWith(" ", i) && !exercise.getUrl().startsWith("^", i)) {
                    Letters.add(exercise.getUrl().substring(i, i + 1));
                }
            }
            // 用其他字母补足候选按钮数量
            List<String> newstrs = new ArrayList(Letters);
            // Pads with unused lowercase letters: "go" gives g, o plus a, b, c, d, e, f, h, i for
            // ten tiles. Eleven to fifteen distinct letters are padded to fifteen; more than
            // fifteen are left as is.
            if (Letters.size() <= 10) {
                for (int i = 0; i < 26; i++) {
                    if (!newstrs.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (newstrs.size() < 10) {
                            newstrs.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                        } else {
                            break;
                        }
                    }
                }
            } else if (Letters.size() <= 15) {
                for (int i = 0; i < 26; i++) {
                    if (!newstrs.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (newstrs.size() < 15) {
                            newstrs.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                        } else {
                            break;
                        }
                    }
                }
            }
            String[] mystr = newstrs.toArray(new String[0]);
            // Sorts by character code, so capitals and punctuation come before lowercase letters.
            Arrays.sort(mystr);
            for (int i = 0; i < mystr.length; i++) {
                TextView textView = new TextView(getContext());
                textView.setTag(i);
                textView.setTextColor(Color.parseColor("#000000"));
                textView.setHeight(DensityUtil.dip2px(40));
                textView.setTextSize(DensityUtil.dip2px(8));
                textView.setText(mystr[i]);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5));
                textView.setLayoutParams(lp);
                textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(DensityUtil.dip2px(44));
                textView.setMinHeight(DensityUtil.dip2px(40));
                // The letter goes into the first slot whose text is shorter than its expected
                // word; both branches append it. With both = [look, at], a tap after "look" is
                // full lands in the second slot, and once every slot is full a tap changes
                // nothing.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!exercise.getChecked()) {
                            // 把字母填入第一个未填满的空
                            for (int i = 0; i < answer_index.size(); i++) {
                                TextView answerView = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                                if (answerView.getText().length() < both[i].length()) {
                                    if (i != answer_index.size() - 1 || both[i].length() - answerView.getText().length() != 1) {
                                        answerView.setText(answerView.getText() != null && answerView.getText().length() > 0 ? answerView.getText().toString() + textView.getText().toString() : textView.getText().toString());
                                        break;
                                    } else {
                                        answerView.setText(answerView.getText() != null && answerView.getText().length() > 0 ? answerView.getText().toString() + textView.getText().toString() : textView.getText().toString());
                                    }
                                }
                            }
                        }
                    }
                });
                textView.setTypeface(Typeface.MONOSPACE);
                flowlayout.addView(textView);
            }
        } else {
            // Already submitted: the answer is shown at once, and the sentence is rebuilt the same
            // way without tap handling.
            tish_tv.setText("【" + word.replace("^", "】【") + "】");
            tish_tv.setVisibility(View.VISIBLE);
            // Saved answers as written by submit, split on ^; titles[i] belongs to the slot at
            // answer_index[i].
            String[] titles = exercise.getSourceId().split("\\^");
            if (strs.length > 0) {
                for (int i = 0; i < strs.length; i++) {
                    TextView textView;
                    if (strs[i].contains("____")) {
                        // A blank past the expected words takes no letters and is not graded.
                        if (answer_index.size() < both.length)
                            answer_index.add(i);
                        textView = new TextView(getContext());
                        textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        textView.setHeight(DensityUtil.dip2px(40));
                        textView.setTextSize(DensityUtil.dip2px(8));
                        textView.setMinWidth(DensityUtil.dip2px(40));
                        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(10, 0, 10, 0);
                        textView.setLayoutParams(lp);
                        textView.setBackgroundResource(R.mipmap.word_line_bg_03);
                        textView.setPadding(0, 0, 0, 5);
                        textView.setMinHeight(DensityUtil.dip2px(40));
                        textView.setTag(i);
                        textView.setText("");
                        textView.setTypeface(Typeface.MONOSPACE);
                        iflowlayout.addView(textView);
                    } else {
                        textView = new TextView(getContext());
                        textView.setHeight(DensityUtil.dip2px(40));
                        textView.setTextSize(DensityUtil.dip2px(8));
                        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(10, 0, 10, 0);
                        textView.setLayoutParams(lp);
                        textView.setPadding(0, 0, 0, 5);
                        textView.setMinWidth(DensityUtil.dip2px(20));
                        textView.setTag(i);
                        textView.setText(strs[i]);
                        textView.setTypeface(Typeface.MONOSPACE);
                        iflowlayout.addView(textView);
                    }
                }
                // 显示已提交的答案并标出对错
                for (int i = 0; i < answer_index.size(); i++) {
                    TextView textView = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                    textView.setText(titles[i]);
                    // Green only for an exact, case-sensitive match with the expected word.
                    if (textView.getText().equals(both[i])) {
                        textView.setTextColor(getResources().getColor(R.color.truegreen));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.truered));
                    }
                }
            }

            for (int i = 0; i < exercise.getUrl().length(); i++) {
                if (!Letters.contains(exercise.getUrl().substring(i, i + 1)) && !exercise.getUrl().startsWith(" ", i) && !exercise.getUrl().startsWith("^", i)) {
                    Letters.add(exercise.getUrl().substring(i, i + 1));
                }
            }
            List<String> newstrs = new ArrayList(Letters);
            if (Letters.size() <= 10) {
                for (int i = 0; i < 26; i++) {
                    if (!newstrs.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (newstrs.size() < 10) {
                            newstrs.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                        } else {
                            break;
                        }
                    }
                }
            } else if (Letters.size() <= 15) {
                for (int i = 0; i < 26; i++) {
                    if (!newstrs.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (newstrs.size() < 15) {
                            newstrs.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                        } else {
                            break;
                        }
                    }
                }
            }
            String[] mystr = newstrs.toArray(new String[0]);
            Arrays.sort(mystr);
            // Same tiles as the interactive branch but with no click listener, so the keypad is
            // inert.
            for (int i = 0; i < mystr.length; i++) {
                TextView textView = new TextView(getContext());
                textView.setTag(i);
                textView.setTextColor(Color.parseColor("#000000"));
                textView.setHeight(DensityUtil.dip2px(40));
                textView.setTextSize(DensityUtil.dip2px(8));
                textView.setText(mystr[i]);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5));
                textView.setLayoutParams(lp);
                textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(DensityUtil.dip2px(44));
                textView.setMinHeight(DensityUtil.dip2px(40));
                textView.setTypeface(Typeface.MONOSPACE);
                flowlayout.addView(textView);
            }
        }
    }

    @Override
    public void initData() {
        // exercises.get throws if the index is out of range; the null check only catches a null
        // entry.
        exercise = exercises.get(ex_index);
        if (exercise != null) {
            loadData();
        } else {
            ToastUtil.showError("数据错误！");
        }
    }

    @Override
    public void setListener() {
        // Before submit, empties every graded slot and resets its color; after submit only a toast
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
                                textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                            }
                        }
                    }
                } else {
                    ToastUtil.showMessage("已提交不可修改！");
                }
            }
        });

        // Shows the answer in brackets, e.g. "go^went" becomes "【go】【went】", then hides it after
        // 3000 ms on a Handler bound to the calling thread's looper.
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText("【" + word.replace("^", "】【") + "】");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // A submitted exercise keeps its answer shown.
                        if (!exercise.getChecked())
                            tish_tv.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });

        // Submits only when each graded slot holds at least as many letters as its expected word;
        // since letter taps stop at that length, full means equal length.
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!exercise.getChecked()) {
                    boolean issubmit = true;
                    for (int i = 0; i < answer_index.size(); i++) {
                        TextView textView = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                        if (textView.getText().length() < both[i].length()) {
                            issubmit = false;
                            break;
                        }
                    }
                    if (issubmit) {
                        // Marked checked before grading, so later slot, letter and clear taps no
                        // longer change anything.
                        exercise.setChecked(true);
                        // 各空的答案以^拼接保存
                        StringBuilder sb = new StringBuilder();
                        boolean isok = true;
                        for (int i = 0; i < answer_index.size(); i++) {
                            TextView textView = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                            // Slots "look" and "at" give "look^at" with no trailing ^; loadData
                            // splits this same format from sourceId when showing a submitted
                            // exercise.
                            sb.append(i < answer_index.size() - 1 ? textView.getText().toString() : textView.getText().toString()).append(i < answer_index.size() - 1 ? "^" : "");
                            // Exact, case-sensitive comparison; one mismatched slot makes the
                            // whole exercise wrong.
                            if (textView.getText().equals(both[i])) {
                                textView.setTextColor(getResources().getColor(R.color.truegreen));
                            } else {
                                textView.setTextColor(getResources().getColor(R.color.truered));
                                isok = false;
                            }
                        }
                        exercise.setSourceId(sb.toString());
                        if (isok) {
                            // visible records whether every slot matched.
                            exercise.setVisible(true);
                            playRightAudio();
                        } else {
                            exercise.setVisible(false);
                            playErrorAudio();
                            // The error is sent to the server only for an old user. A
                            // wrong answer is still recorded locally either way.
                            if (myuser.oldUser) {
                                ServerApi
                                        .getInstance(null)
                                        .addErrorGrammar(AppPrefs.getUserId(MyApplication.getInstance()),
                                                exercise.getAuthor(), exercise.getPrefix(), exercise.getSize(),
                                                exercise.getMark(), exercise.getCover());

                            }
                        }
                        // The hint stays shown, since the timed hide in the hint button skips
                        // checked exercises.
                        tish_tv.setVisibility(View.VISIBLE);
                        tish_tv.setText("【" + word.replace("^", "】【") + "】");

                    } else {
                        ToastUtil.showMessage("还未完成！");
                    }

                }
            }
        });
    }
}
