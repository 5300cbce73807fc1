/*
 * Runs one fill-in-the-blank exercise: the hint text is split into expected answer pieces, one
 * empty blank is shown per piece, and a sorted, de-duplicated pool of option buttons fills the
 * blanks. load must supply the exercise list and index before initData builds the views, and
 * setListener wires the hint, clear and submit buttons. Those handlers share the options array,
 * the ifWriteList flags and the blanks in iflowlayout, all kept at matching indexes. Submitting
 * saves the entered answers into the chapter, which later makes initData show a read-only,
 * coloured result instead of editable blanks.
 */
package app.exercise.fillblank;

import org.xutils.common.util.DensityUtil;
import android.graphics.Color;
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
import app.book.model.BookInfo;
import app.network.api.ServerApi;
import app.core.feature.ui.ToastUtil;
import app.device.AppPrefs;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.fragment_exercise10)
public class WordFillFragment extends BaseFragment {
    /**
     * Whole exercise list and the position of this fragment's entry in it; both are set only by
     * load.
     */
    private ArrayList<BookInfo.Chapter> exercises;
    private int ex_index;
    private BookInfo.Chapter exercise;
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;
    /**
     * Expected answer piece for each blank, in order, derived from tishi in initData.
     */
    private String[] options;
    /**
     * One flag per blank, true once that blank holds an option; index i matches child i of
     * iflowlayout.
     */
    private List<Boolean> ifWriteList;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.submit_bt)
    private Button submit_bt;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    /**
     * Hint text with every "^" turned into a space; it is shown as the hint and is also the source
     * of options.
     */
    private String tishi;


    @Override
    public void initData() {
        // exercises is null until load has run, so load must come first.
        exercise = exercises.get(ex_index);

        zh_tv.setText(exercise.getPath());

        tishi = exercise.getUrl();
        tishi = tishi.replace("^", " ");
        // words separated by spaces, otherwise one option per character
        if (tishi.contains(" ")){
            options = tishi.split(" ");
        }else{
            options = new String[tishi.length()];
            for (int i = 0; i < tishi.length(); i++) {
                options[i] = tishi.substring(i,i+1);
            }
        }


        // Rebuilt on every initData call, so flags never carry over from an earlier build.
        ifWriteList = new ArrayList<Boolean>();

        // Distinct option values in first-seen order, later sorted to form the button pool.
        final List<String> optionsLi = new ArrayList<>();

        // not yet submitted: empty blanks plus selectable options
        if (!exercise.getChecked()) {
            // Adds blanks to iflowlayout in index order; the index-based lookups in the click
            // handlers and in submit depend on that order.
            for (int i = 0; i < options.length; i++) {
                ifWriteList.add(i, false);
                final TextView tv = new TextView(getActivity());
                tv.setTextColor(getResources().getColor(R.color.exercisetextColor));
                tv.setHeight(DensityUtil.dip2px(38));
                tv.setTextSize(DensityUtil.dip2px(8));
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5,0,5,0);
                tv.setLayoutParams(layoutParams);
                tv.setBackgroundResource(R.mipmap.word_line_bg_03);
                tv.setPadding(0,0,0,5);
                tv.setMinHeight(DensityUtil.dip2px(38));
                tv.setTag(i);
                // Two spaces mark an empty blank; clear_bt resets blanks to the same placeholder.
                tv.setText("  ");
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a filled blank on an unsubmitted exercise empties it and clears
                        // its flag, so the next option tap can fill it again.
                        if (!exercise.getChecked()){
                            if (tv.getText().length()>0){
                                tv.setText("  ");
                                tv.setTextColor(getResources().getColor(R.color.exercisetextColor));
                                ifWriteList.set((int) tv.getTag(),false);
                            }
                        }
                    }
                });
                iflowlayout.addView(tv);

                // Duplicates collapse into one button; that button can be tapped again to fill
                // each blank that needs it.
                if (!optionsLi.contains(options[i])){
                    optionsLi.add(options[i]);
                }
            }

            String[] optionsClear2 = optionsLi.toArray(new String[0]);
            // Natural String order, so the buttons follow alphabetical order rather than answer
            // order; for "cat" the pool is "a", "c", "t".
            Arrays.sort(optionsClear2);
            for (int i1 = 0; i1 < optionsClear2.length; i1++) {
                final TextView tvop = new TextView(getContext());
                tvop.setTag(i1);
                int back = R.drawable.word_yellow_op_bt_selector;
                tvop.setTextColor(Color.parseColor("#000000"));
                tvop.setHeight(DensityUtil.dip2px(38));
                tvop.setTextSize(DensityUtil.dip2px(6));
                tvop.setText(optionsClear2[i1]);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(DensityUtil.dip2px(4),DensityUtil.dip2px(4),DensityUtil.dip2px(4),DensityUtil.dip2px(4));
                tvop.setLayoutParams(layoutParams1);
                tvop.setBackgroundResource(back);
                tvop.setGravity(Gravity.CENTER);
                tvop.setMinWidth(DensityUtil.dip2px(38));
                tvop.setMinHeight(DensityUtil.dip2px(38));
                tvop.setPadding(DensityUtil.dip2px(4),0,DensityUtil.dip2px(4),0);
                // fills the first empty blank with this option
                tvop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!exercise.getChecked()){
                            // Scans from index 0, so each tap fills the lowest-numbered empty
                            // blank; once every flag is true the tap changes nothing.
                            for (int i = 0; i < ifWriteList.size(); i++) {
                                if (!ifWriteList.get(i)){
                                    TextView tvdes = (TextView) iflowlayout.getChildAt(i);
                                    tvdes.setText(tvop.getText());
                                    ifWriteList.set(i,true);
                                    break;
                                }
                            }
                        }
                    }
                });
                flowlayout.addView(tvop);
            }
        }else{
            // already submitted: show the saved answers marked right or wrong
            tish_tv.setText(tishi);
            tish_tv.setVisibility(View.VISIBLE);
            // Saved answers are the "^"-joined blank texts written by submit, e.g. "c^a^t"; the
            // array needs at least one entry per option, or indexing below goes past its end.
            String[] currenOptionts = exercise.getSourceId().split("\\^");
            for (int i = 0; i < options.length; i++) {
                final TextView tv = new TextView(getActivity());
                tv.setTextColor(getResources().getColor(R.color.exercisetextColor));
                tv.setHeight(DensityUtil.dip2px(38));
                tv.setTextSize(DensityUtil.dip2px(8));
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5,0,5,0);
                tv.setLayoutParams(layoutParams);
                tv.setBackgroundResource(R.mipmap.word_line_bg_03);
                tv.setPadding(0,0,0,5);
                tv.setMinHeight(DensityUtil.dip2px(38));
                tv.setTag(i);
                tv.setText(currenOptionts[i]);
                // Each saved entry is compared with the expected piece at the same index: green if
                // equal, red otherwise.
                if (currenOptionts[i].equals(options[i])){
                    tv.setTextColor(getResources().getColor(R.color.truegreen));
                }else{
                    tv.setTextColor(getResources().getColor(R.color.truered));
                }
                iflowlayout.addView(tv);

                if (!optionsLi.contains(options[i])){
                    optionsLi.add(options[i]);
                }
            }
            String[] optionsClear2 = optionsLi.toArray(new String[0]);
            Arrays.sort(optionsClear2);
            // Same sorted pool as the editable branch, but with no click listener and a wider
            // minimum width, so it only displays the options.
            for (int i1 = 0; i1 < optionsClear2.length; i1++) {
                final TextView tvop = new TextView(getContext());
                tvop.setTag(i1);
                int back = R.drawable.word_yellow_op_bt_selector;
                tvop.setTextColor(Color.parseColor("#000000"));
                tvop.setHeight(DensityUtil.dip2px(38));
                tvop.setTextSize(DensityUtil.dip2px(6));
                tvop.setText(optionsClear2[i1]);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(DensityUtil.dip2px(4),DensityUtil.dip2px(4),DensityUtil.dip2px(4),DensityUtil.dip2px(4));
                tvop.setLayoutParams(layoutParams1);
                tvop.setBackgroundResource(back);
                tvop.setGravity(Gravity.CENTER);
                tvop.setMinWidth(DensityUtil.dip2px(50));
                tvop.setMinHeight(DensityUtil.dip2px(38));
                tvop.setPadding(DensityUtil.dip2px(4),0,DensityUtil.dip2px(4),0);
                flowlayout.addView(tvop);
            }
        }
    }

    @Override
    public void initImmersionBar() {
        // Configures the status and navigation bars for this fragment: light status bar text and,
        // via the existing note, light navigation icons.
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarDarkFont(false);
        //底部导航栏图标变白
        bar.navigationBarDarkIcon(false);
        bar.init();
    }

    /**
     * Only stores the list and index; initData reads them later to pick and render the exercise.
     */
    public void load(ArrayList<BookInfo.Chapter> exercises, int ex_index, int chapterPos) {
        this.exercises = exercises;
        this.ex_index = ex_index;
    }

    @Override
    public void setListener() {
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the hint at once and queues a hide 3000 ms later on the main thread.
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(tishi);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // A submitted exercise keeps its hint shown.
                        if (!exercise.getChecked())
                            tish_tv.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loops over options.length, which equals the number of blanks and flags, so every
                // blank returns to the empty placeholder and default colour.
                if (!exercise.getChecked()){
                    for (int i = 0; i < options.length; i++) {
                        ifWriteList.set(i,false);
                        TextView textView = (TextView) iflowlayout.getChildAt(i);
                        textView.setText("  ");
                        textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                    }
                }else{
                    ToastUtil.showToast("已提交不可修改！");
                }
            }
        });
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!exercise.getChecked()){
                    boolean allfalg = true;
                    // Submission needs every blank filled; one false flag stops the check and
                    // shows a toast instead.
                    for (int i = 0; i < ifWriteList.size(); i++) {
                        if (!ifWriteList.get(i)){
                            allfalg = false;
                            break;
                        }
                    }
                    if (allfalg) {
                        // Marked checked before grading, so later taps on blanks, options and
                        // clear see a submitted exercise and stop editing.
                        exercise.setChecked(true);
                        boolean isright = true;
                        StringBuilder sb = new StringBuilder();
                        for (int k = 0; k < options.length; k++) {

                            TextView tv = (TextView) iflowlayout.getChildAt(k);
                            // Joins blank texts with "^" and no trailing separator, e.g. three
                            // blanks "c", "a", "t" give "c^a^t", the format initData splits when
                            // it reopens a checked exercise.
                            if (k < options.length - 1) {
                                sb.append(tv.getText().toString()).append("^");
                            } else {
                                sb.append(tv.getText().toString());
                            }
                            // Colours each blank green or red and clears isright on any mismatch;
                            // the loop still visits every blank, so all colours get set.
                            if (!tv.getText().equals(options[k])) {
                                tv.setTextColor(getResources().getColor(R.color.truered));
                                isright = false;
                            }else{
                                tv.setTextColor(getResources().getColor(R.color.truegreen));
                            }
                        }
                        exercise.setSourceId(sb.toString());
                        // setVisible records the overall result on the chapter: true only when
                        // every blank matched.
                        if (isright){
                            exercise.setVisible(true);
                            playRightAudio();
                        }else{
                            exercise.setVisible(false);
                            playErrorAudio();
                            // Only when myuser.autoScroll is set, a wrong answer is sent to
                            // ServerApi.addErrorGrammar with the stored user id and several of the
                            // chapter's fields.
                            if (myuser.autoScroll){
                                ServerApi.getInstance(null).addErrorGrammar(AppPrefs.getUserId(MyApplication.getAppContext()),exercise.getAuthor(),exercise.getPrefix(),exercise.getSize(),exercise.getMark(),exercise.getCover());
                            }
                        }
                        // After submission the hint stays visible, since the delayed hide in the
                        // hint button skips checked exercises.
                        tish_tv.setText(tishi);
                        tish_tv.setVisibility(View.VISIBLE);
                    }else {
                        ToastUtil.showToast("还未完成！");
                    }
                }
            }
        });
    }

}
