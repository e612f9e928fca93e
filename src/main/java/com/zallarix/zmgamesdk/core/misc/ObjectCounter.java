/*
 * Gives each object its own wrapping counter keyed by hashCode. Unequal objects with equal hashes
 * share one sequence, and null uses the MIN_VALUE key.
 */
package com.zallarix.zmgamesdk.core.misc;

import java.util.Hashtable;

public class ObjectCounter {

	private static final Hashtable<Integer, Counter> counters = new Hashtable<Integer, Counter>();
	
	private static int hashOf(Object obj) {
		return (obj == null) ? Integer.MIN_VALUE : obj.hashCode();
	}
	
	public static int nextId(Object obj) {
		Counter counter = counters.get(hashOf(obj));
		if (counter == null) {
			counter = new Counter();
			counters.put(hashOf(obj), counter);
		}
		return counter.nextValue();
	}
}
