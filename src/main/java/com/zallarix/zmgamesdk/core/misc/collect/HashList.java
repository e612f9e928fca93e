/*
 * Keeps key–value pairs in an order the caller controls while still allowing lookup by key: a
 * Hashtable maps each key to its Node and a LinkedList holds the same Nodes in sequence. Every
 * mutator updates both structures under the instance lock, so a key is in the table exactly when
 * its Node is in the list. Putting a key that already exists removes the old Node first, so the
 * key takes the new position. Sorting reorders only the list; the table needs no change because it
 * points at the same Nodes.
 */
package com.zallarix.zmgamesdk.core.misc.collect;

import com.zallarix.zmgamesdk.core.misc.DebugLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;

public class HashList<K, T> {
    /**
     * Keys must be non-null, since Hashtable rejects null keys; values may be null because the
     * table stores Nodes, not values.
     */
    private Hashtable<K, Node> index = null;
    /**
     * Sequence of Nodes that defines the order seen by values(), getAt, keyAt and the first/last
     * accessors.
     */
    private LinkedList<Node> order = null;

    public HashList() {
        index = new Hashtable<K, Node>();
        order = new LinkedList<Node>();
    }

    /**
     * Shallow copy: the new instance shares the same unchangeable Node objects but owns its own
     * table and list, so later puts or removes on either side do not affect the other.
     */
    public synchronized HashList<K, T> copy() {
        HashList<K, T> hashList = new HashList<K, T>();
        hashList.index.putAll(this.index);
        hashList.order.addAll(this.order);
        return hashList;
    }

    public synchronized LinkedList<T> values() {
        LinkedList<T> values = new LinkedList<>();
        for (Node node : order) {
            values.add(node.getValue());
        }
        return values;
    }

    /**
     * Appends at the end; an existing key is removed first, so putting b into [a,b,c] gives
     * [a,c,b].
     */
    public synchronized void put(K key, T value) {
        if (index.containsKey(key)) {
            remove(key);
        }

        Node node = new Node(key, value);
        index.put(key, node);
        order.add(node);
    }

    /**
     * Same as put but inserts at the head, so an existing key moves to the front.
     */
    public synchronized void putFirst(K key, T value) {
        if (index.containsKey(key)) {
            remove(key);
        }

        Node node = new Node(key, value);
        index.put(key, node);
        order.add(0, node);
    }

    /**
     * @param pos 在第几个位置前
     */
    public synchronized boolean insertAt(K key, int pos, T value) {
        boolean succeeds = false;
        int size = order.size();
        // pos is checked against the size taken before any old entry is removed, then used on the
        // possibly shortened list. Example: keys [a,b,c], insertAt(b,3,v) removes b leaving [a,c];
        // add(3) would be out of range there, but pos equals the saved size 3, so the node is
        // appended, giving [a,c,b]. An out-of-range pos returns false and changes nothing.
        if (pos >= 0 && pos <= size) {
            if (index.containsKey(key)) {
                remove(key);
            }

            Node node = new Node(key, value);
            index.put(key, node);
            if (pos == size) {
                order.add(node);
            } else {
                order.add(pos, node);
            }
            succeeds = true;
        }
        return succeeds;
    }

    /**
     * Returns null both for an unknown key and for a key stored with a null value.
     * LinkedList.remove(Object) uses equals, which Node does not override, so it removes this
     * exact Node.
     */
    public synchronized T remove(K key) {
        T result = null;

        Node node = index.get(key);
        if (node == null) {
            result = null;
        } else {
            index.remove(key);
            order.remove(node);
            result = node.getValue();
        }

        return result;
    }

    public synchronized void clear() {
        order.clear();
        index.clear();
    }

    /**
     * On an empty list LinkedList.get(0) throws IndexOutOfBoundsException, unlike removeLast,
     * which returns null.
     */
    public synchronized T removeFirst() {
        return removeAt(0);
    }

    public synchronized T removeLast() {
        if (order.size() == 0) {
            return null;
        } else {
            return removeAt(order.size() - 1);
        }
    }

    /**
     * Removes through remove(key) so the table and the list stay in step; an out-of-range pos
     * throws from LinkedList.get.
     */
    public synchronized T removeAt(int pos) {
        Node node = order.get(pos);
        if (node == null) {
            return null;
        } else {
            return remove(node.getKey());
        }
    }

    public synchronized int size() {
        return order.size();
    }

    public synchronized T getAt(int position) {
        T result = null;

        // An out-of-range position is logged and yields null instead of an exception; keyAt
        // behaves the same way.
        if (position < 0 || position >= order.size()) {
            result = null;
            DebugLog.error("HashList getByPosition pos= " + position + "/ size= " + order.size());
        } else {
            Node node = order.get(position);
            result = node.getValue();
        }

        return result;
    }

    public synchronized T getFirst() {
        T result = null;

        if (order.size() > 0) {
            Node node = order.getFirst();
            result = node.getValue();
        }

        return result;
    }

    public synchronized T getLast() {
        T result = null;

        if (order.size() > 0) {
            Node node = order.getLast();
            result = node.getValue();
        }

        return result;
    }

    public synchronized K firstKey() {
        K result = null;

        if (order.size() > 0) {
            Node node = order.getFirst();
            result = node.getKey();
        }

        return result;
    }

    public synchronized K lastKey() {
        K result = null;

        if (order.size() > 0) {
            Node node = order.getLast();
            result = node.getKey();
        }

        return result;
    }

    public synchronized T get(K key) {
        T result = null;

        Node node = index.get(key);
        if (node == null) {
            result = null;
        } else {
            result = node.getValue();
        }

        return result;
    }

    /**
     * @param position 找到第几个的key
     */
    public synchronized K keyAt(int position) {
        if (position < 0 || position >= order.size()) {
            DebugLog.error("HashList getKeyByPosition pos= " + position + "/ size= " + order.size());
            return null;
        } else {
            Node node = order.get(position);
            return node.getKey();
        }

    }

    public synchronized boolean containsKey(K key) {
        return index.containsKey(key);
    }

    /**
     * Matches by reference (==), not equals. When nothing matches, the counter ends at the size,
     * e.g. three items with no match leave 3, which returns -1.
     */
    public synchronized int indexOfValue(T object) {
        int index = 0;

        for (Node node : order) {
            if (node.getValue() == object) {
                break;
            }

            index++;
        }

        if (index >= order.size()) {
            return -1;
        } else {
            return index;
        }
    }

    /**
     * Collections.sort is stable, so nodes the comparator ranks equal keep their current relative
     * order.
     */
    public synchronized void sortByValue(final ValueComparator<T> valueComparator) {
        Comparator<Node> comparator = new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareNodes((Node) o1, (Node) o2);
            }

            public int compareNodes(Node node1, Node node2) {
                return valueComparator.compareValues(node1.getValue(), node2.getValue());
            }
        };

        Collections.sort(order, comparator);
    }

    public synchronized void sortByKey(final KeyComparator<K> keyComparator) {
        Comparator<Node> comparator = new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareNodes((Node) o1, (Node) o2);
            }

            public int compareNodes(Node node1, Node node2) {
                return keyComparator.compareKeys(node1.getKey(), node2.getKey());
            }
        };

        Collections.sort(order, comparator);
    }

    /**
     * Compares with equals, as the table does; each LinkedList.get walks from an end, so the cost
     * grows quadratically with size.
     */
    public synchronized int indexOfKey(K key) {
        for (int position = 0; position < order.size(); position++) {
            Node node = order.get(position);
            if (node.getKey().equals(key)) {
                return position;
            }
        }

        return -1;
    }

    /**
     * Fields are never reassigned after construction; every replacement builds a new Node, which
     * is what lets copy() share Nodes safely between instances.
     */
    class Node {
        private K key = null;
        private T value = null;

        public Node(K key, T value) {
            this.key = key;
            this.value = value;
        }

        public K getKey() {
            return key;
        }

        public T getValue() {
            return value;
        }
    }
}
