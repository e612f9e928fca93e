/*
 * Keyed store that also keeps an order. A Hashtable maps each key to its Entry, and a LinkedList
 * holds the same entries, starting in insertion order. put and remove update both structures under
 * the object's lock. The index methods read only the list, and sort reorders only the list, by
 * key.
 */
package com.zallarix.sdk.channel.compat.utils;

import java.util.Hashtable;
import java.util.LinkedList;

public class OrderedCache<K, T> {

	private Hashtable<K, Entry> table = null;
	private LinkedList<Entry> order = null;

	public OrderedCache() {
		table = new Hashtable<K, Entry>();
		order = new LinkedList<Entry>();
	}
	
	public synchronized void put(K key, T value) {
		// Putting a key again removes the old entry first, so the key moves to the end: put a, put
		// b, put a gives the order b, a.
		if (table.containsKey(key)) remove(key);
		Entry e = new Entry(key, value);
		table.put(key, e);
		order.add(e);
	}
	
	public synchronized T remove(K key) {
		Entry e = table.get(key);
		if (e == null) return null;
		table.remove(key);
		order.remove(e);
		return e.getValue();
	}
	
	public synchronized int size() {
		return order.size();
	}
	
	public synchronized T get(int i) {
		// An out-of-range index returns null here, whereas keyAt lets the list throw
		// IndexOutOfBoundsException.
		return (i < 0 || i >= order.size()) ? null : order.get(i).getValue();
	}
	
	public synchronized K keyAt(int i) {
		return order.get(i).getKey();
	}
	
	public synchronized void sort(final KeyComparator<K> compartor) {
		java.util.Comparator<Entry> comp = new java.util.Comparator<Entry>() {
			public int compare(Entry object1, Entry object2) {
				return compareEntries(object1, object2);
			}
			
			public int compareEntries(Entry entry1, Entry entry2) {
				return compartor.compare(entry1.getKey(), entry2.getKey());
			}
		};
		// Collections.sort is stable, so entries whose keys compare equal keep their current
		// relative order. Entries added later are still appended at the end.
		java.util.Collections.sort(order, comp);
	}
	
	class Entry {

		private K key = null;
		private T value = null;
		
		public Entry(K key, T value) {
			this.key = key;
			this.value = value;
		}
		
		public K getKey() { return key; }
		public T getValue() { return value; }
	}
}
