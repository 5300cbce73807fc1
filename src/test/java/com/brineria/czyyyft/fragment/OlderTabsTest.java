/*
 * Opens each older tab fragment directly inside a bare AppCompatActivity, then checks its layout,
 * its title and the timed turning of its ad pager. Each test first starts the local lesson server
 * from AppRun's default data and keeps it in server, so that the @After method has a server to
 * stop. open builds a fresh host activity for each call and adds the fragment to the content view
 * with commitNow, so the fragment's view exists by the time the checks read it.
 */
package com.brineria.czyyyft.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brineria.czyyyft.AppRun;
import com.brineria.czyyyft.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.device.AppPrefs;

import lessonserver.LessonServer;

/**
 * The older family's tab screens: nothing in the app routes to them, so each is opened in a plain
 * activity against the local server, which knows none of their calls.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderTabsTest {
    /**
     * Set at the start of each test and stopped after it.
     */
    private LessonServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * commitNow runs the add synchronously, so getView is non-null on return, and no two tabs
     * share a host activity.
     */
    private static View open(Fragment tab) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab.getView();
    }

    /**
     * Reads the text of the tab's title view and fails the test if the layout has no such view.
     */
    private static String title(View tab) {
        return ((TextView) tab.findViewById(R.id.title_tv)).getText().toString();
    }

    @Test
    public void eachOlderTabOpensOnItsLayout() throws Exception {
        server = AppRun.server(AppRun.data());
        // The lesson tab is checked for its pager, the bank tab for its grid and the profile tab
        // for its logout button and version line. The two other tabs are checked only by their
        // titles.
        View spk = open(new HomeSpkFragment());
        assertNotNull(spk.findViewById(R.id.viewPager));
        assertEquals("语法课堂", title(spk));
        View bank = open(new HomeBankFragment());
        assertNotNull(bank.findViewById(R.id.gridView));
        assertEquals("语法练习", title(bank));
        assertEquals("练习错题库", title(open(new HomeCtkFragment())));
        assertEquals("练习收藏夹", title(open(new HomeScjFragment())));
        View my = open(new HomeMyFragment());
        assertNotNull(my.findViewById(R.id.logout_bt));
        assertEquals("版本：com.brineria.czyyyft  V1.5.05", ((TextView) my.findViewById(R.id.version_tv)).getText().toString());
    }

    @Test
    public void theAdPagerTurnsOncePerTurnAfterItsViewIsRebuiltAndAnAdWithoutAppToastsInstead() throws Exception {
        server = AppRun.server(AppRun.data());
        // Stores book status "1" before the tab opens, the paid-book case in which ads are shown.
        AppPrefs.setBookStatus(RuntimeEnvironment.getApplication(), "1");
        // Three ad rows with an empty second field, which the test name calls an ad without app,
        // so the pager gets three pages.
        AppPrefs.setAppAds(RuntimeEnvironment.getApplication(), "[[\"ad1.png\", \"\", 100, 0, \"http://files.example/media?dir=ad\"],"
                + " [\"ad1.png\", \"\", 100, 0, \"http://files.example/media?dir=ad\"], [\"ad1.png\", \"\", 100, 0, \"http://files.example/media?dir=ad\"]]");
        HomeSpkFragment tab = new HomeSpkFragment();
        FragmentManager fragments = ((AppCompatActivity) open(tab).getContext()).getSupportFragmentManager();
        // Detaching and reattaching destroys and rebuilds the tab's view, so the pager checked
        // below is the one built for the new view.
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();
        ViewPager pager = tab.getView().findViewById(R.id.viewPager);
        // The first 5 s of virtual main-looper time let the start page settle. The next 5 s must
        // turn the pager exactly once, e.g. from page 2 to (2 + 1) % 3 = 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        int shown = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals((shown + 1) % 3, pager.getCurrentItem());

        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // so the tap below takes the toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pager.getChildAt(0).findViewById(R.id.image_view).performClick();
        assertEquals("您的系统没有可用浏览器。", AppRun.toast());
    }
}
