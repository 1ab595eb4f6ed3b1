/*
 * Wraps one native client handle as a pooled driver. connect creates the client and initializes a
 * handle, then applies a fixed sequence of options. It next copies the connection settings, opens
 * the SQL connection, and sets the timeout and a system parameter, releasing the handle whenever a
 * step fails. syncCall writes the map's entries as upper-cased string parameters, executes a
 * function id and builds a PushletKcxpResult. On success the driver is marked free again; on
 * failure it is disconnected, and for some codes the PushletKcxpPool is cleaned and the call
 * retried on another driver. getDriver and releaseDriver toggle the free flag and time how long
 * the driver was held.
 */
package com.fennovik.pushlet;

import com.fennovik.frame.dao.support.impl.KcxpDriver;
import com.fennovik.frame.util.LogUtil;
import com.fennovik.kcbpcli.KCBPClient1;
import com.fennovik.kcbpcli.KCBPInt;
import com.fennovik.kcbpcli.tagKCBPConnectOption;

import java.util.Iterator;
import java.util.Map;

/**
 * 创建 kcxp 连接驱动
 */
public class PushletKcxpDriver extends KcxpDriver {

	private KCBPClient1 pKCBPCli = null;
	/**
	 * Stays -1 until init succeeds; connect treats a -1 at its end as not connected.
	 */
	private int handle = -1;
	private boolean isConnected = false;
	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	/**
	 * True while the driver is not checked out; getDriver clears it and releaseDriver sets it.
	 */
	private boolean free = true;
	
	/**
	 * Checkout time in milliseconds from getDriver, used only to log how long the driver was held;
	 * reset to 0 on release.
	 */
	private long start = 0;
	
	private PushletKcxpPool kcxpPool = null;


	private String paramFommatter = "upper";

	public void setKcxpPool(PushletKcxpPool kcxpPool) {
		this.kcxpPool = kcxpPool;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public boolean connect(tagKCBPConnectOption connection, int timeout, String sysId) {
		// An already connected driver returns false, the same value as a failed connect, and its
		// existing connection is left untouched.
		if (isConnected) {
			return false;
		}
		// 创建 kcxp
		pKCBPCli = new KCBPClient1();
		// 初始化kcxp
		KCBPInt Handle = new KCBPInt();
		if (init(Handle) != 0) {
			return false;
		}
		// The native init writes the handle into the KCBPInt holder; every later client call uses
		// this value.
		handle = Handle.x;

		if (setOption(3, new Integer(0)) != 0) {
			pKCBPCli.KCBPCLI_Exit(handle);
			return false;
		}

		if (setOption(4, new Integer(0)) != 0) {
			pKCBPCli.KCBPCLI_Exit(handle);
			return false;
		}

		// 复制连接参数
		tagKCBPConnectOption tagKCBPConnectOption = new tagKCBPConnectOption();
		tagKCBPConnectOption.szServerName = connection.szServerName;
		tagKCBPConnectOption.szAddress = connection.szAddress;
		tagKCBPConnectOption.szSendQName = connection.szSendQName;
		tagKCBPConnectOption.szReceiveQName = connection.szReceiveQName;
		tagKCBPConnectOption.nPort = connection.nPort;
		tagKCBPConnectOption.nProtocal = connection.nProtocal;
		tagKCBPConnectOption.szReserved = connection.szReserved;
		if (setOption(7, tagKCBPConnectOption) != 0) {
			pKCBPCli.KCBPCLI_Exit(handle);
			return false;
		}

		if (setOption(14, new Integer(0)) != 0) {
			pKCBPCli.KCBPCLI_Exit(handle);
			return false;
		}

		if (sqlConnect(connection) != 0) {
			// A failed step exits the handle before returning; once connected, it disconnects first.
			pKCBPCli.KCBPCLI_Exit(handle);
			return false;
		}
		
		if (setTimeOut(timeout) != 0) {
			pKCBPCli.KCBPCLI_DisConnectForce(handle);
			pKCBPCli.KCBPCLI_Exit(handle);
			return false;
		}

		if(setSysParam(7,sysId) != 0){
			pKCBPCli.KCBPCLI_DisConnectForce(handle);
			pKCBPCli.KCBPCLI_Exit(handle);
			return false;
		}

		// isConnected becomes true only here; every earlier return leaves it false.
		if (handle != -1) {
			LogUtil.debug("【DRIVER】:连接kcxp客户端成功," + "szAddress:" + tagKCBPConnectOption.szAddress 
					+ " nPort:" + tagKCBPConnectOption.nPort  
					+ " szSendQName:" + tagKCBPConnectOption.szSendQName
					+ " szReceiveQName:" + tagKCBPConnectOption.szReceiveQName + "!");
			isConnected = true;
			return true;
		} else {
			isConnected = false;
			return false;

		}
	}

	/**
	 * @param Handle
	 * @return
	 */
	private int init(KCBPInt Handle) {
		// ret starts at -1 so that an UnsatisfiedLinkError from the native call is logged and
		// reported as a failed init instead of propagating.
		int ret = -1;
		try {
			ret =  pKCBPCli.KCBPCLI_Init(Handle);
			if (ret != 0) {
				LogUtil.debug("【DRIVER】:初始化kcxp连接失败,KCBPCLI_Init方法执行失败.");
			}
		}catch(UnsatisfiedLinkError e){
			LogUtil.error("【DRIVER】:初始化kcxp连接失败,KCBPCLI_Init方法执行失败." + e.getMessage());
		}


		return ret;
	}

	/**
	 * @param pos
	 * @param option
	 * @return
	 */
	private int setOption(int pos, Object option) {
		int ret = pKCBPCli.KCBPCLI_SetOption(handle, pos, option);
		if (ret != 0) {
			LogUtil.debug("【DRIVER】:设置kcxp参数失败,KCBPCLI_SetOption方法执行失败." + "pos:" + pos + " option:" + option);
		}
		return ret;
	}
	private int sqlConnect(tagKCBPConnectOption connection) {
		int ret =  pKCBPCli.KCBPCLI_SQLConnect(handle, connection.getSzServerName(), connection.getUsername(),
				connection.getPassword());
		if (ret != 0) {
			LogUtil.debug("【DRIVER】:设置kcxp连接数据库失败,KCBPCLI_SQLConnect方法执行失败." + "ret =" + ret);
		}
		return ret;
	}


	/**
	 * 设置kcxp系统参数
	 * @param pos 系统参数类型
	 * @param param 参数值
	 */

	public int setSysParam(int pos,String param){
		int ret = pKCBPCli.KCBPCLI_SetSystemParam(handle, pos, param);
		if(ret != 0 ){
			LogUtil.debug("【DRIVER】:设置kcxp系统参数失败,KCBPCLI_SetSystemParam方法执行失败." + "pos:"+pos+ " param:"+param );
		}
		return ret;
	}
	/**
	 * 设置与kcxp平面连接的超时时间
	 * @param param
	 */
	public int setTimeOut(int param){
		int ret = pKCBPCli.KCBPCLI_SetCliTimeOut(handle, param);
		if(ret != 0 ){
			LogUtil.debug("【DRIVER】:设置kcxp超时失败,KCBPCLI_SetCliTimeOut方法执行失败." + "timeout:"+param);
		}
		return ret;
	}
	
	@Override
	public PushletKcxpResult syncCall(String funcId, Map vo,int pageMode) {

		PushletKcxpResult result = null;
		// Results are always built as a list here.
		String resultType = "list";
		setParams(funcId, vo);
		// setParams has just begun a write and filled the values, and SQLExecute runs funcId with
		// them.
		int ret = pKCBPCli.KCBPCLI_SQLExecute(handle, funcId);
		if (0 == ret) {
			// The finally block frees the driver even when buildResult throws, so the exception
			// propagates but the driver returns to the free state.
			try {
				result = PushletKcxpResult.buildResult(pKCBPCli, handle, funcId, resultType, vo,pageMode);
			} finally {
				// 执行成功结束就要释放
				releaseDriver();
			}
		}
		else {
			// The error info is read from the handle before disconnDriver closes it. Afterward the
			// driver is not connected, and its free flag is left unchanged.
			result = new PushletKcxpResult();
			result.setErrorInfo(pKCBPCli, handle);
			disconnDriver();
			LogUtil.error("【DRIVER】:执行kcxp执行功能失败，KCBPCLI_SQLExecute方法执行失败.ret："+ ret + " funcId:" + funcId + " params:" + vo);
			// For 2054, 2055 and 2003 the pool is cleaned and the call is repeated on a newly
			// obtained connected driver, whose result is returned directly and may itself retry.
			// If no such driver is available, this driver's error result falls through with no
			// return code set in this branch.
			if(ret == 2054 || ret == 2055 || ret == 2003){// 清空连接池后用新连接重试
				kcxpPool.clean();
				PushletKcxpDriver kcxpDriver = kcxpPool.getKcxpDriver();
				if(kcxpDriver != null && kcxpDriver.isConnected()){
					return kcxpDriver.syncCall(funcId,vo,pageMode);
				}
			}else if(ret == 2011){
				result.setReturnCode(2011);
				result.setReturnMessage("功能号:[" + funcId + "]查询超时,查询参数：[" + vo + "]");
			}else {
				result.setReturnCode(ret);
			}
		}
		// Every result built in this call gets funcId here; a retried call sets it in its own
		// syncCall.
		result.setFuncId(funcId);
		return result;
	}

	/**
	 * @param funcId
	 *            功能号
	 * @param vo
	 *            所有参数
	 */
	public void setParams(String funcId, Map vo) {
		// 设置写入参数
		Iterator it = vo.keySet().iterator();
		// Each call starts a fresh write on the handle before adding values. Every value is sent
		// as text, and a null value becomes the string "null" through String.valueOf.
		pKCBPCli.KCBPCLI_BeginWrite(handle);
		while (it.hasNext()) {

			String paraName = (String) it.next();
			String type = "String";
			// 以字符串传给lbm

			String paraValue = String.valueOf(vo.get(paraName));
			setParam(paraName, paraValue, type);
		}
	}

	/**
	 * Names are upper-cased in both branches. For BLOB or CLOB, an empty value is sent as a
	 * 1024-byte zero buffer and any other value as its bytes in the platform default charset.
	 * Native Errors from SetVal are logged and swallowed.
	 */
	private void setParam(String name, String value, String type) {
		LogUtil.debug("【DRIVER】:设置请求参数" + " name:"+name+" value:"+value+" type:"+type);
		if ("BLOB".equals(type) || "CLOB".equals(type)) {
			{
				byte[] byteValue = "".equals(value) ? new byte[1024] : value.getBytes();
				try {
					pKCBPCli.KCBPCLI_SetVal(handle, name.toUpperCase(), byteValue, byteValue.length);
				} catch (Error e) {
					LogUtil.error("【DRIVER】:调用LBM设置参数时出错KCBPCLI_SetVal" + e.getMessage() );
				}
			}
		} else {

			pKCBPCli.KCBPCLI_SetValue(handle, name.toUpperCase(), value);
		}
	}

	public void releaseDriver() {
		// The duration is the current time minus the getDriver timestamp. If the driver is
		// released without a getDriver call, start is 0 and the logged figure is the raw epoch
		// milliseconds.
		LogUtil.debug("【DRIVER】:kcxp驱动释放，持续时间："+ (System.currentTimeMillis() - start) +"毫秒!");
		start = 0;
		setFree(true);
	}

	public void getDriver() {
		start = System.currentTimeMillis();
		setFree(false);
	}

	public void disconnDriver(){

		// Locking on the client object with the isConnected check inside means concurrent calls
		// close the handle only once, and a later call returns at once. A driver whose connect
		// never created a client throws NullPointerException here.
		synchronized (pKCBPCli){
			if(!isConnected){
				return;
			}
				// 强制断开并释放连接
				pKCBPCli.KCBPCLI_DisConnectForce(handle);
				pKCBPCli.KCBPCLI_Exit(handle);
				isConnected = false;
				LogUtil.debug("【DRIVER】:kcxp连接句柄handle:"+handle+"连接关闭.");
		}


	}

	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Returns the int handle widened to long; it is -1 before a successful init.
	 */
	public long getHandle() {
		return handle;
	}

	public KCBPClient1 getpKCBPCli() {
		return pKCBPCli;
	}

	public void setpKCBPCli(KCBPClient1 pKCBPCli) {
		this.pKCBPCli = pKCBPCli;
		
	}

}
