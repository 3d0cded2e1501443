/*
 * Runs as a foreground service whose notification opens MainActivity, and keeps a main-thread
 * handler loop that logs a heartbeat every minute. On each start, onStartCommand first makes sure
 * the notification channel exists, then builds the notification and promotes the service with it,
 * and finally clears and restarts the loop. onDestroy stops the loop. START_STICKY asks the system
 * to recreate the service after it is killed.
 */
package it.quareza.coldchain.home;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import it.quareza.coldchain.MainActivity;
import it.quareza.coldchain.api.services.LogService;

public class ForegroundService extends Service {
    private static final String TAG = ForegroundService.class.getName();

    private static final String CHANNEL_ID = "ForegroundServiceChannel";
    private LogService logService;
    // Main-thread handler shared by the logging loop, so a restart or onDestroy can remove it.
    private final Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        logService = new LogService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        String input = intent != null ? intent.getStringExtra("inputExtra") : null;
        // On Android 8 and later a notification posted to CHANNEL_ID needs this channel to exist
        // first, so it is created before the builder runs.
        createNotificationChannel();

        final Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification launches MainActivity; FLAG_IMMUTABLE keeps other apps from
        // changing the wrapped intent.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 4, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        final Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Foreground Service")
                .setContentText(input)
                .setContentIntent(pendingIntent)
                .build();

        // Later starts reuse id 4, so they update this same notification instead of posting
        // another one.
        startForeground(4, notification);


        // A new start replaces the running loop instead of adding another one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "run: service running");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The runnable reposts itself every 60 s (60 * 1000 ms), after a first run 1 s
                // after start, until onDestroy removes it.
                handler.postDelayed(this, 60 * 1000);
            }
        }, 1000);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the handler stops the self-reposting runnable; without it the heartbeat would
        // keep firing after the service is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createNotificationChannel() {
        // NotificationChannel exists only from API 26; older versions post the notification
        // without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            final NotificationManager manager = getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not add a duplicate, so calling this
            // on every start is harmless.
            manager.createNotificationChannel(serviceChannel);
        }
    }
}
