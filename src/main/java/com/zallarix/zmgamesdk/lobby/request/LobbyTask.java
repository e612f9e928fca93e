/*
 * Base for lobby requests. Each task takes a sequence number when constructed, and runs doRun only
 * when canRun allows. Every response goes through dispatch, which stamps that number and pushes
 * the response to LobbyDispatcher.
 */
package com.zallarix.zmgamesdk.lobby.request;

import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;

public abstract class LobbyTask<T extends BaseResponse> {
	private static int counter = 0;

	/**
	 * The counter is shared by all tasks and synchronized. The first task gets 1, and after
	 * Integer.MAX_VALUE the next one gets 0.
	 */
	private static synchronized int nextSeq() {
		if (LobbyTask.counter == Integer.MAX_VALUE) {
			LobbyTask.counter = 0;
		} else {
			LobbyTask.counter ++;
		}

		return LobbyTask.counter;
	}

	private int seq = nextSeq();

	public int getSeq() {
		return this.seq;
	}

	public boolean isSilent() {
		return false;
	}

	public long getTimeoutMillis() {
		return 5 * 1000;
	}

	/**
	 * Returns whether the task started. doRun runs on the calling thread, and any result arrives
	 * later through dispatch.
	 */
	public boolean execute() {
		boolean prepared = false;

		if (canRun()) {
			prepared = true;
			doRun();
		}

		return prepared;
	}

	abstract void doRun();

	boolean canRun() {
		return true;
	}

	protected void dispatch(BaseResponse response) {
		response.setSeq(getSeq());
		LobbyDispatcher.getInstance().pushResponse(response);
	}

	public void onTimeout() {
		T response = createResponse();
		response.markAsTimeout();
		dispatch(response);
	}

	public void fail(String message) {
		T response = createResponse();
		response.markAsFail(message);
		dispatch(response);
	}

	public void succeed(T response) {
		response.markAsOK();
		dispatch(response);
	}
	
	public abstract T createResponse();
}
