/*
 * Reports which of four environment modes the SDK runs in, detecting it on the first query and
 * caching it in a static field. detectMode always yields OFFICIAL, so isOfficial is true, every
 * test check is false and getModeName returns "official".
 */
package com.zallarix.zmgamesdk.core.misc;

public class EnvironmentType {
	
	public static final int OFFICIAL = 0;
	public static final int OUTTEST = 1;
	public static final int INNER_A = 2;
	public static final int INNER_B = 3;
	
	/**
	 * -1 means the mode has not been detected yet; getMode calls init on first use.
	 */
	private static int mode = -1;

	public static void init() {
		mode = detectMode();
	}

	// The environment is fixed to the official one.
	private static int detectMode() {
		switch(0) {
		default:
			return EnvironmentType.OFFICIAL;
		}
	}
	
	/**
	 * No lock is taken; detection always gives the same result, so a race only runs init twice.
	 */
	private static int getMode() {
		if (mode == -1) {
			init();
		}
		
		return mode;
	}
	
	public static boolean isInnerTest() {
		return ArrayUtils.contains(getMode(), new int[] {
				EnvironmentType.INNER_A,
				EnvironmentType.INNER_B
		});
	}
	
	public static boolean isOutTest() {
		return getMode() == OUTTEST;
	}
	
	public static boolean isOfficial() {
		return getMode() == OFFICIAL;
	}
	
	public static boolean isInnerA() {
		return getMode() == INNER_A;
	}
	
	public static boolean isInnerB() {
		return getMode() == INNER_B;
	}
	
	public static boolean isNotOfficial() {
		return !isOfficial();
	}
	
	public static String getModeName() {
		return isInnerA() ? "inner-A" : (isInnerB() ? "inner-B" : (isOutTest() ? "outTest" : "official"));
	}
}
