/*
 * Extends ContributionData with a numeric place id and makes it Parcelable. The Parcel constructor
 * lets the parent read its part first and then reads place_id, so writeToParcel must write the
 * parent's fields in the order the parent constructor reads them, followed by place_id last.
 */
package com.valtebex.mervyn.tools;

import android.os.Parcel;
import android.os.Parcelable;

import org.osmdroid.util.GeoPoint;

public class PlaceData extends ContributionData implements Parcelable {

    int place_id;

    public int getPlace_id() {
        return place_id;
    }

    public void setPlace_id(int place_id) {
        this.place_id = place_id;
    }

    public PlaceData(int place_id,String neighborhood, String locality, String info, GeoPoint position){
        super(neighborhood, locality, info, position);
        this.place_id = place_id;
    }

    protected PlaceData(Parcel in) {
        super(in);
        place_id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //write properties to parcel
        dest.writeString(neighborhood);
        dest.writeString(locality);
        dest.writeString(info);
        // Position is written as a nested Parcelable with no flags.
        dest.writeParcelable(position,0);
        dest.writeInt(place_id);
    }

    public static final Creator<PlaceData> CREATOR = new Creator<PlaceData>() {
        @Override
        public PlaceData createFromParcel(Parcel source) {
            return new PlaceData(source);
        }

        @Override
        public PlaceData[] newArray(int size) {
            //create array of specified size
            return new PlaceData[size];
        }
    };
}
