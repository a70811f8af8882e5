// A plain stand-in for the Google Maps library's Marker (the Maps library is not served by any
// registry): it keeps what was set; its info window is built by the map's InfoWindowAdapter but
// not drawn; no Google service is reached.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker
{
	private final GoogleMap mMap;
	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private boolean mInfoWindowShown;

	public Marker(GoogleMap map, MarkerOptions options)
	{
		mMap = map;
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mSnippet = options.getSnippet();
	}

	public LatLng getPosition()
	{
		return mPosition;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getSnippet()
	{
		return mSnippet;
	}

	// Builds the window again each time, as calling it on a shown window redraws it.
	public void showInfoWindow()
	{
		mMap.openInfoWindow(this);
		mInfoWindowShown = true;
	}

	public void hideInfoWindow()
	{
		mInfoWindowShown = false;
	}

	public boolean isInfoWindowShown()
	{
		return mInfoWindowShown;
	}
}
