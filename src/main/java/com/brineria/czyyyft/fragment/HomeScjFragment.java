/*
 * Shows a list of saved exercise groups and, when a row is tapped, loads that group's items and
 * opens them in ScjMainActivity. Loading starts in initData or onHiddenChanged and takes one of
 * three request paths, depending on myuser.oldUser and whether a unit list is cached. Every
 * response lands in a main-looper Handler: banksHandler caches units and chains to the favourites
 * request, scjHandler builds the adapter rows, and itemsHandler builds the item list. The fields
 * units, now_unit_id and now_unit_name carry state between these steps.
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
import com.brineria.czyyyft.http.AsyncHttpPost;
import com.brineria.czyyyft.scj.ScjMainActivity;
import app.book.model.BookInfo;
import app.device.AppPrefs;
import app.core.feature.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_scj_home)
public class HomeScjFragment extends BaseFragment {
    /**
     * Unit list, either parsed from the AppPrefs cache or received by banksHandler. When message
     * 10 arrives, scjHandler matches each group code against a unit index here to replace the
     * group title.
     */
    private ArrayList<ExerciseOption> units;
    /**
     * Set on a row click just before the item request is sent. itemsHandler reads it, with
     * now_unit_name, when the response arrives, so the click must happen before the response.
     */
    private String now_unit_id = "";
    private String now_unit_name = "";

    @ViewInject(R.id.listview)
    ListView listview;

    @ViewInject(R.id.title_tv)
    TextView title_tv;

    /**
     * Old user with a cached unit list: parse the cache and request favourites straight away. Old
     * user without a cache: fetch the bank list first; banksHandler stores it and then requests
     * favourites. Other users: request favourite units for the current book. Every favourites
     * response goes to scjHandler.
     */
    @Override
    protected void initData() {
        if (myuser.oldUser) {
            String data = AppPrefs.getCommomUnit(MyApplication.getInstance());
            // An empty cached string means no unit list has been saved yet, so the bank list must
            // be fetched first.
            if (!data.equals("")) {
                units = (ArrayList<ExerciseOption>) JSON.parseArray(data, ExerciseOption.class);
                AsyncHttpPost.getInstance(scjHandler).get_grammar_simple_fav(AppPrefs.getUserId(MyApplication.getInstance()), "125");
            } else
                AsyncHttpPost.getInstance(banksHandler).tongbu_bank_list(AppPrefs.getUserId(MyApplication.getInstance()));
        } else
            AsyncHttpPost.getInstance(scjHandler).FavoriteUnit(String.valueOf(myuser.curBook));
    }

    @Override
    protected void initView() {
        title_tv.setText("练习收藏夹");
    }

    /**
     * Runs the same three-way load as initData each time the fragment becomes visible again, so
     * the list is rebuilt on every show; hiding does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            if (myuser.oldUser) {
                String data = AppPrefs.getCommomUnit(MyApplication.getInstance());
                if (!data.equals("")) {
                    units = (ArrayList<ExerciseOption>) JSON.parseArray(data, ExerciseOption.class);
                    AsyncHttpPost.getInstance(scjHandler).get_grammar_simple_fav(AppPrefs.getUserId(MyApplication.getInstance()), "125");
                } else
                    AsyncHttpPost.getInstance(banksHandler).tongbu_bank_list(AppPrefs.getUserId(MyApplication.getInstance()));
            } else
                AsyncHttpPost.getInstance(scjHandler).FavoriteUnit(String.valueOf(myuser.curBook));
        }
    }

    /**
     * View holder stored as the row view's tag so reused rows skip the findViewById lookups;
     * getView never writes to textView2.
     */
    public static class TextViewTag {
        public TextView textView, textView2;

        public LinearLayout lock_ll;

        public TextViewTag(TextView textView, TextView textView2, LinearLayout lock_ll) {
            this.textView = textView;
            this.textView2 = textView2;
            this.lock_ll = lock_ll;
        }
    }

    private class ListViewAdapter extends BaseListAdapter<ContentGroup> {

        public ListViewAdapter(Context context, ArrayList<ContentGroup> data) {
            super(context, data);
        }

        /**
         * The item id is just the row position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View arg1, ViewGroup parent) {
            TextViewTag tag;

            View view;
            // A null recycled view means a fresh row must be inflated and its holder created;
            // otherwise the holder is read back from the tag.
            if (arg1 == null) {
                view = inflater.inflate(R.layout.txy_list_item,
                        parent, false);

                TextView textView = (TextView) view
                        .findViewById(R.id.tv);
                TextView textView2 = (TextView) view
                        .findViewById(R.id.tv2);

                LinearLayout lock_ll = (LinearLayout) view.findViewById(R.id.lock_ll);

                tag = new TextViewTag(textView, textView2, lock_ll);

                view.setTag(tag);
            } else {
                view = arg1;
                tag = (TextViewTag) arg1.getTag();
            }

            final ContentGroup unit = list.get(position);

            tag.textView.setText(unit.getTitle());

            // Row 0 is never locked. Any other row shows the lock unless the book status is "1" or
            // myuser.autoScroll is true. Example: status "0", autoScroll false, position 2 gives a
            // visible lock.
            if (!AppPrefs.getBookStatus(MyApplication.getInstance()).equals("1") && position > 0 && !myuser.autoScroll) {
                tag.lock_ll.setVisibility(View.VISIBLE);
            } else {
                tag.lock_ll.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // Negation of the lock condition above, so a row opens its items exactly when
                    // it shows no lock; a locked row opens PayDemoActivity instead.
                    if (AppPrefs.getBookStatus(MyApplication.getInstance()).equals("1") || position <= 0 || myuser.autoScroll) {
                        now_unit_id = unit.getCode();
                        now_unit_name=unit.getTitle();
                        if (myuser.oldUser) {
                            // Test ids joined with "^"
                            StringBuilder builder = new StringBuilder();
                            // Puts "^" between names but not after the last one. Items named a, b,
                            // c give "a^b^c", a single item gives just its name, and no items
                            // gives an empty string.
                            for (int i = 0; i < unit.getItems().size(); i++) {
                                if (i < unit.getItems().size() - 1)
                                    builder.append(unit.getItems().get(i).getName()).append("^");
                                else
                                    builder.append(unit.getItems().get(i).getName());
                            }
                            // The result goes to itemsHandler, whose message 38 branch parses a
                            // JSON string of BookInfo.
                            AsyncHttpPost.getInstance(itemsHandler).get_item_by_id(builder.toString());
                        } else {
                            // The result goes to itemsHandler, whose message 167 branch parses a
                            // JSON array of rows.
                            AsyncHttpPost.getInstance(itemsHandler).FavoriteExers(now_unit_id);
                        }
                    } else {
                        Intent intent=new Intent(HomeScjFragment.this.getContext(), PayDemoActivity.class);
                        HomeScjFragment.this.startActivity(intent);
                    }
                }
            });
            return view;
        }

    }

    /**
     * Message 46 carries the unit list. It is saved to AppPrefs so later loads take the cached
     * path, and favourites are then requested. Message -46 only shows a toast and requests
     * nothing.
     */
    Handler banksHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null)
                if (msg.what == 46) {
                    units = (ArrayList<ExerciseOption>) msg.obj;
                    AppPrefs.setCommomUnit(MyApplication.getInstance(), JSON.toJSONString(units));
                    AsyncHttpPost.getInstance(scjHandler).get_grammar_simple_fav(AppPrefs.getUserId(MyApplication.getInstance()), "125");
                } else if (msg.what == -46) {
                    ToastUtil.showShort("数据为空！");
                }


        }
    };

    /**
     * Builds the rows for the list from one of two reply formats, then installs a new adapter or
     * hides the list.
     */
    Handler scjHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<ContentGroup> datas = null;
            if (msg != null) {
                // Message 10 already carries ContentGroup objects. A group whose code parses to
                // the same integer as a unit's index takes that unit's text as its title, and
                // break keeps the first match. Example: code "3" and a unit with index 3 and text
                // "U3" give the title "U3".
                if (msg.what == 10) {
                    datas = (ArrayList<ContentGroup>) msg.obj;
                    if (datas.size() > 0) {
                        for (int i = 0; i < datas.size(); i++) {
                            for (int j = 0; j < units.size(); j++) {
                                if (units.get(j).getIndex() == Integer.parseInt(datas.get(i).getCode())) {
                                    datas.get(i).setTitle(units.get(j).getText());
                                    break;
                                }
                            }
                        }
                    }
                } else if (msg.what == 166) {
                    // Each element is an inner array. Only position 0 (the favourite id, which
                    // becomes the code) and position 2 (the name, which becomes the title) are
                    // stored in the group.
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    if (jsonArray != null) {
                        datas = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ContentGroup datasBean = new ContentGroup();
                            JSONArray jsonArray1 = jsonArray.optJSONArray(i);
                            int favid = jsonArray1.optInt(0, 0);
                            String itemidlist = jsonArray1.optString(1, "");
                            String favname = jsonArray1.optString(2, "");
                            String scopeid = jsonArray1.optString(3, "");
                            String fav_content = jsonArray1.optString(4, "");
                            String fav_type = jsonArray1.optString(5, "");

                            datasBean.setCode(String.valueOf(favid));
                            datasBean.setTitle(favname);
                            datas.add(datasBean);
                        }
                    }
                }

                // A null list (another message code, or a null array) and an empty list are
                // treated alike: the list is hidden and a toast is shown.
                if (datas != null && datas.size() > 0) {
                    ListViewAdapter listViewAdapter = new ListViewAdapter(getContext(), datas);
                    listview.setAdapter(listViewAdapter);
                    listview.setVisibility(View.VISIBLE);
                } else {
                    listview.setVisibility(View.GONE);
                    ToastUtil.showShort("没有收藏!");
                }

            }
        }
    };

    /**
     * Turns the item reply into a list of BookInfo.Chapter. isAdded guards getContext and
     * startActivity against a fragment that is no longer attached.
     */
    Handler itemsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && isAdded()) {
                ArrayList<BookInfo.Chapter> data = new ArrayList<>();
                if (msg.what == 38) {
                    String result = (String) msg.obj;
                    List<BookInfo> list = JSON.parseArray(result, BookInfo.class);
                    // The chapters of every BookInfo are appended in reply order into one flat
                    // list.
                    for (int i = 0; i < list.size(); i++) {
                        data.addAll(list.get(i).getChapters());
                    }
                } else if (msg.what == 167) {
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    if (jsonArray != null) {
                        // sort is the 1-based position of the row, stored through setExtra; the
                        // first row gets "1".
                        int sort = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            sort += 1;
                            BookInfo.Chapter datasBean = new BookInfo.Chapter();
                            JSONArray jsonArray1 = jsonArray.optJSONArray(i);
                            int itemid = jsonArray1.optInt(0, 0);
                            int IntCategory = jsonArray1.optInt(1, 0);
                            String StrContent = jsonArray1.optString(2, "");
                            String StrOpt = jsonArray1.optString(3, "");
                            String StrAnswer = jsonArray1.optString(4, "");
                            String StrMedia = jsonArray1.optString(5, "");
                            String StrExp = jsonArray1.optString(6, "");
                            String StrNode = jsonArray1.optString(7, "");
                            String StrScope = jsonArray1.optString(8, "");
                            String StrGrammar = jsonArray1.optString(9, "");
                            String StrOptUrl = jsonArray1.optString(10, "");
                            String StrMediaUrl = jsonArray1.optString(11, "");
                            String base64listenurl = jsonArray1.optString(12, "");
                            // The blank widening must run while the category is still 9. After the
                            // remap below, 9 becomes 5 and this check would no longer match.
                            if (IntCategory == 9)
                                StrContent = StrContent.replace("___", "________");
                            // Map server categories onto local item types
                            if (IntCategory == 3)
                                IntCategory = 2;
                            else if (IntCategory == 9)
                                IntCategory = 5;
                            // Chapter setters carry item fields: cover holds the item id, author
                            // the current book, prefix the unit id, title the mapped category,
                            // path the content, intro the options, url the answer, tag the
                            // explanation and state the media.
                            datasBean.setCover(String.valueOf(itemid));
                            datasBean.setAuthor(String.valueOf(myuser.curBook));
                            datasBean.setPrefix(now_unit_id);
                            datasBean.setTitle(String.valueOf(IntCategory));
                            datasBean.setPath(StrContent);
                            datasBean.setIntro(StrOpt);
                            datasBean.setUrl(StrAnswer);
                            datasBean.setTag(StrExp);
                            datasBean.setState(StrMedia);
                            datasBean.setExtra(String.valueOf(sort));
                            datasBean.setHint(StrGrammar);
                            datasBean.setChapterNo(StrNode);
                            datasBean.pageCount=StrMediaUrl;
                            data.add(datasBean);
                        }
                    }
                }
                // The list is written to AppPrefs before the activity starts, so it is in place
                // when ScjMainActivity opens. An empty result starts nothing and only shows a
                // toast.
                if (data.size() > 0) {
                    // The item list is passed through AppPrefs rather than the intent. Only the
                    // name and type go as extras.
                    AppPrefs.setScjItems(MyApplication.getInstance(), JSON.toJSONString(data));
                    Intent intent = new Intent(getContext(), ScjMainActivity.class);
                    intent.putExtra("name", now_unit_name);
                    intent.putExtra("type","a");
                    startActivity(intent);
                } else {
                    ToastUtil.showShort("没有收藏!");
                }
            }
        }
    };

}
