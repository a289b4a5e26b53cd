/*
 * Stores tutorial flags for the questions screen in the activity's private preferences. initialize
 * resets the lives tutorial flag to false, updateTutorialState commits a single flag and
 * loadTutorialState reads one, reporting false for unknown keys or read errors.
 */
package com.valtebex.mervyn.tools;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.valtebex.mervyn.constant.Constant;

public class QuestionsTutorialProcess {
    SharedPreferences sharedPref;

    public QuestionsTutorialProcess(FragmentActivity context){
        sharedPref = context.getPreferences(FragmentActivity.MODE_PRIVATE);
    }

    public void initialize(){
        saveUpdateStateOnSharedPreference(Constant.SHOW_NUMBER_LIFES_TUTORIAL_KEY,false);

    }

    public void updateTutorialState(String key,boolean value){
        saveUpdateStateOnSharedPreference(key,value);
    }

    private void saveUpdateStateOnSharedPreference(String key, boolean value){
        try{
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(key,value);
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
