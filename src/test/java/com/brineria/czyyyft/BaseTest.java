/*
 * Checks the activity base class and the application object under Robolectric. One test shows that
 * an activity gets its views injected and its hooks run, one that the application's exit finishes
 * both open activities, and one that the user id and current book survive a fresh onCreate.
 */
package com.brineria.czyyyft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.set.ClearActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.book.prefs.BookSettings;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    @Test
    public void baseActivityInjectsViewsAndRunsItsHooks() {
        ClearActivity activity = Robolectric.buildActivity(ClearActivity.class).setup().get();
        // onCreate reads the injected title_tv; setListener wires the injected left_ll
        assertEquals("清除缓存", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        // The click finishing the screen shows that the listener hook ran on a view that had
        // already been injected before it was wired.
        activity.left_ll.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitFinishesEveryOpenActivity() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ClearActivity clear = Robolectric.buildActivity(ClearActivity.class).setup().get();
        MyApplication.getInstance().exit();
        assertTrue(login.isFinishing());
        assertTrue(clear.isFinishing());
    }

    @Test
    public void userStateComesBackFromPrefsAfterARestart() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("kaouyu", Context.MODE_PRIVATE).edit().putInt("UserID", 7).commit();
        MyApplication.user.setCurBook(125);

        // The cached settings instance is dropped before onCreate runs again, so the values cannot
        // come from that instance. The 7 was written straight into the kaouyu preferences, while
        // 125 was set only through setCurBook.
        BookSettings.instance = null;
        app.onCreate();
        assertEquals(7, MyApplication.user.userId);
        assertEquals(125, MyApplication.user.curBook);
    }
}
