/*
 * Posts a player's name, id, longest-sequence score and today's date to the ranking endpoint of
 * the places web service on a background thread, and returns whether the server confirmed the
 * record. The reply's data member must itself be a boolean. A network failure, a non-2xx status or
 * any other reply shape gives false.
 */
package com.valtebex.mervyn.task;

import android.os.AsyncTask;

import com.valtebex.mervyn.tools.PlayerStats;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerStatsSendingTask  extends AsyncTask<Object,Void,Boolean>{

    @Override
    protected Boolean doInBackground(Object... params) {
        PlayerStats playerStats = (PlayerStats)params[0];

        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String todayString = format.format(currentDate);

        // The name is escaped with escapeJava and then URL-encoded, the same two stages
        // ContributionSendingTask applies to its text fields. An accented letter therefore reaches
        // the server as a percent-encoded backslash escape, such as %5Cu00E9 for é, and a space
        // arrives as +.
        String name = StringEscapeUtils.escapeJava(playerStats.getName());
        try {
            name = URLEncoder.encode(name,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            name = name.replaceAll("\\s+","%");
        }

        String urlToSend = "http://places-server.example/douala_places.php?format=json&method=add_rank";
        urlToSend+="&name="+name;
        urlToSend+="&id="+playerStats.getId();
        // Only the longest sequence value is sent as the score.
        urlToSend+="&score="+playerStats.getValue_longuest_sequence();
        urlToSend+="&timestamp="+todayString;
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

        if(responseResult==null) return false;

        boolean isSendingSuccesful = false;

        try {
            JSONObject jObjectGlobal  = new JSONObject(responseResult);
            isSendingSuccesful = jObjectGlobal.getBoolean("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSendingSuccesful;
    }
}
