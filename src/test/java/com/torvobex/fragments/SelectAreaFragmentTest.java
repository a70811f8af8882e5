/*
 * Robolectric tests of the area selection screen. setUp grants location permissions, enables GPS,
 * starts the activity, opens the screen from the header label and waits for the city list to fill.
 * Tests pick a city and an area from the lists, or feed a GPS fix and press detect. They then read
 * the chosen area from the areaName label, or from MainApp.mCurrentArea and the header after
 * pressing change.
 */
package com.torvobex.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.torvobex.AppRunner;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.data.AreaFormater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectAreaFragmentTest {
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		mActivity = AppRunner.startMain();
		mActivity.findViewById(R.id.locationLabel).performClick();
		// The city list fills after the screen opens, so every test waits for at least one city
		// before clicking.
		AppRunner.idleUntil(() -> ((ListView) mActivity.findViewById(R.id.cityList)).getCount() > 0, 5000);
	}

	private String selectedArea() {
		return ((TextView) mActivity.findViewById(R.id.areaName)).getText().toString();
	}

	/**
	 * The fix is simulated before the detect button is pressed, so detection finds a position
	 * already there. The helper then idles for its full limit of 300.
	 */
	private void detectAt(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		mActivity.findViewById(R.id.detectLocation).performClick();
		AppRunner.idleUntil(() -> false, 300);
	}

	@Test
	public void changingTheLocationSetsTheAreaTheHeaderShows() {
		ListView cities = (ListView) mActivity.findViewById(R.id.cityList);
		mActivity.findViewById(R.id.cityName).performClick();
		cities.performItemClick(null, 0, 0);
		ListView areas = (ListView) mActivity.findViewById(R.id.areaList);
		// The area list reloads for the picked city. The wait for four rows keeps the next item
		// click from landing on the old list.
		AppRunner.idleUntil(() -> areas.getCount() == 4, 5000);
		mActivity.findViewById(R.id.areaName).performClick();
		areas.performItemClick(null, 2, 2);
		assertEquals("Heliopolis", selectedArea());

		mActivity.findViewById(R.id.changeButton).performClick();
		AppRunner.idleUntil(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HomeFragment, 2000);
		// The change both sets MainApp.mCurrentArea and updates the header's location label.
		assertEquals(23, AreaFormater.id(MainApp.mCurrentArea));
		assertEquals("Heliopolis", ((TextView) mActivity.findViewById(R.id.locationLabel)).getText().toString());
	}

	@Test
	public void aCityWithNoAreasYetShowsNoArea() {
		mActivity.findViewById(R.id.cityName).performClick();
		((ListView) mActivity.findViewById(R.id.cityList)).performItemClick(null, 3, 3);
		AppRunner.idleUntil(() -> ((ListView) mActivity.findViewById(R.id.areaList)).getCount() == 0, 5000);
		// A city with no areas leaves the area label empty, not showing a name left from before.
		assertEquals("", selectedArea());
	}

	@Test
	public void detectingTheLocationPicksTheAreaByPolygon() {
		// Detection is only tried once MainApp.areaList has been set.
		AppRunner.idleUntil(() -> MainApp.areaList != null, 5000);
		detectAt(30.06, 31.35);
		AppRunner.idleUntil(() -> "Nasr City".equals(selectedArea()), 3000);

		// idleUntil's result is not checked above, so this assertion is what fails when the label
		// never reaches the name.
		assertEquals("Nasr City", selectedArea());
	}

	@Test
	public void aPositionOutsideEveryAreaCantGiveTheLocation() {
		AppRunner.idleUntil(() -> MainApp.areaList != null, 5000);
		detectAt(31.2, 25.0);

		// A failed detection is seen through the most recent alert dialog and its message text.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mActivity.getString(R.string.cantgetlocationString), shadowOf(dialog).getMessage().toString());
	}
}
