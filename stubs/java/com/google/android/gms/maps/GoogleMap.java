// A plain stand-in for the Google Maps library's GoogleMap (the Maps renderer and Google service
// are not rebuilt): it keeps the markers, polygons, listeners and camera it is given and draws
// nothing but the open info window's view, at the map view's top left. getMarkers, getPolygons, clickMarker and clickMap are for tests, which cannot tap a
// rendered map.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
	public interface OnMapClickListener
	{
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter
	{
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polygon> mPolygons = new ArrayList<Polygon>();
	private OnMapClickListener mMapClickListener;
	private OnMarkerClickListener mMarkerClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;
	private Marker mInfoWindowMarker;
	private View mInfoWindowView;
	private View mView;
	// The whole world until the first camera move.
	private LatLngBounds mCameraBounds = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));
	private int mCameraPadding;

	void setView(View view)
	{
		mView = view;
	}

	// No location layer is drawn.
	public void setMyLocationEnabled(boolean enabled)
	{
	}

	public void setOnMapClickListener(OnMapClickListener listener)
	{
		mMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		mMarkerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter)
	{
		mInfoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		return marker;
	}

	public Polygon addPolygon(PolygonOptions options)
	{
		Polygon polygon = new Polygon(options);
		mPolygons.add(polygon);
		return polygon;
	}

	// Every marker and polygon goes, and an open info window with its marker.
	public void clear()
	{
		mMarkers.clear();
		mPolygons.clear();
		mInfoWindowMarker = null;
		showInfoWindowView(null);
	}

	// The camera moves at once.
	public void animateCamera(CameraUpdate update)
	{
		mCameraBounds = update.bounds;
		mCameraPadding = update.padding;
	}

	public Projection getProjection()
	{
		int width = mView == null ? 0 : mView.getWidth();
		int height = mView == null ? 0 : mView.getHeight();
		return new Projection(mCameraBounds, mCameraPadding, width, height);
	}

	/**
	 * Called by Marker.showInfoWindow: closes any other window and builds this marker's from the
	 * InfoWindowAdapter, laid out at its own size as the renderer would before drawing it.
	 * Returns null when there is no adapter view (the default window).
	 */
	public View openInfoWindow(Marker marker)
	{
		if (mInfoWindowMarker != null && mInfoWindowMarker != marker)
			mInfoWindowMarker.hideInfoWindow();
		mInfoWindowMarker = marker;
		if (mInfoWindowAdapter == null)
			return null;
		View view = mInfoWindowAdapter.getInfoWindow(marker);
		if (view == null)
			view = mInfoWindowAdapter.getInfoContents(marker);
		if (view != null)
		{
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		showInfoWindowView(view);
		return view;
	}

	private void showInfoWindowView(View view)
	{
		if (!(mView instanceof ViewGroup))
			return;
		if (mInfoWindowView != null)
			((ViewGroup) mView).removeView(mInfoWindowView);
		mInfoWindowView = view;
		if (view != null)
			((ViewGroup) mView).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** For tests: the markers added, in order. */
	public List<Marker> getMarkers()
	{
		return new ArrayList<Marker>(mMarkers);
	}

	/** For tests: the polygons added, in order. */
	public List<Polygon> getPolygons()
	{
		return new ArrayList<Polygon>(mPolygons);
	}

	/**
	 * For tests, a tap on a marker: unless the OnMarkerClickListener returns true, the camera
	 * centres on the marker and its info window opens.
	 */
	public void clickMarker(Marker marker)
	{
		if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker))
			return;
		LatLng center = mCameraBounds.getCenter();
		double dLat = marker.getPosition().latitude - center.latitude;
		double dLng = marker.getPosition().longitude - center.longitude;
		mCameraBounds = new LatLngBounds(
				new LatLng(mCameraBounds.southwest.latitude + dLat, mCameraBounds.southwest.longitude + dLng),
				new LatLng(mCameraBounds.northeast.latitude + dLat, mCameraBounds.northeast.longitude + dLng));
		marker.showInfoWindow();
	}

	/** For tests, a tap on the map away from markers: closes the open info window, then reports the point. */
	public void clickMap(LatLng point)
	{
		if (mInfoWindowMarker != null)
		{
			mInfoWindowMarker.hideInfoWindow();
			mInfoWindowMarker = null;
			showInfoWindowView(null);
		}
		if (mMapClickListener != null)
			mMapClickListener.onMapClick(point);
	}
}
