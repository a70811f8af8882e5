/*
 * Geometry helpers for map points: an even-odd point-in-polygon test, the plain average of a
 * polygon's vertices, and a filter that keeps branch maps whose "latitude" and "longitude" fields
 * lie within a radius of a location. The methods share no state.
 */
package com.torvobex.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.torvobex.data.BaseFormater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LngLatUtils {

    public static boolean pointInPoly(List<LatLng> mPointsArray, final LatLng test) {
        boolean result = false;
        // Walks each edge as the pair (j, i), with j starting at the last vertex so the closing
        // edge is included. An empty list skips the loop and gives false.
        for (int i = 0, j = mPointsArray.size() -1; i < mPointsArray.size(); j = i++) {
            final LatLng checkPointi = mPointsArray.get(i);
            final LatLng checkPointj = mPointsArray.get(j);
            if ((checkPointi.latitude > test.latitude) != (checkPointj.latitude > test.latitude)) {
                // Only reached when the edge straddles the test latitude, so the two latitudes
                // differ and the division is safe. This is the edge's longitude at that latitude,
                // and each crossing east of the test point flips the result.
                if (test.longitude < (((checkPointj.longitude - checkPointi.longitude) * (test.latitude - checkPointi.latitude)) / (checkPointj.latitude - checkPointi.latitude) + checkPointi.longitude)) {
                    result = !result;
                }
            }
        }
        return result;
    }

    /**
     * Averages the vertices, so a closing point repeated at the end is counted twice. This is not
     * the area-weighted centroid.
     */
    public static LatLng getPolyCentroid(List<LatLng> mPointsArray) {

        double cX = 0.0;
        double cY = 0.0;
        for (LatLng latLng : mPointsArray) {
            cX += latLng.latitude;
            cY += latLng.longitude;
        }
        cX /= mPointsArray.size();
        cY /= mPointsArray.size();

        return new LatLng(cX, cY);

    }

    /**
     * Reuses one Location for every branch. distanceTo gives metres, so fRadius is in metres, and
     * a branch exactly on the radius is kept.
     */
    public static List<HashMap<String, Object>> branchesInRadius(float fRadius, Location fromLocation, List<HashMap<String, Object>> mPolyBranches) {

        Location toLocation = new Location("");
        float fDistance = 0;
        List<HashMap<String, Object>> branchesInRadius = new ArrayList<HashMap<String, Object>>();

        for (HashMap<String, Object> branch : mPolyBranches){
            double fLongitude = BaseFormater.readDouble(branch, "longitude");
            double fLatitude = BaseFormater.readDouble(branch, "latitude");
            toLocation.setLongitude(fLongitude);
            toLocation.setLatitude(fLatitude);
            fDistance = fromLocation.distanceTo(toLocation);
            if (fDistance <= fRadius) branchesInRadius.add(branch);
        }

        return branchesInRadius;

    }
}
