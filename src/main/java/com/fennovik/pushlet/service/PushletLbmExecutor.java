/*
 * Runs one LBM function call over a pooled KCXP driver and hands each result row to the subclass
 * through getRow. The function id comes from the bex config named by params' bex_codes, and
 * CommonBexHandler rewrites params before the call. The return code and message are read from the
 * first result set, and each further result set becomes rows. The pool, handler, configLoader and
 * params must be set before execute.
 */
package com.fennovik.pushlet.service;

import com.fennovik.frame.business.bex.config.BexConfigAssembler;
import com.fennovik.frame.business.bex.type.CommonBexHandler;
import com.fennovik.frame.config.ConfigLoader;
import com.fennovik.frame.util.JsonUtil;
import com.fennovik.frame.util.LogUtil;
import com.fennovik.kcbpcli.KCBPClient1;
import com.fennovik.kcbpcli.KCBPInt;
import com.fennovik.pushlet.PushletKcxpDriver;
import com.fennovik.pushlet.PushletKcxpPool;
import com.fennovik.pushlet.PushletKcxpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class PushletLbmExecutor {

	public PushletKcxpPool pushletKcxpPool;
	
	public CommonBexHandler commonBexHandler;
	
	private Map<String, String> params;
	
	public ConfigLoader configLoader;

	
	public PushletKcxpPool getPushletKcxpPool() {
		return pushletKcxpPool;
	}


	public void setPushletKcxpPool(PushletKcxpPool pushletKcxpPool) {
		this.pushletKcxpPool = pushletKcxpPool;
	}

  
	public CommonBexHandler getCommonBexHandler() {
		return commonBexHandler;
	}


	public void setCommonBexHandler(CommonBexHandler commonBexHandler) {
		this.commonBexHandler = commonBexHandler;
	}


	public Map<String, String> getParams() {
		return params;
	}


	public void setParams(Map<String, String> params) {
		this.params = params;
	}


	public ConfigLoader getConfigLoader() {
		return configLoader;
	}


	public void setConfigLoader(ConfigLoader configLoader) {
		this.configLoader = configLoader;
	}


	public void execute() {
		// 获取连接池中可用链接
		PushletKcxpDriver driver = this.pushletKcxpPool.getKcxpDriver();
		// bex_codes must name an entry in the bex config map, or bexConfigAssembler is null and
		// the next line throws.
		String bexCode = params.get("bex_codes");
		BexConfigAssembler bexConfigAssembler = (BexConfigAssembler)configLoader.getBexConfigMap().get(bexCode);
		String attr3 = bexConfigAssembler.getAttr3();
		String funcId = null;
		// A non-empty attr3 takes precedence over attr1 as the function id.
		if (attr3 != null && !"".equals(attr3)) {
			funcId = attr3;
		} else {
			funcId = bexConfigAssembler.getAttr1();
		}
		// This runs before the connection check, so params is replaced even when no call is made.
		this.params = this.commonBexHandler.prepareLBMParams(this.params, null, bexConfigAssembler);

		LogUtil.info("【PUSHLET】: 开始执行lbm请求");
		// A driver that is present but not connected is still returned to the pool; a null driver
		// is skipped silently.
		if (driver != null && driver.isConnected()) {
			driver.setParams(funcId, this.params);
			KCBPClient1 pKCBPCli = driver.getpKCBPCli();
			int handle = (int)driver.getHandle();
			int ret = pKCBPCli.KCBPCLI_SQLExecute(handle, funcId);
			if (ret == 0) {
				
				PushletKcxpResult result = new PushletKcxpResult();
				// resultType starts as list, which selects buildListResult in the loop below.
				result.setResultType("list");
				
				// A nonzero return here is only recorded as error info on the result; processing
				// continues.
				if (pKCBPCli.KCBPCLI_SQLMoreResults(handle) != 0) {
					result.setErrorInfo(pKCBPCli, handle);
				}
				
				try {
					if (pKCBPCli.KCBPCLI_SQLFetch(handle) == 0) {
						// Column 2 holds the return code and column 3 the message. A non-numeric
						// code throws NumberFormatException, which still passes through the
						// finally block.
						int returnCode = Integer.parseInt(pKCBPCli.KCBPCLI_RsGetCol(handle, 2));
						result.setReturnCode(returnCode);
						
						String returnMessage = pKCBPCli.KCBPCLI_RsGetCol(handle, 3);
						result.setReturnMessage(returnMessage);
						LogUtil.debug("【RESULT】：请求kcxp返回 code:" + returnCode + " msg:" + returnMessage);
					}
					LogUtil.info("[pushlet]:开始执行lbm查询结果");
					// Converts each further result set in full; the loop stops at the first
					// nonzero return.
					while (pKCBPCli.KCBPCLI_SQLMoreResults(handle) == 0) {
						if (result.getResultType() == "json") {
							buildJsonResult(pKCBPCli, handle, funcId, result);
						} else if (result.getResultType() == "list") {
							buildListResult(pKCBPCli, handle, funcId, result);
						}
					}
				} finally {
					// Cursor and driver are released whether reading succeeds or throws, so the
					// pooled connection goes back every time.
					pKCBPCli.KCBPCLI_RsClose(handle);
					pKCBPCli.KCBPCLI_SQLCloseCursor(handle);
					driver.releaseDriver();
				}
			} else {
				LogUtil.error("【DRIVER】:执行kcxp执行功能失败，KCBPCLI_SQLExecute方法执行失败." + 
					"ret：" + ret + 
					" funcId:" + funcId + " params:" + this.params);
				driver.releaseDriver();
			}
		} else if (driver != null) {
			driver.releaseDriver();
		}
	}
	
	/**
	 * Reads column names once per result set. Each fetched row becomes a map keyed by trimmed,
	 * upper-cased column name, is sent as JSON through addPLdata, and is counted in the returned
	 * total.
	 */
	private int buildListResult(KCBPClient1 pKCBPCli, int handle, String funcId, PushletKcxpResult result) {
		int cols = pKCBPCli.KCBPCLI_SQLNumResultCols(handle);
		result.setColumnNames(new ArrayList<String>());
		for (int i = 1; i <= cols; i++) {
			// Names use 1-based indexes, so value index i+1 below matches name i.
			result.getColumnNames().add(pKCBPCli.KCBPCLI_RsGetColName(handle, i, 300));
		}
		int rows = 0;
		result.setRecordArray(new ArrayList<Map>());
		while (pKCBPCli.KCBPCLI_SQLFetch(handle) == 0) {
			// Warns once, at exactly the 1000th row; reading continues past it.
			if (++rows == 1000) {
				LogUtil.warn("【RESULT】：返回结果集行数大于1000行，请检查功能号[" + funcId + "]参数是否合法!");
			}
			Map<String, String> record = new HashMap<String, String>();

			for (int i = 0; i < result.getColumnNames().size(); i++) {
				String colname = result.getColumnNames().get(i);
				if (colname != null && !"".equals(colname)) {
					KCBPInt rsCode = new KCBPInt();
					byte[] colvalueByte = pKCBPCli.KCBPCLI_RsGetVal(handle, i + 1, rsCode);
					String colvalue = new String(colvalueByte);
					// A read error is logged, but the value is still stored.
					if (rsCode.x != 0) {
						LogUtil.error("【RESULT】: 取kcxp结果集字段[" + colname + "]错误！返回代码 rsCode.x：" + rsCode.x + " 返回结果 colvalue:" + colvalue);
					}
					record.put(colname.trim().toUpperCase(), colvalue.trim());
				}
			}
			String resultJson = JsonUtil.map2Json(record);
			addPLdata(resultJson);
		}
		return rows;
	}
	
	/**
	 * Builds a single-quoted, JSON-like string. For example, funcId F1 and columns a, b with
	 * values x, y give {'F1':[{A:'x',B:'y'}]} for the first row.
	 */
	private int buildJsonResult(KCBPClient1 pKCBPCli, int handle, String funcId, PushletKcxpResult result) {
		StringBuffer rowSb = new StringBuffer();
		rowSb.append("{'").append(funcId).append("':[");

		int cols = pKCBPCli.KCBPCLI_SQLNumResultCols(handle);
		result.setColumnNames(new ArrayList<String>());
		for (int i = 1; i <= cols; i++) {
			result.getColumnNames().add(pKCBPCli.KCBPCLI_RsGetColName(handle, i, 300));
		}
		int rows = 0;
		while (pKCBPCli.KCBPCLI_SQLFetch(handle) == 0) {
			rowSb.append("{");
			if (++rows == 1000) {
				LogUtil.warn("【RESULT】：返回结果集行数大于1000行，请检查功能号[" + funcId + "]参数是否合法!");
			}
			for (int i = 0; i < result.getColumnNames().size(); i++) {
				String colname = result.getColumnNames().get(i);
				if (colname != null && !"".equals(colname)) {
					KCBPInt rsCode = new KCBPInt();
					byte[] colvalueByte = pKCBPCli.KCBPCLI_RsGetVal(handle, i + 1, rsCode);
					String colvalue = new String(colvalueByte);
					if (rsCode.x != 0) {
						LogUtil.error("【RESULT】: 取kcxp结果集字段[" + colname + "]错误！返回代码 rsCode.x：" + rsCode.x + " 返回结果 colvalue:" + colvalue);
					}

					// Single quotes inside values become %27 so they cannot end the quoted value
					// early.
					rowSb.append(colname.trim().toUpperCase()).append(":").append("'" + colvalue.replaceAll("'", "%27").trim() + "'");
					
					// While names match columns, i stays below cols, so a comma follows every
					// value; the trailing comma is removed after the loop.
					if (i < cols) {
						rowSb.append(",");
					}
				}
			}
			
	      if (rowSb.charAt(rowSb.length() - 1) == ',') {
	        rowSb.deleteCharAt(rowSb.length() - 1);
	      }

	        rowSb.append("}]}");

	        addPLdata(rowSb.toString());
		}
		return rows;
	}
	
	/**
	 * Wraps one serialized row under the key result and hands it to the subclass.
	 */
	private void addPLdata(String result) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("result", result);
		getRow(map);
	}
	
	/**
	 * Called once per row, on the thread that runs execute.
	 */
	public abstract void getRow(Map<String, String> map);
}
