package com.quabemex.txrxlib.rw;

/**
 * Listener for one TxRxDeviceManager: connection, service discovery, writes and the notifications
 * that the device sends back, each handed on as ASCII text.
 */
public interface TxRxDeviceCallback {
    void onConnectionError(int error);
    void onConnectionTimeout();
    void onDeviceConnected();
    void onDeviceDisconnected();
    void onReadNotifyTimeout();
    void onReadError(int error);
    void onReadData(String dataFromNotify);
    void onSetModeTimeout();
    void onSetModeError(int error);
    void onSetMode(int modeSet);
    void onTxRxServiceDiscovered();
    void onTxRxServiceNotFound();
    void onWriteTimeout();
    void onWriteError(int error);
    void onWriteData(String dataWritten);
    void onNotifyData(String dataFromNotify);
}
