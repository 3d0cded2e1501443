/*
 * Reads the TxRxDeviceManager time limits, in milliseconds, from the library's private
 * SharedPreferences file, one long per key.
 */
package com.quabemex.txrxlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quabemex.txrxlib.rw.TxRxTimeouts;

/**
 * The library's own preferences.
 */
public class TxRxPreferences {
    public static final String PREFERENCES_NAME = "txrx_preferences";
    public static final String KEY_CONNECTION_TIMEOUT = "connection_timeout";
    public static final String KEY_WRITE_TIMEOUT = "write_timeout";
    public static final String KEY_READ_TIMEOUT = "read_timeout";

    /**
     * The defaults are 10 s to connect, 5 s for a write confirmation and 10 s for the device's
     * notification.
     */
    public static final long DEFAULT_CONNECTION_TIMEOUT = 10000;
    public static final long DEFAULT_WRITE_TIMEOUT = 5000;
    public static final long DEFAULT_READ_TIMEOUT = 10000;

    /**
     * The stored timeouts; a value never stored takes its default.
     */
    public static TxRxTimeouts getTimeouts(Context context) {
        // Each key is read on its own, so a file that stores only some keys mixes them with
        // defaults. Storing only connection_timeout=3000 gives 3000, 5000 and 10000.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return new TxRxTimeouts(
                preferences.getLong(KEY_CONNECTION_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT),
                preferences.getLong(KEY_WRITE_TIMEOUT, DEFAULT_WRITE_TIMEOUT),
                preferences.getLong(KEY_READ_TIMEOUT, DEFAULT_READ_TIMEOUT));
    }
}
