package com.google.android.gms.ads;

import android.content.Context;

/**
 * Plain stand-in for the ad SDK's banner size: the given width in dp and a standard 50 dp banner
 * height.
 */
public class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
