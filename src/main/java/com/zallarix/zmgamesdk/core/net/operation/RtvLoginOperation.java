/*
 * Runs the audio login. doExecute checks the network, takes a class-wide running flag, tears down
 * any previous audio connection and starts a worker thread, then returns -999 at once. The worker
 * asks a login server for a node address through linkLsServer, which stores it in nodeUrl via
 * parseLsResponse. It then opens the socket to that node and runs the connect and login protocols
 * in connectSocket. The outcome is posted to callbackQueue, whose callback reports success or
 * failure to the connect manager, and each return path of the worker clears the running flag so a
 * later login can start.
 */
package com.zallarix.zmgamesdk.core.net.operation;

import android.net.Uri;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.GameSession;
import com.zallarix.zmgamesdk.core.misc.EnvironmentType;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.StringBytes;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.net.NetStateMonitor;
import com.zallarix.zmgamesdk.core.net.NodeServerConnection2;
import com.zallarix.zmgamesdk.core.http.OkHttpUtil;
import com.zallarix.zmgamesdk.core.protocol.audio.AudioConnectProtocol;
import com.zallarix.zmgamesdk.core.protocol.audio.AudioLoginProtocol;
import com.zallarix.zmgamesdk.core.protocol.audio.AudioNetThread;
import com.zallarix.zmgamesdk.core.protocol.audio.AudioProtocol;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Audio登录Config流程
 */
public class RtvLoginOperation extends TimedOperation {

	private Thread loginThread = null;
	private String loginToken = null;

	/**
	 * Shared by all instances. It is set under the class lock in doExecute, so a second login
	 * while one is in flight returns -999 and does nothing, and the worker clears it when it
	 * finishes.
	 */
	private static volatile boolean running = false;

	private NodeServerConnection2 audioConnection = null;

	private AudioNetThread audioNetThread = null;

	private MessageHandler callbackQueue = null;

	public RtvLoginOperation(String loginToken, SDKCore sdk) {
		super("RTVLoginOp", sdk);

		audioNetThread = sdk.getAudioNetThread();
		audioConnection = sdk.getAudioConnection();
		this.loginToken = loginToken;

		// Status codes posted below are 3 for no network, -1 for a failed lookup or socket, and 1
		// for success. The callback treats only 1 as success and passes any other code to
		// onLoginFail as the reason.
		callbackQueue = new MessageHandler();
		callbackQueue.setCallback(new MessageHandler.MessageCallback() {

			@Override
			public void handleMessage(int result, int unused, Object obj) {
				if (result != 1) {
					onLoginFail(result);
				} else {
					onLoginSuccess();
				}

			}
		});
	}
	
	/**
	 * The return value of execute is dropped here; the result arrives later through callbackQueue.
	 */
	public static void executeLoginOp(String token, SDKCore sdk) {
		Logger.debug("RTVLoginOp executeLoginOp");
		RtvLoginOperation op = new RtvLoginOperation(token, sdk);
		op.execute();
	}

	@Override
	protected int doExecute() {
		Logger.debug("Audio onExecute");

		// Fails straight away with status 3 and leaves the running flag untouched, so no worker is
		// started.
		if (!sdk.getNetStateMonitor().isNetAvailable()) {
			callbackQueue.sendMessage(0, 3, 0, null);
			return 3;
		}
		synchronized (RtvLoginOperation.class) {
			if (RtvLoginOperation.running) {
				Logger.debug("RTVLoginOp Thread is running");
				// -999 is also what a started login returns; the outcome is only reported through
				// callbackQueue.
				return -999;
			}
			RtvLoginOperation.running = true;
		}
		// Before a new node is chosen, this stops the audio network thread, drops any old socket
		// and marks the handler logged out, then resets the native state of both protocol layers
		// to 0.
		audioNetThread.stop();
		audioConnection.disconnect();
		audioConnection.getAudioHandler().setLoggedIn(false);

		NodeServerConnection2.getJni().setState(0);
		AudioProtocol.getJni().setState(0);

		// parseLsResponse fills this only on a successful lookup, and connectToNodeServer checks
		// it to decide whether to try the socket.
		nodeUrl = "";
		/** 获取节点服务器 */
		loginThread = new Thread() {
			@Override
			public void run() {
				RtvLoginOperation.running = true;
				connectToNodeServer();
			}
		};

		loginThread.start();

		return -999;
	}

	/**
	 * Runs on the worker thread. The socket is tried when the lookup returned 0 or a node address
	 * was stored; otherwise status -1 is posted at once. For example, a lookup returning -1 with
	 * nodeUrl still empty ends here without touching the socket.
	 */
	private synchronized void connectToNodeServer() {
		// Uri.encode makes the token fit to append after account= in the query string.
		int loginResult = this.linkLsServer(Uri.encode(loginToken));
		Logger.debug("RTVLoginOp linkLsServer = " + loginResult);

		if (loginResult != 0 && TextUtils.isEmpty(nodeUrl)) {
			RtvLoginOperation.running = false;
			callbackQueue.sendMessage(0, -1, 0, null);
			return;
		}

		boolean loggedIn = this.connectSocket();

		if (loggedIn) {
			RtvLoginOperation.running = false;
			callbackQueue.sendMessage(0, 1, 0, null);
		} else {
			RtvLoginOperation.running = false;
			callbackQueue.sendMessage(0, -1, 0, null);
		}
		RtvLoginOperation.running = false;
	}

	/**
	 * Production login servers, tried first in random order; each entry already ends with the path
	 * and '?'.
	 */
	private static final String audioLoginUrls[] = {
			"https://ls3.host.example:9002/audio_login?",
			"https://ls4.host.example:9002/audio_login?",
			"https://ls5.host.example:9002/audio_login?"
	};

	/**
	 * Second tier, tried in random order after every production server failed; entries are
	 * host:port only, so linkLsServer appends the path.
	 */
	private static final String fallbackLoginUrls[] = {
			"http://203.0.113.1:8002", 
            "http://203.0.113.2:8002",
            "http://203.0.113.3:8002",
            "http://203.0.113.4:8002",
            "http://203.0.113.5:8002",
            "http://203.0.113.6:8002",
            "http://203.0.113.7:8002",
            "http://203.0.113.8:8002"
	};
	
    private static final String taiwanLoginUrls[] = {
            "https://ls-taiwan.host.example:9002",
            "https://ls2-taiwan.host.example:9002"
    };
	
	private static final String testLoginUrls[] = {
			
			"http://203.0.113.9:8002",
			"http://203.0.113.10:8002"
			
	};


	/**
	 * Returns platform=6&account= with the value left open, so callers append the encoded token
	 * straight after it.
	 */
	private static String getBaseParams() {
		StringBuilder sb = new StringBuilder();
		sb.append("platform=6");
		sb.append("&account=");

		return sb.toString();
	}

	/**
	 * Picks one login source in this order: a configured host, the inner test server, the outer
	 * test server, or else the production list followed by the fallback list. The first three make
	 * a single request and return parseLsResponse's code. The last returns 0 on the first host
	 * that answers with ret 0, else -1. An empty token returns -1 with no request.
	 */
	private int linkLsServer(String encodedToken) {

		String result = null;
		int ret = -1;

		if (TextUtils.isEmpty(encodedToken)) {
			ret = -1;

		} else {
			
			if (UrlConfig.useConfigLs && !TextUtils.isEmpty(UrlConfig.configHost)) {
				String prefix = "http://";
				String path = "/audio_login?";

				// A host that already carries a scheme is used as is, so the prefix is not
				// doubled.
				if (UrlConfig.configHost.startsWith("http")) {
					prefix = "";
				}

				if (UrlConfig.configNsId > 0) {
					path = path + "ns_id=" + UrlConfig.configNsId + "&";
				}

				path = path + getBaseParams();
				String urlString = prefix + UrlConfig.configHost + path + encodedToken;
				result = OkHttpUtil.get(urlString);
				Logger.debug("RTVLoginOp linkLsServer isTest UrlMacro.USE_CONFIG_LS =" + UrlConfig.useConfigLs);
				ret = parseLsResponse(result);

			} else if (EnvironmentType.isInnerA()) {

				String url = UrlConfig.local("http://192.168.191.110:8002/audio_login?") + getBaseParams();
				url = url + encodedToken;
				result = OkHttpUtil.get(url);
				Logger.debug("RTVLoginOp linkLsServer isTest=内测服");
				ret = parseLsResponse(result);
			
			} else if (EnvironmentType.isOutTest()) {
				
				String url = UrlConfig.local("http://203.0.113.11:8002/audio_login?") + getBaseParams();
				url = url + encodedToken;
				result = OkHttpUtil.get(url);
				Logger.debug("RTVLoginOp linkLsServer outTest=外测服");
				ret = parseLsResponse(result);
				
			} else {

				// Only production requests carry net_type, taken from the device's current network
				// level.
				String strNetType = String.format(Locale.getDefault(), "&net_type=%d",
						NetStateMonitor.getNetTypeLevel(this.sdk.getContext()));

				// Arrays.asList is a fixed-size view over the static array, so shuffling reorders
				// the array itself; the order of tries is random on each call.
				List<String> listUrl = Arrays.asList(audioLoginUrls);
				Collections.shuffle(listUrl);

				for (int i = 0; i < listUrl.size(); i++) {
					String url = UrlConfig.local(listUrl.get(i)) + getBaseParams();
					Logger.debug("RTVLoginOp LoginOp linkLsServer (use config url) url= " + url);
					url = url + encodedToken + strNetType;
					result = OkHttpUtil.get(url);
					Logger.debug("RTVLoginOp LoginOp linkLsServer response :[" + result + "]");
					ret = parseLsResponse(result);
					// Stops at the first server whose response parses with ret 0, by which time
					// nodeUrl has been set.
					if (ret == 0) {
						return ret;
					}
				}

				List<String> listUrl2 = Arrays.asList(fallbackLoginUrls);
				Collections.shuffle(listUrl2);

				for (int i = 0; i < fallbackLoginUrls.length; i++) {
					String url = UrlConfig.local(listUrl2.get(i) + "/audio_login?") + getBaseParams();
					Logger.debug("5RTVLoginOp LoginOp linkLsServer (use config url) url= " + url);
					url = url + encodedToken + strNetType;
					result = OkHttpUtil.get(url);
					Logger.debug("5RTVLoginOp LoginOp linkLsServer response :[" + result + "]");
					ret = parseLsResponse(result);
					if (ret == 0) {
						return ret;
					}
				}
				// Reached when every host in both lists failed.
				return -1;
			}
		}
		return ret;
	}

	/**
	 * Opens the socket to nodeUrl and runs the connect protocol, then the login protocol. Returns
	 * true only when the socket connects, neither protocol reports a timeout, a stored encoded
	 * login exists and the config store reports login success.
	 */
	private boolean connectSocket() {
		boolean ret = false;

		GameSession sessionCfg = this.sdk.getConfigStore();
		sessionCfg.prepare();

		boolean connected;
		try {
			// nodeUrl is host:port, e.g. "nodehost:7000" gives host nodehost and port 7000; a
			// missing or non-numeric port throws and is caught below, returning false.
			String[] sarray = this.nodeUrl.split(":");
			String nodeServerHost = sarray[0];
			int nodeServerPort = Integer.parseInt(sarray[1]);

			// 建立链接
			connected = audioConnection.connect(nodeServerHost, nodeServerPort);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("Audio genLogin e.getMessage() =" + e.getMessage());
			return ret;
		}

		Logger.debug("Audio 语音连接 socket连接结果 ret =" + connected);

		if (connected) {
			// The network thread is started only after a successful connect, and the interrupt
			// flag is cleared before the protocol exchange.
			audioNetThread.start();
			AudioProtocol.clearInterrupt();
			// 发送连接协议和登录协议，返回 true 表示超时
			if (AudioConnectProtocol.connect(this.sdk.getAudioHandler())) {
				Logger.debug("Audio 语音连接 连接协议超时");
				audioConnection.disconnect();
			} else {
				// Without an encoded login the method returns false without sending the login
				// protocol.
				if (!TextUtils.isEmpty(sessionCfg.encodedLogin)) {
					byte[] loginbs = StringBytes.toBytes(sessionCfg.encodedLogin);
					// The stored login is consumed: it is cleared once its bytes are handed to
					// both native layers, so a later call finds it empty.
					sessionCfg.encodedLogin = "";
					AudioProtocol.getJni().setLoginBytes(loginbs);
					NodeServerConnection2.getJni().setLoginBytes(loginbs);
					// A true result is logged as a login timeout; otherwise success is read from
					// the config store.
					if (AudioLoginProtocol.login(sdk)) {
						Logger.debug("Audio 语音连接 登录协议超时");
					} else {
						ret = sdk.getConfigStore().isLoginSuccess();
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Node server address as host:port, written only by parseLsResponse when a response has ret 0.
	 */
	private String nodeUrl = null;

	/**
	 * 解析获取节点服务器地址
	 */
	private int parseLsResponse(String response) {
		// Expects JSON like {"ret":0,"NS_ser":[[id,"host:port"],...]} and uses only the first
		// entry. Returns -1 for an empty response or one whose ret can't be read. Otherwise it
		// returns ret, even if reading NS_ser then fails, in which case nodeUrl keeps its earlier
		// value.
		int ret = -1;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject object = new JSONObject(response);
				ret = object.getInt("ret");
				Logger.debug("Audio parseLsResponse ret =" + ret);
				if (ret == 0) {
					JSONArray array = object.getJSONArray("NS_ser");
					// The number read here is discarded, but a first entry whose first item is not
					// a number throws and skips setting nodeUrl.
					array.getJSONArray(0).getInt(0);
					this.nodeUrl = array.getJSONArray(0).getString(1);
					Logger.debug("Audio 语音连接  获取节点服务器地址成功 mNsUrl =" + this.nodeUrl);
				} else {
					Logger.debug("Audio 语音连接  获取节点服务器地址失败");
					Logger.error("Audio parseLsResponse error");
					if (object.has("desc")) {
						Logger.error("Audio parseLsResponse desc =" + object.getString("desc"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	private void onLoginFail(int reason) {
		Logger.error("AudioVideoLoginOp Login onFail");
		SDKCore.getInstance().getRtvManager().getConnectManager().onConnectFail(reason);
	}

	private void onLoginSuccess() {
		Logger.debug("AudioVideoLoginOp 语音连接 登录成功Login onSuccess");
		// The handler's logged-in flag is set before the connect manager is told of success.
		sdk.getAudioHandler().setLoggedIn(true);
		SDKCore.getInstance().getRtvManager().getConnectManager().onConnectSuccess();
	}

}
