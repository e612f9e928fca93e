package com.renletra.misc;

/**
 * Told when a forum page was closed.
 */
public interface BackListener {
    void onBack();
}
