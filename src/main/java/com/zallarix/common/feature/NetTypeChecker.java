package com.zallarix.common.feature;

public class NetTypeChecker {
	/**
	 * Cached value for network execution mode
	 */
	private static int cachedMode = -1;

	/**
	 * activeNetwork is fixed at 1, so this returns 1: isMode1 is true and the others are false.
	 */
	private static int computeMode() {
		int activeNetwork = 1;
		int mode = 0;
		switch (activeNetwork) {
		case 0:
		case 1:
		case 2:
			mode = 1;
			break;
		}	
		return mode;
	}
	
	private static int getCachedMode() {
		// -1 marks "not computed". computeMode never returns -1, so the value is computed once.
		if (-1 == cachedMode) {
			cachedMode = computeMode();
		}
		return cachedMode;
	}

	/**
	 * Return true if current network connection operates in mode 2
	 */
	public static boolean isMode2() {
		return 2 == getCachedMode();
	}

	/**
	 * Return true if current network connection operates in mode 0
	 */
	public static boolean isMode0() {
		return 0 == getCachedMode();
	}

	/**
	 * Return true if current network connection operates in mode 1
	 */
	public static boolean isMode1() {
		return 1 == getCachedMode();
	}
}
