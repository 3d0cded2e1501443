/*
 * Stand-in for a BLE temperature logger, which can't be had here: a device played on
 * Robolectric's Bluetooth shadows. It advertises its name, address, RSSI and the TxRx service,
 * accepts the GATT connection and answers each command written to it as a logger does. Its
 * readings come from the run that starts it.
 */
package it.quareza.stubs.logger;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.quabemex.txrxlib.rw.TxRxDeviceManager;

import it.quareza.coldchain.sensorComunication.constants.ColdChainConstants;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothGatt;

@SuppressWarnings("deprecation")
public class LoggerStandIn {
    /** Log lines sent in one notification. */
    public static final int LINES_PER_NOTIFICATION = 4;
    private static final long REPLY_DELAY_MS = 20;

    private final String name;
    private final String address;
    private final int rssi;
    private final List<long[]> log = new ArrayList<>();
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private double battery;
    private double temperature;
    private boolean refuseConfiguration;
    private volatile boolean leaveNextWriteUnanswered;
    private volatile long clock;

    /**
     * @param address a Bluetooth address such as "00:11:22:33:44:55"
     */
    public LoggerStandIn(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    /** Adds a logged reading: its time, temperature in °C and battery in volts. */
    public LoggerStandIn addReading(long epochSeconds, double temperature, double battery) {
        log.add(new long[]{epochSeconds, Math.round(temperature * 100), Math.round(battery * 100)});
        log.sort((a, b) -> Long.compare(a[0], b[0]));
        return this;
    }

    /** The values of the status block: battery in volts, temperature in °C. */
    public LoggerStandIn setStatus(double battery, double temperature) {
        this.battery = battery;
        this.temperature = temperature;
        return this;
    }

    /** A logger that refuses the battery and temperature configuration. */
    public LoggerStandIn refuseConfiguration() {
        this.refuseConfiguration = true;
        return this;
    }

    /** The next command written is taken but never confirmed nor answered. */
    public LoggerStandIn leaveNextWriteUnanswered() {
        this.leaveNextWriteUnanswered = true;
        return this;
    }

    /** Every command written to the logger, in order. */
    public List<String> commands() {
        return commands;
    }

    /** The epoch seconds that the last clock command set, 0 if none. */
    public long clock() {
        return clock;
    }

    /** Starts advertising on the phone's adapter: the next scans find this logger. */
    public LoggerStandIn advertise(BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        ScanRecord record = ScanRecord.parseFromBytes(advertisement());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, rssi, 0));
        return this;
    }

    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        UUID service = UUID.fromString(ColdChainConstants.filteredServiceUuids[0]);
        byte[] uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits()).array();
        out.write(17);
        out.write(0x07);
        out.write(uuid, 0, 16);
        byte[] localName = name.getBytes(StandardCharsets.US_ASCII);
        out.write(localName.length + 1);
        out.write(0x09);
        out.write(localName, 0, localName.length);
        return out.toByteArray();
    }

    /** Offers the TxRx service on a new connection and answers what the phone writes. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(TxRxDeviceManager.TXRX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TxRxDeviceManager.TX_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(TxRxDeviceManager.RX_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(TxRxDeviceManager.CLIENT_CONFIG_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(rx);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(rx);
        BluetoothGattCallback phone = shadowGatt.getGattCallback();
        Session session = new Session();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                String command = new String(characteristic.getValue(), StandardCharsets.US_ASCII);
                commands.add(command);
                if (leaveNextWriteUnanswered) {
                    leaveNextWriteUnanswered = false;
                    return;
                }
                phone.onCharacteristicWrite(g, characteristic, status);
                String reply = session.answer(command);
                handler.postDelayed(() -> {
                    if (shadowGatt.isConnected() && !shadowGatt.isClosed()) {
                        phone.onCharacteristicChanged(g, rx, reply.getBytes(StandardCharsets.US_ASCII));
                    }
                }, REPLY_DELAY_MS);
            }
        });
        handler.postDelayed(() -> shadowGatt.notifyConnection(address), REPLY_DELAY_MS);
    }

    /** One connection: the log read that it walks through. */
    private class Session {
        private int cursor;

        /** The logger's reply to one command. */
        synchronized String answer(String command) {
            String[] config = ColdChainConstants.arrConfigAllCommand;
            String[] read = ColdChainConstants.arrCommand;
            if (command.equals(config[3])) {
                return String.format(Locale.ROOT, "$:1E000001%018d%04X\r\n$:1E000013%018d%04X",
                        0, Math.round(battery * 100), 0, Math.round(temperature * 100));
            }
            if (command.equals(config[0]) || command.equals(config[1])) {
                return refuseConfiguration ? "$:06000F" : "$:060000";
            }
            if (command.startsWith(config[2]) && command.length() == config[2].length() + 16) {
                clock = Long.parseLong(command.substring(config[2].length(), config[2].length() + 8), 16);
                return "$:060000";
            }
            if (command.startsWith(read[0]) && command.length() == read[0].length() + 16) {
                cursor = 0;
                return "$:060000";
            }
            if (command.startsWith(read[1]) && command.length() == read[1].length() + 8) {
                long start = Long.parseLong(command.substring(read[1].length()), 16);
                cursor = 0;
                while (cursor < log.size() && log.get(cursor)[0] < start) {
                    cursor++;
                }
                return nextLines();
            }
            if (command.equals(read[1]) || command.equals(read[2]) || command.equals(read[3])) {
                return nextLines();
            }
            return "$:06000F";
        }

        /** The next log lines after the cursor, or $:080003 when none are left. */
        private String nextLines() {
            if (cursor >= log.size()) {
                return "$:080003";
            }
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i < LINES_PER_NOTIFICATION && cursor < log.size(); i++, cursor++) {
                long[] line = log.get(cursor);
                if (i > 0) {
                    lines.append("\r\n");
                }
                lines.append(String.format(Locale.ROOT, "$:1A0000%08X00%04X00%04X", line[0], line[2], line[1]));
            }
            return lines.toString();
        }
    }
}
