/*
 * Called with a function key and its new enabled state.
 */
package com.zallarix.zmgamesdk.funccontrol;

public interface FuncControlListener {
    void onChanged(String key, boolean able);
}
