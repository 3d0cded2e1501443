/*
 * A broadcast receiver that, on each firing, logs the current time, sends an info log through
 * CustomLib with a fresh LogService, and then schedules itself fifteen minutes later, so the
 * firings form a repeating chain. setAlarm and cancelAlarm build the same PendingIntent (explicit
 * Alarm intent, request code 0), which is what lets cancelAlarm find and remove the alarm that
 * setAlarm scheduled.
 */
package it.quareza.coldchain.home;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.quareza.coldchain.R;
import it.quareza.coldchain.api.services.LogService;
import it.quareza.coldchain.sensorComunication.customLib.CustomLib;

import java.util.Calendar;
import java.util.Date;

public class Alarm extends BroadcastReceiver {
    final String TAG = "alarm";
    private LogService logService;

    @Override
    public void onReceive(Context context, Intent intent) {

        logService = new LogService();

        Log.d(TAG, "Alarm - time: " + Calendar.getInstance().getTime());
        String bootTimeFormatted = CustomLib.dateToString(new Date(System.currentTimeMillis()));

        CustomLib.sendLog(logService, context.getString(R.string.info_log), TAG, "poc4", bootTimeFormatted, TAG, TAG,  TAG);
        // An exact alarm fires once, so this re-arm is the only thing that keeps the chain going.
        setAlarm(context);
    }

    public void setAlarm(final Context context) {

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent i = new Intent(context, Alarm.class);
        final PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        Log.d(TAG, "setting alarm - time: " + Calendar.getInstance().getTime());
        // RTC_WAKEUP with setExactAndAllowWhileIdle can wake the device even while idle; a firing
        // at 10:00:00 schedules the next one for 10:15:00.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi);
    }

    public void cancelAlarm(Context context) {
        Log.d(TAG, "cancel alarm");
        final Intent i = new Intent(context, Alarm.class);
        // Must match setAlarm's intent and request code 0, or cancel will not match the scheduled
        // alarm.
        final PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
    }


}
