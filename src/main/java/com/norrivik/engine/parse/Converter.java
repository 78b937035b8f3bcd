/*
 * Turns Parse values into org.json values. convertObject recurses through lists and maps, building
 * JSONArray and JSONObject values, formats dates as strings and passes all other values through
 * unchanged; convertPFObject applies it to every key of a ParseObject.
 */
package com.norrivik.engine.parse;

import android.util.Log;

import com.parse.ParseObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Converter {
	private static final String CLASS_TAG = "[ParseConverter]";

	/**
	 * Copies each key of the ParseObject into one JSON object; a key whose put throws is left out,
	 * and getObjects adds objectId itself.
	 */
	public static JSONObject convertPFObject(ParseObject object)
	{
		JSONObject result = new JSONObject();
		Set<String> keys = object.keySet();
		for (String key : keys) {
			Object valueObject = object.get(key);
			Object targetObject = convertObject(valueObject);
			try {
				result.put(key, targetObject);
			} catch (Exception e) {}
		}
		return result;
	}

	public static Object convertObject(Object object) {
		Object targetObject = null;
		// Nested values go through this same method, so a list of maps becomes a JSONArray of
		// JSONObjects.
		if (object instanceof List<?>) {
			try {
				@SuppressWarnings("unchecked")
				List<? extends Object> valueList = (List<? extends Object>)
						object;
				JSONArray convertedArray = new JSONArray();
				for (Object listValue : valueList) {
					Object listObject = convertObject(listValue);
					try {
						convertedArray.put(listObject);
					} catch (Exception e) {}
				}
				targetObject = convertedArray;
			} catch (Exception e) {
				Log.e(CLASS_TAG, "Exception during list convertion");
			}
		} else if (object instanceof Map<?, ?>) {
			try {
				JSONObject jsonObj = new JSONObject();
				Map<?, ?> map = (Map<?, ?>) object;
				for (Map.Entry<?, ?> entry : map.entrySet()) {
					// Only string keys are converted
					Object keyObject = entry.getKey();
					Object valueObject = entry.getValue();
					// Entries with non-String keys are dropped: the map {1:"a", "b":2} becomes
					// {"b":2}.
					if (keyObject instanceof String) {
						Object convertedObject = convertObject(valueObject);
						try {
							jsonObj.put((String)keyObject, convertedObject);
						} catch (Exception e) {}
					}
				}
				targetObject = jsonObj;
			} catch (Exception e) {
				Log.e(CLASS_TAG, "Exception during map convertion");
			}
		} else if (object instanceof Date) {
			try {
				Date date = (Date)object;
				// Formats in the default time zone and locale as day.month.year followed by
				// 24-hour time, so the receiver gets a string rather than a date.
				SimpleDateFormat dateFormat = new
						SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				targetObject = dateFormat.format(date);
			} catch (Exception e) {
				Log.e(CLASS_TAG, "Exception during date convertion");
			}
		} else {
			// Every other value, null included, is returned as it is.
			targetObject = object;
		}
		return targetObject;
	}
}
