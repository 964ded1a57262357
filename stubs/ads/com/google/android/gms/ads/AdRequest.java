/*
 * The builder only builds, and none of the SDK builder's options are here.
 */
package com.google.android.gms.ads;

/**
 * Plain stand-in for the ad SDK's ad request: there is no ad server, so a request carries nothing.
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
