/*
 * Sends usage statistics in response to account events. init builds the single instance once, asks
 * for the phone-state permission and sends a launch report. The constructor registers for account
 * and type-3 callbacks, loads the channel id and sets up a main-thread handler. When event 3
 * arrives, the current account's pending action report is sent and timed reports are scheduled at
 * 1, 3 and 5 minutes. Logout cancels these timers, and close sends how long the manager has been
 * alive.
 */
package com.zallarix.zmgamesdk.core.stat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountCallbackCenter;
import com.zallarix.zmgamesdk.account.AccountCallbackCenter.TypeCallback;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.account.AccountDispatcher.DoneListener;
import com.zallarix.zmgamesdk.account.AccountDispatcher.GameEventListener;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.TimeUtils;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionController;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionRequester;
import com.zallarix.zmgamesdk.core.identity.report.ClientActionReport;
import com.zallarix.zmgamesdk.core.identity.report.ReportBuilder;
import com.zallarix.zmgamesdk.core.identity.report.SessionStartReport;

import java.util.HashMap;

/**
 * 统计上报管理器，根据账号事件发送各类统计包
 */
public class StatsManager implements GameEventListener, TypeCallback {

	private static StatsManager instance = null;

	public static void init() {
		if (instance == null) {
			instance = new StatsManager();
			PermissionRequester.requestWithSettingsDialog(ZMGameSDK.defaultSDK().getActivity(),
					new String[]{"android.permission.READ_PHONE_STATE"},
					new PermissionController.PermissionCallback() {
				@Override
				public void onGranted() {

				}

				@Override
				public void onDenied() {

				}

				@Override
				public boolean checkPermissions(String[] permissions) {
					return false;
				}
			}, null, ZMGameSDK.defaultSDK().getActivity().getResources()
					.getString(R.string.zm_sdk_storage_go_setting_content),
					ZMGameSDK.defaultSDK().getActivity().getResources()
					.getString(R.string.zm_sdk_reject_permission_phone_state));
			instance.sendInitPacket();
		}
	}

	/**
	 * Creates the instance on first use, with the same permission request and launch report as
	 * init.
	 */
	public static StatsManager getInstance() {
		init();
		return instance;
	}

	public static void addListener(IdentityCallback callback) {
		BigDataSender.addCallback(callback);
	}

	private long createdAt = TimeUtils.now();

	/**
	 * Pending action reports keyed by account name, with a null name stored as "".
	 */
	public HashMap<String, ReportBuilder> packers = new HashMap<>();
	private Handler handler = null;

	private StatsManager() {
		AccountDispatcher.registerCallback(this);
		AccountCallbackCenter.addCallback(3, this);
		ChannelIdLoader.loadChannelId(ZMGameSDK.defaultSDK().getActivity());
		initHandler();
	}

	private void initHandler() {
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// msg.what carries the minute mark (1, 3 or 5) passed to the report.
				BigDataSender.send(ClientActionReport.createForMinutes(msg.what));
			}
		};
	}

	private void sendInitPacket() {
		BigDataSender.send(SessionStartReport.createLaunch());
	}

	public void addPacker(String username) {
		if (null == username) {
			username = "";
		}
		packers.put(username, ClientActionReport.create());
	}

	@Override
	public void onLogout(DoneListener listener) {
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onLogin(final DoneListener listener) {

	}

	@Override
	public void onClose(final DoneListener listener) {
		// Online time is the elapsed value since construction divided by 1000, e.g. 125400 gives
		// 125. The calling thread then sleeps 300 ms after queuing the report.
		BigDataSender.send(SessionStartReport.createOnline(TimeUtils.elapsed(createdAt) / 1000));
		try {
			SystemClock.sleep(300);
		} catch (Throwable t) {
		}
	}

	@Override
	public void onGoing(int event) {
		if (event == 3) {
			String username = SDKCore.getInstance().getConfigStore().account;
			if (null == username) {
				username = "";
			}
			// remove makes each stored report go out at most once.
			ReportBuilder packer = packers.remove(username);
			if (null != packer) {
				BigDataSender.send(packer);
			}
			// Earlier timers are cancelled first, so a repeated event restarts the 1, 3 and 5
			// minute schedule rather than stacking it.
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(1, 60 * 1000);
			handler.sendEmptyMessageDelayed(3, 3 * 60 * 1000);
			handler.sendEmptyMessageDelayed(5, 5 * 60 * 1000);
		}
	}
}
