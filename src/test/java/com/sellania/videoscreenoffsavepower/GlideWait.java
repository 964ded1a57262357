/*
 * Polls a condition, alternately giving Glide's background threads real time and advancing the
 * main looper.
 */
package com.sellania.videoscreenoffsavepower;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Glide decodes on its own threads and hands results to the main looper. */
public class GlideWait {

    /**
     * Lets frames pass until done holds, for ten seconds at most. The clock moves a frame at a
     * time, so a pending layout pass cannot hold Glide's result back.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms give the ten-second cap. On timeout it returns quietly, and the
        // caller's assertion fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // The decoding threads need real time, because they do not follow the looper's clock.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }
}
