/*
 * Keeps key-value pairs in a Hashtable for lookup by key and in a LinkedList for lookup by
 * position, with each Entry held in both. put, remove and clear change both structures together,
 * so they always hold the same entries; sort reorders only the list. Every public method
 * synchronizes on the instance.
 */
package com.zallarix.collection2;

import com.zallarix.common.sys.UploadLog;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;

public class HashList<K, T> implements Serializable {

    /**
     * Hashtable rejects null keys with a NullPointerException; null values are allowed because
     * they sit inside an Entry.
     */
    private Hashtable<K, Entry> map = null;
    private LinkedList<Entry> order = null;

    public HashList() {
        map = new Hashtable<K, Entry>();
        order = new LinkedList<Entry>();
    }

    public synchronized void put(K key, T value) {
        // A key that is already present loses its old entry first, so the new value moves to the
        // end of the order; e.g. order a,b,c then put(a) gives b,c,a.
        if (map.containsKey(key)) {
            remove(key);
        }

        Entry node = new Entry(key, value);
        map.put(key, node);
        order.add(node);
    }

    public synchronized T remove(K key) {
        Entry node = map.get(key);
        // Returns null both for an absent key and for a key whose stored value is null.
        if (node == null) {
            return null;
        } else {
            map.remove(key);
            order.remove(node);
            return node.getValue();
        }
    }

    public synchronized void clear() {
        order.clear();
        map.clear();
    }

    public synchronized int size() {
        return order.size();
    }

    public synchronized T getByPosition(int pos) {
        // A position out of range is logged and gives null instead of an exception.
        if (pos < 0 || pos >= order.size()) {
            UploadLog.error("HashList getByPosition pos= " + pos + "/ size= " + order.size());
            return null;
        } else {
            Entry node = order.get(pos);
            return node.getValue();
        }
    }

    public synchronized K getKeyByPosition(int pos) {
        if (pos < 0 || pos >= order.size()) {
            UploadLog.error("HashList getKeyByPosition pos= " + pos + "/ size= " + order.size());
            return null;
        } else {
            Entry node = order.get(pos);
            return node.getKey();
        }
    }

    public synchronized void sort(final KeyComparator<K> comparator) {
        Comparator<Entry> c = new Comparator<Entry>() {

            @Override
            public int compare(Entry first, Entry second) {
                return compareEntries(first, second);
            }

            public int compareEntries(Entry first, Entry second) {
                return (comparator.compare(first.getKey(), second.getKey()));
            }
        };

        // Stable sort of the list only, so positions change but lookups by key are unaffected.
        Collections.sort(order, c);
    }

    class Entry implements Serializable {
        private K key = null;
        private T value = null;

        public Entry(K k, T v) {
            key = k;
            value = v;
        }

        public K getKey() {
            return key;
        }

        public T getValue() {
            return value;
        }
    }
}
