package com.zallarix.zmgamesdk.core.model;

/**
 * Something a friend view registered with, released by the view's key when the view is destroyed.
 */
public interface ViewCallback {
    void release(String key);
}
