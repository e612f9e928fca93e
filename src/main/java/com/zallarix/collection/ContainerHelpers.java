/*
 * Static helpers for the collection classes: a binary search over a sorted int prefix, shared
 * empty arrays and null-tolerant equality.
 */
package com.zallarix.collection;

class ContainerHelpers {
    // This is Arrays#binarySearch(), but doesn't do any argument validation.
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            final int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else
                return mid;  // value found
        }
        // On a miss, returns the complemented insertion point: for {2,5,9}, searching for 6 ends
        // with lo at 2 and returns -3.
        return ~lo;  // value not present
    }

    static final int[] EMPTY_INTS = new int[0];
    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];
    
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
