/*
 * Runs a time-limited LE scan for devices that advertise one of the given service UUIDs and passes
 * each hit to the TxRxScanCallback. The scanning flag filters out late results and lets stopScan
 * act once per scan. Every start is followed by one afterStopScan, whether the scan ends on
 * stopScan, on the SCAN_PERIOD timer, on a scan failure or because no scanner is available.
 */
package com.quabemex.txrxlib.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth LE scan for the devices that advertise one of the given services. Each result goes to
 * onDeviceFound; the scan ends with afterStopScan, on stopScan or after SCAN_PERIOD.
 */
@SuppressLint("MissingPermission")
public class TxRxScanner {
    /**
     * Milliseconds from startScan until scanPeriodEnd stops the scan.
     */
    public static final long SCAN_PERIOD = 5000;

    private final BluetoothAdapter bluetoothAdapter;
    private final TxRxScanCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scanPeriodEnd = this::stopScan;
    private BluetoothLeScanner scanner;
    private boolean scanning = false;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results that arrive after stopScan are dropped, so onDeviceFound never follows
            // afterStopScan within one scan.
            if (scanning) {
                callback.onDeviceFound(new TxRxScanResult(result.getDevice(), result.getRssi()));
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan ends through stopScan, so the app receives afterStopScan without the
            // error code.
            stopScan();
        }
    };

    public TxRxScanner(BluetoothAdapter bluetoothAdapter, TxRxScanCallback callback) {
        this.bluetoothAdapter = bluetoothAdapter;
        this.callback = callback;
    }

    /**
     * Starts a scan filtered by the given service UUIDs. Without an adapter that is on, the scan
     * ends at once with afterStopScan and no result.
     */
    public void startScan(List<String> serviceUuids) {
        // Set before the scanner check so that the stopScan below passes its guard and reports
        // afterStopScan. getBluetoothLeScanner gives null while the adapter is off.
        scanning = true;
        scanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            stopScan();
            return;
        }
        List<ScanFilter> filters = new ArrayList<>();
        for (String uuid : serviceUuids) {
            // ParcelUuid.fromString throws when a string is not a UUID.
            filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuid)).build());
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        // The timer is posted before the scan starts, so results delivered during startScan
        // already fall inside the period.
        handler.postDelayed(scanPeriodEnd, SCAN_PERIOD);
        scanner.startScan(filters, settings, scanCallback);
    }

    public void stopScan() {
        // A second stopScan, or one after the timer has fired, returns here and reports nothing
        // more.
        if (!scanning) {
            return;
        }
        scanning = false;
        handler.removeCallbacks(scanPeriodEnd);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        callback.afterStopScan();
    }

    public boolean isScanning() {
        return scanning;
    }
}
