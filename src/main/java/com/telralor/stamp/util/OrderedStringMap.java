/*
 * A string-to-string map that remembers insertion order. Values live in a HashMap, and a parallel
 * key list records each distinct key once. This lets callers read entries by position, load scalar
 * JSON fields and sort the keys in place.
 */
package com.telralor.stamp.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import com.telralor.jiyou.chongnengbase.JsonUtil;

public class OrderedStringMap {
	public OrderedStringMap() {
	}
	
	/**
	 * Re-putting an existing key keeps its original position in keys.
	 */
	public void put(String strKey, String strValue) {
		if (!map.containsKey(strKey)) {
			keys.add(strKey);
		}
		map.put(strKey, strValue);
	}
	
	public String getOrDefault(String key, String defaultValue) {
		String value = map.get(key);
		return value != null ? value : defaultValue;
	}
	
	/**
	 * nIndex must be within 0 to size() - 1, or keys.get throws IndexOutOfBoundsException.
	 */
	public String getValueAt(int nIndex, String defaultValue) {
		String key = keys.get(nIndex);
		return key != null ? getOrDefault(key, defaultValue) : defaultValue;
	}
	
	public String getKeyAt(int nIndex) {
		return keys.get(nIndex);
	}
	
	/**
	 * Changes only keys already present and leaves their position; unknown keys are ignored.
	 */
	public void update(String key, String strValue) {
		String value = map.get(key);
		if (value != null) {
			map.put(key, strValue);
		}
	}
	
	public int size() {
		return map.size();
	}
	
	public void putAllFromJson(JSONObject obj) {
		for (Iterator<String> iterator = obj.keys(); iterator.hasNext();) {
			String key = (String) iterator.next();
			Object value = obj.opt(key);
			// Only String, Integer, Float and Double values are kept; booleans, longs, JSON nulls,
			// arrays and nested objects are skipped.
			if (value instanceof String || value instanceof Integer ||
					value instanceof Float || value instanceof Double) {
				put(key, JsonUtil.asString(value));
			}
		}
	}
	
	/**
	 * Sorts keys by natural String order, so "10" comes before "9"; the map values are untouched.
	 */
	public void sortKeys() {
		int count = keys.size();
		if (count == 0) {
			return;
		}
		String[] strings = new String[count];
		keys.toArray(strings);
		keys.clear();
		Arrays.sort(strings);
		
		for (int i = 0; i < count; ++i) {
			keys.add(strings[i]);
		}
	}
	
	protected HashMap<String, String> map = new HashMap<String, String>();
	protected ArrayList<String> keys = new ArrayList<String>();
}
