/*
 * Shows the user's wrong-question groups and opens a practice screen for the chosen group. Each
 * time the fragment is shown (initData, or onHiddenChanged when it becomes visible), a returning
 * user gets the unit list from a cached preference. If that cache is empty, the list comes from a
 * bank-list request answered through banksHandler, which caches it. The wrong-question groups are
 * then requested into ctkHandler, while other users trigger a single recordUnit request instead.
 * ctkHandler builds ContentGroup rows for WrongItemAdapter; a tap on an unlocked row sets
 * now_unit_id and now_unit_name and requests its questions into itemsHandler, which converts them
 * to chapters, caches them and starts CtkMainActivity.
 */
package app.bank.home;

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

import com.brineria.czyyyft.R;
import com.brineria.czyyyft.alipay.PayDemoActivity;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.ctk.CtkMainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import app.book.model.BookInfo;
import app.common.json.JsonUtils;
import app.core.feature.adapter.BaseListAdapter;
import app.core.feature.model.ContentGroup;
import app.core.feature.ui.ToastUtil;
import app.device.AppPrefs;
import app.exercise.fillblank2.ExerciseOption;
import app.network.api.ServerApi;

@ContentView(R.layout.fragment_ctk_home)
public class WrongQuestionsFragment extends BaseFragment {

    /**
     * Filled by xUtils view injection from the fragment layout; shows the group rows, or is hidden
     * when there are none.
     */
    @ViewInject(R.id.listview)
    public ListView listview;

    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    /**
     * Id and title of the group last tapped, set in the row click listener and read by
     * itemsHandler when it tags each chapter and names the launched screen, so the tap must happen
     * before the reply arrives.
     */
    private String now_unit_id = "";
    private String now_unit_name = "";

    /**
     * Unit list used by ctkHandler's message 9 to swap group codes for unit names; filled from the
     * cached preference or from banksHandler.
     */
    private ArrayList<ExerciseOption> units;

    /**
     * Bound to the main looper so handleMessage runs on the UI thread. Message 46 carries the unit
     * list: it is kept, written to preferences as JSON so later visits skip this request, and then
     * the wrong-question groups are requested. Message -46 only shows a toast saying the data is
     * empty.
     */
    public Handler banksHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null) {
                switch (msg.what) {
                    case 46:
                        units = (ArrayList<ExerciseOption>) msg.obj;

                        AppPrefs.setCommomUnit(MyApplication.getAppContext(), JsonUtils.toJson(units));
                        ServerApi.getInstance(ctkHandler).loadErrorGrammar(AppPrefs.getUserId(MyApplication.getAppContext()),"125");
                        break;
                    case -46:
                        ToastUtil.show("数据为空！");

                        break;
                }
            }
        }
    };

    /**
     * Chooses the load path by user kind. A non-empty cached unit list skips the bank-list request
     * and loads groups directly; an empty cache string triggers loadBankList, whose reply through
     * banksHandler then loads the groups.
     */
    @Override
    public void initData() {
        if(myuser.oldUser){
            String units_str = AppPrefs.getCommomUnit(MyApplication.getAppContext());
            if (!units_str.equals("")) {
                units = (ArrayList<ExerciseOption>) JsonUtils.fromJsonList(units_str, ExerciseOption.class);
                ServerApi.getInstance(ctkHandler).loadErrorGrammar(AppPrefs.getUserId(MyApplication.getAppContext()),"125");

            } else {
                ServerApi.getInstance(banksHandler).loadBankList(AppPrefs.getUserId(MyApplication.getAppContext()));
            }
        }else{
            //未登录请求一次
            ServerApi.getInstance(ctkHandler).recordUnit(String.valueOf(myuser.curBook));


        }
    }

    @Override
    public void initView() {
        title_tv.setText("练习错题库");
    }

    /*
    * 页面显示状态改变时会调用这个方法，
    * */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // 在最前端显示 相当于调用了onResume();
        if(!hidden){
            // Repeats initData's load logic, so the groups are fetched again on every return to
            // the fragment.
            if(myuser.oldUser){
                String units_str = AppPrefs.getCommomUnit(MyApplication.getAppContext());
                if (!units_str.equals("")) {
                    units = (ArrayList<ExerciseOption>) JsonUtils.fromJsonList(units_str, ExerciseOption.class);
                    ServerApi.getInstance(ctkHandler).loadErrorGrammar(AppPrefs.getUserId(MyApplication.getAppContext()),"125");

                } else {
                    ServerApi.getInstance(banksHandler).loadBankList(AppPrefs.getUserId(MyApplication.getAppContext()));
                }
            }else{
                //未登录请求一次
                ServerApi.getInstance(ctkHandler).recordUnit(String.valueOf(myuser.curBook));


            }

        }

    }

    /**
     * Builds the group list from either reply form and shows it. option_data stays null for any
     * other message code, which falls through to hiding the list and showing the
     * no-wrong-questions toast.
     */
    public Handler ctkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<ContentGroup> option_data = null;
            if (msg != null) {
                switch (msg.what) {
                    case 163:
                        // Message 163 is a JSON array of rows; only column 0 (id, stored as the
                        // group code) and column 2 (unit id, shown as the title) are used. For
                        // example a row [7, "u", "3", ...] gives code "7" and title "3".
                        JSONArray obj = (JSONArray) msg.obj;
                        if (obj != null) {
                            option_data = new ArrayList<>();
                            for (int i = 0; i < obj.length(); i++) {
                                ContentGroup option = new ContentGroup();
                                JSONArray item = obj.optJSONArray(i);
                                int id = item.optInt(0, 0);
                                String userId = item.optString(1, "");
                                String unit_id = item.optString(2, "");
                                String data = item.optString(3, "");
                                String amount = item.optString(4, "");
                                String course = item.optString(5, "");


                                option.setCode(String.valueOf(id));
                                option.setTitle(unit_id);

                                option_data.add(option);
                            }

                        }
                        break;
                    // Message 9 already holds ContentGroup objects; each code is parsed as an int
                    // and matched against the units' index, and the first match's text replaces
                    // the title. E.g. code "2" with a unit of index 2 and text "Unit 2" shows
                    // "Unit 2"; codes with no match keep their title, and codes must be numeric
                    // since Integer.parseInt throws otherwise.
                    case 9:
                        option_data = (ArrayList<ContentGroup>) msg.obj;

                        // 用单元名称替换错题分组的名称
                        if (option_data.size() > 0) {
                            for (int i = 0; i < option_data.size(); i++) {
                                for (int j = 0; j < units.size(); j++) {
                                    if (units.get(j).getIndex() == Integer.parseInt(option_data.get(i).getCode())) {
                                        option_data.get(i).setTitle(units.get(j).getText());
                                        break;
                                    }
                                }
                            }
                        }

                        break;
                }
                // A new adapter is built on every reply, replacing the previous rows.
                if (option_data != null && option_data.size() > 0) {
                    WrongItemAdapter mAdapter = new WrongItemAdapter(getContext(), option_data);
                    listview.setAdapter(mAdapter);
                    listview.setVisibility(View.VISIBLE);

                } else {
                   listview.setVisibility(View.GONE);
                    ToastUtil.show("没有错题!");
                }
            }
        }
    };

    /**
     * Renders each group as a row with a lock overlay and starts the question load when the row is
     * tapped.
     */
    public class WrongItemAdapter extends BaseListAdapter<ContentGroup> {

        public WrongItemAdapter(Context context, ArrayList<ContentGroup> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int idx) {
            return idx;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Holder reuse: a fresh row is inflated and its views cached in the tag only when no
            // recycled view is given; otherwise the cached holder is read back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.txy_list_item, parent, false);
                TextView text = (TextView) convertView.findViewById(R.id.tv);
                TextView score = (TextView) convertView.findViewById(R.id.tv2);
                LinearLayout lockLayout = (LinearLayout) convertView.findViewById(R.id.lock_ll);

                viewHolder = new ViewHolder(text, score, lockLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ContentGroup unit = list.get(position);
            viewHolder.text.setText(unit.getTitle());

            // A row is unlocked when the book status preference is "1", when it is the first row,
            // or when myuser.autoScroll is set; every other row shows the lock layout. The click
            // listener repeats the same test.
            if (AppPrefs.getBookStatus(MyApplication.getAppContext()).equals("1") || position == 0 || myuser.autoScroll) {
                viewHolder.lockLayout.setVisibility(View.GONE);
            } else {
                viewHolder.lockLayout.setVisibility(View.VISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlocked rows load their questions; locked rows open PayDemoActivity
                    // instead.
                    if (AppPrefs.getBookStatus(MyApplication.getAppContext()).equals("1") || position == 0 || myuser.autoScroll) {
                        now_unit_id = unit.getCode();
                        now_unit_name = unit.getTitle();
                        if(myuser.oldUser){
                            // Returning users send the names of the group's items joined with '^',
                            // e.g. items a, b, c give "a^b^c" with no trailing separator; other
                            // users send only the group code through recordExercise.
                            StringBuilder str = new StringBuilder();

                            for (int i = 0; i < unit.getItems().size(); i++) {

                                if (i < unit.getItems().size() - 1) {
                                    str.append(unit.getItems().get(i).getName()).append("^");
                                } else {
                                    str.append(unit.getItems().get(i).getName());
                                }
                            }
                            ServerApi.getInstance(itemsHandler).loadItemById(str.toString());
                        }else{
                            ServerApi.getInstance(itemsHandler).recordExercise(now_unit_id);

                        }



                    } else {
                        Intent intent = new Intent(getContext(), PayDemoActivity.class);
                        startActivity(intent);
                    }


                }
            });

            return convertView;
        }
    }

    /**
     * Turns the question reply into a flat chapter list, caches it and opens the practice screen.
     * The isAdded check skips replies that arrive after the fragment is detached, when getContext
     * would return null and startActivity would throw.
     */
    public Handler itemsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && isAdded()) {
                ArrayList<BookInfo.Chapter> chapters = new ArrayList<>();
                switch (msg.what) {
                    // Old-user path. Chapters from every BookInfo are flattened into one list.
                    case 38:
                        String unit = (String) msg.obj;
                        ArrayList<BookInfo> all = (ArrayList<BookInfo>) JsonUtils.fromJsonList(unit, BookInfo.class);

                        for (int i = 0; i < all.size(); i++) {
                            chapters.addAll(all.get(i).getChapters());
                        }

                        break;

                    case 164:
                        // Message 164 is a JSON array of question rows read by column position;
                        // each row becomes one Chapter, with the Chapter setters used as slots for
                        // the question fields.
                        JSONArray obj = (JSONArray) msg.obj;
                        if (obj != null) {
                            int extra_index = 0;
                            for (int i = 0; i < obj.length(); i++) {
                                // Incremented before use, so the first question gets extra "1",
                                // the second "2", and so on.
                                extra_index++;
                                BookInfo.Chapter item = new BookInfo.Chapter();
                                JSONArray each = obj.optJSONArray(i);
                                int id = each.optInt(0, 0);
                                int type = each.optInt(1, 0);
                                String content = each.optString(2, "");
                                String options = each.optString(3, "");
                                String answer = each.optString(4, "");
                                String analysis = each.optString(5, "");
                                String picture = each.optString(6, "");
                                String book = each.optString(7, "");
                                String unit_id = each.optString(8, "");
                                String comment = each.optString(9, "");
                                String audio = each.optString(10, "");
                                String author = each.optString(11, "");
                                String source = each.optString(12, "");
                                String user = each.optString(13, "");

                                // For types 11 and 9, each "___" in the content is replaced with
                                // eight underscores, and only the part of the answer before the
                                // first '/' is kept, e.g. "go/goes" becomes "go". This must run
                                // before the remapping below, which overwrites those types with 5.
                                if (type == 11 || type == 9) {
                                    content = content.replace("___", "________");
                                    if (answer.contains("/")) {
                                        answer = answer.split("/")[0];
                                    }
                                }
                                // Raw type 3 is stored as 2 and types 9 and 11 as 5; any other
                                // type passes through unchanged.
                                if (type == 3) {
                                    type = 2;
                                }else if (type == 9 || type == 11) {
                                    type = 5;
                                }

                                item.setCover(String.valueOf(id));
                                // Each chapter also records the current book and the tapped group
                                // id alongside the row's own fields.
                                item.setAuthor(String.valueOf(myuser.curBook));
                                item.setPrefix(now_unit_id);
                                item.setTitle(String.valueOf(type));
                                item.setPath(content);
                                item.setIntro(options);
                                item.setUrl(answer);
                                item.setTag(picture);
                                item.setState(analysis);
                                item.setExtra(String.valueOf(extra_index));
                                item.setHint(comment);
                                item.setChapterNo(book);
                                item.setSourceId(user);
                                item.pageCount = author;
                                chapters.add(item);
                            }

                        }
                        break;
                }


                // An empty result, including one from an unknown message code, shows the
                // no-wrong-questions toast instead of navigating.
                if (chapters.size() > 0) {

                    // The chapters are written to preferences as JSON before the launch; the
                    // intent itself only carries the group name and the fixed type "a".
                    AppPrefs.setCtkItems(MyApplication.getAppContext(), JsonUtils.toJson(chapters));
                    Intent intent = new Intent(getContext(), CtkMainActivity.class);
                    intent.putExtra("name", now_unit_name);
                    intent.putExtra("type", "a");
                    startActivity(intent);

                } else {
                    ToastUtil.show("没有错题!");
                }

            }

        }

    };

    /**
     * Caches a row's title view and lock layout so WrongItemAdapter.getView can reuse them without
     * looking the views up again.
     */
    public static class ViewHolder {
        public TextView text;
        public LinearLayout lockLayout;

        public ViewHolder(TextView text, TextView score, LinearLayout lockLayout) {
            this.text = text;
            this.lockLayout = lockLayout;
        }
    }

}
