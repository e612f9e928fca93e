/*
 * Handles the push for protocol 2691 that reports one friend's achievements. It stores the length
 * of the pushed JSON array as that friend's achievement count, saves the record, refreshes the
 * friend cache and notifies listeners of the update.
 */
package com.zallarix.zmgamesdk.achievement;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.data.DataHelper;
import com.zallarix.zmgamesdk.core.misc.log.StackLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;

import org.json.JSONArray;
import org.json.JSONException;

public class FriendAchievementNotify extends ProtocolHandler {

    public FriendAchievementNotify(SDKCore client) {
        super(2691, client);
    }

    @Override
    public boolean writeRequest(PacketWriter requestData) {
        // Writes nothing and returns false for any call.
        return false;
    }

    @Override
    public void onResponse(PacketReader replyData) {
        DataHelper dataHelper = this.client.getDataHelper();

        int friendUin = replyData.readInt();
        // This field sits between the friend id and the JSON string, so it is read to reach the
        // list.
        int end = replyData.readUnsignedShort();
        String achievementList = replyData.readUtf8String();
        StackLogger.info("friend achievement notify list" + achievementList);

        JSONArray jsonList = null;
        try {
            jsonList = new JSONArray(achievementList);
            // The friend is looked up only after the array parses, so malformed JSON leaves the
            // record untouched.
            FriendInfo friendInfo = dataHelper.getFriend(friendUin);
            // Example: an array with three entries sets the count to 3, whatever the entries hold.
            friendInfo.setAchievement(jsonList.length());
            dataHelper.getFriendStore().save(friendInfo);
            this.client.getPayHelper().getFriendCache().refresh(this.client.getDataHelper(), String.valueOf(friendUin));
            friendInfo.notifyUpdated();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
