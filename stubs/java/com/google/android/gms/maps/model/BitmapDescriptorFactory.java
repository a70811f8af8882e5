// A plain stand-in for the Google Maps library's BitmapDescriptorFactory (the Maps library is not
// served by any registry); no Google service is reached.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory
{
	public static BitmapDescriptor fromBitmap(Bitmap image)
	{
		return new BitmapDescriptor(image);
	}
}
