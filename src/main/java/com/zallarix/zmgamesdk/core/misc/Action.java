package com.zallarix.zmgamesdk.core.misc;

/**
 * Simple function callback interface.
 */
public interface Action {
    void execute();
}
