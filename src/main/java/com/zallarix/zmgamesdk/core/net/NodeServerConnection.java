/*
 * Runs a TCP connection to a node server through a loop that NetThread drives by calling onLoop
 * over and over. connect opens the socket and sets the running and netDown flags. Each pass then
 * sends at most one queued packet, checks timeouts, reads any bytes into the PacketReader and lets
 * ProtocolHandler parse them. Idle passes send a heartbeat now and then. A failure marks netDown,
 * and a later pass posts a message to a main-thread handler. disconnect stops the thread and
 * resets the queue, the codec and the timeouts.
 */
package com.zallarix.zmgamesdk.core.net;

import com.zallarix.zmgamesdk.core.ConnectionWatcher;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.protocol.HeartbeatProtocol;
import com.zallarix.zmgamesdk.core.protocol.Protocol;
import com.zallarixCC2.jni.CCJNI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class NodeServerConnection implements NetThread.NetLoopCallback {
    /**
     * Static, so every instance shares one CCJNI. getJni creates it on first use.
     */
    private static CCJNI jni = null;
    private SDKCore sdk = null;
    private PacketReader codec = null;
    private Socket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private ProtocolHandler queue = null;
    /**
     * The loop does work only while this is true. disconnect clears it first.
     */
    private boolean running = false;
    /**
     * True until connect succeeds and again after any send, read, heartbeat or link failure. It
     * makes isConnected false even while the socket is open.
     */
    private boolean netDown = true;
    /**
     * Set by connect and cleared after the first incoming data, so the "connected" message
     * (what=1) is posted once per connection.
     */
    private boolean pendingConnectNotify = false;
    private HeartbeatProtocol heartbeat = null;
    /**
     * Counts idle passes when the queue is ready, and so paces the heartbeat.
     */
    private int idleCount = 0;
    private long lastActiveTime = 0;

    private MessageHandler handler = null;
    /**
     * Makes sure the net-down message (what=0) is posted once per outage. It is cleared when a
     * pass finds the link up again.
     */
    private boolean disconnectNotified = false;

    private boolean paused = false;
    private boolean timedOut = false;
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 milliseconds.
     */
    private long idleTimeout = 2 * 60 * 60 * 1000; //2小时
    private TimeoutManager timeoutManager = null;

    public NodeServerConnection(SDKCore sdk) {
        socket = null;
        queue = new ProtocolHandler(sdk);
        codec = new PacketReader(getJni());
        this.sdk = sdk;

        handler = new MessageHandler(this.sdk.getContext().getMainLooper());
        handler.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int what, int arg1,Object obj) {
                // Runs on the main looper. It stops the net thread, refreshes the network monitor,
                // reports state 0 and starts a re-login.
                sdk.getNetThread().stop();
                sdk.getNetStateMonitor().refresh();
                sdk.getStateMachine().notifyNetChanged(0);
                ConnectionWatcher.reLogin();
            }
        });

        handler.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int what, int arg1,Object obj) {
                sdk.getStateMachine().notifyNetChanged(1);
            }
        });

        timeoutManager = new TimeoutManager(this.sdk.getContext());

    }

    /**
     * Created on first use. The constructor calls this to build its PacketReader.
     */
    public static CCJNI getJni() {
        if (jni == null) {
            jni = new CCJNI();
        }
        return jni;
    }

    public ProtocolHandler getQueue() {
        return queue;
    }

    /**
     * Waits up to 3000 ms for the socket to connect. Any exception returns false and leaves
     * running and netDown as they were.
     */
    public synchronized boolean connect(String nsIp, int port) {
        boolean ret = false;
        try {
            socket = new Socket();
            InetSocketAddress remoteAddr = new InetSocketAddress(nsIp, port);
            socket.connect(remoteAddr, 3000);
        } catch (UnknownHostException e) {
            DebugLog.errorWithTrace(e, "网络错误UnknownHostException: nsIp=%s, port=%d", nsIp, port);
            return ret;
        } catch (IOException e) {
            DebugLog.errorWithTrace(e, "网络错误IOException: nsIp=%s, port=%d", nsIp, port);
            return ret;
        } catch (Exception e) {
            DebugLog.errorWithTrace(e, "未知错误: nsIp=%s, port=%d", nsIp, port);
            return ret;
        }


        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            DebugLog.errorWithTrace(e, "网络IO错误: nsIp=%s, port=%d", nsIp, port);
            return ret;
        }

        // On success all per-connection state is reset: the heartbeat protocol is taken from the
        // queue under id 18, the active time is stamped, and the timeout and pause flags are
        // cleared.
        if (socket == null || !(socket.isConnected())) {
            DebugLog.error("连接 Node sever失败");
        } else {
            DebugLog.debug("连接 Node sever " + nsIp + " 成功");
            netDown = false;
            running = true;
            pendingConnectNotify = true;
            heartbeat = (HeartbeatProtocol) queue.getProtocol(18);
            lastActiveTime = System.currentTimeMillis();
            timedOut = false;
            paused = false;
            ret = true;
        }
        return ret;
    }

    /**
     * running is cleared and waits are aborted before anything is closed. Closing the input stream
     * before stopping the net thread also closes the socket, so a read on the loop thread ends
     * with an exception instead of waiting.
     */
    public void disconnect() {
        running = false;
        queue.setWaitAborted(true);
        try {
            if (inputStream != null)
                inputStream.close();
        } catch (IOException e) {
        }
        DebugLog.info("CCNodeServer, clean data before stopThread.");
        sdk.getNetThread().stop();

        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (IOException e) {
        }

        // Clears the queued packets, the partial reads and the pending timeouts, so the next
        // connect starts empty.
        queue.reset();
        codec.reset();
        timeoutManager.clear();

        netDown = true;
        DebugLog.error("m_isNetDown=true  1");
        pendingConnectNotify = false;
    }

    /**
     * Unlike the loop's own down path, this reports state 0 at once on the caller's thread.
     */
    public void closeAndNotify() {
        disconnect();
        sdk.getStateMachine().notifyNetChanged(0);
        DebugLog.debug("CCNodeServer 断开连接成功");
    }

    public boolean isConnected() {
        return socket != null && !netDown && socket.isConnected() && !socket.isInputShutdown() && !socket.isClosed();
    }


    /**
     * Writes the whole packet buffer and flushes it. An IOException or a NullPointerException
     * returns false. onLoop then marks netDown, while onLoopFinish just stops sending.
     */
    private boolean sendPacket(PacketWriter pw) {
        if (!isConnected()) {
            DebugLog.debug("发送 cmd 0x" + Integer.toHexString(pw.getCmd()) + "失败,网络不可用");
            return false;
        }
        try {
            DebugLog.debug("发送 cmd 0x" + Integer.toHexString(pw.getCmd()));
            outputStream.write(pw.getBuffer(), 0, pw.getLength());
            outputStream.flush();
        } catch (IOException e) {
            DebugLog.debug("向服务器发送协议失败 ： " + "message=" + e.getMessage());
            DebugLog.debug("发送 cmd 0x" + Integer.toHexString(pw.getCmd()) + "失败");
            return false;
        } catch (NullPointerException e) {
            DebugLog.warn("send protocol error, nullPointException");
            return false;
        }
        return true;
    }

    /**
     * 当服务器端有数据时,读取数据,放到queue中
     */
    @Override
    public boolean onLoop() {
        // Returns true only when this pass read data and queue.parse succeeded. Every other path
        // returns false.
        boolean bSuccess = false;
        NetStateMonitor netHelper = SDKCore.getInstance().getNetStateMonitor();

        if (running) {
            try {
                // While the link is down the pass does nothing except post the down message once.
                if (netDown) {
                    DebugLog.debug("网络不可用...");
                    if (!disconnectNotified) {
                        handler.sendMessage(0, 0, 0, null);
                        disconnectNotified = true;
                    }
                    return bSuccess;
                }
                disconnectNotified = false;
                if (!running)
                    DebugLog.info("CCNodeServer, onLoop, not running, flag=0");
                // 1. send message
                PacketWriter pw = queue.dequeue();
                if (pw != null) {
                    if (!sendPacket(pw)) {
                        netDown = true;
                        DebugLog.error("m_isNetDown=true  2");
                        return bSuccess;
                    }
                }

                if (!running)
                    DebugLog.info("CCNodeServer, onLoop, not running, flag=1");
                if (!running)
                    DebugLog.info("CCNodeServer, onLoop, not running, flag=2");

                timeoutManager.checkTimeouts();

                // available() checks without blocking. When bytes are waiting they are read into
                // the codec, the heartbeat's pending state is reset, and the connected message is
                // posted if still pending.
                if (inputStream.available() > 0) {
                    codec.readFrom(inputStream);
                    heartbeat.resetPending();

                    if ( pendingConnectNotify ) {
                        handler.sendMessage(1, 0, 0, null);
                        pendingConnectNotify = false;
                    }
                } else {
                    if (queue.isReady()) {
                        // 2. heartbeat
                        if (idleCount++ == 200) {
                            lastActiveTime = System.currentTimeMillis();
                            idleCount = 0;
                            
                            // -- send heartbeat
                            if (heartbeat.isNetworkDown()) {
                                netDown = true;
                                DebugLog.error("m_isNetDown=true  3");
                                return bSuccess;
                            }
                            heartbeat.send();
                        }
                    }
                    // terminate loop if connection is broken
                    if (!isConnected()) {
                        if (socket != null && !netDown) {
                        }
                        netDown = true;
                        DebugLog.error("m_isNetDown=true  4");
                        return bSuccess;
                    } else if (netHelper.hasNetChanged()) {
                        netDown = true;
                        DebugLog.error("m_isNetDown=true  5");
                        netHelper.clearNetChanged();
                        return bSuccess;
                    }
                    // stop this loop
                    if (!running)
                        DebugLog.info("CCNodeServer, onLoop, not running, flag=3");
                    
                    return bSuccess;
                }
            } catch (IOException e) {
                // An IOException from available() or readFrom also marks the link down.
                netDown = true;
                DebugLog.error("m_isNetDown=true  6");
                return bSuccess;
            }

            if (!running)
                DebugLog.info("CCNodeServer, onLoop, not running, flag=4");
            // parse received messages
            bSuccess = queue.parse(codec);
        }

        return bSuccess;
    }

    @Override
    public void onLoopStart() {
    }

    /**
     * When the loop ends and the socket is still connected, queued packets are flushed until the
     * queue is empty or a send fails.
     */
    @Override
    public void onLoopFinish() {
        DebugLog.info("CCNodeServer, onLoopFinish");
        if (!isConnected()) return;

        PacketWriter pw = null;
        while ((pw = queue.dequeue()) != null) {
            if (!sendPacket(pw))
                break;
        }
    }


    /**
     * Synchronized with connect, so protocol registration does not run during a connect.
     */
    public synchronized void registerProtocol(Protocol protocol) {
        queue.registerProtocol(protocol);
    }
}
