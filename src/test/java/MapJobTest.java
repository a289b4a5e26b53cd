// The map and contribute job, from the main menu, as a person would do it.
import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.valtebex.mervyn.doualaplacesquizz.MainActivity;
import com.valtebex.mervyn.doualaplacesquizz.R;
import com.valtebex.mervyn.task.LocalitiesLoadingTask;
import com.valtebex.mervyn.tools.LocalityData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the activity under Robolectric, so the map, toasts, permissions and main looper all run
 * inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobTest {

    @Test
    public void contributeAPointThenEditItAndFollowTheLocation() throws Exception {
        Host.startServer();
        // Somebody else's place, known only to the web service.
        get("add_contribution&neighborhood=Bonanjo&locality=Pagode&info=Palais&latitude=4.040&longitude=9.735&timestamp=20260101");
        // Granted up front, so the location-following steps at the end run without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = openMap();
        MapView map = activity.findViewById(R.id.map);
        // The map must open at a fixed starting center, checked to within a thousandth of a degree
        // by assertNear.
        assertNear(4.0427, 9.7383, map.getMapCenter());

        // Tapping an empty spot first shows its coordinates, so the first text on screen starts
        // with the tapped latitude.
        Host.tapMap(activity, 4.045, 9.745);
        assertTrue(Host.texts(activity).get(0).startsWith("4.045"));
        Host.tap(activity, "Ajouter un lieu");
        Host.type(activity, "Quartier", "Akwa");
        // A send with only the neighborhood filled must be refused with a toast; the second send,
        // with both fields filled, must succeed and return to the map.
        Host.tap(activity, "Envoyer");
        assertEquals("Renseignez le quartier et le lieu", ShadowToast.getTextOfLatestToast());
        Host.type(activity, "Lieu", "Marché central");
        Host.tap(activity, "Envoyer");
        assertEquals("Données envoyées avec succès", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.map).isShown());
        // The contribution must land in two places: as a single local row at the tapped point, and
        // on the web service, where it is found by its neighborhood.
        List<LocalityData> saved = LocalitiesLoadingTask.retrieveAllLocalitiesFromDatabase(activity);
        assertEquals(1, saved.size());
        assertEquals("Marché central", saved.get(0).getLocality());
        assertNear(4.045, 9.745, saved.get(0).getPosition());
        assertTrue(get("by_neighborhood&neighborhood=Akwa").contains("Marché central"));

        // Icons stand just north of their places.
        Host.tap(activity, "Lieux proches");
        // The tapped latitudes sit 0.0003 above the places' own 4.040 and 4.045, so each tap lands
        // on that place's icon.
        Host.tapMap(activity, 4.0403, 9.735);
        assertTrue(Host.texts(activity).containsAll(Arrays.asList("Pagode", "Bonanjo", "Palais")));
        Host.tapMap(activity, 4.0453, 9.745);
        assertTrue(Host.texts(activity).containsAll(Arrays.asList("Marché central", "Akwa")));
        Host.tap(activity, "Ajouter un lieu");
        // Adding from a known place opens the form already filled with its neighborhood and
        // locality, followed by the info field and the send button.
        assertEquals(Arrays.asList("Akwa", "Marché central", "[Info]", "Envoyer"), Host.texts(activity).subList(0, 4));

        // Back returns to the map screen, and the MapView is looked up again afterwards because
        // the view may have been rebuilt.
        activity.onBackPressed();
        Host.settle();
        map = activity.findViewById(R.id.map);
        Host.tap(activity, "Suivi de position");
        Host.locate(activity, 4.06, 9.76);
        // Two simulated seconds let the location update reach the map before its center is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNear(4.06, 9.76, map.getMapCenter());
    }

    /** A second tap while the places load starts nothing, and the spinner still goes when they come. */
    @Test
    public void nearestPlacesTappedTwiceWhileLoading() throws Exception {
        // The two clicks run back to back without settling, so the second one lands while the
        // first load is still running.
        Host.startServer();
        MainActivity activity = openMap();
        View button = activity.findViewById(R.id.fab_get_places);
        button.performClick();
        button.performClick();
        Host.settle();
        assertFalse(activity.findViewById(R.id.progressBar_map).isShown());
    }

    /** A contribute screen left while it sends ends quietly; a map asked for over it shows its places. */
    @Test
    public void contributeScreenLeftWhileSendingThenMapAskedOverIt() throws Exception {
        Host.startServer();
        MainActivity activity = openMap();
        Host.tapMap(activity, 4.045, 9.745);
        Host.tap(activity, "Ajouter un lieu");
        Host.type(activity, "Quartier", "Akwa");
        Host.type(activity, "Lieu", "Marché central");
        // Replies stay held until release, so back is pressed while the send is still pending.
        Host.hold();
        Host.tap(activity, "Envoyer");
        activity.onBackPressed();
        Host.release();
        assertTrue(activity.findViewById(R.id.map).isShown());

        Host.tapMap(activity, 4.045, 9.745);
        Host.tap(activity, "Ajouter un lieu");
        // goToMap is called while the contribute form is on top; the map fragment it opens must
        // carry the given locality in its arguments.
        activity.goToMap(Collections.singletonList(new LocalityData("Deido", "Pont du Wouri", new GeoPoint(4.061, 9.711))));
        Host.settle();
        assertTrue(activity.findViewById(R.id.map).isShown());
        List<LocalityData> shown = activity.getSupportFragmentManager().findFragmentByTag("MapExplorationFragment")
                .getArguments().getParcelableArrayList("LocalitiesToSend");
        assertEquals("Pont du Wouri", shown.get(0).getLocality());
    }

    /**
     * Walks through the introduction and then taps the menu button that opens the map, in that
     * order.
     */
    static MainActivity openMap() {
        MainActivity activity = Host.launch().get();
        for (String step : new String[]{"Suivant", "Suivant", "Commencer", "Contribuer"}) {
            Host.tap(activity, step);
        }
        return activity;
    }

    /**
     * The tolerance is 1e-3 degrees: for example, a center at 4.0431 passes against 4.0427, while
     * 4.0440 fails.
     */
    static void assertNear(double latitude, double longitude, IGeoPoint point) {
        assertEquals(latitude, point.getLatitude(), 1e-3);
        assertEquals(longitude, point.getLongitude(), 1e-3);
    }

    /**
     * Calls the places web service directly and returns the raw response body; the method string
     * carries its own extra query parameters after method=.
     */
    static String get(String method) throws Exception {
        String url = "http://places-server.example/douala_places.php?format=json&method=" + method;
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }
}
