/*
 * Passes the context and completion listener straight to MobileAds.initialize, which calls the
 * listener once the SDK has started.
 */
package com.sellania.videoscreenoffsavepower;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Starts the ad SDK for the screens that show ads.
 */
public class AdsInitializer {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        MobileAds.initialize(context, listener);
    }
}
