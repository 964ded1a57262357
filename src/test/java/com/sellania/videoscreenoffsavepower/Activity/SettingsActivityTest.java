/*
 * Tests the four toggle rows on the settings screen, the proximity sensor gate on auto lock, and
 * the instructions dialog shown on the first visit. Values are read back from the "settingsshard"
 * prefs file. Within one test that file persists across opens, so a second open sees what the
 * first one wrote.
 */
package com.sellania.videoscreenoffsavepower.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.sellania.videoscreenoffsavepower.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Taken from the test application, so it is the same file the screen writes.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("settingsshard", Context.MODE_PRIVATE);

    private SettingsActivity open(boolean withProximitySensor) {
        // Registering a proximity sensor lets auto lock be switched on; without one the row is
        // refused.
        if (withProximitySensor) {
            SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        }
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void eachRowTogglesItsCheckAndStoresItsKeyOrNull() {
        SettingsActivity settings = open(true);
        // Each pair is a row and the check image it shows or hides, and keys lines up with rows by
        // index.
        int[][] rows = {{R.id.alwaseshowchkrelative, R.id.alwaseshowimgcheck}, {R.id.singleclickrelative, R.id.singleclickimgcheck},
                {R.id.autolockrelative, R.id.autolockimgcheck}, {R.id.vibraterelative, R.id.vibrateimgcheck}};
        String[] keys = {"alwaseshowshard", "singleclickshard", "autolockshard", "vibrateshard"};
        for (int i = 0; i < rows.length; i++) {
            View row = settings.findViewById(rows[i][0]);
            View check = settings.findViewById(rows[i][1]);
            // Each row is tapped twice. The first tap flips the check from its starting state and
            // the second flips it back, so every row ends as it began.
            for (int tap = 0; tap < 2; tap++) {
                boolean wasShown = check.getVisibility() == View.VISIBLE;
                row.performClick();
                assertEquals(keys[i], wasShown ? View.GONE : View.VISIBLE, check.getVisibility());
                // A shown check stores the key itself as its value, while hiding it stores the
                // string "null" rather than removing the entry. For example, if the always-show
                // check starts hidden, the first tap stores "alwaseshowshard" and the second
                // stores "null".
                assertEquals(wasShown ? "null" : keys[i], prefs.getString(keys[i], null));
            }
        }
    }

    @Test
    public void autoLockIsRefusedWithoutProximitySensor() {
        // No proximity sensor is registered.
        SettingsActivity settings = open(false);

        settings.findViewById(R.id.autolockrelative).performClick();

        assertEquals(View.GONE, settings.findViewById(R.id.autolockimgcheck).getVisibility());
        // The refused tap writes no entry at all.
        assertFalse(prefs.contains("autolockshard"));
        assertEquals("No sensor found in device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void instructionsShowOnFirstVisitOnlyAndFromInfoButton() {
        // The first open shows the instructions dialog.
        open(true);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.findViewById(R.id.closebtninstuct).performClick();
        assertFalse(first.isShowing());

        // The second open creates no new dialog, so the latest one is still the first, already
        // dismissed.
        SettingsActivity again = open(true);
        assertSame(first, ShadowDialog.getLatestDialog());

        // The info button raises a fresh dialog.
        again.findViewById(R.id.infosettings_btn).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertNotSame(first, info);
        assertTrue(info.isShowing());
    }
}
