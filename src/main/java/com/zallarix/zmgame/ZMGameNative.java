/*
 * Declares the static native entry points through which ZMGame reports SDK events to the game's
 * native code. onCreate hands over the ZMGame instance; every other method carries only the event
 * itself, an error or product-type code, or a reward name and count. Each native implementation
 * has to be linked before its first call, or Java throws UnsatisfiedLinkError.
 */
package com.zallarix.zmgame;

public class ZMGameNative {
	public static native void onCreate(ZMGame instance);
	
	// login
	public static native void onLogin();
	public static native void onLogout();
	
	// auto login
	public static native void onAutoLoginSuccess();
	public static native void onAutoLoginFail(int errorCode);
	public static native void onAutoLoginNoAccount();
	
	// guest login
	public static native void onGuestLoginSuccess();
	public static native void onGuestLoginFail(int errorCode);
	
	// zm login
	public static native void onZMLoginSuccess();
	public static native void onZMLoginFail(int errorCode);
	
	// pay
	public static native void onPaySuccess(int type);
	public static native void onPayFail(int type);
	public static native void onPayError(int type);
	
	// gift
	public static native void onGiftSuccess();
	public static native void onGiftFail();
	
	// zmbox
	public static native void onZMBoxSuccess();
	public static native void onZMBoxFail();
	
	// archive
	public static native void onArchiveDownloadSuccess();
	
	// exit
	public static native void onExitSuccess();
	public static native void onExitCancel();
	public static native void onExitInGame();

	// 应用内奖励
	public static native void onRewardItem(String name, int count);

}
