/*
 * Drives the launcher's main screen against the local lesson server and checks the unit grid of
 * its first tab: the tiles, which of them are locked, where a tap leads, the ad pager and a unit's
 * lesson list. Each test builds server data from AppRun.data, sometimes edited, and starts the
 * server. It then signs in, may store a book status and opens MainActivity. The grid fills
 * asynchronously, so units waits for an adapter before any tile is read. Navigation is checked
 * through AppRun.nextStarted, and a tap's choice is read back from the static DataSave fields it
 * writes.
 */
package com.brineria.czyyyft.spk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brineria.czyyyft.AppRun;
import com.brineria.czyyyft.DataSave;
import com.brineria.czyyyft.MainActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.alipay.PayDemoActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.bank.home.SpkHomeFragment;
import app.device.AppPrefs;
import lessonserver.LessonServer;

/**
 * Tab 0 from the launcher: the grid of units, its locks and ads, and a unit's lessons.
 */
@RunWith(RobolectricTestRunner.class)
public class SpkHomeTest {
    private LessonServer server;
    /**
     * The opened main screen, kept for views outside the grid such as the ad pager and the
     * fragment manager.
     */
    private MainActivity home;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Like home, but returns only after the grid has an adapter, that is, after the units have
     * arrived.
     */
    private GridView units(JSONObject data, String bookStatus) throws Exception {
        GridView grid = home(data, bookStatus);
        AppRun.waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    /**
     * The server must run before sign-in. The book status is written after sign-in and before the
     * screen opens, so the screen already sees it when it starts. Passing null skips the write.
     */
    private GridView home(JSONObject data, String bookStatus) throws Exception {
        server = AppRun.server(data);
        Intent main = AppRun.signIn();
        if (bookStatus != null) {
            AppPrefs.setBookStatus(RuntimeEnvironment.getApplication(), bookStatus);
        }
        home = AppRun.open(main);
        return home.findViewById(R.id.gridView);
    }

    /**
     * Builds a fresh tile from the adapter instead of reading a laid-out child, so the tile works
     * before layout and still carries the adapter's click listener.
     */
    private static View tile(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void theUnitsShowTheirWordsAndIconsAndALaterOneOpensThePayScreen() throws Exception {
        GridView grid = units(AppRun.data(), null);
        assertEquals(3, grid.getAdapter().getCount());
        View first = tile(grid, 0);
        assertEquals("Unit1", ((TextView) first.findViewById(R.id.tv)).getText().toString());
        assertEquals("名词与冠词", ((TextView) first.findViewById(R.id.tv2)).getText().toString());
        // With no book status, the first unit is open and the third is locked. Tapping the locked
        // tile starts the pay screen instead of the unit.
        assertEquals(View.GONE, first.findViewById(R.id.lock_ll).getVisibility());
        AppRun.waitFor(() -> AppRun.loaded((ImageView) first.findViewById(R.id.iv)));

        View third = tile(grid, 2);
        assertEquals(View.VISIBLE, third.findViewById(R.id.lock_ll).getVisibility());
        third.performClick();
        assertEquals(PayDemoActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        // The second tile opens the lesson list and stores its unit in DataSave.spkUnit, with
        // summary "12" and label "125", the key under which the data holds the units.
        tile(grid, 1).performClick();
        assertEquals(SpkSubListActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        assertEquals("12", DataSave.spkUnit.getSummary());
        assertEquals("125", DataSave.spkUnit.getLabel());
    }

    @Test
    public void aPaidBookOpensEveryUnitAndTurnsItsAdsEveryFiveSeconds() throws Exception {
        JSONObject data = AppRun.data();
        // A second ad row that has a link in its second field, which makes two ad pages.
        data.getJSONArray("ads").add(JSONArray.parseArray("[\"ad1.png\", \"https://example.com/2\", 101, 0, \"http://files.example/media?dir=ad\"]"));
        // Status "1" removes the lock from the third tile, so it opens its lesson list too.
        GridView grid = units(data, "1");
        View third = tile(grid, 2);
        assertEquals(View.GONE, third.findViewById(R.id.lock_ll).getVisibility());
        third.performClick();
        assertEquals(SpkSubListActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        ViewPager pager = home.findViewById(R.id.viewPager);
        AppRun.waitFor(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals(2, pager.getAdapter().getCount());
        // the start page is picked once; from the next turn on, the page turns every 5 s
        int shown = pager.getCurrentItem();
        // Polls in 100 ms steps, at most 100 of them, so the first turn is found to within 100 ms
        // of virtual time.
        for (int step = 0; step < 100 && pager.getCurrentItem() == shown; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotEquals(shown, pager.getCurrentItem());
        // 4.8 s after the first turn the pager has not turned again. At the 5 s mark it is back on
        // the start page, since two pages alternate: 0, 1, 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
        assertNotEquals(shown, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(shown, pager.getCurrentItem());

        // Reads the adapter's views list directly. Page 1 is the added ad, labelled "2/2", and
        // tapping it starts an ACTION_VIEW intent for its link.
        View page = ((SpkHomeFragment.AdPagerAdapter) pager.getAdapter()).views.get(1);
        assertEquals("2/2", ((TextView) page.findViewById(R.id.text_view)).getText().toString());
        page.findViewById(R.id.image_view).performClick();
        Intent link = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/2", link.getDataString());

        // a tab that is taken out, as a recreated main screen takes out its restored tabs, leaves no turn behind
        home.getSupportFragmentManager().beginTransaction().remove(home.getSupportFragmentManager().getFragments().stream().filter(SpkHomeFragment.class::isInstance).findFirst().get()).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // getNextScheduledTaskTime returns zero when the main looper has nothing queued, so
        // removing the tab must have cancelled its pending turn.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void anUnpaidBookShowsNoAdsAndABookWithoutUnitsSaysSo() throws Exception {
        JSONObject data = AppRun.data();
        // An empty unit list under key "125" makes the screen toast and leave the grid without an
        // adapter.
        data.getJSONObject("lessons").put("125", new JSONArray());
        GridView grid = home(data, null);
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("单元信息为空！", AppRun.toast());
        assertEquals(null, grid.getAdapter());
        // Without a book status the ad pager stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.viewPager).getVisibility());
    }

    @Test
    public void aUnitOfSeveralLessonsListsThemAndAUnitOfOneOpensItsLesson() throws Exception {
        GridView grid = units(AppRun.data(), null);
        // Unit 2 has two lessons, so its list is shown. Tapping row 1 stores index 1 and the
        // lesson list in DataSave before the lesson page starts.
        tile(grid, 1).performClick();
        SpkSubListActivity list = AppRun.open(AppRun.nextStarted());
        assertEquals("Unit2 代词", ((TextView) list.findViewById(R.id.title_tv)).getText().toString());
        ListView lessons = list.listview;
        AppRun.waitFor(() -> lessons.getAdapter() != null);
        assertEquals(2, lessons.getAdapter().getCount());
        View second = lessons.getAdapter().getView(1, null, lessons);
        assertEquals("人称代词的宾格", ((TextView) second.findViewById(R.id.tv)).getText().toString());
        second.findViewById(R.id.ll).performClick();
        assertEquals(SpkMainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        assertEquals(1, DataSave.lesson_index);
        assertEquals("202", DataSave.spkLessons.get(1).getSubtitle());
        assertEquals("lesson202.mp4", DataSave.spkLessons.get(1).getTitle());

        // Unit 1 has one lesson, so opening its list starts the lesson at once and finishes the
        // list. The next started intent is therefore the lesson page itself.
        tile(grid, 0).performClick();
        SpkSubListActivity single = AppRun.open(AppRun.nextStarted());
        Intent lesson = AppRun.nextStarted();
        assertEquals(SpkMainActivity.class.getName(), lesson.getComponent().getClassName());
        assertTrue(single.isFinishing());
        assertEquals(0, DataSave.lesson_index);
        assertEquals("101", DataSave.spkLessons.get(0).getSubtitle());
    }

    @Test
    public void aUnitWithoutLessonsSaysItIsInPreparation() throws Exception {
        JSONObject data = AppRun.data();
        // Empties the lesson array of the second unit, so its list toasts and never gets an
        // adapter.
        data.getJSONObject("lessons").getJSONArray("125").getJSONObject(1).put("lessons", new JSONArray());
        GridView grid = units(data, null);
        tile(grid, 1).performClick();
        SpkSubListActivity list = AppRun.open(AppRun.nextStarted());
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("内容整理中", AppRun.toast());
        assertEquals(null, list.listview.getAdapter());
    }
}
