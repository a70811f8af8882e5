/*
 * Reads fields of one addon-category record, a string-keyed map, through the key constants below.
 * Integer getters return -1 and string getters return null when the record itself is null. A
 * missing key falls back to BaseFormater's defaults, 0 or an empty string.
 */
package com.torvobex.data;

import java.util.HashMap;
import java.util.List;

public class AddonCategoryFormater extends BaseFormater
{
    // Keys
    public static final String ADDONCAT_ID = "addon_cat_id";
    public static final String ADDONCAT_MENU_ITEM_ID = "menu_item_id";
    public static final String ADDONCAT_TOTAL_COUNT = "total_addon_count";
    public static final String ADDONCAT_CAT_TYPE = "addon_cat_type";
    public static final String ADDONCAT_ENG_NAME = "addon_cat_name_en";
    public static final String ADDONCAT_ARA_NAME = "addon_cat_name_ar";
    public static final String ADDONCAT_ADDONS = "addonitems";

    // Methods
    public static int id(HashMap<String , Object> item)
    {
        return (item == null ? -1 : readInteger(item, ADDONCAT_ID));
    }

    public static int menu_item_id(HashMap<String , Object> item)
    {
        return (item == null ? -1 : readInteger(item, ADDONCAT_MENU_ITEM_ID));
    }

    public static int totalCount(HashMap<String , Object> item)
    {
        return (item == null ? -1 : readInteger(item, ADDONCAT_TOTAL_COUNT));
    }

    public static int type(HashMap<String , Object> item)
    {
        return (item == null ? -1 : readInteger(item, ADDONCAT_CAT_TYPE));
    }

    /**
     * Returns the English name.
     */
    public static String name(HashMap<String , Object> item)
    {
        return nameEN(item);
    }

    public static String nameEN(HashMap<String , Object> item)
    {
        return (item == null ? null : readString(item, ADDONCAT_ENG_NAME));
    }

    public static String nameAR(HashMap<String , Object> item)
    {
        return (item == null ? null : readString(item, ADDONCAT_ARA_NAME));
    }

    /**
     * Returns the nested list stored under addonitems unchanged, or null when the key is absent; a
     * value that is not a List throws ClassCastException at the cast.
     */
    public static List<HashMap<String , Object>> addons(HashMap<String , Object> item)
    {
        return (item == null ? null : (List<HashMap<String , Object>>) (item.get(ADDONCAT_ADDONS)));
    }
}
