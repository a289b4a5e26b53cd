/*
 * Keeps the running Application object in a static field so other code can reach it through
 * getInstance; both tracking hooks have empty bodies, so calling them records nothing.
 */
package com.valtebex.mervyn.application;

import android.app.Application;

public class AnalyticsApplication extends Application {

    public static final String TAG = "AnalyticsApplication";

    private static AnalyticsApplication mInstance;


    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment has run in onCreate.
        mInstance = this;
    }

    public static synchronized AnalyticsApplication getInstance() {
        return mInstance;
    }

    /**
     * Screen view tracking hook; currently does nothing.
     */
        public void trackScreenView(String screenName) {
         }

    /**
     * Event tracking hook; currently does nothing.
     */
    public void trackEvent( String category, String action, String label) {
    }

}
