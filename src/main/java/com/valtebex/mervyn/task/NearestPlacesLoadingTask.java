/*
 * Collects the places inside a map search box on a background thread by combining two sources:
 * localities saved in the local database and places returned by the web service's
 * enclosed_locality query. The parameters are the source tag, the SearchBox and a Context, in that
 * order. Only the tag cloud does any work; any other value returns null. Database places come
 * first in the result and web-service places follow, each group deduplicated on its own. If the
 * request fails, only the database places are returned.
 */
package com.valtebex.mervyn.task;

import android.content.Context;
import android.os.AsyncTask;

import com.valtebex.mervyn.tools.LocalityData;
import com.valtebex.mervyn.tools.PlaceData;
import com.valtebex.mervyn.tools.SearchBox;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class NearestPlacesLoadingTask extends AsyncTask<Object,Void,List<PlaceData>>{

    protected String mFeatureTag;
    protected SearchBox searchBox;

    @Override
    protected List<PlaceData> doInBackground(Object ...params) {
        // All three casts run before the tag is checked, so every call must pass the parameters in
        // this order and with these types.
        mFeatureTag = (String)params[0];
        searchBox = (SearchBox)params[1];
        Context context = (Context)params[2];

        if(mFeatureTag==null || mFeatureTag.equals("")) return null;
        if(mFeatureTag.equals("cloud")){
            List<PlaceData> placesToAddAfterLoadingDataFromWebService = new ArrayList<>();

            // The whole locality table is read and then filtered in memory against the box's
            // bounding box.
            ArrayList<LocalityData> localDatabaseContent = LocalitiesLoadingTask.retrieveAllLocalitiesFromDatabase(context);
            ArrayList<PlaceData> placesfromDatabase = extractPlacesFromLocalitiesInBdd(localDatabaseContent,searchBox);
            placesToAddAfterLoadingDataFromWebService.addAll(placesfromDatabase);

            String urlToSend = "http://places-server.example/douala_places.php?format=json&method=enclosed_locality";
            // The box is sent as its four bounds, and the server is expected to return places
            // whose coordinates lie inside them.
            urlToSend+="&latitude_max="+searchBox.getLatitude_max();
            urlToSend+="&latitude_min="+searchBox.getLatitude_min();
            urlToSend+="&longitude_max="+searchBox.getLongitude_max();
            urlToSend+="&longitude_min="+searchBox.getLongitude_min();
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
            // A failed or non-2xx request still returns the database places already gathered.
            if(responseResult==null) return placesToAddAfterLoadingDataFromWebService;
            try {
                JSONObject jObjectGlobal  = new JSONObject(responseResult);
                // As in LocalitiesLoadingTask, data arrives as JSON text and is parsed a second
                // time; a parsing error leaves only the database places.
                String dataCode = jObjectGlobal.getString("data");
                JSONObject jObjectData = new JSONObject(dataCode);
                ArrayList<PlaceData> placesFromWebService = extractPlacesFromDataJsonObject(jObjectData);
                placesToAddAfterLoadingDataFromWebService.addAll(placesFromWebService);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return placesToAddAfterLoadingDataFromWebService;
        }else return null;
    }


    /**
     * Each entry of placelist needs place_id, neighborhood, locality, info and position, where
     * position is JSON text holding latitude and longitude. A malformed entry ends the loop and
     * keeps the entries parsed before it. PlaceData's equals decides which entries are duplicates.
     */
    private ArrayList<PlaceData> extractPlacesFromDataJsonObject(JSONObject data){
        ArrayList<PlaceData> placesRetrieved = new ArrayList<>();
        try {
            String localitiesCode = data.getString("placelist");
            JSONArray localitiesList = new JSONArray(localitiesCode);
            for(int i=0;i<localitiesList.length();i++){
                JSONObject  obj_local = localitiesList.getJSONObject(i);
                int place_id = obj_local.getInt("place_id");
                String neighborhoodLocality = obj_local.getString("neighborhood");
                String nameLocality = obj_local.getString("locality");
                String nameInfo = obj_local.getString("info");

                String positionCode = obj_local.getString("position");
                JSONObject jObjectPosition  = new JSONObject(positionCode);
                double latitude = jObjectPosition.getDouble("latitude");
                double longitude = jObjectPosition.getDouble("longitude");
                GeoPoint position = new GeoPoint(latitude,longitude);

                PlaceData placeData = new PlaceData(place_id,neighborhoodLocality,nameLocality,nameInfo,position);
                if(!placesRetrieved.contains(placeData)) {
                    placesRetrieved.add(placeData);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return placesRetrieved;
    }

    /**
     * Turns every stored locality whose position lies in the search box's bounding box into a
     * PlaceData that reuses the database id and carries empty info text. Localities outside the
     * box are skipped.
     */
    private ArrayList<PlaceData> extractPlacesFromLocalitiesInBdd(List<LocalityData> localitiesRetrieved, SearchBox searchBox){
        ArrayList<PlaceData> placesToSave = new ArrayList<>();
        for(LocalityData locality : localitiesRetrieved){
            GeoPoint localisation = locality.getPosition();
            if(searchBox.getBoundingBox().contains(localisation)){
                PlaceData placeData = new PlaceData(locality.getIdInDatabase(),locality.getNeighborhood(),locality.getLocality(),"",localisation);
                if(!placesToSave.contains(placeData)) {
                    placesToSave.add(placeData);
                }
            }
        }
        return placesToSave;
    }


}
