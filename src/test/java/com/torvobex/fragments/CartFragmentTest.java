package com.torvobex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvobex.AppRunner;
import com.torvobex.Orders;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.utils.Cart;
import com.torvobex.views.OrderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		Cart.getInstance().clear();
		mActivity = AppRunner.startMain();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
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
		assertEquals("Single Cheddar", text(order, R.id.addonsText));
		assertEquals("well done", text(order, R.id.comment));
		// Maadi: delivery 10, tax 10% of (100 - 10% discount + 10)
		assertEquals("10.0 EGP", text(order, R.id.deliveryValue));
		assertEquals("Discount (10%)", text(order, R.id.discountTextview));
		assertEquals("-10.00 EGP", text(order, R.id.discountValue));
		assertEquals("10.00 EGP", text(order, R.id.taxesValue));
		assertEquals("110.00 EGP", text(order, R.id.totalValue));
		assertEquals(View.GONE, order.findViewById(R.id.disabledLayout).getVisibility());
	}

	@Test
	public void addsANewAddressAndTakesItsDeliveryData() {
		Orders.signIn("omar", "Omar", "Nabil");
		Orders.addBurgers();
		mActivity.showCartPage();
		assertEquals(View.VISIBLE, orderView(0).findViewById(R.id.disabledLayout).getVisibility());

		Orders.waitFor(mActivity, R.id.addAddressButton).performClick();
		View form = mActivity.findViewById(R.id.addNewAddress);
		AppRunner.idleUntil(() -> text(form, R.id.subAreaName).length() > 0, 5000);
		assertEquals("Degla", text(form, R.id.subAreaName));
		int[] fields = { R.id.addressTitle, R.id.street, R.id.flat, R.id.building, R.id.floor };
		for (int id : fields)
			((TextView) form.findViewById(id)).setText("7");
		form.findViewById(R.id.addAddressButton).performClick();

		ViewGroup addresses = (ViewGroup) mActivity.findViewById(R.id.addressListContainerLayout);
		AppRunner.idleUntil(() -> addresses.getChildCount() == 1, 5000);
		assertTrue(((RadioButton) addresses.getChildAt(0).findViewById(R.id.defaultButton)).isChecked());
		AppRunner.idleUntil(() -> orderView(0).findViewById(R.id.disabledLayout).getVisibility() == View.GONE, 3000);
		assertEquals(View.GONE, orderView(0).findViewById(R.id.disabledLayout).getVisibility());
		assertEquals("110.00 EGP", text(orderView(0), R.id.totalValue));
	}
}
