/*
 * Runs sign-in from the login activity against a local lesson server. The server is started on the
 * shipped data, or on that data with this device's flags changed, and each test checks what
 * sign-in stores and which main-screen intent it starts. The has_gh extra on that intent decides
 * whether the main screen shows the spk tab, and the old-user flag takes a route that leaves the
 * extra unset. Each test starts its own server through start, and the @After method stops it.
 */
package com.brineria.czyyyft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brineria.czyyyft.application.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.bank.home.BankHomeFragment;
import app.bank.home.SpkHomeFragment;
import app.device.AppPrefs;
import lessonserver.LessonServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private LessonServer server;

    @After
    public void stopServer() {
        // Every test calls start first, so the field holds that test's server by the time this
        // runs.
        server.stop();
    }

    private LoginActivity start(JSONObject data) throws Exception {
        server = AppRun.server(data);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void freshInstallSignsInAndOpensTheSpkTabOnTheBookInfoRoute() throws Exception {
        LoginActivity login = start(AppRun.data());
        Intent main = AppRun.nextStarted();

        // The id the server gives this device, 1001, must land both in memory and in the kaouyu
        // preferences.
        assertEquals(1001, MyApplication.user.userId);
        assertEquals(1001, login.getSharedPreferences("kaouyu", Context.MODE_PRIVATE).getInt("UserID", 0));
        assertEquals("125", AppPrefs.getBookId(login));
        assertEquals("0", AppPrefs.getBookStatus(login));
        assertEquals("初中英语语法", ((TextView) login.findViewById(R.id.book_tv)).getText().toString());
        // The cover picture loads asynchronously, so the test waits until it is loaded instead of
        // reading it as soon as the intent exists.
        AppRun.waitFor(() -> AppRun.loaded((ImageView) login.findViewById(R.id.book_img)));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A has_gh of "1" is what makes the main screen below show the spk tab and open on it.
        assertEquals("1", main.getStringExtra("has_gh"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(View.VISIBLE, home.kyu_spk.getVisibility());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_flyt_content) instanceof SpkHomeFragment);
    }

    @Test
    public void aBookWithoutTheDateFlagHidesTheSpkTabAndOpensTheBank() throws Exception {
        // Pointing the device at book 126 yields has_gh "0". With that value the main screen hides
        // the spk tab and opens on the bank tab.
        start(AppRun.device("{\"book\": 126}"));
        Intent main = AppRun.nextStarted();
        assertEquals("0", main.getStringExtra("has_gh"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(View.GONE, home.kyu_spk.getVisibility());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_flyt_content) instanceof BankHomeFragment);
    }

    @Test
    public void anOldUserReachesMainOnTheAccountRoute() throws Exception {
        LoginActivity login = start(AppRun.device("{\"old\": 1}"));
        Intent main = AppRun.nextStarted();

        assertTrue(MyApplication.user.oldUser);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("125", AppPrefs.getBookId(login));
        assertEquals("0", AppPrefs.getBookStatus(login));
        assertTrue(AppPrefs.getUser(login).contains("token"));
        // The account route starts the main screen without any has_gh extra, so getStringExtra
        // returns null.
        assertNull(main.getStringExtra("has_gh"));
    }

    @Test
    public void everyStartSignsInAgainSoAnOldUserKeepsTheAccountRoute() throws Exception {
        start(AppRun.device("{\"old\": 1}"));
        AppRun.nextStarted();
        // the next start of the app: what sign-in set lives only in memory
        MyApplication.user.oldUser = false;
        // A second login screen signs in again and takes oldUser back from the server, so the
        // route does not depend on what memory held.
        Robolectric.buildActivity(LoginActivity.class).setup();
        Intent main = AppRun.nextStarted();
        assertTrue(MyApplication.user.oldUser);
        assertNull(main.getStringExtra("has_gh"));
    }

    @Test
    public void aSecondSignInKeepsTheUserId() throws Exception {
        LoginActivity login = start(AppRun.data());
        AppRun.nextStarted();
        int first = MyApplication.user.userId;

        // a reinstall: no user id stored
        login.getSharedPreferences("kaouyu", Context.MODE_PRIVATE).edit().clear().commit();
        // The in-memory id is zeroed as well, so only the server can supply the id. It still
        // returns the first one, so the device keeps its user.
        MyApplication.user.userId = 0;
        Robolectric.buildActivity(LoginActivity.class).setup();
        AppRun.nextStarted();
        assertEquals(first, MyApplication.user.userId);
    }

    @Test
    public void aServerErrorShowsItsMessageAndStaysOnTheSplash() throws Exception {
        LoginActivity login = start(AppRun.device("{\"book\": 999}"));
        // For book 999 the server answers with an error, and its message arrives as the latest
        // toast.
        AppRun.waitFor(() -> "书本信息不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Three seconds of clock pass so that any delayed start of the next screen would have
        // fired. None did, and the splash stays open.
        shadowOf(login.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }
}
