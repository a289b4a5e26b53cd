/*
 * Tests the app's background tasks and intent services by calling doInBackground and
 * onHandleIntent directly on the test thread. Before each test, startProxy starts a local
 * HttpServer and sets it as the JVM's HTTP proxy, so every plain-HTTP request reaches it. reply
 * sets the status code and body it answers with, and query records the raw query of the last
 * request. Services receive their intents after a Parcel round trip, done by parcelled. Together
 * the tests cover parsing questions from the cloud, saving and reading back questions and places,
 * merging nearest places, and each task's result on failure.
 */
package com.valtebex.mervyn.task;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;
import com.valtebex.mervyn.database_questions.AnswerOption;
import com.valtebex.mervyn.database_questions.OptionValue;
import com.valtebex.mervyn.database_questions.Question;
import com.valtebex.mervyn.tools.ContributionData;
import com.valtebex.mervyn.tools.LocalityData;
import com.valtebex.mervyn.tools.PlaceData;
import com.valtebex.mervyn.tools.PlayerStats;
import com.valtebex.mervyn.tools.SearchBox;
import com.valtebex.mervyn.tools.StatsToolBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.*;

/** The tasks' rules, each request answered by a tiny proxy of this test (code, body). */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {
    /**
     * These are the system properties the JVM's HTTP stack reads for a proxy. startProxy sets only
     * host and port, but all three are saved in before and restored after each test.
     */
    static final String[] PROXY = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
    final String[] before = new String[3];
    final Context ctx = RuntimeEnvironment.getApplication();
    HttpServer proxy;
    /**
     * volatile because the server's handler thread reads code and body and writes query, while the
     * test thread does the reverse.
     */
    volatile int code;
    volatile String body, query;

    @Before
    public void startProxy() throws Exception {
        for (int i = 0; i < 3; i++) before[i] = System.getProperty(PROXY[i]);
        // Port 0 lets the system pick a free port, which is read back when the proxy port is set.
        proxy = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // Every path gets the current code and body, and the request's raw query is kept first for
        // later assertions.
        proxy.createContext("/", ex -> {
            query = ex.getRequestURI().getRawQuery();
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, b.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(b); }
        });
        proxy.start();
        System.setProperty(PROXY[0], "127.0.0.1");
        System.setProperty(PROXY[1], String.valueOf(proxy.getAddress().getPort()));
    }

    @After
    public void restoreProxy() {
        // Properties that were unset before the test are cleared rather than set to null, since
        // System.setProperty rejects a null value.
        proxy.stop(0);
        for (int i = 0; i < 3; i++) {
            if (before[i] == null) System.clearProperty(PROXY[i]); else System.setProperty(PROXY[i], before[i]);
        }
    }

    /**
     * Swapping single quotes for double lets JSON be written inside Java strings without escapes,
     * so no reply body can hold a literal single quote.
     */
    void reply(int code, String body) { this.code = code; this.body = body.replace('\'', '"'); }

    /** As Android hands an Intent to a service: through a Parcel. */
    static Intent parcelled(Intent intent) {
        // The parcel is rewound to position 0 before reading. The copy's extras class loader is
        // set to the test's, so the app's Parcelable extras can be rebuilt from it.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        copy.setExtrasClassLoader(TaskRulesTest.class.getClassLoader());
        return copy;
    }

    /**
     * The id-in-database extra is what lets a later save of a place with a known id update its row
     * rather than add one.
     */
    void save(LocalityData place) {
        SaveOrUpdateLocalityDataIntentService s = Robolectric.buildService(SaveOrUpdateLocalityDataIntentService.class).create().get();
        s.onHandleIntent(parcelled(new Intent()
                .putExtra("com.valtebex.mervyn.localityIdInDatatabase", place.getIdInDatabase())
                .putExtra("com.valtebex.mervyn.localityToSendUsingParcelFormat", place)));
    }

    /**
     * TreeMap orders the entries by the OptionValue enum, so toString gives a stable text such as
     * {A=Akwa, B=Bali, D=Deido}.
     */
    static Map<OptionValue, String> answers(Question q) {
        Map<OptionValue, String> m = new TreeMap<>();
        for (AnswerOption a : q.getAnswers()) m.put(a.getOption(), a.getValue());
        return m;
    }

    @Test
    public void cloudReplyKeepsWholeQuestionsAndAnswersWithValues() {
        // Option letters are read without regard to case ('a' becomes A). The option whose value
        // is empty is dropped from question 7, and question 9's empty info comes back null.
        reply(200, "{'status':'success','data':{'size':42,'questions':["
                + "{'id':7,'question_value':'Q7','answer_option':'B','info':'I7','answers':[{'option':'a','value':'Akwa'},"
                + "{'option':'B','value':'Bali'},{'option':'c','value':''},{'option':'d','value':'Deido'}]},"
                + "{'id':8,'question_value':'Q8','answer_option':'a','answers':[{'option':'a','value':'x'},{'option':'b','value':'y'}]},"
                + "{'id':9,'question_value':'Q9','answer_option':'d','info':'','answers':[{'option':'d','value':'z'}]}]}}");
        QuestionLoadingTask task = new QuestionLoadingTask();
        List<Question> questions = task.doInBackground("cloud", Arrays.asList(7, 8, 9));

        // The ids are sent as id1 to id5, and missing ones are padded with -1: three ids give
        // id4=-1 and id5=-1. The reply's size, 42, is stored in numberOfQuestionsInCloudLoaded.
        assertTrue(query, query.contains("&id1=7&id2=8&id3=9&id4=-1&id5=-1"));
        assertEquals(42, task.numberOfQuestionsInCloudLoaded);
        assertEquals(2, questions.size()); // 8 lacks its info
        Question q7 = questions.get(0), q9 = questions.get(1);
        assertEquals(7, q7.getQuestion_id());
        assertEquals(OptionValue.B, q7.getGoodOption());
        assertEquals("I7", q7.getInfo());
        assertEquals("{A=Akwa, B=Bali, D=Deido}", answers(q7).toString());
        assertEquals(9, q9.getQuestion_id());
        assertEquals(OptionValue.D, q9.getGoodOption());
        assertNull(q9.getInfo());
    }

    @Test
    public void savedQuestionsComeBackOfflineAndAreCountedUnderTheBddKey() {
        // Before anything is saved, both counts read 5.
        StatsToolBox stats = new StatsToolBox(ctx.getSharedPreferences(StatsToolBox.PreferenceName, Context.MODE_PRIVATE));
        assertEquals(5, stats.loadNumberOfAvailableQuestionOnBddOnSharedPreference());
        assertEquals(5, stats.loadNumberOfAvailableQuestionOnCloudOnSharedPreference());
        Question q2 = new Question(2, new ArrayList<>(Arrays.asList(new AnswerOption("Bonanjo", OptionValue.B),
                new AnswerOption("Akwa", OptionValue.A), new AnswerOption("Deido", OptionValue.D))), OptionValue.D, "Q2", "I2");
        // Question 1 says "a" is right, yet the row read back for id 1 has option B and four
        // answers. So the row already stored under id 1 is kept, and this duplicate is not saved.
        Question again1 = new Question(1, "Q1 again", "a", "b", "c", "d", "a");
        // Options c and d are null and empty, so only A and B are stored; with no info given, the
        // info comes back null.
        Question q3 = new Question(3, "Q3", "x", "y", null, "", "b");
        QuestionSavingIntentService service = Robolectric.buildService(QuestionSavingIntentService.class).create().get();
        service.onHandleIntent(parcelled(new Intent().putParcelableArrayListExtra(
                "com.valtebex.mervyn.questionsToSendUsingParcelFormat", new ArrayList<>(Arrays.asList(q2, again1, q3)))));

        assertEquals(3, stats.loadNumberOfAvailableQuestionOnBddOnSharedPreference()); // the first one, 2 and 3
        assertEquals(5, stats.loadNumberOfAvailableQuestionOnCloudOnSharedPreference());
        // Writing the cloud count leaves the count under the bdd key at 3.
        stats.saveNumberOfAvailableQuestionOnCloudOnSharedPreference(9);
        assertEquals(3, stats.loadNumberOfAvailableQuestionOnBddOnSharedPreference());

        List<Question> back = new QuestionLoadingTask().doInBackground("bdd", new ArrayList<Integer>(), ctx);
        assertEquals(3, back.size());
        Question first = back.get(0), b2 = back.get(1), b3 = back.get(2);
        assertEquals(1, first.getQuestion_id());
        assertEquals(OptionValue.B, first.getGoodOption());
        assertEquals(4, first.getAnswers().size());
        assertEquals("{A=Akwa, B=Bonanjo, D=Deido}", answers(b2).toString());
        assertEquals(OptionValue.D, b2.getGoodOption());
        assertEquals("I2", b2.getInfo());
        assertEquals("{A=x, B=y}", answers(b3).toString());
        assertEquals(OptionValue.B, b3.getGoodOption());
        assertNull(b3.getInfo());
    }

    @Test
    public void savedPlacesComeBackWithOrWithoutInfoAndUpdateKeepsTheRow() {
        // A plain LocalityData and a ContributionData with empty info both come back as
        // LocalityData; only a non-empty info comes back as ContributionData. Rows return in save
        // order.
        save(new LocalityData("Akwa", "Pagode", new GeoPoint(4.05, 9.69)));
        save(new ContributionData("Bonanjo", "Marché", "ouvert", new GeoPoint(4.04, 9.68)));
        save(new ContributionData("Deido", "Rond-point", "", new GeoPoint(4.06, 9.70)));
        List<LocalityData> rows = new LocalitiesLoadingTask().doInBackground("bdd", ctx);
        assertEquals(3, rows.size());
        assertEquals(LocalityData.class, rows.get(0).getClass());
        assertEquals("ouvert", ((ContributionData) rows.get(1)).getInfo());
        assertEquals(LocalityData.class, rows.get(2).getClass());

        // Saving again with the same idInDatabase rewrites that row, so there are still 3 rows,
        // the id is the same, and the new locality and info are stored.
        ContributionData marche = (ContributionData) rows.get(1);
        int id = marche.getIdInDatabase();
        marche.setLocality("Marché central");
        save(new ContributionData(marche, "fermé"));
        rows = new LocalitiesLoadingTask().doInBackground("bdd", ctx);
        assertEquals(3, rows.size());
        ContributionData updated = (ContributionData) rows.get(1);
        assertEquals(id, updated.getIdInDatabase());
        assertEquals("Marché central", updated.getLocality());
        assertEquals("fermé", updated.getInfo());
    }

    /**
     * The position is a JSON object stored as a string. The whole list is also sent as a string
     * inside data, which is itself a string in the reply.
     */
    static JSONObject place(int id, String locality, String info, double lat, double lon) throws Exception {
        return new JSONObject().put("place_id", id).put("neighborhood", "Bonanjo").put("locality", locality).put("info", info)
                .put("position", new JSONObject().put("latitude", lat).put("longitude", lon).toString());
    }

    @Test
    public void nearestPlacesAreTheSavedOnesInTheBoxThenTheServersWithoutDuplicates() throws Exception {
        // Pagode is saved twice at the same point. Nord lies 0.25 degrees north and Est 0.2
        // degrees east of the centre of the search box.
        save(new LocalityData("Akwa", "Pagode", new GeoPoint(4.05, 9.70)));
        save(new LocalityData("Akwa", "Pagode", new GeoPoint(4.05, 9.70)));
        save(new LocalityData("Akwa", "Nord", new GeoPoint(4.30, 9.70)));
        save(new LocalityData("Akwa", "Est", new GeoPoint(4.05, 9.90)));
        String list = new JSONArray().put(place(11, "Marché", "ouvert", 4.04, 9.69))
                .put(place(12, "Marché", "autre", 4.04, 9.69)).put(place(13, "Poste", "", 4.03, 9.71)).toString();
        reply(200, new JSONObject().put("data", new JSONObject().put("placelist", list).toString()).toString());

        // The expected result is Pagode once, taken from the database with its row id, then server
        // place 11. Place 12 repeats 11's locality and position and is dropped, and place 13
        // follows. With an empty mode and no box, the result is null.
        List<PlaceData> places = new NearestPlacesLoadingTask().doInBackground("cloud", new SearchBox(new GeoPoint(4.05, 9.70), 5), ctx);
        assertEquals(3, places.size());
        PlaceData saved = places.get(0), marche = places.get(1), poste = places.get(2);
        assertEquals("Pagode", saved.getLocality());
        assertEquals(LocalitiesLoadingTask.retrieveAllLocalitiesFromDatabase(ctx).get(0).getIdInDatabase(), saved.getPlace_id());
        assertEquals(11, marche.getPlace_id());
        assertEquals("ouvert", marche.getInfo());
        assertEquals(new GeoPoint(4.04, 9.69), marche.getPosition());
        assertEquals(13, poste.getPlace_id());
        assertNull(new NearestPlacesLoadingTask().doInBackground("", null, ctx));
    }

    @Test
    public void everyTaskReadsAFailureReplyGarbageOrNoNetworkAsFailure() {
        // This single saved place is what the nearest-places task still returns when the server
        // part fails.
        save(new LocalityData("Akwa", "Pagode", new GeoPoint(4.05, 9.70)));
        String failure = "{'status':'failure','message':'down','data':null}";
        // The cases are an HTTP 500 with a failure body, a 200 with a failure body, a 200 with
        // non-JSON text, and no server at all.
        Object[][] cases = {{500, failure}, {200, failure}, {200, "<html>not json"}, {0, null}};
        for (Object[] c : cases) {
            String what = c[0] + " " + c[1];
            if (c[1] != null) reply((Integer) c[0], (String) c[1]); else proxy.stop(0); // no network: the proxy port refuses
            QuestionLoadingTask questions = new QuestionLoadingTask();
            // Each task keeps its fallback in every case. Questions come back empty with the count
            // left at 5, nearest places hold only the saved one, sending returns false, the rank
            // task returns the same object with its rank left at 4, and the other lists are empty.
            assertEquals(what, Collections.emptyList(), questions.doInBackground("cloud", Arrays.asList(1, 2, 3, 4, 5)));
            assertEquals(what, 5, questions.numberOfQuestionsInCloudLoaded);
            List<PlaceData> nearest = new NearestPlacesLoadingTask().doInBackground("cloud", new SearchBox(new GeoPoint(4.05, 9.70), 5), ctx);
            assertEquals(what, 1, nearest.size());
            assertEquals(what, Collections.emptyList(), new LocalitiesLoadingTask().doInBackground("cloud", "Akwa"));
            assertFalse(what, new ContributionSendingTask().doInBackground(new ContributionData("Akwa", "Pagode", "", new GeoPoint(4.05, 9.70))));
            PlayerStats me = new PlayerStats("id-1", "Ewane", 4, 2, 7);
            assertFalse(what, new PlayerStatsSendingTask().doInBackground(me));
            assertSame(what, me, new RankLoadingTask().doInBackground(me));
            assertEquals(what, 4, me.getValue_rank());
            assertEquals(what, Collections.emptyList(), new TopScoresLoadingTask().doInBackground());
        }
    }
}
