package com.zallarix.zmgamesdk.core.misc;

public class IdGenerator {

	private static int last = 0;
	
	public synchronized static int nextSequence() {
		int now = TimeUtil.nowSeconds();
		if (now <= last) {
			last++;
		} else {
			last = now;
		}
		return last;
	}
}
