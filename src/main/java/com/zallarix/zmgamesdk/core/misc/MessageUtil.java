/*
 * Returns how many uptime milliseconds ago a Message was due, or 0 if it is still pending.
 */
package com.zallarix.zmgamesdk.core.misc;

import android.os.Message;
import android.os.SystemClock;

public class MessageUtil {
	public static int getElapsedMillis(Message msg) {
		int millis = (int) (SystemClock.uptimeMillis() - msg.getWhen());
		if (millis < 0) {
			millis = 0;
		}

		return millis;
	}
}
