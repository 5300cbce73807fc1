/*
 * Drives the launcher tabs for wrong and favourite questions and the practice screens they open.
 * signIn starts the server and the launcher. markWrong and markFavourite place questions on the
 * server without the UI, and tab taps a tab button and waits until its list is reloaded or a toast
 * appears. page reads the pager's fragments field through reflection, so one helper serves both
 * CtkMainActivity and ScjMainActivity. Every test calls signIn first, and the server it starts is
 * stopped after the test.
 */
package com.brineria.czyyyft.ctk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.brineria.czyyyft.AppRun;
import com.brineria.czyyyft.MainActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.alipay.PayDemoActivity;
import com.brineria.czyyyft.scj.ScjMainActivity;

import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.bank.home.BankHomeFragment;
import app.bank.home.FavoriteFolderFragment;
import app.bank.home.WrongQuestionsFragment;
import app.device.AppPrefs;
import lessonserver.LessonServer;

/**
 * Tabs 2 and 3 from the launcher: the units holding the user's wrong or favourite questions, and
 * practising them with their removal.
 */
@RunWith(RobolectricTestRunner.class)
public class CtkScjTest {
    private LessonServer server;
    private MainActivity home;

    @After
    public void stopServer() {
        server.stop();
    }

    private void signIn(JSONObject data) throws Exception {
        server = AppRun.server(data);
        // The launcher is kept in a field, because tab looks up fragments through it.
        home = AppRun.home();
    }

    /** The list of the tab behind this button, once it has (re)loaded: a new list or a toast. */
    private ListView tab(int button, Class<? extends Fragment> type) throws Exception {
        Fragment shown = home.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().orElse(null);
        // The adapter from before the tap lets a reload be told apart from the list already shown.
        // It is null when the tab has not been shown yet.
        ListAdapter before = shown == null ? null : ((ListView) shown.getView().findViewById(R.id.listview)).getAdapter();
        // Clearing toasts stops an earlier toast from ending the wait.
        ShadowToast.reset();
        Thread.sleep(310);
        home.findViewById(button).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        Fragment tab = home.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
        ListView list = tab.getView().findViewById(R.id.listview);
        // && binds tighter than ||, so the wait ends when the list has a new adapter and is
        // visible, or when any toast has shown.
        AppRun.waitFor(() -> list.getAdapter() != before && list.getVisibility() == View.VISIBLE || ShadowToast.getLatestToast() != null);
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The page at this index of the practice screen's pager, shown. */
    @SuppressWarnings("unchecked")
    private static Fragment page(ViewPager pager, int index) throws Exception {
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        PagerAdapter adapter = pager.getAdapter();
        // getField finds only public fields, so each pager adapter used here must declare a public
        // List named fragments.
        return ((List<Fragment>) adapter.getClass().getField("fragments").get(adapter)).get(index);
    }

    private static void choose(Fragment page, int option) {
        ListView options = page.getView().findViewById(R.id.listview);
        options.getAdapter().getView(option, null, options).findViewById(R.id.tv).performClick();
    }

    private static void markWrong(String unit, String question) {
        // Puts the question into the wrong-question record on the server directly, without
        // answering it in the app.
        AppRun.reply(165, api -> api.addError(unit, question, "1", "0", ""));
    }

    private static void markFavourite(String unit, String question) {
        AppRun.reply(162, api -> api.addFavorite(unit, question, "1"));
    }

    @Test
    public void theWrongQuestionTabListsItsUnitsEachTimeItShows() throws Exception {
        signIn(AppRun.data());
        tab(R.id.kyu_ctk, WrongQuestionsFragment.class);
        // With nothing marked wrong, the tab shows a toast instead of a list.
        assertEquals("没有错题!", AppRun.toast());

        markWrong("21", "2101");
        markWrong("22", "2201");
        Thread.sleep(310);
        home.kyu_bank.performClick();
        // the bank tab's own reply comes in first, not into the wrong-question tab
        home.getSupportFragmentManager().executePendingTransactions();
        View bank = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BankHomeFragment).findFirst().get().getView();
        AppRun.waitFor(() -> ((GridView) bank.findViewById(R.id.gridView)).getAdapter() != null);
        // Reopening the tab after two units were marked lists both units, and the second is
        // locked.
        ListView units = tab(R.id.kyu_ctk, WrongQuestionsFragment.class);
        assertEquals(2, units.getAdapter().getCount());
        assertEquals("名词", text(row(units, 0), R.id.tv));
        View second = row(units, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.lock_ll).getVisibility());
        second.performClick();
        // A locked unit starts PayDemoActivity instead of the practice screen.
        assertEquals(PayDemoActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        row(units, 0).performClick();
        Intent practice = AppRun.nextStarted();
        assertEquals(CtkMainActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals("名词", practice.getStringExtra("name"));
        // Opening a unit passes its name and saves its wrong questions to AppPrefs, where question
        // 2101 is found.
        assertTrue(AppPrefs.getCtkItems(RuntimeEnvironment.getApplication()).contains("2101"));
    }

    @Test
    @Config(qualifiers = "de")
    public void practisingWrongQuestionsMarksScoresRedoesAndRemovesThem() throws Exception {
        signIn(AppRun.data());
        markWrong("21", "2101");
        markWrong("21", "2102");
        row(tab(R.id.kyu_ctk, WrongQuestionsFragment.class), 0).performClick();
        CtkMainActivity practice = AppRun.open(AppRun.nextStarted());
        // Two wrong questions in one unit give two pages.
        assertEquals("1/2", text(practice.getWindow().getDecorView(), R.id.title_tv));

        Fragment choice = page(practice.viewPager, 0);
        // Option 0 is wrong, so the score after the result is 0.
        choose(choice, 0);
        assertEquals("wrong", AppRun.sound(choice));
        practice.findViewById(R.id.result_bt).performClick();
        assertEquals("0", text(practice.getWindow().getDecorView(), R.id.score_tv));
        assertEquals(View.VISIBLE, practice.findViewById(R.id.ll_main_answer).getVisibility());

        practice.findViewById(R.id.new_bt).performClick();
        assertTrue(practice.isFinishing());
        practice = AppRun.open(AppRun.nextStarted());
        // Redo restarts with the saved items holding no "checked":true, so the earlier answer is
        // cleared.
        assertFalse(AppPrefs.getCtkItems(practice).contains("\"checked\":true"));

        page(practice.viewPager, 0);
        // right_tv removes the shown question, so the title drops from "1/2" to "1/1" and the
        // words question takes its place.
        practice.findViewById(R.id.right_tv).performClick();
        // practice is reassigned above, so the lambda needs this final copy.
        CtkMainActivity shown = practice;
        AppRun.waitFor(() -> "1/1".equals(text(shown.getWindow().getDecorView(), R.id.title_tv)));
        Fragment next = page(practice.viewPager, 0);
        // The page that replaces the removed one must be attached, not just listed.
        assertTrue(next.isAdded());
        assertEquals("两个苹果", text(next.getView(), R.id.zh_tv));

        // Removing the last question closes the screen, and the unit's record on the server is
        // then empty.
        practice.findViewById(R.id.right_tv).performClick();
        AppRun.waitFor(shown::isFinishing);
        assertEquals("错题已全部删除！", AppRun.toast());
        assertEquals(0, ((JSONArray) AppRun.reply(163, api -> api.recordUnit("125"))).length());
    }

    @Test
    public void aSentenceWithMoreBlanksThanAnswersFillsOnlyTheAnsweredBlank() throws Exception {
        JSONObject data = AppRun.data();
        data.getJSONObject("exercises").getJSONArray("125").getJSONObject(0).getJSONArray("sections").getJSONObject(0)
                .getJSONArray("questions").getJSONObject(2).put("question", "她有两只猫和一只狗。<br>She has two ___ and a ___.");
        signIn(data);
        markWrong("21", "2103");
        row(tab(R.id.kyu_ctk, WrongQuestionsFragment.class), 0).performClick();
        CtkMainActivity practice = AppRun.open(AppRun.nextStarted());
        View blanks = page(practice.viewPager, 0).getView();
        ViewGroup letters = blanks.findViewById(R.id.flowlayout), sentence = blanks.findViewById(R.id.iflowlayout);
        for (int tap = 0; tap < 5; tap++) {
            letters.getChildAt(0).performClick();
        }
        // She, has, two, blank, and, a, blank puts the answered blank at child 3 with at most four
        // letters, and leaves child 6 empty.
        assertEquals(4, ((TextView) sentence.getChildAt(3)).getText().length());
        assertEquals("", ((TextView) sentence.getChildAt(6)).getText().toString());
        blanks.findViewById(R.id.submit_bt).performClick();
        // Submitting recolours the answered blank away from the default exercise text colour.
        assertNotEquals(practice.getColor(R.color.exercisetextColor), ((TextView) sentence.getChildAt(3)).getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "de")
    public void favouritesArePractisedAndTakenOutAndAWrongAnswerIsKept() throws Exception {
        signIn(AppRun.data());
        markFavourite("21", "2101");
        ListView units = tab(R.id.kyu_scj, FavoriteFolderFragment.class);
        assertEquals("名词", text(row(units, 0), R.id.tv));
        row(units, 0).performClick();
        ScjMainActivity practice = AppRun.open(AppRun.nextStarted());
        Fragment choice = page(practice.viewPager, 0);
        assertEquals("There are three ___ on the desk.", text(choice.getView(), R.id.tv1));
        AppRun.waitFor(() -> AppRun.loaded(choice.getView().findViewById(R.id.iv)));
        // Option 2 is wrong; a wrong answer in the favourites is also reported as a wrong
        // question, so the record for "125" gains one entry.
        choose(choice, 2);
        assertEquals("wrong", AppRun.sound(choice));
        AppRun.waitFor(() -> ((JSONArray) AppRun.reply(163, api -> api.recordUnit("125"))).length() == 1);
        // the report's own reply comes in before the next call
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        practice.findViewById(R.id.result_bt).performClick();
        assertEquals("0", text(practice.getWindow().getDecorView(), R.id.score_tv));

        // Here right_tv removes the only favourite, so the folder empties and the screen closes.
        practice.findViewById(R.id.right_tv).performClick();
        AppRun.waitFor(practice::isFinishing);
        assertEquals("已清空收藏夹！", AppRun.toast());
        assertEquals(0, ((JSONArray) AppRun.reply(166, api -> api.loadFavoriteUnits("125"))).length());
    }

    @Test
    public void aFavouriteGroupWhoseReplyComesAfterTheTabHasGoneStartsNothing() throws Exception {
        signIn(AppRun.data());
        markFavourite("21", "2101");
        ListView units = tab(R.id.kyu_scj, FavoriteFolderFragment.class);
        row(units, 0).performClick();
        Fragment tab = home.getSupportFragmentManager().getFragments().stream().filter(FavoriteFolderFragment.class::isInstance).findFirst().get();
        // The tab is removed after the row click but before the group's reply is handled.
        home.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // No activity is started once the reply arrives.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anOldUserPractisesAndRemovesThroughTheOldApi() throws Exception {
        signIn(AppRun.device("{\"old\": 1}"));
        String user = AppPrefs.getUserId(home);
        // The older API takes the user id with the unit and question ids; 2101 goes to the wrong
        // questions and 2201 to the favourites.
        AppRun.reply(5, api -> api.addErrorGrammar(user, "125", "21", "211", "211", "2101"));
        AppRun.reply(6, api -> api.addFavoriteGrammar(user, "125", "22", "221", "221", "2201"));

        ListView wrong = tab(R.id.kyu_ctk, WrongQuestionsFragment.class);
        assertEquals("名词", text(row(wrong, 0), R.id.tv));
        row(wrong, 0).performClick();
        CtkMainActivity practice = AppRun.open(AppRun.nextStarted());
        Fragment choice = page(practice.viewPager, 0);
        // Option 1 is right, and the question can still be removed.
        choose(choice, 1);
        assertEquals("right", AppRun.sound(choice));
        practice.findViewById(R.id.right_tv).performClick();
        AppRun.waitFor(practice::isFinishing);
        assertEquals("已删除错题！", AppRun.toast());

        ListView favourites = tab(R.id.kyu_scj, FavoriteFolderFragment.class);
        // The favourite was placed under unit 22, which lists as "代词".
        assertEquals("代词", text(row(favourites, 0), R.id.tv));
        row(favourites, 0).performClick();
        ScjMainActivity folder = AppRun.open(AppRun.nextStarted());
        assertNotNull(page(folder.viewPager, 0).getView());
        folder.findViewById(R.id.right_tv).performClick();
        AppRun.waitFor(folder::isFinishing);
        assertEquals("已取消收藏！", AppRun.toast());
        // Both tabs are opened again after the removals, and the favourites tab now finds nothing.
        tab(R.id.kyu_ctk, WrongQuestionsFragment.class);
        tab(R.id.kyu_scj, FavoriteFolderFragment.class);
        assertEquals("没有收藏!", AppRun.toast());
    }
}
