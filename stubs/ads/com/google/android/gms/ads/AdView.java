package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Plain stand-in for the ad SDK's banner view. There is no ad server, so the size and unit id lead
 * nowhere, loadAd fetches nothing and the view stays empty, taking no room.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /**
     * This can be called any number of times, while the SDK throws if a second size is set.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
