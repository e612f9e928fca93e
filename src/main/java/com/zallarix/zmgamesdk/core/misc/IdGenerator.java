/*
 * Hands out increasing ids: the current TimeUtil time, or the last id plus one.
 */
package com.zallarix.zmgamesdk.core.misc;

public class IdGenerator {

	private static int last = 0;
	
	public synchronized static int nextSequence() {
		int now = TimeUtil.now();
		if (now <= last) {
			last++;
		} else {
			last = now;
		}
		return last;
	}
}
