/*
 * Robolectric tests of sign-in, SMS verification, sign-out, social sign-in and password reset.
 * start sets MainApp.socialSignin before startMain; true gives SigninFragment and false gives
 * SigninNoSocialFragment. start also replaces mActivity, so one test may run both screens. The
 * account helpers from the fragments Screens class type, click, wait and close dialogs. The page
 * method reads the view animator for comparison with SigninFragment's SHOW_ constants. After each
 * test, the accounts of all three social networks are cleared.
 */
package com.torvobex.fragments;

import static com.torvobex.Screens.drawer;
import static com.torvobex.fragments.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.facebook.FacebookSocialNetwork;
import com.github.gorbin.asne.googleplus.GooglePlusSocialNetwork;
import com.github.gorbin.asne.twitter.TwitterSocialNetwork;
import com.torvobex.AppRunner;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.data.AreaFormater;
import com.torvobex.utils.TorvobexSettings;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, SMS verification, sign-out, social sign-in and forgotten password, on both sign-in screens. */
@RunWith(RobolectricTestRunner.class)
public class SigninFragmentTest {
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
	}

	/**
	 * socialSignin must be set before startMain, because the screen opened from the drawer depends
	 * on it.
	 */
	private void start(boolean social, int drawerEntry) {
		MainApp.socialSignin = social;
		mActivity = AppRunner.startMain();
		drawer(mActivity, drawerEntry);
	}

	private void signIn(String username, String password) {
		type(mActivity, R.id.username, username);
		type(mActivity, R.id.password, password);
		click(mActivity, R.id.signinButton);
	}

	private int page() {
		return ((ViewAnimator) mActivity.findViewById(R.id.viewAnimator)).getDisplayedChild();
	}

	/**
	 * Waits, up to the helper's limit, until four things hold at once: the home fragment shows,
	 * the stored first name matches, the token is non-empty, and the drawer label shows the name.
	 */
	private boolean signedInHome(String firstName) {
		return waitFor(() -> current(mActivity) instanceof HomeFragment && firstName.equals(TorvobexSettings.getFirstName())
				&& TorvobexSettings.getAccessToken().length() > 0 && firstName.equals(((TextView) mActivity.findViewById(R.id.usernameLabel)).getText().toString()));
	}

	@Test
	public void signsInWithNameAndPassword() {
		start(true, R.string.signInString);
		assertTrue(current(mActivity) instanceof SigninFragment);
		signIn("sara", "secret1");

		assertTrue(signedInHome("Sara"));
		drawer(mActivity, R.string.signOutString);
		assertTrue(current(mActivity) instanceof SigninFragment);
		// Signing out from the drawer opens the sign-in screen on its logout page, not on the
		// login page.
		assertEquals(SigninFragment.SHOW_LOGOUT, page());
		assertTrue(noDialogOpen());
	}

	@Test
	public void plainScreenSignsInAndTakesTheAddressArea() {
		start(false, R.string.signInString);
		assertTrue(current(mActivity) instanceof SigninNoSocialFragment);
		signIn("sara@example.com", "secret1");

		assertTrue(signedInHome("Sara"));
		// The plain screen also takes the area of the user's stored address and makes it the
		// current area.
		assertEquals(21, TorvobexSettings.getUserAddressAreaID());
		assertEquals(21, AreaFormater.id(MainApp.mCurrentArea));
		assertTrue(noDialogOpen());
	}

	/**
	 * shown closes each message dialog, so the next signIn types into a screen with no dialog over
	 * it. The wrong-password message differs between the two screens.
	 */
	private void checkMistakes(int wrongPasswordMessage) {
		signIn("", "secret1");
		assertTrue(shown(R.string.invalidUsernameString));
		signIn("sara", "");
		assertTrue(shown(R.string.invalidPasswordSizeString));
		signIn("sara", "wrong");
		assertTrue(shown(wrongPasswordMessage));
		signIn("omar", "secret2");
		// This account signs in but lands on the validation page, and no token is stored.
		assertTrue(waitFor(() -> page() == SigninFragment.SHOW_VALIDATION));
		assertEquals("", TorvobexSettings.getAccessToken());
		assertTrue(noDialogOpen());
	}

	@Test
	public void eachSignInMistakeShowsItsMessage() {
		start(true, R.string.signInString);
		checkMistakes(R.string.loginNotRegistereduserErrorString);
		start(false, R.string.signInString);
		checkMistakes(R.string.invalidUsernameOrPasswordErrorString);
	}

	/**
	 * The new account lands on the validation page. A code with x prefixed is refused. The real
	 * code from the server returns to the login page, and a second sign-in then reaches home under
	 * first_name Nour from newAccount.
	 */
	private void checkVerification() throws Exception {
		String mobile = newAccount();
		signIn(mobile + "@example.com", "pw");
		assertTrue(waitFor(() -> page() == SigninFragment.SHOW_VALIDATION));
		type(mActivity, R.id.phoneNumber, mobile);
		type(mActivity, R.id.smsVerification, "x" + AppRunner.SERVER.smsCode(mobile));
		click(mActivity, R.id.verifyButton);
		assertTrue(shown(R.string.wrongVerificationCodeString));
		type(mActivity, R.id.smsVerification, AppRunner.SERVER.smsCode(mobile));
		click(mActivity, R.id.verifyButton);
		assertTrue(waitFor(() -> page() == SigninFragment.SHOW_LOGIN));
		signIn(mobile + "@example.com", "pw");
		assertTrue(signedInHome("Nour"));
		assertTrue(noDialogOpen());
	}

	@Test
	public void verificationCodeOutcomes() throws Exception {
		start(true, R.string.signInString);
		checkVerification();
		// The token and user info are cleared so the second screen also starts signed out.
		TorvobexSettings.setAccessToken("");
		TorvobexSettings.setUserInfo("", "");
		start(false, R.string.signInString);
		checkVerification();
	}

	@Test
	public void signsOutOnBothScreens() {
		for (boolean social : new boolean[] { true, false }) {
			// The token and names are stored before start, so the sign-out entry opens the logout
			// page with the full name Sara Adel.
			TorvobexSettings.setAccessToken(AppRunner.SERVER.tokenFor("sara"));
			TorvobexSettings.setUserInfo("Sara", "Adel");
			start(social, R.string.signOutString);
			assertEquals(SigninFragment.SHOW_LOGOUT, page());
			assertEquals("Sara Adel", ((TextView) mActivity.findViewById(R.id.fullusername)).getText().toString());
			click(mActivity, R.id.signoutButton);

			assertEquals(SigninFragment.SHOW_LOGIN, page());
			assertEquals("", TorvobexSettings.getAccessToken());
			assertEquals("", TorvobexSettings.getFirstName());
			drawer(mActivity, R.string.signInString);
			assertEquals(SigninFragment.SHOW_LOGIN, page());
		}
	}

	private void socialSignIn(int networkID, int button, String name) {
		SocialNetwork.setAccount(networkID, name.toLowerCase() + "@example.com", name + "-token", name + "-secret");
		click(mActivity, button);
		assertTrue(signedInHome(name));
	}

	private void signOut() {
		drawer(mActivity, R.string.signOutString);
		assertEquals(SigninFragment.SHOW_LOGOUT, page());
		click(mActivity, R.id.signoutButton);
	}

	private void toTheBackgroundAndBack() {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		String token = TorvobexSettings.getAccessToken();
		// The calls follow the lifecycle order of going to the background and back. The stored
		// token must be the same after the idle.
		instrumentation.callActivityOnPause(mActivity);
		instrumentation.callActivityOnStop(mActivity);
		instrumentation.callActivityOnRestart(mActivity);
		instrumentation.callActivityOnStart(mActivity);
		instrumentation.callActivityOnResume(mActivity);
		AppRunner.idleUntil(() -> false, 500);
		assertEquals(token, TorvobexSettings.getAccessToken());
	}

	@After
	public void forgetSocialAccounts() {
		// Accounts are cleared for every network, so a social button in a later test finds none,
		// as the first check of aTapOnEachSocialButtonSignsIn needs.
		for (int networkID : new int[] { FacebookSocialNetwork.ID, TwitterSocialNetwork.ID, GooglePlusSocialNetwork.ID })
			SocialNetwork.setAccount(networkID, null, null, null);
	}

	@Test
	public void aTapOnEachSocialButtonSignsIn() {
		start(true, R.string.signInString);
		// With no account set, the tap leaves the login page showing and stores no token.
		click(mActivity, R.id.googleButton);
		assertEquals(SigninFragment.SHOW_LOGIN, page());
		assertEquals("", TorvobexSettings.getAccessToken());

		socialSignIn(GooglePlusSocialNetwork.ID, R.id.googleButton, "Laila.g");
		signOut();
		socialSignIn(FacebookSocialNetwork.ID, R.id.facebookButton, "Mona.fb");
		signOut();
		socialSignIn(TwitterSocialNetwork.ID, R.id.twitterButton, "Tarek.tw");
	}

	@Test
	public void comesBackToTheFrontAfterSocialSignInsWithoutSigningInAgain() {
		start(true, R.string.signInString);
		socialSignIn(FacebookSocialNetwork.ID, R.id.facebookButton, "Mona.fb");
		toTheBackgroundAndBack();
		signOut();
		socialSignIn(TwitterSocialNetwork.ID, R.id.twitterButton, "Tarek.tw");
		toTheBackgroundAndBack();
		// Home with the last social user is still showing after the second trip to the background.
		assertTrue(signedInHome("Tarek.tw"));
	}

	@Test
	public void forgottenPasswordSendsTheResetMail() {
		start(true, R.string.signInString);
		click(mActivity, R.id.forgotPassword);
		assertTrue(current(mActivity) instanceof ForgotPasswordFragment);
		click(mActivity, R.id.resetButton);
		// An empty reset field gives the invalid e-mail message.
		assertTrue(shown(R.string.invalidEmailString));

		type(mActivity, R.id.username, "sara@example.com");
		click(mActivity, R.id.resetButton);
		assertTrue(waitFor(() -> current(mActivity) instanceof SigninFragment));
		// A valid e-mail returns to the sign-in screen, and a toast confirms that the mail was
		// sent.
		assertEquals(text(R.string.resetMailSentString), ShadowToast.getTextOfLatestToast());
	}
}
