/*
 * Checks the layout picker screen against the real bundled images. Picking a clock, a background
 * and a font, then applying, stores their row indices and returns to the main screen. Applying
 * with nothing changed only shows a toast. Back either closes an open picker or asks before
 * leaving. Each test first builds the main screen so the image folders exist, then opens the
 * picker and reads the prefs file it writes.
 */
package com.sellania.videoscreenoffsavepower.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sellania.videoscreenoffsavepower.GlideWait;
import com.sellania.videoscreenoffsavepower.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangelayoutActivityTest {

    private ChangelayoutActivity screen;
    private SharedPreferences prefs;

    @Before
    public void openWithImageFilesPresent() {
        // The main screen fills the clock and background folders from the bundled images.
        Robolectric.buildActivity(MainActivity.class).setup();
        screen = Robolectric.buildActivity(ChangelayoutActivity.class).setup().get();
        // This is the file the screen writes on apply; the tests read it back to see what was
        // stored.
        prefs = screen.getSharedPreferences("Changelayoutshardpref", Context.MODE_PRIVATE);
    }

    /** Lets the open list lay out, then taps the view with the given id in the row at position. */
    private void tapRow(int recyclerId, int position, int viewId) {
        // Idling lets the RecyclerView lay out; until then the holder for the position does not
        // exist and findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(recyclerId);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    /** Waits until the preview shows a drawable other than old. */
    private Drawable waitForPreviewOtherThan(Drawable old) throws InterruptedException {
        ImageView preview = screen.findViewById(R.id.bgimgchange);
        // Compares by identity, so a new drawable counts as a change even if it shows the same
        // image.
        GlideWait.until(() -> preview.getDrawable() != null && preview.getDrawable() != old);
        return preview.getDrawable();
    }

    @Test
    public void pickClockBackgroundAndFontThenApplyStoresIndices() throws InterruptedException {
        // Passing null waits for the first drawable, the saved background that is loaded when the
        // screen opens.
        Drawable savedBackground = waitForPreviewOtherThan(null);
        assertNotNull(savedBackground);

        screen.findViewById(R.id.clockchnglayoutimg).performClick();
        // Rows count from zero, so tapping row 3 shows the fourth clock layout, txt4relative, and
        // hides the first.
        tapRow(R.id.assetsresyclerview, 3, R.id.clockimg1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt4relative).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txt1relative).getVisibility());

        screen.findViewById(R.id.backgroundchnglayoutimg).performClick();
        // Background rows are tapped on clockimg, while clock rows are tapped on clockimg1.
        tapRow(R.id.assetsresyclerview, 1, R.id.clockimg);
        Drawable picked = waitForPreviewOtherThan(savedBackground);
        // The newly loaded drawable must differ from the saved background.
        assertNotEquals(savedBackground, picked);

        screen.findViewById(R.id.fontchnglayoutimg).performClick();
        tapRow(R.id.fontresyclerview, 2, R.id.leniarfont);

        screen.findViewById(R.id.applychangetxt).performClick();
        // The stored values are the tapped positions: clock 3, background 1 and font 2.
        assertEquals(3, prefs.getInt("clockshard", -1));
        assertEquals(1, prefs.getInt("bgshard", -1));
        assertEquals(2, prefs.getInt("fontshard", -1));
        // Applying starts the main screen and finishes this one.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void applyWithNothingChangedToastsAndStoresNothing() {
        // Nothing has been picked, so apply is refused.
        screen.findViewById(R.id.applychangetxt).performClick();

        assertEquals("First change layout!", ShadowToast.getTextOfLatestToast());
        // Nothing is written at all, not even defaults.
        assertTrue(prefs.getAll().isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backWithPickerOpenOnlyClosesPicker() {
        // Opening a picker also shows closelayout, and back must hide both of them.
        screen.findViewById(R.id.fontchnglayoutimg).performClick();

        // Back is taken by the open picker, so the screen stays.
        screen.onBackPressed();

        assertEquals(View.GONE, screen.findViewById(R.id.fontresyclerview).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.closelayout).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backAfterChangeAsksFirstAndLeavesWithoutStoringOnYes() {
        screen.findViewById(R.id.clockchnglayoutimg).performClick();
        tapRow(R.id.assetsresyclerview, 2, R.id.clockimg1);
        // Closing the picker means the next back reaches the unsaved-change check instead of
        // closing a list.
        screen.findViewById(R.id.closelayout).performClick();

        screen.onBackPressed();
        // The latest dialog is the confirmation raised by back.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to go back without change layout?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the user on the screen; idling lets the dismissal run.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(screen.isFinishing());

        // A second back asks again, and this time the positive button leaves.
        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Leaving this way stores none of the picks.
        assertTrue(prefs.getAll().isEmpty());
    }
}
