/*
 * Creates and versions an SQLite database holding one localities table, and converts between its
 * rows and LocalityData or ContributionData objects. SQLiteOpenHelper calls onCreate when the file
 * has no schema yet, and onUpgrade or onDowngrade when the stored version differs from
 * DATABASE_VERSION. Both version paths drop the table and rebuild it empty, so every stored row is
 * lost on a version change. The static helpers build ContentValues for inserts and read one row
 * back from a cursor positioned on it.
 */
package com.valtebex.mervyn.database_locality;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valtebex.mervyn.tools.ContributionData;
import com.valtebex.mervyn.tools.LocalityData;

import org.osmdroid.util.GeoPoint;

/**
 * The first time this helper is used the database will be created (with the table).
 * When the database must be upgraded a migration path must be defined.
 */
public class FeedLocalityHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 2; //Important to change when updating DB.
    public static final String DATABASE_NAME = "FeedLocality.db";

    private static final String TEXT_TYPE = " TEXT";
    private static final String DOUBLE_TYPE = " DOUBLE";
    private static final String INT_TYPE = " INT";
    @SuppressWarnings("unused")
    private static final String LONG_TYPE = " LONG";
    private static final String COMMA_SEP = ",";
    /**
     * Columns are _id, latitude, longitude, neighborhood, locality and info. An INTEGER PRIMARY
     * KEY aliases SQLite's rowid, so an insert without _id gets an id assigned.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + FeedLocalityContract.FeedLocalityEntry.TABLE_NAME + " (" +
            FeedLocalityContract.FeedLocalityEntry._ID + " INTEGER PRIMARY KEY," +
            FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_LOCALITY_LATITUDE + DOUBLE_TYPE + COMMA_SEP +
            FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_LOCALITY_LONGITUDE + DOUBLE_TYPE + COMMA_SEP +
            FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_NEIGHBORHOOD + TEXT_TYPE + COMMA_SEP +
            FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_LOCALITY + TEXT_TYPE + COMMA_SEP +
            FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_LOCALITY_INFO + TEXT_TYPE +
            " )";


    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + FeedLocalityContract.FeedLocalityEntry.TABLE_NAME;


    public FeedLocalityHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }



    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade policy is to simply discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        // Recreating right after the drop leaves an empty table at the new version.
        onCreate(db);
    }
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The default SQLiteOpenHelper.onDowngrade throws, so without this override, opening with
        // a lower version would fail instead of rebuilding the table.
        onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Fills only the four locality columns and leaves out _id and info, so an insert gets an
     * assigned id and a NULL info. getPosition must not return null, or reading the latitude
     * throws.
     */
    public static ContentValues createContentValuesForLocality (LocalityData localityData) {
        String neighborhood = localityData.getNeighborhood();
        String locality =  localityData.getLocality();
        GeoPoint localityPosition = localityData.getPosition();
        double localityLatitude = localityPosition.getLatitude();
        double localityLongitude = localityPosition.getLongitude();
        ContentValues values = new ContentValues();
        values.put(FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_NEIGHBORHOOD, neighborhood);
        values.put(FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_LOCALITY, locality);
        values.put(FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_LOCALITY_LATITUDE, localityLatitude);
        values.put(FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_LOCALITY_LONGITUDE, localityLongitude);
        return values;
    }

    public static ContentValues createContentValuesForContribution (ContributionData contributionData) {
        // The contribution is passed to the LocalityData overload, so it must be a LocalityData
        // subtype. Its info is added only when it is non-null and non-empty, so an empty string
        // ends up as NULL.
        ContentValues values = createContentValuesForLocality(contributionData);
        String info = contributionData.getInfo();
        if (( info != null) && (! info.isEmpty())) {
            values.put(FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_LOCALITY_INFO, info);
        }
        return values;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must already have moved it
     * onto a row. getColumnIndex gives -1 for a column the query did not select.
     */
    public static LocalityData retrieveLocalityFromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(FeedLocalityContract.FeedLocalityEntry._ID));
        String neighborhood = cursor.getString(cursor.getColumnIndex(FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_NEIGHBORHOOD));
        String locality = cursor.getString(cursor.getColumnIndex(FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_LOCALITY));
        double latitude = cursor.getDouble(cursor.getColumnIndex(FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_LOCALITY_LATITUDE));
        double longitude = cursor.getDouble(cursor.getColumnIndex(FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_LOCALITY_LONGITUDE));
        GeoPoint localityPosition = new GeoPoint(latitude,longitude);
        return new LocalityData(neighborhood, locality, localityPosition, id);
    }

    public static LocalityData retrieveContributionFromCursor(Cursor cursor) {
        LocalityData localityData = retrieveLocalityFromCursor(cursor);
        // A NULL or empty info yields a plain LocalityData. This matches
        // createContentValuesForContribution, which never stores an empty info.
        String info = cursor.getString(cursor.getColumnIndex(FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_LOCALITY_INFO));
        if (( info != null) && (! info.isEmpty())) {
            return new ContributionData(localityData, info);
        }else {
            return localityData;
        }
    }
}
