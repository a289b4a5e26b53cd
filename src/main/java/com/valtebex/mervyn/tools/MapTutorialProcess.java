/*
 * Stores per-tutorial "already handled" flags for the map screen in the activity's private
 * preferences. initialize sets the four map tutorial flags to false, updateTutorialState sets one
 * flag, and loadTutorialState reads one, reporting false for any key never written. Each write is
 * committed at once.
 */
package com.valtebex.mervyn.tools;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.valtebex.mervyn.constant.Constant;

public class MapTutorialProcess {
    SharedPreferences sharedPref;

    public MapTutorialProcess(FragmentActivity context){
        // getPreferences gives a preferences file tied to this activity, so another activity's
        // instance would see different flags.
        sharedPref = context.getPreferences(FragmentActivity.MODE_PRIVATE);
    }

    public void initialize(){
        saveUpdateStateOnSharedPreference(Constant.SHOW_NEAREST_PLACES_TUTORIAL_KEY,false);
        saveUpdateStateOnSharedPreference(Constant.ADD_NEW_PLACE_TUTORIAL_KEY,false);
        saveUpdateStateOnSharedPreference(Constant.UPDATE_PLACE_TUTORIAL_KEY,false);
        saveUpdateStateOnSharedPreference(Constant.TRACKING_MODE_TUTORIAL_KEY,false);

    }

    public void updateTutorialState(String key,boolean value){
        saveUpdateStateOnSharedPreference(key,value);
    }

    private void saveUpdateStateOnSharedPreference(String key, boolean value){
        try{
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(key,value);
            // commit writes synchronously, so the value is stored before the method returns.
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean loadTutorialState(String key){
        return loadTutorialStateOnSharedPreference(key);
    }

    private boolean loadTutorialStateOnSharedPreference(String key){
        boolean result = false;
        try{
            result = sharedPref.getBoolean(key,false);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

}
