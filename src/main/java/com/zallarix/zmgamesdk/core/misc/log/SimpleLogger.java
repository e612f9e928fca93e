/*
 * Thin static wrapper that forwards info and debug strings unchanged to Logger.
 */
package com.zallarix.zmgamesdk.core.misc.log;

public class SimpleLogger {

    public static void info(String str) {
        Logger.info(str);
    }

    public static void debug(String str) {
        Logger.debug(str);
    }
}
