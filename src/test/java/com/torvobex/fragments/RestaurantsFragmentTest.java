package com.torvobex.fragments;

import static com.torvobex.Screens.find;
import static com.torvobex.Screens.restaurants;
import static com.torvobex.Screens.shown;
import static com.torvobex.Screens.waitFor;
import static org.junit.Assert.assertEquals;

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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RestaurantsFragmentTest {
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		mMain = AppRunner.startMain();
		mMain.areaSelectedByUser(MainApp.areaFromAreaID(21));
	}

	@Test
	public void listsTheAreaRestaurantsOpensOneAndReloadsWhenTheAreaChanges() {
		Screens.openFromDrawer(mMain, R.string.restaurantsString, RestaurantsFragment.class);
		assertEquals(Arrays.asList("Burger Barn", "Napoli Pizza", "Green Bowl"), restaurants((ListView) find(mMain, R.id.itemsListview)));

		ListView list = find(mMain, R.id.itemsListview);
		assertEquals("70.0 EGP", ((TextView) list.getChildAt(1).findViewById(R.id.minOrderString)).getText().toString());
		Screens.tap(list, 1);
		waitFor(() -> shown(mMain) instanceof RestaurantFragment);
		assertEquals("Napoli Pizza", ((TextView) find(mMain, R.id.restaurantName)).getText().toString());
		assertEquals("70.0 EGP", ((TextView) find(mMain, R.id.minCharge)).getText().toString());
		mMain.onBackPressed();

		find(mMain, R.id.locationLabel).performClick();
		waitFor(() -> shown(mMain) instanceof SelectAreaFragment);
		AreaSelectionView areas = find(mMain, R.id.areaSelection);
		areas.setLocationInfo(2, 22);
		waitFor(() -> AreaFormater.id(areas.getSelectedArea()) == 22);
		find(mMain, R.id.changeButton).performClick();
		waitFor(() -> shown(mMain) instanceof RestaurantsFragment);
		assertEquals(Arrays.asList("Burger Barn", "Sweet Spot"), restaurants((ListView) find(mMain, R.id.itemsListview)));
	}

	@Test
	public void listsThePromotedRestaurantsOfTheArea() {
		Screens.openFromDrawer(mMain, R.string.kazaorderpromotedrestaurantsString, HomePageRestaurantsFragment.class);
		assertEquals(Arrays.asList("Burger Barn", "Napoli Pizza"), restaurants((ListView) find(mMain, R.id.itemsListview)));
	}
}
