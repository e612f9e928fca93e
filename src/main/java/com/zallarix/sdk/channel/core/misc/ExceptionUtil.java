/*
 * Logs a message as an error, then throws it as an unchecked RuntimeException.
 */
package com.zallarix.sdk.channel.core.misc;

import com.zallarix.sdk.channel.core.misc.log.LogTool;

public class ExceptionUtil {

    public static void onError(String msg) {
        LogTool.e(msg);
        throw new RuntimeException(msg);
    }
}
