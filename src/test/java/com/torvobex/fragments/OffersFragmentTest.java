/*
 * Robolectric tests for the offers banners. The first selects area 21 and taps the first of two
 * banners before the restaurant list has been loaded, expecting to stay on offers; after the
 * restaurants screen loads its list, the same tap opens RestaurantFragment with that restaurant's
 * name and delivery time. The second makes the server refuse and expects the loading layout to
 * stop being visible.
 */
package com.torvobex.fragments;

import static com.torvobex.Screens.find;
import static com.torvobex.Screens.shown;
import static com.torvobex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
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

@RunWith(RobolectricTestRunner.class)
public class OffersFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
	}

	@Test
	public void aBannerOpensItsRestaurantOnceTheRestaurantListHoldsIt() {
		MainActivity main = AppRunner.startMain();
		// The area is chosen by id before offers open, so the banners belong to that area.
		main.areaSelectedByUser(MainApp.areaFromAreaID(21));
		Screens.openFromDrawer(main, R.string.offersString, OffersFragment.class);
		ListView banners = find(main, R.id.offersListview);
		waitFor(() -> banners.getCount() == 2);
		Screens.tap(banners, 0);
		// The restaurant list has not been loaded yet, so the tap leaves offers showing.
		assertTrue(shown(main) instanceof OffersFragment);

		Screens.openFromDrawer(main, R.string.restaurantsString, RestaurantsFragment.class);
		// Screens.restaurants is used on the restaurants list before going back to offers, after
		// which the tap is expected to open a restaurant.
		Screens.restaurants((ListView) find(main, R.id.itemsListview));
		Screens.openFromDrawer(main, R.string.offersString, OffersFragment.class);
		ListView shownBanners = find(main, R.id.offersListview);
		waitFor(() -> shownBanners.getCount() == 2);
		// The reopened fragment has a new list view, so it is found again rather than reusing the
		// first one.
		Screens.tap(shownBanners, 0);
		waitFor(() -> shown(main) instanceof RestaurantFragment);
		assertEquals("Burger Barn", ((TextView) find(main, R.id.restaurantName)).getText().toString());
		assertEquals("45 min", ((TextView) find(main, R.id.restDeliveryTime)).getText().toString());
	}

	@Test
	public void aFailedLoadHidesTheSpinner() {
		MainActivity main = AppRunner.startMain();
		// Refusing starts after startMain, so only the offers request fails.
		AppRunner.SERVER.setRefusing(true);
		Screens.openFromDrawer(main, R.string.offersString, OffersFragment.class);
		// The test ends when the spinner's layout is no longer visible; a timeout here is the
		// failure case.
		waitFor(() -> find(main, R.id.loadingLayout).getVisibility() != View.VISIBLE);
	}
}
