/*
 * Static accessors that pull the fields of one menu item out of a parsed JSON map, keyed by the
 * string constants declared below. Each accessor hands its map and one key to the readString,
 * readInteger or readArray helpers inherited from BaseFormater. No state is kept between calls, so
 * the accessors can be called in any order. The unsuffixed name, desc, restName and categoryName
 * accessors forward to their English variants. Nested collections such as sizes, subitems and
 * items come back as lists of maps.
 */
package com.torvobex.data;

import java.util.HashMap;
import java.util.List;

/**
 * Handler of Items JSON
 */
public class ItemsFormater extends BaseFormater {
    public static final String ITEM_ID     = "id";
    public static final String ITEM_ENG_NAME   = "name_en";
    public static final String ITEM_ENG_DESC   = "description_en";
    public static final String ITEM_ARA_NAME   = "name_ar";
    public static final String ITEM_ARA_DESC   = "description_ar";
    public static final String ITEM_IMAGE_URL  = "logo";
    public static final String ITEM_LIKES      = "likes";
    public static final String ITEM_DISLIKES   = "dislikes";
    public static final String ITEM_CATEGORY_ID  = "menu_category_id";
    public static final String ITEM_CATEGORY_ENG_NAME   = "menu_category_name_en";
    public static final String ITEM_CATEGORY_ARA_NAME   = "menu_category_name_ar";
    public static final String ITEM_REST_LOGO  = "rest_logo";
    public static final String ITEM_REST_ENG_NAME   = "rest_name_en";
    public static final String ITEM_REST_ARA_NAME   = "rest_name_ar";
    public static final String ITEM_REST_ID = "rest_id";
    public static final String ITEM_WAFARHA_ID = "wafarha_id";
    public static final String ITEM_SIZES      = "sizes";           // array of sizes
    public static final String ITEM_ADDONS_CAT_ID = "addon_cat_id";
    public static final String ITEM_ADDONS_CAT_NAME_EN = "addon_cat_name_en";
    public static final String ITEM_ADDONS_CAT_NAME_AR = "addon_cat_name_ar";
    public static final String ITEM_ADDONS_CAT_DESC_EN = "addon_cat_info_en";
    public static final String ITEM_ADDONS_CAT_DESC_AR = "addon_cat_info_ar";
    public static final String ITEM_ADDONS_CAT_TYPE    = "addon_cat_type";
    public static final String ITEM_ADDONS_NAME_EN     = "addon_name_en";
    public static final String ITEM_ADDONS_NAME_AR     = "addon_name_ar";
    public static final String ITEM_ADDONS_PRICE       = "addon_price";
    public static final String ITEM_ADDONS_WEIGHT      = "addon_weight";
    public static final String ITEM_ADDONS_ITEMS_LIST  = "addonitems";         // list of addon items
    public static final String ITEM_ADDONS_FREE_COUNT  = "total_addon_count";  // number of free addons

    public static final String ITEM_ITEMSLIST     = "items";               // list of items

    public static final String ITEM_SUBITEMS   = "subitems";           // list of sub items

    /**
     * Passes itemData straight to readInteger with no null check, unlike the string accessors
     * here, so a null map is left to whatever readInteger does with it.
     */
    public static int id(HashMap<String, Object> itemData)
    {
        return readInteger(itemData, ITEM_ID);
    }
    /**
     * Defaults to the English name by delegating to nameEN; Arabic text has to be requested
     * through nameAR.
     */
    public static String name(HashMap<String, Object> itemData)
    {
        return nameEN(itemData);
    }
    public static String nameEN(HashMap<String, Object> itemData)
    {
        // A null map short-circuits to null before readString is reached; each of the other
        // language-specific, logo and image string accessors in this class uses the same guard.
        return itemData == null ? null : readString(itemData, ITEM_ENG_NAME);
    }
    public static String nameAR(HashMap<String, Object> itemData)
    {
        return itemData == null ? null : readString(itemData, ITEM_ARA_NAME);
    }
    public static String desc(HashMap<String, Object> itemData)
    {
        return descEN(itemData);
    }
    public static String descEN(HashMap<String, Object> itemData)
    {
        return itemData == null ? null : readString(itemData, ITEM_ENG_DESC);
    }
    public static String descAR(HashMap<String, Object> itemData)
    {
        return itemData == null ? null : readString(itemData, ITEM_ARA_DESC);
    }
    public static String imageURL(HashMap<String, Object> itemData)
    {
        return itemData == null ? null : readString(itemData, ITEM_IMAGE_URL);
    }
    public static String restName(HashMap<String, Object> itemData)
    {
        return restNameEN(itemData);
    }
    public static String restNameEN(HashMap<String, Object> itemData)
    {
        return itemData == null ? null : readString(itemData, ITEM_REST_ENG_NAME);
    }
    public static String restNameAR(HashMap<String, Object> itemData)
    {
        return itemData == null ? null : readString(itemData, ITEM_REST_ARA_NAME);
    }
    public static String restLogo(HashMap<String, Object> itemData)
    {
        return itemData == null ? null : readString(itemData, ITEM_REST_LOGO);
    }
    /**
     * Reads rest_id without a null guard and returns a primitive int, in line with id, likes and
     * dislikes.
     */
    public static int restID(HashMap<String, Object> itemData) {  return readInteger(itemData, ITEM_REST_ID); }
    /**
     * Returns the subitems array as a list of maps via readArray; there is no null guard, so a
     * null map is left to readArray.
     */
    public static List<HashMap<String, Object>> subItems(HashMap<String, Object> itemData) {
        return readArray(itemData, ITEM_SUBITEMS);
    }
    /**
     * Same unguarded readArray path as subItems, keyed by sizes instead.
     */
    public static List<HashMap<String, Object>> sizes(HashMap<String, Object> itemData) {
        return readArray(itemData, ITEM_SIZES);
    }
    public static String categoryName(HashMap<String, Object> itemData)
    {
        return categoryNameEN(itemData);
    }
    /**
     * Likes and dislikes are read as plain ints with no null guard, unlike categoryID and
     * wafarhaID.
     */
    public static int likes(HashMap<String, Object> itemData) {
        return readInteger(itemData, ITEM_LIKES);
    }
    public static int dislikes(HashMap<String, Object> itemData) {
        return readInteger(itemData, ITEM_DISLIKES);
    }

    /**
     * Returns a boxed Integer so that a null map can yield null rather than a numeric sentinel;
     * wafarhaID follows the same rule.
     */
    public static Integer categoryID(HashMap<String, Object> itemData) {
        return itemData == null ? null : readInteger(itemData, ITEM_CATEGORY_ID );
    }
    public static Integer wafarhaID(HashMap<String, Object> itemData)
    {
        return itemData == null ? null : readInteger(itemData, ITEM_WAFARHA_ID );
    }

    public static String categoryNameEN(HashMap<String, Object> itemData)
    {
        return itemData == null ? null : readString(itemData, ITEM_CATEGORY_ENG_NAME);
    }

    public static String categoryNameAR(HashMap<String, Object> itemData)
    {
        return itemData == null ? null : readString(itemData, ITEM_CATEGORY_ARA_NAME);
    }

    /**
     * Reads the nested items array from the given map through readArray, without a null guard.
     */
    public static List<HashMap<String, Object>> items(HashMap<String, Object> itemData) {
        return readArray(itemData, ITEM_ITEMSLIST);
    }

}
