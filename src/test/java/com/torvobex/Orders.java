package com.torvobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.torvobex.activity.MainActivity;
import com.torvobex.fragments.LastOrderFragment;
import com.torvobex.utils.Cart;
import com.torvobex.utils.TorvobexSettings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;

/**
 * Test helper for the cart and order jobs: signs a seed user in as the sign-in screen stores it,
 * fills the cart as the item screen does and places the cart's order through the cart screen.
 */
public final class Orders {

	private Orders() {
	}

	/** Stores a session for a seed user as a successful login does. */
	public static void signIn(String username, String first, String last) {
		TorvobexSettings.setAccessToken(AppRunner.SERVER.tokenFor(username));
		TorvobexSettings.setUserInfo(first, last);
	}

	public static void signInSara() {
		signIn("sara", "Sara", "Adel");
	}

	/**
	 * Adds an item as MenuItemView.addItemToCart does; addons come as {cat_id, cat_type, cat_total,
	 * id, price, weight, name}.
	 */
	public static HashMap<String, Object> addItem(int restID, String restName, int categoryID, String name, String size, int menuItemID,
			double price, int quantity, String comment, Object[]... addons) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("rest_id", restID);
		item.put("rest_logo", "rest/" + restID + ".png");
		item.put("rest_name_en", restName);
		item.put("rest_name_ar", restName);
		item.put("virtual_item_id", menuItemID / 10);
		item.put("name_en", name);
		item.put("name_ar", name);
		item.put("menu_category_id", categoryID);
		item.put("waffarha_code", "");
		item.put("size_name_en", size);
		item.put("size_name_ar", size);
		item.put("menu_item_id", menuItemID);
		item.put("menu_item_price", price);
		item.put("comment", comment);
		item.put("quantity", quantity);
		item.put("comments", "");
		Cart.getInstance().addItemToCart(item);
		for (Object[] a : addons) {
			HashMap<String, Object> addon = new HashMap<String, Object>();
			String[] keys = { "cat_id", "cat_type", "cat_total", "id", "price", "addon_weight", "name_en" };
			for (int i = 0; i < keys.length; i++)
				addon.put(keys[i], a[i]);
			addon.put("quantity", 1);
			addon.put("can_be_free", 0);
			Cart.getInstance().addAddonToItem(item, addon);
		}
		Cart.getInstance().checkItemOffers(item);
		return item;
	}

	/** Two double Classic Burgers with Cheddar from Burger Barn: 2 x (65 + 5) = 140 before its 10% offer. */
	public static void addBurgers() {
		addItem(1, "Burger Barn", 11, "Classic Burger", "Double", 1002, 65, 2, "well done", new Object[] { 501, 2, 3, 5001, 5.0, 1, "Cheddar" });
	}

	public static Fragment current(MainActivity activity) {
		AppRunner.idleUntil(() -> false, 50);
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/** Sara orders the burgers from the cart; returns the order's id, as the tracker has it. */
	public static int placeBurgersOrder(MainActivity activity) {
		signInSara();
		addBurgers();
		placeFromCart(activity);
		return trackedOrderID();
	}

	/** The text a TextView under the parent shows. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Opens the cart, waits for the default address and places the order; returns the last-order screen. */
	public static LastOrderFragment placeFromCart(MainActivity activity) {
		activity.showCartPage();
		View button = waitFor(activity, R.id.placeOrderButton);
		AppRunner.idleUntil(() -> button.isEnabled(), 5000);
		button.performClick();
		AppRunner.idleUntil(() -> current(activity) instanceof LastOrderFragment, 5000);
		return (LastOrderFragment) current(activity);
	}

	public static View waitFor(MainActivity activity, int id) {
		AppRunner.idleUntil(() -> activity.findViewById(id) != null, 5000);
		return activity.findViewById(id);
	}

	/** The alarm MainActivity.trackOrder schedules, or null. */
	public static ShadowAlarmManager.ScheduledAlarm trackingAlarm() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	public static int trackedOrderID() {
		return shadowOf(trackingAlarm().operation).getSavedIntent().getIntExtra("order_id", 0);
	}
}
