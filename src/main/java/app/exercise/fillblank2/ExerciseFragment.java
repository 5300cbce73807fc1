/*
 * Shows one multiple-choice exercise from a list handed in through load, which must run before
 * initData because initData reads the item at the stored position. initData splits the title into
 * a prompt and a second part, shows an optional image and explanation, and builds one OptionState
 * per option, with selected flagging the right answer taken from the type field. OptionAdapter
 * draws the option rows. The first tap stores the chosen index in the item's link, sets it
 * visible, records the outcome in enabled, plays feedback audio and redraws the list so the marks
 * appear. Answer state lives on the shared item, so rebuilding the view for an answered item draws
 * its marks again.
 */
package app.exercise.fillblank2;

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

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.czyyyft.DataSave;
import app.core.feature.adapter.BaseListAdapter;
import app.bank.home.BaseFragment;
import app.network.api.ServerApi;
import app.device.AppPrefs;

@ContentView(R.layout.fragment_exercise1)
public class ExerciseFragment extends BaseFragment {

    @ViewInject(R.id.listview)
    private ListView listview;

    @ViewInject(R.id.iv_ll)
    public LinearLayout iv_ll;

    @ViewInject(R.id.iv)
    public ImageView iv;

    @ViewInject(R.id.iv2)
    public ImageView iv2;

    @ViewInject(R.id.tv1)
    public TextView tv1;
    @ViewInject(R.id.tv2)
    public TextView tv2;
    @ViewInject(R.id.tv3)
    public TextView tv3;

    /**
     * List handed in by load and shared with the caller. initData writes path, image and answer
     * state back into its items.
     */
    private ArrayList<Catalog.Section.Group.Item> exercises;
    private Catalog.Section.Group.Item exercise;
    public ImageOptions imageOptions;
    /**
     * Position in exercises of the item this fragment shows.
     */
    private int ex_index;

    @Override
    public void initData() {

        // The image is 120dp square with 5dp rounded corners and stretched to fit, and the
        // launcher icon shows while it loads and if it fails. iv and iv2 both use these options.
        imageOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5)).setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        // Throws if load was not called first.
        exercise = exercises.get(ex_index);

        // The split takes a regex, so the caret is escaped. For example, "A^B" sets path to "A"
        // and image to "B".
        String split[] = exercise.getTitle().split("\\^");
        if (split.length >= 2) {
            exercise.setPath(split[0]);
            exercise.setImage(split[1]);
            tv1.setText(DataSave.fromHtml(exercise.getPath()));
            tv2.setText(exercise.getIconUrl());
        } else {
            // Split drops trailing empty strings, so "A^" yields just ["A"] and lands here, where
            // the caret is removed and "A" is shown.
            exercise.setPath(exercise.getTitle().replace("^", ""));
            exercise.setImage("");
            tv1.setText(DataSave.fromHtml(exercise.getPath()));
            tv2.setVisibility(View.GONE);
        }


        // The explanation only shows here for an item that was already answered. Otherwise it
        // appears after the first tap.
        if (exercise.getDescription() != null && !exercise.getDescription().equals("") && exercise.isVisible()) {
            tv3.setText("解析：" + exercise.getDescription());
            tv3.setVisibility(View.VISIBLE);
        }


        if (exercise.getIcon() != null && !exercise.getIcon().equals("")) {
            iv_ll.setVisibility(View.VISIBLE);
            // An old user binds the remote file; others prefer the per-user downloaded copy named
            // userId_icon, and only falls back to the proxy URL when that file is absent.
            if (myuser.oldUser) {
                x.image().bind(iv, "http://media.example/upload/exercise/mp3/" + exercise.getIcon(), imageOptions, null);
            } else {
                // The cached file name is cacheDir followed by curBook, an underscore and the icon
                // name.
                String path = MyApplication.cacheDir + myuser.curBook + "_" + exercise.getIcon();
                File file = new File(path);
                if (!file.exists()) {
                    path = MyApplication.getProxy().getProxyUrl(exercise.downloadUrl + "&filename=" + exercise.getIcon());
                }
                x.image().bind(iv, path, imageOptions, null);
            }
        }
        String optionText = "";

        // options are separated by "^" for an old user and by line breaks otherwise
        if (myuser.oldUser) {
            optionText = "\\^";
        } else {
            optionText = "\r\n";
        }
        String rightOption = exercise.getType();

        // type holds the zero-based index of the right option as digits. Any other text makes
        // parseInt throw NumberFormatException.
        int rightIndex = Integer.parseInt(rightOption);
        // For example, url "a\r\nb\r\nc" with type "2" gives three rows, and only "c" has selected
        // set to true. An index outside the range leaves no row flagged as right.
        String[] textOption = exercise.getUrl().split(optionText);
        if (textOption.length > 0) {
            ArrayList<OptionState> data = new ArrayList<>();
            for (int i = 0; i < textOption.length; i++) {
                OptionState optionState = new OptionState();
                optionState.setText(textOption[i]);

                // Here correct means "chosen by the user" and starts false. Setting both flags
                // keeps their Boolean getters from unboxing null in getView.
                optionState.setCorrect(false);
                optionState.setSelected(i == rightIndex);
                data.add(optionState);
            }

            //listview
             listViewAdpater = new OptionAdapter(getContext(), data);
            // When no options are built the adapter stays null and the list stays empty.
            listview.setAdapter(listViewAdpater);
        }

    }

    @Override
    public void setListener() {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the small image for iv2 showing the same file, which is found by the same
                // cache-or-proxy rule as in initData. Tapping iv2 swaps them back.
                iv.setVisibility(View.GONE);
                if (myuser.oldUser) {
                    x.image().bind(iv2, "http://media.example/upload/exercise/mp3/" + exercise.getIcon(), imageOptions, null);
                } else {
                    String path = MyApplication.cacheDir +  myuser.curBook + "_" + exercise.getIcon();
                    File file = new File(path);
                    if (!file.exists()) {
                        path = MyApplication.getProxy().getProxyUrl(exercise.downloadUrl + "&filename=" + exercise.getIcon());
                    }
                    x.image().bind(iv2, path, imageOptions, null);
                }

                iv2.setVisibility(View.VISIBLE);
            }
        });

        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv2.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void initImmersionBar() {
        // Turning off dark font and dark icons gives light status bar text and light navigation
        // icons.
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarDarkFont(false);
        bar.navigationBarDarkIcon(false);
        bar.init();
    }

    /**
     * Caches one row's text and mark views in the row's tag, so recycled rows skip the
     * findViewById calls.
     */
    public static class ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public ViewHolder(TextView textView, ImageView imageView) {
            this.textView = textView;
            this.imageView = imageView;
        }
    }

    /**
     * Assigned in initData. Click handlers use it to redraw every row after an answer.
     */
    private OptionAdapter listViewAdpater;

    /**
     * Must run before initData. It keeps the shared list and the position that initData reads.
     */
    public void load(ArrayList<Catalog.Section.Group.Item> exercises, int position, int index) {
        this.exercises = exercises;
        this.ex_index = position;
    }

    public class OptionAdapter extends BaseListAdapter<OptionState> {

        public OptionAdapter(Context context, List<OptionState> data) {
            super(context, data);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            final OptionState optionState;

            // A new row is inflated only when the list has no recycled view to hand back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.word_option_item, parent, false);

                TextView textView = (TextView) convertView.findViewById(R.id.tv);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.img);

                viewHolder = new ViewHolder(textView, imageView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            optionState = list.get(position);
            viewHolder.textView.setText(optionState.getText());
            // Marks are drawn only after an answer. The option at the index held in link gets the
            // correct mark if it is the right one, the error mark otherwise. The right option
            // always gets the correct mark, and all others are hidden.
            if(exercise.isVisible()){
                // link holds the chosen position as text. For example, if the right option is 1
                // and link is "3", row 3 gets the error mark, row 1 gets the correct mark, and the
                // rest are hidden.
                boolean correct = position == Integer.parseInt(exercise.getLink()) ? true:false;
                optionState.setCorrect(correct);
                if (optionState.getCorrect()) {
                    if (optionState.getSelected()) {
                        viewHolder.imageView.setImageResource(R.mipmap.correct);
                    } else {
                        viewHolder.imageView.setImageResource(R.mipmap.error);
                    }
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                } else {
                    if (optionState.getSelected()) {
                        viewHolder.imageView.setImageResource(R.mipmap.correct);
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imageView.setVisibility(View.INVISIBLE);
                    }
                }
            }


            viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap counts. Once the item is visible, later taps do nothing.
                    if(!exercise.isVisible()) {

                        optionState.setCorrect(true);
                        exercise.setVisible(true);
                        // The position is stored as a string so that getView can read it back with
                        // parseInt.
                        exercise.setLink(position+"");
                        // Redraws every row, so the marks for both the chosen and the right option
                        // appear together.
                        listViewAdpater.notifyDataSetChanged();

                        tv2.setVisibility(View.VISIBLE);
                        if (exercise.getDescription() != null && !exercise.getDescription().equals("")) {
                            tv3.setText("解析：" + exercise.getDescription());
                            tv3.setVisibility(View.VISIBLE);
                        }

                        // enabled records whether the first answer was right. A wrong answer is
                        // reported to the server only for an old user.
                        if (optionState.getSelected()) {//正确
                            exercise.setEnabled(true);
                            playRightAudio();
                        } else {
                            exercise.setEnabled(false);
                            playErrorAudio();
                            if (myuser.oldUser) {
                                ServerApi.getInstance(null).addErrorGrammar(AppPrefs.getUserId(MyApplication.getAppContext()),
                                        exercise.getCode(),
                                        exercise.getOwner(),
                                        exercise.getLabel(),
                                        exercise.getSummary(),
                                        exercise.getStatusText());
                            }
                        }
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Holds one option row's text and flags. selected marks the right answer, and correct marks
     * the row the user chose.
     */
    public static class OptionState {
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

}
