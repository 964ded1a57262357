/*
 * The SDK's onAdClicked and onAdImpression hooks are missing here.
 */
package com.google.android.gms.ads;

/**
 * Plain stand-in for the ad SDK's full-screen callback. No interstitial ever loads here, so
 * nothing calls it.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
