/*
 * Calls commit when the system closes its dialogs because Home or the recent-apps key was pressed,
 * read from the reason extra of ACTION_CLOSE_SYSTEM_DIALOGS. unregister only clears the receiver
 * field that isRegistered checks.
 */
package com.zallarix.cc.uploadloglib.scheduler.work;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zallarix.cc.uploadloglib.util.Logger;

/**
 * This is a scheduler when Android home button pressed.
 */

public class HomeKeyScheduler extends WorkScheduler {

    private HomeKeyReceiver receiver = null;

    public HomeKeyScheduler(Context context) {
        super(context, "HomeBtnPress");
    }

    @Override
    protected boolean isRegistered() {
        return this.receiver != null;
    }

    @Override
    protected void onRegister(Context context) {
        this.receiver = new HomeKeyReceiver();
        IntentFilter filter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(this.receiver, filter);
    }

    @Override
    protected void unregister() {
        this.receiver = null;
    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Broadcasts without a reason extra are ignored; a reason can match at most one of
                // the two checks, so each broadcast commits at most once.
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        Logger.debug("HomeBtnPressReceiver click home");
                        HomeKeyScheduler.this.commit();
                    }

                    if (reason.equals("recentapps")) {
                        Logger.debug("HomeBtnPressReceiver click recentapps");
                        HomeKeyScheduler.this.commit();
                    }
                }
            }
        }
    }
}
