/*
 * Runs the network loop on a ManagedThread with a loop interval of 33, passing each start,
 * iteration and end to a NetLoopCallback. Starting the thread first clears the monitor's
 * netChanged flag, so a change seen before the loop began does not trip the callback's first
 * iteration.
 */
package com.zallarix.zmgamesdk.core.net;

import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.ManagedThread;

public class NetThread extends ManagedThread {
    NetStateMonitor netState = null;
    NetLoopCallback listener = null;

    public NetThread(NetStateMonitor netState, NetLoopCallback listener) {
        super(false);
        setLoopInterval(33);
        this.netState = netState;
        this.listener = listener;
    }

    @Override
    public boolean onThreadStart() {
        DebugLog.Logger.info("启动网络管理线程");
        netState.clearNetChanged();
        return super.onThreadStart();
    }

    @Override
    protected boolean doLoop() {
        // The callback's return value is passed back as this iteration's result; UdpClient returns
        // true only when it processed received data.
        return listener.onLoop();
    }

    @Override
    protected void onLoopEnd() {
        listener.onLoopFinish();
        DebugLog.Logger.info("结束网络管理线程");
    }

    @Override
    protected void onLoopBegin() {
        listener.onLoopStart();
    }

    public interface NetLoopCallback {
        public boolean onLoop();
        public void onLoopStart();
        public void onLoopFinish();
    }
}
