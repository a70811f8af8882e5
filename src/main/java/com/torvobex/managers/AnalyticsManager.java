/*
 * Lazily created singleton that wraps a KOGoogleAnalytics tracker built on the application
 * context. It sends fixed "Launch" events for start, background and foreground, and records screen
 * views.
 */
package com.torvobex.managers;

import com.torvobex.MainApp;
import com.torvobex.tracking.KOGoogleAnalytics;

public class AnalyticsManager {

	private KOGoogleAnalytics mGoogleAnalytics;
	private static volatile AnalyticsManager __instance = null;
	 
	
	private AnalyticsManager()
	{
		mGoogleAnalytics = new KOGoogleAnalytics(MainApp.appContext());
	}
	
	
	 public static AnalyticsManager instance() {
	        if (__instance == null)
	        	__instance = new AnalyticsManager();
	        return __instance;
	    }
		
	public void trackApplicationStart()
	{
		mGoogleAnalytics.trackEvent("Launch", 
									"Started", 
									"", 0L); 
	}
	
	
	public void trackApplicationBackground()
	{
		mGoogleAnalytics.trackEvent("Launch", 
				"Background", 
				"", 0L); 
	}
	
	public void trackApplicationForeground()
	{
		mGoogleAnalytics.trackEvent("Launch", 
				"Foreground", 
				"", 0L); 
	}
	

	/**
	 * Each call sends two hits: a screen view, then a "Browse" event whose action is the screen
	 * name, with an empty label and value 0.
	 */
	public void trackScreen(String screenName)
	{
		mGoogleAnalytics.trackScreen(screenName);
		mGoogleAnalytics.trackEvent("Browse", 
									screenName, "", 0L);
	}
}
