/*
 * Runs a quiz over the item list held in DataSave.datalistDTO2s, with one ViewPager page per item
 * and a fragment type chosen by each item's tag ("1", "2" or "5"). initData shares that list,
 * builds the pages and starts the timer. The page listener then tracks the current item for the
 * favorite button. The result button requires every item to be answered, counts correct ones,
 * shows score, time and an answer grid, and posts the results to ServerApi in one of two formats
 * by user kind. Grid cells jump back to their page, and the new button clears the shared items and
 * reopens the activity.
 */
package com.brineria.czyyyft.bank;

import com.brineria.czyyyft.DataSave;
import com.brineria.czyyyft.Player;
import app.core.feature.adapter.BaseListAdapter;
import app.exercise.fillblank2.ExerciseFragment;
import app.exercise.fillblank2.FillBlankFragment;
import app.exercise.fillblank2.Settings2;
import app.exercise.fillblank2.WordFillFragment;
import app.exercise.fillblank2.Catalog.Section.Group.Item;
import app.core.feature.ui.ToastUtil;
import app.network.api.ServerApi;
import app.device.AppPrefs;
import app.common.json.JsonUtils;
import com.gyf.immersionbar.ImmersionBar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brineria.czyyyft.BaseActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.view.CustomViewPager;
import com.brineria.czyyyft.view.MyGridView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bank_exe)
public class BankExerciseActivity extends BaseActivity {


    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.right_ll)
    private LinearLayout right_ll;
    @ViewInject(R.id.right_tv)
    private TextView right_tv;

    @ViewInject(R.id.viewPager)
    public CustomViewPager viewPager;
    /**
     * Same list object as DataSave.datalistDTO2s, not a copy, so answers stored on items here are
     * also what the new button later resets.
     */
    private ArrayList<Item> exercises;
    @ViewInject(R.id.continue_rl)
    private RelativeLayout continue_rl;
    @ViewInject(R.id.ll_main_answer)
    private LinearLayout ll_main_answer;
    /**
     * Formats seconds as minutes and seconds, or as hours, minutes and seconds once an hour is
     * reached, with each part passed through Player.unitFormat. For example, 125 gives minute 2
     * and second 5, while 3725 gives hour 1, minute 62 % 60 = 2 and second 3725 - 3600 - 120 = 5.
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Zero or negative input returns the fixed "00:00" instead of going through unitFormat.
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = Player.unitFormat(minute) + ":" + Player.unitFormat(second);
            } else {
                hour = minute / 60;
                // At 360000 seconds or more, hours exceed 99 and the text is capped at "99:59:59".
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = Player.unitFormat(hour) + ":" + Player.unitFormat(minute) + ":" + Player.unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Divides as floats and rounds to two decimals; 4 and 7 give 0.5714…, formatted as "0.57". The
     * Chinese locale symbols keep '.' as the decimal separator, so Double.parseDouble can read the
     * result back. A zero b is never passed here, because initData only sets up a non-empty list.
     */
    public static String txfloat(int a, int b) {
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.CHINESE));
        float f = (float)a / (float)b;
        String d = df.format(f);
        return d;
    }
    @ViewInject(R.id.gridView_answer)
    private MyGridView gridView_answer;
    @ViewInject(R.id.score_tv)
    private TextView score_tv;
    @ViewInject(R.id.result_bt)
    private Button result_bt;
    @ViewInject(R.id.time_long_tv)
    private TextView time_long_tv;
    /**
     * Set in initData and read once on the first submit to get the answer time; a restart through
     * new_bt gets a fresh instance and a new start time.
     */
    private long start_time;
    private long end_time;
    private AnswerGridAdapter gridAnswerAdapter;
    @ViewInject(R.id.new_bt)
    private Button new_bt;
    /**
     * Becomes true after the first graded submit; from then on the result button only reopens the
     * panel, and the continue bar stays visible on every page.
     */
    private boolean if_submit_all;
    /**
     * The item on the page now shown, which the favorite button sends; it starts as item 0 and is
     * updated on each page change.
     */
    private Item nowexercise;
    /**
     * Holds one "index_typeTag" string per item, such as "3_type5", which getItem reads to pick
     * the cast for the fragment at that position.
     */
    private List<String> positionlist;

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private int fragment_length = 0;
    private int now_exercise_index = 0;
    @Override
    public void initData() {

        // With no shared list or an empty one, nothing is set up: exercises stays null and the
        // timer is not started.
        if (DataSave.datalistDTO2s!=null&& DataSave.datalistDTO2s.size()>0){
            exercises = DataSave.datalistDTO2s;
            initFragemntData(exercises);
            start_time = System.currentTimeMillis(); //获取开始时间
            if_submit_all = false;
        }

    }

    /**
     * 设置页面
     * @param exercises
     */

    public void initFragemntData(final ArrayList<Item> exercises){
        // 初始化页面列表
        final List<Fragment> fragments = new ArrayList<Fragment>();

        positionlist = new ArrayList<String>();

        // Builds one fragment per item in list order, so position i in the pager matches item i
        // and fragments.get(i).
        for (int i = 0; i < exercises.size(); i++) {
            fragment_length = exercises.size();
            final String type = exercises.get(i).getTag();
            positionlist.add(i + "_type" + type);
            if (type.equals("1")) {
                ExerciseFragment fragment = new ExerciseFragment();
                fragments.add(fragment);
            } else if (type.equals("2")){
                WordFillFragment fragment = new WordFillFragment();
                fragments.add(fragment);
            }else if (type.equals("5")){
                FillBlankFragment fragment = new FillBlankFragment();
                fragments.add(fragment);
            }
        }

        // 创建页面适配器
        ExercisePagerAdapter adapter = new ExercisePagerAdapter(exercises,getSupportFragmentManager(), fragments, fragment_length);
        // 设置页面适配器
        viewPager.setAdapter(adapter);

        // 设置页面切换监听器
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                title_tv.setText(String.valueOf(position + 1) + "/" + exercises.size());
                now_exercise_index = position; //  设置当前的题目的index
                nowexercise = exercises.get(now_exercise_index);
                if (position==(exercises.size()-1) ||if_submit_all){
                    continue_rl.setVisibility(View.VISIBLE);
                }else{
                    continue_rl.setVisibility(View.GONE);
                }
            }
        });

        // onPageSelected does not fire for the first page on setup, so the title and current item
        // for page 0 are set here by hand.
        title_tv.setText("1/"+exercises.size());
        nowexercise = exercises.get(0);

    }

    @Override
    public void setListener() {
        result_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press grades and submits; every later press only shows the result
                // panel again without sending anything.
                if (!if_submit_all){
                    Boolean if_submit = true;
                    int i = 0;
                    // Stops at the first item whose isVisible is false, meaning it is not
                    // answered, so i is its index and the toast shows it one-based; for example, a
                    // gap at index 2 reports question 3.
                    for (i = 0; i < exercises.size(); i++) {
                        if (!exercises.get(i).isVisible()) {
                            if_submit = false;
                            break;
                        }
                    }
                    if (if_submit) {
                        title_tv.setText("测验结果");
                        ll_main_answer.setVisibility(View.VISIBLE);

                    } else {
                        ToastUtil.show("还有第"+(i+1)+"题没有完成！");
                        return;
                    }

                    List<Settings2> answers = new ArrayList<Settings2>();
                    int right = 0;
                    // isEnabled marks a correct answer, getStatusText gives the question id, and
                    // getLink gives the chosen answer.
                    for (int x = 0; x < exercises.size(); x++) {
                        Item exercise = exercises.get(x);
                        Settings2 tempAnswer = new Settings2();
                        tempAnswer.setId(exercise.getStatusText());
                        tempAnswer.setAnswer(exercise.getLink());
                        tempAnswer.setRight(exercise.isEnabled());
                        answers.add(tempAnswer);
                        if (exercise.isEnabled()) {
                            right++;
                        }
                    }
                    /* 提交成绩 */
                    // Rounded, so 4 of 7 right (56.999…) is 57.0 and 2 of 7 (28.999…) is 29.0.
                    Double score = (double) Math.round(100 * Double.parseDouble(txfloat(right, exercises.size()))); //  考试分数
                    String scoretemp = "" + score;
                    // The score text is cut to four characters before the old-user submit. For
                    // example, 78.0 stays "78.0" but a full score of 100.0 becomes "100.".
                    if (scoretemp.length() > 4) {
                        scoretemp = scoretemp.substring(0, 4);
                    }
                    // 做题结束，计算做题时间
                    end_time = System.currentTimeMillis();
                    // Whole seconds, truncated; an elapsed 61.9 s counts as 61.
                    int time = (int) ((end_time - start_time) / 1000);

                    // Computed the same way as score, so for 4 of 7 right both are 57.0.
                    Double rightrate = (double) Math.round(100 * Double.parseDouble(txfloat(right, exercises.size())));

                    // Set before the panel is shown so that later page changes keep the continue
                    // bar visible and later presses skip grading.
                    if_submit_all = true;

                    title_tv.setText("测验结果");
                    score_tv.setText(String.valueOf(score.intValue()));
                    time_long_tv.setText("答题用时：" + secToTime(time));
                    ll_main_answer.setVisibility(View.VISIBLE);
                    gridAnswerAdapter = new AnswerGridAdapter(BankExerciseActivity.this, exercises);
                    gridView_answer.setAdapter(gridAnswerAdapter);
                    // Hides the favorite area while the result panel is up; tapping a grid cell
                    // shows it again.
                    right_ll.setVisibility(View.INVISIBLE);
                    // Old users submit the answers as one JSON list. Other users send a flat
                    // map built from the first item's owner and label.
                    if (myuser.oldUser){
                        // Passes a null handler, so no reply to the submit is reported on screen.
                        ServerApi.getInstance(null).submitQuiz(
                                AppPrefs.getUserId(BankExerciseActivity.this), exercises.get(0).getOwner(),
                                exercises.get(0).getLabel(), exercises.get(0).getSummary(),
                                JsonUtils.toJson(answers), scoretemp, ""+time, "" + rightrate);

                    }else{
                        Map<String,String> param = new HashMap<>();

                        param.put("unitid", exercises.get(0).getOwner());
                        param.put("sectionid",exercises.get(0).getLabel());
                        param.put("score",String.valueOf(score.intValue()));
                        // Adds two decimals and a percent sign, so 57.0 is sent as "57.00%".
                        param.put("rightrate", String.format(Locale.CHINESE, "%.2f%%", rightrate));
                        param.put("usetime",String.valueOf(time));
                        param.put("size",String.valueOf(exercises.size()));
                        // Each item becomes its own JSON object under the key "index0", "index1"
                        // and so on, with the count in "size". Tag "2" is sent as type "3", tag
                        // "5" as "9", and any other tag, such as "1", unchanged.
                        for (int z=0;z<exercises.size();z++) {
                            Map<String,String> param_sub = new HashMap<>();
                            String typei = exercises.get(z).getTag();
                            if(typei.equals("2")){
                                typei = "3";
                            }else if(typei.equals("5")){
                                typei = "9";
                            }

                            param_sub.put("type", typei);
                            param_sub.put("id", exercises.get(z).getStatusText());
                            param_sub.put("answer", exercises.get(z).getLink());
                            param_sub.put("if_right", exercises.get(z).isEnabled() ? "1" : "0");
                            String subitemstr = JsonUtils.toJson(param_sub);
                            param.put("index" + z, subitemstr);
                        }
                        ServerApi.getInstance(null).submitSection(param);
                    }
                }else{
                    title_tv.setText("测验结果");
                    ll_main_answer.setVisibility(View.VISIBLE);
                    right_ll.setVisibility(View.INVISIBLE);
                }
            }
        });

        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Stars the item on the page now shown; the server reply reaches gmfavHandler, which shows
        // the toast.
        right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myuser.oldUser) {
                    ServerApi.getInstance(gmfavHandler)
                            .addFavoriteGrammar(
                                    AppPrefs.getUserId(BankExerciseActivity.this),
                                    nowexercise.getCode(),
                                    nowexercise.getOwner(),
                                    nowexercise.getLabel(),
                                    nowexercise.getSummary(),
                                    nowexercise.getStatusText());
                } else {
                    // Uses the same tag to type mapping as the submit loop: "2" to "3", "5" to
                    // "9", others unchanged.
                    String exercise_owner = nowexercise.getTag();
                    if(exercise_owner.equals("2")){
                        exercise_owner = "3";
                    }else if(exercise_owner.equals("5")){
                        exercise_owner = "9";
                    }
                    ServerApi.getInstance(BankExerciseActivity.this.gmfavHandler)
                            .addFavorite(nowexercise.getOwner(),
                                    nowexercise.getStatusText(),    exercise_owner);
                }

            }
        });

        new_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the answer, answered flag and correctness flag on every shared item, so
                // the new activity instance starts with nothing answered.
                for (int i=0;i<DataSave.datalistDTO2s.size();i++){
                    DataSave.datalistDTO2s.get(i).setLink(null);
                    DataSave.datalistDTO2s.get(i).setVisible(false);
                    DataSave.datalistDTO2s.get(i).setEnabled(false);
                }
                // Finishes this screen and launches a fresh one, whose initData reads the now
                // cleared shared list and restarts the timer.
                finish();
                Intent intent = new Intent(BankExerciseActivity.this,BankExerciseActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Serves the prebuilt fragments. FragmentPagerAdapter calls getItem only when a page's
     * fragment is not yet held by the fragment manager, so load runs then and not on every swipe.
     */
    public class ExercisePagerAdapter extends FragmentPagerAdapter {

        public final int pageCount;
        public final List<Fragment> fragments;
        public ArrayList<Item> exercises;

        // 构造函数，传递页面列表
        public ExercisePagerAdapter(ArrayList<Item> exercises,FragmentManager fm, List<Fragment> fragments, int length) {
            super(fm);
            this.pageCount = length;
            this.fragments = fragments;
            this.exercises = exercises;
        }

        @Override
        public Fragment getItem(int position) {
            // 返回每个位置对应的页面
            if (positionlist.get(position).contains("type1")){
                ExerciseFragment fragmentTemp = (ExerciseFragment)fragments.get(position);
                // Each fragment receives the whole list and its own index, so it can read and
                // write its item in the shared list.
                fragmentTemp.load(exercises,position,pageCount);
                return fragmentTemp;
            }else if (positionlist.get(position).contains("type2")){
                WordFillFragment fragmentTemp = (WordFillFragment)fragments.get(position);
                fragmentTemp.load(exercises,position,pageCount);
                return fragmentTemp;
            }else if (positionlist.get(position).contains("type5")){
                FillBlankFragment fragmentTemp = (FillBlankFragment)fragments.get(position);
                fragmentTemp.load(exercises,position,pageCount);
                return  fragmentTemp;
            }else{
                return null;
            }

        }

        /**
         * Returns the length passed at construction, which initFragemntData sets to the item
         * count.
         */
        @Override
        public int getCount() {
            // 返回页面总数
            return pageCount;
        }
    }


    /**
     * Draws the result grid with one numbered button per item, marked right, wrong or unanswered,
     * and lets the user jump back to that item's page.
     */
    public class AnswerGridAdapter extends BaseListAdapter<Item> {

        public AnswerGridAdapter(Context context, ArrayList<Item> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a cell only when no recycled view is supplied, and keeps its RadioButton in
            // a ViewHolder tag so reused cells skip findViewById.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.item_answer, parent, false);
                RadioButton rb = (RadioButton) convertView.findViewById(R.id.rb);
                holder = new ViewHolder(rb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Item exerciseTemp = this.list.get(position);



            // An answered item shows the right or error image chosen by isEnabled; an unanswered
            // one gets the greyed image and dark grey text.
            if (exerciseTemp.isVisible()) {
                // 已回答的题，按对错显示
                if ((exerciseTemp).isEnabled()) {
                    holder.button.setBackgroundResource(R.mipmap.testing_submited_right_img_);
                } else {
                    holder.button.setBackgroundResource(R.mipmap.testing_submited_error_img_);
                }
                holder.button.setTextColor(Color.WHITE);
            } else {
                // 未回答的题，显示为灰色
                holder.button.setBackgroundResource(R.mipmap.testing_cannot_select);
                holder.button.setTextColor(Color.DKGRAY);
            }

            holder.button.setText(String.valueOf(position + 1));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title is set here because setCurrentItem fires onPageSelected only when
                    // the page actually changes, so tapping the page already shown would otherwise
                    // leave the result title in place.
                    title_tv.setText(String.valueOf(position + 1) + "/"+ exercises.size());
                    ll_main_answer.setVisibility(View.GONE);
                    viewPager.setCurrentItem(position);
                    right_ll.setVisibility(View.VISIBLE);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the one RadioButton of an answer grid cell for reuse across getView calls.
     */
    public static class ViewHolder {
        public ViewHolder(RadioButton button) {
            this.button = button;
        }

        public RadioButton button;
    }


    /**
     * Bound to the main looper so its toasts run on the UI thread. It handles favorite replies
     * from both ServerApi calls in right_tv's listener.
     */
    public Handler gmfavHandler = new Handler(Looper.getMainLooper()) {
        // 主线程
        @Override
        public void handleMessage(Message msg) {
            // 更新UI必须执行在主线程 实现Handler时必须使用Looper.getMainLooper()构造 否则会变成子线程而无法更新UI
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // Message codes 6 and 162 are both treated as a successful favorite; any other
                    // code shows the error toast.
                    case 6:
                    case 162: {
                        //  操作收藏成功
                        ToastUtil.show("已加入收藏！");
                    }
                    break;
                    default: {
                        // 操作收藏夹异常
                        ToastUtil.show("收藏夹异常");
                    }

                }

            }
        }
    };

}
