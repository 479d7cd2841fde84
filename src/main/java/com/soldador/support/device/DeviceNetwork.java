/*
 * Reports whether the device has an active connected network, and sends a connectivity event only
 * when that state actually flips. The nested Receiver passes every broadcast it gets to
 * networkStateChanged. That method compares the result of isOnline with a status held in a static
 * field, which all Receiver instances share.
 */
package com.soldador.support.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldador.lib.happening.Happening;

public class DeviceNetwork {
	
	public static String CONNECTION_STATE_CHANGED_EVENT = "SoldadorBeacon.Connectivity.StateChanged";
	
	/**
	 * Starts as Unset so that the first broadcast always sends an event, whichever state it
	 * reports.
	 */
	private static OnlineStatus mLastOnlineStatus = OnlineStatus.Unset;
	
	private enum OnlineStatus {
		Unset, Connected, Disconnected
	}
	
	private static void networkStateChanged(Context context) {
		boolean online = isOnline(context);
		OnlineStatus newOnlineStatus = online ? OnlineStatus.Connected : OnlineStatus.Disconnected;
		// Repeated broadcasts that report the same state send nothing; the event payload is the
		// boolean online flag.
		if (mLastOnlineStatus != newOnlineStatus)
			Happening.sendEvent(-1, CONNECTION_STATE_CHANGED_EVENT, online);
		mLastOnlineStatus = newOnlineStatus;
	}

	public static boolean isOnline(Context context) {
		// Without a context there is no way to query connectivity, so a null context counts as
		// offline.
		if (context == null)
			return false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}
	
	public static class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			networkStateChanged(context);
		}
		
	}
}
