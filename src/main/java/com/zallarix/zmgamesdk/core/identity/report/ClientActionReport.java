/*
 * Builds the device-profile report. The factories fix the report type: 1 for the plain report, and
 * 3 with a "minute" param added. toJson collects device, network and app details into the ordered
 * column list for buildPacket.
 */
package com.zallarix.zmgamesdk.core.identity.report;

import android.os.Build;

import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.misc.MacAddressUtil;
import com.zallarix.zmgamesdk.core.misc.SystemInfo;
import com.zallarix.zmgamesdk.core.misc.SystemInfoUtils;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;
import com.zallarix.zmgamesdk.core.net.NetStateMonitor;

import org.json.JSONObject;

public class ClientActionReport extends BigDataReportBuilder {

    public static ReportBuilder create() {
        return new ClientActionReport(1);
    }


    public static ReportBuilder createForMinutes(int minute) {
        // putParam stringifies the minute, so it ends up in the last column as "minute:<n>".
        return new ClientActionReport(3).putParam("minute", minute);

    }


    private ClientActionReport(int reportType) {
        super(reportType);
    }


    @Override
    public JSONObject toJson() {
        // May be null; the MD5 column below then hashes "" instead of calling toLowerCase on null.
        String imeiInput = SystemInfoUtils.getDeviceId(getContext());
        // Takes the form "<ip>@<model>:<sdk level>".
        String appInfo = NetStateMonitor.getLocalIp() + "@" + Build.MODEL + ":" + Build.VERSION.SDK_INT;
        // Column order is fixed. The date column uses yyyyMMdd, the device-id hash is taken from
        // the lowercased id, and the serialized params come last.
        return buildPacket(getTimestamp(), "", "d_clientaction_adv_5.2",
                getReportType(), TimeUtil.format(TimeUtil.now(), "yyyyMMdd"),
                NetStateMonitor.getLocalIp(), NetStateMonitor.getLocalIpNumber(),
                getGameId(), "", "", MacAddressUtil.getMacAddressCompact(getContext()).toLowerCase(),
                "", imeiInput,
                SystemInfoUtils.getImsi(getContext()), Md5Utils.md5Hex(imeiInput == null ? "" : imeiInput.toLowerCase()),
                "android", "Android:" + Build.VERSION.RELEASE, Build.MODEL,
                appInfo, SDKConfig.projectName,
                SystemInfo.getVersionName(getContext()), "zh_cn", getNetworkType(),
                1, "2" + SDKConfig.projectId, serializeParams());

    }
}
