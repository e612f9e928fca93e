/*
 * Every level goes through write, which echoes to android.util.Log only while XLogManager's
 * console flag is on; a format that throws is logged unformatted.
 */
package com.tencent.mars.xlog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for Tencent Mars xlog's Log (an AAR with a native library that no registry serves).
 * Each line goes to android.util.Log and to the appender XLogManager.initXLog opened. The
 * format overloads apply String.format when args are given.
 */
public class Log {
    public static void d(String tag, String msg) {
        write('D', tag, msg);
    }

    public static void i(String tag, String msg) {
        write('I', tag, msg);
    }

    public static void w(String tag, String msg) {
        write('W', tag, msg);
    }

    public static void e(String tag, String msg) {
        write('E', tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        write('D', tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        write('I', tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        write('W', tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        write('E', tag, format(format, args));
    }

    public static void printErrStackTrace(String tag, Throwable t, String format, Object... args) {
        StringWriter trace = new StringWriter();
        if (t != null) {
            t.printStackTrace(new PrintWriter(trace));
        }
        write('E', tag, format(format, args) + "  " + trace);
    }

    /**
     * isSync is ignored here, whereas Mars xlog uses it to choose a synchronous or asynchronous
     * flush.
     */
    public static void appenderFlush(boolean isSync) {
        XLogManager.flush();
    }

    public static void appenderClose() {
        XLogManager.closeAppender();
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }

    private static void write(char level, String tag, String msg) {
        String text = msg == null ? "null" : msg;
        if (XLogManager.isConsoleLog()) {
            switch (level) {
                case 'D': android.util.Log.d(tag, text); break;
                case 'I': android.util.Log.i(tag, text); break;
                case 'W': android.util.Log.w(tag, text); break;
                default: android.util.Log.e(tag, text); break;
            }
        }
        XLogManager.append(level, tag, text);
    }
}
