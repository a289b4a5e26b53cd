package com.valtebex.mervyn.tools;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.valtebex.mervyn.parameters.Installation;

/**
 * Reads and writes the "stats" preference file: player name, game stats and cached question
 * counts.
 */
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
     * This constructor leaves id as "", so loaded stats carry an empty id.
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
            // Shares its key with saveGameStatsOnSharedPreference, so the last write of either
            // sets the name.
            editor.putString("com.valtebex.mervyn.playerName",playerName);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void saveGameStatsOnSharedPreference(PlayerStats playerStats){
        try{
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("com.valtebex.mervyn.playerName",playerStats.getName());
            editor.putInt("com.valtebex.mervyn.counterRightQuestion",playerStats.getValue_counter_right_question());
            editor.putInt("com.valtebex.mervyn.rankStat",playerStats.getValue_rank());
            editor.putInt("com.valtebex.mervyn.longuestSequenceStat",playerStats.getValue_longuest_sequence());
            // Synchronous commit. A failure is printed and nothing is saved.
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String loadPlayerNameOnSharedPreference(){
        String result = "";
        try{
            result = sharedPref.getString("com.valtebex.mervyn.playerName","");
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public PlayerStats loadGameStatsOnSharedPreference(){
        // On failure this blank object is returned, with null id and name and all counts 0, never
        // null.
        PlayerStats result = new PlayerStats();
        try{
            // The values are also kept in fields, which hold the last loaded stats.
            name = sharedPref.getString("com.valtebex.mervyn.playerName","");
            value_counter_right_question = sharedPref.getInt("com.valtebex.mervyn.counterRightQuestion",0);
            value_rank = sharedPref.getInt("com.valtebex.mervyn.rankStat",0);
            value_longuest_sequence = sharedPref.getInt("com.valtebex.mervyn.longuestSequenceStat",0);
            // The id is not stored in preferences. It comes from the constructor.
            result = new PlayerStats(id,name,value_rank,value_counter_right_question,value_longuest_sequence);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public int loadNumberOfAvailableQuestionOnCloudOnSharedPreference(){
        // 5 when never saved or when the read fails.
        int result = 5;
        try{
            result = sharedPref.getInt("com.valtebex.mervyn.numberOfAvailableQuestionsInCloud",5);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public int loadNumberOfAvailableQuestionOnBddOnSharedPreference(){
        // 5 when never saved or when the read fails.
        int result = 5;
        try{
            result = sharedPref.getInt("com.valtebex.mervyn.numberOfAvailableQuestionsInBdd",5);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public void saveNumberOfAvailableQuestionOnCloudOnSharedPreference(int value){
        try{
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("com.valtebex.mervyn.numberOfAvailableQuestionsInCloud",value);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void saveNumberOfAvailableQuestionOnBddOnSharedPreference(int value){
        try{
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("com.valtebex.mervyn.numberOfAvailableQuestionsInBdd",value);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
