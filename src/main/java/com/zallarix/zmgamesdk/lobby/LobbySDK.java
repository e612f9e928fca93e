/*
 * Public facade over the lobby layer. Each request method wraps its arguments in a task object and
 * passes it to LobbyDispatcher.sendRequest, discarding the returned boolean. Results therefore
 * come back only as BaseResponse objects, delivered to registered response callbacks or pulled
 * with popResponse. Current-lobby and user queries read state directly, and UDP sending and its
 * callback go to UdpDispatcher instead of the lobby dispatcher.
 */
package com.zallarix.zmgamesdk.lobby;

import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.lobby.callback.IResponseCallback;
import com.zallarix.zmgamesdk.lobby.object.CreateRoomSetting;
import com.zallarix.zmgamesdk.lobby.object.EnterRoomSetting;
import com.zallarix.zmgamesdk.lobby.object.LobbyData;
import com.zallarix.zmgamesdk.lobby.object.LobbySort;
import com.zallarix.zmgamesdk.lobby.object.LobbyUser;
import com.zallarix.zmgamesdk.lobby.object.SearchRoomSetting;
import com.zallarix.zmgamesdk.lobby.object.UpdateRoomSetting;
import com.zallarix.zmgamesdk.lobby.request.CreateRoomTask;
import com.zallarix.zmgamesdk.lobby.request.EnterRoomTask;
import com.zallarix.zmgamesdk.lobby.request.FriendTask;
import com.zallarix.zmgamesdk.lobby.request.KickRoomTask;
import com.zallarix.zmgamesdk.lobby.request.LeaveRoomTask;
import com.zallarix.zmgamesdk.lobby.request.NotifyTask;
import com.zallarix.zmgamesdk.lobby.request.RefreshRoomTask;
import com.zallarix.zmgamesdk.lobby.request.RoomListTask;
import com.zallarix.zmgamesdk.lobby.request.RoomSortTask;
import com.zallarix.zmgamesdk.lobby.request.UpdateRoomRequest;
import com.zallarix.zmgamesdk.lobby.request.UpdateRoomTask;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;

import java.util.List;

/**
 * @module 提供联盟对外的功能
 */
public class LobbySDK {

    private static LobbySDK instance = null;

    /**
     * synchronized so that concurrent first calls share one instance.
     */
    public static synchronized LobbySDK getDefault() {
        if (instance == null) {
            instance = new LobbySDK();
        }
        return instance;
    }

    public void registerResponseCallback(IResponseCallback callback) {
        LobbyDispatcher.getInstance().addResponseCallback(callback);
    }

    public void unregisterResponseCallback(IResponseCallback callback) {
        LobbyDispatcher.getInstance().removeResponseCallback(callback);

    }

    /**
     * Callbacks still receive every response. This returns a response only if it is polled before
     * the dispatcher's posted delivery finishes; once the queue is empty it returns null.
     */
    public BaseResponse popResponse() {
        return LobbyDispatcher.getInstance().popResponse();
    }

    /**
     * 请求房间列表
     */
    public void requestLobbyList(int num, SearchRoomSetting setting) {
        Logger.info("LobbySDK, requestLobbyList.");
        // The result of sendRequest is dropped here and in every request method below, so a
        // request that fails to execute gives the caller no signal.
        LobbyDispatcher.getInstance().sendRequest(new RoomListTask(num, setting));
    }

    /**
     * 房间排序
     */
    public void sortLobbyList(List<LobbyData> lobbys, LobbySort sort) {
        LobbyDispatcher.getInstance().sendRequest(new RoomSortTask(lobbys, sort));
    }

    /**
     * 获取当前主机用户所在联盟
     */
    public LobbyData getInLobby() {
        // Returns null when not in a lobby (an id of 0 or below); otherwise it returns a new
        // LobbyData built from the id alone, created fresh on each call.
        int roomId = LobbyDispatcher.getInstance().getLobbyId();
        return roomId <= 0 ? null : new LobbyData(roomId);
    }

    public void getLobbyFriend(int uid) {
        LobbyDispatcher.getInstance().sendRequest(new FriendTask(uid));
    }

    /**
     * 获取当前主机用户对象
     */
    public LobbyUser getUser() {
        // Returns the shared LobbyUser instance rather than a copy made here.
        return LobbyUser.getInstance();
    }

    /**
     * 创建联盟
     */
    public void createLobby(CreateRoomSetting setting) {
        Logger.info("LobbySDK, createLobby.");
        LobbyDispatcher.getInstance().sendRequest(new CreateRoomTask(setting));
    }

    /**
     * 进入联盟
     */
    public void enterLobby(EnterRoomSetting setting) {
        Logger.info("LobbySDK, enterLobby.");
        LobbyDispatcher.getInstance().sendRequest(new EnterRoomTask(setting));
    }

    /**
     * 离开联盟
     */
    public void exitLobby(int roomId) {
        Logger.info("LobbySDK, exitLobby.");
        LobbyDispatcher.getInstance().sendRequest(new LeaveRoomTask(roomId));
    }

    /**
     * 将玩家从房间里踢出
     */
    public void kickLobbyUser(int roomId, int kickUid) {
        LobbyDispatcher.getInstance().sendRequest(new KickRoomTask(roomId, kickUid));
    }

    /**
     * 邀请玩家到房间
     */
    public void inviteUserToLobby(int roomId, int toUid, String setting) {
        // Single-target form: NotifyTask receives the target uid. inviteAllUserToLobby uses the
        // constructor without a uid.
        LobbyDispatcher.getInstance().sendRequest(new NotifyTask(roomId, toUid, setting));
    }

    /**
     * 全员推送
     */
    public void inviteAllUserToLobby(int roomId, String setting) {
        LobbyDispatcher.getInstance().sendRequest(new NotifyTask(roomId, setting));
    }

    /**
     * 修改房间基本资料
     */
    public void updateLobbyBaseData(UpdateRoomSetting setting) {
        LobbyDispatcher.getInstance().sendRequest(new UpdateRoomTask(setting));
    }

    /**
     * 更新房间游戏状态(游戏数据)
     */
    public void updateLobbyGameData(UpdateRoomSetting setting) {
        LobbyDispatcher.getInstance().sendRequest(new RefreshRoomTask(setting));
    }

    /**
     * 刷新房间成员资料
     */
    public void updateLobbyMemberData(UpdateRoomSetting setting) {
        LobbyDispatcher.getInstance().sendRequest(new UpdateRoomRequest(setting));
    }

    public void setUdpResponseCallback(IResponseCallback callback) {
        // UDP responses go to this single callback, kept apart from the lobby response callbacks.
        UdpDispatcher.getInstance().setResponseCallback(callback);
    }

    /**
     * UDP数据发送
     *
     * @return true if ok.
     */
    public boolean sendData(int roomId, int uid, byte[] data) {
        // Unlike the lobby requests, this passes UdpDispatcher's boolean result back to the
        // caller.
        return UdpDispatcher.getInstance().sendUdpData(roomId, uid, data);
    }
}
