/*
 * Feeds fake connectivity changes to the splash and no-connectivity screens, then checks which
 * activity each one starts and whether it finishes. setConnected replaces the active network,
 * sends the connectivity broadcast and idles the main looper, so the screens' receivers have run
 * before any assertion.
 */
package com.torvobex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.torvobex.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NoConnectivityActivityTest {
	private ShadowConnectivityManager mConnectivity;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		mConnectivity = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	private void setConnected(boolean connected) {
		mConnectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		// A sticky broadcast is also delivered to receivers registered later, so a screen created
		// after this call still sees the last state.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void losingTheNetworkOpensTheNoConnectivityScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// setup() has already taken the splash through resume, so it is running when the network
		// drops.
		setConnected(false);

		assertTrue(splash.isFinishing());
		assertEquals(NoConnectivityActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startsSplashAgainWhenTheNetworkComesBack() {
		setConnected(false);
		NoConnectivityActivity activity = Robolectric.buildActivity(NoConnectivityActivity.class).setup().get();
		// Idling first shows that the screen starts nothing while the network stays down.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		setConnected(true);

		assertTrue(activity.isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startsSplashOnceWhenTheNetworkCameBackInTheBackground() {
		setConnected(false);
		ActivityController<NoConnectivityActivity> controller = Robolectric.buildActivity(NoConnectivityActivity.class).setup();
		// The network comes back while the screen is stopped. After resume, the first read must
		// find exactly one splash start and the second read must find none.
		controller.pause().stop();
		setConnected(true);
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(SplashActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
