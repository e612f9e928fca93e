/*
 * Base class for one network command: a subclass fills the request in writeRequest and reads the
 * reply in onResponse. send creates a packet whose header holds the command id and the current
 * uid, lets the subclass write it, and enqueues it only if writeRequest returned true.
 * processResponse marks the reply as received after onResponse returns. Both the optional timeout
 * thread and waitForResponse watch that flag.
 */
package com.zallarix.zmgamesdk.core.protocol;

import android.os.SystemClock;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.net.PacketReader;
import com.zallarix.zmgamesdk.core.net.PacketWriter;
import com.zallarixCC2.jni.CCJNI;

public abstract class ProtocolHandler implements Protocol {
	private static CCJNI jni = null;
	private static long pollIntervalMs = 33;

	protected SDKCore client = null;
	/**
	 * Fully qualified because the connection class has the same simple name as this class.
	 */
	protected com.zallarix.zmgamesdk.core.net.ProtocolHandler connection = null;
	protected boolean responseReceived = false;

	protected int cmdId = -1;
	protected int timeoutMs = 0;

	protected MessageHandler timer = null;

	public ProtocolHandler(int cmdId, SDKCore client) {
		this.cmdId = cmdId;
		this.client = client;
	}
	public static CCJNI getJni() {
		if (jni == null) {
			jni = new CCJNI();
		}

		return jni;
	}

	public int getCmdId() {
		return this.cmdId;
	}

	public void setConnection(com.zallarix.zmgamesdk.core.net.ProtocolHandler connection) {
		this.connection = connection;
	}

	protected PacketWriter createRequest() {
		PacketWriter request = new PacketWriter(getJni());
		request.writeHeader(this.cmdId, SDKCore.getInstance().getConfigStore().uid);

		return request;
	}

	protected void sendRequest(PacketWriter request) {
		request.finish();

		this.connection.enqueue(request);

		// Cleared after enqueueing, so a response left over from an earlier request no longer
		// counts.
		this.responseReceived = false;
        // The timeout path runs only when timeoutMs is positive. A thread sleeps that long and
        // then asks the handler to call onTimeout, and both steps recheck responseReceived so that
        // a late reply suppresses it. The handler is created once and reused.
        if (this.timeoutMs > 0) {
            if (this.timer == null) {
                this.timer = new MessageHandler();
                this.timer.setCallback(new MessageHandler.MessageCallback() {
                    @Override
                    public void handleMessage(int type, int msg, Object obj) {
                        if (!responseReceived) {
                            onTimeout();
                        }
                    }
                });
            }
            new Thread() {
                @Override
                public void run() {
                    SystemClock.sleep(timeoutMs);
                    if (!responseReceived) {
						timer.send();
                    }
                }
            }.start();
        }
	}

	public boolean send() {
		PacketWriter request = createRequest();
		boolean result = writeRequest(request);

		if (result) {
			sendRequest(request);
		}

		return result;
	}

	public void processResponse(PacketReader response) {
		onResponse(response);
		this.responseReceived = true;
	}

	/**
	 * Returns false once a response arrives, and true on timeout or when waitAborted is turned back
	 * on. Dispatching here while skipPump is set lets the response be handled on this thread.
	 */
	public boolean waitForResponse(long timeoutMs) {
		this.connection.setSkipPump(true);
		this.connection.setWaitAborted(false);

		boolean result = true;
		long startTime = System.currentTimeMillis();
		long interval = 0L;
		for (;;) {
			if ((interval >= timeoutMs) || (this.connection.isWaitAborted())) {
				break;
			}

			if (this.responseReceived) {
				result = false;
				break;
			}

			boolean dispatched = this.connection.dispatchOne();

			interval = System.currentTimeMillis() - startTime;
			// If the clock moves backwards, the start is reset so that half the timeout already
			// counts as spent; with 15000 ms, about 7500 ms remain.
			if (interval < 0L) {
				startTime = System.currentTimeMillis() - timeoutMs / 2L;
			}

			if (!dispatched) {
				// Sleeps 33 ms only when nothing was dispatched, so queued packets are drained
				// without delay.
				SystemClock.sleep(pollIntervalMs);
			}
		}
		this.connection.setSkipPump(false);

		// The flag is checked again so that a reply processed on the last pass still gives false.
		return this.responseReceived ? false : result;
	}

	public void onTimeout() {
	}

	public abstract boolean writeRequest(PacketWriter request);

	public abstract void onResponse(PacketReader response);
}
