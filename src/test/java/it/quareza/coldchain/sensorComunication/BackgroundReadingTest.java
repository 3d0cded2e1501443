/*
 * Runs the main screen's one-time background reading against LoggerStandIn loggers advertised on
 * the default Bluetooth adapter. It checks the commands each logger receives, the records and
 * statuses on the test server, the notifications, and the SensorData in the repository. launchWith
 * advertises the loggers before answering the prompts with true, so they are visible when the
 * reading starts. oneTimeWork polls the unique work "OneTimeWork", and stored reads the
 * repository's current value. Times are epoch seconds relative to now, which is taken once per
 * test instance.
 */
package it.quareza.coldchain.sensorComunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import it.quareza.coldchain.AppTest;
import it.quareza.coldchain.SensorData;
import it.quareza.coldchain.di.SL;
import it.quareza.coldchain.sensorComunication.constants.ColdChainConstants;
import it.quareza.stubs.logger.LoggerStandIn;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BackgroundReadingTest extends AppTest {
    /**
     * In seconds, so it can be compared directly with the logger clock() and with
     * Instant.getEpochSecond values.
     */
    private final long now = System.currentTimeMillis() / 1000;

    /** The main screen's one-time reading, null before it is enqueued. */
    private WorkInfo oneTimeWork() {
        try {
            List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("OneTimeWork").get();
            return work.isEmpty() ? null : work.get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private SensorData stored() {
        return SL.sensorDataRepository().getSensorProtoData().getValue();
    }

    private void launchWith(LoggerStandIn... loggers) {
        storedCredentials();
        host.launch();
        for (LoggerStandIn logger : loggers) {
            logger.advertise(BluetoothAdapter.getDefaultAdapter());
        }
        host.answerPrompts(true);
    }

    @Test
    public void newLoggerIsConfiguredAndItsReadingUploadedStoredAndShown() throws Exception {
        // Both loggers are in range. Only the stronger one, at -45 against -80, gets any command,
        // and its reading becomes the uploaded record.
        LoggerStandIn weak = new LoggerStandIn("TL-0001", "00:11:22:33:44:01", -80).setStatus(2.95, 6.25);
        LoggerStandIn strong = new LoggerStandIn("TL-0002", "00:11:22:33:44:02", -45).setStatus(3.05, 4.75);
        launchWith(weak, strong);
        host.runUntil(() -> oneTimeWork() != null && oneTimeWork().getState() == WorkInfo.State.SUCCEEDED, 30000, "reading done");
        // No delay threads may outlive the finished work.
        assertEquals(List.of(), delayThreadsLeft());

        assertEquals(List.of(), weak.commands());
        List<String> commands = strong.commands();
        String[] config = ColdChainConstants.arrConfigAllCommand;
        // Exactly four configuration commands. The third only has to start with config[2], because
        // a value follows it. The logger's clock must end up within 120 s of now.
        assertEquals(4, commands.size());
        assertEquals(config[0], commands.get(0));
        assertEquals(config[1], commands.get(1));
        assertTrue(commands.get(2).startsWith(config[2]));
        assertEquals(config[3], commands.get(3));
        assertTrue(Math.abs(strong.clock() - now) < 120);

        Map<String, Object> record = server.sensorRecords().get(0);
        assertEquals("TL-0002", record.get("sensor"));
        assertEquals(4.75, (Double) record.get("temperature"), 0.001);
        assertEquals("mobile", record.get("receiver"));
        assertEquals(USER, record.get("source"));
        Map<String, Object> status = server.statuses().get("TL-0002");
        // lastrecord repeats the uploaded record's timestamp, and lastreset lies within 1 s of the
        // clock written to the logger.
        assertEquals(record.get("timestamp"), status.get("lastrecord"));
        assertTrue(Math.abs(Instant.parse((String) status.get("lastreset")).getEpochSecond() - strong.clock()) <= 1);
        // The log message joins the sensor name and battery as "TL-0002, 3.05".
        assertTrue(server.logRecords().stream().anyMatch(r -> "TL-0002, 3.05".equals(r.get("msg"))));

        host.runUntil(() -> "TL-0002".equals(stored().getSensor()), 2000, "reading stored");
        assertEquals(4.75, stored().getTemperature(), 0.001);
        assertEquals("3.05", stored().getBattery());
        assertEquals("OK", stored().getStatus());
    }

    @Test
    public void knownLoggerResumesAfterTheServersLastRecord() {
        LoggerStandIn logger = new LoggerStandIn("TL-0003", "00:11:22:33:44:03", -60);
        // Ten readings, 600 s apart from now-6000 to now-600, with temperatures 4.0+i/10 falling
        // from 5.0 to 4.1.
        for (int i = 10; i >= 1; i--) {
            logger.addReading(now - i * 600L, 4.0 + i / 10.0, 3.0);
        }
        // The server's last record is now-3000, the i=5 reading, so only the i=4..1 readings are
        // new.
        server.putStatus("TL-0003", Instant.ofEpochSecond(now - 5 * 600L).toString(), "");
        launchWith(logger);
        host.runUntil(() -> oneTimeWork() != null && oneTimeWork().getState() == WorkInfo.State.SUCCEEDED, 30000, "reading done");

        List<Long> uploaded = server.sensorRecords().stream()
                .map(r -> Instant.parse((String) r.get("timestamp")).getEpochSecond()).collect(Collectors.toList());
        assertEquals(List.of(now - 4 * 600L, now - 3 * 600L, now - 2 * 600L, now - 600L), uploaded);
        // The fourth upload is the newest reading, i=1, at 4.1.
        assertEquals(4.1, (Double) server.sensorRecords().get(3).get("temperature"), 0.001);
        assertEquals(now - 600L, Instant.parse((String) server.statuses().get("TL-0003").get("lastrecord")).getEpochSecond());
        String[] read = ColdChainConstants.arrCommand;
        assertTrue(logger.commands().get(0).startsWith(read[0]));
        // The read starts one second after the server's last record: read[1] followed by the
        // uppercase hex of now-3000+1.
        assertEquals(read[1] + Long.toHexString(now - 5 * 600L + 1).toUpperCase(), logger.commands().get(1));
        host.runUntil(() -> "TL-0003".equals(stored().getSensor()), 2000, "reading stored");
        assertEquals(4.1, stored().getTemperature(), 0.001);
    }

    @Test
    public void bluetoothOffFailsTheOneTimeReadingWithNotification1() {
        storedCredentials();
        host.launch();
        // Bluetooth goes off before the prompts are answered, so the reading starts without an
        // adapter.
        host.bluetooth(false);
        host.answerPrompts(true);
        host.runUntil(() -> oneTimeWork() != null && oneTimeWork().getState() == WorkInfo.State.FAILED, 10000, "reading failed");
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void failedUploadStoresTheReadingAsKoWithNotification5AndRetries() {
        // With sensor uploads refused, the work goes back to ENQUEUED with one attempt counted,
        // meaning a retry. Nothing is recorded on the server, notification 5 is posted, and the
        // repository keeps the reading as KO.
        server.setRefused("/feeds/sensor.json", true);
        launchWith(new LoggerStandIn("TL-0004", "00:11:22:33:44:04", -60).setStatus(3.0, 5.0));
        host.runUntil(() -> oneTimeWork() != null && oneTimeWork().getRunAttemptCount() == 1
                && oneTimeWork().getState() == WorkInfo.State.ENQUEUED, 30000, "reading retried");
        assertEquals(0, server.sensorRecords().size());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(5));
        host.runUntil(() -> "TL-0004".equals(stored().getSensor()), 2000, "reading stored");
        assertEquals("KO", stored().getStatus());
    }
}
