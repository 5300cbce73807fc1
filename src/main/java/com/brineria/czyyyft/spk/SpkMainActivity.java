/*
 * Plays the lesson video picked from DataSave.spkLessons and, at cue times, pauses it to show one
 * of six exercise panels, then resumes when the learner continues. onCreate finds the video in a
 * local file or a proxy URL and asks ServerApi for the lesson's exercises. exersHandler turns the
 * reply into SpkExercises and shares it through DataSave. Tapping the play image starts the video
 * and the polling Runnable run, which on a cue pauses, calls the matching initExerciseN and swaps
 * play_ll for continue_rl. The nested adapters draw each exercise's options, images or drop
 * targets and mark answers through shared fields such as nowexercise and the if_submitted flags.
 */
package com.brineria.czyyyft.spk;

import com.brineria.czyyyft.DataSave;
import org.xutils.common.util.DensityUtil;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brineria.czyyyft.BaseActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.alipay.PayDemoActivity;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.view.IVideoView;
import com.brineria.czyyyft.view.ListViewForScrollView;
import com.brineria.czyyyft.view.MyGridView;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.gyf.immersionbar.ImmersionBar;
import app.core.feature.adapter.BaseListAdapter;
import app.book.detail.Detail;
import app.book.detail.Record;
import app.network.api.ServerApi;
import app.core.feature.ui.ToastUtil;
import app.device.AppPrefs;
import app.device.ChineseNameCheck;

@ContentView(R.layout.activity_spk_main)

public class SpkMainActivity extends BaseActivity {

    /**
     * Receives the exercise list that ServerApi loads in onCreate and runs on the main looper, so
     * it may touch views. A ready ArrayList<Detail> arrives under what 44 and a JSONArray of rows
     * under what 158. Any non-null message closes the wait dialog, even one with neither code.
     */
    public Handler exersHandler=new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After either branch, DataSave.spkExercises gets whatever SpkExercises holds. This
            // may be null if no list has arrived yet.
            if(msg!=null){
                dismissDialog();
                if(msg.what==44){
                    ArrayList<Detail> exercises = (ArrayList<Detail>) msg.obj;
                    // A null list leaves the earlier SpkExercises in place.
                    if(exercises!=null){
                        SpkExercises = exercises;
                    }
                }else if(msg.what==158){
                    JSONArray slidearray = (JSONArray) msg.obj;
                    if (slidearray != null) {
                        // The list is rebuilt from scratch, so an empty JSONArray gives an empty
                        // list, not null. qpbf_iv starts polling only for a non-empty list.
                        SpkExercises = new ArrayList<>();
                        for (int i = 0; i < slidearray.length(); i++) {
                            Detail detail = new Detail();
                            // Each row is a positional array. optInt and optString return the
                            // given default when a column is missing, so a short row fills its
                            // later fields with 0 and "".
                            JSONArray ja = slidearray.optJSONArray(i);
                            int flag = ja.optInt(0,0);
                            String code = ja.optString(1,"");
                            String info = ja.optString(2,"");
                            String extra = ja.optString(3,"");
                            String img = ja.optString(4,"");
                            String group = ja.optString(5,"");
                            String value = ja.optString(6,"");
                            String memo = ja.optString(7,"");
                            String url = ja.optString(8,"");
                            String key = ja.optString(9,"");
                            String note = ja.optString(10,"");
                            String unit = ja.optString(11,"");
                            // Column meanings as used later: 0 flag, 1 code (answer data), 3 extra
                            // (question text), 6 value (options or sentences), 7 memo (prompt), 8
                            // url (proxy base for media), 9 key (explanation), 10 note (cue time
                            // in seconds), 11 unit (exercise type "1" to "6").
                            detail.setFlag(String.valueOf(flag));
                            // Each exercise takes the lesson's subtitle. spkLesson is set in
                            // onCreate before the request goes out, so it is in place when a reply
                            // arrives.
                            detail.setSubtitle(spkLesson.getSubtitle());
                            detail.setCode(code);
                            detail.setInfo(info);
                            detail.setUnit(unit);
                            detail.setExtra(extra);
                            // The column names cross over here. Column 4, read as img, is stored
                            // with setGroup and becomes the media file name for the audio and
                            // image buttons. Column 5, read as group, becomes imageList, the image
                            // file list used by exercise types 2 and 6.
                            detail.setGroup(img);
                            detail.imageList = group;
                            detail.setValue(value);
                            detail.setMemo(memo);
                            detail.url = url;
                            detail.setKeyValue(key);
                            detail.setNote(note);
                            SpkExercises.add(detail);
                        }
                    }
                }
                // The full-screen page takes this lesson's cues from DataSave; a lesson without cues
                // hands on none.
                DataSave.spkExercises = SpkExercises;
            }
        }
    };

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.video_view)
    public IVideoView videoView;
    @ViewInject(R.id.bt1)
    private Button bt1;
    @ViewInject(R.id.tab_tv1)
    private TextView tab_tv1;
    @ViewInject(R.id.tab_tv2)
    private TextView tab_tv2;
    @ViewInject(R.id.info_tv)
    private TextView info_tv;
    @ViewInject(R.id.tab_tv3)
    private TextView tab_tv3;
    @ViewInject(R.id.teacher_tv)
    private TextView teacher_tv;
    @ViewInject(R.id.tab_tv4)
    private TextView tab_tv4;
    @ViewInject(R.id.bf_rl)
    private RelativeLayout bf_rl;
    @ViewInject(R.id.bf_iv)
    private ImageView qpbf_iv;
    @ViewInject(R.id.bf_tv)
    private TextView bf_tv;
    /**
     * The Record picked in onCreate. It stays null when the index check fails, and then no video
     * or exercises are loaded.
     */
    private Record spkLesson;
    public ImageOptions imageOptions;

    //exercise1
    @ViewInject(R.id.ll_e1)
    private LinearLayout ll_e1;
    /**
     * Type 1 panel: a question, an optional image and a single-choice list of text options.
     */
    @ViewInject(R.id.listview_e1)
    private ListViewForScrollView listview_e1;
    @ViewInject(R.id.tv1_e1)
    private TextView tv1_e1;
    @ViewInject(R.id.tv2_e1)
    private TextView tv2_e1;

    /**
     * A new adapter is made by each initExercise1 call. Its own click handler refreshes it after
     * the pick.
     */
    private OptionListAdapter1 listViewAdpater1;
    //exercise2
    @ViewInject(R.id.ll_e2)
    private LinearLayout ll_e2;
    /**
     * Type 2 panel: a sentence with a "_?_" blank above a grid of images, with one image to pick.
     */
    @ViewInject(R.id.tv2_e2)
    private TextView tv2_e2;
    @ViewInject(R.id.tv3_e2)
    private TextView tv3_e2;
    @ViewInject(R.id.gridView_e2)
    private GridView gridView2;
    /**
     * Zero-based index of the correct image, taken from the part of code before "^". It is -1
     * until initExercise2 parses a code.
     */
    private int answer_index_e2;
    /**
     * Index of the image the learner tapped, or -1 while unanswered. ImageGridAdapter uses -1 to
     * allow exactly one pick.
     */
    private int user_answer_e2;
    /**
     * Word placed into the "_?_" blank of tv2_e2 after the pick, taken from the part of code after
     * "^".
     */
    private String answer_word_e2;
    @ViewInject(R.id.play_ll)
    private LinearLayout play_ll;
    /**
     * continue_rl replaces play_ll while an exercise is open. Because run only checks cues while
     * play_ll is shown, no new cue fires until continue_bt brings play_ll back.
     */
    @ViewInject(R.id.continue_rl)
    private RelativeLayout continue_rl;
    @ViewInject(R.id.continue_bt)
    private Button continue_bt;
    //exercise3
    @ViewInject(R.id.ll_e3)
    private LinearLayout ll_e3;
    /**
     * Holds one slot TextView per letter of the answer. Slot i is read back through getChildAt(i),
     * so the child order must match options_e3.
     */
    @ViewInject(R.id.iflowlayout_e3)
    private FlowLayout iflowlayout_e3;
    @ViewInject(R.id.flowlayout_e3)
    private FlowLayout flowlayout_e3;
    @ViewInject(R.id.zh_tv_e3)
    private TextView zh_tv_e3;
    @ViewInject(R.id.tish_tv_e3)
    private TextView tish_tv_e3;
    @ViewInject(R.id.clear_bt_e3)
    private Button clear_bt_e3;
    @ViewInject(R.id.word_ts_bt_e3)
    private Button word_ts_bt_e3;
    /**
     * Answer pieces in the right order, from code split at "^". Example: "c^a^t" gives
     * {"c","a","t"} and three slots.
     */
    private String[] options_e3;
    /**
     * One flag per slot, true once the slot holds a piece. Tiles fill the first false slot, and
     * the check runs only when all flags are true.
     */
    private List<Boolean> ifWriteList_e3;
    /**
     * Hint text shown by word_ts_bt_e3: code with each "^" replaced by a space, e.g. "c a t".
     */
    private String tishi_e3;

    /**
     * Type 4 panel: a listening question with an audio button and a single-choice option list.
     */
    @ViewInject(R.id.ll_e4)
    private LinearLayout ll_e4;
    @ViewInject(R.id.listview_e4)
    private ListViewForScrollView listview_e4;
    @ViewInject(R.id.tv1_e4)
    private TextView tv1_e4;
    @ViewInject(R.id.tv2_e4)
    private TextView tv2_e4;

    private OptionListAdapter4 listViewAdpater4;
    @ViewInject(R.id.play_iv_e4)
    private ImageView play_iv_e4;
    /**
     * initExercise4 sets this to false before it builds the adapter. The first option tap sets it
     * to true and locks the list.
     */
    private Boolean if_submitted_e4;

    /**
     * Type 5 panel: sentences with a "___" blank in a list, plus word tiles in flowlayout_e5 to
     * drag into them.
     */
    @ViewInject(R.id.scrollView_e5)
    private ScrollView scrollView_e5;
    @ViewInject(R.id.flowlayout_e5)
    private FlowLayout flowlayout_e5;
    @ViewInject(R.id.gridView_e5)
    private MyGridView gridView_e5;
    @ViewInject(R.id.rt_bt_e5)
    private Button rt_bt_e5;
    @ViewInject(R.id.sb_bt_e5)
    private Button sb_bt_e5;
    /**
     * One DragItem per sentence, in answer order. Its indices match the tile count, because tiles
     * and items both come from the same code split.
     */
    private ArrayList<DragItem> dragobjs_e5;
    private DragListAdapter gridViewAdapter5;
    /**
     * The tile being dragged, remembered on long press so the drop handler can hide it once its
     * word is placed.
     */
    private TextView nowDragTextView_e5;
    /**
     * Set on a full submit and cleared by reset. DragListAdapter uses it to switch from plain
     * hints to filled and colored sentences.
     */
    private boolean if_submitted_e5 = false;

    @ViewInject(R.id.scrollView_e6)
    private ScrollView scrollView_e6;
    @ViewInject(R.id.flowlayout_e6)
    private FlowLayout flowlayout_e6;
    @ViewInject(R.id.gridView_e6)
    private MyGridView gridView_e6;
    @ViewInject(R.id.rt_bt_e6)
    private Button rt_bt_e6;
    @ViewInject(R.id.sb_bt_e6)
    private Button sb_bt_e6;
    /**
     * One DragItem per image cell of type 6. Its hint is the image file name and its answer is the
     * word that belongs to it.
     */
    private ArrayList<DragItem> dragobjs_e6;
    private DragGridAdapter gridImgAdapter6;
    /**
     * The type 6 tile being dragged, hidden on a drop.
     */
    private TextView nowDragTextView_e6;
    private boolean if_submitted_e6 = false;
    /**
     * Unit of the exercise on screen, which continue_bt uses to hide the right panel. It is "0"
     * before the first cue, so no panel is hidden then.
     */
    private String now_ex_type = "0";

    /**
     * The Detail on screen. The initExerciseN methods write a derived name and kind back into it,
     * and ImageGridAdapter stores the learner's pick in it with setHelp.
     */
    private Detail nowexercise;
    /**
     * Option rows for types 1 and 4. Each init replaces the list, so only the panel on screen
     * holds a live copy.
     */
    private ArrayList<OptionItem> dataObjs;
    /**
     * Lock for type 1: false after initExercise1 and true after the first option tap.
     */
    private Boolean if_submitted1 = false;
    /**
     * Time continue_bt was pressed. run skips cue checks for 2000 ms after it, because resuming at
     * a cue leaves the position inside that cue's 300 ms window, which would pause the video again
     * at once.
     */
    private long firstTime=0;


    //提示、答案


    @ViewInject(R.id.note_ll1)
    private LinearLayout note_ll1;
    /**
     * note_ll panels show the exercise's key text. They are hidden on init and shown only after an
     * answer, and only when key is non-empty.
     */
    @ViewInject(R.id.note_ll2)
    private LinearLayout note_ll2;
    @ViewInject(R.id.note_ll3)
    private LinearLayout note_ll3;
    @ViewInject(R.id.note_ll4)
    private LinearLayout note_ll4;
    @ViewInject(R.id.note_ll5)
    private LinearLayout note_ll5;
    @ViewInject(R.id.note_ll6)
    private LinearLayout note_ll6;

    @ViewInject(R.id.note_tv1)
    private TextView note_tv1;
    @ViewInject(R.id.note_tv2)
    private TextView note_tv2;
    @ViewInject(R.id.note_tv3)
    private TextView note_tv3;
    @ViewInject(R.id.note_tv4)
    private TextView note_tv4;
    @ViewInject(R.id.note_tv5)
    private TextView note_tv5;
    @ViewInject(R.id.note_tv6)
    private TextView note_tv6;

    /**
     * prompt_ll panels show memo and are visible as soon as an exercise opens with a non-empty
     * memo.
     */
    @ViewInject(R.id.prompt_ll1)
    private LinearLayout prompt_ll1;
    @ViewInject(R.id.prompt_ll2)
    private LinearLayout prompt_ll2;
    @ViewInject(R.id.prompt_ll3)
    private LinearLayout prompt_ll3;
    @ViewInject(R.id.prompt_ll4)
    private LinearLayout prompt_ll4;
    @ViewInject(R.id.prompt_ll5)
    private LinearLayout prompt_ll5;
    @ViewInject(R.id.prompt_ll6)
    private LinearLayout prompt_ll6;

    @ViewInject(R.id.prompt_tv1)
    private TextView prompt_tv1;
    @ViewInject(R.id.prompt_tv2)
    private TextView prompt_tv2;
    @ViewInject(R.id.prompt_tv3)
    private TextView prompt_tv3;
    @ViewInject(R.id.prompt_tv4)
    private TextView prompt_tv4;
    @ViewInject(R.id.prompt_tv5)
    private TextView prompt_tv5;
    @ViewInject(R.id.prompt_tv6)
    private TextView prompt_tv6;

    /**
     * Containers for the media buttons. Each init hides its container unless the exercise has a
     * group file name.
     */
    @ViewInject(R.id.iv_ll_e1)
    private LinearLayout iv_ll_e1;
    @ViewInject(R.id.iv_ll_e2)
    private LinearLayout iv_ll_e2;
    @ViewInject(R.id.iv_ll_e4)
    private LinearLayout iv_ll_e4;
    @ViewInject(R.id.iv_e1)
    private ImageView iv_e1;
    @ViewInject(R.id.iv2_e1)
    private ImageView iv2_e1;
    @ViewInject(R.id.play_iv_e2)
    private ImageView play_iv_e2;
    /**
     * Saved in onPause and in the bt1 handler, restored in onResume, and reset to 0 in onDestroy.
     */
    private int pausePosition=0;//记住播放的视频位置
    private MediaController controller ;
    /**
     * A single player is shared by every instance and by every exercise's audio button. playAudio
     * makes it when null and resets it after that.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Uses ImmersionBar so the toolbar allows for the status bar and the status bar draws dark
     * icons.
     */
    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This placeholder title is replaced by the lesson's detail text once the lesson is found.
        title_tv.setText("视频课程");
        // Applied to every image bound through x.image() here: images are stretched to fill their
        // view, and the launcher icon shows when loading fails.
        imageOptions= new ImageOptions.Builder()//构建图片显式参数
                .setImageScaleType(ImageView.ScaleType.FIT_XY) //缩放样式
                .setFailureDrawableId(R.mipmap.ic_launcher)//加载失败的默认图片
                .build();
        // Index into DataSave.spkLessons chosen by the caller. A value of -1 or an empty list
        // shows the error toast instead of loading.
        int slideindex=DataSave.lesson_index;
        // The pay tab is hidden when the book status preference is "1" or the user has autoScroll
        // set.
        if(AppPrefs.getBookStatus(this).equals("1") || myuser.autoScroll){
            tab_tv4.setVisibility(View.GONE);
        }

        // A lesson is used only when the shared list is non-empty and an index was chosen.
        // Otherwise nothing loads and a toast reports the data error.
        if(DataSave.spkLessons!=null && DataSave.spkLessons.size()>0 && slideindex>-1){
            spkLesson = DataSave.spkLessons.get(slideindex);
            title_tv.setText(spkLesson.getDetail());
            bf_tv.setText(spkLesson.getDetail());

            // Playback controls are anchored to the video view. When the video ends, the
            // controller is shown so the learner can seek or replay.
            controller = new MediaController(this);
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    controller.show();
                }
            });

            // A local copy is tried first. Non-old users look in the cache as cacheDir + curBook +
            // "_" + title, e.g. book "b1" and title "l3" give cacheDir + "b1_l3".
            String videoPath;
            if(myuser.oldUser){
                // The old user's downloaded copy lies in the app's files folder under the lesson's
                // file name.
                videoPath = getApplicationContext().getFilesDir() + "/" + spkLesson.getHolder().getFileName();
            }else{
                videoPath = MyApplication.cacheDir + myuser.curBook + "_" + spkLesson.getTitle();
            }
            File file = new File(videoPath);
            if(file.exists()){
                String cachePath = file.getPath();
                videoView.setVideoPath(cachePath);
            }else{
                // With no local file, old users stream through the app proxy, with the lesson code
                // followed by "&filename=" and the holder's file name.
                if(myuser.oldUser){
                    videoPath = MyApplication.getInstance().getProxyUrl(spkLesson.code + "&filename=" + spkLesson.getHolder().getFileName());
                }else{
                    // The same cache path is checked again. If it is still missing, the proxy URL
                    // is built from code and "&filename=" plus the title.
                    videoPath = MyApplication.cacheDir + myuser.curBook + "_" + spkLesson.getTitle();
                    File cacheFile = new File(videoPath);
                    if (!cacheFile.exists()) {
                        videoPath = MyApplication.getInstance().getProxyUrl(spkLesson.code + "&filename=" + spkLesson.getTitle());
                    }
                }
                videoView.setVideoPath(videoPath);
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                }
            });

            // Tab 1 starts out colored as the selected tab. The list is known to be non-empty
            // inside this branch.
            if(DataSave.spkLessons.size()>0){
                tab_tv1.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            // The dialog stays up until exersHandler gets the reply. Old users load exercises with
            // their user id and the subtitle, and others by subtitle alone.
            showWaitDialog("loadding", false, null);
            if(myuser.oldUser){
                ServerApi.getInstance(exersHandler)
                        .loadSyncExercises(AppPrefs.getUserId(this),spkLesson.getSubtitle());
            }else{
                ServerApi.getInstance(exersHandler)
                        .loadSlideExercises(spkLesson.getSubtitle());
            }
        }else{
            ToastUtil.showLong("数据错误！");
        }
    }


    /**
     * Made on the main thread during construction, so run executes on the UI thread and may pause
     * the video and change views.
     */
    private final Handler handler = new Handler();
    /**
     * Filled by exersHandler and read by run each tick. Each entry's note must parse as a number
     * of seconds and its unit picks the panel.
     */
    private ArrayList<Detail> SpkExercises;
    /**
     * Polls every 300 ms once qpbf_iv posts it, and keeps reposting itself until onDestroy removes
     * it. A cue fires while the position is at or past note*1000 and less than 300 ms beyond it.
     * Example: note "12.5" fires for positions 12500 to 12799.
     */
    private final Runnable run = new Runnable() {
        int currentPosition;
        @Override
        public void run() {
            currentPosition = videoView.getCurrentPosition();//获取当前播放位置
            int totalDuration = videoView.getDuration();

            // play_ll is shown only while no exercise is open, so cues are ignored while the
            // learner is answering.
            if (play_ll.isShown()){
                if(System.currentTimeMillis() - firstTime>=2000){
                    // Cues are scanned in list order each tick. A note that is not a number makes
                    // parseDouble throw NumberFormatException.
                    for (int i = 0; i < SpkExercises.size(); i++) {
                        if (currentPosition >= Double.parseDouble(SpkExercises.get(i).getNote()) * 1000
                                && currentPosition - Double.parseDouble(SpkExercises.get(i).getNote()) * 1000 < 300) {
                            videoView.pause();
                            nowexercise = SpkExercises.get(i);
                            // The video is already paused before the type check. A unit outside
                            // "1" to "6" opens no panel but still shows the continue button.
                            now_ex_type = nowexercise.getUnit();
                            if (now_ex_type.equals("1")) {
                                initExercise1(nowexercise);
                                ll_e1.setVisibility(View.VISIBLE);
                            } else if (now_ex_type.equals("2")) {
                                initExercise2(nowexercise);
                                ll_e2.setVisibility(View.VISIBLE);
                            } else if (now_ex_type.equals("3")) {
                                initExercise3(nowexercise);
                                ll_e3.setVisibility(View.VISIBLE);
                            } else if (now_ex_type.equals("4")) {
                                initExercise4(nowexercise);
                                ll_e4.setVisibility(View.VISIBLE);
                            } else if (now_ex_type.equals("5")) {
                                initExercise5(nowexercise);
                                scrollView_e5.setVisibility(View.VISIBLE);
                            } else if (now_ex_type.equals("6")) {
                                initExercise6(nowexercise);
                                scrollView_e6.setVisibility(View.VISIBLE);
                            }

                            // Swaps the playback strip for the continue strip, which both blocks
                            // further cue checks and gives the only way back to playback.
                            play_ll.setVisibility(View.GONE);
                            continue_rl.setVisibility(View.VISIBLE);
                            // Only the first matching cue is handled per tick.
                            break;
                        }
                    }
                }
            }

            // Reposting is unconditional, so polling goes on while the video is paused or an
            // exercise is open.
            handler.postDelayed(run, 300);
        }
    };



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop, which would otherwise keep running against this screen's views
        // after it is gone.
        handler.removeCallbacks(run);
        pausePosition = 0;
        // The shared player's listeners hold this screen's views; playAudio makes a new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is kept only if the video was playing. A paused video leaves the earlier
        // pausePosition as it was.
        if (videoView != null) {
            if (videoView.isPlaying()){
                pausePosition = videoView.getCurrentPosition();
            }
        }
    }

    /**
     * 恢复暂停时的播放位置
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoView!=null) {
            // Positions of 1000 ms or less are not restored. Example: a pause at 800 ms resumes
            // with no seek.
            if(pausePosition>1000){
                videoView.seekTo(pausePosition);
            }
        }
    }


    @Override
    public void setListener() {
        super.setListener();
        // The back area in the title bar closes this screen.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is recorded only while playing, so a stopped video hands on
                // whatever DataSave.pause_position held before.
                if (videoView!=null) {
                    if(videoView.isPlaying()){
                        pausePosition = videoView.getCurrentPosition();
                        // Shares the position with the next screen through
                        // DataSave.pause_position. It is only set while the video is playing.
                        DataSave.pause_position = pausePosition;
                    }
                }
                Intent i = new Intent(SpkMainActivity.this, SpkHpMainActivity.class);
                startActivity(i);
            }
        });

        // Tabs 1 to 3 form one group: the tapped tab takes colorPrimary and the other two take
        // github_color. Tab 1 hides both text panels, tab 2 shows info_tv and tab 3 shows
        // teacher_tv.
        tab_tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_tv1.setTextColor(getResources().getColor(R.color.colorPrimary));
                tab_tv2.setTextColor(getResources().getColor(R.color.github_color));
                info_tv.setVisibility(View.GONE);
                tab_tv3.setTextColor(getResources().getColor(R.color.github_color));
                teacher_tv.setVisibility(View.GONE);
            }
        });

        tab_tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_tv2.setTextColor(getResources().getColor(R.color.colorPrimary));
                info_tv.setVisibility(View.VISIBLE);
                tab_tv1.setTextColor(getResources().getColor(R.color.github_color));
                tab_tv3.setTextColor(getResources().getColor(R.color.github_color));
                teacher_tv.setVisibility(View.GONE);
            }
        });

        tab_tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab_tv3.setTextColor(getResources().getColor(R.color.colorPrimary));
                teacher_tv.setVisibility(View.VISIBLE);
                tab_tv1.setTextColor(getResources().getColor(R.color.github_color));
                tab_tv2.setTextColor(getResources().getColor(R.color.github_color));
                info_tv.setVisibility(View.GONE);
            }
        });

        // The pay tab only opens PayDemoActivity and does not change the other tabs' colors.
        tab_tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pay = new Intent(getApplicationContext(), PayDemoActivity.class);
                startActivity(pay);
            }
        });

        // Starts the video and swaps the cover for the video view. Polling is posted here only, so
        // exercises that arrive after this tap are never cued. It is also skipped when the
        // show-questions preference is "1".
        qpbf_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.start();
                if(!AppPrefs.getAppShowQus(SpkMainActivity.this).equals("1")){
                    if(SpkExercises!=null && SpkExercises.size()>0)
                        handler.post(run);
                }
                videoView.setVisibility(View.VISIBLE);
                bf_rl.setVisibility(View.GONE);
            }
        });

        // Closes the open exercise and resumes playback.
        continue_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time is recorded before the restart so the 2000 ms grace in run covers the
                // cue just handled.
                firstTime = System.currentTimeMillis();
                videoView.start();
                play_ll.setVisibility(View.VISIBLE);
                // now_ex_type still holds the unit set by run, so only the panel that was opened
                // is hidden.
                if (now_ex_type.equals("1")) {
                    ll_e1.setVisibility(View.GONE);
                } else if (now_ex_type.equals("2")) {
                    ll_e2.setVisibility(View.GONE);
                } else if (now_ex_type.equals("3")) {
                    ll_e3.setVisibility(View.GONE);
                } else if (now_ex_type.equals("4")) {
                    ll_e4.setVisibility(View.GONE);
                } else if (now_ex_type.equals("5")) {
                    scrollView_e5.setVisibility(View.GONE);
                } else if (now_ex_type.equals("6")) {
                    scrollView_e6.setVisibility(View.GONE);
                }
                continue_rl.setVisibility(View.GONE);
            }
        });

        //exercise1
        iv_e1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps iv_e1 for iv2_e1 and binds iv2_e1 again from the same source initExercise1
                // used: a fixed folder plus group for old users, or else the cached file, falling
                // back to the proxy URL.
                v.setVisibility(View.GONE);
                iv2_e1.setVisibility(View.VISIBLE);
                if(myuser.oldUser){
                    String extra = "http://files.example/upload/unit_video_exercise/mp3/" + nowexercise.getGroup();
                    x.image().bind(iv2_e1, extra,imageOptions,null);
                }else{
                    String aurl = MyApplication.cacheDir + myuser.curBook + "_" + nowexercise.getGroup();
                    File mp3f = new File(aurl);
                    if (!mp3f.exists()) {
                        aurl = MyApplication.getInstance().getProxyUrl(nowexercise.url + "&filename=" + nowexercise.getGroup());
                    }
                    x.image().bind(iv2_e1, aurl,imageOptions,null);
                }
            }
        });
        iv2_e1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                iv_e1.setVisibility(View.VISIBLE);
            }
        });

        //exercise2
        iv_ll_e2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Plays the exercise's group file. Old users take it from a fixed folder. Others
                // take the cached cacheDir + curBook + "_" + group file when present, or else the
                // proxy URL built from nowexercise.url and "&filename=" plus group.
                if(myuser.oldUser){
                    String extra = "http://files.example/upload/unit_video_exercise/mp3/" + nowexercise.getGroup();
                    playAudio(extra,play_iv_e2);
                }else{
                    String aurl = MyApplication.cacheDir + myuser.curBook + "_" + nowexercise.getGroup();
                    File mp3f = new File(aurl);
                    if (!mp3f.exists()) {
                        aurl = MyApplication.getInstance().getProxyUrl(nowexercise.url + "&filename=" + nowexercise.getGroup());
                    }
                    playAudio(aurl,play_iv_e2);
                }
            }
        });


        //exercise3
        clear_bt_e3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties every slot back to two spaces and clears its flag. options_e3.length
                // equals the slot count, because initExercise3 adds one slot per piece.
                for(int i=0;i<options_e3.length;i++){
                    ifWriteList_e3.set(i,false);
                    final TextView cache = (TextView) iflowlayout_e3.getChildAt(i);
                    cache.setText("  ");
                    cache.setTextColor(getResources()
                            .getColor(R.color.exercisetextColor));
                }
            }
        });

        // Shows the spaced-out answer for 3000 ms, then hides it through a handler made on the
        // main thread.
        word_ts_bt_e3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tish_tv_e3.setVisibility(View.VISIBLE);
                tish_tv_e3.setText(tishi_e3);
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        tish_tv_e3.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });

        //exercise4
        iv_ll_e4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same source rules as the type 2 audio button, with the type 4 play icon updated
                // by playAudio.
                if(myuser.oldUser){
                    String extra = "http://files.example/upload/unit_video_exercise/mp3/" + nowexercise.getGroup();
                    playAudio(extra,play_iv_e4);
                }else{
                    String aurl = MyApplication.cacheDir + myuser.curBook + "_" + nowexercise.getGroup();
                    File mp3f = new File(aurl);
                    if (!mp3f.exists()) {
                        aurl = MyApplication.getInstance().getProxyUrl(nowexercise.url + "&filename=" + nowexercise.getGroup());
                    }
                    playAudio(aurl,play_iv_e4);
                }
            }
        });

        //exercise5
        rt_bt_e5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears the submitted flag, shows every tile again and empties every
                // answer. Index i is valid in dragobjs_e5 because the tile count equals the item
                // count.
                if_submitted_e5 = false;
                for (int i = 0; i < flowlayout_e5.getChildCount(); i++) {
                    flowlayout_e5.getChildAt(i).setVisibility(View.VISIBLE);
                    dragobjs_e5.get(i).setUserInput("");
                    gridViewAdapter5.notifyDataSetChanged();
                }
            }
        });

        // A submit counts only once until reset. Every sentence must hold a word first, or a toast
        // asks for completion and nothing is marked.
        sb_bt_e5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!if_submitted_e5){
                    boolean ifall_done = true;
                    for(int k = 0; k < dragobjs_e5.size(); k++){
                        if(dragobjs_e5.get(k).getUserInput().equals("")){
                            ifall_done = false;
                        }
                    }
                    if (ifall_done==true){
                        if_submitted_e5=true;
                        //判断对不对
                        Boolean ifSubmitRight = true;
                        // Inputs are compared exactly with the trimmed answers. Example: answers
                        // "is^are" with inputs "is","is" fail at the second item and play the
                        // error sound.
                        for(int k = 0; k < dragobjs_e5.size(); k++){
                            if(!dragobjs_e5.get(k).getUserInput().equals(dragobjs_e5.get(k).getAnswer()))
                            {ifSubmitRight = false;break;}
                        }
                        if (ifSubmitRight){
                            playRightAudio();//正确音效
                        }else{
                            playErrorAudio();//错误音效
                        }
                        gridViewAdapter5.notifyDataSetChanged();
                    }else{
                        ToastUtil.showShort("未作答完毕！");
                    }
                }
            }
        });

        //exercise6
        rt_bt_e6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as type 5, for the image cells and their tiles.
                if_submitted_e6 = false;
                for (int i = 0; i < flowlayout_e6.getChildCount(); i++) {
                    flowlayout_e6.getChildAt(i).setVisibility(View.VISIBLE);
                    dragobjs_e6.get(i).setUserInput("");
                    gridImgAdapter6.notifyDataSetChanged();
                }
            }
        });

        // Same submit rule as type 5. Inputs are compared with the raw answer pieces, which equal
        // the tile tags, so a right drop matches exactly.
        sb_bt_e6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!if_submitted_e6){
                    boolean ifall_done = true;
                    for(int k = 0; k < dragobjs_e6.size(); k++){
                        if(dragobjs_e6.get(k).getUserInput().equals("")){
                            ifall_done = false;
                        }
                    }
                    if (ifall_done==true){
                        if_submitted_e6=true;
                        //判断对不对
                        Boolean ifSubmitRight = true;
                        for(int k = 0; k < dragobjs_e6.size(); k++){
                            if(!dragobjs_e6.get(k).getUserInput().equals(dragobjs_e6.get(k).getAnswer()))
                            {ifSubmitRight = false;break;}
                        }
                        if (ifSubmitRight){
                            playRightAudio();//正确音效
                        }else{
                            playErrorAudio();//错误音效
                        }
                        gridImgAdapter6.notifyDataSetChanged();
                    }else{
                        ToastUtil.showShort("未作答完毕！");
                    }
                }
            }
        });

    }

    /**
     * Plays path on the shared static player and shows the playing icon on iv until playback ends.
     * The first call creates the player, and later calls reset it and replace its source and
     * listeners, which stops any sound already playing.
     */
    private void playAudio(String path,final ImageView iv) {
        if(mediaPlayer==null){
            mediaPlayer = new MediaPlayer();
            try {
                // prepareAsync returns at once. The listeners set just after it are in place
                // before the prepared callback comes back on this looper.
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        // The icon passed in switches to the playing image once preparation
                        // succeeds, and back to role_hf0 on completion.
                        iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning false from onError makes MediaPlayer call the completion
                        // listener, so the icon also resets after a failure.
                        return false;
                    }
                });
            } catch (IOException e) {
                // An IOException from setDataSource is only printed, and nothing plays.
                e.printStackTrace();
            }
        }else{
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        iv.setImageResource(R.mipmap.icon_play);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        iv.setImageResource(R.mipmap.role_hf0);
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void downloadFile(String url, String path) {
        dialog = showWaitDialog("数据加载中...", false, null);
        // Downloads url to path through xUtils with a wait dialog that is closed on success, error
        // or cancel.
        RequestParams params = new RequestParams(url);
        String target = path;//定义下载路径

        params.setSaveFilePath(target);//设置路径
        Log.e("setSaveFilePath", "onSuccess==" + path);
        // Auto-rename is off so the file lands exactly at path, and auto-resume continues a
        // partial file already at that path.
        params.setCancelFast(true);
        //设置是否根据头信息自动命名文件
        params.setAutoRename(false);
        params.setAutoResume(true);
        // Runs on a two-thread PriorityExecutor. The returned Cancelable is not kept, so the
        // download cannot be cancelled from here.
        params.setExecutor(new PriorityExecutor(2, true));
        Callback.Cancelable cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                dialog.dismiss();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dialog.dismiss();
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onWaiting() {
            }
            @Override
            public void onStarted() {
            }
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }
        });
    }

    //*****exercises*****
    public static class DragItem{
        /**
         * One blank to fill. hint is the sentence (type 5) or image file name (type 6), userInput
         * is the dropped word with "" meaning empty, and answer is the expected word.
         */
        public String hint;
        public String userInput;
        public String answer;
        public String getUserInput() {
            return userInput;
        }
        public void setUserInput(String input) {
            userInput = input;
        }
        /**
         * Nothing from the argument is stored.
         */
        public void setSuffix(String dd) {
        }
        public void setHint(String dd) {
            this.hint = dd;
        }
        public String getHint() {
            return hint;
        }
        public void setAnswer(String dd){
            this.answer = dd;
        }
        public String getAnswer(){
            return answer;
        }
    }

    /**
     * One choice row for types 1 and 4. selected and correct are boxed Booleans set by init before
     * the adapter reads them.
     */
    public static class OptionItem{
        public String text;
        public Boolean selected;
        public Boolean correct;

        public Boolean isCorrect() {
            return correct;
        }
        public void setCorrect(Boolean cor) {
            correct = cor;
        }
        public void setText3(String dd) {
            this.text = dd;
        }
        public String getText3() {
            return text;
        }
        public void setSelected(Boolean ifselected) {
            selected = ifselected;
        }
        public Boolean isSelected() {
            return selected;
        }
    }

    /**
     * Holder for type 4 rows, kept in the row view's tag so recycled rows skip findViewById.
     */
    public static class OptionHolder {
        public TextView textView;
        public ImageView iconView;
        public OptionHolder(TextView textView, ImageView iconView) {
            this.textView = textView;
            this.iconView = iconView;
        }
    }

    /**
     * Holder for type 1 rows, with the same layout and use as OptionHolder.
     */
    public static class OptionHolder2 {
        public TextView textView;
        public ImageView iconView;
        public OptionHolder2(TextView textView, ImageView iconView) {
            this.textView = textView;
            this.iconView = iconView;
        }
    }

    /**
     * Grid for type 2. list holds the image file names from value, and imageUrls holds the proxy
     * bases from imageList at the same positions. A tap records the single pick and colors cells
     * on the redraw it triggers.
     */
    public class ImageGridAdapter extends BaseListAdapter<String> {
        public final ArrayList<String> imageUrls;
        public ImageGridAdapter(Context context, ArrayList<String> objs, ArrayList<String> image_urls) {
            super(context, objs);
            this.imageUrls=image_urls;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * getItemId returns the position, because the grid's items carry no ids of their own.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ImageHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.word_ex2_grid_item, viewGroup, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv);
                holder = new ImageHolder(imageView);
                view.setTag(holder);
            } else {
                holder = (ImageHolder) view.getTag();
            }
            // Old users load images from a fixed folder. Others use the cached file or the proxy
            // URL built from imageUrls at the same position.
            if(myuser.oldUser){
                String extra = "http://files.example/upload/unit_video_exercise/img/" + list.get(position);
                x.image().bind(holder.imageView, extra,imageOptions,null);
            }else{
                String aurl = MyApplication.cacheDir + myuser.curBook + "_" + list.get(position);
                File imgf = new File(aurl);
                if (!imgf.exists()) {
                    aurl = MyApplication.getInstance().getProxyUrl(imageUrls.get(position) + "&filename=" + list.get(position));
                }
                x.image().bind(holder.imageView, aurl,imageOptions,null);
            }
            // After a pick, the picked cell is green if right and red if wrong, and the correct
            // cell is green in any case. Example: answer 2 and pick 0 give cell 0 red and cell 2
            // green.
            if(user_answer_e2!=-1 && position == user_answer_e2 && user_answer_e2 ==answer_index_e2) {
                view.setBackgroundColor(Color.parseColor("#008000"));
            }
            if(user_answer_e2!=-1 && position == user_answer_e2 && user_answer_e2 !=answer_index_e2) {
                view.setBackgroundColor(Color.parseColor("#d83b36"));
            }
            if(user_answer_e2 !=-1 && position == answer_index_e2) {
                view.setBackgroundColor(Color.parseColor("#008000"));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap counts, because user_answer_e2 leaves -1.
                    if(user_answer_e2==-1){
                        user_answer_e2 = position;
                        // The pick is also written into nowexercise as a string with setHelp.
                        nowexercise.setHelp(""+user_answer_e2);
                        notifyDataSetChanged();
                        tv3_e2.setVisibility(View.VISIBLE);
                        // Reveals the full sentence by putting answer_word_e2 into the "_?_"
                        // marker that initExercise2 made from "___".
                        String chstr = tv2_e2.getText().toString().replace("_?_",answer_word_e2);
                        tv2_e2.setText(chstr);

                        if(user_answer_e2==answer_index_e2){
                            playRightAudio();//正确音效
                        }else{
                            playErrorAudio();//错误音效
                        }
                        // The explanation panel opens only after the answer and only when key is
                        // non-empty. The same rule holds in every exercise type.
                        if(nowexercise.getKey()!=null && !nowexercise.getKey().equals("")){
                            note_ll2.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Holder for a type 2 grid cell, kept in the view's tag.
     */
    public static class ImageHolder {
        public ImageView imageView;
        public ImageHolder(ImageView imageView) {
            this.imageView = imageView;
        }
    }

    /**
     * Grid for type 6. Each cell shows an image named by the item's hint and acts as a drop target
     * for word tiles. answerView holds the dropped word, and statusView holds the right word,
     * shown after submit.
     */
    public class DragGridAdapter extends BaseListAdapter<DragItem> {
        public final ArrayList<String> imageUrls;
        public DragGridAdapter(Context context, ArrayList<DragItem> objs, ArrayList<String> image_urls) {
            super(context, objs);
            this.imageUrls=image_urls;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            DragGridHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.word_ex6_grid_item, viewGroup, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv);
                TextView tv1 = (TextView) view.findViewById(R.id.tv);
                TextView tv2 = (TextView) view.findViewById(R.id.tv2);
                holder = new DragGridHolder(tv1,tv2,imageView);
                view.setTag(holder);
            } else {
                holder = (DragGridHolder) view.getTag();
            }
            // Each redraw takes its text from the item, so a recycled cell shows its new
            // position's input and answer.
            final DragItem item = list.get(position);
            holder.answerView.setText(item.getUserInput());
            holder.statusView.setText(item.getAnswer());

            if(item.getHint()!=null){
                if(myuser.oldUser){
                    // For old users, a hint containing "upload" is treated as a path under the
                    // file host root, and any other hint as a file name in the exercise image
                    // folder.
                    if(item.getHint().contains("upload")){
                        String extra = "http://files.example" + item.getHint();
                        x.image().bind(holder.imageView, extra,imageOptions,null);
                    }else{
                        String extra = "http://files.example/upload/unit_video_exercise/img/" + item.getHint();
                        x.image().bind(holder.imageView, extra,imageOptions,null);
                    }
                }else{
                    String aurl = MyApplication.cacheDir + myuser.curBook + "_" + item.getHint();
                    File imgf = new File(aurl);
                    if (!imgf.exists()) {
                        aurl = MyApplication.getInstance().getProxyUrl(imageUrls.get(position) + "&filename=" + item.getHint());
                    }
                    x.image().bind(holder.imageView, aurl,imageOptions,null);
                }
            }
            // After submit, a filled cell's word turns green if it matches and red if not. The
            // right answer is shown under every cell.
            if (if_submitted_e6){
                if(!TextUtils.isEmpty(item.getUserInput()) && !TextUtils.isEmpty(item.getAnswer())){
                    if(item.getUserInput().equals(item.getAnswer())){
                        holder.answerView.setTextColor(getResources().getColor(R.color.truegreen));
                    }else{
                        holder.answerView.setTextColor(getResources().getColor(R.color.truered));
                    }
                }
                holder.statusView.setVisibility(View.VISIBLE);
                if(nowexercise.getKey()!=null && !nowexercise.getKey().equals("")){
                    note_ll6.setVisibility(View.VISIBLE);
                }
            }else{
                holder.answerView.setTextColor(Color.BLACK);
                holder.statusView.setVisibility(View.GONE);
            }

            // The tap listener here does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Drop handling: text drags are accepted, the cell greys while a drag hovers, and a
            // drop puts the word into the cell and the item.
            view.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    // Returning true from ACTION_DRAG_STARTED for plain text is what lets this
                    // cell receive the later events of that drag.
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            // 只有text类型的数据才接收
                            if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                return true;
                            }
                            return false;
                        case DragEvent.ACTION_DRAG_ENTERED:
                            v.setBackgroundColor(Color.LTGRAY); //当拖拽进入时，改变背景色
                            return true;
                        case DragEvent.ACTION_DRAG_EXITED:
                            v.setBackgroundColor(Color.WHITE);//当松开、退出时，恢复背景色
                            return true;
                        // Location and ended events fall through to return true with no change.
                        case DragEvent.ACTION_DRAG_LOCATION:
                            break;
                        case DragEvent.ACTION_DRAG_ENDED:
                            break;
                        case DragEvent.ACTION_DROP://Drop 事件 在拖拽中获取PlainText的数据
                            ClipData.Item clipItem = event.getClipData().getItemAt(0);
                            CharSequence dragData = clipItem.getText();
                            String dd = dragData.toString();

                            // Before a new word replaces an old one, the old word's tile is shown
                            // again so it can be reused. Tiles are found by tag, so every tile
                            // with that word reappears.
                            if(!holder.answerView.getText().toString().equals(""))
                            {
                                for(int i=0;i<flowlayout_e6.getChildCount();i++)
                                {
                                    if(flowlayout_e6.getChildAt(i).getTag()
                                            .equals(holder.answerView.getText().toString())){
                                        flowlayout_e6.getChildAt(i).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // The item takes the new word, so a submit sees it even before the
                            // next redraw.
                            holder.answerView.setText(dd);
                            item.setUserInput(dd);
                            v.setBackgroundColor(Color.WHITE);
                            // The dragged tile is hidden, which marks its word as used.
                            nowDragTextView_e6.setVisibility(View.GONE);//当前的拖拽按钮隐藏
                            break;
                        default:
                            return false;
                    }

                    return true;
                }
            });
            return view;
        }
    }

    /**
     * Holder for a type 6 cell: dropped word, right answer and image.
     */
    public static class DragGridHolder {
        public TextView answerView;
        public TextView statusView;
        public ImageView imageView;

        public DragGridHolder(TextView tv, TextView tv2, ImageView imageView) {
            this.answerView = tv;
            this.statusView = tv2;
            this.imageView = imageView;
        }
    }

    /**
     * List for type 5. Each row is a sentence with a "___" blank that takes a dragged word. After
     * submit, the blank shows the input colored by correctness.
     */
    public class DragListAdapter extends BaseListAdapter<DragItem> {
        public DragListAdapter(Context context, List<DragItem> objs) {
            super(context, objs);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            DragListHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.word_ex5_list_item, viewGroup, false);
                TextView questionView = (TextView) view.findViewById(R.id.tv);
                TextView answerView = (TextView) view.findViewById(R.id.tv3);
                holder = new DragListHolder(questionView,answerView);
                view.setTag(holder);
            } else {
                holder = (DragListHolder) view.getTag();
            }
            // Before submit the raw hint is shown. After submit the blank is filled with the
            // input.
            final DragItem item = list.get(position);
            String qstr = "";
            if(if_submitted_e5==false){
                qstr = item.getHint();
                holder.questionView.setText(qstr);
            }else{
                qstr = item.getHint().replace("___", item.getUserInput());
                holder.questionView.setText(qstr);
            }

            // The right answer line is always set but shown only for a wrong answer after submit.
            String astr = "答案：" + item.getAnswer().trim();
            holder.answerView.setText(astr);

            if (if_submitted_e5){
                //对错判断
                SpannableString styledText = new SpannableString(holder.questionView.getText().toString());
                final int startindex = holder.questionView.getText().toString().indexOf(item.getUserInput());
                final int endindex = startindex + item.getUserInput().length();
                // A wrong non-empty input is red with the answer line shown. Anything else,
                // including a right one, is green with the answer line hidden.
                if (!item.getUserInput().equals("") && !item.getUserInput().equals(item.getAnswer())){
                    styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truered)), startindex, endindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new UnderlineSpan(),startindex, endindex,0);
                    holder.answerView.setVisibility(View.VISIBLE);
                }else{
                    styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.truegreen)), startindex, endindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new UnderlineSpan(),startindex, endindex,0);
                    holder.answerView.setVisibility(View.GONE);
                }
                holder.questionView.setText(styledText);

                if(nowexercise.getKey()!=null && !nowexercise.getKey().equals("")){
                    note_ll5.setVisibility(View.VISIBLE);
                }
            }else{
                holder.answerView.setVisibility(View.GONE);
            }

            // Tapping a filled sentence takes the word back: its tile shows again, the input is
            // cleared and the blank hint returns. Nothing changes if no tile has that tag.
            holder.questionView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    //回收
                    if(!item.getUserInput().equals(""))
                    {
                        for(int i=0;i<flowlayout_e5.getChildCount();i++)
                        {
                            if(flowlayout_e5.getChildAt(i).getTag()
                                    .equals(item.getUserInput())){
                                flowlayout_e5.getChildAt(i).setVisibility(View.VISIBLE);
                                item.setUserInput("");
                                holder.questionView.setText(item.getHint());
                            }
                        }
                    }
                }
            });

            // Same drag acceptance as the type 6 cells, with the drop filling the sentence's
            // blank.
            view.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            // 只有text类型的数据才接收
                            if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                return true;
                            }
                            return false;
                        case DragEvent.ACTION_DRAG_ENTERED:
                            v.setBackgroundColor(Color.LTGRAY); //当拖拽进入时，改变背景色
                            return true;
                        case DragEvent.ACTION_DRAG_EXITED:
                            v.setBackgroundColor(Color.WHITE);//当松开、退出时，恢复背景色
                            return true;
                        case DragEvent.ACTION_DRAG_LOCATION:
                            break;
                        case DragEvent.ACTION_DRAG_ENDED:
                            break;
                        case DragEvent.ACTION_DROP://Drop 事件 在拖拽中获取PlainText的数据
                            ClipData.Item clipItem = event.getClipData().getItemAt(0);
                            CharSequence dragData = clipItem.getText();
                            String dd = dragData.toString();
                            // A word already in this blank has its tile shown again before the new
                            // word takes its place.
                            if(!item.getUserInput().equals(""))
                            {
                                for(int i=0;i<flowlayout_e5.getChildCount();i++)
                                {
                                    if(flowlayout_e5.getChildAt(i).getTag()
                                            .equals(item.getUserInput())){
                                        flowlayout_e5.getChildAt(i).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // The blank is filled at once, without waiting for a redraw.
                            item.setUserInput(dd);
                            holder.questionView.setText(item.getHint().replace("___", dd));

                            v.setBackgroundColor(Color.WHITE);

                            // The dropped word is marked in blue and underlined until submit
                            // changes it to green or red.
                            SpannableString styledText = new SpannableString(holder.questionView.getText().toString());
                            final int startindex = holder.questionView.getText().toString().indexOf(item.getUserInput());
                            final int endindex = startindex + item.getUserInput().length();
                            styledText.setSpan(new ForegroundColorSpan(Color.BLUE), startindex, endindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            styledText.setSpan(new UnderlineSpan(),startindex, endindex,0);
                            holder.questionView.setText(styledText);

                            nowDragTextView_e5.setVisibility(View.GONE);//当前的拖拽按钮隐藏
                            break;
                        default:
                            return false;
                    }
                    return true;
                }

            });
            return view;
        }
    }

    /**
     * Holder for a type 5 row: sentence text and answer line.
     */
    public static class DragListHolder {
        public TextView questionView;
        public TextView answerView;

        public DragListHolder(TextView questionView, TextView answerView) {
            this.questionView = questionView;
            this.answerView = answerView;
        }
    }

    /**
     * Single-choice list for type 4. The first tap marks its item, locks the list and redraws it
     * with result icons.
     */
    public class OptionListAdapter4 extends BaseListAdapter<OptionItem> {
        public OptionListAdapter4(Context context, List<OptionItem> objs) {
            super(context, objs);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            OptionHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.word_option_item, viewGroup, false);
                TextView textView = (TextView) view.findViewById(R.id.tv);
                ImageView imageView = (ImageView) view.findViewById(R.id.img);
                holder = new OptionHolder(textView, imageView);
                view.setTag(holder);
            } else {
                holder = (OptionHolder) view.getTag();
            }
            final OptionItem item = list.get(position);
            holder.textView.setText(item.getText3());
            // After the pick, the selected row shows correct or error and an unpicked right row
            // shows correct. Other rows keep their icon invisible.
            if(if_submitted_e4){
                if(item.isSelected()==true){
                    if(item.isCorrect()==true){
                        holder.iconView.setImageResource(R.mipmap.correct);
                    }else{
                        holder.iconView.setImageResource(R.mipmap.error);
                    }
                    holder.iconView.setVisibility(View.VISIBLE);
                }else{
                    if(item.isCorrect()==true){
                        holder.iconView.setImageResource(R.mipmap.correct);
                        holder.iconView.setVisibility(View.VISIBLE);
                    }else{
                        holder.iconView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            holder.textView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Ignored once answered, so only one pick is scored.
                    if (!if_submitted_e4){
                        item.setSelected(true);
                        if_submitted_e4 = true;
                        listViewAdpater4.notifyDataSetChanged();
                        tv2_e4.setVisibility(View.VISIBLE);

                        if (item.isCorrect()==true){
                            playRightAudio();//正确音效
                        }else{
                            playErrorAudio();//错误音效
                        }
                        if(nowexercise.getKey()!=null && !nowexercise.getKey().equals("")){
                            note_ll4.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Single-choice list for type 1, with the same rules as OptionListAdapter4 but using
     * if_submitted1, tv2_e1 and note_ll1.
     */
    public class OptionListAdapter1 extends BaseListAdapter<OptionItem> {
        public OptionListAdapter1(Context context, List<OptionItem> objs) {
            super(context, objs);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            OptionHolder2 holder;
            if (view == null) {
                view = inflater.inflate(R.layout.word_option_item, viewGroup, false);
                TextView textView = (TextView) view.findViewById(R.id.tv);
                ImageView imageView = (ImageView) view.findViewById(R.id.img);
                holder = new OptionHolder2(textView, imageView);
                view.setTag(holder);
            } else {
                holder = (OptionHolder2) view.getTag();
            }
            final OptionItem item = list.get(position);
            holder.textView.setText(item.getText3());
            if(if_submitted1){
                if(item.isSelected()==true){
                    if(item.isCorrect()==true){
                        holder.iconView.setImageResource(R.mipmap.correct);
                    }else{
                        holder.iconView.setImageResource(R.mipmap.error);
                    }
                    holder.iconView.setVisibility(View.VISIBLE);
                }else{
                    if(item.isCorrect()==true){
                        holder.iconView.setImageResource(R.mipmap.correct);
                        holder.iconView.setVisibility(View.VISIBLE);
                    }else{
                        holder.iconView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            holder.textView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The first tap locks the list, reveals the second line of the question and
                    // plays the result sound.
                    if (!if_submitted1){
                        item.setSelected(true);
                        if_submitted1 = true;
                        listViewAdpater1.notifyDataSetChanged();
                        tv2_e1.setVisibility(View.VISIBLE);

                        if (item.isCorrect()==true){
                            playRightAudio();//正确音效
                        }else{
                            playErrorAudio();//错误音效
                        }
                        if(nowexercise.getKey()!=null && !nowexercise.getKey().equals("")){
                            note_ll1.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return view;
        }
    }
    //*********exercises*********

    public void initExercise1(Detail record){
        // Fills the type 1 panel from record and resets it to unanswered: note, image and second
        // line hidden, and the lock cleared.
        nowexercise = record;
        note_ll1.setVisibility(View.GONE);
        iv_ll_e1.setVisibility(View.GONE);
        iv_e1.setVisibility(View.VISIBLE);
        iv2_e1.setVisibility(View.GONE);
        tv2_e1.setVisibility(View.GONE);
        prompt_ll1.setVisibility(View.GONE);

        if_submitted1 = false;
        // extra is "question^second line". Example: "What is it?^It is a pen." gives name and
        // kind. Text without "^" becomes the name with an empty kind.
        if(nowexercise.getExtra() != null){//题目
            String[] zhstr = nowexercise.getExtra().split("\\^");
            if(zhstr.length>=2) {
                nowexercise.setName(zhstr[0]);
                nowexercise.setKind(zhstr[1]);
            } else {
                nowexercise.setName(nowexercise.getExtra().replace("^",""));
                nowexercise.setKind("");
            }
            tv1_e1.setText(nowexercise.getName());
            tv2_e1.setText(nowexercise.getKind());
        }
        // A group file name shows the image pair. Both views get the same source, so the tap swap
        // in setListener only changes which view is visible.
        if(nowexercise.getGroup()!=null && !nowexercise.getGroup().equals("")){//题目
            iv_ll_e1.setVisibility(View.VISIBLE);
            iv_e1.setVisibility(View.VISIBLE);
            if(myuser.oldUser){
                x.image().bind(iv_e1, "http://files.example/upload/unit_video_exercise/mp3/" + nowexercise.getGroup(),imageOptions,null);
                x.image().bind(iv2_e1, "http://files.example/upload/unit_video_exercise/mp3/" +nowexercise.getGroup(),imageOptions,null);
            }else{
                String aurl = MyApplication.cacheDir + myuser.curBook + "_" + nowexercise.getGroup();
                File mp3f = new File(aurl);
                if (!mp3f.exists()) {
                    aurl = MyApplication.getInstance().getProxyUrl(nowexercise.url + "&filename=" + nowexercise.getGroup());
                }
                x.image().bind(iv_e1, aurl,imageOptions,null);
                x.image().bind(iv2_e1, aurl,imageOptions,null);
            }
        }

        // Options are split on "\n" for old users and "\r\n" for others.
        String[] optionarray = new String[0];
        if(myuser.oldUser){
            optionarray = nowexercise.getValue().split("\n");
        }else{
            optionarray = nowexercise.getValue().split("\r\n");
        }
        // code is the zero-based index of the right option and must be an integer. Example: value
        // "a\r\nb\r\nc" with code "1" marks "b". An index outside the list leaves no option marked
        // right.
        int answerint = Integer.parseInt(nowexercise.getCode());
        // String.split always returns at least one element, so an empty value still builds one
        // empty option.
        if(optionarray.length>0){
            dataObjs = new ArrayList<OptionItem>();
            for(int i=0;i<optionarray.length;i++){
                OptionItem option = new OptionItem();
                option.setText3(optionarray[i]);
                option.setSelected(false);
                if(i==answerint)
                    option.setCorrect(true);
                else
                    option.setCorrect(false);
                dataObjs.add(option);
            }
            listViewAdpater1 = new OptionListAdapter1(this,dataObjs);
            listview_e1.setAdapter(listViewAdpater1);
        }
        // memo shows as a prompt at once. key only fills the note text, whose panel opens after
        // the answer.
        if(nowexercise.getMemo()!=null && !nowexercise.getMemo().equals("")){
            prompt_tv1.setText(nowexercise.getMemo());
            prompt_ll1.setVisibility(View.VISIBLE);
        }
        if(nowexercise.getKey()!=null && !nowexercise.getKey().equals("")){
            note_tv1.setText(nowexercise.getKey());
        }
    }

    /**
     * Fills the type 2 panel: the sentence, the hidden second line, the audio button when there is
     * a group file, and the image grid. The answer index and word start cleared.
     */
    public void initExercise2(Detail record){
        nowexercise = record;
        note_ll2.setVisibility(View.GONE);
        tv3_e2.setVisibility(View.GONE);
        iv_ll_e2.setVisibility(View.GONE);
        prompt_ll2.setVisibility(View.GONE);

        // Starts unanswered with no known answer. If code is empty, answer_index_e2 stays -1 and
        // no image can be right.
        answer_index_e2 = -1;
        answer_word_e2 = "";
        user_answer_e2 = -1;
        // The part before "^" is the sentence. Its "___" blank becomes the "_?_" marker that the
        // grid's tap handler replaces.
        String[] zhstr = nowexercise.getExtra().split("\\^");
        nowexercise.setName(zhstr[0]);
        if (nowexercise.getName().contains("___")){
            String chstr = nowexercise.getName().replace("___","_?_");
            nowexercise.setName(chstr);
        }
        if(zhstr.length>=2)
            nowexercise.setKind(zhstr[1]);
        // code is "index^word". Example: "2^apple" makes image 2 right and puts "apple" into the
        // blank after the pick.
        if(nowexercise.getCode()!=null && !nowexercise.getCode().equals("")){
            String[] compkind = nowexercise.getCode().split("\\^");
            answer_index_e2 = Integer.parseInt(compkind[0]);
            answer_word_e2 = compkind[1];
        }

        tv2_e2.setText(nowexercise.getName());
        if(nowexercise.getKind()!=null){
            tv3_e2.setText(nowexercise.getKind());
        }
        if(nowexercise.getGroup()!=null && !nowexercise.getGroup().equals("")){
            iv_ll_e2.setVisibility(View.VISIBLE);
        }

        // lexres holds image file names from value, split by user type. imgurls holds proxy bases
        // from imageList, always split on "\r\n", at the same positions.
        ArrayList<String> lexres = new ArrayList<String>();
        ArrayList<String> imgurls = new ArrayList<String>();
        if(!TextUtils.isEmpty(nowexercise.imageList)){
            Collections.addAll(imgurls, nowexercise.imageList.split("\r\n"));
        }
        if(!TextUtils.isEmpty(nowexercise.getValue())){
            if(myuser.oldUser){
                Collections.addAll(lexres, nowexercise.getValue().split("\n"));
            }else{
                Collections.addAll(lexres, nowexercise.getValue().split("\r\n"));
            }
        }

        final ImageGridAdapter imageAdapter = new ImageGridAdapter(this,lexres,imgurls);
        gridView2.setAdapter(imageAdapter);
        if(nowexercise.getMemo()!=null && !nowexercise.getMemo().equals("")){
            prompt_tv2.setText(nowexercise.getMemo());
            prompt_ll2.setVisibility(View.VISIBLE);
        }
        if(nowexercise.getKey()!=null && !nowexercise.getKey().equals("")){
            note_tv2.setText(nowexercise.getKey());
        }
    }

    /**
     * Builds the type 3 panel: one empty slot per answer piece and one tile per distinct piece.
     * Tapping a tile fills the first empty slot, and filling the last slot checks and colors every
     * slot.
     */
    public void initExercise3(Detail record){
        nowexercise = record;
        note_ll3.setVisibility(View.GONE);
        prompt_ll3.setVisibility(View.GONE);
        iflowlayout_e3.removeAllViews();
        flowlayout_e3.removeAllViews();
        zh_tv_e3.setText(nowexercise.getExtra());
        // The hint and the answer pieces both come from code. Example: "c^a^t" gives hint "c a t"
        // and pieces {"c","a","t"}.
        tishi_e3 = nowexercise.getCode().replace("^"," ");
        options_e3 = nowexercise.getCode().split("\\^");
        ifWriteList_e3 = new ArrayList<Boolean>();

         // Collects the distinct pieces, so "b^o^o" gives tiles "b" and "o" while keeping three
         // slots. A tile can be tapped any number of times.
         List<String> fan_zm = new ArrayList<String>();
        for(int i=0;i<options_e3.length;i++){
            ifWriteList_e3.add(i,false);
            final TextView te3 = new TextView(this);
            te3.setTextColor(getResources().getColor(R.color.exercisetextColor));
            te3.setHeight(DensityUtil.dip2px(40));
            te3.setTextSize(DensityUtil.dip2px(10));
            te3.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
            LinearLayout.LayoutParams te3lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            te3lp.setMargins(5, 0, 5, 0);
            te3.setLayoutParams(te3lp);
            te3.setBackgroundResource(R.mipmap.word_line_bg_03);
            te3.setPadding(0,0,0,5);
            te3.setMinHeight(DensityUtil.dip2px(50));
            // The tag holds the slot index used to clear its flag.
            te3.setTag(i);
            te3.setText("  ");
            te3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The blank placeholder "  " also has length 2, so every tap clears the slot.
                    if (te3.getText().length()>0){
                        te3.setText("  ");
                        te3.setTextColor(getResources()
                                        .getColor(R.color.exercisetextColor));
                        ifWriteList_e3.set((Integer) te3.getTag(),false);
                    }
                }
            });
            iflowlayout_e3.addView(te3);//添加

            if (!fan_zm.contains(options_e3[i])) {
                fan_zm.add(options_e3[i]);
            }
        }

        // Tiles are shown in sorted order so their order gives no hint of the answer.
        String[] zimu=fan_zm.toArray(new String[0]);
        Arrays.sort(zimu);
        for (int i = 0; i < zimu.length; i++) {
            final TextView fanzimu = new TextView(this);
            fanzimu.setTag(i);
            fanzimu.setTextColor(Color.parseColor("#ffffff"));
            fanzimu.setHeight(DensityUtil.dip2px(50));
            fanzimu.setTextSize(DensityUtil.dip2px(10));
            fanzimu.setText(zimu[i]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5));
            fanzimu.setLayoutParams(layoutParams);
            fanzimu.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
            fanzimu.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
            fanzimu.setMinWidth(DensityUtil.dip2px(50));
            fanzimu.setMinHeight(DensityUtil.dip2px(50));
            fanzimu.setPadding(DensityUtil.dip2px(5),0,DensityUtil.dip2px(5),0);
            fanzimu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fills only the first empty slot per tap. With every slot full, a tap does
                    // nothing until a slot is cleared.
                    for (int p=0;p<ifWriteList_e3.size();p++){
                        if(!ifWriteList_e3.get(p)){//如果没填,替换
                            TextView cont = (TextView) iflowlayout_e3.getChildAt(p);
                            cont.setText(fanzimu.getText());
                            ifWriteList_e3.set(p,true);
                            boolean ifdone = true;
                            for (int m=0;m<ifWriteList_e3.size();m++){
                                if(!ifWriteList_e3.get(m)){
                                    ifdone = false;
                                    break;
                                }
                            }
                            // Each slot is compared with the piece at its position, turning green
                            // or red, and one sound reports the overall result.
                            if(ifdone){
                                boolean ifcorrect = true;
                                for (int q=0;q<options_e3.length ;q++) {
                                    final TextView checktv = (TextView) iflowlayout_e3.getChildAt(q);
                                    if (!checktv.getText().equals(options_e3[q])){
                                        checktv.setTextColor(getResources().getColor(R.color.truered));
                                        ifcorrect = false;
                                    }else{
                                        checktv.setTextColor(getResources().getColor(R.color.truegreen));
                                    }
                                }
                                if (ifcorrect){
                                    playRightAudio();//正确音效
                                }else{
                                    playErrorAudio();//错误音效
                                }
                                if(nowexercise.getKey()!=null && !nowexercise.getKey().equals("")){
                                    note_ll3.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        }
                    }
                }
            });
            flowlayout_e3.addView(fanzimu);//添加


        }
        if(nowexercise.getMemo()!=null && !nowexercise.getMemo().equals("")){
            prompt_tv3.setText(nowexercise.getMemo());
            prompt_ll3.setVisibility(View.VISIBLE);
        }
        if(nowexercise.getKey()!=null && !nowexercise.getKey().equals("")){
            note_tv3.setText(nowexercise.getKey());
        }
    }

    /**
     * Fills the type 4 panel as type 1 does, with an audio button in place of the image. The lock
     * starts cleared.
     */
    public void initExercise4(Detail record){
        nowexercise = record;
        note_ll4.setVisibility(View.GONE);
        tv2_e4.setVisibility(View.GONE);
        iv_ll_e4.setVisibility(View.GONE);
        prompt_ll4.setVisibility(View.GONE);

        if_submitted_e4 = false;
        // extra is "question^second line". Without "^", the whole extra is the question and the
        // second line is empty.
        String[] zhstr = nowexercise.getExtra().split("\\^");
        if(zhstr.length>=2) {
            nowexercise.setName(zhstr[0]);
            nowexercise.setKind(zhstr[1]);
        } else {
            nowexercise.setName(nowexercise.getExtra());
            nowexercise.setKind("");
        }
        tv1_e4.setText(nowexercise.getName());
        tv2_e4.setText(nowexercise.getKind());

        String[] optionarray = new String[0];
        if(myuser.oldUser){
            optionarray = nowexercise.getValue().split("\n");
        }else{
            optionarray = nowexercise.getValue().split("\r\n");
        }
        // As in type 1, code is the zero-based index of the right option and must be an integer.
        int answerint = Integer.parseInt(nowexercise.getCode());
        if(optionarray.length>0){
            dataObjs = new ArrayList<OptionItem>();
            for(int i=0;i<optionarray.length;i++){
                OptionItem option = new OptionItem();
                option.setText3(optionarray[i]);
                option.setSelected(false);
                if(i==answerint)
                    option.setCorrect(true);
                else
                    option.setCorrect(false);
                dataObjs.add(option);
            }
            listViewAdpater4 = new OptionListAdapter4(this,dataObjs);
            listview_e4.setAdapter(listViewAdpater4);
        }

        // The audio button appears only when a group file name is set.
        if(nowexercise.getGroup()!=null && !nowexercise.getGroup().equals("")){
            iv_ll_e4.setVisibility(View.VISIBLE);
        }
        if(nowexercise.getMemo()!=null && !nowexercise.getMemo().equals("")){
            prompt_tv4.setText(nowexercise.getMemo());
            prompt_ll4.setVisibility(View.VISIBLE);
        }
        if(nowexercise.getKey()!=null && !nowexercise.getKey().equals("")){
            note_tv4.setText(nowexercise.getKey());
        }
    }

    /**
     * Builds the type 5 panel. Tiles come from the answer words in sorted order, and sentences
     * from value with one DragItem per line. The counts must match, or a toast reports the failure
     * and no new items are built.
     */
    public void initExercise5(Detail record){
        nowexercise = record;
        note_ll5.setVisibility(View.GONE);
        prompt_ll5.setVisibility(View.GONE);
        flowlayout_e5.removeAllViews();
        if_submitted_e5 = false;
        // Two splits of the same code: one is sorted for the tiles, and the other keeps the answer
        // order for the sentences. Example: "went^was" gives tiles "was","went" and answers
        // "went","was".
        String[] word_array5 = nowexercise.getCode().split("\\^");
        String[] answerarray = nowexercise.getCode().split("\\^");
        Arrays.sort(word_array5);
        List<String> wordList5 = Arrays.asList(word_array5);

        // Lines are split on "\n" for old users and "\r\n" for others, one line per blank.
        String[] lexarray = new String[0];
        if(myuser.oldUser){
            lexarray = nowexercise.getValue().split("\n");
        }else{
            lexarray = nowexercise.getValue().split("\r\n");
        }
        if (answerarray.length==lexarray.length){
            dragobjs_e5 = new ArrayList<DragItem>();
            for(int i=0;i<answerarray.length;i++){
                DragItem dragitem = new DragItem();
                // A line may be "sentence^suffix", and only the sentence part is used as the hint.
                if(lexarray[i].contains("^")){
                    dragitem.setHint(lexarray[i].split("\\^")[0]);
                    if(!lexarray[i].split("\\^")[0].contains("___")){
                        String newhint = lexarray[i].split("\\^")[0] + " ___";
                        dragitem.setHint(newhint);
                    }
                    if(lexarray[i].split("\\^")[1]!=null){
                        dragitem.setSuffix(lexarray[i].split("\\^")[1]);
                    }
                }else{
                    dragitem.setHint(lexarray[i]);
                    //补齐
                    if(!lexarray[i].contains("___")){
                        String newhint = lexarray[i].split("\\^")[0] + " ___";
                        dragitem.setHint(newhint);
                    }
                    dragitem.setSuffix("");
                }
                dragitem.setUserInput("");
                // Answers are trimmed, matching the trimmed tile tags, so stray spaces in code do
                // not fail a right drop.
                dragitem.setAnswer(answerarray[i].trim());
                dragobjs_e5.add(dragitem);
            }

            // Arrays.asList is a fixed-size view that still allows set, so trimming in place
            // works. The tag and text come from the trimmed word.
            for(int i=0;i<wordList5.size();i++){
                wordList5.set(i,wordList5.get(i).trim());
                final TextView dragView = new TextView(this);
                dragView.setTag(wordList5.get(i));
                dragView.setTextColor(Color.parseColor("#ffffff"));
                dragView.setHeight(DensityUtil.dip2px(46));
                //包含中文时使用较小的字号
                dragView.setTextSize(DensityUtil.dip2px(ChineseNameCheck.isChineseName(wordList5.get(i)) ? 6:8));
                dragView.setText(wordList5.get(i));
                LinearLayout.LayoutParams tagdragView = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tagdragView.setMargins(DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5));
                dragView.setLayoutParams(tagdragView);
                dragView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                dragView.setGravity(Gravity.CENTER);
                dragView.setMinWidth(DensityUtil.dip2px(46));
                dragView.setMinHeight(DensityUtil.dip2px(46));
                dragView.setPadding(DensityUtil.dip2px(5),0,DensityUtil.dip2px(5),0);

                // A long press starts a drag carrying the tile's tag as plain text, which the drop
                // targets accept. The tile is remembered so the drop can hide it.
                dragView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        String tv = (String) view.getTag();
                        nowDragTextView_e5=(TextView)view;
                        ClipData.Item item = new ClipData.Item(tv);
                        String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
                        ClipData data = new ClipData("", mimeTypes, item);
                        View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(view);
                        view.startDrag(data, dragShadow, null, 0);
                        return true;
                    }
                });

                flowlayout_e5.addView(dragView);
            }
            gridViewAdapter5 = new DragListAdapter(this,dragobjs_e5);
            gridView_e5.setAdapter(gridViewAdapter5);

            if(nowexercise.getMemo()!=null && !nowexercise.getMemo().equals("")){
                prompt_tv5.setText(nowexercise.getMemo());
                prompt_ll5.setVisibility(View.VISIBLE);
            }
            if(nowexercise.getKey()!=null && !nowexercise.getKey().equals("")){
                note_tv5.setText(nowexercise.getKey());
            }
        }else{
            ToastUtil.showShort("数据初始化失败!");
        }
    }

    /**
     * Builds the type 6 panel: sorted word tiles and one image cell per line of value, matched by
     * position to the answer pieces. A count mismatch shows a toast and builds no new cells.
     */
    public void initExercise6(Detail record){
        nowexercise = record;
        note_ll6.setVisibility(View.GONE);
        prompt_ll6.setVisibility(View.GONE);
        flowlayout_e6.removeAllViews();
        if_submitted_e6 = false;
        // Tiles use the sorted copy and cells keep the answer order. Neither is trimmed here, so
        // tile tags equal the answers exactly.
        String[] word_array6 = nowexercise.getCode().split("\\^");
        String[] answerarray = nowexercise.getCode().split("\\^");
        Arrays.sort(word_array6);
        List<String> wordList6 = Arrays.asList(word_array6);

        // Each line of value is an image file name, split on "\n" for old users and "\r\n" for
        // others.
        String[] lexarray = nowexercise.getValue().split(myuser.oldUser ? "\n" : "\r\n");
        if (answerarray.length==lexarray.length){
            dragobjs_e6 = new ArrayList<DragItem>();
            for(int i=0;i<answerarray.length;i++){
                DragItem dragitem = new DragItem();
                dragitem.setHint(lexarray[i]);
                dragitem.setUserInput("");
                dragitem.setAnswer(answerarray[i]);
                dragobjs_e6.add(dragitem);
            }

            // Each tile is tagged with its word. The drop handler finds tiles by this tag to show
            // them again.
            for(int i=0;i<wordList6.size();i++){
                final TextView dragView = new TextView(this);
                dragView.setTag(wordList6.get(i));
                dragView.setTextColor(Color.parseColor("#ffffff"));
                dragView.setHeight(DensityUtil.dip2px(50));
                dragView.setTextSize(DensityUtil.dip2px(8));
                dragView.setText(wordList6.get(i));
                LinearLayout.LayoutParams tagdragView = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tagdragView.setMargins(DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5), DensityUtil.dip2px(5));
                dragView.setLayoutParams(tagdragView);
                dragView.setBackgroundResource(R.drawable.word_yellow_op_bt_selector);
                dragView.setGravity(Gravity.CENTER);
                dragView.setMinWidth(DensityUtil.dip2px(50));
                dragView.setMinHeight(DensityUtil.dip2px(50));
                dragView.setPadding(DensityUtil.dip2px(5),0,DensityUtil.dip2px(5),0);

                // Same long-press drag start as type 5, remembering the tile in
                // nowDragTextView_e6.
                dragView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        String tv = (String) view.getTag();
                        nowDragTextView_e6=(TextView)view;
                        ClipData.Item item = new ClipData.Item(tv);
                        String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
                        ClipData data = new ClipData("", mimeTypes, item);
                        View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(view);
                        view.startDrag(data, dragShadow, null, 0);
                        return true;
                    }
                });

                flowlayout_e6.addView(dragView);
            }

            // Proxy bases from imageList, always split on "\r\n", matched by position to the
            // cells.
            ArrayList<String> imgurls = new ArrayList<>();
            if(!TextUtils.isEmpty(nowexercise.imageList)){
                Collections.addAll(imgurls, nowexercise.imageList.split("\r\n"));
            }
            gridImgAdapter6 = new DragGridAdapter(this,dragobjs_e6,imgurls);
            gridView_e6.setAdapter(gridImgAdapter6);

            if(nowexercise.getMemo()!=null && !nowexercise.getMemo().equals("")){
                prompt_tv6.setText(nowexercise.getMemo());
                prompt_ll6.setVisibility(View.VISIBLE);
            }
            if(nowexercise.getKey()!=null && !nowexercise.getKey().equals("")){
                note_tv6.setText(nowexercise.getKey());
            }
        }else{
            ToastUtil.showShort("数据初始化失败!");
        }
    }
    //*********exercises*********


}
