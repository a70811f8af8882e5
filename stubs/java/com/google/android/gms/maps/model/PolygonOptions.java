// A plain stand-in for the Google Maps library's PolygonOptions (the Maps library is not served by
// any registry); no Google service is reached.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions
{
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mStrokeColor;
	private int mFillColor;

	public PolygonOptions addAll(Iterable<LatLng> points)
	{
		for (LatLng point : points)
			mPoints.add(point);
		return this;
	}

	public PolygonOptions strokeColor(int color)
	{
		mStrokeColor = color;
		return this;
	}

	public PolygonOptions fillColor(int color)
	{
		mFillColor = color;
		return this;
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
