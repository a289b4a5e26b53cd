/*
 * Fetches a player's position in the ranking from the places web service on a background thread
 * and writes it into the PlayerStats passed as the only parameter. It returns that same object.
 * The rank is set only when the reply's data holds an integer rank other than -1. On a network
 * failure, a non-2xx status or a missing member, the object comes back unchanged.
 */
package com.valtebex.mervyn.task;

import android.os.AsyncTask;

import com.valtebex.mervyn.tools.PlayerStats;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RankLoadingTask extends AsyncTask<Object,Void,PlayerStats> {

    /**
     * Sentinel for no rank. A server rank equal to -1 therefore looks the same as a missing one
     * and also leaves the stats unchanged.
     */
    int defaultRank = -1;
    @Override
    protected PlayerStats doInBackground(Object ...params) {
        PlayerStats playerStats = (PlayerStats)params[0];

        String urlToSend = "http://places-server.example/douala_places.php?format=json&method=get_rank";
        urlToSend+="&id="+playerStats.getId();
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

        if(responseResult==null) return playerStats;
        int rank = defaultRank;
        try {
            JSONObject jObjectGlobal  = new JSONObject(responseResult);
            JSONObject jObjectRank  = jObjectGlobal.getJSONObject("data");
            rank = extractRank(jObjectRank);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(rank!=defaultRank){
            playerStats.setValue_rank(rank);
        }

        return playerStats;
    }

    /**
     * Returns defaultRank when rank is absent or is not an integer.
     */
    private Integer extractRank(JSONObject jObjectRank) {
        int rank = defaultRank;
        try {
            rank = jObjectRank.getInt("rank");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rank;
    }

}
