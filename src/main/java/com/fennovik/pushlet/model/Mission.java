/*
 * Holds a client's whole mission: its ordered batches, its overall progress and an aborted flag,
 * and renders all of them as one log line.
 */
package com.fennovik.pushlet.model;

import java.util.List;

/**
 * 客户端发起的一次大任务，由按顺序串联的批任务组成
 */
public class Mission {

	private String clientId;

	private List<Batch> batchList;

	private float progress;

	private boolean aborted;

	/**
	 * 日志用的任务概况：客户端、进度、各批任务的id与进度、是否中止
	 */
	public String getInfo() {
		// For example, clientId c1 at progress 50 with batch A at 100 and B at 0 gives
		// "clientId=c1 progress=50.0 batches=[ A:100.0 B:0.0 ] aborted=false". batchList must be
		// set first, or the loop throws NullPointerException.
		StringBuilder info = new StringBuilder("clientId=" + clientId + " progress=" + progress + " batches=[");
		for (Batch batch : batchList) {
			info.append(' ').append(batch.getId()).append(':').append(batch.getProgress());
		}
		return info.append(" ] aborted=").append(aborted).toString();
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public List<Batch> getBatchList() {
		return batchList;
	}

	public void setBatchList(List<Batch> batchList) {
		this.batchList = batchList;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setAborted(boolean aborted) {
		this.aborted = aborted;
	}
}
