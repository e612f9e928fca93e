/*
 * Measures latency to other lobby members by sending a payload every 3 s and matching the CRC32
 * tokens that come back. start sends right away and schedules run on MainThread2, and run sends
 * again and reschedules while running is set. stop clears the measurements, sends once more and
 * removes the callback. A member who is not the room creator pings only the creator, while the
 * creator pings every other member. onReply records a time only when the reply's token matches the
 * latest send to that uid.
 */
package com.zallarix.zmgamesdk.i.state;

import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.TimeUtils;
import com.zallarix.zmgamesdk.core.misc.checksum.Crc32Utils;
import com.zallarix.zmgamesdk.core.protocol2.UdpDataProtocol;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.LobbySDK;
import com.zallarix.zmgamesdk.lobby.RoomCache;

import java.util.HashMap;

public class UdpPinger implements Runnable {
	private static volatile UdpPinger instance;

	private UdpPinger() {
	}

	public static UdpPinger getInstance() {
		if (instance == null) {
			synchronized (UdpPinger.class) {
				if (instance == null) {
					instance = new UdpPinger();
				}
			}
		}
		return instance;
	}
	private boolean running = false;

	private final static int DELAY = 3000;

	
	public synchronized void start() {
		if (!running) {
			running = true;
			sendPings();
			MainThread2.postDelayed(DELAY, this);
		}
	}

	public synchronized void stop() {
		if (running) {
			running = false;
			clearState();
			sendPings();
			MainThread2.remove(this);
		}
	}

	private long maxRtt = 0;
	private long totalRtt = 0;
	private int sampleCount = 0;

	/**
	 * Keyed by target uid and keeping only the latest send, so a reply to an older ping no longer
	 * matches once a newer send overwrites the token.
	 */
	private HashMap<Integer, PingRecord> records = new HashMap<Integer, PingRecord>();

	private class PingRecord {
		long sentAt;
		long rtt;
		long token = 0;
	}

	private synchronized void clearState() {
		records.clear();
		maxRtt = 0;
		totalRtt = 0;
		sampleCount = 0;
	}

	private byte[] buildPayload() {
		byte[] payload = UdpDataProtocol.getLastPayload();
		// When getLastPayload returns null, a 4-byte zero array is sent instead.
		if (payload == null) {
			payload = new byte[4];
		}
		return payload;
	}

	private void sendPings() {
		// Outside a lobby nothing is sent; the token is the CRC32 of the exact payload sent.
		if (LobbyDispatcher.getInstance().isInLobby()) {
			int masterId = RoomCache.getOrCreateRoom(LobbyDispatcher.getInstance().getLobbyId()).getCreateUid();
			byte[] payload = buildPayload();
			long crc32 = Crc32Utils.crc32(payload);
			if (masterId != SDKCore.getInstance().getConfigStore().uid) {
				recordSend(masterId, crc32);
				UdpDataProtocol.sendUnreliable(masterId, payload);
			} else {
				for (int toId : LobbySDK.getDefault().getInLobby().getMemberList()) {
					if (toId != masterId) {
						recordSend(toId, crc32);
						UdpDataProtocol.sendUnreliable(toId, payload);
					}
				}
			}
		}
	}

	private void recordSend(int toId, long token) {
		PingRecord record = records.get(toId);
		if (record == null) {
			record = new PingRecord();
			records.put(toId, record);
		}
		record.sentAt = TimeUtils.now();
		record.token = token;
	}

	private void recordReply(int toId, long token) {
		PingRecord record = records.get(toId);
		if (record != null && record.token == token) {
			// Stores half the elapsed time: a reply 80 ms after the send records 40, which also
			// feeds the maximum and the running total.
			record.rtt = TimeUtils.elapsed(record.sentAt) / 2;
			maxRtt = Math.max(record.rtt, maxRtt);
			totalRtt += record.rtt;
			sampleCount++;
		}
	}

	public String getStats() {
		StringBuilder sb = new StringBuilder();
		// Gives the latest value for each target; a target that never replied shows 0.
		for (int id : records.keySet()) {
			sb.append("\nid: " + id + " ,RTT: " + records.get(id).rtt + " ms");
		}
		return sb.toString();
	}

	public int getAverageRtt() {
		// Integer average of every matched reply since the last clearState, e.g. samples 40 and 61
		// give 50; 0 when there are no samples.
		return sampleCount == 0 ? 0 : (int) (totalRtt / sampleCount);
	}

	public int getMaxRtt() {
		return (int) maxRtt;
	}

	@Override
	public void run() {
		sendPings();
		if (running) {
			MainThread2.postDelayed(DELAY, this);
		}
	}

	public void sendPayload(int targetUid, byte[] payload) {
		// The udpPingEnabled switch gates both forwarding payloads here and processing replies in
		// onReply.
		if (SDKConfig.udpPingEnabled) {
			UdpDataProtocol.sendControl(targetUid, payload);
		}
	}

	public void onReply(int uid, long token) {
		if (SDKConfig.udpPingEnabled) {
			recordReply(uid, token);
		}
	}
}
