package com.zallarix.zmgamesdk.core.misc.log;

import android.util.Log;

/**
 * Logs under a given tag, each line prefixed with the caller's frame: depth 0 is the method that
 * called TagLogger, depth 1 the one that called it, and so on.
 */
public class TagLogger {

    public static void info(String tag, int depth, Object obj) {
        Log.i(tag, caller(depth) + obj);
    }

    public static void info(String tag, int depth, String format, Object... args) {
        Log.i(tag, caller(depth) + String.format(format, args));
    }

    public static void debug(String tag, int depth, Object obj) {
        Log.d(tag, caller(depth) + obj);
    }

    private static String caller(int depth) {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        // 0 is getStackTrace, 1 this method, 2 the TagLogger method, 3 its caller.
        int index = 3 + depth;
        if (index >= stacks.length) {
            return "";
        }
        StackTraceElement e = stacks[index];
        String className = e.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + e.getMethodName() + "(" + e.getLineNumber() + "): ";
    }
}
