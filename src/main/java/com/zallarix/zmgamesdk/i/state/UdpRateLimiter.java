/*
 * Caps the UDP bytes sent within a sliding one-second window. start arms run 6 s later, and the
 * limit applies only after that run; stop disarms it and drops the history. Each send counts its
 * payload plus 24 bytes, and only sends that allowSend lets through are recorded.
 */
package com.zallarix.zmgamesdk.i.state;

import com.zallarix.cc.uploadloglib.scheduler.work.TimeUtils;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.Iterator;
import java.util.LinkedList;

public class UdpRateLimiter implements Runnable {
	private static final UdpRateLimiter instance = new UdpRateLimiter();

	public static UdpRateLimiter getInstance() {
		return instance;
	}

	private volatile boolean running = false;

	private int limit = 0;
	/**
	 * Newest entries come first; entries older than 1 s are pruned on each allowSend call.
	 */
	private LinkedList<SendRecord> records = new LinkedList<SendRecord>();

	private static class SendRecord {
		long time = 0;
		int size = 0;
	}

	public synchronized void start() {
		if (!running) {
			MainThread2.postDelayed(6000, this);
		}
	}

	public synchronized void stop() {
		running = false;
		MainThread2.remove(this);
		records.clear();
	}
	
	@Override
	public void run() {
		running = true;
	}

	private synchronized void recordSend(long currentTime, byte[] dispatchedData) {
		SendRecord record = new SendRecord();
		record.time = currentTime;
		record.size = dispatchedData.length + 24;
		records.add(0, record);
	}

	public synchronized void setLimit(int limitSize) {
		Logger.debug("udp set limit " + limitSize);
		this.limit = limitSize;
	}

	public synchronized boolean allowSend(byte[] dispatchedData) {
		boolean allow = true;
		// With limit 0, or before the delayed run, every send passes and nothing is recorded.
		if (running && limit > 0) {
			long total = 0;
			Iterator<SendRecord> it = records.iterator();
			long currentTime = TimeUtils.currentTime();
			while (it.hasNext()) {
				SendRecord r = it.next();
				if (currentTime - r.time >= 1000) {
					it.remove();
				} else {
					total += r.size;
				}
			}
			int sizeToDispatch = dispatchedData.length + 24;
			total += sizeToDispatch;
			// Example: limit 1000 with 900 bytes in the window; a 60-byte payload counts as 84,
			// totals 984 and passes, but a 100-byte one totals 1024 and is refused.
			if (total > limit) {
				allow = false;
				Logger.debug("udp limit, cannot dispatch, limit " + limit);
				Logger.debug("udp limit,totalsize " + total);
			} else {
				recordSend(currentTime, dispatchedData);
			}
		}
		return allow;
	}
}
