package com.zallarix.monitor.core.sensor;

import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * CPU figures read from /proc and /sys. Times are in jiffies; a file that cannot be read gives 0.
 */
public class ProcessStats {
    private static final ProcessStats instance = new ProcessStats();
    private static long cpuFrequency = 0;
    private static int cpuCoreCount = 0;

    private long lastTotal = 0;
    private long lastProcess = 0;

    public static ProcessStats getInstance() {
        return instance;
    }

    private ProcessStats() {
    }

    private static String readLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Sum of the first line of /proc/stat: all CPUs' time in every state.
     */
    public static long getTotalCpuTime() {
        String line = readLine("/proc/stat");
        long total = 0;
        if (line != null && line.startsWith("cpu")) {
            String[] parts = line.trim().split("\\s+");
            for (int i = 1; i < parts.length; i++) {
                try {
                    total += Long.parseLong(parts[i]);
                } catch (NumberFormatException ignore) {
                }
            }
        }
        return total;
    }

    /**
     * utime + stime of a process or thread stat file. The fields are counted after the ")" that
     * closes the name, since the name may hold spaces.
     */
    private static long readStatTime(String path) {
        String line = readLine(path);
        if (line == null || line.lastIndexOf(')') < 0) {
            return 0;
        }
        String[] fields = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
        try {
            // fields[0] is the state (field 3), so utime (14) and stime (15) are at 11 and 12.
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static long getProcessCpuTime(int pid) {
        return readStatTime("/proc/" + pid + "/stat");
    }

    /**
     * The process's threads as "tid:jiffies", separated by commas.
     */
    public static String getProcessStatus(int pid) {
        File[] tasks = new File("/proc/" + pid + "/task").listFiles();
        StringBuilder sb = new StringBuilder();
        if (tasks != null) {
            for (File task : tasks) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(task.getName()).append(":").append(readStatTime(task.getPath() + "/stat"));
            }
        }
        return sb.toString();
    }

    /**
     * This process's share of all CPU time since the previous call, e.g. "12.50%".
     */
    public synchronized String getCpuRate() {
        long total = getTotalCpuTime();
        long process = getProcessCpuTime(Process.myPid());
        double rate = 0;
        if (lastTotal != 0 && total > lastTotal) {
            rate = (process - lastProcess) * 100.0 / (total - lastTotal);
        }
        lastTotal = total;
        lastProcess = process;
        return String.format(Locale.US, "%.2f%%", rate);
    }

    /**
     * Re-reads the maximum CPU frequency (kHz) and the number of cores.
     */
    public static void refresh() {
        String freq = readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        try {
            cpuFrequency = freq == null ? 0 : Long.parseLong(freq.trim());
        } catch (NumberFormatException e) {
            cpuFrequency = 0;
        }
        cpuCoreCount = Runtime.getRuntime().availableProcessors();
    }

    public static long getCpuFrequency() {
        return cpuFrequency;
    }

    public static int getCpuCoreCount() {
        return cpuCoreCount;
    }
}
