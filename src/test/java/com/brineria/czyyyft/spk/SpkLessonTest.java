/*
 * Walks through a lesson's video page and its full-screen counterpart against the local server:
 * the cover and tabs, each kind of cue panel that pauses the video at a set time, how answers are
 * marked and what is handed on to full screen. lesson reaches a page the way a user does, from the
 * home grid through the unit's list. opened then waits until the page's dialog closes. Because the
 * video view never advances, cue jumps with seekTo and waits for the continue bar, and resume taps
 * continue and sleeps. Cues and lesson lists live in static DataSave fields, which the full-screen
 * page reads when it opens.
 */
package com.brineria.czyyyft.spk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brineria.czyyyft.AppRun;
import com.brineria.czyyyft.BaseActivity;
import com.brineria.czyyyft.DataSave;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.alipay.PayDemoActivity;
import com.brineria.czyyyft.application.MyApplication;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import lessonserver.LessonServer;

/**
 * The lesson page and its full-screen twin from the launcher: the video, the cues and their panels.
 * Robolectric's video view plays nothing: a test moves the playback position with seekTo.
 */
@RunWith(RobolectricTestRunner.class)
public class SpkLessonTest {
    /**
     * Started by lesson, or by the test itself, and stopped after each test.
     */
    private LessonServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The lesson page of the unit at this tile, through the unit's list at this row (-1: the unit
     * has one lesson).
     */
    private SpkMainActivity lesson(JSONObject data, int tile, int row) throws Exception {
        // tile picks the unit on the home grid. With row -1 the list opens the unit's only lesson
        // by itself, so no row is tapped and the next started intent is already the lesson page.
        server = AppRun.server(data);
        GridView grid = AppRun.home().findViewById(R.id.gridView);
        AppRun.waitFor(() -> grid.getAdapter() != null);
        grid.getAdapter().getView(tile, null, grid).performClick();
        SpkSubListActivity list = AppRun.open(AppRun.nextStarted());
        if (row >= 0) {
            ListView lessons = list.listview;
            AppRun.waitFor(() -> lessons.getAdapter() != null);
            // Builds the row fresh from the adapter and clicks its ll view, which carries the
            // listener.
            lessons.getAdapter().getView(row, null, lessons).findViewById(R.id.ll).performClick();
        }
        return opened(AppRun.nextStarted());
    }

    private static <T extends BaseActivity> T opened(Intent intent) throws Exception {
        // Waits for the page's dialog to close, taken here as the sign that the lesson's data has
        // loaded.
        T page = AppRun.open(intent);
        AppRun.waitFor(() -> !page.dialog.isShowing());
        return page;
    }

    private static <T extends View> T view(BaseActivity page, int id) {
        return page.findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Plays on to the time and waits for the cue there to open its panel. */
    private static void cue(BaseActivity page, int millis) {
        ((android.widget.VideoView) view(page, R.id.video_view)).seekTo(millis);
        // The continue bar appears only once a cue has opened its panel, so its visibility shows
        // that seekTo reached a cue time.
        AppRun.waitFor(() -> view(page, R.id.continue_rl).getVisibility() == View.VISIBLE);
    }

    /** Continue, then the 2 s (of the wall clock) in which no cue opens. */
    private static void resume(BaseActivity page) throws InterruptedException {
        view(page, R.id.continue_bt).performClick();
        // Sleeps instead of idling the looper, because the quiet period runs on the clock rather
        // than on queued tasks. A cue reached sooner would open no panel.
        Thread.sleep(2000);
    }

    /**
     * Returns the resource id the row's icon drawable was created from, e.g. R.mipmap.correct, so
     * marks are compared without looking at pixels.
     */
    private static int icon(ListView options, int row) {
        View option = options.getAdapter().getView(row, null, options);
        return shadowOf(((ImageView) option.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
    }

    /** A long press on the word card, then its drop on the row. */
    private static void drop(FlowLayout words, String word, View row) {
        // Uses the first card whose tag is the word and which is still visible, and passes over a
        // hidden card with the same tag.
        for (int i = 0; i < words.getChildCount(); i++) {
            View card = words.getChildAt(i);
            if (word.equals(card.getTag()) && card.getVisibility() == View.VISIBLE) {
                card.performLongClick();
                ClipData clip = ClipData.newPlainText("", word);
                // After the long press, the row gets a drag start and then a drop, both carrying
                // the word as plain clip data.
                for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
                    row.dispatchDragEvent(DragEvent.obtain(action, 0, 0, 0, 0, 0, null, clip.getDescription(), clip, null, null, false));
                }
                return;
            }
        }
        // Fails the test when no visible card with that word is left.
        throw new AssertionError("no card " + word);
    }

    private static View row(GridView rows, int position) {
        // Idles the main looper first so the grid has laid out its rows after the last change.
        // getChildAt then returns the row on screen, not a fresh adapter view, so a drop reaches
        // the row the page actually reads.
        shadowOf(Looper.getMainLooper()).idle();
        return rows.getChildAt(position);
    }

    @Test
    public void theLessonPageShowsItsCoverTabsAndVideo() throws Exception {
        SpkMainActivity page = lesson(AppRun.data(), 0, -1);
        // Unit 1 has a single lesson, so row -1. Its title appears both in the bar and on the
        // cover.
        assertEquals("名词的数与冠词", page.title_tv.getText().toString());
        assertEquals("名词的数与冠词", text(page.getWindow().getDecorView(), R.id.bf_tv));
        ShadowVideoView video = shadowOf(page.videoView);
        // The path is the server's url plus the lesson's file name, and the default data gives
        // this lesson 7 cues.
        assertEquals(server.url() + "/media?dir=lesson&filename=lesson101.mp4", video.getVideoPath());
        assertEquals(7, DataSave.spkExercises.size());

        TextView tab1 = view(page, R.id.tab_tv1), tab2 = view(page, R.id.tab_tv2), tab3 = view(page, R.id.tab_tv3);
        // A tapped tab turns primary and the others grey. The second and third tabs swap the info
        // and teacher texts, and the fourth starts the pay screen.
        int primary = page.getColor(R.color.colorPrimary), grey = page.getColor(R.color.github_color);
        tab2.performClick();
        assertEquals(primary, tab2.getCurrentTextColor());
        assertEquals(grey, tab1.getCurrentTextColor());
        assertEquals(View.VISIBLE, view(page, R.id.info_tv).getVisibility());
        tab3.performClick();
        assertEquals(View.VISIBLE, view(page, R.id.teacher_tv).getVisibility());
        assertEquals(View.GONE, view(page, R.id.info_tv).getVisibility());
        assertEquals(page.getString(R.string.spk_teacher), text(page.getWindow().getDecorView(), R.id.teacher_tv));
        view(page, R.id.tab_tv4).performClick();
        assertEquals(PayDemoActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        // Tapping the cover's play button hides the cover and starts the video.
        view(page, R.id.bf_iv).performClick();
        assertEquals(View.GONE, view(page, R.id.bf_rl).getVisibility());
        assertTrue(page.videoView.isPlaying());
    }

    @Test
    public void aChoiceCueIsMarkedAndTheNextChoiceStartsUnanswered() throws Exception {
        SpkMainActivity page = lesson(AppRun.data(), 0, -1);
        view(page, R.id.bf_iv).performClick();
        // At 2 s the first choice cue opens. The video pauses and the play bar hides, while the
        // prompt and its picture show and the explanation stays hidden.
        cue(page, 2000);
        assertEquals(View.VISIBLE, view(page, R.id.ll_e1).getVisibility());
        assertEquals(View.GONE, view(page, R.id.play_ll).getVisibility());
        assertTrue(!page.videoView.isPlaying());
        assertEquals("This is ___ apple.", text(page.getWindow().getDecorView(), R.id.tv1_e1));
        assertEquals(View.VISIBLE, view(page, R.id.prompt_ll1).getVisibility());
        assertEquals(View.VISIBLE, view(page, R.id.iv_ll_e1).getVisibility());
        assertEquals(View.GONE, view(page, R.id.tv2_e1).getVisibility());

        ListView options = view(page, R.id.listview_e1);
        // Option 1 is the right answer: its row gets the correct mark and the right sound plays,
        // and the explanation and note appear.
        options.getAdapter().getView(1, null, options).findViewById(R.id.tv).performClick();
        assertEquals(R.mipmap.correct, icon(options, 1));
        assertEquals("right", AppRun.sound(page));
        assertEquals(View.VISIBLE, view(page, R.id.tv2_e1).getVisibility());
        assertEquals(View.VISIBLE, view(page, R.id.note_ll1).getVisibility());
        assertEquals("a 用在辅音音素前，an 用在元音音素前。", text(page.getWindow().getDecorView(), R.id.note_tv1));

        resume(page);
        assertEquals(View.GONE, view(page, R.id.ll_e1).getVisibility());
        assertEquals(View.VISIBLE, view(page, R.id.play_ll).getVisibility());
        assertTrue(page.videoView.isPlaying());

        // The second choice cue at 20 s reuses the same panel. Every part the first answer opened
        // must be hidden again, and this cue shows no prompt or picture.
        cue(page, 20000);
        assertEquals("I can see ___ sun.", text(page.getWindow().getDecorView(), R.id.tv1_e1));
        for (int hidden : new int[]{R.id.tv2_e1, R.id.note_ll1, R.id.prompt_ll1, R.id.iv_ll_e1}) {
            assertEquals(View.GONE, view(page, hidden).getVisibility());
        }
        // A wrong pick marks its own row as error and also marks the right row, 2, as correct.
        options.getAdapter().getView(0, null, options).findViewById(R.id.tv).performClick();
        assertEquals(R.mipmap.error, icon(options, 0));
        assertEquals(R.mipmap.correct, icon(options, 2));
        assertEquals("wrong", AppRun.sound(page));
    }

    @Test
    public void pictureSpellingAndListeningCuesAreMarked() throws Exception {
        SpkMainActivity page = lesson(AppRun.data(), 0, -1);
        view(page, R.id.bf_iv).performClick();
        // At 5 s a picture cue with three pictures opens. Tapping picture 0 is wrong: it fills the
        // blank with the answer, shows tv3 and gives picture 0 and the right picture 1 different
        // backgrounds.
        cue(page, 5000);
        View panel = view(page, R.id.ll_e2);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("I have two _?_.", text(panel, R.id.tv2_e2));
        assertEquals(View.VISIBLE, view(page, R.id.iv_ll_e2).getVisibility());
        GridView pictures = view(page, R.id.gridView_e2);
        assertEquals(3, pictures.getAdapter().getCount());
        pictures.getAdapter().getView(0, null, pictures).performClick();
        assertEquals("wrong", AppRun.sound(page));
        assertEquals("I have two books.", text(panel, R.id.tv2_e2));
        assertEquals(View.VISIBLE, view(page, R.id.tv3_e2).getVisibility());
        assertEquals(0xffd83b36, ((ColorDrawable) pictures.getAdapter().getView(0, null, pictures).getBackground()).getColor());
        assertEquals(0xff008000, ((ColorDrawable) pictures.getAdapter().getView(1, null, pictures).getBackground()).getColor());

        resume(page);
        // At 8 s a spelling cue with three blanks opens. Tapping letter cards 1, 0 and 2 in that
        // order fills every blank, and the right spelling turns each blank true-green.
        cue(page, 8000);
        FlowLayout letters = view(page, R.id.flowlayout_e3), blanks = view(page, R.id.iflowlayout_e3);
        assertEquals(3, blanks.getChildCount());
        assertEquals("a", ((TextView) letters.getChildAt(0)).getText().toString());
        for (int card : new int[]{1, 0, 2}) {
            letters.getChildAt(card).performClick();
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(page.getColor(R.color.truegreen), ((TextView) blanks.getChildAt(i)).getCurrentTextColor());
        }
        assertEquals("right", AppRun.sound(page));
        assertEquals(View.VISIBLE, view(page, R.id.note_ll3).getVisibility());

        resume(page);
        // At 11 s a listening cue opens. Its picture row is tapped before option 1 is picked and
        // marked right.
        cue(page, 11000);
        assertEquals(View.VISIBLE, view(page, R.id.ll_e4).getVisibility());
        assertEquals(View.VISIBLE, view(page, R.id.iv_ll_e4).getVisibility());
        view(page, R.id.iv_ll_e4).performClick();
        ListView options = view(page, R.id.listview_e4);
        options.getAdapter().getView(1, null, options).findViewById(R.id.tv).performClick();
        assertEquals(R.mipmap.correct, icon(options, 1));
        assertEquals("right", AppRun.sound(page));
        assertEquals(View.VISIBLE, view(page, R.id.tv2_e4).getVisibility());
    }

    @Test
    public void dragCuesFillTheirBlanksAndAreMarkedOnSubmit() throws Exception {
        SpkMainActivity page = lesson(AppRun.data(), 0, -1);
        view(page, R.id.bf_iv).performClick();
        // At 14 s a sentence drag cue opens. A dropped word fills its row's sentence, and
        // submitting with a row still empty only toasts.
        cue(page, 14000);
        assertEquals(View.VISIBLE, view(page, R.id.scrollView_e5).getVisibility());
        FlowLayout words = view(page, R.id.flowlayout_e5);
        GridView sentences = view(page, R.id.gridView_e5);
        drop(words, "is", row(sentences, 0));
        assertEquals("He is a student.", text(row(sentences, 0), R.id.tv));
        view(page, R.id.sb_bt_e5).performClick();
        assertEquals("未作答完毕！", AppRun.toast());
        drop(words, "are", row(sentences, 1));
        view(page, R.id.sb_bt_e5).performClick();
        assertEquals("right", AppRun.sound(page));
        // Once both rows hold words the submit marks them. For a right row, tv3 stays hidden.
        assertEquals(View.GONE, row(sentences, 1).findViewById(R.id.tv3).getVisibility());
        assertEquals(View.VISIBLE, view(page, R.id.note_ll5).getVisibility());

        resume(page);
        // At 17 s a picture drag cue opens. Dropping cup and pen on the wrong pictures colours row
        // 0 true-red and shows the right word, pen, under it.
        cue(page, 17000);
        assertEquals(View.VISIBLE, view(page, R.id.scrollView_e6).getVisibility());
        GridView pictures = view(page, R.id.gridView_e6);
        words = view(page, R.id.flowlayout_e6);
        drop(words, "cup", row(pictures, 0));
        drop(words, "pen", row(pictures, 1));
        view(page, R.id.sb_bt_e6).performClick();
        assertEquals("wrong", AppRun.sound(page));
        View first = row(pictures, 0);
        assertEquals(page.getColor(R.color.truered), ((TextView) first.findViewById(R.id.tv)).getCurrentTextColor());
        assertEquals("pen", text(first, R.id.tv2));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv2).getVisibility());
    }

    @Test
    public void fullScreenGoesOnWithTheSameLessonFromItsPositionAndCues() throws Exception {
        SpkMainActivity page = lesson(AppRun.data(), 0, -1);
        view(page, R.id.bf_iv).performClick();
        // The position at the moment bt1 is tapped goes into DataSave.pause_position, and the
        // full-screen page opens the same video.
        page.videoView.seekTo(3500);
        view(page, R.id.bt1).performClick();
        assertEquals(3500, DataSave.pause_position);
        SpkHpMainActivity full = AppRun.open(AppRun.nextStarted());
        assertEquals(server.url() + "/media?dir=lesson&filename=lesson101.mp4", shadowOf(full.videoView).getVideoPath());

        // The shadow video view never prepares a player, so a real MediaPlayer is prepared here
        // and passed to the page's prepared listener. The page then seeks it to 3500 ms and starts
        // it.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("lesson101.mp4");
        player.prepare();
        shadowOf(full.videoView).getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3500, shadowOf(player).getCurrentPositionRaw());
        assertTrue(player.isPlaying());

        // The cues carry over, so at 5 s full screen opens the same picture panel.
        cue(full, 5000);
        assertEquals(View.VISIBLE, view(full, R.id.ll_e2).getVisibility());
        assertEquals(View.GONE, view(full, R.id.play_ll).getVisibility());
    }

    @Test
    public void anOldUserTakesTheSyncLessonsAndCuesAndItsLocalCopy() throws Exception {
        // A one-byte file in the files dir, named like the lesson's video, is played instead of
        // the server path for the old user that AppRun.device sets up.
        File copy = new File(MyApplication.getInstance().getFilesDir(), "lesson101.mp4");
        Files.write(copy.toPath(), new byte[]{0});
        SpkMainActivity page = lesson(AppRun.device("{\"old\": 1, \"spk\": 1}"), 0, -1);
        assertEquals(copy.getPath(), shadowOf(page.videoView).getVideoPath());
        // The old user's lesson also has 7 cues, but its picture drag cue has two pictures and two
        // words.
        assertEquals(7, DataSave.spkExercises.size());

        view(page, R.id.bf_iv).performClick();
        cue(page, 17000);
        GridView pictures = view(page, R.id.gridView_e6);
        assertEquals(2, pictures.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) view(page, R.id.flowlayout_e6)).getChildCount());

        // With the local file deleted, the full-screen page falls back to the server path.
        copy.delete();
        view(page, R.id.bt1).performClick();
        SpkHpMainActivity full = AppRun.open(AppRun.nextStarted());
        assertEquals(server.url() + "/media?dir=lesson&filename=lesson101.mp4", shadowOf(full.videoView).getVideoPath());
    }

    @Test
    public void aLessonWithoutCuesPlaysOnAndHandsNoCuesToFullScreen() throws Exception {
        // Tile 1, row 0 of the old user's data has one cue. This page serves only to reach the
        // unit's list, and is then finished.
        SpkMainActivity withCues = lesson(AppRun.device("{\"old\": 1, \"spk\": 1}"), 1, 0);
        assertEquals(1, DataSave.spkExercises.size());
        withCues.finish();

        // Reopens the list with a bare intent, so the list finds its unit through state left by
        // the earlier taps.
        SpkSubListActivity list = AppRun.open(new Intent(withCues, SpkSubListActivity.class));
        AppRun.waitFor(() -> list.listview.getAdapter() != null);
        list.listview.getAdapter().getView(1, null, list.listview).findViewById(R.id.ll).performClick();
        SpkMainActivity page = opened(AppRun.nextStarted());
        // Row 1 has no cues, so DataSave.spkExercises is null. The video keeps playing past 3 s
        // for a second of looper time, no panel opens, and full screen gets a null cue list.
        assertNull(DataSave.spkExercises);
        view(page, R.id.bf_iv).performClick();
        page.videoView.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.videoView.isPlaying());
        assertEquals(View.GONE, view(page, R.id.continue_rl).getVisibility());

        view(page, R.id.bt1).performClick();
        SpkHpMainActivity full = AppRun.open(AppRun.nextStarted());
        assertNull(full.SpkExerciseList);
    }
}
