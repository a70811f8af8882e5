package com.torvobex.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Holds the map and hands the touches that fall on a shown info window to that window's view, so
 * that the buttons in it can be clicked.
 */
public class MapWrapperLayout extends FrameLayout {
	private GoogleMap mMap;
	private int mBottomOffsetPixels;
	private Marker mMarker;
	private View mInfoWindow;

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * bottomOffsetPixels is the height of the marker below the info window.
	 */
	public void init(GoogleMap map, int bottomOffsetPixels) {
		mMap = map;
		mBottomOffsetPixels = bottomOffsetPixels;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		mMarker = marker;
		mInfoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mMarker != null && mMarker.isInfoWindowShown() && mMap != null && mInfoWindow != null) {
			Point point = mMap.getProjection().toScreenLocation(mMarker.getPosition());
			MotionEvent copy = MotionEvent.obtain(ev);
			copy.offsetLocation(-point.x + mInfoWindow.getWidth() / 2, -point.y + mInfoWindow.getHeight() + mBottomOffsetPixels);
			boolean handled = mInfoWindow.dispatchTouchEvent(copy);
			copy.recycle();
			if (handled)
				return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
