/*
 * Carries out one login attempt. prepare() checks the request and tears down the previous session.
 * execute() opens the local database and logs in, and finish() publishes success or failure on the
 * EventBus. Logging in fetches pre-login data once, resolves addresses for the account and tries
 * the primary address. It then pings every backup address at once and tries them in the order
 * their replies arrive. Each blocking step checks isDone() and throws CancelException, which
 * execute() turns into code 2. resultCode is shared across all phases, and isFinal() reads it so
 * the scheduler skips retries for codes 1 and 2.
 */
package com.zallarix.zmgamesdk.core.login;

import android.app.Activity;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.callback2.ErrorMessages;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.account.event.TypedEvent;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.ArrayUtils;
import com.zallarix.zmgamesdk.core.misc.CollectionUtils;
import com.zallarix.zmgamesdk.core.misc.EnvironmentType;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.StringBytes;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.NetThread;
import com.zallarix.zmgamesdk.core.net.NodeServerConnection;
import com.zallarix.zmgamesdk.core.http.OkHttpUtil;
import com.zallarix.zmgamesdk.core.protocol.GetKeyProtocol;
import com.zallarix.zmgamesdk.core.protocol.LoginProtocol;
import com.zallarix.zmgamesdk.core.protocol.ProtocolHandler;
import com.zallarix.zmgamesdk.core.protocol.ZmLoginProtocol;
import com.zallarix.zmgamesdk.core.data.AccountInfo;
import com.zallarix.zmgamesdk.core.data.AccountStore;
import com.zallarix.zmgamesdk.core.data.GameSession;
import com.zallarix.zmgamesdk.notice.NoticeFailure;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * One login attempt for LoginScheduler. prepare() runs on the main thread, execute() on a worker
 * thread, and finish() back on the main thread to report the result.
 */
class LoginTask extends LoginStep {

	/**
	 * Stays -1 until a phase sets it. 0 means success; other values go through ResultCodes for log
	 * text and error mapping.
	 */
	private int resultCode = -1;

	private LoginInfo loginInfo = null;
	private boolean testMode = false;
	private List<String> accounts = null;
	private PreLogin loginData = null;
	/**
	 * Set only after a successful server login, and used only for logging.
	 */
	private String account  = null;
	private NsResolver.NsAddress loginAddress = null;

	/**
	 * 预处理：根据登录参数设置自身的内部状态，决定是否能执行登录操作
	 */
	@Override
	boolean prepare(LoginInfo info) {
		boolean prepared = false;
		SDKCore core = SDKCore.getInstance();
		loginInfo = info;

		if (null == loginInfo) {
			Logger.warn("login: op_onPreExecute, cancel cause loginInfo is null");
			resultCode = 2;
		} else {
			// With nsReuse, any state machine state other than 0 aborts with code 1, which isFinal()
			// excludes from retry.
			if (loginInfo.nsReuse) {
				int netState = core.getStateMachine().getState();
				if (netState != 0) {
					Logger.warn("login: op_onPreExecute, cancel cause reuse connection, state="
						+ netState);
					resultCode = 1;
					return prepared;
				}
			}
			if (!loginInfo.isComplete()) {
				Logger.warn("login: op_onPreExecute, cancel cause info is invalid.");
				resultCode = 2;
			} else if (!loginInfo.checkNetwork(core)) {
				Logger.warn("login: op_onPreExecute, cancel cause netCheck fail, netState=" + core.getNetStateMonitor().getCurrentNetType());
				resultCode = 10000;
			} else {
				ServerConfig serverConfig = ServerConfig.fromLoginInfo(loginInfo);
				testMode = serverConfig.isPlaceholder();
				// accounts must hold at least one entry, because execute() reads index 0 without a
				// check.
				accounts = serverConfig.accountList();

				// The previous session is torn down here before the worker starts: the net thread
				// is stopped, the connection closed, and the session data and encryption state
				// reset.
				core.getNetThread().stop();
				core.getConnection().closeAndNotify();
				core.getConfigStore().reset();
				core.getDataStore().setEncrypted(false);
				NodeServerConnection.getJni().setState(0);
				ProtocolHandler.getJni().setState(0);
				if (loginInfo.resetLoginStep) {
					LoginStep2.reset();
				}

				prepared = true;
				Logger.info("login: op_onPreExecute, OK, testMode=" + testMode + ", rawAcct=" + loginInfo.userName
					+ ", serverType=" + EnvironmentType.getModeName() + ", loginStep=" + LoginStep2.currentStepName());
			}
		}

		return prepared;
	}

	/**
	 * 登录步骤：初始化本地数据，尝试顺序的登录指定的账号列表
	 */
	@Override
	void execute() {
		// If the task was cancelled before the worker ran, it returns at once, and the scheduler
		// then calls only cleanup().
		if (isDone()) {
			return;
		}

		Activity mainActivity = ZMGameSDK.defaultSDK().getActivity();
		// 本地数据使用第一个账号
		String acctForDatabase = accounts.get(0);
		if (!LocalDataInitializer.initDatabase(mainActivity, acctForDatabase)) {
			resultCode = 10018;
			return;
		}
		
		SDKCore core = SDKCore.getInstance();
		// The state is 1 while logging in, and nsReuse needs state 0, so a reuse request during
		// this run is refused with code 1.
		core.getStateMachine().setState(1);
		for (String acct: accounts) {
			try {
				resultCode = oneLogin(acct);
			} catch (CancelException ex) {
				Logger.error("login: receive cancel exception, " + ex.getMessage());
				resultCode = 2;
				core.getConnection().disconnect();
			}
			if (shouldStop(resultCode)) {
				break;
			}
		}

		// On success the state stays 1 here, and onLoginSuccess() later moves it to 2.
		if (resultCode == 0) {
			core.getStateMachine().setState(1);
		} else {
			core.getStateMachine().setState(0);
		}
	}

	/**
	 * 登录账号[acct]，返回登录返回码
	 */
	private int oneLogin(String acct) {
		Logger.info("login: oneLogin, acct=" + JsonBuilder.mask(acct));
		// 重置登录返回值为初始值
		SDKCore core = SDKCore.getInstance();
		// Set to -1 so that a 0 left from an earlier session cannot pass for a successful reply.
		core.getConfigStore().retCode = -1;

		if (null == loginData) {
			// Fetched once per task and reused for later accounts. The cancel check lets the fetch
			// stop once the task is marked done.
			loginData = PreLogin.fetch(new PreLogin.CancelCheck() {
				@Override
				public boolean isCancelled() {
					return isDone();
				}
			});
		}
		throwIfCancelled("after PreLoginData");
		if (null == loginData) {
			Logger.warn("login: fail to prepare loginData.");
			return 10000;
		}

		// 解析登录地址
		NsResolver resolver = NsResolver.resolve(acct);
		if (CollectionUtils.isEmpty(resolver)) {
			// An empty resolver ends this account with 10001.
			return 10001;
		}

		// 优先尝试常规NS地址
		NsResolver.NsAddress currAddress = null;
		// 10000 is returned when there is no primary address and no backup is tried.
		int code = 10000;
		ConnectConfig resolved = resolver.getResult();
		if (resolved != null) {
			NsResolver.NsAddress address = resolved.getEndpoint();
			throwIfCancelled("before priorityNS");
			if (address != null) {
				code = connectAddress(acct, address);
				// Only code 0 is stored in LoginStep2; see logAttempt.
				logAttempt(LoginStep2.STEP_LS_NS_PING, 0, address, code);
				if (isSuccessCode(code)) {
					return code;
				}
			}
			currAddress = address;
		}

		// 并发ping NS，筛选合适的地址登录
		List<NsResolver.NsAddress> pingNList = resolver.getBackupAddresses();
		if (CollectionUtils.isEmpty(pingNList)) {
			// With no backups, the step record is cleared and the primary attempt's code, or
			// 10000, is returned.
			LoginStep2.reset();
			return code;
		}

		final NsPinger pinger = new NsPinger(acct);
		// Capacity equals the number of pings and each reply adds at most one address, so put()
		// never blocks the HTTP callback.
		final BlockingQueue<NsResolver.NsAddress> results = new ArrayBlockingQueue<>(pingNList.size());
		// 主动ping所有地址，所有的响应都放进阻塞队列results中由轮询处理
		OkHttpUtil.ResponseListener listener = new OkHttpUtil.ResponseListener() {
			@Override
			public void onSuccess(String arg1, String arg2) {
				try {
					NsResolver.NsAddress address = pinger.parseResponse(arg1);
					if (null == address) {
						Logger.error("fail to parse address from ret: %s", pinger.getLastError());
					} else {
						results.put(address);
					}
				} catch (Throwable thr) {
					Logger.error("login: fail to handle ping response, " + thr);
				}
			}

			@Override
			public void onFailure() {}
		};
		for (NsResolver.NsAddress nsAddress : pingNList) {
			String url = pinger.buildUrl(nsAddress.address);
			OkHttpUtil.getAsync(url, listener);
		}
		// 轮询最快响应
		for (boolean poolingNS = true; poolingNS; ) {
			throwIfCancelled("poolingNs");
			try {
				NsResolver.NsAddress addr = results.poll(10L, TimeUnit.SECONDS);
				if (addr == null) {
					poolingNS = false;
				}
				currAddress = addr;
			} catch (Throwable thr) {
				poolingNS = false;
			}
			// After a timeout, currAddress is null and poolingNS is false, so continue leaves the
			// loop.
			if (currAddress == null) {
				continue;
			}
			// 登录前再次检查取消状态
			throwIfCancelled("poolingNsBefore");
			code = connectAddress(acct, currAddress);
			logAttempt(LoginStep2.STEP_LS_BACKUP_NS_PING, 0, currAddress, code);
			if (isSuccessCode(code)) {
				return code;
			}
		}

		// Every backup failed: the step record is cleared and the last attempt's code is returned.
		LoginStep2.reset();
		return code;
	}

	/**
	 * 记录探测的结果
	 * @param step
	 * @param subStep
	 * @param address
	 * @param code
	 */
	private void logAttempt(int step, int subStep, NsResolver.NsAddress address, int code) {
		Logger.info("login: oneLogin, " + LoginStep2.stepName(step)
			+ " [" + subStep + "]" + ", address" + JsonBuilder.toJson(address)
			+ ", resultCode=" + code
			+ ": " +  ResultCodes.describe(code));
		// A 10005 reply also stops the search in oneLogin, but only code 0 is stored as the last
		// successful step.
		if (code == 0) {
			LoginStep2.setStep(step, subStep);
		}
	}

	/**
	 * 连接服务器，尝试发送登录报文
	 */
	private int connectAddress(String acct, NsResolver.NsAddress address) {
		int result = 0;
		SDKCore core = SDKCore.getInstance();
		GameSession sdkInfo = core.getConfigStore();
		NodeServerConnection serverConnection = core.getConnection();
		NetThread serverThread = core.getNetThread();
		// Session fields are reset for each address, so values from a failed attempt are not
		// carried into this one.
		sdkInfo.reset();
		serverConnection.disconnect();
		throwIfCancelled("before serverConnect");
		boolean connected = serverConnection.connect(address.host, address.port);
		throwIfCancelled("after serverConnect");

		if (!connected) {
			serverConnection.disconnect();
			result = 10002;
		} else {
			serverThread.onThreadStart();
			throwIfCancelled("after threadStart");
			// Encryption is reset on the data store and on both native sides before each key
			// request, as prepare() also does.
			core.getDataStore().setEncrypted(false);
			NodeServerConnection.getJni().setState(0);
			ProtocolHandler.getJni().setState(0);
			// 登录前获取登录KEY
			if (GetKeyProtocol.fetchKey() || sdkInfo.key == null) {
				serverConnection.disconnect();
				result = 10017;
			} else {
				// The same key bytes go to both native sides before encryption is switched on. The
				// session copy is then cleared.
				byte[] buffer = StringBytes.toBytes(sdkInfo.key);
				ProtocolHandler.getJni().sendBytes(buffer);
				NodeServerConnection.getJni().sendBytes(buffer);
				core.getDataStore().setEncrypted(true);
				sdkInfo.key = null;
				throwIfCancelled("after 0x370Send");
				String loginAccount;
				String loginToken = loginInfo.token;
				// For accountType 1, a ZM login with acct and token runs first, and the session's
				// account and password from it are used for the regular login below. A send
				// failure gives 10003, and a nonzero retCode gives 10005.
				if (loginInfo.accountType == 1) {
					if (ZmLoginProtocol.sendZmLogin(core, acct, loginInfo.token)) {
						serverConnection.disconnect();
						return 10003;
					}
					ToggleLogger.debug("ret: " + sdkInfo.retCode + ", str: " + sdkInfo.detail);
					if (sdkInfo.retCode != 0) {
						serverConnection.disconnect();
						return 10005;
					}
					loginAccount = sdkInfo.account;
					loginToken = sdkInfo.password;
				} else {
					loginAccount = acct;
				}
				// A true result means the send failed (10003). Otherwise the server's retCode
				// decides between 10005 and success.
				boolean loginFailed = LoginProtocol.login(core, loginAccount, loginToken, loginData.getIdentityCode());
				throwIfCancelled("after 399Send");
				if (loginFailed) {
					serverConnection.disconnect();
					result = 10003;
				} else if (sdkInfo.retCode != 0) {
					serverConnection.disconnect();
					result = 10005;
				} else {
					recordAddress(acct, address);
				}
			}
		}

		return result;
	}

	/**
	 * 记录登录成功的原始账号, 登录地址信息
	 */
	private void recordAddress(String acct, NsResolver.NsAddress address) {
		this.account = acct;
		this.loginAddress = address;
		GameSession sdkInfo = SDKCore.getInstance().getConfigStore();
		// For accountType 0, acct and token become the session credentials. For type 1, the values
		// the ZM login stored there are kept.
		if (loginInfo.accountType == 0) {
			sdkInfo.account = acct;
			sdkInfo.password = loginInfo.token;
		} else if (loginInfo.accountType == 1) {

		}
		sdkInfo.loginHost = address.host;
		sdkInfo.loginPort = String.valueOf(address.port);
	}

    private static boolean isSuccessCode(int code) {
        // 10005 means the server answered with a nonzero retCode. No further address is tried, yet
        // finish() still reports it as a failure.
        return code == 0 || code == 10005;
    }



	/**
	 * 处理结果时决定是否要进一步执行登录操作
	 */
	private static boolean shouldStop(int result) {
		return true;
	}

	/**
	 * 结果为取消或复用连接时返回true，此时不再重试
	 */
	@Override
	boolean isFinal() {
		return ArrayUtils.contains(resultCode, new int[]{2, 1 });
	}

	/**
	 * 按执行结果进行成功或失败的后续处理，返回结果码
	 */
	@Override
	int finish() {
		// Called on the main thread, and only when the task was not cancelled.
		if (resultCode == 0) {
			onLoginSuccess();
		} else {
			onLoginFailed();
		}
		return resultCode;
	}

	/**
	 * 登录成功后的处理
	 */
	private void onLoginSuccess() {
		SDKCore core = SDKCore.getInstance();
		GameSession sdkInfo = core.getConfigStore();
		Logger.info("login: op_onPostExecute_success, account=" + account + ", loginAddress=" + JsonBuilder.toJson(loginAddress));
		// 更新连接状态
		if (ArrayUtils.contains(SDKCore.getInstance().getStateMachine().getState(),
				new int[]{0, 1 })) {
			core.getStateMachine().setState(2);
		}
		// 记录本地的登入登出时间
		core.getDataHelper().getUserInfo().setLastLogout(TimeUtil.now());
		core.getDataHelper().getUserInfo().setLastLogin(TimeUtil.now());
		// 记录最后登入的账号
		FileUtils.saveAccount(sdkInfo.account);
		// 提交登录信息(本地使用)
		AccountInfo info = new AccountInfo();
		info.setAccount(sdkInfo.account);
		info.setPassword(sdkInfo.password);
		info.setUserId(sdkInfo.uid);
		info.setSessionKey(sdkInfo.sessionKey);
		info.setExtra(sdkInfo.extra);
		info.commit();

		// 保存账号信息
		AccountStore.saveAccount(info);
		core.setCurrentAccount(info);

		// 设置登录状态
		core.setLoggedIn(true);
		sdkInfo.setLoginState(true);
		// 记录登录成功的账号
		if (sdkInfo.isAccountRemembered()) {
			RecordStore.AccountCountRecord.recordAccount(sdkInfo.account);
		}
		// 通知订阅者
		EventBus.getDefault().post(TypedEvent.createPrimary(0, null));
	}

	private void onLoginFailed() {
		GameSession sdkInfo = SDKCore.getInstance().getConfigStore();
		Logger.error("login: op_onPostExecute_fail, resultCode=" + resultCode + ": " + ResultCodes.describe(resultCode));
		// Code 1, a refused connection reuse, posts no event and shows no toast.
		if (resultCode == 1) {
			// 复用连接时不做处理
		} else {
			// 对App特殊处理的状态提示
			String tip = loginInfo.adjustHint(resultCode, sdkInfo.detail);
			if (!TextUtils.isEmpty(tip)) {
				ToastUtil.show(tip);
			}
			// 通知订阅者
			int errorCode = resultCode == 10005 ? sdkInfo.retCode : ResultCodes.toErrorCode(resultCode);
			String errMsg = ErrorMessages.getMessage(errorCode, sdkInfo.detail);
			EventBus.getDefault().post(TypedEvent.createPrimary(errorCode, errMsg));
			// Error code 1000 also posts a NoticeFailure carrying sdkInfo.updateInfo.
			if (errorCode == 1000) {
				NoticeFailure notice = NoticeFailure.withMessage(sdkInfo.updateInfo);
				EventBus.getDefault().post(notice);
			}
		}
	}

	@Override
	void cleanup() {
	}

	/**
	 * 标记为完成时断开连接
	 */
	@Override
	void markDone() {
		// Called from the main thread, so the connection is dropped at once rather than at the
		// worker's next isDone() check.
		super.markDone();
		SDKCore.getInstance().getConnection().disconnect();
	}

	private void throwIfCancelled(String where) {
		// The connection and session are cleared before throwing. execute() catches this and sets
		// code 2.
		if (isDone()) {
			SDKCore core = SDKCore.getInstance();
			core.getConnection().disconnect();
			core.getConfigStore().reset();
			throw new CancelException(where);
		}
	}

	/**
	 * Unchecked, so it can leave oneLogin and connectAddress from any depth without throws
	 * clauses.
	 */
	private static class CancelException extends RuntimeException {
		private CancelException(String where) {
			super("cancel in " + where);
		}
	}
}
