/*
 * Stand-in for the fennovik framework's JsonUtil, which can't be had: JSON text through json-lib.
 */
package com.fennovik.frame.util;

import java.util.Map;

import net.sf.json.JSONObject;

public class JsonUtil {

	public static String map2Json(Map map) {
		return JSONObject.fromObject(map).toString();
	}

	/**
	 * Turns the single-quoted text that the KCXP results build ({'F':[{A:'x'}]}) into double-quoted
	 * JSON; double quotes inside values are escaped first.
	 */
	public static String string2Json(String text) {
		return text.replace("\"", "\\\"").replace('\'', '"');
	}
}
