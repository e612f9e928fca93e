/*
 * Applies pushed online-status updates to cached friends; the handler sends nothing. A count is
 * followed by one JSON string holding that many entries of uid, state, game partition id and super
 * level. Each entry updates its FriendInfo and notifies listeners.
 */
package com.zallarix.zmgamesdk.core.protocol;

import org.json.JSONArray;
import org.json.JSONException;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.data.DataHelper;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

/**
 * 返回登录游戏的好友信息。（改好友信息协议）
 */
public class FriendStatusProtocol extends ProtocolHandler {

    public FriendStatusProtocol(SDKCore core) {
        super(626, core);
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        return false;
    }

    @Override
    public void onResponse(PacketReader reader) {

        /* 字符串格式：<uid, 状态0离线1在线2游戏中 ，游戏分区ID if online>。 */
        int n = reader.readUnsignedShort();
        final String str = reader.readUtf8String();
        try {
            JSONArray array = new JSONArray(str);
            DataHelper dataHelper = client.getDataHelper();
            // Loops over the count from the packet rather than the array length; if the count is
            // larger, getJSONArray throws, the exception is caught and the remaining entries are
            // skipped.
            for (int i = 0; i < n; i++) {
                //"[[110,2,0,0]]"
                JSONArray data = array.getJSONArray(i);
                // For "[[110,2,0,0]]", friend 110 gets state 2 (in game), partition 0 and super
                // level 0.
                int fid = data.getInt(0);
                int state = data.getInt(1);
                int gamePartId = data.getInt(2);
                int superLevel = data.getInt(3);

                FriendInfo fi = dataHelper.getFriend(fid);
                fi.setState(state);
                fi.setGamePartId(gamePartId);
                fi.setSuperLevel(superLevel);

                DebugStackLogger.info("friend.toString()=" + fi.toString());
                fi.notifyUpdated();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
