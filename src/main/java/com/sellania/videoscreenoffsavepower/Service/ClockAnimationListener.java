/*
 * Keeps the seconds readout of the FloatingView overlay animating in a loop: 50 ms after
 * slideDownAnim starts, secondsTxt is made visible with the current seconds, and when the
 * animation ends the view is hidden and the same animation is started again. It works directly on
 * the service's secondsTxt and slideDownAnim fields.
 */
package com.sellania.videoscreenoffsavepower.Service;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ClockAnimationListener implements Animation.AnimationListener {
    final FloatingView floatingView;

    ClockAnimationListener(FloatingView view) {
        this.floatingView = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        floatingView.secondsTxt.setVisibility(View.INVISIBLE);
        floatingView.secondsTxt.startAnimation(floatingView.slideDownAnim);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showClockTime();
            }
        }, 50L);
    }

    private void showClockTime() {
        floatingView.secondsTxt.setVisibility(View.VISIBLE);
        // Example: at 14:05:37 the split gives 14, 05 and 37, so "37" is shown.
        String[] timeParts = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()).split(":");
        floatingView.secondsTxt.setText(timeParts[2]);
    }
}
