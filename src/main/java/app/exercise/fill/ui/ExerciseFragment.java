/*
 * Shows one multiple-choice exercise taken from a list of BookInfo.Chapter records, and records
 * the learner's answer back into that record. load() has to run before initData(), which reads
 * exercises.get(ex_index), splits the record's fields into question text, a second line, an
 * optional image and the option list, and hands the options to OptionAdapter. The fragment, its
 * click listeners and the inner adapter all share the exercise field. The first tap on an option
 * marks the record as checked with the chosen row, redraws the list with status icons, plays
 * feedback audio and reports a wrong answer through ServerApi.
 */
package app.exercise.fill.ui;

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
import app.core.feature.adapter.BaseListAdapter;
import app.network.api.ServerApi;
import app.bank.home.BaseFragment;
import app.book.model.BookInfo;
import app.device.AppPrefs;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.fragment_exercise1)
public class ExerciseFragment extends BaseFragment{

    /**
     * Set only by load(), which must be called before initData() dereferences them.
     */
    private ArrayList<BookInfo.Chapter> exercises;
    private int ex_index;
    @ViewInject(R.id.iv)
    public ImageView iv;
    @ViewInject(R.id.iv2)
    public ImageView iv2;
    @ViewInject(R.id.iv_ll)
    public LinearLayout iv_ll;

    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.tv1)
    public TextView tv1;
    @ViewInject(R.id.tv2)
    public TextView tv2;
    @ViewInject(R.id.tv3)
    public TextView tv3;

    /**
     * Created in initData() and used by the option click handler to redraw every row after an
     * answer.
     */
    private OptionAdapter listViewAdpater;
    public ImageOptions imageOptions;
    /**
     * This is the same object as the list element, not a copy, so the checked, sourceId and
     * visible flags written on answering are seen through the caller's list too.
     */
    private BookInfo.Chapter exercise;
    @Override
    public void initData() {

        // The image is a 120dp square with 5dp rounded corners, and the launcher icon serves as
        // both the loading and the failure placeholder.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();

        exercise =  exercises.get(ex_index);
        // The path field holds the question text and a second line joined by '^', escaped because
        // split takes a regex. "Q^T" gives suffix "Q" and lastRead "T"; "a^b^c" keeps only "a" and
        // "b"; "Q^" splits to just ["Q"], since split drops trailing empty strings.
        String[] temp = exercise.getPath().split("\\^");
        if(temp.length<2) {
            // With no usable second part, every '^' is stripped from the text and lastRead is
            // cleared.
            exercise.setSuffix(exercise.getPath().replace("^", ""));
            exercise.setLastRead("");
            tv1.setText(DataSave.fromHtml(exercise.getSuffix()));
            tv2.setVisibility(View.GONE);
        }else{
            exercise.setSuffix(temp[0]);
            exercise.setLastRead(temp[1]);
            tv1.setText(DataSave.fromHtml(exercise.getSuffix()));
            tv2.setText(exercise.getLastRead());

        }
        // The explanation line appears here only for an exercise that was already answered;
        // otherwise the option click handler reveals it.
        if(exercise.getChapterNo()!=null&&!exercise.getChapterNo().equals("")&&exercise.getChecked()){
            tv3.setText("解析："+exercise.getChapterNo());
            tv3.setVisibility(View.VISIBLE);
        }
        // The state field names an image file. Old users load it from the remote upload path.
        // Everyone else gets a local cache file named cacheDir + curBook + "_" + state, with a
        // proxy URL as the fallback when that file is missing.
        if(exercise.getState()!=null&&!exercise.getState().equals("")){
            iv_ll.setVisibility(View.VISIBLE);
            if(myuser.oldUser) {
                x.image().bind(iv, "http://media.example/upload/exercise/mp3/" + exercise.getState(), imageOptions,null);
            }else {
                // 把目标文件封装成File对象。
                String filePath =MyApplication.cacheDir + myuser.curBook + "_" + exercise.getState();
                File file = new File(filePath);
                // 若该文件不存在
                if (!file.exists()) {
                    // The proxy URL is built from pageCount followed by a filename parameter
                    // carrying the state value.
                    filePath = MyApplication.getProxy().getProxyUrl(exercise.pageCount+"&filename=" +exercise.getState());
                }
                x.image().bind(iv, filePath, imageOptions,null);
            }
        }
        // An old user's data separates options with '^', other data with CRLF. The URL field holds
        // the zero-based index of the correct option. If it is out of range, no option is marked
        // correct, and parseInt throws on non-numeric text.
        if(myuser.oldUser) {
            String[] options = exercise.getIntro().split("\\^");
            int index = Integer.parseInt(exercise.getUrl());
            if (options.length > 0) {
                List<OptionItem> list = new ArrayList<>();
                for (int i = 0; i < options.length; i++) {
                    OptionItem item = new OptionItem();
                    item.setContent(options[i]);

                    item.setAnswered(false);
                    if (i == index) {
                        item.setCorrect(true);
                    } else {
                        item.setCorrect(false);
                    }
                    list.add(item);
                }
                listViewAdpater = new OptionAdapter(getContext(), list);

                listview.setAdapter(listViewAdpater);
            }
        }else{
            // Only CRLF separates options here, so text with bare LF line breaks stays a single
            // option.
            String[] options = exercise.getIntro().split("\r\n");
            int index = Integer.parseInt(exercise.getUrl());
            if (options.length > 0) {
                List<OptionItem> list = new ArrayList<>();
                for (int i = 0; i < options.length; i++) {
                    OptionItem item = new OptionItem();
                    item.setContent(options[i]);

                    item.setAnswered(false);
                    if (i == index) {
                        item.setCorrect(true);
                    } else {
                        item.setCorrect(false);
                    }
                    list.add(item);
                }
                listViewAdpater = new OptionAdapter(getContext(), list);

                listview.setAdapter(listViewAdpater);
            }

        }

    }

    @Override
    public void initImmersionBar() {
        // Light status-bar icons, and the content is not padded for system windows.
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(false);
        mImmersionBar.fitsSystemWindows(false);
        mImmersionBar.init();
    }

    /**
     * Only stores references; nothing is drawn until initData() runs.
     */
    public void load(ArrayList<BookInfo.Chapter> exercises, int index, int ex_t) {
        this.exercises = exercises;
        ex_index = index;
    }

    @Override
    public void setListener() {
        // The two image views act as a toggle. Tapping iv hides it and shows the same source bound
        // into iv2; tapping iv2 hides it and shows iv again. The source is chosen exactly as in
        // initData().
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                if(myuser.oldUser) {
                    x.image().bind(iv2, "http://media.example/upload/exercise/mp3/" + exercise.getState(), imageOptions, null);
                }else{
                    // 把目标文件封装成File对象。
                    String filePath =MyApplication.cacheDir + myuser.curBook + "_" + exercise.getState();
                    File file = new File(filePath);
                    // 若该文件不存在
                    if (!file.exists()) {
                        filePath = MyApplication.getProxy().getProxyUrl(exercise.pageCount+"&filename=" +exercise.getState());
                    }
                    x.image().bind(iv2, filePath, imageOptions,null);
                }
                iv2.setVisibility(View.VISIBLE);
            }
        });

        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Draws each option row and handles the answer tap, reading and writing the fragment's
     * exercise record directly.
     */
    public class OptionAdapter extends BaseListAdapter<OptionItem> {

        public OptionAdapter(Context context, List<OptionItem> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            // Rows are identified by position, which is also the value stored as sourceId when
            // answering.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then reused through the ViewHolder kept in the view tag.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.word_option_item, parent, false);
                holder = new ViewHolder(
                        (TextView) convertView
                                .findViewById(R.id.tv), (ImageView) convertView.findViewById(R.id.img)

                );
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final OptionItem item = this.list.get(position);
            holder.textView.setText( item.getContent());
            // Once the record is checked, the answered flag is rebuilt from sourceId on every
            // bind, so revisiting shows the earlier choice. For example, with sourceId "1" and
            // option 3 correct, row 1 shows the error icon, row 3 shows the correct icon, and the
            // other rows hide their icon.
            if(exercise.getChecked()){

                if(position==Integer.parseInt(exercise.getSourceId())){
                    item.setAnswered(true);
                }else{
                    item.setAnswered(false);
                }

                if (item.getAnswered()) {
                    if (item.getCorrect()) {
                        holder.statusIcon.setImageResource(R.mipmap.correct);
                    } else {
                        holder.statusIcon.setImageResource(R.mipmap.error);
                    }
                    holder.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    if (item.getCorrect()) {
                        holder.statusIcon.setImageResource(R.mipmap.correct);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                    }else {
                        holder.statusIcon.setVisibility(View.INVISIBLE);
                    }
                }

            }
            // A new listener is attached on every bind. The checked guard means only the first tap
            // on any row counts.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!exercise.getChecked()) {
                        item.setAnswered(true);
                        exercise.setChecked(true);
                        // The chosen position is stored as a string, which getView parses back on
                        // the notifyDataSetChanged redraw that follows.
                        exercise.setSourceId(position + "");
                        listViewAdpater.notifyDataSetChanged();
                        tv2.setVisibility(View.VISIBLE);
                        if(exercise.getChapterNo()!=null&&!exercise.getChapterNo().equals("")){
                            tv3.setText("解析："+exercise.getChapterNo());
                            tv3.setVisibility(View.VISIBLE);
                        }
                        if (item.getCorrect()) {
                            // The visible flag records whether the answer was right.
                            exercise.setVisible(true);
                            playRightAudio();
                        } else {
                            exercise.setVisible(false);
                            playErrorAudio();
                            // Wrong answers are reported to the server in one of two request
                            // shapes, depending on whether the user is an old user.
                            if(myuser.oldUser){
                                ServerApi.getInstance(null).addErrorGrammar(AppPrefs.getUserId(MyApplication.getAppContext()), exercise.getAuthor(), exercise.getPrefix(), exercise.getSize(), exercise.getMark(), exercise.getCover());
                            }else{
                                // The visible flag was cleared just above, so err is "0" in this
                                // branch.
                                String err = exercise.getVisible()?"1":"0";
                                String title = exercise.getTitle();
                                // Title "2" is sent as "3" and "5" as "9"; any other title passes
                                // through unchanged.
                                if(title.equals("2")){
                                    title = "3";
                                }else if(title.equals("5")){
                                    title = "9";
                                }
                                ServerApi.getInstance(null).addError(exercise.getPrefix(), exercise.getCover(), title, err, exercise.getSourceId());
                            }

                        }
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the text and status icon of one row, so a reused row skips findViewById.
     */
    public static class ViewHolder {
        public TextView textView;
        public ImageView statusIcon;

        public ViewHolder(TextView textView, ImageView statusIcon
        ) {
            this.textView = textView;
            this.statusIcon = statusIcon;
        }
    }

    /**
     * answered and correct are boxed Booleans that getView unboxes, so both must be set before a
     * row is drawn; initData sets them on every item it creates.
     */
    public static class OptionItem {
        public String content;
        public Boolean answered;
        public Boolean correct;

        public void setContent(String content) {
            this.content = content;
        }
        public Boolean getAnswered(){
            return answered;
        }
        public Boolean getCorrect(){
            return correct ;
        }
        public void setAnswered(Boolean a){
            answered = a;
        }
        public void setCorrect(Boolean b){
            correct = b;
        }
        public String getContent(){
            return content;
        }

    }
}
