/*
 * Writes one locality into the local locality table, either inserting a new row or updating an
 * existing one. The intent carries the LocalityData as a parcelable and, optionally, its row id.
 * Without an id (default -1) the row is inserted; otherwise the row with that _id is updated. The
 * database is opened and closed for each intent.
 */
package com.valtebex.mervyn.task;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.valtebex.mervyn.constant.Constant;
import com.valtebex.mervyn.database_locality.FeedLocalityContract;
import com.valtebex.mervyn.database_locality.FeedLocalityHelper;
import com.valtebex.mervyn.tools.ContributionData;
import com.valtebex.mervyn.tools.LocalityData;

public class SaveOrUpdateLocalityDataIntentService extends IntentService{
    private FeedLocalityHelper dbHelper;
    SQLiteDatabase db;
    public SaveOrUpdateLocalityDataIntentService(){
        super("SaveOrUpdateLocalityDataIntentService");
    }

    @Override
    public void onCreate(){
        super.onCreate();
        dbHelper = new FeedLocalityHelper(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocalityData localityDataToSaveOrUpdate = intent.getParcelableExtra(Constant.LOCALITY_TO_SEND_USING_PARCEL_FORMAT);
        int idInDatabase = intent.getIntExtra(Constant.LOCALITY_ID_IN_DATABASE,-1);
        db = dbHelper.getWritableDatabase();
        ContentValues content;
        // A ContributionData gets its own set of column values from the helper, while any other
        // LocalityData uses the plain locality values.
        if(localityDataToSaveOrUpdate instanceof ContributionData){
            ContributionData contribution = (ContributionData)localityDataToSaveOrUpdate;
            content = FeedLocalityHelper.createContentValuesForContribution(contribution);
        }else{
            content = FeedLocalityHelper.createContentValuesForLocality(localityDataToSaveOrUpdate);
        }

        if(idInDatabase==-1){
            db.insert(FeedLocalityContract.FeedLocalityEntry.TABLE_NAME, FeedLocalityContract.FeedLocalityEntry.COLUMN_NAME_NULLABLE, content);
        }else{
            String[] whereArgs = { String.valueOf(idInDatabase) };
            // LIKE with a bound numeric string and no wildcards selects the row whose _id has that
            // text, so an id that matches no row updates nothing.
            db.update(FeedLocalityContract.FeedLocalityEntry.TABLE_NAME,content,"_id LIKE ?",whereArgs);
        }
        db.close();
        dbHelper.close();
    }
}
