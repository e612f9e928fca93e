/*
 * Holds one incoming friend request: the sender's id and message, plus local handled, time and
 * status values. Name and head images are not stored here but looked up through the SDK's friend
 * data by the sender id on every call, and save() only notifies the request manager's listeners so
 * the list redraws.
 */
package com.zallarix.zmgamesdk.core.model;

import android.net.Uri;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;

/**
 * A request from user id to become friends. Status 3: handled.
 */
public class FriendRequest {
    private final int id;
    private final String message;
    private boolean handled = false;
    private int time = 0;
    private int status = 0;

    public FriendRequest(int id, String message) {
        this.id = id;
        this.message = message;
    }

    public int getId() {
        return id;
    }

    /**
     * Resolved afresh on each call, so the name and heads follow later changes to the friend data
     * for this id.
     */
    private FriendInfo getSender() {
        return SDKCore.getInstance().getDataHelper().getFriend(id);
    }

    public String getName() {
        return getSender().getName();
    }

    public String getMessage() {
        return message;
    }

    public Uri getHeadUri() {
        return getSender().getSelfHead();
    }

    public Uri getFallbackHead() {
        return getSender().getDefaultHead();
    }

    /**
     * True when the sender offers no default head, so there is nothing to fall back to.
     */
    public boolean isHeadFallbackDisabled() {
        return getFallbackHead() == null;
    }

    public int getDefaultHeadRes() {
        return R.drawable.sdk_default_head;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The request list shows the change.
     */
    public void save() {
        SDKCore.getInstance().getDataHelper().getFriendRequestManager().notifyListeners();
    }
}
