/*
 * Stand-in for the fennovik framework's ConfigLoader, which can't be had: the bex codes as the
 * settings give them.
 */
package com.fennovik.frame.config;

import com.fennovik.frame.business.bex.config.BexConfigAssembler;

import java.util.Map;

public class ConfigLoader {

	private Map<String, BexConfigAssembler> bexConfigMap;

	public Map<String, BexConfigAssembler> getBexConfigMap() {
		return bexConfigMap;
	}

	public void setBexConfigMap(Map<String, BexConfigAssembler> bexConfigMap) {
		this.bexConfigMap = bexConfigMap;
	}
}
