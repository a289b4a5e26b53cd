/*
 * Saves and loads the player's name, stats and available-question counts in the "stats"
 * preferences file. Stats go in as a PlayerStats and come back as a new PlayerStats whose id is
 * the installation id taken in the activity constructor. Missing values load as empty text, 0, or
 * 5 for the question counts, and preference errors are printed rather than thrown.
 */
package com.valtebex.mervyn.tools;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.valtebex.mervyn.constant.Constant;
import com.valtebex.mervyn.parameters.Installation;

public class StatsToolBox {
    FragmentActivity context;
    public static final String PreferenceName = "stats";
    SharedPreferences sharedPref;
    int     value_rank = 0,
            value_counter_right_question =0,
            value_longuest_sequence = 0;

    String  name="",
            id="";

    /**
     * Using this constructor leaves id as the empty string, so loaded stats carry an empty id.
     */
    public StatsToolBox(SharedPreferences pref){
        sharedPref = pref;
    }

    public StatsToolBox(FragmentActivity context){
        sharedPref = context.getSharedPreferences(PreferenceName,FragmentActivity.MODE_PRIVATE);
        id = Installation.id(context);
    }

    public void savePlayerNameOnSharedPreference(String playerName){
        try{
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(Constant.PLAYER_NAME,playerName);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the name and the three counters in one commit; the id is not stored and comes from
     * the installation instead.
     */
    public void saveGameStatsOnSharedPreference(PlayerStats playerStats){
        try{
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(Constant.PLAYER_NAME,playerStats.getName());
            editor.putInt(Constant.COUNTER_RIGHT_QUESTION,playerStats.getValue_counter_right_question());
            editor.putInt(Constant.RANK_STAT,playerStats.getValue_rank());
            editor.putInt(Constant.LONGUEST_SEQUENCE_STAT,playerStats.getValue_longuest_sequence());
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String loadPlayerNameOnSharedPreference(){
        String result = "";
        try{
            result = sharedPref.getString(Constant.PLAYER_NAME,"");
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Also copies the loaded values into this object's fields. If reading fails, the returned
     * object is the default PlayerStats with null id and name and zero counters.
     */
    public PlayerStats loadGameStatsOnSharedPreference(){
        PlayerStats result = new PlayerStats();
        try{
            name = sharedPref.getString(Constant.PLAYER_NAME,"");
            value_counter_right_question = sharedPref.getInt(Constant.COUNTER_RIGHT_QUESTION,0);
            value_rank = sharedPref.getInt(Constant.RANK_STAT,0);
            value_longuest_sequence = sharedPref.getInt(Constant.LONGUEST_SEQUENCE_STAT,0);
            result = new PlayerStats(id,name,value_rank,value_counter_right_question,value_longuest_sequence);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public int loadNumberOfAvailableQuestionOnCloudOnSharedPreference(){
        // 5 is the fallback when nothing is stored or the read fails; the same applies to the
        // database count below.
        int result = 5;
        try{
            result = sharedPref.getInt(Constant.NUMBER_AVAILABLE_QUESTION_CLOUD,5);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public int loadNumberOfAvailableQuestionOnBddOnSharedPreference(){
        int result = 5;
        try{
            result = sharedPref.getInt(Constant.NUMBER_AVAILABLE_QUESTION_BDD,5);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public void saveNumberOfAvailableQuestionOnCloudOnSharedPreference(int value){
        try{
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(Constant.NUMBER_AVAILABLE_QUESTION_CLOUD,value);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void saveNumberOfAvailableQuestionOnBddOnSharedPreference(int value){
        try{
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(Constant.NUMBER_AVAILABLE_QUESTION_BDD,value);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
