/*
 * Exercises the overlay service end to end in Robolectric. It covers the foreground notification,
 * the floating lock button, and the black screen overlay with its clock, battery text and
 * background. It also covers the once-a-second ticker, auto lock by proximity, single-tap
 * dismissal and dragging. Every test starts the service the way the main screen does, and much of
 * the service state is static, so each start clears it first.
 */
package com.sellania.videoscreenoffsavepower.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sellania.videoscreenoffsavepower.Activity.MainActivity;
import com.sellania.videoscreenoffsavepower.GlideWait;
import com.sellania.videoscreenoffsavepower.R;
import com.sellania.videoscreenoffsavepower.Receiver.ActionReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Turns the main screen's switch on and runs the service with the intent that it started. The
     * statics that an earlier test's service left behind are cleared first.
     */
    public static FloatingView startFromMainScreen() {
        // These statics outlive the service that set them, so a value left by an earlier test
        // would change this service's start or its first tap.
        MainActivity.serviceRunning = false;
        FloatingView.serviceAction = null;
        FloatingView.blackScreenShowing = false;
        FloatingView.lockPending = false;
        // Frames come only as the clock moves, so the overlay's endless seconds animation cannot
        // spin the looper at one instant.
        ShadowChoreographer.setPaused(true);
        ShadowSettings.setCanDrawOverlays(true);
        // Building the real main screen also copies the image folders that the overlay backgrounds
        // come from.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the switch produces the exact start intent, extra included, that the service
        // receives.
        main.findViewById(R.id.serviceswitch).performClick();
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        // create and then onStartCommand, with flags 0 and startId 1, in the same order the system
        // uses.
        return Robolectric.buildService(FloatingView.class, started).create().startCommand(0, 1).get();
    }

    /** Lets one frame pass, in which windows added or removed since the last one settle. */
    public static boolean onScreen(View view) {
        // 16 ms is about one frame at 60 Hz.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        // Attached means the window manager still holds the view.
        return view.isAttachedToWindow();
    }

    private void putSetting(String key, String value) {
        app.getSharedPreferences("settingsshard", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private String overlayText(int id) {
        return ((TextView) FloatingView.blackScreenView.findViewById(id)).getText().toString();
    }

    private int overlayVisibility(int id) {
        return FloatingView.blackScreenView.findViewById(id).getVisibility();
    }

    @Test
    public void lockButtonTapShowsOverlayWithSavedLayoutBatteryAndUnlock() throws InterruptedException {
        // "null" turns always-show off, so the overlay shows its clock, battery and unlock
        // controls rather than only the background.
        putSetting("alwaseshowshard", "null");
        // With clock index 4 and background index 1 saved, the overlay should show the fifth clock
        // layout, txt5relative, and the second background, bg2.png.
        app.getSharedPreferences("Changelayoutshardpref", Context.MODE_PRIVATE).edit()
                .putInt("clockshard", 4).putInt("bgshard", 1).commit();
        // The sticky broadcast lets the service read the battery state without a receiver running.
        // Level 3 of scale 4 gives 3 * 100 / 4 = 75, shown as "75%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 3).putExtra("scale", 4));
        // The minute may roll over during the test, so the shown time is accepted if it matches
        // either the time before the start or the time after.
        String before = new SimpleDateFormat("HH:mm").format(new Date());
        FloatingView service = startFromMainScreen();

        // 10 is the notification id passed to startForeground.
        assertEquals(10, shadowOf(service).getLastForegroundNotificationId());
        Notification.Action stop = shadowOf(service).getLastForegroundNotification().actions[0];
        assertEquals("Stop service", stop.title.toString());
        Intent stopIntent = shadowOf(stop.actionIntent).getSavedIntent();
        assertEquals(ActionReceiver.class.getName(), stopIntent.getComponent().getClassName());
        assertEquals("stop", stopIntent.getStringExtra("action"));
        // The floating lock button is on screen as soon as the service starts.
        assertTrue(onScreen(FloatingView.lockButtonView));

        FloatingView.lockButtonImage.performClick();
        assertTrue(onScreen(FloatingView.blackScreenView));
        // The lock button stays disabled while the overlay shows and is enabled again on unlock.
        assertFalse(FloatingView.lockButtonImage.isEnabled());
        assertTrue(service.backgroundPaths.get(service.backgroundIndex).endsWith("/bg2.png"));
        View root = FloatingView.blackScreenView.findViewById(R.id.relativeblackscreen);
        // Glide decodes the background off the main thread, so the test waits for it.
        GlideWait.until(() -> root.getBackground() instanceof BitmapDrawable);
        assertTrue(root.getBackground() instanceof BitmapDrawable);

        assertEquals(View.VISIBLE, overlayVisibility(R.id.txt5relative));
        assertEquals(View.GONE, overlayVisibility(R.id.txt1relative));
        // The hours and minutes sit in two separate text views of the chosen clock layout.
        String shown = overlayText(R.id.txt1relative5) + ":" + overlayText(R.id.txt2relative5);
        String after = new SimpleDateFormat("HH:mm").format(new Date());
        assertTrue(shown, Arrays.asList(before, after).contains(shown));
        assertEquals("75%", overlayText(R.id.percentagetxt));

        FloatingView.blackScreenView.findViewById(R.id.unlockbtnimg).performClick();
        assertFalse(onScreen(FloatingView.blackScreenView));
        assertTrue(FloatingView.lockButtonImage.isEnabled());
    }

    @Test
    public void clockTicksOnceASecondAfterARelockAndStopsWithTheOverlay() {
        // No settings are stored, so the service runs with its defaults.
        FloatingView service = startFromMainScreen();
        AtomicInteger ticks = new AtomicInteger();
        // The handler is replaced before any tap, so each clock tick dispatched through it is
        // counted.
        service.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message message) {
                ticks.incrementAndGet();
                super.dispatchMessage(message);
            }
        };
        FloatingView.lockButtonImage.performClick();
        FloatingView.blackScreenView.findViewById(R.id.unlockbtnimg).performClick();
        // Lock, unlock, lock: three ticks in three seconds show a single ticker after the relock,
        // where two would have counted six.
        FloatingView.lockButtonImage.performClick();
        // An idle runs what is due by its end, then jumps there: one second at a time lets each
        // tick post the next.
        for (int second = 0; second < 3; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals(3, ticks.get());

        FloatingView.blackScreenView.findViewById(R.id.unlockbtnimg).performClick();
        // After unlock, two more seconds pass with no tick left queued.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(service.handler.hasCallbacks(service.clockTicker));
    }

    @Test
    public void stoppingServiceRemovesShowingOverlayAndItsTicker() {
        FloatingView service = startFromMainScreen();
        FloatingView.lockButtonImage.performClick();
        View overlay = FloatingView.blackScreenView;
        assertTrue(onScreen(overlay));

        // The click only asks for the service to stop, so the test calls onDestroy directly to run
        // the teardown.
        MainActivity.serviceSwitch.performClick();
        service.onDestroy();

        assertFalse(onScreen(overlay));
        assertFalse(service.handler.hasCallbacks(service.clockTicker));
        // The teardown also clears the pending lock flag.
        assertFalse(FloatingView.lockPending);
    }

    @Test
    public void homeImageRemovesOverlayAndOpensMainScreen() {
        putSetting("alwaseshowshard", "null");
        startFromMainScreen();
        FloatingView.lockButtonImage.performClick();

        FloatingView.blackScreenView.findViewById(R.id.home_layout).performClick();
        // 100 ms lets any work posted by the tap run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertFalse(onScreen(FloatingView.blackScreenView));
        // The service starts the activity through the application, so the intent is read from
        // there.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void autoLockAddsOverlayWhenNearAndRemovesItWhenFar() {
        // Turns auto lock on. A maximum range of 5 makes 5 the far reading.
        putSetting("autolockshard", "autolockshard");
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(proximity);
        startFromMainScreen();

        // A reading of 0, below the maximum range, counts as near and adds the overlay without any
        // tap.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        View overlay = FloatingView.blackScreenView;
        assertTrue(onScreen(overlay));
        // Another near reading while the overlay shows adds no second one.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{1}).build());
        // The same view object is still the overlay.
        assertSame(overlay, FloatingView.blackScreenView);

        // A reading of 5, equal to the maximum range, counts as far and removes the overlay.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5}).build());
        assertFalse(onScreen(overlay));
        assertFalse(FloatingView.blackScreenShowing);
    }

    @Test
    public void singleClickModeDismissesOverlayOnAnyTouch() {
        putSetting("singleclickshard", "singleclickshard");
        startFromMainScreen();
        FloatingView.lockButtonImage.performClick();
        View overlay = FloatingView.blackScreenView;
        assertTrue(onScreen(overlay));

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN, with no following up, is enough to dismiss the overlay.
        overlay.findViewById(R.id.relativeblackscreen).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));

        assertFalse(onScreen(overlay));
        assertTrue(FloatingView.lockButtonImage.isEnabled());
    }

    @Test
    public void alwaysShowByDefaultShowsOnlyTheBackground() {
        // No settings are stored, so always-show takes its default.
        startFromMainScreen();
        FloatingView.lockButtonImage.performClick();

        // Every control and every other clock layout is GONE.
        for (int id : new int[]{R.id.unlockbtnimg, R.id.home_layout, R.id.taptounlocktxt, R.id.batteryimg, R.id.percentagetxt,
                R.id.txt2relative, R.id.txt5relative, R.id.txt10relative}) {
            assertEquals(View.GONE, overlayVisibility(id));
        }
        // The first clock layout is INVISIBLE rather than GONE, so it keeps its space while only
        // the background is seen.
        assertEquals(View.INVISIBLE, overlayVisibility(R.id.txt1relative));
    }

    @Test
    public void draggingLockButtonMovesItAndTheDragIsNoTap() {
        startFromMainScreen();
        View button = FloatingView.lockButtonImage;
        // lockLayoutParams holds the button window's position.
        int startX = FloatingView.lockLayoutParams.x;
        long now = SystemClock.uptimeMillis();

        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves of 4 px each carry the finger along x from 300 to 340.
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300 + 4 * step, 300, 0));
        }
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 340, 300, 0));

        // The window moved by the finger's 40 px, so x follows the raw touch delta.
        assertEquals(startX + 40, FloatingView.lockLayoutParams.x);
        // A drag does not count as a tap: the button stays enabled and no lock is pending.
        assertTrue(button.isEnabled());
        assertFalse(FloatingView.lockPending);
    }
}
