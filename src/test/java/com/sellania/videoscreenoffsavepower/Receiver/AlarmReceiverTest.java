/*
 * Tests the daily reminder receiver against the "noticheck" mark that the splash screen writes.
 * With no mark it posts one notification that opens the main screen. With a mark it posts nothing
 * and removes the mark.
 */
package com.sellania.videoscreenoffsavepower.Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sellania.videoscreenoffsavepower.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final SharedPreferences prefs = app.getSharedPreferences("noticheck", Context.MODE_PRIVATE);

    @Test
    public void postsReminderThatOpensMainWhenAppWasNotOpened() {
        // The prefs file is fresh, so there is no "noti" mark and the app counts as not opened.
        new AlarmReceiver().onReceive(app, new Intent());

        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, posted.size());
        // This is the intent saved in the notification's tap PendingIntent.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("You want power save then, click to start", shadowOf(posted.get(0)).getBigText().toString());
    }

    @Test
    public void clearsMarkAndPostsNothingWhenAppWasOpened() {
        // Stores a mark like the one the splash screen writes on launch.
        prefs.edit().putString("noti", "16-12-2026").commit();

        new AlarmReceiver().onReceive(app, new Intent());

        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        assertFalse(prefs.contains("noti"));
    }
}
