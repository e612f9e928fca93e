/*
 * Orders two HashList keys for sortByKey, with Comparator's sign convention.
 */
package com.zallarix.zmgamesdk.core.misc.collect;

public interface KeyComparator<K> {
	int compareKeys(K key1, K key2);
}
