/*
 * Runs the voice channel's network pump on a loop thread. Every 33 ms it asks the connection to
 * poll once against the network state monitor, and when the loop ends it flushes the connection's
 * queue. registerProtocols attaches one handler instance for each of the voice command ids 0x100,
 * 0x101, 0x102, 0x110 and 0x111.
 */
package com.zallarix.zmgamesdk.core.protocol.audio;

import com.zallarix.cc.uploadloglib.core.thread.LoopThread;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.NetStateMonitor;
import com.zallarix.zmgamesdk.core.net.NodeServerConnection2;

public class AudioNetThread extends LoopThread {

    /** 网络状态监控器 */
    private NetStateMonitor session = null;

    /** 数据包收发器 */
    private NodeServerConnection2 manager = null;

    private static int loopIntervalMs = 33;

    /**
     * 构造函数，创建而不启动 ManagerLoopRtv 实例（语音）
     *
     */
    public AudioNetThread(final NetStateMonitor session, final NodeServerConnection2 manager) {
        // The constructor does not start the loop; start() has to be called to launch it.
        super(false);
        setLoopInterval(loopIntervalMs);
        this.session = session;
        this.manager = manager;
    }

    /**
     * 启动网络管理线程
     *
     * @return 启动结果
     */
    @Override
    public boolean start() {
        // 开启 网络线程
        Logger.info("语音连接 启动网络管理线程");
        return super.start();
    }

    @Override
    public boolean stop() {
        return super.stop();
    }

    /**
     * 轮询一次网络收发
     */
    @Override
    protected boolean runOnce() {
        return manager.pollOnce(session);
    }

    /**
     * 获取当前设置的连接管理器
     *
     * @return 当前连接管理器
     */
    public NodeServerConnection2 getManager() {
        return manager;
    }
    
    public void registerHandler(AudioProtocol handler) {
        manager.registerProtocol(handler);
    }

    /**
     * 线程结束时清理
     */
    @Override
    protected void onFinish() {
        // onFinish runs as the loop ends, so anything still queued on the connection is flushed
        // before the thread exits.
        manager.flushQueue();
        Logger.info( "NetWorkMgrLoopRTV 结束网络管理线程");
    }

    @Override
    protected void onPrepare() {
    }

    /**
     * This method is final, so subclasses cannot change which five handlers are attached; each one
     * is registered under the id its constructor passes to AudioProtocol.
     */
    public final void registerProtocols(SDKCore app) {
        registerHandler(new AudioConnectProtocol(app));
        registerHandler(new AudioLoginProtocol(app));
        registerHandler(new HeartbeatProtocol(app));
        registerHandler(new AudioEnterGroupProtocol(app));//进组协议
        registerHandler(new AudioRouteProtocol(app));
    }
}
