package com.torvobex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reports connectivity changes to its listener, with the active network's name. The sticky
 * broadcast replayed on registration is no change, so it is not reported.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	public interface NetworkStateListener {
		void networkStateStatusChanged(String network, boolean connected);
	}

	private NetworkStateListener mListener;

	public NetworkStateReceiver(NetworkStateListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isInitialStickyBroadcast())
			return;
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		mListener.networkStateStatusChanged(info == null ? "" : info.getTypeName(), haveNetworkConnection(context));
	}

	public static boolean haveNetworkConnection(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
