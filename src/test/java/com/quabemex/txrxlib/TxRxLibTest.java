/*
 * Robolectric tests of the scanner and the device manager against the emulated adapter, with
 * callbacks recorded as strings in events. The scan test checks that the service filter lets only
 * the advertised logger through and that the scan ends exactly once at SCAN_PERIOD. The device
 * test stores custom timeouts, checks the connection timeout on an address where nothing answers,
 * and then checks the event order of one command on a logger that answers slowly.
 */
package com.quabemex.txrxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.quabemex.txrxlib.rw.TxRxDeviceCallback;
import com.quabemex.txrxlib.rw.TxRxDeviceManager;
import com.quabemex.txrxlib.scan.TxRxScanCallback;
import com.quabemex.txrxlib.scan.TxRxScanResult;
import com.quabemex.txrxlib.scan.TxRxScanner;
import com.quabemex.txrxlib.util.TxRxPreferences;

import it.quareza.coldchain.sensorComunication.constants.ColdChainConstants;
import it.quareza.stubs.host.AppHost;
import it.quareza.stubs.logger.LoggerStandIn;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TxRxLibTest {
    private final AppHost host = new AppHost();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    /**
     * A dynamic proxy records every callback method without writing each one out. It records the
     * method name, plus the first argument when that is a String, e.g. "onWriteData $:0C000101".
     * Int arguments such as error codes are left out, and methods without parameters receive null
     * args, hence the check.
     */
    private TxRxDeviceCallback recorder() {
        return (TxRxDeviceCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TxRxDeviceCallback.class},
                (proxy, method, args) -> {
                    events.add(method.getName() + (args != null && args[0] instanceof String ? " " + args[0] : ""));
                    return null;
                });
    }

    @Test
    public void scannerReportsOnlyLoggersOfTheServiceAndStopsAfterItsPeriod() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppHost.PERMISSIONS);
        new LoggerStandIn("TL-0040", "00:11:22:33:44:40", -55).advertise(adapter);
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:41");
        // A battery-service device: flags, then the 16-bit UUID 0x180F.
        ScanRecord battery = ScanRecord.parseFromBytes(new byte[]{2, 1, 6, 3, 3, 0x0F, 0x18});
        // This device advertises only a different service, so the filter must hide it even though
        // its signal is stronger (-40 against -55).
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(other, battery, -40, 0));

        List<TxRxScanResult> found = new ArrayList<>();
        TxRxScanner scanner = new TxRxScanner(adapter, new TxRxScanCallback() {
            @Override
            public void onDeviceFound(TxRxScanResult scanResult) {
                found.add(scanResult);
            }

            @Override
            public void afterStopScan() {
                events.add("afterStopScan");
            }
        });
        scanner.startScan(Arrays.asList(ColdChainConstants.filteredServiceUuids));
        // The logger is already reported while startScan runs, before any time passes.
        assertEquals(1, found.size());
        assertEquals("00:11:22:33:44:40", found.get(0).getBluetoothDevice().getAddress());
        assertEquals(-55, found.get(0).getRssi());
        assertTrue(scanner.isScanning());
        // 100 ms short of the period the scan must still be running; 200 ms more passes 5000 ms,
        // and the timer stops it.
        host.run(TxRxScanner.SCAN_PERIOD - 100);
        assertTrue(events.isEmpty());
        host.run(200);
        assertFalse(scanner.isScanning());
        assertEquals(List.of("afterStopScan"), events);
        // Stopping again must not add a second afterStopScan.
        scanner.stopScan();
        assertEquals(1, events.size());
    }

    @Test
    public void deviceManagerTimesOutWhereTheDeviceDoesNotAnswer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppHost.PERMISSIONS);
        // Stores a connection limit of 3000 ms and a read limit of 10 ms. The write limit is left
        // out and must fall back to its default.
        context.getSharedPreferences(TxRxPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putLong(TxRxPreferences.KEY_CONNECTION_TIMEOUT, 3000)
                .putLong(TxRxPreferences.KEY_READ_TIMEOUT, 10)
                .commit();
        assertEquals(TxRxPreferences.DEFAULT_WRITE_TIMEOUT, TxRxPreferences.getTimeouts(context).getWriteTimeout());

        // No device answers at this address.
        TxRxDeviceManager silent = new TxRxDeviceManager(adapter, recorder(), TxRxPreferences.getTimeouts(context));
        assertTrue(silent.connect("00:11:22:33:44:42", context));
        // Refused because the link is not connected, so no write timeout is posted.
        assertFalse(silent.requestWriteData("$:0C000101"));
        // 2900 ms is within the 3000 ms connection limit; 200 ms more passes it.
        host.run(2900);
        assertTrue(events.isEmpty());
        host.run(200);
        assertEquals(List.of("onConnectionTimeout"), events);

        // A logger answers later than the read timeout.
        events.clear();
        new LoggerStandIn("TL-0043", "00:11:22:33:44:43", -55).advertise(adapter);
        TxRxDeviceManager manager = new TxRxDeviceManager(adapter, recorder(), TxRxPreferences.getTimeouts(context));
        manager.connect("00:11:22:33:44:43", context);
        // Connection, discovery and enabling notifications all finish within these 100 ms.
        host.run(100);
        assertEquals(List.of("onDeviceConnected", "onTxRxServiceDiscovered"), events);
        assertTrue(manager.requestWriteData("$:0C000101"));
        host.run(100);
        // onReadNotifyTimeout lands between the write confirmation and the logger's answer because
        // the 10 ms read limit runs out first. The answer is still delivered, since the timeout
        // does not stop notifications.
        assertEquals(List.of("onDeviceConnected", "onTxRxServiceDiscovered", "onWriteData $:0C000101",
                "onReadNotifyTimeout", "onNotifyData $:060000"), events);
        // disconnect produces onDeviceDisconnected, and close after it reports nothing, so that
        // event stays last.
        manager.disconnect();
        manager.close();
        assertEquals("onDeviceDisconnected", events.get(events.size() - 1));
    }
}
