/*
 * Static fields shared across the stats code, set at run time.
 */
package com.zallarix.zmgamesdk.core.stat;

public class SdkGlobals {

    public static String identityCode = null;

    public static String sdkTag = "";

    public static Boolean testMode = false;

    public static int channelId = -1;
}
