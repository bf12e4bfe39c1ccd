package com.valmerix.retrofit2;

import java.util.LinkedHashMap;
import java.util.Map;

/** The form fields of one API call, in the order they were added. */
public class CommonParams {

	private final Map<String, String> map;

	private CommonParams(Map<String, String> map) {
		this.map = map;
	}

	public Map<String, String> getMap() {
		return map;
	}

	/** The fields as "{key=value, ...}", for logs. */
	@Override
	public String toString() {
		return map.toString();
	}

	public static class Builder {
		private final Map<String, String> map = new LinkedHashMap<>();

		/** Adds a field; numbers and booleans are sent as their text, null as "". */
		public Builder add(String key, Object value) {
			map.put(key, value == null ? "" : String.valueOf(value));
			return this;
		}

		public CommonParams build() {
			return new CommonParams(new LinkedHashMap<>(map));
		}
	}
}
