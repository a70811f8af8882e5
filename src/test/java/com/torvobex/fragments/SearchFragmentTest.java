/*
 * Robolectric tests of the header search. Each test starts on the restaurants list of the area
 * that setUp picks. The search helper opens the box, types the text, presses the search button and
 * idles, and the tests check which fragment then shows. They cover a search that lists and opens a
 * restaurant, the keyboard's action key, a refused search that must leave no dialog open, and a
 * one-character search that changes nothing.
 */
package com.torvobex.fragments;

import static com.torvobex.Screens.find;
import static com.torvobex.Screens.shown;
import static com.torvobex.Screens.waitFor;
import static com.torvobex.fragments.Screens.noDialogOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvobex.AppRunner;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.Screens;
import com.torvobex.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		mMain = AppRunner.startMain();
		mMain.areaSelectedByUser(MainApp.areaFromAreaID(21));
		Screens.openFromDrawer(mMain, R.string.restaurantsString, RestaurantsFragment.class);
	}

	private void search(String text) {
		find(mMain, R.id.searchImageView).performClick();
		((EditText) find(mMain, R.id.searchBox)).setText(text);
		find(mMain, R.id.doSearchImageView).performClick();
		// The condition never holds, so this idles for the whole limit of 200 and gives any
		// resulting screen change time to happen.
		AppRunner.idleUntil(() -> false, 200);
	}

	@Test
	public void theHeaderSearchListsTheMatchingRestaurantsOfTheArea() {
		search("pizza");
		waitFor(() -> shown(mMain) instanceof SearchFragment);
		ListView results = find(mMain, R.id.itemsListview);
		assertEquals(Arrays.asList("Napoli Pizza"), Screens.restaurants(results));

		Screens.tap(results, 0);
		waitFor(() -> shown(mMain) instanceof RestaurantFragment);
		assertEquals("Napoli Pizza", ((TextView) find(mMain, R.id.restaurantName)).getText().toString());
	}

	@Test
	public void theKeyboardsSearchKeySearches() {
		find(mMain, R.id.searchImageView).performClick();
		EditText box = find(mMain, R.id.searchBox);
		box.setText("pizza");
		// Passing the box's own IME action id acts like pressing the keyboard's action key.
		box.onEditorAction(box.getImeActionId());
		waitFor(() -> shown(mMain) instanceof SearchFragment);
		assertEquals(Arrays.asList("Napoli Pizza"), Screens.restaurants((ListView) find(mMain, R.id.itemsListview)));
	}

	@Test
	public void aFailedSearchClosesTheSearchingDialog() {
		AppRunner.SERVER.setRefusing(true);
		search("pizza");
		waitFor(() -> shown(mMain) instanceof SearchFragment);
		// Every shown dialog must have stopped showing, including any progress dialog the search
		// opened.
		assertTrue(noDialogOpen());
	}

	@Test
	public void aSearchOfOneCharacterIsIgnored() {
		// The fragment is taken before searching. assertSame then proves that no new screen
		// replaced it during the 200 the helper idles.
		Fragment before = shown(mMain);
		search("p");
		assertSame(before, shown(mMain));
	}
}
