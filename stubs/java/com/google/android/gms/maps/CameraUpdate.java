// A plain stand-in for the Google Maps library's CameraUpdate (the Maps library is not served by
// any registry): the bounds and padding a camera move asks for; no Google service is reached.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate
{
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLngBounds bounds, int padding)
	{
		this.bounds = bounds;
		this.padding = padding;
	}
}
