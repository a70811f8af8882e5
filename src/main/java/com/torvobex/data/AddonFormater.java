/*
 * Reads fields of one addon record through BaseFormater. A null record gives -1 for every number,
 * including the price, and null for the names. A missing key gives 0 or an empty string instead.
 */
package com.torvobex.data;

import java.util.HashMap;

public class AddonFormater extends BaseFormater
{
    // Keys
    public static final String ADDON_ID = "addon_id";
    public static final String ADDON_CAN_BE_FREE = "can_be_free";
    public static final String ADDON_PRICE = "addon_price";
    public static final String ADDON_WEIGHT = "addon_weight";
    public static final String ADDON_ENG_NAME = "addon_name_en";
    public static final String ADDON_ARA_NAME = "addon_name_ar";

    // Methods
    public static Integer id(HashMap<String, Object> item)
    {
        return (item == null ? -1 : readInteger(item, ADDON_ID));
    }

    /**
     * Read as a number, not as a boolean, so a missing key reads as 0.
     */
    public static Integer canBeFree(HashMap<String, Object> item)
    {
        return (item == null ? -1 : readInteger(item, ADDON_CAN_BE_FREE));
    }

    /**
     * Accepts a Double, Integer or numeric String value; for example, "2.5" gives 2.5.
     */
    public static double price(HashMap<String, Object> item)
    {
        return (item == null ? -1 : readDouble(item, ADDON_PRICE));
    }

    public static Integer weight(HashMap<String, Object> item)
    {
        return (item == null ? -1 : readInteger(item, ADDON_WEIGHT));
    }

    public static String name(HashMap<String , Object> item)
    {
        return nameEN(item);
    }

    public static String nameEN(HashMap<String , Object> item)
    {
        return (item == null ? null : readString(item, ADDON_ENG_NAME));
    }

    public static String nameAR(HashMap<String , Object> item)
    {
        return (item == null ? null : readString(item, ADDON_ARA_NAME));
    }

}
