/*
 * Starts MainActivity in a fresh process before each test and drives it through its drawer, footer
 * call button and back key. After each step the test checks which fragment fills the container.
 * The private current() helper runs the main looper for a fixed 50 ms before reading the
 * container, so each check sees the screen only after pending fragment transactions have run.
 */
package com.torvobex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.torvobex.AppRunner;
import com.torvobex.R;
import com.torvobex.Screens;
import com.torvobex.fragments.CartFragment;
import com.torvobex.fragments.FavoritesFragment;
import com.torvobex.fragments.HistoryFragment;
import com.torvobex.fragments.HomeFragment;
import com.torvobex.fragments.HomePageRestaurantsFragment;
import com.torvobex.fragments.LastOrderFragment;
import com.torvobex.fragments.NearByFragment;
import com.torvobex.fragments.OffersFragment;
import com.torvobex.fragments.ProfileFragment;
import com.torvobex.fragments.RestaurantsFragment;
import com.torvobex.fragments.SelectAreaFragment;
import com.torvobex.fragments.SigninFragment;
import com.torvobex.utils.TorvobexSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		mActivity = AppRunner.startMain();
	}

	private Fragment current() {
		// The condition is never true, so this idles the looper for the whole 50 ms rather than
		// returning early.
		AppRunner.idleUntil(() -> false, 50);
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	@Test
	public void theDrawerOpensEachScreen() {
		// With a seed user's token stored, the drawer carries the sign-out entry, and
		// updateSigninMenu rebuilds the drawer so that entry can be found by its label.
		TorvobexSettings.setAccessToken(AppRunner.SERVER.tokenFor("sara"));
		mActivity.updateSigninMenu();
		assertTrue(current() instanceof HomeFragment);
		Object[][] entries = {
				{ R.string.kazaorderpromotedrestaurantsString, HomePageRestaurantsFragment.class },
				{ R.string.restaurantsString, RestaurantsFragment.class },
				{ R.string.nearByString, NearByFragment.class },
				{ R.string.offersString, OffersFragment.class },
				{ R.string.favoritiesString, FavoritesFragment.class },
				{ R.string.cartString, CartFragment.class },
				{ R.string.lastOrderString, LastOrderFragment.class },
				{ R.string.historyString, HistoryFragment.class },
				{ R.string.profileString, ProfileFragment.class },
				{ R.string.changeLocationString, SelectAreaFragment.class },
				{ R.string.signOutString, SigninFragment.class },
				{ R.string.sectionsString, HomeFragment.class } };
		// Every tap is followed by a check of the shown fragment's class, so a wrong mapping fails
		// at the first mismatched entry.
		for (Object[] entry : entries) {
			Screens.drawer(mActivity, (Integer) entry[0]);
			assertEquals(entry[1], current().getClass());
		}
		// After twelve drawer taps the back stack holds a single entry, so drawer screens replace
		// one another rather than piling up.
		assertEquals(1, mActivity.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals("Home", ((HomeFragment) current()).getActiveFragmentName());
	}

	@Test
	public void theSigninEntryFollowsTheStoredToken() {
		// Screens.drawer looks entries up by their label. Reaching sign-out with a stored token,
		// and sign-in once the token is cleared, shows that the label follows the token.
		TorvobexSettings.setAccessToken("token");
		mActivity.updateSigninMenu();
		Screens.drawer(mActivity, R.string.signOutString);

		TorvobexSettings.setAccessToken("");
		mActivity.updateSigninMenu();
		Screens.drawer(mActivity, R.string.signInString);
	}

	@Test
	public void theFooterDialsTheCallCentre() {
		mActivity.findViewById(R.id.callLayout).performClick();

		Intent call = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:12345", call.getDataString());
	}

	@Test
	public void theBackKeyPopsTheScreenThenLeaves() {
		mActivity.showSelectAreaFragment();
		assertTrue(current() instanceof SelectAreaFragment);

		mActivity.onBackPressed();
		assertTrue(current() instanceof HomeFragment);
		mActivity.onBackPressed();
		assertTrue(mActivity.isFinishing());
	}
}
