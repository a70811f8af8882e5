/*
 * Robolectric tests for the last-order screen. setUp places a burger order and keeps its id;
 * showLastOrder sets that order's status on the fake server and open asks the activity to show the
 * last order, waiting until LastOrderFragment is current and its orderAgain button carries the
 * expected label. The tests check the time left, the action log and its styling, CountDownView
 * ticking and standing still while detached, a refused and an accepted cancel, and ordering again
 * into the cart. Each step reads views found again through Orders.current, since the fragment is
 * replaced when reopened.
 */
package com.torvobex.fragments;

import static com.torvobex.Orders.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvobex.AppRunner;
import com.torvobex.Screens;
import com.torvobex.Orders;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.utils.Cart;
import com.torvobex.views.CountDownView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LastOrderFragmentTest {
	private MainActivity mActivity;
	private int mOrderID;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		mActivity = AppRunner.startMain();
		mOrderID = Orders.placeBurgersOrder(mActivity);
	}

	/** Puts the order into a status on the server and opens the last order again. */
	private View showLastOrder(int status, String buttonText) {
		AppRunner.SERVER.setOrderStatus(mOrderID, status);
		return open(buttonText);
	}

	private View open(String buttonText) {
		mActivity.showLastOrder();
		// Both conditions must hold, the fragment type and the button label, so the returned view
		// already reflects the status just set.
		AppRunner.idleUntil(() -> Orders.current(mActivity) instanceof LastOrderFragment
				&& buttonText.equals(text(Orders.current(mActivity).getView(), R.id.orderAgain)), 5000);
		return Orders.current(mActivity).getView();
	}

	@Test
	public void showsTheOrderTimeLeftStatusAndLog() {
		// The test expects status 9 to show the "Order again" label and, once loaded, the "Ready"
		// status text.
		View view = showLastOrder(9, "Order again");
		AppRunner.idleUntil(() -> text(view, R.id.statusTextView).equals("Ready"), 5000);

		assertEquals("Burger Barn", text(view.findViewById(R.id.orderView), R.id.restName));
		String left = ((TextView) ((ViewGroup) view.findViewById(R.id.countDownView)).getChildAt(0)).getText().toString();
		// The pattern accepts 00:44:ss or 00:45:ss, leaving room for time that passes between
		// placing the order and reading the count.
		assertTrue(left, left.matches("00:4[45]:\\d\\d"));
		ViewGroup log = (ViewGroup) view.findViewById(R.id.actionLogView);
		assertEquals(2, log.getChildCount());
		TextView newest = (TextView) log.getChildAt(0);
		assertTrue(newest.getText().toString().endsWith("  Ready"));
		// Masking with BOLD checks the bold bit whatever other style bits the typeface has.
		assertEquals(Typeface.BOLD, newest.getTypeface().getStyle() & Typeface.BOLD);
		assertTrue(((TextView) log.getChildAt(1)).getText().toString().endsWith("  Unconfirmed"));
	}

	/**
	 * Advances the main looper's clock by ms and runs what falls due, so the countdown ticks with
	 * no real waiting.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void theTimeLeftCountsDownToZeroAndStandsStillOffScreen() {
		CountDownView countDown = (CountDownView) showLastOrder(9, "Order again").findViewById(R.id.countDownView);
		TextView left = (TextView) countDown.getChildAt(0);
		// With 3 seconds set, half a second on still shows 00:00:03; after 3 more seconds (3.5 in
		// all) the count shows 00:00:00 and goes no lower.
		countDown.setCountDown(3);
		idle(500);
		assertEquals("00:00:03", left.getText().toString());
		idle(3000);
		assertEquals("00:00:00", left.getText().toString());

		countDown.setCountDown(3);
		ViewGroup parent = (ViewGroup) countDown.getParent();
		// The view is off screen for 2000 ms; after it is added back the test still expects
		// 00:00:03, so the count did not advance while detached.
		parent.removeView(countDown);
		idle(2000);
		parent.addView(countDown);
		idle(500);
		assertEquals("00:00:03", left.getText().toString());
	}

	@Test
	public void cancelsWhilePendingAndIsRefusedOnceProcessing() {
		// At status 3 the button reads "Cancel order", but after confirming, the server's answer
		// is the already-processing message.
		showLastOrder(3, "Cancel order").findViewById(R.id.orderAgain).performClick();
		Screens.dialog(mActivity.getString(R.string.areYouSureString)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog answer = Screens.dialog(mActivity.getString(R.string.orderAlreadyProcessingString));
		assertEquals(mActivity.getString(R.string.orderAlreadyProcessingString), shadowOf(answer).getMessage());
		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.idleUntil(() -> Orders.current(mActivity) instanceof HomeFragment, 2000));

		// At status 1 the same steps end with the success message, and the app returns home.
		showLastOrder(1, "Cancel order").findViewById(R.id.orderAgain).performClick();
		Screens.dialog(mActivity.getString(R.string.areYouSureString)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		answer = Screens.dialog(mActivity.getString(R.string.successCancelOrderString));
		assertEquals(mActivity.getString(R.string.successCancelOrderString), shadowOf(answer).getMessage());
		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.idleUntil(() -> Orders.current(mActivity) instanceof HomeFragment, 2000));
		// Reopened after the cancel, the button reads "Order again" and the status layout is
		// hidden.
		assertEquals(View.GONE, open("Order again").findViewById(R.id.orderStatusLayout).getVisibility());
	}

	@Test
	public void ordersAgainOnceDone() {
		View view = showLastOrder(5, "Order again");
		assertEquals(View.GONE, view.findViewById(R.id.orderStatusLayout).getVisibility());
		view.findViewById(R.id.orderAgain).performClick();

		// Ordering again fills the cart from restaurant id "1" with a subtotal of 140.0.
		assertEquals("1", Cart.getInstance().getRestIDs());
		assertEquals(140.0, (Double) Cart.getInstance().getOrders(null, false).get(0).get("subtotal"), 0.001);
	}
}
