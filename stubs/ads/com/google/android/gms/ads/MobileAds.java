package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Plain stand-in for the ad SDK's entry point. No ad service exists here, so there is nothing to
 * initialise and the listener is never called.
 */
public class MobileAds {

    /**
     * Only this overload exists, while the SDK also has initialize(Context).
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
