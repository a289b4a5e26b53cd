/*
 * Sends one user contribution to the places web service on a background thread and reports whether
 * the server accepted it. doInBackground takes the ContributionData as its only parameter and
 * keeps it in a field. It builds a GET query from the contribution's text fields, its position and
 * today's date, then reads a boolean from the JSON reply. A network or parsing failure yields
 * false, and the kept contribution stays readable through getContribution after the task has run.
 */
package com.valtebex.mervyn.task;

import android.os.AsyncTask;

import com.valtebex.mervyn.tools.ContributionData;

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

public class ContributionSendingTask extends AsyncTask<Object,Void,Boolean> {

    /**
     * Set in doInBackground, so it is null until the task has started executing.
     */
    ContributionData contribution;

    @Override
    protected Boolean doInBackground(Object ... params) {
        contribution = (ContributionData)params[0];

        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        // Local date as eight digits, year then month then day, sent as the timestamp parameter.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String todayString = format.format(currentDate);

        String urlToSend = "http://places-server.example/douala_places.php?format=json&method=add_contribution";
        // Free-text fields go through encodeTextBeforeSending, while the coordinates and the date
        // are appended as they are because they are plain numbers and digits.
        urlToSend+="&neighborhood="+encodeTextBeforeSending(contribution.getNeighborhood());
        urlToSend+="&locality="+encodeTextBeforeSending(contribution.getLocality());
        urlToSend+="&info="+encodeTextBeforeSending(contribution.getInfo());
        urlToSend+="&latitude="+contribution.getPosition().getLatitude();
        urlToSend+="&longitude="+contribution.getPosition().getLongitude();
        urlToSend+="&timestamp="+todayString;
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(urlToSend)
                .build();
        String responseResult = null;
        try {
            Response response = client.newCall(request).execute();
            // A non-2xx status or a missing body leaves responseResult null, which the check below
            // turns into false.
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
        boolean isSentSuccesfully = false;
        try {
            // The reply must be an object whose data member is an object holding the boolean
            // isSentSuccesfully; a missing key or a wrong type leaves the result false.
            JSONObject jObjectGlobal  = new JSONObject(responseResult);
            JSONObject jObjectData  = jObjectGlobal.getJSONObject("data");
            isSentSuccesfully = jObjectData.getBoolean("isSentSuccesfully");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSentSuccesfully;
    }

    /**
     * Works in two stages: escapeJava turns quotes, control characters and non-ASCII characters
     * into backslash escapes, then URLEncoder percent-encodes the result. A double quote therefore
     * becomes backslash-quote and then %5C%22, and a space becomes +.
     */
    private String encodeTextBeforeSending(String textToEncode){
        String textEncoded = StringEscapeUtils.escapeJava(textToEncode);
        try {
            textEncoded = URLEncoder.encode(textEncoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            textEncoded = textEncoded.replaceAll("\\s+","%");
        }
        return textEncoded;
    }

    public ContributionData getContribution(){
        return contribution;
    }

}
