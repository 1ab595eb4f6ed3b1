/*
 * Stand-in for the KCBP client library and the KCBP/LBM server behind it, which can't be had: a
 * plain in-process server. Handles are process-wide, as the native client's are. A call on a
 * connected handle answers a status result set (level, code "0", message) and then one record
 * that echoes the params written for it; after DisConnectForce or Exit the handle answers 2054.
 */
package com.fennovik.kcbpcli;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each call looks its handle up in CONNECTIONS, so a handle that KCBPCLI_Init never gave out fails
 * with a NullPointerException. SQLExecute leaves the cursor at -1, so SQLMoreResults must come
 * first: the first call selects the status set, the second the echo set, and the third returns
 * 100. Row 0 holds column names, so SQLFetch must move to row 1 before RsGetCol reads values, and
 * columns count from 1.
 */
public class KCBPClient1 {

	private static final int CONNECTION_BROKEN = 2054;

	private static final int NO_MORE = 100;

	private static final AtomicInteger HANDLES = new AtomicInteger();

	private static final Map<Integer, Connection> CONNECTIONS = new ConcurrentHashMap<Integer, Connection>();

	/** One handle's state: the params written, and the result sets (names, then rows) of the last call. */
	private static class Connection {
		boolean connected;
		Map<String, String> params = new LinkedHashMap<String, String>();
		List<String[][]> resultSets = new ArrayList<String[][]>();
		int resultSet = -1;
		int row;
		int errorCode;
		String errorMsg = "";
	}

	private Connection connection(int handle) {
		return CONNECTIONS.get(handle);
	}

	private String[][] currentSet(int handle) {
		Connection connection = connection(handle);
		return connection.resultSets.get(connection.resultSet);
	}

	public int KCBPCLI_Init(KCBPInt handle) {
		handle.x = HANDLES.incrementAndGet();
		CONNECTIONS.put(handle.x, new Connection());
		return 0;
	}

	public int KCBPCLI_SetOption(int handle, int option, Object value) {
		return 0;
	}

	public int KCBPCLI_SQLConnect(int handle, String serverName, String user, String password) {
		connection(handle).connected = true;
		return 0;
	}

	public int KCBPCLI_SetCliTimeOut(int handle, int timeout) {
		return 0;
	}

	public int KCBPCLI_SetSystemParam(int handle, int param, String value) {
		return 0;
	}

	public int KCBPCLI_DisConnectForce(int handle) {
		connection(handle).connected = false;
		return 0;
	}

	public int KCBPCLI_Exit(int handle) {
		return KCBPCLI_DisConnectForce(handle);
	}

	public int KCBPCLI_BeginWrite(int handle) {
		connection(handle).params.clear();
		return 0;
	}

	public int KCBPCLI_SetValue(int handle, String name, String value) {
		connection(handle).params.put(name, value);
		return 0;
	}

	public int KCBPCLI_SetVal(int handle, String name, byte[] value, int length) {
		return KCBPCLI_SetValue(handle, name, new String(value, 0, length));
	}

	public int KCBPCLI_SQLExecute(int handle, String funcId) {
		Connection connection = connection(handle);
		connection.resultSets.clear();
		connection.resultSet = -1;
		if (!connection.connected) {
			connection.errorCode = CONNECTION_BROKEN;
			connection.errorMsg = "connection broken";
			return CONNECTION_BROKEN;
		}
		connection.errorCode = 0;
		connection.errorMsg = "";
		connection.resultSets.add(new String[][] {{"LEVEL", "CODE", "MSG"}, {"0", "0", "function " + funcId + " done"}});
		connection.resultSets.add(new String[][] {connection.params.keySet().toArray(new String[0]),
				connection.params.values().toArray(new String[0])});
		return 0;
	}

	public int KCBPCLI_SQLMoreResults(int handle) {
		Connection connection = connection(handle);
		if (connection.resultSet + 1 >= connection.resultSets.size()) {
			return NO_MORE;
		}
		connection.resultSet++;
		connection.row = 0;
		return 0;
	}

	public int KCBPCLI_SQLFetch(int handle) {
		Connection connection = connection(handle);
		if (connection.row + 1 >= currentSet(handle).length) {
			return NO_MORE;
		}
		connection.row++;
		return 0;
	}

	public int KCBPCLI_SQLNumResultCols(int handle) {
		return currentSet(handle)[0].length;
	}

	public String KCBPCLI_RsGetColName(int handle, int column, int maxLength) {
		return currentSet(handle)[0][column - 1];
	}

	public String KCBPCLI_RsGetCol(int handle, int column) {
		return currentSet(handle)[connection(handle).row][column - 1];
	}

	public byte[] KCBPCLI_RsGetVal(int handle, int column, KCBPInt code) {
		code.x = 0;
		return KCBPCLI_RsGetCol(handle, column).getBytes();
	}

	public int KCBPCLI_RsClose(int handle) {
		connection(handle).resultSets.clear();
		return 0;
	}

	public int KCBPCLI_SQLCloseCursor(int handle) {
		connection(handle).resultSet = -1;
		return 0;
	}

	public int KCBPCLI_GetErrorCode(int handle) {
		return connection(handle).errorCode;
	}

	public String KCBPCLI_GetErrorMsg(int handle) {
		return connection(handle).errorMsg;
	}
}
