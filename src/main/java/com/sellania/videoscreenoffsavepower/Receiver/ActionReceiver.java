/*
 * Handles a broadcast carrying an "action" extra. When the value is "stop", it marks the service
 * stopped in MainActivity's static flags, unchecks its switch, cancels notifications and stops the
 * FloatingView service. If the black-screen overlay is still attached, it optionally vibrates for
 * 500 ms and removes the overlay. It then adds a dummy window with visible system UI, which
 * removeDummyView takes away 100 ms later. Every broadcast, whatever its action, ends by asking
 * the system to close its dialogs. The shared state lives in static fields of FloatingView and
 * MainActivity.
 */
package com.sellania.videoscreenoffsavepower.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.sellania.videoscreenoffsavepower.Activity.MainActivity;
import com.sellania.videoscreenoffsavepower.Service.FloatingView;

public class ActionReceiver extends BroadcastReceiver {

    SharedPreferences prefs;
    String vibrateState;
    Vibrator vibrator;

    /**
     * Removes the dummy view only while it is still attached (window token non-null), so removing
     * it twice does not throw.
     */
    private static void removeDummyView() {
        if (FloatingView.dummyView != null && FloatingView.dummyView.getWindowToken() != null)
            FloatingView.windowManager.removeViewImmediate(FloatingView.dummyView);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The "action" extra has to be present; only the value "stop" leads to any work besides
        // closing system dialogs.
        if (intent.getStringExtra("action").equals("stop")) {

            MainActivity.serviceStopped = true;
            MainActivity.serviceRunning = false;

            // Any exception from touching the switch is swallowed, so the stop carries on.
            try {
                MainActivity.serviceSwitch.setChecked(false);
            } catch (Exception e) {
            }

            FloatingView.notificationManager.cancelAll();

            prefs = context.getSharedPreferences("settingsshard", Context.MODE_PRIVATE);
            vibrateState = prefs.getString("vibrateshard", "null");

            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            // Cleared before the overlay check, so the flag ends up false even when the overlay
            // was already detached.
            FloatingView.blackScreenShowing = false;

            // Remove the overlay and restore the system UI
            if (FloatingView.blackScreenView != null && FloatingView.blackScreenView.getWindowToken() != null) {
                // A non-null window token means the overlay is still attached, so the code never
                // removes a view that is already gone.
                if (FloatingView.windowManager != null) {


                    // Vibrates only when the vibrate row in settings is on. API 26 and later use a
                    // one-shot effect; older versions use the plain duration call.
                    if (vibrateState.equals("vibrateshard")) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(500);
                        }

                    }    //vibrate

                    FloatingView.windowManager.removeViewImmediate(FloatingView.blackScreenView);


                    FloatingView.lockButtonImage.setEnabled(true);

                    // A fresh view with SYSTEM_UI_FLAG_VISIBLE is added as its own window to bring
                    // the system UI back after the overlay is removed. It is removed again 100 ms
                    // later.
                    FloatingView.dummyView = new View(context);

                    FloatingView.dummyLayoutParams = new WindowManager.LayoutParams();
                    FloatingView.dummyLayoutParams.type = FloatingView.windowType;
                    FloatingView.dummyLayoutParams.gravity = Gravity.CENTER;
                    FloatingView.dummyLayoutParams.format = PixelFormat.RGBA_8888;
                    FloatingView.dummyLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    FloatingView.dummyLayoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

                    FloatingView.dummyView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                    // The window manager is fetched again from this receiver's context before
                    // adding the view, and removeDummyView later uses this same instance.
                    FloatingView.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    FloatingView.windowManager.addView(FloatingView.dummyView, FloatingView.dummyLayoutParams);

                    final Handler handler = new Handler();
                    handler.postDelayed(ActionReceiver::removeDummyView, 100);
                }

            }
            //Stop service
            context.stopService(new Intent(context, FloatingView.class));

        }


        try {
            // Runs for every broadcast, not only stop, and any failure is ignored.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
        }

    }

}
