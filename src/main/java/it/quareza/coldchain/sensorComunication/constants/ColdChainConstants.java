package it.quareza.coldchain.sensorComunication.constants;

/**
 * Commands written to the loggers and the service they advertise. Every command is ASCII; the
 * logger answers $:060000 (accepted) or $:06000F (refused) to a configuration command.
 */
public class ColdChainConstants {

    /**
     * Log download: [0] + hex now + "00000000" opens a read, [1] + hex start time asks for the
     * lines logged after it, [1], [2] and [3] alone ask for the next lines. $:080003 ends the log.
     */
    public static final String[] arrCommand = {
            "$:1C0001",
            "$:1C0002",
            "$:1C0003",
            "$:1C0004"
    };

    /**
     * First configuration: [0] battery, [1] temperature, [2] + hex now + "00000000" sets the clock,
     * [3] asks for the status block ($:1E000001 battery and $:1E000013 temperature lines).
     */
    public static final String[] arrConfigAllCommand = {
            "$:0C000101",
            "$:0C001301",
            "$:0C0002",
            "$:0C00C3141234"
    };

    /**
     * The TxRx service every logger advertises; scans report only devices offering it.
     */
    public static final String[] filteredServiceUuids = {
            "7a1e0001-52c4-4d3b-9b6e-3f1c2a8d5e01"
    };
}
