/*
 * Builds a custom event report that is flagged immediate. create takes the event name, addParams
 * and setLabel add optional data, and toJson lays out fixed columns holding the name, the encoded
 * label and the model before the serialized params.
 */
package com.zallarix.zmgamesdk.core.identity.report;

import android.os.Build;

import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.SystemInfo;
import com.zallarix.zmgamesdk.core.net.NetStateMonitor;
import com.zallarix.zmgamesdk.core.stat.SdkGlobals;

import org.json.JSONObject;

public class CustomEventReport extends BigDataReportBuilder {

    private String eventName = null;
    private String label = null;

    private CustomEventReport(String eventName) {
        // The base receives type 0, but toJson writes the literal values 1 and 2 in its columns
        // and never calls getReportType.
        super(0);
        this.eventName = eventName;
    }


    public static CustomEventReport create(String eventName) {
        return new CustomEventReport(eventName);
    }


    public CustomEventReport addParams(Object... keyValues) {
        putParams(keyValues);
        return this;
    }


    /**
     * Stored as given and encoded with JsonBuilder.encode only when toJson builds the packet.
     */
    public CustomEventReport setLabel(String label) {
        this.label = label;
        return this;
    }


    @Override
    public boolean isImmediate() {
        return true;
    }


    @Override
    public JSONObject toJson() {
        // The label and the model are both passed through JsonBuilder.encode before joining.
        return buildPacket(getTimestamp(), "", "c_event_" + SDKConfig.projectName + "_5.2",
                1, eventName, SystemInfo.getVersionPrefix(getContext()), "Android:" + Build.VERSION.RELEASE,
                getGameId(), "", JsonBuilder.encode(label), 2, NetStateMonitor.getLocalIp(),
                JsonBuilder.encode(Build.MODEL),
                SdkGlobals.identityCode, "", serializeParams());

    }

}
