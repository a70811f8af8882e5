/*
 * Robolectric tests for registration, the profile and its addresses against the fake server.
 * openNewProfile creates an account through newAccount, signs in with a token for an email built
 * from its mobile number, opens the profile and waits until the mobile field shows that number.
 * The registration test submits the form with each error in turn before the valid one; the profile
 * tests load and update the form, run a table of invalid fields, and send an expired token. The
 * address tests drive the addNewAddress form and the rows in addressListContainerLayout through
 * failed lists, validation, adding, editing, the default and deleting.
 */
package com.torvobex.fragments;

import static com.torvobex.Screens.drawer;
import static com.torvobex.fragments.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.torvobex.AppRunner;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.utils.TorvobexSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration, the profile and its addresses. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
	}

	/** Signs a new account in and opens its profile; returns its mobile number. */
	private String openNewProfile() throws Exception {
		// The account's email is built from its mobile number, the same way here and in the tests
		// below.
		String mobile = newAccount();
		TorvobexSettings.setAccessToken(AppRunner.SERVER.tokenFor(mobile + "@example.com"));
		TorvobexSettings.setUserInfo("Nour", "Ali");
		mActivity = AppRunner.startMain();
		drawer(mActivity, R.string.profileString);
		// The mobile field filling in is the sign that the profile has loaded from the server.
		assertTrue(waitFor(() -> mobile.equals(text(R.id.mobileNumber))));
		return mobile;
	}

	/**
	 * Reads the text of a TextView in the activity by id, unlike the imported text that takes a
	 * string resource.
	 */
	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets all seven fields each call, so an empty string clears any value a previous case left
	 * behind.
	 */
	private void fillForm(String first, String last, String email, String mobile, String day, String month, String year) {
		type(mActivity, R.id.firstName, first);
		type(mActivity, R.id.lastName, last);
		type(mActivity, R.id.email, email);
		type(mActivity, R.id.mobileNumber, mobile);
		type(mActivity, R.id.birthdateDay, day);
		type(mActivity, R.id.birthdateMonth, month);
		type(mActivity, R.id.birthdateYear, year);
	}

	@Test
	public void registersWithEachOutcome() {
		mActivity = AppRunner.startMain();
		drawer(mActivity, R.string.signInString);
		click(mActivity, R.id.hereLink);
		// The link on sign-in opens ProfileFragment in register mode: the second password field
		// shows and the button carries the register label.
		assertTrue(current(mActivity) instanceof ProfileFragment);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.password2).getVisibility());
		assertEquals(Screens.text(R.string.registerString), text(R.id.updateButton));

		// "016" plus eight digits from nanoTime, zero-padded: a nanoTime ending in 00001234 gives
		// "01600001234", an eleven-character number that changes from run to run.
		String mobile = String.format("016%08d", System.nanoTime() % 100000000);
		// Sign-in's existing email with no password: the first check to fail is the password size.
		fillForm("Hana", "Samir", "sara@example.com", mobile, "", "", "");
		click(mActivity, R.id.updateButton);
		assertTrue(shown(R.string.invalidPasswordSizeString));
		// Different passwords, each three characters, are expected to pass the size check and fail
		// the match check.
		type(mActivity, R.id.password1, "pw1");
		type(mActivity, R.id.password2, "pw2");
		click(mActivity, R.id.updateButton);
		assertTrue(shown(R.string.passwordsDifferString));
		// Matching passwords let the request reach the server, which refuses the email as already
		// registered.
		type(mActivity, R.id.password2, "pw1");
		click(mActivity, R.id.updateButton);
		assertTrue(shown(R.string.registerUserExistsString));
		// A fresh email with a number another account already has is refused for the phone
		// instead.
		fillForm("Hana", "Samir", mobile + "@example.com", "01012345678", "", "", "");
		click(mActivity, R.id.updateButton);
		assertTrue(shown(R.string.registerPhoneExistsString));

		// All valid, birthdate included: the SMS is sent and sign-in opens on its validation child
		// with the number filled in.
		fillForm("Hana", "Samir", mobile + "@example.com", mobile, "9", "3", "1995");
		click(mActivity, R.id.updateButton);
		assertTrue(shown(R.string.registerSMSSentString));
		assertTrue(current(mActivity) instanceof SigninFragment);
		assertEquals(SigninFragment.SHOW_VALIDATION, ((ViewAnimator) mActivity.findViewById(R.id.viewAnimator)).getDisplayedChild());
		assertEquals(mobile, text(R.id.phoneNumber));
		// The fake server has stored a code for the number, so the SMS step happened.
		assertTrue(AppRunner.SERVER.smsCode(mobile) != null);
		assertTrue(noDialogOpen());
	}

	@Test
	public void loadsAndUpdatesTheProfile() throws Exception {
		String mobile = openNewProfile();
		assertEquals("Nour Ali", text(R.id.userFullName));
		assertEquals(mobile + "@example.com", text(R.id.email));
		// A new account has no birthdate, so the year field loads empty.
		assertEquals("", text(R.id.birthdateYear));

		fillForm("Noura", "Aly", mobile + "@example.com", mobile, "7", "5", "1990");
		((RadioButton) mActivity.findViewById(R.id.femaleRadioButton)).setChecked(true);
		click(mActivity, R.id.updateButton);
		assertTrue(waitFor(() -> Screens.text(R.string.profileSuccessfulString).equals(ShadowToast.getTextOfLatestToast())));

		drawer(mActivity, R.string.profileString);
		assertTrue(waitFor(() -> "Noura Aly".equals(text(R.id.userFullName))));
		// Day and month come back zero-padded to two digits: "7" shows as "07", "5" as "05".
		assertEquals("07", text(R.id.birthdateDay));
		assertEquals("05", text(R.id.birthdateMonth));
		assertEquals("1990", text(R.id.birthdateYear));
		assertTrue(((RadioButton) mActivity.findViewById(R.id.femaleRadioButton)).isChecked());
		assertTrue(noDialogOpen());
	}

	@Test
	public void profileFormChecksEachField() throws Exception {
		String mobile = openNewProfile();
		String email = mobile + "@example.com";
		// Each row is first name, last name, mobile, day, month, year and the expected message id;
		// the email stays fixed.
		Object[][] cases = {
				{ "", "Ali", mobile, "", "", "", R.string.invalidUsernameString },
				{ "Nour", "", mobile, "", "", "", R.string.invalidUsernameString },
				{ "Nour", "Ali", "0123", "", "", "", R.string.invalidMobileNumberString },
				{ "Nour", "Ali", "02123456789", "", "", "", R.string.invalidMobileNumberString },
				{ "Nour", "Ali", mobile, "1", "1", "1919", R.string.invalidYearString },
				{ "Nour", "Ali", mobile, "1", "13", "1990", R.string.invalidMonthString },
				{ "Nour", "Ali", mobile, "0", "1", "1990", R.string.invalidDayString },
				{ "Nour", "Ali", mobile, "30", "2", "1990", R.string.invalidDayString },
				{ "Nour", "Ali", mobile, "31", "4", "1990", R.string.invalidDayString },
				// a number another account has: the server refuses the update
				{ "Nour", "Ali", "01012345678", "", "", "", R.string.errorUpdateProfileString } };
		for (Object[] c : cases) {
			fillForm((String) c[0], (String) c[1], email, (String) c[2], (String) c[3], (String) c[4], (String) c[5]);
			click(mActivity, R.id.updateButton);
			// The message joins the case's fields, so a failure names the case that broke.
			assertTrue("" + c[0] + c[1] + c[2] + c[3] + c[4] + c[5], shown((Integer) c[6]));
		}
		assertTrue(noDialogOpen());
	}

	@Test
	public void refusedSessionGoesBackToSignIn() {
		mActivity = AppRunner.startMain();
		drawer(mActivity, R.string.profileString);
		// With no token, the profile entry opens sign-in directly.
		assertTrue(current(mActivity) instanceof SigninFragment);
		assertTrue(noDialogOpen());

		// A token the server does not accept, with user info set so the app treats itself as
		// signed in.
		TorvobexSettings.setAccessToken("expired");
		TorvobexSettings.setUserInfo("Sara", "Adel");
		drawer(mActivity, R.string.profileString);
		assertTrue(waitFor(() -> current(mActivity) instanceof SigninFragment));
		// The refusal clears the stored token and first name back to empty strings.
		assertEquals("", TorvobexSettings.getAccessToken());
		assertEquals("", TorvobexSettings.getFirstName());
		assertTrue(noDialogOpen());
	}

	private View form() {
		// The address form is found by its id in the activity, so these helpers only work while it
		// is shown.
		return mActivity.findViewById(R.id.addNewAddress);
	}

	private void typeInForm(int id, String text) {
		((TextView) form().findViewById(id)).setText(text);
	}

	private ViewGroup rows() {
		return (ViewGroup) mActivity.findViewById(R.id.addressListContainerLayout);
	}

	private String rowTitle(int i) {
		return ((TextView) rows().getChildAt(i).findViewById(R.id.addressTitle)).getText().toString();
	}

	private void addAddress(String title) {
		click(mActivity, R.id.addAddressButton);
		// The subarea name filling in shows the form's city and area lists have loaded; typing
		// sooner would be overwritten.
		assertTrue(waitFor(() -> ((TextView) form().findViewById(R.id.subAreaName)).getText().length() > 0));
		typeInForm(R.id.addressTitle, title);
		// Street, flat, building and floor all get "3".
		for (int id : new int[] { R.id.street, R.id.flat, R.id.building, R.id.floor })
			typeInForm(id, "3");
		form().findViewById(R.id.addAddressButton).performClick();
	}

	@Test
	public void anAddressFormWhoseListsDidNotLoadSavesNothing() throws Exception {
		openNewProfile();
		// The server refuses while the form opens, so its lists fail to load; it accepts again
		// before the save.
		AppRunner.SERVER.setRefusing(true);
		click(mActivity, R.id.addAddressButton);
		AppRunner.idleUntil(() -> false, 1000);
		AppRunner.SERVER.setRefusing(false);
		for (int id : new int[] { R.id.addressTitle, R.id.street, R.id.flat, R.id.building, R.id.floor })
			typeInForm(id, "3");
		form().findViewById(R.id.addAddressButton).performClick();
		AppRunner.idleUntil(() -> false, 1000);
		// After a second of looper time no address row exists, so a form whose lists never loaded
		// saves nothing.
		assertEquals(0, rows().getChildCount());
	}

	@Test
	public void managesAddresses() throws Exception {
		openNewProfile();
		assertEquals(0, rows().getChildCount());
		click(mActivity, R.id.addAddressButton);
		assertTrue(waitFor(() -> "Cairo".equals(((TextView) form().findViewById(R.id.cityName)).getText().toString())));
		// Each pair is a required field and the error shown while it is empty.
		int[][] required = { { R.id.addressTitle, R.string.addressTittleErrorString }, { R.id.street, R.string.addressStreetErrorString },
				{ R.id.flat, R.string.addressFlatErrorString }, { R.id.building, R.string.addressBuildingErrorString },
				{ R.id.floor, R.string.addressFloorErrorString } };
		// Each pass clicks save, expects the error for the first empty field, then fills that
		// field with "5", so the next click reaches the next field.
		for (int[] field : required) {
			form().findViewById(R.id.addAddressButton).performClick();
			assertTrue(shown(field[1]));
			typeInForm(field[0], "5");
		}
		// Picking another city reloads its areas and fills the first subarea.
		pick(mActivity, R.id.cityName, R.id.cityList, "Giza");
		assertTrue(waitFor(() -> "Mesaha Square".equals(((TextView) form().findViewById(R.id.subAreaName)).getText().toString())));
		// Suez has no areas yet
		pick(mActivity, R.id.cityName, R.id.cityList, "Suez");
		// Area and subarea are joined and must both be empty.
		assertTrue(waitFor(() -> (((TextView) form().findViewById(R.id.areaName)).getText() + "" + ((TextView) form().findViewById(R.id.subAreaName)).getText()).isEmpty()));
		pick(mActivity, R.id.cityName, R.id.cityList, "Cairo");
		pick(mActivity, R.id.areaName, R.id.areaList, "Zamalek");
		assertTrue(waitFor(() -> "North Zamalek".equals(((TextView) form().findViewById(R.id.subAreaName)).getText().toString())));
		pick(mActivity, R.id.subAreaName, R.id.subAreaList, "South Zamalek");
		typeInForm(R.id.addressTitle, "Home");
		typeInForm(R.id.street, "Hassan Sabry");
		form().findViewById(R.id.addAddressButton).performClick();
		assertTrue(waitFor(() -> rows().getChildCount() == 1));
		assertEquals("Home", rowTitle(0));
		// The row text is built from the fields: a "5" left from the validation loop, the street
		// and the subarea.
		assertEquals("5 Hassan Sabry South Zamalek", ((TextView) rows().getChildAt(0).findViewById(R.id.address)).getText().toString());
		// The only address is made the default.
		assertTrue(((RadioButton) rows().getChildAt(0).findViewById(R.id.defaultButton)).isChecked());

		// edit: the form opens with the address
		rows().getChildAt(0).findViewById(R.id.editAddr).performClick();
		assertTrue(waitFor(() -> "South Zamalek".equals(((TextView) form().findViewById(R.id.subAreaName)).getText().toString())));
		assertEquals("Hassan Sabry", ((TextView) form().findViewById(R.id.street)).getText().toString());
		typeInForm(R.id.addressTitle, "Flat");
		form().findViewById(R.id.addAddressButton).performClick();
		// The edit updates the row in place, so the title changes with the count still one.
		assertTrue(waitFor(() -> "Flat".equals(rowTitle(0))));

		// a second address, made the default
		addAddress("Work");
		assertTrue(waitFor(() -> rows().getChildCount() == 2));
		((RadioButton) rows().getChildAt(1).findViewById(R.id.defaultButton)).setChecked(true);
		// Checking the second row's default is expected to uncheck the first, so only one address
		// is the default at a time.
		assertTrue(waitFor(() -> rows().getChildCount() == 2 && !((RadioButton) rows().getChildAt(0).findViewById(R.id.defaultButton)).isChecked()
				&& ((RadioButton) rows().getChildAt(1).findViewById(R.id.defaultButton)).isChecked()));

		// delete after confirming
		rows().getChildAt(0).findViewById(R.id.removeAddr).performClick();
		// The delete asks for confirmation in an AlertDialog, read through Robolectric's latest
		// dialog.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Screens.text(R.string.addressDeleteString), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the delete the remaining row is the second address.
		assertTrue(waitFor(() -> rows().getChildCount() == 1 && "Work".equals(rowTitle(0))));
		assertTrue(noDialogOpen());
	}
}
