/*
 * Read-only typed view of the property table built by Configuration. Every getter goes through
 * getProperty, which returns the stored value only when it is an instance of the requested class.
 * A missing key gives null, and a value of the wrong type logs a warning and also gives null, so
 * the typed getters fall back to their defaults.
 */
package com.zallarix.sdk.channel.core;

import android.support.annotation.NonNull;

import com.zallarix.sdk.channel.core.misc.log.LogTool;

import java.util.Hashtable;

public class ConfigBundle
{
    private Hashtable<String, Object> mProperties = null;

    /**
     * Keeps the caller's table itself, so properties added to the same Configuration afterwards
     * also appear here.
     */
    ConfigBundle(@NonNull Hashtable<String, Object> properties)
    {
        mProperties = properties;
    }

    public <T> T getProperty(@NonNull Class<T> cls, @NonNull String property)
    {
        T ret = null;

        Object obj = mProperties.get(property);
        if (obj != null)
        {
            if (!cls.isInstance(obj))
            {
                LogTool.w("config property[" + property + "] should match type [" + cls.getSimpleName() + "] instead of [" + obj.getClass().getSimpleName() + "]");
            }
            else
            {
                // isInstance has already confirmed the type, so this cast cannot fail.
                ret = (T)obj;
            }
        }

        return ret;
    }

    public boolean getBoolean(@NonNull String property, boolean def)
    {
        Boolean ret = getProperty(Boolean.class, property);
        // Example: an Integer 1 stored under a boolean key logs a warning and returns def.
        return ret != null ? ret : def;
    }

    public int getInt(@NonNull String property, int def)
    {
        Integer ret = getProperty(Integer.class, property);
        return ret != null ? ret : def;
    }

    public String getString(@NonNull String property, String def)
    {
        String ret = getProperty(String.class, property);
        return ret != null ? ret : def;
    }

    public <T> T getObject(@NonNull String property, @NonNull T def)
    {
        // The lookup type is the runtime class of def, so a default of a concrete class only
        // accepts values of that class or its subclasses.
        Class<?> cls = def.getClass();
        T ret = (T)getProperty(cls, property);
        return ret != null ? ret : def;
    }

    /**
     * An explicit class allows lookups by interface type; DisplayDeviceHolder passes a null def
     * here, in which case a missing value returns null.
     */
    public <T> T getObject(@NonNull String property, Class<T> cls, @NonNull T def)
    {
        T ret = (T)getProperty(cls, property);
        return ret != null ? ret : def;
    }
}
