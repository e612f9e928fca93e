/*
 * Declares a single callback that takes an int which and a BaseView and returns a boolean.
 */
package com.zallarix.zmgamesdk.account.view;

public interface SelectCallback {

    /**
     * callback for select
     */
    boolean onResult(final int which, BaseView view);
}
