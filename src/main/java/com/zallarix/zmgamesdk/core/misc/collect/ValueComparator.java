/*
 * Orders two HashList values for sortByValue, with Comparator's sign convention.
 */
package com.zallarix.zmgamesdk.core.misc.collect;

public interface ValueComparator<T> {
	int compareValues(T value1, T value2);
}
