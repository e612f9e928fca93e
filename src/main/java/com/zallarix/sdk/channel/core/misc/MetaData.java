/*
 * Read-only view over the application's manifest meta-data.
 */
package com.zallarix.sdk.channel.core.misc;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class MetaData {

    public static MetaData generate(@NonNull Application app) {
        Bundle metaData = null;
        try {
            metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;
        } catch (Exception e) {}
        // A failed lookup or an app with no meta-data falls back to an empty Bundle, so the
        // getters return null or 0 instead of throwing.
        if (metaData == null)
            metaData = new Bundle();
        return new MetaData(metaData);
    }

    private Bundle mData = null;

    private MetaData(@NonNull Bundle data) {
        mData = data;
    }

    public String getString(String key) {
        return mData.getString(key);
    }

    public int getInt(String key) {
        // Returns 0 when the key is absent or holds a non-int value.
        return mData.getInt(key);
    }
}
