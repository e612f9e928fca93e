/*
 * Callback contract for being told when the monitored network type changes.
 */
package com.zallarix.zmgamesdk.core.net;

public interface NetChangeListener {
	public void onNetChanged(int oldNet, int curNet);
}
