/*
 * Static accessors that read one order's fields from a parsed JSON map, each pairing a key
 * constant with an inherited BaseFormater reader. A null map gets fixed fallbacks: -1 for id, 0.0
 * for money amounts, 0 for deliveryDuration and canDeliver, and null for the guarded strings and
 * restID. The status accessors and orderItems skip that guard and pass the map straight to the
 * readers. status and restName forward to their English variants, and orderItems yields the nested
 * line items as a list of maps.
 */
package com.torvobex.data;

import java.util.HashMap;
import java.util.List;

/**
 *   Handles formatting and parsing of a single order
 */
public class OrderFormater extends BaseFormater {
    public static final String ORDER_ID = "id";
    public static final String ORDER_PLACEMENT_TIME = "placement_time";
    public static final String ORDER_COMMENT = "comments";
    public static final String ORDER_STATUS_ID = "status";
    public static final String ORDER_STATUS_EN = "status_en";
    public static final String ORDER_STATUS_AR = "status_ar";
    public static final String ORDER_ORDER_ITEMS = "orderItems";

    public static final String ORDER_ORDER_NUMBER = "order_number";
    public static final String ORDER_SUBTOTAL = "subtotal";
    public static final String ORDER_SALES_TAX = "sales_tax";
    public static final String ORDER_DISCOUNT = "discount";
    public static final String ORDER_DELIVERY_CHARGE  = "delivery_charge";
    public static final String ORDER_DELIVERY_DURATION  = "delivery_duration";
    public static final String ORDER_CAN_DELIVER = "can_deliver";
    public static final String ORDER_GRAND_TOTAL = "grand_total";
    public static final String ORDER_REST_ID = "rest_id";
    public static final String ORDER_REST_NAME_EN = "rest_name_en";
    public static final String ORDER_REST_NAME_AR = "rest_name_ar";
    public static final String ORDER_REST_LOGO = "rest_logo";


    /**
     * Starts at -1 as the fallback for a null map; for any other map the reader's value is
     * returned unchanged.
     */
    public static int id(HashMap<String, Object> orderData) {
        int id = -1;
        if(orderData != null) {
            id = readInteger(orderData, ORDER_ID);
        }

        return id;
    }
    public static String orderNumber(HashMap<String, Object> orderData) {
        return orderData == null ? null : readString(orderData, ORDER_ORDER_NUMBER);

    }
    /**
     * Money fields fall back to 0.0 on a null map, so adding salesTax, discount, deliveryCharge
     * and subTotal for a missing order gives 0.0 rather than failing.
     */
    public static double salesTax(HashMap<String, Object> orderData) {
        return orderData == null ? 0.0 : readDouble(orderData, ORDER_SALES_TAX);
    }
    public static double discount(HashMap<String, Object> orderData) {
        return orderData == null ? 0.0 : readDouble(orderData, ORDER_DISCOUNT);
    }
    public static double deliveryCharge(HashMap<String, Object> orderData) {
        return orderData == null ? 0.0 : readDouble(orderData, ORDER_DELIVERY_CHARGE);
    }
    /**
     * Returns a boxed Integer, but a null map yields 0 rather than null; canDeliver follows the
     * same rule, while restID yields null.
     */
    public static Integer deliveryDuration(HashMap<String, Object> orderData) {
        return orderData == null ? Integer.valueOf(0) : readInteger(orderData, ORDER_DELIVERY_DURATION);
    }
    public static Integer canDeliver(HashMap<String, Object> orderData) {
        return orderData == null ? Integer.valueOf(0) : readInteger(orderData, ORDER_CAN_DELIVER);
    }
    public static Integer restID(HashMap<String, Object> orderData) {
        return orderData == null ? null : readInteger(orderData, ORDER_REST_ID);
    }
    public static String restLogo(HashMap<String, Object> orderData) {
        return orderData == null ? null : readString(orderData, ORDER_REST_LOGO);
    }
    /**
     * English by default: forwards to restNameEN.
     */
    public static String restName(HashMap<String, Object> orderData) {
        return restNameEN(orderData);
    }
    public static String restNameEN(HashMap<String, Object> orderData) {
        return orderData == null ? null : readString(orderData, ORDER_REST_NAME_EN);
    }
    public static String restNameAR(HashMap<String, Object> orderData) {
        return orderData == null ? null : readString(orderData, ORDER_REST_NAME_AR);
    }
    /**
     * The grand total is returned as read; nothing here recomputes it from subtotal, tax, discount
     * and delivery charge.
     */
    public static double grandTotal(HashMap<String, Object> orderData) {
        return orderData == null ? 0.0 : readDouble(orderData, ORDER_GRAND_TOTAL);
    }
    public static double subTotal(HashMap<String, Object> orderData) {
        return orderData == null ? 0.0 : readDouble(orderData, ORDER_SUBTOTAL);
    }

    public static String placementTime(HashMap<String, Object> orderData) {
        return orderData == null ? null : readString(orderData, ORDER_PLACEMENT_TIME);
    }
    public static String comment(HashMap<String, Object> orderData) {
        return orderData == null ? null : readString(orderData, ORDER_COMMENT);
    }
    public static String status(HashMap<String, Object> orderData) {
        return statusEN(orderData);
    }
    /**
     * No null guard here, unlike the other string accessors in this class; statusAR and statusID
     * read the same way.
     */
    public static String statusEN(HashMap<String, Object> orderData) {
        return readString(orderData, ORDER_STATUS_EN);
    }
    public static String statusAR(HashMap<String, Object> orderData) {
        return readString(orderData, ORDER_STATUS_AR);
    }
    public static Integer statusID(HashMap<String, Object> orderData) {
        return readInteger(orderData, ORDER_STATUS_ID);
    }
    /**
     * Returns the orderItems array as a list of maps through readArray, again without a null
     * guard.
     */
    public static List<HashMap<String, Object>> orderItems(HashMap<String, Object> orderData) {
        return readArray(orderData, ORDER_ORDER_ITEMS);
    }

}
