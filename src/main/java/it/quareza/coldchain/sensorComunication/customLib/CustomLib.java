package it.quareza.coldchain.sensorComunication.customLib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import it.quareza.coldchain.MainActivity;
import it.quareza.coldchain.R;
import it.quareza.coldchain.api.RequestResult;
import it.quareza.coldchain.api.services.LogService;
import it.quareza.coldchain.api.services.SensorService;
import it.quareza.coldchain.api.services.SensorStatusService;
import it.quareza.coldchain.di.SL;
import it.quareza.pod.shared.feeds.LogRecord;
import it.quareza.pod.shared.feeds.LogWrapper;
import it.quareza.pod.shared.feeds.SensorStatusWrapper;
import it.quareza.pod.shared.feeds.SensorWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

/**
 * This class contain utilities and method used to send and to modify data
 * collected by the Sensors.
 */
public class CustomLib {

    /**
     * This method return a long number that represent the string data passed like arguments and
     * converted in Hexadecimal;
     * @param s the string that will be trasformed in long number
     * @return the Hexadecimal number converted
     */
    public static long getDecimal(String s){
        // Reads base-16 digits most significant first, ignoring case; e.g. "1a" gives 1*16 + 10 =
        // 26. An empty string gives 0.
        String digits = "0123456789ABCDEF";
        s = s.toUpperCase();
        long val = 0;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // A character outside 0-9 and A-F gives -1 here and is added as -1 without any error.
            // More than 16 digits overflow the long silently.
            int d = digits.indexOf(c);
            val = 16*val + d;
        }
        return val;
    }

    /**
     * Generate a Date starting to Hexadecimal string time
     * @param s the string to be converted in date
     * @param i the position in string where start the conversion
     * @return the Date created with the Hexadecimal date-time
     */
    public static Date getDateTimeFromHex(String s, int i) {
        // Uses exactly eight hex digits as seconds since the epoch. Throws
        // StringIndexOutOfBoundsException if fewer than eight characters remain after i.
        s = s.substring(i, i+8);
        // Seconds to milliseconds; e.g. "00000E10" is 3600 s, one hour after the epoch.
        return new Date(getDecimal(s) * 1000);
    }

    /**
     * Convert the four Hexadecimal digits starting at position i to a sensor value divided by 100
     * @param hours the string containing the Hexadecimal value
     * @param i the position in string where start the conversion
     * @return the value as a string
     */
    public static String getSenValue(String hours, int i) {
        // Four hex digits give 0 to 65535, so the result ranges from 0.0 to 655.35; e.g. "0A2B"
        // gives 2603, returned as "26.03".
        String s1 = hours.substring(i, i+4);
        float answer = (float) (getDecimal(s1) / 100.0);
        return String.valueOf(answer);
    }

    /**
     * Convert a local date-time to a Hexadecimal string
     * @return the Hexadecimal string converted in GMT time
     */
    public static String getHexDateTime() {
        Calendar calendar = Calendar.getInstance();
        // An instant does not depend on the zone, so setting GMT does not change the seconds
        // returned. The zone only affects calendar field arithmetic.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        long millis = calendar.getTime().getTime();
        long seconds = millis / 1000;
        // The hex has no zero padding, so its length follows the value (eight digits for
        // present-day times).
        String s = Long.toHexString(seconds);
        return s.toUpperCase();
    }

    /**
     * Get the Date-Time in GMT zone
     * @return the Date-Time in GMT zone
     */
    public static Date getDateTime(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        return calendar.getTime();
    }

    /**
     * Get the Hexadecimal String from the milliseconds contained into the date passed,
     * no conversions are done more that standard milliseconds dividing
     * @param date the date that will be converted
     * @return the string converted
     */
    public static String getHexStringDateTime(Date date) {
        // Truncates to whole seconds. The output matches getStringDateTime.
        return Long.toHexString(date.getTime() / 1000).toUpperCase();
    }

    /**
     * Get the Hexadecimal String from the milliseconds contained into the date passed,
     * no conversions are done more that standard milliseconds dividing
     * @param date the date that will be converted
     * @return the string converted
     */
    public static String getStringDateTime(Date date) {
        return Long.toHexString(date.getTime() / 1000).toUpperCase();
    }

    /**
     * Get the current Date-Time in GMT zone
     * @return the Date-Time in GMT zone
     */
    public static Date getEndDateTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        return calendar.getTime();
    }

    /**
     * Get the current Date-Time shifted by minusDays days in GMT zone
     * @param minusDays the days added to the current date
     * @return the Date-Time in GMT zone
     */
    public static Date getStartDateTime(int minusDays){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The argument is added as given, so a negative value moves back in time. GMT has no
        // daylight saving shift, so each day is exactly 24 hours.
        calendar.add(Calendar.DAY_OF_MONTH, minusDays);
        return calendar.getTime();
    }

    /**
     * Transform the string representing the date in external format
     * to a Date
     * @param s the string represent the date in external format
     * @return the Date
     */
    public static Date externalStringToDate(String s) throws ParseException{
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Pattern letter Z accepts only numeric offsets such as +0000, so a trailing literal 'Z'
        // is rewritten first. Any other offset passes through unchanged.
        return sdf.parse(s.replaceAll("Z$", "+0000"));

    }

    /**
     * Transform the string representing the date in internal format
     * to a Date
     * @param s the string represent the date in internal format
     * @return the Date
     */
    public static Date internalStringToDate(String s) throws ParseException {
        // The input must contain the milliseconds field. XXX accepts both "Z" and "+01:00" style
        // offsets.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.parse(s);
    }

    /**
     * Transform a Date to the string in internal format, the one read back by
     * internalStringToDate
     * @param date the Date
     * @return the string represent the date in internal format, in GMT
     */
    public static String dateToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date);
    }

    /**
     * Get the Hexadecimal string of the current Date-Time shifted by minusDays days
     * in GMT zone
     * @param minusDays the days added to the current date
     * @return the Date-Time in GMT zone
     */
    public static String getHexDateTime(int minusDays){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.add(Calendar.DAY_OF_MONTH, minusDays);
        long millis = calendar.getTime().getTime();
        long seconds = millis / 1000;
        String s = Long.toHexString(seconds);
        return s.toUpperCase();
    }

    /**
     * This method permits to create and return an Intent containing the value passed as
     * as argument. The value will be stored in the Extra of the Intent.
     * @param value the value to be stored
     * @param action the type of action to index the Intent ore perform
     * @return the Intent with the value stored into
     */
    public static Intent createIntentWithExtraValue(String action, String value){
        final Intent intent = new Intent(action);

        // Both overloads use the same extra key, so the receiver must read it with the getter that
        // matches the type sent (getStringExtra or getIntExtra).
        intent.putExtra("INTENT_EXTRA_DATA_VALUE", value);

        return intent;
    }

    /**
     * This method permits to create and return an Intent containing the value passed as
     * as argument. The value will be stored into the Extra of the Intent.
     * @param action the type of action performed with Intent
     * @param value the value to be stored into Intent
     * @return the Intent with the value stored into
     */
    public static Intent createIntentWithExtraValue(String action, int value){
        final Intent intent = new Intent(action);

        intent.putExtra("INTENT_EXTRA_DATA_VALUE", value);

        return intent;
    }

    /**
     * this method permit to fetch from the Server database the status of the sensor
     * contained in the list passed as argument
     * @param sensorStatusService the service thaw require feed on server
     * @param sensorSerialNumberList the list containing the serial-number of sensor that
     * the method have to interrogate
     * @return the list of status fetched from server
     */
        public static RequestResult<SensorStatusWrapper> getSensorStatusFromServer(SensorStatusService sensorStatusService, List<String> sensorSerialNumberList){
        RequestResult<SensorStatusWrapper> sensorStatusWrapperRequestResult = null;
        try {
            // get() blocks the calling thread until the network task finishes. On
            // ExecutionException or InterruptedException the stack trace is printed and null is
            // returned, so callers must handle null.
            sensorStatusWrapperRequestResult = SL.executors().networkIO().submit(() -> sensorStatusService.fetchSensorStatus(sensorSerialNumberList)).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return sensorStatusWrapperRequestResult;
    }

    /**
     * This method will try to send to server the list of feed contained
     * in the logWrapper parameter.
     * @param logService the service used to send feed to server
     * @param logWrapper the feed to be sent to server
     * @return the RequestResult containing the response from the Server
     */
    public static RequestResult<Void> sendLogToServer(LogService logService, LogWrapper logWrapper){
        RequestResult<Void> voidRequestResult = null;
        try {
            // Blocks and returns null on failure, the same way as getSensorStatusFromServer.
            voidRequestResult = SL.executors().networkIO().submit(() -> logService.sendSensorLogs(logWrapper)).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return voidRequestResult;
    }

    /**
     * This method will try to send to server the list of sensor data contained
     * in the sensorWrapper parameter.
     * @param sensorService the service used to send data to server
     * @param sensorWrapper the data to be sent to server
     * @return the RequestResult containing the response from the Server
     */
    public static RequestResult<Void> sendDataToServer(SensorService sensorService, SensorWrapper sensorWrapper){
        RequestResult<Void> voidRequestResult = null;
        try {
            // Blocks and returns null on failure, the same way as getSensorStatusFromServer.
            voidRequestResult = SL.executors().networkIO().submit(() -> sensorService.sendSensorRecords(sensorWrapper)).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return voidRequestResult;
    }

    /**
     * this method permit to send to Server the status of the SensorManager contained
     * in the sensorStatusWrapper passed as argument
     * @param sensorStatusService the service thaw require feed on server
     * @param sensorStatusWrapper the list containing the SensorManager status to be sent
     * that the method have to interrogate
     * @return the RequestResult with the success or error of the call
     */
    public static RequestResult<Void> sendStatusToServer(SensorStatusService sensorStatusService, SensorStatusWrapper sensorStatusWrapper){
        RequestResult<Void> voidRequestResult = null;
        try {
            // Blocks and returns null on failure, the same way as getSensorStatusFromServer.
            voidRequestResult = SL.executors().networkIO().submit(() -> sensorStatusService.sendSensorStatus(sensorStatusWrapper)).get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return voidRequestResult;
    }

    /**
     * This methods will send a Log to the Log Server in the right format
     * @param logService the service used to send logs to Server
     * @param level the Level of the LOG
     * @param tag the Tag
     * @param source the Source of the LOG
     * @param timestamp the Timestamp
     * @param msg the Message of the Log
     * @param LOG the tag used into the Log Class
     * @param message the messagw printed in the Log message
     */
    public static void sendLog(LogService logService, String level, String tag, String source, String timestamp, String msg, String LOG, String message){
        // Wraps a single LogRecord in a one-element list. Sending blocks until the server call
        // completes.
        LogRecord logRecord = new LogRecord();
        List<LogRecord> logRecords = new ArrayList<>();
        LogWrapper logWrapper = new LogWrapper();
        logRecord.level = level;
        logRecord.tag = tag;
        logRecord.source = source;
        logRecord.timestamp = timestamp;
        logRecord.msg = msg;
        logRecords.add(logRecord);
        logWrapper.records = logRecords;
        // If the send failed with an exception, the logged result is "null".
        Log.i(LOG, message + ": " + sendLogToServer(logService, logWrapper));
    }

    /**
     * @param title : the Title of the notification that will be sent
     * @param text : the Text of the notification
     * @param channel_id : the chanel id to join to send notification
     * @param notifyId : the id of notification saved to recognize notification
     * @param context : the context where your fragment or activity is called
     *
     * This method permits to send a notification, unless one with the same id is already active.
     */
    public static void sendNotification(String title, String text, String channel_id, int notifyId, Context context)
    {
        // Active notifications are checked first so that one already showing with this id is not
        // posted again.
        boolean notify = true;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification notification : notifications)
        {
            if (notification.getId() == notifyId)
            {
                notify = false;
            }
        }
        if (notify)
        {
            // This channel id is replaced by channel_id on Android O and later, where channels
            // exist.
            NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "notify_001");
            Intent intent = new Intent(context, MainActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(intent);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from here share one
            // PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 or later.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notification.setSmallIcon(R.drawable.id_bridge_cold_chain);
            notification.setContentIntent(pendingIntent);
            notification.setContentTitle(title);
            notification.setContentText(text);
            notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // An ongoing notification cannot be swiped away, so this id stays active and later
            // calls with it are skipped until it is cancelled.
            notification.setOngoing(true);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {

                // Creating a channel that already exists is allowed, but its importance is kept.
                // Changing IMPORTANCE_HIGH here affects only channels created after the change.
                NotificationChannel notificationChannel = new NotificationChannel(channel_id, "Channel human readable title", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
                notification.setChannelId(channel_id);
            }

            notificationManager.notify(notifyId, notification.build());
        }
    }

}
