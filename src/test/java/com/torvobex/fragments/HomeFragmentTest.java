/*
 * Robolectric tests for the home screen. The first waits for the flip controller inside
 * sectionsLayout to get an adapter and a selected page, checks the section tiles on both pages,
 * re-lays the first page at a new width to check the tiles are not doubled, and taps a tile on the
 * second page to open SectionsFragment with its arguments. The second grants location permissions,
 * enables GPS and simulates a fix before starting the activity, then waits for
 * MainApp.mCurrentArea and checks its name on both the area and the location label.
 */
package com.torvobex.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.torvobex.AppRunner;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.controls.FixedTilesLayout;
import com.torvobex.data.AreaFormater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
	}

	/**
	 * Reads the section name shown in the tile at that index of the page.
	 */
	private static String tileName(FixedTilesLayout page, int index) {
		return ((TextView) page.getChildAt(index).findViewById(R.id.sectionName)).getText().toString();
	}

	@Test
	public void showsTheSectionsAsTilesAndATileOpensItsSection() {
		MainActivity activity = AppRunner.startMain();
		// The flip controller is taken as the first child of sectionsLayout, so a change to that
		// layout's children breaks this cast.
		FlipViewController flip = (FlipViewController) ((android.view.ViewGroup) activity.findViewById(R.id.sectionsLayout)).getChildAt(0);
		// The adapter and the selected page appear only after the sections load, hence the wait of
		// up to 5000 ms.
		AppRunner.idleUntil(() -> flip.getAdapter() != null && flip.getSelectedView() != null, 5000);

		assertEquals(2, flip.getAdapter().getCount());
		FixedTilesLayout page = (FixedTilesLayout) flip.getSelectedView().findViewById(R.id.fixedLayout);
		assertEquals("Burgers", tileName(page, 0));
		assertEquals("Pizza", tileName(page, 1));
		// A new size (as on rotation) lays the same tiles out again, with no second set
		page.layout(page.getLeft(), page.getTop(), page.getRight() + 1, page.getBottom());
		// Still two tiles after the second layout pass, one per section on this page.
		assertEquals(2, page.getChildCount());
		flip.setSelection(1);
		// A fixed 100 ms looper run lets the flip settle before the new page is read.
		AppRunner.idleUntil(() -> false, 100);
		page = (FixedTilesLayout) flip.getSelectedView().findViewById(R.id.fixedLayout);
		assertEquals("Desserts", tileName(page, 0));

		// Tapping the second tile on page two is expected to open SectionsFragment with id 4 and
		// that section's name and image path in its arguments.
		AppRunner.tap(page.getChildAt(1));
		AppRunner.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SectionsFragment, 2000);
		Bundle arguments = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getArguments();
		assertEquals(4, arguments.getInt(SectionsFragment.SECTION_ID));
		assertEquals("Healthy", arguments.getString(SectionsFragment.SECTION_NAME));
		assertEquals("sections/healthy.png", arguments.getString(SectionsFragment.SECTION_IMAGE));
	}

	@Test
	public void asksTheServerForTheAreaAtTheDevicePosition() {
		Application app = RuntimeEnvironment.getApplication();
		// Permissions, the GPS provider and the simulated fix are all set before startMain, so a
		// fix already exists when the activity starts.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location zamalek = new Location(LocationManager.GPS_PROVIDER);
		zamalek.setLatitude(30.062);
		zamalek.setLongitude(31.22);
		shadowOf(locations).simulateLocation(zamalek);

		MainActivity activity = AppRunner.startMain();
		// The area is fetched from the server for the fix, so the test waits up to 5000 ms for
		// MainApp.mCurrentArea to be set.
		AppRunner.idleUntil(() -> MainApp.mCurrentArea != null, 5000);

		assertEquals("Zamalek", AreaFormater.name(MainApp.mCurrentArea));
		assertEquals("Zamalek", ((TextView) activity.findViewById(R.id.locationLabel)).getText().toString());
	}
}
