/*
 * Drives the menu item screen through its UI. Helpers open a restaurant's item, tap add-ons and
 * buttons, and idle the looper after each click. Tests then read the shown price and quantity and
 * the entry the cart ends up with. They cover size, add-ons, quantity limits and comment, the
 * per-category add-on limits and free allowance, and items that need a voucher code accepted
 * before they are added.
 */
package com.torvobex.views;

import static com.torvobex.Screens.find;
import static com.torvobex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.torvobex.AppRunner;
import com.torvobex.R;
import com.torvobex.Screens;
import com.torvobex.activity.MainActivity;
import com.torvobex.utils.Cart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuItemViewTest {
	private MainActivity mMain;
	private MenuItemView mItem;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		mMain = AppRunner.startMain();
	}

	private void open(int row, int child) {
		// Opens the restaurant at the given row, then the child-th item of the first group of its
		// menu.
		mItem = Screens.openItem(mMain, Screens.openRestaurant(mMain, 21, row), 0, child);
	}

	private String text(int id) {
		return ((TextView) mItem.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		mItem.findViewById(id).performClick();
		// The condition never holds, so each click is followed by 50 ms of idling for its effects
		// to show.
		AppRunner.idleUntil(() -> false, 50);
	}

	/** Picks an add-on of a category (by position) in its list and taps the category's add button. */
	private void addAddon(int category, int addon) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) mItem.findViewById(R.id.addonsContainerLayout)).getChildAt(category);
		Screens.tap((ListView) layout.findViewById(R.id.addonsList), addon);
		// Clearing toasts first means any toast read afterwards can only come from this add
		// button.
		ShadowToast.reset();
		layout.findViewById(R.id.addAddonItemButton).performClick();
		AppRunner.idleUntil(() -> false, 50);
	}

	private void addToCart() {
		click(R.id.addToCart);
		// Adding returns the screen to the first child of the view animator, which marks the add
		// as finished.
		waitFor(() -> ((ViewAnimator) find(mMain, R.id.viewAnimator)).getDisplayedChild() == 0);
	}

	@Test
	public void addsTheChosenSizeAddonsQuantityAndCommentToTheCart() {
		open(0, 0);
		assertEquals("Classic Burger", text(R.id.itemDetailsName));
		((ViewGroup) mItem.findViewById(R.id.sizeRadioGroup)).getChildAt(1).performClick();
		addAddon(0, 0);
		click(R.id.minusButton);
		// Minus does not take the quantity below 1.
		assertEquals("1", text(R.id.quantity));
		// A number past int range steps from the one item the price counts for it.
		((EditText) mItem.findViewById(R.id.quantity)).setText("99999999999");
		click(R.id.addButton);
		assertEquals("2", text(R.id.quantity));
		((EditText) mItem.findViewById(R.id.quantity)).setText("99999999999");
		click(R.id.minusButton);
		assertEquals("1", text(R.id.quantity));
		((EditText) mItem.findViewById(R.id.quantity)).setText("100");
		click(R.id.addButton);
		// At 100, plus leaves the quantity unchanged, so 100 is its upper bound.
		assertEquals("100", text(R.id.quantity));
		((EditText) mItem.findViewById(R.id.quantity)).setText("2");
		((EditText) mItem.findViewById(R.id.userComment)).setText("no onions");
		// Two items at 70.00 each, the chosen size plus the 5.0 add-on.
		assertEquals("140.00 EGP", text(R.id.itemprice));
		addToCart();

		assertEquals("Item added to cart", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((TextView) find(mMain, R.id.cartItemTextView)).getText().toString());
		HashMap<String, Object> item = Cart.getInstance().getCart().get(1).get(0);
		assertEquals(1002, item.get("menu_item_id"));
		assertEquals(2, item.get("quantity"));
		assertEquals("no onions", item.get("comment"));
		List<HashMap<String, Object>> addons = (List<HashMap<String, Object>>) item.get("addons");
		assertEquals(5001, addons.get(0).get("id"));
		assertEquals(5.0, addons.get(0).get("price"));
	}

	@Test
	public void addonCategoriesKeepTheirRules() {
		open(0, 0);
		// One only: a second sauce is refused.
		addAddon(1, 0);
		addAddon(1, 1);
		assertEquals("You have reached the maximum number of add-ons for this category", ShadowToast.getTextOfLatestToast());
		// Charged up to a weight of 3: bacon (2) and cheddar (1) fit, one more cheddar does not.
		addAddon(0, 1);
		addAddon(0, 0);
		// Null shows that neither add raised the limit toast.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		addAddon(0, 0);
		assertEquals("You have reached the maximum number of add-ons for this category", ShadowToast.getTextOfLatestToast());
		// 58.00 is the item with bacon and one cheddar; the refused cheddar is not charged.
		assertEquals("58.00 EGP", text(R.id.itemprice));

		// Two back presses leave the item and the restaurant so that another row can be opened.
		mMain.onBackPressed();
		mMain.onBackPressed();
		AppRunner.idleUntil(() -> false, 100);
		// Free up to a weight of 2 for the add-ons that can be free, charged past it.
		open(1, 0);
		addAddon(0, 0);
		addAddon(0, 1);
		assertEquals("80.00 EGP", text(R.id.itemprice));
		addAddon(0, 0);
		addAddon(0, 2);
		assertEquals("98.00 EGP", text(R.id.itemprice));
		// Without the first olives the second are free, in the total shown and in the cart.
		((ViewGroup) mItem.findViewById(R.id.userSelectedAddonsLayout)).getChildAt(0).findViewById(R.id.removeAddon).performClick();
		assertEquals("92.00 EGP", text(R.id.itemprice));
		addToCart();
		List<HashMap<String, Object>> addons = (List<HashMap<String, Object>>) Cart.getInstance().getCart().get(2).get(0).get("addons");
		// Once the first olives are removed, index 1 is the second olives, which the cart stores
		// with price 0.0.
		assertEquals(0.0, addons.get(1).get("price"));
	}

	/** Taps "add to cart" on the voucher item, enters the code and returns the message shown. */
	private String voucher(String code) {
		click(R.id.addToCart);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) input.findViewById(R.id.waffarhaCodeEditText)).setText(code);
		input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wait needs a new dialog whose message mentions Waffarha, so neither the input dialog
		// nor an earlier result is read.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != input && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Waffarha"));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aVoucherItemIsAddedOnlyWithAValidUnusedCode() {
		open(1, 1);
		// Each result is read from its own dialog, so the three codes are checked in turn.
		assertEquals("Invalid Waffarha code", voucher("WAF-0000"));
		assertEquals("This Waffarha code has already been used", voucher("WAF-7003"));
		assertEquals("Waffarha code accepted", voucher("WAF-7001"));
		waitFor(() -> Cart.getInstance().getCartItemsCount() == 1);
		// The accepted code is kept on the cart entry.
		assertEquals("WAF-7001", Cart.getInstance().getCart().get(2).get(0).get("waffarha_code"));
		// A code used once in this run is refused without asking the server again.
		Screens.openItem(mMain, find(mMain, R.id.itemsListview), 0, 1);
		assertEquals("This Waffarha code has already been used", voucher("WAF-7001"));
		// The refused repeat adds nothing to the cart.
		assertEquals(1, Cart.getInstance().getCartItemsCount());
	}
}
