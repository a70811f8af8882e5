/*
 * Shows a no-connectivity screen and leaves it for SplashActivity once a connection is present,
 * whether found on resume or reported through networkStateStatusChanged. Both paths post the same
 * finish-and-launch step to the main looper.
 */
package com.torvobex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.torvobex.R;
import com.torvobex.network.NetworkStateReceiver;

public class NoConnectivityActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.noconnectivity_layout);
		initActivity();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(NetworkStateReceiver.haveNetworkConnection(NoConnectivityActivity.this) == true)
			launchOnHandler();
	}
	
	@Override
	public void networkStateStatusChanged(String network, boolean connected) {
		super.networkStateStatusChanged(network, connected);
		if(connected == true)
			launchOnHandler();
	}
	
	private void initActivity()
	{
	}
	
	/**
	 * Posting instead of calling directly runs readyToLaunch on the main thread, whichever thread
	 * reports the change.
	 */
	private void launchOnHandler()
	{
		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				readyToLaunch();
			}
		});
	}
	
	private void readyToLaunch()
	{
		finish();
		Intent api = new Intent(NoConnectivityActivity.this,SplashActivity.class);
		startActivity(api);
	}

}
