/*
 * Tracks the device's connection type by registering itself as a connectivity broadcast receiver
 * and, on API 21 and later, also as a network callback. Every event runs updateNetworkState, which
 * rescans all NetworkInfo entries in refreshNetworkInfo. The scan prefers a connected ethernet
 * link over Wi-Fi, and Wi-Fi over mobile. Listeners are told about a change only when the type
 * moves between two determined values. networkType, networkName and blocked are written under the
 * instance lock in refreshNetworkInfo and read elsewhere without it. Static helpers separately
 * find the first non-loopback IPv4 address and pack it into a long.
 */
package com.zallarix.common.feature;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.zallarix.common.sys.UploadLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Helper class for detecting available connection type
 * 
 */

public class NetworkStateMonitor extends BroadcastReceiver {
	private Context context = null;
	private ConnectivityManager connectivityManager = null;

	// -2: not determined yet, -1: none, 0: Wi-Fi, 1: mobile, 2: ethernet
	private int networkType = -2;
	/**
	 * This is only ever set to true, on the first detected type change.
	 */
	private boolean changed = false;
	private boolean hasNetwork = false;
	
	private String networkName = "None";
	private boolean blocked = false;
	
	/**
	 * Guarded by its own monitor both when a listener is added and while listeners are notified.
	 */
	private final List<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();
	
	/**
	 * This is null below API 21, and register() uses the same version check before touching it.
	 */
	private LollipopNetworkCallback callback = null;
	private boolean registered = false;

	@SuppressWarnings("unused")
	private int retryCount = 0;

	/**
	 * Create instance from application context
	 */
	public NetworkStateMonitor(Context context) {
		this.context = context;
		if (Build.VERSION.SDK_INT >= 21) {
			// This must exist before register() runs at the end of the constructor, because
			// register() calls callback.register() on these API levels.
			callback = new LollipopNetworkCallback();
		}
		try {
			// If the lookup throws, connectivityManager stays null, and refreshNetworkInfo then
			// reports no network.
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			UploadLog.error("fail to create networkStateMgr");
		}
		// The first refresh happens here, before any listener can be added, so addListener replays
		// the current state to each new listener.
		register();
	}
	
	/**
	 * Add listener for monitoring network type change
	 */
	public synchronized void addListener(NetworkChangeListener listener) {
		if (null == listener) {
			return;
		}
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				return;
			}
			listeners.add(listener);
		}
		// Old and new are both the current type, so a new listener learns the starting state. It
		// is called outside the listeners lock, and it can see -2 if receiver registration failed.
		listener.onNetworkChanged(getNetworkType(), getNetworkType());
	}
	
	/**
	 * Returns an empty string, never null, when no usable address is found.
	 */
	public static String getLocalIp() {
		InetAddress ipAddress = findLocalInetAddress();
		String ip = null;
		if (null == ipAddress) {
			ip = "";
		} else {
			ip = ipAddress.getHostAddress();
		}
		
		if (null == ip) {
			ip = "";
		}
		return ip;
	}
	
	/**
	 * Get device IP but use simple&quick method
	 */
	public static long getLocalIpAsLong() {
		long ipadd = 0;
		try {
			String ip = getLocalIp();
			StringTokenizer st = new StringTokenizer(ip, ".");
			long value = Long.parseLong(st.nextToken()) << 24;
			value += Long.parseLong(st.nextToken()) << 16;
			value += Long.parseLong(st.nextToken()) << 8;
			ipadd = Long.parseLong(st.nextToken()) + value;
		} catch (Throwable e) {
			// pass
		}
		
		return ipadd;
	}
	
	/**
	 * Interfaces and addresses are walked in enumeration order, and the first IPv4 address that is
	 * not loopback is returned. IPv6 addresses are skipped, and any exception yields null.
	 */
	private static InetAddress findLocalInetAddress() {
		InetAddress inetAddress = null;
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				for (Enumeration<InetAddress> enumIpAddress = networkInterface.getInetAddresses(); enumIpAddress.hasMoreElements();) {
					inetAddress = enumIpAddress.nextElement();
					if (inetAddress instanceof Inet4Address) {// ipv4
						if (!inetAddress.isLoopbackAddress()) {// not loopback
							return inetAddress;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Register listener to monitor connectivity changes
	 */
	public void register() {
		if (registered) {
			return;
		}
		UploadLog.debug("NetWorkStateMgr, register network.");
		// The flag is set before registerReceiver. A registration that throws therefore still
		// blocks later calls, and it also skips the callback registration and the initial refresh.
		registered = true;
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		try {
			context.registerReceiver(this, filter);
		} catch (Exception e) {
			return ;
		}
		if (Build.VERSION.SDK_INT >= 21) {
			callback.register();
		}
		// lastNetwork is still -2 on this first refresh, so no listener is notified.
		updateNetworkState(0);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		updateNetworkState(1);
	}

	/**
	 * The old name and type are captured before the refresh so they can be compared afterwards.
	 * For example, 0 -> 1 calls onNetworkChanged(0, 1). A first result such as -2 -> 0 notifies no
	 * one, because the -2 is skipped.
	 */
	private void updateNetworkState(int source) {
		String oldName = networkName;
		int lastNetwork = networkType;
		refreshNetworkInfo();

		UploadLog.debug("curNetType: " + networkName + ", curNet: " + networkType + ", isBlocked: " + blocked);

		hasNetwork = networkType != -1;
		if (lastNetwork != -2 && networkType != -2 &&
			lastNetwork != networkType) {
			// Listeners run while the lock is held, so an addListener on another thread waits
			// until every listener has returned.
			synchronized (listeners) {
				for (NetworkChangeListener listener : listeners) {
					listener.onNetworkChanged(lastNetwork, networkType);
				}
			}
			changed = true;
			UploadLog.debug("network change, " + oldName + " -> " + networkName);
		}

	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private class LollipopNetworkCallback extends ConnectivityManager.NetworkCallback {
		public void register() {
			try {
				NetworkRequest request = new NetworkRequest.Builder().build();
				// Any failure here is swallowed, including a null connectivityManager, and the
				// broadcast receiver alone keeps tracking changes.
				connectivityManager.registerNetworkCallback(request, this);
			} catch (Exception e) {
			}
		}

		@Override
		public void onAvailable(Network network) {
			super.onAvailable(network);
			UploadLog.debug("LOLIPOPNetworkChangeMgr, onAvailable, " + network);
			updateNetworkState(-1);
		}

		@Override
		public void onLosing(Network network, int maxMsToLive) {
			super.onLosing(network, maxMsToLive);
			UploadLog.debug("LOLIPOPNetworkChangeMgr, onLosing, " + network + ", " + maxMsToLive);
		}

		@Override
		public void onLost(Network network) {
			super.onLost(network);
			UploadLog.debug("LOLIPOPNetworkChangeMgr, onLost, " + network);
		}

		@Override
		public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
			super.onCapabilitiesChanged(network, networkCapabilities);
		}

		@Override
		public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
			super.onLinkPropertiesChanged(network, linkProperties);
		}
	}
	
	/**
	 * This locks the same instance monitor as addListener, so a rescan and a listener registration
	 * never overlap.
	 */
	private synchronized void refreshNetworkInfo() {
		NetworkInfo[] infos = connectivityManager == null ? null : connectivityManager.getAllNetworkInfo();
		NetworkInfo ethernetInfo = null;
		NetworkInfo availableWifiNetInfo = null;
		NetworkInfo availableMobileNetInfo = null;
		boolean isGatewayBlocked = false;
		if (null != infos) {
			// An empty array returns at once and leaves blocked at its previous value.
			if (0 == infos.length) {
				networkName = "None";
				networkType = -1;
				return;
			}

			// blocked is cleared before the scan, and it only becomes true at the end, when no
			// link is connected.
			blocked = false;
			for (NetworkInfo info : infos) {
				// Type 50 is handled exactly like TYPE_MOBILE.
				if (info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType() == 50) {
					// Once a connected entry of this kind is held, later entries are skipped;
					// otherwise each later entry replaces it. For example, with [disconnected,
					// connected, disconnected], the connected entry is kept. The blocked check
					// runs on every entry that is examined.
					if (null != availableMobileNetInfo && availableMobileNetInfo.isConnected()) {
						continue;
					}
					availableMobileNetInfo = info;
					if (availableMobileNetInfo.isAvailable() && availableMobileNetInfo.getDetailedState().equals(NetworkInfo.DetailedState.BLOCKED)) {
						isGatewayBlocked = true;
					}
				} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					if (null != availableWifiNetInfo && availableWifiNetInfo.isConnected()) {
						continue;
					}
					availableWifiNetInfo = info;
					if (availableWifiNetInfo.isAvailable() && availableWifiNetInfo.getDetailedState().equals(NetworkInfo.DetailedState.BLOCKED)) {
						isGatewayBlocked = true;
					}
				} else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
					// The last ethernet entry wins, whether or not it is connected.
					ethernetInfo = info;
				}
			}

			// The priority order is ethernet (2), then Wi-Fi (0), then mobile (1). The first
			// connected one ends the scan.
			if ((null != ethernetInfo) && ethernetInfo.isConnected()) {
				networkName = "ETHERNET";
				networkType = 2;
				return;
			}

			if ((null != availableWifiNetInfo) && availableWifiNetInfo.isConnected()) {
				networkName = "WIFI";
				networkType = 0;
				return;
			}

			if ((null != availableMobileNetInfo) && availableMobileNetInfo.isConnected()) {
				networkName = "MOBILE";
				networkType = 1;
				return;
			}
		}

		// This is reached when there is no manager, no array, or no connected entry. Only in this
		// case is the gateway-blocked result recorded.
		networkName = "None";
		networkType = -1;
		blocked = isGatewayBlocked;
	}

	/**
	 * This read takes no lock. It returns -2 until the first refresh completes.
	 */
	public int getNetworkType() {
		return networkType;
	}
}
