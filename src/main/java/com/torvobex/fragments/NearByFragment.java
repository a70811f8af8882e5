package com.torvobex.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.data.AreaFormater;
import com.torvobex.data.BaseFormater;
import com.torvobex.data.RestaurantsFormater;
import com.torvobex.dialogs.LoadingDialog;
import com.torvobex.dialogs.MessageDialog;
import com.torvobex.managers.ConfigManager;
import com.torvobex.managers.FeedLoaderManager;
import com.torvobex.managers.LocManager;
import com.torvobex.managers.StringManager;
import com.torvobex.utils.LngLatUtils;
import com.torvobex.views.MapWrapperLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//Nearbye fragment class to display map with nearby restaurant location.
//View for the class is defined in fragment_areamap.xml
public class NearByFragment extends BaseFragment
{
    private View mMainView;
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    private LoadingDialog mLoadingDialog;
    private MapWrapperLayout mMapWrapperLayout;
    private AQuery mAquery;
    private MessageDialog mErrorDialog;
    private HashMap<String, List<MarkerOptions>> mNearBranchesMarkerList;
    private List<LatLng> mNearRestlatLngArray;
    private List<HashMap<String, Object>> mBranchList;
    private boolean mAlreadyZoomed;
    private HashMap<String, Object> mCurrentArea;
    /**
     * Set in onAttach, which runs before onCreateView, so the dialogs built there already have the
     * activity.
     */
    private MainActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mMainView = inflater.inflate(R.layout.fragment_areamap, null); //Setting content view from xml file.
        // Must exist before any logo callback adds a marker position to it.
        mNearRestlatLngArray = new ArrayList<LatLng>();
        mAquery = new AQuery(mMainView);
        mErrorDialog = new MessageDialog(mActivity);
        mLoadingDialog = new LoadingDialog(mActivity);
        initFragment(mMainView);
        // Location is also requested at the end of initMap, so it can be requested more than once
        // per view; each tracking listener stops tracking after its first fix.
        getCurrentLocation();
        return mMainView;
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Getting the map from the map fragment.
        if(mMap == null)
        {
            // getMap can return null while the map is unavailable; mMap then stays null and the
            // next resume tries again.
            mMap = mMapFragment.getMap();
            initMap();
        }

    }

    @Override
    public void onDestroyView()
    {
        // The map fragment added for this view goes with it, or the layout's own map fragment
        // would meet it under the same id when the view is made again; the next view adds and
        // reads its own.
        getChildFragmentManager().beginTransaction().remove(mMapFragment).commitNowAllowingStateLoss();
        mMap = null;
        // A fix still awaited is no longer looked for, and its dialog goes; the next view looks
        // again.
        LocManager.instance().stopTracking();
        mLoadingDialog.dismissDialog();
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {

        super.onDestroy();

    }

    @Override
    public void handleGPSStatusChanged(String provider, boolean providerEnabled)
    {
        // Re-running initMap also requests the location again, which reloads the nearby branches
        // once GPS is turned on.
        if(providerEnabled)//Enabling map view if GPS Service changed.
            initMap();
    }


    //Initializing view for the  Nearbye Fragment.
    private void initFragment(View view)
    {
        setHeaderText(getString(R.string.nearByString));
        handlePageHeaderClicks(view);
        //Loading mapWrapper layout from id.
        mMapWrapperLayout = (MapWrapperLayout) view.findViewById(R.id.mapLayout);
        //Initializing map fragment.
        mMapFragment = SupportMapFragment.newInstance();
        // Commit is asynchronous, so the map is read later in onResume rather than here.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mapLayout, mMapFragment);
        fragmentTransaction.commit();
    }

    //Initializing Map with custom view for information window.
    private void initMap()
    {
        if(mMap != null)
        {
            mMapWrapperLayout.init(mMap, 200);
            mMap.setMyLocationEnabled(true);
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
            {
                @Override
                public void onMapClick(LatLng latLng)
                {
                    handleMapClick(latLng);
                }
            });
            //Setting the listener for clicking on market in the map view.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning false keeps the default behaviour: the camera moves to the marker
                    // and its info window opens.
                    return false;
                }
            });

            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
            {
                @Override
                public View getInfoWindow(Marker marker) {
                    // Returning null keeps the default window frame and fills it from
                    // getInfoContents.
                    return null;
                }

                @Override
                public View getInfoContents(final Marker marker)
                {
                    // Inflated anew each time a window opens. The Maps API draws this view as a
                    // still image, so clicks on child views such as showRestMenu do not reach them
                    // through the map on their own.
                    View v = mActivity.getLayoutInflater().inflate(R.layout.map_item_info_view, null);

                    mMapWrapperLayout.setMarkerWithInfoWindow(marker, v);
                    // Null when no branch has exactly this position; the logo is then left unset
                    // and only the title and snippet are filled.
                    HashMap<String, Object> branch = branchForMarker(marker);
                    if(branch != null)
                    {
                        HashMap<String, Object> restaurant = (HashMap<String, Object>) branch.get("restaurant");
                        //Preparing for rest logo image view.
                        String logoURL = RestaurantsFormater.logo(restaurant);
                        logoURL = ConfigManager.getFullPath(ConfigManager.instance().imageBaseURL(), logoURL);
                        ImageView iv = (ImageView) v.findViewById(R.id.restImage);
                        AQuery aQuery = mAquery.id(iv);
                        // Both AQuery cache flags are off, so the logo is fetched again every time
                        // a window opens.
                        aQuery.image(logoURL, false, false);
                    }
                    TextView restName = (TextView) v.findViewById(R.id.restName);

                    TextView restAddress = (TextView) v.findViewById(R.id.restAddress);

                    // Setting the title

                    restName.setText(marker.getTitle());


                    // Setting the address

                    restAddress.setText(marker.getSnippet());

                    v.findViewById(R.id.showRestMenu).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                displayRestaurantForMarker(marker);
                        }
                    });

                    // Returning the view containing InfoWindow contents
                    return v;
                }
            });
        }
        getCurrentLocation();
    }

    private void handleMapClick(LatLng latLng)
    {
    }

    private void displayRestaurantForMarker(Marker marker)
    {
        LatLng lng = marker.getPosition();

        // Markers are only added after mBranchList is loaded, so the list is set before any marker
        // can be clicked. Exact double comparison works because the marker position was built from
        // these same readDouble values. With several branches at one point, the first one wins.
        for(HashMap<String,Object> branch : mBranchList)
        {
            if(lng.latitude == BaseFormater.readDouble(branch, "latitude") && lng.longitude == BaseFormater.readDouble(branch,  "longitude"))//Compare the selected marker postion to each item in the branch list to find the row.
            {
                mActivity.showRestaurant((HashMap<String, Object>) branch.get("restaurant"));
                break;
            }
        }
    }

    private HashMap<String, Object> branchForMarker(Marker marker)
    {
        LatLng lng = marker.getPosition();

        // Same exact-position match as displayRestaurantForMarker; the first matching branch is
        // returned.
        for(HashMap<String,Object> branch : mBranchList)
        {
            if(lng.latitude == BaseFormater.readDouble(branch, "latitude") && lng.longitude == BaseFormater.readDouble(branch,  "longitude"))//Compare the selected marker postion to each item in the branch list to find the row.
            {
                return branch;
            }
        }
        return null;
    }

    private void loadNearByRestaurants(HashMap<String, Object> area)
    {

        HashMap<String, String> postData = new HashMap<String, String>();
        // A null area and an area id of 0 or -1 are both treated as an unknown location: the
        // loading dialog closes and the error dialog shows.
        if(area == null)
        {
            mLoadingDialog.dismissDialog();
            try {
                mErrorDialog.displayMessage(getString(R.string.cantgetlocationString), getString(R.string.okString), null, true, null);
            } catch (Exception e) {}
        }
        else {

            Integer area_id = AreaFormater.id(area);

            if(area_id == 0 || area_id == -1)
            {
                mLoadingDialog.dismissDialog();
                mErrorDialog.displayMessage(getString(R.string.cantgetlocationString), getString(R.string.okString), null, true, null);
            }
            else {
                postData.put("area_id", area_id.toString());
                // A JSON reply places the branches and a failed load says so; feedLoaded does
                // nothing.
                FeedLoaderManager.getInstance().loadJSONFeedPOST(MainApp.mAppConstants.branchesInAreaURL(), true, postData, null, new FeedLoaderManager.FeedLoaderListener() {
                    @Override
                    public void JSONFeedLoaded(String feedURL, HashMap<String, Object> jsonData) {
                        mLoadingDialog.dismissDialog();
                        // Replaces the whole branch list; marker clicks and info windows look
                        // branches up in this list from now on.
                        mBranchList = (List<HashMap<String, Object>>) jsonData.get("branches");
                        createRestaurantsInRange();
                    }

                    @Override
                    public void feedLoaded(String feedURL, List<HashMap<String, Object>> dataList) {

                    }

                    @Override
                    public void feedLoadError(String feedURL, int errorCode, String error) {
                        mLoadingDialog.dismissDialog();
                        mErrorDialog.displayMessage(getString(R.string.connectionErrorString), getString(R.string.okString), null, true, null);
                    }

                });

            }
        }
    }

    private void createRestaurantsInRange()
    {

        // The options map is rebuilt on every load, and the markers and positions of the last load
        // go with the map's clear below.
        if(mNearBranchesMarkerList != null)
        {
            mNearBranchesMarkerList.clear();
            mNearBranchesMarkerList = null;
        }

        mNearBranchesMarkerList =  new HashMap<String, List<MarkerOptions>>();
        try{
            // Any exception while filtering or building options stops the loop and is swallowed,
            // so later branches get no marker; with no map there are none at all.
            mMap.clear();
            mNearRestlatLngArray = new ArrayList<LatLng>();
            List<HashMap<String, Object>>  branches = LngLatUtils.branchesInRadius(KM_RADIUS, LocManager.instance().getLocation(), mBranchList);

            for(HashMap<String,Object> branch : branches)
            {
                HashMap<String, Object> restaurant = (HashMap<String, Object>) branch.get("restaurant");

                String logoURL = RestaurantsFormater.logo(restaurant);
                logoURL = ConfigManager.getFullPath(ConfigManager.instance().imageBaseURL(), logoURL);
                MarkerOptions mOp = createMarkerForBranch(branch);

                // The logo URL is the key the bitmap callback uses to find these options again.
                // Branches sharing one logo URL queue under it, and each load takes the next.
                if(!mNearBranchesMarkerList.containsKey(logoURL))
                    mNearBranchesMarkerList.put(logoURL, new ArrayList<MarkerOptions>());
                mNearBranchesMarkerList.get(logoURL).add(mOp);
                loadBitmapFromURL(logoURL);
            }

        } catch (Exception e){}

    }

    private static final float KM_RADIUS = 5000.0f;
    private MarkerOptions createMarkerForBranch(HashMap<String, Object>branch)
    {
        MarkerOptions mOption = new MarkerOptions();
        LatLng latLng = new LatLng(BaseFormater.readDouble(branch, "latitude"), BaseFormater.readDouble(branch, "longitude"));
        // Title and snippet always come from the English fields.
        mOption.position(latLng).title(BaseFormater.readString(branch,"name_en")).snippet(BaseFormater.readString(branch,"address_en"));
        return mOption;
    }

    private void getCurrentLocation()
    {

        if (LocManager.instance().isGPSOn())
        {
            mLoadingDialog.displayAnyMessage(StringManager.sharedInstance().getString(mActivity, MainApp.mCurrentLang, R.string.aquiringLocationString));
            LocManager.instance().trackDevice(new LocManager.TrackingListener() {
                @Override
                public void onLocationChanged(Location location, Location lastLocation)
                {
                    // Reset so that the first marker loaded after this fix zooms the camera again.
                    mAlreadyZoomed = false;
                    LatLng lng = new LatLng(location.getLatitude(), location.getLongitude());
                    mCurrentArea = LocManager.instance().getArea(lng);
                    // The camera first moves to the area's centroid, then moves again when the
                    // first marker arrives.
                    zoomToCurrentAreaLocation(mCurrentArea);
                    mLoadingDialog.dismissDialog();
                    mLoadingDialog.displayLoading();
                    loadNearByRestaurants(mCurrentArea);
                    // Tracking stops after the first fix, so one fix leads to one branch load.
                    LocManager.instance().stopTracking();
                }
            });
        }
        else
        {
            //Alert dialog to notify user that GPS is turned off
            mErrorDialog.displayMessage(getString(R.string.locationErrorString), getString(R.string.turnOnLocationString), getString(R.string.cancelString), true, new MessageDialog.DialogListener()
            {
                @Override
                public boolean dialogResponse(int action, DialogInterface dialog)
                {
                    // Only POSITIVE_PRESSED opens the GPS settings; a later change of GPS state
                    // reaches handleGPSStatusChanged.
                    if(action == MessageDialog.POSITIVE_PRESSED)
                    {
                        LocManager.instance().showGPSSettings(mActivity);
                    }
                    return true;
                }
            });
        }

    }

   ///Zooming map current location using area object
    private void zoomToCurrentAreaLocation(HashMap<String, Object> area)
    {
        List<LatLng> latZoomArray = new ArrayList<>();
        List<LatLng> points = AreaFormater.pointsArray(area);
        // With no area points, the camera is left where it is.
        if(points != null && points.size() > 0)
        {
            LatLng latLng = LngLatUtils.getPolyCentroid(points);
            latZoomArray.add(latLng);
            zoomToArea(latZoomArray);
        }
    }

    private void zoomToArea(final List<LatLng> latLngArray)
    {
        // Posted so the camera moves after layout; newLatLngBounds with padding throws if the map
        // has not been laid out yet.
        mMainView.post(new Runnable() {
            @Override
            public void run() {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : latLngArray) {
                    builder.include(latLng);
                }
                // build throws on an empty builder; both callers pass at least one point.
                LatLngBounds bounds = builder.build();
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
            }
        });

    }

    private void loadBitmapFromURL(String url)
    {
        mAquery.ajax(url, Bitmap.class, new AjaxCallback<Bitmap>()
        {
            @Override
            public void callback(String url, Bitmap object, AjaxStatus status)
            {
                try
                {
                    MarkerOptions mOp = mNearBranchesMarkerList.get(url).remove(0);
                    // With no bitmap the marker still appears, using the default icon.
                    if (object != null)
                        mOp.icon(BitmapDescriptorFactory.fromBitmap(object));
                    mMap.addMarker(mOp);
                    mNearRestlatLngArray.add(mOp.getPosition());
                    // Only the first marker placed moves the camera; later markers are added
                    // without zooming.
                    if(!mAlreadyZoomed)
                    {zoomToArea(mNearRestlatLngArray); mAlreadyZoomed = true;}
                }
                catch (Exception e) {e.printStackTrace();}
            }
        });
    }
}
