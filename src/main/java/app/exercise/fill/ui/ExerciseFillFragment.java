/*
 * Shows one fill-in-the-blank exercise. The answer text is cut into tokens; one empty blank per
 * token goes into iflowlayout, and one tile per distinct token, sorted, goes into flowlayout. load
 * must run before initData, because initData reads the list and index that load stores. Tapping a
 * tile writes it into the first empty blank, tapping a blank empties it, and ifWriteList tracks
 * which blanks hold a tile. On submit the blanks are joined with "^" into the exercise's source id
 * and scored; when initData later sees a checked exercise, it splits that string back to redraw
 * the graded answer.
 */
package app.exercise.fill.ui;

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
import app.book.model.BookInfo.Chapter;
import app.device.AppPrefs;
import app.core.feature.ui.ToastUtil;
import app.network.api.ServerApi;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.fragment_exercise10)
public class ExerciseFillFragment extends BaseFragment {

    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;

    @ViewInject(R.id.submit_bt)
    private Button submit_bt;

    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;

    /**
     * Position of the shown exercise in exercises, set by load.
     */
    private int ex_index;
    private Chapter exercise;
    private ArrayList<Chapter> exercises;
    /**
     * Tokens of the answer in order; blank i of iflowlayout is graded against options[i].
     */
    private String[] options;
    /**
     * Entry i is true while blank i holds a tile; it gets options.length entries, built only in
     * the unchecked branch of initData.
     */
    private List<Boolean> ifWriteList;
    /**
     * Answer text with "^" turned into spaces, shown as the hint.
     */
    private String tishi;


    /**
     * Only stores the list and the index; lastWordFlag is not read. initData calls get on the
     * stored list, so this has to run first.
     */
    public void load(ArrayList<Chapter> exercisesind, int index, int lastWordFlag) {
        this.exercises=exercisesind;
        ex_index=index;
    }

    @Override
    public void initData() {
        exercise =exercises.get(ex_index);
        zh_tv.setText(exercise.getPath());

        tishi=exercise.getUrl();

        tishi=tishi.replace("^", " ");

        if(tishi.contains(" ")) {
            options = tishi.split(" ");

        }else {
            //无空格时按单字拆分
            options = new String[tishi.length()];
            // Example: "你好", with no "^" or space, gives options {"你", "好"}.
            for (int i = 0; i < tishi.length(); i++) {
                options[i] = tishi.substring(i, i+1);
            }
        }

        ifWriteList=new ArrayList<Boolean>();

        // Distinct tokens in first-seen order, so a repeated token gets one tile that can be
        // tapped more than once.
        List<String> keyList=new ArrayList<>();

        // An unchecked exercise gets clickable blanks and tiles; a checked one is drawn read-only
        // with its saved answer graded.
        if(!exercise.getChecked()) {

            for (int i = 0; i < options.length; i++) {
                ifWriteList.add(i, false);

                TextView textView = new TextView(getActivity());
                textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                textView.setHeight(DensityUtil.dip2px(38));
                textView.setTextSize(DensityUtil.dip2px(8));
                textView.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);

                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setMargins(5, 0, 5, 0);
                textView.setLayoutParams(layout);
                textView.setBackgroundResource(R.mipmap.word_line_bg_03);
                textView.setPadding(0, 0, 0, 5);
                textView.setMinHeight(DensityUtil.dip2px(38));
                // The tag holds the blank's index so the click handler can clear the matching
                // ifWriteList slot.
                textView.setTag(i);
                // Two spaces mark an empty blank. The handler below tests length > 0, which this
                // placeholder also passes, so tapping any blank resets it.
                textView.setText("  ");
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Once the exercise is submitted, blanks ignore taps.
                        if (!exercise.getChecked()) {
                            if (textView.getText().length() > 0) {
                                textView.setText("  ");
                                textView.setTextColor(ExerciseFillFragment.this.getResources().getColor(R.color.exercisetextColor));
                                ifWriteList.set((Integer) textView.getTag(), false);
                            }
                        }
                    }
                });
                // Blanks are added in token order, so child i is blank i; the tile, clear and
                // submit handlers all rely on that match.
                iflowlayout.addView(textView);

                if(!keyList.contains(options[i]))
                keyList.add(options[i]);

            }

            // Sorting hides the answer order; Arrays.sort orders the Strings by their natural
            // compareTo order, char by char.
            String[] temp = keyList.toArray(new String[]{});
            Arrays.sort(temp);
            for (int i = 0; i < temp.length; i++) {
                TextView textView = new TextView(getContext());
                textView.setTag(i);
                textView.setTextColor(Color.parseColor("#000000"));
                textView.setHeight(DensityUtil.dip2px(38));
                textView.setTextSize(DensityUtil.dip2px(6));
                textView.setText(temp[i]);

                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setMargins(DensityUtil.dip2px(4),
                        DensityUtil.dip2px(4),
                        DensityUtil.dip2px(4),
                        DensityUtil.dip2px(4));

                textView.setLayoutParams(layout);
                textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(DensityUtil.dip2px(50));
                textView.setMinHeight(DensityUtil.dip2px(38));
                textView.setPadding(DensityUtil.dip2px(4), 0,
                        DensityUtil.dip2px(4), 0);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!exercise.getChecked()) {
                            // Fills the lowest-numbered empty blank, so tiles fill left to right
                            // and a blank emptied earlier is refilled before later ones. When
                            // every blank is full, the tap does nothing.
                            for (int i = 0; i < ifWriteList.size(); i++) {
                                if (!ifWriteList.get(i)) {
                                    ((TextView) iflowlayout.getChildAt(i)).setText(textView.getText());
                                    ifWriteList.set(i, true);
                                    break;
                                }
                            }
                        }
                    }
                });
                flowlayout.addView(textView);
            }
        }else{
            // A checked exercise shows the correct answer straight away.
            tish_tv.setText(tishi);
            tish_tv.setVisibility(View.VISIBLE);
            // getSourceId holds the answers the submit handler saved, joined by "^". Piece i goes
            // into blank i, so the loop needs at least options.length pieces.
            String[] sources =exercise.getSourceId().split("\\^");
            for (int i = 0; i < options.length; i++) {
                TextView textView = new TextView(getActivity());
                textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                textView.setHeight(DensityUtil.dip2px(38));
                textView.setTextSize(DensityUtil.dip2px(8));
                textView.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setMargins(5, 0, 5, 0);
                textView.setLayoutParams(layout);
                textView.setBackgroundResource(R.mipmap.word_line_bg_03);
                textView.setPadding(0, 0, 0, 5);
                textView.setMinHeight(DensityUtil.dip2px(38));
                textView.setTag(i);
                textView.setText(sources[i]);
                // Green when the saved piece equals the token at the same position, red otherwise.
                if(sources[i].equals(options[i])){
                    textView.setTextColor(getResources().getColor(R.color.truegreen));
                }else{
                    textView.setTextColor(getResources().getColor(R.color.truered));
                }
                iflowlayout.addView(textView);
                if(!keyList.contains(options[i]))
                    keyList.add(options[i]);

            }

            String[] temp = keyList.toArray(new String[]{});
            Arrays.sort(temp);
            // Same sorted tiles as in the unchecked branch, but without click listeners, so they
            // are display only.
            for (int i = 0; i < temp.length; i++) {
                TextView textView = new TextView(getContext());
                textView.setTag(i);
                textView.setTextColor(Color.parseColor("#000000"));
                textView.setHeight(DensityUtil.dip2px(38));
                textView.setTextSize(DensityUtil.dip2px(6));
                textView.setText(temp[i]);

                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setMargins(DensityUtil.dip2px(4), DensityUtil.dip2px(4), DensityUtil.dip2px(4), DensityUtil.dip2px(4));
                textView.setLayoutParams(layout);
                textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(DensityUtil.dip2px(38));
                textView.setMinHeight(DensityUtil.dip2px(38));
                textView.setPadding(DensityUtil.dip2px(4), 0, DensityUtil.dip2px(4), 0);
                flowlayout.addView(textView);
            }

        }
    }

    @Override
    public void setListener() {
       word_ts_bt.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               tish_tv.setVisibility(View.VISIBLE);
               tish_tv.setText(tishi);
               // A Handler built without a Looper uses the calling thread's looper; this click
               // runs on the main thread, so the delayed hide also runs there.
               Handler handler=new Handler();
               handler.postDelayed(new Runnable(){public void run(){
                       // A submitted exercise keeps its answer shown.
                       if (!exercise.getChecked())
                           tish_tv.setVisibility(View.GONE);
               }}, 3000);//三秒后隐藏提示
           }
       });
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!exercise.getChecked()) {
                    // Resets every blank to the two-space placeholder, restores its default colour
                    // and marks every slot empty.
                    for(int i=0;i<options.length;i++){
                        ifWriteList.set(i,false);
                        TextView textView=(TextView)iflowlayout.getChildAt(i);
                        textView.setText("  ");
                        textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                    }
                }else{
                    // After submission the answer cannot be cleared; the toast says so instead.
                    ToastUtil.show("已提交不可修改！");
                }
            }
        });
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!exercise.getChecked()) {
                    boolean full = true;
                    // Submission needs every blank filled; one empty slot shows the "not finished"
                    // toast below.
                    for (int i = 0; i < ifWriteList.size(); i++) {
                        if (!ifWriteList.get(i)) {
                            full = false;
                            break;
                        }
                    }

                    if (full) {
                        // Marked checked before scoring, so from here on the blank, tile, clear
                        // and submit handlers ignore further taps.
                        exercise.setChecked(true);
                        boolean m=true;
                        StringBuilder temp=new StringBuilder();
                        // Joins the blanks with "^" between them and none after the last. Example:
                        // blanks "I", "am", "here" give "I^am^here".
                        for (int i = 0; i < options.length; i++) {
                            TextView textView = (TextView) iflowlayout.getChildAt(i);
                            String tp="";
                            if(i<options.length-1)
                                tp="^";
                            temp.append(textView.getText().toString()+tp) ;
                            // m stays true only if every blank matches its token; each blank is
                            // coloured green or red as it is checked.
                            if(!textView.getText().equals(options[i])) {

                                    textView.setTextColor(getResources().getColor(R.color.truered));


                                m = false;
                            }else
                            textView.setTextColor(getResources().getColor(R.color.truegreen));
                        }
                        // Saved so that initData's checked branch can split it and redraw this
                        // answer later.
                        exercise.setSourceId(temp.toString());
                        if(m) {
                            // The visible flag records whether the whole answer was right; it is
                            // followed by the right or wrong sound.
                            exercise.setVisible(true);
                            playRightAudio();
                        }else {
                            exercise.setVisible(false);


                            playErrorAudio();
                            // A wrong answer is reported through saveWrongAnswer when myuser.oldUser
                            // is set, otherwise through addError.
                            if(myuser.oldUser) {
                                ServerApi.getInstance(null).addErrorGrammar(AppPrefs.getUserId(MyApplication.getInstance()),exercise.getAuthor(),
                                        exercise.getPrefix(),exercise.getSize(),exercise.getMark(), exercise.getCover());
                            }else{
                                String myVisible = "0";
                                if (exercise.getVisible())
                                    myVisible = "1";

                                String structure = exercise.getTitle();
                                // Maps title codes before sending: "2" is sent as "3" and "5" as
                                // "9", and any other value, such as "4", is sent unchanged.
                                if (structure.equals("2")) {
                                    structure = "3";
                                } else if (structure.equals("5")) {
                                    structure = "9";
                                }
                                ServerApi.getInstance(null).addError(exercise.getPrefix(), exercise.getCover(), structure, myVisible, exercise.getSourceId());
                            }
                        }
                        // Reveals the answer after grading. Since checked is already true, a hide
                        // still pending from the hint button leaves it visible.
                        tish_tv.setText(tishi);
                        tish_tv.setVisibility(View.VISIBLE);
                    }else{
                        ToastUtil.show("还未完成！");
                    }
                }
            }
        });

    }

    @Override
    public void initImmersionBar() {
        // Lets content extend under the status bar, since fitsSystemWindows is off, and keeps
        // light status bar icons and text.
        ImmersionBar bar = ImmersionBar.with(this);
        bar.fitsSystemWindows(false);
        bar.statusBarDarkFont(false);
        bar.init();
    }
}
