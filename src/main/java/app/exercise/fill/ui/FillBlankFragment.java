/*
 * Shows one fill-in-the-blank exercise from a list and grades it. The answer string is split into
 * one expected word per slot, and each long blank in the sentence is widened into that many "____"
 * slots. The sentence is then laid out token by token in iflowlayout, with empty slot views. A
 * second flow layout offers letter tiles taken from the answer and padded with spare letters;
 * tapping a tile appends its letter to the first slot that is not yet full. load must run before
 * initData, and loadData fills answer_index and both, which the handlers in setListener read to
 * fill, clear and grade the slots. Once the exercise is checked, it is redrawn read-only with its
 * stored answers coloured.
 */
package app.exercise.fill.ui;

import org.xutils.common.util.DensityUtil;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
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
import app.book.model.BookInfo.Chapter;
import app.core.feature.ui.ToastUtil;
import app.device.AppPrefs;
import app.network.api.ServerApi;
import com.gyf.immersionbar.ImmersionBar;

/**
 * The xUtils ContentView annotation inflates fragment_exercise13, and each ViewInject field below
 * is bound to the view with that id in it.
 */
@ContentView(R.layout.fragment_exercise13)  //建立页面
public class FillBlankFragment extends BaseFragment {
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    @ViewInject(R.id.submit_bt)
    private Button submit_bt;
    /**
     * The exercise being shown; its checked flag switches loadData between the editable and the
     * read-only layout, and every click handler tests it.
     */
    private Chapter exercise;
    private int ex_index;
    private ArrayList<Chapter> exercises;
    /**
     * Child positions in iflowlayout of the graded slots, in sentence order; entry i is paired
     * with both[i] everywhere, so the two must stay the same length and order.
     */
    private ArrayList<Integer> answer_index;
    /**
     * The trimmed answer string; the hint shows it with each "^" turned into a bracket boundary,
     * e.g. "look up^went" shows as 【look up】【went】.
     */
    private String word;
    /**
     * Expected words for an answer without "^", one per slot; stays null when the answer has
     * several blanks.
     */
    private String words[];
    /**
     * Expected word for each graded slot, flattened across all blanks in sentence order.
     */
    private String both[];
    /**
     * One word array per blank, built only when the answer contains "^"; words is left null in
     * that case.
     */
    private ArrayList<String[]> wordss;   //多个空
    @Override
    public void initImmersionBar() {
        // Requests light status-bar text and light navigation icons for this screen.
        final ImmersionBar statusBarHelper = ImmersionBar.with(this);
        statusBarHelper.statusBarDarkFont(false);
        statusBarHelper.navigationBarDarkIcon(false);
        statusBarHelper.init();
    }

    /**
     * Only stores the list and the position; nothing is drawn until initData reads exercises at
     * ex_index, so this must be called first.
     */
    public void load(ArrayList<Chapter> exercises, int part_index,int source) {
        this.exercises = exercises;
        this.ex_index = part_index;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // An index outside the list throws here; the null check below covers only a null entry.
        exercise = exercises.get(ex_index);
        if (exercise != null) {
            loadData();
        } else {
            ToastUtil.showError("数据错误！");
        }
    }

    private void loadData() {
        iflowlayout.removeAllViews();
        flowlayout.removeAllViews();
        // When lastRead is empty and the path holds "<br>", the part before the first "<br>"
        // becomes lastRead and only the second part is kept as the path. For example, "看书<br>I
        // ________ books." leaves lastRead "看书" and path "I ________ books.". On a later load
        // lastRead is set, so the split is not repeated.
        if (exercise.getLastRead() != null && !exercise.getLastRead().equals("")) {
            zh_tv.setText(exercise.getLastRead());
        } else {
            if (exercise.getPath().contains("<br>")) {
                exercise.setLastRead(exercise.getPath().split("<br>")[0]);
                exercise.setPath(exercise.getPath().split("<br>", -1)[1]);
                zh_tv.setText(exercise.getLastRead());
            }
        }
        // A non-null tag replaces whatever text zh_tv was given above.
        if (exercise.getTag() != null) {
            zh_tv.setText(exercise.getTag());
        }
        word = exercise.getUrl().trim();
        // indexOf > 0 means a "^" at position 0 is not treated as a separator. In each piece only
        // the text before "/" is kept and is split on spaces. For example, "look up/look^went"
        // gives [["look","up"],["went"]].
        if (word.indexOf("^") > 0) { //多个空的答案以^分隔
            wordss = new ArrayList<>();
            for (int j = 0; j < word.split("\\^").length; j++) {
                if (word.split("\\^")[j].indexOf("/") > 0) {
                    String str[] = word.split("\\^")[j].split("/")[0].split(" ");
                    wordss.add(str);
                } else {
                    String str[] = word.split("\\^")[j].split(" ");
                    wordss.add(str);
                }
            }

        } else {
            // Single blank: a "/" keeps only the first choice, and spaces split it into one word
            // per slot, so "pick up/take" gives ["pick","up"].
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
        // Cuts each run of nine underscores to eight so that it matches the blank marker searched
        // for below.
        exercise.setPath(exercise.getPath().replaceAll("_________", "________"));
        // replace widens every eight-underscore blank the same way: one "____" per expected word,
        // separated by spaces. For example, ["pick","up"] turns "________" into "____ ____", so
        // each word gets its own token.
        if (words != null && wordss == null) {
            if (exercise.getPath().contains("________")) {
                StringBuilder str = new StringBuilder();
                for (int i = 0; i < words.length; i++) {
                    if (words.length > 1 && i < words.length - 1) {
                        str.append("____" + " ");
                    } else {
                        str.append("____");
                    }
                }
                exercise.setPath(exercise.getPath().replace("________", str.toString()));
            }
        } else {
            // replaceFirst widens the blanks one at a time, so blank j gets as many slots as
            // wordss.get(j) has words. If the sentence has fewer blanks than answers, the extra
            // answers add no slots.
            for (int j = 0; j < wordss.size(); j++) {
                if (exercise.getPath().contains("________")) {
                    StringBuilder str = new StringBuilder();
                    for (int i = 0; i < wordss.get(j).length; i++) {
                        if (wordss.get(j).length > 1 && i < wordss.get(j).length - 1) {
                            str.append("____" + " ");
                        } else {
                            str.append("____");
                        }
                    }
                    exercise.setPath(exercise.getPath().replaceFirst("________", str.toString()));
                }
            }
        }

        // Puts a space between a slot and trailing punctuation, so that the space split gives the
        // punctuation its own text token and does not fold it into the slot view.
        exercise.setPath(exercise.getPath().replace("____,", "____ ,").replace("____.", "____ .").replace("____?", "____ ?").replace("____!", "____ !"));

        ArrayList<String> chars = new ArrayList<>();
        // Every token becomes exactly one child of the freshly emptied iflowlayout, so a token's
        // index in ss equals its child position; answer_index relies on this.
        String ss[] = exercise.getPath().split(" ");
        // Flattens the answers into one entry per slot, in sentence order, so both[i] is the
        // expected word for the slot at answer_index.get(i). "____" tokens past both.length are
        // left out of answer_index. Example:
        // [["look","up"],["went"]] gives both = ["look","up","went"].
        if (words != null && wordss == null) {
            both = words;
        } else {
            int m = 0;
            for (int n = 0; n < wordss.size(); n++) {
                m += wordss.get(n).length;
            }
            both = new String[m];
            int t = 0;
            for (int j = 0; j < wordss.size(); j++) {
                for (int k = 0; k < wordss.get(j).length; k++) {
                    both[t] = wordss.get(j)[k];
                    t++;
                }
            }
        }
        answer_index = new ArrayList<>();
        // Editable layout: slots accept letters from the tiles and can be cleared by tapping.
        if (!exercise.getChecked()) {
            if (ss.length > 0) {
                for (int i = 0; i < ss.length; i++) {
                    TextView tv;
                    if (!ss[i].contains("____")) {
                        tv = new TextView(getContext());
                        tv.setHeight(DensityUtil.dip2px(38));
                        tv.setTextSize(DensityUtil.dip2px(7));
                        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 10, 0);
                        tv.setLayoutParams(params);
                        tv.setPadding(0, 0, 0, 5);
                        tv.setMinWidth(DensityUtil.dip2px(20));
                        tv.setTag(i);
                        tv.setText(ss[i]);
                    } else {
                        // A blank past the expected words takes no letters and is not graded.
                        if (answer_index.size() < both.length)
                            answer_index.add(i);
                        tv = new TextView(getContext());
                        tv.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        tv.setHeight(DensityUtil.dip2px(40));
                        tv.setTextSize(DensityUtil.dip2px(8));
                        tv.setMinWidth(DensityUtil.dip2px(38));
                        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 10, 0);
                        tv.setLayoutParams(params);
                        tv.setBackgroundResource(R.mipmap.word_line_bg_03);
                        tv.setPadding(0, 0, 0, 5);
                        tv.setMinHeight(DensityUtil.dip2px(40));
                        tv.setTag(i);
                        tv.setText("");
                        TextView finalTv = tv;
                        // Tapping a filled slot empties it completely and restores the default
                        // colour; it does nothing once the exercise is checked.
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!exercise.getChecked()) {
                                    if (finalTv.getText().length() > 0) {
                                        finalTv.setText("");
                                        finalTv.setTextColor(getResources().getColor(R.color.exercisetextColor));
                                    }
                                }
                            }
                        });
                    }
                    tv.setTypeface(Typeface.MONOSPACE);
                    iflowlayout.addView(tv);
                }
            }

            // Collects each distinct character of the raw answer string, skipping spaces and "^".
            // Because the raw string is scanned, any "/" and the letters of the choices after it
            // also become tiles.
            for (int i = 0; i < exercise.getUrl().length(); ) {
                if (!chars.contains(exercise.getUrl().substring(i, i + 1)) && !exercise.getUrl().startsWith(" ", i) && !exercise.getUrl().startsWith("^", i)) {
                    chars.add(exercise.getUrl().substring(i, i + 1));
                }
                i++;
            }

            // 用其他字母补足可选字母
            List<String> list = new ArrayList<>(chars);
            // Ten or fewer distinct characters are padded with unused lowercase letters, taken
            // from a up, until there are 10 tiles; 11 to 15 are padded to 15; more than 15 get no
            // padding. For example, "went" gives w,e,n,t, then a,b,c,d,f,g are added, which makes
            // 10 tiles.
            if (chars.size() <= 10) {
                for (int i = 0; i < "abcdefghijklmnopqrstuvwxyz".length(); ) {
                    if (!list.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (list.size() >= 10) {
                            break;
                        } else {
                            list.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                        }
                    }
                    i++;
                }
            } else if (chars.size() <= 15) {
                for (int i = 0; i < "abcdefghijklmnopqrstuvwxyz".length(); ) {
                    if (!list.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (list.size() >= 15) {
                            break;
                        } else {
                            list.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                        }
                    }
                    i++;
                }
            }
            String[] strs = list.toArray(new String[0]);
            // String order puts uppercase letters and punctuation before lowercase letters in the
            // tile row.
            Arrays.sort(strs);

            for (int i = 0; i < strs.length; i++) {
                final TextView tv = new TextView(getContext());
                tv.setTag(i);
                tv.setTextColor(Color.parseColor("#000000"));
                tv.setHeight(DensityUtil.dip2px(40));
                tv.setTextSize(DensityUtil.dip2px(8));
                tv.setText(strs[i]);
                LinearLayout.LayoutParams tv_lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tv_lay.setMargins(DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5));
                tv.setLayoutParams(tv_lay);
                tv.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                tv.setGravity(Gravity.CENTER);
                tv.setMinWidth(DensityUtil.dip2px(44));
                tv.setMinHeight(DensityUtil.dip2px(40));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!exercise.getChecked()) {
                            // Appends the tapped letter to the first slot in sentence order that
                            // is shorter than its expected word, then stops, so slots fill left to
                            // right. A tap does nothing once every slot is full. For example, with
                            // both ["pick","up"] and the first slot already "pick", the letter
                            // goes to the second slot.
                            for (int i = 0; i < answer_index.size(); i++) {
                                TextView ll = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                                if (ll.getText().length() < both[i].length()) {
                                    if (i == answer_index.size() - 1 && both[i].length() - ll.getText().length() == 1) {
                                        ll.setText(ll.getText() == null || ll.getText().length() <= 0 ? tv.getText().toString() : ll.getText().toString() + tv.getText().toString());
                                        break;
                                    } else {
                                        ll.setText(ll.getText() == null || ll.getText().length() <= 0 ? tv.getText().toString() : ll.getText().toString() + tv.getText().toString());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
                tv.setTypeface(Typeface.MONOSPACE);
                flowlayout.addView(tv);
            }


        } else {
            // Read-only layout: the hint stays visible, and the submitted answers, stored joined
            // by "^", are written back into the slots.
            tish_tv.setText("【" + word.replace("^", "】【") + "】");
            tish_tv.setVisibility(View.VISIBLE);
            String answers[] = exercise.getSourceId().split("\\^");
            if (ss.length > 0) {
                for (int i = 0; i < ss.length; i++) {
                    TextView tv;
                    if (!ss[i].contains("____")) {
                        tv = new TextView(getContext());
                        tv.setHeight(DensityUtil.dip2px(40));
                        tv.setTextSize(DensityUtil.dip2px(8));
                        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 10, 0);
                        tv.setLayoutParams(params);
                        tv.setPadding(0, 0, 0, 5);
                        tv.setMinWidth(DensityUtil.dip2px(20));
                        tv.setTag(i);
                        tv.setText(ss[i]);
                        tv.setTypeface(Typeface.MONOSPACE);
                        iflowlayout.addView(tv);
                    } else {
                        // A blank past the expected words takes no letters and is not graded.
                        if (answer_index.size() < both.length)
                            answer_index.add(i);
                        tv = new TextView(getContext());
                        tv.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        tv.setHeight(DensityUtil.dip2px(40));
                        tv.setTextSize(DensityUtil.dip2px(8));
                        tv.setMinWidth(DensityUtil.dip2px(40));
                        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 10, 0);
                        tv.setLayoutParams(params);
                        tv.setBackgroundResource(R.mipmap.word_line_bg_03);
                        tv.setPadding(0, 0, 0, 5);
                        tv.setMinHeight(DensityUtil.dip2px(40));
                        tv.setTag(i);
                        tv.setText("");
                        tv.setTypeface(Typeface.MONOSPACE);
                        iflowlayout.addView(tv);

                    }
                }
                // Each restored slot is green when its text equals the expected word exactly and
                // red otherwise.
                for (int i = 0; i < answer_index.size(); i++) {

                    TextView tv = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                    tv.setText(answers[i]);
                    if (tv.getText().equals(both[i])) {
                        tv.setTextColor(getResources().getColor(R.color.truegreen));
                    } else {
                        tv.setTextColor(getResources().getColor(R.color.truered));
                    }

                }
            }

            // The tiles are built the same way as in the editable layout, so the screen looks
            // alike, but they get no click listener.
            for (int i = 0; i < exercise.getUrl().length(); ) {
                if (!chars.contains(exercise.getUrl().substring(i, i + 1)) && !exercise.getUrl().startsWith(" ", i) && !exercise.getUrl().startsWith("^", i)) {
                    chars.add(exercise.getUrl().substring(i, i + 1));
                }
                i++;
            }

            // 用其他字母补足可选字母
            List<String> list = new ArrayList<>(chars);
            if (chars.size() <= 10) {
                for (int i = 0; i < "abcdefghijklmnopqrstuvwxyz".length(); ) {
                    if (!list.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (list.size() >= 10) {
                            break;
                        } else {
                            list.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                        }
                    }
                    i++;
                }
            } else if (chars.size() <= 15) {
                for (int i = 0; i < "abcdefghijklmnopqrstuvwxyz".length(); ) {
                    if (!list.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (list.size() >= 15) {
                            break;
                        } else {
                            list.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                        }
                    }
                    i++;
                }
            }
            String[] strs = list.toArray(new String[0]);
            Arrays.sort(strs);


            for (int i = 0; i < strs.length; i++) {
                final TextView tv = new TextView(getContext());
                tv.setTag(i);
                tv.setTextColor(Color.parseColor("#000000"));
                tv.setHeight(DensityUtil.dip2px(40));
                tv.setTextSize(DensityUtil.dip2px(8));
                tv.setText(strs[i]);
                LinearLayout.LayoutParams tv_lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tv_lay.setMargins(DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5));
                tv.setLayoutParams(tv_lay);
                tv.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                tv.setGravity(Gravity.CENTER);
                tv.setMinWidth(DensityUtil.dip2px(44));
                tv.setMinHeight(DensityUtil.dip2px(40));
                tv.setTypeface(Typeface.MONOSPACE);
                flowlayout.addView(tv);
            }

        }

    }

    /**
     * 初始化控件响应事件
     */
    @Override
    public void setListener() {

        // Empties every graded slot and restores its default colour; once the exercise is checked
        // it only shows a toast.
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!exercise.getChecked()) {
                    if (iflowlayout != null) {
                        for (int i = 0; i < answer_index.size(); i++) {
                            if (iflowlayout.getChildAt(i) != null) {
                                TextView tv = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                                tv.setText("");
                                tv.setTextColor(getResources().getColor(R.color.exercisetextColor));
                            }
                        }
                    }
                } else {
                    ToastUtil.showToast("已提交不可修改！");
                }
            }
        });


        // Shows the full answer as a hint and hides it again after 3000 ms.
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Submission needs every graded slot to hold at least as many letters as its expected
        // word. Tiles never overfill a slot, so in practice each slot must be exactly full.
        // Otherwise a "not finished" toast is shown.
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!exercise.getChecked()) {
                    boolean flag = true;
                    for (int i = 0; i < answer_index.size(); i++) {
                        TextView textView = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                        if (textView.getText().length() < both[i].length()) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        // Checked is set before grading, so the tile, slot and clear handlers stop
                        // accepting input from this point on.
                        exercise.setChecked(true);
                        boolean result = true;
                        StringBuilder stringBuilder = new StringBuilder();
                        // Builds the answers joined by "^", the same form the read-only branch of
                        // loadData splits. For example, slots "pick" and "up" give "pick^up".
                        for (int i = 0; i < answer_index.size(); i++) {
                            TextView textView = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                            if (i < answer_index.size() - 1) {
                                stringBuilder.append(textView.getText().toString());
                                stringBuilder.append("^");
                            } else {
                                stringBuilder.append(textView.getText().toString());
                            }
                            if (textView.getText().equals(both[i])) {
                                textView.setTextColor(getResources().getColor(R.color.truegreen));
                            } else {
                                textView.setTextColor(getResources().getColor(R.color.truered));
                                result = false;
                            }
                        }
                        exercise.setSourceId(stringBuilder.toString());
                        // visible records whether every slot matched; only a wrong result is sent
                        // to the server, through one of two ServerApi calls chosen by
                        // myuser.autoScroll.
                        if (result) {
                            exercise.setVisible(true);
                            playRightAudio();
                        } else {
                            exercise.setVisible(false);
                            playErrorAudio();
                            if (myuser.autoScroll) {
                                ServerApi.getInstance(null).addErrorGrammar(AppPrefs.getUserId(MyApplication.getAppContext()), exercise.getAuthor(), exercise.getPrefix(), exercise.getSize(), exercise.getMark(), exercise.getCover());
                            } else {
                                // setVisible(false) has just run, so visible is always "0" here.
                                // Title "2" is sent as "3" and "5" as "9"; any other title is sent
                                // unchanged.
                                String visible = exercise.getVisible() ? "1" : "0";
                                String title = exercise.getTitle();
                                if (title.equals("2")) {
                                    title = "3";
                                } else if (title.equals("5")) {
                                    title = "9";
                                }
                                ServerApi.getInstance(null).addError(exercise.getPrefix(), exercise.getCover(), title, visible, exercise.getSourceId());
                            }
                        }
                        // After submission the hint stays shown, because the delayed hide in the
                        // hint button checks the checked flag first.
                        tish_tv.setVisibility(View.VISIBLE);
                        tish_tv.setText("【" + word.replace("^", "】【") + "】");
                    } else {
                        ToastUtil.showToast("还未完成！");
                    }
                }
            }
        });

    }
}
