/*
 * Robolectric tests for the near-by map, with the device position driven through
 * ShadowLocationManager. position turns GPS on or off and simulates a fix; nearBy starts the
 * activity and opens near-by from the drawer; markerTitles polls the map that NearByFragment adds
 * until enough distinct marker titles exist, waits a moment more and checks no dialog is left. The
 * tests cover which branches get markers at several positions and within 5 km, a tap on the info
 * window's button that opens a restaurant, GPS being off, a refused server, leaving before any
 * fix, and a position in no area.
 */
package com.torvobex.fragments;

import static com.torvobex.fragments.Screens.noDialogOpen;
import static com.torvobex.fragments.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.torvobex.AppRunner;
import com.torvobex.Screens;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class NearByFragmentTest {
	/**
	 * Kept for the whole test so a position can be set before or after the activity starts.
	 */
	private ShadowLocationManager mLocation;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		// Location permissions are granted in setUp, before any activity asks for them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		mLocation = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** Puts the device at a position, or turns GPS off for null. */
	private void position(Double lat, Double lng) {
		// GPS is enabled exactly when lat is given; a null lat disables it and returns, and a
		// non-null lat needs a non-null lng, which is unboxed below.
		mLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, lat != null);
		if (lat == null)
			return;
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The fix is stamped with the current wall-clock time.
		location.setTime(System.currentTimeMillis());
		mLocation.simulateLocation(location);
	}

	private static Fragment current(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/** The map NearByFragment shows (the one it adds, last in its child fragments). */
	private static SupportMapFragment nearByMap(MainActivity main) {
		List<Fragment> children = current(main).getChildFragmentManager().getFragments();
		// The map is taken as the last child fragment and cast, so a different last child makes
		// this throw ClassCastException.
		return (SupportMapFragment) children.get(children.size() - 1);
	}

	/**
	 * The titles of the markers once there are this many, and a moment after for any late one;
	 * the loading dialog has closed by then.
	 */
	private static String markerTitles(MainActivity main, int count) {
		// A TreeSet keeps titles sorted and unique, so toString gives a stable string such as "[A,
		// B]" to compare.
		Set<String> titles = new TreeSet<String>();
		BooleanSupplier read = () -> {
			// Titles are cleared on each poll so markers removed since the last read do not
			// linger.
			titles.clear();
			for (Marker marker : nearByMap(main).getMap().getMarkers())
				titles.add(marker.getTitle());
			return titles.size() >= count;
		};
		AppRunner.idleUntil(read, 8000);
		// After the count is reached, a further 300 ms and a second read pick up a marker that
		// arrives late; since the wait is for at least count, any extra marker shows in the
		// returned string and fails the comparison.
		AppRunner.idleUntil(() -> false, 300);
		read.getAsBoolean();
		assertTrue(noDialogOpen());
		return titles.toString();
	}

	private static MainActivity nearBy() {
		MainActivity main = AppRunner.startMain();
		Screens.drawer(main, R.string.nearByString);
		return main;
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void showsNearBranchesAndTheirMenuThroughATouchOnTheInfoWindow() {
		position(29.96, 31.26); // in Maadi
		MainActivity main = nearBy();
		assertEquals("[Burger Barn Maadi, Green Bowl Degla]", markerTitles(main, 2));

		GoogleMap map = nearByMap(main).getMap();
		Marker marker = null;
		for (Marker m : map.getMarkers())
			if (m.getTitle().equals("Burger Barn Maadi"))
				marker = m;
		map.clickMarker(marker);
		AppRunner.idleUntil(() -> false, 200);
		// Touch "show menu" where the map draws the window: centred above the marker, 200 px up.
		View button = nearByMap(main).getView().findViewById(R.id.showRestMenu);
		// Climbs from the button to the direct child of the map's view, which is taken as the info
		// window's root.
		View window = button;
		while (window.getParent() != nearByMap(main).getView())
			window = (View) window.getParent();
		Rect onWindow = new Rect(0, 0, button.getWidth(), button.getHeight());
		((ViewGroup) window).offsetDescendantRectToMyCoords(button, onWindow);
		// The marker's point on screen in map coordinates.
		Point at = map.getProjection().toScreenLocation(marker.getPosition());
		int[] wrapper = new int[2];
		main.findViewById(R.id.mapLayout).getLocationInWindow(wrapper);
		// The window is centred horizontally on the marker, so x is the map layout's left plus the
		// marker x, minus half the window width, plus the button centre.
		float x = wrapper[0] + at.x - window.getWidth() / 2 + onWindow.centerX();
		// The window's bottom sits 200 px above the marker; for example a marker at y 400, a
		// window 150 high and a button centre at 120 give 400 - 150 - 200 + 120 = 170 below the
		// layout's top.
		float y = wrapper[1] + at.y - window.getHeight() - 200 + onWindow.centerY();
		// The touch must land below the top of the map layout, or it would miss the map.
		assertTrue(y > wrapper[1]);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, dispatched through the decor view make
		// a tap.
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppRunner.idleUntil(() -> current(main) instanceof RestaurantFragment, 3000);

		assertEquals("Burger Barn", ((TextView) current(main).getView().findViewById(R.id.restaurantName)).getText().toString());

		// Back on near by, its view is made again with a map of its own.
		main.onBackPressed();
		AppRunner.idleUntil(() -> current(main) instanceof NearByFragment, 3000);
		assertEquals("[Burger Barn Maadi, Green Bowl Degla]", markerTitles(main, 2));
	}

	@Test
	public void gpsSwitchedOnStartsNearByAgain() {
		position(null, null);
		MainActivity main = nearBy();
		Screens.dialog(main.getString(R.string.locationErrorString)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idleUntil(() -> false, 100);
		// The dialog's positive button is expected to start the location settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		position(30.06, 31.345); // in Nasr City: the broadcast reaches the screen through MainActivity
		// No new navigation is done: the markers appear once the fix arrives with the screen
		// already open.
		assertEquals("[Napoli Korba, Sweet Spot Nasr City]", markerTitles(main, 2));
	}

	@Test
	public void leavesOutBranchesBeyondFiveKm() {
		// The server sends Napoli Korba too (near Nasr City), 6.9 km away.
		position(30.041, 31.369);
		// Only one marker is expected; a second would appear in the string and fail the check.
		assertEquals("[Sweet Spot Nasr City]", markerTitles(nearBy(), 1));
	}

	@Test
	public void branchesOfOneRestaurantEachGetAMarker() {
		position(30.062, 31.22); // in Zamalek, near both Burger Barn branches there
		assertEquals("[Burger Barn Gezira, Burger Barn Zamalek]", markerTitles(nearBy(), 2));
	}

	@Test
	public void aFailedBranchLoadSaysSoAndClosesTheLoadingDialog() {
		position(29.96, 31.26);
		MainActivity main = AppRunner.startMain();
		// The server refuses only after startMain, so the start-up requests succeed and the
		// near-by request fails.
		AppRunner.SERVER.setRefusing(true);
		Screens.drawer(main, R.string.nearByString);
		Screens.dialog(main.getString(R.string.connectionErrorString)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(noDialogOpen());
	}

	@Test
	public void leavingBeforeTheFirstFixStopsLookingForIt() {
		mLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true); // with no fix yet
		MainActivity main = nearBy();
		AlertDialog acquiring = Screens.dialog(main.getString(R.string.aquiringLocationString));
		main.showLastOrder(); // as the order notification does
		AppRunner.idleUntil(() -> current(main) instanceof LastOrderFragment, 3000);
		// The acquiring dialog is closed once the screen is left.
		assertFalse(acquiring.isShowing());
		position(30.5, 31.0); // in no area: the screen left would say so
		assertFalse(shown(R.string.cantgetlocationString));
	}

	@Test
	public void aPositionOutsideEveryAreaCantBeLocated() {
		position(30.5, 31.0);
		MainActivity main = nearBy();
		Screens.dialog(main.getString(R.string.cantgetlocationString)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// No markers are placed for a position in no area.
		assertEquals(0, nearByMap(main).getMap().getMarkers().size());
		assertTrue(noDialogOpen());
	}
}
