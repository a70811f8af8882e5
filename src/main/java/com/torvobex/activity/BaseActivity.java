package com.torvobex.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;

import com.torvobex.network.NetworkStateReceiver;

/**
 * Base of the app's activities: reports network changes to networkStateStatusChanged while the
 * activity is in front, and sends the user to NoConnectivityActivity when the connection is lost.
 */
public class BaseActivity extends FragmentActivity implements NetworkStateReceiver.NetworkStateListener {

	private NetworkStateReceiver mNetworkReceiver = new NetworkStateReceiver(this);

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if (!NetworkStateReceiver.haveNetworkConnection(this))
			networkStateStatusChanged("", false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mNetworkReceiver);
	}

	@Override
	public void networkStateStatusChanged(String network, boolean connected) {
		if (!connected && !(this instanceof NoConnectivityActivity)) {
			finish();
			startActivity(new Intent(this, NoConnectivityActivity.class));
		}
	}
}
