/*
 * Listener for found-device scan results and for the end of a scan.
 */
package com.quabemex.txrxlib.scan;

public interface TxRxScanCallback {
    void onDeviceFound(TxRxScanResult scanResult);
    void afterStopScan();
}
