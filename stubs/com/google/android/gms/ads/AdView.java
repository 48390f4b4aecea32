// Stand-in for AdMob's banner view (the ad service is not reachable here): a View usable in layouts; loadAd remembers the request and shows a plain grey banner slot.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
        setBackgroundColor(0xFFDDDDDD);
    }
}
