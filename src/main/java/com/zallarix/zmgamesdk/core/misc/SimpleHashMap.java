/*
 * Maps keys by integer hash: Integer keys by their value, other keys by hashCode, and null by
 * MIN_VALUE. Distinct keys with equal hashes therefore overwrite each other. Every call is logged.
 */
package com.zallarix.zmgamesdk.core.misc;

import java.util.Hashtable;

import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;

/**
 * 以键的整数哈希值为索引的简单映射。
 */
public class SimpleHashMap<T> {
	
	private Hashtable<Integer, T> map = new Hashtable<Integer, T>();

	private int toIntKey(Object key) {
		return (key instanceof Integer) ? (Integer) key : ((key != null) ? key.hashCode() : Integer.MIN_VALUE);
	}

	public synchronized void put(Object key, T value) {
		ToggleLogger.info("SimpleHash, add, key: " + key + "intKey: " + toIntKey(key));
		map.put(toIntKey(key), value);
	}

	public synchronized T get(Object key) {
		ToggleLogger.info("SimpleHash, get, key: " + key + "intKey: " + toIntKey(key));
		return map.get(toIntKey(key));
	}
}
