package com.zallarix.zmgamesdk.core.misc;

/**
 * A wrapping-around integer counter.
 * Generated value will never be negative.
 */
public class Counter {

	private int count = 0;
	
	public int nextValue() {
		int c = count;
		if (count == Integer.MAX_VALUE) {
			count = 0;
		} else {
			count++;
		}
		return c;
	}
}
