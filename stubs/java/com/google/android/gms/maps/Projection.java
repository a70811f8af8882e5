// A plain stand-in for the Google Maps library's Projection (the Maps library is not served by any
// registry): a linear mapping of the camera bounds onto the map view, less the padding; no Google
// service is reached.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class Projection
{
	// Span used when the bounds hold a single point, so that point lands in the middle.
	private static final double MIN_SPAN = 0.01;

	private final LatLng mCenter;
	private final double mLatSpan;
	private final double mLngSpan;
	private final int mWidth;
	private final int mHeight;
	private final int mPadding;

	Projection(LatLngBounds bounds, int padding, int width, int height)
	{
		mCenter = bounds.getCenter();
		mLatSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, MIN_SPAN);
		mLngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, MIN_SPAN);
		mWidth = width;
		mHeight = height;
		mPadding = padding;
	}

	public Point toScreenLocation(LatLng location)
	{
		double x = mWidth / 2.0 + (location.longitude - mCenter.longitude) / mLngSpan * (mWidth - 2 * mPadding);
		double y = mHeight / 2.0 - (location.latitude - mCenter.latitude) / mLatSpan * (mHeight - 2 * mPadding);
		return new Point((int) Math.round(x), (int) Math.round(y));
	}
}
