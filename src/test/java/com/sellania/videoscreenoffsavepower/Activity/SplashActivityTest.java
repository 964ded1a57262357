/*
 * Checks the two paths of the splash screen. A cold launch records today's date, schedules a
 * repeating daily reminder and opens the main screen after a delay. Once the main screen has
 * opened, the splash hands over immediately.
 */
package com.sellania.videoscreenoffsavepower.Activity;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.sellania.videoscreenoffsavepower.R;
import com.sellania.videoscreenoffsavepower.Receiver.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;
import java.util.Calendar;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchStoresDateSchedulesDailyAlarmAndOpensMainAfterDelay() {
        // alreadyOpened is static; clearing it forces the delayed path even if another test has
        // opened the main screen.
        MainActivity.alreadyOpened = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Uses the same dd-MM-yyyy pattern the screen stores under "noti", and assumes the day
        // does not change between the launch and this line.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(today, splash.getSharedPreferences("noticheck", MODE_PRIVATE).getString("noti", null));

        AlarmManager alarmManager = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
        // This is the only alarm set during onCreate.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // RTC_WAKEUP runs on wall-clock time and wakes the device, and the alarm repeats every
        // INTERVAL_DAY milliseconds.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Only the hour and minute are checked, so the alarm falls at 10:00 on whichever day the
        // screen chose.
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // At 2.6 s the gif is showing and nothing has been started yet.
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
        assertTrue(((GifImageView) splash.findViewById(R.id.splashanimimg)).getDrawable() instanceof GifDrawable);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Another 0.1 s passes the hand-over point, so the delay lies between 2.6 and 2.7 seconds.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void opensMainAtOnceOnceMainHasOpened() {
        MainActivity.alreadyOpened = true;
        // Only create runs; with the flag set, the splash starts the main screen during onCreate
        // without waiting.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
