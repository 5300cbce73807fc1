/*
 * Drives the main screen's tab bar under Robolectric: it opens the main activity with has_gh at
 * "1", taps each tab, and checks which tab fragment is visible and which label has the chosen
 * colour. The shown helper runs pending fragment transactions first, then looks for the single
 * visible tab fragment and fails if two are visible. Other tests press back twice to exit, and
 * recreate the activity to check that it keeps its tab without a second fragment.
 */
package com.brineria.czyyyft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.bank.home.BankHomeFragment;
import app.bank.home.FavoriteFolderFragment;
import app.bank.home.SpkHomeFragment;
import app.bank.home.WrongQuestionsFragment;
import app.bank.main.home.UserCenterFragment;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private static ActivityController<MainActivity> open() {
        // With has_gh at "1" the first tab shown is the spk one, as the first test asserts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("has_gh", "1");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static Fragment shown(MainActivity home) {
        FragmentManager fm = home.getSupportFragmentManager();
        // A tab tap commits fragment transactions that run later; running them here makes the
        // hidden flags current before they are read.
        fm.executePendingTransactions();
        Fragment visible = null;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof app.bank.home.BaseFragment && !f.isHidden()) {
                assertTrue("one tab shows at a time", visible == null);
                visible = f;
            }
        }
        return visible;
    }

    /**
     * A tap, after the 300 ms (of the wall clock) that xUtils wants between two taps.
     */
    private static void tap(View tab) throws InterruptedException {
        Thread.sleep(310);
        tab.performClick();
    }

    private static int colour(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    @Test
    public void eachTabShowsItsFragmentAndColoursItsLabel() throws Exception {
        MainActivity home = open().get();
        assertTrue(shown(home) instanceof SpkHomeFragment);

        tap(home.kyu_bank);
        assertTrue(shown(home) instanceof BankHomeFragment);
        assertEquals(colour(R.color.kyu_tab_choose), home.kyu_bank_tv.getCurrentTextColor());
        assertEquals(colour(R.color.kyu_tab_unchoose), home.kyu_spk_tv.getCurrentTextColor());

        tap(home.findViewById(R.id.kyu_ctk));
        assertTrue(shown(home) instanceof WrongQuestionsFragment);
        tap(home.findViewById(R.id.kyu_scj));
        assertTrue(shown(home) instanceof FavoriteFolderFragment);
        tap(home.findViewById(R.id.kyu_my));
        assertTrue(shown(home) instanceof UserCenterFragment);
        assertEquals(colour(R.color.kyu_tab_choose), home.kyu_my_tv.getCurrentTextColor());

        // A tap on the tab already shown must keep the same fragment instance rather than build a
        // new one.
        Fragment my = shown(home);
        tap(home.findViewById(R.id.kyu_my));
        assertSame(my, shown(home));

        tap(home.kyu_spk);
        assertTrue(shown(home) instanceof SpkHomeFragment);
        // After all five tabs have been visited, there are exactly five tab fragments, so the tabs
        // are reused and a tap never adds a copy.
        assertEquals(5, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof app.bank.home.BaseFragment).count());
    }

    @Test
    public void backOnceWarnsAndTwiceWithinASecondExits() {
        MainActivity home = open().get();
        // The first press only shows the toast. The second press comes with no clock advanced, so
        // it falls inside the one-second window and finishes the activity.
        home.onBackPressed();
        assertEquals("再按一次退出" + home.getString(R.string.app_name), AppRun.toast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aRecreatedMainKeepsItsTabWithoutASecondCopy() throws Exception {
        ActivityController<MainActivity> controller = open();
        tap(controller.get().kyu_bank);
        // recreate destroys the activity and builds it again. Afterwards only one tab fragment
        // exists, the bank one, and its label still has the chosen colour.
        controller.recreate();
        MainActivity home = controller.get();
        assertTrue(shown(home) instanceof BankHomeFragment);
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof app.bank.home.BaseFragment).count());
        assertEquals(colour(R.color.kyu_tab_choose), home.kyu_bank_tv.getCurrentTextColor());
    }
}
