/*
 * Runs one fill-in-the-blank spelling exercise: the sentence is laid out as tappable word tokens
 * with empty slots, and the learner fills the slots by tapping letters from a pool. load() stores
 * the exercise list and index, initData() picks the item and calls loadData(), and setListener()
 * wires the clear, hint and submit buttons. loadData() parses the item's type string into expected
 * answers, rewrites the title so each answer word gets its own slot, and builds views in two
 * modes. The item's visible flag marks it as submitted, the enabled flag records whether it was
 * right, and the link field keeps the submitted answers between the two modes.
 */
package app.exercise.fillblank2;

import app.device.AppPrefs;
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

import app.network.api.ServerApi;
import app.bank.home.BaseFragment;
import app.exercise.fillblank2.Catalog.Section.Group.Item;
import app.core.feature.ui.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;

/**
 * The sentence views in iflowlayout are addressed by child index, so the answer slots are found
 * again through answer_index rather than through view lookups.
 */
@ContentView(R.layout.fragment_exercise13)
public class FillBlankFragment extends BaseFragment {
    /**
     * The current item, taken from exercises at ex_index by initData(). Every handler reads its
     * visible flag to tell the editable mode from the submitted one.
     */
    private Item exercise;
    /**
     * Set only by load(), which must run before initData() or the list lookup fails.
     */
    private ArrayList<Item> exercises;
    private int ex_index;
    /**
     * Trimmed type string holding the expected answer. In the single-answer case it is cut at the
     * first "/", and the hint shows it in brackets.
     */
    private String word;
    /**
     * Words of a single answer. Set only when the type string has no "^" after its first
     * character.
     */
    private String[] words;
    /**
     * One word array per "^"-separated answer, each cut at its first "/". When this is set,
     * loadData() takes the multi-answer path.
     */
    private ArrayList<String[]> wordss;
    /**
     * Expected text per slot, in slot order. Its i-th entry pairs with the i-th entry of
     * answer_index.
     */
    private String[] both;
    /**
     * Positions in the token list, and so in iflowlayout's children, that hold answer slots, in
     * order of appearance.
     */
    private ArrayList<Integer> answer_index;
    /**
     * Letter pool. Its buttons append letters to slots only while the exercise is not yet
     * submitted.
     */
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    /**
     * Sentence row. It has exactly one child per space-separated title token, so a token position
     * is also a child index.
     */
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    @ViewInject(R.id.submit_bt)
    private Button submit_bt;
    /**
     * Hint text showing the expected answer as bracketed parts.
     */
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;

    /**
     * Asks for light status bar text and light navigation icons.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(false);
        immersionBar.navigationBarDarkIcon(false);
        immersionBar.init();
    }

    /**
     * Needs load() to have run, since it reads the stored list and index. A null item only shows a
     * toast, and no views are built.
     */
    @Override
    public void initData() {
        exercise = exercises.get(ex_index);
        if (exercise != null) {
            loadData();
        } else {
            ToastUtil.showToast("数据错误！");
        }
    }

    /**
     * Rebuilds both flow layouts from the current item. It changes the item's title, and possibly
     * its image, in place, so the blank markers are replaced in the stored title.
     */
    private void loadData() {
        // Clearing first keeps child indexes equal to token positions. Without it, views from an
        // earlier build would shift every index that answer_index points to.
        iflowlayout.removeAllViews();
        flowlayout.removeAllViews();
        // A non-empty icon URL field is shown as the prompt text. Otherwise a title holding "<br>"
        // is split: the part before it goes to the image field and the part after it becomes the
        // title.
        if (exercise.getIconUrl() != null && !exercise.getIconUrl().equals("")) {
            zh_tv.setText(exercise.getIconUrl());
        } else {
            if (exercise.getTitle().contains("<br>")) {
                exercise.setImage(exercise.getTitle().split("<br>")[0]);
                exercise.setTitle(exercise.getTitle().split("<br>", -1)[1]);
                zh_tv.setText(exercise.getIconUrl());
            }
        }
        // A non-null name replaces whatever prompt text was set above.
        if (exercise.getName() != null) {
            zh_tv.setText(exercise.getName());
        }

        word = exercise.getType().trim();
        // indexOf must be greater than 0, so a "^" or "/" in the first character is not treated as
        // a separator. For example, "ran^went" gives two answers, {"ran"} and {"went"}.
        if (word.indexOf("^") > 0) {
            wordss = new ArrayList<>();
            for (int w = 0; w < word.split("\\^").length; w++) {
                String[] arr;
                // Only the text before the first "/" is kept as the answer. For "big cat/large
                // cat" the words are {"big", "cat"}.
                if (word.split("\\^")[w].indexOf("/") > 0) {
                    arr = word.split("\\^")[w].split("/")[0].split(" ");
                    wordss.add(arr);
                } else {
                    arr = word.split("\\^")[w].split(" ");
                    wordss.add(arr);
                }

            }
        } else {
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

        // Nine-underscore blanks are shortened to the eight-underscore marker that the
        // replacements below look for.
        exercise.setTitle(exercise.getTitle().replaceAll("_________", "________"));

        // Replace each blank with one "____" slot per word of its answer
        if (words == null || wordss != null) {
            // Each answer replaces only the first remaining blank, so blanks are paired with
            // answers from left to right. For the answers {"a","b"} and {"c"}, the first blank
            // becomes "____ ____" and the second becomes "____". Answers beyond the number of
            // blanks are skipped by the contains check.
            for (int w = 0; w < wordss.size(); w++) {
                if (exercise.getTitle().contains("________")) {
                    String line = "";
                    for (int j = 0; j < wordss.get(w).length; j++) {
                        if (wordss.get(w).length > 1) {
                            if (j < wordss.get(w).length - 1) {
                                line += "____ ";
                            } else {
                                line += "____";
                            }
                        } else {
                            line += "____";
                        }
                    }
                    exercise.setTitle(exercise.getTitle().replaceFirst("________", line));
                }
            }
        } else {
            // With a single answer, every blank gets the same slot run. "big cat" turns each blank
            // into "____ ____".
            if (exercise.getTitle().contains("________")) {
                String line = "";
                for (int k = 0; k < words.length; k++) {
                    if (words.length > 1) {
                        if (k < words.length - 1) {
                            line += "____ ";
                        } else {
                            line += "____";
                        }
                    } else {
                        line += "____";
                    }
                }
                exercise.setTitle(exercise.getTitle().replace("________", line));
            }
        }


        // A space is put before punctuation that directly follows a slot, so splitting on spaces
        // gives the punctuation its own plain token and not a slot token with a comma attached.
        exercise.setTitle(exercise.getTitle().replace("____,", "____ ,")
                .replace("____.", "____ .")
                .replace("____?", "____ ?")
                .replace("____!", "____ !"));

        List<String> wl = new ArrayList<>();
        // Space-separated tokens of the rewritten title. Any token containing "____" becomes an
        // answer slot, and any other token becomes plain text.
        String[] letters = exercise.getTitle().split(" ");

        if (words == null || wordss != null) {
            int num = 0;
            for (int i = 0; i < wordss.size(); i++) {
                num += wordss.get(i).length;
            }
            // both flattens the answer words in order, so both[i] is the expected text of the i-th
            // slot. "____" tokens past the total word count are left out of answer_index, so both[i]
            // and answer_index stay in step. For example, "a b^c" gives {"a", "b", "c"}.
            both = new String[num];
            int k = 0;
            for (int i = 0; i < wordss.size(); i++) {
                for (int j = 0; j < wordss.get(i).length; j++) {
                    both[k] = wordss.get(i)[j];
                    k++;
                }
            }
        } else {
            // In the single-answer case both and words are the same array.
            both = words;
        }
        answer_index = new ArrayList<>();

        // Editable mode: slots start empty, tapping a filled slot empties it, and pool letters can
        // be tapped.
        if (!exercise.isVisible()) {
            if (letters.length > 0) {
                for (int i = 0; i < letters.length; i++) {
                    TextView text;
                    if (letters[i].contains("____")) {
                        // A blank past the expected words takes no letters and is not graded.
                        if (answer_index.size() < both.length)
                            answer_index.add(i);
                        // Answer slot: an underlined, initially empty view. Its tag is the token
                        // position.
                        text = new TextView(getContext());
                        text.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        text.setHeight(DensityUtil.dip2px(40));
                        text.setTextSize(DensityUtil.dip2px(8));
                        text.setMinWidth(DensityUtil.dip2px(38));
                        text.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 10, 0);
                        text.setLayoutParams(params);
                        text.setBackgroundResource(R.mipmap.word_line_bg_03);
                        text.setPadding(0, 0, 0, 5);
                        text.setMinHeight(DensityUtil.dip2px(40));
                        text.setTag(i);
                        text.setText("");
                        TextView finalText1 = text;
                        // Tapping a slot clears all its letters at once, not just the last one,
                        // and resets the colour in case it was marked earlier.
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!exercise.isVisible()) {
                                    if (finalText1.getText().length() > 0) {
                                        finalText1.setText("");
                                        finalText1.setTextColor(getResources().getColor(R.color.exercisetextColor));
                                    }
                                }
                            }
                        });
                    } else {
                        // Plain sentence word, shown as is and not clickable.
                        text = new TextView(getContext());
                        text.setHeight(DensityUtil.dip2px(38));
                        text.setTextSize(DensityUtil.dip2px(7));
                        text.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 10, 0);
                        text.setLayoutParams(params);
                        text.setPadding(0, 0, 0, 5);
                        text.setMinWidth(DensityUtil.dip2px(20));
                        text.setTag(i);
                        text.setText(letters[i]);
                    }
                    text.setTypeface(Typeface.MONOSPACE);
                    // Every token adds exactly one view, which keeps the child index equal to the
                    // token position.
                    iflowlayout.addView(text);
                }
            }
            // Collects each distinct character of the raw type string except spaces and "^".
            // Characters after a "/" are included too, and upper and lower case count as
            // different.
            for (int i = 0; i < exercise.getType().length(); i++) {
                String word = exercise.getType();
                if (!wl.contains(word.substring(i, i + 1)) && !exercise.getType().startsWith(" ", i) && !exercise.getType().startsWith("^", i)) {
                    wl.add(word.substring(i, i + 1));
                }
            }
            // Pad the letter pool with other letters up to 10 or 15 choices
            List<String> sw = new ArrayList<>(wl);
            // Pads the pool with alphabet letters not yet present: up to 10 choices when the
            // answer uses at most 10 distinct characters, up to 15 when it uses 11 to 15, and none
            // above that. For "cat" the pool is c, a, t plus b, d, e, f, g, h, i.
            int word_num = 10;
            if (wl.size() <= 10) {
                for (int i = 0; i < 26; i++) {
                    if (!sw.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (sw.size() >= word_num) {
                            break;
                        }
                        sw.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                    }
                }
            } else if (wl.size() <= 15) {
                word_num = 15;
                for (int i = 0; i < 26; i++) {
                    if (!sw.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (sw.size() >= word_num) {
                            break;
                        }
                        sw.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                    }
                }
            }
            String[] words_list = sw.toArray(new String[0]);
            // Sorted by natural string order, so "cat" shows a b c d e f g h i t, and any capitals
            // or punctuation sort ahead of the lowercase letters.
            Arrays.sort(words_list);
            for (int i = 0; i < words_list.length; i++) {
                TextView wordText = new TextView(getContext());
                wordText.setTag(i);
                wordText.setTextColor(Color.parseColor("#000000"));
                wordText.setHeight(DensityUtil.dip2px(40));
                wordText.setTextSize(DensityUtil.dip2px(8));
                wordText.setText(words_list[i]);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(DensityUtil.dip2px(5), DensityUtil.dip2px(5),
                        DensityUtil.dip2px(5), DensityUtil.dip2px(5));
                wordText.setLayoutParams(params);
                wordText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                wordText.setGravity(Gravity.CENTER);
                wordText.setMinWidth(DensityUtil.dip2px(44));
                wordText.setMinHeight(DensityUtil.dip2px(40));
                // The tapped letter goes to the first slot whose text is shorter than its expected
                // word. If every slot is full, the tap does nothing. With expected {"go", "up"}
                // and the slots holding "go" and "", the letter goes into the second slot.
                wordText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Append the letter to the first blank that is not yet full
                        if (!exercise.isVisible()) {
                            for (int i = 0; i < answer_index.size(); i++) {
                                TextView et = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                                if (et.getText().length() < both[i].length()) {
                                    // Both branches append the letter. The loop ends after the
                                    // first slot that took it, either through the break or because
                                    // the last slot is also the last iteration.
                                    if (i == answer_index.size() - 1 && both[i].length() - et.getText().length() == 1) {
                                        et.setText(et.getText() != null && et.getText().length() > 0 ? et.getText().toString() +
                                                wordText.getText().toString() : wordText.getText().toString());
                                    } else {
                                        et.setText(et.getText() != null && et.getText().length() > 0 ? et.getText().toString() +
                                                wordText.getText().toString() : wordText.getText().toString());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
                wordText.setTypeface(Typeface.MONOSPACE);
                flowlayout.addView(wordText);
            }
        } else {
            // For type "big cat^dog" the hint reads 【big cat】【dog】. In the single-answer case any
            // text after "/" has already been dropped from word.
            tish_tv.setText("【" + word.replace("^", "】【") + "】");
            tish_tv.setVisibility(View.VISIBLE);
            // The link field is split on "^", and its i-th part is shown in the i-th slot. It
            // must have at least as many parts as there are slots.
            String[] image = exercise.getLink().split("\\^");
            if (letters.length > 0) {
                for (int i = 0; i < letters.length; i++) {
                    TextView text;
                    if (letters[i].contains("____")) {
                        // A blank past the expected words takes no letters and is not graded.
                        if (answer_index.size() < both.length)
                            answer_index.add(i);
                        text = new TextView(getContext());
                        text.setTextColor(getResources().getColor(R.color.exercisetextColor));
                        text.setHeight(DensityUtil.dip2px(40));
                        text.setTextSize(DensityUtil.dip2px(8));
                        text.setMinWidth(DensityUtil.dip2px(40));
                        text.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 10, 0);
                        text.setLayoutParams(params);
                        text.setBackgroundResource(R.mipmap.word_line_bg_03);
                        text.setPadding(0, 0, 0, 5);
                        text.setMinHeight(DensityUtil.dip2px(40));
                        text.setTag(i);
                        text.setText("");
                        text.setTypeface(Typeface.MONOSPACE);
                        iflowlayout.addView(text);
                    } else {
                        text = new TextView(getContext());
                        text.setHeight(DensityUtil.dip2px(40));
                        text.setTextSize(DensityUtil.dip2px(8));
                        text.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 10, 0);
                        text.setLayoutParams(params);
                        text.setPadding(0, 0, 0, 5);
                        text.setMinWidth(DensityUtil.dip2px(20));
                        text.setTag(i);
                        text.setText(letters[i]);
                        text.setTypeface(Typeface.MONOSPACE);
                        iflowlayout.addView(text);
                    }
                }
                // Show the submitted answers, marked right or wrong
                for (int i = 0; i < answer_index.size(); i++) {
                    TextView et = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                    // The link field holds the answers joined with "^" by the submit handler, so
                    // the i-th part goes back into the i-th slot.
                    et.setText(image[i]);
                    // Slots are coloured green or red by exact, case-sensitive comparison with the
                    // expected word, as was done at submit time.
                    if (et.getText().equals(both[i])) {
                        et.setTextColor(getResources().getColor(R.color.truegreen));
                    } else {
                        et.setTextColor(getResources().getColor(R.color.truered));
                    }
                }
            }
            // The letter pool is still built so the layout looks the same, but its buttons get no
            // click listener in this mode.
            for (int i = 0; i < exercise.getType().length(); i++) {
                String word = exercise.getType();
                if (!wl.contains(word.substring(i, i + 1)) && !exercise.getType().startsWith(" ", i) && !exercise.getType().startsWith("^", i)) {
                    wl.add(word.substring(i, i + 1));
                }
            }
            List<String> sw = new ArrayList<>(wl);
            int word_num = 10;
            if (wl.size() <= 10) {
                for (int i = 0; i < 26; i++) {
                    if (!sw.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (sw.size() >= word_num) {
                            break;
                        }
                        sw.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                    }
                }
            } else if (wl.size() <= 15) {
                word_num = 15;
                for (int i = 0; i < 26; i++) {
                    if (!sw.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (sw.size() >= word_num) {
                            break;
                        }
                        sw.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                    }
                }
            }
            String[] words_list = sw.toArray(new String[0]);
            Arrays.sort(words_list);
            for (int i = 0; i < words_list.length; i++) {
                TextView wordText = new TextView(getContext());
                wordText.setTag(i);
                wordText.setTextColor(Color.parseColor("#000000"));
                wordText.setHeight(DensityUtil.dip2px(40));
                wordText.setTextSize(DensityUtil.dip2px(8));
                wordText.setText(words_list[i]);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(DensityUtil.dip2px(5), DensityUtil.dip2px(5),
                        DensityUtil.dip2px(5), DensityUtil.dip2px(5));
                wordText.setLayoutParams(params);
                wordText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                wordText.setGravity(Gravity.CENTER);
                wordText.setMinWidth(DensityUtil.dip2px(44));
                wordText.setMinHeight(DensityUtil.dip2px(40));
                wordText.setTypeface(Typeface.MONOSPACE);
                flowlayout.addView(wordText);
            }
        }
    }

    /**
     * Wires the three buttons. Each handler uses answer_index and both, so they need loadData() to
     * have run first.
     */
    @Override
    public void setListener() {
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing works only before submission. Afterwards a message is shown and the
                // slots are kept.
                if (!exercise.isVisible()) {
                    if (iflowlayout != null) {
                        for (int i = 0; i < answer_index.size(); i++) {
                            if (iflowlayout.getChildAt(i) != null) {
                                TextView et = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                                et.setText("");
                                et.setTextColor(getResources().getColor(R.color.exercisetextColor));
                            }
                        }
                    }
                } else {
                    ToastUtil.showMessage("已提交不可修改！");
                }
            }
        });

        // Shows the hint and schedules it to hide after 3000 ms.
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText("【" + word.replace("^", "】【") + "】");
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // A submitted exercise keeps its hint shown.
                        if (!exercise.isVisible())
                            tish_tv.setVisibility(View.GONE);
                    }
                };
                handler.postDelayed(runnable, 3000);
            }
        });

        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A submitted exercise ignores further submit taps.
                if (!exercise.isVisible()) {

                    // Every slot must hold at least as many letters as its expected word. Letter
                    // taps never overfill a slot, so this in effect requires all slots to be full.
                    boolean text_good = true;
                    for (int i = 0; i < answer_index.size(); i++) {
                        final TextView et = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                        if (et.getText().length() < both[i].length()) {
                            text_good = false;
                            break;
                        }
                    }

                    if (text_good) {
                        // The exercise is marked submitted first, which also turns off slot taps,
                        // letter taps and clearing.
                        exercise.setVisible(true);
                        // Answers are joined with "^"
                        StringBuilder builder = new StringBuilder();
                        boolean result = true;
                        for (int i = 0; i < answer_index.size(); i++) {
                            final TextView et = (TextView) iflowlayout.getChildAt(answer_index.get(i));

                            // The separator goes only between answers. With slot texts "big",
                            // "cat" and "dog", link becomes "big^cat^dog".
                            if (i < answer_index.size() - 1) {
                                builder.append(et.getText().toString()).append("^");
                            } else {
                                builder.append(et.getText().toString());
                            }
                            if (et.getText().equals(both[i])) {
                                et.setTextColor(getResources().getColor(R.color.truegreen));
                            } else {
                                et.setTextColor(getResources().getColor(R.color.truered));
                                result = false;
                            }
                        }
                        // Stored on the item so that a later loadData() in submitted mode can show
                        // these answers again.
                        exercise.setLink(builder.toString());
                        if (result) {
                            // The enabled flag stores the overall result: true only if every slot
                            // matched exactly.
                            exercise.setEnabled(true);
                            playRightAudio();
                        } else {
                            exercise.setEnabled(false);
                            playErrorAudio();
                            // Wrong answers are reported to the server only for an old user.
                            if (myuser.oldUser) {
                                // The report sends the stored user id and several fields of the
                                // item.
                                ServerApi.getInstance(null)
                                        .addErrorGrammar(AppPrefs.getUserId(MyApplication.getAppContext()),
                                                exercise.getCode(), exercise.getOwner(), exercise.getLabel(), exercise.getSummary(), exercise.getStatusText());
                            }
                        }
                        // After submission the hint stays visible, showing the correct answer next
                        // to the coloured slots.
                        tish_tv.setVisibility(View.VISIBLE);
                        tish_tv.setText("【" + word.replace("^", "】【") + "】");
                    } else {
                        ToastUtil.showMessage("还未完成！");
                    }
                }

            }
        });

    }

    /**
     * Stores the exercise list and the index of the item to show. It must be called before
     * initData(). The third argument is not read.
     */
    public void load(ArrayList<Item> exercises, int ex_index, int mfb) {
        this.exercises = exercises;
        this.ex_index = ex_index;
    }
}
