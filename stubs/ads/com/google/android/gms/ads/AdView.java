// Stand-in for Google's Mobile Ads SDK, which is not served here: a banner that serves no ad and
// shows a plain placeholder once an ad is asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
    }

    public void loadAd(AdRequest adRequest) {
        setText("Publicité");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
