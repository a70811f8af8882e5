/*
 * Robolectric tests for order history. setUp places a burger order through the Orders helper and
 * keeps its id. newestRow can move that order to a status on the fake server, then opens history
 * from the drawer and waits for HistoryFragment and a non-empty adapter before building row 0. One
 * test cancels a pending order through two dialogs and checks the cancelled row; the other orders
 * a finished one again into the cart.
 */
package com.torvobex.fragments;

import static com.torvobex.Orders.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.torvobex.AppRunner;
import com.torvobex.Screens;
import com.torvobex.Orders;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.utils.Cart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
	private MainActivity mActivity;
	private int mOrderID;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		mActivity = AppRunner.startMain();
		mOrderID = Orders.placeBurgersOrder(mActivity);
	}

	/** Opens the history from the drawer, after putting the order into a status (when not -1); returns the newest row. */
	private View newestRow(int status) {
		// A negative status leaves the server's status alone, which is how the cancel test rereads
		// the order after cancelling it.
		if (status >= 0)
			AppRunner.SERVER.setOrderStatus(mOrderID, status);
		Screens.drawer(mActivity, R.string.historyString);
		AppRunner.idleUntil(() -> Orders.current(mActivity) instanceof HistoryFragment, 5000);
		ListView list = (ListView) Orders.waitFor(mActivity, R.id.itemsListview);
		AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000);
		// The row is built straight from the adapter with no view to reuse, so its texts can be
		// read whether or not the ListView has laid it out.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void listsThePastOrdersAndCancelsAPendingOne() {
		View row = newestRow(1);
		assertEquals("Burger Barn", text(row, R.id.restName));
		assertEquals("Classic Burger", text(row, R.id.itemName));
		assertEquals("149.6", text(row, R.id.price));
		assertTrue(text(row, R.id.orderPlaceTime).startsWith("Placed on "));
		// With status 1 the test expects an empty status label, since a pending order shows no
		// status text.
		assertEquals("", text(row, R.id.orderStatus));

		row.findViewById(R.id.orderAgain).performClick();
		Screens.dialog(mActivity.getString(R.string.areYouSureString)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Two dialogs in turn: the confirmation, then the success message; the test expects home
		// to show after the second.
		Screens.dialog(mActivity.getString(R.string.successCancelOrderString)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.idleUntil(() -> Orders.current(mActivity) instanceof HomeFragment, 2000));
		row = newestRow(-1);
		assertEquals("Canceled", text(row, R.id.orderStatus));
		assertEquals("Order again", text(row, R.id.orderAgain));
	}

	@Test
	public void ordersAPastOneAgainIntoTheCart() {
		View row = newestRow(5);
		assertEquals("Order again", text(row, R.id.orderAgain));
		row.findViewById(R.id.orderAgain).performClick();
		AppRunner.idleUntil(() -> !Cart.getInstance().isCartEmpty(), 5000);

		// getOrders(null, false) returns one map per cart order; the first carries the restaurant
		// name and a subtotal of 140.0.
		assertEquals("Burger Barn", Cart.getInstance().getOrders(null, false).get(0).get("rest_name_en"));
		assertEquals(140.0, (Double) Cart.getInstance().getOrders(null, false).get(0).get("subtotal"), 0.001);
		// A fixed 100 ms run of the looper lets the toast be posted before it is read.
		AppRunner.idleUntil(() -> false, 100);
		assertEquals(mActivity.getString(R.string.orderAddedToCart), ShadowToast.getTextOfLatestToast());
	}
}
