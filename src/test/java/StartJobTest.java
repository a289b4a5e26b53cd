/*
 * Checks app start-up under Robolectric. Onboarding runs only on the first launch, and a relaunch
 * goes straight to the main menu with the same installation id. Each menu entry opens the fragment
 * with the expected tag, and back returns to MainMenuFragment. The "Suivi de position" option
 * explains why it needs location, requests ACCESS_FINE_LOCATION with the app's request code, and
 * once that is granted, centres the map on a reported fix.
 */
import android.Manifest;
import android.support.v4.app.Fragment;

import com.valtebex.mervyn.constant.Constant;
import com.valtebex.mervyn.doualaplacesquizz.MainActivity;
import com.valtebex.mervyn.doualaplacesquizz.R;
import com.valtebex.mervyn.parameters.Installation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: onboarding once, then the main menu and its screens; the location permission. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * Expects the welcome page, so it needs an app that has not been onboarded yet. It taps
     * through the onboarding and returns the activity showing the main menu.
     */
    static MainActivity onboard(ActivityController<MainActivity> app) {
        MainActivity activity = app.get();
        assertTrue(Host.texts(activity).contains("Bienvenue à Douala"));
        Host.tap(activity, "Suivant");
        Host.tap(activity, "Suivant");
        Host.tap(activity, "Commencer");
        assertTrue(Host.texts(activity).contains("Jouer"));
        return activity;
    }

    /**
     * Looks the fragment up by tag in the support fragment manager, the tags the screens are added
     * under.
     */
    static Fragment shown(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void onboardingOnceThenMenuOpensEachScreen() throws Exception {
        Host.startServer();
        ActivityController<MainActivity> app = Host.launch();
        MainActivity activity = onboard(app);
        assertTrue(Host.texts(activity).contains("Publicité"));
        String id = Installation.id(activity);

        // After destroy and relaunch, the menu must show at once with no welcome text, and
        // Installation.id must return the id read before.
        app.pause().stop().destroy();
        app = Host.launch();
        activity = app.get();
        assertTrue(Host.texts(activity).contains("Jouer"));
        assertFalse(Host.texts(activity).contains("Bienvenue à Douala"));
        assertEquals(id, Installation.id(activity));

        // Each pair is a menu label and the tag of the fragment it must open. The loop opens each
        // screen, checks it is visible, then goes back and checks the menu is visible again.
        String[][] screens = {{"Jouer", "GameFragment"}, {"Score", "ScoreFragment"},
                {"Contribuer", "MapExplorationFragment"}, {"Lieux enregistrés", "SavedLocationsFragment"}};
        for (String[] screen : screens) {
            Host.tap(activity, screen[0]);
            assertTrue(screen[1], shown(activity, screen[1]).isVisible());
            activity.onBackPressed();
            Host.settle();
            assertTrue(screen[1], shown(activity, "MainMenuFragment").isVisible());
        }
    }

    @Test
    public void trackingAsksForLocationAndFollowsFixesOnceGranted() {
        MainActivity activity = onboard(Host.launch());
        Host.tap(activity, "Contribuer");
        // The first tap only shows the rationale text; the permission request is made after "OK".
        Host.tap(activity, "Suivi de position");
        assertTrue(Host.texts(activity).contains("Le suivi de position a besoin d'accéder à votre position GPS."));
        Host.tap(activity, "OK");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertEquals(Constant.MY_PERMISSIONS_REQUEST_LOCATION, request.requestCode);

        // Location is granted before Host.locate reports a fix at 4.06, 9.75. The map centre must
        // then match within 0.001 degrees.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Host.locate(activity, 4.06, 9.75);
        MapView map = shown(activity, "MapExplorationFragment").getView().findViewById(R.id.map);
        assertEquals(4.06, map.getMapCenter().getLatitude(), 0.001);
        assertEquals(9.75, map.getMapCenter().getLongitude(), 0.001);
    }
}
