/*
 * Reads fields of one past order record: item name, description and logo, restaurant name and
 * logo, grand total, placement time and status. Each text field returns null for a null record and
 * an empty string for a missing key. Each getter without a language suffix, such as itemName,
 * restName or status, returns the English variant.
 */
package com.torvobex.data;

import java.util.HashMap;

public class HistoryOrderFormater extends BaseFormater
{
    // Keys
    public static final String ORDER_ID = "id";
    public static final String ORDER_ITEM_NAME_EN = "name_en";
    public static final String ORDER_ITEM_NAME_AR = "name_ar";
    public static final String ORDER_ITEM_DESC_EN = "description_en";
    public static final String ORDER_ITEM_DESC_AR = "description_ar";
    public static final String ORDER_ITEM_LOGO = "logo";
    public static final String ORDER_GRAND_TOTAL = "grand_total";
    public static final String ORDER_PLACEMENT_TIME = "placement_time";
    public static final String ORDER_REST_LOGO = "rest_logo";
    public static final String ORDER_REST_NAME_EN = "rest_name_en";
    public static final String ORDER_REST_NAME_AR = "rest_name_ar";
    /**
     * The numeric status code is stored under status, while the display texts use status_en and
     * status_ar.
     */
    public static final String ORDER_STATUS_ID = "status";
    public static final String ORDER_STATUS_EN = "status_en";
    public static final String ORDER_STATUS_AR = "status_ar";

    /**
     * Returns -1 for a null record and 0 for a missing id.
     */
    public static int id(HashMap<String, Object> item)
    {
        return (item == null ? -1 : readInteger(item, ORDER_ID));
    }

    public static String itemName(HashMap<String, Object> item)
    {
        return itemNameEN(item);
    }

    public static String itemNameEN(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ORDER_ITEM_NAME_EN));
    }

    public static String itemNameAR(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ORDER_ITEM_NAME_AR));
    }

    public static String itemDesc(HashMap<String, Object> item)
    {
        return itemDescEN(item);
    }

    public static String itemDescEN(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ORDER_ITEM_DESC_EN));
    }

    public static String itemDescAR(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ORDER_ITEM_DESC_AR));
    }

    /**
     * Logo values are returned as the stored strings.
     */
    public static String itemLogo(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ORDER_ITEM_LOGO));
    }

    public static String restLogo(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ORDER_REST_LOGO));
    }

    public static String restName(HashMap<String, Object> item)
    {
        return restNameEN(item);
    }

    public static String restNameEN(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ORDER_REST_NAME_EN));
    }

    public static String restNameAR(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ORDER_REST_NAME_AR));
    }

    /**
     * A null record gives 0, the same as a missing key; Double, Integer and numeric String values
     * are accepted.
     */
    public static double grandTotal(HashMap<String, Object> item)
    {
        return (item == null ? 0 : readDouble(item, ORDER_GRAND_TOTAL));
    }

    /**
     * Returned as the stored text, without parsing it as a date.
     */
    public static String placementTime(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ORDER_PLACEMENT_TIME));
    }

    public static String status(HashMap<String, Object> item)
    {
        return statusEN(item);
    }

    public static String statusEN(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ORDER_STATUS_EN));
    }

    public static String statusAR(HashMap<String, Object> item)
    {
        return (item == null ? null : readString(item, ORDER_STATUS_AR));
    }

    /**
     * Boxed, so a null record returns null instead of a number; a missing key still gives 0.
     */
    public static Integer statusID(HashMap<String, Object> item)
    {
        return (item == null ? null : readInteger(item, ORDER_STATUS_ID));
    }
}
