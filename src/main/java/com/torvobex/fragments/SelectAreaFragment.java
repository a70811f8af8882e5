/*
 * Lets the user pick a city and area, either in AreaSelectionView or from one device location fix,
 * and stores the choice in MainApp's static fields. Change stores the selected area and city,
 * resets the subarea id to 0, sets bReloadRestaurants and pops the fragment tagged "SelectArea";
 * Cancel pops it and changes nothing. Detecting the location first checks GPS and offers its
 * settings when it is off. Otherwise a loading message stays up until the first fix, which stops
 * tracking and preselects the area found for that point. onDestroyView stops tracking and closes
 * the loading dialog.
 */
package com.torvobex.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.model.LatLng;
import com.torvobex.MainApp;
import com.torvobex.R;
import com.torvobex.activity.MainActivity;
import com.torvobex.data.AreaFormater;
import com.torvobex.data.BaseFormater;
import com.torvobex.dialogs.LoadingDialog;
import com.torvobex.dialogs.MessageDialog;
import com.torvobex.managers.LocManager;
import com.torvobex.views.AreaSelectionView;

import java.util.HashMap;

public class SelectAreaFragment extends BaseFragment {
    //-------------------------------------------------------------
    // Variables
    //-------------------------------------------------------------
    private MainActivity mActivity;
    private AreaSelectionView mAreaSelectionView;
    private Button mCancel;
    private Button mDetectLocation;
    private Button mChange;
    private LoadingDialog mLoadingDialog;
    private MessageDialog mErrorDialog;
    private View mMainView;

    //-------------------------------------------------------------
    // LifeCycle Section
    //-------------------------------------------------------------
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mMainView = inflater.inflate(R.layout.fragment_selectarea, null);
        // One error dialog serves both the GPS-off prompt and the location-failure message.
        mErrorDialog = new MessageDialog(mActivity);
        mLoadingDialog = new LoadingDialog(mActivity);

        initFragment(mMainView);
        handlePageHeaderClicks(mMainView);
        return mMainView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroyView() {
        // A fix still awaited is no longer looked for, and its dialog goes.
        LocManager.instance().stopTracking();
        mLoadingDialog.dismissDialog();
        super.onDestroyView();
    }

    //-------------------------------------------------------------
    // Init section
    //-------------------------------------------------------------
    private void initFragment(View v) {
        setHeaderText(getString(R.string.changeLocationString));
        mAreaSelectionView = (AreaSelectionView) v.findViewById(R.id.areaSelection);
        mCancel = (Button) v.findViewById(R.id.cancelButton);
        mDetectLocation = (Button) v.findViewById(R.id.detectLocation);
        mChange = (Button) v.findViewById(R.id.changeButton);

        //-------------------------------------------------------------------
        // Set listeners
        //-------------------------------------------------------------------
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveFragment();
            }
        });

        mDetectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detectLocation();
            }
        });

        mChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes whatever city and area the view shows when Change is pressed, whether
                // picked by hand or filled from a location fix.
                MainApp.mCurrentArea = mAreaSelectionView.getSelectedArea();
                MainApp.mCurrentCity = mAreaSelectionView.getSelectedCity();
                // Resetting the subarea keeps the previous area's subarea from carrying over to
                // the new one.
                MainApp.mSubareaID = 0;
                MainApp.bReloadRestaurants = true;
                leaveFragment();
            }
        });
        //-------------------------------------------------------------------

        if (MainApp.mCurrentArea != null && MainApp.mCurrentCity != null) {
            mAreaSelectionView.setLocationInfo(BaseFormater.readInteger(MainApp.mCurrentCity, "id"), AreaFormater.id(MainApp.mCurrentArea));
        }
    }

    private void leaveFragment() {
        mActivity.popFragment("SelectArea");
    }

    private void detectLocation() {
        // With GPS off, only the prompt is shown and no tracking starts.
        if (LocManager.instance().isGPSOn() == false) {
            try {
                // Only a POSITIVE_PRESSED response opens the GPS settings; every response returns
                // true. getString throws if the fragment is no longer attached, and any such
                // exception is dropped.
                mErrorDialog.displayMessage(getString(R.string.locationErrorString), getString(R.string.turnOnLocationString), getString(R.string.cancelString), true, new MessageDialog.DialogListener() {
                    @Override
                    public boolean dialogResponse(int dialogResponse, DialogInterface dialog) {
                        if (dialogResponse == MessageDialog.POSITIVE_PRESSED) {
                            LocManager.instance().showGPSSettings(mActivity);
                        }
                        return true;
                    }
                });
            } catch (Exception e) {

            }
            return;
        }

        // This dialog stays open until the first fix arrives or the view is destroyed.
        mLoadingDialog.displayAnyMessage(getString(R.string.aquiringLocationString));
        LocManager.instance().trackDevice(new LocManager.TrackingListener() {
            @Override
            public void onLocationChanged(Location location, Location old) {
                // The first fix is the only one used: tracking stops right away, so later updates
                // do not repeat this work.
                mLoadingDialog.dismissDialog();
                LocManager.instance().stopTracking();

                LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                // The fix is reduced to a latitude and longitude pair, and LocManager maps it to
                // an area.
                HashMap<String, Object> area = LocManager.instance().getArea(currentLocation);

                if (area != null) {
                    // Fills the selection from the found area without saving it; the user still
                    // has to press Change.
                    mAreaSelectionView.setLocationInfo(AreaFormater.cityID(area), AreaFormater.id(area));
                } else {
                    try {
                        // A null area shows the can't-get-location message with a single OK
                        // button.
                        mErrorDialog.displayMessage(getString(R.string.cantgetlocationString), getString(R.string.okString), null, true, null);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }
}
