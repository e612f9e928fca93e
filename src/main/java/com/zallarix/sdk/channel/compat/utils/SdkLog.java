/*
 * Thin wrappers that send messages to LogTool at info, debug, warn or error level, all under the
 * tag "zmgamesdk".
 */
package com.zallarix.sdk.channel.compat.utils;

import com.zallarix.sdk.channel.core.misc.log.LogTool;

/**
 * SDK日志输出
 */
public class SdkLog {

	public static void logInfo(String message) {
		LogTool.i("zmgamesdk", message);
	}
	
	public static void logDebug(String message) {
		LogTool.d("zmgamesdk", message);
	}
	
	public static void logWarn(String message) {
		LogTool.w("zmgamesdk", message);
	}
	
	public static void logError(String message) {
		LogTool.e("zmgamesdk", message);
	}
	
	/**
	 * 日志
	 * */
	public static void logMessage(String message) {
		// logMessage is a debug-level alias with no extra behaviour.
		SdkLog.logDebug(message);
	}
}
