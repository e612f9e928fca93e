/*
 * Translates raw network types from NetStateMonitor into sync states 0, 1 and 2 and forwards each
 * change to callbacks registered by key. Raw -2 and -1 count as offline (0), raw 0 and 2 map to 2,
 * and raw 1 maps to 1. A monitor is either created for one owner through the Context constructor
 * or kept as a shared instance through init or getInstance, and each of these paths registers it
 * with the SDK's NetStateMonitor.
 */
package com.zallarix.zmgamesdk.archive.backup;

import android.content.Context;
import android.os.Process;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.NetChangeListener;
import com.zallarix.zmgamesdk.core.net.NetStateMonitor;

public class NetworkArchiveMonitor implements NetChangeListener {

    private HashList<String, SyncStateCallback> callbacks;
    private Context context;
    /**
     * The shared instance. init always replaces it, while getInstance creates one only when none
     * exists yet.
     */
    private static NetworkArchiveMonitor instance;
    public interface SyncStateCallback {
        void onStateChanged(int netWorkType);
    }


    public static void init(Context context) {
        instance = new NetworkArchiveMonitor();
        instance.context = context;
        instance.callbacks = new HashList<>();
        SDKCore.getInstance().getNetStateMonitor().addListener(instance);
    }

    public static NetworkArchiveMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkArchiveMonitor(ZMGameSDK.defaultSDK().getActivity());
        }
        return instance;
    }

    /**
     * Leaves context and callbacks null; init fills them in afterwards.
     */
    public NetworkArchiveMonitor() {
    }

    public NetworkArchiveMonitor(Context context) {
        this.context = context;
        this.callbacks = new HashList<>();
        SDKCore.getInstance().getNetStateMonitor().addListener(this);
    }

    public boolean isOffline() {
        int netType = NetStateMonitor.getNetType(context);
        return netType == -2 || netType == -1;
    }

    private int getNetworkType() {
        int mNetWorkState = NetStateMonitor.getNetType(context);
        if (mNetWorkState == -2 ||
                mNetWorkState == -1) {

            return 0;
        } else if (mNetWorkState == 0 ||
                mNetWorkState == 2) {

            return 2;
        }

        // Any raw value that is neither offline nor 0 or 2, for example 1, gives 1.
        return 1;
    }

    public int getSyncState() {
        // Returns the same value that getNetworkType computes: 0, 1, or 2 for anything else.
        int syncNetType = getNetworkType();
        switch (syncNetType) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return 2;
        }
    }

    public void registerCallback(String key, SyncStateCallback callback) {
        this.callbacks.put(key, callback);
        // The new callback is told the current state at once, so it does not have to wait for the
        // next network change.
        callback.onStateChanged(getNetworkType());
    }

    private void notifyCallbacks(int state) {
        for (int i = 0; i < this.callbacks.size(); i++) {
            this.callbacks.getAt(i).onStateChanged(state);
        }
    }

    @Override
    public void onNetChanged(int mLastNetWorkState, int mNetWorkState) {

        int newState;

        switch (mNetWorkState) {
            case 0:
            case 2:
                newState = 2;
                break;

            case 1:
                newState = 1;
                break;

            // Any raw value other than 0, 1 or 2, including -2 and -1, is reported as 0.
            default:
                newState = 0;
                break;
        }

        // The callbacks run synchronously on whichever thread delivers the network change.
        notifyCallbacks(newState);


        DebugStackLogger.info("archive onNetWorkStateMgrChange _oldState =" + mLastNetWorkState + ",_newState=" + newState + ",Thread.currentThread().getId()=" + Process.myTid());
        Logger.debug("archive onNetWorkStateMgrChange _oldState =" + mLastNetWorkState + ",_newState=" + newState + ",Thread.currentThread().getId()=" + Process.myTid());
    }


}
