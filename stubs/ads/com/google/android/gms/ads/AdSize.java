package com.google.android.gms.ads;

import android.content.Context;

/**
 * Plain stand-in for the ad SDK's banner size. No banner is ever drawn here, so it holds nothing.
 */
public class AdSize {

    /**
     * Context and width are ignored, while the SDK works out an adaptive size from them.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
