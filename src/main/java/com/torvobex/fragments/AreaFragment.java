/*
 * Shows the areas of one city as colored polygons on a Google map, each labeled by a text marker
 * at its centroid, and lets the user pick an area by tapping it. initFragment takes the map from
 * the child map fragment, routes map and marker taps to handleMapClick, and requests the area
 * feed. The feed callback stores the list and draws it, then the camera is fitted to all the
 * centroids. A tap is hit-tested against the stored list in list order, and the first area that
 * contains the point is toasted and passed to MainActivity.areaSelectedByUser.
 */
package com.torvobex.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.data.AreaFormater;
import com.torvobex.dialogs.ToastMessage;
import com.torvobex.managers.FeedLoaderManager;
import com.torvobex.utils.LngLatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AreaFragment extends BaseFragment
{
    /**
     * Hides BaseFragment's mActivity; onAttach sets both, the base one through super.onAttach.
     */
    private MainActivity mActivity;
    private View mMainView;
    private GoogleMap mMap;
    private List<HashMap<String, Object>> mAreasList;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_areamap, null);

        initFragment(mMainView);

        return mMainView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = (MainActivity)activity;
    }


    private void initFragment(View view) {
        setHeaderText(getString(R.string.areaMapString));
        handlePageHeaderClicks(view);

        // getMap can return null, for example when map services are unavailable; drawing and tap
        // handling are then skipped, though the feed is still requested.
        mMap = ((CustomSupportMapFragment)getChildFragmentManager().findFragmentById(R.id.mapLayout)).getMap();

        if (mMap != null) {
            mMap.setMyLocationEnabled(true);

            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {

                    handleMapClick(point);
                }
            });

            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    handleMapClick(marker.getPosition());
                    // Returning false keeps the map's default marker handling, camera move and
                    // info window, in addition to the area selection.
                    return false;
                }
            });
        }

        // The city id is fixed here rather than taken from an argument.
        drawAreasForCity(2);
    }


    private void drawAreasForCity(int cityID) {
        String areaURL =  MainApp.mAppConstants.areasURL(cityID);

        // JSON-map results and load errors are ignored, so a failed load leaves the map empty and
        // taps have no effect.
        FeedLoaderManager.getInstance().loadFeed(areaURL, false, new FeedLoaderManager.FeedLoaderListener() {
            @Override
            public void feedLoaded(String url, List<HashMap<String, Object>> newDataArray) {
                // Kept for hit-testing taps. It stays null until the feed has loaded. With no map
                // there is nothing to draw on.
                mAreasList = newDataArray;
                if (mMap != null) {
                    drawAllAreas(newDataArray);
                }
            }

            @Override
            public void JSONFeedLoaded(String url, HashMap<String, Object> jsonDataMap) {
            }

            @Override
            public void feedLoadError(String url, int errorCode, String errorString) {
            }
        });
    }


   /**
    * Areas without points get no polygon, label or zoom point, and the camera is fitted only when
    * at least one area was drawn.
    */
   private void drawAllAreas(List<HashMap<String, Object>> areasList) {
        List<LatLng> latZoomArray = new ArrayList<LatLng>();

        for(HashMap<String, Object> areaMap : areasList) {
            String name = AreaFormater.name(areaMap);

            String strColor = AreaFormater.color(areaMap);
            int	color = 0;

            if (strColor != null && strColor.length() > 0) {
                color = Color.parseColor(strColor);
            }

            // Zero means no usable color: a null or empty string keeps 0, and "#00000000" also
            // parses to 0, so both are drawn blue.
            if (color == 0) {
                color = Color.BLUE;
            }

            List<LatLng> pointArray = AreaFormater.pointsArray(areaMap);

            if (pointArray != null && pointArray.size() > 0 ) {
                LatLng centroidPoint = LngLatUtils.getPolyCentroid(pointArray);

                latZoomArray.add(centroidPoint);
                // The one color is used for both stroke and fill.
                drawPolygon(name, pointArray, color, color);

                setTextOnMap(name, centroidPoint);
            }
        }

        // LatLngBounds.Builder.build throws on an empty set, so the zoom runs only after at least
        // one centroid was added.
        if (latZoomArray.size() > 0) {
            zoomToArea(latZoomArray);
        }
    }

    /**
     * When no area contains the point, nothing happens: no toast and no selection.
     */
    private void handleMapClick(LatLng point) {
        HashMap<String, Object> areaMap = getClickedPolygon(point);

        if (areaMap != null) {
            String name = AreaFormater.name(areaMap);

            ToastMessage.displayMessage(mActivity, getString(R.string.userSelectedAreaString) + " " + name);

            mActivity.areaSelectedByUser(areaMap);
        }
    }

    private HashMap<String, Object> getClickedPolygon(LatLng point) {
        HashMap<String, Object> areaClicked = null;

        // areas are not loaded yet
        if (mAreasList == null) {
            return null;
        }

        for(HashMap<String, Object> areaMap : mAreasList) {
            List<LatLng> pointArray = AreaFormater.pointsArray(areaMap);

            if (pointArray != null && pointArray.size() > 0 ) {
                // The first match wins, so where polygons overlap the earlier feed entry is
                // chosen.
                boolean bInPoly =  LngLatUtils.pointInPoly(pointArray, point);

                if (bInPoly == true) {
                    areaClicked = areaMap;
                    break;
                }
            }
        }

        return areaClicked;
    }


    private void setTextOnMap(String text, LatLng latlong) {
        TextToBitmap tBM = new TextToBitmap();

        MarkerOptions mark = new MarkerOptions();
        // The label is rendered as a bitmap icon with 40 px bold white text.
        mark.position(latlong).icon(BitmapDescriptorFactory.fromBitmap(tBM.bitmapForText(text, 40, Color.WHITE)));

        mMap.addMarker(mark);
    }

    private Polygon drawPolygon(String polyName, List<LatLng> pointArray, int strokeColor, int fillColor) {
        PolygonOptions polyOptions = new PolygonOptions().addAll(pointArray).strokeColor(strokeColor).fillColor(fillColor);

        Polygon polygon = mMap.addPolygon(polyOptions);

        return polygon;
    }

    private void zoomToArea(final List<LatLng> latLngArray) {
        // Posted to the root view so the camera update runs after layout; newLatLngBounds with
        // padding throws if the map has not been laid out yet.
        mMainView.post(new Runnable() {
            @Override
            public void run() {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (LatLng point : latLngArray) {
                    builder.include(point);
                }

                LatLngBounds bounds = builder.build();
                // The bounds cover centroids only, with 10 px padding, so the outer parts of large
                // areas can fall outside the view.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
            }
        });
    }



    /**
     * Renders a string into a bitmap used as a marker icon.
     */
    private class TextToBitmap
    {
        public Bitmap bitmapForText(String text, float textSize, int textColor)
        {
            Paint paintText = new Paint();
            paintText.setTextSize(textSize);
            paintText.setFakeBoldText(true);
            paintText.setColor(textColor);

            Rect boundsText = new Rect();
            paintText.getTextBounds(text, 0, text.length(), boundsText);

            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            // Twice the text width because drawing starts at the horizontal center, e.g. 100x30
            // text bounds give a 200x30 bitmap with the text starting at x=100.
            Bitmap bmpText = Bitmap.createBitmap(boundsText.width()*2, boundsText.height(), conf);
            Canvas canvasText = new Canvas(bmpText);

            // The bitmap's full height is used as the text baseline, which places the baseline at
            // the bottom edge.
            canvasText.drawText(text, canvasText.getWidth()/2, canvasText.getHeight(), paintText);

            return bmpText;
        }
    }
}
