// Stand-in for Google Analytics v3 (not served here): builds the event's Map.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder b = new MapBuilder();
		b.map.put("category", category);
		b.map.put("action", action);
		b.map.put("label", label);
		// A null value becomes the string "null" here, whereas Google Analytics v3's MapBuilder
		// stores null.
		b.map.put("value", String.valueOf(value));
		return b;
	}

	public Map<String, String> build() {
		return map;
	}
}
