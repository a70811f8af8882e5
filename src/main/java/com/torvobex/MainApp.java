/*
 * Stores the application context in onCreate and reports the app's start to analytics. Its static
 * fields are shared by the screens. MainActivity treats a null mAppConstants as a start without
 * the config loaded. It fills areaList from the area feed, which areaFromAreaID then searches. A
 * user's area choice writes mCurrentArea, mCurrentCity, mSubareaID and bReloadRestaurants
 * together.
 */
package com.torvobex;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.torvobex.activity.MainActivity;
import com.torvobex.constants.AppConstants;
import com.torvobex.data.AreaFormater;
import com.torvobex.managers.AnalyticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The application: holds the app context and the state the screens share.
 */
public class MainApp extends Application {

	public static final boolean staging = false;

	/**
	 * Stays null until the config is loaded; MainActivity.onCreate checks it and restarts through
	 * SplashActivity when it is null.
	 */
	public static AppConstants mAppConstants = null;
	public static HashMap<String, Object> mCurrentArea = null;
	public static HashMap<String, Object> mCurrentCity = null;
	public static int mSubareaID = 0;
	public static String mCurrentLang = "en";
	public static boolean bReloadRestaurants = true;
	public static List<HashMap<String, Object>> mRestaurantsList = null;
	public static List<String> waffarhaUsedCodes = new ArrayList<String>();
	public static int currentOrderStatusID = -1;
	/**
	 * Null until the area feed arrives, so area lookups return null before then.
	 */
	public static List<HashMap<String, Object>> areaList = null;
	/** Which sign-in screen MainActivity opens: the one with the social buttons, or the plain one. */
	public static boolean socialSignin = true;

	/**
	 * Set in onCreate; appContext() returns null if called before that.
	 */
	private static Context sContext;
	private static MainActivity sMainActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
		AnalyticsManager.instance().trackApplicationStart();
	}

	public static Context appContext() {
		return sContext;
	}

	public static MainActivity mainActivity() {
		return sMainActivity;
	}

	public static void setMainActivity(MainActivity activity) {
		sMainActivity = activity;
	}

	/**
	 * Linear search that returns the first area whose id matches; null when the list isn't loaded
	 * yet or no id matches.
	 */
	public static HashMap<String, Object> areaFromAreaID(int areaID) {
		if (areaList != null) {
			for (HashMap<String, Object> area : areaList) {
				if (AreaFormater.id(area) == areaID)
					return area;
			}
		}
		return null;
	}

	public static String getApplicationVersionNumber(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that can't be found gives null instead of throwing.
			return null;
		}
	}
}
