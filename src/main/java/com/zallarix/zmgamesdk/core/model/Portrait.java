package com.zallarix.zmgamesdk.core.model;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The icon of a game that a friend plays.
 */
public class Portrait {
    private String iconUrl = null;

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Uri getUri() {
        return TextUtils.isEmpty(iconUrl) ? null : Uri.parse(iconUrl);
    }
}
