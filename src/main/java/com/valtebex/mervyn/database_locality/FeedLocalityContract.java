package com.valtebex.mervyn.database_locality;

import android.provider.BaseColumns;

/**
 * Define the Feed Database Contract, which will be used by the DbHelper to create or delete the database.
 */
public class FeedLocalityContract {

    /* Inner class that defines the table contents */
    public static abstract class FeedLocalityEntry implements BaseColumns {
        /**
         * _ID comes from BaseColumns and becomes the INTEGER PRIMARY KEY, which SQLite fills in
         * when an insert leaves it out.
         */
        public static final String TABLE_NAME = "localities";
        public static final String COLUMN_NAME_LOCALITY = "locality";
        public static final String COLUMN_NAME_NEIGHBORHOOD = "neighborhood";
        public static final String COLUMN_NAME_LOCALITY_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LOCALITY_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_LOCALITY_INFO = "info";
        public static final String COLUMN_NAME_NULLABLE = null;
    }


}
