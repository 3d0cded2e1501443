/*
 * An unbound service whose only work is posting an "app closed" notification through CustomLib
 * when the user removes the app's task.
 */
package it.quareza.coldchain.home;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import it.quareza.coldchain.R;
import it.quareza.coldchain.sensorComunication.customLib.CustomLib;

public class AppService extends Service {
    private static final String TAG = AppService.class.getName();

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "onTaskRemoved: TASK REMOVED");
        String title = getApplicationContext().getString(R.string.app_closed);
        String body = getApplicationContext().getString(R.string.please_app_closed);
        CustomLib.sendNotification(title, body, "App Service", 0,  AppService.this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service only runs when started.
        return null;
    }
}
