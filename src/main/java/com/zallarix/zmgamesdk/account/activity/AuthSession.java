package com.zallarix.zmgamesdk.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.zallarix.auth.core.client.AuthClient;
import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.core.misc.DebugLog;

/**
 * Login through the auth app: the page asks the app for a sign-in, ZMEntryActivitySDK hands its
 * answer to handleResponse, and the account and token it holds are logged in. A refused or
 * missing answer reports its code (1000004 when there is none), and the session listener is
 * reset when the page ends.
 */
public class AuthSession extends LoginResultPage {
    public interface Listener {
        void resetAuth();
    }

    private final AuthClient authClient;
    private Listener listener = null;

    public static AuthSession create(AuthClient authClient, ResultListener callback) {
        return new AuthSession(authClient, callback);
    }

    private AuthSession(AuthClient authClient, ResultListener callback) {
        super(callback);
        this.authClient = authClient;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(@NonNull Activity host) {
        super.onCreate(host);
        if (!authClient.sendAuthRequest(host)) {
            onLoginDone(1000004);
        }
    }

    public void handleResponse(Intent intent) {
        AuthClient.AuthResponse response = authClient.parseResponse(intent);
        DebugLog.Logger.info("AuthSession, response, code: " + (response == null ? "none" : response.code));
        if (response == null) {
            onLoginDone(1000004);
        } else if (response.code != 0) {
            onLoginDone(response.code);
        } else {
            startLogin(response.account, response.token);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.resetAuth();
        }
    }
}
