/*
 * Shows the units in which the user has wrong answers and opens a drill screen for the unit the
 * user picks. initData and onHiddenChanged choose a request by user kind. Old users with a cached
 * unit list call get_grammar_simple_err. Old users without that cache fetch the bank list first
 * through banksHandler, and other users call RecordUnit. ctkHandler turns the reply into
 * ContentGroup rows for ListViewAdapter. Tapping an unlocked row stores the unit id and name and
 * requests its questions; itemsHandler turns them into chapters, caches them in AppPrefs and opens
 * CtkMainActivity.
 */
package com.brineria.czyyyft.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brineria.czyyyft.R;
import app.core.feature.adapter.BaseListAdapter;
import com.brineria.czyyyft.alipay.PayDemoActivity;
import com.brineria.czyyyft.application.MyApplication;
import app.exercise.fillblank2.ExerciseOption;
import app.core.feature.model.ContentGroup;
import com.brineria.czyyyft.ctk.CtkMainActivity;
import com.brineria.czyyyft.http.AsyncHttpPost;
import app.book.model.BookInfo;
import app.device.AppPrefs;
import app.core.feature.ui.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_ctk_home)
public class HomeCtkFragment extends BaseFragment {

    @ViewInject(R.id.listview)
    ListView listview;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    /**
     * Unit list taken from the AppPrefs cache or from the bank-list reply; ctkHandler matches each
     * reply code against an entry's getIndex to fill in row titles.
     */
    private ArrayList<ExerciseOption> units;
    /**
     * Set on a row tap before the question request goes out, so itemsHandler can stamp each
     * chapter with this id and launch the drill screen with the unit title.
     */
    private String now_unit_id = "";
    private String now_unit_name = "";

    @Override
    protected void initData() {
        // An empty cached string means the bank list was never stored, so it is fetched first;
        // banksHandler writes the cache on success, so later visits go straight to the error
        // request.
        if(myuser.oldUser){
            String result = AppPrefs.getCommomUnit(MyApplication.getInstance());
            if(!result.equals("")){
                units =  (ArrayList<ExerciseOption>) JSON.parseArray(result, ExerciseOption.class);
                AsyncHttpPost.getInstance(ctkHandler).get_grammar_simple_err(AppPrefs.getUserId(MyApplication.getInstance()),"125");
            }else{
                AsyncHttpPost.getInstance(banksHandler).tongbu_bank_list(AppPrefs.getUserId(MyApplication.getInstance()));
            }
        }else{
            AsyncHttpPost.getInstance(ctkHandler).RecordUnit(String.valueOf(myuser.curBook));
        }
    }

    @Override
    protected void initView() {
        title_tv.setText("练习错题库");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reruns the same request choice as initData each time the fragment is shown again, so the
        // list is rebuilt from a fresh reply rather than kept from the last visit.
        if(!hidden){
            // 正常显示页面
            if(myuser.oldUser){
                String result = AppPrefs.getCommomUnit(MyApplication.getInstance());
                if(!result.equals("")){
                    units =  (ArrayList<ExerciseOption>) JSON.parseArray(result, ExerciseOption.class);
                    AsyncHttpPost.getInstance(ctkHandler).get_grammar_simple_err(AppPrefs.getUserId(MyApplication.getInstance()),"125");
                }else{
                    AsyncHttpPost.getInstance(banksHandler).tongbu_bank_list(AppPrefs.getUserId(MyApplication.getInstance()));
                }
            }else{
                AsyncHttpPost.getInstance(ctkHandler).RecordUnit(String.valueOf(myuser.curBook));
            }
        }
    }

    /**
     * Binds ContentGroup rows to txy_list_item views, showing a lock on rows the user may not open
     * and sending taps either to a question request or to the pay screen.
     */
    private class ListViewAdapter extends BaseListAdapter<ContentGroup> {

        public ListViewAdapter(Context context, ArrayList<ContentGroup> datas) {
            super(context, datas);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextViewTag tag;
            // Inflates and caches the three child views only for new rows; a recycled view reuses
            // its TextViewTag, so findViewById runs once per view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.txy_list_item, parent, false);
                TextView textView = convertView.findViewById(R.id.tv);
                TextView textView2 = convertView.findViewById(R.id.tv2);
                LinearLayout lock_ll = convertView.findViewById(R.id.lock_ll);
                tag = new TextViewTag(textView, textView2, lock_ll);
                convertView.setTag(tag);
            } else {
                tag = (TextViewTag) convertView.getTag();
            }
            ContentGroup unit = list.get(position);
            tag.textView.setText(unit.getTitle());

            // A row is open when the book status is "1", when it is the first row, or when
            // autoScroll is set; otherwise the lock overlay shows.
            if(AppPrefs.getBookStatus(MyApplication.getInstance()).equals("1")
                    || position == 0 || myuser.autoScroll){
                //已解锁
                tag.lock_ll.setVisibility(View.GONE);
            }else{
                //未解锁
                tag.lock_ll.setVisibility(View.VISIBLE);
            }

            // A new listener is attached on every bind, so a recycled view always acts on the
            // position and unit it currently shows, not the row it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeats the lock test from binding so that a tap behaves the same way as the
                    // overlay shows.
                    if(AppPrefs.getBookStatus(MyApplication.getInstance()).equals("1") || position == 0 || myuser.autoScroll){
                        now_unit_id = unit.getCode();
                        now_unit_name = unit.getTitle();
                        if(myuser.oldUser){
                            // Joins item names with "^" and puts no separator after the last one,
                            // e.g. names a, b, c give "a^b^c"; a unit with no items sends an empty
                            // string.
                            StringBuilder idsBuilder = new StringBuilder();
                            for (int i = 0; i < unit.getItems().size(); i++) {
                                if(i < unit.getItems().size() -1){
                                    idsBuilder.append(unit.getItems().get(i).getName()).append("^");
                                }else{
                                    idsBuilder.append(unit.getItems().get(i).getName());
                                }
                            }

                            AsyncHttpPost.getInstance(itemsHandler).get_item_by_id(idsBuilder.toString());
                        }else{
                            AsyncHttpPost.getInstance(itemsHandler).RecordExers(now_unit_id);
                        }
                    }else{
                        // Locked rows open the payment activity instead of loading questions.
                        Intent intent = new Intent(getContext(), PayDemoActivity.class);
                        startActivity(intent);
                    }



                }
            });
            return convertView;
        }
    }

    /**
     * View holder kept in each row view's tag so a rebind skips the lookups.
     */
    public static class TextViewTag {
        public LinearLayout lock_ll;
        public TextView textView;
        public TextView textView2;

        public TextViewTag(TextView textView, TextView textView2, LinearLayout lock_ll) {
            this.textView = textView;
            this.textView2 = textView2;
            this.lock_ll = lock_ll;
        }
    }
    /**
     * Runs on the main looper, so it may touch UI and fragment fields directly.
     */
    Handler banksHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if(null == message) {
            } else {
                //获取数据
                if(message.what == 46){
                    // Storing the list as JSON makes the next initData or onHiddenChanged take the
                    // cached path. The error request is sent only after units is set, so
                    // ctkHandler has titles to look up.
                    units = (ArrayList<ExerciseOption>) message.obj;
                    AppPrefs.setCommomUnit(MyApplication.getInstance(), JSON.toJSONString(units));
                    AsyncHttpPost.getInstance(ctkHandler).get_grammar_simple_err(AppPrefs.getUserId(MyApplication.getInstance()),"125");
                }else if(message.what == -46){
                    // No list is shown and no error request is sent in this case.
                    ToastUtil.showShort("数据为空！");

                }
            }

        }
    };

    /**
     * Builds the rows for the list from either of two reply shapes, then shows the list or hides
     * it with a toast.
     */
    Handler ctkHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ArrayList<ContentGroup> data = null;
            if(null == message) {
            } else {
                //获取数据
                if(message.what == 163){
                    // Each element is itself an array; only column 0 (id, 0 if missing) and column
                    // 2 (unit text) become the row code and title.
                    JSONArray mresult = (JSONArray) message.obj;
                    if (mresult != null) {
                        data = new ArrayList<>();
                        for (int i = 0; i < mresult.length(); i++) {
                            ContentGroup test = new ContentGroup();
                            JSONArray mTest = mresult.optJSONArray(i);
                            int id = mTest.optInt(0,0);
                            String book = mTest.optString(1,"");
                            String unit = mTest.optString(2,"");
                            String type = mTest.optString(3,"");
                            String note = mTest.optString(4,"");
                            String time = mTest.optString(5,"");
                            test.setCode(String.valueOf(id));
                            test.setTitle(unit);
                            data.add(test);
                        }
                    }
                }else if(message.what == 9){
                    // Each row code is parsed as an int and compared with each unit's getIndex.
                    // The first match sets the title, and an unmatched row keeps its own. A
                    // non-numeric code throws NumberFormatException.
                    data = (ArrayList<ContentGroup>)message.obj;
                    if(data.size() > 0){
                        // 用题库单元标题补全错题单元名称
                        for (int i = 0; i < data.size(); i++) {
                            for (int j = 0; j < units.size(); j++) {
                                if(units.get(j).getIndex() == Integer.parseInt((data.get(i).getCode()))){
                                    data.get(i).setTitle(units.get(j).getText());
                                    break;
                                }
                            }
                        }
                    }
                }

                // A null list (no reply data or an unknown what) and an empty list both hide the
                // list and show the toast.
                if(data != null && data.size()>0){
                    ListViewAdapter adapter = new ListViewAdapter(HomeCtkFragment.this.getContext(), data);
                    // A new adapter is built for every reply rather than refreshing the old one.
                    listview.setAdapter(adapter);
                    listview.setVisibility(View.VISIBLE);
                }else{
                    listview.setVisibility(View.GONE);
                    ToastUtil.showShort("没有错题!");
                }
            }

        }
    };

    /**
     * Turns the question reply into BookInfo.Chapter entries for the drill screen.
     */
    Handler itemsHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ArrayList<BookInfo.Chapter> data = new ArrayList<>();
            // Drops replies that arrive after the fragment is detached, because startActivity and
            // getContext need an attached fragment.
            if(null == message || !isAdded()) {
            } else {
                if(message.what == 38){
                    // The payload is a JSON string of BookInfo objects, and the chapters of all of
                    // them are joined in reply order.
                    ArrayList<BookInfo> items = (ArrayList<BookInfo>) JSON.parseArray((String)message.obj,BookInfo.class);
                    for (int i = 0; i < items.size(); i++) {
                        data.addAll(items.get(i).getChapters());
                    }
                }else if(message.what == 164){
                    JSONArray mresult = (JSONArray) message.obj;
                    if (mresult != null) {
                        int hao = 0;
                        // hao counts from 1, so the third row gets extra "3"; it gives each
                        // question its place in the reply.
                        for (int i = 0; i < mresult.length(); i++) {
                            hao++;
                            BookInfo.Chapter bean = new BookInfo.Chapter();
                            JSONArray mTest = mresult.optJSONArray(i);
                            int id = mTest.optInt(0,0);
                            int type = mTest.optInt(1,0);
                            String question = mTest.optString(2,"");
                            String items = mTest.optString(3,"");
                            String answer = mTest.optString(4,"");
                            String media = mTest.optString(5,"");
                            String instruction = mTest.optString(6,"");
                            String note = mTest.optString(7,"");
                            String explain = mTest.optString(8,"");
                            String grammar_point = mTest.optString(9,"");
                            String items_url = mTest.optString(10,"");
                            String media_url = mTest.optString(11,"");
                            String explain_url = mTest.optString(12,"");
                            String user_answer = mTest.optString(13,"");
                            // This blank widening must run before the type mapping below, because
                            // type 9 becomes 5 and would no longer match. For example, "I ___
                            // here" becomes "I ________ here".
                            if(type == 9){
                                question = question.replace("___","________");
                            }
                            // 将服务端题型映射为本地题型
                            if(type == 3){
                                type = 2;
                            }else if(type == 9){
                                type = 5;
                            }
                            // Row and unit come from local state, not from the row.
                            bean.setCover(String.valueOf(id));
                            bean.setAuthor(String.valueOf(myuser.curBook));
                            bean.setPrefix(now_unit_id);
                            // The mapped type is stored as text in the title field; answer,
                            // instruction and media go into url, tag and state.
                            bean.setTitle(String.valueOf(type));
                            bean.setPath(question);
                            bean.setIntro(items);
                            bean.setUrl(answer);
                            bean.setTag(instruction);
                            bean.setState(media);
                            bean.setExtra(String.valueOf(hao));
                            bean.setHint(grammar_point);
                            bean.setChapterNo(note);
                            bean.setSourceId(user_answer);
                            bean.pageCount = media_url;
                            data.add(bean);
                        }
                    }
                }
                // The chapters are written to AppPrefs before CtkMainActivity starts, and the
                // intent carries only the unit name and type "a". An empty result, including an
                // unknown what, shows the toast instead.
                if(data.size() > 0){
                    AppPrefs.setCtkItems(MyApplication.getInstance(),JSON.toJSONString(data));
                    Intent intent = new Intent(HomeCtkFragment.this.getContext(), CtkMainActivity.class);
                    intent.putExtra("name",now_unit_name);
                    intent.putExtra("type","a");
                    startActivity(intent);
                }else{
                    ToastUtil.showShort("没有错题!");
                }
            }

        }
    };
}
