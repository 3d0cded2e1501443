/*
 * Static Bluetooth probes: whether the device declares the BLE feature, and whether an adapter
 * exists and is switched on. getBtAdapter returns null when no BluetoothManager service is
 * available, and isBluetoothEnabled treats that null as disabled.
 */
package com.quabemex.txrxlib.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class BleChecker {

    /**
     * Reads only the declared hardware feature; it says nothing about whether Bluetooth is
     * currently on.
     */
    public static boolean isBleSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter btAdapter = getBtAdapter(context);
        return (btAdapter != null && btAdapter.isEnabled());
    }

    public static BluetoothAdapter getBtAdapter(Context context) {
        BluetoothAdapter bluetoothAdapter = null;

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null)
            bluetoothAdapter = bluetoothManager.getAdapter();

        return bluetoothAdapter;
    }
}
