/*
 * Keys are plain strings. Values come in three types, string, float and boolean, and each type has
 * its own setter and a getter that takes a fallback value.
 */
package com.selrarix.base;

/**
 * Persistent key-value settings that native code reads and writes.
 */
public interface IPreferences
{
    public boolean isPreferenceSet(String key);
    public void setPreference(String key, String value);
    public void setPreference(String key, float value);
    public void setPreference(String key, boolean value);
    public String getPreference(String key, String defaultValue);
    public float getPreference(String key, float defaultValue);
    public boolean getPreference(String key, boolean defaultValue);
}
