/*
 * Checks that MessageDialog and LoadingDialog can show a new message after their previous dialog
 * was dismissed.
 */
package com.torvobex.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

	private static AlertDialog latest() {
		// Idling first lets any posted show or dismiss run before the newest alert dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aDismissedDialogShowsAgain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MessageDialog message = new MessageDialog(activity);
		message.displayMessage("Invalid entry", "OK", null, true, null);
		// Tapping OK dismisses the first message; the second call must show a dialog again, with
		// its new text.
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		message.displayMessage("Invalid again", "OK", null, true, null);
		assertTrue(latest().isShowing());
		assertEquals("Invalid again", shadowOf(latest()).getMessage().toString());

		LoadingDialog loading = new LoadingDialog(activity);
		loading.displayLoading();
		// The same check for the loading dialog: after dismissDialog, displayAnyMessage must show
		// and carry the new text.
		loading.dismissDialog();
		loading.displayAnyMessage("Saving again");
		assertTrue(latest().isShowing());
		assertEquals("Saving again", shadowOf(latest()).getMessage().toString());
	}
}
