/*
 * Records Java and native crashes for later reading. handleException sends a crash header, the
 * stack trace and a fixed device description to Logger. When a log directory is given, it also
 * writes those pieces, plus the user or mobile id and the channel, to a timestamped file, and then
 * flushes and closes the xlog appender. handleNativeException finds the Java thread whose name
 * matches a native thread name, falling back to the main thread, and appends that thread's current
 * stack to an existing log file. File creation goes through createFileReturnFile and ensureFile,
 * which report failure by returning null rather than throwing.
 */
package com.zallarix.zmgamesdk.exception;

import android.os.Build;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.IoUtil;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.data.GameSession;
import com.zallarix.zmgamesdk.core.stat.SdkGlobals;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Set;

public class ExceptionHandler {
    /**
     * Built once when the class loads, as one "KEY:value" pair per line with no trailing newline.
     * The same text goes to the log and, as the last piece, to the crash file.
     */
    private static final String deviceInfo =

            "Product:" + Build.PRODUCT +
                    "\n" +
                    "CPU_ABI:" + Build.CPU_ABI +
                    "\n" +
                    "TAGS:" + Build.TAGS +
                    "\n" +
                    "VERSION_CODES.BASE:" + Build.VERSION_CODES.BASE +
                    "\n" +
                    "MODEL:" + Build.MODEL +
                    "\n" +
                    "SDK:" + Build.VERSION.SDK_INT +
                    "\n" +
                    "VERSION.RELEASE:" + Build.VERSION.RELEASE +
                    "\n" +
                    "DEVICE:" + Build.DEVICE +
                    "\n" +
                    "DISPLAY:" + Build.DISPLAY +
                    "\n" +
                    "BRAND:" + Build.BRAND +
                    "\n" +
                    "BOARD:" + Build.BOARD +
                    "\n" +
                    "FINGERPRINT:" + Build.FINGERPRINT +
                    "\n" +
                    "ID:" + Build.ID +
                    "\n" +
                    "MANUFACTURER:" + Build.MANUFACTURER +
                    "\n" +
                    "USER:" + Build.USER;

    public static void handleException(String logPath, Thread thread, Throwable ex) {
        // For example, thread id 1 gives "Crash in Thread (1) sdkVersion:" followed by the SDK
        // version; it becomes the first line of the crash file.
        String POINTER = "Crash in Thread (" + thread.getId() + ") sdkVersion:" + ZMGameSDK.Version;
        GameSession gameSession = SDKCore.getInstance().getConfigStore();
        //zmid / mobileId
        String ID = "zmId unknown\n";
        //渠道
        String channel_id = null;

        // A value of -1 marks an unset id. The mobileId check runs after the uid check, so when
        // both are set the file shows only the mobileId line.
        if (null != gameSession) {
            if (gameSession.uid != -1) {
                ID = "zmId: " + gameSession.uid + "\n";
            }
            if (gameSession.mobileId != -1) {
                ID = "mobileId: " + gameSession.mobileId + "\n";
            }
        }
        // The channel line is built whether or not a session exists, so it is always written.
        channel_id = "ChannelId :"+SdkGlobals.channelId +"\n";

        Logger.error(POINTER);
        StringWriter errors = new StringWriter();

        // printStackTrace includes any "Caused by" chains, and splitting on newlines sends each
        // frame to Logger as its own entry.
        ex.printStackTrace(new PrintWriter(errors));
        String trace = errors.toString();
        if (null != trace) {
            final String[] split = trace.split("\n");
            for (String s : split) {
                Logger.error(s);
            }
        }
        Logger.error(deviceInfo);

        Logger.error("异常退出！！！！！！");
        Md5Utils.md5Hex(trace);
        long curTimeMillis = System.currentTimeMillis();
        // The file is written only for a non-empty logPath. logPath is joined to the file name
        // with no separator added, so it must already end with one.
        if (!TextUtils.isEmpty(logPath)) {
            String logFileName = buildLogFileName(ZMGameSDK.Version, curTimeMillis);
            // Pieces are written in this order with no separators; the header gets a newline here,
            // and the ID and channel strings already end in one.
            writeLogFile(logPath + logFileName, new String[]{POINTER + "\n", ID, channel_id, trace, deviceInfo});
        }

        // Pending xlog output is flushed before the appender is closed, so crash lines logged
        // above reach the xlog file.
        Log.appenderFlush(true);
        Log.appenderClose();
    }



    /**
     * Scans every live thread and returns the first whose name equals nativeThreadName or starts
     * with it. Set iteration order is unspecified, so with several prefix matches any one may be
     * chosen. Returns null for an empty name or when nothing matches.
     */
    private static Thread findThread(String nativeThreadName) {
        if (!TextUtils.isEmpty(nativeThreadName)) {
            Set<Thread> allThreads = Thread.getAllStackTraces().keySet();
            for (Thread one : allThreads) {
                if (TextUtils.equals(one.getName(), nativeThreadName) ||
                        !TextUtils.isEmpty(one.getName()) && one.getName().startsWith(nativeThreadName)
                        ) {
                    return one;
                }
            }
        }

        return null;
    }

    /**
     * Appends rather than overwrites, so the Java backtrace follows whatever the native catcher
     * already wrote to fileFullPath.
     */
    public static void handleNativeException(String fileFullPath, String nativeThreadName) {
        Thread thread = null;
        if (!TextUtils.isEmpty(nativeThreadName))
            thread = findThread(nativeThreadName);

        if (null == thread)
            thread = Looper.getMainLooper().getThread();
        StackTraceElement[] stackTrace = thread.getStackTrace();
        if (stackTrace != null) {
            // Pads the frame index to two digits, so frame 3 prints as "    #03
            // com.example.Foo(run:42)" and frame 12 as "#12".
            DecimalFormat df = new DecimalFormat("00");
            StringBuilder sb = null;
            sb = new StringBuilder();
            sb.append("backtrace: (java)\n");
            for (int i = 0; i < stackTrace.length; i++) {
                sb.append("    #").append(df.format(i)).append(" ").append(stackTrace[i].getClassName()).append("(").append(stackTrace[i].getMethodName()).append(":").append(stackTrace[i].getLineNumber()).append(")").append("\n");
            }
            try {
                FileWriter writer = new FileWriter(fileFullPath, true);
                writer.write(sb.toString());
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The time has second resolution, and writeLogFile overwrites an existing file, so a second
     * crash in the same second replaces the first file.
     */
    private static String buildLogFileName(String sdkVer, long useTime) {
        //异常日志文件名的格式Stack-[sdkver xxx]-yyyy.MM.dd.HH.mm.ss.log
        return String.format(Locale.getDefault(), "Stack-[sdkver %s]-%s.log", sdkVer, TimeUtil.format(useTime, "yyyy.MM.dd.HH.mm.ss"));
    }

    /**
     * An IOException during writing is swallowed, so a partial file may remain; the finally block
     * closes the writer on every path.
     */
    private static void writeLogFile(String fullPath, String[] content) {
        File file = createFileReturnFile(fullPath);
        if (file != null) {
            FileWriter writer = null;
            try {
                writer = new FileWriter(file);
                for (String one : content) {
                    writer.write(one);
                }
                writer.close();
            } catch (IOException e) {
            } finally {
                IoUtil.close(writer);
            }
        }
    }

    /**
     * An existing path is reused only when it is a regular file; an existing directory yields
     * null. A missing path is created through ensureFile, and an IOException yields null.
     */
    public static File createFileReturnFile(String sFullPath) {
        try {
            File file = new File(sFullPath);
            if (file.exists()) {
                return file.isFile() ? file : null;
            } else {
                return ensureFile(file);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Creates missing parent directories first, then the file, and returns null if either step
     * fails. The path must have a parent component, because getParentFile is dereferenced without
     * a check.
     */
    @Nullable
    private static File ensureFile(File file) throws IOException {
        if (!file.getParentFile().exists()) {
            if (file.getParentFile().mkdirs() && file.createNewFile()) {
                return file;
            }
            return null;
        } else {
            if (file.createNewFile()) {
                return file;
            }
            return null;
        }
    }
}
