package com.torvobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torvobex.activity.MainActivity;
import com.torvobex.activity.SplashActivity;
import com.torvobex.managers.AnalyticsManager;
import com.torvobex.managers.ConfigManager;
import com.torvobex.managers.FeedLoaderManager;
import com.torvobex.managers.LocManager;
import com.torvobex.managers.UserManager;
import com.torvobex.utils.Cart;
import com.torvobex.utils.Offers;
import com.torvobex.utils.UpdateChecker;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * Test helper: runs the app as it starts, against the backend replacement, driving the main
 * looper while the app's network threads work.
 */
public final class AppRunner {
	public static final BackendServer SERVER = BackendServer.shared();

	private AppRunner() {
	}

	/**
	 * Robolectric keeps static state from test to test: this makes each test start as a new
	 * process of the app would, with no singleton, cached feed or request in flight from before.
	 */
	public static void freshProcess() throws Exception {
		for (Class<?> singleton : new Class<?>[] { FeedLoaderManager.class, ConfigManager.class, UserManager.class,
				LocManager.class, AnalyticsManager.class, Offers.class, Cart.class, UpdateChecker.class }) {
			Field field = singleton.getDeclaredField("__instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		MainApp.mAppConstants = null;
		MainApp.mCurrentArea = null;
		MainApp.mCurrentCity = null;
		MainApp.mSubareaID = 0;
		MainApp.bReloadRestaurants = true;
		MainApp.mRestaurantsList = null;
		MainApp.waffarhaUsedCodes = new ArrayList<String>();
		MainApp.currentOrderStatusID = -1;
		MainApp.areaList = null;
		MainApp.socialSignin = true;
		SERVER.setRefusing(false);
	}

	/**
	 * Runs the main looper, its clock moving with the real one, until the condition holds or the
	 * time is up; returns the condition.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** A finger's tap on the middle of the view, from the top of its window down. */
	public static void tap(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		float x = location[0] + view.getWidth() / 2f;
		float y = location[1] + view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Starts Splash and waits for the activity it opens; null when it opens none. */
	public static Intent nextStarted(Activity activity, long timeoutMs) {
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMs);
		return next[0];
	}

	/** The app from its launcher activity to a running MainActivity. */
	public static MainActivity startMain() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent main = nextStarted(splash, 10000);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		idleUntil(() -> false, 300);
		return activity;
	}
}
