/*
 * Loads the list of recently played-with users. sendRequest sends an empty request through the
 * handler registered under 38. The response is a JSON array of objects whose uid fields are
 * resolved to FriendInfo entries, and any entry not yet loaded triggers a FriendDetailProtocol
 * request. The full list then replaces the recent players in DataHelper.
 */
package com.zallarix.zmgamesdk.core.protocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.data.DataHelper;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

/**
 * 最近玩过的人
 */
public class RecentPlayProtocol extends ProtocolHandler {

    public RecentPlayProtocol(SDKCore core) {
        super(38, core);/*0x0026*/
    }


    public static void sendRequest(SDKCore core) {
        final RecentPlayProtocol handler = (RecentPlayProtocol) core.getDataStore().getProtocol(38);
        handler.send();
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {

        final String str = reader.readUtf8String();
        StackLogger.info("NsFriendRecentPlayProtocol 0x26 response =" + str);
        DataHelper dataHelper = SDKCore.getInstance().getDataHelper();
        try {
            JSONArray array = new JSONArray(str);
            ArrayList<FriendInfo> data = new ArrayList<FriendInfo>();
            for (int i = 0; i < array.length(); i++) {
                // optInt yields 0 when uid is absent, so such entries are still looked up as uid
                // 0.
                int uid = ((JSONObject) array.get(i)).optInt("uid");
                FriendInfo fi = dataHelper.getFriend(uid);
                if (!fi.isLoaded()) {
                    // Each unloaded user sends its own detail request; the list is stored without
                    // waiting for those replies.
                    FriendDetailProtocol.requestDetail(uid);
                }
                data.add(fi);
            }

            dataHelper.setRecentPlayers(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
