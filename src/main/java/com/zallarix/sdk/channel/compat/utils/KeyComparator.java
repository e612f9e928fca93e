/*
 * Orders two keys by returning a negative, zero or positive int; OrderedCache.sort uses it.
 */
package com.zallarix.sdk.channel.compat.utils;

/**
 * 排序
 */
public interface KeyComparator<K> {
	public int compare(K k1, K k2);
}
