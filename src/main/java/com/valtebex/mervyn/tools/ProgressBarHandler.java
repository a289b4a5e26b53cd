/*
 * Keeps a progress bar visible while any of several overlapping operations run. Each showProgress
 * adds one to a counter and each hideProgress removes one; the bar is hidden only when the counter
 * reaches zero, so show, show, hide leaves it visible with a count of 1.
 */
package com.valtebex.mervyn.tools;

import android.view.View;
import android.widget.ProgressBar;

public class ProgressBarHandler {
    ProgressBar progressBar;
    int processCounter = 0;

    public ProgressBarHandler(ProgressBar progressBar){
        this.progressBar = progressBar;
    }

    public boolean isProgressShown(){
        return (progressBar.getVisibility() == View.VISIBLE);
    }

    public void showProgress(){
        processCounter++;
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress(){
        processCounter--;
        if(processCounter<=0){
            progressBar.setVisibility(View.GONE);
            // Clamps the count at zero so an extra hide cannot make a later show need two hides.
            processCounter=0;
        }
    }
}
