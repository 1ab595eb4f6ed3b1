/*
 * Holds one batch of a mission: its id, its subtasks, the owning mission, the batch to start after
 * it and its own progress. Batches form a singly linked chain through nextBatch.
 */
package com.fennovik.pushlet.model;

import java.util.List;

/**
 * 批任务：同一batchId的子任务，完成后启动nextBatch
 */
public class Batch {

	private String id;

	private List<LbmTask> lbmTaskList;

	private Mission mission;

	/**
	 * null on the last batch of a mission.
	 */
	private Batch nextBatch;

	private float progress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<LbmTask> getLbmTaskList() {
		return lbmTaskList;
	}

	public void setLbmTaskList(List<LbmTask> lbmTaskList) {
		this.lbmTaskList = lbmTaskList;
	}

	public Mission getMission() {
		return mission;
	}

	public void setMission(Mission mission) {
		this.mission = mission;
	}

	public Batch getNextBatch() {
		return nextBatch;
	}

	public void setNextBatch(Batch nextBatch) {
		this.nextBatch = nextBatch;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}
}
