/*
 * Connects native game code to a lobby SDK. Native code calls the start, update and send methods,
 * which build setting objects and issue requests that complete asynchronously. The SDK then calls
 * onResponse, which passes each result to a ZmgameOnlineNative entry point along with the stored
 * native instance handle. m_lobbyId is the only lobby state kept here: it is set by create and
 * enter responses, and cleared by dismiss and leave responses or by startLeaveGame. The native
 * payload is stored as lobby game data under "data". Player names are written under "name" so that
 * getGameInfo and the search results can read them back.
 */
package com.selrarix.online;

import android.util.Log;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.friend.callback.IRequestAddFriendCallback;
import com.zallarix.zmgamesdk.lobby.LobbySDK;
import com.zallarix.zmgamesdk.lobby.callback.IResponseCallback;
import com.zallarix.zmgamesdk.lobby.object.CreateRoomSetting;
import com.zallarix.zmgamesdk.lobby.object.EnterRoomSetting;
import com.zallarix.zmgamesdk.lobby.object.LobbyData;
import com.zallarix.zmgamesdk.lobby.object.SearchRoomSetting;
import com.zallarix.zmgamesdk.lobby.object.UpdateRoomSetting;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyCreateResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyEnterResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyInviteResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyListResponse;
import com.zallarix.zmgamesdk.lobby.response.ResponseType;
import com.zallarix.zmgamesdk.lobby.response.UdpDataResponse;
import com.selrarix.gameframework.GameActivity;

import java.util.List;

public class ZmgameOnline implements IResponseCallback {

    private GameActivity m_activity;
    private LobbySDK m_lobbySdk;

    /**
     * Zero means no known lobby. startLeaveGame is the only method that reads this value;
     * getGameInfo and the update methods ask the SDK for the current lobby instead.
     */
    private int m_lobbyId;
    /**
     * Opaque handle that is passed back unchanged as the first argument of every
     * ZmgameOnlineNative callback.
     */
    private long m_nativeInstance;

    /**
     * Registers this object for both lobby responses and UDP responses, so every callback ends up
     * in onResponse.
     */
    ZmgameOnline(GameActivity activity, long nativeInstance) {
        m_activity = activity;
        m_nativeInstance = nativeInstance;

        ZMGameSDK sdk = ZMGameSDK.defaultSDK();
        m_lobbySdk = sdk.getLobbySDK();
        m_lobbyId = 0;

        // Observe the lobby SDK for responses
        m_lobbySdk.registerResponseCallback(this);
        m_lobbySdk.setUdpResponseCallback(this);
    }

    /*
         Invoked by native.

         Starts searching for games.
         Asynchronously dispatches callbacks to 'ZmgameOnlineNative.onSearchResult()'.
     */
    @SuppressWarnings({"unused"})
    public void startSearch(String name, boolean onlyFriendGames, boolean onlyNoPasswordGames) {
        SearchRoomSetting settings = new SearchRoomSetting();
        // An empty name means no name filter. The name must not be null, because isEmpty is called
        // on it directly.
        if (!name.isEmpty()) {
            settings.setRoomName(name);
        }
        // Each filter is set only when its flag is true; a false flag leaves the SDK's default
        // search setting in place.
        if (onlyFriendGames) {
            settings.setOnlyFriend(true);
        }
        if (onlyNoPasswordGames) {
            settings.setNeedPassword(false);
        }

        // The result arrives later as a LIST response, which onResponse converts through
        // getSearchResults.
        m_lobbySdk.requestLobbyList(128, settings);
    }

    /*
        Invoked by native.

        Tells the SDK to create a new game lobby.
        Asynchronously dispatched callbacks to 'ZmgameOnlineNative.onCreateGameResult()'.
     */
    @SuppressWarnings({"unused"})
    public void startCreateGame(String name, int visibility, String gameData) {
        CreateRoomSetting roomSettings = new CreateRoomSetting();
        roomSettings.setRoomName(name);
        // Visibility codes are 0 for public, 1 for friends only and 2 for invited only. Any other
        // value sets no room type, so the SDK default applies.
        switch(visibility) {
            case 0: roomSettings.setRoomTypePublic(); break;
            case 1: roomSettings.setRoomTypeFriendOnly(); break;
            case 2: roomSettings.setRoomTypeInvitedOnly(); break;
        }
        roomSettings.putGameData("data", gameData);
        // The host name is stored twice: as room game data, which search results read as hostName,
        // and as member data, which getGameInfo reads as a player name.
        roomSettings.putGameData("name", getPlayerName());
        roomSettings.putMemberGameData("name", getPlayerName());
        // m_lobbyId is not set here; it is set when the CREATE response arrives.
        m_lobbySdk.createLobby(roomSettings);
    }

    /*
            Invoked by native.

            Tells the SDK to join a game lobby.
            Asynchronously dispatches callbacks to 'ZmgameOnlineNative.onJoinGameResult()'.
        */
    @SuppressWarnings({"unused"})
    public void startJoinGame(int lobbyId) {
        EnterRoomSetting roomSettings = new EnterRoomSetting();
        roomSettings.setRoomId(lobbyId);
        // The joining player's name is stored as member data so that getGameInfo can list it next
        // to their uid.
        roomSettings.putMemberGameData("name", getPlayerName());
        m_lobbySdk.enterLobby(roomSettings);
    }

    /*
            Invoked by native.

            Tells the SDK to leave the game lobby we are currently in.
            Asynchronously dispatches callbacks to 'ZmgameOnlineNative.onLeaveGameResult()'.
         */
    @SuppressWarnings({"unused"})
    public void startLeaveGame() {
        // If no create or enter response has set an id, or the lobby was already left, only a
        // warning is logged and native receives no leave callback. The id is cleared immediately,
        // so a second call does not exit again.
        if (m_lobbyId != 0) {
            m_lobbySdk.exitLobby(m_lobbyId);
            m_lobbyId = 0;
        } else {
            Log.w("keen", "[online] startLeaveGame: no lobby id to leave");
        }
    }

    /*
            Invoked by native.

            Returns the player ID of the current player.
     */
    @SuppressWarnings({"unused"})
    public int getPlayerId() {
        return m_lobbySdk.getUser().getUid();
    }

    /*
            Invoked by native.

            Returns the player name (displayname) of the current player.
     */
    @SuppressWarnings({"unused"})
    public String getPlayerName() {
        return m_lobbySdk.getUser().getName();
    }

    /*
            Invoked by native.

            Returns 'null' if not currently in a game.
            Otherwise returns an up-to-date snapshot of the game info.

     */
    @SuppressWarnings({"unused"})
    public ZmgameOnlineGameInfo getGameInfo() {
        // The lobby is read from the SDK on every call, so each returned object is a fresh
        // snapshot rather than cached state.
        LobbyData lobby = m_lobbySdk.getInLobby();
        if (lobby == null) return null;

        List<Integer> members = lobby.getMemberList();
        ZmgameOnlineGameInfo info = new ZmgameOnlineGameInfo();
        info.lobbyId = lobby.getRoomId();
        info.creatorPlayerId = lobby.getCreatorUid();
        info.slotCount = lobby.getMaxNum();
        // The count takes the larger of the member list size and the reported member number. For
        // example, a list of 2 with a reported number of 3 gives 3, while playerIds and
        // playerNames still hold only 2 entries.
        info.playerCount = Math.max(members.size(), lobby.getMemberNum());
        info.gameData = lobby.getGameData("data");
        info.playerIds = new int[members.size()];
        info.playerNames = new String[members.size()];
        int i = 0;
        for (Integer uid : members) {
            info.playerIds[i] = uid;
            // This reads the "name" member data written by startCreateGame or startJoinGame,
            // keeping the names array in the same order as playerIds.
            info.playerNames[i] = lobby.getMemberData(uid, "name");
            ++i;
        }
        return info;
    }

    /*
           Invoked by native.

           Changes the game data of the current game.
     */
    @SuppressWarnings({"unused"})
    public void updateGameData(String gameData) {
        // This must be called only while in a lobby, because the room id is read from getInLobby()
        // without a null check.
        UpdateRoomSetting roomSettings = new UpdateRoomSetting(m_lobbySdk.getInLobby().getRoomId());
        roomSettings.putGameData("data", gameData);
        m_lobbySdk.updateLobbyGameData(roomSettings);
    }

    /*
           Invoked by native.

           Changes the visibility of the current game.
     */
    @SuppressWarnings({"unused"})
    public void updateVisibility(int visibility) {
        UpdateRoomSetting roomSettings = new UpdateRoomSetting(m_lobbySdk.getInLobby().getRoomId());
        // The same visibility codes as startCreateGame apply; an unknown code leaves the room type
        // unset in the update.
        switch(visibility) {
            case 0: roomSettings.setRoomTypePublic(); break;
            case 1: roomSettings.setRoomTypeFriendOnly(); break;
            case 2: roomSettings.setRoomTypeInvitedOnly(); break;
        }
        m_lobbySdk.updateLobbyBaseData(roomSettings);
    }

    /*
        Invoked by native.

        Sends data to the given player in the current game.
        Returns false if send failed.
     */
    @SuppressWarnings({"unused"})
    public boolean sendData(int toPlayerId, byte[] data) {
        // The SDK's boolean result is returned unchanged.
        return m_lobbySdk.sendData(0, toPlayerId, data);
    }

    /**
     * Posts the SDK's friend-invite screen to the activity's UI thread, so the calling thread only
     * queues the work.
     */
    @SuppressWarnings({"unused"})
    public void showInviteUi() {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZMGameSDK sdk = ZMGameSDK.defaultSDK();
                sdk.inviteFriendJoinRoom();
            }
        });
    }

    /**
     * Answers directly from the SDK's friend check, with no asynchronous callback.
     */
    @SuppressWarnings({"unused"})
    public boolean isFriend(int playerId) {
        ZMGameSDK sdk = ZMGameSDK.defaultSDK();
        return sdk.isFriend(playerId);
    }

    /**
     * The outcome is only logged: native code is not notified, and the failure code is ignored.
     */
    @SuppressWarnings({"unused"})
    public void addFriend(int playerId) {
        ZMGameSDK sdk = ZMGameSDK.defaultSDK();
        sdk.requestAddFriend(playerId, new IRequestAddFriendCallback() {
            @Override
            public void onSuccess() {
                Log.i("keen", "success to send the request of adding friend.");
            }

            @Override
            public void onFail(int i) {
                Log.e("keen", "fail to send the request of adding friend.");
            }
        });
    }

    /**
     * Logs any failed response, then dispatches by type. Types not listed in the switch are
     * ignored, and true is returned for every response.
     */
    @Override
    public boolean onResponse(BaseResponse baseResponse) {
        boolean success = baseResponse.getRetCode() == BaseResponse.OK;
        if (!success) {
            Log.e("keen",
                    "[online] Received failed response from type " +
                            baseResponse.getType() +
                            ". Error: " +
                            baseResponse.getDescription());
        }
        switch (baseResponse.getType()) {
            case ResponseType.CREATE: {
                // START: Create game result
                LobbyCreateResponse response = (LobbyCreateResponse) baseResponse;
                // The id is stored before native is notified, so a startLeaveGame call made from
                // the callback already has a lobby to exit.
                m_lobbyId = response.getRoom().getRoomId();
                ZmgameOnlineNative.onCreateGameResult(m_nativeInstance, success);
                break;
            }
            // The lobby was closed, so the id is cleared in the same way as for a leave.
            case ResponseType.DISMISS: {
                // START: Close game result
                m_lobbyId = 0;
                ZmgameOnlineNative.onGameClosedResult(m_nativeInstance);
                break;
            }
            case ResponseType.ENTER: {
                // START: Enter game result
                LobbyEnterResponse response = (LobbyEnterResponse) baseResponse;
                m_lobbyId = response.getRoom().getRoomId();
                ZmgameOnlineNative.onJoinGameResult(m_nativeInstance, success);
                break;
            }
            // Invites are forwarded whatever the success flag; native decides whether to follow
            // with startJoinGame using the given lobby id.
            case ResponseType.INVITE: {
                // START: Invite to game notification
                LobbyInviteResponse response = (LobbyInviteResponse) baseResponse;
                int lobbyId = response.getRoomId();
                int inviterId = response.getInviteUid();
                ZmgameOnlineNative.onInviteReceived(m_nativeInstance, lobbyId, inviterId);
                break;
            }
            case ResponseType.LEAVE: {
                // START: Leave game result
                m_lobbyId = 0;
                ZmgameOnlineNative.onLeaveGameResult(m_nativeInstance);
                break;
            }
            case ResponseType.LIST: {
                // START: Search result
                if (!success) {
                    ZmgameOnlineNative.onSearchResult(m_nativeInstance, null);
                    break;
                }
                LobbyListResponse response = (LobbyListResponse) baseResponse;
                ZmgameOnlineNative.onSearchResult(m_nativeInstance, getSearchResults(response));
                break;
            }
            case ResponseType.UDP_DATA: // Received data from another player
                // Failed data responses are dropped after the log line above, so native never sees
                // them.
                if (success) {
                    UdpDataResponse response = (UdpDataResponse) baseResponse;
                    ZmgameOnlineNative.onDataReceived(m_nativeInstance, response.getSenderUid(), response.getData());
                }
                break;
        }
        return true;
    }

    /**
     * Builds one result per lobby, in the SDK's list order. The host name comes from the "name"
     * game data written by startCreateGame, and the friend check is made once for each lobby's
     * creator.
     */
    private ZmgameOnlineSearchResult[] getSearchResults(LobbyListResponse response) {
        List<LobbyData> lobbies = response.getRoomList();
        ZmgameOnlineSearchResult[] results = new ZmgameOnlineSearchResult[lobbies.size()];
        int i = 0;
        for (LobbyData lobby : lobbies) {
            ZmgameOnlineSearchResult result = new ZmgameOnlineSearchResult();
            result.lobbyName = lobby.getRoomName();
            result.lobbyId = lobby.getRoomId();
            result.creatorPlayerId = lobby.getCreatorUid();
            result.slotCount = lobby.getMaxNum();
            result.playerCount = lobby.getMemberNum();
            result.gameData = lobby.getGameData("data");
            result.hostName = lobby.getGameData("name");
            result.isHostFriend = ZMGameSDK.defaultSDK().isFriend(lobby.getCreatorUid());
            results[i] = result;
            ++i;
        }
        return results;
    }
}
