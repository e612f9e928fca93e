package com.zallarix.zmgamesdk.db;

/**
 * Switch of the SDK's local database, set by ZMGameSDK.initDbFlag.
 */
public class DbConfig {
    public static boolean enabled = false;
}
