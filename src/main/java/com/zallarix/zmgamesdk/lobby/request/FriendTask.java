/*
 * Answers a friend lookup with a LobbyFriend for one uid once that friend's name is in the local
 * data cache. If the name is already cached, it answers at once on the caller's thread. Otherwise
 * it sends a detail request while TCP is up, and the wait runs on a shared pool of seven threads.
 */
package com.zallarix.zmgamesdk.lobby.request;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.TimeUtils;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.protocol.FriendDetailProtocol;
import com.zallarix.zmgamesdk.lobby.object.LobbyFriend;
import com.zallarix.zmgamesdk.lobby.response.BaseResponse;
import com.zallarix.zmgamesdk.lobby.response.LobbyFriendResponse;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FriendTask extends LobbyTask implements Runnable {
	private static Executor executor = Executors.newFixedThreadPool(7);
	private int friendUid = 0;

	@Override
	public BaseResponse createResponse() {
		return buildResponse();
	}

	public FriendTask(int uid) {
		this.friendUid = uid;
	}

	public LobbyFriendResponse buildResponse() {
		return new LobbyFriendResponse();
	}

	private boolean hasCachedName() {
		FriendInfo info = SDKCore.getInstance().getDataHelper().getFriend(friendUid);
		return (!TextUtils.isEmpty(info.getName()));
	}

	@Override
	public void doRun() {
		if (hasCachedName()) {
			sendFriendResponse();
		} else {
			if (SDKCore.getInstance().getStateMachine().getState() == 3) {
				FriendDetailProtocol.requestDetail(friendUid);
			}

			// The wait is queued even when no detail request could be sent, so a reply is still
			// delivered.
			executor.execute(this);
		}
	}

	@Override
	public void run() {
		// Once waitFor returns, a success response is sent whether or not the name arrived.
		TimeUtils.waitFor(3 * 1000, 200, new TimeUtils.Condition() {

			@Override
			public boolean check() {
				return hasCachedName();
			}
		});
		
		sendFriendResponse();
	}

	private void sendFriendResponse() {
		LobbyFriendResponse r = buildResponse();
		r.setFriend(new LobbyFriend(friendUid));
		succeed(r);
	}
}
