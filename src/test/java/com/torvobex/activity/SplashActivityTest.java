package com.torvobex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torvobex.AppRunner;
import com.torvobex.MainApp;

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
		assertEquals(AppRunner.SERVER.url() + "/api/v1/cities/", MainApp.mAppConstants.citiesURL());
	}

	@Test
	public void staysWhileTheServerRefuses() {
		AppRunner.SERVER.setRefusing(true);
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

			assertNull(AppRunner.nextStarted(splash, 1500));
			assertFalse(splash.isFinishing());
		} finally {
			AppRunner.SERVER.setRefusing(false);
		}
	}
}
