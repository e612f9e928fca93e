/*
 * Tracks whether the device is on a wifi network and reports the device's wifi IPv4 address. The
 * constructor registers the instance for wifi network-state broadcasts. Each broadcast re-queries
 * WifiManager and updates m_connectedToWifi, which isConnectedToWifi returns. The static address
 * lookup uses the activity saved by the most recent constructor, so a GameNetwork must exist
 * before it is called.
 */
package com.selrarix.gameframework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

public class GameNetwork extends BroadcastReceiver
{
    /**
     * False until the first broadcast arrives, and afterwards only as fresh as the last broadcast.
     */
    private boolean m_connectedToWifi;
    /**
     * Static, so each new instance overwrites it and the static lookup uses the last activity
     * passed in.
     */
    private static Activity s_activity;

    public GameNetwork(Activity activity)
    {
        s_activity = activity;

        // register to receive updates when the wifi network state changes
        IntentFilter wifiStateChangedFilter = new IntentFilter();
        wifiStateChangedFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        activity.registerReceiver(this, wifiStateChangedFilter);
    }

    public boolean isConnectedToWifi() { return m_connectedToWifi; }

    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // The intent's contents are ignored; the current state is queried again instead.
            checkWifiConnectivity(context);
        }
        catch (Exception e)
        {
            // On failure the flag keeps its previous value.
            Log.e("keen", "checkWifiConnectivity failed: " + e.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    private void checkWifiConnectivity(Context context)
    {
        WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        if(wifiMgr.isWifiEnabled())
        {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // getNetworkId returns -1 when wifi is on but not associated with any network.
            m_connectedToWifi = wifiInfo.getNetworkId() != -1;
        }
        else
        {
            m_connectedToWifi = false;
        }
    }

    @SuppressLint("MissingPermission")
    public static String staticGetHostNetworkAddress()
    {
        Context context = s_activity.getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) s_activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns the address of the first connected wifi network found, or falls through to null.
        for (Network network : connectivityManager.getAllNetworks())
        {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                final WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
                int ip = myWifiInfo.getIpAddress();
                return Formatter.formatIpAddress(ip);
            }
        }

        return null;
    }
}
