// A plain stand-in for the Google Maps library's CameraUpdateFactory (the Maps library is not
// served by any registry); no Google service is reached.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
	{
		return new CameraUpdate(bounds, padding);
	}
}
