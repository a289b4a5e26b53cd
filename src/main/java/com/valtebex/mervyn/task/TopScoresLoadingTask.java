/*
 * Downloads the top-scores ranking from a web service and turns it into a list of PlayerStats.
 * doInBackground runs off the UI thread: it makes a blocking HTTP GET with OkHttp, reads the body,
 * parses its "data" array, and hands each element to extractPlayerStats through
 * extractTopPlayerStats. A network failure, a non-success status or unparseable JSON each yields
 * an empty list rather than an exception, so callers get an empty ranking on failure.
 */
package com.valtebex.mervyn.task;

import android.os.AsyncTask;

import com.valtebex.mervyn.tools.PlayerStats;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopScoresLoadingTask extends AsyncTask<Object,Void,List<PlayerStats>>{

    /**
     * The params argument is not read; the request is the same on every run. Returns an empty
     * list, never null.
     */
    @Override
    protected List<PlayerStats> doInBackground(Object... params) {
        List<PlayerStats> result =new ArrayList<PlayerStats>();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://scores-server.example/douala_places.php?format=json&method=get_stop_scores")
                .build();
        // Stays null unless the call succeeds and has a body, which is what the check after the
        // try block uses to skip parsing.
        String resultat = null;
        try{
            Response response = client.newCall(request).execute();
            if(response.isSuccessful()&&(response.body()!=null)){
                resultat = response.body().string();
            }
            // Closing the response releases its connection; it runs only when execute() returned
            // without throwing.
            response.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (resultat == null)
            return result;
        try{
            // Expects a top-level object whose "data" key holds an array; a missing key or
            // non-object body throws JSONException and leaves result as the empty list.
            result = extractTopPlayerStats(new JSONObject(resultat).getJSONArray("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * If reading an element throws, the loop stops there and keeps the entries already parsed, so
     * a bad third element returns the first two.
     */
    private List<PlayerStats> extractTopPlayerStats(JSONArray jsonArray){
        List<PlayerStats> result = new ArrayList<>();
        try{
            for(int i = 0 ; i < jsonArray.length() ; i++){
                PlayerStats stats = extractPlayerStats(jsonArray.getJSONObject(i));
                // Elements missing a required field come back as null and are skipped instead of
                // aborting the list.
                if(stats != null)result.add(stats);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads rank, id, name and score; any missing or mistyped field makes the whole entry null.
     * The score is stored in the longest-sequence slot of PlayerStats and the right-answer counter
     * is set to 0.
     */
    private PlayerStats extractPlayerStats(JSONObject jsonObject){
        PlayerStats result = null;
        try {
            int rank = jsonObject.getInt("rank");
            String id = jsonObject.getString("id");
            String name = jsonObject.getString("name");
            int score = jsonObject.getInt("score");
            result = new PlayerStats(id,name,rank,0,score);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
