/*
 * Builds an action report that is flagged immediate and whose event column names the action.
 * Subclasses pass a report type and an action name. Callers add key/value pairs through addParams,
 * and serializeParams writes them into the last column.
 */
package com.zallarix.zmgamesdk.core.identity.report;

import android.os.Build;

import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.misc.SystemInfo;
import com.zallarix.zmgamesdk.core.net.NetStateMonitor;
import com.zallarix.zmgamesdk.core.stat.SdkGlobals;

import org.json.JSONObject;

public class ActionReport extends BigDataReportBuilder {

    /**
     * Placed in the event column by toJson, so changing it changes the event name the packet
     * reports.
     */
    private String actionName = null;


    protected ActionReport(int reportType, String actionName) {
        super(reportType);
        this.actionName = actionName;
    }


    public ActionReport addParams(Object... keyValues) {
        putParams(keyValues);
        return this;
    }


    @Override
    public boolean isImmediate() {
        // Overrides the base default of false.
        return true;
    }


    @Override
    public JSONObject toJson() {
        // Each argument is one column, in this order. For example, action "start" with project
        // "demo" gives the event column "a_start_demo_5.2". Empty strings fill the columns this
        // report leaves blank.
        return buildPacket(getTimestamp(), "", "a_" + actionName + "_" + SDKConfig.projectName + "_5.2",
                getReportType(), SystemInfo.getVersionPrefix(getContext()), getGameId(),
                "", SdkGlobals.identityCode, "Android:" + Build.VERSION.RELEASE,
                NetStateMonitor.getLocalIp(), Build.MODEL, getNetworkType(),
                "" + SdkGlobals.channelId, serializeParams());

    }
}
