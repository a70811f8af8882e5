package com.torvobex.fragments;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment that the area map's layout declares.
 */
public class CustomSupportMapFragment extends SupportMapFragment {
}
