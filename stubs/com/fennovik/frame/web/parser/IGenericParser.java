/*
 * Stand-in for the fennovik framework's request parser interface, which can't be had.
 */
package com.fennovik.frame.web.parser;

import com.fennovik.frame.service.model.GenericServiceRequest;

import java.util.List;
import java.util.Map;

public interface IGenericParser {

	List<GenericServiceRequest> doRequestParserList(String reqData, Map<String, String> commParams);
}
