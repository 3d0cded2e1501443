package com.quabemex.txrxlib.rw;

/**
 * Time limits of a TxRxDeviceManager, in milliseconds.
 */
public class TxRxTimeouts {
    private final long connectionTimeout;
    private final long writeTimeout;
    private final long readTimeout;

    /**
     * @param connectionTimeout from connect to the connected state
     * @param writeTimeout from a write request to its confirmation
     * @param readTimeout from a confirmed write to the device's notification
     */
    public TxRxTimeouts(long connectionTimeout, long writeTimeout, long readTimeout) {
        this.connectionTimeout = connectionTimeout;
        this.writeTimeout = writeTimeout;
        this.readTimeout = readTimeout;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }
}
