/*
 * Shows a stored list of wrong-answer exercises as swipeable pages, scores them, and lets the user
 * jump back from a result grid, remove the current item, or reset and start over. initData reads
 * the list as JSON from AppPrefs, and initFragemntData builds a fragment for each item titled "1",
 * "2" or "5" and wires the pager. The click listeners and gmfavHandler all work on the shared
 * exercises list and now_exercise_index. After a removal reply, the handler drops that item,
 * writes the list back to AppPrefs and rebuilds the pager.
 */
package com.brineria.czyyyft.ctk;

import com.brineria.czyyyft.Player;
import app.device.AppPrefs;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import app.network.api.ServerApi;
import app.exercise.fillblank.ExerciseFragment;
import app.exercise.fillblank.FillBlankActivity;
import app.exercise.fillblank.WordFillFragment;
import app.book.model.BookInfo;
import app.common.json.JsonUtils;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.activity_bank_ctk_exe)
public class CtkMainActivity extends BaseActivity {

	@ViewInject(R.id.viewPager)
	public CustomViewPager viewPager;
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	@ViewInject(R.id.time_long_tv)
	private TextView time_long_tv;
	@ViewInject(R.id.left_ll)
	private LinearLayout left_ll;
	@ViewInject(R.id.right_ll)
	private LinearLayout right_ll;
	@ViewInject(R.id.right_tv)
	private TextView right_tv;
	@ViewInject(R.id.score_tv)
	private TextView score_tv;

	@ViewInject(R.id.result_bt)
	private Button result_bt;

	@ViewInject(R.id.gridView_answer)
	private MyGridView gridView_answer;

	@ViewInject(R.id.ll_main_answer)
	private LinearLayout ll_main_answer;

	// 继续
	@ViewInject(R.id.continue_rl)
	private RelativeLayout continue_rl;

	// 重做
	@ViewInject(R.id.new_bt)
	private Button new_bt;

	/**
	 * Total number of exercises, passed to each page's load call as the question count.
	 */
	private int fragment_length = 0;
	/**
	 * Index of the selected page; the removal handler uses it to pick which item to delete.
	 */
	private int now_exercise_index = 0;
	private AnswerGridAdapter gridAnswerAdapter;

	private ArrayList<BookInfo.Chapter> exercises;
	/**
	 * Becomes true once results are shown, after which every page shows continue_rl, not just the
	 * last one.
	 */
	private boolean if_submit_all;
	private long start_time;
	private long end_time;
	private BookInfo.Chapter nowexercise;
	private String unit_name;
	/**
	 * One entry per exercise, such as "3_type2", kept in step with exercises; getItem reads it to
	 * pick the fragment type.
	 */
	private List<String> positionlist;

	@Override
	public void initData() {
		// The intent must carry extras with a "name" entry; the exercise list itself comes from
		// preferences, not from the intent.
		Bundle extras = getIntent().getExtras();
		String book_json = AppPrefs.getCtkItems(getBaseContext());
		unit_name = extras.getString("name");

		title_tv.setText(unit_name);

		exercises = (ArrayList<BookInfo.Chapter>) JsonUtils.fromJsonList(book_json, BookInfo.Chapter.class);

		initFragemntData(exercises);

		// Timing starts only after the pages are built; the result click measures elapsed time
		// from here.
		start_time = System.currentTimeMillis();
		if_submit_all = false;
	}
	/**
	 * Returns mm:ss below one hour, hh:mm:ss above it, and "00:00" for zero or negative input. For
	 * example, 3725 gives minute 62, hour 1, minute 2 and second 3725-3600-120=5, each part passed
	 * through unitFormat. From 360000 seconds on, hour exceeds 99 and the fixed cap is returned.
	 */
	public static String secToTime(int time) {
		String timeStr = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		if (time <= 0) return "00:00";
		else {
			minute = time / 60;
			if (minute < 60) {
				second = time % 60;
				timeStr = Player.unitFormat(minute) + ":" + Player.unitFormat(second);
			} else {
				hour = minute / 60;
				if (hour > 99) return "99:59:59";
				minute = minute % 60;
				second = time - hour * 3600 - minute * 60;
				timeStr = Player.unitFormat(hour) + ":" + Player.unitFormat(minute) + ":" + Player.unitFormat(second);
			}
		}
		return timeStr;
	}
	//保留两位小数
	public static String txfloat(int a, int b) {
		// Division is done in float, so 2/7 is 0.2857…, which the "0.00" pattern formats as "0.29"
		// using DecimalFormat's default half-even rounding.
		float result = (float) a / b;
		// Locale.CHINESE keeps the decimal point as '.', so parseDouble reads it back.
		DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.CHINESE));
		return decimalFormat.format(result);
	}

	public void initFragemntData(ArrayList<BookInfo.Chapter> exercises) {
		List<Fragment> fragments = new ArrayList<Fragment>();
		positionlist = new ArrayList<>();
		for (int i = 0; i < exercises.size(); i++) {
			// 用于计算总的练习题数量
			fragment_length = exercises.size();
			String Exresult_type = exercises.get(i).getTitle();
			// Prefixing the index keeps each entry distinct, for example "0_type1" and "1_type1".
			positionlist.add(i + "_type" + Exresult_type);
				if (Exresult_type.equals("1")) {
					ExerciseFragment fragment = new ExerciseFragment();
					fragments.add(fragment);
				} else if (Exresult_type.equals("2")) {
					WordFillFragment fragment = new WordFillFragment();
					fragments.add(fragment);
				} else if (Exresult_type.equals("5")) {
					FillBlankActivity fragment = new FillBlankActivity();
					fragments.add(fragment);
				}
		}
		ExercisePagerAdapter adapter = new ExercisePagerAdapter(exercises, getSupportFragmentManager(), fragments, fragment_length);
		viewPager.setAdapter(adapter);
		// ViewPager does not report the initial page, so the title and nowexercise for page 0 are
		// set after the listener, at the end of this method.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				title_tv.setText(position + 1 + "/" + exercises.size());
				now_exercise_index = position;
				nowexercise = exercises.get(now_exercise_index);
				// The continue bar appears only on the last page until the whole test has been
				// submitted.
				if (position == exercises.size() - 1 || if_submit_all) {
					continue_rl.setVisibility(View.VISIBLE);
				} else {
					continue_rl.setVisibility(View.GONE);
				}
			}

			public void onPageScrollStateChanged(int arg0) {

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});
		title_tv.setText("1" + "/" + exercises.size());
		// Needs at least one exercise, because get(0) on an empty list throws
		// IndexOutOfBoundsException.
		nowexercise = exercises.get(0);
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
	}

	@Override
	public void setListener() {
		// Counts as correct the items whose visible flag is set, which is the same flag the grid
		// draws with the right-answer image, and scores them as a percentage of all items.
		result_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				title_tv.setText("测验结果");
				ll_main_answer.setVisibility(View.VISIBLE);
				int result = 0;
				for (int i = 0; i < exercises.size(); i++) {
					if (exercises.get(i).getVisible()) {
						result += 1;
					}
				}
				// The ratio is rounded to two decimals before scaling, e.g. 2 of 7 gives "0.29",
				// then 28.999…, shown rounded as 29.
				double score = Double.parseDouble(txfloat(result, exercises.size())) * 100;

				end_time = System.currentTimeMillis();
				// Elapsed time is truncated to whole seconds before formatting.
				int time_long = (int) ((end_time - start_time) / 1000);
				if_submit_all = true;
				title_tv.setText("测验结果");
				score_tv.setText(String.valueOf(Math.round(score)));
				time_long_tv.setText("答题用时：" + secToTime(time_long));
				ll_main_answer.setVisibility(View.VISIBLE);
				gridAnswerAdapter = new AnswerGridAdapter(CtkMainActivity.this, exercises);
				gridView_answer.setAdapter(gridAnswerAdapter);
				// Hidden while results are shown; tapping a grid cell shows it again.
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
				// Either call sends its reply to gmfavHandler, which removes the current item from
				// the local list.
				if (myuser.oldUser) {
					ServerApi.getInstance(gmfavHandler).removeErrorGrammar(AppPrefs.getUserId(CtkMainActivity.this),
							nowexercise.getAuthor(), nowexercise.getPrefix(), nowexercise.getSize(), nowexercise.getMark(), nowexercise.getCover());
				} else {
					ServerApi.getInstance(gmfavHandler).addError("-1", nowexercise.getCover(), "0", "0", "0");
				}
			}
		});

		new_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the answer state of every item and saves it before restarting, so the new
				// instance's initData reads the reset list under the same unit name.
				for (int i = 0; i < exercises.size(); i++) {
					exercises.get(i).setSourceId(null);
					exercises.get(i).setChecked(false);
					exercises.get(i).setVisible(false);
				}
				AppPrefs.setCtkItems(getBaseContext(), JsonUtils.toJson(exercises));
				finish();
				Intent intent1 = new Intent(CtkMainActivity.this, CtkMainActivity.class);
				intent1.putExtra("name", unit_name);
				intent1.putExtra("type", "a");
				startActivity(intent1);
			}
		});

	}

	/**
	 * Bound to the main looper so the view updates below run on the UI thread.
	 */
	public Handler gmfavHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
					// Codes 165 and 11 perform the same removal and differ only in the toast shown
					// when the list becomes empty; any other code only shows an error toast.
					case 165:
						// Guards against an index that no longer fits the list.
						if (now_exercise_index >= 0 && now_exercise_index < exercises.size())
						{
							exercises.remove(now_exercise_index);
							AppPrefs.setCtkItems(getBaseContext(), JsonUtils.toJson(exercises));
							if (exercises.size() != 0) {
								// When the deleted item was last, the index is moved back one; for
								// example, removing index 4 of 5 leaves 4 items and index 3.
								if (now_exercise_index == exercises.size()) {
									now_exercise_index = exercises.size() - 1;
								}
								// The pager is rebuilt from scratch so that the fragments,
								// positionlist and adapter all match the shortened list.
								initFragemntData(exercises);
								title_tv.setText((now_exercise_index + 1) + "/" + exercises.size());
								viewPager.setCurrentItem(now_exercise_index);
							} else {
								finish();
								ToastUtil.show("错题已全部删除！");
							}
						}
						break;
					case 11:
						if (now_exercise_index >= 0 && now_exercise_index < exercises.size())
						{
							exercises.remove(now_exercise_index);
							AppPrefs.setCtkItems(getBaseContext(), JsonUtils.toJson(exercises));
							if (exercises.size() != 0) {
								if (now_exercise_index == exercises.size()) {
									now_exercise_index = exercises.size() - 1;
								}
								initFragemntData(exercises);
								title_tv.setText((now_exercise_index + 1) + "/" + exercises.size());
								viewPager.setCurrentItem(now_exercise_index);
							} else {
								finish();
								ToastUtil.show("已删除错题！");
							}
						}
						break;
					default:
						ToastUtil.show("移出错题出错");
						break;
				}
			}
		}
	};

	/**
	 * One numbered cell per exercise: checked and visible draws the right image, checked but not
	 * visible draws the error image, and unchecked is grey.
	 */
	public class AnswerGridAdapter extends BaseListAdapter<BookInfo.Chapter> {

		public AnswerGridAdapter(Context context, ArrayList<BookInfo.Chapter> list) {
			super(context, list);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AnswerViewHolder viewHolder;
			// New cells inflate item_answer and keep their radio button in the tag, so recycled
			// cells skip the lookup.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_answer, parent, false);
				RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.rb);
				viewHolder = new AnswerViewHolder(radioButton);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AnswerViewHolder) convertView.getTag();
			}

			final BookInfo.Chapter model = list.get(position);

			if (model.getChecked()) {
				if (model.getVisible()) {
					viewHolder.radioButton.setBackgroundResource(R.mipmap.testing_submited_right_img_);
				} else {
					viewHolder.radioButton.setBackgroundResource(R.mipmap.testing_submited_error_img_);
				}
				viewHolder.radioButton.setTextColor(Color.WHITE);
			} else {
				viewHolder.radioButton.setBackgroundResource(R.mipmap.testing_cannot_select);
				viewHolder.radioButton.setTextColor(Color.DKGRAY);
			}
			viewHolder.radioButton.setText(String.valueOf(position + 1));

			// The listener is set again on every bind, so a recycled cell jumps to its current
			// position rather than an old one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the result panel and opens the chosen page with its 1-based number in
					// the title.
					title_tv.setText((position + 1) + "/" + exercises.size());
					ll_main_answer.setVisibility(View.GONE);
					viewPager.setCurrentItem(position);
					right_ll.setVisibility(View.VISIBLE);
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the one view a grid cell updates.
	 */
	public static class AnswerViewHolder {
		public RadioButton radioButton;

		public AnswerViewHolder(RadioButton radioButton) {
			this.radioButton = radioButton;
		}
	}

	/**
	 * 自定义ViewPager适配器
	 */
	public class ExercisePagerAdapter extends FragmentPagerAdapter {
		/**
		 * Total question count handed to every page's load call.
		 */
		public final int fragmentCount;
		public final List<Fragment> fragments;
		public ArrayList<BookInfo.Chapter> exercises;

		public ExercisePagerAdapter(ArrayList<BookInfo.Chapter> exercises, FragmentManager fm, List<Fragment> fragmentList, int length) {
			super(fm);
			this.fragmentCount = length;
			this.fragments = fragmentList;
			this.exercises = exercises;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Reads the activity's positionlist, so it reflects the most recent initFragemntData
			// call.
			String Exresult_type = positionlist.get(position);
			if (Exresult_type.contains("type1")) {
				// The fragment receives the whole list plus its own index and the total, and shows
				// its question from those.
				fragment = (ExerciseFragment) fragments.get(position);
				((ExerciseFragment) fragment).load(exercises, position, fragmentCount);
			} else if (Exresult_type.contains("type2")) {
				fragment = (WordFillFragment) fragments.get(position);
				((WordFillFragment) fragment).load(exercises, position, fragmentCount);
			} else if (Exresult_type.contains("type5")) {
				fragment = (FillBlankActivity) fragments.get(position);
				((FillBlankActivity) fragment).load(exercises, position, fragmentCount);
			}

			return fragment;
		}

		/**
		 * Each rebuild makes new pages, so a page is found again only by its own object: the old
		 * pages, loaded with other questions, are not handed back.
		 */
		@Override
		public long getItemId(int position) {
			return fragments.get(position).hashCode();
		}

		@Override
		public int getCount() {
			// The page count follows the exercise list, so removals change it directly.
			return exercises.size();
		}
	}
}
