/*
 * Checks the two services the main screen starts, and the alarm chain started at boot. The first
 * test rebuilds each started service from its recorded intent with Robolectric. It checks the
 * foreground notification, that ForegroundService logs nothing after it is destroyed, and the
 * notice AppService posts when the task is removed. The second test sends BOOT_COMPLETED and
 * follows the AlarmManager chain through the log records on the test server. The started intents
 * must be read in the order the services were started, ForegroundService first.
 */
package it.quareza.coldchain.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import it.quareza.coldchain.AppTest;
import it.quareza.coldchain.MainActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

public class ServicesTest extends AppTest {

    @Test
    public void servicesStartedByTheMainScreenPostTheirNotifications() {
        storedCredentials();
        host.launchAndAccept();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand with startId 1 is the call that must promote the service to the foreground,
        // with notification id 4 opening MainActivity.
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1);
        ForegroundService foreground = service.get();
        assertEquals(4, shadowOf(foreground).getLastForegroundNotificationId());
        Notification notification = shadowOf(foreground).getLastForegroundNotification();
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Its logging loop ends with it, even after a second start.
        service.startCommand(0, 2).destroy();
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(List.of(), ShadowLog.getLogsForTag(ForegroundService.class.getName()));

        // The next queued intent is AppService's. Only create() is run, without a start command,
        // before onTaskRemoved.
        AppService app = Robolectric.buildService(AppService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().get();
        app.onTaskRemoved(new Intent());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The "App closed" notice is posted under id 0.
        Notification closed = shadowOf(notifications).getNotification(0);
        assertNotNull(closed);
        assertEquals("App closed", shadowOf(closed).getContentTitle().toString());
    }

    @Test
    public void bootStartsTheAlarmChainThatLogsAndRearmsItself() throws Exception {
        storedCredentials();
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        long before = System.currentTimeMillis();
        // setPackage makes the broadcast explicit to this app's receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        host.run(100);
        // Boot must produce exactly one log record, at INFO level with the tag "alarm".
        assertEquals(1, server.logRecords().size());
        Map<String, Object> log = server.logRecords().get(0);
        assertEquals("INFO", log.get("level"));
        assertEquals("alarm", log.get("tag"));
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(next);
        assertEquals(AlarmManager.RTC_WAKEUP, next.getType());
        // The alarm is an RTC_WAKEUP wall-clock trigger at least fifteen minutes after the time
        // taken before the broadcast.
        assertTrue(next.getTriggerAtMs() >= before + AlarmManager.INTERVAL_FIFTEEN_MINUTES);

        // The alarm going off logs again and arms the next one.
        next.operation.send();
        host.run(100);
        // The count rises from 1 to 2 after one firing, and another alarm is armed.
        assertEquals(2, server.logRecords().size());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
