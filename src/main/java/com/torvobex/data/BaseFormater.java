/*
 * Typed readers shared by all the formatters; each takes a string-keyed record and a key. A null
 * record or a missing key yields a default: an empty string, 0, 0.0, or null for lists and maps.
 */
package com.torvobex.data;

import java.util.HashMap;
import java.util.List;

public class BaseFormater
{

    /**
     * A value that is not a String throws ClassCastException at the cast.
     */
    public static String readString(HashMap<String , Object> item, String tag)
    {
        String text = "";

        if (item != null)
        {
            Object obj = item.get(tag);
            if (obj != null)
                text = (String) obj;
        }

        return text;
    }

    /**
     * Accepts Integer values or decimal strings; for example, "42" gives 42. A Long or Double
     * value falls through to 0, and non-numeric text throws NumberFormatException.
     */
    public static Integer readInteger(HashMap<String, Object> item, String tag)
    {
        Integer n = 0;

        if (item != null)
        {
            Object obj = item.get(tag);
            if (obj != null) {
                if (obj instanceof Integer)
                    n = (Integer) obj;
                else if (obj instanceof String)
                    n = Integer.parseInt((String) obj);
            }
        }

        return n;
    }

    /**
     * Widens Integer values to double and parses strings; other types, such as Long or Float, read
     * as 0.
     */
    public static double readDouble(HashMap<String, Object> item, String tag)
    {
        double n = 0;

        if (item != null)
        {
            Object obj = item.get(tag);
            if (obj instanceof  Double)
            {
                n = (Double) obj;
            }
            else if (obj instanceof Integer)
            {
                n = (Integer)obj;
            }
            else if (obj instanceof String)
            {
                n = Double.parseDouble((String)obj);
            }
        }

        return n;
    }

    /**
     * The cast is unchecked: a List value is returned unchanged with its elements not checked,
     * while a value that is not a List throws ClassCastException.
     */
    public static List<HashMap<String , Object>> readArray(HashMap<String , Object> item, String tag)
    {
        List<HashMap<String , Object>> array = null;

        if (item != null)
        {
            Object obj = item.get(tag);
            if (obj != null)
                array = (List<HashMap<String , Object>>) obj;
        }

        return array;
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> readMap(HashMap<String , Object> item, String tag)
    {
        HashMap<String , Object> map = null;

        if (item != null)
        {
            Object obj = item.get(tag);
            if (obj != null)
            {
                map = (HashMap<String , Object>) obj;
            }
        }

        return map;
    }
}
