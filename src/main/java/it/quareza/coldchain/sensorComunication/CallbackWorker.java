/*
 * Runs one Bluetooth LE exchange with a cold-chain sensor as WorkManager work and reports how it
 * ended through a future. startWork checks network and Bluetooth, then scans for devices that
 * advertise the filtered service UUIDs and keeps the one with the strongest signal. When the scan
 * stops, it connects to that device. After service discovery it asks the server for the sensor's
 * status and picks either a configuration command sequence or a read command sequence. Each device
 * notification triggers the next delayed write, and parsed readings are posted to the server and
 * saved in the local repository. The scan and device callbacks share the worker's mutable fields,
 * and each outcome closes the device manager before it sets success, retry or failure on the
 * future.
 */
package it.quareza.coldchain.sensorComunication;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.quabemex.txrxlib.rw.TxRxDeviceCallback;
import com.quabemex.txrxlib.rw.TxRxDeviceManager;
import com.quabemex.txrxlib.rw.TxRxTimeouts;
import com.quabemex.txrxlib.scan.TxRxScanCallback;
import com.quabemex.txrxlib.scan.TxRxScanResult;
import com.quabemex.txrxlib.scan.TxRxScanner;
import com.quabemex.txrxlib.util.TxRxPreferences;

import it.quareza.coldchain.R;
import it.quareza.coldchain.api.AsyncStatus;
import it.quareza.coldchain.api.RequestResult;
import it.quareza.coldchain.api.services.LogService;
import it.quareza.coldchain.api.services.SensorService;
import it.quareza.coldchain.api.services.SensorStatusService;
import it.quareza.coldchain.data.ISensorDataRepository;
import it.quareza.coldchain.di.SL;
import it.quareza.coldchain.sensorComunication.constants.ColdChainConstants;
import it.quareza.coldchain.sensorComunication.constants.ConnectionState;
import it.quareza.coldchain.sensorComunication.customLib.CustomLib;
import it.quareza.pod.shared.feeds.SensorRecord;
import it.quareza.pod.shared.feeds.SensorStatusRecord;
import it.quareza.pod.shared.feeds.SensorStatusWrapper;
import it.quareza.pod.shared.feeds.SensorWrapper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Only the constructor and startWork run directly. The rest of the work happens in callbacks that
 * the scanner, the device manager and the delayed HandlerThreads call later, so the fields below
 * carry state from one callback to the next.
 */
public class CallbackWorker extends ListenableWorker {

    /**
     * Stored in currentMode when the TxRx service is discovered, before any command is written.
     */
    private static final int STREAM_MODE = 1;
    private static final int CMD_MODE = 3;
    /**
     * Created by init() in afterStopScan and null until then. close() catches the exception this
     * causes when it runs first, for example from isBleAvailable or the early error paths in
     * startWork.
     */
    private TxRxDeviceManager txRxDeviceManager;
    /**
     * Built in startWork around the scan callback. afterStopScan stops it if it is still scanning
     * before it connects.
     */
    private TxRxScanner txRxScanner;
    /**
     * Taken from BluetoothManager in startWork, then passed both to the scanner and to init().
     */
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Written by the scan and device callbacks as the link moves through CONNECTING, DISCOVERING,
     * CONNECTED and DISCONNECTED.
     */
    private ConnectionState connectionState;
    /**
     * Set to STREAM_MODE on service discovery and to whatever mode the device later reports
     * through onSetMode.
     */
    private int currentMode;
    /**
     * Candidate with the highest RSSI reported by onDeviceFound. Later callbacks use its name as
     * the sensor identifier in records, status queries and log messages.
     */
    private BluetoothDevice bestDevice;
    /**
     * Starts far below any real RSSI, so the first device found always replaces it. With results
     * of -80, -62 and -70 dBm, bestRssi ends at -62 and bestDevice is the second device.
     */
    private int bestRssi = -10000000;
    /**
     * Replaced on service discovery with a record that holds only the sensor name. The read-mode
     * success log reads that name.
     */
    private SensorRecord record = new SensorRecord();
    /**
     * Shared across the configuration steps. lastreset is filled when the dated command is
     * written, and sensor and lastrecord are filled once the final reading is posted, so a single
     * status record carries all three fields.
     */
    private SensorStatusRecord recordStatus = new SensorStatusRecord();
    /**
     * Names sent in the status query. Each service discovery on this worker instance appends
     * bestDevice's name.
     */
    private List<String> sensors = new ArrayList<>();
    /**
     * Last record time that the server reports for this sensor. In read mode it is parsed and
     * advanced by one second to build the command at arrCommIndex 1.
     */
    private String lastRecordTimestamp;
    /**
     * Position in ColdChainConstants.arrConfigAllCommand. Discovery writes index 0, and each
     * configuration notification moves it forward until it reaches 3, where the reply is parsed
     * instead of writing again.
     */
    private int arrConfigIndex = 0;
    /**
     * Position in ColdChainConstants.arrCommand. Discovery writes index 0 and moves it to 1, and
     * onNotifyData moves it forward but never past 3.
     */
    private int arrCommIndex = 0;
    /**
     * Written on the ConnectivityManager callback thread and read in startWork. When false,
     * startWork only posts a notification, and the final catch skips close().
     */
    private boolean networkAvailable = false;
    /**
     * Result of isBleAvailable, recomputed at the start of each run.
     */
    private boolean bleAvailable = false;
    /**
     * Chooses which branch of onNotifyData handles replies. It is true when the server returned no
     * status records for the sensor and false when it returned at least one.
     */
    private boolean firstConfig;
    public static final String TAG = CallbackWorker.class.getCanonicalName();
    /**
     * Sent with every log entry as the acting user.
     */
    private String userName = "";
    /**
     * Only the exact value "OneTimeWork" turns connection-stage errors into Result.failure(). The
     * empty default makes those same paths return Result.retry().
     */
    private String workerName = "";

    /**
     * Local store that onNotifyData writes each reading to, together with the OK or KO outcome of
     * the upload.
     */
    private ISensorDataRepository sensorDataRepository = SL.sensorDataRepository();
    private SensorStatusService sensorStatusService = new SensorStatusService();
    private SensorService sensorService = new SensorService();
    private LogService logService = new LogService();
    /** Registered in the constructor and unregistered once the run's future completes. */
    private final ConnectivityManager.NetworkCallback networkCallback;

    public CallbackWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // A default-network callback is registered for each worker instance until its run ends.
        // networkAvailable only reflects what the system has reported by the time startWork reads
        // it, and before any report it stays false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // onAvailable and onLost are the only methods that change networkAvailable. The capability
        // and link-property callbacks only log.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Log.d(TAG, "The default network is now: " + network);
                networkAvailable = true;
            }

            @Override
            public void onLost(Network network) {
                Log.d(TAG, "The application no longer has a default network. The last default network was " + network);
                networkAvailable = false;
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                Log.d(TAG, "The default network changed capabilities: " + networkCapabilities);
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                Log.d(TAG, "The default network changed link properties: " + linkProperties);
            }
        };
        // Paired with the unregister listener added to the future in startWork. A worker instance
        // that is constructed but never started keeps this registration.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // Data.getString returns null for a missing key, so userName can be null here. workerName
        // keeps its empty default because the key is checked before it is read.
        userName = getInputData().getString("username");
        if(getInputData().getString("workername") != null){
            workerName = getInputData().getString("workername");
        }

        // Logs the start before any Bluetooth check, so even runs that end immediately leave a
        // start entry.
        CustomLib.sendLog(
                logService,
                getApplicationContext().getString(R.string.info_log),
                getApplicationContext().getString(R.string.worker_log),
                userName,
                CustomLib.dateToString(new Date(System.currentTimeMillis())),
                "STARTED from startWork",
                TAG,
                "startWork"
        );

        // The lambda only starts the scan and returns. The future is completed later from the scan
        // and device callbacks on their own threads. Every ending path calls close() before
        // completer.set. Completing the future also unregisters the network callback.
        ListenableFuture<Result> result = CallbackToFutureAdapter.getFuture(completer -> {
            // Covers only code that runs synchronously inside this lambda. Exceptions thrown later
            // inside the scan, connect or write callbacks do not reach the catch below.
            try {
                // A missing network does not stop the run. It only posts notification 2, which
                // onTxRxServiceDiscovered cancels once the server answers the status query.
                if (!networkAvailable) {
                    CustomLib.sendNotification(
                            getApplicationContext().getString(R.string.no_internet_connection),
                            getApplicationContext().getString(R.string.please_internet_connection),
                            getApplicationContext().getString(R.string.no_internet_connection),
                            2,
                            getApplicationContext()
                    );
                }
                //Controllo azione bluetooth
                bleAvailable = isBleAvailable();
                // isBleAvailable has already notified and logged the specific cause. Here only the
                // future is completed, with failure for a one-time run and retry with a warning
                // log for any other workerName.
                if (!bleAvailable) {
                    if(workerName.equals("OneTimeWork")){
                        completer.set(Result.failure());
                    }
                    else {
                        CustomLib.sendLog(
                                logService,
                                getApplicationContext().getString(R.string.warning_log),
                                getApplicationContext().getString(R.string.no_bluetooth_enable),
                                userName,
                                CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                getApplicationContext().getString(R.string.no_bluetooth_enable),
                                TAG,
                                "startWork"
                        );
                        completer.set(Result.retry());
                    }
                }
                else {
                    //Ottengo adapter
                    BluetoothManager bluetoothManager = getApplicationContext().getSystemService(BluetoothManager.class);
                    // The adapter obtained here feeds both the scanner below and init() when the
                    // scan stops.
                    if (bluetoothManager != null) {
                        bluetoothAdapter = bluetoothManager.getAdapter();
                    }
                    else {
                        CustomLib.sendLog(
                                logService,
                                getApplicationContext().getString(R.string.error_log),
                                getApplicationContext().getString(R.string.ble_log),
                                userName,
                                CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                getApplicationContext().getString(R.string.ble_log),
                                TAG,
                                "startWork"
                        );
                        close();
                        if(workerName.equals("OneTimeWork")){
                            completer.set(Result.failure());
                        }
                        else {
                            completer.set(Result.retry());
                        }
                    }

                    // onDeviceFound only keeps track of the strongest device. All follow-up work
                    // starts in afterStopScan, when the scanner reports that scanning has ended.
                    TxRxScanCallback txRxScanCallback = new TxRxScanCallback() {
                        @Override
                        public void afterStopScan() {
                            Log.i(TAG, "afterStopScan: STOPSCAN");
                            Log.i(TAG, "startOperation: Try connection");
                            // When the scan found nothing, the run goes through
                            // onTxRxServiceNotFound, which logs, closes and completes the future
                            // with failure or retry according to workerName.
                            if(bestDevice == null) {
                                deviceCallback.onTxRxServiceNotFound();
                                return;
                            }
                            // Captured into a final local because the delayed lambda below runs on
                            // another thread after this method has returned.
                            final BluetoothDevice localDevice = bestDevice;
                            // Stops the scanner if it is still running so that scanning and
                            // connecting do not overlap.
                            if (txRxScanner.isScanning()) {
                                txRxScanner.stopScan();
                            }
                            // Marks the link as CONNECTING before the manager exists, so callbacks
                            // that read it later see the attempt in progress.
                            connectionState = ConnectionState.CONNECTING;
                            try {
                                // Must run before connect, because connect and every later write
                                // go through the manager created here, which is bound to the
                                // deviceCallback assigned further down in startWork.
                                init(bluetoothAdapter);
                                // The connect call runs 250 ms later on a single-use HandlerThread
                                // named ConnectDelay. quitSafely lets the thread end once this one
                                // message has run.
                                HandlerThread handlerThread = new HandlerThread("ConnectDelay");
                                handlerThread.start();
                                new Handler(handlerThread.getLooper()).postDelayed(() -> {
                                    handlerThread.quitSafely();
                                    // The boolean from connect is not used here. Success, timeout
                                    // or error arrives through deviceCallback.
                                    connect(localDevice.getAddress());
                                }, 250L);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                CustomLib.sendLog(
                                        logService,
                                        getApplicationContext().getString(R.string.error_log),
                                        getApplicationContext().getString(R.string.exception_log),
                                        userName,
                                        CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                        "bluetoothAdapter is null",
                                        TAG,
                                        "bluetoothAdapter"
                                );
                                close();
                                if(workerName.equals("OneTimeWork")){
                                    completer.set(Result.failure());
                                }
                                else {
                                    completer.set(Result.retry());
                                }
                            }
                        }

                        @Override
                        public void onDeviceFound(@NonNull TxRxScanResult result) {

                            // A result without a BluetoothDevice is treated as an error that ends
                            // the whole run, not as a result to skip.
                            BluetoothDevice localDevice = result.getBluetoothDevice();
                            if (localDevice != null) {
                                int rssi = result.getRssi();
                                // Strictly greater, so with equal RSSI values the device found
                                // first is kept. Two results at -65 dBm keep the first device.
                                if (rssi > bestRssi) {
                                    bestRssi = rssi;
                                    bestDevice = localDevice;
                                }
                            } else {
                                CustomLib.sendLog(
                                        logService,
                                        getApplicationContext().getString(R.string.error_log),
                                        "onDeviceFound",
                                        userName,
                                        CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                        "device is null",
                                        TAG,
                                        "onDeviceFound"
                                );
                                close();
                                // CallbackToFutureAdapter's Completer.set returns false on a
                                // future that is already complete, so a later result callback
                                // cannot change the outcome chosen here.
                                if(workerName.equals("OneTimeWork")){
                                    completer.set(Result.failure());
                                }
                                else {
                                    completer.set(Result.retry());
                                }
                            }
                        }

                    };
                    // The scanner receives the filtered service UUID list, so onDeviceFound is
                    // only expected to report devices that advertise one of those services.
                    try {
                        txRxScanner = new TxRxScanner(bluetoothAdapter, txRxScanCallback);
                        Log.i(TAG, "startWork: START SCANN");
                        txRxScanner.startScan(Arrays.asList(ColdChainConstants.filteredServiceUuids));
                    }
                    catch (Exception e) {
                        CustomLib.sendLog(
                                logService,
                                getApplicationContext().getString(R.string.error_log),
                                "txRxScanCallback",
                                userName,
                                CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                "txRxScanner is null",
                                TAG,
                                "txRxScanCallback"
                        );
                        close();
                        if(workerName.equals("OneTimeWork")){
                            completer.set(Result.failure());
                        }
                        else {
                            completer.set(Result.retry());
                        }
                    }

                    // Assigned after startScan. init() reads this field when afterStopScan builds
                    // the manager, and afterStopScan calls its onTxRxServiceNotFound when no
                    // device was found.
                    deviceCallback = new TxRxDeviceCallback() {

                        @Override
                        public void onConnectionError(int errorCode) {
                            Intent intent = CustomLib.createIntentWithExtraValue(
                                    "DEVICE_CONNECTION_OPERATION_FAILED",
                                    getApplicationContext().getString(R.string.error_unable_to_connect)
                            );
                            connectionState = ConnectionState.DISCONNECTED;
                            Log.i(TAG, "onConnectionError: " + intent);
                            String msg = "";
                            // bestDevice can still be null in these handlers, so the name prefix
                            // is added only when a device was chosen.
                            if (bestDevice != null) {
                                msg = bestDevice.getName() + ", ";
                            }
                            //Log
                            CustomLib.sendLog(
                                    logService,
                                    getApplicationContext().getString(R.string.error_log),
                                    getApplicationContext().getString(R.string.completer_log),
                                    userName,
                                    CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                    msg + "onConnectionError",
                                    TAG,
                                    "onConnectionError"
                            );
                            close();
                            if(workerName.equals("OneTimeWork")){
                                completer.set(Result.failure());
                            }
                            else {
                                completer.set(Result.retry());
                            }
                        }

                        @Override
                        public void onConnectionTimeout() {
                            Intent intent = CustomLib.createIntentWithExtraValue(
                                    "DEVICE_CONNECTION_OPERATION_FAILED",
                                    getApplicationContext().getString(R.string.error_connection_timeout)
                            );
                            connectionState = ConnectionState.DISCONNECTED;
                            Log.d(TAG, "onConnectionTimeout: " + intent);
                            String msg = "";
                            if (bestDevice != null) {
                                msg = bestDevice.getName() + ", ";
                            }
                            //Log
                            CustomLib.sendLog(
                                    logService,
                                    getApplicationContext().getString(R.string.error_log),
                                    getApplicationContext().getString(R.string.completer_log),
                                    userName,
                                    CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                    msg + "onConnectionTimeout",
                                    TAG,
                                    "onConnectionTimeout"
                            );
                            close();
                            if(workerName.equals("OneTimeWork")){
                                completer.set(Result.failure());
                            }
                            else {
                                completer.set(Result.retry());
                            }
                        }

                        @Override
                        public void onDeviceConnected() {
                            connectionState = ConnectionState.DISCOVERING;
                        }

                        @Override
                        public void onDeviceDisconnected() {
                            connectionState = ConnectionState.DISCONNECTED;
                        }

                        @Override
                        public void onNotifyData(@NonNull String data) {
                            /*=========================================================================================================*/
                            /*========================================= onNotifyData LOG ==============================================*/
                            /*=========================================================================================================*/

                            Intent intent = CustomLib.createIntentWithExtraValue(
                                    "DEVICE_READ_DATA",
                                    data
                            );
                            // The value is read back from the Intent that CustomLib builds. The
                            // read-mode parsing uses this value, while the configuration branch
                            // parses data directly.
                            String dataNotify = intent.getStringExtra("INTENT_EXTRA_DATA_VALUE");
                            Log.i(TAG, dataNotify);

                            // A new wrapper per notification. Each upload below replaces its
                            // records list with a single record.
                            SensorWrapper sensorWrapper = new SensorWrapper();

                            if(firstConfig){
                                // Trace: at index 0 the index becomes 1 and command 1 is written,
                                // because command 0 was already written at discovery.
                                if(arrConfigIndex == 0){
                                    arrConfigIndex++;
                                    doWriteRequest(ColdChainConstants.arrConfigAllCommand[arrConfigIndex]);
                                }
                                else if(arrConfigIndex == 1){
                                    arrConfigIndex++;
                                    Date date = CustomLib.getDateTime();
                                    recordStatus.lastreset = CustomLib.dateToString(date);
                                    String dateHex = CustomLib.getHexStringDateTime(date);
                                    String fpc = "00000000";
                                    String writeData = ColdChainConstants.arrConfigAllCommand[arrConfigIndex].concat(dateHex).concat(fpc);

                                    doWriteRequest(writeData);
                                }
                                else if(arrConfigIndex == 2){
                                    arrConfigIndex++;
                                    doWriteRequest(ColdChainConstants.arrConfigAllCommand[arrConfigIndex]);
                                }
                                else{
                                    // The final configuration reply must contain this literal.
                                    // Lines are split on CRLF, and each line is checked for the
                                    // battery marker and the temperature marker. Battery stays "0"
                                    // and temperature stays 0.0 when a line is missing, and a
                                    // value that is not a number makes Double.valueOf throw.
                                    if(data.contains("$:1E0000")){
                                        Double temperature = 0.0;
                                        String batteryPercentage = "0";
                                        String[] notifyDataSplitted = data.split("\\r\\n");
                                        for (int i = 0; i < notifyDataSplitted.length; i++){
                                            if(notifyDataSplitted[i].contains("$:1E000001")){
                                                batteryPercentage = CustomLib.getSenValue(notifyDataSplitted[i], 28);
                                            }
                                            else if(notifyDataSplitted[i].contains("$:1E000013")){
                                                temperature = Double.valueOf(CustomLib.getSenValue(notifyDataSplitted[i], 28));
                                            }
                                        }
                                        SensorRecord newSensorRecord = new SensorRecord();
                                        List<SensorRecord> records = new ArrayList<>();
                                        newSensorRecord.temperature = temperature;
                                        // The sensor name comes from the connected device. In this
                                        // branch the reading time and the record time are the same
                                        // phone clock instant, unlike read mode, which takes the
                                        // reading time from the device.
                                        newSensorRecord.sensor = bestDevice.getName();
                                        newSensorRecord.dataid = "";

                                        Date recordtime = new Date(System.currentTimeMillis());
                                        newSensorRecord.timestamp = CustomLib.dateToString(recordtime);
                                        newSensorRecord.receiver = "mobile";
                                        newSensorRecord.source = userName;
                                        newSensorRecord.recordtime = CustomLib.dateToString(recordtime);
                                        records.add(newSensorRecord);
                                        sensorWrapper.records = records;
                                        RequestResult requestResult = CustomLib.sendDataToServer(sensorService, sensorWrapper);
                                        // A null or failed result counts as KO.
                                        String status = "KO";
                                        // Only a non-null result whose status is AsyncStatus.OK
                                        // counts as OK. status is therefore always either OK or
                                        // KO, so exactly one of the two branches below runs.
                                        if (requestResult != null) {
                                            status = requestResult.status == AsyncStatus.OK ? "OK" : "KO";
                                            Log.i("WORKER", status);
                                        }

                                        // On OK, the shared recordStatus gets the sensor and the
                                        // reading time and is sent along with the lastreset set
                                        // during the dated step. The battery value is logged, the
                                        // repository row is stored as OK, and the run ends in
                                        // success.
                                        if (status.equals("OK")) {
                                            List<SensorStatusRecord> statusRecords = new ArrayList<>();
                                            SensorStatusWrapper statusWrapper = new SensorStatusWrapper();
                                            recordStatus.sensor = newSensorRecord.sensor;
                                            recordStatus.lastrecord = newSensorRecord.timestamp;

                                            statusRecords.add(recordStatus);
                                            statusWrapper.records = statusRecords;
                                            RequestResult requestResultStatus = CustomLib.sendStatusToServer(sensorStatusService, statusWrapper);
                                            Log.i(TAG, "onNotifyData: " + requestResultStatus);
                                            //LOG INFORMATION SEND BATTERY
                                            CustomLib.sendLog(
                                                    logService,
                                                    getApplicationContext().getString(R.string.info_log),
                                                    getApplicationContext().getString(R.string.battery_log),
                                                    userName,
                                                    newSensorRecord.timestamp,
                                                    newSensorRecord.sensor.concat(", ").concat(batteryPercentage),
                                                    TAG,
                                                    "onNotifyData"
                                            );
                                            //UPDATE SENSOR
                                            sensorDataRepository.updateSensorDataSync(
                                                    newSensorRecord.dataid,
                                                    newSensorRecord.sensor,
                                                    newSensorRecord.receiver,
                                                    newSensorRecord.source,
                                                    newSensorRecord.timestamp,
                                                    batteryPercentage,
                                                    newSensorRecord.temperature,
                                                    status);
                                            //LOG INFORMATION SUCCESS
                                            CustomLib.sendLog(
                                                    logService,
                                                    getApplicationContext().getString(R.string.info_log),
                                                    getApplicationContext().getString(R.string.completer_log),
                                                    userName,
                                                    CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                                    newSensorRecord.sensor.concat(", ").concat("SUCCESS"),
                                                    TAG,
                                                    "onNotifyData"
                                            );

                                            close();
                                            completer.set(Result.success());
                                        }
                                        // On KO, notification 5 asks for connectivity, and the
                                        // reading is still saved locally marked KO so it is not
                                        // lost. The run ends with retry whatever the workerName.
                                        if (status.equals("KO")) {
                                            //SEND NOTIFICATION
                                            CustomLib.sendNotification(
                                                    getApplicationContext().getString(R.string.no_internet_comunication),
                                                    getApplicationContext().getString(R.string.please_internet_comunication),
                                                    getApplicationContext().getString(R.string.no_internet_comunication),
                                                    5,
                                                    getApplicationContext()
                                            );
                                            //UPDATE SENSOR
                                            sensorDataRepository.updateSensorDataSync(
                                                    newSensorRecord.dataid,
                                                    newSensorRecord.sensor,
                                                    newSensorRecord.receiver,
                                                    newSensorRecord.source,
                                                    newSensorRecord.timestamp,
                                                    batteryPercentage,
                                                    newSensorRecord.temperature,
                                                    status);
                                            close();
                                            completer.set(Result.retry());
                                        }
                                    }
                                    else{
                                        //LOG ERROR
                                        CustomLib.sendLog(
                                                logService,
                                                getApplicationContext().getString(R.string.error_log),
                                                getApplicationContext().getString(R.string.completer_log),
                                                userName,
                                                CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                                bestDevice.getName().concat(", ").concat("firstConfig"),
                                                TAG,
                                                "firstConfig"
                                        );
                                        close();
                                        if(workerName.equals("OneTimeWork")){
                                            completer.set(Result.failure());
                                        }
                                        else {
                                            completer.set(Result.retry());
                                        }
                                    }
                                    Log.i(TAG, "onNotifyData: " + "ended process");
                                }
                            }
                            else{
                                // Only the first eight characters are checked for the closing
                                // prefix, so the marker has to start the reply. Data shorter than
                                // eight characters makes substring throw.
                                String prefix = data.substring(0,8);
                                // Each line containing the data marker becomes its own record and
                                // its own upload. A reply with three such lines produces three
                                // sendDataToServer calls and three repository rows.
                                if(dataNotify.contains("$:1A0000")){
                                    String[] split = dataNotify.split("\\r\\n");
                                    for (int i = 0; i < split.length; i++) {
                                        if(split[i].contains("$:1A0000")){
                                            SensorRecord newSensorRecord = new SensorRecord();
                                            List<SensorRecord> records = new ArrayList<>();
                                            newSensorRecord.sensor = bestDevice.getName();
                                            // The reading time is decoded from the device's hex
                                            // time at offset 8 of the line. recordtime is then
                                            // reused for the phone's current time, which becomes
                                            // the record time.
                                            Date recordtime = CustomLib.getDateTimeFromHex(split[i], 8);
                                            newSensorRecord.timestamp = CustomLib.dateToString(recordtime);
                                            newSensorRecord.temperature = Double.valueOf(CustomLib.getSenValue(split[i], 24));
                                            newSensorRecord.dataid = "";
                                            newSensorRecord.receiver = "mobile";
                                            newSensorRecord.source = userName;
                                            recordtime = new Date(System.currentTimeMillis());
                                            newSensorRecord.recordtime = CustomLib.dateToString(recordtime);
                                            records.add(newSensorRecord);
                                            sensorWrapper.records = records;
                                            RequestResult requestResult = CustomLib.sendDataToServer(sensorService, sensorWrapper);
                                            String status = "KO";
                                            if (requestResult != null) {
                                                status = requestResult.status == AsyncStatus.OK ? "OK" : "KO";
                                                Log.i("WORKER", status);
                                            }
                                            //SEND
                                            if (status.equals("OK")) {
                                                SensorStatusRecord statusRecord = new SensorStatusRecord();
                                                List<SensorStatusRecord> statusRecords = new ArrayList<>();
                                                SensorStatusWrapper statusWrapper = new SensorStatusWrapper();
                                                statusRecord.sensor = newSensorRecord.sensor;
                                                statusRecord.lastrecord = newSensorRecord.timestamp;
                                                statusRecord.lastreset = "";
                                                statusRecords.add(statusRecord);
                                                statusWrapper.records = statusRecords;
                                                CustomLib.sendStatusToServer(sensorStatusService, statusWrapper);
                                                //LOG INFORMATION SEND BATTERY
                                                CustomLib.sendLog(
                                                        logService,
                                                        getApplicationContext().getString(R.string.info_log),
                                                        getApplicationContext().getString(R.string.battery_log),
                                                        userName,
                                                        newSensorRecord.timestamp,
                                                        newSensorRecord.sensor.concat(", ").concat(CustomLib.getSenValue(split[i], 18)),
                                                        TAG,
                                                        "onNotifyData"
                                                );
                                            }
                                            // A failed upload only notifies. The loop goes on with
                                            // the next line, and the repository row below is
                                            // written for both outcomes with the matching status.
                                            if (status.equals("KO")) {
                                                //SEND NOTIFICATION
                                                CustomLib.sendNotification(
                                                        getApplicationContext().getString(R.string.no_internet_comunication),
                                                        getApplicationContext().getString(R.string.please_internet_comunication),
                                                        getApplicationContext().getString(R.string.no_internet_comunication),
                                                        5,
                                                        getApplicationContext()
                                                );
                                            }
                                            //UPDATE SENSOR
                                            sensorDataRepository.updateSensorDataSync(
                                                    newSensorRecord.dataid,
                                                    newSensorRecord.sensor,
                                                    newSensorRecord.receiver,
                                                    newSensorRecord.source,
                                                    newSensorRecord.timestamp,
                                                    CustomLib.getSenValue(split[i], 18),
                                                    newSensorRecord.temperature,
                                                    status);
                                        }
                                    }
                                }
                                // Until the closing reply arrives, the command at arrCommIndex is
                                // written. For example, the first reply writes command 1 with the
                                // timestamp, the second writes command 2, and any later reply
                                // writes command 3 again, because the index stops at 3.
                                if(!prefix.contains("$:080003")){
                                    String command = ColdChainConstants.arrCommand[arrCommIndex];
                                    if(arrCommIndex == 1){
                                        try {
                                            // The server's last record time is advanced by 1000 ms
                                            // so the device is asked only for newer data. A
                                            // lastrecord of 10:15:30 becomes 10:15:31. If parsing
                                            // fails, the command goes out without a timestamp.
                                            Date date = CustomLib.externalStringToDate(lastRecordTimestamp);
                                            date.setTime(date.getTime() + 1000);
                                            command = command.concat(CustomLib.getStringDateTime(date));

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                            Log.e(TAG, "onNotifyData: " + e);
                                        }
                                    }
                                    doWriteRequest(command);
                                    if(arrCommIndex<3) arrCommIndex++;
                                }
                                else {
                                    //LOG INFORMATION SUCCESS
                                    CustomLib.sendLog(
                                            logService,
                                            getApplicationContext().getString(R.string.info_log),
                                            getApplicationContext().getString(R.string.success_log),
                                            userName,
                                            CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                            record.sensor.concat(", ").concat("SUCCESS"),
                                            TAG,
                                            "onNotifyData"
                                    );
                                    //SUCCESSO
                                    close();
                                    completer.set(Result.success());
                                }
                            }
                        }

                        @Override
                        public void onReadData(@NonNull String data) {
                            Intent intent = CustomLib.createIntentWithExtraValue(
                                    "DEVICE_READ_DATA",
                                    data
                            );
                            String dataRead = intent.getStringExtra("INTENT_EXTRA_DATA_VALUE");
                            Log.i(TAG, dataRead);
                        }

                        @Override
                        public void onReadError(int errorCode) {
                            Intent intent = CustomLib.createIntentWithExtraValue(
                                    "DEVICE_READ_OPERATION_FAILED",
                                    getApplicationContext().getString(R.string.error_unable_to_read)
                            );
                            Log.i(TAG, "onReadError: " + intent);
                            String msg = "";
                            if (bestDevice != null) {
                                msg = bestDevice.getName() + ", ";
                            }
                            //LOG ERROR
                            CustomLib.sendLog(
                                    logService,
                                    getApplicationContext().getString(R.string.error_log),
                                    getApplicationContext().getString(R.string.completer_log),
                                    userName,
                                    CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                    msg + "onReadError",
                                    TAG,
                                    "onReadError"
                            );
                            close();
                            completer.set(Result.retry());
                        }

                        @Override
                        public void onReadNotifyTimeout() {
                            Intent intent = CustomLib.createIntentWithExtraValue(
                                    "DEVICE_READ_OPERATION_FAILED",
                                    getApplicationContext().getString(R.string.error_read_timeout)
                            );
                            Log.i(TAG, "onReadNotifyTimeout: " + intent);
                            String msg = "";
                            if (bestDevice != null) {
                                msg = bestDevice.getName() + ", ";
                            }
                            //LOG ERROR
                            CustomLib.sendLog(
                                    logService,
                                    getApplicationContext().getString(R.string.error_log),
                                    getApplicationContext().getString(R.string.completer_log),
                                    userName,
                                    CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                    msg + "onReadNotifyTimeout",
                                    TAG,
                                    "onReadNotifyTimeout"
                            );
                            close();
                            completer.set(Result.retry());
                        }

                        @Override
                        public void onSetMode(int mode) {
                            Intent intent = CustomLib.createIntentWithExtraValue("DEVICE_SETMODE", mode);
                            currentMode = mode;
                            Log.i(TAG, "onSetMode: " + intent);
                        }

                        @Override
                        public void onSetModeError(int errorCode) {
                            Intent intent = CustomLib.createIntentWithExtraValue(
                                    "DEVICE_SETMODE_OPERATION_FAILED",
                                    getApplicationContext().getString(R.string.error_unable_to_setmode)
                            );
                            Log.i(TAG, "onSetModeError: " + intent);
                            String msg = "";
                            if (bestDevice != null) {
                                msg = bestDevice.getName() + ", ";
                            }
                            //LOG ERROR
                            CustomLib.sendLog(
                                    logService,
                                    getApplicationContext().getString(R.string.error_log),
                                    getApplicationContext().getString(R.string.completer_log),
                                    userName,
                                    CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                    msg + "onSetModeError",
                                    TAG,
                                    "onSetModeError"
                            );
                            close();
                            completer.set(Result.retry());
                        }

                        @Override
                        public void onSetModeTimeout() {
                            Intent intent = CustomLib.createIntentWithExtraValue(
                                    "DEVICE_SETMODE_OPERATION_FAILED",
                                    getApplicationContext().getString(R.string.error_setmode_timeout)
                            );
                            Log.i(TAG, "onSetModeTimeout: " + intent);
                            String msg = "";
                            if (bestDevice != null) {
                                msg = bestDevice.getName() + ", ";
                            }
                            //LOG ERROR
                            CustomLib.sendLog(
                                    logService,
                                    getApplicationContext().getString(R.string.error_log),
                                    getApplicationContext().getString(R.string.completer_log),
                                    userName,
                                    CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                    msg + "onSetModeTimeout",
                                    TAG,
                                    "onSetModeTimeout"
                            );
                            close();
                            completer.set(Result.retry());
                        }

                        @Override
                        public void onTxRxServiceDiscovered() {
                            currentMode = STREAM_MODE;
                            connectionState = ConnectionState.CONNECTED;
                            HandlerThread handlerThread = new HandlerThread("WriteDelay");
                            handlerThread.start();
                            new Handler(handlerThread.getLooper()).postDelayed(() -> {
                                // The thread ends once this one delayed step has run.
                                handlerThread.quitSafely();
                                record = new SensorRecord();
                                record.sensor = bestDevice.getName();
                                sensors.add(record.sensor);
                                // The query sends the whole sensors list. Within one run it holds
                                // just the name added on the line above.
                                RequestResult<SensorStatusWrapper> requestResult = CustomLib.getSensorStatusFromServer(sensorStatusService, sensors);
                                if (requestResult.result != null) {
                                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.cancel(5);
                                    notificationManager.cancel(2);
                                    Log.i("WORKER", Arrays.toString(requestResult.result.records.toArray()));
                                    if (requestResult.result.records.size() == 0) {
                                        firstConfig = true;
                                        doWriteRequest(ColdChainConstants.arrConfigAllCommand[arrConfigIndex]);
                                    }
                                    else{
                                        firstConfig = false;
                                        lastRecordTimestamp = requestResult.result.records.get(0).lastrecord;

                                        // Read mode starts with command 0 plus the current date in
                                        // hex and an eight-zero suffix. arrCommIndex then moves to
                                        // 1, so the first reply triggers the timestamped command.
                                        String dateHex = CustomLib.getHexStringDateTime(CustomLib.getDateTime());
                                        String readData = ColdChainConstants.arrCommand[arrCommIndex].concat(dateHex).concat("00000000");

                                        doWriteRequest(readData);
                                        arrCommIndex++;
                                    }
                                }
                                else{
                                    CustomLib.sendNotification(
                                            getApplicationContext().getString(R.string.no_internet_comunication),
                                            getApplicationContext().getString(R.string.please_internet_comunication),
                                            getApplicationContext().getString(R.string.no_internet_comunication),
                                            5,
                                            getApplicationContext()
                                    );
                                    //LOG ERROR
                                    String msg = "";
                                    if (bestDevice != null) {
                                        msg = bestDevice.getName() + ", ";
                                    }
                                    CustomLib.sendLog(
                                            logService,
                                            getApplicationContext().getString(R.string.error_log),
                                            getApplicationContext().getString(R.string.completer_log),
                                            userName,
                                            CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                            msg + "onTxRxServiceDiscovered no result.records.",
                                            TAG,
                                            "onTxRxServiceDiscovered"
                                    );
                                    close();
                                    completer.set(Result.retry());
                                }
                            }, 250L);
                        }

                        @Override
                        public void onTxRxServiceNotFound() {
                            connectionState = ConnectionState.DISCONNECTED;
                            String msg = "";
                            if (bestDevice != null) {
                                msg = bestDevice.getName() + ", ";
                            }
                            //LOG ERROR
                            CustomLib.sendLog(
                                    logService,
                                    getApplicationContext().getString(R.string.error_log),
                                    getApplicationContext().getString(R.string.completer_log),
                                    userName,
                                    CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                    msg + "onTxRxServiceNotFound",
                                    TAG,
                                    "onTxRxServiceNotFound"
                            );
                            close();
                            if(workerName.equals("OneTimeWork")){
                                completer.set(Result.failure());
                            }
                            else {
                                completer.set(Result.retry());
                            }
                        }

                        @Override
                        public void onWriteData(String data) {
                            Intent intent = CustomLib.createIntentWithExtraValue(
                                    "DEVICE_WRITE_DATA",
                                    data
                            );
                            Log.i(TAG, "onWriteData: " + intent);
                        }

                        @Override
                        public void onWriteError(int errorCode) {
                            Intent intent = CustomLib.createIntentWithExtraValue(
                                    "DEVICE_WRITE_OPERATION_FAILED",
                                    getApplicationContext().getString(R.string.error_unable_to_write)
                            );
                            Log.i(TAG, "onWriteError: " + intent);
                            String msg = "";
                            if (bestDevice != null) {
                                msg = bestDevice.getName() + ", ";
                            }
                            //LOG ERROR
                            CustomLib.sendLog(
                                    logService,
                                    getApplicationContext().getString(R.string.error_log),
                                    getApplicationContext().getString(R.string.completer_log),
                                    userName,
                                    CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                    msg + "onWriteError",
                                    TAG,
                                    "onWriteError"
                            );
                            close();
                            completer.set(Result.retry());
                        }

                        @Override
                        public void onWriteTimeout() {
                            Intent intent = CustomLib.createIntentWithExtraValue(
                                    "DEVICE_WRITE_OPERATION_FAILED",
                                    getApplicationContext().getString(R.string.error_write_timeout)
                            );
                            Log.i(TAG, "onWriteTimeout: " + intent);
                            String msg = "";
                            if (bestDevice != null) {
                                msg = bestDevice.getName() + ", ";
                            }
                            //LOG ERROR
                            CustomLib.sendLog(
                                    logService,
                                    getApplicationContext().getString(R.string.error_log),
                                    getApplicationContext().getString(R.string.completer_log),
                                    userName,
                                    CustomLib.dateToString(new Date(System.currentTimeMillis())),
                                    msg + "onWriteTimeout",
                                    TAG,
                                    "onWriteTimeout"
                            );
                            close();
                            completer.set(Result.retry());
                        }

                    };
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(networkAvailable) {
                    CustomLib.sendLog(
                            logService,
                            getApplicationContext().getString(R.string.error_log),
                            getApplicationContext().getString(R.string.exception_log),
                            userName,
                            CustomLib.dateToString(new Date(System.currentTimeMillis())),
                            "error: " + e,
                            TAG,
                            "startWork"
                    );
                    close();
                }
                completer.set(Result.retry());
            }
            // CallbackToFutureAdapter uses the returned object only as a debug label for the
            // future.
            return completer;
        });
        // Runs on whichever thread completes the future, because of Runnable::run. The callback
        // registered in the constructor is removed on success, retry, failure or cancellation.
        result.addListener(() -> getApplicationContext().getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback), Runnable::run);
        return result;
    }

    /**
     * Read by init() when building the manager and by afterStopScan when no device was found, so
     * it must be assigned before the scan stops.
     */
    public TxRxDeviceCallback deviceCallback;

    /**
     * Disconnects before closing the manager. Any exception, including one from a manager that was
     * never created, is logged as an exception entry rather than thrown, so callers on the ending
     * paths can go on to complete the future.
     */
    public void close(){
        try{
            txRxDeviceManager.disconnect();
            txRxDeviceManager.close();
            CustomLib.sendLog(
                    logService,
                    getApplicationContext().getString(R.string.info_log),
                    getApplicationContext().getString(R.string.close_log),
                    userName,
                    CustomLib.dateToString(new Date(System.currentTimeMillis())),
                    getApplicationContext().getString(R.string.close_log),
                    TAG,
                    getApplicationContext().getString(R.string.close_log)
            );
        }
        catch (Exception e){
            Log.i(TAG, "close: " + e);
            CustomLib.sendLog(
                    logService,
                    getApplicationContext().getString(R.string.error_log),
                    getApplicationContext().getString(R.string.exception_log),
                    userName,
                    CustomLib.dateToString(new Date(System.currentTimeMillis())),
                    getApplicationContext().getString(R.string.close_log),
                    TAG,
                    getApplicationContext().getString(R.string.close_log)
            );
        }
    }

    /**
     * Returns only whether the manager accepted the request. The connection itself is reported
     * later through onDeviceConnected, onConnectionError or onConnectionTimeout.
     */
    public boolean connect(String deviceAddress){
        return txRxDeviceManager.connect(deviceAddress, getApplicationContext());
    }

    /**
     * Timeouts come from the TxRx library's stored preferences. Each call replaces the manager and
     * binds the new one to the current deviceCallback.
     */
    public void init(BluetoothAdapter bluetoothAdapter){
        TxRxTimeouts timeouts = TxRxPreferences.getTimeouts(getApplicationContext());
        txRxDeviceManager = new TxRxDeviceManager(bluetoothAdapter, deviceCallback, timeouts);

    }

    /**
     * The boolean reports whether the write request was accepted. The device's answer arrives
     * later through onWriteData and onNotifyData.
     */
    public boolean writeData(String data){
        return txRxDeviceManager.requestWriteData(data);
    }

    /**
     * An empty command is skipped. Otherwise the write goes out 250 ms later on a new
     * HandlerThread, which then quits. A rejected write is only logged, and the future is not
     * completed here.
     */
    public void doWriteRequest(String writeData) {
        if(!writeData.equals("")){
            HandlerThread handlerThread = new HandlerThread("WriteDelay");
            handlerThread.start();
            // quitSafely runs first, but the message already being handled still finishes, so the
            // write below goes out before the thread ends.
            new Handler(handlerThread.getLooper()).postDelayed(() -> {
                handlerThread.quitSafely();
                if (!writeData(writeData)) {
                    Log.i(TAG, "doWriteRequest: " + getApplicationContext().getString(R.string.error_unable_to_write));
                }
            }, 250L);
        }
    }

    /**
     * Uses the process-wide default adapter instead of BluetoothManager, and returns a code that
     * only isBleAvailable reads.
     */
    private int getBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return 0; // Device does not support bt
        }
        else {
            if(!mBluetoothAdapter.isEnabled()){
                return 1; // Bluetooth is off
            }
            else{
                return 2; // Bluetooth is on
            }
        }
    }

    /**
     * Turns the adapter code into a yes or no answer and reports the reason. Both unsupported and
     * turned off post notification 1 and an error log, while only the unsupported case also calls
     * close().
     */
    private boolean isBleAvailable(){
        switch (getBluetoothEnabled()){
            case 0:
                CustomLib.sendNotification(
                        getApplicationContext().getString(R.string.error_bluetooth_not_supported),
                        getApplicationContext().getString(R.string.error_msg_bluetooth_not_supported),
                        getApplicationContext().getString(R.string.error_bluetooth_not_supported),
                        1,
                        getApplicationContext()
                );
                //LOG ERROR
                CustomLib.sendLog(
                        logService,
                        getApplicationContext().getString(R.string.error_log),
                        getApplicationContext().getString(R.string.bluetooth_not_supp_log),
                        userName,
                        CustomLib.dateToString(new Date(System.currentTimeMillis())),
                        getApplicationContext().getString(R.string.bluetooth_not_supp_log),
                        TAG,
                        "startWork"
                );
                // No manager exists this early, so close() ends in its catch branch and adds an
                // exception log entry.
                close();
                return false;
            case 1:
                CustomLib.sendNotification(
                        getApplicationContext().getString(R.string.no_bluetooth_enable),
                        getApplicationContext().getString(R.string.please_bluetooth_enable),
                        getApplicationContext().getString(R.string.no_bluetooth_enable),
                        1,
                        getApplicationContext()
                );
                //LOG ERROR
                CustomLib.sendLog(
                        logService,
                        getApplicationContext().getString(R.string.error_log),
                        getApplicationContext().getString(R.string.bluetooth_not_on_log),
                        userName,
                        CustomLib.dateToString(new Date(System.currentTimeMillis())),
                        getApplicationContext().getString(R.string.bluetooth_not_on_log),
                        TAG,
                        "startWork"
                );
                // Bluetooth that is turned off is not closed here. startWork then completes the
                // future based on workerName.
                return false;
            case 2:
                return true;
            default:
                return false;
        }
    }

}
