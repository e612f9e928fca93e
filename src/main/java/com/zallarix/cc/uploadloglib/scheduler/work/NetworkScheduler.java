/*
 * Calls commit when the active network changes to wifi or mobile. The receiver keeps the last seen
 * network type and ignores broadcasts that report the same type again. unregister only clears the
 * field that isRegistered checks.
 */
package com.zallarix.cc.uploadloglib.scheduler.work;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This is a Scheduler for network state.
 */

public class NetworkScheduler extends WorkScheduler {

    private NetworkReceiver receiver = null;

    public NetworkScheduler(Context context) {
        super(context, "network");
    }

    @Override
    protected boolean isRegistered() {
        return this.receiver != null;
    }

    @Override
    protected void onRegister(Context context) {

        this.receiver = new NetworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this.receiver, intentFilter);

    }

    @Override
    protected void unregister() {
        this.receiver = null;
    }

    private class NetworkReceiver extends BroadcastReceiver {
        /**
         * -1 stands for no active network, matching the value used below when the network info is
         * null.
         */
        private int lastType = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo activeNetInfo = NetworkUtils.getActiveNetworkInfo(context);
            int type = -1;
            if (activeNetInfo != null) {
                type = activeNetInfo.getType();
            }

            // Example: wifi then wifi commits once; wifi, then none, then mobile commits for wifi
            // and for mobile but not for none.
            if (this.lastType == type) {
                return;
            }

            this.lastType = type;
            // Other types update lastType without committing.
            if (type == ConnectivityManager.TYPE_WIFI
                    || type == ConnectivityManager.TYPE_MOBILE) {
                NetworkScheduler.this.commit();
            }
        }
    }

}
