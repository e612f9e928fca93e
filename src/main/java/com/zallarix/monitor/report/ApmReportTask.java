/*
 * Builds the JSON packet for one BlockReport upload, which ApmManager queues on ArchiveUploader.
 * buildJsonObject gathers device and version fields into one serialized parameter set and the
 * report's memory figure into a second. It then hands both, with UploadConfig values, to the
 * inherited buildPacket. Most metrics that NormalApmReport fills are sent here as empty strings;
 * only memory_pss comes from the report.
 */
package com.zallarix.monitor.report;

import android.os.Build;

import com.zallarix.common.constant.ArchiveUploader;
import com.zallarix.common.constant.UploadConfig;
import com.zallarix.common.upload.feature.AppInfo;
import com.zallarix.common.feature.DeviceInfo;
import com.zallarix.common.feature.NetworkStateMonitor;
import com.zallarix.collection2.HashList;
import com.zallarix.net.packet.BigDataPacker;
import com.zallarix.monitor.data.BlockReport;

import org.json.JSONObject;

/**
 * 报告上传任务
 */
public class ApmReportTask extends BigDataPacker {
    /**
     * Public and non-final; getPacketName and buildJsonObject read it when the packet is built,
     * not at construction.
     */
    public BlockReport report;

    /**
     * The only way to build a task, since the constructor is private.
     */
    public static ApmReportTask create(BlockReport report){
        return new ApmReportTask(report);
    }
    private ApmReportTask(BlockReport report){
        this.report = report;
    }

    @Override
    public String getPacketName() {
        // The packet takes the report's own id as its name.
        return report.getId();
    }

    /**
     * No path: the report goes to the report server's base URL, as NormalApmReport's does.
     */
    @Override
    public String getHeaderString() {
        return "";
    }

    @Override
    public String getBodyString() {
        return null;
    }

    @Override
    public JSONObject buildJsonObject() {
        // A null or empty device id is sent as "0".
        String deviceId = DeviceInfo.getDeviceId(ArchiveUploader.getContext());
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = "0";
        }

        HashList params = new HashList<String, String>();

        params.put("engine_version",  UploadConfig.engineVersion);		//引擎版本
        params.put("client_version", AppInfo.getVersionName(ArchiveUploader.getContext()));	//客户端版本号
        params.put("script_version", UploadConfig.scriptVersion);		//	脚本版本
        params.put("os_version", "Android:" + Build.VERSION.RELEASE);	//设备系统版本  如Android:5.0.1
        params.put("login_platform","2");								//2Android
        params.put("device", Build.MODEL);											//机型
        params.put("ram", "");								//ram
        params.put("cpu_frequency", "");						//cpu频率
        params.put("jailbreak", "");
        params.put("root", "");												//设备是否ROOT

        // params is serialized, then cleared and refilled, so common_other carries the device
        // fields and packet_data only the per-report metrics.
        String common_other = serializeParams(params);
        params.clear();

        params.put("memory_pss", String.valueOf(report.appMemory));  //内存

        params.put("cpu_uti", "");		//cpu使用率

        params.put("fps", "");	//Fps

        params.put("battery_power","");			//当前电量

        params.put("network_flow", "");		//网络流量

        params.put("battery_charge", "");	//充电

        params.put("battery_temp", "");						//电池温度
        String packet_data = serializeParams(params);

        // Tagged with collapseMonitorTag where NormalApmReport uses performanceMonitorTag; the
        // other arguments match.
        return buildPacket(formatNow(), UploadConfig.server,
                UploadConfig.collapseMonitorTag,					//App标签
                UploadConfig.logType,	//	用户ID
                deviceId, //设备身份识别码 device_identifier
                UploadConfig.uid,
                UploadConfig.roleId, //错误次数sumErr
                NetworkStateMonitor.getLocalIpAsLong(), //客户端本地IP
                common_other,
                packet_data);   //数据包内容 packetData
    }

}
