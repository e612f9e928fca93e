/*
 * Assembles the friend and friend-request lists from a multi-packet server stream and publishes
 * them to the friend cache; the handler sends nothing itself. Each response starts with a type
 * byte. Type 0x01 with sub 0x01 resets the two staging lists, 0x02 and 0x0b append friends, 0x0a
 * appends pending requests, and 0x64 hands both lists to the cache and clears them. The server's
 * batches must therefore arrive between a reset and a 0x64.
 */
package com.zallarix.zmgamesdk.core.protocol;

import java.util.ArrayList;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.data.DataHelper;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;

/**
 * <p/>
 * 好友列表&请求数据
 */
public class FriendListProtocol extends ProtocolHandler {

    public FriendListProtocol(SDKCore core) {
        super(625, core);
        friends = new ArrayList<FriendInfo>();
        requests = new ArrayList<FriendInfo>();
    }

    @Override
    public boolean writeRequest(PacketWriter writer) {
        return false;
    }

    /**
     * Staging buffers shared across calls to onResponse; they hold entries only between a reset
     * and the closing 0x64 packet.
     */
    private ArrayList<FriendInfo> friends = null;
    private ArrayList<FriendInfo> requests = null;

    @Override
    public void onResponse(PacketReader reader) {

        DataHelper dataHelper = SDKCore.getInstance().getDataHelper();
        /*0x0271 返回好友表信息*/
        final byte mainType = reader.readByte();
        switch (mainType) {
            case 0x01: {
                int subType = reader.readByte();
                switch (subType) {
                    case 0x01: {
                        friends.clear();
                        requests.clear();
                    }
                    break;
                    default:
                        break;
                }
            }
            break;
            case 0x02: {

                int num = reader.readUnsignedShort();
                for (int i = 0; i < num; i++) {
                    // Entries of this type are plain friends with relation type 0.
                    FriendInfo fi = dataHelper.getFriend(reader.readIntAsString());
                    fi.setRelationType(0);
                    friends.add(fi);
                }
            }
            break;
            case 0x64: {

                reader.readInt();
                // Publishes the accumulated lists; they are cleared right after, so the next round
                // of batches starts empty.
                dataHelper.getFriendCache().setFriends(friends);
                dataHelper.getFriendCache().setRequests(requests);
                friends.clear();
                requests.clear();
            }
            break;
            case 0x0a: {
                int num = reader.readUnsignedShort();
                for (int i = 0; i < num; i++) {
                    String uid = reader.readIntAsString();
                    int num2 = reader.readUnsignedShort();
                    String sLogin = reader.readUtf8String();
                    FriendInfo fi = dataHelper.getFriend(uid);
                    fi.setLoginTime(sLogin);
                    // Only a flag of 1 marks a pending request; other values update the login time
                    // but add nothing.
                    if (num2 == 0x01) {
                        fi.setRelationType(1);
                        requests.add(fi);
                    }
                }

            }
            break;
            case 0x0b: {
                int num = reader.readUnsignedShort();
                for (int i = 0; i < num; i++) {
                    String uid = reader.readIntAsString();
                    int num2 = reader.readUnsignedShort();
                    FriendInfo fi = dataHelper.getFriend(uid);
                    // Relation type 2 is set on every listed user, but only those flagged 2 join
                    // the friend list.
                    fi.setRelationType(2);
                    if (num2 == 2) {
                        friends.add(fi);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

}
