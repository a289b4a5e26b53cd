/*
 * Remembers in the "TipAndNotifState" preferences file whether the offline tip has been shown.
 * Saving commits the flag immediately, and loading caches it in a field that is returned.
 */
package com.valtebex.mervyn.tools;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.valtebex.mervyn.constant.Constant;

public class TipAndNotificationsTools {
    public static final String PreferenceName = "TipAndNotifState";
    SharedPreferences sharedPref;
    boolean isOfflineTipShown = false;

    public TipAndNotificationsTools(FragmentActivity context){
        sharedPref = context.getSharedPreferences(PreferenceName,FragmentActivity.MODE_PRIVATE);
    }

    public void saveOfflineTipShownStateOnSharedPreference(boolean isShown) {
        try{
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(Constant.OFF_LINE_TIP_SHOWN_STATE,isShown);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean loadOfflineTipShownStateOnSharedPreference() {
        try{
            // The cached field is the default, so a missing key returns the last value loaded on
            // this instance, false at first, and a failed read returns that cached value too.
            isOfflineTipShown = sharedPref.getBoolean(Constant.OFF_LINE_TIP_SHOWN_STATE,isOfflineTipShown);
        }catch (Exception e){
            e.printStackTrace();
        }
        return isOfflineTipShown;
    }
}
