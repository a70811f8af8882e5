/*
 * Reads area records, each holding a nested city map and a list of point maps with latitude and
 * longitude. pointsArray turns those points into Google Maps LatLng values. The point accessors
 * give 0 for a null point, while the area accessors give -1 or null for a null area.
 */
package com.torvobex.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AreaFormater extends BaseFormater
{
    // Keys
    public static final String AREA_ID = "id";
    public static final String AREA_CITY = "city";
    public static final String AREA_COLOR = "color";
    public static final String AREA_POINTS = "points";
    public static final String AREA_ENG_NAME = "name_en";
    public static final String AREA_ARA_NAME = "name_ar";
    public static final String AREA_LAT = "latitude";
    public static final String AREA_LONG = "longitude";

    // Point Methods
    public static double latitude(HashMap<String, Object> point)
    {
        // A null point or a missing coordinate reads as 0, so such a point is placed at latitude 0
        // or longitude 0.
        return (point == null ? 0 : readDouble(point, AREA_LAT));
    }

    public static double longitude(HashMap<String , Object> point)
    {
        return (point == null ? 0 : readDouble(point, AREA_LONG));
    }

    // Methods
    public static int id(HashMap<String , Object> item)
    {
        return (item == null ? -1 : readInteger(item, AREA_ID));
    }

    public static String name(HashMap<String , Object> item)
    {
        return nameEN(item);
    }

    public static String nameEN(HashMap<String , Object> item)
    {
        return (item == null ? null : readString(item, AREA_ENG_NAME));
    }

    public static String nameAR(HashMap<String , Object> item)
    {
        return (item == null ? null : readString(item, AREA_ARA_NAME));
    }

    public static String color(HashMap<String , Object> item)
    {
        // Returns the color exactly as stored, as text.
        return (item == null ? null : readString(item, AREA_COLOR));
    }

    public static HashMap<String, Object> city(HashMap<String, Object> item)
    {
        // Returns the nested city map unchanged, or null when it is absent; a value that is not a
        // map throws ClassCastException.
        return (item == null ? null : (HashMap<String, Object>) (item.get(AREA_CITY)));
    }

    /**
     * Reads the id key inside the nested city map rather than in the area itself; the result is -1
     * when either the area or its city map is null.
     */
    public static int cityID(HashMap<String, Object> item)
    {
        if (item == null)
        {
            return -1;
        }

        HashMap<String, Object> city_data = city(item);
        return (city_data == null ? -1 : readInteger(city_data, AREA_ID));
    }

    @SuppressWarnings("unchecked")
    public static List<HashMap<String, Object>> points(HashMap<String, Object> item)
    {
        return (item == null ? null : (List<HashMap<String, Object>>)(item.get(AREA_POINTS)));
    }

    /**
     * Converts the point maps in list order; a null area gives null, and a missing points list
     * gives an empty list. For example, the point {latitude: "25.2", longitude: 55} becomes
     * LatLng(25.2, 55.0), because readDouble accepts both strings and integers.
     */
    public static List<LatLng> pointsArray(HashMap<String, Object> item)
    {
        List<LatLng> pArray = new ArrayList<LatLng>();

        if (item == null)
        {
            pArray = null;
        }
        else
        {
            List<HashMap<String, Object>> pHash = points(item);
            if (pHash != null)
            {
                for (HashMap<String, Object> hashPoint : pHash)
                {
                    LatLng p = new LatLng(latitude(hashPoint), longitude(hashPoint));
                    pArray.add(p);
                }
            }
        }

        return pArray;
    }

}
