/*
 * Robolectric tests of a section's item list. A section is opened from a HashMap holding id and
 * name_en, as showSection takes it. The first test waits for the item count, opens two items from
 * the list and adds each to the Cart singleton. It checks the stored id and price, showing that an
 * order-wide offer leaves the price alone and a category offer changes it. The second test makes
 * the server refuse and checks that the loading dialog closes.
 */
package com.torvobex.fragments;

import static com.torvobex.Screens.find;
import static com.torvobex.Screens.shown;
import static com.torvobex.Screens.waitFor;
import static com.torvobex.fragments.Screens.noDialogOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.torvobex.AppRunner;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.Screens;
import com.torvobex.activity.MainActivity;
import com.torvobex.utils.Cart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SectionsFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
	}

	@Test
	public void listsTheSectionItemsOfTheAreaAndAddsOneToTheCart() {
		// The activity is started inside each test, so only the first one picks an area.
		MainActivity main = AppRunner.startMain();
		main.areaSelectedByUser(MainApp.areaFromAreaID(21));
		HashMap<String, Object> section = new HashMap<String, Object>();
		section.put("id", 4);
		section.put("name_en", "Healthy");
		main.showSection(section);
		waitFor(() -> shown(main) instanceof SectionsFragment);
		TextView count = find(main, R.id.itemsCount);
		// The label joins the item count and the section name.
		waitFor(() -> count.getText().toString().equals("2 Healthy"));

		Screens.tap((ListView) find(main, R.id.itemsListview), 0);
		assertEquals("Fries", ((TextView) find(main, R.id.itemDetailsName)).getText().toString());
		assertEquals("Burger Barn", ((TextView) find(main, R.id.restDetailsName)).getText().toString());
		find(main, R.id.menuItemView).findViewById(R.id.addToCart).performClick();
		ViewAnimator pages = find(main, R.id.viewAnimator);
		// Adding to the cart turns the animator back to its first child, which the wait waits for
		// before the cart is read.
		waitFor(() -> pages.getDisplayedChild() == 0);

		// Burger Barn's offer is on the whole order, so it leaves the item's own price alone.
		HashMap<String, Object> item = Cart.getInstance().getCart().get(1).get(0);
		assertEquals(1004, item.get("menu_item_id"));
		// The price is a Double, so it is compared within a small delta rather than exactly.
		assertEquals(15.0, (Double) item.get("menu_item_price"), 0.001);
		assertEquals("1", ((TextView) find(main, R.id.cartItemTextView)).getText().toString());

		// Green Bowl's offer is on its Salads category, which the item carries outside the menu too.
		Screens.tap((ListView) find(main, R.id.itemsListview), 1);
		assertEquals("Quinoa Salad", ((TextView) find(main, R.id.itemDetailsName)).getText().toString());
		find(main, R.id.menuItemView).findViewById(R.id.addToCart).performClick();
		assertEquals(46.75, (Double) Cart.getInstance().getCart().get(4).get(0).get("menu_item_price"), 0.001);
	}

	@Test
	public void aFailedLoadClosesTheLoadingDialog() {
		MainActivity main = AppRunner.startMain();
		// Refusing starts only after startMain, so the activity starts normally and only the
		// section load fails.
		AppRunner.SERVER.setRefusing(true);
		HashMap<String, Object> section = new HashMap<String, Object>();
		section.put("id", 4);
		section.put("name_en", "Healthy");
		main.showSection(section);
		waitFor(() -> shown(main) instanceof SectionsFragment);
		assertTrue(noDialogOpen());
	}
}
