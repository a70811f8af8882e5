/*
 * Checks the token refresh path. After the main screen starts, an InstanceID refresh intent is
 * resolved through the manifest to a service, which is created and started. The test then waits
 * for a token saved under the sender and scope, and for the backend to know that token.
 */
package com.torvobex.services;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torvobex.AppRunner;
import com.torvobex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KInstanceIDListenerServiceTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
	}

	@Test
	public void getsATokenForTheSenderOnRefreshAndSendsItToTheBackend() throws Exception {
		AppRunner.startMain();
		Application app = RuntimeEnvironment.getApplication();
		// A token refresh starts the service the manifest names for the InstanceID action.
		Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName());
		String name = app.getPackageManager().resolveService(refresh, 0).serviceInfo.name;
		// startCommand(0, 1) passes no flags and start id 1, as a first start would.
		Robolectric.buildService(Class.forName(name).asSubclass(Service.class), refresh).create().startCommand(0, 1);

		// The InstanceID stand-in keeps each token it makes under sender|scope.
		SharedPreferences tokens = app.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
		String key = app.getString(R.string.gcm_defaultSenderId) + "|" + GoogleCloudMessaging.INSTANCE_ID_SCOPE;
		assertTrue(AppRunner.idleUntil(() -> tokens.getString(key, "").length() > 0, 5000));
		// The second wait reads the token again on each check, so it tests the token that was
		// saved rather than an empty one.
		assertTrue(AppRunner.idleUntil(() -> AppRunner.SERVER.knowsDevice(tokens.getString(key, "")), 5000));
	}
}
