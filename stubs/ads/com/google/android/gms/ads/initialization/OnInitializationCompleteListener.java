package com.google.android.gms.ads.initialization;

/**
 * Plain stand-in for the ad SDK's initialisation listener. The app passes none, and the stand-in
 * MobileAds never calls one.
 */
public interface OnInitializationCompleteListener {
}
