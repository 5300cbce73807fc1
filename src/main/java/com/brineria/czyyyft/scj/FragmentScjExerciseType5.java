/*
 * Runs one fill-in-the-blank spelling exercise: a sentence with blanks that the learner fills by
 * tapping letter buttons, then submits for grading. load stores the chapter list and index, and
 * initData then picks the chapter and calls loadData. loadData parses the chapter's answer string,
 * expands each blank into one slot per expected word, lays out the sentence tokens and letter
 * buttons, and records which token views are graded slots. setListener's handlers share that state
 * (answer_index, both, word) to clear, hint and grade. A graded answer is written back to the
 * chapter so that a later load redraws it read-only.
 */
package com.brineria.czyyyft.scj;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
public class FragmentScjExerciseType5 extends BaseFragment {
    /**
     * Holds the letter buttons. In the unsubmitted state these are the only input: each tap
     * appends one letter to a slot.
     */
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    /**
     * Holds one view per sentence token, added in token order after removeAllViews, so child index
     * k is token k of the split path; answer_index relies on this to find slots.
     */
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;
    /**
     * Hint line showing the expected answer groups in brackets, for example "look^after" shows as
     * "【look】【after】".
     */
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    /**
     * The chapter's url trimmed: the raw expected answer, with '^' separating blank groups and '/'
     * introducing text that is not graded.
     */
    private String word;
    /**
     * words is the answer split on spaces when there is a single blank group; both is the
     * flattened list of expected words, where both[k] is what slot k must spell exactly.
     */
    private String[] words,both;
    /**
     * One String[] of words per '^'-separated group; non-null only when the answer has more than
     * one group.
     */
    private ArrayList<String[]> wordss;
    /**
     * Positions of graded slots in the token list, in sentence order; entry k pairs with both[k]
     * and with the k-th '^' part of a saved answer.
     */
    private ArrayList<Integer> answer_index;
    private ArrayList<BookInfo.Chapter> exercises;
    private BookInfo.Chapter exercise;
    /**
     * Index into exercises, taken from load's check argument.
     */
    private int ex_index;
    @ViewInject(R.id.submit_bt)
    private Button submit_bt;
    /**
     * Shows the prompt text: the chapter's tag if set, otherwise lastRead.
     */
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    /**
     * Needs load to have run first, since exercises is read here; an index out of range throws,
     * while a null chapter only shows a data-error toast and builds nothing.
     */
    @Override
    protected void initData() {
        exercise = exercises.get(ex_index);
        if (exercise!=null) {
            loadData();
        } else {
            ToastUtil.showLong("数据错误！");
        }
    }

    /**
     * Fills both layouts for the current chapter, editing the chapter's path and lastRead in
     * place. The unsubmitted branch wires the letter buttons and slot taps; the submitted branch
     * redraws the saved answer colour-coded, without listeners.
     */
    private void loadData() {
        iflowlayout.removeAllViews();
        flowlayout.removeAllViews();
        // A non-empty lastRead is used as is. Otherwise a path such as "prompt<br>sentence" is
        // split once, and both halves are written back to the chapter, so a later load takes the
        // first branch.
        if(exercise.getLastRead()!=null&&!exercise.getLastRead().equals("")){
            zh_tv.setText(exercise.getLastRead());
        }
        else if(exercise.getPath().contains("<br>")){
            exercise.setLastRead(exercise.getPath().split("<br>")[0]);
            // Only piece 1 is kept as the sentence, so any text after a second "<br>" is dropped;
            // a trailing "<br>" leaves an empty path.
            exercise.setPath(exercise.getPath().split("<br>", -1)[1]);
            zh_tv.setText(exercise.getLastRead());
        }
        // The tag, when present, replaces whatever prompt the lines above set.
        if(this.exercise.getTag()!=null){
            zh_tv.setText(this.exercise.getTag());
        }
        word=exercise.getUrl().trim();
        // '^' counts only past index 0; a leading '^' falls to the single-group branch, where it
        // stays inside the first word.
        if(word.indexOf("^")>0){
            wordss=new ArrayList<String[]>();
            for(int i=0;i<word.split("\\^").length;i++){
                // For each group only the text before '/' is graded, e.g. "look after/take care"
                // gives ["look","after"]; a '/' at index 0 is not treated as a separator.
                if(word.split("\\^")[i].indexOf("/")>0){
                    String[] one=word.split("\\^")[i].split("/")[0].split(" ");
                    wordss.add(one);
                }else{
                    String[] one=word.split("\\^")[i].split(" ");
                    wordss.add(one);
                }
            }
        }else{
            if (word.indexOf("/")>0) {
                word=word.split("/")[0];
            }
            // A single word with no space still becomes a one-element array, so both always has at
            // least one entry on this path.
            if(word.indexOf(" ")>0){
                words=word.split(" ");
            }else{
                words = new String[1];
                words[0]=word;
            }
        }
        // Nine-underscore blanks are normalised to eight so the expansion below finds every blank
        // by one literal pattern.
        exercise.setPath(exercise.getPath().replaceAll("_________", "________"));
        if(words!=null&&wordss==null){
            // Builds one four-underscore slot per expected word, space-separated, e.g.
            // ["look","after"] gives "____ ____"; a one-word answer gives "____".
            if(exercise.getPath().contains("________")){
                StringBuilder sb = new StringBuilder();
                for(int i = 0;i < words.length;i++) {
                    if(words.length > 1) {
                        if (i < words.length - 1) {
                            sb.append("____ ");
                        } else {
                            sb.append("____");
                        }
                    } else {
                        sb.append("____");
                    }
                }
                // replace swaps every eight-underscore blank, so with a single group each blank in
                // the sentence gets the same number of slots.
                exercise.setPath(exercise.getPath().replace("________",sb.toString()));
            }
        }else{
            // Each group consumes the next remaining blank in order via replaceFirst; groups
            // beyond the number of blanks change nothing, and blanks beyond the groups stay as
            // eight-underscore tokens.
            for(int i=0;i<wordss.size();i++){
                if(exercise.getPath().contains("________")){
                    StringBuilder sb = new StringBuilder();
                    for(int j=0; j < wordss.get(i).length;j++) {
                        if(wordss.get(i).length > 1) {
                            if (j < wordss.get(i).length - 1) {
                                sb.append("____ ");
                            } else {
                                sb.append("____");
                            }
                        } else {
                            sb.append("____");
                        }
                    }
                    exercise.setPath(exercise.getPath().replaceFirst("________",sb.toString()));
                }
            }
        }

        // Puts a space between a slot and trailing punctuation so that splitting on spaces yields
        // the slot as its own token, e.g. "____." becomes "____ ." and the period shows as plain
        // text.
        exercise.setPath(exercise.getPath().replace("____,","____ ,"));
        exercise.setPath(exercise.getPath().replace("____.","____ ."));
        exercise.setPath(exercise.getPath().replace("____?","____ ?"));
        exercise.setPath(exercise.getPath().replace("____!","____ !"));

        List<String> dd = new ArrayList<>();
        // Tokens are whitespace-separated pieces of the sentence; any token containing "____"
        // becomes a slot view, the rest plain text views.
        String[] os = exercise.getPath().split(" ");
        if(words!=null&&wordss==null) {
            both = words;
        }else{
            // Flattens the groups so that both[k] is the expected word of the k-th blank in
            // sentence order, matching answer_index[k]. A blank past both.length is not put in
            // answer_index, because blanks look up both by position.
            int total=0;
            for(int i=0;i<wordss.size();i++){
                total+=wordss.get(i).length;
            }
            both = new String[total];
            int t=0;
            for(int i=0;i<wordss.size();i++){
                for(int j=0;j<wordss.get(i).length;j++){
                    both[t]=wordss.get(i)[j];
                    t++;
                }
            }
        }
        answer_index = new ArrayList<>();
        // Unsubmitted: slots start empty and accept input. Submitted: slots are filled from the
        // saved answer in sourceId.
        if(!exercise.getChecked()) {
            if (os.length > 0) {
                for (int i = 0; i < os.length; i++) {
                    if (!os[i].contains("____")) {
                        TextView tv = new TextView(getContext());
                        tv.setHeight(DensityUtil.dip2px(38));
                        tv.setTextSize(DensityUtil.dip2px(7));
                        tv.setGravity(Gravity.BOTTOM |Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10,0,10,0);
                        tv.setLayoutParams(layoutParams);
                        tv.setPadding(0,0,0,5);
                        tv.setMinWidth(DensityUtil.dip2px(20));
                        // The tag holds the token index, which matches this view's child position
                        // in iflowlayout.
                        tv.setTag(i);
                        tv.setText(os[i]);
                        iflowlayout.addView(tv);
                    } else {
                        // A blank past the expected words takes no letters and is not graded.
                        if (answer_index.size() < both.length)
                            answer_index.add(i);
                        // A slot view starts empty in the input colour. Its text grows only
                        // through the letter buttons and is compared with both[k] on submit.
                        final TextView xxText = new TextView(getContext());
                        xxText.setTextColor(Color.parseColor("#4c8e2b"));
                        xxText.setHeight(DensityUtil.dip2px(40));
                        xxText.setTextSize(DensityUtil.dip2px(8));
                        xxText.setMinWidth(DensityUtil.dip2px(38));
                        xxText.setGravity(Gravity.BOTTOM |Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10,0,10,0);
                        xxText.setLayoutParams(layoutParams);
                        xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
                        xxText.setPadding(0,0,0,5);
                        xxText.setMinHeight(DensityUtil.dip2px(40));
                        xxText.setTag(i);
                        xxText.setText("");
                        xxText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a filled slot clears all of its letters, not just the
                                // last one, and resets the colour; nothing happens after
                                // submission.
                                if(!exercise.getChecked()&&xxText.getText().length()>0){
                                    xxText.setText("");
                                    xxText.setTextColor(Color.parseColor("#4c8e2b"));
                                }
                            }
                        });
                        iflowlayout.addView(xxText);
                    }
                }
            }
            // Collects every distinct character of the raw url except spaces and '^', including
            // characters after '/' and the '/' itself, so every letter the answer needs has a
            // button.
            for (int i = 0; i < exercise.getUrl().length(); i++) {
                if (!dd.contains(exercise.getUrl().substring(i, i + 1)) && !exercise.getUrl().startsWith(" ", i)) {
                    if(!exercise.getUrl().startsWith("^", i)) {
                        dd.add(exercise.getUrl().substring(i, i + 1));
                    }
                }
            }
            // 用字母表补足到 10 或 15 个候选字母
            List<String> qq = new ArrayList<>(dd);
            // Pads with unused lowercase letters in alphabet order up to 10 candidates, or up to
            // 15 when 11 to 15 are needed; more than 15 are shown unpadded. Example: "cat" gives
            // c,a,t plus b,d,e,f,g,h,i.
            if (dd.size() <= 10) {
                for (int i = 0; i < 26; i++) {
                    if (!qq.contains("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)))) {
                        if (qq.size() < 10) {
                            qq.add("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)));
                        } else {
                            break;
                        }
                    }
                }
            } else if (dd.size() <= 15) {
                for (int i = 0; i < 26; i++) {
                    if (!qq.contains("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)))) {
                        if (qq.size() < 15) {
                            qq.add("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)));
                        } else {
                            break;
                        }
                    }
                }
            }
            String[] os_2 = qq.toArray(new String[0]);
            // Sorting mixes the padding in with the real letters in natural String order, where
            // uppercase sorts before lowercase, so button position does not reveal the answer.
            Arrays.sort(os_2);
            for (int i = 0; i < os_2.length; i++) {
                final TextView btText = new TextView(getContext());
                btText.setTag(i);
                btText.setTextColor(Color.parseColor("#000000"));
                btText.setHeight(DensityUtil.dip2px(40));
                btText.setTextSize(DensityUtil.dip2px(8));
                btText.setText(os_2[i]);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DensityUtil.dip2px(5),
                        DensityUtil.dip2px(5),
                        DensityUtil.dip2px(5),
                        DensityUtil.dip2px(5));
                btText.setLayoutParams(layoutParams);
                btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                btText.setGravity(Gravity.CENTER);
                btText.setMinWidth(DensityUtil.dip2px(44));
                btText.setMinHeight(DensityUtil.dip2px(40));
                btText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finds the first graded slot that is shorter than its expected word and
                        // appends this letter there; once every slot is full, taps do nothing.
                        // Example: both = ["look","after"] sends the first four letters to slot 0
                        // and the next five to slot 1.
                        if(!exercise.getChecked()) {
                            for (int j = 0; j < answer_index.size(); j++) {
                                TextView child = (TextView)iflowlayout.getChildAt(answer_index.get(j));
                                if (child.getText().length() < both[j].length()) {
                                    // Both branches append the same way. The non-breaking one is
                                    // taken only on the last slot, where the loop ends anyway, so
                                    // each tap still fills exactly one slot.
                                    if ((j != answer_index.size() - 1) || ((both[j].length() - child.getText().length()) != 1)) {
                                        if (child.getText() != null && child.getText().length() > 0) {
                                            child.setText(child.getText().toString() + btText.getText().toString());
                                        } else {
                                            child.setText(btText.getText().toString());
                                        }
                                        break;
                                    } else {
                                        if (child.getText() != null && child.getText().length() > 0) {
                                            child.setText(child.getText().toString() + btText.getText().toString());
                                        } else {
                                            child.setText(btText.getText().toString());
                                        }
                                    }
                                }
                            }
                        }
                   }
                });
                flowlayout.addView(btText);
            }
        }
        else{
            // Submitted state: the hint stays visible and no input listeners are attached.
            tish_tv.setText("【" + word.replace("^", "】【") + "】");
            tish_tv.setVisibility(View.VISIBLE);
            // The saved answer from submit: one '^'-separated entry per graded slot, in the same
            // order as answer_index.
            String[] dw=exercise.getSourceId().split("\\^");
            if (os.length > 0) {
                for (int i = 0; i < os.length; i++) {
                    if (!os[i].contains("____")) {
                        TextView wordstext = new TextView(getContext());
                        wordstext.setHeight(DensityUtil.dip2px(40));
                        wordstext.setTextSize(DensityUtil.dip2px(8));
                        wordstext.setGravity(Gravity.BOTTOM |Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10,0,10,0);
                        wordstext.setLayoutParams(layoutParams);
                        wordstext.setPadding(0,0,0,5);
                        wordstext.setMinWidth(DensityUtil.dip2px(20));
                        wordstext.setTag(i);
                        wordstext.setText(os[i]);
                        iflowlayout.addView(wordstext);}
                    else {
                        // A blank past the expected words takes no letters and is not graded.
                        if (answer_index.size() < both.length)
                            answer_index.add(i);
                        TextView wordstext = new TextView(getContext());
                        wordstext.setTextColor(Color.parseColor("#4c8e2b"));
                        wordstext.setHeight(DensityUtil.dip2px(40));
                        wordstext.setTextSize(DensityUtil.dip2px(8));
                        wordstext.setMinWidth(DensityUtil.dip2px(40));
                        wordstext.setGravity(Gravity.BOTTOM |Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10,0,10,0);
                        wordstext.setLayoutParams(layoutParams);
                        wordstext.setBackgroundResource(R.mipmap.word_line_bg_03);
                        wordstext.setPadding(0,0,0,5);
                        wordstext.setMinHeight(DensityUtil.dip2px(40));
                        wordstext.setTag(i);
                        wordstext.setText("");
                        iflowlayout.addView(wordstext);
                    }
                }
                // Each slot shows what the learner typed, green when it equals both[i] exactly and
                // red otherwise; this uses the same rule as submit, so the colours match the
                // original grading.
                for(int i=0;i<answer_index.size();i++){
                    TextView child = (TextView)iflowlayout.getChildAt(answer_index.get(i));
                    child.setText(dw[i]);
                    if (child.getText().equals(both[i])){
                        child.setTextColor(Color.parseColor("#4c8e2b"));
                    }else {
                        child.setTextColor(Color.RED);
                    }
                }
            }
            // Rebuilds the same sorted candidate letters as the unsubmitted branch, so the
            // keyboard looks the same after submission.
            for (int i = 0; i < exercise.getUrl().length(); i++) {
                if (!dd.contains(exercise.getUrl().substring(i, i + 1)) && !exercise.getUrl().startsWith(" ", i)) {
                    if(!exercise.getUrl().startsWith("^", i)) {
                        dd.add(exercise.getUrl().substring(i, i + 1));
                    }
                }
            }
            List<String> qq = new ArrayList<>(dd);
            if (dd.size() <= 10) {
                for (int i = 0; i < 26; i++) {
                    if (!qq.contains("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)))) {
                        if (qq.size() < 10) {
                            qq.add("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)));
                        } else {
                            break;
                        }
                    }
                }
            } else if (dd.size() <= 15) {
                for (int i = 0; i < 26; i++) {
                    if (!qq.contains("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)))) {
                        if (qq.size() < 15) {
                            qq.add("abcdefghijklmnopqrstuvwxyz".substring(i, (i + 1)));
                        } else {
                            break;
                        }
                    }
                }
            }
            String[] os_2 = qq.toArray(new String[0]);
            Arrays.sort(os_2);
            for (int i = 0; i < os_2.length; i++) {
                TextView btText = new TextView(getContext());
                btText.setTag(i);
                btText.setTextColor(Color.parseColor("#000000"));
                btText.setHeight(DensityUtil.dip2px(40));
                btText.setTextSize(DensityUtil.dip2px(8));
                btText.setText(os_2[i]);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DensityUtil.dip2px(5),
                        DensityUtil.dip2px(5),
                        DensityUtil.dip2px(5),
                        DensityUtil.dip2px(5));
                btText.setLayoutParams(layoutParams);
                btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                btText.setGravity(Gravity.CENTER);
                btText.setMinWidth(DensityUtil.dip2px(44));
                btText.setMinHeight(DensityUtil.dip2px(40));
                // Added without a click listener, so in this state the buttons are display only.
                flowlayout.addView(btText);
            }
        }
    }
    /**
     * All three handlers read the exercise's checked flag, so once submit sets it, clearing is
     * refused and the hint stays visible.
     */
    @Override
    protected void setListener() {
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!exercise.getChecked()) {
                    if (iflowlayout != null) {
                        // Clears every graded slot back to empty and the input colour; slots past
                        // both.length are not in answer_index and are never filled.
                        for (int i = 0; i < answer_index.size(); i++) {
                            if (iflowlayout.getChildAt(i) != null) {
                                TextView textViewChild = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                                textViewChild.setText("");
                                textViewChild.setTextColor(Color.parseColor("#4c8e2b"));
                            }
                        }
                    }
                }
                else{
                    ToastUtil.showShort("已提交不可修改！");
                }
            }
        });
        // Shows the bracketed answer for three seconds.
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText("【" + word.replace("^", "】【") + "】");
               // The delayed hide checks the checked flag at run time, so submitting within the
               // three seconds keeps the hint on screen.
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
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!exercise.getChecked()) {
                    boolean up_able = true;

                    // Submission requires every slot to reach its expected length; the letter
                    // buttons never overfill a slot, so this means every slot is exactly full.
                    for (int i = 0; i < answer_index.size(); i++) {
                        TextView textViewChild = (TextView)iflowlayout.getChildAt(answer_index.get(i));
                        if (textViewChild.getText().length() < both[i].length()) {
                            up_able = false;
                            break;
                        }
                    }
                    if (up_able) {
                        // Marked checked before grading, which locks the letter buttons, slot taps
                        // and clear button from here on.
                        exercise.setChecked(true);
                        boolean ff = true;
                        // Joins the slot texts with '^' in slot order, e.g. "look^aftre", the
                        // format the submitted branch of loadData splits back apart.
                        StringBuilder answer = new StringBuilder();
                        for (int i = 0; i < answer_index.size(); i++) {
                            TextView textViewChild = (TextView)iflowlayout.getChildAt(answer_index.get(i));
                            if (i < answer_index.size() - 1) {
                                answer.append(textViewChild.getText().toString()).append("^");
                            } else {
                                answer.append(textViewChild.getText().toString());
                            }
                            // Grading is an exact, case-sensitive comparison of each slot with its
                            // expected word.
                            if (!textViewChild.getText().equals(both[i])) {
                                textViewChild.setTextColor(Color.RED);
                                ff= false;
                            }
                            else {
                                textViewChild.setTextColor(Color.parseColor("#4c8e2b"));
                            }
                        }
                        exercise.setSourceId(answer.toString());
                        if (ff) {
                            exercise.setVisible(true);
                            playRightAudio();

                        } else {
                            exercise.setVisible(false);
                            tish_tv.setVisibility(View.VISIBLE);
                            tish_tv.setText("【" + word.replace("^", "】【") + "】");
                            playErrorAudio();
                            // Wrong answers are reported to the server in one of two formats
                            // depending on myuser.oldUser; correct answers send nothing here.
                            if (myuser.oldUser) {
                                AsyncHttpPost.getInstance(null).grammar_operate_err(AppPrefs.getUserId(MyApplication.getInstance()), exercise.getAuthor(), exercise.getPrefix(), exercise.getSize(), exercise.getMark(), exercise.getCover());

                            } else {
                                // On this path visible was just set to false, so iftrue is "0"
                                // here.
                                String iftrue;
                                if (exercise.getVisible()) {
                                    iftrue = "1";
                                } else {
                                    iftrue = "0";
                                }
                                // Title "2" is sent as type "3" and "5" as "9"; any other title is
                                // sent unchanged.
                                String ttype = exercise.getTitle();
                                if (ttype.equals("2")) {
                                    ttype = "3";
                                } else if (ttype.equals("5")) {
                                    ttype = "9";
                                }

                                AsyncHttpPost.getInstance(null).DoError(exercise.getPrefix(), exercise.getCover(), ttype, iftrue, exercise.getSourceId());
                            }
                        }
                    }
                    else{
                        ToastUtil.showShort("还未完成！");
                    }
                }
            }
        });
    }
    @Override
    public void initImmersionBar() {
        // Leaves the status bar colour untransformed and turns off ImmersionBar's keyboard
        // handling for this screen.
        ImmersionBar.with(this).statusBarColorTransformEnable(false).keyboardEnable(false).init();
    }

    /**
     * Stores the list and uses check as the index of the chapter to show; position is not stored.
     * Must be called before initData reads these fields.
     */
    public void load(ArrayList<BookInfo.Chapter> exercises, int check, int position) {
        this.exercises=exercises;
        this.ex_index=check;
    }
}
