package com.zallarix.zmgamesdk.core.model;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.SDKCore;

/**
 * The logged-in user. Until the user picks a name, the server gives a temporary one.
 */
public class UserInfo extends Account {
    private boolean temporary = false;
    private boolean tempNameChanged = false;
    private String tempName = "";
    private int lastLogin = 0;
    private int lastLogout = 0;

    public UserInfo(String hashKey) {
        super(hashKey);
    }

    /**
     * @param temporary the user still has a temporary name
     * @param changed   the temporary name was set by the user
     * @param tempName  the temporary name
     */
    public void setSessionInfo(boolean temporary, boolean changed, String tempName) {
        this.temporary = temporary;
        this.tempNameChanged = changed;
        this.tempName = tempName == null ? "" : tempName;
    }

    public boolean isFormalAccount() {
        return !temporary;
    }

    @Override
    public String getName() {
        return temporary && !TextUtils.isEmpty(tempName) ? tempName : super.getName();
    }

    public boolean isLoggedIn() {
        return SDKCore.getInstance().getConfigStore().isLoggedIn();
    }

    public void setLastLogin(int time) {
        lastLogin = time;
    }

    public void setLastLogout(int time) {
        lastLogout = time;
    }

    /**
     * Keeps the user in the local store and tells the listeners.
     */
    public void commit() {
        SDKCore.getInstance().getPayHelper().getUserCache().save(this);
        notifyUpdated();
    }
}
