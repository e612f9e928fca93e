package com.zallarix.zmgamesdk.core.data;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.List;

public class GameSession {

    public int sessionId = -1;
    public int timestamp = Integer.MIN_VALUE;
    /**
     * Login password or token of the account, written by LoginTask (type 0) or by the ZM login
     * reply (type 1), and restored from the stored account for an offline login.
     */
    public String password = null;

    public String pendingKey = null;
    /**
     * Result of the last login (0x11) or ZM login (0x14) reply; -1 until one arrives.
     */
    public int retCode = -1;
    /**
     * Result of the last account request (bind, register and bind); -1 until one arrives.
     */
    public int errorCode = -1;
    public String errorMsg = null;
    public int counter = -1;
    public String roomId = null;

    /**
     * Voice login bytes from the voice connect reply, used once by the voice login.
     */
    public String encodedLogin = null;
    private boolean hasAge;
    public List<String> userHeads;
    public List<String> voices;

    /**
     * Message of a failed login or ZM login reply.
     */
    public String detail = null;
    /**
     * Session key from the GetKey reply (hex), taken once by the login.
     */
    public String key = null;

    /**
     * Login account of this session (the mobile account after a ZM login).
     */
    public String account = null;
    public String gameName = null;
    public int level = -1;
    public String extra = null;

    /**
     * User id from the login reply, written into every request header; -1 before login.
     */
    public int uid = -1;
    public int mobileId = -1;
    public String zmAccount = null;
    /**
     * Phone bound to the account, as BindPhoneProtocol (0x29) reports it.
     */
    public String boundPhone = null;
    /**
     * Forced-update info of a login refused for an old version.
     */
    public String updateInfo = null;
    public String sessionKey = null;
    public String appKey = null;
    public String payExtra = null;
    public int registerType = 0;
    /**
     * Address of the node server that the last login succeeded on.
     */
    public String loginHost = null;
    public String loginPort = null;

    private boolean loggedIn = false;
    private int voiceLoginResult = -1;
    public boolean reservationGift = false;
    private boolean dbReady = false;
    private boolean logoutOnReject = false;
    private boolean floatVisible = true;
    private boolean buyCheckEnabled = true;

    /**
     * Clears what one connection attempt leaves: key, login result and credentials.
     */
    public void reset() {
        sessionId = -1;
        timestamp = Integer.MIN_VALUE;
        password = null;
        roomId = null;
        retCode = -1;
        detail = null;
        key = null;
    }

    public void clearSession() {
        errorCode = -1;
        errorMsg = null;
    }

    /**
     * Drops the whole session, as on logout.
     */
    public void clear() {
        reset();
        loggedIn = false;
        counter = 0;
        account = null;
        gameName = null;
        level = -1;
        extra = null;
        dbReady = false;
        reservationGift = false;
        uid = -1;
        mobileId = -1;
        zmAccount = null;
        boundPhone = null;
    }

    public void setLoginState(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public boolean hasAccount() {
        return hasAge || !TextUtils.isEmpty(extra);
    }

    public boolean isAccountRemembered() {
        return !TextUtils.isEmpty(account);
    }

    public boolean isBindZm() {
        return !TextUtils.isEmpty(zmAccount);
    }

    /**
     * A phone bound to the account, or a ZM account that is a mobile number (LoginProtocol strips
     * its mail suffix).
     */
    public boolean isBindPhone() {
        return !TextUtils.isEmpty(boundPhone)
                || (zmAccount != null && zmAccount.matches("^(13|14|15|16|17|18|19)[0-9]{9}$"));
    }

    public boolean isVisitor() {
        return !isBindZm();
    }

    public String getCounterText() {
        return String.valueOf(counter);
    }

    public void setLoginResult(int result) {
        this.voiceLoginResult = result;
    }

    public boolean isLoginSuccess() {
        return voiceLoginResult == 0;
    }

    public void setUserHeads(List<String> lsArr) {
        userHeads = lsArr;
    }

    public List<String> getUserHeads() {
        return userHeads;
    }

    public void setVoices(List<String> lsArr) {
        voices = lsArr;
    }

    public List<String> getUploadUrls() {
        return voices;
    }

    /**
     * Clears the voice login state before a voice connection, and when the voice side stops.
     */
    public void prepare() {
        encodedLogin = null;
        voiceLoginResult = -1;

        Logger.debug("RTV reset lsParser");
    }

    public void setHasAge(Boolean hasAge) {
        this.hasAge = hasAge;
    }

    public void setDbReady(boolean dbReady) {
        this.dbReady = dbReady;
    }

    public boolean isDbReady() {
        return dbReady;
    }

    public boolean isLogoutOnReject() {
        return logoutOnReject;
    }

    public boolean isFloatVisible() {
        return floatVisible;
    }

    public boolean isBuyCheckEnabled() {
        return buyCheckEnabled;
    }
}
