/*
 * Gives the entrySet, keySet and values views of a map that keeps its entries by index. The views
 * store nothing of their own: every read, write and removal goes through the subclass's col*
 * methods. Iterators walk indexes 0 to size-1 and read the size again at each step. colGetEntry
 * takes offset 0 for a key and 1 for a value.
 */
package com.zallarix.collection;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * The entrySet, keySet and values views of a map whose entries are kept by index. The subclass
 * supplies the storage through the col* methods; the views read and write through them.
 */
abstract class MapCollections<K, V> {
    protected abstract int colGetSize();
    protected abstract Object colGetEntry(int index, int offset);
    protected abstract int colIndexOfKey(Object key);
    protected abstract int colIndexOfValue(Object value);
    protected abstract Map<K, V> colGetMap();
    protected abstract void colPut(K key, V value);
    protected abstract V colSetValue(int index, V value);
    protected abstract void colRemoveAt(int index);
    protected abstract void colClear();

    /**
     * Walks the entries by index; remove takes out the entry that next returned last.
     */
    private abstract class IndexIterator<T> implements Iterator<T> {
        /**
         * -1 sits before the first entry; advance() raises it before each element is returned.
         */
        int index = -1;
        boolean canRemove;

        @Override
        public boolean hasNext() {
            // The size is read again on every call, so removals made through the iterator shorten
            // the walk.
            return index + 1 < colGetSize();
        }

        int advance() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            canRemove = true;
            return ++index;
        }

        @Override
        public void remove() {
            if (!canRemove) {
                throw new IllegalStateException();
            }
            // Stepping the index back means the next advance() lands on the same index again. This
            // keeps the walk correct when later entries move down one place: with a, b, c,
            // removing b at 1 leaves index at 0, and the next call returns c, now at 1.
            colRemoveAt(index--);
            // A second remove() without a next() in between throws IllegalStateException.
            canRemove = false;
        }
    }

    /** Offset 0 walks the keys, 1 the values. */
    private final class ArrayIterator<T> extends IndexIterator<T> {
        private final int offset;

        ArrayIterator(int offset) {
            this.offset = offset;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T next() {
            return (T) colGetEntry(advance(), offset);
        }
    }

    Set<Map.Entry<K, V>> getEntrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new IndexIterator<Map.Entry<K, V>>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public Map.Entry<K, V> next() {
                        // i is final so that setValue on the returned entry can write back to that
                        // index.
                        final int i = advance();
                        // setValue writes through to the map.
                        return new AbstractMap.SimpleEntry<K, V>((K) colGetEntry(i, 0), (V) colGetEntry(i, 1)) {
                            @Override
                            public V setValue(V value) {
                                super.setValue(value);
                                // The entry's own copy changes as well, so getValue shows the new
                                // value; the old value comes from colSetValue.
                                return colSetValue(i, value);
                            }
                        };
                    }
                };
            }

            @Override
            public int size() {
                return colGetSize();
            }

            @Override
            public boolean add(Map.Entry<K, V> entry) {
                // Checked before the put. A key that already holds an equal value gives false. A
                // key with a different value has that value replaced and gives true.
                boolean changed = !contains(entry);
                colPut(entry.getKey(), entry.getValue());
                return changed;
            }

            @Override
            public boolean contains(Object o) {
                if (!(o instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
                Map<K, V> map = colGetMap();
                // containsKey is needed because get returns null both for a missing key and for a
                // key mapped to null.
                return map.containsKey(entry.getKey()) && ContainerHelpers.equal(map.get(entry.getKey()), entry.getValue());
            }

            @Override
            public void clear() {
                colClear();
            }
        };
    }

    /**
     * The keys (offset 0) or the values (offset 1), in index order.
     */
    private class ArrayView<T> extends AbstractCollection<T> {
        private final int offset;

        ArrayView(int offset) {
            this.offset = offset;
        }

        @Override
        public Iterator<T> iterator() {
            return new ArrayIterator<T>(offset);
        }

        @Override
        public int size() {
            return colGetSize();
        }

        private int indexOf(Object o) {
            // The key view and the value view differ only in this offset.
            return offset == 0 ? colIndexOfKey(o) : colIndexOfValue(o);
        }

        @Override
        public boolean contains(Object o) {
            return indexOf(o) >= 0;
        }

        @Override
        public boolean remove(Object o) {
            // Only the one index returned by the lookup is removed, so when several keys share a
            // value, just one entry goes.
            int index = indexOf(o);
            if (index < 0) {
                return false;
            }
            colRemoveAt(index);
            return true;
        }

        @Override
        public void clear() {
            colClear();
        }
    }

    /**
     * The keys, equal to any Set that holds the same elements.
     */
    private final class KeySet extends ArrayView<K> implements Set<K> {
        KeySet() {
            super(0);
        }

        @Override
        public boolean equals(Object o) {
            // Follows the Set rule: two sets are equal when they have the same size and each holds
            // all of the other's elements, whatever their class.
            return o == this || (o instanceof Set && ((Set<?>) o).size() == size() && containsAll((Set<?>) o));
        }

        @Override
        public int hashCode() {
            // The sum of the keys' hash codes, with null counting as 0, as Set.hashCode requires;
            // for example, keys "a" and "b" give 97 + 98 = 195.
            int result = 0;
            for (K key : this) {
                result += key == null ? 0 : key.hashCode();
            }
            return result;
        }
    }

    /**
     * A new view is made on each call; it reads the current storage, so it never goes stale.
     */
    Set<K> getKeySet() {
        return new KeySet();
    }

    /**
     * The values view is not a Set, so it keeps AbstractCollection's identity-based equals.
     */
    Collection<V> getValues() {
        return new ArrayView<V>(1);
    }
}
