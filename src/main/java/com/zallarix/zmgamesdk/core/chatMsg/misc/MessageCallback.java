/*
 * Receives one chat event packed into a non-null MessageExtras.
 */
package com.zallarix.zmgamesdk.core.chatMsg.misc;

import android.support.annotation.NonNull;

public interface MessageCallback {

	public void onMessage(@NonNull MessageExtras messageExtras);
}
