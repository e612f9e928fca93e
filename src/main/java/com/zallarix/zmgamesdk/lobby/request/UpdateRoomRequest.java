/*
 * TCP task that sends an UpdateRoomSetting through RoomUpdateMemberProtocol.updateMemberInfo,
 * gated on the client being in a room.
 */
package com.zallarix.zmgamesdk.lobby.request;

import com.zallarix.zmgamesdk.core.lobby.protocol.RoomUpdateMemberProtocol;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.object.UpdateRoomSetting;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.lobby.response.NoResponse;

/**
 * 更新成员信息
 */
public class UpdateRoomRequest extends TcpTask {
    private UpdateRoomSetting roomSetting = null;

    public UpdateRoomRequest(UpdateRoomSetting setting) {
        roomSetting = setting;
    }

    @Override
    public boolean canRun() {
        // The base task's checks come first and the in-room check adds to them, so outside a room
        // canRun reports false.
        if(!super.canRun()) {
            return false;
        }

        // 在房间内
        if(!LobbyDispatcher.getInstance().isInLobby()) {
            return false;
        }

        return true;
    }

    @Override
    public void doRun() {
        RoomUpdateMemberProtocol.updateMemberInfo(roomSetting);
    }

    @Override
    public BaseResponse createResponse() {
        // Produces a NoResponse rather than a typed response carrying room data.
        return buildResponse();
    }

    public NoResponse buildResponse() {
        return new NoResponse();
    }
}
