package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Plain stand-in for the ad SDK's interstitial. There is no ad server, so every load reports a
 * failure to its callback on the main thread, as the real SDK reports one, and no ad is ever
 * handed out.
 */
public abstract class InterstitialAd {

    /** The real SDK's code for a request that got no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Unlike the SDK, this checks neither its arguments nor the calling thread, so a null callback
     * fails only when the posted task runs.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No ad server for " + adUnitId)));
    }

    public abstract void show(Activity activity);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
