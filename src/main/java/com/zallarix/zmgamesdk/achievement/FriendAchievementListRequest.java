/*
 * Requests achievement counts for a list of friends and stores each count on the matching
 * FriendInfo. send reuses the handler instance that the data store holds for protocol 2694, so
 * seq, lastTime and friendIds are shared across calls and overwritten by each send. The reply is a
 * JSON object keyed by friend id string. Each entry updates the friend record, saves it, refreshes
 * the pay helper's friend cache and fires the friend's update notification.
 */
package com.zallarix.zmgamesdk.achievement;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.data.DataHelper;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.ObjectCounter;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;
import com.zallarix.zmgamesdk.core.SDKConfig;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendAchievementListRequest extends ProtocolHandler {
    private int seq;
    private int lastTime = 0;
    private List<Integer> friendIds;

    public FriendAchievementListRequest(SDKCore client) {
        super(2694, client);
    }

    public static void send(SDKCore client, List<Integer> friendIds) {
        // The cast assumes the data store registered this class under 2694.
        FriendAchievementListRequest handler = (FriendAchievementListRequest) client.getDataStore().getProtocol(2694);
        // ObjectCounter issues a new sequence number for each send, and writeRequest puts it first
        // in the packet.
        handler.seq = ObjectCounter.nextId(handler);
        handler.lastTime = 0;
        handler.friendIds = friendIds;
        handler.send();
    }

    @Override
    public boolean writeRequest(PacketWriter requestData) {
        requestData.writeInt(this.seq);
        requestData.writeUtf8String(SDKConfig.getProjectIdString());
        JSONArray json = new JSONArray();
        // Example: ids 101 and 202 become the string [101,202], written after the seq and the
        // project id.
        for (Integer uin : this.friendIds) {
            json.put((int) uin);
        }
        requestData.writeUtf8String(json.toString());
        // lastTime is logged but never written to the packet.
        StackLogger.info(JsonBuilder.build(
                "mSeq", this.seq,
                "last time", this.lastTime,
                "friend list", json.toString())
                .toString());
        return true;
    }

    @Override
    public void onResponse(PacketReader replyData) {
        DataHelper dataHelper = this.client.getDataHelper();
        // The sequence and result byte come before the payload, so both are read in this order to
        // reach the list.
        int mySeq = replyData.readInt();
        int resultCode = replyData.readByte();
        // With any non-zero result the rest of the reply is left unread and no friend changes.
        if (0 == resultCode) {
            String achievementList = replyData.readUtf8String();
            StackLogger.info("friend achievement list" + achievementList);
            JSONObject jsonList = null;
            try {
                jsonList = new JSONObject(achievementList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Iterator<?> keys = jsonList.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                try {
                    // Example: {"101":5} sets friend "101" to a count of 5. A non-integer value
                    // throws here, and only that key is skipped.
                    int count = jsonList.getInt(key);

                    FriendInfo friendInfo = dataHelper.getFriend(key);
                    friendInfo.setAchievement(count);
                    dataHelper.getFriendStore().save(friendInfo);
                    // The cache refresh runs after the save so it reads the stored record.
                    this.client.getPayHelper().getFriendCache().refresh(this.client.getDataHelper(), key);

                    friendInfo.notifyUpdated();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
