/*
 * Collects the figures for one blocking event into a text report. create() reads current memory
 * and storage sizes, and the chained setters add the time span, CPU rate, stack lines and GC stack
 * entries. finish() turns these into key = value lines held in five builders, and toString()
 * concatenates those builders, so it returns an empty string until finish() has run. finish()
 * appends rather than replaces, so a second call repeats every line. traceId only travels with the
 * report through setId and getId.
 */
package com.zallarix.monitor.data;

import com.zallarix.common.constant.ArchiveUploader;
import com.zallarix.common.sys.MemoryUtil;
import com.zallarix.common.sys.StorageUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class BlockReport implements Serializable {

    /**
     * Shared by every report; the pattern gives month, day and time to the millisecond, with no
     * year or zone.
     */
    public static final SimpleDateFormat TIME_FORMAT
        = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public int freeMemory;
    public int appMemory;
    public int totalMemory;
    public int usedMemory;
    public long duration;
    public String startTime;
    public String endTime;
    public long endMillis;
    public String cpuRate;
    public LinkedList<String> stackLines;

    private String traceId;
    private int frameLost;
    private StringBuilder memBuilder = new StringBuilder();
    private StringBuilder cpuBuilder = new StringBuilder();
    private StringBuilder timeBuilder = new StringBuilder();
    private StringBuilder stackBuilder = new StringBuilder();
    private StringBuilder gcBuilder = new StringBuilder();
    private String gcInfo;

    public static BlockReport create() {
        BlockReport model = new BlockReport();

        model.freeMemory = (int)MemoryUtil.getAvailableMemoryMb(ArchiveUploader.getContext());
        model.appMemory = MemoryUtil.getTotalPssMb();

        // Storage sizes are divided by 1024 and cast to int, so the remainder is dropped: 5000
        // becomes 4.
        model.totalMemory = (int) (StorageUtil.getAvailableStorage() / 1024);
        model.usedMemory = (int) (StorageUtil.getUsedStorageSize() / 1024);
        return model;
    }

    public BlockReport setTime(long startTimestamp, long endTimestamp) {
        duration = endTimestamp - startTimestamp;
        // The duration is divided by 16.7 and truncated: a span of 100 gives 5.98, stored as 5.
        frameLost = (int) (duration / 16.7);
        // format(Object) accepts the long timestamp as a Number and treats it as epoch
        // milliseconds.
        startTime = TIME_FORMAT.format(startTimestamp);
        endTime = TIME_FORMAT.format(endTimestamp);
        endMillis = endTimestamp;
        return this;
    }

    public BlockReport setCpuRate(String cpuRate) {
        this.cpuRate = cpuRate;
        return this;
    }

    public BlockReport setStack(LinkedList<String> logList) {
        stackLines = logList;
        return this;
    }

    public BlockReport setGcEvents(List<StackEntry> entries) {
        gcInfo = joinEntries(entries);

        return this;
    }

    private static String joinEntries(List<StackEntry> entries) {
        String contents;
        if (entries == null || entries.isEmpty()) {
            contents = "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < entries.size(); i++) {
                StackEntry entry = entries.get(i);
                String content = entry.getStack();

                builder.append(content);
                // Entries are separated by one blank line (two CRLF pairs), with nothing after the
                // last; a null stack is appended as the text null.
                if (i != entries.size() - 1) {
                    builder.append("\r\n").append("\r\n");
                }
            }
            contents = builder.toString();
        }

        return contents;
    }

    public BlockReport finish() {

        // Only freeMemory and appMemory are written here; totalMemory and usedMemory stay in the
        // fields and never reach the text.
        memBuilder.append("freeMemory").append(" = ").append(freeMemory).append("\r\n");
        memBuilder.append("appMemory").append(" = ").append(appMemory).append("\r\n");

        timeBuilder.append("time").append(" = ").append(duration).append("\r\n");
        timeBuilder.append("frame-lost").append(" = ").append(frameLost).append("\r\n");
        timeBuilder.append("time-forceStart").append(" = ").append(startTime).append("\r\n");
        timeBuilder.append("time-end").append(" = ").append(endTime).append("\r\n");

        cpuBuilder.append("cpu-rate").append(" = ").append(cpuRate).append("\r\n");

        // With no stack lines the stack entry is left out entirely; otherwise every line ends in
        // CRLF, and one more CRLF closes the entry.
        if (stackLines != null && !stackLines.isEmpty()) {
            StringBuilder logSb = new StringBuilder();
            for (String aStackLine : stackLines) {
                logSb.append(aStackLine);
                logSb.append("\r\n");
            }
            stackBuilder.append("stack").append(" = ").append(logSb.toString()).append("\r\n");
        }

        // This line is written even when setGcEvents was never called, and then reads gc = null;
        // the cpu-rate line does the same without setCpuRate.
        gcBuilder.append("gc").append(" = ").append(gcInfo).append("\r\n");

        return this;
    }

    @Override
    public String toString() {
        String result = "";
        //合并所有应该呈现在日志里面的信息
        result += memBuilder;
        result += timeBuilder;
        result += cpuBuilder;
        result += stackBuilder;
        result += gcBuilder;

        return result;
    }

    public BlockReport setId(String traceId) {
        this.traceId = traceId;
        return this;
    }

    public String getId() {
        return traceId;
    }
}
