/*
 * Turns nested Java maps and collections into org.json values, recursing through toJson.
 */
package com.torvobex.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

public class JSonUtils {

	/**
	 * Maps become JSON objects and collections arrays, all the way down.
	 */
	public static JSONArray collectionToJson(Collection<?> collection) {
		JSONArray array = new JSONArray();
		for (Object value : collection)
			array.put(toJson(value));
		return array;
	}

	private static Object toJson(Object value) {
		if (value instanceof Map) {
			JSONObject object = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				try {
					// Keys become strings through String.valueOf; an entry whose put throws is
					// logged and left out.
					object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return object;
		}
		if (value instanceof Collection)
			return collectionToJson((Collection<?>) value);
		// Null turns into JSONObject.NULL; any other value is put as it is, so [1, null] becomes
		// [1,null].
		return value == null ? JSONObject.NULL : value;
	}
}
