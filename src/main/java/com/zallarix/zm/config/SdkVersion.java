/*
 * Holds the SDK version codes and name; the name is package-private.
 */
package com.zallarix.zm.config;

public class SdkVersion {
	public static int    sdkVersionCode = 0x10001;
	public static int    sdkMinVersionCode = 0x10001;
	static String sdkVersionName = "android 2.1.3";
}
