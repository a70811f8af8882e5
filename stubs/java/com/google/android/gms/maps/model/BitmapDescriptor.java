// A plain stand-in for the Google Maps library's BitmapDescriptor (the Maps library is not served
// by any registry): it only holds the marker image; nothing is rendered, no Google service is reached.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor
{
	// Kept for the renderer; nothing draws it here.
	private final Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap)
	{
		mBitmap = bitmap;
	}
}
