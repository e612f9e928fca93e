/*
 * Decides when the automatic save detection runs after login. It waits for three things: a login
 * by a bound account in state 2 or 3 (onUserStateChanged, reached through the pay check in
 * onLogin), ArchiveResponse sub-code 1, and sub-code 3. Each arrival calls startUpDetect, which
 * runs autoDetector once when all three are present and auto-sync is open. It also keeps the
 * ';'-separated list of projects with auto-sync turned off, and records whether the uid changed
 * between logins.
 */
package com.zallarix.zmgamesdk.archivesync.detect;

import android.text.TextUtils;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountCallbackCenter;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.archive.response.ArchiveResponse;
import com.zallarix.zmgamesdk.cloud.detect.page.ArchiveDetectPage;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.ArrayUtils;
import com.zallarix.zmgamesdk.core.misc.SDKTestConfig;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol.CredentialCache;
import com.zallarix.zmgamesdk.core.protocol.GameDlcStateProtocol;
import com.zallarix.zmgamesdk.pay.callback.ICheckPayCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	自动检测管理器
 *  <pre>
 *	  当用户开通了且登录，自动检测最新的存档
 *	</pre>
 */

public class AutoDetectManager implements AccountDispatcher.GameEventListener {
	private static AutoDetectManager instance;

	/**
	 * Set by a qualifying login and cleared by startUpDetect, so detection runs once per login.
	 */
	private boolean firstLogin = false;

	private boolean protocolReceived = false;

	private boolean ossTokenReceived = false;

	private String archiveList; // 已关闭自动同步的项目列表，以";"分隔

	private AutoArchiveDetector autoDetector = new AutoArchiveDetector();

	/**
	 * -1 until the first onUserStateChanged call; afterwards the uid seen on the latest call.
	 */
	private int lastUserId = -1;

	private boolean userChanged = false;

	/**
	 * Detection runs only when this is true or SDKTestConfig.testArchive is set.
	 */
	private boolean autoCheckEnabled = false;

	public AutoDetectManager() {
		EventBus.getDefault().register(this);

		ZMGameSDK.defaultSDK().registerAcctCallback(this);

		// A token asked for before the node's login finished (0x230) was dropped: ask again then.
		AccountCallbackCenter.addCallback(4, new AccountCallbackCenter.TypeCallback() {
			@Override
			public void onGoing(int type) {
				if (firstLogin && !ossTokenReceived) {
					CredentialCache.requestCredential(SDKCore.getInstance());
				}
			}
		});
	}

	public static void init() {
		getInstance();
	}

	public static AutoDetectManager getInstance() {
		if (instance == null) {
			instance = new AutoDetectManager();
		}

		return instance;
	}

	public void setArchiveList(String content) {
		archiveList = content;
	}

	public boolean isUserChanged() {
		return userChanged;
	}

	public void setAutoCheckEnabled(boolean yes) {
		autoCheckEnabled = yes;
	}

	public void showArchiveView() {
		ZMGameSDK.defaultSDK().switchTo(ArchiveDetectPage.create());
	}

	/**
	 * With open true the project id is removed from the list; with false it is appended unless
	 * already present, and the result goes under key 337. Example: list 12;34; with id 34 gives
	 * 12; when opening and stays 12;34; when closing; list 12 with id 34, closing, gives 12;34;.
	 */
	public String buildArchiveJson(boolean open) {
		JSONObject json = new JSONObject();

		StringBuilder sb = new StringBuilder();

		boolean exists = false;

		String archiveKey = SDKConfig.getProjectIdString();

		if (open) {
			if (!TextUtils.isEmpty(archiveList)) {
				String[] array = archiveList.split(";");
				for (int _idx = 0; _idx < array.length; _idx += 1) {
					if (archiveKey.equals(array[_idx])) {
					} else {
						sb.append(array[_idx] + ";");
					}
				}
			}
		} else {
			if (TextUtils.isEmpty(archiveList)) {
				sb.append(archiveKey + ";");
			} else {
				String[] array = archiveList.split(";");
				for (int _idx = 0; _idx < array.length; _idx += 1) {
					if (archiveKey.equals(array[_idx])) {
						exists = true;
					}
				}

				if (!exists) {
					if (archiveList.endsWith(";")) {
						sb.append(archiveList + archiveKey + ";");
					} else {
						sb.append(archiveList + ";" + archiveKey + ";");
					}
				} else {
					sb.append(archiveList);
				}
			}
		}

		try {
			json.put("337", sb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		DebugStackLogger.info("archive json.toString() =" + json.toString() + ", isOpen=" + open);
		return json.toString();
	}

	/**
	 * Open unless the project id is one of the list's entries; a null or empty list means open.
	 * Example: 12;34 with id 34 gives false.
	 */
	public boolean isAutoSyncOpen() {
		boolean open = false;

		if (!TextUtils.isEmpty(archiveList)) {
			String[] array = archiveList.split(";");
			for (int _idx = 0; _idx < array.length; _idx += 1) {
				if (SDKConfig.getProjectIdString().equals(array[_idx])) {
					return open;
				}
			}

			open = true;
		} else {
			open = true;
		}

		return open;
	}

	public void startUpDetect() {
		Logger.debug("archive startUpDetect mIsFirstLogin =" + firstLogin + ",mIsReceiveAutoProtocol =" + protocolReceived + ",mIsReceiveOssToken =" +
				ossTokenReceived);

		if (firstLogin && protocolReceived && ossTokenReceived) {
			// Cleared before the checks below, so a later event or call does not run detection
			// again, even when auto-sync is off or auto check is disabled.
			firstLogin = false;

			Logger.debug("archive startUpDetect isOpenAutoSync()");

			boolean open = isAutoSyncOpen();

			if (open) {
				Logger.debug("archive startUpDetect isOpenAutoSync() = true");

				if (autoCheckEnabled || SDKTestConfig.testArchive) {
					autoDetector.runDetect();
				} else {
					Logger.debug("archive startUpDetect not auto check");
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public final void receiveMessage(ArchiveResponse event) {
		DebugStackLogger.info("archive ArchiveEvent =" + event.getSubCode());

		switch (event.getSubCode()) {
			case 1:
				DebugStackLogger.info("archive mIsReceiveAutoProtocol =" + protocolReceived);

				// Each flag is set only once; repeats of the same event are ignored until
				// onUserStateChanged clears the flags.
				if (!protocolReceived) {
					protocolReceived = true;

					startUpDetect();
				}

				break;
			case 3:
				DebugStackLogger.info("archive mIsReceiveOssToken =" + ossTokenReceived);

				if (!ossTokenReceived) {
					ossTokenReceived = true;

					startUpDetect();
				}

				break;
			default:
				break;
		}
	}

	public void onUserStateChanged() {
		// Example: uids 100, then 100, then 200 give userChanged false, false, true.
		if (lastUserId == -1) {
			lastUserId = SDKCore.getInstance().getConfigStore().uid;
			userChanged = false;
		} else {
			if (lastUserId == SDKCore.getInstance().getConfigStore().uid) {
				lastUserId = SDKCore.getInstance().getConfigStore().uid;
				userChanged = false;
			} else {
				lastUserId = SDKCore.getInstance().getConfigStore().uid;
				userChanged = true;
			}
		}

		Logger.debug("archive　onGoing CoService.getService().getLSParser().isZmBind() =" + SDKCore.getInstance().getConfigStore().isBindZm());

		int netType = SDKCore.getInstance().getStateMachine().getState();

		// Outside states 2 and 3, or for an unbound account, all three flags are cleared so the
		// next login waits for fresh events. A bound login in those states keeps any flags set
		// earlier, so detection may start at once.
		if (ArrayUtils.contains(netType, new int[]{2, 3})) {
			if (SDKCore.getInstance().getConfigStore().isBindZm()) {
				firstLogin = true;

				// Requested only while no token has arrived; startUpDetect below does nothing
				// until it comes in.
				if (!ossTokenReceived) {
					// The storage token comes back as ArchiveResponse 3 (OssArchive.updateCredentials).
					CredentialCache.requestCredential(SDKCore.getInstance());
				}

				startUpDetect();
			} else {
				firstLogin = false;

				protocolReceived = false;

				ossTokenReceived = false;
			}
		} else {
			firstLogin = false;

			protocolReceived = false;

			ossTokenReceived = false;
		}
	}

	@Override
	public void onLogin(AccountDispatcher.DoneListener listener) {
		String id = SDKConfig.getBuyProduct();

		byte mode = SDKConfig.getBuyMode();

		ICheckPayCallback callback = new ICheckPayCallback() {
			@Override
			public void onCheckPayResult(int code) {
				Logger.debug("ArchiveDetectAutoMgr pay code:" + code);

				switch (code) {
					case 0:
						onUserStateChanged();
						break;
					default:
						break;
				}
			}
		};

		Logger.debug("ArchiveDetectAutoMgr check pay on login ");

		// An activated mode skips the pay check; otherwise only pay code 0 reaches
		// onUserStateChanged, and any other code leaves this login without detection.
		if (GameDlcStateProtocol.isActivated(mode)) {
			callback.onCheckPayResult(0);
		} else {
			ZMGameSDK.defaultSDK().checkPay(id, mode, callback);
		}
	}

	@Override
	public void onLogout(AccountDispatcher.DoneListener listener) {

	}

	@Override
	public void onClose(AccountDispatcher.DoneListener listener) {

	}
}
