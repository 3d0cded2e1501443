/*
 * Shows the logged temperature history of one named sensor. It scans for a Bluetooth device whose
 * name matches the sensorName argument, connects through TxRxDeviceManager, and runs a
 * request/notification exchange whose replies become chart points, a status line and sensor cards.
 * Control flows from initSequence to the scan callback, then startConnect, then deviceCallback,
 * whose connectionState moves through DISCONNECTED, CONNECTING, DISCOVERING and CONNECTED. Each
 * notification handled in onNotifyData schedules the next write. LogEnabled marks the
 * history-download phase, and scannAllEnabled marks the single-reply phase after it, which ends in
 * close; pausing or destroying the fragment also closes the connection.
 */
package it.quareza.coldchain.sensorComunication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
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

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataFragment extends Fragment {
    private static final String TAG = DataFragment.class.getName();
    /**
     * Epoch milliseconds of the first accepted log record; chart x values are offsets from it. It
     * is static, so it outlives this fragment, and onNotifyData sets it only while it is still 0;
     * nothing in this class resets it.
     */
    public static long timestampReference;
    /**
     * Day offset handed to CustomLib when the requested date window is built; the same value feeds
     * both startDate and the hex date sent with arrCommand[1].
     */
    private final int daysBack = -1;
    private NavController navController;
    public BluetoothAdapter bluetoothAdapter =null;
    private TxRxDeviceManager txRxDeviceManager;
    private TxRxScanner txRxScanner;
    private BluetoothDevice currentDevice;
    private String currentDeviceName;
    /**
     * Chart points collected in onNotifyData, with x in milliseconds since timestampReference and
     * y the parsed reading; this class only appends to it and never clears it.
     */
    private List<Entry> dataEntryList = new ArrayList<>();
    /**
     * Selects which arrCommand entry the next log-phase notification sends; 0 means arrCommand[1]
     * with a fresh date window. It is capped at 3, set to 2 by restartLog and reset to 0 by close
     * and onPause.
     */
    private int arrCommIndex =0;
    /**
     * LogEnabled is true while history records are downloaded; scannAllEnabled is switched on
     * after that phase so the next notification is shown and then closes the connection.
     */
    private boolean LogEnabled =false, scannAllEnabled =false;
    private Toolbar appToolbar;
    private SensorsCardAdapter adapter;
    /**
     * Guards the callbacks: onDeviceConnected acts only in CONNECTING and onTxRxServiceDiscovered
     * only in DISCOVERING, so repeated events do not restart the write sequence.
     */
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private String deviceName = null;
    private TextView txtMessage;
    private ArrayList<SensorsCards> sensorsCardsArrayList = new ArrayList<>();
    private LineChart chart;
    /**
     * Window of accepted record times, set when the first dated log request is sent and cleared by
     * close; a record on or outside either bound stops collection.
     */
    private Date startDate = null, endDate=null;
    /**
     * Times of the first and last accepted record, used for the summary text and the sensor card;
     * startConnect resets both before each connection.
     */
    private Date firstDate=null, lastDate=null;
    /**
     * Raw reading text of the most recently accepted record, shown on the sensor card.
     */
    private String lastTemperature ="";

    /**
     * Reference to a callback for processing Bluetooth connections.
     */
    private TxRxDeviceCallback deviceCallback = new TxRxDeviceCallback() {

        // Acts only on a failure during a connection attempt: it reports the failure, drops the
        // link and tries again through startConnect, which builds a new TxRxDeviceManager.
        @Override
        public void onConnectionError(int error) {
            if(connectionState == ConnectionState.CONNECTING){
                Intent msg = CustomLib.createIntentWithExtraValue("DEVICE_CONNECTION_OPERATION_FAILED", getContext().getString(R.string.error_retry_to_connect));
                connectionState=ConnectionState.DISCONNECTED;
                composeAndAppendMsg(msg.getStringExtra("INTENT_EXTRA_DATA_VALUE"));
                disconnect();
                startConnect();
            }

        }

        // Unlike onConnectionError this retries in any state; each timeout shows the message and
        // starts another startConnect attempt.
        @Override
        public void onConnectionTimeout() {
            Intent msg = CustomLib.createIntentWithExtraValue("DEVICE_CONNECTION_OPERATION_FAILED", getContext().getString(R.string.error_connection_timeout));
            connectionState=ConnectionState.DISCONNECTED;
            Log.i(TAG, "onConnectionTimeout: ");
            composeAndAppendMsg(msg.getStringExtra("INTENT_EXTRA_DATA_VALUE"));
            disconnect();
            startConnect();
        }

        // First half of the handshake: CONNECTING becomes DISCOVERING, and writing waits for
        // onTxRxServiceDiscovered.
        @Override
        public void onDeviceConnected() {
            if(connectionState == ConnectionState.CONNECTING) {
                connectionState = ConnectionState.DISCOVERING;
                Log.i(TAG, "onDeviceConnected: CONNECTED TO " + deviceName);
                composeAndAppendMsg(getString(R.string.connected_to).concat(deviceName));
            }
        }

        @Override
        public void onDeviceDisconnected() {
            connectionState=ConnectionState.DISCONNECTED;
        }

        // A read timeout only drops the link; disconnect sets DISCONNECTED and no retry is started
        // here.
        @Override
        public void onReadNotifyTimeout() {
            Intent msg = CustomLib.createIntentWithExtraValue("DEVICE_READ_OPERATION_FAILED", getContext().getString(R.string.error_read_timeout));
            Log.i(TAG, "onReadNotifyTimeout: ");
            disconnect();

        }

        @Override
        public void onReadError(int error) {
            Intent msg = CustomLib.createIntentWithExtraValue("DEVICE_READ_OPERATION_FAILED", getContext().getString(R.string.error_unable_to_read));
            disconnect();
        }

        @Override
        public void onReadData(String dataFromNotify) {
            Intent msg = CustomLib.createIntentWithExtraValue("DEVICE_READ_DATA", dataFromNotify);
            Log.i(TAG, msg.getStringExtra("INTENT_EXTRA_DATA_VALUE"));
        }

        @Override
        public void onSetModeTimeout() {
            Intent msg = CustomLib.createIntentWithExtraValue("DEVICE_SETMODE_OPERATION_FAILED", getContext().getString(R.string.error_setmode_timeout));
            Log.i(TAG, "onSetModeTimeout: ");
        }

        @Override
        public void onSetModeError(int error) {
            Intent msg = CustomLib.createIntentWithExtraValue("DEVICE_SETMODE_OPERATION_FAILED", getContext().getString(R.string.error_unable_to_setmode));
        }

        @Override
        public void onSetMode(int modeSet) {
            Intent msg = CustomLib.createIntentWithExtraValue("DEVICE_SETMODE", modeSet);
            Log.i(TAG, "onSetMode: " + msg);
        }

        // Second half of the handshake: DISCOVERING becomes CONNECTED and the first command is
        // written 250 ms later.
        @Override
        public void onTxRxServiceDiscovered() {
            if(connectionState == ConnectionState.DISCOVERING){
                connectionState=ConnectionState.CONNECTED;
                // A one-shot HandlerThread supplies the delay off the main thread; quitSafely
                // inside the task lets this single message finish and then ends the thread.
                HandlerThread thread = new HandlerThread("WriteDelay");
                thread.start();
                Handler handler = new Handler(thread.getLooper());
                handler.postDelayed(() -> {
                    thread.quitSafely();
                    if(LogEnabled){
                        Date currentSystemDate = CustomLib.getDateTime();
                        String hexCurrentSystemDate = CustomLib.getHexStringDateTime(currentSystemDate);
                        // The first command is arrCommand[0] followed by the current time in
                        // CustomLib's hex form and eight zero characters; it is sent only during
                        // the log phase.
                        String messFirstCommand = ColdChainConstants.arrCommand[0].concat(hexCurrentSystemDate).concat("00000000");
                        doWriteRequest(messFirstCommand);
                    }
                }, 250);
            }
        }

        @Override
        public void onTxRxServiceNotFound() {
            connectionState=ConnectionState.CONNECTED;
            composeAndAppendMsg(getString(R.string.no_device_found));
            disconnect();
        }

        // Write failures do not drop the connection; restartLog resends the dated log request
        // after a delay.
        @Override
        public void onWriteTimeout() {
            Intent msg = CustomLib.createIntentWithExtraValue("DEVICE_WRITE_OPERATION_FAILED", getContext().getString(R.string.error_write_timeout));
            Log.i(TAG, "onWriteTimeout: ");
            restartLog();
        }

        @Override
        public void onWriteError(int error) {
            Intent msg = CustomLib.createIntentWithExtraValue("DEVICE_WRITE_OPERATION_FAILED", getContext().getString(R.string.error_unable_to_write));
            restartLog();
        }

        @Override
        public void onWriteData(String dataWritten) {
            Intent msg = CustomLib.createIntentWithExtraValue("DEVICE_WRITE_DATA", dataWritten);
            Log.i(TAG, "onWriteData: " + msg);
        }

        // Every sensor notification lands here and picks the next step. In the log phase it parses
        // records and either schedules the next request or finishes the phase; afterwards, with
        // scannAllEnabled, the one reply is shown and the connection closed.
        @Override
        public void onNotifyData(String dataFromNotify) {
            Intent msg = CustomLib.createIntentWithExtraValue("DEVICE_READ_DATA", dataFromNotify);
            String data = msg.getStringExtra("INTENT_EXTRA_DATA_VALUE");
            Log.i(TAG, data);
            // A notification shorter than 8 characters is its own header.
            String dataHeader = dataFromNotify.substring(0, Math.min(8, dataFromNotify.length()));
            if(LogEnabled){
                // complete stays true unless a record falls outside the date window; that stops
                // the loop and, below, ends the log phase.
                boolean complete = true;

                if(data.contains("$:1A0000")){
                    // One notification can carry several CRLF-separated records, and only lines
                    // containing $:1A0000 are parsed.
                    String[] completeData = data.split("\\r\\n");
                    for (int i=0; i< completeData.length && complete; i++) {

                        if (completeData[i].contains("$:1A0000")) {
                            // The record time is read as hex starting at character 8 and the
                            // reading from character 24 of the same line.
                            Date dateStamp = CustomLib.getDateTimeFromHex(completeData[i], 8);

                            // Both bounds are strict, so a record stamped exactly at startDate or
                            // endDate counts as outside and stops collection.
                            if(dateStamp.after(startDate) && dateStamp.before(endDate)){
                                // Readings of 100.00 or more are skipped without stopping the
                                // loop.
                                if(Float.parseFloat(CustomLib.getSenValue(completeData[i], 24))<100.00){

                                    if (timestampReference == 0)
                                        timestampReference = dateStamp.getTime();

                                    if(firstDate==null)
                                        firstDate = dateStamp;
                                    lastDate = dateStamp;
                                    lastTemperature = CustomLib.getSenValue(completeData[i], 24);
                                    // Example: with timestampReference 1,000,000 and a record at
                                    // 1,060,000 ms, x is 60000, one minute after the first
                                    // accepted record.
                                    long y = dateStamp.getTime() - timestampReference;
                                    Entry entry = new Entry(y, Float.parseFloat(CustomLib.getSenValue(completeData[i], 24)));
                                    dataEntryList.add(entry);
                                }


                            }else
                                complete=false;
                        }

                    }
                }
                // Requests continue while the header lacks $:080003 and no record left the window;
                // otherwise the else branch ends the log phase.
                if (!dataHeader.contains("$:080003") && complete) {
                    HandlerThread thread = new HandlerThread("LogWriteDelay");
                    thread.start();
                    Handler handler = new Handler(thread.getLooper());
                    handler.postDelayed(() -> {
                        thread.quitSafely();
                        if (LogEnabled) {
                            String secondCommand = "";
                            // At index 0 the date window is fixed here, before the next batch is
                            // parsed against it, and the request carries the hex start date.
                            if(arrCommIndex==0){
                                endDate = CustomLib.getEndDateTime();
                                startDate = CustomLib.getStartDateTime(daysBack);
                                String hexDate = CustomLib.getHexDateTime(daysBack);

                                secondCommand = ColdChainConstants.arrCommand[1].concat(hexDate);
                            }else {
                                secondCommand = ColdChainConstants.arrCommand[arrCommIndex];
                            }
                            doWriteRequest(secondCommand);
                            // The index rises 0, 1, 2, 3 and then stays at 3, so the dated
                            // arrCommand[1] is followed by arrCommand[1], arrCommand[2] and
                            // arrCommand[3], and arrCommand[3] repeats for later notifications.
                            if(arrCommIndex<3){
                                arrCommIndex++;
                            }
                        }
                    }, 250);

                } else {
                    // LogEnabled is cleared first so later notifications, including the reply to
                    // the fixed command below, take the scannAllEnabled branch.
                    LogEnabled=false;
                    populateChart();
                    String summary ="";
                    if(lastDate!=null && firstDate!=null){
                        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                DateFormat.MEDIUM,
                                Locale.getDefault());
                        // The summary contains the data_from text, which composeAndAppendMsg uses
                        // to hide the loading indicator; the no_data text also hides the chart.
                        summary =  getString(R.string.data_from).concat(df.format(firstDate)).concat(getString(R.string.to)).concat(df.format(lastDate));
                    }else{
                       summary = getString(R.string.no_data);
                    }

                    composeAndAppendMsg(summary);
                    // Cards are cleared before the fixed command is written, so a card built from
                    // its reply is the only one listed.
                    sensorsCardsArrayList.clear();
                    scannAllEnabled =true;
                    doWriteRequest("$:0C00C3141234");
                }
            }else{
                // After the log phase the next non-empty reply goes to composeAndAppendMsg, and
                // the connection is closed whether or not anything arrived.
                if(scannAllEnabled){
                    if(!data.equals("")){
                        composeAndAppendMsg(data);
                    }
                        close();

                    Log.i(TAG, "onNotifyData: ended process");
                }
            }
        }
    };

    public static long getTimestampReference() {
        return timestampReference;
    }

    /**
     * Turns dataEntryList into one smoothed, filled line with dashed limit lines at its lowest and
     * highest y values, colored for the current night mode, and redraws the chart. It is called
     * from onNotifyData when the log phase ends.
     */
    private void populateChart() {
        if(dataEntryList!=null){
            LineDataSet dataSet = new LineDataSet(dataEntryList, "Label"); // add entries to dataset

            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

            dataSet.setDrawFilled(true);
            dataSet.setDrawCircleHole(false);
            dataSet.setDrawValues(false);

            // The label shows the raw float, so a maximum of 4.5 reads "4.5 C° Max".
            LimitLine maxLimit = new LimitLine(dataSet.getYMax(), dataSet.getYMax()+" C°" + " Max");
            maxLimit.setLineWidth(1f);
            maxLimit.enableDashedLine(1f, 1f, 0f);
            maxLimit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            maxLimit.setTextSize(8f);

            LimitLine minLimit = new LimitLine(dataSet.getYMin(), dataSet.getYMin()+" C°" + " Min");
            minLimit.setLineWidth(1f);
            minLimit.enableDashedLine(1f,1f,0f);
            minLimit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            minLimit.setTextSize(8f);


            YAxis leftAxis = chart.getAxisLeft();

            XAxis xAxis = chart.getXAxis();
            // Colors are set only for the explicit night-yes and night-no modes; any other mode
            // leaves the chart library defaults.
            switch (getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_NO:
                        xAxis.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                        leftAxis.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                        minLimit.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                        maxLimit.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                        // set the fill color
                        dataSet.setFillColor(ContextCompat.getColor(requireContext(), R.color.murata_blue_80));
                        dataSet.setCircleColor(ContextCompat.getColor(requireContext(), R.color.murata_blue_80));
                        dataSet.setColor(ContextCompat.getColor(requireContext(), R.color.murata_blue_80));
                    break;

                case Configuration.UI_MODE_NIGHT_YES:
                        xAxis.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                        leftAxis.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                        minLimit.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                        maxLimit.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                        // set the fill color
                        dataSet.setFillColor(ContextCompat.getColor(requireContext(), R.color.murata_blue_80));
                        dataSet.setCircleColor(ContextCompat.getColor(requireContext(), R.color.murata_blue_80));
                        dataSet.setColor(ContextCompat.getColor(requireContext(), R.color.murata_blue_80));
                    break;
            }
            leftAxis.setDrawGridLines(false);
            // Old limit lines are removed first so repeated calls do not stack them.
            leftAxis.removeAllLimitLines();
            leftAxis.addLimitLine(maxLimit);
            leftAxis.addLimitLine(minLimit);
            leftAxis.setDrawLimitLinesBehindData(true);

            chart.getAxisRight().setEnabled(false);

            LineData lineData = new LineData(dataSet);
            // set data
            chart.setData(lineData);
            // setData alone does not repaint; invalidate triggers the redraw.
            chart.invalidate();

        }else{
            Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Recovers from a write failure. 250 ms later it resends arrCommand[1] with the existing start
     * date, or first builds a fresh window if none exists. It then sets arrCommIndex to 2, so the
     * next notification continues with arrCommand[2].
     */
    private void restartLog() {
        HandlerThread thread = new HandlerThread("RestartDelay");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        handler.postDelayed(() -> {
            thread.quitSafely();
            String secondCommand = "";
            if(startDate!=null){
                secondCommand = ColdChainConstants.arrCommand[1].concat(CustomLib.getHexStringDateTime(startDate));
                doWriteRequest(secondCommand);
            }else {
                endDate = CustomLib.getEndDateTime();
                startDate = CustomLib.getStartDateTime(daysBack);
                String hexDate = CustomLib.getHexDateTime(daysBack);
                secondCommand = ColdChainConstants.arrCommand[1].concat(hexDate);
                doWriteRequest(secondCommand);
            }
            arrCommIndex=2;
        }, 250);
    }

    /**
     * Inflates the layout and configures the message view, card list and chart; no Bluetooth work
     * starts here.
     */
    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);
        // Adds the keep-screen-on flag to the host window so the display stays awake during the
        // download; nothing in this class clears it.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.data_fragment, container, false);

        txtMessage = view.findViewById(R.id.message);
        txtMessage.setMovementMethod(new ScrollingMovementMethod());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewCard);
        final LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        chart = view.findViewById(R.id.chart);
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setCenterAxisLabels(true);
        // X labels come from LineChartXAxisValueFormatter, which receives the millisecond offsets
        // stored as x.
        xAxis.setValueFormatter(new LineChartXAxisValueFormatter());
        chart.setNoDataText(getString(R.string.loading_data));

        switch (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                chart.setNoDataTextColor(ContextCompat.getColor(requireContext(), R.color.black));
                break;

            case Configuration.UI_MODE_NIGHT_YES:
                chart.setNoDataTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                break;
        }
        chart.setDrawGridBackground(false);
        // The y range follows the visible data, and zoom is limited to 10x on each axis.
        chart.setAutoScaleMinMaxEnabled(true);
        chart.getViewPortHandler().setMaximumScaleX(10f);
        chart.getViewPortHandler().setMaximumScaleY(10f);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        CustomMarkerView markerView = new CustomMarkerView(getContext(), R.layout.custom_marker_view_layout);
        markerView.setChartView(chart);
        chart.setMarker(markerView);

        adapter = new SensorsCardAdapter(getContext(), sensorsCardsArrayList);

        recyclerView.setAdapter(adapter);

        appToolbar = view.findViewById(R.id.top_app_bar);

        // Selecting a point removes the min/max limit lines and highlights it; only the next
        // populateChart call restores the lines.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Log.i(TAG, "onValueSelected: highlight is: "+h);
                chart.getAxisLeft().removeAllLimitLines();
                chart.highlightValue(h);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        return view;
    }

    /**
     * Opts into the options menu so onCreateOptionsMenu and onPrepareOptionsMenu are called for
     * this fragment.
     */
    @Override public void onCreate(
            @Nullable Bundle savedInstanceState
    ) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override public void onCreateOptionsMenu(
            Menu menu, MenuInflater menuInflater
    ) {
        menuInflater.inflate(R.menu.toolbar, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * The scan-all action is hidden each time the menu is prepared, including after close calls
     * invalidateOptionsMenu.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        menu.findItem(R.id.action_scan_all).setVisible(false);
    }

    /**
     * Starts the workflow: without arguments nothing connects and only the connecting message is
     * shown.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        composeAndAppendMsg(getString(R.string.connecting));
        if (getArguments() != null) {
            currentDeviceName = getArguments().getString("sensorName");
            appToolbar.setTitle(currentDeviceName);
            appToolbar.getMenu().findItem(R.id.menu_refresh).setVisible(false);
            appToolbar.getMenu().findItem(R.id.more).setVisible(false);
            // LogEnabled must be set before scanning, since onTxRxServiceDiscovered writes the
            // first command only when it is true.
            LogEnabled=true;
            initSequence();
        }
    }

    /**
     * Scans for devices advertising ColdChainConstants.filteredServiceUuids and stops at one whose
     * name equals currentDeviceName; afterStopScan then starts the connection.
     */
    public void initSequence(){
        composeAndAppendMsg(getString(R.string.searching));
        BluetoothManager scanManager = getContext().getSystemService(BluetoothManager.class);
        if (scanManager != null) {
            bluetoothAdapter = scanManager.getAdapter();
        }
        TxRxScanCallback scanCallback = new TxRxScanCallback() {
            @Override
            public void onDeviceFound(TxRxScanResult scanResult) {
                BluetoothDevice device = scanResult.getBluetoothDevice();
                if(device!=null){
                    // Devices with no name or another name are ignored, so the scan keeps running
                    // until a match.
                    if(device.getName() != null && device.getName().equals(currentDeviceName)){
                        currentDevice = device;
                        txRxScanner.stopScan();
                    }
                }else{
                    Log.i(TAG, "onDeviceFound: device null");
                }
            }

            @Override
            public void afterStopScan() {
                Log.i(TAG, "afterStopScan: STOPSCAN");
                // Only a DISCONNECTED fragment starts connecting, so a repeated stop callback
                // cannot open a second connection.
                if(connectionState==ConnectionState.DISCONNECTED){
                    connectionState=ConnectionState.CONNECTING;
                    startConnect();
                }
            }
        };
        txRxScanner = new TxRxScanner(bluetoothAdapter, scanCallback);
        txRxScanner.startScan(Arrays.asList(ColdChainConstants.filteredServiceUuids));
    }

    /**
     * Shows the loading indicator, builds a fresh TxRxDeviceManager and connects to the saved
     * device. When no device was found it reports no_sensor_found, which also hides the chart and
     * closes.
     */
    public void startConnect() {
        Log.i(TAG, "startConnect: Try connection");
        // Posted to the main looper because this method is also reached from device callbacks
        // during retries.
        new Handler(Looper.getMainLooper()).post(() -> getView().findViewById(R.id.data_loading).setVisibility(View.VISIBLE));
        if(currentDevice!=null){
            try {
                deviceName = currentDevice.getName();
                String deviceAddress = currentDevice.getAddress();
                BluetoothManager scanManager = getContext().getSystemService(BluetoothManager.class);
                if (scanManager != null) {
                    bluetoothAdapter = scanManager.getAdapter();
                }
                initBleAdt(bluetoothAdapter);
                // Dates are cleared so the summary reflects only the records of this connection.
                lastDate=null;
                firstDate=null;
                if(deviceAddress!=null){
                    connectionState=ConnectionState.CONNECTING;
                    connect(deviceAddress);
                }else{
                    composeAndAppendMsg(getString(R.string.no_sensor_found));
                }

            } catch (Exception e) {
                // Any exception here is only printed; the attempt ends without a retry.
                e.printStackTrace();
            }
        }else{
            composeAndAppendMsg(getString(R.string.no_sensor_found));
        }


    }

    /**
     * Each call replaces the previous manager; timeouts come from the stored TxRx preferences.
     */
    public void initBleAdt(BluetoothAdapter bleAdapter) {
        TxRxTimeouts timeouts = TxRxPreferences.getTimeouts(getContext());
        txRxDeviceManager = new TxRxDeviceManager(bleAdapter, deviceCallback, timeouts);
    }

    /**
     * Empty strings are dropped. The text also goes through composeAndAppendMsg before writing,
     * and a failed write is only logged.
     */
    public void doWriteRequest(String mess) {
        if(!mess.equals("")){
            try {
                composeAndAppendMsg(mess);
                if (!writeData(mess)) {
                    Log.i(TAG, "doWriteRequest: ERROR WRITE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean writeData(String message) {
        return txRxDeviceManager.requestWriteData(message);
    }

    public boolean connect(@NonNull String macAddress) {
        // The result is not used by startConnect, which relies on the device callbacks instead.
        return txRxDeviceManager.connect(macAddress, requireContext());
    }

    /**
     * Full teardown: resets the connection state, command index and date window, refreshes the
     * menu, then disconnects and closes the manager. If no manager exists yet, the exception is
     * caught and logged.
     */
    public void close() {
        connectionState=ConnectionState.DISCONNECTED;
        arrCommIndex=0;
        startDate=null;
        endDate=null;
        getActivity().invalidateOptionsMenu();
        try {
            txRxDeviceManager.disconnect();
            txRxDeviceManager.close();
        } catch (Exception e) {
            Log.i(TAG, "close: "+e);
        }
    }

    /**
     * Drops the link but, unlike close, keeps the manager, command index and date window.
     */
    public void disconnect() {
        connectionState=ConnectionState.DISCONNECTED;
        try {
            txRxDeviceManager.disconnect();
        } catch (Exception e) {
            Log.i(TAG, "close: "+e);
        }
    }

    /**
     * Routes a message. A reply containing $:1E0000 becomes a sensor card once a record has been
     * accepted, text without $: becomes the status line, and the no_sensor_found text also hides
     * the chart and closes.
     */
    private void composeAndAppendMsg(String message ) {
        if(message.contains("$:1E0000") && lastDate!=null){
            String[] completeData = message.split("\\r\\n");
            String maxTemp = null;
            // If several lines contain $:1E000001 the last one wins; with none, maxTemp stays null
            // on the card.
            for (int i=0; i< completeData.length; i++) {
                if(completeData[i].contains("$:1E000001")){
                    maxTemp = CustomLib.getSenValue(completeData[i], 28);
                }
            }
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.MEDIUM,
                    Locale.getDefault());
            // The card shows the device name, the last accepted reading, the value read from
            // offset 28 and the last record time; the last two constructor values are passed as
            // they are.
            InsertDataForRecyclerView (new SensorsCards(
                    deviceName,
                    lastTemperature+" C°",
                    maxTemp,
                    df.format(lastDate), "", 3));
        }else{
            // Strings containing $:, such as the fixed command written after the log phase, are
            // not shown in the status line.
            if(!message.contains("$:")){
                // UI changes are posted because callers may run on Bluetooth or HandlerThread
                // threads.
                new Handler(Looper.getMainLooper()).post(() -> {
                    txtMessage.setText(message);
                    if(message.contains(getString(R.string.data_from))){
                        getView().findViewById(R.id.data_loading).setVisibility(View.GONE);
                    }else if(message.contains(getString(R.string.no_data))){
                        getView().findViewById(R.id.chart).setVisibility(View.GONE);
                        getView().findViewById(R.id.data_loading).setVisibility(View.GONE);
                    }
                });
            }
            if(message.contains(getString(R.string.no_sensor_found))){
                getView().findViewById(R.id.chart).setVisibility(View.GONE);
                getView().findViewById(R.id.data_loading).setVisibility(View.GONE);
                close();

            }
        }
    }

    /**
     * Destroying the fragment always tears the connection down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        close();
    }

    /**
     * Refreshes the card list on return; scanning is not restarted here.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Handler(Looper.getMainLooper()).post(() -> {
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Leaving the screen resets the command index and closes the connection, so the download does
     * not resume when the fragment returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        arrCommIndex=0;
        close();
    }

    /**
     * The list is changed and the adapter notified on the main thread, which the adapter reads on.
     */
    private void InsertDataForRecyclerView (SensorsCards model){
        new Handler(Looper.getMainLooper()).post(() -> {
            sensorsCardsArrayList.add(model);
            adapter.notifyDataSetChanged();
        });
    }
}
