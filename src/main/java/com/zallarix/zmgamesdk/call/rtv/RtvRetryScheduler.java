/*
 * Restarts a dropped voice call after a delay. scheduleCheck posts a check 8000 later. If the
 * scheduler is active, the session is not ready and the lobby id is non-zero, the check sends a
 * message. The handler tests the conditions again and restarts through startRtvByManual when
 * active, or reschedules otherwise. cancelCheck clears the active flag and any pending callbacks.
 */
package com.zallarix.zmgamesdk.call.rtv;

import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;

public class RtvRetryScheduler {

  private RtvManager rtvManager;
  private MessageHandler handler = null;
  private volatile boolean active = false;

  public RtvRetryScheduler(final RtvManager rtvMgr) {
    this.rtvManager = rtvMgr;
    this.handler = new MessageHandler();
    this.handler.setCallback(new MessageHandler.MessageCallback() {
      @Override
      public void handleMessage(int what, int arg1, Object obj) {
        boolean needCheck = !rtvManager.getAudioSession().isReady()
            && LobbyDispatcher.getInstance().getLobbyId() != 0;
        if (needCheck) {
          if (active) {
            rtvManager.startRtvByManual();
          } else {
            scheduleCheck();
          }
        }
      }
    });
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void scheduleCheck() {
    this.handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        boolean needCheck = active && !rtvManager.getAudioSession().isReady() &&
                LobbyDispatcher.getInstance().getLobbyId() != 0;
        if (needCheck) {
          handler.send();
        }
      }
    }, 8000L);
  }

  public void cancelCheck() {
    active = false;
    this.handler.removeCallbacks();
  }
}
