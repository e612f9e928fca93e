/*
 * Sends a JSON archive string over command 0x44a and handles the reply. The static send fills the
 * shared handler instance held by the client's data store and then sends it, so writeRequest
 * writes whatever string was stored last. The reply is parsed as JSON. Only when it carries the
 * "337" key is that value routed on: to the auto-detect manager when archive testing is switched
 * on, otherwise to the SDK archive manager. An event is then posted on the default EventBus.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.archivesync.detect.AutoDetectManager;
import com.zallarix.zmgamesdk.archive.response.ArchiveResponse;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.SDKTestConfig;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存档列表同步协议
 */
public class ArchiveProtocol2 extends ProtocolHandler {
    /**
     * Set by send just before the request is written. There is one shared instance per client, so
     * the latest call's value wins.
     */
    private String archiveJson;

    public static void send(SDKCore client, String archiveJson) {
        // The data store returns the one handler registered for 0x44a, which the constructor below
        // creates.
        ArchiveProtocol2 archiveProtocol2 = (ArchiveProtocol2) client.getDataStore().getProtocol(0x44a);
        archiveProtocol2.archiveJson = archiveJson;
        archiveProtocol2.send();

    }

    public ArchiveProtocol2(SDKCore client) {
        super(0x44a, client);
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeUtf8String(archiveJson);
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        String archiveJson = reader.readUtf8String();
        DebugStackLogger.info("archive 0x44a json =" + archiveJson);
        try {

            JSONObject o = new JSONObject(archiveJson);
            // Replies without this key are logged and then ignored, with no archive update and no
            // event.
            if (o.has("337")) {
                if (SDKTestConfig.testArchive) {
                    AutoDetectManager.getInstance().setArchiveList(o.getString("337"));
                } else {
                    ZMGameSDK.defaultSDK().getArchiveMgr().setSyncClosedProjects(o.getString("337"));
                }
                // Posted after either branch, so listeners hear of the new list whichever manager
                // received it.
                EventBus.getDefault().post(ArchiveResponse.createVariantTwo());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
