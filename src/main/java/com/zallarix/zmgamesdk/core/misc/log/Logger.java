/*
 * Fixed-tag facade over the xlog Log class. Every method logs under "zmgamesdk" at info, debug,
 * warn or error level. The format-and-argument overloads hand their arguments to the logger for
 * formatting.
 */
package com.zallarix.zmgamesdk.core.misc.log;

import com.tencent.mars.xlog.Log;

public class Logger {
    public static void info(String msg) {
        Log.i("zmgamesdk", msg);
    }

    public static void info(Object msg) {
        // String.valueOf turns a null msg into the text "null" instead of passing null on.
        Log.i("zmgamesdk", String.valueOf(msg));
    }

    /**
     * A call with a single String binds to info(String) rather than this overload, because varargs
     * overloads are chosen last.
     */
    public static void info(String format, Object... args) {
        Log.i("zmgamesdk", format, args);
    }

    public static void debug(String msg) {
        Log.d("zmgamesdk", msg);
    }

    public static void debug(String format, Object... args) {
        Log.d("zmgamesdk", format, args);
    }

    public static void warn(String warn) {
        Log.w("zmgamesdk", warn);
    }

    public static void warn(String format, Object... args) {
        Log.w("zmgamesdk", format, args);
    }

    public static void error(String msg) {
        Log.e("zmgamesdk", msg);
    }

    public static void error(String format, Object... args) {
        Log.e("zmgamesdk", format, args);
    }

    public static void errorWithTrace(Throwable t, String format, Object... args) {
        // The throwable goes to the logger alongside the tag, format and arguments.
        Log.printErrStackTrace("zmgamesdk", t, format, args);
    }

    /**
     * Same output as error(String); debugLog below matches debug(String).
     */
    public static void errorLog(String message){
        Log.e("zmgamesdk", message);
    }

    public static void debugLog(String message){
        Log.d("zmgamesdk", message);
    }
}
