/*
 * Stand-in for the fennovik framework's parser for reqType "json", which can't be had: the request
 * text is a JSON array of objects, one request each, its fields the request params.
 */
package com.fennovik.frame.web.parser;

import com.fennovik.frame.service.model.GenericServiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class JsonGenericParser implements IGenericParser {

	@Override
	public List<GenericServiceRequest> doRequestParserList(String reqData, Map<String, String> commParams) {
		List<GenericServiceRequest> reqs = new ArrayList<GenericServiceRequest>();
		for (Object each : JSONArray.fromObject(reqData)) {
			JSONObject json = (JSONObject) each;
			Map<String, Object> params = new HashMap<String, Object>();
			for (Object key : json.keySet()) {
				params.put((String) key, String.valueOf(json.get(key)));
			}
			GenericServiceRequest req = new GenericServiceRequest();
			req.setRequestParams(params);
			req.setCommParams(commParams);
			reqs.add(req);
		}
		return reqs;
	}
}
