// A plain stand-in for the Google Maps library's SupportMapFragment (the Maps renderer and Google
// service are not rebuilt): a support Fragment whose view is an empty FrameLayout and whose map
// keeps what is put on it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment
{
	private final GoogleMap mMap = new GoogleMap();

	public static SupportMapFragment newInstance()
	{
		return new SupportMapFragment();
	}

	public GoogleMap getMap()
	{
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FrameLayout view = new FrameLayout(inflater.getContext());
		mMap.setView(view);
		return view;
	}
}
