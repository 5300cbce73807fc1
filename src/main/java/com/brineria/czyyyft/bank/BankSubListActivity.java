/*
 * Shows the sections of one question-bank unit as a list and opens the exercise screen for the
 * section the user taps. onCreate reads the unit from DataSave.bankUnit and requests its sections.
 * banksHandler turns the reply into a flat list of Catalog.Section.Group rows and hands it to
 * SectionAdapter. For old users banksHandler then asks for past scores, and testHandler writes
 * each matching score into a row's footer, which the adapter shows and colours. A tap fills the
 * static DataSave.datalistDTO2s with exercise items, either from the group or from a per-section
 * request answered to testHandler, and then starts BankExerciseActivity. Both handlers run on the
 * main looper, so their updates to datalistDTOS and the adapter happen one at a time.
 */
package com.brineria.czyyyft.bank;

import com.brineria.czyyyft.DataSave;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.czyyyft.BaseActivity;
import com.brineria.czyyyft.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import app.core.feature.adapter.BaseListAdapter;
import app.device.AppPrefs;
import app.exercise.fillblank2.Catalog;
import app.exercise.fillblank2.ExerciseOption;
import app.network.api.ServerApi;
import app.quiz.QuizResult;
import app.core.feature.ui.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.activity_bank_sub_list)
public class BankSubListActivity extends BaseActivity{
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.listview)
    public ListView listview;
    /**
     * Index of the unit from DataSave.bankUnit, set in onCreate before any request. It is sent
     * with the section and score requests and stored as the owner of each built item.
     */
    private int unit_id;
    /**
     * Section id of the row a non-old user tapped last. It is set just before the section request,
     * so the items built from the 160 reply are labelled with it.
     */
    private int section_id;
    private SectionAdapter listViewAdapter;
    /**
     * Rows shown by the list. Each 47 or 159 message rebuilds it from scratch, and testHandler
     * changes its groups in place.
     */
    public ArrayList<Catalog.Section.Group> datalistDTOS;
    /**
     * Receives the unit's sections. Message 47 carries catalogs with nested sections and groups,
     * and message 159 carries a JSON array with one array per section; either way the result
     * replaces datalistDTOS.
     */
    public Handler banksHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if(msg.what == 47){
                    ArrayList<Catalog> catalogs=(ArrayList<Catalog>) msg.obj;
                    // An empty catalog list leaves datalistDTOS as it was, which is null on the
                    // first load, so the check further down shows a toast and closes the screen.
                    if(catalogs.size()>0){
                        datalistDTOS=new ArrayList<>();
                        for (int i=0;i<catalogs.size();i++){
                            for (int j=0;j<catalogs.get(i).getSections().size();j++){
                                for (int k=0;k<catalogs.get(i).getSections().get(j).getGroups().size();k++){
                                    // Each group becomes one row and takes its section's title as
                                    // subtitle and its section's level as count; two sections of
                                    // three groups each give six rows.
                                    Catalog.Section.Group group=catalogs.get(i).getSections().get(j).getGroups().get(k);
                                    group.setSubtitle(catalogs.get(i).getSections().get(j).getTitle());
                                    group.setCount(catalogs.get(i).getSections().get(j).getLevel());
                                    datalistDTOS.add(group);
                                }
                            }

                        }
                    }
                }else if(msg.what==159){
                    JSONArray jsonArray=(JSONArray) msg.obj;
                    if(jsonArray!=null){
                        datalistDTOS=new ArrayList<>();
                        // Each element is itself an array read by position, and a missing or
                        // wrongly typed slot falls back to the default given to optInt or
                        // optString.
                        for (int i=0;i<jsonArray.length();i++) {
                            Catalog.Section.Group group=new Catalog.Section.Group();
                            JSONArray item = jsonArray.optJSONArray(i);
                            int id = item.optInt(0, 0);
                            String title = item.optString(1, "");
                            String caption = item.optString(2, "");
                            int group_id = item.optInt(3, 0);
                            int header = item.optInt(4, 0);
                            int itemCount = item.optInt(5, 0);
                            int level = item.optInt(6, 0);
                            int footerPoint = item.optInt(7, 0);
                            String logo = item.optString(8, "0.0%");
                            String footer = item.optString(9, "");
                            int hiddenPoint = item.optInt(10, 0);
                            group.setLabel(title);
                            group.setSubtitle(caption);
                            // The row's id goes into count, the field that testHandler matches
                            // scores against and that a tap later sends as the section id.
                            group.setCount(id);
                            // The score in slot 7 is kept only when slot 9 is non-empty, so a row
                            // whose slot 9 is "" shows no score and no colour.
                            if(!TextUtils.isEmpty(footer)){
                                group.setFooter(String.valueOf(footerPoint));
                            }
                            // position holds the item count from slot 5, and a non-old user's row
                            // title shows it in brackets.
                            group.position=itemCount;
                            datalistDTOS.add(group);
                        }
                    }else {
                        ToastUtil.show("数据整理中...");
                    }
                }
                // Reached for every message code, not only 47 and 159; with no rows the screen
                // shows a toast and closes.
                if(datalistDTOS!=null&&datalistDTOS.size()>0){
                    listViewAdapter= new SectionAdapter(getBaseContext(),datalistDTOS);
                    listview.setAdapter(listViewAdapter);
                    // Scores are fetched only for old users. The reply arrives at
                    // testHandler as message 35.
                    if(myuser.oldUser){
                        ServerApi.getInstance(testHandler).loadUserQuiz(AppPrefs.getUserId(BankSubListActivity.this),unit_id+"");
                    }
                }else {
                    ToastUtil.show("内容整理中");
                    finish();
                }

            }
        }
    };
    //实例化handler
    public Handler testHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if(msg.what == 35){
                    ArrayList<QuizResult> list = (ArrayList<QuizResult>) msg.obj;
                    if(list!=null&&list.size()>0){
                        for (int i=0;i<list.size();i++){
                            // Every result is checked against every row, so a row that several
                            // results match keeps the score of the last one. Ids and counts are
                            // compared as strings: a row with id 12 and count 3 matches a result
                            // whose id is "12" and whose count is "3".
                            for (int j=0;j<datalistDTOS.size();j++){
                                if(list.get(i).getId()!=null&&list.get(i).getCount()!=null){
                                    if(list.get(i).getId().equals(datalistDTOS.get(j).getId()+"")&&list.get(i).getCount().equals(datalistDTOS.get(j).getCount()+"")){
                                        datalistDTOS.get(j).setFooter(list.get(i).getScore());
                                    }
                                }

                            }
                        }
                        // Redraws the rows so that the new scores and their colours appear.
                        listViewAdapter.notifyDataSetChanged();
                    }
                }else if(msg.what == 160){
                    JSONArray jsonArray=(JSONArray)msg.obj;
                    if(jsonArray!=null){
                        ArrayList<Catalog.Section.Group.Item> items=new ArrayList<>();
                        // count numbers the items from 1 in array order and is stored as each
                        // item's remark.
                        int count=0;
                        for (int i=0;i<jsonArray.length();i++){
                            count+=1;
                            Catalog.Section.Group.Item item=new Catalog.Section.Group.Item();
                            JSONArray jsonArray1=jsonArray.optJSONArray(i);
                            String id=jsonArray1.optInt(0,0)+"";
                            int tagValue=jsonArray1.optInt(1,0);
                            String title=jsonArray1.optString(2,"");
                            String url=jsonArray1.optString(3,"");
                            String answer=jsonArray1.optString(4,"");
                            String text=jsonArray1.optString(5,"");
                            String favorite=jsonArray1.optString(6,"");
                            String tag=jsonArray1.optString(7,"");
                            String source=jsonArray1.optString(8,"");
                            String video=jsonArray1.optString(9,"");
                            String analysis=jsonArray1.optString(10,"");
                            String logo=jsonArray1.optString(11,"");
                            // For types 11 and 9, each three-underscore blank in the title becomes
                            // eight underscores, and the text keeps only what comes before its
                            // first slash, so "go/went" becomes "go".
                            if (tagValue ==11||tagValue ==9){
                                title=title.replace("___","________");
                                if(text.contains("/")){
                                    text=text.split("/")[0];
                                }
                            }
                            // The type is then remapped, 3 to 2 and both 11 and 9 to 5. This runs
                            // after the edits above, because they test the original value.
                            if (tagValue == 3) {
                                tagValue = 2;
                            } else if (tagValue ==11||tagValue ==9) {
                                tagValue = 5;
                            }
                            // Slot 0's id goes into status, and the current book, unit and section
                            // ids are attached as code, owner and label.
                            item.setStatus(id);
                            item.setCode(myuser.curBook+"");
                            item.setOwner(unit_id+"");
                            item.setLabel(section_id+"");

                            item.setName(source);
                            item.setTagValue(tagValue+"");
                            item.setTitle(title);
                            item.setUrl(url);
                            item.setType(text);
                            item.setIcon(favorite);
                            item.setRemark(count+"");

                            item.setDescription(video);
                            item.setCaption(logo);
                            items.add(item);
                        }
                        // The items reach the exercise screen through the static
                        // DataSave.datalistDTO2s, not through the Intent.
                        DataSave.datalistDTO2s=items;
                        for (int i=0;i<DataSave.datalistDTO2s.size();i++){//reset per-item state before opening the exercise
                            DataSave.datalistDTO2s.get(i).setLink(null);
                            DataSave.datalistDTO2s.get(i).setVisible(false);
                            DataSave.datalistDTO2s.get(i).setEnabled(false);
                        }
                        Intent intent = new Intent(BankSubListActivity.this, BankExerciseActivity.class);
                        startActivity(intent);
                    }
                }else if(msg.what!=-35){
                    // -35: no past scores yet; -160: an empty section.
                    ToastUtil.show("内容整理中");
                }

            }
        }
    };
    @Override
    public void initView() {
        super.initView();
    }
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
        // A fixed title is set first and is replaced by the unit's text only when that text is
        // non-null and non-empty.
        title_tv.setText("语法练习");
        ExerciseOption exerciseOption=DataSave.bankUnit;
        // Without a unit in DataSave.bankUnit no request is made, so neither handler runs and the
        // list stays empty.
        if(exerciseOption!=null){
            unit_id=exerciseOption.getIndex();
            String title=DataSave.bankUnit.getText();
            if(title!=null&&!title.equals("")){
                title_tv.setText(title);
            }
            if(myuser.oldUser){
                // Old and other users load from different requests. Both replies go to
                // banksHandler.
                ServerApi.getInstance(banksHandler).loadBankItems(unit_id+"");
            }else {
                ServerApi.getInstance(banksHandler).loadUnitSections(String.valueOf(unit_id));
            }
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Holds a row's title, score and clickable content views, so that a recycled row skips the
     * findViewById lookups.
     */
    public static class ViewHolder {
        public TextView titleTv,scoreTv;
        public LinearLayout contentLayout;
        public ViewHolder(TextView titleTv, TextView scoreTv,LinearLayout lock_ll,LinearLayout contentLayout) {

            this.titleTv = titleTv;
            this.scoreTv = scoreTv;
            this.contentLayout = contentLayout;
        }
    }

    public class SectionAdapter extends BaseListAdapter<Catalog.Section.Group> {
        public SectionAdapter(Context context, ArrayList<Catalog.Section.Group> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they change whenever the list is rebuilt.
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when the ListView has none to recycle, and its
            // holder is stored as the view's tag for later reuse.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.bank_sub_list_item, parent, false);
                TextView tv = (TextView)convertView.findViewById(R.id.tv);
                TextView tv2 = (TextView)convertView.findViewById(R.id.tv2);
                LinearLayout lock_ll=(LinearLayout) convertView.findViewById(R.id.lock_ll);
                LinearLayout linearLayout=(LinearLayout) convertView.findViewById(R.id.ll);
                holder = new ViewHolder(tv,tv2,lock_ll,linearLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Catalog.Section.Group group = this.list.get(position);
            // An old user's title is note + label + (number of items). Another user's title is note
            // + (position), for example "Unit 1(12)".
            String title=myuser.oldUser?group.getNote()+group.getLabelText()+"("+group.getItems().size()+")":group.getNote()+"("+ group.position+")";
            holder.titleTv.setText(title);
            // The footer is a score string parsed as an integer: 80 and above gives green, below
            // 60 gives red, and 60 to 79 gives blue, so a footer of "75" makes the row blue.
            if(group.getFooter()!=null){
                holder.scoreTv.setText("上次得分:"+group.getFooter());
                if(Integer.parseInt(group.getFooter())>=80){
                    holder.contentLayout.setBackgroundResource(R.drawable.ripple_green_bg);
                }else if(Integer.parseInt(group.getFooter())<60){
                    holder.contentLayout.setBackgroundResource(R.drawable.ripple_red_bg);
                }else {
                    holder.contentLayout.setBackgroundResource(R.drawable.ripple_blue_bg);
                }
            }else {
                holder.scoreTv.setText("");
                // A reused row drops the colour of the scored group that it showed before.
                holder.contentLayout.setBackgroundResource(0);
            }
            // The listener is set again on every bind, so a recycled row opens the group it shows
            // now, not the one it showed before.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Old users open the group's preloaded items directly. Other users
                    // fetch them by section id, and the reply reaches testHandler as message 160.
                    if(myuser.oldUser){
                        // The list the group returns becomes the shared list, so the resets below
                        // act on those same item objects.
                        DataSave.datalistDTO2s=(ArrayList<Catalog.Section.Group.Item>) group.getItems();
                        for (int i=0;i<DataSave.datalistDTO2s.size();i++){//reset per-item state before opening the exercise
                            DataSave.datalistDTO2s.get(i).setLink(null);
                            DataSave.datalistDTO2s.get(i).setVisible(false);
                            DataSave.datalistDTO2s.get(i).setEnabled(false);
                        }
                        Intent intent = new Intent(BankSubListActivity.this, BankExerciseActivity.class);
                        startActivity(intent);
                    }else {
                        // The row's count, filled from slot 0 of the 159 reply, serves as the
                        // section id, and it is kept in section_id so the items built from the
                        // reply carry it.
                        section_id=group.getCount();
                        ServerApi.getInstance(testHandler).loadSectionExercises(String.valueOf(section_id));
                    }
                }
            });
            return convertView;
        }
    }
}
