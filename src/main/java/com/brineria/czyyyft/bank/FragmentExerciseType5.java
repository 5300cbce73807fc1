/*
 * Shows one fill-in-the-blank item as a sentence with empty blanks and a grid of letter buttons
 * that the learner taps to spell each missing word, then grades the answer and saves it. load
 * picks the item, initData fetches it, and loadData parses the expected answer from getType(),
 * rewrites the title so each expected word gets its own "____" token, and builds both grids. The
 * item's visible flag marks it as submitted: loadData reads it to choose between an editable
 * layout and a read-only review that replays the saved answer from getLink(), and the submit
 * handler sets it. The handlers in setListener share word, both and answer_index with loadData, so
 * they need it to have run first.
 */
package com.brineria.czyyyft.bank;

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

@ContentView(R.layout.fragment_exercise13)
public class FragmentExerciseType5 extends BaseFragment {
    /**
     * Position in exercises of the item to show; it is set by load and read in initData.
     */
    private int ex_index;

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColorTransformEnable(false)
                .keyboardEnable(false)
                .init();
    }

    /**
     * Supplied by load; initData calls get on it, which throws if load has not run first.
     */
    private ArrayList<Item> exercises;
    private Item exercise;
    /**
     * word is the trimmed answer key from getType(). words holds its space-split tokens when the
     * key has a single blank group, and stays null when it has several.
     */
    private String word,words[];
    /**
     * One token array per caret-separated group of the answer key, with the text after any '/'
     * dropped; it stays null for a single group.
     */
    private ArrayList<String[]> wordss;
    private String[] both;
    /**
     * Child indexes in iflowlayout of the blank views, in blank order. loadData clears iflowlayout
     * and adds one child per title token, so a token's index in the title is also its child index.
     */
    private ArrayList<Integer> answer_index;
    @ViewInject(R.id.clear_bt)                      private Button clear_bt;
    /**
     * iflowlayout holds the sentence, one view per title token; flowlayout holds the letter
     * buttons.
     */
    @ViewInject(R.id.iflowlayout)                   private FlowLayout iflowlayout;
    @ViewInject(R.id.flowlayout)                    private FlowLayout flowlayout;
    @ViewInject(R.id.zh_tv)                         private TextView zh_tv;
    @ViewInject(R.id.word_ts_bt)                    private Button word_ts_bt;
    @ViewInject(R.id.submit_bt)                     private Button submit_bt;
    @ViewInject(R.id.tish_tv)                       private TextView tish_tv;

    /**
     * Only stores the list and the index; initData reads both, so this call must come first.
     */
    public void load(ArrayList<Item> exercises, int index, int fg_count){
        this.exercises = exercises;
        this.ex_index = index;
    }

    @Override
    protected void initData() {
        exercise = exercises.get(ex_index);
        // A null entry shows an error toast instead of building a layout.
        if(exercise!=null) {
            loadData();
        } else ToastUtil.showLong("数据错误！");
    }

    private void loadData() {
        iflowlayout.removeAllViews();
        flowlayout.removeAllViews();
        // The header comes from getIconUrl() when that is non-empty. Otherwise a title holding
        // "<br>" is split: the part before the first "<br>" goes to setImage, the part after it
        // (up to any next "<br>") becomes the title, and the header shows getIconUrl(). A non-null
        // getName() then overrides whichever text was set.
        if(exercise.getIconUrl() != null && !exercise.getIconUrl().equals("")) zh_tv.setText(exercise.getIconUrl());
        else if(exercise.getTitle().contains("<br>")) {
            exercise.setImage(exercise.getTitle().split("<br>")[0]);
            exercise.setTitle(exercise.getTitle().split("<br>", -1)[1]);
            zh_tv.setText(exercise.getIconUrl());
        }
        if(exercise.getName() != null) zh_tv.setText(exercise.getName());
        word = exercise.getType().trim();
        // A caret after the first character means several blank groups. In each group, text after
        // a '/' that is not its first character is dropped. For "is not^go/goes", wordss becomes
        // [["is","not"],["go"]].
        if(word.indexOf("^")>0){ //多个空格
            wordss = new ArrayList<>();
            for(int i=0;i<word.split("\\^").length;i++){
                if(word.split("\\^")[i].indexOf("/")>0){
                    wordss.add(word.split("\\^")[i].split("/")[0].split(" "));
                } else wordss.add(word.split("\\^")[i].split(" "));
            }
        } else{
            // "go/goes" becomes "go"; a key with no space gives a one-element words array.
            if(word.indexOf("/")>0) word = word.split("/")[0];
            if(word.indexOf(" ")>0) words = word.split(" ");
            else {
                words = new String[1];
                words[0] = word;
            }
        }
        // A nine-underscore marker is turned into the eight-underscore marker that the
        // replacements below search for.
        exercise.setTitle(exercise.getTitle().replaceAll("_________","________"));
        // Each expected word gets its own "____" token, so splitting the title on spaces yields
        // one blank per word. With words ["is","not"], "He ________ here" becomes "He ____ ____
        // here". A single group replaces every marker in the title.
        if(words!=null && wordss==null) {
            if(exercise.getTitle().contains("________")){
                String ___ = "";
                for(int i = 0; i < words.length; i++){
                    if(words.length>1){
                        if(i<words.length-1) ___ += "____ ";
                        else ___ += "____";
                    } else ___ += "____";
                }
                exercise.setTitle(exercise.getTitle().replace("________",___));
            }
        }
        else {
            // Group j fills the next remaining marker through replaceFirst. Markers beyond the
            // last group stay as "________", which still contains "____" and so still becomes one
            // blank token.
            for(int j=0;j<wordss.size();j++){
                if(exercise.getTitle().contains("________")){
                    String ___ = "";
                    for(int i = 0; i < wordss.get(j).length; i++){
                        if(wordss.get(j).length>1){
                            if(i<wordss.get(j).length-1) ___ += "____ ";
                            else ___ += "____";
                        } else ___ += "____";
                    }
                    exercise.setTitle(exercise.getTitle().replaceFirst("________",___));
                }
            }
        }
        // Punctuation glued to a blank is split off into its own word token, so it is not
        // swallowed into the blank.
        exercise.setTitle(exercise.getTitle().replace("____,","____ ,").replace("____.","____ .").replace("____?","____ ?").replace("____!","____ !"));
        List<String> letterArray = new ArrayList<>();
        // Tokens of the rewritten title. Any token containing "____" counts as a blank, including
        // one with an unhandled suffix such as "____;".
        final String[] sw = exercise.getTitle().split(" ");
        // both flattens the expected words in blank order, and both[k] is the target text of the
        // k-th blank. For the answer "is not^go/goes", both is ["is","not","go"]. Every handler
        // indexes both and answer_index with the same k; answer_index takes no more blanks than
        // both has words.
        if(words!=null && wordss==null) both = words;
        else {
            int count = 0;
            for(int j=0;j<wordss.size();j++){
                    count += wordss.get(j).length;
            }
            both = new String[count];
            // count is reused here as the write position into both.
            count = 0;
            for(int j=0;j<wordss.size();j++){
                for(int k=0;k<wordss.get(j).length;k++){
                    both[count] = wordss.get(j)[k];
                    count++;
                }
            }
        }
        // Filled while the sentence is built, one entry per blank token, up to both.length
        // entries.
        answer_index = new ArrayList<>();
        // An unsubmitted item gets an editable layout; a submitted one gets the read-only review
        // in the else branch.
        if(!exercise.isVisible()){
            if(sw.length>0){
                for(int i=0;i<sw.length;i++){
                    if(!sw[i].contains("____")){
                        final TextView tv = new TextView(getContext());
                        tv.setHeight(DensityUtil.dip2px(38));
                        tv.setTextSize(DensityUtil.dip2px(7));
                        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 10, 0);
                        tv.setLayoutParams(params);
                        tv.setPadding(0,0,0, 5);
                        tv.setMinWidth(DensityUtil.dip2px(20));
                        // The tag is the token's index in sw, which is also its child index.
                        tv.setTag(i);
                        tv.setText(sw[i]);
                        iflowlayout.addView(tv);
                    } else {
                        // A blank past the expected words takes no letters and is not graded.
                        if (answer_index.size() < both.length)
                            answer_index.add(i);
                        // Blank view: it starts empty in green, and letter taps fill it.
                        final TextView xxText = new TextView(getContext());
                        xxText.setTextColor(Color.parseColor("#4c8e2b"));
                        xxText.setHeight(DensityUtil.dip2px(40));
                        xxText.setTextSize(DensityUtil.dip2px(8));
                        xxText.setMinWidth(DensityUtil.dip2px(38));
                        xxText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 10, 0);
                        xxText.setLayoutParams(params);
                        xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
                        xxText.setPadding(0, 0, 0, 5);
                        xxText.setMinHeight(DensityUtil.dip2px(40));
                        xxText.setTag(i);
                        xxText.setText("");
                        // Tapping a filled blank clears it completely and restores the green
                        // color; after submission the tap does nothing.
                        xxText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!exercise.isVisible()){
                                    if(xxText.getText().length() > 0){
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
            // The letter pool holds each distinct character of the untrimmed answer key except
            // spaces and carets, so any '/' and the characters of the alternatives after it are
            // included.
            for(int j=0;j<exercise.getType().length();j++){
                if(!letterArray.contains(exercise.getType().substring(j,j+1)) && !exercise.getType().startsWith(" ",j) && !exercise.getType().startsWith("^",j)){
                    letterArray.add(exercise.getType().substring(j,j+1));
                }
            }
            List<String> letterList = new ArrayList<>(letterArray);
            // A pool of up to 10 entries is padded with unused alphabet letters, in alphabet
            // order, until it has 10; a pool of 11 to 15 is padded to 15; a larger pool is left as
            // it is. For "is not", the pool i,s,n,o,t gains a,b,c,d,e and sorts to a b c d e i n o
            // s t.
            if(letterArray.size()<=10){
                for(int i=0;i<"abcdefghijklmnopqrstuvwxyz".length();i++){
                    if(!letterList.contains("abcdefghijklmnopqrstuvwxyz".substring(i,i+1))){
                        if(letterList.size()>=10) break;
                        letterList.add("abcdefghijklmnopqrstuvwxyz".substring(i,i+1));
                    }
                }
            } else if(letterArray.size()<=15){
                for(int i=0;i<"abcdefghijklmnopqrstuvwxyz".length();i++){
                    if(!letterList.contains("abcdefghijklmnopqrstuvwxyz".substring(i,i+1))){
                        if(letterList.size()>=15) break;
                        letterList.add("abcdefghijklmnopqrstuvwxyz".substring(i,i+1));
                    }
                }
            }
            String[] letters = letterList.toArray(new String[0]);
            // Sorting uses String order, so the buttons do not follow the order of the letters in
            // the answer.
            Arrays.sort(letters);
            for(int i=0;i<letters.length;i++){
                final TextView btText = new TextView(getContext());
                btText.setTag(i);
                btText.setTextColor(Color.parseColor("#000000"));
                btText.setHeight(DensityUtil.dip2px(40));
                btText.setTextSize(DensityUtil.dip2px(8));
                btText.setText(letters[i]);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(DensityUtil.dip2px(5),DensityUtil.dip2px(5),DensityUtil.dip2px(5),DensityUtil.dip2px(5));
                btText.setLayoutParams(params);
                btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                btText.setGravity(Gravity.CENTER);
                btText.setMinWidth(DensityUtil.dip2px(44));
                btText.setMinHeight(DensityUtil.dip2px(40));
                btText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!exercise.isVisible()){
                            // A tap appends the letter to the first blank, in blank order, whose
                            // text is shorter than its expected word, so blanks fill left to right
                            // and full ones are skipped. With both ["is","not"] and the first
                            // blank holding "is", tapping n fills the second blank. When every
                            // blank is full, the tap does nothing, so no blank can exceed its
                            // expected length.
                            for(int k=0;k<answer_index.size();k++){
                                final TextView answerTV = (TextView) iflowlayout.getChildAt(answer_index.get(k));
                                if(answerTV.getText().length()<both[k].length()){
                                    if(k != (answer_index.size()-1) || (both[k].length()-answerTV.getText().length()) != 1){
                                        if(answerTV.getText() != null && answerTV.getText().length()>0 )
                                            answerTV.setText(answerTV.getText().toString() + btText.getText().toString());
                                        else answerTV.setText(btText.getText().toString());
                                        break;
                                    } else {
                                        if(answerTV.getText() != null && answerTV.getText().length()>0 )
                                            answerTV.setText(answerTV.getText().toString() + btText.getText().toString());
                                        else answerTV.setText(btText.getText().toString());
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
            // Review mode shows the hint at once, with each group in brackets. In the multi-group
            // case word still holds any '/' alternatives, so "is not^go/goes" shows as "【is
            // not】【go/goes】"; a single group has already lost them.
            tish_tv.setText("【"+word.replace("^","】【")+"】");
            tish_tv.setVisibility(View.VISIBLE);
            // The saved answer, one caret-separated part per blank, as written by the submit
            // handler; it needs at least as many parts as answer_index has entries, or the replay
            // below throws.
            final String[] user_answers = exercise.getLink().split("\\^");
            if (sw.length > 0) {
                for (int i = 0; i < sw.length; i++) {
                    if (!sw[i].contains("____")) {
                        final TextView tv = new TextView(getContext());
                        tv.setHeight(DensityUtil.dip2px(40));
                        tv.setTextSize(DensityUtil.dip2px(8));
                        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 10, 0);
                        tv.setLayoutParams(params);
                        tv.setPadding(0, 0, 0, 5);
                        tv.setMinWidth(DensityUtil.dip2px(20));
                        tv.setTag(i);
                        tv.setText(sw[i]);
                        iflowlayout.addView(tv);
                    } else {
                        // A blank past the expected words takes no letters and is not graded.
                        if (answer_index.size() < both.length)
                            answer_index.add(i);
                        // Same blank look as the editable layout, but with no click handler, so it
                        // cannot be cleared.
                        TextView tv_xx = new TextView(getContext());
                        tv_xx.setTextColor(Color.parseColor("#4c8e2b"));
                        tv_xx.setHeight(DensityUtil.dip2px(40));
                        tv_xx.setTextSize(DensityUtil.dip2px(8));
                        tv_xx.setMinWidth(DensityUtil.dip2px(40));
                        tv_xx.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 10, 0);
                        tv_xx.setLayoutParams(params);
                        tv_xx.setBackgroundResource(R.mipmap.word_line_bg_03);
                        tv_xx.setPadding(0, 0, 0, 5);
                        tv_xx.setMinHeight(DensityUtil.dip2px(40));
                        tv_xx.setTag(i);
                        tv_xx.setText("");
                        iflowlayout.addView(tv_xx);
                    }
                }
                // Replays each saved part into its blank: green when it equals the expected word,
                // red otherwise.
                for (int i = 0; i < answer_index.size(); i++) {
                    TextView iText = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                    iText.setText(user_answers[i]);
                    if (iText.getText().equals(both[i])) {
                        iText.setTextColor(Color.parseColor("#4c8e2b"));
                    } else iText.setTextColor(Color.RED);
                }
            }
            // Same letter pool as the editable layout, shown without click handlers, so it cannot
            // change the answer.
            for (int j = 0; j < exercise.getType().length(); j++) {
                if (!letterArray.contains(exercise.getType().substring(j, j + 1)) && !exercise.getType().startsWith(" ", j) && !exercise.getType().startsWith("^", j)) {
                    letterArray.add(exercise.getType().substring(j, j + 1));
                }
            }
            List<String> letterList = new ArrayList<>(letterArray);
            if (letterArray.size() <= 10) {
                for (int i = 0; i < "abcdefghijklmnopqrstuvwxyz".length(); i++) {
                    if (!letterList.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (letterList.size() >= 10) break;
                        letterList.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                    }
                }
            } else if (letterArray.size() <= 15) {
                for (int i = 0; i < "abcdefghijklmnopqrstuvwxyz".length(); i++) {
                    if (!letterList.contains("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1))) {
                        if (letterList.size() >= 15) break;
                        letterList.add("abcdefghijklmnopqrstuvwxyz".substring(i, i + 1));
                    }
                }
            }
            String[] letters = letterList.toArray(new String[0]);
            Arrays.sort(letters);
            for (int i = 0; i < letters.length; i++) {
                TextView btText = new TextView(getContext());
                btText.setTag(i);
                btText.setTextColor(Color.parseColor("#000000"));
                btText.setHeight(DensityUtil.dip2px(40));
                btText.setTextSize(DensityUtil.dip2px(8));
                btText.setText(letters[i]);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5));
                btText.setLayoutParams(params);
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
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before submission, clears every blank and restores the green color; after
                // submission it only shows a toast.
                if(!exercise.isVisible()){
                    for(int i=0;i < answer_index.size() && iflowlayout != null;i++){
                        if(iflowlayout.getChildAt(i)!=null){
                            TextView answerTV = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                            answerTV.setText("");
                            answerTV.setTextColor(Color.parseColor("#4c8e2b"));
                        }
                    }
                } else ToastUtil.showShort("已提交不可修改！");
            }
        });
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the bracketed hint for 3000 ms. The no-argument Handler posts to the
                // looper of the thread that creates it, here the click thread.
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText("【"+word.replace("^","】【")+"】");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A submitted exercise keeps its hint shown.
                        if (!exercise.isVisible())
                            tish_tv.setVisibility(View.GONE);
                    }
                },3000);
            }
        });
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A submitted item ignores further taps, so an answer is graded and saved only
                // once.
                if(!exercise.isVisible()){
                    boolean ss = true;
                    // Every blank must hold at least as many characters as its expected word.
                    // Letter taps stop at that length, so this means every blank is full;
                    // otherwise a toast shows and nothing is saved.
                    for(int i=0;i<answer_index.size();i++){
                        final TextView answerTV = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                        if(answerTV.getText().length() < both[i].length()) {
                            ss = false;
                            break;
                        }
                    }
                    if(ss){
                        // The item is marked submitted before grading, so the edit handlers stop
                        // and a later loadData shows the review layout.
                        exercise.setVisible(true);
                        boolean s = true;
                        // The answers are joined with '^', one part per blank: blanks holding
                        // "is", "not" and "go" give "is^not^go". The review layout splits on '^'
                        // and reads the parts by blank index.
                        StringBuilder u_a = new StringBuilder();
                        for(int i=0;i<answer_index.size();i++){
                            final TextView answerTV = (TextView) iflowlayout.getChildAt(answer_index.get(i));
                            if(i<answer_index.size()-1) u_a.append(answerTV.getText().toString()).append("^");
                            else u_a.append(answerTV.getText().toString());
                            if(answerTV.getText().equals(both[i])){
                                answerTV.setTextColor(Color.parseColor("#4c8e2b"));
                            } else {
                                answerTV.setTextColor(Color.RED);
                                s = false;
                            }
                        }
                        // Stored on the item so the review layout can replay it.
                        exercise.setLink(u_a.toString());
                        // setEnabled records whether every blank matched its expected word. True
                        // plays the right-answer sound; false shows the hint, plays the error
                        // sound and, when myuser.oldUser is set, posts the user id and several
                        // item fields through grammar_operate_err.
                        if(s) {
                            exercise.setEnabled(true);
                            playRightAudio();
                        }
                        else {
                            exercise.setEnabled(false);
                            tish_tv.setVisibility(View.VISIBLE);
                            tish_tv.setText("【"+word.replace("^","】【")+"】");
                            playErrorAudio();
                            if (myuser.oldUser) {
                                AsyncHttpPost.getInstance(null).grammar_operate_err(AppPrefs.getUserId(MyApplication.getInstance()),
                                        exercise.getCode(), exercise.getOwner(), exercise.getLabel(),
                                        exercise.getSummary(),
                                        exercise.getStatusText());
                            }

                        }
                    } else {
                        ToastUtil.showShort("还未完成！");
                    }
                }
            }
        });

    }
}
