/*
 * Runs the launch screen. It plays a frame animation, then after 200 ms a GIF played once at
 * reduced speed, and opens MainActivity after 2.7 s, or at once when MainActivity.alreadyOpened is
 * set. On every launch it stores today's date under "noti" in the "noticheck" preferences. It also
 * schedules a daily RTC_WAKEUP alarm to AlarmReceiver at 10:00, and AlarmReceiver reads that key
 * to decide whether to notify. The date row gets extra padding for some screen heights.
 */
package com.sellania.videoscreenoffsavepower.Activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.sellania.videoscreenoffsavepower.AdsInitializer;
import com.sellania.videoscreenoffsavepower.R;
import com.sellania.videoscreenoffsavepower.Receiver.AlarmReceiver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@SuppressLint("SimpleDateFormat")
public class SplashActivity extends AppCompatActivity {


    ImageView dateImage;
    GifImageView splashGif;
    Handler handler;
    RelativeLayout dateRow;


    /**
     * Takes the navigation bar height as real display height minus usable height: 2340 real and
     * 2214 usable gives 126 px. Returns 0 when the real height is not larger.
     */
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    private void loadSplashGif() {
        try {
            splashGif = findViewById(R.id.splashanimimg);
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.splashobject);
            // A loop count of 1 plays the GIF once, and speed 0.3 runs it at 0.3 times its normal
            // rate. If the resource cannot be read, the stack trace is printed and the splash
            // carries on without the GIF.
            gifDrawable.setLoopCount(1);
            gifDrawable.setSpeed(0.3F);
            splashGif.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openMainActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // finish removes the splash from the back stack, so pressing back in MainActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        AdsInitializer.initialize(this, null);


        Calendar cal = Calendar.getInstance();
        // Formatted before the calendar is moved to 10:00, so this is the current date.
        // AlarmReceiver only checks whether the key exists, not what it holds.
        String localTime = new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime());

        SharedPreferences.Editor  notiEditor = getSharedPreferences("noticheck", MODE_PRIVATE).edit();
        notiEditor.putString("noti",localTime);
        notiEditor.commit();

        // Keeps today's date with the time set to 10:00:00. If the app launches later than that,
        // the trigger time is already past and the alarm fires at once; AlarmReceiver then finds
        // the date just stored, clears it and shows nothing.
        cal.set(Calendar.HOUR_OF_DAY, 10);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        dateImage = findViewById(R.id.dateimgsplash);

        dateImage.setBackgroundResource(R.drawable.splash_animation);

        AnimationDrawable frameAnimation =
                (AnimationDrawable) dateImage.getBackground();

        frameAnimation.start();

        /* Load the gif after a short delay */
        new Handler().postDelayed(this::loadSplashGif, 200);


        Intent alarmIntent = new Intent(SplashActivity.this, AlarmReceiver.class);

        int flags;
        // Android 12 and later require an explicit mutability flag on a PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent on every launch,
        // so setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, flags);

        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        DisplayMetrics displayMetrics = new DisplayMetrics();

        dateRow = findViewById(R.id.daterelative);

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int navigationBarHeight = getNavigationBarHeight();// navigation bar height
        int displayHeight = displayMetrics.heightPixels;

        int totalHeight = displayHeight + navigationBarHeight;

        // True only when the total height is exactly 1920 or at most 1280. For example, 1920 and
        // 1280 pad the row, while 1600 and 2400 do not.
        if (totalHeight <= 1920 && (totalHeight >= 1920 || totalHeight <= 1280)) {
            dateRow.setPadding(130, 100, 130, 100);
        }

        /* Open Main Activity   */
        if (!MainActivity.alreadyOpened) {

            // Kept in a field so that onDestroy can cancel the pending open.
            handler = new Handler();
            handler.postDelayed(this::openMainActivity, 2700);
        } else {

            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }

    }

    // A splash closed before the 2.7 s are up opens nothing and is not held until then.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


}
