/*
 * Lets the user choose a clock layout, a background image and a font, previews each choice live on
 * a phone mock-up, and stores the three chosen indices in a private SharedPreferences file.
 * onCreate loads the sorted image paths from app storage and reads the saved indices. It then
 * copies them into the selected* fields through showSelectedPanel, loadBackgroundPreview and
 * applySelectedFont; after that the three inner adapters change only the selected* fields and the
 * preview views. Apply writes the indices back only when one differs from the saved value. Back
 * first closes an open picker, then asks for confirmation if any picker item was tapped.
 */
package com.sellania.videoscreenoffsavepower.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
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

import model.BackgroundItem;
import model.ClockItem;
import model.FontItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ChangelayoutActivity extends AppCompatActivity {

    ImageView backButton;
    ImageView clockButton;
    ImageView backgroundButton;
    ImageView fontButton;
    TextView applyButton;
    ImageView backgroundPreview;
    ImageView closeButton;
    /**
     * Raw listing from the last loadClockAssets call; it is read only to build clockPaths.
     */
    File[] clockFiles;
    ArrayList<String> clockPaths = new ArrayList<>();
    File[] backgroundFiles;
    ArrayList<String> backgroundPaths = new ArrayList<>();
    /**
     * Current on-screen choices. They start at 0, are overwritten with the saved values during
     * onCreate, and are then changed by taps in the adapters.
     */
    int selectedClockIndex = 0;
    int selectedBackgroundIndex = 0;
    int selectedFontIndex = 0;
    RelativeLayout changeBackgroundRelative;
    RelativeLayout mobileObjectRelative;
    RelativeLayout bottomRelative;

    /**
     * Each adapter is replaced by a new instance every time its picker is opened.
     */
    public ClockAdapter clockAdapter;
    public BackgroundAdapter backgroundAdapter;
    public FontAdapter fontAdapter;
    /**
     * Values read from preferences at start; onApplyClick compares them with the selected* fields
     * to decide whether anything changed.
     */
    int savedClockIndex;
    int savedBackgroundIndex;
    int savedFontIndex;
    /**
     * Shared by the clock and background pickers; whichever of the two was opened last has its
     * adapter set here.
     */
    RecyclerView pickerRecycler;
    RecyclerView fontRecycler;
    private ArrayList<ClockItem> clockItems;
    private ArrayList<BackgroundItem> backgroundItems;
    private ArrayList<FontItem> fontItems;
    /**
     * Font resources in picker order. A saved font index is a position in this array, so
     * reordering or removing entries changes what stored indices mean; the 12 entries give valid
     * indices 0 to 11.
     */
    private final int[] fontIds = {R.font.poppinsmedium, R.font.font2, R.font.font5, R.font.font6, R.font.font7, R.font.font8, R.font.font9, R.font.font10, R.font.font20, R.font.font28, R.font.font33, R.font.font1};
    /**
     * Text views of the phone preview; every font change sets the same typeface on all 33 of them.
     */
    TextView settingLabel1_1;
    TextView settingLabel1_2;
    TextView settingLabel1_3;
    TextView settingLabel2_1;
    TextView settingLabel2_2;
    TextView settingLabel2_3;
    TextView settingLabel2_4;
    TextView settingLabel2_5;
    TextView settingLabel3_1;
    TextView settingLabel3_2;
    TextView settingLabel3_3;
    TextView settingLabel3_4;
    TextView settingLabel4_1;
    TextView settingLabel4_2;
    TextView settingLabel4_3;
    TextView settingLabel4_4;
    TextView settingLabel5_1;
    TextView settingLabel5_2;
    TextView settingLabel5_3;
    TextView settingLabel5_4;
    TextView settingLabel6_1;
    TextView settingLabel6_2;
    TextView settingLabel6_3;
    TextView settingLabel6_4;
    TextView settingLabel7_1;
    TextView settingLabel7_2;
    TextView settingLabel8_1;
    TextView settingLabel8_2;
    TextView settingLabel9_1;
    TextView settingLabel9_2;
    TextView settingLabel10_1;
    TextView settingLabel10_2;
    TextView settingLabel10_3;
    CardView backgroundCard;
    SharedPreferences preferences;
    /**
     * Three editors from the same preferences object; each commit writes the key put on that
     * editor.
     */
    SharedPreferences.Editor clockEditor;
    SharedPreferences.Editor backgroundEditor;
    SharedPreferences.Editor fontEditor;
    /**
     * Ten preview panels, one per clock index 0 to 9; index n makes optionPanel n visible and sets
     * the others to GONE.
     */
    LinearLayout optionPanel0;
    LinearLayout optionPanel1;
    LinearLayout optionPanel2;
    LinearLayout optionPanel3;
    LinearLayout optionPanel4;
    LinearLayout optionPanel5;
    LinearLayout optionPanel6;
    LinearLayout optionPanel7;
    LinearLayout optionPanel8;
    LinearLayout optionPanel9;
    /**
     * Set by any tap in the three pickers, even on the item already chosen, and cleared only in
     * onLeaveConfirmed; onBackPressed uses it to decide whether to ask before leaving.
     */
    boolean layoutChanged = false;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    private FrameLayout adContainer;
    /**
     * Full display height in pixels including the navigation bar; onCreate and ClockViewHolder
     * both test it for the compact size.
     */
    int screenHeight;

    /**
     * Plain lexical order by String.compareTo, so a path ending in 10.png sorts before one ending
     * in 2.png; saved clock indices are positions in this order.
     */
    private static int compareClockPaths(String left, String right) {
        return left.compareTo(right);
    }

    /**
     * Same lexical order as compareClockPaths, applied to background paths.
     */
    private static int compareBackgroundPaths(String left, String right) {
        return left.compareTo(right);
    }

    /**
     * Negative-button handler that does nothing, so the dialog just closes and the activity stays
     * open.
     */
    private static void ignoreDialogChoice(DialogInterface dialog, int which) {
    }

    /**
     * Fills clockPaths with the absolute path of each entry in
     * filesDir/Clockasset/<assetDirectory>, sorted. If that path is not a directory the list is
     * left empty and the clock picker shows no items.
     */
    private void loadClockAssets(String assetDirectory) {
        File assetFolder = new File(getFilesDir() + "/Clockasset/" + assetDirectory);
        // Cleared before the directory check so a missing folder leaves no entries from an earlier
        // call.
        clockPaths.clear();
        if (assetFolder.isDirectory()) {
            clockFiles = assetFolder.listFiles();
            clockPaths = new ArrayList<>();
            for (int i = 0; i < clockFiles.length; i++) {
                clockPaths.add(clockFiles[i].getAbsolutePath());
            }
            Collections.sort(clockPaths, (leftPath, rightPath) -> compareClockPaths(leftPath, rightPath));
        }
    }

    /**
     * Same steps as loadClockAssets, under filesDir/Backgroundasset; the resulting order defines
     * the background indices that get saved.
     */
    private void loadBackgroundAssets(String assetDirectory) {
        File assetFolder = new File(getFilesDir() + "/Backgroundasset/" + assetDirectory);
        backgroundPaths.clear();
        if (assetFolder.isDirectory()) {
            backgroundFiles = assetFolder.listFiles();
            backgroundPaths = new ArrayList<>();
            for (int i = 0; i < backgroundFiles.length; i++) {
                backgroundPaths.add(backgroundFiles[i].getAbsolutePath());
            }
            Collections.sort(backgroundPaths, (leftPath, rightPath) -> compareBackgroundPaths(leftPath, rightPath));
        }
    }

    /**
     * Sends the toolbar back button through onBackPressed so it gets the same picker-closing and
     * confirmation steps.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Yes in the discard dialog: clears the flag, shows the interstitial if one is held, and
     * closes the screen without writing preferences.
     */
    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        layoutChanged = false;
        showInterstitialAd();
        finish();
    }

    /**
     * One FontItem per fontIds entry in the same order, so an item's position equals its index in
     * fontIds.
     */
    private ArrayList<FontItem> buildFontItems() {
        ArrayList<FontItem> items = new ArrayList<>();
        for (int i = 0; i < fontIds.length; i++) {
            FontItem item = new FontItem();
            item.setFontId(fontIds[i]);
            items.add(item);
        }
        return items;
    }

    /**
     * Wraps each entry of clockPaths in a ClockItem; item positions match clockPaths, and those
     * positions are the clock indices that get saved.
     */
    private ArrayList<ClockItem> buildClockItems() {
        ArrayList<ClockItem> items = new ArrayList<>();
        for (int i = 0; i < clockPaths.size(); i++) {
            ClockItem item = new ClockItem();
            item.setPath(clockPaths.get(i));
            items.add(item);
        }
        return items;
    }

    /**
     * Same wrapping for backgroundPaths; an item's position is its background index.
     */
    private ArrayList<BackgroundItem> buildBackgroundItems() {
        ArrayList<BackgroundItem> items = new ArrayList<>();
        for (int i = 0; i < backgroundPaths.size(); i++) {
            BackgroundItem item = new BackgroundItem();
            item.setPath(backgroundPaths.get(i));
            items.add(item);
        }
        return items;
    }

    /**
     * Opens the shared picker with clock thumbnails; the active tab gets its unpress image and the
     * other two their press image. Clearing backgroundItems empties the list the previous
     * BackgroundAdapter still holds. A new adapter is built on every open, and because its marks
     * come from selectedClockIndex the current choice stays marked.
     */
    private void showClockPicker(View view) {
        clockButton.setImageResource(R.mipmap.clock_unpress);
        backgroundButton.setImageResource(R.mipmap.background_press);
        fontButton.setImageResource(R.mipmap.font_press);
        pickerRecycler.setVisibility(View.VISIBLE);
        fontRecycler.setVisibility(View.GONE);
        if (backgroundItems != null) {
            backgroundItems.clear();
        }
        clockItems = buildClockItems();
        clockAdapter = new ClockAdapter(ChangelayoutActivity.this, clockItems);
        pickerRecycler.setAdapter(clockAdapter);
        // A horizontal list; false keeps the first item at the start.
        pickerRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Closes whichever picker is open and resets all three tab images; the same steps as the first
     * branch of onBackPressed.
     */
    private void hidePickers(View view) {
        clockButton.setImageResource(R.mipmap.clock_press);
        backgroundButton.setImageResource(R.mipmap.background_press);
        fontButton.setImageResource(R.mipmap.font_press);
        pickerRecycler.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        fontRecycler.setVisibility(View.GONE);
    }

    /**
     * A tap on the area around the phone preview closes the pickers exactly as the close button
     * does.
     */
    private void hidePickersOnPanelTap(View view) {
        clockButton.setImageResource(R.mipmap.clock_press);
        backgroundButton.setImageResource(R.mipmap.background_press);
        fontButton.setImageResource(R.mipmap.font_press);
        pickerRecycler.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        fontRecycler.setVisibility(View.GONE);
    }

    /**
     * Mirror of showClockPicker for backgrounds: clears clockItems, builds a fresh
     * BackgroundAdapter and puts it into the shared picker.
     */
    private void showBackgroundPicker(View view) {
        clockButton.setImageResource(R.mipmap.clock_press);
        backgroundButton.setImageResource(R.mipmap.background_unpress);
        fontButton.setImageResource(R.mipmap.font_press);
        pickerRecycler.setVisibility(View.VISIBLE);
        fontRecycler.setVisibility(View.GONE);
        if (clockItems != null) {
            clockItems.clear();
        }
        backgroundItems = buildBackgroundItems();
        backgroundAdapter = new BackgroundAdapter(ChangelayoutActivity.this, backgroundItems);
        pickerRecycler.setAdapter(backgroundAdapter);
        pickerRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Fonts have their own RecyclerView, so the shared picker is only hidden here and no other
     * item list is cleared.
     */
    private void showFontPicker(View view) {
        clockButton.setImageResource(R.mipmap.clock_press);
        backgroundButton.setImageResource(R.mipmap.background_press);
        fontButton.setImageResource(R.mipmap.font_unpress);
        pickerRecycler.setVisibility(View.GONE);
        fontRecycler.setVisibility(View.VISIBLE);
        fontItems = buildFontItems();
        fontAdapter = new FontAdapter(ChangelayoutActivity.this, fontItems);
        fontRecycler.setAdapter(fontAdapter);
        fontRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Saves only when at least one of the three selections differs from what was loaded. Going
     * from clock 2 to 5 and back to 2, with nothing else changed, still shows the toast.
     */
    private void onApplyClick(View view) {
        if (selectedClockIndex == savedClockIndex && selectedBackgroundIndex == savedBackgroundIndex && selectedFontIndex == savedFontIndex) {
            Toast.makeText(ChangelayoutActivity.this, "First change layout!", Toast.LENGTH_SHORT).show();
        } else {
            saveLayoutAndExit();
        }
    }

    /**
     * All three keys are put before any commit, and commit writes synchronously. MainActivity is
     * started before this screen finishes, and the ad is shown between those two calls.
     */
    private void saveLayoutAndExit() {
        clockEditor.putInt("clockshard", selectedClockIndex);
        backgroundEditor.putInt("bgshard", selectedBackgroundIndex);
        fontEditor.putInt("fontshard", selectedFontIndex);
        clockEditor.commit();
        backgroundEditor.commit();
        fontEditor.commit();
        startActivity(new Intent(ChangelayoutActivity.this, MainActivity.class));
        showInterstitialAd();
        finish();
        Toast.makeText(ChangelayoutActivity.this, "Saved layout", Toast.LENGTH_SHORT).show();
    }

    /**
     * Syncs the selected background with the saved one and loads that file into the preview. It
     * needs backgroundPaths to hold an entry at savedBackgroundIndex, because ArrayList.get throws
     * for an index out of range.
     */
    private void loadBackgroundPreview() {
        selectedBackgroundIndex = savedBackgroundIndex;
        Glide.with(this).load(backgroundPaths.get(savedBackgroundIndex)).into(backgroundPreview);
    }

    /**
     * Shows the panel whose number equals the saved clock index and hides the others. Indices 0 to
     * 6 fall through to the three calls at the end that hide panels 7 to 9, indices 7 to 9 return
     * after setting all ten panels, and any other index changes nothing.
     */
    private void showSelectedPanel() {
        selectedClockIndex = savedClockIndex;
        if (selectedClockIndex == 0) {
            optionPanel0.setVisibility(View.VISIBLE);
            optionPanel1.setVisibility(View.GONE);
            optionPanel2.setVisibility(View.GONE);
            optionPanel3.setVisibility(View.GONE);
            optionPanel4.setVisibility(View.GONE);
            optionPanel5.setVisibility(View.GONE);
            optionPanel6.setVisibility(View.GONE);
        } else if (selectedClockIndex == 1) {
            optionPanel0.setVisibility(View.GONE);
            optionPanel1.setVisibility(View.VISIBLE);
            optionPanel2.setVisibility(View.GONE);
            optionPanel3.setVisibility(View.GONE);
            optionPanel4.setVisibility(View.GONE);
            optionPanel5.setVisibility(View.GONE);
            optionPanel6.setVisibility(View.GONE);
        } else if (selectedClockIndex == 2) {
            optionPanel0.setVisibility(View.GONE);
            optionPanel1.setVisibility(View.GONE);
            optionPanel2.setVisibility(View.VISIBLE);
            optionPanel3.setVisibility(View.GONE);
            optionPanel4.setVisibility(View.GONE);
            optionPanel5.setVisibility(View.GONE);
            optionPanel6.setVisibility(View.GONE);
        } else if (selectedClockIndex == 3) {
            optionPanel0.setVisibility(View.GONE);
            optionPanel1.setVisibility(View.GONE);
            optionPanel2.setVisibility(View.GONE);
            optionPanel3.setVisibility(View.VISIBLE);
            optionPanel4.setVisibility(View.GONE);
            optionPanel5.setVisibility(View.GONE);
            optionPanel6.setVisibility(View.GONE);
        } else if (selectedClockIndex == 4) {
            optionPanel0.setVisibility(View.GONE);
            optionPanel1.setVisibility(View.GONE);
            optionPanel2.setVisibility(View.GONE);
            optionPanel3.setVisibility(View.GONE);
            optionPanel4.setVisibility(View.VISIBLE);
            optionPanel5.setVisibility(View.GONE);
            optionPanel6.setVisibility(View.GONE);
        } else if (selectedClockIndex == 5) {
            optionPanel0.setVisibility(View.GONE);
            optionPanel1.setVisibility(View.GONE);
            optionPanel2.setVisibility(View.GONE);
            optionPanel3.setVisibility(View.GONE);
            optionPanel4.setVisibility(View.GONE);
            optionPanel5.setVisibility(View.VISIBLE);
            optionPanel6.setVisibility(View.GONE);
        } else if (selectedClockIndex == 6) {
            optionPanel0.setVisibility(View.GONE);
            optionPanel1.setVisibility(View.GONE);
            optionPanel2.setVisibility(View.GONE);
            optionPanel3.setVisibility(View.GONE);
            optionPanel4.setVisibility(View.GONE);
            optionPanel5.setVisibility(View.GONE);
            optionPanel6.setVisibility(View.VISIBLE);
        } else if (selectedClockIndex == 7) {
            optionPanel0.setVisibility(View.GONE);
            optionPanel1.setVisibility(View.GONE);
            optionPanel2.setVisibility(View.GONE);
            optionPanel3.setVisibility(View.GONE);
            optionPanel4.setVisibility(View.GONE);
            optionPanel5.setVisibility(View.GONE);
            optionPanel6.setVisibility(View.GONE);
            optionPanel7.setVisibility(View.VISIBLE);
            optionPanel8.setVisibility(View.GONE);
            optionPanel9.setVisibility(View.GONE);
            return;
        } else if (selectedClockIndex == 8) {
            optionPanel0.setVisibility(View.GONE);
            optionPanel1.setVisibility(View.GONE);
            optionPanel2.setVisibility(View.GONE);
            optionPanel3.setVisibility(View.GONE);
            optionPanel4.setVisibility(View.GONE);
            optionPanel5.setVisibility(View.GONE);
            optionPanel6.setVisibility(View.GONE);
            optionPanel7.setVisibility(View.GONE);
            optionPanel8.setVisibility(View.VISIBLE);
            optionPanel9.setVisibility(View.GONE);
            return;
        } else if (selectedClockIndex == 9) {
            optionPanel0.setVisibility(View.GONE);
            optionPanel1.setVisibility(View.GONE);
            optionPanel2.setVisibility(View.GONE);
            optionPanel3.setVisibility(View.GONE);
            optionPanel4.setVisibility(View.GONE);
            optionPanel5.setVisibility(View.GONE);
            optionPanel6.setVisibility(View.GONE);
            optionPanel7.setVisibility(View.GONE);
            optionPanel8.setVisibility(View.GONE);
            optionPanel9.setVisibility(View.VISIBLE);
            return;
        } else {
            // Unknown layout index: panels stay as they are
            return;
        }
        // Reached only for indices 0 to 6.
        optionPanel7.setVisibility(View.GONE);
        optionPanel8.setVisibility(View.GONE);
        optionPanel9.setVisibility(View.GONE);
    }

    /**
     * Puts the saved font on every preview label; savedFontIndex has to lie in 0 to 11, the range
     * of fontIds.
     */
    private void applySelectedFont() {
        selectedFontIndex = savedFontIndex;
        Typeface typeface = ResourcesCompat.getFont(ChangelayoutActivity.this, fontIds[selectedFontIndex]);
        settingLabel1_1.setTypeface(typeface);
        settingLabel1_2.setTypeface(typeface);
        settingLabel1_3.setTypeface(typeface);
        settingLabel2_1.setTypeface(typeface);
        settingLabel2_2.setTypeface(typeface);
        settingLabel2_3.setTypeface(typeface);
        settingLabel2_4.setTypeface(typeface);
        settingLabel2_5.setTypeface(typeface);
        settingLabel3_1.setTypeface(typeface);
        settingLabel3_2.setTypeface(typeface);
        settingLabel3_3.setTypeface(typeface);
        settingLabel3_4.setTypeface(typeface);
        settingLabel4_1.setTypeface(typeface);
        settingLabel4_2.setTypeface(typeface);
        settingLabel4_3.setTypeface(typeface);
        settingLabel4_4.setTypeface(typeface);
        settingLabel5_1.setTypeface(typeface);
        settingLabel5_2.setTypeface(typeface);
        settingLabel5_3.setTypeface(typeface);
        settingLabel5_4.setTypeface(typeface);
        settingLabel6_1.setTypeface(typeface);
        settingLabel6_2.setTypeface(typeface);
        settingLabel6_3.setTypeface(typeface);
        settingLabel6_4.setTypeface(typeface);
        settingLabel7_1.setTypeface(typeface);
        settingLabel7_2.setTypeface(typeface);
        settingLabel8_1.setTypeface(typeface);
        settingLabel8_2.setTypeface(typeface);
        settingLabel9_1.setTypeface(typeface);
        settingLabel9_2.setTypeface(typeface);
        settingLabel10_1.setTypeface(typeface);
        settingLabel10_2.setTypeface(typeface);
        settingLabel10_3.setTypeface(typeface);
    }

    /**
     * The adaptive size is set on the AdView before loadAd, which the ads library requires.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = computeAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }

    /**
     * Converts the screen width to dp for the adaptive banner, truncating. For example, 1080 px at
     * density 2.75 gives 392.7, which is cast to 392.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * interstitialAd is set only by onAdLoaded and cleared by onAdFailedToLoad, so it stays null
     * until onAdLoaded stores an ad.
     */
    void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is asynchronous; until onAdLoaded runs, showInterstitialAd finds nothing to
        // show. The ad unit id comes from a string resource.
        InterstitialAd.load(this, getString(R.string.imp_full), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitial) {
                storeInterstitial(interstitial);
            }

            public void storeInterstitial(InterstitialAd interstitial) {
                interstitialAd = interstitial;
            }
        });
    }

    /**
     * Does nothing when no interstitial object is held. The field is cleared only in
     * onAdShowedFullScreenContent, so the same object stays stored until that runs.
     */
    void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            // This callback clears the field once the ad is on screen, so a loaded ad is shown
            // once; nothing here requests a new one.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    interstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError error) {
                }
            });
        }
    }

    /**
     * Height taken by system bars, found as the real display height minus the height the app may
     * use. For example, 2340 − 2214 = 126 px; the result is 0 when the two are equal.
     */
    private int navigationBarHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int usableHeight = displayMetrics.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int realHeight = displayMetrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        }
        return 0;
    }

    /**
     * Scales by densityDpi / 160. At 440 dpi, 290 dp gives 797.5 px, which callers truncate to
     * 797.
     */
    public float dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return dp * (((float) displayMetrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Three steps in order: an open picker is closed and the screen stays; otherwise an unsaved
     * change triggers the confirmation dialog; otherwise the screen finishes.
     */
    @Override
    public void onBackPressed() {
        if (pickerRecycler.getVisibility() == View.VISIBLE || fontRecycler.getVisibility() == View.VISIBLE) {
            clockButton.setImageResource(R.mipmap.clock_press);
            backgroundButton.setImageResource(R.mipmap.background_press);
            fontButton.setImageResource(R.mipmap.font_press);
            pickerRecycler.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            fontRecycler.setVisibility(View.GONE);
            return;
        }
        if (layoutChanged) {
            // Both buttons dismiss the dialog; only Yes leaves the screen.
            new AlertDialog.Builder(ChangelayoutActivity.this, R.style.AlertDialogCustom).setMessage("Are you sure you want to go back without change layout?").setPositiveButton("Yes", (dialog, which) -> {
                onLeaveConfirmed(dialog, which);
            }).setNegativeButton("No", (dialog, which) -> {
                ignoreDialogChoice(dialog, which);
            }).show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changelayout);

        AdsInitializer.initialize(this, null);
        loadInterstitialAd();
        adContainer = findViewById(R.id.imp_ad_view_container);
        // The banner view is created in code, given its ad unit id from a string resource, and
        // added to the container before it loads.
        bannerAd = new AdView(ChangelayoutActivity.this);
        bannerAd.setAdUnitId(getString(R.string.imp_banner));
        adContainer.addView(bannerAd);
        loadBannerAd();

        // Every view used later is looked up here, before the listeners at the end are set.
        backButton = findViewById(R.id.backbtnchangelayout);
        applyButton = findViewById(R.id.applychangetxt);
        pickerRecycler = findViewById(R.id.assetsresyclerview);
        fontRecycler = findViewById(R.id.fontresyclerview);
        clockButton = findViewById(R.id.clockchnglayoutimg);
        backgroundButton = findViewById(R.id.backgroundchnglayoutimg);
        changeBackgroundRelative = findViewById(R.id.changebgrelative);
        mobileObjectRelative = findViewById(R.id.mobileobjrelative);
        backgroundPreview = findViewById(R.id.bgimgchange);
        settingLabel2_3 = findViewById(R.id.txt3relative2);
        bottomRelative = findViewById(R.id.botomrelative);
        settingLabel2_2 = findViewById(R.id.txt2relative2);
        optionPanel0 = findViewById(R.id.txt1relative);
        optionPanel1 = findViewById(R.id.txt2relative);
        optionPanel2 = findViewById(R.id.txt3relative);
        optionPanel3 = findViewById(R.id.txt4relative);
        optionPanel4 = findViewById(R.id.txt5relative);
        optionPanel5 = findViewById(R.id.txt6relative);
        optionPanel6 = findViewById(R.id.txt7relative);
        optionPanel7 = findViewById(R.id.txt8relative);
        optionPanel8 = findViewById(R.id.txt9relative);
        settingLabel3_1 = findViewById(R.id.txt1relative3);
        optionPanel9 = findViewById(R.id.txt10relative);
        settingLabel1_1 = findViewById(R.id.txt1relative1);
        settingLabel1_2 = findViewById(R.id.txt2relative1);
        settingLabel1_3 = findViewById(R.id.txt3relative1);
        settingLabel2_1 = findViewById(R.id.txt1relative2);
        settingLabel2_4 = findViewById(R.id.txt4relative2);
        settingLabel2_5 = findViewById(R.id.txt5relative2);
        settingLabel3_2 = findViewById(R.id.txt2relative3);
        settingLabel3_3 = findViewById(R.id.txt3relative3);
        settingLabel3_4 = findViewById(R.id.txt4relative3);
        settingLabel4_1 = findViewById(R.id.txt1relative4);
        settingLabel4_2 = findViewById(R.id.txt2relative4);
        settingLabel4_3 = findViewById(R.id.txt3relative4);
        settingLabel4_4 = findViewById(R.id.txt4relative4);
        settingLabel5_1 = findViewById(R.id.txt1relative5);
        settingLabel5_2 = findViewById(R.id.txt2relative5);
        settingLabel5_3 = findViewById(R.id.txt3relative5);
        settingLabel5_4 = findViewById(R.id.txt4relative5);
        settingLabel6_1 = findViewById(R.id.txt1relative6);
        settingLabel6_2 = findViewById(R.id.txt2relative6);
        settingLabel6_3 = findViewById(R.id.txt3relative6);
        settingLabel6_4 = findViewById(R.id.txt4relative6);
        settingLabel7_1 = findViewById(R.id.txt1relative7);
        settingLabel7_2 = findViewById(R.id.txt2relative7);
        settingLabel8_1 = findViewById(R.id.txt1relative8);
        settingLabel8_2 = findViewById(R.id.txt2relative8);
        settingLabel9_1 = findViewById(R.id.txt1relative9);
        settingLabel9_2 = findViewById(R.id.txt2relative9);
        settingLabel10_1 = findViewById(R.id.txt1relative10);
        settingLabel10_2 = findViewById(R.id.txt2relative10);
        settingLabel10_3 = findViewById(R.id.txt3relative10);
        backgroundCard = findViewById(R.id.bgcardchangelayout);
        fontButton = findViewById(R.id.fontchnglayoutimg);
        closeButton = findViewById(R.id.closelayout);
        // The three editors all write to this one file, under the keys read further down.
        preferences = getSharedPreferences("Changelayoutshardpref", MODE_PRIVATE);
        clockEditor = preferences.edit();
        backgroundEditor = preferences.edit();
        fontEditor = preferences.edit();
        // screenHeight adds the navigation bar back to the usable height. For example, 1794 + 126
        // = 1920 takes the compact branch below, while 2214 + 126 = 2340 does not.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels + navigationBarHeight();
        // Smaller phone preview on screens up to 1280 px or exactly 1920 px tall
        if (screenHeight <= 1920 && (screenHeight >= 1920 || screenHeight <= 1280)) {
            // Compact mode gives the phone mock-up a fixed 190 × 290 dp; the existing layout
            // params are edited in place.
            mobileObjectRelative.getLayoutParams().height = (int) dpToPx(290);
            mobileObjectRelative.getLayoutParams().width = (int) dpToPx(190);
        }
        // Paths must be loaded before the saved indices are applied, since loadBackgroundPreview
        // reads backgroundPaths.
        loadClockAssets("clockasset");
        loadBackgroundAssets("backgroundasset");
        // Each key falls back to 0 when it is absent, as on the first run.
        savedClockIndex = preferences.getInt("clockshard", 0);
        savedBackgroundIndex = preferences.getInt("bgshard", 0);
        savedFontIndex = preferences.getInt("fontshard", 0);
        // These three copy the saved indices into the selected ones, so onApplyClick reports no
        // change until the user picks something different.
        showSelectedPanel();
        loadBackgroundPreview();
        applySelectedFont();
        backButton.setOnClickListener(v -> onBackClick(v));
        clockButton.setOnClickListener(v -> showClockPicker(v));
        closeButton.setOnClickListener(v -> hidePickers(v));
        changeBackgroundRelative.setOnClickListener(v -> hidePickersOnPanelTap(v));
        backgroundButton.setOnClickListener(v -> showBackgroundPicker(v));
        fontButton.setOnClickListener(v -> showFontPicker(v));
        applyButton.setOnClickListener(v -> onApplyClick(v));
    }

    /**
     * Lists clock thumbnails. A tap switches the preview panel and writes the activity's
     * selectedClockIndex directly.
     */
    public class ClockAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final ArrayList<ClockItem> items;

        public ClockAdapter(Context context, ArrayList<ClockItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public ClockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.clock_layout, parent, false);
            return new ClockViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindClockItem((ClockViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The mark follows the activity's selectedClockIndex, so after a tap notifyDataSetChanged
         * rebinds every row to move it. The click listener captures the index from bind time.
         */
        public void bindClockItem(ClockViewHolder holder, int index) {
            ClockItem item = items.get(index);
            String clockImagePath = item.getPath();
            Glide.with(ChangelayoutActivity.this).load(clockImagePath).into(holder.previewImage);
            if (selectedClockIndex == index) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
            holder.previewImage.setOnClickListener(v -> selectClock(index, v));
        }

        /**
         * Position n shows optionPanel n. Positions 0 to 7 fall through to hide panels 8 and 9 at
         * the end, and 8 and 9 return early after setting all ten. Any position above 9 only
         * records the index and leaves the panels as they are.
         */
        private void selectClock(int position, View view) {
            layoutChanged = true;
            if (position == 0) {
                optionPanel0.setVisibility(View.VISIBLE);
                optionPanel1.setVisibility(View.GONE);
                optionPanel2.setVisibility(View.GONE);
                optionPanel3.setVisibility(View.GONE);
                optionPanel4.setVisibility(View.GONE);
                optionPanel5.setVisibility(View.GONE);
                optionPanel6.setVisibility(View.GONE);
                optionPanel7.setVisibility(View.GONE);
            } else if (position == 1) {
                optionPanel0.setVisibility(View.GONE);
                optionPanel1.setVisibility(View.VISIBLE);
                optionPanel2.setVisibility(View.GONE);
                optionPanel3.setVisibility(View.GONE);
                optionPanel4.setVisibility(View.GONE);
                optionPanel5.setVisibility(View.GONE);
                optionPanel6.setVisibility(View.GONE);
                optionPanel7.setVisibility(View.GONE);
            } else if (position == 2) {
                optionPanel0.setVisibility(View.GONE);
                optionPanel1.setVisibility(View.GONE);
                optionPanel2.setVisibility(View.VISIBLE);
                optionPanel3.setVisibility(View.GONE);
                optionPanel4.setVisibility(View.GONE);
                optionPanel5.setVisibility(View.GONE);
                optionPanel6.setVisibility(View.GONE);
                optionPanel7.setVisibility(View.GONE);
            } else if (position == 3) {
                optionPanel0.setVisibility(View.GONE);
                optionPanel1.setVisibility(View.GONE);
                optionPanel2.setVisibility(View.GONE);
                optionPanel3.setVisibility(View.VISIBLE);
                optionPanel4.setVisibility(View.GONE);
                optionPanel5.setVisibility(View.GONE);
                optionPanel6.setVisibility(View.GONE);
                optionPanel7.setVisibility(View.GONE);
            } else if (position == 4) {
                optionPanel0.setVisibility(View.GONE);
                optionPanel1.setVisibility(View.GONE);
                optionPanel2.setVisibility(View.GONE);
                optionPanel3.setVisibility(View.GONE);
                optionPanel4.setVisibility(View.VISIBLE);
                optionPanel5.setVisibility(View.GONE);
                optionPanel6.setVisibility(View.GONE);
                optionPanel7.setVisibility(View.GONE);
            } else if (position == 5) {
                optionPanel0.setVisibility(View.GONE);
                optionPanel1.setVisibility(View.GONE);
                optionPanel2.setVisibility(View.GONE);
                optionPanel3.setVisibility(View.GONE);
                optionPanel4.setVisibility(View.GONE);
                optionPanel5.setVisibility(View.VISIBLE);
                optionPanel6.setVisibility(View.GONE);
                optionPanel7.setVisibility(View.GONE);
            } else if (position == 6) {
                optionPanel0.setVisibility(View.GONE);
                optionPanel1.setVisibility(View.GONE);
                optionPanel2.setVisibility(View.GONE);
                optionPanel3.setVisibility(View.GONE);
                optionPanel4.setVisibility(View.GONE);
                optionPanel5.setVisibility(View.GONE);
                optionPanel6.setVisibility(View.VISIBLE);
                optionPanel7.setVisibility(View.GONE);
            } else if (position == 7) {
                optionPanel0.setVisibility(View.GONE);
                optionPanel1.setVisibility(View.GONE);
                optionPanel2.setVisibility(View.GONE);
                optionPanel3.setVisibility(View.GONE);
                optionPanel4.setVisibility(View.GONE);
                optionPanel5.setVisibility(View.GONE);
                optionPanel6.setVisibility(View.GONE);
                optionPanel7.setVisibility(View.VISIBLE);
            } else if (position == 8) {
                optionPanel0.setVisibility(View.GONE);
                optionPanel1.setVisibility(View.GONE);
                optionPanel2.setVisibility(View.GONE);
                optionPanel3.setVisibility(View.GONE);
                optionPanel4.setVisibility(View.GONE);
                optionPanel5.setVisibility(View.GONE);
                optionPanel6.setVisibility(View.GONE);
                optionPanel7.setVisibility(View.GONE);
                optionPanel8.setVisibility(View.VISIBLE);
                optionPanel9.setVisibility(View.GONE);
                selectedClockIndex = position;
                notifyDataSetChanged();
                return;
            } else if (position == 9) {
                optionPanel0.setVisibility(View.GONE);
                optionPanel1.setVisibility(View.GONE);
                optionPanel2.setVisibility(View.GONE);
                optionPanel3.setVisibility(View.GONE);
                optionPanel4.setVisibility(View.GONE);
                optionPanel5.setVisibility(View.GONE);
                optionPanel6.setVisibility(View.GONE);
                optionPanel7.setVisibility(View.GONE);
                optionPanel8.setVisibility(View.GONE);
                optionPanel9.setVisibility(View.VISIBLE);
                selectedClockIndex = position;
                notifyDataSetChanged();
                return;
            } else {
                selectedClockIndex = position;
                notifyDataSetChanged();
                return;
            }
            // Reached for positions 0 to 7 only.
            optionPanel8.setVisibility(View.GONE);
            optionPanel9.setVisibility(View.GONE);
            selectedClockIndex = position;
            notifyDataSetChanged();
        }

        class ClockViewHolder extends RecyclerView.ViewHolder {
            public ImageView previewImage;
            public ImageView selectedMark;

            public ClockViewHolder(View itemView) {
                super(itemView);
                previewImage = itemView.findViewById(R.id.clockimg1);
                selectedMark = itemView.findViewById(R.id.selectionimg1);
                // This is the same height test as in onCreate, so the shrunk preview and the 20 dp
                // selection mark always go together; change both places at once. The mark sits at
                // the bottom centre, and its bottom margin of 2 is in raw pixels, not dp.
                if (screenHeight <= 1920 && (screenHeight >= 1920 || screenHeight <= 1280)) {
                    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams((int) dpToPx(20), (int) dpToPx(20));
                    layoutParam.bottomMargin = 2;
                    layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    selectedMark.setLayoutParams(layoutParam);
                }
            }
        }
    }

    /**
     * Lists background thumbnails and writes the activity's selectedBackgroundIndex when one is
     * tapped.
     */
    public class BackgroundAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final ArrayList<BackgroundItem> items;

        public BackgroundAdapter(Context context, ArrayList<BackgroundItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.bg_layout, parent, false);
            return new BackgroundViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBackgroundItem((BackgroundViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Works like bindClockItem: the mark follows selectedBackgroundIndex and the listener
         * captures the index from bind time.
         */
        public void bindBackgroundItem(BackgroundViewHolder holder, int index) {
            BackgroundItem item = items.get(index);
            String backgroundImagePath = item.getPath();
            Glide.with(ChangelayoutActivity.this).load(backgroundImagePath).into(holder.previewImage);
            if (selectedBackgroundIndex == index) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
            holder.previewImage.setOnClickListener(v -> selectBackground(index, v));
        }

        /**
         * Updates the large preview at once from this item's path. Positions match
         * backgroundPaths, so the saved index picks the same image on the next start as long as
         * the folder contents stay the same.
         */
        private void selectBackground(int position, View view) {
            layoutChanged = true;
            Glide.with(ChangelayoutActivity.this).load(items.get(position).getPath()).into(backgroundPreview);
            selectedBackgroundIndex = position;
            notifyDataSetChanged();
        }

        class BackgroundViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout itemContainer;
            public ImageView previewImage;
            public ImageView selectedMark;

            public BackgroundViewHolder(View view) {
                super(view);
                previewImage = view.findViewById(R.id.clockimg);
                itemContainer = view.findViewById(R.id.relativeLayoutclock);
                selectedMark = view.findViewById(R.id.selectionimg);
            }
        }
    }

    /**
     * Lists the fonts from fontIds and writes the activity's selectedFontIndex when one is tapped.
     */
    public class FontAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final ArrayList<FontItem> items;

        public FontAdapter(Context context, ArrayList<FontItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.font_layout, parent, false);
            return new FontViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFontItem((FontViewHolder) holder, position);
        }

        /**
         * Each row renders its sample text in its own font, looked up from the item's font id on
         * every bind.
         */
        public void bindFontItem(FontViewHolder holder, int index) {
            FontItem item = items.get(index);
            Typeface typeface = ResourcesCompat.getFont(ChangelayoutActivity.this, item.getFontId());
            holder.previewText.setTypeface(typeface);
            if (selectedFontIndex == index) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
            holder.itemContainer.setOnClickListener(v -> selectFont(index, v));
        }

        /**
         * Puts the chosen typeface on the same 33 labels as applySelectedFont, then records the
         * index and rebinds all rows to move the selection mark.
         */
        private void selectFont(int position, View view) {
            layoutChanged = true;
            Typeface typeface = ResourcesCompat.getFont(ChangelayoutActivity.this, items.get(position).getFontId());
            settingLabel1_1.setTypeface(typeface);
            settingLabel1_2.setTypeface(typeface);
            settingLabel1_3.setTypeface(typeface);
            settingLabel2_1.setTypeface(typeface);
            settingLabel2_2.setTypeface(typeface);
            settingLabel2_3.setTypeface(typeface);
            settingLabel2_4.setTypeface(typeface);
            settingLabel2_5.setTypeface(typeface);
            settingLabel3_1.setTypeface(typeface);
            settingLabel3_2.setTypeface(typeface);
            settingLabel3_3.setTypeface(typeface);
            settingLabel3_4.setTypeface(typeface);
            settingLabel4_1.setTypeface(typeface);
            settingLabel4_2.setTypeface(typeface);
            settingLabel4_3.setTypeface(typeface);
            settingLabel4_4.setTypeface(typeface);
            settingLabel5_1.setTypeface(typeface);
            settingLabel5_2.setTypeface(typeface);
            settingLabel5_3.setTypeface(typeface);
            settingLabel5_4.setTypeface(typeface);
            settingLabel6_1.setTypeface(typeface);
            settingLabel6_2.setTypeface(typeface);
            settingLabel6_3.setTypeface(typeface);
            settingLabel6_4.setTypeface(typeface);
            settingLabel7_1.setTypeface(typeface);
            settingLabel7_2.setTypeface(typeface);
            settingLabel8_1.setTypeface(typeface);
            settingLabel8_2.setTypeface(typeface);
            settingLabel9_1.setTypeface(typeface);
            settingLabel9_2.setTypeface(typeface);
            settingLabel10_1.setTypeface(typeface);
            settingLabel10_2.setTypeface(typeface);
            settingLabel10_3.setTypeface(typeface);
            selectedFontIndex = position;
            notifyDataSetChanged();
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout itemContainer;
            public TextView previewText;
            ImageView selectedMark;

            public FontViewHolder(View view) {
                super(view);
                previewText = view.findViewById(R.id.imgfont);
                itemContainer = view.findViewById(R.id.leniarfont);
                selectedMark = view.findViewById(R.id.selectionfontimg);
            }
        }
    }
}
