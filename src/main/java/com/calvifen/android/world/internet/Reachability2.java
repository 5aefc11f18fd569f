/*
 * Checks the device's active network through ConnectivityManager: whether it is connected or
 * connecting, and whether it is Wi-Fi, mobile or something else. The ConnectivityManager is
 * fetched once in the constructor and queried afresh by every call. The static, class-synchronized
 * reactivateWifi fetches its own Wi-Fi and connectivity services from the Context passed in, so it
 * can run without an instance.
 */
package com.calvifen.android.world.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Class for testing an Internet like network connection availability
 */
@SuppressWarnings("javadoc")
public class Reachability2 {

	public enum ReachabilityConnectionType {
		WIFI, ThreeG, OTHER
	};

	private ConnectivityManager connectionManager = null;

	/**
	 * Constructor of the Reachability2 class
	 * 
	 * @param _ctx
	 */
	public Reachability2(final Context _ctx) {
		this.connectionManager = (ConnectivityManager) _ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Indicates if the active network is connected or connecting
	 * 
	 * @return boolean
	 */
	public boolean isConnected() {
		NetworkInfo nI = this.connectionManager.getActiveNetworkInfo();
		NetworkInfo.State nIS = null;
		if (nI != null) {
			nIS = nI.getState();
		}
		// False when there is no active network or no state; true only for CONNECTED or
		// CONNECTING, so a SUSPENDED or DISCONNECTED network counts as not connected.
		return !(nIS != null) ? false
				: (nIS == NetworkInfo.State.CONNECTED || nIS == NetworkInfo.State.CONNECTING);
	}

	public ReachabilityConnectionType getConnectionType() {
		ReachabilityConnectionType type;
		switch (this.connectionManager.getActiveNetworkInfo().getType()) {
		case ConnectivityManager.TYPE_WIFI:
			type = ReachabilityConnectionType.WIFI;
			break;
		// Any mobile network becomes ThreeG regardless of generation; unlisted types such as
		// Ethernet become OTHER.
		case ConnectivityManager.TYPE_MOBILE:
			type = ReachabilityConnectionType.ThreeG;
			break;
		default:
			type = ReachabilityConnectionType.OTHER;
			break;
		}
		return type;
	}

	@Override
	public void finalize() {

	}

	public static synchronized void reactivateWifi(final Context ctx) {
		final WifiManager wifi = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		final ConnectivityManager connectionManager 
			= (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo nI = connectionManager.getActiveNetworkInfo();
		NetworkInfo.State nIS = null;
		if (nI != null) {
			nIS = nI.getState();
		}
		// The Wi-Fi reassociate request fires only when an active network exists and is neither
		// connected nor connecting; no active network means no action.
		if (nIS != null) {
			if (nIS != NetworkInfo.State.CONNECTED && nIS != NetworkInfo.State.CONNECTING) {
				wifi.reassociate();
			}
		}
	}
}
