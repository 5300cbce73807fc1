/*
 * Opens one page of each older exercise type on its own. Each fragment is loaded with a
 * one-question list before it is added to a bare AppCompatActivity. Its views are then checked.
 * Choice pages take an Item, while words and spelling pages take a BookInfo.Chapter whose title,
 * path and url hold the type, question and answer. The second test checks that both spelling page
 * classes fill only the blank that has an answer when the sentence has more blanks than answer
 * words.
 */
package com.brineria.czyyyft.bank;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brineria.czyyyft.R;
import com.brineria.czyyyft.ctk.FragmentCtkExerciseType2;
import com.brineria.czyyyft.ctk.FragmentCtkExerciseType5;
import com.brineria.czyyyft.scj.FragmentScjExerciseType5;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.book.model.BookInfo;
import app.exercise.fillblank2.Catalog.Section.Group.Item;

/**
 * The older exercise pages: nothing starts them, so one page of each type is opened on a question
 * of its type in a plain activity.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderPagesTest {

    private static View open(Fragment page) {
        // Each page gets a new host, so pages opened in one test do not share an activity.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the page at once, so getView is non-null on return.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page.getView();
    }

    private static BookInfo.Chapter chapter(String type, String question, String answer) {
        BookInfo.Chapter chapter = new BookInfo.Chapter();
        chapter.setTitle(type);
        chapter.setPath(question);
        chapter.setUrl(answer);
        chapter.setIntro("");
        chapter.setState("");
        return chapter;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void eachPageTypeOpensOnItsQuestion() {
        Item choice = new Item();
        choice.setTagValue("1");
        // The title holds the English sentence and its translation joined by ^; only the part
        // before ^ goes into tv1.
        choice.setTitle("There are three ___ on the desk.^桌上有三本书。");
        // The options are separated by \r\n, giving two options: "book" and "books".
        choice.setUrl("book\r\nbooks");
        choice.setType("1");
        ArrayList<Item> bank = new ArrayList<>();
        bank.add(choice);
        FragmentExerciseType1 first = new FragmentExerciseType1();
        // The page is loaded before it is added, so its views are built from this question.
        first.load(bank, 0, 1);
        View page = open(first);
        assertEquals("There are three ___ on the desk.", text(page, R.id.tv1));
        assertEquals(2, ((ListView) page.findViewById(R.id.listview)).getAdapter().getCount());

        ArrayList<BookInfo.Chapter> words = new ArrayList<>();
        // The answer "two^apples" splits on ^ into two words, so the sentence row gets two blanks.
        words.add(chapter("2", "两个苹果", "two^apples"));
        FragmentCtkExerciseType2 second = new FragmentCtkExerciseType2();
        second.load(words, 0, 1);
        page = open(second);
        assertEquals("两个苹果", text(page, R.id.zh_tv));
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.iflowlayout)).getChildCount());

        ArrayList<BookInfo.Chapter> spelling = new ArrayList<>();
        // The question splits at <br>: the Chinese line goes to zh_tv, and the English sentence is
        // cut into five pieces, starting with "She".
        spelling.add(chapter("5", "她有两只猫。<br>She has two ________.", "cats"));
        FragmentScjExerciseType5 fifth = new FragmentScjExerciseType5();
        fifth.load(spelling, 0, 1);
        page = open(fifth);
        assertEquals("她有两只猫。", text(page, R.id.zh_tv));
        ViewGroup sentence = page.findViewById(R.id.iflowlayout);
        assertEquals("She", ((TextView) sentence.getChildAt(0)).getText().toString());
        assertEquals(5, sentence.getChildCount());
    }

    @Test
    public void aSpellingWithMoreBlanksThanWordsFillsOnlyTheAnsweredBlank() {
        String question = "她有两只猫和一只狗。<br>She has two ________ and a ________.";
        ArrayList<BookInfo.Chapter> scjSpelling = new ArrayList<>(), ctkSpelling = new ArrayList<>();
        scjSpelling.add(chapter("5", question, "cats"));
        ctkSpelling.add(chapter("5", question, "cats"));
        FragmentScjExerciseType5 scj = new FragmentScjExerciseType5();
        scj.load(scjSpelling, 0, 1);
        FragmentCtkExerciseType5 ctk = new FragmentCtkExerciseType5();
        ctk.load(ctkSpelling, 0, 1);
        for (Fragment fifth : new Fragment[] {scj, ctk}) {
            View page = open(fifth);
            ViewGroup letters = page.findViewById(R.id.flowlayout), sentence = page.findViewById(R.id.iflowlayout);
            // Taps the first letter card five times, one tap more than the four letters of "cats".
            for (int tap = 0; tap < 5; tap++) {
                letters.getChildAt(0).performClick();
            }
            // The pieces run She, has, two, blank, and, a, blank, so the answered blank is child 3
            // and holds at most four letters, while the second blank at child 6 stays empty.
            assertEquals(4, ((TextView) sentence.getChildAt(3)).getText().length());
            assertEquals("", ((TextView) sentence.getChildAt(6)).getText().toString());
        }
    }
}
