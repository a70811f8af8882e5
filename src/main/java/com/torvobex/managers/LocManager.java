/*
 * Singleton location helper over the Android LocationManager, created with the application
 * context. Construction calls getLocation, which registers this object for updates and seeds
 * location, latitude and longitude from a last-known fix; onLocationChanged keeps them current
 * until stopUsingGPS. Geocoder methods turn the stored fix, or given coordinates, into address
 * parts. getArea matches a point against the polygons in MainApp.areaList. trackDevice runs a
 * separate listener that reports each new fix together with the previous one. canGetLocation is
 * written by both getLocation and trackDevice and reflects whichever ran last.
 */
package com.torvobex.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.android.gms.maps.model.LatLng;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.data.AreaFormater;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class LocManager implements LocationListener {
     
    /**
     * Zero distance and zero time ask each provider for every update it produces.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
     
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 0;
     
    private final Context mContext;
    
    private PowerManager.WakeLock mWakeLock;
 
    // flag for GPS status
    boolean isGPSEnabled = false;
 
    // flag for network status
    boolean isNetworkEnabled = false;
     
    // flag for location availability
    boolean canGetLocation = false;
     
    /**
     * Null until a provider or a last-known fix supplies one; a later null never overwrites it.
     */
    Location location; // location
    /**
     * Both coordinates start at 0.0 and keep the last non-null fix's values. Callers cannot tell
     * "no fix yet" from a real 0,0 without checking location.
     */
    double latitude; // latitude
    double longitude; // longitude
     
    // The minimum distance to change Updates in meters
    private long minDistance = MIN_DISTANCE_CHANGE_FOR_UPDATES;
 
    // The minimum time between updates in milliseconds
    private long minTime = MIN_TIME_BW_UPDATES;
     
    // Declaring a Location Manager
    protected LocationManager mLocationManager;
    protected static volatile LocManager __instance = null;
    /**
     * The previous fix seen by a tracking listener. It is not reset by stopTracking, so a new
     * tracking session's first report carries the last fix of the previous session as oldLocation.
     */
    Location mLastLocation;
    /**
     * At most one tracking listener is kept; trackDevice removes the old one before creating a new
     * one.
     */
    private LocationListener mLocTrackingListener;
    /**
     * A partial wake lock keeps the CPU running while the screen may turn off.
     */
    private void acquireWakeLock()
    {
     PowerManager pm =(PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
     mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNjfdhotDimScreen");
     mWakeLock.acquire();
    }
    
    public static LocManager instance() {
        if (__instance == null)
        	__instance = new LocManager(MainApp.appContext());
        return __instance;
    }
	
    /**
     * Registration happens in the constructor, so the first instance() call needs location
     * permission. Without it, the exception is swallowed inside getLocation and canGetLocation
     * ends false.
     */
    private LocManager(Context context) {
        this.mContext = context;
        getLocation();
    }
 
    public Location getLocation() {
        try {
            mLocationManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            isGPSEnabled = mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            isNetworkEnabled = mLocationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
 
            // canGetLocation becomes true when either provider is enabled, even if no fix exists
            // yet, and false again when a request below throws (no location permission).
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
            } else {
                this.canGetLocation = true;
                // First get location from Network Provider
                if (isNetworkEnabled) {
                    mLocationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            minTime,
                            minDistance, this);
                    if (mLocationManager != null) {
                        location = mLocationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        updateGPSCoordinates();
                    }
                }
                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    // GPS is requested only when the network provider gave no last-known fix. With
                    // a network fix present, this method never starts GPS updates.
                    if (location == null) {
                        mLocationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                minTime,
                                minDistance, this);
                        if (mLocationManager != null) {
                            location = mLocationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            updateGPSCoordinates();
                        }
                    }
                }
            }
 
        } catch (Exception e) {
            // Any failure, such as a SecurityException, sets the flag false and leaves the stored
            // location as it was.
            this.canGetLocation = false;
        }
 
        return location;
    }
     
    /**
     * Update GPS coordinates
     * */
    public void updateGPSCoordinates() {
        // A null fix leaves the previous coordinates in place.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }
     
    /**
     * Stop using GPS listener
     * Calling this function will stop using GPS in your app
     * */
    public void stopUsingGPS(){
        if(mLocationManager != null){
            mLocationManager.removeUpdates(LocManager.this);
        }       
    }
     
    /**
     * Function to get latitude
     * */
    public double getLatitude(){
        
    	// Re-reads the stored fix each call. With no fix yet, it returns the kept value, initially
    	// 0.0.
    	if(location != null){
            latitude = location.getLatitude();
        }
         
        // return latitude
        return latitude;
    }
     
    /**
     * Function to get longitude
     * */
    public double getLongitude(){
        
    	if(location != null){
            longitude = location.getLongitude();
        }
         
        // return longitude
        return longitude;
    }
     
    /**
     * Function to check GPS/wifi enabled
     * @return boolean
     * */
    public boolean canGetLocation() {
    	
        return this.canGetLocation;
    }
     
    /**
     * Function to show settings alert dialog over the given activity
     * On pressing Settings button will lauch Settings Options
     * */
    public void showSettingsAlert(final Activity activity){
        // The positive button opens the system location settings from the given activity; the
        // negative button only closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
         
        // Setting Dialog Title
        alertDialog.setTitle(R.string.gpsDialogTitleString);
 
        // Setting Dialog Message
        alertDialog
        .setMessage(R.string.gpsDialogMessageString);
 
        // On pressing Settings button
        alertDialog.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }
        });
         
        // on pressing cancel button
        alertDialog.setNegativeButton(R.string.cancelString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            }
        });
 
        // Showing Alert Message
        alertDialog.show();
    }
    
 
    @Override
    public void onLocationChanged(Location location) {
        // Also called directly from trackDevice with the last-known fix, which may be null. A null
        // keeps the stored location, latitude and longitude.
        if (location != null)
            this.location = location;
        updateGPSCoordinates();
    }
 
    @Override
    public void onProviderDisabled(String provider) {
    }
 
    @Override
    public void onProviderEnabled(String provider) {
    }
 
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    
    /**
     * Reverse-geocodes the stored coordinates with an English locale, asking for at most one
     * result. It returns null when there is no fix yet or the lookup throws an IOException.
     * Geocoder lookups are synchronous, so this blocks the calling thread.
     */
    public List<Address> getGeocoderAddress(Context context) {

        List<Address> addresses = null;
        Geocoder geocoder;
        if(this.location != null)
        {
    	geocoder = new Geocoder(context, Locale.ENGLISH);

        try {
            // 1 is the max number of results returned
            addresses = geocoder.getFromLocation(latitude, longitude, 1);

        } catch (IOException ioException) {
            // Catch network or other I/O problems
        }
        }
		return addresses;
    }
    
    /**
     * Returns null when the lookup yields no address.
     */
    public String getAddressLine(Context context) {
        String addressReturned = null;
        List<Address> addresses = this.getGeocoderAddress(context);

        
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);

            // First line of the address
            String addressLine = address.getAddressLine(0);

            addressReturned = addressLine;
        }

        return addressReturned;
    }

    
    public String getAddressArea(Context context) {
        String addressReturned = null;
        List<Address> addresses = this.getGeocoderAddress(context);

        
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);

            // Address line index 2 is treated as the area. Address.getAddressLine returns null
            // when the address has fewer lines.
            String suburb = address.getAddressLine(2);

            addressReturned = suburb;
        }

        return addressReturned;
    }
    
    public String getLocality(Context context) {
        String addressReturned = null;
        List<Address> addresses = this.getGeocoderAddress(context);
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);

            String city = address.getLocality();
            addressReturned = city;
        }

        return addressReturned;
    }
    
/**
 * This overload takes explicit coordinates and uses an Arabic locale, unlike the English lookup on
 * the stored fix. It swallows every exception and returns null.
 */
public List<Address> getGeocoderAddress(Context context, double lantitude, double longtitude) {
        
        List<Address> addresses = null;
        Locale locale = new Locale("ar");
        Geocoder geocoder = new Geocoder(context, locale);
        try 
        {
        // 1 is the max number of results returned
        addresses = geocoder.getFromLocation(lantitude, longtitude, 1);
        } 
        catch (Exception e) 
        {
        }

        return addresses;
    }
    
public String getAddressLine(Context context, double lantitude, double longtitude) {
    String addressReturned = null;
    List<Address> addresses = this.getGeocoderAddress(context,lantitude, longtitude);

    
    if (addresses != null && addresses.size() > 0) {
        Address address = addresses.get(0);

        // First line of the address
        String addressLine = address.getAddressLine(0);

        addressReturned = addressLine;
    }

    return addressReturned;
}

public String getAddressArea(Context context, double lantitude, double longtitude) {
    String addressReturned = null;
    List<Address> addresses = this.getGeocoderAddress(context, lantitude, longtitude);

    
    if (addresses != null && addresses.size() > 0) {
        Address address = addresses.get(0);

        String suburb = address.getAddressLine(2);

        addressReturned = suburb;
    }

    return addressReturned;
}


public String getLocality(Context context, double lantitude, double longtitude) {
    String addressReturned = null;
    List<Address> addresses = this.getGeocoderAddress(context, lantitude, longtitude);
    if (addresses != null && addresses.size() > 0) {
        Address address = addresses.get(0);

        String city = address.getLocality();
        addressReturned = city;
    }

    return addressReturned;
}
/**
 * Postal code and country name both come from the English lookup of the stored fix, and are null
 * with no fix or no result.
 */
public String getPostalCode(Context context)
{
    String address = null;
    List<Address> addresses = this.getGeocoderAddress(context);

    
    if (addresses != null && addresses.size() > 0) {
        Address mAddress = addresses.get(0);
        address = mAddress.getPostalCode();
    } 

    return address;
}
public String getCountryName(Context context)
{
	String address = null;List<Address> addresses = this.getGeocoderAddress(context);
	if (addresses != null && addresses.size() > 0)
		address = addresses.get(0).getCountryName();
	
	return address;
}
/**
 * Walks MainApp.areaList in order and returns the first area whose polygon contains the point, so
 * overlapping areas resolve to the earlier one. Areas without points are skipped. It returns null
 * when no area matches or the list is null.
 */
public HashMap<String, Object> getArea(LatLng point)
{
	//Find the first area whose boundary contains the point

	HashMap<String, Object> area = null;
	if(MainApp.areaList!=null)
	{
	for(HashMap<String, Object> areaTemp: MainApp.areaList)
	{
		List<LatLng> pointsArray = AreaFormater.pointsArray(areaTemp);
		if(pointsArray!=null && pointsArray.size()>0)
		{
		boolean bInPoly = pointInPoly(pointsArray, point);
		if(bInPoly)
		{
			area = areaTemp;
			break;
		}
		}
	}
	}
	return area;
}

// Ray casting point-in-polygon test
private boolean pointInPoly(List<LatLng> mPointsArray, LatLng test)
{
  // Each pass tests the edge from vertex j to vertex i. j trails i and starts at the last vertex,
  // so the closing edge is included. The result flips for every edge the point's eastward ray
  // crosses; the straddle test also ensures the division never has equal latitudes. Example with
  // square (0,0),(0,10),(10,10),(10,0) as (lat,lng) and test point (5,5): only the edge from
  // (0,10) to (10,10) straddles latitude 5 with a crossing at longitude 10 > 5, giving one flip,
  // so the result is true.
  int i;
  int j;
  boolean result = false;
  for (i = 0, j = mPointsArray.size() - 1; i < mPointsArray.size(); j = i++)
  {
    LatLng checkPointi = mPointsArray.get(i);
	LatLng checkPointj = mPointsArray.get(j);
	if ((checkPointi.latitude > test.latitude) != (checkPointj.latitude > test.latitude) 
			&& (test.longitude < ((checkPointj.longitude - checkPointi.longitude) * (test.latitude - checkPointi.latitude) / (checkPointj.latitude - checkPointi.latitude) + checkPointi.longitude)))
      result = !result;
  }
  return result;
}

public void showGPSSettings(Activity activity)
{
	Intent mIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	activity.startActivity(mIntent);
}

/**
 * Returns false before a LocationManager exists, and checks only the GPS provider.
 */
public boolean isGPSOn() {
	return (mLocationManager != null)?mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER):false;
}


/**
 * oldLocation is null only until some tracking listener has seen a fix.
 */
public interface TrackingListener
{
	void onLocationChanged(Location newLocation, Location oldLocation);
}
/**
 * Stops any earlier tracking, then registers a new listener with each enabled provider. It replays
 * the last-known fixes at once, both into this object's stored location and to the tracking
 * listener. It returns true once the requests are placed, and false when both providers are off or
 * a request throws.
 */
public boolean trackDevice(TrackingListener trackingListener) {
	
	stopTracking();

	mLocTrackingListener = new LocationListener() 
	{
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onProviderDisabled(String provider) {}
		
		@Override
		public void onLocationChanged(Location location)
		{
			if(trackingListener!=null && location!=null)
					trackingListener.onLocationChanged(location,mLastLocation);
				// A null last-known fix keeps mLastLocation.
				if(location!=null)
					mLastLocation = location;
		}
	};
	try {
		// getting GPS status
		boolean bisGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// getting network status
		boolean bisNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		// False when both providers are off or a request below throws (no location permission).
		if (!bisGPSEnabled && !bisNetworkEnabled) 
		{
			return false;
		} 
		else 
		{
			this.canGetLocation = true;
			// First get location from Network Provider
			if (bisNetworkEnabled) 
			{
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, mLocTrackingListener);
				if (mLocationManager != null) 
				{
					// With both providers on, the network replay runs first. The tracker's first
					// reports are therefore network then GPS, and the GPS report carries the
					// network fix as oldLocation.
					onLocationChanged(mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
					mLocTrackingListener.onLocationChanged(mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
				}
			}
			// if GPS Enabled get lat/long using GPS Services
			if (bisGPSEnabled) 
			{
					// Unlike getLocation, GPS is requested whenever it is enabled, even if a
					// network fix exists.
					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, mLocTrackingListener);
					if (mLocationManager != null) 
					{
						onLocationChanged(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
						mLocTrackingListener.onLocationChanged(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
					}
			}
		}
		
	} catch (Exception e) {
		this.canGetLocation = false;
		return false;
	}
	return true;
}


/**
 * Does nothing when no tracking listener is set. This object's own registration from getLocation
 * is left in place; stopUsingGPS removes that one.
 */
public void stopTracking()
{
	if(mLocationManager!=null && mLocTrackingListener!=null)
	{
		mLocationManager.removeUpdates(mLocTrackingListener);
		mLocTrackingListener = null;
	}
}

}
