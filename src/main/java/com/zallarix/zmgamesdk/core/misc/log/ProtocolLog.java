package com.zallarix.zmgamesdk.core.misc.log;

/**
 * The lobby protocols' trace: one line per packet sent or received.
 */
public class ProtocolLog {

    public static void write(String line) {
        Logger.info("protocol: " + line);
    }
}
