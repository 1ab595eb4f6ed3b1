/*
 * Turns the result sets of one KCBP call into a result object, either kept for the caller or
 * pushed row by row to a Pushlet session. buildResult reads the return code and message from the
 * first result set, then for each later result set calls a list or JSON builder chosen by the
 * result type and by the "isPL" flag in voutput. The builders share the result object: each result
 * set replaces columnNames and the stored records, so the last set read is what remains. getResult
 * and genGenericResult then hand the stored records, code and message to callers.
 */
package com.fennovik.pushlet;

import com.fennovik.frame.dao.DaoResult;
import com.fennovik.frame.dao.lbm.KcxpResult;
import com.fennovik.frame.util.JsonUtil;
import com.fennovik.frame.util.LogUtil;
import com.fennovik.kcbpcli.KCBPClient1;
import com.fennovik.kcbpcli.KCBPInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import nl.justobjects.pushlet.core.Session;
import nl.justobjects.pushlet.core.SessionManager;

public class PushletKcxpResult extends KcxpResult
{ 
	
	
	
	private List<String> columnNames = null; //列名数组
	/**
	 * Stays -1 if the status row cannot be fetched, which genGenericResult reports as a failure
	 * flag of "-1".
	 */
	private int          returnCode = -1; //返回码, 0-成功, 其它-错误代码
	private String       funcId = ""; //功能号
	private String       returnMessage = ""; //返回信息
	private String       resultType=""; //结果类型
	private String       recordXml ="";//record result
	private JSONObject   recordJson = null; //json 结果
	private List<Map>    	 recordArray = new ArrayList<Map>(); //数组结果
	/**
	 * Number of rows reported to callers; in page mode 2 this is the total taken from the trailing
	 * count row, not the number of records kept.
	 */
	private int recordSize = 0;
	public int size() {
		return recordSize;
	}
	public void setRecordSize(int recordSize) {
		this.recordSize = recordSize;
	}
	
	

	/**
	 * 根据kcbp结果生成Pushlet结果
	 */
	@SuppressWarnings("deprecation")
	public static PushletKcxpResult buildResult(KCBPClient1 kcbp, int handle, String sfuncId, String sresultType, Map<String,String> voutput, int pageMode)
		{
			
			PushletKcxpResult result = new PushletKcxpResult();
			result.resultType = sresultType;


			// The first result set is the status set. If it cannot be opened, the client's error
			// code and message are stored and the method returns before any data set is read.
			if(0 != kcbp.KCBPCLI_SQLMoreResults(handle)){
				result.setErrorInfo(kcbp, handle);
				return result;
			}

			if(0 == kcbp.KCBPCLI_SQLFetch(handle))
			{
				// Column 2 of the status row holds the return code and column 3 the message; a
				// non-numeric code throws NumberFormatException.
				result.setReturnCode(Integer.parseInt(kcbp.KCBPCLI_RsGetCol(handle, 2)));
				result.setReturnMessage( kcbp.KCBPCLI_RsGetCol(handle, 3));
				LogUtil.debug("\u3010RESULT\u3011：请求kcxp返回 code:"+result.getReturnCode()+" msg:"+ result.getReturnMessage());
			}
			// Boolean.valueOf yields true only for "true" in any case, so a missing or other value
			// selects the non-push path.
			boolean flag_pl = voutput.get("isPL") == null ? false : Boolean
					.valueOf(voutput.get("isPL"));
			LogUtil.info("[pushlet]:开始执行lbm查询结果");
			if (flag_pl) {
				String pl_id = voutput.get("clientId");
				// Each remaining result set is pushed to the session named by clientId. Nothing is
				// stored in recordJson, and only an empty recordArray is left, so getResult holds
				// no rows.
				while (kcbp.KCBPCLI_SQLMoreResults(handle) == 0) {
					if ("json".equals(sresultType)) {
						PushletKcxpResult.buildJsonResult(kcbp, handle, sfuncId,
								result, pl_id);
					} else if ("list".equals(sresultType)) {
						PushletKcxpResult.buildListResult(kcbp, handle, sfuncId,
								result, pl_id);
					}
				}
			} else {
				while (kcbp.KCBPCLI_SQLMoreResults(handle) == 0) { 
					if ("json".equals(sresultType)) 
					{
						int size=PushletKcxpResult.buildJsonResult(kcbp, handle, sfuncId, result ,pageMode);
						LogUtil.debug("【RESULT】：请求kcxp返回rows记录行数:"+size+" json结果:"+result.getRecordJson());
					} 
					else if ("list".equals(sresultType)) 
					{
						int size=PushletKcxpResult.buildListResult(kcbp,handle,sfuncId,result,pageMode);
						LogUtil.debug("【RESULT】：请求kcxp返回rows记录行数:"+size+" list结果:"+result.getRecordArray());
					} 
				}
			}
			// Reached only after every result set has been read; the early error return above
			// skips these two closes.
			kcbp.KCBPCLI_RsClose(handle);
			kcbp.KCBPCLI_SQLCloseCursor(handle);
		
			return result;
		}
	
	//生成list结果
	private static int buildListResult(KCBPClient1 kcbp, int handle, String sfuncId,
			PushletKcxpResult result, int pageMode) 
	{
		//构造记录数组
		int rows=0;
		int column= kcbp.KCBPCLI_SQLNumResultCols(handle);
		
		// Column names are rebuilt for each result set because sets can have different columns.
		result.columnNames = new ArrayList<String>();
		for(int index=1;index <= column; index++)
		{
			// Column indexes are 1-based in the KCBP calls, unlike the 0-based list.
			result.columnNames.add(kcbp.KCBPCLI_RsGetColName(handle, index, 300));
		}
		
		Map<String, String> record=null;
		result.recordArray = new ArrayList<Map>();
		String colvalue;
		KCBPInt rsCode = new KCBPInt();
		while(0 == kcbp.KCBPCLI_SQLFetch(handle))
		{
			rows++;
			// Warns once, on the 1000th row, and keeps reading; there is no row limit.
			if(rows == 1000)
			{
				LogUtil.warn("【RESULT】：请检查功能号["+ sfuncId +"] 返回结果集行数大于1000行!");
			}
			record = new HashMap<String, String>();
			for(int i = 0; i < result.columnNames.size(); i++)
			{
				String colname = result.columnNames.get(i);
				// Columns without a name are not read at all, so their values never appear in the
				// record.
				if(colname == null || "".equals(colname)){
					continue;
				}
				// Reset before each read so that an error code from an earlier column is not
				// reported again.
				rsCode.x=0;
				colvalue = new String(kcbp.KCBPCLI_RsGetVal(handle, i+1, rsCode));

				if(rsCode.x!=0){
					LogUtil.error("【RESULT】: 取kcxp结果集字段["+colname+"]错误！返回代码 rsCode.x："+rsCode.x+" 返回结果 colvalue:"+colvalue);
				}

				//字段值加入当前记录
				record.put(colname.trim().toUpperCase(), colvalue);
			}
			result.recordArray.add( record );
		}

	   	// Page mode 2: the last row carries the total in its first column. Example: 11 rows
	   	// fetched, last row first column "250" gives rows 250, and 10 records are kept.
	   	if(pageMode == 2 && rows>0)
		{
	   		String name = result.columnNames.get(0).trim().toUpperCase();
	   		rows = Integer.parseInt((String) result.recordArray.get(result.recordArray.size()-1).get(name));
			result.recordArray.remove(result.recordArray.size()-1);
		}

		result.setRecordSize(rows);
	   	return rows;
	}
	//生成json结果
	private static int buildJsonResult(KCBPClient1 kcbp, int handle,
			String sfuncId, PushletKcxpResult result, int pageMode) 
	{
		// Builds a single-quoted, JSON-like string such as {'F1':[{A:'x',B:'y'}]} and then parses
		// it.
		StringBuffer rowSb =new StringBuffer("{'");
		rowSb.append(sfuncId).append("':[");
		
		int column= kcbp.KCBPCLI_SQLNumResultCols(handle);
	
		result.columnNames = new ArrayList<String>();
		for(int index=1;index <= column; index++){
			result.columnNames.add(kcbp.KCBPCLI_RsGetColName(handle, index, 300));
		}
	
		int rows=0;
		String colname,colvalue;
		KCBPInt rsCode = new KCBPInt();
		
		while(0 == kcbp.KCBPCLI_SQLFetch(handle))
		{
			rowSb.append("{");
			
			if(++rows == 1000){
				LogUtil.warn("【RESULT】：返回结果集行数大于1000行，请检查功能号[" +  sfuncId  + "]参数是否合法!"); 
			}
			
			
			for(int i = 0; i < result.columnNames.size(); i++)
			{
				colname = result.columnNames.get(i);
				if(colname == null || "".equals(colname)){
					continue;
				}
				rsCode.x=0;
				colvalue = new String(kcbp.KCBPCLI_RsGetVal(handle, i+1, rsCode));
				
				if(rsCode.x!=0){
					LogUtil.error("【RESULT】: 取kcxp结果集字段["+colname+"]错误！返回代码 rsCode.x："+rsCode.x+" 返回结果 colvalue:"+colvalue);
				}

				//字段值加入当前记录
				rowSb.append(colname.trim().toUpperCase()).append(":").append("'").append(colvalue.replaceAll("'", "%27")).append("'");
				// True for every column, since i never reaches column; the trailing comma is
				// removed below.
				if (i < column) 
				{
					rowSb.append(",");
				}
			}
			if(rowSb.charAt(rowSb.length()-1) ==',')
			{
				rowSb.deleteCharAt(rowSb.length()-1);
		
			}
			rowSb.append("},");
		}
		
		
		// Drops the comma after the last row; with no rows the buffer ends in '[' and the result
		// is an empty array.
		if(rowSb.charAt(rowSb.length()-1)==',')
		{
			rowSb.deleteCharAt(rowSb.length()-1);
	
		}

		rowSb.append("]}");

		// Single quotes in values were turned into %27 above so that they cannot end the quoted
		// value early.
		result.recordJson = JSONObject.fromObject( JsonUtil.string2Json(rowSb.toString() ));

		//最后一行为总行数
		JSONArray array = result.recordJson.getJSONArray(sfuncId);
		// In page mode 2 the last element is the count row: it gives the reported total and is
		// dropped. The return value counts fetched rows, including that row.
		result.setRecordSize(rows);
		if(pageMode == 2 && array.size()>0)
		{
			String name = result.columnNames.get(0).trim().toUpperCase();
			JSONObject object = (JSONObject) array.get(array.size()-1);
			result.setRecordSize(Integer.parseInt((String) object.get(name)));
			array.remove(array.size()-1);
		}


		return rows;
	}
	
	private void builePLresult()
	{
		
	}
	
	
	
	/**
	 * pushlet list结果
	 */
	private static int buildListResult(KCBPClient1 kcbp, int handle, String sfuncId,
			PushletKcxpResult result, String pl_id) 
	{
		// Push variant: rows go to the Pushlet session instead of recordArray, which is only reset
		// to an empty list.
		int rows=0;
		//构造记录数组
		int column= kcbp.KCBPCLI_SQLNumResultCols(handle);
		result.columnNames = new ArrayList<String>();
		for(int index=1;index <= column; index++)
		{
			result.columnNames.add(kcbp.KCBPCLI_RsGetColName(handle, index, 300));
		}
	
	
		Map<String, String> record=null;
		result.recordArray = new ArrayList<Map>();
	
	
		KCBPInt rsCode = new KCBPInt();
		while(0 == kcbp.KCBPCLI_SQLFetch(handle))
		{
			rows++;
			if(rows == 1000)
			{
				LogUtil.warn("【RESULT】：返回结果集行数大于1000行，请检查功能号[" +   sfuncId  + "]参数是否合法!"); 
			}
			record = new HashMap<String, String>();
			for(int i = 0; i < result.columnNames.size(); i++)
			{
				String colname = result.columnNames.get(i);
				if(colname == null || "".equals(colname)){
					continue;
				}
				rsCode.x=0;
				String colvalue = new String(kcbp.KCBPCLI_RsGetVal(handle, i+1, rsCode));
				
				if(rsCode.x!=0){
					LogUtil.error("【RESULT】: 取kcxp结果集字段["+colname+"]错误！返回代码 rsCode.x："+rsCode.x+" 返回结果 colvalue:"+colvalue);
				}

				//字段值加入当前记录
				record.put(colname.trim().toUpperCase(),colvalue.trim());
			}
			// One JSON message per row; an empty string from the conversion is not pushed.
			String resultJson = JsonUtil.map2Json(record);
			if(!resultJson.equals(""))
			{
				addPLdata(pl_id,resultJson);
			}
			
		}
		return rows;
	}

	/**
	 * pushlet json结果
	 */
	private static int buildJsonResult(KCBPClient1 kcbp, int handle,
			String sfuncId, PushletKcxpResult result, String id) 
	{
		// Push variant: each row is sent as its own object wrapping a one-element array, e.g.
		// {'F1':[{A:'x'}]}.
		StringBuffer rowSb = new StringBuffer("{'");
		rowSb.append(sfuncId).append("':[");
		//结果集列名
		int column = kcbp.KCBPCLI_SQLNumResultCols(handle);
		result.columnNames = new ArrayList<String>();

		for (int index = 1; index <= column; index++) 
		{
			result.columnNames.add(kcbp.KCBPCLI_RsGetColName(handle, index, 300));
		}
		int rows=0;
		KCBPInt rsCode = new KCBPInt();
		while (0 == kcbp.KCBPCLI_SQLFetch(handle)) 
		{
			rowSb.append("{");
			if (++rows == 1000) 
			{
				LogUtil.warn("【RESULT】：返回结果集行数大于1000行，请检查功能号["
						+  sfuncId  + "]参数是否合法!"); 
			}
			for (int i = 0; i < result.columnNames.size(); i++) 
			{
				String colname = result.columnNames.get(i);
				if (colname == null || "".equals(colname)) 
				{
					continue;
				}
				rsCode.x = 0;
				String colvalue = new String(kcbp.KCBPCLI_RsGetVal(handle,
						i + 1, rsCode));

				if (rsCode.x != 0) {
					LogUtil.error("【RESULT】: 取kcxp结果集字段[" + colname
							+ "]错误！返回代码 rsCode.x：" + rsCode.x + " 返回结果 colvalue:"
							+ colvalue);
				}
				// 字段值加入当前记录
				rowSb.append(colname.trim().toUpperCase()).append(":").append(
						"'").append(colvalue.replaceAll("'", "%27").trim())
						.append("'");
				if (i < column) {
					rowSb.append(",");
				}
			}
			if (rowSb.charAt(rowSb.length() - 1) == ',') 
			{
				rowSb.deleteCharAt(rowSb.length() - 1);
			}
			// Closes the single-row array and object here, since the buffer is reset after each
			// push.
			rowSb.append("}]}");
			
			if(!rowSb.toString().equals(""))
			{
				 addPLdata(id,rowSb.toString());
			}
			
			// 每行单独推送
			rowSb.setLength(0);
			// The prefix is rebuilt so the next row starts a new message.
			rowSb.append("{'").append(sfuncId).append("':[");
		}
		return rows;
	}
	
	private static void addPLdata(String id,String result)
	{
		 // If no session exists for the id, the row is dropped without a log entry.
		 Session plSession = SessionManager.getInstance().getSession(id);
		 if (plSession != null)
		 {
			 (plSession.getData()).add(result);
			 LogUtil.info("[pushlet结果装配:]"+result);
		 }
	}
	
	

	public void setErrorInfo(KCBPClient1 kcbp, int handle) 
	{
		// Used when the status result set cannot be opened; the code and message come from the
		// client, not from a row.
		this.returnCode = kcbp.KCBPCLI_GetErrorCode(handle);
		this.returnMessage = kcbp.KCBPCLI_GetErrorMsg(handle);
	}
	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

	public Map  getResult(){
		// Type "json" returns the parsed object, "xml" the stored string, and any other type,
		// including "list", returns the record list.
		Map result = new HashMap();
		result.put("resultType",this.resultType);
		if("json".equals(this.resultType)){
			result.put("records",this.recordJson);
		}else if("xml".equals(this.resultType)){
			result.put("records",this.recordXml);
		}else{
			result.put("records",this.recordArray);
		}
		return result;
	}

	public List  getRecordArray() {
		return recordArray;
	}

	public void setRecordArray(List<Map>  recordArray) {
		this.recordArray = recordArray;
	}

	public JSON getRecordJson() {
		return recordJson;
	}

	public void setRecordJson(JSONObject recordJson) {
		this.recordJson = recordJson;
	}

	public String getRecordXml() {
		return recordXml;
	}

	public void setRecordXml(String recordXml) {
		this.recordXml = recordXml;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}

	//生成统一返回值类
	public DaoResult genGenericResult()
	{
		DaoResult daoResult = new DaoResult(); 
		// Only return code 0 gives flag "0"; any other code, including the initial -1, is passed
		// on as its decimal string.
		String  flag = isSucceeded()?"0":Integer.valueOf(returnCode).toString();
		daoResult.setFlag(flag);
		if(null!=recordArray && recordArray.size()>-1){ 
			daoResult.setDataList(recordArray);
		}
		daoResult.setPrompt(returnMessage);
		// Rows come from recordSize, so in page mode 2 this is the server-reported total rather
		// than the list length.
		daoResult.setRows(recordSize);
		return daoResult;
	}

	private boolean isSucceeded(){
		if(returnCode==0){
			return true;
		}else{
			return false;
		}
	}

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	public int getRecordSize() {
		return recordSize;
	}

	public void setColumnNames(List<String> columnNames) {
		this.columnNames = columnNames;
	}
	
	
	
	
	
	
	
	
}
