/*
 * Loads a list of localities on a background thread, either from the places web service filtered
 * by neighborhood or from the local SQLite locality table. The first parameter picks the source:
 * cloud expects a neighborhood string second, and bdd expects a Context second. Any other value,
 * null or empty yields null. The cloud path parses a reply in which the data member and the list
 * inside it are JSON text nested as strings, and it drops duplicates. NearestPlacesLoadingTask
 * also calls the static database reader directly.
 */
package com.valtebex.mervyn.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.valtebex.mervyn.database_locality.FeedLocalityContract;
import com.valtebex.mervyn.database_locality.FeedLocalityHelper;
import com.valtebex.mervyn.tools.LocalityData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class LocalitiesLoadingTask extends AsyncTask<Object,Void,List<LocalityData>>{

    /**
     * Source tag taken from the first parameter and kept in a field so it stays available after
     * the task runs.
     */
    protected String from;
    @Override
    protected List<LocalityData> doInBackground(Object ...params) {
        from = (String)params[0];
        if(from==null || from.equals("")) return null;
        if(from.equals("cloud")){
            Object ownerPlace =  params[1];
            ArrayList<LocalityData> localitiesRetrievedFromJsonFile = new ArrayList<>();
            // A non-string second parameter ends the cloud path with null, whereas a failed
            // request below ends it with an empty list.
            if(!(ownerPlace instanceof String)) return null;
            String neighborhood = (String)ownerPlace;
            try {
                // If encoding fails, the neighborhood is sent as given.
                neighborhood = URLEncoder.encode(neighborhood,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String urlToSend = "http://places-server.example/douala_places.php?format=json&method=by_neighborhood&neighborhood="+neighborhood;

            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(urlToSend)
                    .build();
            String responseResult = null;
            try {
                Response response = client.newCall(request).execute();
                if(response.isSuccessful()){
                    if(response.body()!=null){
                        responseResult = response.body().string();
                    }
                }
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A network failure or a non-2xx reply gives an empty list rather than null.
            if(responseResult==null) return localitiesRetrievedFromJsonFile;
            try {
                JSONObject jObjectGlobal  = new JSONObject(responseResult);
                // data is read as a string and parsed again, so the server must send that object
                // as JSON text; a missing or malformed member leaves the list empty.
                String dataCode = jObjectGlobal.getString("data");
                JSONObject jObjectData = new JSONObject(dataCode);
                localitiesRetrievedFromJsonFile = extractLocalitiesFromDataJsonObject(jObjectData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return localitiesRetrievedFromJsonFile;
        }else if(from.equals("bdd")){
            Context mContext =  (Context)params[1];
            return retrieveAllLocalitiesFromDatabase(mContext);
        }
        return null;
    }

    /**
     * Each entry of localitieslist needs neighborhood, locality and position, where position is
     * itself JSON text holding latitude and longitude. A malformed entry stops the loop, and the
     * entries read before it are kept and returned.
     */
    private ArrayList<LocalityData> extractLocalitiesFromDataJsonObject(JSONObject data){
        ArrayList<LocalityData> localitiesRetrieved = new ArrayList<>();
        try {
            String localitiesCode = data.getString("localitieslist");
            JSONArray localitiesList = new JSONArray(localitiesCode);
            for(int i=0;i<localitiesList.length();i++){
                JSONObject  obj_local = localitiesList.getJSONObject(i);
                String neighborhoodLocality = obj_local.getString("neighborhood");
                String nameLocality = obj_local.getString("locality");
                String positionCode = obj_local.getString("position");

                JSONObject jObjectPosition  = new JSONObject(positionCode);
                double latitude = jObjectPosition.getDouble("latitude");
                double longitude = jObjectPosition.getDouble("longitude");
                GeoPoint position = new GeoPoint(latitude,longitude);

                LocalityData newlocality = new LocalityData(neighborhoodLocality,nameLocality,position);
                // Duplicates are dropped with contains, so LocalityData's equals decides what
                // counts as equal. The check is linear, which makes the loop quadratic in the list
                // length.
                if(!localitiesRetrieved.contains(newlocality)) {
                    localitiesRetrieved.add(newlocality);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return localitiesRetrieved;
    }

    /**
     * Reads every row of the locality table in cursor order and turns each row into a LocalityData
     * through the helper. An exception while reading is printed and the rows gathered so far are
     * returned. The database and the helper are closed at the end of each call.
     */
    public static ArrayList<LocalityData> retrieveAllLocalitiesFromDatabase(Context mContext){
        FeedLocalityHelper mDbHelper = new FeedLocalityHelper(mContext);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        ArrayList<LocalityData> contributions = new ArrayList<>();
        try (Cursor cursor = db.query(FeedLocalityContract.FeedLocalityEntry.TABLE_NAME,null,null,null,null,null,null)) {
            // Places the cursor before the first row so that the first moveToNext lands on row
            // zero.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()){
                LocalityData localityData = FeedLocalityHelper.retrieveContributionFromCursor(cursor);
                contributions.add(localityData);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        db.close();
        mDbHelper.close();
        return contributions;
    }
}
