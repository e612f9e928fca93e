/*
 * Every overload treats null as empty, so callers need no separate null check, while the
 * Resolvable overload asks the object itself instead of counting elements.
 */
package com.zallarix.zmgamesdk.core.misc;

import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.misc.collect.ObjectSet;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness tests.
 */
public class CollectionUtils {

    /** Something that is empty while it still has to be resolved. */
    public interface Resolvable {
        boolean needsResolve();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(HashList<?, ?> list) {
        return list == null || list.size() == 0;
    }

    public static boolean isEmpty(ObjectSet<?> set) {
        return set == null || set.size() == 0;
    }

    /**
     * A Resolvable counts as empty while needsResolve() is true, whatever it holds, and a resolved
     * one is never empty here.
     */
    public static boolean isEmpty(Resolvable resolvable) {
        return resolvable == null || resolvable.needsResolve();
    }
}
