package it.quareza.coldchain.sensorComunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import it.quareza.coldchain.AppTest;
import it.quareza.coldchain.R;
import it.quareza.coldchain.login.LoginFragment;
import it.quareza.stubs.logger.LoggerStandIn;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SensorTestScreenTest extends AppTest {

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<WorkInfo> workers() throws Exception {
        return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("WORKER").get();
    }

    /** The login screen's Test button. */
    private TestFragment openTestScreen(LoggerStandIn... loggers) {
        host.launch();
        for (LoggerStandIn logger : loggers) {
            logger.advertise(BluetoothAdapter.getDefaultAdapter());
        }
        host.answerPrompts(true);
        host.run(500);
        assertTrue(host.currentFragment() instanceof LoginFragment);
        host.activity().findViewById(R.id.buttonTest).performClick();
        host.run(100);
        assertTrue(host.screen(), host.currentFragment() instanceof TestFragment);
        return (TestFragment) host.currentFragment();
    }

    @Test
    public void getAllChecksEveryLoggerIntoItsCard() throws Exception {
        LoggerStandIn good = new LoggerStandIn("TL-0020", "00:11:22:33:44:20", -50).setStatus(3.05, 5.25);
        LoggerStandIn refusing = new LoggerStandIn("TL-0021", "00:11:22:33:44:21", -70).setStatus(2.9, 6.0).refuseConfiguration();
        TestFragment test = openTestScreen(good, refusing);
        View view = test.getView();
        RecyclerView cards = view.findViewById(R.id.recyclerViewCard);
        host.runUntil(() -> text(view, R.id.test_message).equals("Procedure completed"), 60000, "every logger checked");
        host.run(50);
        assertEquals(2, cards.getChildCount());

        View first = cards.getChildAt(0);
        View second = cards.getChildAt(1);
        View goodCard = text(first, R.id.txtSensorName).equals("TL-0020") ? first : second;
        View refusingCard = goodCard == first ? second : first;
        assertEquals("Last temperature: 5.25", text(goodCard, R.id.txtSensorTemperature));
        assertEquals("Battery: 3.05 V", text(goodCard, R.id.txtSensorBattery));
        assertEquals("Status: -50", text(goodCard, R.id.txtStatus));
        assertEquals("TL-0021", text(refusingCard, R.id.txtSensorName));
        assertEquals("Last temperature: KO", text(refusingCard, R.id.txtSensorTemperature));
        assertEquals("Battery: KO V", text(refusingCard, R.id.txtSensorBattery));
        assertEquals(3, refusing.commands().size());
        assertEquals(4, good.commands().size());
        assertEquals(List.of(), delayThreadsLeft());

        // After the app was left and shown again, GET ALL finds both loggers once more.
        host.away();
        host.back();
        ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_scan_all, 0);
        host.run(50);
        assertEquals("Searching", text(view, R.id.test_message));
        host.runUntil(() -> text(view, R.id.test_message).equals("Procedure completed"), 60000, "every logger checked again");
        assertEquals(8, good.commands().size());
    }

    @Test
    public void disconnectStopsAndTheWorkerButtonSchedulesAndCancels() throws Exception {
        LoggerStandIn logger = new LoggerStandIn("TL-0022", "00:11:22:33:44:22", -50).setStatus(3.0, 5.0);
        TestFragment test = openTestScreen(logger);
        View view = test.getView();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        assertEquals("DISCONNECT", toolbar.getMenu().findItem(R.id.action_scan_all).getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.action_scan_all, 0);
        host.run(100);
        assertEquals("GET ALL", toolbar.getMenu().findItem(R.id.action_scan_all).getTitle().toString());
        host.run(10000);
        assertEquals(0, logger.commands().size());

        Button worker = view.findViewById(R.id.buttonWorker);
        worker.performClick();
        assertEquals("STOP WORKER", worker.getText().toString());
        host.run(100);
        assertEquals(1, workers().size());
        worker.performClick();
        assertEquals("START WORKER", worker.getText().toString());
        host.run(100);
        assertEquals(WorkInfo.State.CANCELLED, workers().get(0).getState());
        worker.performClick();
        host.run(100);
        assertEquals(2, workers().size());
    }
}
