/*
 * Static accessors that read one order line from a parsed JSON map, each keyed by a constant below
 * and read through the inherited readString, readInteger, readDouble or readArray helpers. For a
 * null map, the guarded accessors return -1 for the integer ids and quantity, 0.0 for prices and
 * discount, and null for strings. sizeNameEN, sizeNameAR and addonsList pass the map to the
 * readers without that guard. The unsuffixed itemName, itemDesc and sizeName forward to their
 * English variants.
 */
package com.torvobex.data;

import java.util.HashMap;
import java.util.List;

/**
 * Handles formatting and parsing of an order item
 */

public class OrderItemFormater extends BaseFormater {
    public static final String ORDERITEM_ID             = "orditemid";
    public static final String ORDERITEM_ITEM_ID        = "menu_item_id";
    public static final String ORDERITEM_PRICE          = "menu_item_price";
    public static final String ORDERITEM_ITEM_PRICE_BEFORE_DISCOUNT = "menu_item_price_before_discount";
    public static final String ORDERITEM_ITEM_DISCOUNT  = "menu_item_discount";
    public static final String ORDERITEM_QUANTITY       = "quantity";
    public static final String ORDERITEM_ITEM_LOGO      = "logo";
    public static final String ORDERITEM_ITEM_DESC_EN   = "description_en";
    public static final String ORDERITEM_ITEM_DESC_AR   = "description_ar";
    public static final String ORDERITEM_ITEM_NAME_EN   = "name_en";
    public static final String ORDERITEM_ITEM_NAME_AR   = "name_ar";
    public static final String ORDERITEM_SIZE_NAME_EN  = "size_name_en";
    public static final String ORDERITEM_SIZE_NAME_AR  = "size_name_ar";
    public static final String ORDERITEM_COMMENT        = "comment";
    public static final String ORDERITEM_WAFFARHA_CODE = "waffarha_code";
    public static final String ORDERITEM_ADDONS_LIST    = "addons";

    /**
     * -1 is the null-map fallback shared by id, itemID and quantity; for any other map each
     * returns what readInteger yields for its key.
     */
    public static int id(HashMap<String, Object> orderItemData) { return orderItemData == null ? -1 : readInteger(orderItemData, ORDERITEM_ID); }
    public static int itemID(HashMap<String, Object> orderItemData) { return orderItemData == null ? -1 : readInteger(orderItemData, ORDERITEM_ITEM_ID); }
    public static int quantity(HashMap<String, Object> orderItemData) {return orderItemData == null ? -1 : readInteger(orderItemData, ORDERITEM_QUANTITY); }
    public static String itemLogo(HashMap<String, Object> orderItemData) { return orderItemData == null ? null : readString(orderItemData, ORDERITEM_ITEM_LOGO); }
    /**
     * The 0.0f float literal widens to double, giving 0.0 for a null map; priceBeforeDiscount and
     * itemDiscount use the same fallback.
     */
    public static double price(HashMap<String, Object> orderItemData) { return orderItemData == null ? 0.0f : readDouble(orderItemData, ORDERITEM_PRICE); }
    /**
     * The pre-discount price and the discount are each read as stored; no arithmetic here ties
     * them to price.
     */
    public static double priceBeforeDiscount(HashMap<String, Object> orderItemData) { return orderItemData == null ? 0.0f : readDouble(orderItemData, ORDERITEM_ITEM_PRICE_BEFORE_DISCOUNT); }
    public static double itemDiscount(HashMap<String, Object> orderItemData) { return orderItemData == null ? 0.0f : readDouble(orderItemData, ORDERITEM_ITEM_DISCOUNT); }
    public static String itemName(HashMap<String, Object> orderItemData) { return itemNameEN(orderItemData); }
    public static String itemNameEN(HashMap<String, Object> orderItemData) { return orderItemData == null ? null : readString(orderItemData, ORDERITEM_ITEM_NAME_EN); }
    public static String itemNameAR(HashMap<String, Object> orderItemData) { return orderItemData == null ? null : readString(orderItemData, ORDERITEM_ITEM_NAME_AR); }
    public static String itemDesc(HashMap<String, Object> orderItemData) { return itemDescEN(orderItemData); }
    public static String itemDescEN(HashMap<String, Object> orderItemData) { return orderItemData == null ? null : readString(orderItemData, ORDERITEM_ITEM_DESC_EN); }
    public static String itemDescAR(HashMap<String, Object> orderItemData) { return orderItemData == null ? null : readString(orderItemData, ORDERITEM_ITEM_DESC_AR); }
    public static String sizeName(HashMap<String, Object> orderItem) { return sizeNameEN(orderItem); }
    /**
     * Reads without a null guard, unlike the name and description accessors, so the orderItem map
     * goes straight to readString.
     */
    public static String sizeNameEN(HashMap<String, Object> orderItem) {
        return readString(orderItem, ORDERITEM_SIZE_NAME_EN); }
    public static String sizeNameAR(HashMap<String, Object> orderItem) {
        return readString(orderItem, ORDERITEM_SIZE_NAME_AR); }
    public static String comment(HashMap<String, Object>orderItemData) { return orderItemData == null ? null : readString(orderItemData, ORDERITEM_COMMENT); }
    /**
     * waffarha_code is spelled with a double f, while the wafarha_id key in ItemsFormater has one;
     * each constant must match its JSON key exactly.
     */
    public static String waffarhaCode(HashMap<String, Object>orderItemData) { return orderItemData == null ? null : readString(orderItemData, ORDERITEM_WAFFARHA_CODE); }
    /**
     * Returns the addons array as a list of maps via readArray, with no null guard.
     */
    public static List<HashMap<String, Object>> addonsList(HashMap<String, Object> orderItemData) { return readArray(orderItemData, ORDERITEM_ADDONS_LIST); }
}
