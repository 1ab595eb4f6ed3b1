/*
 * Stand-in for the fennovik framework's LBM service, which can't be had: calls the request's bex
 * code on a pooled KCXP driver and, for a pushlet request, queues the outcome for the client in
 * SessionDataCenter. The type argument is not used by this service.
 */
package com.fennovik.frame.service;

import com.fennovik.frame.business.bex.config.BexConfigAssembler;
import com.fennovik.frame.business.bex.type.CommonBexHandler;
import com.fennovik.frame.config.ConfigLoader;
import com.fennovik.frame.dao.DaoResult;
import com.fennovik.frame.dao.support.IDriver;
import com.fennovik.frame.dao.support.impl.KcxpPool;
import com.fennovik.frame.pushlet.SessionData;
import com.fennovik.frame.pushlet.SessionDataCenter;
import com.fennovik.frame.service.model.GenericServiceRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LbmService implements IService {

	private ConfigLoader configLoader;

	private CommonBexHandler commonBexHandler;

	private KcxpPool kcxpPool;

	@Override
	public DaoResult doService(GenericServiceRequest request, int type) {
		Map<String, Object> params = request.getRequestParams();
		BexConfigAssembler assembler = configLoader.getBexConfigMap().get(params.get("bex_codes"));
		String funcId = null;
		DaoResult result = new DaoResult();
		result.setFlag("-1");
		if (assembler == null) {
			result.setPrompt("unknown bex code: " + params.get("bex_codes"));
		} else {
			String attr3 = assembler.getAttr3();
			funcId = attr3 != null && !attr3.isEmpty() ? attr3 : assembler.getAttr1();
			Map lbmParams = commonBexHandler.prepareLBMParams(params, null, assembler);
			IDriver driver = kcxpPool.getDriver();
			if (driver == null) {
				result.setPrompt("no KCXP connection for function " + funcId);
			} else {
				result = driver.syncCall(funcId, lbmParams, assembler.getPageMode()).genGenericResult();
			}
		}
		if ("true".equals(params.get("isPushletRequest"))) {
			queueMessage(params, funcId, result);
		}
		return result;
	}

	/**
	 * One message for the client: the last record's fields, the ids of the request and msgType
	 * "error" (with the prompt) or "progress".
	 */
	private void queueMessage(Map<String, Object> params, String funcId, DaoResult result) {
		Map<String, String> message = new HashMap<String, String>();
		List records = result.getDataList();
		if (records != null && !records.isEmpty()) {
			message.putAll((Map<String, String>) records.get(records.size() - 1));
		}
		String clientId = (String) params.get("clientId");
		message.put("clientId", clientId);
		message.put("batchId", (String) params.get("batchId"));
		message.put("rowId", (String) params.get("rowId"));
		message.put("funcId", funcId);
		if ("0".equals(result.getFlag())) {
			message.put("msgType", "progress");
		} else {
			message.put("msgType", "error");
			message.put("prompt", result.getPrompt());
		}
		SessionDataCenter.getInstance().getSessionData().computeIfAbsent(clientId, id -> new SessionData()).getData().add(message);
	}

	public void setConfigLoader(ConfigLoader configLoader) {
		this.configLoader = configLoader;
	}

	public void setCommonBexHandler(CommonBexHandler commonBexHandler) {
		this.commonBexHandler = commonBexHandler;
	}

	public void setKcxpPool(KcxpPool kcxpPool) {
		this.kcxpPool = kcxpPool;
	}
}
