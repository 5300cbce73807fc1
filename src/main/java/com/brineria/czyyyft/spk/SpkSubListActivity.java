/*
 * Shows the lessons of the unit held in DataSave.spkUnit. onCreate requests them from ServerApi
 * with lessonHandler as the callback, choosing one of two requests by myuser.oldUser, and the
 * handler turns the reply into spkLessons on the main looper. A single lesson skips the list and
 * opens SpkMainActivity directly, while several are bound to LessonAdapter, whose rows open
 * SpkMainActivity at the tapped index. Both paths hand over the lesson list, start index and a
 * reset pause position through static DataSave fields rather than Intent extras.
 */
package com.brineria.czyyyft.spk;

import com.brineria.czyyyft.DataSave;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import app.book.detail.Record;
import app.network.api.ServerApi;
import app.core.feature.ui.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.activity_lesson_list)
public class SpkSubListActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    /**
     * Assigned only in lessonHandler and read by the adapter's click handler, so it stays null
     * until a server reply arrives.
     */
    public ArrayList<Record> spkLessons;

    private String unit_id;
    private String unit_name;


    @ViewInject(R.id.listview)
    public ListView listview;

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;

    /**
     * Bound to the main looper so the adapter, activity start and toast below run on the UI thread
     * whichever thread sends the message.
     */
    public Handler lessonHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // what 43 already carries a list of Record; what 157 carries a JSON array of rows
                // that is converted here. Any other what leaves spkLessons unchanged before the
                // size check.
                if (msg.what == 43) {
                    spkLessons = (ArrayList<Record>) msg.obj;
                } else if (msg.what == 157) {
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    if (jsonArray != null) {
                        spkLessons = new ArrayList<>();
                        int count = 0;
                        // Each row is a positional array of id, name, chapter, memo, tag, url,
                        // counter and record; missing cells fall back to 0 or an empty string, and
                        // counter and record are read but not stored.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            count++;
                            Record lesson = new Record();
                            JSONArray row = jsonArray.optJSONArray(i);
                            int id = row.optInt(0, 0);
                            String name = row.optString(1, "");
                            String chapter = row.optString(2, "");
                            String memo = row.optString(3, "");
                            String tag = row.optString(4, "");
                            String url = row.optString(5, "");
                            int counter = row.optInt(6, 0);
                            int record = row.optInt(7, 0);

                            lesson.setSubtitle(String.valueOf(id));
                            lesson.setExtra(unit_id);
                            lesson.setTitle(name);
                            lesson.setDetail(memo);
                            lesson.setTag(tag);
                            lesson.setFlag(url);
                            lesson.chapterId = chapter;
                            // Notes holds the 1-based position. For a three-row array the lessons
                            // get "1", "2" and "3", because count is incremented before each
                            // Record is built.
                            lesson.setNotes(String.valueOf(count));
                            spkLessons.add(lesson);
                        }
                    }
                }
                if (spkLessons != null && spkLessons.size() > 0) {
                    if (spkLessons.size() == 1) {
                        //do not show list
                        DataSave.lesson_index=0;
                        // SpkMainActivity gets the lesson list, index and saved position through
                        // these static DataSave fields, so they must be set before startActivity.
                        DataSave.spkLessons=spkLessons;
                        DataSave.pause_position= -1;
                        // finish is called before startActivity so this list screen leaves the
                        // back stack, and Back from the lesson goes past it.
                        finish();
                        Intent intent = new Intent(SpkSubListActivity.this, SpkMainActivity.class);
                        startActivity(intent);
                    } else {
                        listview.setAdapter(new LessonAdapter(getBaseContext(), spkLessons));
                    }
                } else {
                    // Shown for an empty or null reply, and for an unmatched what when no earlier
                    // list exists.
                    ToastUtil.show("内容整理中");
                }

            }
        }
    };


    @Override
    public void initImmersionBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.titleBar(R.id.toolbar);
        bar.statusBarDarkFont(true);
        bar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("视频课程");

        // Without a unit in DataSave no request is sent, leaving the default title and an empty
        // list.
        if (DataSave.spkUnit!=null){
            unit_id = DataSave.spkUnit.getSummary();
            unit_name= DataSave.spkUnit.getFooter();
            if (unit_name != null && !unit_name.equals("")) {
                title_tv.setText(unit_name);
            }


            if (myuser.oldUser) {
                ServerApi.getInstance(lessonHandler).loadSyncLessons(AppPrefs.getUserId(this), unit_id);
            } else {
                ServerApi.getInstance(lessonHandler).loadLessonList(DataSave.spkUnit.getLabel(), unit_id);
            }
        }

    }


    @Override
    public void setListener() {
        super.setListener();

        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public class LessonAdapter extends BaseListAdapter<Record> {
        public LessonAdapter(Context context, ArrayList<Record> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the position, the same index later stored in
            // DataSave.lesson_index.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are looked up once per inflated row and cached in the view's tag; recycled
            // rows reuse that holder, so only the text and listener change on each bind.
            ViewHolder holder = null;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.lesson_list_item, parent, false);

                TextView textView = convertView.findViewById(R.id.tv);
                TextView textView2 = convertView.findViewById(R.id.tv2);
                LinearLayout lock_ll = convertView.findViewById(R.id.lock_ll);
                LinearLayout ll = convertView.findViewById(R.id.ll);

                holder = new ViewHolder(textView, textView2, lock_ll, ll);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Record item = list.get(position);
            // Only the detail, taken from the memo column, is displayed.
            holder.textView.setText(item.getDetail());

            // The listener is replaced on every bind, so a recycled row opens the lesson at its
            // current position rather than the one it was first built for.
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DataSave.lesson_index=(position);
                    DataSave.spkLessons=spkLessons;
                    DataSave.pause_position= -1;
                    Intent intent = new Intent(SpkSubListActivity.this, SpkMainActivity.class);
                    startActivity(intent);


                }
            });

            return convertView;
        }
    }

    /**
     * Caches the two views each row updates; the constructor takes four to match the lookups in
     * getView but keeps only the text view and the clickable layout.
     */
    public static class ViewHolder {

        public TextView textView;
        public LinearLayout clickLayout;

        public ViewHolder(TextView textView, TextView textView2, LinearLayout lock_ll, LinearLayout clickLayout) {
            this.textView = textView;
            this.clickLayout = clickLayout;
        }
    }

}
