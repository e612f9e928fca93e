package com.zallarix.auth.core.client;

import android.content.Context;

/**
 * Stand-in for the vendor's auth SDK, which signs a player in through the vendor's auth app.
 * Makes the client for one project.
 */
public class AuthClientFactory {

    public static AuthClient create(Context context, int projectId) {
        return new AuthClient(context, projectId);
    }
}
