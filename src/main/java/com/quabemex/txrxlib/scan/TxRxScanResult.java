package com.quabemex.txrxlib.scan;

import android.bluetooth.BluetoothDevice;

/**
 * One device found by a TxRxScanner and the strength of its signal.
 */
public class TxRxScanResult {
    private final BluetoothDevice bluetoothDevice;
    private final int rssi;

    public TxRxScanResult(BluetoothDevice bluetoothDevice, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }
}
