/*
 * Shows one multiple-choice exercise taken from a list and grades the user's single tap. load()
 * must run before initData(), because initData() reads the exercise at the stored index. From that
 * exercise's fields it derives the prompt and a second text, an optional explanation, an image and
 * the option rows. OptionAdapter shares the same exercise object: a tap writes the chosen row and
 * checked flag into it, and getView() reads them back to draw marks. setListener() lets the user
 * swap the image between the two image views.
 */
package app.exercise.fillblank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.brineria.czyyyft.DataSave;
import app.bank.home.BaseFragment;
import app.book.model.BookInfo.Chapter;
import com.gyf.immersionbar.ImmersionBar;
import app.core.feature.adapter.BaseListAdapter;
import app.device.AppPrefs;
import app.network.api.ServerApi;

@ContentView(R.layout.fragment_exercise1)
public class ExerciseFragment extends BaseFragment {

    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.tv2)
    public TextView tv2;
    @ViewInject(R.id.tv3)
    public TextView tv3;
    @ViewInject(R.id.tv1)
    public TextView tv1;
    @ViewInject(R.id.iv)
    public ImageView iv;
    @ViewInject(R.id.iv2)
    public ImageView iv2;
    @ViewInject(R.id.iv_ll)
    public LinearLayout iv_ll;
    /**
     * Kept as a field so the row click handler can redraw every row after an answer.
     */
    private OptionAdapter listViewAdpater;
    /**
     * The exercise on screen, picked from exercises by ex_index in initData(); its checked and
     * sourceId fields hold the answer state across redraws.
     */
    private Chapter exercise;
    private ArrayList<Chapter> exercises;
    public ImageOptions imageOptions;
    private int ex_index;

    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(false);
        mImmersionBar.navigationBarDarkIcon(false);
        mImmersionBar.init();
    }

    @Override
    public void initData() {
        // Images are drawn as 120dp squares with 5dp rounded corners; the launcher icon stands in
        // while loading and on failure.
        imageOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120)).setRadius(DensityUtil.dip2px(5)).setImageScaleType(ImageView.ScaleType.FIT_XY).setLoadingDrawableId(R.mipmap.ic_launcher).setFailureDrawableId(R.mipmap.ic_launcher).build();
        exercise = exercises.get(ex_index);
        // For example, "A^B" splits into prompt A and text B. "A^" drops its trailing empty part,
        // so it has length 1 and takes the else branch with prompt A.
        String[] arr = exercise.getPath().split("\\^");

        if (arr.length >= 2) {
            exercise.setSuffix(arr[0]);
            exercise.setLastRead(arr[1]);
            tv1.setText(DataSave.fromHtml(exercise.getSuffix()));
            tv2.setText(exercise.getLastRead());
        } else {
            // With fewer than two parts there is no second text, so any '^' is stripped and tv2
            // stays hidden until an answer is given.
            exercise.setSuffix(exercise.getPath().replace("^",""));
            exercise.setLastRead("");
            tv1.setText(DataSave.fromHtml(exercise.getSuffix()));
            tv2.setVisibility(View.GONE);
        }

        // The explanation shows here only for an exercise that was already answered; otherwise the
        // click handler reveals it.
        if (exercise.getChapterNo() != null && !exercise.getChapterNo().equals("") && exercise.getChecked()) {
            tv3.setText("解析：" + exercise.getChapterNo());
            tv3.setVisibility(View.VISIBLE);

        }

        // The image row appears only when state names an image; otherwise iv_ll keeps its layout
        // visibility.
        if (exercise.getState() != null && !exercise.getState().equals("")) {
            iv_ll.setVisibility(View.VISIBLE);
            if (myuser.oldUser) {
                x.image().bind(iv, "http://media.example/upload/exercise/mp3/" + exercise.getState(), imageOptions, null);
            } else {
                // Other users' audio is looked up as audioDir + userId + "_" + state. If that file
                // is absent, the proxy URL is used instead.
                String TempPath = MyApplication.cacheDir +myuser.curBook+"_"+ exercise.getState();
                File file = new File(TempPath);
                if (!file.exists()) {
                    TempPath = MyApplication.getInstance().getProxyUrl(exercise.pageCount + "&filename=" + exercise.getState());
                }
                x.image().bind(iv, TempPath, imageOptions, null);
            }
        }
        // options are separated by '^' for an old user and by line breaks otherwise
        String str_arr[] = myuser.oldUser?exercise.getIntro().split("\\^"):exercise.getIntro().split("\r\n");
        // getUrl() holds the zero-based index of the right option; a non-numeric value throws
        // NumberFormatException here.
        int index_correct = Integer.parseInt(exercise.getUrl());
        if (str_arr.length > 0) {
            final List<WordOption> wordOptionList = new ArrayList<>();

            // Each option's selected flag marks the answer key, not a user choice. correct starts
            // false and is later set by getView() for the tapped row.
            for (int i = 0; i < str_arr.length; i++) {
                WordOption option = new WordOption();
                option.setText(str_arr[i]);
                option.setCorrect(false);
                if (i == index_correct) {
                    option.setSelected(true);
                } else {
                    option.setSelected(false);
                }

                wordOptionList.add(option);
            }

            listViewAdpater = new OptionAdapter(getContext(), wordOptionList);
            listview.setAdapter(listViewAdpater);
        }
    }

    /**
     * Only stores the list and index; nothing is drawn until initData() runs.
     */
    public void load(ArrayList<Chapter> exercises, int ex_index, int no) {
        this.exercises = exercises;
        this.ex_index = ex_index;

    }

    /**
     * Rows share the fragment's exercise, so every row reads the same checked flag and chosen
     * index.
     */
    public class OptionAdapter extends BaseListAdapter<WordOption> {

        public OptionAdapter(Context mContext, List<WordOption> mListData) {
            super(mContext, mListData);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each recycled row carries its ViewHolder in its tag, which spares repeated
            // findViewById calls.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_option_item, parent, false);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                ImageView img = (ImageView) convertView.findViewById(R.id.img);
                holder = new ViewHolder(tv, img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final WordOption option = list.get(position);
            holder.textView.setText(option.getText());

            // Until the exercise is checked, no mark is set here. For key 2 and a tap on row 0:
            // row 0 shows error, row 2 shows correct, and every other row is invisible.
            if (exercise.getChecked()) {
                // sourceId holds the tapped row as a string, written by the click handler below.
                option.setCorrect((position == Integer.parseInt(exercise.getSourceId()) ? true : false));

                if (option.getCorrect()) {
                    // The tapped row is the key, so the answer was right.
                    if (option.getSelected()) {
                        holder.imageView.setImageResource(R.mipmap.correct);
                    } else {
                        holder.imageView.setImageResource(R.mipmap.error);
                    }
                    holder.imageView.setVisibility(View.VISIBLE);
                } else {
                    // An untapped row gets a mark only if it is the key, so the right answer shows
                    // after a wrong pick.
                    if (!option.getSelected()) {
                        holder.imageView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.imageView.setImageResource(R.mipmap.correct);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap counts; once checked is set, later taps do nothing.
                    if (!exercise.getChecked()) {
                        option.setCorrect(true);
                        exercise.setChecked(true );
                        exercise.setSourceId(position + "");
                        // Every row must redraw because both the tapped row and the key row may
                        // gain marks.
                        listViewAdpater.notifyDataSetChanged();
                        // Reveals the second text that initData() may have hidden.
                        tv2.setVisibility(View.VISIBLE);
                        if (exercise.getChapterNo() != null && !exercise.getChapterNo().equals("")) {
                            tv3.setText("解析：" + exercise.getChapterNo());
                            tv3.setVisibility(View.VISIBLE);
                        }
                        // selected marks the key, so this tests whether the tapped row was right.
                        if (option.getSelected()) {
                            exercise.setVisible(true);
                            playRightAudio();
                        } else {
                            exercise.setVisible(false);
                            playErrorAudio();
                            if(myuser.oldUser){
                          // Wrong answers are reported to the server only for an old user.
                          ServerApi.getInstance(null).addErrorGrammar(AppPrefs.getUserId(MyApplication.getAppContext()),
                              exercise.getAuthor(),exercise.getPrefix(),exercise.getSize(),exercise.getMark(),exercise.getCover());

                            }
                        }
                    }
                }
            });


            return convertView;
        }


    }

    /**
     * Holds a row's text and mark views so getView() can reuse them.
     */
    public static class ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public ViewHolder(TextView tv, ImageView img) {
            textView = tv;
            imageView = img;
        }
    }

    /**
     * The option model: text is the label, selected marks the answer key, and correct marks the
     * row the user tapped once the exercise is checked.
     */
    public static class WordOption {
        public String text;
        public Boolean correct;
        public Boolean selected;

        public void setText(String text) {
            this.text = text;
        }

        public Boolean getCorrect() {
            return correct;
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setCorrect(Boolean correct) {
            this.correct = correct;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }

        public String getText() {
            return text;
        }
    }

    @Override
    public void setListener() {
        // Tapping the small image hides it and loads the same source into iv2. The source is the
        // fixed server path for an old user; otherwise it is the cached file, or the proxy URL
        // when that file is absent, matching initData().
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                if (myuser.oldUser) {
                    x.image().bind(iv2, "http://media.example/upload/exercise/mp3/" + exercise.getState(), imageOptions, null);
                } else {
                    String TempPath = MyApplication.cacheDir +myuser.curBook+"_"+ exercise.getState();
                    File file = new File(TempPath);
                    if (!file.exists()) {
                        TempPath = MyApplication.getInstance().getProxyUrl(exercise.pageCount + "&filename=" + exercise.getState());
                    }
                    x.image().bind(iv2, TempPath, imageOptions, null);
                }
                iv2.setVisibility(View.VISIBLE);
            }
        });
        // Tapping iv2 restores the first view; iv2 keeps its bound image for the next swap.
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
            }
        });
    }

}
