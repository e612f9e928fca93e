/*
 * Holds the credentials and per-attempt options for one login request, built only through the
 * nested Builder because the constructor is private. The options decide whether network
 * availability is checked before login (checkNetwork), how much error text is shown (adjustHint),
 * and the reuse and relogin flags. isSameAccount compares two requests by type, token and a loose
 * name match. mergeFrom copies a newer request's options onto an existing one while keeping that
 * one's credentials.
 */
package com.zallarix.zmgamesdk.core.login;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.AccountInfo;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.NetStateMonitor;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    String userName = null;
    int accountType = 0;
    String token = null;

    /**
     * Defaults to HINT_MINIMAL, under which adjustHint returns no text. The builder only offers
     * setHintNone to change it.
     */
    private int hintDensity = HINT_MINIMAL;
    private int netCheckMode = NET_CHECK_AUTO;

    boolean nsReuse = true;

    boolean reLogin = false;
    boolean resetLoginStep = true;

    String displayName = null;
    String extraInfo = null;

    private LoginInfo() {}

    boolean isSameAccount(LoginInfo loginInfo) {
        // Both sides must have a non-empty userName and token; otherwise they never match, even if
        // every field is identical.
        if (loginInfo == null || !isComplete() || !loginInfo.isComplete()) {
            return false;
        }
        if (accountType != loginInfo.accountType) {
            return false;
        }
        if (!token.equals(loginInfo.token)) {
            return false;
        }

        // Names match loosely, because either side's displayName may stand in for a userName.
        // Example: this request has userName "p1" and no displayName, and the other has userName
        // "u42" and displayName "p1". userName equals the other's displayName, so the two match.
        boolean sameDisplayName = true;
        if (!TextUtils.isEmpty(displayName)) {
            if (TextUtils.isEmpty(loginInfo.displayName)) {
                sameDisplayName = loginInfo.userName.equals(displayName) || loginInfo.userName.equals(userName);
            } else {
                sameDisplayName = displayName.equals(loginInfo.displayName);
            }
        } else {
            sameDisplayName = userName.equals(loginInfo.displayName) || userName.equals(loginInfo.userName);
        }
        return sameDisplayName;
    }

    /**
     * Credentials, accountType and userName stay as they were. displayName is taken from the other
     * request only when this one has none, while every option flag is overwritten.
     */
    public void mergeFrom(LoginInfo loginInfo) {
        if (TextUtils.isEmpty(displayName)) {
            displayName = loginInfo.displayName;
        }
        hintDensity = loginInfo.hintDensity;
        netCheckMode = loginInfo.netCheckMode;
        nsReuse = loginInfo.nsReuse;
        reLogin = loginInfo.reLogin;
        nsReLogin = loginInfo.nsReLogin;
        resetLoginStep = loginInfo.resetLoginStep;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("LoginInfo{");
        if (TextUtils.isEmpty(displayName)) {
            sb.append('[').append(userName).append(']');
        } else {
            sb.append('[').append(displayName).append('(').append(userName).append(")]");
        }
        sb.append(" accountType:").append(accountType);
        sb.append(", hint:").append(hintDensity);
        sb.append(", netCheck:").append(netCheckMode);
        sb.append(", nsReuse:").append(nsReuse);
        sb.append(", reLogin:").append(reLogin);
        sb.append(", nsReLogin:").append(nsReLogin);
        sb.append(", resetLoginStep:").append(resetLoginStep);
        sb.append('}');
        return sb.toString();
    }

    static final int NET_CHECK_NONE = 0;
    static final int NET_CHECK_AUTO = 1;
    static final int NET_CHECK_FORCE = 2;

    boolean checkNetwork(SDKCore gameCenter) {
        NetStateMonitor networkMonitor = gameCenter.getNetStateMonitor();
        // An unrecognized mode falls through the default label into NET_CHECK_AUTO.
        // NET_CHECK_FORCE also lets the login go ahead when the monitor reports the network as
        // blocked.
        switch (netCheckMode) {
            case NET_CHECK_NONE:
                return true;
            default:
            case NET_CHECK_AUTO:
                return networkMonitor.isNetAvailable();
            case NET_CHECK_FORCE:
                return networkMonitor.isNetAvailable() || networkMonitor.isBlocked();
        }
    }

    static final int HINT_NONE = 0;
    static final int HINT_MINIMAL = 1;
    static final int HINT_ALL = 2;

    boolean nsReLogin = false;

    String adjustHint(int code, String message) {
        Logger.debug("code: " + code + ", hintText: " + message + ", hintDensity: " + hintDensity);
        Context context = SDKCore.getInstance().getContext();
        // Only HINT_ALL reaches the code switch; HINT_NONE and HINT_MINIMAL both return null,
        // meaning no text.
        if (hintDensity == HINT_NONE) {
            return null;
        } else if (hintDensity == HINT_MINIMAL) {
            return null;
        }
        // Codes 10000, 10002, 10003 and 10004 get the localized connection-failure string in place
        // of the server message. Any other code returns the message unchanged.
        switch (code) {
            default: break;
            case 10000:
            case 10002:
            case 10003:
            case 10004:
                return context.getResources().getString(R.string.player_sdk_fail_to_connect_net);
        }
        return message;
    }

    boolean isComplete() {
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token);
    }

    public static class Builder {
        private LoginInfo info = null;

        private Builder(int accountType, String userName, String token) {
            info = new LoginInfo();
            info.accountType = accountType;
            info.userName = userName;
            info.token = token;
        }

        /**
         * Session-based requests use accountType 0, take the stored password as the token and
         * carry over the session's displayName.
         */
        private Builder(AccountInfo sessionInfo) {
            info = new LoginInfo();
            info.accountType = 0;
            info.userName = sessionInfo.getAccount();
            info.token = sessionInfo.getPassword();
            info.displayName = sessionInfo.getDisplayName();
        }

        /**
         * forAccount yields accountType 0 and forCredential yields accountType 1. isSameAccount
         * treats the two types as different accounts.
         */
        public static Builder forAccount(String userName, String token) {
            return new Builder(0, userName, token);
        }

        public static Builder forCredential(String userName, String token) {
            return new Builder(1, userName, token);
        }

        public static Builder fromSession(AccountInfo sessionInfo) {
            return new Builder(sessionInfo);
        }

        public Builder setReLogin(boolean reLogin) {
            info.reLogin = reLogin;
            return this;
        }

        public Builder setNsReuse(boolean nsReuse) {
            info.nsReuse = nsReuse;
            return this;
        }

        public Builder setResetLoginStep(boolean resetLoginStep) {
            info.resetLoginStep = resetLoginStep;
            return this;
        }

        public Builder setHintNone() {
            info.hintDensity = HINT_NONE;
            return this;
        }

        public Builder setNetCheckOff() {
            info.netCheckMode = NET_CHECK_NONE;
            return this;
        }

        public Builder setNetCheckOn() {
            info.netCheckMode = NET_CHECK_AUTO;
            return this;
        }

        /**
         * Returns the same instance on each call, so setter calls made on this builder afterwards
         * still change a LoginInfo that was already built.
         */
        public LoginInfo build() {
            return info;
        }
    }
}
