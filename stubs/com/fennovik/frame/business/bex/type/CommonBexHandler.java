/*
 * Stand-in for the fennovik framework's CommonBexHandler, which can't be had: LBM params are the
 * request's non-null params as text, without the bex_codes routing key.
 */
package com.fennovik.frame.business.bex.type;

import com.fennovik.frame.business.bex.config.BexConfigAssembler;

import java.util.HashMap;
import java.util.Map;

public class CommonBexHandler {

	public Map prepareLBMParams(Map params, Map commParams, BexConfigAssembler assembler) {
		Map<String, String> lbmParams = new HashMap<String, String>();
		for (Object key : params.keySet()) {
			if (params.get(key) != null && !"bex_codes".equals(key)) {
				lbmParams.put((String) key, String.valueOf(params.get(key)));
			}
		}
		return lbmParams;
	}
}
