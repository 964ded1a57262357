/*
 * Walks through the app's screens in order. Each started activity is built through its full
 * lifecycle and its visible texts are printed. The main looper then runs three seconds of delayed
 * work, and the activity that screen started becomes the next screen. The walk ends when a screen
 * starts nothing.
 */
package com.sellania.videoscreenoffsavepower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in Robolectric, its host here (README: the start command; not one of the tests).
 * It launches the manifest's launcher activity, lets each screen hand over to the next, and prints
 * which screen shows and the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all its
     * children, and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent names the first screen by its component.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (next != null && next.getComponent() != null) {
            // Loads the class named in the intent's component; the unchecked cast holds because
            // only activities are started here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // setup runs create, start, post-create, resume and visible, so the work in both
            // onCreate and onResume is done before any text is read.
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("Screen: " + type.getSimpleName());
            printTexts(screen.getWindow().getDecorView());
            // The splash hands over after 2.7 s.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // Gives null once the screen has started nothing new, which ends the loop.
            next = shadowOf(screen).getNextStartedActivity();
        }
        // screen holds the last activity built, which is the one left showing.
        System.out.println("Showing: " + screen.getClass().getSimpleName());
    }
}
