/*
 * Runs the main screen. On creation it copies two bundled image folders into app storage, then
 * binds the service switch and the two navigation buttons to click handlers. onResume sets the
 * switch from the static serviceRunning flag. The static fields are shared with the service, the
 * receiver and the splash screen, so their values outlive any one instance of this screen,
 * including each one a test builds.
 */
package com.sellania.videoscreenoffsavepower.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sellania.videoscreenoffsavepower.R;
import com.sellania.videoscreenoffsavepower.Service.FloatingView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Main screen: the switch starts and stops the FloatingView service, and two buttons open Settings
 * and Change layout. It also fills the clock and background image folders that the other screens
 * list.
 */
public class MainActivity extends AppCompatActivity {

    // Set once the main screen has opened, so SplashActivity hands over at once.
    public static boolean alreadyOpened;
    // Written here, by ActionReceiver and by FloatingView.onDestroy. The switch follows
    // serviceRunning whenever the screen shows.
    public static boolean serviceRunning;
    /**
     * This screen only clears serviceStopped, when the switch starts the service; it never sets it
     * to true.
     */
    public static boolean serviceStopped;
    // Written by FloatingView; nothing reads it.
    public static boolean introShown;
    // ActionReceiver unchecks it when the notification's stop action is used.
    public static Switch serviceSwitch;

    /**
     * Bound in onCreate from the layout; only their click listeners use them afterwards.
     */
    Button settingsButton, changeLayoutButton;

    /**
     * Copies the images bundled under assets/<folder> to <filesDir>/<folder>, only when that
     * folder is missing, so ChangelayoutActivity and FloatingView find files to list.
     */
    private void copyAssetFolder(String folder) {
        // The folder name may contain a subfolder, as "Clockasset/clockasset" does, so the target
        // nests under filesDir and mkdirs creates every missing parent.
        File target = new File(getFilesDir(), folder);
        // Any existing directory counts as already filled, whatever it holds, so every launch
        // after the first skips the copy.
        if (target.isDirectory()) {
            return;
        }
        target.mkdirs();
        try {
            // getAssets().list gives the entry names directly under the folder, and each is copied
            // to a file of the same name.
            for (String name : getAssets().list(folder)) {
                // try-with-resources closes both streams after each file, even when a read or
                // write throws.
                try (InputStream in = getAssets().open(folder + "/" + name);
                     OutputStream out = new FileOutputStream(new File(target, name))) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // Copies in 8 KB chunks and writes only the bytes actually read; read returns
                    // -1 at end of stream, which ends the loop.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            // A failure stops the remaining copies but is only logged, and onCreate carries on.
            e.printStackTrace();
        }
    }

    /**
     * The click has already toggled the switch. On, it starts the service with "serviceon" =
     * "on", or, without the grant to draw over other apps, opens the screen that grants it and
     * turns the switch back off. Off, it stops the service.
     */
    private void onSwitchClicked(View v) {
        Intent serviceIntent = new Intent(MainActivity.this, FloatingView.class);
        if (serviceSwitch.isChecked()) {
            // Before API 23 the grant comes with installation, so only newer versions check
            // canDrawOverlays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                // Turning the switch off first means it stays off while the grant screen is open;
                // the user taps again after granting.
                serviceSwitch.setChecked(false);
                // The "package:" URI points the settings screen at this app's own entry.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                return;
            }
            serviceIntent.putExtra("serviceon", "on");
            // On API 26 and above ContextCompat uses startForegroundService, which obliges the
            // service to call startForeground soon; older versions get a plain startService.
            ContextCompat.startForegroundService(this, serviceIntent);
            // Set at once, so onResume shows the switch as on even before the service has started
            // running.
            serviceRunning = true;
            serviceStopped = false;
        } else {
            // This branch leaves serviceRunning unchanged.
            stopService(serviceIntent);
        }
    }

    private void openSettings(View v) {
        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
    }

    private void openChangeLayout(View v) {
        startActivity(new Intent(MainActivity.this, ChangelayoutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Set as soon as the screen is created, so a later splash launch hands over without its
        // delay.
        alreadyOpened = true;

        // Both copies run on the main thread before the views are bound; only the first launch
        // pays for them.
        copyAssetFolder("Clockasset/clockasset");
        copyAssetFolder("Backgroundasset/backgroundasset");

        serviceSwitch = findViewById(R.id.serviceswitch);
        settingsButton = findViewById(R.id.settingsbtn);
        changeLayoutButton = findViewById(R.id.changelayoutbtn);

        // A click listener, not a checked-change one, so setChecked from onResume or
        // ActionReceiver starts and stops nothing.
        serviceSwitch.setOnClickListener(this::onSwitchClicked);
        settingsButton.setOnClickListener(this::openSettings);
        changeLayoutButton.setOnClickListener(this::openChangeLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setChecked does not fire the click listener, so this only redraws the switch to match a
        // flag that may have changed while the screen was away.
        serviceSwitch.setChecked(serviceRunning);
    }
}
