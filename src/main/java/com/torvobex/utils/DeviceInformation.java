/*
 * Builds a device identifier by trying, in turn, the telephony device ID, the Wi-Fi MAC address
 * and the Android ID, prefixing the result with a letter for its source. It also formats the
 * manufacturer and model with a capital first letter.
 */
package com.torvobex.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInformation {
	/**
	 * Returns "UDID" when every source yields null or empty. An empty telephony ID is not null, so
	 * the later sources are skipped and "UDID" results.
	 */
	public static String getDeviceID(Context context) {
		String UDID = "UDID";
		String temp = null;
		
		//get IMEI
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) { 
			try { 
				temp = tm.getDeviceId(); 
		    } catch (SecurityException e) { 
		    		
		    }
		    
		    if (temp != null && temp.length() > 0 && !temp.equals(UDID)) {
		    	temp = "A" + temp;
		    }
		}
		
		if (tm == null || temp == null) {
			//get WIFI mac address
			WifiManager wimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			temp = wimanager.getConnectionInfo().getMacAddress();
			if (temp != null && temp.length() > 0 ) {
				temp = "T" + temp;
			}
		}
		
		if (temp == null) {
			
			temp = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// When the Android ID equals this fixed value and telephony exists, the telephony
			// device ID is used instead.
			if ("9774d56d682e549c".equals(temp) && tm != null) {
				temp = tm.getDeviceId();
			}
			
		    if (temp != null && temp.length() > 0 && !temp.equals(UDID)) {
		    	temp = "A" + temp;
		    }
		}
		
	    if (temp != null && temp.length() > 0 ) {
	    	UDID = temp;
	    }
	    return UDID;
	}
	
	public static String getDeviceName() {
	    String manufacturer = Build.MANUFACTURER;
	    return capitalize(manufacturer);
	}
	
	public static String getDeviceModel() {
	    String model = Build.MODEL;
	    return capitalize(model);
	} 
	
	public static String getDeviceFullName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    // A model that already starts with the manufacturer is used alone, so the maker is not
	    // repeated.
	    if (model.startsWith(manufacturer)) {
	        return capitalize(model);
	    } else {
	        return capitalize(manufacturer) + " " + model;
	    }
	}
	
	
	/**
	 * Changes only the first character; null or empty input gives "".
	 */
	private static String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	} 
}
