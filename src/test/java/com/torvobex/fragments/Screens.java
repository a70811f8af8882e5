package com.torvobex.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.torvobex.AppRunner;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: drives the account screens of a running MainActivity. */
final class Screens {
	private static int sUsers;

	private Screens() {
	}

	static String text(int resID) {
		return RuntimeEnvironment.getApplication().getString(resID);
	}

	static void type(MainActivity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		AppRunner.idleUntil(() -> false, 50);
	}

	static boolean waitFor(BooleanSupplier condition) {
		return AppRunner.idleUntil(condition, 5000);
	}

	/** True once a dialog with this message shows; that dialog is then closed. */
	static boolean shown(int messageID) {
		String message = text(messageID);
		return waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
					dialog.dismiss();
					return true;
				}
			return false;
		});
	}

	/** True when no dialog is left open, as after a job whose dialogs all closed. */
	static boolean noDialogOpen() {
		return waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog.isShowing())
					return false;
			return true;
		});
	}

	/** Opens a list of the address form (city, area or sub-area) and picks the name in it. */
	static void pick(MainActivity activity, int nameID, int listID, String name) {
		click(activity, nameID);
		ListView list = (ListView) activity.findViewById(R.id.addNewAddress).findViewById(listID);
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("name_en")))
				list.performItemClick(null, i, i);
		AppRunner.idleUntil(() -> false, 100);
	}

	static BaseFragment current(MainActivity activity) {
		return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/** Registers a new account straight with the backend; returns its mobile number (its e-mail is mobile@example.com). */
	static String newAccount() throws Exception {
		String mobile = String.format("015%08d", (System.nanoTime() / 1000 + ++sUsers) % 100000000);
		HttpURLConnection connection = (HttpURLConnection) new URL(AppRunner.SERVER.url() + "/api/v1/apiRegisterUser/").openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("email=" + mobile + "@example.com&password=pw&first_name=Nour&last_name=Ali&mobile_number=" + mobile).getBytes());
		}
		connection.getInputStream().close();
		return mobile;
	}
}
