/*
 * Stand-in for the fennovik framework's GenericServiceRequest, which can't be had: one request's
 * params and its unified-auth params.
 */
package com.fennovik.frame.service.model;

import java.util.Map;

public class GenericServiceRequest {

	private Map<String, Object> requestParams;

	private Map<String, String> commParams;

	public Map<String, Object> getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(Map<String, Object> requestParams) {
		this.requestParams = requestParams;
	}

	public Map<String, String> getCommParams() {
		return commParams;
	}

	public void setCommParams(Map<String, String> commParams) {
		this.commParams = commParams;
	}
}
