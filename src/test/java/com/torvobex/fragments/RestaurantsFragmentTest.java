/*
 * Robolectric tests of the restaurant lists. setUp grants location permissions and enables GPS
 * before the activity starts, then picks an area through the activity's user-selection path. The
 * tests open the plain list or the promoted list from the drawer and compare restaurant names in
 * list order. They also open a restaurant, change the area through the header label, make the
 * server refuse requests, and let a simulated GPS fix choose the area. mLocation is kept so a test
 * can feed a fix after setUp.
 */
package com.torvobex.fragments;

import static com.torvobex.Screens.find;
import static com.torvobex.Screens.restaurants;
import static com.torvobex.Screens.shown;
import static com.torvobex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvobex.AppRunner;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.Screens;
import com.torvobex.activity.MainActivity;
import com.torvobex.data.AreaFormater;
import com.torvobex.views.AreaSelectionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RestaurantsFragmentTest {
	private MainActivity mMain;
	private ShadowLocationManager mLocation;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted on the shadow application, so the app's permission
		// checks pass without a prompt.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		mLocation = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		mLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true); // with no fix yet
		// The provider is enabled before startMain, so the activity sees it from its first start.
		mMain = AppRunner.startMain();
		mMain.areaSelectedByUser(MainApp.areaFromAreaID(21));
	}

	@Test
	public void listsTheAreaRestaurantsOpensOneAndReloadsWhenTheAreaChanges() {
		Screens.openFromDrawer(mMain, R.string.restaurantsString, RestaurantsFragment.class);
		// The helper returns the row names in list order, so the order is part of what is checked.
		assertEquals(Arrays.asList("Burger Barn", "Napoli Pizza", "Green Bowl"), restaurants((ListView) find(mMain, R.id.itemsListview)));

		ListView list = find(mMain, R.id.itemsListview);
		// getChildAt indexes laid-out rows, so index 1 is the second row only while the list
		// starts at its top. It is the same row tapped next.
		assertEquals("70.0 EGP", ((TextView) list.getChildAt(1).findViewById(R.id.minOrderString)).getText().toString());
		Screens.tap(list, 1);
		waitFor(() -> shown(mMain) instanceof RestaurantFragment);
		assertEquals("Napoli Pizza", ((TextView) find(mMain, R.id.restaurantName)).getText().toString());
		assertEquals("70.0 EGP", ((TextView) find(mMain, R.id.minCharge)).getText().toString());
		// Back returns to the list, where the header's location label is clicked next.
		mMain.onBackPressed();

		find(mMain, R.id.locationLabel).performClick();
		waitFor(() -> shown(mMain) instanceof SelectAreaFragment);
		AreaSelectionView areas = find(mMain, R.id.areaSelection);
		areas.setLocationInfo(2, 22);
		// The wait lets the selection view settle on area 22 before the change button is pressed.
		waitFor(() -> AreaFormater.id(areas.getSelectedArea()) == 22);
		find(mMain, R.id.changeButton).performClick();
		waitFor(() -> shown(mMain) instanceof RestaurantsFragment);
		// The list reloads for the new area and shows a different set of names than at the start.
		assertEquals(Arrays.asList("Burger Barn", "Sweet Spot"), restaurants((ListView) find(mMain, R.id.itemsListview)));
	}

	@Test
	public void aFailedLoadHidesTheSpinner() {
		AppRunner.SERVER.setRefusing(true);
		Screens.openFromDrawer(mMain, R.string.restaurantsString, RestaurantsFragment.class);
		// Passes once the loading layout is anything but VISIBLE after the refused request.
		waitFor(() -> find(mMain, R.id.loadingLayout).getVisibility() != View.VISIBLE);
	}

	@Test
	public void listsThePromotedRestaurantsOfTheArea() {
		Screens.openFromDrawer(mMain, R.string.kazaorderpromotedrestaurantsString, HomePageRestaurantsFragment.class);
		assertEquals(Arrays.asList("Burger Barn", "Napoli Pizza"), restaurants((ListView) find(mMain, R.id.itemsListview)));
	}

	@Test
	public void thePromotedRestaurantsFollowTheAreaFoundAtTheDevicePosition() {
		// This undoes the area setUp chose, so only the simulated fix below can decide the list.
		MainApp.mCurrentArea = null; // none chosen or found yet
		Location zamalek = new Location(LocationManager.GPS_PROVIDER);
		zamalek.setLatitude(30.062);
		zamalek.setLongitude(31.22);
		// The fix is fed before the promoted list opens. The expected list, with one name, differs
		// from the two-name list of setUp's area.
		mLocation.simulateLocation(zamalek);
		Screens.openFromDrawer(mMain, R.string.kazaorderpromotedrestaurantsString, HomePageRestaurantsFragment.class);
		ListView list = find(mMain, R.id.itemsListview);
		waitFor(() -> restaurants(list).equals(Arrays.asList("Burger Barn")));
	}
}
