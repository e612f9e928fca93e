/*
 * Compares two keys; HashList.sort uses it to order its entries by key.
 */
package com.zallarix.collection2;

public interface KeyComparator<K> {
    int compare(K first, K second);
}
