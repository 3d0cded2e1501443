/*
 * Runs a Bluetooth LE round over nearby sensors. A scan filtered on
 * ColdChainConstants.filteredServiceUuids collects devices, and the first unvisited one is
 * connected through a TxRxDeviceManager. Commands from arrConfigAllCommand are then written one
 * per notification, and the replies fill a SensorsCards shown in a RecyclerView. After each device
 * the fragment marks it used, disconnects and scans again, until a scan finds nothing new.
 * getAllDataEnabled gates each delayed step and sets the toolbar title, connectionState orders the
 * connect, discover and write callbacks, and a separate button schedules or cancels a periodic
 * CallbackWorker.
 */
package it.quareza.coldchain.sensorComunication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.quabemex.txrxlib.rw.TxRxDeviceCallback;
import com.quabemex.txrxlib.rw.TxRxDeviceManager;
import com.quabemex.txrxlib.rw.TxRxTimeouts;
import com.quabemex.txrxlib.scan.TxRxScanCallback;
import com.quabemex.txrxlib.scan.TxRxScanResult;
import com.quabemex.txrxlib.scan.TxRxScanner;
import com.quabemex.txrxlib.util.TxRxPreferences;

import it.quareza.coldchain.R;
import it.quareza.coldchain.sensorComunication.cardview.SensorsCardAdapter;
import it.quareza.coldchain.sensorComunication.cardview.SensorsCards;
import it.quareza.coldchain.sensorComunication.constants.ColdChainConstants;
import it.quareza.coldchain.sensorComunication.constants.ConnectionState;
import it.quareza.coldchain.sensorComunication.customLib.CustomLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class TestFragment extends Fragment {

    private static final String TAG = TestFragment.class.getName();
    /**
     * Request code sent with the system request to turn Bluetooth on in enableBLE.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Replaced by a new scanner on every initSequence call, so it refers to the most recent scan.
     */
    private TxRxScanner txRxScanner;
    /**
     * Created anew for each device in initBleAdt and null until the first connection; close and
     * disconnect rely on their catch blocks for that case.
     */
    private TxRxDeviceManager txRxDeviceManager;
    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * Cleared only in onPause; while it is null, startConnect reports that no device was found.
     */
    private BluetoothDevice currentDevice;
    /**
     * Index into ColdChainConstants.arrConfigAllCommand of the command whose reply is awaited;
     * nextSensor resets it to 0.
     */
    private int arrConfigIndex = 0;
    /**
     * Devices from the current scan that have not been read yet, in discovery order; index 0 is
     * the one that gets connected.
     */
    private ArrayList<BluetoothDevice> arrDevicesFound = new ArrayList<>();
    /**
     * RSSI of each entry of arrDevicesFound at the same index; the value at index 0 goes into the
     * card's info field.
     */
    private ArrayList<Integer> arrDevicesFoundRssi = new ArrayList<>();
    /**
     * Devices already read in this run; the scan callback skips them, so a finished device is not
     * queued again until a new run clears this list.
     */
    private ArrayList<BluetoothDevice> arrDevicesUsed = new ArrayList<>();
    private boolean permissionGranted = true;
    /**
     * Whether the periodic worker is scheduled; the btnWorker listener flips it.
     */
    private boolean workerEnabled = false;
    /**
     * True while a get-all run is active. Each delayed step checks it, so clearing it stops the
     * sequence at its next step, and onPrepareOptionsMenu reads it for the toolbar title.
     */
    private boolean getAllDataEnabled = false;
    /**
     * Kept at -1 between devices: initSequence resets it to -1 and startConnect adds one, so it
     * reads 0 once a device is chosen. Its value when the button is tapped is passed to the worker
     * as COUNTER.
     */
    private int counterCommand = -1;
    /**
     * Moves from DISCONNECTED to CONNECTING at scan end, DISCOVERING when the link is up and
     * CONNECTED when the service is found; each callback acts only from the state before it.
     */
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private Button btnWorker;
    private TextView txtMessage;
    private int bestRssi = -10000000;
    /**
     * Name and address of the device being read, set in startConnect and used by the delayed
     * connect and the card.
     */
    private String deviceName = null;
    private String deviceAddress = null;
    /**
     * Backing list of the RecyclerView; entries are added only through InsertDataForRecyclerView,
     * on the main thread.
     */
    private ArrayList<SensorsCards> sensorsCardsArrayList = new ArrayList<>();
    private SensorsCardAdapter adapter;
    /**
     * Card for the device being read: created in startConnect and filled by the notification
     * replies before nextSensor adds it to the list.
     */
    private SensorsCards sensorsCards;

    /**
     * Registered for the WORKER action in onResume and unregistered in onPause; its onReceive does
     * nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Inflates the layout and wires the status text, card list and toolbar. With permission, it
     * then checks Bluetooth and starts the first get-all run at once.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = inflater.inflate(R.layout.test_layout, container, false);

        btnWorker = view.findViewById(R.id.buttonWorker);
        txtMessage = view.findViewById(R.id.test_message);
        // Lets the status text scroll when a long message overflows the view.
        txtMessage.setMovementMethod(new ScrollingMovementMethod());

        //RISERVATO PER CARDVIEW
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewCard);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SensorsCardAdapter(getContext(), sensorsCardsArrayList);
        recyclerView.setAdapter(adapter);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // startScan runs right after enableBLE, even when enableBLE has only asked the user to
        // turn Bluetooth on.
        if (permissionGranted) {
            enableBLE();
            startScan();
        } else {
            Toast.makeText(getContext(), "Without full permission this app can't work", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * The options menu must be switched on here for onCreateOptionsMenu and onPrepareOptionsMenu
     * to be called.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //Gestiamo la pressione sulla toolbar
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the scan-all item is handled here; other items go to the default handling.
        if (item.getItemId() != R.id.action_scan_all) {
            return super.onOptionsItemSelected(item);
        }
        // When off, starts a fresh run with the lists and card view cleared; when on, stops it
        // through close.
        if (!getAllDataEnabled) {
            sensorsCardsArrayList.clear();
            adapter.notifyDataSetChanged();
            arrDevicesFound.clear();
            arrDevicesFoundRssi.clear();
            arrDevicesUsed.clear();
            // Before any manager exists, this only logs the NullPointerException caught in
            // disconnect.
            disconnect();
            getAllDataEnabled = true;
            initSequence();
        } else {
            getAllDataEnabled = false;
            close();
            // Empty text contains no "$:", so composeAndAppendMsg clears txtMessage and hides the
            // loading view.
            composeAndAppendMsg("");
        }
        // Triggers onPrepareOptionsMenu so the title follows getAllDataEnabled.
        getActivity().invalidateOptionsMenu();
        return true;
    }

    /**
     * Same start as the toolbar item, called once from onCreateView. Its else branch does not
     * clear the flag itself, but close does.
     */
    private void startScan(){
        if (!getAllDataEnabled && permissionGranted) {
            sensorsCardsArrayList.clear();
            adapter.notifyDataSetChanged();
            arrDevicesFound.clear();
            arrDevicesFoundRssi.clear();
            arrDevicesUsed.clear();
            disconnect();
            getAllDataEnabled = true;
            initSequence();
        } else {
            close();
            composeAndAppendMsg("");
        }
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Title GET ALL when idle, DISCONNECT while a run is active.
        MenuItem scanAllItem = menu.findItem(R.id.action_scan_all);

        if (!getAllDataEnabled) {
            scanAllItem.setTitle("GET ALL");
        } else {
            scanAllItem.setTitle("DISCONNECT");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The status text and button label follow workerEnabled: STARTED with STOP WORKER, or
        // STOPPED with START WORKER.
        btnWorker.setOnClickListener((v) -> {
            if (!workerEnabled && permissionGranted) {
                txtMessage.setText("");
                workerEnabled = true;
                txtMessage.setText("STARTED");
                btnWorker.setText("STOP WORKER");
                Log.d(TAG, "scanControlAndStart: permission OK");
                Data messageData = new Data.Builder()
                        .putInt("COUNTER", counterCommand)
                        .build();

                // Runs CallbackWorker every 15 minutes, WorkManager's minimum period, with linear
                // retry backoff starting at 10 seconds. The WORKER tag lets the stop branch and
                // onDestroy cancel it.
                PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(CallbackWorker.class, 15, TimeUnit.MINUTES)
                        .setInputData(messageData)
                        .addTag("WORKER")
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS);
                PeriodicWorkRequest earlyWork = builder.build();
                WorkManager.getInstance(requireContext()).enqueue(earlyWork);

            } else {
                txtMessage.setText("STOPPED");
                btnWorker.setText("START WORKER");
                workerEnabled = false;
                // Cancelling by tag stops every request queued under WORKER, not only the latest
                // one.
                WorkManager.getInstance().cancelAllWorkByTag("WORKER");
                counterCommand = -1;
                disconnect();
            }
        });
    }

    /**
     * Starts one scan. Results build up in arrDevicesFound, and the choice of device waits until
     * the scanner calls afterStopScan. Called at run start, after each device from nextSensor, and
     * after a connection error in get-all mode.
     */
    public void initSequence() {
        composeAndAppendMsg("Searching");
        // The adapter is fetched again for each scan instead of reusing the one from enableBLE.
        BluetoothManager bluetoothManager = getContext().getSystemService(BluetoothManager.class);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        counterCommand = -1;
        TxRxScanCallback scanCallback = new TxRxScanCallback() {
            @Override
            public void onDeviceFound(TxRxScanResult scanResult) {
                BluetoothDevice bluetoothDevice = scanResult.getBluetoothDevice();
                if (bluetoothDevice != null) {
                    if (getAllDataEnabled) {
                        // A device is queued once per scan and never after it was used in this
                        // run; its RSSI is stored at the same index.
                        if (!arrDevicesFound.contains(bluetoothDevice) && !arrDevicesUsed.contains(bluetoothDevice)) {
                            arrDevicesFound.add(bluetoothDevice);
                            arrDevicesFoundRssi.add(scanResult.getRssi());
                            Log.i(TAG, "onDeviceFound: Aggiungo " + bluetoothDevice.getName());
                        }
                    }
                    final int rssi = scanResult.getRssi();
                    // bestRssi starts at -10000000, so the first result always wins. Only onPause
                    // resets it, so later scans replace currentDevice only with a stronger signal. In
                    // get-all mode currentDevice is only checked for null; the device used is
                    // arrDevicesFound.get(0).
                    if (rssi > bestRssi) {
                        bestRssi = rssi;
                        currentDevice = bluetoothDevice;
                    }
                } else {
                    Log.i(TAG, "onDeviceFound: device null");
                }
            }

            @Override
            public void afterStopScan() {
                Log.i(TAG, "afterStopScan: STOPSCAN");
                // Only a scan that ends with no link in progress leads on; switching to CONNECTING
                // also stops a second stop event from starting another connection.
                if (connectionState == ConnectionState.DISCONNECTED) {
                    connectionState = ConnectionState.CONNECTING;
                    if (getAllDataEnabled) {
                        startConnect();
                    }else{
                        // Outside get-all mode the scan ends without connecting.
                        composeAndAppendMsg("Procedure completed");
                        close();
                    }
                }
            }
        };
        txRxScanner = new TxRxScanner(bluetoothAdapter, scanCallback);
        txRxScanner.startScan(Arrays.asList(ColdChainConstants.filteredServiceUuids));
    }

    /**
     * Chooses the device, builds its card and manager, then connects after a short delay. When no
     * unvisited device is left, it ends the run instead.
     */
    public void startConnect() {
        Log.i(TAG, "startOperation: Try connection");
        BluetoothDevice mydevice = currentDevice;
        boolean deviceFound = true;

        // A null currentDevice means no device was seen by any scan since the last onPause.
        if (mydevice != null) {
            if (getAllDataEnabled) {
                int dim = arrDevicesFound.size();

                if (dim == 0) {
                    deviceFound = false;
                    mydevice = null;
                } else {
                    // Get-all mode connects to the earliest unvisited device, not the strongest.
                    // For example, with found [A, B] it shows "Total devices found: 2" and
                    // connects to A.
                    mydevice = arrDevicesFound.get(0);
                    if (dim == 1) {
                        composeAndAppendMsg("Total device found: " + dim);
                    } else {
                        composeAndAppendMsg("Total devices found: " + dim);
                    }
                }
            }
            // The scan is stopped before connecting if it is still running.
            if (txRxScanner.isScanning()) {
                txRxScanner.stopScan();
            }
            if (deviceFound) {
                deviceName = mydevice.getName();
                deviceAddress = mydevice.getAddress();
                sensorsCards = new SensorsCards(deviceName, "", "", "", "", 0);
                // From the -1 set by initSequence, this makes it 0.
                counterCommand = counterCommand + 1;
                initBleAdt(bluetoothAdapter);
                // The connect runs 50 ms later on a one-off HandlerThread. quitSafely ends that
                // thread's looper once the task has started, and the flag check skips the connect
                // if the run was stopped meanwhile.
                HandlerThread ht = new HandlerThread("ConnectDelay");
                ht.start();
                Handler handler = new Handler(ht.getLooper());
                handler.postDelayed(() -> {
                    ht.quitSafely();
                    if (getAllDataEnabled) {
                        connect(deviceAddress);
                    }
                }, 50);
            } else {
                // No new device in this scan ends the run: if some devices were read, it reports
                // completion and closes; otherwise it reports that none was found.
                if (arrDevicesUsed.size() != 0) {
                    composeAndAppendMsg("Procedure completed");
                    getAllDataEnabled = false;
                    getActivity().invalidateOptionsMenu();
                    close();
                } else {
                    // close is not called directly here, but composeAndAppendMsg closes on any
                    // text containing "No device".
                    composeAndAppendMsg("No device found");
                    getAllDataEnabled = false;
                    getActivity().invalidateOptionsMenu();
                }
            }
        } else {
            composeAndAppendMsg("No device found");
            getAllDataEnabled = false;
            getActivity().invalidateOptionsMenu();
            Log.i(TAG, "NO DEVICE");
        }
    }

    /**
     * Replaces txRxDeviceManager, bound to deviceCallback with the timeouts stored in preferences;
     * called once per device before connect.
     */
    public void initBleAdt(final BluetoothAdapter bleAdt) {
        TxRxTimeouts timeouts = TxRxPreferences.getTimeouts(getContext());
        txRxDeviceManager = new TxRxDeviceManager(bleAdt, deviceCallback, timeouts);
    }

    /**
     * Shows and writes one command; an empty string is skipped. Called from the delay threads, so
     * display goes through the main looper in composeAndAppendMsg.
     */
    public void doWriteRequest(String hex) {

        if (!hex.equals("")) {
            composeAndAppendMsg(hex);
            if (!writeData(hex)) {
                composeAndAppendMsg(getContext().getString(R.string.error_unable_to_write));
                Log.i(TAG, "doWriteRequest: ERROR WRITE");
            }
        }
    }

    /**
     * A false result means the manager refused the request, which doWriteRequest reports as a
     * write error.
     */
    public boolean writeData(String hexDataString) {
        return txRxDeviceManager.requestWriteData(hexDataString);
    }

    // TXRX device manager callbacks
    private TxRxDeviceCallback deviceCallback = new TxRxDeviceCallback() {
        @Override
        public void onConnectionError(int statusCode) {
            // Only a failure while connecting counts. In get-all mode a new scan follows, and
            // since arrDevicesFound is not cleared, the same device stays first and is tried
            // again.
            if (connectionState == ConnectionState.CONNECTING) {
                // The message goes through an Intent extra built by CustomLib and is read back
                // from INTENT_EXTRA_DATA_VALUE.
                Intent dataIntent = CustomLib.createIntentWithExtraValue("DEVICE_CONNECTION_OPERATION_FAILED",
                        getContext().getString(R.string.error_unable_to_connect));
                connectionState = ConnectionState.DISCONNECTED;
                composeAndAppendMsg(dataIntent.getStringExtra("INTENT_EXTRA_DATA_VALUE"));
                disconnect();

                if (getAllDataEnabled) {
                    initSequence();
                }
            }
        }

        @Override
        public void onConnectionTimeout() {
            // Unlike a connection error, a timeout starts no new scan, and getAllDataEnabled stays
            // set.
            Intent dataIntent = CustomLib.createIntentWithExtraValue("DEVICE_CONNECTION_OPERATION_FAILED",
                    getContext().getString(R.string.error_connection_timeout));
            connectionState = ConnectionState.DISCONNECTED;
            Log.i(TAG, "onConnectionTimeout: ");
            composeAndAppendMsg(dataIntent.getStringExtra("INTENT_EXTRA_DATA_VALUE"));
            disconnect();
        }

        @Override
        public void onDeviceConnected() {
            if (connectionState == ConnectionState.CONNECTING) {
                connectionState = ConnectionState.DISCOVERING;
                Log.i(TAG, "onDeviceConnected: CONNECTED TO " + deviceName);
                composeAndAppendMsg("Connected to: " + deviceName);
            }
        }

        @Override
        public void onDeviceDisconnected() {
            // Any disconnect, requested or not, returns the state to DISCONNECTED, so the next
            // scan's afterStopScan can connect again.
            connectionState = ConnectionState.DISCONNECTED;
        }

        @Override
        public void onNotifyData(String hexDataString) {
            final Intent dataIntent = CustomLib.createIntentWithExtraValue("DEVICE_READ_DATA", hexDataString);
            String msg = dataIntent.getStringExtra("INTENT_EXTRA_DATA_VALUE");

            // Shown first, so a reply containing "$:1E0000" fills the card before the delayed step
            // below can pass it to nextSensor.
            if (!msg.equals("")) {
                composeAndAppendMsg(msg);
            }
            Log.i(TAG, msg);

            // A notification starting with "$:080003" ends this session by disconnecting. Every
            // other notification, a short one too, moves the command sequence on.
            if (hexDataString.startsWith("$:080003")) {
                disconnect();
            } else {
                // notify callback received
                HandlerThread ht = new HandlerThread("WriteDelay");
                ht.start();
                Handler handler = new Handler(ht.getLooper());
                handler.postDelayed(() -> {
                    ht.quitSafely();
                    if (getAllDataEnabled) {
                        // Step 0 sets the battery field: "$:060000" gives OK, "$:06000F" gives KO,
                        // and any other reply leaves the field unchanged.
                        if (arrConfigIndex == 0) {
                            String writeVal;

                            sensorsCards.setSensorName(deviceName);
                            // SE OK = 060000   SE KO = 06000F
                            if (msg.contains("$:060000")) {
                                sensorsCards.setBattery("OK");
                            } else if (msg.contains("$:06000F")) {
                                sensorsCards.setBattery("KO");
                            }
                            arrConfigIndex++;
                            // After the increment, command index 1 is sent next.
                            writeVal = ColdChainConstants.arrConfigAllCommand[arrConfigIndex];
                            doWriteRequest(writeVal);
                        } else if (arrConfigIndex == 1) {
                            String writeVal;

                            if (msg.contains("$:060000")) {
                                sensorsCards.setTemperature("OK");
                            } else if (msg.contains("$:06000F")) {
                                sensorsCards.setTemperature("KO");
                            }
                            arrConfigIndex++;
                            writeVal = ColdChainConstants.arrConfigAllCommand[arrConfigIndex];
                            // Command index 2 carries the date and time from CustomLib, followed
                            // by eight zero digits.
                            writeVal = writeVal.concat(CustomLib.getHexDateTime());
                            writeVal = writeVal.concat("00000000");
                            doWriteRequest(writeVal);
                        } else if (arrConfigIndex == 2) {
                            String writeVal;

                            // Unlike the first two steps, any reply other than "$:060000" marks
                            // info as KO.
                            if (msg.contains("$:060000")) {
                                sensorsCards.setInfo("OK");
                            } else {
                                sensorsCards.setInfo("KO");
                            }

                            // Command index 3 is sent only when all three fields read OK;
                            // otherwise the card is added as it stands and the run moves to the
                            // next device.
                            if (sensorsCards.getBattery().equals("OK") && sensorsCards.getTemperature().equals("OK") && sensorsCards.getInfo().equals("OK")) {
                                arrConfigIndex++;
                                writeVal = ColdChainConstants.arrConfigAllCommand[arrConfigIndex];
                                doWriteRequest(writeVal);
                            } else {
                                nextSensor();
                            }

                        } else {
                            // Step 3 or later: the reply, already shown above, is passed once more
                            // and the device is finished.
                            if (!msg.equals("")) {
                                composeAndAppendMsg(msg);
                            }
                            Log.i(TAG, "onNotifyData: ended process");
                            nextSensor();
                        }
                    }
                }, 50);
            }
        }

        @Override
        public void onReadData(String hexDataString) {
            // Read results are only displayed; they do not move the command sequence on.
            Intent dataIntent = CustomLib.createIntentWithExtraValue("DEVICE_READ_DATA", hexDataString);
            String msg = dataIntent.getStringExtra("INTENT_EXTRA_DATA_VALUE");

            if (!msg.equals("")) {
                composeAndAppendMsg(msg);
            }
            Log.i(TAG, msg);
        }

        @Override
        public void onReadError(int statusCode) {
            // A failed read ends the link but starts no new scan.
            Intent dataIntent = CustomLib.createIntentWithExtraValue("DEVICE_READ_OPERATION_FAILED",
                    getContext().getString(R.string.error_unable_to_read));
            composeAndAppendMsg(dataIntent.getStringExtra("INTENT_EXTRA_DATA_VALUE"));
            disconnect();
        }

        @Override
        public void onReadNotifyTimeout() {
            Intent dataIntent = CustomLib.createIntentWithExtraValue("DEVICE_READ_OPERATION_FAILED",
                    getContext().getString(R.string.error_read_timeout));
            Log.i(TAG, "onReadNotifyTimeout: ");
            composeAndAppendMsg(dataIntent.getStringExtra("INTENT_EXTRA_DATA_VALUE"));
            disconnect();
        }

        @Override
        public void onSetMode(int mode) {
            // Mode changes are only logged.
            Intent dataIntent = CustomLib.createIntentWithExtraValue("DEVICE_SETMODE", mode);
            Log.i(TAG, "onSetMode: " + dataIntent);
        }

        @Override
        public void onSetModeError(int statusCode) {
            // A set-mode failure is only reported; the link stays up.
            Intent dataIntent = CustomLib.createIntentWithExtraValue("DEVICE_SETMODE_OPERATION_FAILED",
                    getContext().getString(R.string.error_unable_to_setmode));
            composeAndAppendMsg(dataIntent.getStringExtra("INTENT_EXTRA_DATA_VALUE"));
        }

        @Override
        public void onSetModeTimeout() {
            Intent dataIntent = CustomLib.createIntentWithExtraValue("DEVICE_SETMODE_OPERATION_FAILED",
                    getContext().getString(R.string.error_setmode_timeout));
            Log.i(TAG, "onSetModeTimeout: ");
            composeAndAppendMsg(dataIntent.getStringExtra("INTENT_EXTRA_DATA_VALUE"));
        }

        @Override
        public void onTxRxServiceDiscovered() {
            // Only the first discovery after connecting starts the commands. The first write uses
            // arrConfigIndex, which nextSensor resets to 0 between devices.
            if (connectionState == ConnectionState.DISCOVERING) {
                connectionState = ConnectionState.CONNECTED;
                HandlerThread ht = new HandlerThread("WriteDelay");
                ht.start();
                Handler handler = new Handler(ht.getLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ht.quitSafely();
                        if (getAllDataEnabled) {
                            doWriteRequest(ColdChainConstants.arrConfigAllCommand[arrConfigIndex]);
                        }
                    }
                }, 50);

            }
        }

        @Override
        public void onTxRxServiceNotFound() {
            // The state is set to CONNECTED, then disconnect sets it back to DISCONNECTED; no new
            // scan starts.
            connectionState = ConnectionState.CONNECTED;
            composeAndAppendMsg("No Service");
            disconnect();
        }

        @Override
        public void onWriteData(String hexDataString) {
            // Successful writes are only logged.
            Intent dataIntent = CustomLib.createIntentWithExtraValue("DEVICE_WRITE_DATA", hexDataString);
            Log.i(TAG, "onWriteData: " + dataIntent);
        }

        @Override
        public void onWriteError(int statusCode) {
            Intent dataIntent = CustomLib.createIntentWithExtraValue("DEVICE_WRITE_OPERATION_FAILED",
                    getContext().getString(R.string.error_unable_to_write));
            composeAndAppendMsg(dataIntent.getStringExtra("INTENT_EXTRA_DATA_VALUE"));
            disconnect();
        }

        @Override
        public void onWriteTimeout() {
            Intent dataIntent = CustomLib.createIntentWithExtraValue("DEVICE_WRITE_OPERATION_FAILED",
                    getContext().getString(R.string.error_write_timeout));
            Log.i(TAG, "onWriteTimeout: ");
            composeAndAppendMsg(dataIntent.getStringExtra("INTENT_EXTRA_DATA_VALUE"));
            disconnect();
        }
    };

    /**
     * Returns the manager's result, which the delayed caller in startConnect ignores.
     */
    public boolean connect(String address) {
        return txRxDeviceManager.connect(address, getContext());
    }

    /**
     * Ends the run: clears the flag, refreshes the menu, then disconnects and releases the
     * manager. Before any manager exists, those calls throw NullPointerException, which the catch
     * logs.
     */
    public void close() {
        connectionState = ConnectionState.DISCONNECTED;
        getAllDataEnabled = false;
        getActivity().invalidateOptionsMenu();
        try {
            txRxDeviceManager.disconnect();
            txRxDeviceManager.close();
        } catch (Exception e) {
            Log.i(TAG, "close: " + e);
        }
    }

    /**
     * Drops the link but keeps the manager and getAllDataEnabled, so the sequence can go on with
     * the next scan.
     */
    public void disconnect() {
        connectionState = ConnectionState.DISCONNECTED;
        try {
            txRxDeviceManager.disconnect();
        } catch (Exception e) {
            Log.i(TAG, "close: " + e);
        }

    }

    /**
     * Finishes the current device: queues its card, moves it to the used list and empties the
     * found lists so the next scan rebuilds them. For example, found [A, B] becomes used [A] and
     * found [], and the new scan adds B back but skips A.
     */
    public void nextSensor() {

        InsertDataForRecyclerView(sensorsCards);
        arrDevicesUsed.add(arrDevicesFound.get(0));
        Log.i(TAG, "run: ho rimosso" + arrDevicesFound.get(0).getName());
        arrDevicesFound.clear();
        arrDevicesFoundRssi.clear();
        arrConfigIndex = 0;
        disconnect();
        initSequence();

    }

    /**
     * Routes text by content: "$:1E0000" sensor data updates the card, other text containing "$:"
     * is dropped, and plain text goes to the status view.
     */
    private void composeAndAppendMsg(String text) {

        if (text.contains("$:1E0000")) {
            // Splits a multi-line reply on CRLF. The line with "$:1E000001" gives battery and the
            // one with "$:1E000013" gives temperature, each read by CustomLib.getSenValue at
            // position 28; a missing line leaves that value null.
            String[] parts = text.split("\\r\\n");
            String temperature = null;
            String battery = null;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].contains("$:1E000001")) {
                    battery = CustomLib.getSenValue(parts[i], 28);
                } else if (parts[i].contains("$:1E000013")) {
                    temperature = CustomLib.getSenValue(parts[i], 28);
                }
            }
            sensorsCards.setSensorName(deviceName);
            sensorsCards.setTemperature(temperature);
            sensorsCards.setBattery(battery);
            // Info is replaced by the RSSI of the device at index 0, and the card becomes
            // clickable.
            sensorsCards.setInfo(String.valueOf(arrDevicesFoundRssi.get(0)));
            sensorsCards.setEnableClick(1);

        } else if (!text.contains("$:")) {
            // Posting to the main looper lets this be called from the delay threads.
            new Handler(Looper.getMainLooper()).post(() -> txtMessage.setText(text));
            // Any status text containing "No device" also closes the run.
            if (text.contains("No device")) {
                close();
            }
            // The loading view shows only for "Searching" and hides for every other plain text.
            // The catch covers getView returning null after the view is gone.
            if (text.contains("Searching")) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        getView().findViewById(R.id.loading).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Log.i(TAG, "run: " + e);
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        getView().findViewById(R.id.loading).setVisibility(View.GONE);
                    } catch (Exception e) {
                        Log.i(TAG, "run: " + e);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any connection and cancels the periodic worker along with the fragment.
        close();
        WorkManager.getInstance().cancelAllWorkByTag("WORKER");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the main looper to redraw the card list when the fragment comes back.
        new Handler(Looper.getMainLooper()).post(() -> adapter.notifyDataSetChanged());
        getActivity().registerReceiver(receiver, new IntentFilter("WORKER"));
    }

    /**
     * Clears the run flag, currentDevice and bestRssi, then stops the scan before closing. Unregistering
     * matches the registration in onResume.
     */
    @Override
    public void onPause() {
        // Clears the run flag, currentDevice and bestRssi, then stops the scan before closing.
        super.onPause();
        getAllDataEnabled = false;
        currentDevice = null;
        bestRssi = -10000000;
        if (txRxScanner.isScanning()) {
            txRxScanner.stopScan();
        }
        close();
        getActivity().unregisterReceiver(receiver);

    }

    /**
     * Only asks the user to turn Bluetooth on; the caller starts scanning without waiting for the
     * answer.
     */
    private void enableBLE() {

        final BluetoothManager bluetoothManager =
                getActivity().getSystemService(BluetoothManager.class);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            txtMessage.setText("BLE NOT SUPP");
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                Log.i(TAG, "enableBLE: ble abilitato");
            }
        }
    }

    /**
     * Adds on the main thread because nextSensor runs on a delay thread, and the RecyclerView
     * adapter must be changed and notified there.
     */
    private void InsertDataForRecyclerView(SensorsCards sensor) {

        new Handler(Looper.getMainLooper()).post(() -> {
            sensorsCardsArrayList.add(sensor);
            adapter.notifyDataSetChanged();
        });
    }

}
