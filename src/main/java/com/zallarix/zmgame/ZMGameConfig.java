/*
 * Static project id, name and product id matching the literals ZMGame passes to the SDK, plus an
 * OBB flag and an accessor-held path.
 */
package com.zallarix.zmgame;

public class ZMGameConfig {
	public static int projectId = 312;
	public static String projectName = "m2csm";
	public static String productName = "m2csm.android.activation";
	public static boolean isObbEnabled = false;
	private static String obbPath = "";
	
	public static void setObbPath(String path) {
		obbPath = path;
	}
	
	public static String getObbPath() {
		return obbPath;
	}
}
