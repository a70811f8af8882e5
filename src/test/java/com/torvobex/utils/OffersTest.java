/*
 * Checks item offers against the served offer list. Setup points the app constants at the test
 * server and waits until restaurant 1's offers have loaded. getItemOffer then rewrites a cart
 * item's price in place.
 */
package com.torvobex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvobex.AppRunner;
import com.torvobex.MainApp;
import com.torvobex.constants.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {
	private Offers mOffers;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		MainApp.mAppConstants = new AppConstants();
		MainApp.mAppConstants.setServerURL(AppRunner.SERVER.url());
		mOffers = Offers.sharedInstance();
		// Offers arrive after the request completes, so without this wait the tests would see no
		// discounts.
		assertTrue(AppRunner.idleUntil(() -> mOffers.restHasOffers(1), 10000));
	}

	private static HashMap<String, Object> cartItem(int restID, int categoryID, int menuItemID, double price) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("rest_id", restID);
		item.put("menu_category_id", categoryID);
		item.put("menu_item_id", menuItemID);
		item.put("menu_item_price", price);
		return item;
	}

	@Test
	public void anItemOrCategoryOfferDiscountsTheItemPrice() {
		HashMap<String, Object> margherita = cartItem(2, 21, 2001, 80);
		// getItemOffer returns a map equal to the one it was given, which it changes in place,
		// keeping the old price and the offer id.
		assertEquals(margherita, mOffers.getItemOffer(margherita));
		assertEquals(64.0, (Double) margherita.get("menu_item_price"), 0.001);
		assertEquals(80.0, margherita.get("menu_item_price_before_discount"));
		assertEquals(2, margherita.get("item_offer_id"));

		HashMap<String, Object> salad = cartItem(4, 41, 4001, 55);
		mOffers.getItemOffer(salad);
		// 55 with 15% off gives 46.75, while the margherita's 80 with 20% off gave 64.
		assertEquals(46.75, (Double) salad.get("menu_item_price"), 0.001);
	}
}
