/*
 * Talks to one UDP server: outgoing packets are taken from a VoiceProtocolHandler and sent on a
 * single-thread executor, while a receiver task blocks on the socket and copies each datagram into
 * pendingData. onLoop, driven by NetThread, checks the failure flags (netDown, sendFailed,
 * heartbeatTimeout), moves pending datagrams into readyData under a short lock and feeds each
 * through PacketReader into cmdQueue.parse. Callbacks posted to a main-looper MessageHandler
 * report state to UdpService, send queued packets and drive the heartbeat. connect() must succeed
 * before the loop does any work, and reset() tears everything down and marks the link down.
 */
package com.zallarix.zmgamesdk.core.net;

import android.os.Looper;
import android.util.Log;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.TimeUtils;
import com.zallarix.zmgamesdk.core.protocol2.HeartBeatProtocol;
import com.zallarix.zmgamesdk.core.protocol2.TimedProtocol;
import com.zallarix.zmgamesdk.i.state.PacketLogger;
import com.zallarix.zmgamesdk.i.state.UdpService;
import com.zallarixCC2.jni.CCJNI;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UdpClient implements NetThread.NetLoopCallback {
    private static CCJNI jni = null;

    private InetAddress address = null;                                        // 所连接的目标IP
    private int port = 0;                                        // 所连接的目标端口
    private UdpService connection = null;                                        // 上层监听连接状态的接口
    private DatagramSocket socket = null;                                        // socket套接字
    private PacketReader codec = null;
    private DatagramPacket packet = null;                                        // 接收用的数据包

    private VoiceProtocolHandler cmdQueue = null;                //协议队列
    private ExecutorService sendExecutor = null;
    /**
     * Filled by the receiver thread and drained by onLoop; every access locks the list itself.
     */
    private final List<byte[]> pendingData = new ArrayList<>();
    /**
     * Used only from onLoop, which is synchronized, so it needs no lock of its own.
     */
    private final List<byte[]> readyData = new ArrayList<>();

    private ExecutorService recvExecutor = null;
    private UdpClient.UdpReceiver receiver = null;


    private HeartBeatProtocol heartbeat = null;
    private boolean running = false;                                        // 程序正式开始
    /**
     * Starts true so onLoop does nothing until connect() succeeds.
     */
    private boolean netDown = true;
    private boolean sendFailed = false;
    private boolean heartbeatTimeout = false;
    private boolean connected = false;
    private MessageHandler handler = null;
    /**
     * Makes the "network down" message go out once per outage; cleared when onLoop next finds the
     * link up.
     */
    private boolean netDownReported = false;

    private TimeoutManager timer = null;

    public UdpClient(UdpService connection) {
        socket = null;
        cmdQueue = new VoiceProtocolHandler(this);
        codec = new PacketReader(new CCJNI());
        // One 8192-byte receive buffer is reused for every datagram; larger datagrams are
        // truncated to that size.
        packet = new DatagramPacket(new byte[8192], 8192);
        this.connection = connection;
        // A single thread each keeps sends in dequeue order and receives serialised.
        sendExecutor = Executors.newFixedThreadPool(1);
        recvExecutor = Executors.newFixedThreadPool(1);
        handler = new MessageHandler (Looper.getMainLooper());
        handler.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int msgId, int msgType, Object object) {
                connection.getNetThread().stop();
                SDKCore.getInstance().getNetStateMonitor().refresh();
                connection.setState(0);
                connection.reLogin();
            }
        });
        handler.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int msgId, int msgType, Object object) {
                connection.setState(1);
            }
        });

        handler.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int msgId, int msgType, Object object) {
                // Skips sending once a send has failed or the socket is closed or marked down.
                if (!sendFailed && isSocketReady()) {
                    sendExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            sendPending();
                        }
                    });
                }
            }
        });

        handler.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int msgId, int msgType, Object object) {
                // Once the heartbeat has too many pending replies or reports an error, the timeout
                // flag is set and the chain stops; onLoop then marks the link down.
                if (!heartbeatTimeout && isSocketReady()) {
                    if (heartbeat.isMaxPending() || heartbeat.hasError()) {
                        heartbeatTimeout = true;
                        return;
                    }

                    heartbeat.send();
                    // Re-posts message 3 with a 30000 delay so the heartbeat keeps repeating until
                    // a timeout or reset.
                    handler.sendMessage(3, 0, 0, null, 30000);
                }
            }
        });

        timer = new TimeoutManager(SDKCore.getInstance().getContext());
    }

    public VoiceProtocolHandler getCmdQueue() {
        return cmdQueue;
    }

    /**
     * Resolves the host and opens a socket on an ephemeral local port; any failure returns false
     * and leaves the flags unchanged.
     */
    public synchronized boolean connect(String nsIp, int nPort) {
        try {
            address = InetAddress.getByName(nsIp);
            port = nPort;
            socket = new DatagramSocket(0);
            // The 5000 receive timeout makes the receiver wake periodically to recheck its running
            // flag.
            socket.setSoTimeout(5000);
        } catch (UnknownHostException e) {
            DebugLog.Logger.errorWithTrace(e, "网络错误UnknownHostException: nsIp=%s, port=%d", nsIp, nPort);
            Log.d ("udpTest", "udp error: " + e.getMessage());
            return false;

        } catch (IOException e) {
            DebugLog.Logger.errorWithTrace(e, "网络错误IOException: nsIp=%s, port=%d", nsIp, nPort);
            Log.d ("udpTest", "udp error: " + e.getMessage());
            return false;

        }catch(Exception e)  {
            DebugLog.Logger.errorWithTrace(e, "未知错误: nsIp=%s, port=%d", nsIp, nPort);
            Log.d ("udpTest", "udp error: " + e.getMessage());
            return false;
        }

        Log.d ("udpTest", "udp success: " + nsIp);
        DebugLog.Logger.debug("连接 Node sever " + nsIp + " 成功");
        netDown = false;
        running = true;
        connected = true;
        // Protocol id 2 in the queue must be a HeartBeatProtocol, or this cast throws; reset
        // clears its pending state for the new link.
        heartbeat = (HeartBeatProtocol)cmdQueue.getProtocol(2);
        heartbeat.reset();

        return true;
    }

    /**
     * Shuts the link down in order: stop accepting work, close the socket so a blocked receive
     * fails, stop the receiver, drop queued data and pending heartbeat and check messages, stop
     * the net thread, then clear all flags so a later connect() starts fresh.
     */
    public void reset() {
        running = false;
        // Aborts any wait inside cmdQueue so waiting threads are not left blocked on a dead link.
        cmdQueue.setWaitAborted(true);
        long startTime = TimeUtils.now();
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }

        if (receiver != null) {
            receiver.stop();
            receiver = null;
        }

        synchronized (pendingData) {
            pendingData.clear();
        }
        // Removes the queued messages with ids 3 and 2, so no heartbeat or send callbacks survive
        // the reset.
        handler.removeMessages(3);
        handler.removeMessages(2);
        Log.d ("udpTest", "udp clean data");
        DebugLog.Logger.info("CCUdpServer, clean data before stopThread, closeTimeCost: " + TimeUtils.elapsed(startTime));
        connection.getNetThread().stop();
        cmdQueue.reset();
        readyData.clear();
        timer.clear();
        netDown = true;
        port = 0;
        address = null;

        DebugLog.Logger.error("m_isNetDown=true  1");
        connected = false;
        sendFailed = false;
        heartbeatTimeout = false;
    }

    public void disconnect() {
        reset();
        connection.setState(0);
        DebugLog.Logger.debug("CCUdpServer 断开连接成功");
    }

    private boolean isSocketReady() {
        return socket != null && !netDown;
    }

    /**
     * Posts message 3 to the main looper without delay.
     */
    public void postCheck() {
        handler.sendMessage(3, 0, 0, null);
    }

    /**
     * Called when a packet is queued; each call sends at most one dequeued packet.
     */
    void scheduleSend() {
        if (!sendFailed && isSocketReady()) {
            sendExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    sendPending();
                }
            });
        }
    }

    private void sendPending() {
        PacketWriter packet = cmdQueue.dequeue();
        if (packet != null && !sendPacket(packet)) {
            // A failed send is sticky: further sends are skipped and the next onLoop marks the
            // link down.
            sendFailed = true;
        }
    }

    private boolean sendPacket(PacketWriter packet) {
        if (!isSocketReady()) {
            DebugLog.Logger.debug("发送 cmd 0x" + Integer.toHexString(packet.getCmd()) + "失败,网络不可用");
            return false;
        }

        try {
            int cmd = packet.getCmd();
            // Command 3 only adds its length to PacketLogger's sent-byte count; other commands are
            // logged by id.
            if ( cmd == 3) {
                PacketLogger.getInstance().addSentBytes(packet.getLength());
            } else {
                DebugLog.Logger.debug("发送udp cmd 0x" + Integer.toHexString(cmd));
            }
            DatagramPacket udpPacket = new DatagramPacket(packet.getBuffer(), 0, packet.getLength());
            udpPacket.setAddress(address);
            udpPacket.setPort(port);
            socket.send(udpPacket);
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            String msg = e.getMessage();
            Log.d ("udpTest", "fail to send");
            DebugLog.Logger.debug("向服务器发送协议失败 ： message=" + msg);
            DebugLog.Logger.debug("发送 cmd 0x" + Integer.toHexString(packet.getCmd()) + "失败" );
            return false;
        }
    }

    /**
     * Returns false when idle, stopped or failing, and true only when received datagrams were
     * parsed this pass. Failure checks run in order, and each one that trips sets netDown and ends
     * the pass.
     */
    @Override
    public synchronized boolean onLoop() {
        boolean hasWork = false;
        NetStateMonitor netMonitor = SDKCore.getInstance().getNetStateMonitor();
        
        if (!running) {
            return false;
        }
        
        try {
            // 1.检查网络状态
            if (netDown) {
                DebugLog.Logger.debug("网络不可用...");

                // Only the first pass of an outage posts message 0; later passes just return until
                // netDown is cleared.
                if (!netDownReported) {
                    handler.sendMessage(0, 0, 0, null);
                    netDownReported = true;
                }
                
                return false;
            }
            netDownReported = false;
            
            if (!running) {
                DebugLog.Logger.info("CCUdpServer, onLoop, not running, flag=0");
            }

            if (sendFailed) {
                netDown = true;
                DebugLog.Logger.error("m_isNetDown=true  22");
                return false;
            }

            if (heartbeatTimeout) {
                netDown = true;
                DebugLog.Logger.error("m_isNetDown=true  23");
                return false;
            }

            // The receiver is started lazily on the first healthy pass after connect and replaced
            // only after reset sets it to null.
            if (receiver == null) {
                receiver = new UdpReceiver();
                recvExecutor.execute(receiver);
            }

            // A receiver that has exited, for example after a socket error, means the link is
            // unusable.
            if (!receiver.isRunning()) {
                netDown = true;
                DebugLog.Logger.error("m_isNetDown=true 24");
                return false;
            }

            timer.checkTimeouts();

            // Copies and clears pendingData under its lock so parsing below runs without holding
            // it.
            readyData.clear();
            synchronized (pendingData) {
                if (pendingData.size() > 0) {
                    readyData.addAll(pendingData);
                    pendingData.clear();
                }
            }

            hasWork = readyData.size() > 0;
            if (!hasWork) {
                if (!isSocketReady()){
                    netDown = true;
                    DebugLog.Logger.error("m_isNetDown=true  4");
                    return false;
                }
                
                // A network type change reported by NetStateMonitor drops the UDP link; the flag
                // is cleared so it triggers only once.
                if (netMonitor.hasNetChanged()) {
                    netDown = true;
                    DebugLog.Logger.error("m_isNetDown=true  5");
                    netMonitor.clearNetChanged();
                    return false;
                }
                
                if (!running) {
                    DebugLog.Logger.info("CCUdpServer, onLoop, not running, flag=3");
                }
                return false;
            }

            // The first received data after connect posts message 1 once, then the flag is
            // cleared.
            if (connected) {
                handler.sendMessage(1, 0, 0, null);
                connected = false;
            }
        
        }catch (Exception e) {
            // Any exception while checking or draining marks the link down instead of propagating
            // to the thread.
            netDown = true;
            DebugLog.Logger.error("m_isNetDown=true  6");
            return false;
        }
        
        if (!running) {
            DebugLog.Logger.info("CCUdpServer, onLoop, not running, flag=4");
        }
        
        if (readyData.size() > 1) {
            DebugLog.Logger.info("CCUdpServer, process " + readyData.size() + " udp pack in one loop.");
        }
        
        // Each datagram is loaded into the shared PacketReader in turn, so parsing is strictly
        // sequential.
        for (byte[] data : readyData) {
            codec.setData(data);
            cmdQueue.parse(codec);
        }
        readyData.clear();
        
        return hasWork;
    }

    @Override
    public void onLoopFinish() {
        DebugLog.Logger.info("CCUdpServer, onLoopFinish");
    }

    @Override
    public void onLoopStart() {
        DebugLog.Logger.info("CCUdpServer, onLoopStart");
    }
    

    public synchronized void registerProtocol(TimedProtocol protocol) {
        cmdQueue.registerProtocol(protocol);
    }


    /**
     * Owns its own running flag, separate from UdpClient's, which both stop() and a receive
     * failure clear.
     */
    private class UdpReceiver implements Runnable {
        private boolean running = true;
        private void stop() {
            running = false;
        }

        private boolean isRunning() {
            return running;
        }
        @Override
        public void run() {
            try {
                while (running) {
                    // Restores the full buffer length before each receive because receive()
                    // shrinks it to the last datagram's size.
                    packet.setLength(8192);
                    try {
                        socket.receive(packet);
                    }catch (InterruptedIOException e) {
                        e.printStackTrace();
                        // A receive timeout leaves length 0, so nothing is queued and the loop
                        // rechecks running.
                        packet.setLength(0);
                    }

                    boolean gotData = packet.getLength() > 0;
                    if (gotData && running) {
                        // Copies the bytes because the same buffer is overwritten by the next
                        // receive.
                        byte[] data = Arrays.copyOfRange(packet.getData(), 0, packet.getLength());
                        synchronized (pendingData) {
                            pendingData.add(data);
                        }
                    }
                }
            } catch (Throwable t) {
            }
            // Reached on stop or on any error, such as the socket being closed by reset, so onLoop
            // sees isRunning() as false.
            running = false;
        }
    }

}
