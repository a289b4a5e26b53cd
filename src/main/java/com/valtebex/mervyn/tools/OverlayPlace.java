package com.valtebex.mervyn.tools;

import org.osmdroid.views.overlay.OverlayItem;

/**
 * Wraps a PlaceData as an osmdroid overlay item, titled with its locality, with an empty snippet,
 * and keeps the place for retrieval.
 */
public class OverlayPlace extends OverlayItem {

    PlaceData                   place;

    public OverlayPlace(PlaceData place){
        super(place.getLocality(),
                "",
                place.getPosition());
        this.place = place;
    }

    public PlaceData getPlace() {
        return place;
    }

}
