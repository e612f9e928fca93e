package com.zallarix.zmgamesdk.i.state;

import android.os.SystemClock;

import com.zallarix.zmgamesdk.core.SDKConfig;

/**
 * Counts the UDP game data (cmd 3) of one connection, from the login's success until the link
 * shuts down. toString reports the counts with the ping and compression figures; it is shown in
 * toasts, so it is empty unless statistics are enabled.
 */
public class PacketLogger {
	private static final PacketLogger instance = new PacketLogger();

	public static PacketLogger getInstance() {
		return instance;
	}

	private boolean running = false;
	private long startTime = 0;
	private int sentCount = 0;
	private long sentBytes = 0;
	private int receivedCount = 0;
	private long receivedBytes = 0;

	private PacketLogger() {
	}

	/**
	 * Starts counting from zero.
	 */
	public synchronized void start() {
		running = true;
		startTime = SystemClock.elapsedRealtime();
		sentCount = 0;
		sentBytes = 0;
		receivedCount = 0;
		receivedBytes = 0;
	}

	/**
	 * Ends counting; the figures stay readable until the next start.
	 */
	public synchronized void stop() {
		running = false;
	}

	public synchronized void addSentBytes(int len) {
		if (running) {
			sentCount++;
			sentBytes += len;
		}
	}

	public synchronized void addReceivedBytes(int len) {
		if (running) {
			receivedCount++;
			receivedBytes += len;
		}
	}

	@Override
	public synchronized String toString() {
		if (!SDKConfig.statisticEnabled || startTime == 0) {
			return "";
		}
		UdpPinger pinger = UdpPinger.getInstance();
		return "udp " + (SystemClock.elapsedRealtime() - startTime) / 1000 + "s"
				+ "\nsent: " + sentCount + " / " + sentBytes + "B"
				+ "\nreceived: " + receivedCount + " / " + receivedBytes + "B"
				+ "\nRTT avg/max: " + pinger.getAverageRtt() + " / " + pinger.getMaxRtt() + " ms"
				+ pinger.getStats()
				+ "\n" + UdpCompressor.getInstance().getStats();
	}
}
