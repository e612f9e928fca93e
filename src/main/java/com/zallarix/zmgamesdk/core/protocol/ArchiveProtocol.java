/*
 * Handles command 522, which only receives: writeRequest returns false, so send never enqueues
 * anything. The response is a single UTF-8 JSON string. When it has a "337" entry, that entry is
 * passed as a string to the auto-detect manager in archive test mode, or to the archive manager
 * otherwise. An ArchiveResponse event is then posted on the default EventBus whether or not the
 * key was present.
 */
package com.zallarix.zmgamesdk.core.protocol;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.archivesync.detect.AutoDetectManager;
import com.zallarix.zmgamesdk.archive.response.ArchiveResponse;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.SDKTestConfig;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class ArchiveProtocol extends ProtocolHandler {
    public ArchiveProtocol(SDKCore client) {
        super(522, client);
    }

    @Override
    public boolean writeRequest(PacketWriter request) {
        return false;
    }

    @Override
    public void onResponse(PacketReader response) {
        String jsonData = response.readUtf8String();
        DebugStackLogger.info("archive json =" + jsonData);
        try {
            JSONObject json = new JSONObject(jsonData);
            if (json.has("337")) {
                if (SDKTestConfig.testArchive) {
                    AutoDetectManager.getInstance().setArchiveList(json.getString("337"));
                } else {
                    ZMGameSDK.defaultSDK().getArchiveMgr().setSyncClosedProjects(json.getString("337"));
                }
            }
            // This line is not reached when the payload is not valid JSON, so subscribers get no
            // event in that case.
            EventBus.getDefault().post(ArchiveResponse.createVariantOne());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
