/*
 * Turns server room events into response objects and passes them on. Most events build a response,
 * mark it OK in dispatch and queue it on LobbyDispatcher. Incoming UDP data is first checked
 * against the room creator and then sent to UdpDispatcher instead. Update events carry a snapshot
 * of the cached room, and an invite may first require a purchase.
 */
package com.zallarix.zmgamesdk.lobby.callback;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.LobbySDK;
import com.zallarix.zmgamesdk.lobby.RoomCache;
import com.zallarix.zmgamesdk.lobby.UdpDispatcher;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyDismissResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyEnterResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyInviteResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyLeaveResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyUpdateResponse;
import com.zallarix.zmgamesdk.lobby.response.MemberStateChangeResponse;
import com.zallarix.zmgamesdk.lobby.response.UdpDataResponse;
import com.zallarix.zmgamesdk.pay.callback.IPayCallback;

/**
 * 服务器消息分发
 */
public class DefaultCallback {
    /**
     * markAsOK returns the response itself, so marking and queueing happen in one expression;
     * every queued event in this class goes through here.
     */
    private static void dispatch(BaseResponse resp) {
        LobbyDispatcher.getInstance().pushResponse(resp.markAsOK());
    }

    // 成员加入房间
    public static void onMemberEnterLobby(int roomId, int memberUid) {
        dispatch(new MemberStateChangeResponse(roomId, memberUid, MemberStateChangeResponse.STATE_ENTERED));
    }

    // 成员主动离开房间
    public static void onMemberLeaveLobby(int roomId, int memberUid) {
        dispatch(new MemberStateChangeResponse(roomId, memberUid, MemberStateChangeResponse.STATE_LEFT));
    }

    // 成员被踢出房间
    public static void onMemberKickedLobby(int roomId, int memberUid) {
        // 如果自己被踢出房间，收到LobbyLeaveResponse
        if(SDKCore.getInstance().getConfigStore().uid == memberUid) {
            // Only the local user's own kick produces a leave response, typed KICK so it can be
            // told apart from a voluntary EXIT; it is queued before the member-state change below.
            LobbyLeaveResponse resp = new LobbyLeaveResponse();
            resp.setKickedUid(memberUid);
            resp.setRoomId(roomId);
            resp.setLeaveType(LobbyLeaveResponse.KICK);
            dispatch(resp);
        }

        // 无论被踢的是谁，都发送MemberStateChangeResponse
        dispatch(new MemberStateChangeResponse(roomId, memberUid, MemberStateChangeResponse.STATE_KICKED));
    }

    // 主动退出房间
    public static void onLeaveLobby(int roomId) {
        // Leave type EXIT marks a voluntary leave; no kicked uid is set here.
        dispatch(new LobbyLeaveResponse().setRoomId(roomId).setLeaveType(LobbyLeaveResponse.EXIT));
    }

    // 房间被解散
    public static void onDismissLobby(int roomId) {
        dispatch(new LobbyDismissResponse(roomId));
    }

    // 进入房间
    public static void onEnterLobby(int roomId) {
        dispatch(new LobbyEnterResponse().setRoomId(roomId));
    }

    // 房间信息变化
    public static void onUpdateLobbyData(int roomId) {
        // copy() gives the response its own snapshot, so later changes to the cached room do not
        // alter what listeners receive.
        dispatch(new LobbyUpdateResponse(LobbyUpdateResponse.LOBBY_DATA, RoomCache.getOrCreateRoom(roomId).copy()));
    }

    // 成员信息发生变化
    public static void onUpdateLobbyMemberData(int roomId) {
        dispatch(new LobbyUpdateResponse(LobbyUpdateResponse.MEMBER_DATA, RoomCache.getOrCreateRoom(roomId).copy()));
    }

    // 收到邀请
    public static void onInviteLobby(final int inviteUid, final int roomId) {
        // When payment is required, the invite is queued only from onPaySuccess; if payment fails,
        // nothing is dispatched.
        if(SDKConfig.needPay) {
            ZMGameSDK.defaultSDK().showPay(SDKConfig.buyProduct, new IPayCallback() {
                @Override
                public void onPaySuccess() {
                    dispatch(new LobbyInviteResponse(inviteUid, roomId));
                }

                @Override
                public void onPayFailed() {

                }
            });
        } else {
            dispatch(new LobbyInviteResponse(inviteUid, roomId));
        }
    }

    // 收到UDP数据包
    public static void onReceiveData(int senderUid, int serverTime, int packetTime, byte[] data, int crc) {
        // A packet passes only if the local user is the room creator or the sender is. Example:
        // creator 10, local 20: a packet from sender 10 passes, and one from sender 30 is logged
        // and dropped. If the local user is 10, every sender passes.
        int creatorUid = LobbySDK.getDefault().getInLobby().getCreatorUid();
        if(creatorUid != SDKCore.getInstance().getConfigStore().uid && senderUid != creatorUid) {
            Logger.debug("Protocol, udpData[0x3], response, sender: " + senderUid + " is not the creator of room ?!!");
            return;
        }

        UdpDataResponse resp = new UdpDataResponse(senderUid, serverTime, packetTime, data, crc);
        // Unlike the other events, UDP data skips the LobbyDispatcher queue and goes straight to
        // UdpDispatcher.
        resp.markAsOK();
        UdpDispatcher.getInstance().onUdpData(resp);
    }
}
