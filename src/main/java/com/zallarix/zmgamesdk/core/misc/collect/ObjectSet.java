/*
 * Ordered set backed by a HashList whose key and value are both the element, so membership follows
 * the element's equals and hashCode while order follows insertion.
 */
package com.zallarix.zmgamesdk.core.misc.collect;

public class ObjectSet<T>  {
	private HashList<T, T> items = null;
	
	
	public ObjectSet() {
		items = new HashList<T, T>();
	}
	

	/**
	 * Duplicates are ignored, so an element keeps its first position instead of moving to the end
	 * as HashList.put would.
	 */
	public synchronized void add(T object) {
		if (!this.contains(object)) {
			items.put(object, object);
		}
	}
	

	public synchronized void clear() {
		items.clear();
	}
	

	public synchronized void removeLast() {
		items.removeLast();
	}
	

	public synchronized int size() {
		return items.size();
	}

	public synchronized T getAt(int position) {
		return items.getAt(position);
	}

	public synchronized T getFirst() {
		return items.getFirst();
	}

	public synchronized T getLast() {
		return items.getLast();
	}

	public synchronized boolean contains(T object) {
		return items.containsKey(object);
	}
	

	public synchronized int indexOf(T object) {
		return items.indexOfValue(object);
	}
	

	/**
	 * Joins the elements as "[a, b]"; an empty set gives "[]".
	 */
	@Override
	public String toString() {
		String result = "";

		if (this.size() != 0) {
			result = this.getAt(0).toString();
			for (int i = 1; i < this.size(); i++) {
				result = result + ", " + this.getAt(i);
			}
		}

		return "[" + result + "]";
	}
}
