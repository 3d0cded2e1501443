/*
 * Declares two public string constants: a class-name tag and "lastSyncTime".
 */
package it.quareza.coldchain.data;

public class SyncWorker {

    public static final String TAG = SyncWorker.class.getName();
    public static final String LAST_SYNC_TIME = "lastSyncTime";
}
