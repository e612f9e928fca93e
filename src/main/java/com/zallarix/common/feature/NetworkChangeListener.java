package com.zallarix.common.feature;

/**
 * Types use NetworkStateMonitor's codes. On registration, both arguments are equal.
 */
public interface NetworkChangeListener {
    /**
     * Called when the network type changes
     * 
     * @param oldType
     *               Old network type
     * @param newType
     *               Current network type
     */
    public void onNetworkChanged(int oldType, int newType);
}
