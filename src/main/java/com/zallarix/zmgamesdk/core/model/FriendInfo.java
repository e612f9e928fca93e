/*
 * Extends Account with another user's presence state, game id, remark and relation data. The shown
 * name prefers the remark, then the nickname, then the id. Presence checks derive from state.
 * Friend membership asks the SDK's friend cache by numeric uid. delete and commit update the cache
 * or store and then notify the inherited Account listeners, so both need a live SDKCore instance.
 */
package com.zallarix.zmgamesdk.core.model;

import android.text.TextUtils;
import android.widget.TextView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;

/**
 * Another user as a friend, request or stranger. State: -1 unknown, 0 offline, 1 online, 2 in a
 * game (gameId is the game's part id).
 */
public class FriendInfo extends Account {
    private int state = -1;
    private int gameId = 0;
    private int superLevel = 0;
    private int errorCode = 0;
    private int errorType = -1;
    private String signature = "";
    private String remark = "";
    private String loginTime = "";
    private int relationType = -1;
    private int option = 0;
    private int achievement = 0;

    public FriendInfo(String hashKey) {
        super(hashKey);
    }

    public int getUid() {
        try {
            // The id is the key's part after '&': "0&123" gives 123. A non-numeric id, such as the
            // whole key "abc" when there is no '&', or a null id, gives -1.
            return Integer.parseInt(getId());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The remark the user gave the friend, else the nickname.
     */
    @Override
    public String getName() {
        // For example, remark "Bob" shows Bob; an empty remark falls back to the nickname, then to
        // the id.
        return TextUtils.isEmpty(remark) ? super.getName() : remark;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return state;
    }

    public boolean isOnline() {
        // State 1 (online) and 2 (in a game) both count as online; -1 (unknown) and 0 (offline) do
        // not.
        return state > 0;
    }

    public boolean isOffline() {
        return !isOnline();
    }

    public boolean isPlayingGame() {
        return state == 2;
    }

    public boolean isFriend() {
        // Looks up by numeric uid, so a non-numeric id asks about -1.
        return SDKCore.getInstance().getDataHelper().getFriendCache().isFriend(getUid());
    }

    public boolean isInvitable() {
        return isOnline();
    }

    public boolean isLinkEnabled() {
        return isFriend();
    }

    public void setGamePartId(int gameId) {
        this.gameId = gameId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setSuperLevel(int superLevel) {
        this.superLevel = superLevel;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setSignature(String signature) {
        this.signature = signature == null ? "" : signature;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? "" : remark;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime == null ? "" : loginTime;
    }

    /**
     * The last login time while offline, else the plain offline text.
     */
    public String getOfflineText() {
        if (!TextUtils.isEmpty(loginTime)) {
            return loginTime;
        }
        // Needs SDKCore's context to read the string resource.
        return SDKCore.getInstance().getContext().getString(R.string.sdk_friend_offline);
    }

    /**
     * 0 a friend, 1 a request, 2 a contact the server listed with the friends.
     */
    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void setAchievement(int achievement) {
        this.achievement = achievement;
    }

    /**
     * The friend was removed: it leaves the friend list.
     */
    public void delete() {
        // Removal goes by hash key, and the listeners are told afterwards.
        SDKCore.getInstance().getDataHelper().getFriendCache().removeFriend(getHashKey());
        notifyUpdated();
    }

    /**
     * Keeps the friend in the local store and tells the listeners.
     */
    public void commit() {
        // The save runs before notifyUpdated, so listeners see the stored state.
        SDKCore.getInstance().getPayHelper().getFriendCache().save(this);
        notifyUpdated();
    }

    public static void setStatusText(TextView textView, int state) {
        int text;
        // Only 1 and 2 have their own text; every other value, including -1 and 0, shows the
        // offline text.
        switch (state) {
            case 1:
                text = R.string.sdk_friend_online;
                break;
            case 2:
                text = R.string.sdk_friend_playing;
                break;
            default:
                text = R.string.sdk_friend_offline;
                break;
        }
        textView.setText(text);
    }

    @Override
    public String toString() {
        return "FriendInfo{" + getHashKey() + ", " + getName() + ", state " + state + ", game " + gameId + "}";
    }
}
