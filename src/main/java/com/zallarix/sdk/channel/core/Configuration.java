/*
 * Collects named properties into a Hashtable; createBundle wraps that same table rather than a
 * copy, and adding the same key again overwrites the earlier value.
 */
package com.zallarix.sdk.channel.core;

import android.support.annotation.NonNull;

import java.util.Hashtable;

public class Configuration
{
    private Hashtable<String, Object> mProperties = new Hashtable<>();

    public Configuration addProperty(@NonNull String prop, @NonNull Object obj)
    {
        mProperties.put(prop, obj);

        return this;
    }

    ConfigBundle createBundle()
    {
        return new ConfigBundle(mProperties);
    }
}
