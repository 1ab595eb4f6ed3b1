/*
 * Stand-in for the fennovik framework's GenericParserHelper, which can't be had: the parsers by
 * reqType, as the settings register them.
 */
package com.fennovik.frame.web.parser;

import java.util.Map;

public class GenericParserHelper {

	private Map<String, IGenericParser> parsers;

	public IGenericParser findGenericParser(String reqType) {
		return parsers.get(reqType);
	}

	public void setParsers(Map<String, IGenericParser> parsers) {
		this.parsers = parsers;
	}
}
