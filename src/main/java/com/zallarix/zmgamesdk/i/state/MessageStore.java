package com.zallarix.zmgamesdk.i.state;

import android.util.SparseArray;

/**
 * The book of the current lobby's UDP game data: per peer, the last reliable message sent to it
 * and the last one received from it (with whether its CRC matched). It records from the lobby's
 * entry until its exit is requested, pauses while the lobby is lost, and is emptied when the
 * lobby is left or goes offline.
 */
public class MessageStore {
	private static final MessageStore instance = new MessageStore();

	public static MessageStore getInstance() {
		return instance;
	}

	private static class Message {
		final int seq;
		final byte[] data;
		final boolean valid;

		Message(int seq, byte[] data, boolean valid) {
			this.seq = seq;
			this.data = data;
			this.valid = valid;
		}
	}

	private final SparseArray<Message> sent = new SparseArray<Message>();
	private final SparseArray<Message> received = new SparseArray<Message>();
	private int lobbyId = 0;
	private boolean recording = false;
	private boolean exitRequested = false;

	private MessageStore() {
	}

	public synchronized void store(int target, int seq, byte[] data) {
		if (recording) {
			sent.put(target, new Message(seq, data, true));
		}
	}

	public synchronized void storeReceived(int sender, int seq, byte[] data, boolean crcOk) {
		if (recording) {
			received.put(sender, new Message(seq, data, crcOk));
		}
	}

	/**
	 * Called as the exit request is written: what is sent or received after it is not kept.
	 */
	public synchronized void prepareExit() {
		recording = false;
		exitRequested = true;
	}

	/**
	 * Entering another lobby starts an empty book; entering the same one again keeps it.
	 */
	public synchronized void onLobbyEnter(int lobbyId) {
		if (this.lobbyId != lobbyId) {
			clear();
			this.lobbyId = lobbyId;
		}
		exitRequested = false;
		recording = true;
	}

	public synchronized void onLobbyLost() {
		recording = false;
	}

	public synchronized void onLobbyReconnect() {
		recording = lobbyId > 0 && !exitRequested;
	}

	public synchronized void onOfflineLobbyEnter() {
		clear();
	}

	public synchronized void onLobbyExit() {
		clear();
		lobbyId = 0;
	}

	private void clear() {
		recording = false;
		sent.clear();
		received.clear();
	}
}
