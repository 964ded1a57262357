/*
 * Shows a settings screen with four rows. Each row flips a check mark and stores an on/off string
 * in the "settingsshard" preferences; ActionReceiver later reads the vibrate value from the same
 * file. onCreate does its setup in order: it initializes ads, starts an interstitial load, builds
 * an adaptive banner, sets the check marks from stored values, and shows the instructions dialog
 * on the first visit only. The visibility of each check image is the live state, which every
 * toggle reads, flips and commits. Leaving the screen shows the interstitial if one has loaded,
 * then finishes.
 */
package com.sellania.videoscreenoffsavepower.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.sellania.videoscreenoffsavepower.AdsInitializer;
import com.sellania.videoscreenoffsavepower.R;

public class SettingsActivity extends AppCompatActivity {


    ImageView backButton, infoButton;
    LinearLayout alwaysShowRow, singleClickRow, autoLockRow, vibrateRow;
    ImageView alwaysShowCheck, singleClickCheck, autoLockCheck, vibrateCheck;
    SharedPreferences settingsPrefs, introPrefs;
    /**
     * All four editors come from the same settingsPrefs file, but each keeps only the puts made
     * through it, so a commit on one writes just that row's key.
     */
    SharedPreferences.Editor settingsEditor, singleClickEditor, autoLockEditor, vibrateEditor, introEditor;
    /**
     * Read once in onCreate. A setting is on when its string equals its own key name, and off when
     * it holds the literal text "null" rather than a null reference.
     */
    String alwaysShowState, singleClickState, autoLockState, vibrateState,introValue;
    SensorManager sensorManager;
    /**
     * Null when the device has no proximity sensor; toggleAutoLock checks this before turning auto
     * lock on.
     */
    Sensor proximitySensor;

    private FrameLayout adContainer;
    private AdView bannerAd;


    /**
     * The adaptive banner size is requested in dp, so the screen width is converted from pixels.
     * For example, 1080 px at density 2.75 gives 392.7, which the int cast cuts to 392 dp.
     */
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // The ads library picks the banner height from this width and the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Holds the loaded interstitial. It is null while none is ready, after a failed load, and once
     * the ad has been shown.
     */
    private InterstitialAd interstitialAd;


    private void onInfoClicked(View v) {
        showInstructionsDialog();
    }

    /**
     * The check image's visibility is the state: visible means on, so a tap turns it off, and any
     * other visibility turns it on. commit writes synchronously, so the value is stored before the
     * handler returns.
     */
    private void toggleAlwaysShow(View v) {

        if (alwaysShowCheck.getVisibility() == View.VISIBLE) {

            alwaysShowCheck.setVisibility(View.GONE);
            // Off is stored as the text "null"; only an exact match with the key name counts as on
            // when read back.
            settingsEditor.putString("alwaseshowshard", "null");

        } else {

            alwaysShowCheck.setVisibility(View.VISIBLE);
            settingsEditor.putString("alwaseshowshard", "alwaseshowshard");

        }

        settingsEditor.commit();
    }

    /**
     * Same flip-and-commit pattern as toggleAlwaysShow, using its own editor on the same
     * preferences file.
     */
    private void toggleSingleClick(View v) {

        if (singleClickCheck.getVisibility() == View.VISIBLE) {

            singleClickCheck.setVisibility(View.GONE);
            singleClickEditor.putString("singleclickshard", "null");

        } else {

            singleClickCheck.setVisibility(View.VISIBLE);
            singleClickEditor.putString("singleclickshard", "singleclickshard");

        }

        singleClickEditor.commit();
    }

    private void toggleAutoLock(View v) {

        if (autoLockCheck.getVisibility() == View.VISIBLE) {

            autoLockCheck.setVisibility(View.GONE);
            autoLockEditor.putString("autolockshard", "null");

        } else {

            // Turning auto lock on needs a proximity sensor. Without one, a toast appears and the
            // method returns before commit, so the check stays hidden and the stored value is
            // unchanged. Turning it off never needs the sensor.
            if(proximitySensor==null){
                Toast.makeText(SettingsActivity.this,"No sensor found in device.",Toast.LENGTH_SHORT).show();
                return;
            }

            autoLockCheck.setVisibility(View.VISIBLE);
            autoLockEditor.putString("autolockshard", "autolockshard");

        }

        autoLockEditor.commit();
    }

    /**
     * ActionReceiver reads the value written here to decide whether to vibrate for 500 ms when it
     * removes the black screen.
     */
    private void toggleVibrate(View v) {

        if (vibrateCheck.getVisibility() == View.VISIBLE) {

            vibrateCheck.setVisibility(View.GONE);
            vibrateEditor.putString("vibrateshard", "null");

        } else {

            vibrateCheck.setVisibility(View.VISIBLE);
            vibrateEditor.putString("vibrateshard", "vibrateshard");

        }

        vibrateEditor.commit();
    }

    private void onBackClicked(View v) {

        onBackPressed();
    }

    /**
     * Static helper for the dialog's close button; the clicked view is not used.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();

        // The size has to be set before loadAd runs. onCreate has already attached the banner to
        // adContainer when this is called.
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }

    private void showInstructionsDialog() {

        Dialog dialog = new Dialog(this);
        // Not cancelable, so back presses and outside taps leave it open; only the close button in
        // the layout dismisses it.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the layout's own drawing shows, not the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_instructionssettings);

        ImageView closebtn = dialog.findViewById(R.id.closebtninstuct);
        closebtn.setOnClickListener(view -> dismissDialog(dialog, view));

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // A dimAmount of 1.0 darkens the activity behind the dialog completely.
        layoutParams.dimAmount = 1.0f;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();
    }

    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous: the field stays null until onAdLoaded runs, so a back press
        // before then finishes with no ad.
        InterstitialAd.load(this, getString(R.string.imp_full), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                });
    }

    void showInterstitialAd() {
        if (interstitialAd != null) {

            // The reference is cleared in onAdShowedFullScreenContent, so the same ad object is
            // never shown twice; nothing in this class loads a new one afterwards.
            interstitialAd.show(this);

            interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            interstitialAd = null;
                        }

                    }
            );


        }
    }

    @Override
    public void onBackPressed() {

        // The ad is started and the activity finishes straight away; finish does not wait for the
        // ad to be dismissed.
        showInterstitialAd();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Ads are initialized before the interstitial and banner requests that follow.
        AdsInitializer.initialize(this, null);

        loadInterstitialAd();

        adContainer = findViewById(R.id.imp_ad_view_container);


        // The banner is created in code and added to the container before loadBannerAd sets its
        // size and loads it.
        bannerAd = new AdView(SettingsActivity.this);
        bannerAd.setAdUnitId(getString(R.string.imp_banner));
        adContainer.addView(bannerAd);

        loadBannerAd();


        backButton = findViewById(R.id.backbtnsettings);
        alwaysShowRow = findViewById(R.id.alwaseshowchkrelative);
        singleClickRow = findViewById(R.id.singleclickrelative);
        autoLockRow = findViewById(R.id.autolockrelative);
        vibrateRow = findViewById(R.id.vibraterelative);

        alwaysShowCheck = findViewById(R.id.alwaseshowimgcheck);
        singleClickCheck = findViewById(R.id.singleclickimgcheck);
        autoLockCheck = findViewById(R.id.autolockimgcheck);
        vibrateCheck = findViewById(R.id.vibrateimgcheck);
        infoButton = findViewById(R.id.infosettings_btn);

        settingsPrefs = getSharedPreferences("settingsshard", MODE_PRIVATE);

        settingsEditor = settingsPrefs.edit();
        singleClickEditor = settingsPrefs.edit();
        autoLockEditor = settingsPrefs.edit();
        vibrateEditor = settingsPrefs.edit();

        // With nothing stored, always-show defaults to on and the other three default to off.
        alwaysShowState = settingsPrefs.getString("alwaseshowshard", "alwaseshowshard");
        singleClickState = settingsPrefs.getString("singleclickshard", "null");
        autoLockState = settingsPrefs.getString("autolockshard", "null");
        vibrateState = settingsPrefs.getString("vibrateshard", "null");

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Looked up once here; the result decides whether auto lock can be enabled.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);


        introPrefs = getSharedPreferences("introsettingsdialouge", MODE_PRIVATE);
        introEditor = introPrefs.edit();
        introValue = introPrefs.getString("checkintrosettings", "true");


        // The dialog appears on the first visit only, because the flag is then stored as "false".
        // apply writes it in the background.
        if (introValue.equals("true")) {

            showInstructionsDialog();
            introEditor.putString("checkintrosettings", "false");
            introEditor.apply();
        }


        // Only the on case is applied here; the toggle methods treat any other starting visibility
        // of a check image as off.
        if (alwaysShowState.equals("alwaseshowshard")) {

            alwaysShowCheck.setVisibility(View.VISIBLE);

        }

        if (singleClickState.equals("singleclickshard")) {

            singleClickCheck.setVisibility(View.VISIBLE);

        }

        if (autoLockState.equals("autolockshard")) {

            autoLockCheck.setVisibility(View.VISIBLE);

        }

        if (vibrateState.equals("vibrateshard")) {

            vibrateCheck.setVisibility(View.VISIBLE);

        }

        infoButton.setOnClickListener(this::onInfoClicked);

        alwaysShowRow.setOnClickListener(view -> toggleAlwaysShow(view));

        singleClickRow.setOnClickListener(view -> toggleSingleClick(view));

        autoLockRow.setOnClickListener(view -> toggleAutoLock(view));

        vibrateRow.setOnClickListener(view -> toggleVibrate(view));

        backButton.setOnClickListener(view -> onBackClicked(view));

    }
}
