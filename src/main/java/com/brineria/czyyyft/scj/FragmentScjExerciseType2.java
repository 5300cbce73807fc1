/*
 * Shows one word-ordering exercise taken from a list of BookInfo.Chapter items. The chapter's url
 * text gives the expected tokens: one blank answer slot is built per token, and the distinct
 * tokens are sorted into option chips. load must run before initData, because initData reads
 * exercises and ex_index. Before submission, tapping a chip fills the first empty slot, tapping a
 * slot empties it, and ifWriteList tracks which slots are filled. Submit compares each slot with
 * the token at the same position, stores the joined answer in sourceId and marks the chapter
 * checked. A checked chapter is rebuilt read-only from that stored answer.
 */
package com.brineria.czyyyft.scj;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.fragment.BaseFragment;
import com.brineria.czyyyft.http.AsyncHttpPost;
import app.book.model.BookInfo;
import org.xutils.common.util.DensityUtil;
import app.device.AppPrefs;
import app.core.feature.ui.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_exercise10)
public class FragmentScjExerciseType2 extends BaseFragment {

	@ViewInject(R.id.zh_tv)
	private TextView zh_tv;

	@ViewInject(R.id.word_ts_bt)
	private Button word_ts_bt;

	@ViewInject(R.id.clear_bt)
	private Button clear_bt;

	@ViewInject(R.id.submit_bt)
	private Button submit_bt;

	@ViewInject(R.id.tish_tv)
	private TextView tish_tv;

	@ViewInject(R.id.iflowlayout)
	private FlowLayout iflowlayout;// 答案格子

	@ViewInject(R.id.flowlayout)
	private FlowLayout flowlayout;// 选项按钮

	private String tishi;

	/**
	 * One entry per answer slot, at the same index as the slot's child position in iflowlayout;
	 * true means the slot holds a chip's text.
	 */
	private List<Boolean> ifWriteList;// 每个答案格子是否已填写

	/**
	 * Expected tokens in answer order; its length sets the number of slots and the loop bounds in
	 * clear and submit.
	 */
	private String[] options;

	private int ex_index;

	private ArrayList<BookInfo.Chapter> exercises;

	private BookInfo.Chapter exercise;

	@Override
	protected void initData() {

		exercise = exercises.get(ex_index);

		zh_tv.setText(exercise.getPath());
		tishi = exercise.getUrl();
		tishi = tishi.replace("^", " ");
		if (tishi.contains(" ")) {
			// 按照空格划分字符串
			options = tishi.split(" ");
		} else {
			options = new String[tishi.length()];
			for (int i = 0; i < tishi.length(); i++) {
				// 按字符拆分
				options[i] = tishi.substring(i, i + 1);
			}
		}

		ifWriteList = new ArrayList<Boolean>();

		List<String> strList = new ArrayList<String>();

		// An unchecked chapter gets interactive slots and chips; a checked one is redrawn from its
		// saved answer.
		if (!exercise.getChecked()) {
			for (int i = 0; i < options.length; i++) {

				// 写答案的格子
				ifWriteList.add(i, false);
				final TextView xxText = new TextView(getActivity());
				xxText.setTextColor(Color.parseColor("#4c8e2b"));
				xxText.setHeight(DensityUtil.dip2px(38));
				xxText.setTextSize(DensityUtil.dip2px(8));
				xxText.setGravity(Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(5, 0, 5, 0);
				xxText.setLayoutParams(layoutParams);
				xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
				xxText.setPadding(0, 0, 0, 5);
				xxText.setMinHeight(DensityUtil.dip2px(38));
				// The tag carries the slot index, so the click listener resets the matching
				// ifWriteList entry.
				xxText.setTag(i);
				// Two spaces act as the blank placeholder, which keeps the underlined slot
				// visible.
				xxText.setText("  ");
				xxText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// 未提交时清空该格子
						if (!exercise.getChecked()) {
							if (xxText.getText().length() > 0) {
								xxText.setText("  ");
								xxText.setTextColor(Color.parseColor("#4c8e2b"));
								ifWriteList.set((int) xxText.getTag(), false);
							}
						}

					}
				});
				iflowlayout.addView(xxText);

				// Repeated tokens yield one chip, which can be used again. For example, tokens "a
				// b a" give 3 slots but chips "a","b".
				if (!strList.contains(options[i])) {
					strList.add(options[i]);
				}
			}

			// 取出选项
			String[] list = strList.toArray(new String[0]);

			// 排序
			Arrays.sort(list);

			// 显示选项
			for (int i = 0; i < list.length; i++) {

				final TextView btText = new TextView(getContext());
				btText.setTag(i);
				btText.setTextColor(Color.parseColor("#000000"));
				btText.setHeight(DensityUtil.dip2px(38));
				btText.setTextSize(DensityUtil.dip2px(6));
				btText.setText(list[i]);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(DensityUtil.dip2px(4), DensityUtil.dip2px(4),
						DensityUtil.dip2px(4), DensityUtil.dip2px(4));
				btText.setLayoutParams(layoutParams);
				btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
				btText.setGravity(Gravity.CENTER);
				btText.setMinWidth(DensityUtil.dip2px(50));
				btText.setMinHeight(DensityUtil.dip2px(38));
				btText.setPadding(DensityUtil.dip2px(4), 0, DensityUtil.dip2px(4), 0);
				btText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// 未提交时填入选项
						if (!exercise.getChecked()) {
							// Scans from index 0, so after a middle slot is cleared the next chip
							// fills that gap first. When every slot is filled, the tap does
							// nothing.
							for (int i = 0; i < ifWriteList.size(); i++) {
								if (!ifWriteList.get(i)) {
									// 填入第一个空格子
									TextView childAt = (TextView) iflowlayout.getChildAt(i);

									childAt.setText(btText.getText());

									ifWriteList.set(i, true);
									break;// 完成
								}
							}
						}
					}
				});
				flowlayout.addView(btText);
			}

		} else {

			// A submitted exercise shows the correct tokens permanently.
			tish_tv.setText(tishi);
			tish_tv.setVisibility(View.VISIBLE);

			String user_answer = exercise.getSourceId();
			// The saved answer is '^'-joined as written by submit. It must have at least
			// options.length parts for the indexing below to succeed.
			String[] userAnser = user_answer.split("\\^");
			for (int i = 0; i < options.length; i++) {

				final TextView xxText = new TextView(getActivity());
				xxText.setTextColor(Color.parseColor("#4c8e2b"));
				xxText.setHeight(DensityUtil.dip2px(38));
				xxText.setTextSize(DensityUtil.dip2px(8));
				xxText.setGravity(Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(5, 0, 5, 0);
				xxText.setLayoutParams(layoutParams);
				xxText.setBackgroundResource(R.mipmap.word_line_bg_03);
				xxText.setPadding(0, 0, 0, 5);
				xxText.setMinHeight(DensityUtil.dip2px(38));
				xxText.setTag(i);
				xxText.setText(userAnser[i]);

				// Each slot is coloured by comparing it with the expected token at the same
				// position: green if equal, red otherwise.
				if (userAnser[i].equals(options[i])) {
					xxText.setTextColor(Color.parseColor("#4c8e2b"));
				} else {
					xxText.setTextColor(Color.RED);
				}

				iflowlayout.addView(xxText);

				if (!strList.contains(options[i])) {
					strList.add(options[i]);
				}
			}

			// 取出选项
			String[] list = strList.toArray(new String[0]);

			// 排序
			Arrays.sort(list);

			// 显示选项
			for (int i = 0; i < list.length; i++) {

				final TextView btText = new TextView(getContext());
				btText.setTag(i);
				btText.setTextColor(Color.parseColor("#000000"));
				btText.setHeight(DensityUtil.dip2px(38));
				btText.setTextSize(DensityUtil.dip2px(6));
				btText.setText(list[i]);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(DensityUtil.dip2px(4), DensityUtil.dip2px(4),
						DensityUtil.dip2px(4), DensityUtil.dip2px(4));
				btText.setLayoutParams(layoutParams);
				btText.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
				btText.setGravity(Gravity.CENTER);
				btText.setMinWidth(DensityUtil.dip2px(38));
				btText.setMinHeight(DensityUtil.dip2px(38));
				btText.setPadding(DensityUtil.dip2px(4), 0, DensityUtil.dip2px(4), 0);

				// Review chips get no click listener, so they are display only.
				flowlayout.addView(btText);
			}
		}
	}

	@Override
	protected void setListener() {

		word_ts_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tish_tv.setVisibility(View.VISIBLE);
				tish_tv.setText(tishi);

				// After 3000 ms the hint is hidden again, unless the exercise was submitted in the
				// meantime.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// A submitted exercise keeps its hint shown.
						if (!exercise.getChecked())
						    tish_tv.setVisibility(View.GONE);
					}
				}, 3000);
			}
		});

		clear_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Every slot is reset to the placeholder and marked unfilled, but only before
				// submission.
				if (!exercise.getChecked()) {
					for (int i = 0; i < options.length; i++) {
						ifWriteList.set(i, false);
						// 取到答案格子
						final TextView xxText = (TextView) iflowlayout.getChildAt(i);
						xxText.setText("  ");
						xxText.setTextColor(Color.parseColor("#4c8e2b"));
					}
				} else {
					ToastUtil.showShort("已提交不可修改！");
				}

			}
		});

		submit_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!exercise.getChecked()) {
					// 该题完成
					boolean ifFinish = true;

					// 所有的格子是否都填写了
					for (int i = 0; i < ifWriteList.size(); i++) {
						if (!ifWriteList.get(i)) {

							ifFinish = false;

						}
					}

					// 都写好了答案
					if (ifFinish) {
						// Setting checked first makes the chip and slot listeners ignore further
						// taps.
						exercise.setChecked(true);
						// 该题答的是否正确
						boolean ifRight = true;

						StringBuilder stringBuilder = new StringBuilder();

						for (int i = 0; i < options.length; i++) {
							// 取到答案格子
							final TextView xxText = (TextView) iflowlayout.getChildAt(i);
							// Joins the slots with '^' and no trailing separator. For example,
							// slots "I","am","here" give "I^am^here", the format split again when
							// the chapter is redrawn.
							if (i < options.length - 1) {
								stringBuilder.append(xxText.getText().toString()).append("^");
							} else {
								stringBuilder.append(xxText.getText().toString());
							}

							// A mismatch at any position marks the whole answer wrong and turns
							// only that slot red.
							if (!xxText.getText().equals(options[i])) {
								ifRight = false;
								xxText.setTextColor(Color.RED);
							} else {
								xxText.setTextColor(Color.parseColor("#4c8e2b"));
							}

						}

						// The saved answer lets a later rebuild of this fragment show the
						// submitted state.
						exercise.setSourceId(stringBuilder.toString());

						// 正确
						if (ifRight) {
							// 做对了
							exercise.setVisible(true);

							// 播放提示音
							playRightAudio();

						} else {
							// 做错了
							exercise.setVisible(false);

							// 播放提示音
							playErrorAudio();

							tish_tv.setText(tishi);
							tish_tv.setVisibility(View.VISIBLE);

							if (myuser.oldUser) {
								// 做题错误操作
								AsyncHttpPost.getInstance(null).grammar_operate_err(AppPrefs.getUserId(MyApplication.getInstance()),
										exercise.getAuthor(), exercise.getPrefix(), exercise.getSize(), exercise.getMark(),
										exercise.getCover());
							} else {

								// Visible was set false just above, so in this branch iferr stays
								// "0".
								String iferr = "0";

								if (exercise.getVisible()) {
									iferr = "1";
								}

								// Title "2" is sent as "3" and "5" as "9"; any other title is
								// passed unchanged.
								String type = exercise.getTitle();
								if (type.equals("2")) {
									type = "3";
								} else if (type.equals("5")) {
									type = "9";
								}

								AsyncHttpPost.getInstance(null).DoError(exercise.getPrefix(), exercise.getCover(),
										type, iferr, exercise.getSourceId());

							}
						}

					} else {
						ToastUtil.showShort("还未完成！");
					}
				}
			}
		});
	}

	@Override
	public void initImmersionBar() {
		// Sets up the status bar for this fragment with colour transform and keyboard handling
		// turned off.
		ImmersionBar.with(this).statusBarColorTransformEnable(false).keyboardEnable(false).init();
	}

	/**
	 * Only stores the list and position; initData later takes the exercise from them.
	 */
	public void load(ArrayList<BookInfo.Chapter> exercises, int ex_index, int type) {
		this.exercises = exercises;
		this.ex_index = ex_index;
	}
}
