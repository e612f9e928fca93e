/*
 * Result codes for a UDP login, where 0 is success and each negative value names the stage that
 * failed, with a lookup from code to name used in logs and error events.
 */
package com.zallarix.zmgamesdk.i.state;

public class UdpResultCode {
	public static final int OK = 0;
	public static final int notDef = -1;
	public static final int tcpLogout = -2;
	public static final int tcpDisconnect = -3;
	public static final int tcpError = -4;
	public static final int udpError = -5;
	public static final int udpAuthError = -6;

	public static String resultName(int result) {
		String strResult;
		switch (result) {
			case OK:
				strResult = "OK";
				break;
			case notDef:
				strResult = "notDef";
				break;
			case tcpLogout:
				strResult = "tcpLogout";
				break;
			case tcpDisconnect:
				strResult = "tcpDisconnect";
				break;
			case tcpError:
				strResult = "tcpError";
				break;
			case udpError:
				strResult = "udpError";
				break;
			case udpAuthError:
				strResult = "udpAuthError";
				break;
			default:
				// Unknown codes keep their number, e.g. 7 gives "notDef[7]", so they stay distinct
				// from the real notDef (-1).
				strResult = "notDef[" + result + "]";
				break;
		}
		return strResult;
	}
}
