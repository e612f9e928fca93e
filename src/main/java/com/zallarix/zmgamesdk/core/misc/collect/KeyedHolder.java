/*
 * Base class giving subclasses a string-keyed, ordered HashList named map.
 */
package com.zallarix.zmgamesdk.core.misc.collect;

public class KeyedHolder<T> {
    protected HashList<String, T> map = new HashList<String, T>();

}
