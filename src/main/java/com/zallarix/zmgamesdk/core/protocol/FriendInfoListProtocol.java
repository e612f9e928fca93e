/*
 * Requests friend details for a given type and applies each returned record to the matching cached
 * friend. sendRequest sets type on the handler registered under 640 and sends it. Only response
 * subId 0x02 is handled; it carries a count followed by that many JSON array strings. Each record
 * that belongs to a current friend updates the FriendInfo, the friend cache and the pay helper's
 * friend cache, and is then committed.
 */
package com.zallarix.zmgamesdk.core.protocol;

import org.json.JSONArray;
import org.json.JSONException;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.data.DataHelper;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

/**
 * 查看好友详细信息
 */
public class FriendInfoListProtocol extends ProtocolHandler {
    /**
     * Request type, written as an int; it keeps its last set value between sends.
     */
    private int type = 0;

    public FriendInfoListProtocol(SDKCore core) {
        super(640, core);
    }

    public static void sendRequest(SDKCore core, int type) {
        final FriendInfoListProtocol handler = (FriendInfoListProtocol) core.getDataStore().getProtocol(640);
        handler.type = type;
        handler.send();
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        writer.writeInt(type);

        return true;
    }

    @Override
    public void onResponse(PacketReader reader) {
        DataHelper dataHelper = client.getDataHelper();
        /*0x0280 好友列表详细信息*/
        final int subId = reader.readByte();

        switch (subId) {
            case 0x02:
                int n = reader.readUnsignedShort();/*单次好友信息数*/
                for (int i = 0; i < n; i++) {
                    // Read before the try so the packet position advances even if the JSON is
                    // malformed; a bad record is logged and skipped, and the loop moves on to the
                    // next one.
                    final String infoStr = reader.readUtf8String();
                    try {
                        JSONArray info = new JSONArray(infoStr);
                        // Layout by index is uid, name, head icon, signature, remark, login time;
                        // for example [7,"a",3,"s","n","t"] gives uid 7 and icon 3.
                        int uid = info.getInt(0);
                        String name = info.getString(1);
                        int headIcon = info.getInt(2);
                        String sign = info.getString(3);
                        String note = info.getString(4);
                        String loginTime = info.getString(5);
                        // Records for users not in the friend cache are dropped without touching
                        // their FriendInfo.
                        if (!dataHelper.getFriendCache().isFriend(uid)) {
                            Logger.info("NsFriendDetails 0x280 no friend = " + uid);
                            continue;
                        }
                        FriendInfo fi = dataHelper.getFriend(uid);
                        fi.setNickname(name);
                        fi.setIconId(headIcon);
                        fi.setIconFile(headIcon, sign);
                        fi.setLoginTime(loginTime);
                        fi.setRemark(note);
                        fi.setLoaded(true);
                        dataHelper.getFriendCache().update(fi);

                        client.getPayHelper().getFriendCache().refresh(client.getDataHelper(), String.valueOf(uid));
                        fi.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            default:
                break;
        }
    }
}
