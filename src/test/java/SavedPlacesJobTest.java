/*
 * Drives the saved-places screen of MainActivity end to end under Robolectric, using Host to tap
 * labelled views, read the visible texts and let pending work finish. The first test passes
 * onboarding, sees the empty list, saves three places through the activity, then refreshes,
 * filters, selects, sends, opens the map and deletes. Each step depends on the state the one
 * before it left: the earlier send must clear the selection before the map is opened. The second
 * test checks that leaving the screen while a send is pending brings back the main menu.
 */
import android.Manifest;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.valtebex.mervyn.doualaplacesquizz.MainActivity;
import com.valtebex.mervyn.doualaplacesquizz.R;
import com.valtebex.mervyn.task.LocalitiesLoadingTask;
import com.valtebex.mervyn.tools.ContributionData;
import com.valtebex.mervyn.tools.LocalityData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedPlacesJobTest {

    @Test
    public void savedPlacesAreListedFilteredSentShownAndDeleted() throws Exception {
        Host.startServer();
        MainActivity app = Host.launch().get();
        // The two "Suivant" taps and "Commencer" walk through the onboarding pages that a fresh
        // app shows before the main menu.
        Host.tap(app, "Suivant");
        Host.tap(app, "Suivant");
        Host.tap(app, "Commencer");
        Host.tap(app, "Lieux enregistrés");
        // Nothing has been saved yet, so the list shows its placeholder text instead of rows.
        assertTrue(Host.texts(app).contains("Aucun lieu enregistré pour le moment"));

        // One ContributionData with an info text and two plain LocalityData rows are saved; the
        // list only shows them after Host.settle and the "Actualiser" tap.
        app.saveOrUpdateLocalityData(new ContributionData("Akwa", "Marché central", "près du rond-point", new GeoPoint(4.051, 9.701)));
        app.saveOrUpdateLocalityData(new LocalityData("Bonapriso", "École publique", new GeoPoint(4.031, 9.691)));
        app.saveOrUpdateLocalityData(new LocalityData("Deido", "Pont du Wouri", new GeoPoint(4.061, 9.711)));
        Host.settle();
        Host.tap(app, "Actualiser");
        List<String> texts = Host.texts(app);
        // Passing the text list as the message shows everything on screen if a place is missing;
        // "Akwa" checks that neighborhoods are shown as well as localities.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Marché central", "Akwa", "École publique", "Pont du Wouri")));

        EditText search = (EditText) Host.find(Host.front(app), "Rechercher un lieu");
        // Only "Bonapriso" holds "bona" when case is ignored, so École publique is the only row
        // left.
        search.setText("bona");
        Host.settle();
        texts = Host.texts(app);
        assertTrue(texts.contains("École publique"));
        assertFalse(texts.contains("Marché central") || texts.contains("Pont du Wouri"));
        // Clearing the search brings back all three rows before they are selected.
        search.setText("");
        Host.settle();

        // Each tapped row raises the counter shown as "Sélection : n", so after two taps it reads
        // 2.
        Host.tap(app, "Marché central");
        assertTrue(Host.texts(app).contains("Sélection : 1"));
        Host.tap(app, "École publique");
        assertTrue(Host.texts(app).contains("Sélection : 2"));
        // Sending shows one toast per selected place: the data_sent_successfully string, then ": "
        // and the locality. The counter must then stop showing 2.
        Host.tap(app, "Envoyer");
        String sent = app.getString(R.string.data_sent_successfully);
        assertTrue(ShadowToast.showedToast(sent + ": Marché central"));
        assertTrue(ShadowToast.showedToast(sent + ": École publique"));
        assertFalse(Host.texts(app).contains("Sélection : 2"));

        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.tap(app, "Pont du Wouri");
        Host.tap(app, "Voir sur la carte");
        // The map fragment gets the places to show as a parcelable list under "LocalitiesToSend";
        // a size of 1 proves the send cleared the earlier selection.
        Fragment map = app.getSupportFragmentManager().findFragmentByTag("MapExplorationFragment");
        List<LocalityData> shown = map.getArguments().getParcelableArrayList("LocalitiesToSend");
        assertEquals("Pont du Wouri", shown.get(0).getLocality());
        assertEquals(1, shown.size());
        app.onBackPressed();
        Host.settle();

        // Two rows are selected and deleted after confirming with the platform's "yes" label. The
        // result is checked both in the database and on screen.
        Host.tap(app, "Marché central");
        Host.tap(app, "Pont du Wouri");
        Host.tap(app, "Supprimer");
        Host.tap(app, app.getString(android.R.string.yes));
        List<LocalityData> rows = LocalitiesLoadingTask.retrieveAllLocalitiesFromDatabase(app);
        assertEquals(1, rows.size());
        assertEquals("École publique", rows.get(0).getLocality());
        texts = Host.texts(app);
        assertTrue(texts.contains("École publique"));
        assertFalse(texts.contains("Marché central") || texts.contains("Pont du Wouri"));
    }

    /** Leaving the screen while places are being sent ends quietly. */
    @Test
    public void leftWhileSending() throws Exception {
        Host.startServer();
        MainActivity app = Host.launch().get();
        // The place is saved before navigating, so the list already holds it when it opens and the
        // last step can select it.
        app.saveOrUpdateLocalityData(new LocalityData("Deido", "Pont du Wouri", new GeoPoint(4.061, 9.711)));
        for (String step : new String[] {"Suivant", "Suivant", "Commencer", "Lieux enregistrés", "Pont du Wouri"}) {
            Host.tap(app, step);
        }
        // Host.hold before "Envoyer" and Host.release after the back press make the screen close
        // while the send is still under way.
        Host.hold();
        Host.tap(app, "Envoyer");
        app.onBackPressed();
        Host.release();
        // Ending quietly means the main menu ("Jouer") is back and nothing threw after the
        // release.
        assertTrue(Host.texts(app).contains("Jouer"));
    }
}
