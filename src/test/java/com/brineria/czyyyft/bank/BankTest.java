/*
 * Drives the bank tab end to end under Robolectric: each test starts a lesson server on a data
 * set, opens the launcher and walks down from the unit grid to a unit's section list to a
 * section's quiz pager. The private helpers chain in that order. units opens the grid, sections
 * taps a tile and opens the list it starts, quiz taps a row and opens the quiz, and page moves the
 * pager and returns the shown fragment. Each helper relies on the one before it having run.
 * Results are read from views, from the static lists in DataSave and from replies fetched back
 * from the server.
 */
package com.brineria.czyyyft.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.brineria.czyyyft.AppRun;
import com.brineria.czyyyft.DataSave;
import com.brineria.czyyyft.MainActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.alipay.PayDemoActivity;

import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.bank.home.BankHomeFragment;
import app.device.AppPrefs;
import app.exercise.fillblank2.Catalog.Section.Group.Item;
import lessonserver.LessonServer;

/**
 * Tab 1 from the launcher: the units, a unit's sections, the quiz with its three page types, the
 * result and its submission, the favourite and the redo.
 */
@RunWith(RobolectricTestRunner.class)
public class BankTest {
    /**
     * Set only by units, which every test reaches directly or through sections or firstQuiz;
     * stopServer needs it to be set.
     */
    private LessonServer server;

    @After
    public void stopServer() {
        // Runs after every test, failed ones included, so a server started for one test does not
        // serve the next.
        server.stop();
    }

    /** The bank tab's grid of units. */
    private GridView units(JSONObject data) throws Exception {
        server = AppRun.server(data);
        MainActivity home = AppRun.home();
        Thread.sleep(310);
        home.kyu_bank.performClick();
        // Runs the fragment transaction queued by the tab click, so the BankHomeFragment is
        // attached before getFragments is searched; without it the filter can find nothing and
        // get() throws NoSuchElementException.
        home.getSupportFragmentManager().executePendingTransactions();
        Fragment tab = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BankHomeFragment).findFirst().get();
        GridView grid = tab.getView().findViewById(R.id.gridView);
        // The adapter is only set once the units have arrived, so the grid is returned ready to be
        // read.
        AppRun.waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    /** The section list of the unit at this tile. */
    private BankSubListActivity sections(JSONObject data, int tile) throws Exception {
        GridView grid = units(data);
        // A tile view built with no view to reuse still carries its click handling, and the click
        // starts the unit's section list.
        grid.getAdapter().getView(tile, null, grid).performClick();
        // The click only records the intent; the next started intent is taken and opened as a
        // running BankSubListActivity.
        BankSubListActivity list = AppRun.open(AppRun.nextStarted());
        AppRun.waitFor(() -> list.listview.getAdapter() != null);
        return list;
    }

    private static View row(ListView list, int position) {
        // Binds the row anew from the adapter each call, with no view to reuse, so each call
        // returns a view showing the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** The quiz of the section at this row. */
    private static BankExerciseActivity quiz(BankSubListActivity list, int row) throws Exception {
        // The click listener is on the row's R.id.ll child, so the click goes there rather than on
        // the row itself.
        row(list.listview, row).findViewById(R.id.ll).performClick();
        return AppRun.open(AppRun.nextStarted());
    }

    private BankExerciseActivity firstQuiz(JSONObject data) throws Exception {
        return quiz(sections(data, 0), 0);
    }

    private static Fragment page(BankExerciseActivity quiz, int index) {
        quiz.viewPager.setCurrentItem(index);
        // Idling the main looper lets the pager create and attach the page before its fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the adapter's fragments list by pager index, which assumes one fragment per
        // question in question order.
        return ((BankExerciseActivity.ExercisePagerAdapter) quiz.viewPager.getAdapter()).fragments.get(index);
    }

    private static void choose(Fragment page, int option) {
        ListView options = page.getView().findViewById(R.id.listview);
        // The option's answer handling sits on its R.id.tv child.
        options.getAdapter().getView(option, null, options).findViewById(R.id.tv).performClick();
    }

    /** Taps the cards with these texts, in order, then submit. */
    private static void fill(Fragment page, String... cards) {
        ViewGroup pool = page.getView().findViewById(R.id.flowlayout);
        for (String card : cards) {
            boolean found = false;
            // The search restarts at the first card for every text, so a repeated text such as
            // "apples", "apples" taps whichever matching card comes first at that moment.
            for (int i = 0; i < pool.getChildCount() && !found; i++) {
                if (card.equals(((TextView) pool.getChildAt(i)).getText().toString())) {
                    pool.getChildAt(i).performClick();
                    found = true;
                }
            }
            // Fails the test with the missing card's text rather than submitting a partial answer.
            assertTrue("no card " + card, found);
        }
        // Submitting comes after all cards, so the page checks the whole answer at once.
        page.getView().findViewById(R.id.submit_bt).performClick();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theUnitsShowTheirIconsAreCachedAndALaterOneOpensThePayScreen() throws Exception {
        // The default data set has three units, and only the third shows a lock.
        GridView grid = units(AppRun.data());
        assertEquals(3, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("1. 名词", text(first, R.id.tv));
        AppRun.waitFor(() -> AppRun.loaded((ImageView) first.findViewById(R.id.iv)));
        // Once the first icon has loaded, the unit names are found in AppPrefs.
        assertTrue(AppPrefs.getCommomUnit(RuntimeEnvironment.getApplication()).contains("名词"));

        View third = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.VISIBLE, third.findViewById(R.id.lock_ll).getVisibility());
        // A locked tile starts PayDemoActivity instead of a section list.
        third.performClick();
        assertEquals(PayDemoActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(BankSubListActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // Tapping tile 1 leaves that unit in the static DataSave.bankUnit, whose index is 22 for
        // this data.
        assertEquals(22, DataSave.bankUnit.getIndex());
    }

    @Test
    public void aUnitListsItsSectionsAndASectionOpensItsQuiz() throws Exception {
        BankSubListActivity list = sections(AppRun.data(), 0);
        assertEquals("1. 名词", text(list.getWindow().getDecorView(), R.id.title_tv));
        assertEquals(2, list.listview.getAdapter().getCount());
        // The count in brackets, 3, matches the three items the quiz loads below.
        assertEquals("名词的数(3)", text(row(list.listview, 0), R.id.tv));
        // The score line is empty while the section has no earlier result.
        assertEquals("", text(row(list.listview, 0), R.id.tv2));

        BankExerciseActivity quiz = quiz(list, 0);
        // Opening the quiz fills the static DataSave.datalistDTO2s with the section's items in
        // order. Tags 1, 2 and 5 are the type values of the choice, words and spelling pages that
        // OlderPagesTest builds.
        List<Item> items = DataSave.datalistDTO2s;
        assertEquals(3, items.size());
        assertEquals("1", items.get(0).getTag());
        assertEquals("2", items.get(1).getTag());
        assertEquals("5", items.get(2).getTag());
        assertEquals("21", items.get(0).getOwner());
        assertEquals("211", items.get(0).getLabel());
        // The title shows the current page over the question count.
        assertEquals("1/3", text(quiz.getWindow().getDecorView(), R.id.title_tv));
        AppRun.waitFor(() -> AppRun.loaded((ImageView) page(quiz, 0).getView().findViewById(R.id.iv)));
    }

    @Test
    public void eachPageTypeMarksItsAnswerWithItsSound() throws Exception {
        BankExerciseActivity quiz = firstQuiz(AppRun.data());
        Fragment choice = page(quiz, 0);
        assertEquals("There are three ___ on the desk.", text(choice.getView(), R.id.tv1));
        // Option 1, "books", is the right answer.
        choose(choice, 1);
        assertEquals("right", AppRun.sound(choice));
        ListView options = choice.getView().findViewById(R.id.listview);
        // A row view built after the answer still shows the correct mark, so the mark comes from
        // the adapter's data and not from the clicked view.
        View picked = options.getAdapter().getView(1, null, options);
        assertEquals(R.mipmap.correct, shadowOf(((ImageView) picked.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        assertEquals("解析：three 后接可数名词的复数 books。", text(choice.getView(), R.id.tv3));
        assertEquals(View.VISIBLE, choice.getView().findViewById(R.id.tv2).getVisibility());

        Fragment words = page(quiz, 1);
        assertEquals("2/3", text(quiz.getWindow().getDecorView(), R.id.title_tv));
        assertEquals("两个苹果", text(words.getView(), R.id.zh_tv));
        // "two apples" needs two different words, so giving "apples" twice marks the first blank
        // wrong and the second right.
        fill(words, "apples", "apples");
        assertEquals("wrong", AppRun.sound(words));
        ViewGroup blanks = words.getView().findViewById(R.id.iflowlayout);
        // Each blank takes its own colour: red for a wrong word, green for a right one.
        assertEquals(quiz.getColor(R.color.truered), ((TextView) blanks.getChildAt(0)).getCurrentTextColor());
        assertEquals(quiz.getColor(R.color.truegreen), ((TextView) blanks.getChildAt(1)).getCurrentTextColor());
        // The given words are stored on the item joined by ^, so they outlive the page's views.
        assertEquals("apples^apples", DataSave.datalistDTO2s.get(1).getLink());

        Fragment spelling = page(quiz, 2);
        assertEquals("根据中文完成句子：她有两只猫。", text(spelling.getView(), R.id.zh_tv));
        fill(spelling, "c", "a", "t", "s");
        assertEquals("right", AppRun.sound(spelling));
        // The spelled answer "cats" is right, and it sets isEnabled on item 2.
        assertTrue(DataSave.datalistDTO2s.get(2).isEnabled());
        page(quiz, 0);
        ViewGroup reopened = page(quiz, 2).getView().findViewById(R.id.iflowlayout);
        // Leaving page 2 and coming back restores the answer. "She has two ___." splits into She,
        // has, two and the blank, so the answer is child 3.
        assertEquals("cats", ((TextView) reopened.getChildAt(3)).getText().toString());
    }

    @Test
    public void theResultNamesTheFirstGapThenScoresSubmitsAndTheListShowsTheScore() throws Exception {
        BankSubListActivity list = sections(AppRun.data(), 0);
        BankExerciseActivity quiz = quiz(list, 0);
        // Only page 0 is answered, so the result button names question 2, the first gap, instead
        // of scoring.
        choose(page(quiz, 0), 1);
        View result = quiz.findViewById(R.id.result_bt);
        result.performClick();
        assertEquals("还有第2题没有完成！", AppRun.toast());

        fill(page(quiz, 1), "apples", "apples");
        fill(page(quiz, 2), "c", "a", "t", "s");
        // The continue panel appears once all three pages are answered.
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.continue_rl).getVisibility());
        result.performClick();
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.ll_main_answer).getVisibility());
        // Two of the three answers are right (page 1 was wrong), which shows as 67.
        assertEquals("67", text(quiz.getWindow().getDecorView(), R.id.score_tv));
        // The quiz is answered within a second, so the time shows zero.
        assertEquals("答题用时：00:00", text(quiz.getWindow().getDecorView(), R.id.time_long_tv));
        GridView grid = quiz.findViewById(R.id.gridView_answer);
        assertEquals(3, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(1, quiz.viewPager.getCurrentItem());
        // Tapping answer cell 1 moves the pager to that page and hides the result panel.
        assertEquals(View.GONE, quiz.findViewById(R.id.ll_main_answer).getVisibility());

        // Finishing the old list makes the reopened list a new activity that loads its scores
        // again.
        list.finish();
        JSONArray wrongUnits = (JSONArray) AppRun.reply(163, api -> api.recordUnit("125"));
        // The wrong answer from page 1 was recorded, so the first record for "125" starts with
        // unit 21.
        assertEquals(21, wrongUnits.optJSONArray(0).optInt(0));
        BankSubListActivity again = AppRun.open(new Intent(quiz, BankSubListActivity.class));
        AppRun.waitFor(() -> again.listview.getAdapter() != null);
        assertEquals("上次得分:67", text(row(again.listview, 0), R.id.tv2));
        View reused = row(again.listview, 0);
        // Binding row 1 into the view made for row 0 leaves it with no background, so a reused
        // view does not keep row 0's look.
        again.listview.getAdapter().getView(1, reused, again.listview);
        assertNull(reused.getBackground());
    }

    @Test
    public void aSentenceWhoseOnlyBreakEndsItStillOpensItsLetters() throws Exception {
        JSONObject data = AppRun.data();
        // The path exercises, "125", first entry, sections[0], questions[2] leads to the spelling
        // question. Here its text ends in a break with nothing after it.
        data.getJSONObject("exercises").getJSONArray("125").getJSONObject(0).getJSONArray("sections").getJSONObject(0)
                .getJSONArray("questions").getJSONObject(2).put("question", "She has two ___.<br>");
        Fragment blanks = page(firstQuiz(data), 2);
        assertTrue(((ViewGroup) blanks.getView().findViewById(R.id.flowlayout)).getChildCount() > 0);
    }

    @Test
    public void aFavouriteGoesToTheFolderAndRedoStartsOver() throws Exception {
        BankExerciseActivity quiz = firstQuiz(AppRun.data());
        page(quiz, 1);
        // With page 1 shown, right_tv adds that question to the favourites. The toast comes after
        // the server's reply, so the test waits for it.
        quiz.findViewById(R.id.right_tv).performClick();
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已加入收藏！", AppRun.toast());
        JSONArray folder = (JSONArray) AppRun.reply(166, api -> api.loadFavoriteUnits("125"));
        // The folder entry's third field carries the unit name.
        assertEquals("名词", folder.optJSONArray(0).optString(2));

        choose(page(quiz, 0), 0);
        // Answering page 0 makes item 0 visible in the static list.
        assertTrue(DataSave.datalistDTO2s.get(0).isVisible());
        quiz.findViewById(R.id.new_bt).performClick();
        // Redo finishes this quiz and starts a new one, which opens on page 1 with item 0 reset:
        // hidden and with no stored answer.
        assertTrue(quiz.isFinishing());
        BankExerciseActivity redo = AppRun.open(AppRun.nextStarted());
        assertEquals("1/3", text(redo.getWindow().getDecorView(), R.id.title_tv));
        assertFalse(DataSave.datalistDTO2s.get(0).isVisible());
        assertNull(DataSave.datalistDTO2s.get(0).getLink());
    }

    @Test
    public void anOldUserGetsFixedIconsItsGroupsAndItsScores() throws Exception {
        // The "old" flag selects the older data path, which shows fixed mipmap icons instead of
        // loaded ones.
        GridView grid = units(AppRun.device("{\"old\": 1}"));
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals(R.mipmap.mingci, shadowOf(((ImageView) first.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
        first.performClick();
        BankSubListActivity list = AppRun.open(AppRun.nextStarted());
        AppRun.waitFor(() -> list.listview.getAdapter() != null);
        // Lets delayed main-thread work run for a second; the list must still be open afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(list.isFinishing());
        // Older section titles carry a "第一节" prefix.
        assertEquals("第一节名词的数(3)", text(row(list.listview, 0), R.id.tv));

        BankExerciseActivity quiz = quiz(list, 1);
        Fragment choice = page(quiz, 0);
        quiz.findViewById(R.id.right_tv).performClick();
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已加入收藏！", AppRun.toast());
        // The toast count is taken before answering, so any error toast from reporting the wrong
        // answer would raise it.
        int toasts = ShadowToast.shownToastCount();
        choose(choice, 1);
        assertEquals("wrong", AppRun.sound(choice));
        // the wrong answer is reported with no screen to answer to: no error shows
        Thread.sleep(1000);
        // The real-time pause lets the report's reply arrive, and idling runs what it posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        quiz.findViewById(R.id.result_bt).performClick();
        // The only answer given was wrong, so the score is 0.
        assertEquals("0", text(quiz.getWindow().getDecorView(), R.id.score_tv));

        list.finish();
        BankSubListActivity again = AppRun.open(new Intent(quiz, BankSubListActivity.class));
        // The older scores fill in after the adapter is set, so the wait also needs row 1's score
        // text to appear.
        AppRun.waitFor(() -> again.listview.getAdapter() != null && text(row(again.listview, 1), R.id.tv2).length() > 0);
        assertEquals("上次得分:0", text(row(again.listview, 1), R.id.tv2));
    }
}
