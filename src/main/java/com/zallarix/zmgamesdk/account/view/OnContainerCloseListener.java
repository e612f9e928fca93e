package com.zallarix.zmgamesdk.account.view;

/**
 * container close listener
 */

public interface OnContainerCloseListener {

    /**
     * call when container close
     */
    void onContainerClosed();

}
