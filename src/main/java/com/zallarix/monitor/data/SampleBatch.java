/*
 * Accumulates periodic monitor samples as formatted strings in parallel lists and joins them into
 * a NormalRecord. Each addSample call derives CPU and network rates from the difference to the
 * previous sample and stores the other values directly. Every seventh call hands the whole batch
 * to ApmManager's cache file. build uses a bit mask to choose which lists reach the record, and
 * reset empties the lists and the cache.
 */
package com.zallarix.monitor.data;

import com.zallarix.monitor.core.data.NormalRecord;
import com.zallarix.monitor.report.ApmManager;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SampleBatch implements Serializable {
    private String tag = "ApmUploadModel";

    private List<String> cpuRates;
    private List<String> appMemories;
    private List<String> freeMemories;
    private List<String> netRates;
    private List<String> frameRates;
    private List<String> jankRates;
    private List<String> flags;

    private String format = "%.2f"; //采样值格式化

    /*记录上一次的采样值*/
    private long lastTimestamp = 0;
    private long lastThreadTime = 0;
    private long lastProcessTime = 0;
    private long lastTrafficRx = 0;
    private long lastTrafficTx = 0;

    private final int maxBatchSize = 6;
    private int pendingCount = 0;

    private int sampleCount = 0;

    public int getSampleCount() {
        return sampleCount;
    }

    public SampleBatch() {
        cpuRates = new LinkedList<>();
        appMemories = new LinkedList<>();
        freeMemories = new LinkedList<>();
        netRates = new LinkedList<>();
        frameRates = new LinkedList<>();
        jankRates = new LinkedList<>();
        flags = new LinkedList<>();
    }

    /**
     * Only a sample taken while lastTimestamp is 0 sets the baseline without rates, so cpuRates
     * and netRates hold one entry fewer than the other lists.
     */
    public void addSample(long timestamp, long threadTime, long processTime,
                          int processPssKb, long uploadBytes, long downloadBytes,
                          int stackId, double batteryLevel, double batteryTemp, int chargeState) {
        //上一次的时间戳为0时，不计算CPU与网络流量
        if (lastTimestamp != 0) {

            //计算CPU使用率（整数除法）
            long cpuUserTime = processTime - lastProcessTime;
            // Both differences are longs, so the rate is truncated before it becomes a double:
            // deltas of 1 and 3 give 100/3 = 33, formatted as 33.00.
            long cpuTotalTime = threadTime - lastThreadTime;
            double cpuUserRate;

            // A zero or negative process delta, or a zero thread delta, yields 0 instead of
            // dividing.
            if (cpuUserTime <= 0)
                cpuUserRate = 0;
            else if (cpuTotalTime == 0)
                cpuUserRate = 0;
            else
                cpuUserRate = cpuUserTime * 100 / cpuTotalTime;

            //计算网络速率
            double netRate = (uploadBytes + downloadBytes - lastTrafficRx - lastTrafficTx) * 1000.0 / 1024.0 / (timestamp - lastTimestamp);

            // netRate is the combined byte delta times 1000/1024, divided by the timestamp delta:
            // 2048 more bytes over a span of 1000 gives 2.00; an equal timestamp divides by zero
            // and formats as Infinity or NaN.
            cpuRates.add(String.format(format, cpuUserRate));
            netRates.add(String.format(format, netRate));
        }

        // String.format uses the default locale, so the decimal separator may vary; the stack id
        // is stored as a double (7 becomes 7.00) and PSS in KB is divided by 1024 (2048 becomes
        // 2.00).
        appMemories.add(String.format(format, (double) stackId));
        freeMemories.add(String.format(format, processPssKb / 1024.0));
        frameRates.add(String.format(format, batteryLevel));
        jankRates.add(String.format(format, batteryTemp));
        flags.add(String.valueOf(chargeState));

        lastTimestamp = timestamp;
        lastThreadTime = threadTime;
        lastProcessTime = processTime;
        lastTrafficRx = uploadBytes;
        lastTrafficTx = downloadBytes;

        // pendingCount climbs from 0 to 6 over six samples; the seventh sample finds 6, writes the
        // batch and resets the count to 0 without counting itself.
        if (pendingCount >= maxBatchSize) {
            ApmManager.getInstance().writeCacheFile(this);
            pendingCount = 0;
        } else {
            pendingCount++;
        }

        sampleCount++;
    }

    public NormalRecord buildAll() {
        return build(-1);
    }

    /**
     * monitorOptions is a bit mask: 0x1 cpu, 0x2 app memory, 0x4 free memory, 0x8 net, 0x10 fps, 0x20
     * jank, 0x40 foreground. -1 selects all of them. Fields whose bit is clear keep their
     * NormalRecord defaults. The lists go to the record's fields by what they hold: the
     * ApmUploadMonitor samples put the stack id in the app memory slot, the battery level in fps,
     * the battery temperature in jank and the charging state in the flag.
     */
    public NormalRecord build(int monitorOptions) {
        NormalRecord model = new NormalRecord();

        // -1 has every bit set, so buildAll fills every field; 0x5, for example, sets only cpuUti
        // and memoryPss.
        if ((monitorOptions & 0x1) != 0) {
            model.cpuUti = join(cpuRates);
        }

        if ((monitorOptions & 0x2) != 0) {
            // Bit 0x2 copies appMemories, which addSample fills with stack ids, into fps.
            model.fps = join(appMemories);
        }

        if ((monitorOptions & 0x4) != 0) {
            model.memoryPss = join(freeMemories);
        }

        if ((monitorOptions & 0x8) != 0) {
            model.networkFlow = join(netRates);
        }

        if ((monitorOptions & 0x10) != 0) {
            // frameRates holds battery level and jankRates holds battery temperature, which match
            // the record fields they fill.
            model.batteryPower = join(frameRates);
        }

        if ((monitorOptions & 0x20) != 0) {
            model.batteryTemp = join(jankRates);
        }

        if ((monitorOptions & 0x40) != 0) {
            // The flag is 1 if any sample had chargeState 1, otherwise 2, including when there are
            // no samples.
            boolean anyCharging = false;
            for (String flag : flags) {
                if (flag.equals("1")) {
                    anyCharging = true;
                    break;
                }
            }

            model.batteryCharge = anyCharging ? "1" : "2";
        }

        return model;
    }

    public void reset() {
        cpuRates.clear();
        appMemories.clear();
        freeMemories.clear();
        netRates.clear();
        frameRates.clear();
        jankRates.clear();
        flags.clear();

        // The previous-sample values are kept, so the first sample after reset still yields CPU
        // and network entries measured against the last sample before it.
        ApmManager.getInstance().deleteCache();
        pendingCount = 0;
        sampleCount = 0;
    }

    /**
     * 将List里的内容用"&"连接
     */
    private String join(List<String> source) {
        // For example, [1.00, 2.50] becomes 1.00&2.50; a null or empty list gives an empty string.
        if (source == null || source.size() == 0) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder(source.get(0));
            for (int i = 1; i < source.size(); i++) {
                builder.append("&").append(source.get(i));
            }
            return builder.toString();
        }
    }


}
