/*
 * Reads Android build and package version details for the host app.
 */
package com.zallarix.zmgamesdk.core.misc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class SystemInfo {	
	
	@SuppressWarnings("deprecation")
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Drops the text after the last dot, so "2.3.1" gives "2.3". A name with no dot, or an empty
	 * one, is returned unchanged.
	 */
	public static String getVersionPrefix(Context ctx) {
		String verName = getVersionName(ctx);
		if(!TextUtils.isEmpty(verName) && verName.lastIndexOf(".") >= 0) {
			return verName.substring(0, verName.lastIndexOf("."));
		}
		return verName;
	}
	
	public static String getVersionName(Context ctx) {
		String appVersionStr = "";
		// Any lookup failure leaves the empty string, so no exception reaches the caller.
		try {
			appVersionStr = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}
		
		return appVersionStr;
	}
	
	public static String getDeviceInfo(Context ctx) {
		return String.format("hardware:%s;os:%s;computer:%s", android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, 
				"SDK版本:" + android.os.Build.VERSION.SDK_INT + ", 软件版本:" + getVersionName(ctx));
	}
}
