package com.valtebex.mervyn.tools;

import android.os.Parcel;
import android.os.Parcelable;

import org.osmdroid.util.GeoPoint;

/**
 * A locality with the free info text that the user gave about it. It is Parcelable.
 */
public class ContributionData extends LocalityData implements Parcelable {

    String info;

    public ContributionData(String neighborhood, String locality, String info, GeoPoint position){
        super(neighborhood, locality, position);
        this.info = info;
    }

    /**
     * Keeps the database id of the locality, so saving it again updates the same row.
     */
    public ContributionData(LocalityData localityData, String info){
        super(localityData.getNeighborhood(), localityData.getLocality(), localityData.getPosition(), localityData.getIdInDatabase());
        this.info = info;
    }

    //reconstruct object from parcel, reading in the same order as writeToParcel
    protected ContributionData(Parcel in){
        super(null, null, null);
        neighborhood = in.readString();
        locality = in.readString();
        info = in.readString();
        position = in.readParcelable(GeoPoint.class.getClassLoader());
    }

    public String getInfo() {
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this order. Change both together.
        dest.writeString(neighborhood);
        dest.writeString(locality);
        dest.writeString(info);
        dest.writeParcelable(position, 0);
        // Read back by CREATOR, as PlaceData's Parcel constructor reads its own int after these.
        dest.writeInt(idInDatabase);
    }

    public static final Parcelable.Creator<ContributionData> CREATOR = new Parcelable.Creator<ContributionData>(){

        @Override
        public ContributionData createFromParcel(Parcel source) {
            ContributionData contribution = new ContributionData(source);
            contribution.idInDatabase = source.readInt();
            return contribution;
        }

        @Override
        public ContributionData[] newArray(int size) {
            //create array of specified size
            return new ContributionData[size];
        }
    };
}
