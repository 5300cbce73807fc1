/*
 * Shows one fill-in exercise. The expected answer in the item's type string is broken into ordered
 * options: one blank slot per option goes into iflowlayout, and a sorted, de-duplicated palette of
 * those options goes into flowlayout. load must run before initData, which reads the stored list
 * and index. The handlers set up in setListener then use the options, slot flags and current item
 * that initData set. Tapping a palette entry fills the first empty slot, and submit grades each
 * slot against the option at its position. The result is kept on the item, so a later initData
 * redraws it graded and read-only.
 */
package app.exercise.fillblank2;

import org.xutils.common.util.DensityUtil;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import app.exercise.fillblank2.Catalog.Section.Group.Item;
import app.network.api.ServerApi;
import app.core.feature.ui.ToastUtil;
import app.device.AppPrefs;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.fragment_exercise10)
public class WordFillFragment extends BaseFragment {
    /**
     * One flag per blank slot, in the same order as options and as the children of iflowlayout; a
     * flag is true once a palette entry has been placed in that slot. Submit is refused while any
     * flag is false.
     */
    private List<Boolean> ifWriteList;
    @ViewInject(R.id.flowlayout)
    private FlowLayout flowlayout;
    @ViewInject(R.id.iflowlayout)
    private FlowLayout iflowlayout;
    @ViewInject(R.id.tish_tv)
    private TextView tish_tv;
    @ViewInject(R.id.zh_tv)
    private TextView zh_tv;
    @ViewInject(R.id.word_ts_bt)
    private Button word_ts_bt;
    @ViewInject(R.id.submit_bt)
    private Button submit_bt;
    @ViewInject(R.id.clear_bt)
    private Button clear_bt;
    private String tishi;
    /**
     * The expected answer split into slots; options[i] is what slot i must hold to count as
     * correct.
     */
    private String[] options;
    private ArrayList<Item> exercises;
    private int ex_index;
    /**
     * The item at ex_index. Its visible flag marks it as submitted, its enabled flag records
     * whether the answer was right, and its link holds the answer given.
     */
    private Item exercise;


    @Override
    public void setListener() {
        // Shows the hint, then hides it after 3000 ms through a Handler on the thread that created
        // it.
        word_ts_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tish_tv.setVisibility(View.VISIBLE);
                tish_tv.setText(tishi);
                Handler handler = new Handler();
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
        clear_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before submission, every slot is reset to two spaces (the empty marker used
                // throughout) and its flag is cleared, so the next palette tap fills slot 0 again.
                // Afterwards only a toast is shown.
                if (!exercise.isVisible()) {
                    for (int i = 0; i < options.length; i++) {
                        ifWriteList.set(i, false);
                        TextView textView = (TextView) iflowlayout.getChildAt(i);
                        textView.setText("  ");
                        textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                    }
                }else {
                    ToastUtil.show("已提交不可修改！");
                }

            }
        });
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!exercise.isVisible()){
                    // Grading starts only when every slot flag is true; an empty flag list also
                    // passes this check.
                    boolean areAllElementsTrue = true;
                    for (boolean element : ifWriteList) {
                        if (!element) {
                            areAllElementsTrue = false;
                            break;
                        }
                    }
                    if(areAllElementsTrue){
                        boolean isTure = true;
                        // The item is marked submitted before grading, so from here on clear, slot
                        // and palette taps change nothing.
                        exercise.setVisible(true);
                        // The given answer is stored as the filled words joined by '^'
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < options.length; i++) {
                            TextView textView = (TextView) iflowlayout.getChildAt(i);
                            // Example: slots holding "I", "am", "here" give the link "I^am^here";
                            // no separator follows the last slot.
                            String  line=i<options.length-1?"^":"";
                            sb.append(textView.getText().toString()).append(line);
                            // Each slot is compared with the option at the same index, so order
                            // matters: the right words placed in the wrong slots are marked red.
                            if(!textView.getText().equals(options[i])){
                                textView.setTextColor(getResources().getColor(R.color.truered));
                                isTure=false;
                            }else {
                                textView.setTextColor(getResources().getColor(R.color.truegreen));
                            }
                        }
                        exercise.setLink(sb.toString());
                        // The enabled flag keeps the overall result: it is true only if no slot
                        // was marked red.
                        if(isTure){
                            exercise.setEnabled(true);
                            playRightAudio();
                        }else {
                            exercise.setEnabled(false);
                            playErrorAudio();
                            // Wrong answers are reported to the server only when myuser.oldUser
                            // is set.
                            if(myuser.oldUser){
                                // Sends the user id and the item's code, owner, label, summary and
                                // status text to the server; the given answer itself is not among
                                // the arguments.
                                ServerApi.getInstance(null).addErrorGrammar(AppPrefs.getUserId(MyApplication.getAppContext()), exercise.getCode(), exercise.getOwner(), exercise.getLabel(),exercise.getSummary(),exercise.getStatusText());
                            }
                        }
                        // After submit the hint stays shown, because the delayed hide in the hint
                        // button skips submitted items.
                        tish_tv.setText(tishi);
                        tish_tv.setVisibility(View.VISIBLE);
                    }else {
                        ToastUtil.show("还未完成！");
                    }

                }

            }
        });

    }

    @Override
    public void initData() {
        // Needs load to have set exercises and ex_index first, and ex_index must be a valid
        // position in that list.
        exercise = exercises.get(ex_index);
        zh_tv.setText(exercise.getTitle());
        tishi = exercise.getType();
        tishi = tishi.replace("^", " ");
        // Words are separated by '^'; without separators every character is an option
        if (tishi.contains(" ")) {
            options = tishi.split(" ");
        } else {
            options = new String[tishi.length()];
            for (int i = 0; i < tishi.length(); i++) {
                options[i] = tishi.substring(i, i + 1);
            }
        }

        ifWriteList = new ArrayList<>();
        List<String> list = new ArrayList<>();
        // Unsubmitted items get editable blanks and a tappable palette. Submitted ones are rebuilt
        // from the stored answer, already graded, and get no click listeners.
        if (!exercise.isVisible()) {
            for (int i = 0; i < options.length; i++) {
                ifWriteList.add(i, false);
                final  TextView textView = new TextView(getActivity());
                textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                textView.setHeight(DensityUtil.dip2px(38.0f));
                textView.setTextSize(DensityUtil.dip2px(8f));
                textView.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                marginLayoutParams.setMargins(5, 0, 5, 0);
                textView.setLayoutParams(marginLayoutParams);
                textView.setBackgroundResource(R.mipmap.word_line_bg_03);
                textView.setPadding(0,0,0,5);
                textView.setMinHeight(DensityUtil.dip2px(38.0f));
                // The tag holds the slot index so the click handler can clear the matching flag.
                textView.setTag(i);
                textView.setText("  ");
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a slot before submission empties it and clears its flag, so a
                        // later palette tap refills it once it is the lowest empty slot.
                        if (!exercise.isVisible() && textView.getText().length() > 0) {
                            textView.setText("  ");
                            textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                            ifWriteList.set((Integer) textView.getTag(), false);
                        }
                    }
                });
                iflowlayout.addView(textView);
                // Palette entries are de-duplicated: a word needed in two slots appears once but
                // can be tapped twice.
                if(!list.contains(options[i])){
                    list.add(options[i]);
                }

            }

            String[] array = list.toArray(new String[0]);
            // The palette is sorted in natural String order, so it no longer follows the slot
            // order.
            Arrays.sort(array);
            for (int i = 0; i < array.length; i++) {
                final TextView textView = new TextView(getContext());
                textView.setTag(i);
                textView.setTextColor(Color.parseColor("#000000"));
                textView.setHeight(DensityUtil.dip2px(38.0f));
                textView.setTextSize(DensityUtil.dip2px(6f));
                textView.setText(array[i]);
                LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int px = DensityUtil.dip2px(4f);
                marginLayoutParams.setMargins(px, px, px, px);
                textView.setLayoutParams(marginLayoutParams);
                textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(DensityUtil.dip2px(38.0f));
                textView.setMinHeight(DensityUtil.dip2px(38.0f));
                textView.setPadding(px,0,px, 0);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!exercise.isVisible()) {
                            // Fills the lowest-indexed empty slot with this entry's text; if every
                            // slot is already filled, the tap does nothing.
                            for (int i = 0; i < ifWriteList.size(); i++) {
                                if (!ifWriteList.get(i)) {
                                    TextView textView1 = (TextView) iflowlayout.getChildAt(i);
                                    textView1.setText(textView.getText());
                                    ifWriteList.set(i, true);
                                    break;
                                }
                            }
                        }
                    }
                });
                flowlayout.addView(textView);

            }
        } else {
            tish_tv.setText(tishi);
            tish_tv.setVisibility(View.VISIBLE);
            // The stored answer is split on '^' and read by slot index, so it must have at least
            // as many parts as there are options. Example: link "I^is^here" against options "I",
            // "am", "here" colors slot 1 red and the other two green.
            String[] temp= exercise.getLink().split("\\^");
            for (int i = 0; i < options.length; i++) {
                final TextView textView = new TextView(getActivity());
                textView.setTextColor(getResources().getColor(R.color.exercisetextColor));
                textView.setHeight(DensityUtil.dip2px(38.0f));
                textView.setTextSize(DensityUtil.dip2px(8f));
                textView.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                marginLayoutParams.setMargins(5, 0, 5, 0);
                textView.setLayoutParams(marginLayoutParams);
                textView.setBackgroundResource(R.mipmap.word_line_bg_03);
                textView.setPadding(0,0,0,5);
                textView.setMinHeight(DensityUtil.dip2px(38.0f));
                textView.setTag(i);
                textView.setText(temp[i]);
                if(temp[i].equals(options[i])){
                    textView.setTextColor(getResources().getColor(R.color.truegreen));
                }else {
                    textView.setTextColor(getResources().getColor(R.color.truered));
                }
                iflowlayout.addView(textView);
                if(!list.contains(options[i])){
                    list.add(options[i]);
                }

            }
            String[] array = list.toArray(new String[0]);
            Arrays.sort(array);
            for (int i = 0; i < array.length; i++) {
                final TextView textView = new TextView(getContext());
                textView.setTag(i);
                textView.setTextColor(Color.parseColor("#000000"));
                textView.setHeight(DensityUtil.dip2px(38.0f));
                textView.setTextSize(DensityUtil.dip2px(6f));
                textView.setText(array[i]);
                LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int px = DensityUtil.dip2px(4f);
                marginLayoutParams.setMargins(px, px, px, px);
                textView.setLayoutParams(marginLayoutParams);
                textView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(DensityUtil.dip2px(38.0f));
                textView.setMinHeight(DensityUtil.dip2px(38.0f));
                textView.setPadding(px,0,px, 0);
                flowlayout.addView(textView);

            }
        }


    }

    /**
     * Stores the item list and index that initData reads; pagerPosition is not kept.
     */
    public void load(ArrayList<Item> exercises, int ex_index, int pagerPosition) {
        this.exercises = exercises;
        this.ex_index = ex_index;

    }

    @Override
    public void initImmersionBar() {
        // Status bar text and navigation bar icons are set to light rather than dark before init
        // applies the settings.
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.statusBarDarkFont(false);
        statusBar.navigationBarDarkIcon(false);
        statusBar.init();
    }
}
