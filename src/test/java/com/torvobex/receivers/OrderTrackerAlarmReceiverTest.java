/*
 * Drives order tracking end to end. A placed order schedules a repeating alarm, and each delivery
 * of the alarm's intent posts a notification only when the order's status has changed. A final
 * status cancels the alarm. The notification's intent must end on the last-order screen, and so
 * must the same intent sent to a fresh process with no activity. fire and receive deliver
 * broadcasts as the system would, straight to the receiver class the manifest resolves.
 */
package com.torvobex.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.torvobex.AppRunner;
import com.torvobex.MainApp;
import com.torvobex.Orders;
import com.torvobex.activity.MainActivity;
import com.torvobex.activity.SplashActivity;
import com.torvobex.fragments.LastOrderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class OrderTrackerAlarmReceiverTest {
	private Application mApp;
	private NotificationManager mManager;
	private ShadowNotificationManager mNotifications;

	@Before
	public void setUp() throws Exception {
		AppRunner.freshProcess();
		mApp = RuntimeEnvironment.getApplication();
		mManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifications = shadowOf(mManager);
	}

	/** Delivers the broadcast to the receiver the manifest names for it, as the system does. */
	private void receive(Intent intent) throws Exception {
		// Takes the first receiver the manifest matches and builds it by reflection; with no
		// match, get(0) throws and the test fails.
		ResolveInfo info = mApp.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
		((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(mApp, intent);
	}

	/** Fires the tracking alarm; returns the notification it posts, or null. */
	private Notification fire() throws Exception {
		// Clearing earlier notifications first makes a size above zero mean this delivery posted
		// one.
		mManager.cancelAll();
		receive(shadowOf(Orders.trackingAlarm().operation).getSavedIntent());
		AppRunner.idleUntil(() -> mNotifications.size() > 0, 1500);
		return mNotifications.size() > 0 ? mNotifications.getAllNotifications().get(0) : null;
	}

	@Test
	public void notifiesEachStatusChangeAndStopsOnAFinalStatus() throws Exception {
		MainActivity activity = AppRunner.startMain();
		int orderID = Orders.placeBurgersOrder(activity);
		// The alarm repeats every 60000 ms, that is once a minute.
		assertEquals(60000, Orders.trackingAlarm().interval);

		assertEquals("Your current order Burger Barn (149.60 EGP) is currently Unconfirmed",
				shadowOf(fire()).getContentText());
		// The status is still Unconfirmed, so a second delivery posts nothing.
		assertNull(fire());
		// Status 5 is shown as Completed below, and reaching it cancels the tracking alarm.
		AppRunner.SERVER.setOrderStatus(orderID, 5);
		Notification done = fire();
		assertEquals("Your current order Burger Barn (149.60 EGP) is currently Completed", shadowOf(done).getContentText());
		assertNull(Orders.trackingAlarm());

		Intent open = shadowOf(done.contentIntent).getSavedIntent();
		MainActivity shown = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		assertTrue(Orders.current(shown) instanceof LastOrderFragment);
	}

	@Test
	public void theNotificationOpensTheLastOrderInANewProcessThroughSplash() throws Exception {
		Orders.signInSara();
		Intent open = new Intent(mApp, MainActivity.class).putExtra("disp_last_order", 1);
		MainActivity cold = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		// Started right after a fresh process, MainActivity starts the splash screen and finishes
		// instead of showing the order.
		Intent splash = shadowOf(cold).getNextStartedActivity();
		assertTrue(cold.isFinishing());

		SplashActivity loading = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		// The splash screen's next intent must carry the request on, so the main screen it opens
		// shows the last order.
		MainActivity shown = Robolectric.buildActivity(MainActivity.class, AppRunner.nextStarted(loading, 10000)).setup().get();
		assertTrue(Orders.current(shown) instanceof LastOrderFragment);
	}

	@Test
	public void anAlarmWithoutAnOrderStopsTrackingWithNoActivityAlive() throws Exception {
		MainActivity.trackOrder(1001, "Napoli Pizza", 92.0);
		MainApp.currentOrderStatusID = 3;
		// No activity has been started in this test, so the receiver must stop tracking on its
		// own.
		receive(new Intent(mApp, OrderTrackerAlarmReceiver.class));
		AppRunner.idleUntil(() -> false, 100);

		assertNull(Orders.trackingAlarm());
		// -1 is the value the stored status is reset to when tracking stops.
		assertEquals(-1, MainApp.currentOrderStatusID);
	}
}
