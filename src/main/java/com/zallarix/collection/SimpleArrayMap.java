/*
 * Keeps a map in packed parallel arrays sorted by key hash, so lookups cost a binary search plus a
 * scan of equal hashes. put and remove both go through indexOf and then shift the tail of both
 * arrays by one entry. mSize counts live entries, and the arrays may be longer than that.
 * ensureCapacity and clear are the only code that replaces the arrays. equals and hashCode compare
 * entries the way java.util.Map does, so the order of entries does not matter.
 */
package com.zallarix.collection;

import java.util.Map;

/**
 * A map kept in two packed arrays: the keys' hash codes in ascending order in mHashes, and entry i
 * with its key at mArray[2i] and its value at mArray[2i+1]. Lookups binary-search the hashes.
 */
public class SimpleArrayMap<K, V> {
    /**
     * Shared empty arrays, so a new or cleared map allocates nothing until its first put grows it
     * to 4 slots.
     */
    int[] mHashes = ContainerHelpers.EMPTY_INTS;
    Object[] mArray = ContainerHelpers.EMPTY_OBJECTS;
    /**
     * Every search and copy is bounded by mSize, so hash slots past it are ignored even when
     * stale.
     */
    int mSize;

    /**
     * Returns the key's index, or the complement of the index where it would go. Keys with equal
     * hashes sit side by side, so the whole run around the found hash is searched.
     */
    private int indexOf(Object key, int hash) {
        int index = ContainerHelpers.binarySearch(mHashes, mSize, hash);
        if (index < 0) {
            return index;
        }
        int end = index;
        // The forward scan leaves end just past the run of equal hashes. For hashes [3,5,5,7] and
        // a new key with hash 5, the result is ~3, so the new key goes after its equal hashes.
        for (; end < mSize && mHashes[end] == hash; end++) {
            if (ContainerHelpers.equal(key, mArray[end << 1])) {
                return end;
            }
        }
        for (int i = index - 1; i >= 0 && mHashes[i] == hash; i--) {
            if (ContainerHelpers.equal(key, mArray[i << 1])) {
                return i;
            }
        }
        return ~end;
    }

    public int indexOfKey(Object key) {
        // A null key is hashed as 0 and compared through ContainerHelpers.equal, so it can be
        // stored like any other key.
        return indexOf(key, key == null ? 0 : key.hashCode());
    }

    int indexOfValue(Object value) {
        // Linear scan over the value slots; the first matching entry wins.
        for (int i = 0; i < mSize; i++) {
            if (ContainerHelpers.equal(value, mArray[(i << 1) + 1])) {
                return i;
            }
        }
        return -1;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    @SuppressWarnings("unchecked")
    public V get(Object key) {
        int index = indexOfKey(key);
        // null means either an absent key or a stored null value; containsKey tells the two apart.
        return index >= 0 ? (V) mArray[(index << 1) + 1] : null;
    }

    @SuppressWarnings("unchecked")
    public V setValueAt(int index, V value) {
        // Entry index i maps to value slot 2i+1, so entry 3 reads mArray[7].
        index = (index << 1) + 1;
        V old = (V) mArray[index];
        mArray[index] = value;
        return old;
    }

    public boolean isEmpty() {
        return mSize == 0;
    }

    public int size() {
        return mSize;
    }

    public void ensureCapacity(int minimumCapacity) {
        // Only ever grows, and only the mSize live entries are copied.
        if (mHashes.length < minimumCapacity) {
            int[] hashes = new int[minimumCapacity];
            Object[] array = new Object[minimumCapacity << 1];
            System.arraycopy(mHashes, 0, hashes, 0, mSize);
            System.arraycopy(mArray, 0, array, 0, mSize << 1);
            mHashes = hashes;
            mArray = array;
        }
    }

    public V put(K key, V value) {
        int hash = key == null ? 0 : key.hashCode();
        int index = indexOf(key, hash);
        if (index >= 0) {
            return setValueAt(index, value);
        }
        index = ~index;
        if (mSize == mHashes.length) {
            // Capacity goes to 4 below four entries, otherwise grows by half: 4, 6, 9, 13.
            ensureCapacity(mSize < 4 ? 4 : mSize + (mSize >> 1));
        }
        // Opens slot index by moving the tail right; the growth step above guarantees the spare
        // slot.
        System.arraycopy(mHashes, index, mHashes, index + 1, mSize - index);
        System.arraycopy(mArray, index << 1, mArray, (index + 1) << 1, (mSize - index) << 1);
        mHashes[index] = hash;
        mArray[index << 1] = key;
        mArray[(index << 1) + 1] = value;
        mSize++;
        return null;
    }

    public V remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    @SuppressWarnings("unchecked")
    public V removeAt(int index) {
        V old = (V) mArray[(index << 1) + 1];
        // mSize drops first, so mSize - index counts the entries after the removed one. Removing
        // index 1 of 5 moves entries 2..4 down to 1..3.
        mSize--;
        System.arraycopy(mHashes, index + 1, mHashes, index, mSize - index);
        System.arraycopy(mArray, (index + 1) << 1, mArray, index << 1, (mSize - index) << 1);
        // Clears the now unused last pair so the arrays drop their references to it.
        mArray[mSize << 1] = null;
        mArray[(mSize << 1) + 1] = null;
        return old;
    }

    public void clear() {
        // Drops the arrays instead of nulling them, so capacity returns to zero.
        mHashes = ContainerHelpers.EMPTY_INTS;
        mArray = ContainerHelpers.EMPTY_OBJECTS;
        mSize = 0;
    }

    /**
     * Equal to any Map that holds the same pairs, as Map.equals asks of ArrayMap.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof SimpleArrayMap) {
            SimpleArrayMap<?, ?> other = (SimpleArrayMap<?, ?>) object;
            if (other.size() != mSize) {
                return false;
            }
            for (int i = 0; i < mSize; i++) {
                Object key = mArray[i << 1];
                Object value = mArray[(i << 1) + 1];
                // get returns null for a missing key too, so a stored null value also needs
                // containsKey to match.
                if (!ContainerHelpers.equal(value, other.get(key)) || (value == null && !other.containsKey(key))) {
                    return false;
                }
            }
            return true;
        }
        if (!(object instanceof Map) || ((Map<?, ?>) object).size() != mSize) {
            return false;
        }
        Map<?, ?> map = (Map<?, ?>) object;
        for (int i = 0; i < mSize; i++) {
            Object key = mArray[i << 1];
            Object value = mArray[(i << 1) + 1];
            if (!ContainerHelpers.equal(value, map.get(key)) || (value == null && !map.containsKey(key))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        for (int i = 0; i < mSize; i++) {
            Object key = mArray[i << 1];
            Object value = mArray[(i << 1) + 1];
            // Summing key hash XOR value hash gives a result that is independent of entry order,
            // as Map.hashCode requires.
            result += (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
        }
        return result;
    }
}
