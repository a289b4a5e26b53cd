/*
 * Describes a latitude/longitude rectangle used as a search area. It is built either from explicit
 * bounds or from a centre point and a distance in kilometres, in which case osmdroid computes a
 * rectangle of that size in metres around the point. getBoundingBox converts the bounds into an
 * osmdroid BoundingBox.
 */
package com.valtebex.mervyn.tools;

import java.util.ArrayList;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polygon;

public class SearchBox {
    double  latitude_max,
            latitude_min,
            longitude_max,
            longitude_min;

    public SearchBox(double latitude_max,double latitude_min,double longitude_max,double longitude_min){
        this.latitude_max = latitude_max;
        this.latitude_min = latitude_min;
        this.longitude_max = longitude_max;
        this.longitude_min = longitude_min;
    }

    /**
     * The cast requires a GeoPoint instance. Kilometres become metres for both sides, so 3 km
     * gives a 3000 by 3000 metre rectangle.
     */
    public SearchBox(IGeoPoint geoPoint, int radius_km){
        ArrayList<IGeoPoint> area =
                Polygon.pointsAsRect((GeoPoint) geoPoint,radius_km*1000,radius_km*1000);
        // Takes the bounds from the corners at index 0 and 2, which pointsAsRect returns as
        // opposite corners.
        this.latitude_max = area.get(2).getLatitude();
        this.latitude_min = area.get(0).getLatitude();
        this.longitude_max = area.get(0).getLongitude();
        this.longitude_min = area.get(2).getLongitude();
    }

    public BoundingBox getBoundingBox(){
        // BoundingBox takes north, east, south, west, matching the max latitude, max longitude,
        // min latitude, min longitude order here.
        return new BoundingBox(latitude_max,longitude_max,latitude_min,longitude_min);
    }

    public double getLatitude_max() {
        return latitude_max;
    }

    public void setLatitude_max(double latitude_max) {
        this.latitude_max = latitude_max;
    }

    public double getLatitude_min() {
        return latitude_min;
    }

    public void setLatitude_min(double latitude_min) {
        this.latitude_min = latitude_min;
    }

    public double getLongitude_max() {
        return longitude_max;
    }

    public void setLongitude_max(double longitude_max) {
        this.longitude_max = longitude_max;
    }

    public double getLongitude_min() {
        return longitude_min;
    }

    public void setLongitude_min(double longitude_min) {
        this.longitude_min = longitude_min;
    }
}
