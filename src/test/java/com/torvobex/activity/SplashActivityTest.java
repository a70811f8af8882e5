/*
 * Starts SplashActivity against the shared test server. It checks that the splash loads the config
 * and hands over to MainActivity, or that it stays with an error dialog while the server refuses.
 */
package com.torvobex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.torvobex.AppRunner;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
	}

	@Test
	public void loadsTheConfigAndOpensMainActivity() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = AppRunner.nextStarted(splash, 10000);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The cities URL matching the test server's base URL shows that the loaded config points
		// at that server.
		assertEquals(AppRunner.SERVER.url() + "/api/v1/cities/", MainApp.mAppConstants.citiesURL());
	}

	@Test
	public void staysWhileTheServerRefusesAndSaysSoUntilOkTriesAgain() {
		AppRunner.SERVER.setRefusing(true);
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

			// 1500 ms without a started activity is taken as the splash staying put.
			assertNull(AppRunner.nextStarted(splash, 1500));
			assertFalse(splash.isFinishing());
			AlertDialog error = Screens.dialog(splash.getString(R.string.connectionErrorString));
			AppRunner.SERVER.setRefusing(false);
			// Refusing is turned off before OK is tapped, so the retry succeeds.
			error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(MainActivity.class.getName(), AppRunner.nextStarted(splash, 10000).getComponent().getClassName());
		} finally {
			// SERVER is shared, so refusal is reset even when an assertion fails, keeping later
			// tests unaffected.
			AppRunner.SERVER.setRefusing(false);
		}
	}
}
