/*
 * Holds a named place (neighborhood, locality, map position) plus an optional database id, and can
 * travel through a Parcel. The Parcel constructor reads fields in the exact order writeToParcel
 * writes them. Equality and hashing use the neighborhood, locality and position only, so two
 * records for the same place with different database ids compare equal.
 */
package com.valtebex.mervyn.tools;

import android.os.Parcel;
import android.os.Parcelable;

import org.osmdroid.util.GeoPoint;

public class LocalityData implements Parcelable {

    String              neighborhood;
    String              locality;
    GeoPoint            position;
    /**
     * -1 is kept when the three-argument constructor is used, marking a record that has no
     * database id.
     */
    int                 idInDatabase = -1;

    //reconstruct object from parcel, reading in the same order as writeToParcel
    public LocalityData(Parcel in){
        neighborhood = in.readString();
        locality = in.readString();
        // Needs GeoPoint's class loader so the nested Parcelable can be rebuilt.
        position = in.readParcelable(GeoPoint.class.getClassLoader());
        idInDatabase = in.readInt();
    }

    public LocalityData(String neighborhood, String locality, GeoPoint position){
        this.neighborhood = neighborhood;
        this.locality = locality;
        this.position = position;
    }

    public LocalityData(String neighborhood, String locality, GeoPoint position, int idInDatabase){
        this.neighborhood = neighborhood;
        this.locality = locality;
        this.position = position;
        this.idInDatabase = idInDatabase;
    }

    public String       getNeighborhood()   { return neighborhood;}
    public String       getLocality()       {return locality;}
    public GeoPoint     getPosition()       {return position;}
    public int          getIdInDatabase()   {return idInDatabase;}

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
    }

    public void setIdInDatabase(int idInDatabase) {
        this.idInDatabase = idInDatabase;
    }

    /**
     * All three compared fields must be non-null, since equals is called on them directly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalityData that = (LocalityData) o;

        if (!neighborhood.equals(that.neighborhood)) return false;
        if (!locality.equals(that.locality)) return false;
        return position.equals(that.position);

    }

    @Override
    public int hashCode() {
        int result = neighborhood.hashCode();
        result = 31 * result + locality.hashCode();
        result = 31 * result + position.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(neighborhood);
        dest.writeString(locality);
        dest.writeParcelable(position, 0);
        dest.writeInt(idInDatabase);
    }

    public static final Parcelable.Creator<LocalityData> CREATOR = new Parcelable.Creator<LocalityData>(){

        @Override
        public LocalityData createFromParcel(Parcel source) {
            return new LocalityData(source);
        }

        @Override
        public LocalityData[] newArray(int size) {
            //create array of specified size
            return new LocalityData[size];
        }
    };
}
