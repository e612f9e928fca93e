/*
 * Tracks the device's current network type by rescanning ConnectivityManager whenever a
 * connectivity broadcast arrives, refresh() is called or, from Lollipop on, a network becomes
 * available. Each rescan goes through notifyNetChanged, which stores the new type in shared fields
 * and, only when a real change between two known types occurs, calls every registered listener and
 * raises the netChanged flag that callers poll and clear. Types are -2 (not yet checked), -1
 * (none), 0 (WIFI), 1 (MOBILE) and 2 (ETHERNET). Static helpers also give the local IPv4 address
 * and a finer one-shot type, including mobile generations, from the active network.
 */
package com.zallarix.zmgamesdk.core.net;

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
import android.telephony.TelephonyManager;

import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.SystemInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

public class NetStateMonitor extends BroadcastReceiver {
	private Context context = null;

	private ConnectivityManager connectivityManager = null;
	/**
	 * Starts at -2 so the first scan in register() never counts as a change.
	 */
	private int netType = -2; // 网络类型
	private boolean netChanged = false; // 网络发生变化
	private boolean connected = false;
	private String netName = "None";
	private boolean blocked = false;
	/**
	 * Guarded by this object's monitor, both when adding and when iterating in notifyNetChanged.
	 */
	private final List<NetChangeListener> listeners = new ArrayList<>();
	/**
	 * Only created on API level 21 and above; register() checks the same condition before using
	 * it.
	 */
	private LollipopCallback lollipopCallback = null;
	private boolean registered = false;
	private int lastCheck = 0;
	
	public NetStateMonitor(Context context) {
		this.context = context;
		if (SystemInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
			lollipopCallback = new LollipopCallback();
		}
		try {
			connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}catch (Exception e){
			DebugLog.Logger.errorWithTrace(e, "fail to create networkStateMgr");
		}
		// Registration happens immediately, so the first scan runs before the constructor returns.
		register ();
	}
	
	/**
	 * Duplicate or null listeners are ignored.
	 */
	public synchronized void addListener(NetChangeListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
			// A new listener is called at once with old and current both equal to the current
			// type, so it learns the starting state without waiting for a change.
			listener.onNetChanged(getCurrentNetType(), getCurrentNetType());
		}
	}

	/** 获取内网IP地址 */
	private static InetAddress getLocalAddress() {
		// Returns the first non-loopback IPv4 address over all interfaces in enumeration order;
		// any exception or no match gives null.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
						return inetAddress;
					}
				}
			}
		} catch (Exception ex) {
		}

		return null;
	}

	/** 获取内网IP */
	public static String getLocalIp() {
		// Never returns null: a missing address or host string becomes an empty string.
		InetAddress inetAddress = getLocalAddress();
		String localIp = inetAddress == null ? "" : inetAddress.getHostAddress();
		return localIp == null ? "" : localIp;
	}

	/** 获取内网IP的long格式 */
	public static long getLocalIpNumber() {
		long ip = 0;
		try {
			StringTokenizer st = new StringTokenizer(getLocalIp(), ".");
			long high = (Long.parseLong(st.nextToken()) << 24)
					+ (Long.parseLong(st.nextToken()) << 16)
					+ (Long.parseLong(st.nextToken()) << 8);
			ip = Long.parseLong(st.nextToken()) + high;
		} catch (Throwable e) {
		}

		return ip;
	}

	public void register() {
		if (!registered) {
			DebugLog.Logger.debug("NetWorkStateMgr, register network.");
			// Set before registerReceiver, so a registration that throws still leaves the flag
			// true and later calls do nothing.
			registered = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			try {
				context.registerReceiver(this, filter);
			} catch (Exception ex) {
				return;
			}

			if (SystemInfo.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
				lollipopCallback.register();
			}

			// Initial scan; because netType was -2 it fills the fields without notifying
			// listeners.
			notifyNetChanged(0);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every connectivity broadcast triggers a rescan; listeners fire only if the type actually
		// differs.
		notifyNetChanged(1);
	}
	
	public void refresh () {
		notifyNetChanged(0);
	}

	private void notifyNetChanged(int code) {
		String oldNetName = netName;
		int oldNetType = netType;
		updateNetInfo ();

		DebugLog.Logger.debug("curNetType: " + netName + ", curNet: " + netType + ", isBlocked: " + blocked);
		// Any type other than -1 counts as connected, including -2.
		connected = (netType != -1);

		// Example: going from WIFI (0) to none (-1) calls onNetChanged(0, -1) on each listener;
		// WIFI to WIFI, or anything involving -2, notifies no one.
		if (oldNetType != -2 && netType != -2 && oldNetType != netType ) {
			synchronized (this) {
				for (NetChangeListener listener: listeners) {
					listener.onNetChanged(oldNetType, netType);
				}
			}
			// Stays true until clearNetChanged(); UdpClient.onLoop reads and clears it to drop the
			// UDP link.
			netChanged = true;
			DebugLog.Logger.debug("network change, " + oldNetName + " -> " + netName);
		}
	}

	/**
	 * Rescans all networks and picks ethernet first, then WIFI, then mobile, taking the first
	 * connected one; with none connected the type becomes -1.
	 */
	private synchronized void updateNetInfo() {
		NetworkInfo mobile = null;
		NetworkInfo wifi = null;
		NetworkInfo ethernet = null;
		boolean isBlocked = false;

		// With no ConnectivityManager, allNets is null and the method falls through to the "None"
		// state.
		NetworkInfo[] allNets = connectivityManager == null ? null : connectivityManager.getAllNetworkInfo();

		if (allNets != null) {
			if (allNets.length == 0) {
				netName = "None";
				netType = -1;
				return;
			}

			blocked = false;
			for (NetworkInfo n : allNets) {
				// Type 50 is grouped with TYPE_MOBILE. A connected mobile entry is kept; otherwise
				// each later mobile entry replaces the earlier one.
				if (n.getType() == ConnectivityManager.TYPE_MOBILE || n.getType() == 50) {
					if (mobile != null && mobile.isConnected()) {
						// 已有连接中的移动网络，保留
					} else {
						isBlocked = isBlocked || (n.isAvailable() &&
								n.getDetailedState().equals(NetworkInfo.DetailedState.BLOCKED));
						mobile = n;
					}

				} else if (n.getType() == ConnectivityManager.TYPE_WIFI) {
					if (wifi != null && wifi.isConnected()) {
						// 已有连接中的WIFI，保留
					} else {
						isBlocked = isBlocked || (n.isAvailable() &&
								n.getDetailedState().equals(NetworkInfo.DetailedState.BLOCKED));
						wifi = n;
					}

				} else if (n.getType() == ConnectivityManager.TYPE_ETHERNET) {
					ethernet = n;
				}
			}

			// Precedence matters: a connected ethernet wins even if WIFI or mobile is also
			// connected.
			if (ethernet != null && ethernet.isConnected()) {
				netName = "ETHERNET";
				netType = 2;
				return;
			}

			if (wifi != null && wifi.isConnected()) {
				netName = "WIFI";
				netType = 0;
				return;
			}

			if (mobile != null && mobile.isConnected()) {
				netName = "MOBILE";
				netType = 1;
				return;
			}
		}

		netName = "None";
		netType = -1;
		blocked = isBlocked;
	}

	/**
	 * Works from the active network alone, without the instance fields. Returns -2 for a null
	 * context or an unrecognised connected type, -1 when not connected, 0 for WIFI, 2 for
	 * ethernet, and for mobile 3, 4 or 6 by radio technology, else 1.
	 */
	public static int getNetType(Context context) {
		if (context == null) {
			DebugLog.Logger.error("check net state error,context is null");
			return -2;
		}
		int netType = -2;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo n;
		try {
			n = cm.getActiveNetworkInfo();

		} catch (RuntimeException e) {
			DebugLog.Logger.error("NetWorkStateMgr getCurrentNetWorkType ");
			n = null;
		}

		// A failed lookup is treated the same as no active network.
		if (n == null || !n.isConnected()) {
			return -1;
		}

		int nType = n.getType();
		// Ethernet maps to 2; any other type not handled below keeps -2.
		netType = (nType == ConnectivityManager.TYPE_ETHERNET) ? 2 : -2;
		if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 0;

		} else if (nType == ConnectivityManager.TYPE_MOBILE) {
			TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (mTelephonyManager.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					netType = 3;
					break;

				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					netType = 4;
					break;

				case TelephonyManager.NETWORK_TYPE_LTE:
					netType = 6;
					break;

				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				default:
					netType = 1;
			}
		}
		return netType;
	}

	public boolean isBlocked() {
		return blocked;
	}
	
	public boolean hasNetChanged() {
		return netChanged;
	}
	
	public void clearNetChanged() {
		netChanged = false;
	}

	public boolean isNetAvailable() {
		boolean netAvailable = false;
		NetworkInfo activeNetworkInfo;
		
		try {
			// If connectivityManager is null the resulting exception is caught here, so the method
			// returns false.
			activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		} catch (Exception ex) {
			activeNetworkInfo = null;
			DebugLog.Logger.errorWithTrace(ex, "NetWorkStateMgr isNetAvailable");
		}
		
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			netAvailable = true;
		}
		
		return netAvailable;
	}

	public int getCurrentNetType() {
		return netType;
	}

	/**
	 * Collapses getNetType into levels: 1 for WIFI or ethernet, 2, 3 and 4 for the mobile
	 * generations, 0 for anything else including no network.
	 */
	public static int getNetTypeLevel(Context context) {
		int netType = getNetType(context);
		switch (netType) {
		case 0: // WIFI
		case 2: // ETHERNET
			return 1;
		case 3: // 2G
			return 2;
		case 4: // 3G
			return 3;
		case 6: // LTE
			return 4;
		default:
			return 0;
		}
	}

	/**
	 * Requests callbacks for all networks using an empty NetworkRequest; registration errors are
	 * swallowed.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private class LollipopCallback extends ConnectivityManager.NetworkCallback {
		public void register() {
			try {
				NetworkRequest request = new NetworkRequest.Builder().build();
				connectivityManager.registerNetworkCallback(request, this);
			} catch (Exception ex) {
			}
		}

		@Override
		public void onAvailable(Network network) {
			super.onAvailable(network);
			DebugLog.Logger.debug("LOLIPOPNetworkChangeMgr, onAvailable, " + network);
			// Only onAvailable triggers a rescan; loss is picked up by the connectivity broadcast.
			notifyNetChanged(-1);
		}

		@Override
		public void onLosing(Network network, int maxMsToLive) {
			super.onLosing(network, maxMsToLive);
			DebugLog.Logger.debug("LOLIPOPNetworkChangeMgr, onLosing, " + network + ", " + maxMsToLive);
		}

		@Override
		public void onLost(Network network) {
			super.onLost(network);
			DebugLog.Logger.debug("LOLIPOPNetworkChangeMgr, onLost, " + network);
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

}
