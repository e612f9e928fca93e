/*
 * Base class for request/response protocols whose body is written by a subclass and sent over the
 * connection given to setConnection. send builds a packet with a header of protocolId and the
 * configured uid. It lets writeRequest fill or refuse the packet, then finishes and enqueues it.
 * If retryDelay is positive, a background thread waits that long and fires onTimeout through a
 * MessageHandler unless a response has set finished first. processResponse runs onResponse and
 * sets finished, which waitForResponse polls while pumping the connection, so setConnection must
 * come before send or waitForResponse.
 */
package com.zallarix.zmgamesdk.core.protocol2;

import android.os.SystemClock;
import android.util.Log;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;
import com.zallarix.zmgamesdk.i.state.UdpService;
import com.zallarixCC2.jni.CCJNI;

public abstract class TimedProtocol extends ProtocolHandler
{
    /**
     * Milliseconds to sleep in waitForResponse when dispatchOne had nothing to dispatch.
     */
    private static long pollInterval = 33;

    /**
     * One instance shared by every subclass, created on first use by getJni2 and passed to each
     * new PacketWriter.
     */
    static private CCJNI ccJni = null;
    protected UdpService context = null;
    protected com.zallarix.zmgamesdk.core.net.ProtocolHandler connection2 = null;
    /**
     * Cleared by sendRequest and set only after onResponse returns normally. Both the timeout path
     * and waitForResponse read it.
     */
    protected boolean finished = false;
    protected int protocolId = -1;
    // 辅助超时
    protected int retryDelay = 0;
    /**
     * Created on the first timed send of this instance and reused after that.
     */
    protected MessageHandler timer2 = null;

    public TimedProtocol(int protocolId, UdpService context)
    {
        super(protocolId, SDKCore.getInstance());
        this.protocolId = protocolId;
        this.context = context;
    }

    static public CCJNI getJni2()
    {
        if (ccJni == null)
        {
            ccJni = new CCJNI();
        }
        return ccJni;
    }

    @Override
    public int getCmdId()
    {
        return protocolId;
    }

    @Override
    public void setConnection(com.zallarix.zmgamesdk.core.net.ProtocolHandler h2)
    {
        connection2 = h2;
    }

    @Override
    protected PacketWriter createRequest()
    {
        PacketWriter pk = new PacketWriter(getJni2());
        pk.writeHeader(protocolId, SDKCore.getInstance().getConfigStore().uid);
        return pk;
    }

    @Override
    protected void sendRequest(PacketWriter w)
    {
        w.finish();
        connection2.enqueue(w);

        // Reset after enqueueing so the timeout and wait loops watch for the response to this
        // request, not a previous one.
        finished = false;

        // 开启超时计时
        if (retryDelay > 0)
        {
            if (timer2 == null)
            {
                timer2 = new MessageHandler();
                timer2.setCallback(new MessageHandler.MessageCallback()
                {

                    @Override
                    public void handleMessage(int arg0, int arg1, Object arg2)
                    {
                        if (!finished)
                        {
                            TimedProtocol.this.onTimeout();
                        }
                    }
                });
            }
            // Sleeping on a new thread keeps the caller unblocked. finished is checked here and
            // again in handleMessage, so a response that arrives in between cancels the timeout.
            new Thread() {
                @Override
                public void run()
                {
                    SystemClock.sleep(retryDelay);
                    if (!finished)
                    {
                        timer2.send();
                    }
                }
            }.start();
        }
    }

    @Override
    public boolean send()
    {
        PacketWriter pk = createRequest();
        // When writeRequest returns false, nothing is enqueued and finished keeps its previous
        // value.
        boolean ok = writeRequest(pk);
        if (ok)
        {
            sendRequest(pk);
        }
        return ok;
    }

    @Override
    public void onTimeout()
    {
    }

    @Override
    public void processResponse(PacketReader r)
    {
        try
        {
            onResponse(r);
            // Set only after onResponse returns. If it throws, the error is logged and finished
            // stays false, so a pending timeout still fires and waitForResponse keeps waiting.
            finished = true;
        } catch (Throwable t)
        {
            Log.e("TimedProtocol", "onResponse failed for protocol " + protocolId, t);
            return;
        }
    }

    @Override
    public boolean waitForResponse(long timeout)
    {
        // Only skip-pump is restored on exit. The loop also stops early if something turns
        // wait-abort back on.
        connection2.setSkipPump(true);
        connection2.setWaitAborted(false);

        long t0 = System.currentTimeMillis();
        long elapsed = 0;
        // Example with a timeout of 1000: each pass checks abort and finished, dispatches one item
        // and recomputes elapsed, and it sleeps 33 ms only when nothing was dispatched.
        while (elapsed < timeout)
        {
            if (connection2.isWaitAborted())
            {
                break;
            }
            if (finished)
            {
                break;
            }

            boolean dequeued = connection2.dispatchOne();
            elapsed = System.currentTimeMillis() - t0;
            // 可能时间有往回跳的情况
            if (elapsed < 0)
            {
                // If the clock moved backwards, t0 is shifted so that half the timeout counts as
                // spent. With a timeout of 1000, the next pass sees about 500 elapsed, leaving
                // about 500 ms.
                t0 = System.currentTimeMillis() - timeout / 2;
            }
            // 如果dequeued，那么就尝试继续dequeue
            if (!dequeued)
            {
                SystemClock.sleep(pollInterval);
            }
        }

        connection2.setSkipPump(false);
        // True means no response arrived before the timeout or the wait abort. False means
        // the response came.
        return (finished ? false : true);
    }

    @Override
    public abstract boolean writeRequest(PacketWriter w);
    @Override
    public abstract void onResponse(PacketReader r);

}
