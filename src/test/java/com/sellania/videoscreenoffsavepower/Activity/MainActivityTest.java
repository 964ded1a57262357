/*
 * Drives the main screen in Robolectric. It covers the image folder copy, the start and stop
 * intents from the switch, both navigation buttons, and the refusal path when drawing over other
 * apps is not granted.
 */
package com.sellania.videoscreenoffsavepower.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Switch;

import com.sellania.videoscreenoffsavepower.R;
import com.sellania.videoscreenoffsavepower.Service.FloatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void serviceNotRunning() {
        // serviceRunning is static and carries over between tests in one process. If it were true,
        // onResume would check the switch and the first click would stop the service instead of
        // starting it.
        MainActivity.serviceRunning = false;
    }

    @Test
    public void fillsImageFoldersAndSwitchStartsAndStopsServiceAndButtonsOpenScreens() {
        // With the overlay grant given, a click on the switch starts the service.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowApplication app = shadowOf(main.getApplication());

        // The counts are the number of bundled files in each asset folder, all copied during
        // onCreate.
        assertEquals(10, new File(main.getFilesDir(), "Clockasset/clockasset").list().length);
        assertEquals(3, new File(main.getFilesDir(), "Backgroundasset/backgroundasset").list().length);

        Switch serviceSwitch = main.findViewById(R.id.serviceswitch);
        // performClick toggles the switch before the listener runs, so the first click turns it on
        // and starts the service.
        serviceSwitch.performClick();
        Intent started = app.getNextStartedService();
        assertEquals(FloatingView.class.getName(), started.getComponent().getClassName());
        assertEquals("on", started.getStringExtra("serviceon"));

        // The second click turns the switch off and stops the same service class.
        serviceSwitch.performClick();
        assertEquals(FloatingView.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        main.findViewById(R.id.settingsbtn).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.changelayoutbtn).performClick();
        assertEquals(ChangelayoutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchWithoutOverlayGrantOpensGrantScreenAndStartsNothing() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Switch serviceSwitch = main.findViewById(R.id.serviceswitch);
        serviceSwitch.performClick();

        // Without the grant, the click opens the overlay permission screen, starts no service and
        // leaves the switch unchecked.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
        assertFalse(serviceSwitch.isChecked());
    }
}
