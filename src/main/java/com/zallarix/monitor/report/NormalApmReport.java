/*
 * Builds the JSON packet for one NormalRecord, which ApmManager queues on ArchiveUploader.
 * buildJsonObject measures device data at build time, such as total memory, CPU frequency and core
 * count, root state and the monitor settings, and serializes it as one set. The record's metrics
 * form a second set, and both go to the inherited buildPacket. The packet name is fixed at
 * construction from the creation time.
 */
package com.zallarix.monitor.report;

import android.os.Build;
import android.text.TextUtils;

import com.zallarix.common.sys.MemoryUtil;
import com.zallarix.common.constant.ArchiveUploader;
import com.zallarix.common.constant.UploadConfig;
import com.zallarix.common.upload.feature.AppInfo;
import com.zallarix.common.feature.DeviceInfo;
import com.zallarix.common.feature.NetworkStateMonitor;
import com.zallarix.collection2.HashList;
import com.zallarix.net.packet.BigDataPacker;
import com.zallarix.monitor.core.data.NormalRecord;
import com.zallarix.monitor.core.log.RootChecker;
import com.zallarix.monitor.core.sensor.ProcessStats;

import org.json.JSONObject;

/**
 * 报告插桩记录上传任务
 */
public class NormalApmReport extends BigDataPacker {
    private NormalRecord source;

    /**
     * Captured once in the constructor, so each task keeps a single name.
     */
    private final long startTime;
    private static String prefix = "NormalApm";

    public NormalApmReport(NormalRecord source){
        this.source = source;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public String getPacketName() {
        // A task created at millisecond 12345 is named "NormalApm-12345".
        return prefix + "-" + startTime;
    }

    @Override
    public String getHeaderString() {
        return "";
    }

    @Override
    public String getBodyString() {
        return "";
    }

    @Override
    public JSONObject buildJsonObject() {
        String deviceId = DeviceInfo.getDeviceId(ArchiveUploader.getContext());
        // A null or empty device id is sent as "0".
        String id = TextUtils.isEmpty(deviceId) ? "0" : deviceId;

        HashList params = new HashList<String, String>();

        params.put("engine_version",  UploadConfig.engineVersion);		//引擎版本
        params.put("client_version", AppInfo.getVersionName(ArchiveUploader.getContext()));	//客户端版本号
        params.put("script_version", UploadConfig.scriptVersion);		//	脚本版本
        params.put("os_version", "Android:" + Build.VERSION.RELEASE);	//设备系统版本  如Android:5.0.1
        params.put("login_platform","2");								//2Android
        params.put("device", Build.MODEL);											//机型
        // Integer division by 1024: a total of 4194304 becomes "4096".
        params.put("ram", String.valueOf(MemoryUtil.getTotalMemory() / 1024));								//ram
        // refresh runs before each ProcessStats read so that both the frequency and the core count
        // come from fresh data.
        ProcessStats.refresh();
        params.put("cpu_frequency", String.valueOf(ProcessStats.getCpuFrequency()));						//cpu频率
        ProcessStats.refresh();
        params.put("cpu_core", String.valueOf(ProcessStats.getCpuCoreCount()));								//CPU核心数
        params.put("jailbreak", "");

        // Sent as "1" or "0", where ApmReportTask sends an empty string.
        params.put("root", RootChecker.isRooted() ? "1" : "0");												//设备是否ROOT

        params.put("monitor_interval", String.valueOf(UploadConfig.monitorIntervalSeconds));
        params.put("monitor_option", String.valueOf(UploadConfig.monitorOptions));

        // The two serializeParams calls pass different flags: true for the device set, false for
        // the metric set.
        String common_other = serializeParams(params, true);
        // Cleared so that packet_data holds only the record's metrics.
        params.clear();

        // Values come straight from the record, so the record's fields decide what is sent.
        params.put("memory_pss", source.memoryPss);  //内存

        params.put("cpu_uti", source.cpuUti);		//cpu使用率

        params.put("fps", source.fps);	//Fps

        params.put("battery_power", source.batteryPower);			//当前电量

        params.put("network_flow", source.networkFlow);		//网络流量

        params.put("battery_charge", source.batteryCharge);	//充电

        params.put("battery_temp", source.batteryTemp);						//电池温度
        String packet_data = serializeParams(params, false);

        return buildPacket(formatNow(), UploadConfig.server,
                UploadConfig.performanceMonitorTag,					//App标签
                UploadConfig.logType,	//	用户ID
                id, //设备身份识别码 device_identifier
                UploadConfig.uid,
                UploadConfig.roleId, //错误次数sumErr
                NetworkStateMonitor.getLocalIpAsLong(), //客户端本地IP
                common_other,
                packet_data);   //数据包内容 packetData
    }
}
