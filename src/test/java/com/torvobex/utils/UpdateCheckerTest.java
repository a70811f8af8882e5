/*
 * Checks the update prompt the app shows when the server offers a newer version. It checks the
 * dialog's text, whether the dialog can be dismissed, and that Update opens the store page. A
 * forced update also finishes the main screen.
 */
package com.torvobex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.torvobex.AppRunner;
import com.torvobex.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app is 1.0.0; each test has the server offer 2.1.0. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
	private static final String MESSAGE = "Version 2.1.0 is available\nFaster checkout and live order tracking.";

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
	}

	/** Starts the app, takes the update dialog's "Update" and returns what that opened. */
	private static Intent update(MainActivity main, boolean forced) {
		// The dialog appears only after the version check answers, so the test waits up to five
		// seconds for it.
		AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(MESSAGE, shadowOf(dialog).getMessage().toString());
		// A forced update can't be cancelled and hides its negative button, while an optional one
		// keeps both.
		assertEquals(!forced, shadowOf(dialog).isCancelable());
		assertEquals(forced ? View.GONE : View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The never-true condition just idles 100 ms so that the activity start from the click is
		// recorded.
		AppRunner.idleUntil(() -> false, 100);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertNotNull(store);
		assertEquals("market://details?id=com.torvobex", store.getDataString());
		return store;
	}

	@Test
	public void tellsOfANewerBuild() {
		AppRunner.SERVER.setUpdate("2.1.0", false);
		try {
			MainActivity main = AppRunner.startMain();
			update(main, false);
			assertFalse(main.isFinishing());
		} finally {
			// Putting back version 1.0.0 in finally keeps the offer set here from reaching later
			// tests, even when an assertion fails.
			AppRunner.SERVER.setUpdate("1.0.0", false);
		}
	}

	@Test
	public void aForcedBuildKeepsTheAppFromBeingUsed() {
		AppRunner.SERVER.setUpdate("2.1.0", true);
		try {
			MainActivity main = AppRunner.startMain();
			update(main, true);
			assertTrue(main.isFinishing());
		} finally {
			AppRunner.SERVER.setUpdate("1.0.0", false);
		}
	}
}
