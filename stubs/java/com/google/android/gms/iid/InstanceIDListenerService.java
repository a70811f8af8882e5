// A plain stand-in for the Google InstanceID library's listener service (not served by any
// registry); no Google service is reached. Each start of the service is taken as a request to
// refresh the tokens, as Play Services would send one.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service
{
	public void onTokenRefresh()
	{
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
