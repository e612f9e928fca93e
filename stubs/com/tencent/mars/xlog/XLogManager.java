package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the vendor's wrapper around Tencent Mars xlog (a native log appender that no
 * registry serves). initXLog opens a plain text appender "<prefix>_yyyyMMdd.xlog" in the given
 * directory; Log writes every line there as well as to android.util.Log (console), until
 * Log.appenderClose().
 */
public class XLogManager {
    private static boolean console = true;
    private static Writer appender;

    public static synchronized void initXLog(boolean consoleLog, String logDir, String namePrefix) {
        console = consoleLog;
        closeAppender();
        File dir = new File(logDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        try {
            appender = new FileWriter(new File(dir, namePrefix + "_" + day + ".xlog"), true);
        } catch (IOException e) {
            appender = null;
        }
    }

    static boolean isConsoleLog() {
        return console;
    }

    static synchronized void append(char level, String tag, String msg) {
        if (appender == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try {
            appender.write("[" + level + "][" + time + "][" + tag + "] " + msg + "\n");
        } catch (IOException e) {
            closeAppender();
        }
    }

    static synchronized void flush() {
        if (appender != null) {
            try {
                appender.flush();
            } catch (IOException ignored) {
            }
        }
    }

    static synchronized void closeAppender() {
        if (appender != null) {
            try {
                appender.close();
            } catch (IOException ignored) {
            }
            appender = null;
        }
    }
}
