package it.quareza.coldchain.sensorComunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.google.common.util.concurrent.ListenableFuture;

import it.quareza.coldchain.AppTest;
import it.quareza.stubs.host.AppHost;
import it.quareza.stubs.logger.LoggerStandIn;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WorkerResultsTest extends AppTest {

    @Before
    public void phone() {
        storedCredentials();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppHost.PERMISSIONS);
        host.bluetooth(true);
    }

    /** One run of the worker under this name, as WorkManager starts it. */
    private Result run(String workerName) throws Exception {
        Data.Builder input = new Data.Builder().putString("username", USER);
        if (workerName != null) {
            input.putString("workername", workerName);
        }
        CallbackWorker worker = TestListenableWorkerBuilder.from(RuntimeEnvironment.getApplication(), CallbackWorker.class)
                .setInputData(input.build()).build();
        ListenableFuture<Result> result = worker.startWork();
        host.runUntil(result::isDone, 20000, "worker result");
        // The run's end releases its network callback and its delay threads.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        assertEquals(0, shadowOf(connectivity).getNetworkCallbacks().size());
        assertEquals(List.of(), delayThreadsLeft());
        return result.get();
    }

    @Test
    public void oneTimeReadingFailsWhereThePeriodicOneRetries() throws Exception {
        host.bluetooth(false);
        assertEquals(Result.failure(), run("OneTimeWork"));
        assertEquals(Result.retry(), run(CallbackWorker.TAG));
        host.bluetooth(true);
        // No logger in range.
        assertEquals(Result.failure(), run("OneTimeWork"));
        assertEquals(Result.retry(), run(null));
    }

    @Test
    public void noAnswerFromTheServerMakesEvenTheOneTimeReadingRetry() throws Exception {
        new LoggerStandIn("TL-0050", "00:11:22:33:44:50", -50).setStatus(3.0, 5.0).advertise(BluetoothAdapter.getDefaultAdapter());
        server.stop();
        assertEquals(Result.retry(), run("OneTimeWork"));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(5));
    }
}
