/*
 * Provides the two "start" action reports: a launch report (type 1) carrying device identifiers,
 * and an online report (type 2) carrying a duration.
 */
package com.zallarix.zmgamesdk.core.identity.report;

import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.MacAddressUtil;
import com.zallarix.zmgamesdk.core.misc.SystemInfoUtils;

public class SessionStartReport extends ActionReport {

    public static ReportBuilder createLaunch() {
        // The device id is encoded, lowercased and stripped of dashes before it is sent as the
        // "imei" param.
        String imei = JsonBuilder.encode(SystemInfoUtils.getDeviceId(getContext())).toLowerCase().replace("-", "");
        return new SessionStartReport(1).addParams("mac", MacAddressUtil.getMacAddressCompact(getContext()),
                "idfa", "", "imei", imei);
    }

    public static ReportBuilder createOnline(long duration) {
        // The duration is sent as its decimal string under the "online" key.
        return new SessionStartReport(2).addParams("online", String.valueOf(duration));
    }

    private SessionStartReport(int reportType) {
        super(reportType, "start");
    }

}
