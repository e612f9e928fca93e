/*
 * Keeps a local view of lobby state built from responses. As an IResponseCallback it updates its
 * room map and current room from each response, then forwards the response to its own callback
 * when one is set. Room lists fill the map by room id. Successful create and enter responses set
 * the current room, and matching leave, kick and left responses clear it.
 */
package com.zallarix.zmgamesdk.lobby;

import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.misc.CollectionUtils;
import com.zallarix.zmgamesdk.lobby.callback.IResponseCallback;
import com.zallarix.zmgamesdk.lobby.object.CreateRoomSetting;
import com.zallarix.zmgamesdk.lobby.object.EnterRoomSetting;
import com.zallarix.zmgamesdk.lobby.object.LobbyData;
import com.zallarix.zmgamesdk.lobby.object.LobbyUser;
import com.zallarix.zmgamesdk.lobby.object.UpdateRoomSetting;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyCreateResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyEnterResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyLeaveResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyListResponse;
import com.zallarix.zmgamesdk.lobby.response.MemberStateChangeResponse;

import java.util.List;

/**
 * @module 联盟状态缓存
 */
public class LobbyStateCache implements IResponseCallback {

    private IResponseCallback callback = null;
    /**
     * Maps room id to LobbyData. A non-empty list adds or overwrites entries but keeps rooms it
     * does not mention, while an empty list clears the whole map.
     */
    private HashList<Integer, LobbyData> roomCache = new HashList<Integer, LobbyData>();
    /**
     * Set only by create or enter responses whose code is OK, and cleared by leave, kick or left
     * responses.
     */
    private LobbyData currentRoom = null;
    private CreateRoomSetting createSetting = new CreateRoomSetting();
    private EnterRoomSetting enterSetting = new EnterRoomSetting();
    private UpdateRoomSetting baseUpdate = null;
    private UpdateRoomSetting gameUpdate = null;
    private UpdateRoomSetting memberUpdate = null;

    @Override
    public boolean onResponse(BaseResponse response) {
        // State is updated before forwarding, so the forwarded callback sees the cache already
        // changed. Always returns true.
        updateRoomState(response);
        forwardResponse(response);
        return true;
    }

    private void updateRoomList(List<LobbyData> list) {
        if (CollectionUtils.isEmpty(list)) {
            roomCache.clear();
        } else {
            for (LobbyData room : list) {
                roomCache.put(room.getRoomId(), room);
            }
        }
    }

    private void updateRoomState(BaseResponse response) {
        if (response instanceof LobbyListResponse) {
            LobbyListResponse res = (LobbyListResponse) response;
            updateRoomList(res.getRoomList());
        } else if (response instanceof LobbyCreateResponse) {
            if (response.getRetCode() == BaseResponse.OK) {
                LobbyCreateResponse res = (LobbyCreateResponse) response;
                currentRoom = res.getRoom();
            }
        } else if (response instanceof LobbyEnterResponse) {
            if (response.getRetCode() == BaseResponse.OK) {
                LobbyEnterResponse res = (LobbyEnterResponse) response;
                currentRoom = res.getRoom();
            }
        } else if (response instanceof LobbyLeaveResponse) {
            if (response.getRetCode() == BaseResponse.OK) {
                LobbyLeaveResponse res = (LobbyLeaveResponse) response;
                // Cleared only when the response names the room currently held and its leave type
                // is EXIT; other leave types keep the room.
                if (currentRoom != null && currentRoom.getRoomId() == res.getRoomId() &&
                    res.getLeaveType() == LobbyLeaveResponse.EXIT) {
                    currentRoom = null;
                }
            }
        } else if (response instanceof MemberStateChangeResponse) {
            // A new LobbyUser supplies the uid compared with the kick target. A kick clears the
            // room only when that uid equals the target, whereas a left state clears it whichever
            // member left. Neither branch checks the return code.
            LobbyUser user = new LobbyUser();
            MemberStateChangeResponse res = (MemberStateChangeResponse) response;
            if (res.getChangedState() == MemberStateChangeResponse.STATE_KICKED && user.getUid() == res.getTargetUid()) {
                /*==========清理当前联盟缓存==========*/
                currentRoom = null;
            } else if (res.getChangedState() == MemberStateChangeResponse.STATE_LEFT) {
                /*==========清理当前联盟缓存==========*/
                currentRoom = null;
            }
        }
    }

    private void forwardResponse(BaseResponse response) {
        // Read into a local once, so the null check and the call use the same reference.
        IResponseCallback callback = this.callback;
        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
