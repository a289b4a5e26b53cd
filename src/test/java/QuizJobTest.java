/*
 * End-to-end quiz tests under Robolectric. Each test launches MainActivity through Host, walks the
 * introduction, taps Jouer, then drives the game by tapping visible texts and advancing the main
 * looper's clock. Questions on screen are looked up in served, which maps a question's text to its
 * id, right answer, a wrong answer and info. This tells a test which answer to tap and which info
 * to expect. Helpers read text views, the pager's question order and the questions table of
 * FeedQuestions.db; the first test also compares that table with the stored count of available
 * questions.
 */
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.valtebex.mervyn.database_questions.FeedQuestionsHelper;
import com.valtebex.mervyn.database_questions.Question;
import com.valtebex.mervyn.doualaplacesquizz.MainActivity;
import com.valtebex.mervyn.doualaplacesquizz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quiz job: play from the web service, then offline from FeedQuestions.db. */
@RunWith(RobolectricTestRunner.class)
public class QuizJobTest {
    /** Question text to {id, right answer, a wrong answer, info}, from the stand-in's file. */
    Map<String, String[]> served;

    @Test
    public void playsOnlineThenOfflineFromSavedQuestions() throws Exception {
        served = Host.servedQuestions();
        Host.startServer();
        MainActivity app = Host.launch().get();
        for (String step : new String[] {"Suivant", "Suivant", "Commencer", "Jouer"}) {
            Host.tap(app, step);
        }
        List<String> seen = new ArrayList<>();
        // A game starts with 10 lives.
        assertEquals("10", value(app, R.id.remaining_life_value));
        // After ten simulated seconds the timer must read more than 45 and at most 50, which shows
        // that it counts down with the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.settle();
        int left = Integer.parseInt(value(app, R.id.timer_value));
        assertTrue("timer " + left, left > 45 && left <= 50);

        String[] question = shown(app, seen);
        // question[1] is the right answer, so the sequence rises to 1. question[2], used below, is
        // wrong: it resets the sequence to 0 and takes the lives from 10 to 9.
        Host.tap(app, question[1]);
        assertEquals("1", value(app, R.id.sequence_value));
        checkInfo(app, question);
        Host.tap(app, "Suivant");

        question = shown(app, seen);
        Host.tap(app, question[2]);
        assertEquals("0", value(app, R.id.sequence_value));
        assertEquals("9", value(app, R.id.remaining_life_value));
        checkInfo(app, question);
        Host.tap(app, "Suivant");

        shown(app, seen);
        // Skipping costs a life as well, so 9 becomes 8.
        Host.tap(app, "Passer");
        assertEquals("8", value(app, R.id.remaining_life_value));

        // The timer's end costs a life; the question then takes no answer.
        question = shown(app, seen);
        // A full simulated minute takes the lives from 8 to 7; the tap on the right answer that
        // follows must change neither the sequence nor the lives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Host.settle();
        assertEquals("7", value(app, R.id.remaining_life_value));
        Host.tap(app, question[1]);
        assertEquals("0", value(app, R.id.sequence_value));
        assertEquals("7", value(app, R.id.remaining_life_value));
        checkInfo(app, question);
        // Swiping back from the next question to an answered one stops the next one's timer.
        Host.tap(app, "Suivant");
        ((ViewPager) app.findViewById(R.id.questions_viewPager)).setCurrentItem(3);
        // Index 3 is the fourth page, the question that timed out. Another minute spent there must
        // leave the lives at 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Host.settle();
        assertEquals("7", value(app, R.id.remaining_life_value));

        // Loaded questions are saved (id 1 is taken by the question the database starts with).
        List<String> saved = savedQuestions(app);
        for (String text : seen) {
            // A question whose served id is 1 is accepted even when its text is not in the table.
            assertTrue(text, saved.contains(text) || served.get(text)[0].equals("1"));
        }
        // The stored count of available questions must equal the table's row count; the default of
        // -1 makes a missing key fail the check.
        assertEquals(saved.size(), app.getSharedPreferences("stats", 0)
                .getInt("com.valtebex.mervyn.numberOfAvailableQuestionsInBdd", -1));

        // With the server down, a new game must offer the offline mode. Saying yes plays from
        // saved questions, with lives back at 10.
        Host.stopServer();
        app.onBackPressed();
        Host.settle();
        Host.tap(app, "Jouer");
        assertTrue(Host.texts(app).contains(app.getString(R.string.play_on_offline_mode)));
        Host.tap(app, "Oui");
        List<String> texts = Host.texts(app);
        // retainAll keeps only the screen texts that are saved question texts; a page shows one
        // question, so exactly one must remain.
        texts.retainAll(saved);
        assertEquals(1, texts.size());
        assertEquals("10", value(app, R.id.remaining_life_value));
    }

    /** A pack on its way is asked for once, and a game left while one loads ends quietly. */
    @Test
    public void packsOnTheirWay() throws Exception {
        Host.startServer();
        MainActivity app = Host.launch().get();
        for (String step : new String[] {"Suivant", "Suivant", "Commencer", "Jouer", "Passer", "Passer", "Passer"}) {
            Host.tap(app, step);
        }
        Host.hold();
        // The fourth skip is tapped while replies are held, and the pager is then moved twice.
        // After the release the page count must be 10, so the pending pack is added only once.
        Host.tap(app, "Passer");
        ViewPager pager = app.findViewById(R.id.questions_viewPager);
        pager.setCurrentItem(3);
        pager.setCurrentItem(4);
        Host.release();
        assertEquals(10, pager.getAdapter().getCount());

        app.onBackPressed();
        Host.settle();
        // A new game is left with back while its first load is held; after the release, the menu
        // with its Jouer button must still be on screen.
        Host.hold();
        Host.tap(app, "Jouer");
        app.onBackPressed();
        Host.release();
        assertTrue(Host.texts(app).contains("Jouer"));
    }

    /** Turning the phone after an answer keeps the questions' order and leaves the next one its whole minute. */
    @Test
    public void turnedAfterAnAnswer() throws Exception {
        Host.startServer();
        ActivityController<MainActivity> app = Host.launch();
        for (String step : new String[] {"Suivant", "Suivant", "Commencer", "Jouer"}) {
            Host.tap(app.get(), step);
        }
        ScoreJobTest.answerRight(app.get());
        List<String> order = order(app.get());
        // recreate rebuilds the activity as a rotation would, and Host.shown is pointed at the new
        // instance.
        Host.shown = app.recreate().get();
        Host.settle();
        // The rebuilt pager must keep the same question order.
        assertEquals(order, order(app.get()));
        Host.tap(app.get(), "Suivant");
        // Neither the turn nor the move to the next question may cost a life.
        assertEquals("10", value(app.get(), R.id.remaining_life_value));
    }

    static List<String> order(Activity app) {
        // getItem builds a new fragment for each position, so its arguments give the question
        // order without touching the pages on screen. The key must equal the one
        // QuestionFragment.newInstance uses.
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) app.findViewById(R.id.questions_viewPager)).getAdapter();
        List<String> order = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) {
            Question question = pages.getItem(i).getArguments().getParcelable("com.valtebex.mervyn.questionToSendUsingParcelFormat");
            order.add(question.getValue());
        }
        return order;
    }

    void checkInfo(Activity app, String[] question) {
        // An empty info text means the Info button must be absent; otherwise its dialog must show
        // the text and is then closed with OK.
        boolean hasInfo = !question[3].isEmpty();
        assertEquals(hasInfo, Host.find(Host.front(app), "Info") != null);
        if (hasInfo) {
            Host.tap(app, "Info");
            assertTrue(Host.texts(app).contains(question[3]));
            Host.tap(app, "OK");
        }
    }

    String[] shown(Activity app, List<String> seen) {
        // The first screen text that is a known question text is taken as the question shown, and
        // it is recorded in seen.
        for (String text : Host.texts(app)) {
            if (served.containsKey(text)) {
                seen.add(text);
                return served.get(text);
            }
        }
        throw new AssertionError("No question shown: " + Host.texts(app));
    }

    static String value(Activity app, int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    static List<String> savedQuestions(Activity app) {
        List<String> texts = new ArrayList<>();
        // Reads question_value from every row of the questions table; try-with-resources closes
        // the cursor before the database is closed.
        SQLiteDatabase db = new FeedQuestionsHelper(app).getReadableDatabase();
        try (Cursor cursor = db.query("questions", new String[] {"question_value"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                texts.add(cursor.getString(0));
            }
        }
        db.close();
        return texts;
    }
}
