/*
 * Robolectric tests for favourites against the fake server, each signed in with a fresh process
 * and a server-issued token. openFirst opens the favourites from the drawer, insists there is
 * exactly one, opens its details and checks that the saved size is selected, so both tests rely on
 * the server's seeded favourite. The first test edits and saves the comment, reopens it and adds
 * it to the cart, then reads the cart's raw maps. The second saves a favourite straight through
 * UserManager with an addon the chosen size lacks and expects no addon row on reopening.
 */
package com.torvobex.fragments;

import static com.torvobex.Screens.drawer;
import static com.torvobex.fragments.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvobex.AppRunner;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.managers.UserManager;
import com.torvobex.utils.Cart;
import com.torvobex.utils.TorvobexSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Favourites: saved from an item's details, listed, and opened with their choices into the cart. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		// The fresh process comes first, then the token and user info, then the activity, so the
		// activity starts signed in.
		AppRunner.freshProcess();
		TorvobexSettings.setAccessToken(AppRunner.SERVER.tokenFor("sara"));
		TorvobexSettings.setUserInfo("Sara", "Adel");
		mActivity = AppRunner.startMain();
	}

	/** Opens the favourites and the first one's details; returns its comment. */
	private String openFirst() {
		drawer(mActivity, R.string.favoritiesString);
		ListView list = (ListView) mActivity.findViewById(R.id.itemsListview);
		// waitFor reports whether the condition came true; wrapping it in assertTrue turns a
		// timeout into a failure instead of clicking into an empty list.
		assertTrue(waitFor(() -> list.getCount() == 1));
		list.performItemClick(null, 0, 0);
		// A condition that is never true makes idleUntil a plain 100 ms run of the main looper,
		// giving the details view time to fill.
		AppRunner.idleUntil(() -> false, 100);
		RadioGroup sizes = (RadioGroup) mActivity.findViewById(R.id.sizeRadioGroup);
		// The checked size button's label starts with the size name, so splitting on a space and
		// taking the first word ignores whatever follows it.
		assertEquals("Double", ((RadioButton) sizes.findViewById(sizes.getCheckedRadioButtonId())).getText().toString().split(" ")[0]);
		return ((TextView) mActivity.findViewById(R.id.userComment)).getText().toString();
	}

	@Test
	public void savesListsAndAddsAFavouriteToTheCart() {
		assertEquals("No onions", openFirst());
		type(mActivity, R.id.userComment, "No onions, extra pickles");
		click(mActivity, R.id.saveToFavorites);
		// The toast is posted after the server answers, so the test polls the latest toast rather
		// than reading it once.
		assertTrue(waitFor(() -> text(R.string.favoritiesSavedString).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(noDialogOpen());

		assertEquals("No onions, extra pickles", openFirst());
		mActivity.findViewById(R.id.menuItemView).findViewById(R.id.addToCart).performClick();
		// The cart map is read under key 1, and the test expects a single line there carrying the
		// item id, the edited comment and the saved addon.
		List<HashMap<String, Object>> items = Cart.getInstance().getCart().get(1);
		assertEquals(1, items.size());
		assertEquals(1002, items.get(0).get("menu_item_id"));
		assertEquals("No onions, extra pickles", items.get(0).get("comment"));
		assertEquals(5001, ((List<HashMap<String, Object>>) items.get(0).get("addons")).get(0).get("id"));
	}

	@Test
	public void aSavedAddonTheSizeNoLongerHasIsLeftOut() {
		HashMap<String, Object> pepperoni = new HashMap<String, Object>();
		pepperoni.put("id", 6003);
		pepperoni.put("count", 1);
		boolean[] saved = new boolean[1];
		// The one-element array lets the anonymous listener set a flag that the lambda below can
		// read; error is left empty, so a failed save shows up as a waitFor timeout.
		UserManager.getInstance().addTofavorites(101, 1002, Arrays.asList(pepperoni), "No onions", new UserManager.UserManagerListener() {
			public void success(Object data) {
				saved[0] = true;
			}

			public void error(int code) {
			}
		});
		assertTrue(waitFor(() -> saved[0]));
		assertEquals("No onions", openFirst());
		// The comment is restored, but the addon the size lacks produces no child in the addons
		// layout.
		assertEquals(0, ((ViewGroup) mActivity.findViewById(R.id.userSelectedAddonsLayout)).getChildCount());
	}
}
