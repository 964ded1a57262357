/*
 * Runs on the daily alarm set by SplashActivity and either posts a reminder notification or skips
 * it. The choice depends on the "noti" key in "noticheck". SplashActivity writes that key on every
 * launch, so the next alarm only clears it. An alarm that finds the key absent posts a
 * high-priority notification that opens MainActivity.
 */
package com.sellania.videoscreenoffsavepower.Receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.sellania.videoscreenoffsavepower.Activity.MainActivity;
import com.sellania.videoscreenoffsavepower.R;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Starts at 100 and goes up by one after each post, so notifications posted through the same
     * instance get distinct ids.
     */
    int notificationId = 100;

    @Override
    public void onReceive(Context context, Intent intent) {

        long NOTIFY_DATE = System.currentTimeMillis();

        SharedPreferences sharedPreferences = context.getSharedPreferences("noticheck",Context.MODE_PRIVATE);
        // Only the key's presence matters, not its value: absent means notify, present means skip
        // this time and clear it.
        if(sharedPreferences.getString("noti",null)==null){

            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Create notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Oreo
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Channels exist from Android 8.0 on. The builder below posts to this same
                // "default" id, and creating it again with that id does not add a second channel.
                NotificationChannel mChannel = new NotificationChannel("default", "Channel name", importance);
                mChannel.setDescription("Channel description");
                notificationManager.createNotificationChannel(mChannel);

            }

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

            Intent notifyIntent = new Intent(context, MainActivity.class);
            // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
            // closed and that instance receives the intent.
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int flags;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags=PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }else {
                flags=PendingIntent.FLAG_UPDATE_CURRENT;
            }

            PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent,flags);
            // Used as a vibration pattern: wait 1 s, vibrate 1 s, pause 1 s, vibrate 1 s, pause 1
            // s.
            long[] alertSound = new long[] { 1000, 1000, 1000, 1000, 1000 };
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default");
            // Tapping the notification opens MainActivity through the pending intent, and auto
            // cancel then removes the notification. The time shown is when this broadcast arrived.
            mBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("You want power save then, click to start"))
                    .setSound(soundUri)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(bitmap)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setWhen(NOTIFY_DATE)
                    .setContentIntent(notifyPendingIntent)
                    .setVibrate(alertSound);

            notificationManager.notify(notificationId, mBuilder.build());
            notificationId++;


        }else{

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Putting null removes the key, so the next alarm finds it absent and notifies, unless
            // SplashActivity writes it again first.
            editor.putString("noti",null);

            editor.commit();

        }

    }


}
