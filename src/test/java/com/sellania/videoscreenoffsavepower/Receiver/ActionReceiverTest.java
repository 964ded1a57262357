/*
 * Starts the service with the overlay showing, then sends the notification's stop action through
 * ActionReceiver. It checks every effect together: the overlay is removed, the lock button is
 * enabled again, the main switch is unchecked, notifications are cleared and the service is
 * stopped.
 */
package com.sellania.videoscreenoffsavepower.Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sellania.videoscreenoffsavepower.Activity.MainActivity;
import com.sellania.videoscreenoffsavepower.Service.FloatingView;
import com.sellania.videoscreenoffsavepower.Service.FloatingViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionReceiverTest {

    @Test
    public void stopActionRemovesOverlayUnchecksSwitchCancelsNotificationAndStopsService() {
        Application app = RuntimeEnvironment.getApplication();
        // Stores the same "null" value the settings screen writes when the always-show row is
        // turned off.
        app.getSharedPreferences("settingsshard", Context.MODE_PRIVATE).edit().putString("alwaseshowshard", "null").commit();
        FloatingView service = FloatingViewTest.startFromMainScreen();
        FloatingView.lockButtonImage.performClick();
        View overlay = FloatingView.blackScreenView;
        assertTrue(FloatingViewTest.onScreen(overlay));
        assertTrue(MainActivity.serviceSwitch.isChecked());
        // The stop intent is taken from the first action of the foreground notification, just as
        // it would be delivered.
        Intent stop = shadowOf(shadowOf(service).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent();

        // Called directly instead of broadcast, so all its effects have happened by the time it
        // returns.
        new ActionReceiver().onReceive(app, stop);

        // onScreen lets one frame pass before checking whether the view is attached.
        assertFalse(FloatingViewTest.onScreen(overlay));
        assertTrue(FloatingView.lockButtonImage.isEnabled());
        assertFalse(MainActivity.serviceSwitch.isChecked());
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        assertEquals(FloatingView.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
