/*
 * Checks that the cart is saved and reloaded. An item with an add-on and a restaurant comment is
 * added, and then the process is restarted. The new Cart instance must hold the same item, add-on
 * and comment, and later changes must stay apart from the reloaded entry.
 */
package com.torvobex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.torvobex.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
	}

	@Test
	public void theCartSurvivesARestartOfTheApp() throws Exception {
		Cart cart = Cart.getInstance();
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("rest_id", 1);
		item.put("menu_item_id", 1002);
		item.put("quantity", 2);
		cart.addItemToCart(item);
		HashMap<String, Object> addon = new HashMap<String, Object>();
		addon.put("id", 5001);
		addon.put("price", 5.0);
		cart.addAddonToItem(item, addon);
		cart.addCommentForOrder(1, "ring twice");

		AppRunner.freshProcess();
		Cart loaded = Cart.getInstance();

		// The restart gives a new singleton, so the values below come from storage, not from the
		// same object.
		assertNotSame(cart, loaded);
		assertEquals(1, loaded.getCartItemsCount());
		HashMap<String, Object> again = loaded.getCart().get(1).get(0);
		assertEquals(1002, again.get("menu_item_id"));
		assertEquals(5001, ((List<HashMap<String, Object>>) again.get("addons")).get(0).get("id"));
		assertEquals("ring twice", loaded.commentForRest(1));

		// An item added after the restart is an entry of its own: removing it leaves the saved one.
		HashMap<String, Object> added = new HashMap<String, Object>();
		added.put("rest_id", 1);
		added.put("menu_item_id", 1003);
		// Adding returns 2 here: the one saved item plus this one.
		assertEquals(2, loaded.addItemToCart(added));
		loaded.removeItem(added);
		assertEquals(1, loaded.getCartItemsCount());
		assertEquals(1002, loaded.getCart().get(1).get(0).get("menu_item_id"));
	}
}
