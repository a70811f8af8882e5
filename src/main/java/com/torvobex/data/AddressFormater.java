/*
 * Reads fields of one saved address record. Numeric ids come back as int, with -1 for a null
 * record and 0 for a missing key. Text fields return null for a null record and an empty string
 * for a missing key. Building, street, flat and floor are read with readString, so a number stored
 * under those keys throws ClassCastException.
 */
package com.torvobex.data;

import java.util.HashMap;

public class AddressFormater extends BaseFormater
{
    // Keys
    public static final String ADDRESS_ID = "id";
    public static final String ADDRESS_CITY_ID = "city";
    public static final String ADDRESS_AREA_ID = "area";
    public static final String ADDRESS_SUBAREA_ID = "subarea";
    public static final String ADDRESS_SUBAREA_NAME_EN = "subareaname_en";
    public static final String ADDRESS_SUBAREA_NAME_AR = "subareaname_ar";
    public static final String ADDRESS_TITLE = "title";
    public static final String ADDRESS_BUILDING = "building_number";
    public static final String ADDRESS_STREET = "street_name";
    public static final String ADDRESS_FLAT = "apartment_number";
    public static final String ADDRESS_FLOOR = "floor_number";
    public static final String ADDRESS_LANDMARK = "land_mark";
    public static final String ADDRESS_IS_DEFAULT = "is_default";

    // Methods
    public static int id(HashMap<String, Object> item)
    {
        return (item == null ? -1 : readInteger(item, ADDRESS_ID));
    }

    public static int city(HashMap<String, Object> item)
    {
        return (item == null ? -1 : readInteger(item, ADDRESS_CITY_ID));
    }

    public static int area(HashMap<String, Object> item)
    {
        return (item == null ? -1 : readInteger(item, ADDRESS_AREA_ID));
    }

    /**
     * Reads the subarea id; the subarea's display names sit under separate keys, read by
     * subareaNameEN and subareaNameAR.
     */
    public static int subarea(HashMap<String, Object> item)
    {
        return (item == null ? -1 : readInteger(item, ADDRESS_SUBAREA_ID));
    }

    /**
     * Returns the English subarea name.
     */
    public static String subareaName(HashMap<String, Object> item)
    {
        return subareaNameEN(item);
    }

    public static String subareaNameEN(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ADDRESS_SUBAREA_NAME_EN));
    }

    public static String subareaNameAR(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ADDRESS_SUBAREA_NAME_AR));
    }

    public static String title(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ADDRESS_TITLE));
    }

    public static String building(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ADDRESS_BUILDING));
    }

    public static String street(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ADDRESS_STREET));
    }

    public static String flat(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ADDRESS_FLAT));
    }

    public static String floor(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ADDRESS_FLOOR));
    }

    /**
     * Returns the landmark text stored under the land_mark key.
     */
    public static String directions(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ADDRESS_LANDMARK));
    }

    /**
     * Returned as an int flag; a value stored as the string "1" is parsed to 1, and non-numeric
     * text throws NumberFormatException.
     */
    public static int is_default(HashMap<String, Object> item)
    {
        return (item == null ? -1 : readInteger(item, ADDRESS_IS_DEFAULT));
    }
}
