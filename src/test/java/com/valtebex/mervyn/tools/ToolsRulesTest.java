/*
 * Robolectric tests of the rules the tools package's data and UI helpers must keep. They check
 * that parcel round trips keep every field and the concrete class, and that GameStats keeps the
 * streak, longest streak, total and lives apart. They check that LocalityData and PlaceData
 * equality ignores the database id and the info. They check that ProgressBarHandler balances show
 * and hide calls. Robolectric supplies a working Parcel and ProgressBar on the plain JVM.
 */
package com.valtebex.mervyn.tools;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ToolsRulesTest {

    /** As a Bundle keeps a Parcelable: its class name, then its fields. */
    @SuppressWarnings("unchecked")
    static <T extends Parcelable> T roundTrip(T item) {
        Parcel p = Parcel.obtain();
        p.writeParcelable(item, 0);
        // Rewinds to the start so the read begins at the class name just written; without it the
        // read would start past the end of the data.
        p.setDataPosition(0);
        // The class loader is needed to resolve the written class name to its CREATOR, which
        // builds the copy.
        T copy = p.readParcelable(ToolsRulesTest.class.getClassLoader());
        p.recycle();
        return copy;
    }

    @Test
    public void parcelsKeepEveryField() {
        GeoPoint pagode = new GeoPoint(4.05, 9.69);
        PlaceData place = roundTrip(new PlaceData(7, "Akwa", "Pagode", "palais", pagode));
        // Checks that the CREATOR builds this exact class, not a parent type.
        assertEquals(PlaceData.class, place.getClass());
        assertEquals(7, place.getPlace_id());
        assertEquals("Akwa", place.getNeighborhood());
        assertEquals("Pagode", place.getLocality());
        assertEquals("palais", place.getInfo());
        assertEquals(pagode, place.getPosition());

        // The database id 3 of the LocalityData must survive as the contribution's id once
        // parcelled.
        ContributionData saved = roundTrip(new ContributionData(new LocalityData("Akwa", "Pagode", pagode, 3), "palais"));
        assertEquals(ContributionData.class, saved.getClass());
        assertEquals(3, saved.getIdInDatabase());
        assertEquals("palais", saved.getInfo());
        assertEquals(3, roundTrip(new LocalityData("Akwa", "Pagode", pagode, 3)).getIdInDatabase());

        // Starting with 2 lives, the trace is streak 1, then 2, a reset to 0 that keeps the
        // longest at 2, then streak 1 with 3 right answers in all.
        GameStats stats = new GameStats(2);
        stats.incrementSequence();
        stats.incrementSequence();
        stats.reinitializeSequenceOfRightAnswer();
        stats.incrementSequence();
        GameStats back = roundTrip(stats);
        // Expected order: current streak, longest streak, total right answers, remaining lives.
        assertEquals(Arrays.asList(1, 2, 3, 2), Arrays.asList(back.getSequenceOfRightAnswer(),
                back.getLonguestSequence(), back.getRightAnswerCounter(), back.getRemainingLifes()));
    }

    @Test
    public void aWrongAnswerEndsTheStreakButKeepsTheLongestAndTheTotal() {
        GameStats stats = new GameStats();
        for (int i = 0; i < 3; i++) stats.incrementSequence();
        stats.reinitializeSequenceOfRightAnswer();
        stats.decrementLifes();
        for (int i = 0; i < 2; i++) stats.incrementSequence();
        assertEquals(2, stats.getSequenceOfRightAnswer());
        assertEquals(3, stats.getLonguestSequence());
        assertEquals(5, stats.getRightAnswerCounter());
        // One decrement from a default GameStats leaves 9, so the test expects 10 lives by
        // default.
        assertEquals(9, stats.getRemainingLifes());
        // Streak 2 becomes 4 and passes the longest of 3, so the longest must follow the live
        // streak.
        for (int i = 0; i < 2; i++) stats.incrementSequence();
        assertEquals(4, stats.getLonguestSequence());
    }

    @Test
    public void samePlaceUnderAnotherIdOrInfoIsEqual() {
        GeoPoint pagode = new GeoPoint(4.05, 9.69);
        LocalityData a = new LocalityData("Akwa", "Pagode", pagode, 1), b = new LocalityData("Akwa", "Pagode", new GeoPoint(4.05, 9.69), 2);
        assertEquals(a, b);
        // Equal objects must hash alike, or hash-based sets and maps would keep both.
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new LocalityData("Akwa", "Poste", pagode, 1));
        assertNotEquals(a, new LocalityData("Deido", "Pagode", pagode, 1));
        // A 0.01 change in longitude alone breaks equality, so the position is part of the
        // comparison.
        assertNotEquals(a, new LocalityData("Akwa", "Pagode", new GeoPoint(4.05, 9.7), 1));
        // ArrayList.contains goes by equals, so a place with another id and info is still found.
        assertTrue(new ArrayList<>(Arrays.asList(new PlaceData(1, "Akwa", "Pagode", "", pagode)))
                .contains(new PlaceData(2, "Akwa", "Pagode", "palais", pagode)));
    }

    @Test
    public void progressBarStaysUntilEveryShowIsHidden() {
        ProgressBar bar = new ProgressBar(RuntimeEnvironment.getApplication());
        ProgressBarHandler handler = new ProgressBarHandler(bar);
        handler.showProgress();
        handler.showProgress();
        // Two shows need two hides: after one hide the bar must stay shown.
        handler.hideProgress();
        assertTrue(handler.isProgressShown());
        handler.hideProgress();
        assertEquals(View.GONE, bar.getVisibility());
        // A hide with nothing shown must not push the count below zero, or the next show would not
        // bring the bar back.
        handler.hideProgress();
        handler.showProgress();
        assertTrue(handler.isProgressShown());
        handler.hideProgress();
        assertFalse(handler.isProgressShown());
    }
}
