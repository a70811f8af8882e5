// A plain stand-in for the Google Maps library's Polygon (the Maps library is not served by any
// registry): it keeps what was drawn; nothing is rendered, no Google service is reached.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon
{
	private final List<LatLng> mPoints;
	private final int mStrokeColor;
	private final int mFillColor;

	public Polygon(PolygonOptions options)
	{
		mPoints = new ArrayList<LatLng>(options.getPoints());
		mStrokeColor = options.getStrokeColor();
		mFillColor = options.getFillColor();
	}

	public List<LatLng> getPoints()
	{
		return mPoints;
	}

	public int getStrokeColor()
	{
		return mStrokeColor;
	}

	public int getFillColor()
	{
		return mFillColor;
	}
}
