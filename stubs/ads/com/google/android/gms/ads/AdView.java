package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Plain stand-in for the ad SDK's banner view. There is no ad server, so loadAd fetches nothing
 * and the view stays empty, taking no room.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
    }
}
