/*
 * Between start and stop, each log call writes one Logger line: seq, times, peer, payload length
 * and the CRC bytes read as a big-endian int. Start, stop and the log calls lock the single
 * instance, so a stop cannot land between a log call's check and its write.
 */
package com.zallarix.zmgamesdk.i.state;

import com.zallarix.zmgamesdk.core.misc.checksum.Crc32Utils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 * The per-packet log of UDP game data, kept while a lobby is entered and SDKConfig.packetLogEnabled
 * is set: one line for each packet sent or received.
 */
public class PacketLogger2 {
	private static final PacketLogger2 instance = new PacketLogger2();

	public static PacketLogger2 getInstance() {
		return instance;
	}

	private boolean running = false;

	private PacketLogger2() {
	}

	public synchronized void start() {
		// Calling start again while running just logs another start line.
		running = true;
		Logger.info("udpPacketLog, start");
	}

	public synchronized void stop() {
		// The guard keeps a second stop, or a stop without start, from logging.
		if (running) {
			running = false;
			Logger.info("udpPacketLog, stop");
		}
	}

	public synchronized void logSent(int seq, int time, int target, byte[] data, byte[] crc) {
		if (running) {
			Logger.info("udpPacketLog, send, seq: " + seq + ", time: " + time + ", to: " + target
					+ ", len: " + data.length + ", crc: " + Crc32Utils.readBigEndianInt(crc));
		}
	}

	public synchronized void logReceived(int seq, int serverTime, int packetTime, int sender, byte[] data, byte[] crc) {
		if (running) {
			Logger.info("udpPacketLog, receive, seq: " + seq + ", serverTime: " + serverTime
					+ ", packetTime: " + packetTime + ", from: " + sender
					+ ", len: " + data.length + ", crc: " + Crc32Utils.readBigEndianInt(crc));
		}
	}
}
