/*
 * Unlike the SDK's LoadAdError, this one carries no response info.
 */
package com.google.android.gms.ads;

/**
 * Plain stand-in for the ad SDK's load error, the one a load reports when no ad can be had.
 */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
