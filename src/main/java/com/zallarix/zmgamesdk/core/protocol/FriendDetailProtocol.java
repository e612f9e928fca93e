/*
 * Fetches one friend's profile by id and folds it into the cached FriendInfo. requestDetail stores
 * the id on the single handler registered under 1184 and sends it, and writeRequest then
 * serializes that id. onResponse reads a fixed-layout record, copies nickname, remark, icon,
 * signature, state and super level into the friend, marks it loaded and notifies listeners.
 */
package com.zallarix.zmgamesdk.core.protocol;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

public class FriendDetailProtocol extends ProtocolHandler {

    public FriendDetailProtocol(SDKCore core) {
        super(1184, core);
    }

    public int friendId;

    /**
     * Sets friendId on the shared handler before send, because writeRequest reads the field rather
     * than taking a parameter.
     */
    public static void requestDetail(int fid) {
        final FriendDetailProtocol handler = (FriendDetailProtocol) SDKCore.getInstance().getDataStore().getProtocol
                (1184);
        handler.friendId = fid;

        ToggleLogger.info("NsFriendDetail, send, fid: " + fid);
        handler.send();
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {

        writer.writeInt(friendId);
        ToggleLogger.info("");
        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {

        // Fields are read strictly in order, so every unused value must still be consumed;
        // dropping or reordering any read shifts every field after it.
        final int fid = reader.readInt();
        reader.readUtf8String();
        reader.readUtf8String();
        String nick = reader.readUtf8String();
        String note = reader.readUtf8String();
        reader.readUtf8String();
        int headId = reader.readUnsignedShort();
        // The signature is read as GBK while the other strings here are UTF-8.
        String sign = reader.readGbkString();
        reader.readByte();
        reader.readInt();
        reader.readByte();
        reader.readByte();
        reader.readByte();
        reader.readByte();
        reader.readInt();
        reader.readByte();
        reader.readInt();
        final byte state = reader.readByte();//在线状态
        final int superLevel = reader.readUnsignedShort();
        reader.readUtf8String();
        reader.readUtf8String();
        reader.readInt();
        reader.readInt();

        FriendInfo fi = client.getDataHelper().getFriend(fid);
        fi.setNickname(nick);
        fi.setIconId(headId);
        fi.setSignature(sign);
        fi.setState(state);
        fi.setSuperLevel(superLevel);
        fi.setRemark(note);
        fi.setLoaded(true); // 从服务获取到信息,标记
        ToggleLogger.info("NsFriendDetail, response, fid: " + fid + ", " + nick
                + ", defH: " + fi.getDefaultHead() + ", selfH: " + fi.getSelfHead());
        fi.notifyUpdated();
    }
}
