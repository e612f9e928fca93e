/*
 * Tracks the phone's call state and passes each change to every registered callback in list order.
 * The constructor subscribes to the TelephonyManager for call-state updates. onCallStateChanged
 * stores the new state before notifying, so callbacks that query isInCall see the current value.
 * registerCallback replays the current state to a new callback at once, so it need not wait for
 * the next change.
 */
package com.zallarix.zmgamesdk.call;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zallarix.zmgamesdk.core.misc.collect.HashList;

/**
 * 来电监听
 */
public class CallStateListener extends PhoneStateListener {

  protected HashList<String, CallStateCallback> callbacks;
  private int callState;

  public CallStateListener(Context context) {
    // Starts as idle, so isInCall is false until the first update; without a telephony service
    // nothing subscribes and it stays idle.
    callState = TelephonyManager.CALL_STATE_IDLE;
    callbacks = new HashList<String, CallStateCallback>();

    TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      telephonyManager.listen(this, LISTEN_CALL_STATE);
    }
  }

  public boolean isInCall() {
    // Only off-hook counts as in a call; a ringing phone returns false.
    return callState == TelephonyManager.CALL_STATE_OFFHOOK;
  }

  public void registerCallback(String hashKey, CallStateCallback callback) {
    callbacks.put(hashKey, callback);
    callback.onStateChanged(callState);
  }

  private void notifyCallbacks() {
    for (int i = 0; i < callbacks.size(); i++) {
      callbacks.getAt(i).onStateChanged(callState);
    }
  }

  @Override
  public void onCallStateChanged(int state, String incomingNumber) {
    this.callState = state;
    notifyCallbacks();
    super.onCallStateChanged(state, incomingNumber);
  }

  public interface CallStateCallback {
    void onStateChanged(int state);
  }
}
