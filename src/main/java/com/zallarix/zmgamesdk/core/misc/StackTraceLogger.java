/*
 * Logs the caller's stack at debug level from index 3 through index 10, at most eight frames. Each
 * line gives the tag, index, file, line and method.
 */
package com.zallarix.zmgamesdk.core.misc;

import java.util.Locale;

import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class StackTraceLogger {

    public static void logStackTrace(String tag) {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        int len = stacks.length;
        if (len > 11) {
            len = 11;
        }
        for (int i = 3; i < len; i++) {
            Logger.debug(String.format(Locale.getDefault(), "%s : stacks[%d][(%s:%d)#%s]",
                    tag, i, stacks[i].getFileName(), stacks[i].getLineNumber(), stacks[i].getMethodName()));
        }
    }
}
