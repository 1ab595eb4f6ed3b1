/*
 * Carries one lbm request inside a batch: the client and row it belongs to, its request params and
 * unified-auth params, and the progress last computed for it.
 */
package com.fennovik.pushlet.model;

import java.util.Map;

/**
 * Lbm子任务：一条lbm请求及其进度
 */
public class LbmTask {

	/**
	 * Back-reference to the owning batch, whose lbmTaskList in turn lists this task.
	 */
	private Batch batch;

	private String clientId;

	private String rowId;

	/* 请求参数 */
	private Map<String, Object> params;

	/* 统一认证参数 */
	private Map<String, String> commParams;

	/**
	 * Percent done; it stays 0 until an update sets it, and a batch treats 100 as finished.
	 */
	private float progress;

	public Batch getBatch() {
		return batch;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public Map<String, String> getCommParams() {
		return commParams;
	}

	public void setCommParams(Map<String, String> commParams) {
		this.commParams = commParams;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}
}
