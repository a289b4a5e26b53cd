/*
 * Checks the search filter of LocalityListAdapter. A place stays when its neighborhood or its
 * locality contains the typed text, ignoring case and surrounding spaces, in the original order;
 * an empty text brings back every place.
 */
package com.valtebex.mervyn.adapter;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.valtebex.mervyn.tools.LocalityData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalityListAdapterRulesTest {

    /**
     * The FilterListener sets done once results are published. The loop waits up to 500 times 10
     * ms, idling the main looper each time so the results can reach the adapter, then reads the
     * items shown.
     */
    static List<LocalityData> filter(LocalityListAdapter adapter, String text) throws InterruptedException {
        boolean[] done = {false};
        adapter.getFilter().filter(text, count -> done[0] = true);
        for (int i = 0; i < 500 && !done[0]; i++) { // filtering runs on a thread of its own
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<LocalityData> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) shown.add(adapter.getItem(i));
        return shown;
    }

    @Test
    public void searchKeepsPlacesWhoseNeighborhoodOrLocalityHoldsTheText() throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocalityData pagode = new LocalityData("Akwa", "Pagode", new GeoPoint(4.05, 9.69));
        LocalityData nord = new LocalityData("Bonanjo", "Akwa Nord", new GeoPoint(4.06, 9.70));
        LocalityData poste = new LocalityData("Deido", "Poste", new GeoPoint(4.07, 9.71));
        LocalityListAdapter adapter = new LocalityListAdapter(activity, 0,
                new ArrayList<>(Arrays.asList(pagode, nord, poste)), new ArrayList<LocalityData>());
        // " aKW" keeps Pagode through its neighborhood Akwa and Akwa Nord through its locality,
        // but not Poste in Deido.
        assertEquals(Arrays.asList(pagode, nord), filter(adapter, " aKW"));
        assertEquals(Arrays.asList(poste), filter(adapter, "post"));
        assertEquals(Arrays.asList(pagode, nord, poste), filter(adapter, ""));
    }
}
