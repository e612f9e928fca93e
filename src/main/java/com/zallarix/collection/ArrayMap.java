/*
 * Makes the array-backed map from SimpleArrayMap usable as a java.util.Map by adding putAll and
 * the entry, key and value views. The views come from one MapCollections adapter that is built
 * lazily and cached in mCollections. Its col* callbacks read mSize and mArray and call this map's
 * lookup, put, setValueAt, removeAt and clear, so view operations that use them act on this map.
 */
package com.zallarix.collection;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {
	/**
	 * Null until the first view is requested.
	 */
	MapCollections<K, V> mCollections;

    private MapCollections<K, V> getCollection() {
        if (mCollections == null) {
            mCollections = new MapCollections<K, V>() {
                @Override
                protected int colGetSize() {
                    return mSize;
                }

                @Override
                protected Object colGetEntry(int index, int offset) {
                    // Reads slot index*2+offset; for index 3 and offset 1 that is mArray[7].
                    return mArray[(index<<1) + offset];
                }

                @Override
                protected int colIndexOfKey(Object key) {
                    return indexOfKey(key);
                }

                @Override
                protected int colIndexOfValue(Object value) {
                    return ArrayMap.this.indexOfValue(value);
                }

                @Override
                protected Map<K, V> colGetMap() {
                    return ArrayMap.this;
                }

                @Override
                protected void colPut(K key, V value) {
                    put(key, value);
                }

                @Override
                protected V colSetValue(int index, V value) {
                    return setValueAt(index, value);
                }

                @Override
                protected void colRemoveAt(int index) {
                    removeAt(index);
                }

                @Override
                protected void colClear() {
                    clear();
                }
            };
        }
        return mCollections;
    }

    
    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Grows once to the summed size before inserting. Keys already present make this more than
        // needed, since put then replaces an entry rather than adding one.
        ensureCapacity(mSize + map.size());
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return getCollection().getEntrySet();
    }

    @Override
    public Set<K> keySet() {
        return getCollection().getKeySet();
    }

    @Override
    public Collection<V> values() {
        return getCollection().getValues();
    }
}
