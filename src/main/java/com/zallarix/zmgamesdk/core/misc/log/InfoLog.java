package com.zallarix.zmgamesdk.core.misc.log;

/**
 * Info lines of the float menu.
 */
public class InfoLog {

    public static void log(String msg) {
        Logger.info(msg);
    }
}
