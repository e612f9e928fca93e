/*
 * Links the SDK to an external auth client created for the configured project id. isSupported
 * checks that the client is installed and supported. authLogin opens one AuthSession and switches
 * the SDK to it, and onAuthResp passes the returned Intent to that session. The session frees the
 * slot through the resetAuth listener callback, so only one session exists at a time.
 */
package com.zallarix.zmgamesdk.account.controller;

import android.content.Context;
import android.content.Intent;

import com.zallarix.auth.core.client.AuthClient;
import com.zallarix.auth.core.client.AuthClientFactory;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.activity.AuthSession;
import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.misc.DebugLog;

public class AuthController implements AuthSession.Listener {
    private AuthSession authSession = null;
    private AuthClient authClient = null;

    public AuthController(Context context) {
        authClient = AuthClientFactory.create(context, SDKConfig.projectId);
    }

    public boolean isSupported() {
        DebugLog.Logger.info("ZMAuthController, isSupported, isInstall: " + (authClient.isInstalled())
                + ", isSupport: " + (authClient.isSupported()));
        return authClient.isInstalled() && authClient.isSupported();
    }

    public void authLogin(ResultListener listener) {
        DebugLog.Logger.info("ZMAuthController, authLogin, isReady: " + (listener == null));
        // A login call made while a session is open is ignored and its listener is never used; the
        // slot frees only when resetAuth runs.
        if (authSession == null) {
            authSession = AuthSession.create(authClient, listener);
            authSession.setListener(this);
            ZMGameSDK.defaultSDK().switchTo(authSession);
        }
    }

    public void onAuthResp(Intent intent) {
        DebugLog.Logger.info("ZMAuthController, onAuthResp");
        if (authSession != null) {
            authSession.handleResponse(intent);
        }
    }

    @Override
    public void resetAuth() {
        authSession = null;
    }
}
