/*
 * Checks the analytics events a first launch sends, in order. The splash screen hands over to the
 * main screen, which idles and is then paused. All messages logged under the analytics tag are
 * then compared as one list.
 */
package com.torvobex.managers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.torvobex.AppRunner;
import com.torvobex.activity.MainActivity;
import com.torvobex.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
	}

	@Test
	public void sendsTheStartForegroundScreenAndBackground() {
		Intent next = AppRunner.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get(), 10000);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		// The condition never holds, so this waits out the full 300 ms for the home screen's
		// events to be logged before the pause.
		AppRunner.idleUntil(() -> false, 300);
		main.pause();

		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KOGoogleAnalytics"))
			sent.add(item.msg);
		assertEquals("[event Launch/Started//0, event Launch/Foreground//0, screen Home, event Browse/Home//0, event Launch/Background//0]",
				sent.toString());
	}
}
