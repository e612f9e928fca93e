package com.zallarix.zmgamesdk.core.data;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.List;

public class GameSession {

    public int sessionId = -1;
    public int timestamp = Integer.MIN_VALUE;
    public String token = null;

    public String pendingKey = null;
    public int state = -1;
    public int retryCount = -1;
    public String pendingUrl = null;
    public int counter = -1;
    public String roomId = null;

    public String resultText = null;
    private boolean hasAge;
    public List<String> pendingList;
    public List<String> otherList;

    public String ticketId = null;
    public String nonce = null;

    public String gameUid = null;
    public String gameName = null;
    public int level = -1;
    public String extra = null;

    private boolean active = false;
    private int kind = -1;
    public boolean flagged = false;
    private boolean locked = false;

    public void resetSession() {
        sessionId = -1;
        timestamp = Integer.MIN_VALUE;
        token = null;
        roomId = null;
        state = -1;
        ticketId = null;
        nonce = null;
    }

    public void resetPending() {
        retryCount = -1;
        pendingUrl = null;
    }

    public void resetAll() {
        resetSession();
        active = false;
        counter = 0;
        gameUid = null;
        gameName = null;
        level = -1;
        extra = null;
        locked = false;
        flagged = false;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean hasAccount() {
        return hasAge || !TextUtils.isEmpty(extra);
    }

    public boolean hasGameUid() {
        return !TextUtils.isEmpty(gameUid);
    }

    public String getCounterText() {
        return String.valueOf(counter);
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public boolean isKindZero() {
        return kind == 0;
    }

    public void setPendingList(List<String> lsArr) {
        pendingList = lsArr;
    }

    public List<String> getPendingList() {
        return pendingList;
    }

    public void setOtherList(List<String> lsArr) {
        otherList = lsArr;
    }

    public List<String> getOtherList() {
        return otherList;
    }

    public void resetParser() {
        resultText = null;
        kind = -1;

        Logger.debug("RTV reset lsParser");
    }

    public void setHasAge(Boolean hasAge) {
        this.hasAge = hasAge;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }
}
