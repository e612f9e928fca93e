/*
 * Base for each voice-channel request/reply pair. sendRequest builds a packet whose header carries
 * the command id and the stored uid, lets the subclass fill the body, enqueues it on the bound
 * channel and may arm a reply timer. handleResponse parses the reply and then sets replied, the
 * flag that both the timer and waitForReply watch. The JNI bridge and the interrupt flag are
 * static and shared by all protocols.
 */
package com.zallarix.zmgamesdk.core.protocol.audio;

import android.os.SystemClock;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.AudioProtocolHandler;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarixCC2.jni.CCJNI;

/**
 * 语音通道协议处理器的基类
 *
 */
public abstract class AudioProtocol {

    private static CCJNI jniBridge = null;
    /**
     * Because it is static and volatile, one interruptWait stops a waitForReply running in any
     * protocol. It stays set until clearInterrupt is called, and while it is set every later wait
     * returns at once.
     */
    private static volatile boolean waitInterrupted = false;

    /**
     * 获取 JNI 实例
     *
     * @return CCJNI
     */
    public static CCJNI getJni() {
        // The bridge is created on first use and then reused by every packet writer.
        if (jniBridge == null) {
            jniBridge = new CCJNI();
        }

        return jniBridge;
    }

    /**
     * 中断等待协议响应
     */
    public static void interruptWait() {
        waitInterrupted = true;
    }

    /**
     * 消除中断等待标志
     */
    public static void clearInterrupt() {
        waitInterrupted = false;
    }

    protected SDKCore app = null;
    protected AudioProtocolHandler channel = null;
    protected boolean replied = false;
    protected int protocolId = -1;

    protected MessageHandler retryTimer = null;
    protected int timeoutMillis = 0;
    protected MessageHandler timeoutTimer = null;

    public AudioProtocol(int commandId, SDKCore app) {
        this.protocolId = commandId;
        this.app = app;
    }

    /**
     * 返回该协议处理器的命令 ID
     */
    public int getProtocolId() {
        return protocolId;
    }

    /**
     * 设置协议处理器绑定的通道
     *
     * @param channel 通道
     */
    public void setChannel(AudioProtocolHandler channel) {
        this.channel = channel;
    }

    /**
     * 为该协议创建一条空白数据包
     */
    protected PacketWriter createPacket() {
        PacketWriter pack = new PacketWriter(getJni());
        pack.writeHeader(protocolId, app.getConfigStore().uid);

        return pack;
    }

    /**
     * 把数据包发到网络队列，并启动超时定时器
     *
     * @param pkg 写入头部信息的包实例，等待发送的包
     */
    protected void sendPacket(PacketWriter pkg) {
        pkg.finish();
        channel.enqueue(pkg);
        // replied is reset after enqueueing so that the timer and waitForReply track this request
        // rather than an earlier one.
        replied = false;

        // With the default timeoutMillis of 0 no timer is armed and onTimeout is never called.
        if (timeoutMillis > 0) {
            if (timeoutTimer == null) {
                timeoutTimer = new MessageHandler();

                timeoutTimer.setCallback(new MessageHandler.MessageCallback() {

                    @Override
                    public void handleMessage(int msgId, int a1, Object a2) {
                        Logger.debug("ProtocolTest: " + Integer.toHexString(protocolId) + " onRespondTimeOut? " + replied);
                        if (replied == false) {
                            onTimeout();
                        }
                    }
                });

            }

            timeoutTimer.removeCallbacks();
            timeoutTimer.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // replied is checked twice, here and in handleMessage, so a reply that lands
                    // between the delay firing and the message being handled still suppresses
                    // onTimeout.
                    if (replied == false) {
                        timeoutTimer.send();
                    }
                }
            }, timeoutMillis);
        }
    }

    /**
     * 构造请求并发出
     *
     * @return 包是否构造好
     */
    public boolean sendRequest() {
        boolean result = false;
        PacketWriter pkg = createPacket();

        if(buildRequest(pkg)) {
            result = true;
            sendPacket(pkg);
        }

        return result;
    }

    /**
     * 按协议流程处理响应数据包
     *
     * @param pack 接收到的应答数据包
     */
    public void handleResponse(PacketReader pack) {
        parseResponse(pack);
        // replied is set after parseResponse returns, whatever the subclass did with the content,
        // so any reply for this id ends a waiting loop.
        replied = true;
    }

    /**
     * 在当前线程处理网络包，直到收到应答、超时或被中断
     *
     * @return 是否超时（未收到应答）
     */
    public boolean waitForReply(long waitTime) {
        boolean result = true;
        long times = 0L;

        // The handler's login-thread flag is set for the duration of the loop below and cleared
        // right after it.
        AudioProtocolHandler.setLoginThread(true);
        Logger.debug("Audio 语音连接 m_waitForReplyInterrupt =" + waitInterrupted + ", _time < _waitTime =" + (times < waitTime ? true : false) + ",m_isCallRespond =" + replied);

        // Packets are dispatched on this thread, not the network thread. Elapsed time adds the
        // measured dispatch time plus a fixed 33 ms per idle round, so with 60000 ms and an empty
        // queue the loop gives up after about 1819 idle rounds.
        while ((!waitInterrupted) && (times < waitTime) && (!replied)) {
            final long timeBase = System.currentTimeMillis();

            boolean handlerExecuted = channel.dispatchOne();

            times += System.currentTimeMillis() - timeBase;

            if (!handlerExecuted) {
                SystemClock.sleep(33L);
                times += 33;
            }
        }

        AudioProtocolHandler.setLoginThread(false);
        Logger.debug("waitForReply is outTime? = " + !replied);

        // The result is inverted: true means no reply arrived (timed out or interrupted), and
        // false means a reply was handled.
        if (replied) {
            result = false;
        }

        return result;
    }

    /**
     * 构造协议请求数据包
     *
     * @param pkg 请求数据包实例
     * @return 请求包是否构造好
     */
    protected abstract boolean buildRequest(PacketWriter pkg);

    /**
     * 解析协议响应的数据包
     *
     * @param pkg 接收到的应答数据包
     */
    protected abstract void parseResponse(PacketReader pkg);

    /**
     * 该协议超时时调用（子类必须设置timeoutMillis）
     */
    public void onTimeout() {
    }
}
