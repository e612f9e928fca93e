package com.zallarix.auth.core.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

/**
 * Stand-in for the vendor's auth SDK client. The auth app (package AUTH_PACKAGE) is asked for a
 * sign-in with an AUTH_ACTION intent; it answers with an AUTH_RESULT_ACTION intent to the caller's
 * package (its entry activity), whose extras hold the result code (0 = signed in), the account and
 * a login token. With no auth app on
 * the device, isInstalled() is false and no request is sent.
 */
public class AuthClient {
    public static final String AUTH_PACKAGE = "com.zallarix.auth";
    public static final String AUTH_ACTION = "com.zallarix.auth.action.AUTH";
    public static final String AUTH_RESULT_ACTION = "com.zallarix.auth.action.AUTH_RESULT";
    /** Lowest auth app version that answers AUTH_ACTION. */
    public static final int MIN_VERSION = 1;
    public static final String EXTRA_PROJECT = "auth_project";
    public static final String EXTRA_CALLER = "auth_caller";
    public static final String EXTRA_CODE = "auth_code";
    public static final String EXTRA_ACCOUNT = "auth_account";
    public static final String EXTRA_TOKEN = "auth_token";

    private final Context context;
    private final int projectId;

    AuthClient(Context context, int projectId) {
        this.context = context;
        this.projectId = projectId;
    }

    public boolean isInstalled() {
        return getAuthApp() != null;
    }

    public boolean isSupported() {
        PackageInfo app = getAuthApp();
        return app != null && app.versionCode >= MIN_VERSION;
    }

    /**
     * Opens the auth app; false when it is missing or cannot be started.
     */
    public boolean sendAuthRequest(Activity activity) {
        if (!isInstalled()) {
            return false;
        }
        Intent intent = new Intent(AUTH_ACTION).setPackage(AUTH_PACKAGE)
                .putExtra(EXTRA_PROJECT, projectId)
                .putExtra(EXTRA_CALLER, activity.getPackageName());
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The auth app's answer, or null when the intent is none.
     */
    public AuthResponse parseResponse(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
            return null;
        }
        return new AuthResponse(intent.getIntExtra(EXTRA_CODE, -1),
                intent.getStringExtra(EXTRA_ACCOUNT), intent.getStringExtra(EXTRA_TOKEN));
    }

    private PackageInfo getAuthApp() {
        try {
            return context.getPackageManager().getPackageInfo(AUTH_PACKAGE, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static class AuthResponse {
        public final int code;
        public final String account;
        public final String token;

        AuthResponse(int code, String account, String token) {
            this.code = code;
            this.account = account;
            this.token = token;
        }
    }
}
