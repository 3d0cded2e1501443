/*
 * Checks the main screen under Robolectric. Each test stores credentials, launches through the
 * shared host and works on the MainFragment it lands on. The tests cover the services it starts,
 * its WorkManager work, the reading card, the Bluetooth and network icons with their
 * notifications, and toolbar and back navigation. The first test seeds a reading before launch so
 * the card has data, then waits for the one-time work to reach RUNNING before tapping the card.
 * Started services are read from a queue, so they must be taken in the order they were started.
 */
package it.quareza.coldchain.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import it.quareza.coldchain.AppTest;
import it.quareza.coldchain.R;
import it.quareza.coldchain.di.SL;
import it.quareza.coldchain.sensorComunication.CallbackWorker;
import it.quareza.coldchain.settings.PreferencesFragment;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    /**
     * Blocks on the future from getWorkInfosForUniqueWork and returns every WorkInfo enqueued
     * under that unique name, or an empty list if none was.
     */
    private List<WorkInfo> work(String name) throws Exception {
        return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(name).get();
    }

    @Test
    public void mainScreenStartsServicesAndWorkersAndShowsTheStoredReading() throws Exception {
        storedCredentials();
        // Seeding before launch gives the card stored data to show. The battery "3.01" and
        // temperature 4.5 come back below as "Battery: 3.01 V" and "Last temperature: 4.5°C".
        SL.sensorDataRepository().updateSensorDataSync("", "TL-0042", "mobile", USER,
                "2026-12-16T10:30:00.000Z", "3.01", 4.5, "OK");
        host.launchAndAccept();
        host.runUntil(() -> host.currentFragment() instanceof MainFragment, 2000, "main screen");
        View view = host.currentFragment().getView();

        // getNextStartedService removes the intent it returns, so the next call sees the second
        // service started: ForegroundService must be started before AppService.
        Intent foreground = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), foreground.getComponent().getClassName());
        assertEquals(AppService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Bluetooth has not been switched off here, so its warning icon stays hidden.
        // iconsFollowBluetoothAndNetwork shows the icon turning visible.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.bleLogo).getVisibility());

        assertFalse(work("OneTimeWork").isEmpty());
        // get(0) requires the CallbackWorker work to exist. ENQUEUED means it is scheduled but not
        // yet running.
        assertEquals(WorkInfo.State.ENQUEUED, work(CallbackWorker.TAG).get(0).getState());

        RecyclerView cards = view.findViewById(R.id.recyclerViewCard);
        // The cards are bound asynchronously, so this polls for up to 2000 ms until exactly one
        // card is shown.
        host.runUntil(() -> cards.getChildCount() == 1, 2000, "reading card");
        View card = cards.getChildAt(0);
        assertEquals("TL-0042", ((TextView) card.findViewById(R.id.txtSensorName)).getText().toString());
        assertEquals("Last temperature: 4.5°C", ((TextView) card.findViewById(R.id.txtSensorTemperature)).getText().toString());
        assertEquals("Battery: 3.01 V", ((TextView) card.findViewById(R.id.txtSensorBattery)).getText().toString());
        assertEquals("Data saved", ((TextView) card.findViewById(R.id.txtStatus)).getText().toString());
        // Only the year of the seeded timestamp is checked, which leaves the exact date format
        // open.
        assertTrue(((TextView) card.findViewById(R.id.txtSensorDateTime)).getText().toString().contains("2026"));

        // While a reading runs the card only asks to wait.
        host.runUntil(() -> {
            try {
                return work("OneTimeWork").get(0).getState() == WorkInfo.State.RUNNING;
            } catch (Exception e) {
                // The lambda cannot throw the future's checked exceptions, so they are wrapped in
                // an AssertionError to fail the test.
                throw new AssertionError(e);
            }
        }, 2000, "reading running");
        host.run(50);
        card.performClick();
        // The tap must only raise the wait_operation toast while the work is RUNNING, rather than
        // opening the reading.
        assertEquals(host.activity().getString(R.string.wait_operation), ShadowToast.getTextOfLatestToast());

        // The one-time reading finds no logger and ends.
        host.runUntil(() -> ((TextView) view.findViewById(R.id.sync_status)).getText().toString()
                .equals(host.activity().getString(R.string.procedure_scheduled)), 20000, "reading scheduled");
        // Worker launches reach the test server as log records, and each one is matched by its tag
        // field.
        assertTrue(server.logRecords().stream().anyMatch(r -> "WORKER_LAUNCHED".equals(r.get("tag"))));
        assertTrue(server.logRecords().stream().anyMatch(r -> "ONE_TIME_WORKER_LAUNCHED".equals(r.get("tag"))));
    }

    /**
     * Each toggle is followed by host.run(50) so the change reaches the fragment before the checks
     * run. Bluetooth off shows bleLogo and posts notification 1, network off shows netLogo and
     * posts notification 2. Switching back on hides the icon and cancels the notification.
     */
    @Test
    public void iconsFollowBluetoothAndNetwork() {
        storedCredentials();
        host.launchAndAccept();
        View view = host.currentFragment().getView();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

        host.bluetooth(false);
        host.run(50);
        assertEquals(View.VISIBLE, view.findViewById(R.id.bleLogo).getVisibility());
        assertNotNull(shadowOf(notifications).getNotification(1));
        host.bluetooth(true);
        host.run(50);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.bleLogo).getVisibility());
        assertNull(shadowOf(notifications).getNotification(1));

        host.network(false);
        host.run(50);
        assertEquals(View.VISIBLE, view.findViewById(R.id.netLogo).getVisibility());
        assertNotNull(shadowOf(notifications).getNotification(2));
        host.network(true);
        host.run(50);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.netLogo).getVisibility());
        assertNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void toolbarAndBackOfTheMainScreen() {
        storedCredentials();
        host.launchAndAccept();
        MainFragment main = (MainFragment) host.currentFragment();

        Toolbar toolbar = main.getView().findViewById(R.id.top_app_bar);
        // menu_refresh rebuilds the screen: afterwards the current fragment is still a
        // MainFragment, but a different instance.
        toolbar.getMenu().performIdentifierAction(R.id.menu_refresh, 0);
        host.run(200);
        assertTrue(host.currentFragment() instanceof MainFragment);
        assertTrue(host.currentFragment() != main);

        ((Toolbar) host.currentFragment().getView().findViewById(R.id.top_app_bar)).getMenu().performIdentifierAction(R.id.more, 0);
        host.run(200);
        assertTrue(host.currentFragment() instanceof PreferencesFragment);
        host.currentFragment().getView().findViewById(R.id.closeDialogButton).performClick();
        host.run(200);
        assertTrue(host.currentFragment() instanceof MainFragment);
        // Not finishing before the back press shows that the back press is what finishes the
        // activity.
        assertFalse(host.activity().isFinishing());
        host.activity().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(host.activity().isFinishing());

        // Once destroyed, neither the activity nor any of its main screens is still told of the
        // network or of Bluetooth.
        host.destroy();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Matching on class names also catches inner and anonymous callbacks, whose binary names
        // begin with the enclosing class, such as MainFragment$1.
        assertEquals(List.of(), shadowOf(connectivity).getNetworkCallbacks().stream().map(callback -> callback.getClass().getName())
                .filter(name -> name.contains("MainActivity") || name.contains("MainFragment")).collect(Collectors.toList()));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(registered -> registered.broadcastReceiver.getClass().getName().contains("MainActivity")));
    }
}
