/*
 * Tests the score screen under Robolectric against a running score server, which the test also
 * queries directly through ask. The first test seeds a rival with a high score, then plays two
 * games, each answered right once by answerRight. It then checks the local stats, the rank the
 * server reports, a name kept across a relaunch, the order of the top-score list and the offline
 * fallback after Host.stopServer. The second test pauses and resumes a game, then checks that its
 * answer is counted once.
 */
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtebex.mervyn.doualaplacesquizz.MainActivity;
import com.valtebex.mervyn.doualaplacesquizz.R;
import com.valtebex.mervyn.parameters.Installation;
import com.valtebex.mervyn.tools.PlayerStats;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScoreJobTest {

    /** After games the score screen shows their stats, keeps the name, shows the stand-in's rank and top scores. */
    @Test
    public void scoreScreenAfterAGame() throws Exception {
        Host.startServer();
        // The nanoTime suffix gives each run a rival name that no earlier entry on the server
        // shares; its score of 1000000 makes it expect the first row of the top list.
        String rival = "Rival" + System.nanoTime();
        ask("add_rank&id=" + rival + "&name=" + rival + "&score=1000000&timestamp=20240101");
        ActivityController<MainActivity> app = Host.launch();
        for (String step : new String[]{"Suivant", "Suivant", "Commencer"}) Host.tap(app.get(), step);
        // Each game gets one right answer and is then left with a back press. Two games give 2
        // right answers, but a longest sequence of only 1.
        for (int game = 0; game < 2; game++) {
            Host.tap(app.get(), "Jouer");
            answerRight(app.get());
            app.get().onBackPressed();
            Host.settle();
        }

        Host.tap(app.get(), "Score");
        assertEquals("2", text(app.get(), R.id.stat_value_counter_right_question));
        assertEquals("1", text(app.get(), R.id.stat_value_longuest_sequence));
        String me = Installation.id(app.get());
        // The expected rank is whatever the server returns for this installation's id; + "" turns
        // it into the text shown on screen.
        assertEquals(ask("get_rank&id=" + me).getJSONObject("data").getInt("rank") + "", text(app.get(), R.id.stat_value_rank));
        ((EditText) app.get().findViewById(R.id.user_name_value)).setText("Ada");
        app.get().onBackPressed();
        Host.settle();

        Host.tap(app.get(), "Score");
        assertEquals("Ada", text(app.get(), R.id.user_name_value));
        ListView list = app.get().findViewById(R.id.top_rank_listView);
        ListAdapter rows = list.getAdapter();
        View first = rows.getView(0, null, list);
        assertEquals(rival, ((TextView) first.findViewById(R.id.player_name_value)).getText().toString());
        assertEquals("1000000", ((TextView) first.findViewById(R.id.player_score_value)).getText().toString());
        boolean ada = false;
        // Besides finding Ada's row, the loop checks that each row's longest sequence is no
        // greater than the one above it, so the list runs in descending order of that value.
        for (int i = 0; i < rows.getCount(); i++) {
            PlayerStats row = (PlayerStats) rows.getItem(i);
            ada |= row.getName().equals("Ada") && row.getValue_longuest_sequence() == 1;
            if (i > 0) assertTrue(((PlayerStats) rows.getItem(i - 1)).getValue_longuest_sequence() >= row.getValue_longuest_sequence());
        }
        assertTrue(ada);

        // Destroying and relaunching the activity shows the name survives beyond one activity
        // instance.
        app.pause().stop().destroy();
        app = Host.launch();
        Host.tap(app.get(), "Score");
        assertEquals("Ada", text(app.get(), R.id.user_name_value));

        // With the server down, the right-answer count still reads "2" from local data. The top
        // list falls back to one row holding the placeholder string rather than a PlayerStats.
        Host.stopServer();
        app.get().onBackPressed();
        Host.settle();
        Host.tap(app.get(), "Score");
        assertEquals("2", text(app.get(), R.id.stat_value_counter_right_question));
        list = app.get().findViewById(R.id.top_rank_listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Aucun score disponible pour le moment", list.getAdapter().getItem(0));
    }

    /** A game the phone stops and starts again (home, then back to the app) counts its answers once. */
    @Test
    public void aGameStoppedTwiceCountsItsRightAnswersOnce() throws Exception {
        Host.startServer();
        ActivityController<MainActivity> app = Host.launch();
        for (String step : new String[]{"Suivant", "Suivant", "Commencer", "Jouer"}) Host.tap(app.get(), step);
        answerRight(app.get());
        // pause/stop then restart/start/resume is what a trip to the home screen and back does;
        // the single right answer must still read "1".
        app.pause().stop();
        app.restart().start().resume();
        Host.settle();
        app.get().onBackPressed();
        Host.settle();
        Host.tap(app.get(), "Score");
        assertEquals("1", text(app.get(), R.id.stat_value_counter_right_question));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The query carries the method name followed by its own & parameters, and format=json asks for
     * a JSON reply. A body that is not JSON makes the JSONObject constructor throw, and the try
     * block closes the response either way.
     */
    static JSONObject ask(String query) throws Exception {
        Request request = new Request.Builder()
                .url("http://scores-server.example/douala_places.php?format=json&method=" + query).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Taps the right option of the question on screen, as told by the stand-in's question file. */
    static void answerRight(Activity activity) throws Exception {
        // served maps a question's text to an array whose element 1 is the label tapped as the
        // right option. The first visible text that is a key wins; if none matches, the error
        // lists what was on screen.
        Map<String, String[]> served = Host.servedQuestions();
        for (String shown : Host.texts(activity)) {
            if (served.containsKey(shown)) {
                Host.tap(activity, served.get(shown)[1]);
                return;
            }
        }
        throw new AssertionError("No question on " + Host.texts(activity));
    }
}
