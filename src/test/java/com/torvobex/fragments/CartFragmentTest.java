/*
 * Drives CartFragment through MainActivity with the shared test server. The Orders helper signs a
 * seed user in and fills the singleton cart; the tests then open the cart page and read each
 * restaurant's OrderView for addresses, figures and blocked orders. Totals follow the checked
 * address's area: its delivery charge is added after the restaurant's discount and before the 10%
 * tax, so the same burgers come to different totals per area. Order views and address rows load
 * after the page opens, so each read first waits for the child count it needs.
 */
package com.torvobex.fragments;

import static com.torvobex.Orders.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvobex.AppRunner;
import com.torvobex.Orders;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.managers.UserManager;
import com.torvobex.utils.Cart;
import com.torvobex.utils.TorvobexSettings;
import com.torvobex.views.OrderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		// Cart is a process-wide singleton, so it is emptied here as well, keeping items from
		// carrying over between tests.
		Cart.getInstance().clear();
		mActivity = AppRunner.startMain();
	}

	private OrderView orderView(int index) {
		ViewGroup orders = (ViewGroup) Orders.waitFor(mActivity, R.id.ordersLayout);
		AppRunner.idleUntil(() -> orders.getChildCount() > index, 5000);
		return (OrderView) orders.getChildAt(index);
	}

	@Test
	public void showsTheOrderWithTotalsForTheChosenAddress() {
		Orders.signInSara();
		Orders.addBurgers();
		mActivity.showCartPage();
		OrderView order = orderView(0);

		assertEquals("Burger Barn", text(order, R.id.restName));
		assertEquals("Double Cheddar", text(order, R.id.addonsText));
		assertEquals("well done", text(order, R.id.comment));
		// Maadi: delivery 10, tax 10% of (140 - 10% discount + 10)
		assertEquals("10.0 EGP", text(order, R.id.deliveryValue));
		assertEquals("Discount (10%)", text(order, R.id.discountTextview));
		assertEquals("-14.00 EGP", text(order, R.id.discountValue));
		assertEquals("13.60 EGP", text(order, R.id.taxesValue));
		assertEquals("149.60 EGP", text(order, R.id.totalValue));
		assertEquals(View.GONE, order.findViewById(R.id.disabledLayout).getVisibility());
	}

	@Test
	public void aRestaurantThatDoesNotDeliverToTheChosenAddressIsGreyedAndBlocksTheOrder() {
		Orders.signInSara();
		Orders.addBurgers();
		// The waffarha code is set on the map addItem returned, after the item was added. The
		// pizza view is then expected to show the waffarha logo and a 20.0% item discount.
		Orders.addItem(2, "Napoli Pizza", 21, "Margherita", "Medium", 2001, 80, 1, "").put("waffarha_code", "WAF-7001");
		mActivity.showCartPage();
		OrderView pizza = orderView(1);
		assertEquals(View.GONE, pizza.findViewById(R.id.disabledLayout).getVisibility());
		assertEquals("20.0%", text(pizza, R.id.itemDiscount));
		assertEquals(View.VISIBLE, pizza.findViewById(R.id.waffarhaLogo).getVisibility());

		ViewGroup addresses = (ViewGroup) mActivity.findViewById(R.id.addressListContainerLayout);
		// Both of the seed user's addresses must be listed before the second one, in Zamalek, is
		// made the checked one.
		AppRunner.idleUntil(() -> addresses.getChildCount() == 2, 5000);
		addresses.getChildAt(1).findViewById(R.id.defaultButton).performClick();
		// Zamalek: Burger Barn charges 15, Napoli Pizza does not deliver there
		assertEquals("155.10 EGP", text(orderView(0), R.id.totalValue));
		assertEquals(View.VISIBLE, orderView(1).findViewById(R.id.disabledLayout).getVisibility());
		mActivity.findViewById(R.id.placeOrderButton).performClick();
		AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);

		assertEquals(mActivity.getString(R.string.doesnotDeliverToThisArea), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The blocked order leaves both restaurants in the cart.
		assertEquals(2, Cart.getInstance().getCart().size());
	}

	private void addAddress(int areaID, int subareaID, int isDefault) {
		boolean[] saved = new boolean[1];
		// Adds the address through UserManager with the given default flag, where 1 makes it the
		// checked address. The error callback does nothing, so a failed save shows up as the
		// assertion below timing out.
		UserManager.getInstance().addAddress("Flat", 2, areaID, subareaID, "Road 1", "1", "2", "3", "", isDefault, new UserManager.UserManagerListener() {
			@Override
			public void success(Object data) {
				saved[0] = true;
			}

			@Override
			public void error(int error) {
			}
		});
		assertTrue(AppRunner.idleUntil(() -> saved[0], 5000));
	}

	@Test
	public void theFiguresAndTheDeliveryAreThoseOfTheCheckedAddress() throws Exception {
		Orders.signIn(Screens.newAccount() + "@example.com", "Nour", "Ali");
		// Zamalek is added first without the default flag, then Maadi with it, so the adding order
		// and the checked flag point at different addresses.
		addAddress(22, 221, 0);
		addAddress(21, 211, 1);
		Orders.addBurgers();
		mActivity.showCartPage();
		// the checked Maadi address, not the older Zamalek one (155.10)
		AppRunner.idleUntil(() -> "149.60 EGP".equals(text(orderView(0), R.id.totalValue)), 5000);
		assertEquals("149.60 EGP", text(orderView(0), R.id.totalValue));

		// Heliopolis, where Burger Barn does not deliver, becomes the checked address
		addAddress(23, 232, 1);
		// The page is opened again so it reloads the addresses, including the new checked
		// Heliopolis one.
		mActivity.showCartPage();
		ViewGroup addresses = (ViewGroup) Orders.waitFor(mActivity, R.id.addressListContainerLayout);
		AppRunner.idleUntil(() -> addresses.getChildCount() == 3 && Screens.noDialogOpen(), 5000);
		assertTrue(((RadioButton) addresses.getChildAt(2).findViewById(R.id.defaultButton)).isChecked());
		assertEquals(View.VISIBLE, orderView(0).findViewById(R.id.disabledLayout).getVisibility());
		mActivity.findViewById(R.id.placeOrderButton).performClick();
		AppRunner.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
		assertEquals(mActivity.getString(R.string.doesnotDeliverToThisArea), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void removesItemsAndOrdersKeepsTheCommentAndShowsTheEmptyCart() {
		Orders.signInSara();
		Orders.addBurgers();
		Orders.addItem(1, "Burger Barn", 12, "Fries", "Small", 1004, 15, 1, "");
		Orders.addItem(2, "Napoli Pizza", 21, "Margherita", "Medium", 2002, 110, 1, "");
		mActivity.showCartPage();
		((TextView) orderView(0).findViewById(R.id.orderComment)).setText("ring twice");
		// Typing into the order comment field is expected to reach the cart at once, as the
		// comment for restaurant 1.
		assertEquals("ring twice", Cart.getInstance().commentForRest(1));

		ViewGroup rows = (ViewGroup) orderView(0).findViewById(R.id.orderItemsLayout);
		// The removed row is the fries: afterwards one entry remains and the total falls back to
		// the burger-only 149.60.
		rows.getChildAt(2).findViewById(R.id.removeItem).performClick();
		assertEquals(1, Cart.getInstance().getCart().get(1).size());
		assertEquals("149.60 EGP", text(orderView(0), R.id.totalValue));
		// Deleting index 1 before index 0 keeps each index pointing at an order that still exists.
		orderView(1).findViewById(R.id.delete_rest).performClick();
		orderView(0).findViewById(R.id.delete_rest).performClick();

		assertTrue(Cart.getInstance().isCartEmpty());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.emptyCartLayout).getVisibility());
		assertEquals(View.GONE, mActivity.findViewById(R.id.placeOrderButton).getVisibility());
	}

	@Test
	public void aSignedOutUserCannotOrderAndAnExpiredSessionIsSentToSignIn() {
		// No sign-in happens first, so no token is stored.
		Orders.addBurgers();
		mActivity.showCartPage();
		assertEquals(View.VISIBLE, orderView(0).findViewById(R.id.disabledLayout).getVisibility());
		assertFalse(mActivity.findViewById(R.id.addAddressButton).isEnabled());
		assertFalse(mActivity.findViewById(R.id.placeOrderButton).isEnabled());

		// The server is expected to reject this token. Opening the cart with it must clear the
		// stored token and switch to the sign-in screen.
		TorvobexSettings.setAccessToken("expired");
		TorvobexSettings.setUserInfo("Sara", "Adel");
		mActivity.showCartPage();

		assertTrue(AppRunner.idleUntil(() -> Orders.current(mActivity) instanceof SigninFragment, 5000));
		assertEquals("", TorvobexSettings.getAccessToken());
	}

	@Test
	public void placingTheOrderClearsTheCartAndOpensTheLastOrder() {
		Orders.signInSara();
		Orders.addBurgers();
		LastOrderFragment last = Orders.placeFromCart(mActivity);

		assertTrue(Cart.getInstance().isCartEmpty());
		View order = last.getView().findViewById(R.id.orderView);
		// The last-order view fills in later, so a non-empty restaurant name is the sign that its
		// figures have loaded.
		AppRunner.idleUntil(() -> text(order, R.id.restName).length() > 0, 5000);
		assertEquals("Burger Barn", text(order, R.id.restName));
		assertEquals("Double Cheddar", text(order, R.id.addonsText));
		assertEquals("149.60 EGP", text(order, R.id.totalValue));
	}

	@Test
	public void addsANewAddressAndTakesItsDeliveryData() {
		Orders.signIn("omar", "Omar", "Nabil");
		Orders.addBurgers();
		mActivity.showCartPage();
		// Omar starts with no address, so the order stays greyed until one is added.
		assertEquals(View.VISIBLE, orderView(0).findViewById(R.id.disabledLayout).getVisibility());

		Orders.waitFor(mActivity, R.id.addAddressButton).performClick();
		View form = mActivity.findViewById(R.id.addNewAddress);
		// The form loads its location choices after it opens; a filled sub-area is the sign that
		// they have arrived.
		AppRunner.idleUntil(() -> text(form, R.id.subAreaName).length() > 0, 5000);
		assertEquals("Degla", text(form, R.id.subAreaName));
		// Smouha has no sub-areas, so the form keeps none of Maadi's
		Screens.pick(mActivity, R.id.cityName, R.id.cityList, "Alexandria");
		AppRunner.idleUntil(() -> text(form, R.id.areaName).equals("Smouha") && text(form, R.id.subAreaName).isEmpty(), 5000);
		assertEquals("", text(form, R.id.subAreaName));
		int[] fields = { R.id.addressTitle, R.id.street, R.id.flat, R.id.building, R.id.floor };
		for (int id : fields)
			((TextView) form.findViewById(id)).setText("7");
		form.findViewById(R.id.addAddressButton).performClick();

		ViewGroup addresses = (ViewGroup) mActivity.findViewById(R.id.addressListContainerLayout);
		AppRunner.idleUntil(() -> addresses.getChildCount() == 1, 5000);
		assertTrue(((RadioButton) addresses.getChildAt(0).findViewById(R.id.defaultButton)).isChecked());
		// All five fields get "7", but the address line shows only two of them, followed by a
		// space.
		assertEquals("7 7 ", text(addresses.getChildAt(0), R.id.address));
		AppRunner.idleUntil(() -> orderView(0).findViewById(R.id.disabledLayout).getVisibility() == View.GONE, 3000);
		// Once the order is no longer greyed, the Smouha total follows: 126 plus 20 delivery is
		// 146, plus 14.60 tax gives 160.60.
		assertEquals(View.GONE, orderView(0).findViewById(R.id.disabledLayout).getVisibility());
		// Smouha: delivery 20, tax 10% of (140 - 10% discount + 20)
		assertEquals("160.60 EGP", text(orderView(0), R.id.totalValue));
	}
}
