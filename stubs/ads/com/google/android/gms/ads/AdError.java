/*
 * Unlike the SDK's AdError, this class has no getters for the code or the message.
 */
package com.google.android.gms.ads;

/**
 * Plain stand-in for the ad SDK's error: a code and a message.
 */
public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
