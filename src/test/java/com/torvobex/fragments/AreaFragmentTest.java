/*
 * Opens the area map from MainActivity's drawer under two Robolectric setups. In one the map
 * fragment yields no map; in the other, text measuring gives the area name labels real sizes. The
 * second test also checks the drawn area polygons and markers, that a map tap picks the area under
 * it, and that the header and cart icon still work afterwards.
 */
package com.torvobex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.torvobex.AppRunner;
import com.torvobex.Screens;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.data.AreaFormater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AreaFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
	}

	/** Robolectric's legacy graphics measure text as empty; the name labels need the size a device gives. */
	@Implements(Paint.class)
	public static class MeasuringPaint extends ShadowPaint {
		@Implementation
		protected void getTextBounds(String text, int start, int end, Rect bounds) {
			// The top is minus the text size because bounds are measured from the baseline, and
			// the text sits above it. The width is the measured advance of the given range.
			bounds.set(0, -(int) getTextSize(), (int) measureText(text, start, end), 0);
		}
	}

	/** The map fragment gives no map, as when the maps services are unavailable. */
	@Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
	public static class NoMap {
		@Implementation
		protected GoogleMap getMap() {
			return null;
		}
	}

	/**
	 * instrumentedPackages lets Robolectric apply the NoMap shadow to the maps library class,
	 * which lies outside the Android SDK.
	 */
	@Test
	@Config(shadows = NoMap.class, instrumentedPackages = "com.google.android.gms.maps")
	public void opensWithoutAMap() {
		MainActivity main = AppRunner.startMain();
		Screens.drawer(main, R.string.areaMapString);
		assertEquals(main.getString(R.string.areaMapString), ((TextView) Screens.find(main, R.id.headerText)).getText().toString());
	}

	@Test
	@Config(shadows = MeasuringPaint.class)
	public void drawsTheCitysAreasAndATapChoosesOne() {
		MainActivity main = AppRunner.startMain();
		Screens.drawer(main, R.string.areaMapString);
		AreaFragment area = (AreaFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		GoogleMap map = ((CustomSupportMapFragment) area.getChildFragmentManager().findFragmentById(R.id.mapLayout)).getMap();
		// Waits until all four area polygons are drawn; the label markers are then counted against
		// the same four.
		AppRunner.idleUntil(() -> map.getPolygons().size() == 4, 5000);
		assertEquals(Color.parseColor("#E53935"), map.getPolygons().get(0).getFillColor()); // Maadi
		assertEquals(4, map.getMarkers().size()); // the names

		// A tap outside every polygon must leave the current area unset.
		map.clickMap(new LatLng(30.5, 31.0)); // in no area
		assertNull(MainApp.mCurrentArea);
		map.clickMap(new LatLng(30.064, 31.219));
		assertEquals("Zamalek", AreaFormater.name(MainApp.mCurrentArea));
		// The toast text is the selected-area string followed by a space and the area name.
		AppRunner.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 1000);
		assertEquals(main.getString(R.string.userSelectedAreaString) + " Zamalek", ShadowToast.getTextOfLatestToast());

		assertEquals(main.getString(R.string.areaMapString), ((TextView) Screens.find(main, R.id.headerText)).getText().toString());
		Screens.find(main, R.id.cartImageView).performClick();
		Screens.waitFor(() -> Screens.shown(main) instanceof CartFragment);
	}
}
