/*
 * Static accessors that read one restaurant's fields from a parsed JSON map, plus workingFromTo,
 * which turns the stored opening hours into display text. The plain accessors pair a key constant
 * with an inherited reader and fall back to null, 0 or 0.0 on a null map. id and closed each try a
 * second key when the first does not settle the answer. workingFromTo reads the from and to
 * strings through openFrom and openTo, converts them to 12-hour text, and takes the all-day label
 * from the app's resources via MainApp.
 */
package com.torvobex.data;

import com.torvobex.MainApp;
import com.torvobex.R;

import java.util.HashMap;

/**
 * Handles parsing and formatting of a single restaurant.
 */
public class RestaurantsFormater extends BaseFormater {
    public static final String REST_ID         = "rest_id";
    public static final String REST_ENG_NAME   = "name_en";
    public static final String REST_ARA_NAME   = "name_ar";
    public static final String REST_OPEN_FROM  = "working_hours_from";
    public static final String REST_OPEN_TO    = "working_hours_to";
    public static final String REST_OPEN_STATUS = "status";
    public static final String REST_LOGO       = "logo";
    public static final String REST_OPENING_MIN   = "opening_min";
    public static final String REST_MINIMUM_CHARGE   = "minimum_charge";
    public static final String REST_DELIVERY_CHARGE  = "delivery_charge";
    public static final String REST_SALES_TAX    = "sales_tax";
    public static final String REST_DELIVERY_DURATION  = "delivery_duration";
    public static final String REST_CLOSED             = "closed";
    public static final String REST_ISCLOSED           = "is_closed"; // 'closed' and 'is_closed' are both used
    public static final String REST_LIKES              = "likes";
    public static final String REST_DISLIKES           = "dislikes";
    public static final String REST_CAN_PAY_ONLINE     = "can_pay_online";

    /**
     * A rest_id value of 0 is treated as absent, and the plain id key is read instead; a null map
     * yields -1.
     */
    public static int id(HashMap<String, Object> restaurantData) {
        int id = -1;
        if(restaurantData != null) {
            id = readInteger(restaurantData, REST_ID);
            if (id == 0) {
                id = readInteger(restaurantData, "id");
            }
        }
        return id;
    }
    public static String name(HashMap<String, Object> restaurantData) {
        return nameEN(restaurantData);
    }
    public static String nameEN(HashMap<String, Object> restaurantData) {
        return restaurantData == null ? null : readString(restaurantData, REST_ENG_NAME);
    }
    public static String nameAR(HashMap<String, Object> restaurantData) {
        return restaurantData == null ? null : readString(restaurantData, REST_ARA_NAME);
    }
    public static String openFrom(HashMap<String, Object> restaurantData) {
        return restaurantData == null ? null : readString(restaurantData, REST_OPEN_FROM);
    }
    public static String openTo(HashMap<String, Object> restaurantData) {
        return restaurantData == null ? null : readString(restaurantData, REST_OPEN_TO);
    }
    public static String logo(HashMap<String, Object> restaurantData) {
        return restaurantData == null ? null : readString(restaurantData, REST_LOGO);
    }
    public static String openingMin(HashMap<String, Object> restaurantData) {
        return restaurantData == null ? null : readString(restaurantData, REST_OPENING_MIN);
    }
    public static double minimumCharge(HashMap<String, Object> restaurantData) {
        return restaurantData == null ? 0.0 : readDouble(restaurantData, REST_MINIMUM_CHARGE);
    }
    public static double deliveryCharge(HashMap<String, Object> restaurantData) {
        return restaurantData == null ? 0.0 : readDouble(restaurantData, REST_DELIVERY_CHARGE);
    }
    public static double salesTax(HashMap<String, Object> restaurantData) {
        return restaurantData == null ? 0.0 : readDouble(restaurantData, REST_SALES_TAX);
    }
    public static int deliveryDuration(HashMap<String, Object> restaurantData) {
        return restaurantData == null ? 0 : readInteger(restaurantData, REST_DELIVERY_DURATION);
    }
    /**
     * Key presence, not value, decides the branch: a map that holds closed at all, even with a
     * null value, never falls back to is_closed.
     */
    public static int closed(HashMap<String, Object> restaurantData) {
        int iClosed = 0;
        if(restaurantData != null) {
            // 'closed' and 'is_closed' are both used
            if(restaurantData.containsKey(REST_CLOSED))
                iClosed = readInteger(restaurantData, REST_CLOSED);
            else
                iClosed = readInteger(restaurantData, REST_ISCLOSED);
        }

        return iClosed;
    }

    public static int likes(HashMap<String, Object> restaurantData) {
        return restaurantData == null ? 0 : readInteger(restaurantData, REST_LIKES);
    }

    public static int dislikes(HashMap<String, Object> restaurantData) {
        return restaurantData == null ? 0 : readInteger(restaurantData, REST_DISLIKES);
    }

    public static int payOnline(HashMap<String, Object> restaurantData) {
        return restaurantData == null ? 0 : readInteger(restaurantData, REST_CAN_PAY_ONLINE);
    }

    /**
     * Times are read as hhmm numbers: 0930 and 2315 give from 930 and to 2315, then 9:30 AM and
     * 11:15 PM, so the result is 9:30 AM - 11:15 PM. A null map gives the empty string.
     */
    public static String workingFromTo(HashMap<String, Object> restaurantData) {
        String sFromTo = "";
        if(restaurantData != null) {
            int from = 0, to = 0;
            int bPM_from = 0, bPM_to = 0;
            String sFrom = RestaurantsFormater.openFrom(restaurantData);
            String sTo = RestaurantsFormater.openTo(restaurantData);
            // The literal 0000 is skipped so the value stays 0; any other text goes through
            // Integer.parseInt, which throws NumberFormatException on non-numeric input.
            if(sFrom.compareTo("0000") != 0)
                from = Integer.parseInt(sFrom);

            if(sTo.compareTo("0000") != 0)
                to = Integer.parseInt(sTo);

            // When both ends are 0, whether from 0000 or from a numeric zero such as 0, the
            // restOpen24String resource text is returned instead of a range.
            if (from == 0 && to == 0)
                return MainApp.appContext().getResources().getString(R.string.restOpen24String);

            int fMinutes = 0;
            int tMinutes = 0;
            int fHour = 0;
            int tHour = 0;

            // Splits hhmm: 1845 gives 45 minutes and hour 18; a value of 0 or below leaves both at
            // 0.
            if (from > 0) {
                fMinutes = from % 100;
                fHour = from / 100;
            }
            if (to > 0) {
                tMinutes = to % 100;
                tHour = to / 100;
            }

            // Hours 13 to 23 drop by 12 and are marked PM, and 12 itself is also PM; 18 becomes 6
            // PM, while 12 stays 12 PM.
            if (fHour > 12) {
                fHour -= 12;
                bPM_from = 1;
            }

            if (tHour > 12) {
                tHour -= 12;
                bPM_to = 1;
            }


            if (fHour == 12) {
                bPM_from = 1;
            }

            if (tHour == 12) {
                bPM_to = 1;
            }

            // Hour 0 is shown as 12 with the PM flag still clear, so 0030 reads 12:30 AM.
            if (fHour == 0) {
                fHour = 12;
            }

            if (tHour == 0) {
                tHour = 12;
            }

            sFromTo = Integer.toString(fHour);

            // Minutes are appended only when nonzero and are padded to two digits, so 0905 gives
            // 9:05 and 0900 gives a plain 9.
            if (fMinutes > 0)
                sFromTo += ":" + String.format("%02d", (fMinutes));


            if (bPM_from > 0)
                sFromTo += " PM";
            else
                sFromTo += " AM";

            sFromTo += " - ";

            sFromTo += Integer.toString(tHour);

            if (tMinutes > 0)
                sFromTo += ":" + String.format("%02d", (tMinutes));

            if (bPM_to > 0)
                sFromTo += " PM";
            else
                sFromTo += " AM";

        }
        return sFromTo;
    }
}
