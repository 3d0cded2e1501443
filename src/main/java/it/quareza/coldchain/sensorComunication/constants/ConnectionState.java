package it.quareza.coldchain.sensorComunication.constants;

/**
 * This enum is the codification of the Sensor connection to Bridge state.
 */
public enum ConnectionState {
    /** Sensor is now Disconnected */
    DISCONNECTED,   // Sensor not connected
    /** Sensor connection in progress */
    CONNECTING,     // Connection in progress
    /** Sensor begin to collect data, creating-updating feeds */
    DISCOVERING,    // Services & Characteristics being discovered
    /** Sensor is Connected and ready to receive command */
    CONNECTED,      // Sensor connected and data collection ended
}
