/*
 * Runs as a foreground service that floats a draggable lock button over other apps. A tap on that
 * button, or a near reading from the proximity sensor, covers the screen with an immersive overlay
 * showing a clock, the date, the battery level and a stored background image. onCreate loads
 * settings, layout choices and the background list. onStartCommand with "serviceon" set to "on"
 * posts the notification, adds the button and may register the sensor, while any other start
 * removes the button. Each overlay is freshly inflated and rebinds the view fields, which
 * clockTicker refreshes every second until the overlay's window goes away.
 */
package com.sellania.videoscreenoffsavepower.Service;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sellania.videoscreenoffsavepower.Activity.MainActivity;
import com.sellania.videoscreenoffsavepower.R;
import com.sellania.videoscreenoffsavepower.Receiver.ActionReceiver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The window managers, layout params, overlay views and the flags blackScreenShowing and
 * lockPending are static, so they keep their values across instances within one process; onDestroy
 * resets both flags and, when it is set, lockWindowManager.
 */
@SuppressLint({"ClickableViewAccessibility", "WrongConstant", "InflateParams"})
public class FloatingView extends Service {
    // Position and flags of the lock button window; its x and y are rewritten on every ACTION_MOVE
    // in onLockButtonTouch and pushed to the window with updateViewLayout.
    public static WindowManager.LayoutParams lockLayoutParams;
    public static View lockButtonView;
    public static WindowManager lockWindowManager;
    // Blank view added after an overlay is removed, carrying SYSTEM_UI_FLAG_VISIBLE; the proximity
    // path removes it at once, the unlock and single-click paths after 100 ms, and the home path
    // in openMainActivity if it is still attached.
    public static View dummyView;
    // Window manager for the overlay and the blank view; it is fetched again before each addView,
    // and every dismiss path checks it for null before removing the overlay.
    public static WindowManager windowManager;
    public static WindowManager.LayoutParams blackScreenLayoutParams;
    public static View blackScreenView;
    public static WindowManager.LayoutParams dummyLayoutParams;
    public static ImageView lockButtonImage;
    // Window type shared by the button, the overlay and the blank view, chosen in onStartCommand:
    // TYPE_APPLICATION_OVERLAY from API 26, TYPE_PHONE below.
    public static int windowType;
    // True only while an overlay added by the proximity path is up; set just before that overlay
    // is built and cleared by a far reading or by onDestroy. While true, further near readings add
    // nothing.
    public static boolean blackScreenShowing;
    // True from a lock-button tap until one of that overlay's dismiss paths runs; while true, near
    // readings are ignored, so the proximity path never adds a second overlay on top.
    public static boolean lockPending;
    public static NotificationManager notificationManager;
    // Set to true in openMainActivity and in onDestroy; nothing in this class reads it.
    public static boolean activityLaunching;
    // Value of the "serviceon" extra from the latest start that carried extras; being static, a
    // start without extras reuses it within the same process.
    public static String serviceAction;
    public ImageView unlockButtonImage;
    public ImageView homeLayoutImage;
    ImageView batteryImage;
    String vibrateSetting;
    String autoLockSetting;
    String singleClickSetting;
    String alwaysShowSetting;
    TextView tapToUnlockTxt;
    TextView batteryPercentTxt;
    // Files found by loadBackgroundList; backgroundPaths holds their absolute paths in sorted
    // order and is indexed by backgroundIndex.
    File[] backgroundFiles;
    Vibrator vibrator;
    SharedPreferences settingsPrefs;
    SensorManager sensorManager;
    Sensor proximitySensor;
    Animation slideDownAnim;
    ArrayList<String> backgroundPaths = new ArrayList<>();
    // Containers for clock styles 0 to 9 in order; for a clockStyle in that range applyClockLayout
    // shows the matching one and hides or blanks the others.
    LinearLayout txt1RelativeLayout;
    LinearLayout txt2RelativeLayout;
    LinearLayout txt3RelativeLayout;
    LinearLayout txt4RelativeLayout;
    LinearLayout txt5RelativeLayout;
    LinearLayout txt6RelativeLayout;
    LinearLayout txt7RelativeLayout;
    LinearLayout txt8RelativeLayout;
    LinearLayout txt9RelativeLayout;
    LinearLayout txt10RelativeLayout;
    SharedPreferences layoutPrefs;
    RelativeLayout blackScreenRoot;
    // Read once in onCreate from the "Changelayoutshardpref" preferences, so a later change there
    // is seen only when the service is created again. clockStyle picks a container in
    // applyClockLayout, backgroundIndex a path in backgroundPaths, and fontIndex an entry of
    // fontResIds.
    int clockStyle;
    int backgroundIndex;
    int fontIndex;
    // Twelve font resources; fontIndex must lie in 0 to 11, or the array lookup in applyFont
    // throws.
    private final int[] fontResIds = {R.font.poppinsmedium, R.font.font2, R.font.font5, R.font.font6,
            R.font.font7, R.font.font8, R.font.font9, R.font.font10, R.font.font20, R.font.font28, R.font.font33,
            R.font.font1};
    // Text views inside the overlay, rebound by findViewById each time an overlay is inflated, so
    // after each inflation they point at the newest overlay. updateDateTime writes to all the
    // hour, minute, AM/PM, day and date views, not only those of the visible style.
    TextView clockTxtLarge;
    TextView ampmTxt;
    TextView dateFullTxt;
    TextView dayNameTxt;
    TextView txt2Clock;
    TextView ampmTxt5;
    TextView secondsTxt;
    TextView dateDashTxt2;
    TextView hour12Txt3;
    TextView ampmTxt3;
    TextView dayNameTxt3;
    TextView dateDashTxt;
    TextView clockHourMinTxt;
    TextView ampmTxt4;
    TextView monthDayTxt;
    TextView dayNameTxt4;
    TextView hour24Txt;
    TextView minuteTxt;
    TextView dayNameTxt2;
    TextView dateLongTxt;
    TextView dayNameTxt5;
    TextView hour12Txt2;
    TextView ampmTxt2;
    TextView monthNameTxt;
    TextView clockHourMinTxt2;
    TextView shortDateTxt;
    TextView clockHourMinTxt3;
    TextView numericDateTxt;
    TextView shortDateTxt2;
    TextView clockHourMinTxt4;
    TextView hour24Txt2;
    TextView minuteTxt2;
    TextView shortDateTxt3;
    Context appContext;
    // Created during field initialisation, so it posts to the looper of the thread constructing
    // the service, the main thread; it runs only the clockTicker chain.
    Handler handler = new Handler();
    // Drives the overlay from the proximity sensor; registered in onStartCommand only when the
    // stored autolockshard value equals "autolockshard", and unregistered in onDestroy.
    SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The four settings are read again on each reading, so a change made while the service
            // runs takes effect at the next sensor event; the lock-button path later sees these
            // refreshed fields too.
            settingsPrefs = getSharedPreferences("settingsshard", MODE_PRIVATE);
            alwaysShowSetting = settingsPrefs.getString("alwaseshowshard", "alwaseshowshard");
            singleClickSetting = settingsPrefs.getString("singleclickshard", "null");
            autoLockSetting = settingsPrefs.getString("autolockshard", "null");
            vibrateSetting = settingsPrefs.getString("vibrateshard", "null");
            KeyguardManager keyguardManager = (KeyguardManager) appContext.getSystemService(KEYGUARD_SERVICE);
            Sensor sensor = event.sensor;
            float distance = event.values[0];

            // Nothing happens while the keyguard restricts input, or when auto-lock is off in the
            // settings just read.
            if (!keyguardManager.inKeyguardRestrictedInputMode() && autoLockSetting.equals("autolockshard")) {
                if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    // A reading at or above the smaller of the sensor's maximum range and 8 counts
                    // as far. Example: a sensor whose range is 5 gets threshold 5, so a reading of
                    // 5 is far and 0 is near; with range 10 the threshold is 8.
                    if (distance >= Math.min(sensor.getMaximumRange(), 8)) {
                        // Object moved away: close the black screen again
                        if (blackScreenShowing) {
                            if (vibrateSetting.equals("vibrateshard")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    vibrator.vibrate(500);
                                }
                            }

                            // Both flags are cleared before the window work, so the next near
                            // reading can add a new overlay.
                            blackScreenShowing = false;
                            lockPending = false;
                            if (windowManager != null) {
                                // The overlay's window token goes away here, which ends the
                                // clockTicker chain at its next tick.
                                windowManager.removeView(blackScreenView);
                                lockButtonImage.setEnabled(true);
                                // A blank view carrying SYSTEM_UI_FLAG_VISIBLE is added and
                                // removed straight away; unlike the button paths, no orientation
                                // or layout flags are set on it and no delay is used.
                                dummyView = new View(appContext);
                                dummyLayoutParams = new WindowManager.LayoutParams();
                                dummyLayoutParams.type = windowType;
                                dummyLayoutParams.gravity = Gravity.CENTER;
                                dummyLayoutParams.format = PixelFormat.RGBA_8888;
                                dummyView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                                windowManager.addView(dummyView, dummyLayoutParams);
                                windowManager.removeViewImmediate(dummyView);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // A lock-button overlay sets lockPending and a proximity overlay sets
                    // blackScreenShowing; either one blocks a second overlay.
                    if (lockPending || blackScreenShowing) {
                        return;
                    }
                    if (vibrateSetting.equals("vibrateshard")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(500);
                        }
                    }

                    blackScreenShowing = true;
                    blackScreenLayoutParams = new WindowManager.LayoutParams();
                    // A new view tree is inflated for each overlay, and every view field below is
                    // rebound to it.
                    blackScreenView = LayoutInflater.from(appContext).inflate(R.layout.blackscreen_layout, null);
                    homeLayoutImage = blackScreenView.findViewById(R.id.home_layout);
                    // Home image: removes the overlay, re-enables the lock button and adds a blank
                    // full-screen view. In this path both branches below set the image GONE, so it
                    // cannot be tapped here.
                    homeLayoutImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lockPending = false;
                            if (windowManager != null) {
                                windowManager.removeViewImmediate(blackScreenView);
                                lockButtonImage.setEnabled(true);
                                dummyView = new View(appContext);
                                dummyLayoutParams = new WindowManager.LayoutParams();
                                dummyLayoutParams.type = windowType;
                                dummyLayoutParams.gravity = Gravity.CENTER;
                                dummyLayoutParams.format = PixelFormat.RGBA_8888;
                                dummyLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                dummyLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                                dummyView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                                windowManager.addView(dummyView, dummyLayoutParams);
                                // openMainActivity runs 100 ms later and removes the blank view
                                // only if it is attached by then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        openMainActivity();
                                    }
                                }, 100L);
                            }
                        }
                    });

                    unlockButtonImage = blackScreenView.findViewById(R.id.unlockbtnimg);
                    tapToUnlockTxt = blackScreenView.findViewById(R.id.taptounlocktxt);
                    ampmTxt5 = blackScreenView.findViewById(R.id.txt3relative2);
                    txt2Clock = blackScreenView.findViewById(R.id.txt2relative2);
                    txt1RelativeLayout = blackScreenView.findViewById(R.id.txt1relative);
                    txt2RelativeLayout = blackScreenView.findViewById(R.id.txt2relative);
                    txt3RelativeLayout = blackScreenView.findViewById(R.id.txt3relative);
                    txt4RelativeLayout = blackScreenView.findViewById(R.id.txt4relative);
                    txt5RelativeLayout = blackScreenView.findViewById(R.id.txt5relative);
                    txt6RelativeLayout = blackScreenView.findViewById(R.id.txt6relative);
                    txt7RelativeLayout = blackScreenView.findViewById(R.id.txt7relative);
                    txt8RelativeLayout = blackScreenView.findViewById(R.id.txt8relative);
                    txt9RelativeLayout = blackScreenView.findViewById(R.id.txt9relative);
                    hour12Txt3 = blackScreenView.findViewById(R.id.txt1relative3);
                    txt10RelativeLayout = blackScreenView.findViewById(R.id.txt10relative);
                    clockTxtLarge = blackScreenView.findViewById(R.id.txt1relative1);
                    ampmTxt = blackScreenView.findViewById(R.id.txt2relative1);
                    dateFullTxt = blackScreenView.findViewById(R.id.txt3relative1);
                    dayNameTxt = blackScreenView.findViewById(R.id.txt1relative2);
                    secondsTxt = blackScreenView.findViewById(R.id.txt4relative2);
                    dateDashTxt2 = blackScreenView.findViewById(R.id.txt5relative2);
                    ampmTxt3 = blackScreenView.findViewById(R.id.txt2relative3);
                    dayNameTxt3 = blackScreenView.findViewById(R.id.txt3relative3);
                    dateDashTxt = blackScreenView.findViewById(R.id.txt4relative3);
                    clockHourMinTxt = blackScreenView.findViewById(R.id.txt1relative4);
                    ampmTxt4 = blackScreenView.findViewById(R.id.txt2relative4);
                    monthDayTxt = blackScreenView.findViewById(R.id.txt3relative4);
                    dayNameTxt4 = blackScreenView.findViewById(R.id.txt4relative4);
                    hour24Txt = blackScreenView.findViewById(R.id.txt1relative5);
                    minuteTxt = blackScreenView.findViewById(R.id.txt2relative5);
                    dayNameTxt2 = blackScreenView.findViewById(R.id.txt3relative5);
                    dateLongTxt = blackScreenView.findViewById(R.id.txt4relative5);
                    dayNameTxt5 = blackScreenView.findViewById(R.id.txt1relative6);
                    hour12Txt2 = blackScreenView.findViewById(R.id.txt2relative6);
                    ampmTxt2 = blackScreenView.findViewById(R.id.txt3relative6);
                    monthNameTxt = blackScreenView.findViewById(R.id.txt4relative6);
                    clockHourMinTxt2 = blackScreenView.findViewById(R.id.txt1relative7);
                    shortDateTxt = blackScreenView.findViewById(R.id.txt2relative7);
                    clockHourMinTxt3 = blackScreenView.findViewById(R.id.txt1relative8);
                    numericDateTxt = blackScreenView.findViewById(R.id.txt2relative8);
                    shortDateTxt2 = blackScreenView.findViewById(R.id.txt1relative9);
                    clockHourMinTxt4 = blackScreenView.findViewById(R.id.txt2relative9);
                    hour24Txt2 = blackScreenView.findViewById(R.id.txt1relative10);
                    minuteTxt2 = blackScreenView.findViewById(R.id.txt2relative10);
                    shortDateTxt3 = blackScreenView.findViewById(R.id.txt3relative10);
                    blackScreenRoot = blackScreenView.findViewById(R.id.relativeblackscreen);
                    batteryPercentTxt = blackScreenView.findViewById(R.id.percentagetxt);
                    batteryImage = blackScreenView.findViewById(R.id.batteryimg);
                    // backgroundIndex must be a valid index into backgroundPaths; with an empty
                    // list or an index past its end, ArrayList.get throws before the overlay is
                    // added.
                    loadBackgroundImage();
                    // alwaseshowshard defaults to its own key, so with no stored value this branch
                    // runs and the overlay shows only its background. Neither branch shows the
                    // unlock controls or attaches a touch listener, so a proximity overlay is
                    // removed only by a far reading or by onDestroy.
                    if (alwaysShowSetting.equals("alwaseshowshard")) {
                        unlockButtonImage.setVisibility(View.GONE);
                        homeLayoutImage.setVisibility(View.GONE);
                        tapToUnlockTxt.setVisibility(View.GONE);
                        txt1RelativeLayout.setVisibility(View.GONE);
                        txt2RelativeLayout.setVisibility(View.GONE);
                        txt3RelativeLayout.setVisibility(View.GONE);
                        txt4RelativeLayout.setVisibility(View.GONE);
                        txt5RelativeLayout.setVisibility(View.GONE);
                        txt6RelativeLayout.setVisibility(View.GONE);
                        txt7RelativeLayout.setVisibility(View.GONE);
                        txt8RelativeLayout.setVisibility(View.GONE);
                        txt9RelativeLayout.setVisibility(View.GONE);
                        txt10RelativeLayout.setVisibility(View.GONE);
                        batteryImage.setVisibility(View.GONE);
                        batteryPercentTxt.setVisibility(View.GONE);
                    } else {
                        unlockButtonImage.setVisibility(View.GONE);
                        homeLayoutImage.setVisibility(View.GONE);
                        tapToUnlockTxt.setVisibility(View.GONE);
                        applyClockLayout();
                        applyFont();
                        // Reads the battery once for this overlay; with no touch listener in this
                        // path, the percentage is not refreshed while the overlay stays up.
                        registerBatteryReceiver();
                    }
                    blackScreenLayoutParams.type = windowType;
                    blackScreenLayoutParams.gravity = Gravity.CENTER;
                    blackScreenLayoutParams.format = PixelFormat.RGBA_8888;
                    // Unlike the lock button, these flags leave out FLAG_NOT_FOCUSABLE, so the
                    // overlay window can take input focus.
                    blackScreenLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                    blackScreenLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    // Immersive sticky mode hides the status and navigation bars; a swipe from the
                    // edge shows them briefly, after which they hide again.
                    blackScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // From API 28 the overlay also draws into the display cutout along the
                        // short edges.
                        blackScreenLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }
                    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    windowManager.addView(blackScreenView, blackScreenLayoutParams);

                    // Paints the text at once, since the ticker first fires one second after the
                    // overlay is added.
                    updateDateTime();
                    // The seconds readout gets its first value here; after that
                    // ClockAnimationListener refreshes it each time slideDownAnim starts again.
                    String[] timeParts = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()).split(":");
                    secondsTxt.setText(timeParts[2]);
                    secondsTxt.startAnimation(slideDownAnim);
                    slideDownAnim.setAnimationListener(new ClockAnimationListener(FloatingView.this));
                    // clockTicker is assigned before postDelayed runs, and tickClock reposts
                    // whichever runnable was assigned last. The ticker of an earlier overlay is
                    // removed first, so only one chain runs.
                    handler.removeCallbacks(clockTicker);
                    handler.postDelayed(clockTicker = new Runnable() {
                        @Override
                        public void run() {
                            tickClock();
                        }
                    }, 1000L);
                }
            }
        }
    };
    // Drag state for the lock button: the window position and raw finger position at ACTION_DOWN,
    // plus the number of ACTION_MOVE events in the current gesture.
    int dragStartX;
    int dragStartY;
    float touchStartRawX;
    float touchStartRawY;
    int touchMoveCount;
    NotificationChannel notificationChannel;
    Notification foregroundNotification;
    // Runnable that tickClock reposts; replaced each time an overlay is built.
    Runnable clockTicker;

    // Loads the file at backgroundIndex with Glide and sets it as the background of the overlay
    // root. The drawable may arrive after the overlay is added, and it then goes to whatever
    // blackScreenRoot is bound to at that moment.
    private void loadBackgroundImage() {

        Glide.with(this).load(backgroundPaths.get(backgroundIndex)).into(new CustomTarget<Drawable>() {
            // Empty, so a cleared request leaves the last drawable on the root.
            @Override
            public void onLoadCleared(Drawable drawable) {
            }

            // onResourceReady hands the loaded resource to showBackground, which sets it as the
            // background of blackScreenRoot.
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                showBackground(resource, transition);
            }

            public void showBackground(Drawable drawable, Transition<? super Drawable> transition) {
                blackScreenRoot.setBackground(drawable);
            }
        });
    }

    // Makes the battery icon and percentage visible, then shows the container for clockStyle.
    // Styles 0 to 6 set containers 1 to 7 and fall through to hide 8 to 10; styles 7 to 9 set all
    // ten and return; any other value returns with the containers as they were. Example:
    // clockStyle 4 shows container 5 and hides the other nine.
    private void applyClockLayout() {
        batteryImage.setVisibility(View.VISIBLE);
        batteryPercentTxt.setVisibility(View.VISIBLE);
        int layout = clockStyle;
        if (layout == 0) {
            txt1RelativeLayout.setVisibility(View.VISIBLE);
            txt2RelativeLayout.setVisibility(View.GONE);
            txt3RelativeLayout.setVisibility(View.GONE);
            txt4RelativeLayout.setVisibility(View.GONE);
            txt5RelativeLayout.setVisibility(View.GONE);
            txt6RelativeLayout.setVisibility(View.GONE);
            txt7RelativeLayout.setVisibility(View.GONE);
        } else if (layout != 1) {
            if (layout == 2) {
                txt1RelativeLayout.setVisibility(View.INVISIBLE);
                txt2RelativeLayout.setVisibility(View.GONE);
                txt3RelativeLayout.setVisibility(View.VISIBLE);
                txt4RelativeLayout.setVisibility(View.GONE);
                txt5RelativeLayout.setVisibility(View.GONE);
                txt6RelativeLayout.setVisibility(View.GONE);
                txt7RelativeLayout.setVisibility(View.GONE);
            } else if (layout == 3) {
                txt1RelativeLayout.setVisibility(View.INVISIBLE);
                txt2RelativeLayout.setVisibility(View.GONE);
                txt3RelativeLayout.setVisibility(View.GONE);
                txt4RelativeLayout.setVisibility(View.VISIBLE);
                txt5RelativeLayout.setVisibility(View.GONE);
                txt6RelativeLayout.setVisibility(View.GONE);
                txt7RelativeLayout.setVisibility(View.GONE);
            } else if (layout == 4) {
                txt1RelativeLayout.setVisibility(View.GONE);
                txt2RelativeLayout.setVisibility(View.GONE);
                txt3RelativeLayout.setVisibility(View.GONE);
                txt4RelativeLayout.setVisibility(View.GONE);
                txt5RelativeLayout.setVisibility(View.VISIBLE);
                txt6RelativeLayout.setVisibility(View.GONE);
                txt7RelativeLayout.setVisibility(View.GONE);
            } else if (layout == 5) {
                txt1RelativeLayout.setVisibility(View.GONE);
                txt2RelativeLayout.setVisibility(View.GONE);
                txt3RelativeLayout.setVisibility(View.GONE);
                txt4RelativeLayout.setVisibility(View.GONE);
                txt5RelativeLayout.setVisibility(View.GONE);
                txt6RelativeLayout.setVisibility(View.VISIBLE);
                txt7RelativeLayout.setVisibility(View.GONE);
            } else if (layout == 6) {
                txt1RelativeLayout.setVisibility(View.GONE);
                txt2RelativeLayout.setVisibility(View.GONE);
                txt3RelativeLayout.setVisibility(View.GONE);
                txt4RelativeLayout.setVisibility(View.GONE);
                txt5RelativeLayout.setVisibility(View.GONE);
                txt6RelativeLayout.setVisibility(View.GONE);
                txt7RelativeLayout.setVisibility(View.VISIBLE);
            } else if (layout == 7) {
                txt1RelativeLayout.setVisibility(View.GONE);
                txt2RelativeLayout.setVisibility(View.GONE);
                txt3RelativeLayout.setVisibility(View.GONE);
                txt4RelativeLayout.setVisibility(View.GONE);
                txt5RelativeLayout.setVisibility(View.GONE);
                txt6RelativeLayout.setVisibility(View.GONE);
                txt7RelativeLayout.setVisibility(View.GONE);
                txt8RelativeLayout.setVisibility(View.VISIBLE);
                txt9RelativeLayout.setVisibility(View.GONE);
                txt10RelativeLayout.setVisibility(View.GONE);
                return;
            } else if (layout == 8) {
                txt1RelativeLayout.setVisibility(View.GONE);
                txt2RelativeLayout.setVisibility(View.GONE);
                txt3RelativeLayout.setVisibility(View.GONE);
                txt4RelativeLayout.setVisibility(View.GONE);
                txt5RelativeLayout.setVisibility(View.GONE);
                txt6RelativeLayout.setVisibility(View.GONE);
                txt7RelativeLayout.setVisibility(View.GONE);
                txt8RelativeLayout.setVisibility(View.GONE);
                txt9RelativeLayout.setVisibility(View.VISIBLE);
                txt10RelativeLayout.setVisibility(View.GONE);
                return;
            } else if (layout == 9) {
                txt1RelativeLayout.setVisibility(View.GONE);
                txt2RelativeLayout.setVisibility(View.GONE);
                txt3RelativeLayout.setVisibility(View.GONE);
                txt4RelativeLayout.setVisibility(View.GONE);
                txt5RelativeLayout.setVisibility(View.GONE);
                txt6RelativeLayout.setVisibility(View.GONE);
                txt7RelativeLayout.setVisibility(View.GONE);
                txt8RelativeLayout.setVisibility(View.GONE);
                txt9RelativeLayout.setVisibility(View.GONE);
                txt10RelativeLayout.setVisibility(View.VISIBLE);
                return;
            } else {
                // Values below 0 or above 9 leave every container as inflated or as an earlier
                // call set it.
                return;
            }
        } else {
            txt1RelativeLayout.setVisibility(View.INVISIBLE);
            txt2RelativeLayout.setVisibility(View.VISIBLE);
            txt3RelativeLayout.setVisibility(View.GONE);
            txt4RelativeLayout.setVisibility(View.GONE);
            txt5RelativeLayout.setVisibility(View.GONE);
            txt6RelativeLayout.setVisibility(View.GONE);
            txt7RelativeLayout.setVisibility(View.GONE);
        }
        // Reached only for styles 0 to 6.
        txt8RelativeLayout.setVisibility(View.GONE);
        txt9RelativeLayout.setVisibility(View.GONE);
        txt10RelativeLayout.setVisibility(View.GONE);
    }

    // Loads the font for fontIndex synchronously and applies it to every clock and date text view,
    // seconds included, and to the battery percentage, whether or not their container is visible.
    private void applyFont() {
        int fontId = fontResIds[fontIndex];
        Typeface typeface = ResourcesCompat.getFont(getApplicationContext(), fontId);
        clockTxtLarge.setTypeface(typeface);
        ampmTxt.setTypeface(typeface);
        dateFullTxt.setTypeface(typeface);
        dayNameTxt.setTypeface(typeface);
        txt2Clock.setTypeface(typeface);
        ampmTxt5.setTypeface(typeface);
        secondsTxt.setTypeface(typeface);
        dateDashTxt2.setTypeface(typeface);
        hour12Txt3.setTypeface(typeface);
        ampmTxt3.setTypeface(typeface);
        dayNameTxt3.setTypeface(typeface);
        dateDashTxt.setTypeface(typeface);
        clockHourMinTxt.setTypeface(typeface);
        ampmTxt4.setTypeface(typeface);
        monthDayTxt.setTypeface(typeface);
        dayNameTxt4.setTypeface(typeface);
        hour24Txt.setTypeface(typeface);
        minuteTxt.setTypeface(typeface);
        dayNameTxt2.setTypeface(typeface);
        dateLongTxt.setTypeface(typeface);
        dayNameTxt5.setTypeface(typeface);
        hour12Txt2.setTypeface(typeface);
        ampmTxt2.setTypeface(typeface);
        monthNameTxt.setTypeface(typeface);
        clockHourMinTxt2.setTypeface(typeface);
        shortDateTxt.setTypeface(typeface);
        clockHourMinTxt3.setTypeface(typeface);
        numericDateTxt.setTypeface(typeface);
        shortDateTxt2.setTypeface(typeface);
        clockHourMinTxt4.setTypeface(typeface);
        hour24Txt2.setTypeface(typeface);
        minuteTxt2.setTypeface(typeface);
        shortDateTxt3.setTypeface(typeface);
        batteryPercentTxt.setTypeface(typeface);
    }

    // Reads the battery once: BATTERY_CHANGED is a sticky broadcast, so the receiver is called
    // with the last value right after registering, and it unregisters itself on that first call.
    // Each call creates and registers a new receiver.
    private void registerBatteryReceiver() {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                // Percentage from level and scale, rounded down. Example: level 123 and scale 200
                // give 12300 / 200 = 61, shown as "61%"; a missing extra or a scale of 0 gives
                // "-1%".
                int percent = (level < 0 || scale <= 0) ? -1 : (level * 100) / scale;
                batteryPercentTxt.setText(percent + "%");
            }
        }, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    }

    // Collects the files in filesDir/Backgroundasset/<folderName> as absolute paths; if that path
    // is not a directory, the list stays empty.
    private void loadBackgroundList(String folderName) {
        File dir = new File(getFilesDir() + "/Backgroundasset/" + folderName);
        this.backgroundPaths.clear();
        if (dir.isDirectory()) {
            this.backgroundFiles = dir.listFiles();
            backgroundPaths = new ArrayList<>();
            for (int i = 0; i < backgroundFiles.length; i++) {
                backgroundPaths.add(backgroundFiles[i].getAbsolutePath());
            }
            // Plain string order, so backgroundIndex counts positions after sorting. Example:
            // "bg10.png" sorts before "bg2.png", so with only those two files index 1 is
            // "bg2.png".
            Collections.sort(backgroundPaths, String::compareTo);
        }
    }

    // Runs once a second on the main handler and reposts itself while the overlay is attached, so
    // the chain ends once the overlay is dismissed.
    private void tickClock() {
        // Also keeps updateDateTime from writing into the views of a removed overlay.
        if (blackScreenView.getWindowToken() == null) {
            return;
        }
        updateDateTime();
        handler.postDelayed(this.clockTicker, 1000L);
    }

    // Last step of the home path, run 100 ms after the blank view was added: removes that view if
    // it is still attached, then starts MainActivity.
    private void openMainActivity() {
        if (dummyView.getWindowToken() != null) {
            windowManager.removeViewImmediate(dummyView);
        }
        activityLaunching = true;
        Intent intent = new Intent(appContext, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context;
        // CLEAR_TOP finishes any activities above an existing MainActivity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        appContext.startActivity(intent);
    }

    // Drags the lock button overlay. Down records the start, move shifts the window by the raw
    // finger offset, and up only stops parent interception.
    private boolean onLockButtonTouch(View view, MotionEvent event) {
        // Every branch returns false, so the button's click listener still fires at the end of the
        // gesture.
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    // Other actions, such as ACTION_CANCEL, change nothing.
                    return false;
                }
                // The new position is the position at ACTION_DOWN plus the raw finger offset.
                // Example: button at (0, -200), finger down at (300, 900) and now at (350, 850),
                // so the window moves to (50, -250).
                lockLayoutParams.x = dragStartX + ((int) (event.getRawX() - touchStartRawX));
                lockLayoutParams.y = dragStartY + ((int) (event.getRawY() - touchStartRawY));
                lockWindowManager.updateViewLayout(lockButtonView, lockLayoutParams);
                view.getParent().requestDisallowInterceptTouchEvent(true);
                // The click listener treats 10 or more moves as a drag and ignores the tap.
                touchMoveCount++;
                return false;
            }
            view.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
        dragStartX = lockLayoutParams.x;
        dragStartY = lockLayoutParams.y;
        touchStartRawX = event.getRawX();
        touchStartRawY = event.getRawY();
        view.getParent().requestDisallowInterceptTouchEvent(true);
        // Reset on each ACTION_DOWN so every gesture starts from zero moves.
        touchMoveCount = 0;
        return false;
    }

    // Fills the hour, minute, AM/PM, day and date views of all clock styles. Hour and minute come
    // from an HH:mm:ss string in the default locale, and the date comes from a Calendar, with day
    // and month names in English whatever the locale.
    private void updateDateTime() {
        String currentTimeStr = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        String[] timeParts = currentTimeStr.split(":");
        int hour12;
        // Hours 12 to 23 lose 12. Example: 13:05 gives 1, shown as "01:05 PM"; 12:30 gives 0, then
        // 12, shown as "12:30 PM"; 00:07 gives 12, shown as "12:07 AM".
        if (Integer.parseInt(timeParts[0]) > 11) {
            hour12 = Integer.parseInt(timeParts[0]) - 12;
        } else {
            hour12 = Integer.parseInt(timeParts[0]);
        }
        // Noon and midnight read as 12 on a 12-hour clock
        if (hour12 == 0) {
            hour12 = 12;
        }
        // Pads one-digit hours: 9 becomes "09".
        String pad = hour12 < 10 ? "0" + hour12 : hour12 + "";
        // The 24-hour views keep the hour as formatted, so at 13:05 they read "13" and "13:05".
        hour24Txt.setText(timeParts[0]);
        hour24Txt2.setText(timeParts[0]);
        clockHourMinTxt2.setText(timeParts[0] + ":" + timeParts[1]);
        clockHourMinTxt3.setText(timeParts[0] + ":" + timeParts[1]);
        clockHourMinTxt4.setText(timeParts[0] + ":" + timeParts[1]);
        minuteTxt.setText(timeParts[1]);
        minuteTxt2.setText(timeParts[1]);
        String ampm;
        // Hours 12 and up take the PM suffix; the 12-hour text is the same in both branches.
        if (Integer.parseInt(timeParts[0]) > 11) {
            clockTxtLarge.setText(pad + ":" + timeParts[1]);
            txt2Clock.setText(pad + ":" + timeParts[1]);
            hour12Txt3.setText(pad + ":" + timeParts[1]);
            clockHourMinTxt.setText(pad + ":" + timeParts[1]);
            hour12Txt2.setText(pad + ":" + timeParts[1]);
            ampm = " PM";
        } else {
            clockTxtLarge.setText(pad + ":" + timeParts[1]);
            txt2Clock.setText(pad + ":" + timeParts[1]);
            hour12Txt3.setText(pad + ":" + timeParts[1]);
            clockHourMinTxt.setText(pad + ":" + timeParts[1]);
            hour12Txt2.setText(pad + ":" + timeParts[1]);
            ampm = " AM";
        }
        ampmTxt.setText(ampm);
        ampmTxt5.setText(ampm);
        ampmTxt3.setText(ampm);
        ampmTxt4.setText(ampm);
        ampmTxt2.setText(ampm);
        Date currentDate = Calendar.getInstance().getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // Calendar numbers weekdays 1 (Sunday) to 7 (Saturday) and months 0 (January) to 11,
        // matching the cases below.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int monthIndex = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Two-digit year without padding: a year ending in 05 gives 5.
        int shortYear = year % 100;
        String dayName = "";
        String shortDayName = "";
        switch (dayOfWeek) {
            case 1:
                dayName = "Sunday";
                shortDayName = "Sun";
                break;
            case 2:
                dayName = "Monday";
                shortDayName = "Mon";
                break;
            case 3:
                dayName = "Tuesday";
                shortDayName = "Tues";
                break;
            case 4:
                dayName = "Wednesday";
                shortDayName = "Wed";
                break;
            case 5:
                dayName = "Thursday";
                shortDayName = "Thurs";
                break;
            case 6:
                dayName = "Friday";
                shortDayName = "Fri";
                break;
            case 7:
                dayName = "Saturday";
                shortDayName = "Sat";
                break;
        }
        String monthName = "";
        // monthNumber is zero-padded, while the day of month is not padded anywhere below.
        String monthNumber = "0";
        String shortMonthName = monthName;
        switch (monthIndex) {
            case 0:
                monthName = "January";
                shortMonthName = "Jan";
                monthNumber = "01";
                break;
            case 1:
                monthName = "February";
                shortMonthName = "Feb";
                monthNumber = "02";
                break;
            case 2:
                monthName = "March";
                shortMonthName = "Mar";
                monthNumber = "03";
                break;
            case 3:
                monthName = "April";
                shortMonthName = "Apr";
                monthNumber = "04";
                break;
            case 4:
                monthName = "May";
                shortMonthName = monthName;
                monthNumber = "05";
                break;
            case 5:
                monthName = "June";
                shortMonthName = "Jun";
                monthNumber = "06";
                break;
            case 6:
                monthName = "July";
                shortMonthName = "Jul";
                monthNumber = "07";
                break;
            case 7:
                monthName = "August";
                shortMonthName = "Aug";
                monthNumber = "08";
                break;
            case 8:
                monthName = "September";
                shortMonthName = "Sept";
                monthNumber = "09";
                break;
            case 9:
                monthName = "October";
                shortMonthName = "Oct";
                monthNumber = "10";
                break;
            case 10:
                monthName = "November";
                shortMonthName = "Nov";
                monthNumber = "11";
                break;
            case 11:
                monthName = "December";
                shortMonthName = "Dec";
                monthNumber = "12";
                break;
        }
        dateFullTxt.setText(dayName + ", " + monthName + " " + calendar.get(Calendar.DAY_OF_MONTH));
        dayNameTxt.setText(dayName);
        dayNameTxt3.setText(dayName);
        dayNameTxt4.setText(dayName);
        dayNameTxt2.setText(dayName);
        dayNameTxt5.setText(dayName);
        monthNameTxt.setText(monthName);
        // Example for day 7 of month index 2: both dash views read "7-Mar-" followed by the full
        // year, and dateLongTxt reads "7-March-" followed by shortYear.
        dateDashTxt2.setText(dayOfMonth + "-" + shortMonthName + "-" + year);
        dateDashTxt.setText(dayOfMonth + "-" + shortMonthName + "-" + year);
        dateLongTxt.setText(dayOfMonth + "-" + monthName + "-" + shortYear);
        // Month first: day 7 of month index 2 gives "03-7-" followed by the full year.
        numericDateTxt.setText(monthNumber + "-" + dayOfMonth + "-" + year);
        monthDayTxt.setText(monthName + " " + dayOfMonth);
        // The three short forms differ only in spacing and order; for a Friday, day 7, month index
        // 2 they read "Fri,7Mar", "Fri,7 Mar" and "Fri Mar 7".
        shortDateTxt.setText(shortDayName + "," + dayOfMonth + shortMonthName);
        shortDateTxt2.setText(shortDayName + "," + dayOfMonth + " " + shortMonthName);
        shortDateTxt3.setText(shortDayName + " " + shortMonthName + " " + dayOfMonth);
    }

    // Start-only service: binding returns no interface.
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Runs before the first onStartCommand, so the settings, layout indexes, background list and
    // slideDownAnim are ready before any overlay is built.
    @Override
    public void onCreate() {
        super.onCreate();
        // The four settings default to "null" except alwaseshowshard, which defaults to its own
        // key; each one counts as on only when its stored value equals its key.
        this.settingsPrefs = getSharedPreferences("settingsshard", MODE_PRIVATE);
        alwaysShowSetting = settingsPrefs.getString("alwaseshowshard", "alwaseshowshard");
        singleClickSetting = settingsPrefs.getString("singleclickshard", "null");
        autoLockSetting = settingsPrefs.getString("autolockshard", "null");
        vibrateSetting = settingsPrefs.getString("vibrateshard", "null");
        layoutPrefs = getSharedPreferences("Changelayoutshardpref", MODE_PRIVATE);
        clockStyle = layoutPrefs.getInt("clockshard", 0);
        backgroundIndex = layoutPrefs.getInt("bgshard", 0);
        fontIndex = layoutPrefs.getInt("fontshard", 0);
        // Fills backgroundPaths once per service instance; files added later are not picked up
        // until the service is created again.
        loadBackgroundList("backgroundasset");
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
    }

    // A start whose "serviceon" extra is "on" sets up the notification, the lock button and, if
    // enabled, the proximity listener; any other value, including none seen yet, removes the lock
    // button.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent stopIntent;
        PendingIntent stopPendingIntent;
        // A failure while reading the extra is swallowed, leaving serviceAction as it was.
        if (intent != null && intent.getExtras() != null) {
            try {
                serviceAction = intent.getStringExtra("serviceon");
            } catch (Exception e) {
            }
        }

        if (serviceAction != null && serviceAction.equals("on")) {
            // The notification's stop action broadcasts to ActionReceiver with "action" set to
            // "stop"; request code 1 and FLAG_UPDATE_CURRENT reuse one PendingIntent across
            // starts.
            stopIntent = new Intent(this, ActionReceiver.class);
            stopIntent.putExtra("action", "stop");
            // API 31 and later also need FLAG_IMMUTABLE.
            stopPendingIntent = PendingIntent.getBroadcast(this, 1, stopIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a notification needs a channel; this one, "default", has low
                // importance, and creating it again with the same id does nothing.
                notificationChannel = new NotificationChannel("default", "Channel name", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("Application is running");
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
            builder.setSmallIcon(R.drawable.noticion);
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setContentText("Application is running");
            builder.setAutoCancel(false);
            // Ongoing and not auto-cancelled, so it cannot be swiped away, and it alerts only once
            // when updated.
            builder.setOngoing(true);
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
            builder.setOnlyAlertOnce(true);
            builder.addAction(R.drawable.ic_close_notification, "Stop service", stopPendingIntent);
            builder.build().flags = -1;
            foregroundNotification = builder.build();
            // Notification id 10 ties the notification to the foreground state, which onDestroy
            // removes with stopForeground(true).
            startForeground(10, foregroundNotification);
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // Set here, before the listeners that read it are attached below.
            appContext = this;
            windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            lockButtonView = LayoutInflater.from(this).inflate(R.layout.lockbtn_layout, null);
            lockButtonImage = lockButtonView.findViewById(R.id.imglockbtn);
            // Wrap-content and not focusable, so key input keeps going to the app underneath;
            // translucent, so the button's transparent areas show through.
            lockLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
            // Starts 200 pixels above the default y of 0.
            lockLayoutParams.y -= 200;

            lockWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            lockWindowManager.addView(lockButtonView, lockLayoutParams);
            // Tap handler: builds and adds the overlay, with its look chosen from singleclickshard
            // and alwaseshowshard.
            lockButtonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a tap counts, not the end of a drag
                    if (touchMoveCount < 10) {
                        // lockPending blocks the proximity path and the disabled button blocks
                        // further taps, until a dismiss path sets both back.
                        lockPending = true;
                        lockButtonImage.setEnabled(false);

                        if (vibrateSetting.equals("vibrateshard")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                vibrator.vibrate(VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                vibrator.vibrate(500);
                            }
                        }
                        // Same building steps as the proximity path: a new view tree, with every
                        // view field rebound to it.
                        blackScreenLayoutParams = new WindowManager.LayoutParams();
                        blackScreenView = LayoutInflater.from(appContext).inflate(R.layout.blackscreen_layout, null);
                        homeLayoutImage = blackScreenView.findViewById(R.id.home_layout);
                        // Home image: removes the overlay and, 100 ms after adding a blank view,
                        // opens MainActivity. It is visible from the start only when neither
                        // singleclickshard nor alwaseshowshard is on, and after any touch on the
                        // overlay whenever single-click is off.
                        homeLayoutImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                lockPending = false;
                                if (windowManager != null) {
                                    windowManager.removeViewImmediate(blackScreenView);
                                    lockButtonImage.setEnabled(true);
                                    dummyView = new View(appContext);
                                    dummyLayoutParams = new WindowManager.LayoutParams();
                                    dummyLayoutParams.type = windowType;
                                    dummyLayoutParams.gravity = Gravity.CENTER;
                                    dummyLayoutParams.format = PixelFormat.RGBA_8888;
                                    dummyLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                    dummyLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                                    dummyView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                                    windowManager.addView(dummyView, dummyLayoutParams);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            openMainActivity();
                                        }
                                    }, 100L);
                                }

                            }
                        });

                        unlockButtonImage = blackScreenView.findViewById(R.id.unlockbtnimg);
                        tapToUnlockTxt = blackScreenView.findViewById(R.id.taptounlocktxt);
                        ampmTxt5 = blackScreenView.findViewById(R.id.txt3relative2);
                        txt2Clock = blackScreenView.findViewById(R.id.txt2relative2);
                        txt1RelativeLayout = blackScreenView.findViewById(R.id.txt1relative);
                        txt2RelativeLayout = blackScreenView.findViewById(R.id.txt2relative);
                        txt3RelativeLayout = blackScreenView.findViewById(R.id.txt3relative);
                        txt4RelativeLayout = blackScreenView.findViewById(R.id.txt4relative);
                        txt5RelativeLayout = blackScreenView.findViewById(R.id.txt5relative);
                        txt6RelativeLayout = blackScreenView.findViewById(R.id.txt6relative);
                        txt7RelativeLayout = blackScreenView.findViewById(R.id.txt7relative);
                        txt8RelativeLayout = blackScreenView.findViewById(R.id.txt8relative);
                        txt9RelativeLayout = blackScreenView.findViewById(R.id.txt9relative);
                        hour12Txt3 = blackScreenView.findViewById(R.id.txt1relative3);
                        txt10RelativeLayout = blackScreenView.findViewById(R.id.txt10relative);
                        clockTxtLarge = blackScreenView.findViewById(R.id.txt1relative1);
                        ampmTxt = blackScreenView.findViewById(R.id.txt2relative1);
                        dateFullTxt = blackScreenView.findViewById(R.id.txt3relative1);
                        dayNameTxt = blackScreenView.findViewById(R.id.txt1relative2);
                        secondsTxt = blackScreenView.findViewById(R.id.txt4relative2);
                        dateDashTxt2 = blackScreenView.findViewById(R.id.txt5relative2);
                        ampmTxt3 = blackScreenView.findViewById(R.id.txt2relative3);
                        dayNameTxt3 = blackScreenView.findViewById(R.id.txt3relative3);
                        dateDashTxt = blackScreenView.findViewById(R.id.txt4relative3);
                        clockHourMinTxt = blackScreenView.findViewById(R.id.txt1relative4);
                        ampmTxt4 = blackScreenView.findViewById(R.id.txt2relative4);
                        monthDayTxt = blackScreenView.findViewById(R.id.txt3relative4);
                        dayNameTxt4 = blackScreenView.findViewById(R.id.txt4relative4);
                        hour24Txt = blackScreenView.findViewById(R.id.txt1relative5);
                        minuteTxt = blackScreenView.findViewById(R.id.txt2relative5);
                        dayNameTxt2 = blackScreenView.findViewById(R.id.txt3relative5);
                        dateLongTxt = blackScreenView.findViewById(R.id.txt4relative5);
                        dayNameTxt5 = blackScreenView.findViewById(R.id.txt1relative6);
                        hour12Txt2 = blackScreenView.findViewById(R.id.txt2relative6);
                        ampmTxt2 = blackScreenView.findViewById(R.id.txt3relative6);
                        monthNameTxt = blackScreenView.findViewById(R.id.txt4relative6);
                        clockHourMinTxt2 = blackScreenView.findViewById(R.id.txt1relative7);
                        shortDateTxt = blackScreenView.findViewById(R.id.txt2relative7);
                        clockHourMinTxt3 = blackScreenView.findViewById(R.id.txt1relative8);
                        numericDateTxt = blackScreenView.findViewById(R.id.txt2relative8);
                        shortDateTxt2 = blackScreenView.findViewById(R.id.txt1relative9);
                        clockHourMinTxt4 = blackScreenView.findViewById(R.id.txt2relative9);
                        hour24Txt2 = blackScreenView.findViewById(R.id.txt1relative10);
                        minuteTxt2 = blackScreenView.findViewById(R.id.txt2relative10);
                        shortDateTxt3 = blackScreenView.findViewById(R.id.txt3relative10);
                        batteryPercentTxt = blackScreenView.findViewById(R.id.percentagetxt);
                        batteryImage = blackScreenView.findViewById(R.id.batteryimg);
                        blackScreenRoot = blackScreenView.findViewById(R.id.relativeblackscreen);
                        loadBackgroundImage();

                        // When alwaseshowshard is off, the else branch below still runs
                        // applyClockLayout, so there the lasting effect of this block is hiding
                        // the unlock controls; a touch anywhere then dismisses the overlay.
                        if (singleClickSetting.equals("singleclickshard")) {
                            unlockButtonImage.setVisibility(View.GONE);
                            homeLayoutImage.setVisibility(View.GONE);
                            tapToUnlockTxt.setVisibility(View.GONE);
                            txt1RelativeLayout.setVisibility(View.INVISIBLE);
                            txt2RelativeLayout.setVisibility(View.GONE);
                            txt3RelativeLayout.setVisibility(View.GONE);
                            txt4RelativeLayout.setVisibility(View.GONE);
                            txt5RelativeLayout.setVisibility(View.GONE);
                            txt6RelativeLayout.setVisibility(View.GONE);
                            txt7RelativeLayout.setVisibility(View.GONE);
                            txt8RelativeLayout.setVisibility(View.GONE);
                            txt9RelativeLayout.setVisibility(View.GONE);
                            txt10RelativeLayout.setVisibility(View.GONE);
                            batteryImage.setVisibility(View.GONE);
                            batteryPercentTxt.setVisibility(View.GONE);
                        }
                        // Checked after the single-click block and overriding it: only the
                        // background stays visible until a touch.
                        if (alwaysShowSetting.equals("alwaseshowshard")) {
                            unlockButtonImage.setVisibility(View.GONE);
                            homeLayoutImage.setVisibility(View.GONE);
                            tapToUnlockTxt.setVisibility(View.GONE);
                            txt1RelativeLayout.setVisibility(View.INVISIBLE);
                            txt2RelativeLayout.setVisibility(View.GONE);
                            txt3RelativeLayout.setVisibility(View.GONE);
                            txt4RelativeLayout.setVisibility(View.GONE);
                            txt5RelativeLayout.setVisibility(View.GONE);
                            txt6RelativeLayout.setVisibility(View.GONE);
                            txt7RelativeLayout.setVisibility(View.GONE);
                            txt8RelativeLayout.setVisibility(View.GONE);
                            txt9RelativeLayout.setVisibility(View.GONE);
                            txt10RelativeLayout.setVisibility(View.GONE);
                            batteryImage.setVisibility(View.GONE);
                            batteryPercentTxt.setVisibility(View.GONE);
                        } else {
                            // Outside single-click mode the unlock image, home image and hint show
                            // from the start.
                            if (!singleClickSetting.equals("singleclickshard")) {
                                unlockButtonImage.setVisibility(View.VISIBLE);
                                homeLayoutImage.setVisibility(View.VISIBLE);
                                tapToUnlockTxt.setVisibility(View.VISIBLE);
                            }
                            applyClockLayout();
                            applyFont();
                            registerBatteryReceiver();
                        }
                        blackScreenLayoutParams.type = windowType;
                        blackScreenLayoutParams.gravity = Gravity.CENTER;
                        blackScreenLayoutParams.format = PixelFormat.RGBA_8888;
                        blackScreenLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        blackScreenLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                        blackScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            blackScreenLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                        windowManager.addView(blackScreenView, blackScreenLayoutParams);
                        // Touch on the overlay root. In single-click mode it dismisses the
                        // overlay; otherwise it reveals the unlock controls, reapplies clock
                        // layout and font and reads the battery again, which also brings back a
                        // clock hidden by alwaseshowshard. Returning false leaves the event
                        // unconsumed.
                        blackScreenRoot.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (singleClickSetting.equals("singleclickshard")) {
                                    if (vibrateSetting.equals("vibrateshard")) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            vibrator.vibrate(VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE));
                                        } else {
                                            vibrator.vibrate(500);
                                        }
                                    }
                                    lockPending = false;
                                    if (windowManager != null) {
                                        windowManager.removeViewImmediate(blackScreenView);
                                        lockButtonImage.setEnabled(true);
                                        dummyView = new View(appContext);
                                        dummyLayoutParams = new WindowManager.LayoutParams();
                                        dummyLayoutParams.type = windowType;
                                        dummyLayoutParams.gravity = Gravity.CENTER;
                                        dummyLayoutParams.format = PixelFormat.RGBA_8888;
                                        dummyLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                        dummyLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                                        dummyView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                                        windowManager.addView(dummyView, dummyLayoutParams);
                                        // The blank view is removed after 100 ms if it is still
                                        // attached; no activity is opened here.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (dummyView.getWindowToken() != null) {
                                                    windowManager.removeViewImmediate(dummyView);
                                                }
                                            }
                                        }, 100L);

                                    }

                                } else {
                                    unlockButtonImage.setVisibility(View.VISIBLE);
                                    homeLayoutImage.setVisibility(View.VISIBLE);
                                    tapToUnlockTxt.setVisibility(View.VISIBLE);
                                    applyClockLayout();
                                    applyFont();
                                    registerBatteryReceiver();
                                }
                                return false;
                            }
                        });

                        // Unlock button: vibrates if enabled, removes the overlay and re-enables
                        // the lock button, then removes the blank view after 100 ms. Unlike the
                        // home image, it opens no activity.
                        unlockButtonImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (vibrateSetting.equals("vibrateshard")) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        vibrator.vibrate(VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE));
                                    } else {
                                        vibrator.vibrate(500);
                                    }
                                }
                                lockPending = false;
                                if (windowManager != null) {
                                    windowManager.removeViewImmediate(blackScreenView);
                                    lockButtonImage.setEnabled(true);
                                    dummyView = new View(appContext);
                                    dummyLayoutParams = new WindowManager.LayoutParams();
                                    dummyLayoutParams.type = windowType;
                                    dummyLayoutParams.gravity = Gravity.CENTER;
                                    dummyLayoutParams.format = PixelFormat.RGBA_8888;
                                    dummyLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                    dummyLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                                    dummyView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                                    windowManager.addView(dummyView, dummyLayoutParams);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dummyView.getWindowToken() != null) {
                                                windowManager.removeViewImmediate(dummyView);
                                            }
                                        }
                                    }, 100L);
                                }
                            }
                        });
                        // Same start-up as the proximity path: paint the text at once, start the
                        // seconds animation, and restart the one-second ticker.
                        updateDateTime();
                        String[] timeParts = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()).split(":");
                        secondsTxt.setText(timeParts[2]);
                        secondsTxt.startAnimation(slideDownAnim);
                        slideDownAnim.setAnimationListener(new ClockAnimationListener(FloatingView.this));
                        handler.removeCallbacks(clockTicker);
                        handler.postDelayed(clockTicker = new Runnable() {
                            @Override
                            public void run() {
                                tickClock();
                            }
                        }, 1000L);
                    }
                }
            });
            lockButtonImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onLockButtonTouch(v, event);
                }
            });
            // Registered only if auto-lock is on at this start; turning it on later takes effect
            // only with a new "on" start.
            if (autoLockSetting.equals("autolockshard")) {
                sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else {
            // If lockWindowManager is null or the button is not attached, the exception is caught
            // and both references are cleared.
            try {
                lockWindowManager.removeView(lockButtonView);
                lockWindowManager = null;
            } catch (Exception e2) {
                lockWindowManager = null;
                lockButtonView = null;
            }
        }
        // START_STICKY lets the system restart the service after it is killed, calling
        // onStartCommand with a null intent; the branch then depends on serviceAction as it stands
        // in the process.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        // Clears a static flag of MainActivity when the app's task is removed.
        MainActivity.introShown = false;
        super.onTaskRemoved(intent);

    }

    @Override
    public void onDestroy() {
        // Resets the static flags in MainActivity and in this class, then removes each window the
        // service may still hold.
        super.onDestroy();
        stopSelf();
        stopForeground(true);
        MainActivity.serviceRunning = false;
        MainActivity.serviceStopped = true;
        MainActivity.introShown = false;
        activityLaunching = true;
        try {
            // sensorManager is null if this instance never got an "on" start; the exception is
            // caught.
            sensorManager.unregisterListener(proximityListener);
        } catch (Exception er) {
        }
        if (lockWindowManager != null) {
            // Non-null only while the button added by an "on" start is still up; the else branch
            // of onStartCommand nulls it after removing the button.
            lockWindowManager.removeView(lockButtonView);
            lockWindowManager = null;
        }
        // An overlay that still shows goes with the service, with its ticker, and both flags are
        // cleared so the next run can lock again.
        handler.removeCallbacks(clockTicker);
        if (blackScreenView != null && blackScreenView.getWindowToken() != null) {
            windowManager.removeViewImmediate(blackScreenView);
        }
        blackScreenShowing = false;
        lockPending = false;
    }
}
