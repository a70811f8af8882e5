/*
 * Reads whether the GPS provider is enabled whenever a broadcast arrives and passes that state to
 * the main activity, or to this receiver's own hook when no activity exists.
 */
package com.torvobex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.torvobex.MainApp;

public class GPSConnectionBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (MainApp.mainActivity() != null) {
            MainApp.mainActivity().gpsProviderStatusChanged(LocationManager.GPS_PROVIDER,
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        }
        else {
            gpsProviderStatusChanged(context,locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        }
    }

    /**
     * Called only when no main activity exists; it does nothing here, so subclasses override it to
     * act on the state.
     */
    public void gpsProviderStatusChanged(Context context,boolean gpsEnabled){

    }
}
