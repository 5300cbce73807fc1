/*
 * Shows a grid of exercise units for the current book. initData asks ServerApi for either a bank
 * list (when myuser.oldUser is set) or the units of myuser.curBook, and passes banksHandler to
 * receive the reply on the main thread. The handler turns the reply into a list of ExerciseOption,
 * saves it as JSON through AppPrefs and installs a new UnitAdapter on the grid. The adapter draws
 * each cell with a name, an icon and a lock overlay. Tapping a locked cell opens PayDemoActivity;
 * tapping any other cell stores the unit in DataSave.bankUnit and opens BankSubListActivity.
 */
package app.bank.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.czyyyft.R;
import com.brineria.czyyyft.alipay.PayDemoActivity;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.bank.BankSubListActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.brineria.czyyyft.DataSave;
import app.core.feature.adapter.BaseListAdapter;
import app.exercise.fillblank2.ExerciseOption;
import app.network.api.ServerApi;
import app.device.AppPrefs;
import app.core.feature.ui.ToastUtil;
import app.common.json.JsonUtils;

@ContentView(R.layout.fragment_bank_home)
public class BankHomeFragment extends BaseFragment {
    @ViewInject(R.id.gridView)
    private GridView gridView;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    /**
     * Bound to the main looper so the grid can be changed from here. Message code 46 carries a
     * ready list and 135 carries a JSONArray of rows; any other code shows an error toast. After
     * the switch, a non-empty units list is saved and bound, while a null or empty list leaves the
     * grid unchanged.
     */
    public Handler banksHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 46:
                        // Unchecked cast of the message payload; a null payload sets units to
                        // null, so no adapter is built below.
                        units = (ArrayList<ExerciseOption>) msg.obj;
                        break;
                    case 135:
                        JSONArray list = (JSONArray) msg.obj;
                        if (list != null) {
                            units = new ArrayList<>();
                            // Each row is a positional JSONArray. For example, a row whose index 1
                            // is 12, index 2 is "Unit 1" and index 3 is " nouns" gives an option
                            // with index 12 and text "Unit 1 nouns".
                            for (int k = 0; k < list.length(); ++k) {
                                JSONArray rs = list.optJSONArray(k);
                                ExerciseOption op = new ExerciseOption();
                                int bookId = rs.optInt(0, -1);
                                int unitId = rs.optInt(1, 0);
                                String text = rs.optString(2, "");
                                String words = rs.optString(3, "");
                                String firstPage = rs.optString(4, "");
                                int exercise = rs.optInt(5, 0);
                                String successRate = rs.optString(6, "0.0%");
                                String learningWords = rs.optString(7, "0.0%");
                                String learnedWords = rs.optString(8, "0.0%");
                                op.setIndex(unitId);
                                op.setText(text + words);
                                // Fields 7 and 8 are kept in analysis and answer because the
                                // adapter later uses them as the cached icon's file-name suffix
                                // and as the base of the proxy URL.
                                op.analysis = learningWords;
                                op.answer = learnedWords;
                                units.add(op);
                            }
                        } else {
                            // On a null array units keeps its earlier value, so a previous list,
                            // if any, is saved and bound again below.
                            ToastUtil.show("数据整理中...");
                        }
                        break;
                    default:
                        ToastUtil.show("获取练习单元信息出错！");
                        break;
                }
                if (units != null && units.size() > 0) {
                    AppPrefs.setCommomUnit(MyApplication.getInstance(), JsonUtils.toJson(units));
                    UnitAdapter adapter = new UnitAdapter(getContext(), units);
                    gridView.setAdapter(adapter);
                }
            }
        }


    };
    private ImageOptions imageOptions;
    /**
     * Latest list from the handler; it is written only in banksHandler and then passed to each new
     * adapter.
     */
    private ArrayList<ExerciseOption> units;

    /**
     * Grid adapter whose cells show the unit text, an icon and a lock overlay decided by book
     * status, position and a user flag.
     */
    public class UnitAdapter extends BaseListAdapter<ExerciseOption> {
        public UnitAdapter(Context context, ArrayList<ExerciseOption> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so ids are only unique within the current list.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            UnitHolder holder;
            // A new cell is inflated once and its child views are cached in a UnitHolder tag;
            // recycled cells reuse that holder.
            if (view == null) {
                view = inflater.inflate(R.layout.unit_grid_item2, viewGroup, false);

                ImageView iconView = view.findViewById(R.id.iv);
                TextView nameText = view.findViewById(R.id.tv);
                LinearLayout lockLayout = view.findViewById(R.id.lock_ll);
                holder = new UnitHolder(nameText, iconView, lockLayout);
                view.setTag(holder);
            } else {
                holder = (UnitHolder) view.getTag();
            }
            ExerciseOption option = list.get(position);
            holder.nameText.setText(option.getText());
            // Units after the first two are locked unless the book status is "1" or the user flag allows them
            if (!AppPrefs.getBookStatus(MyApplication.getInstance()).equals("1") && position > 1 && !myuser.autoScroll) {
                holder.lockLayout.setVisibility(View.VISIBLE);

            } else {
                holder.lockLayout.setVisibility(View.GONE);

            }
            // Old users get fixed drawables chosen by position 0 to 15. A cell at a higher
            // position sets no resource here, so a recycled cell keeps the icon it showed before.
            if (myuser.oldUser) {
                if (position == 0) {
                    holder.iconView.setImageResource(R.mipmap.mingci);

                } else if (position == 1) {
                    holder.iconView.setImageResource(R.mipmap.daici);

                } else if (position == 2) {
                    holder.iconView.setImageResource(R.mipmap.shuci);

                } else if (position == 3) {
                    holder.iconView.setImageResource(R.mipmap.guanci);

                } else if (position == 4) {
                    holder.iconView.setImageResource(R.mipmap.xingrongci);

                } else if (position == 5) {
                    holder.iconView.setImageResource(R.mipmap.jieci);

                } else if (position == 6) {
                    holder.iconView.setImageResource(R.mipmap.lianci);

                } else if (position == 7) {
                    holder.iconView.setImageResource(R.mipmap.xitongci);

                } else if (position == 8) {
                    holder.iconView.setImageResource(R.mipmap.dongtai);

                } else if (position == 9) {
                    holder.iconView.setImageResource(R.mipmap.beidong);

                } else if (position == 10) {
                    holder.iconView.setImageResource(R.mipmap.feiweiyu);
                } else if (position == 11) {
                    holder.iconView.setImageResource(R.mipmap.juzi);

                } else if (position == 12) {
                    holder.iconView.setImageResource(R.mipmap.bingyu);

                } else if (position == 13) {
                    holder.iconView.setImageResource(R.mipmap.zhuangyu);

                } else if (position == 14) {
                    holder.iconView.setImageResource(R.mipmap.dingyu);

                } else if (position == 15) {
                    holder.iconView.setImageResource(R.mipmap.xuni);

                }
            } else {
                // Use the locally stored icon if present, otherwise load it through the proxy
                String image = MyApplication.cacheDir + myuser.curBook + "_" + option.analysis;
                // For example, with cacheDir "/c/", curBook 7 and analysis "a.png", the file
                // checked is "/c/7_a.png". No separator is added, so cacheDir must end with one.
                File fs = new File(image);
                if (!fs.exists()) {
                    image = MyApplication.getProxy().getProxyUrl(option.answer + "&filename=" + option.analysis);
                }
                // xUtils loads the image with imageOptions, which initView must have built
                // already.
                x.image().bind(holder.iconView, image, imageOptions, null);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // This repeats the lock test from getView, so a locked cell leads to payment;
                    // the two conditions must be kept the same.
                    if (!AppPrefs.getBookStatus(MyApplication.getInstance()).equals("1") && position > 1 && !myuser.autoScroll) {
                        intent = new Intent(BankHomeFragment.this.getContext(), PayDemoActivity.class);

                    } else {
                        // The unit is handed over through the static DataSave.bankUnit rather than
                        // the intent, so it is set before the activity starts.
                        DataSave.bankUnit = option;
                        intent = new Intent(BankHomeFragment.this.getContext(), BankSubListActivity.class);
                    }

                    startActivity(intent);
                }
            });
            return view;
        }

    }

    @Override
    public void initData() {
        // The same oldUser flag also decides whether the adapter uses fixed drawables or loaded
        // images, so the data source and the icon mode always match.
        if (myuser.oldUser) {
            ServerApi.getInstance(banksHandler).loadBankList(AppPrefs.getUserId(MyApplication.getInstance()));
        } else {
            ServerApi.getInstance(banksHandler).loadExerciseUnits(String.valueOf(this.myuser.curBook));
        }
    }

    @Override
    public void initView() {
        title_tv.setText("语法练习");

        // Icons are decoded to a 50dp square and fitted centered; the launcher icon shows while
        // loading and when loading fails.
        imageOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50))
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER).setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher).build();
    }

    /**
     * Holds the three child views of one grid cell so that getView avoids repeated findViewById
     * calls.
     */
    public static class UnitHolder {
        public LinearLayout lockLayout;
        public TextView nameText;
        public ImageView iconView;

        public UnitHolder(TextView nameText, ImageView iconView, LinearLayout lockLayout) {
            this.nameText = nameText;
            this.iconView = iconView;
            this.lockLayout = lockLayout;
        }
    }
}
