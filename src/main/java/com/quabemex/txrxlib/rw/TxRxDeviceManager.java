/*
 * Keeps one GATT connection to a TxRx device and turns its callbacks into calls on a
 * TxRxDeviceCallback. connect opens the link under a connection timeout. Once connected, the
 * manager starts service discovery, looks up the TX and RX characteristics and enables RX
 * notifications. It reports the service after the notification descriptor is written, or at once
 * when RX has no such descriptor. requestWriteData writes on TX under a write timeout; the write
 * confirmation starts a read timeout and the next RX notification stops it, so the three Runnables
 * form a chain for each command. Binder-thread callbacks pass through onMain before they read or
 * change gatt, txCharacteristic and connected.
 */
package com.quabemex.txrxlib.rw;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * GATT link to one TxRx device: commands are written as ASCII to the TX characteristic and the
 * device answers with notifications on the RX characteristic. Every outcome goes to the
 * TxRxDeviceCallback on the main thread, where the timeouts run too.
 */
@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class TxRxDeviceManager {
    public static final UUID TXRX_SERVICE_UUID = UUID.fromString("7a1e0001-52c4-4d3b-9b6e-3f1c2a8d5e01");
    /** Written by the phone. */
    public static final UUID TX_CHARACTERISTIC_UUID = UUID.fromString("7a1e0002-52c4-4d3b-9b6e-3f1c2a8d5e01");
    /** Notified by the device. */
    public static final UUID RX_CHARACTERISTIC_UUID = UUID.fromString("7a1e0003-52c4-4d3b-9b6e-3f1c2a8d5e01");
    /**
     * The standard Client Characteristic Configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it on RX is what asks the remote device to send notifications;
     * setCharacteristicNotification only routes them locally.
     */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothAdapter bluetoothAdapter;
    private final TxRxDeviceCallback callback;
    private final TxRxTimeouts timeouts;
    /**
     * Bound to the main looper, so the timeouts and every callback posted by onMain run on the
     * main thread, in the order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic txCharacteristic;
    /**
     * Set true only by a successful STATE_CONNECTED change. requestWriteData refuses to write
     * while it is false, and connectionTimeout acts only while it is false.
     */
    private boolean connected = false;

    /**
     * Fires timeouts.getConnectionTimeout() ms after connect unless a state change removes it
     * first. It closes the GATT object before reporting, so the app learns of the timeout with no
     * link left open.
     */
    private final Runnable connectionTimeout = new Runnable() {
        @Override
        public void run() {
            if (!connected) {
                closeGatt();
                callback.onConnectionTimeout();
            }
        }
    };
    /**
     * Posted by requestWriteData and removed by the write confirmation, a disconnection or
     * cancelTimeouts. It only reports, and leaves the link as it is.
     */
    private final Runnable writeTimeout = new Runnable() {
        @Override
        public void run() {
            callback.onWriteTimeout();
        }
    };
    /**
     * Posted when a write is confirmed, and removed by the next RX notification, the next write or
     * a disconnection. Firing does not block a later notification, so onReadNotifyTimeout can be
     * followed by onNotifyData for the same command.
     */
    private final Runnable readTimeout = new Runnable() {
        @Override
        public void run() {
            callback.onReadNotifyTimeout();
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            onMain(() -> connectionStateChanged(bluetoothGatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            onMain(() -> servicesDiscovered(bluetoothGatt, status));
        }

        // This class writes only the RX configuration descriptor, so the status of any descriptor
        // write is taken as the outcome of enabling notifications.
        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            onMain(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onTxRxServiceDiscovered();
                } else {
                    callback.onTxRxServiceNotFound();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            // The bytes are read on the callback thread, before the hop to the main thread, so the
            // reported text is the value present when the confirmation arrived.
            String written = new String(characteristic.getValue(), StandardCharsets.US_ASCII);
            onMain(() -> {
                // A write confirmation answers the write either way, so the write timeout is
                // dropped first. Only a success starts the wait for the device: with a read
                // timeout of 10 ms, the notification must arrive within 10 ms of this point.
                handler.removeCallbacks(writeTimeout);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    handler.postDelayed(readTimeout, timeouts.getReadTimeout());
                    callback.onWriteData(written);
                } else {
                    callback.onWriteError(status);
                }
            });
        }

        // This form receives the value directly; the two-argument form below reads it from the
        // characteristic before posting. Both forms lead to notified.
        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            onMain(() -> notified(characteristic, value));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            onMain(() -> notified(characteristic, value));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            onMain(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onReadData(new String(value, StandardCharsets.US_ASCII));
                } else {
                    callback.onReadError(status);
                }
            });
        }
    };

    /**
     * A failed status becomes onConnectionError whatever newState says, and it clears only the
     * connection timeout. A successful connection stops that timeout and starts discovery, whose
     * outcome arrives later in servicesDiscovered; if discoverServices refuses at once, the
     * manager reports onTxRxServiceNotFound. A disconnection drops the write and read timeouts so
     * that neither fires for a dead link. Other states are ignored.
     */
    private void connectionStateChanged(BluetoothGatt bluetoothGatt, int status, int newState) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            handler.removeCallbacks(connectionTimeout);
            connected = false;
            callback.onConnectionError(status);
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            handler.removeCallbacks(connectionTimeout);
            connected = true;
            callback.onDeviceConnected();
            if (!bluetoothGatt.discoverServices()) {
                callback.onTxRxServiceNotFound();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            connected = false;
            handler.removeCallbacks(writeTimeout);
            handler.removeCallbacks(readTimeout);
            callback.onDeviceDisconnected();
        }
    }

    /**
     * Finds the TxRx service and turns the RX notifications on.
     */
    private void servicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        // Each step is null when the one before it failed. So a failed discovery, a missing
        // service and a missing characteristic all end in the same onTxRxServiceNotFound.
        BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? bluetoothGatt.getService(TXRX_SERVICE_UUID) : null;
        BluetoothGattCharacteristic tx = service != null ? service.getCharacteristic(TX_CHARACTERISTIC_UUID) : null;
        BluetoothGattCharacteristic rx = service != null ? service.getCharacteristic(RX_CHARACTERISTIC_UUID) : null;
        if (tx == null || rx == null || !bluetoothGatt.setCharacteristicNotification(rx, true)) {
            callback.onTxRxServiceNotFound();
            return;
        }
        // Stored only after both characteristics were found and notifications were enabled
        // locally; requestWriteData stays refused until then.
        txCharacteristic = tx;
        BluetoothGattDescriptor descriptor = rx.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID);
        // Without the configuration descriptor there is nothing to write, so the service counts as
        // found at once. Otherwise onDescriptorWrite gives the answer.
        if (descriptor == null) {
            callback.onTxRxServiceDiscovered();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!bluetoothGatt.writeDescriptor(descriptor)) {
            callback.onTxRxServiceNotFound();
        }
    }

    /**
     * Callbacks reach the app on the main thread.
     */
    private void onMain(Runnable runnable) {
        // Runs inline when already on the main thread, so a caller there gets its callback before
        // the call returns. From any other thread the runnable is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public TxRxDeviceManager(BluetoothAdapter bluetoothAdapter, TxRxDeviceCallback callback, TxRxTimeouts timeouts) {
        this.bluetoothAdapter = bluetoothAdapter;
        this.callback = callback;
        this.timeouts = timeouts;
    }

    /**
     * Opens the GATT link to the device with this address.
     *
     * @return false when the request could not be made
     */
    public boolean connect(String address, Context context) {
        // Checked before closeGatt, so an invalid address leaves a current link untouched.
        // checkBluetoothAddress accepts only the upper-case colon form, such as
        // "00:11:22:33:44:40".
        if (bluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        // Drops any previous link with its timeouts and TX characteristic, so one manager holds at
        // most one GATT object.
        closeGatt();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // Posted before connectGatt so the limit covers the whole attempt. autoConnect false asks
        // for a direct connection over LE.
        handler.postDelayed(connectionTimeout, timeouts.getConnectionTimeout());
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            handler.removeCallbacks(connectionTimeout);
            return false;
        }
        return true;
    }

    /**
     * Writes the ASCII command to the device; the answer arrives through onNotifyData.
     *
     * @return false when there is no link to write on
     */
    public boolean requestWriteData(String data) {
        // Being unconnected, or having an unfinished discovery, gives false with no timeout
        // posted.
        if (gatt == null || txCharacteristic == null || !connected) {
            return false;
        }
        // A new command drops the read timeout of the previous one, so only the latest write is
        // waited on.
        handler.removeCallbacks(readTimeout);
        handler.postDelayed(writeTimeout, timeouts.getWriteTimeout());
        txCharacteristic.setValue(data.getBytes(StandardCharsets.US_ASCII));
        txCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // When the stack refuses to queue the write, no confirmation will follow, so the write
        // timeout is removed.
        if (!gatt.writeCharacteristic(txCharacteristic)) {
            handler.removeCallbacks(writeTimeout);
            return false;
        }
        return true;
    }

    /**
     * Cancels the timeouts but keeps the GATT object. The disconnection is reported later through
     * onDeviceDisconnected, and close then releases the object.
     */
    public void disconnect() {
        cancelTimeouts();
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void close() {
        closeGatt();
    }

    /**
     * Returns every field to its state before connect, so requestWriteData returns false and
     * notified ignores late notifications until the next connect. Unlike disconnect, it reports
     * nothing.
     */
    private void closeGatt() {
        cancelTimeouts();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        txCharacteristic = null;
        connected = false;
    }

    private void cancelTimeouts() {
        handler.removeCallbacks(connectionTimeout);
        handler.removeCallbacks(writeTimeout);
        handler.removeCallbacks(readTimeout);
    }

    private void notified(BluetoothGattCharacteristic characteristic, byte[] value) {
        // A notification is dropped, and the read timeout kept, when it comes after closeGatt, on
        // a characteristic other than RX, or without bytes.
        if (gatt == null || !RX_CHARACTERISTIC_UUID.equals(characteristic.getUuid()) || value == null) {
            return;
        }
        handler.removeCallbacks(readTimeout);
        callback.onNotifyData(new String(value, StandardCharsets.US_ASCII));
    }
}
