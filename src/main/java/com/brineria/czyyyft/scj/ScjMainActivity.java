/*
 * Runs a quiz over questions saved in preferences. initData loads the stored JSON list, choosing
 * one of two lists by the "type" extra, and initFragemntData builds one pager page per question.
 * Paging keeps now_exercise_index and nowexercise on the shown question; the favorite button sends
 * that question to the server, and gmfavHandler removes it on success, writes the list back and
 * rebuilds the pager. Submitting counts questions whose visible flag is set, then shows the score,
 * the elapsed time and an answer grid whose cells jump back to a question. Reset clears every
 * flag, saves the list and restarts the activity.
 */
package com.brineria.czyyyft.scj;

import com.brineria.czyyyft.Player;
import app.device.AppPrefs;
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
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import app.core.feature.ui.ToastUtil;
import app.core.feature.adapter.BaseListAdapter;
import app.exercise.fill.ui.ExerciseFillFragment;
import app.exercise.fill.ui.ExerciseFragment;
import app.exercise.fill.ui.FillBlankFragment;
import app.book.model.BookInfo;
import app.network.api.ServerApi;
import com.gyf.immersionbar.ImmersionBar;
import app.common.json.JsonUtils;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;

@ContentView(R.layout.activity_bank_scj_exe)
public class ScjMainActivity extends BaseActivity {


    /**
     * One tag per question, "<index>_type<title>", such as "0_type1"; getItem reads the page kind
     * back from it, so it must stay parallel to the fragment list.
     */
    private List<String> positionlist;
    /**
     * Page count handed to the pager; it is assigned inside the loop, so an empty list leaves the
     * old value.
     */
    private int fragment_length = 0;
    /**
     * Question on screen; the favorite button sends its fields to the server.
     */
    private BookInfo.Chapter nowexercise;

    /**
     * 返回
     */
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;

    /**
     * 右侧收藏
     */
    @ViewInject(R.id.right_tv)
    private TextView right_tv;
    /**
     * Hidden after submit and shown again when a grid cell opens a question.
     */
    @ViewInject(R.id.right_ll)
    private LinearLayout right_ll;

    /**
     *提交试卷
     * */
    @ViewInject(R.id.result_bt)
    private Button result_bt;
    /**
     * Shown on the last page, or on every page once the quiz is submitted.
     */
    @ViewInject(R.id.continue_rl)
    private RelativeLayout continue_rl;
    /**
     *重置后重新做题
     * */
    @ViewInject(R.id.new_bt)
    private Button new_bt;

    /**
     *顶部标题
     * */
    @ViewInject(R.id.title_tv)
    private  TextView title_tv;
    /**
     *测试成绩
     * */
    @ViewInject(R.id.score_tv)
    private  TextView score_tv;
    /**
     * Elapsed time, formatted by secToTime.
     */
    @ViewInject(R.id.time_long_tv)
    private  TextView time_long_tv;
    /**
     *测试结果
     * */
    @ViewInject(R.id.gridView_answer)
    private MyGridView gridView_answer;
    /**
     * Created again on each submit from the current list.
     */
    private AnswerGridAdapter gridAnswerAdapter;
    private String unit_name;//单元信息
    /**
     *答案解析中心
     * */
    @ViewInject(R.id.ll_main_answer)
    private  LinearLayout ll_main_answer;
    /**
     * 滑动
     */
    @ViewInject(R.id.viewPager)
    public CustomViewPager viewPager;
    /**
     * The pager adapter holds this same list object, so removals and resets are seen through it.
     */
    private ArrayList<BookInfo.Chapter> exercises;
    /**
     * Index of the shown page; a successful favorite reply removes the question at this index.
     */
    private int now_exercise_index = 0;

    /**
     * Set by submit; from then on the bottom bar stays visible on any page.
     */
    private boolean if_submit_all;
    // 答题开始和结束时间
    private long start_time,end_time;

    /**
     * Needs both the "name" and "type" extras; without "type", the equals call throws. The unit
     * name shown here is replaced by "1/N" when the pages are built.
     */
    @Override
    public void initData() {
        Bundle extras = getIntent().getExtras();
        unit_name = extras.getString("name");
        title_tv.setText(unit_name);
        String str="";
/**
 * 区分不同的收藏的展示
 * type=a 与其他类型读取不同的收藏列表
 *
 * */
       if(extras.getString("type").equals("a")) {
           // Type "a" reads the list from getScjItems; any other value reads getScjErrItems.
           str=AppPrefs.getScjItems(getBaseContext());

        } else {
           str=AppPrefs.getScjErrItems(getBaseContext());
        }
        exercises = (ArrayList<BookInfo.Chapter>) JsonUtils.fromJsonList(str,BookInfo.Chapter.class);
        initFragemntData(exercises);
        // 程序开始时间
        start_time = System.currentTimeMillis();
        if_submit_all=false;
    }

    /**
     * Rebuilds every page from scratch, both at start and after each removal. It reads the first
     * question at the end, so the list must hold at least one entry.
     */
    public void initFragemntData(ArrayList<BookInfo.Chapter> exercises) {
        List<Fragment> fragments = new ArrayList();
        positionlist = new ArrayList<>();
        for (int i=0;i<exercises.size();i++) {
            fragment_length=exercises.size();
            String exam_type =exercises.get(i).getTitle();
            positionlist.add(i+"_type"+exam_type);
            // The title field picks the page kind: "1", "2" and "5" map to the three fragment
            // classes.
            if(exam_type.equals("1")){
                ExerciseFragment fragment1=new ExerciseFragment();
                fragments.add(fragment1);
            }else if(exam_type.equals("2")){
                ExerciseFillFragment fragment2=new ExerciseFillFragment();
                fragments.add(fragment2);
            }else if(exam_type.equals("5")){
                FillBlankFragment fragment5=new FillBlankFragment();
                fragments.add(fragment5);
            }
        }
        // Setting a new adapter replaces the previous one and its pages.
        ExercisePagerAdapter adapter = new ExercisePagerAdapter(exercises,getSupportFragmentManager(),fragments,fragment_length);
        viewPager.setAdapter(adapter);

        // setOnPageChangeListener keeps a single listener, so each rebuild replaces the earlier
        // one rather than adding another.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                title_tv.setText((position+1)+"/"+exercises.size());
                now_exercise_index=position;
                nowexercise=exercises.get(now_exercise_index);
                // Before submit the bar appears only on the last page; after submit it appears on
                // every page.
                if ((position == exercises.size()-1) || if_submit_all) {

                    continue_rl.setVisibility(View.VISIBLE);
                } else {
                    continue_rl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
        // Setting the adapter does not report the first page as selected, so its title and current
        // question are set here.
        title_tv.setText(1 + "/" + exercises.size());
        nowexercise=exercises.get(0);
        
    }


    
    @Override
    public void initImmersionBar() {
        // Treats the toolbar as the title bar and asks for dark status-bar text.
        ImmersionBar.with(this).titleBar(R.id.toolbar).
                statusBarDarkFont(true).init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
       
        super.onCreate(savedInstanceState);
       
        
    }

    /**
     * Divides as float and formats to two decimals: 2/7 = 0.2857… gives "0.29". The fixed symbols
     * let the caller parse the string back as a double.
     */
    public static String txfloat(int i,int j)
    {
        float f = (float) i / j;
        // Locale.CHINESE keeps the decimal point as '.', so parseDouble reads it back.
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.CHINESE)); // 这里可根据精度获得小数点后几位
        return df.format(f);
    }
    @Override
    public void setListener() {
        //提交试题结果
        result_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title_tv.setText("测验结果");
                double f = 0;
                int right=0;
                ll_main_answer.setVisibility(View.VISIBLE);
                // A question counts as right only through its visible flag; the checked flag does
                // not enter the score.
                for (int i = 0; i < exercises.size(); i++) {
                        if(exercises.get(i).getVisible())
                        right++;
                }
                // The score is the fraction rounded to two decimals, scaled and rounded: "0.29"
                // gives 29.
                f=Double.parseDouble(txfloat(right,exercises.size()));
                double score=f*100;
                // 0.29 * 100 is 28.999… in double, and rounding brings it back to 29.
                int grade=(int) Math.round(score);

                end_time = System.currentTimeMillis();
                // Whole seconds since initData. Reset starts a new activity, so each attempt gets
                // a fresh clock.
                int isexpanded=(int) ((end_time - start_time) / 1000);
                if_submit_all=true;
                //顶部显示结束
                title_tv.setText("测验结果");
                score_tv.setText(String.valueOf(grade));
                time_long_tv.setText("答题用时："+secToTime(isexpanded));
                //输出练习结果
                ll_main_answer.setVisibility(View.VISIBLE);
                // The grid shows every question's state and lets the user reopen one.
                gridAnswerAdapter = new AnswerGridAdapter(ScjMainActivity.this,exercises);
                gridView_answer.setAdapter(gridAnswerAdapter);
                // Hides the favorite control while the result grid is shown.
                right_ll.setVisibility(View.INVISIBLE);
            }
        });
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The inherited myuser decides the call. When oldUser is set, removeFavoriteGrammar
               // gets the current question's fields; otherwise addFavorite gets its cover. Either
               // way, the reply comes back through gmfavHandler.
               if(myuser.oldUser) {
                   ServerApi.getInstance(gmfavHandler).removeFavoriteGrammar(AppPrefs.getUserId(ScjMainActivity.this)
                           , nowexercise.getAuthor(), nowexercise.getPrefix(), nowexercise.getSize(), nowexercise.getMark(), nowexercise.getCover());
               }else {
                   ServerApi.getInstance(gmfavHandler).addFavorite("-1", nowexercise.getCover(), "0");
               }
            }
        });

        //重置答题状态后重新做题
        new_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the answer state of every question so the next attempt starts blank.
                for (int i = 0; i < exercises.size(); i++) {
                    exercises.get(i).setSourceId(null);
                    exercises.get(i).setChecked(false);
                    exercises.get(i).setVisible(false);
                }

                // Saving before the restart lets the new activity read the cleared list. The
                // "type" extra "a" makes it read that same list.
                AppPrefs.setScjItems(getBaseContext(),JsonUtils.toJson(exercises));
                finish();

                Intent i =new Intent(ScjMainActivity.this,ScjMainActivity.class);
                i.putExtra("name",unit_name);
                i.putExtra("type","a");
                startActivity(i);

            }
        } );
    }
    /**
     * 处理移出收藏的结果
     */
    public Handler gmfavHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // Codes 12 and 162 run the same removal and differ only in the toast shown when
                // the list becomes empty. Any other code shows an error toast.
                switch (msg.what) {


                    case 12://取消收藏
                        // Ignores the reply if the index no longer falls inside the list.
                        if (now_exercise_index < 0 || now_exercise_index >= exercises.size()) return;
                        exercises.remove(now_exercise_index );
                        AppPrefs.setScjItems(getBaseContext(),JsonUtils.toJson(exercises));
                        if (exercises.size() != 0) {
                            // Removing the last question leaves the index equal to the new size,
                            // so it steps back one. With 3 questions at index 2, removal leaves
                            // size 2 and index 1.
                            if (now_exercise_index == exercises.size())
                                now_exercise_index = exercises.size() - 1;
                            initFragemntData(exercises);
                            // The rebuild left the title at "1/N"; this restores the real position
                            // before the pager moves there.
                            title_tv.setText(now_exercise_index + 1 + "/" + exercises.size());
                            viewPager.setCurrentItem(now_exercise_index);
                        } else {
                            // With nothing left to show, the activity closes and a toast confirms
                            // the removal.
                            ScjMainActivity.this.finish();
                            ToastUtil.show("已取消收藏！");
                        }
                        break;
                    // Same steps as code 12.
                    case 162://清空收藏夹
                        if (now_exercise_index < 0 || now_exercise_index >= exercises.size()) return;
                        exercises.remove(now_exercise_index );
                        AppPrefs.setScjItems(getBaseContext(),JsonUtils.toJson(exercises));
                        if (exercises.size() != 0) {
                            if (now_exercise_index == exercises.size())
                                now_exercise_index = exercises.size() - 1;
                            initFragemntData(exercises);
                            title_tv.setText(now_exercise_index + 1 + "/" + exercises.size());
                            viewPager.setCurrentItem(now_exercise_index);
                        } else {
                            ScjMainActivity.this.finish();
                            ToastUtil.show("已清空收藏夹！");
                        }
                        break;
                    default:
                        ToastUtil.show("移出收藏夹出错");
                        break;
                }
            }
        }
    };

    /**
     * Serves prebuilt fragments by position. The count comes from the caller, not from the
     * fragment list.
     */
    public class ExercisePagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> fragments;
        public final int fragmentCount;
        public ArrayList<BookInfo.Chapter> exercises;

        public ExercisePagerAdapter(ArrayList<BookInfo.Chapter> exercises ,FragmentManager fragmentManager
                , List<Fragment> fragments, int fragmentCount) {
            super(fragmentManager);
            this.fragmentCount = fragmentCount;
            this.fragments = fragments;
            this.exercises = exercises;
        }

        @Override
        public Fragment getItem(int position) {
            // The tag decides which class the fragment is cast to. Each page gets the full list
            // with its position and the count through load. A tag that matches none of the three
            // kinds returns null.
            if(positionlist.get(position).contains("type1")) {
                ExerciseFragment f = (ExerciseFragment) fragments.get(position);
                f.load(exercises, position, fragmentCount);
                return f;
            }else  if(positionlist.get(position).contains("type2")) {
                ExerciseFillFragment f = (ExerciseFillFragment) fragments.get(position);
                f.load(exercises, position, fragmentCount);
                return f;
            }else  if(positionlist.get(position).contains("type5")) {
                FillBlankFragment f = (FillBlankFragment) fragments.get(position);
                f.load(exercises, position, fragmentCount);
                return f;
            }

            return null;
        }

        @Override
        public int getCount() {
            return fragmentCount;
        }

        /**
         * Each rebuild makes new pages, so a page is found again only by its own object: the old
         * pages, loaded with other questions, are not handed back.
         */
        @Override
        public long getItemId(int position) {
            // hashCode differs per fragment object, so rebuilt pages get new ids.
            return fragments.get(position).hashCode();
        }
    }


    /**
     * Shows one cell per question, numbered from 1 and colored by answer state. Tapping a cell
     * hides the result panel and opens that question.
     */
    public class AnswerGridAdapter extends BaseListAdapter<BookInfo.Chapter> {

        public AnswerGridAdapter(Context context, ArrayList<BookInfo.Chapter> books) {
            super(context, books);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ButtonHolder holder;

            // A recycled cell carries its holder in the tag, so the lookup runs only when a cell
            // is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_answer, parent,false);
                RadioButton bt = (RadioButton) convertView.findViewById(R.id.rb);
                holder = new ButtonHolder(bt);
                convertView.setTag(holder);
            } else {
                holder = (ButtonHolder) convertView.getTag();
            }

            final BookInfo.Chapter item = list.get(position);
            // Checked and visible shows the right image, and checked alone shows the error image.
            // An unchecked question is grey whatever its visible flag.
            if(item.getChecked()&&item.getVisible()){
                holder.button.setBackgroundResource(R.mipmap.testing_submited_right_img_);
                holder.button.setTextColor(Color.WHITE);
            }else if(item.getChecked()&&!item.getVisible()){
                holder.button.setBackgroundResource(R.mipmap.testing_submited_error_img_);
                holder.button.setTextColor(Color.WHITE);
            }else {
                holder.button.setBackgroundResource(R.mipmap.testing_cannot_select);
                holder.button.setTextColor(Color.DKGRAY);
            }

            // Cell labels start at 1, while positions start at 0.
            holder.button.setText(String.valueOf(position + 1));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts the title back to the "n/N" form, which submit had replaced.
                    title_tv.setText((position+1)+"/"+exercises.size());
                    ll_main_answer.setVisibility(View.GONE);
                    viewPager.setCurrentItem(position);
                    right_ll.setVisibility(View.VISIBLE);
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the cell's radio button, kept in the view tag for reuse.
     */
    public static class ButtonHolder {
        public RadioButton button;

        public ButtonHolder(RadioButton button) {
            this.button = button;
        }
    }
    /**
     * 秒数转时间字符串 MM:SS或HH:MM:SS格式.
     *
     * @param sec 秒数
     * @return 时间字符串
     */
    public static String secToTime(int sec) {
        // Zero or negative input gives "00:00". Below an hour, minutes and seconds are kept: 75
        // gives 1 and 15.
        if (sec <= 0) return "00:00";
        StringBuilder buf = new StringBuilder();
        int min = sec / 60;
        if (min < 60) {
            sec = sec % 60;
            buf.append( Player.unitFormat( min ) ).append( ":" );
        } else {
            // Hours, minutes and leftover seconds follow: 3725 gives 1, 2 and 5. From 100 hours
            // on, the fixed string "99:59:59" is returned.
            int hour = min / 60;
            if (hour > 99) return "99:59:59";
            min = min % 60;
            // Subtracting whole hours and minutes leaves the seconds, the same as sec % 60.
            sec = sec - hour * 3600 - min * 60;
            buf.append( Player.unitFormat( hour ) ).append( ":" ).append( Player.unitFormat( min ) ).append( ":" );
        }
        buf.append( Player.unitFormat( sec ) );
        return buf.toString();
    }
}
