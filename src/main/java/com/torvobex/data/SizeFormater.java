/*
 * Static accessors that read one size entry of a menu item from a parsed JSON map, with -1 or null
 * as the fallbacks for a null map.
 */
package com.torvobex.data;

import java.util.HashMap;
import java.util.List;

/**
 * Handles parsing and formatting of item 'size' data
 */

public class SizeFormater extends BaseFormater {
    public static final String SIZE_ID = "size_id";
    public static final String SIZE_MENU_ITEM_ID = "menu_item_id";
    public static final String SIZE_ENG_NAME   = "size_name_en";
    public static final String SIZE_ARA_NAME   = "size_name_ar";
    public static final String SIZE_PRICE  = "price";
    public static final String SIZE_ADDONS = "addons";

    public static int id(HashMap<String, Object> sizeData) { return sizeData == null ? -1 : readInteger(sizeData, SIZE_ID  ); }
    public static int menu_item_id(HashMap<String, Object> sizeData) {
        return sizeData == null ? -1 : readInteger(sizeData, SIZE_MENU_ITEM_ID);
    }
    /**
     * For a null map the int -1 widens to -1.0, unlike the 0.0 price fallback used in
     * OrderItemFormater.
     */
    public static double price(HashMap<String, Object> sizeData) {
        return sizeData == null ? -1 : readDouble(sizeData, SIZE_PRICE);
    }

    public static String name(HashMap<String, Object> sizeData) { return nameEN(sizeData); }
    public static String nameEN(HashMap<String, Object> sizeData) { return sizeData == null ? null : readString(sizeData, SIZE_ENG_NAME); }
    public static String nameAR(HashMap<String, Object> sizeData) { return sizeData == null ? null : readString(sizeData, SIZE_ARA_NAME); }
    /**
     * Bypasses the base readers with a direct get and cast; because of erasure the element type is
     * not checked, so a non-map element fails only when it is used as a map.
     */
    public static List<HashMap<String, Object>> addons(HashMap<String, Object> sizeData) { return sizeData == null ? null : (List<HashMap<String, Object>>)sizeData.get(SIZE_ADDONS); }

}
