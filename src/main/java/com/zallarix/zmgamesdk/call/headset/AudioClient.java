package com.zallarix.zmgamesdk.call.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows headset plugs while started and tells its listener which way the voice call's sound
 * should go: event 0 (headset out) turns the speaker on, event 1 (headset in) turns it off. The
 * plug state at start is reported at once, since the system keeps the last plug broadcast.
 */
public class AudioClient extends BroadcastReceiver {

  public interface AudioEventListener {
    void onAudioEvent(Context context, int event);
  }

  private final Context context;
  private final AudioEventListener listener;
  private boolean started = false;

  public AudioClient(Context context, AudioEventListener listener) {
    this.context = context;
    this.listener = listener;
  }

  public synchronized void start() {
    if (!started) {
      started = true;
      context.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }
  }

  public synchronized void stop() {
    if (started) {
      started = false;
      context.unregisterReceiver(this);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    listener.onAudioEvent(context, intent.getIntExtra("state", 0) == 1 ? 1 : 0);
  }
}
