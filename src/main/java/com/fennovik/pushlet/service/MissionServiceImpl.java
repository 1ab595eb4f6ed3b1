/*
 * Coordinates a mission. start registers it with MissionManager, marks it active in
 * MissionStateManager and submits its first batch. Each progress message then goes through
 * updateMission, which finds the batch by batchId and the task by rowId. It updates the task,
 * recomputes the batch and mission averages, and writes all three figures back into the message.
 */
package com.fennovik.pushlet.service;

import com.fennovik.frame.util.LogUtil;
import com.fennovik.pushlet.MissionManager;
import com.fennovik.pushlet.MissionStateManager;
import com.fennovik.pushlet.PushletThreadPool;
import com.fennovik.pushlet.model.Batch;
import com.fennovik.pushlet.model.LbmTask;
import com.fennovik.pushlet.model.Mission;

import java.util.Map;

/**
 * 任务服务
 * 
 */
public class MissionServiceImpl implements MissionService {
	
	private LbmTaskService lbmTaskService;
	private BatchService batchService;
	private PushletThreadPool pushletThreadPool;
	
	/**
	 * 更新任务信息
	 * @param progressMapFromService 响应消息,依次更新子任务、批任务及任务进度
	 * @return
	 */
	public Map<String, String> updateMission(Mission mission, Map<String, String> progressMapFromService) {
		// Error messages are returned unchanged, without progress keys; every message must carry
		// msgType.
		if(progressMapFromService.get("msgType").equals("error")){
			return progressMapFromService;
		}
		
		//结果方的lbmTask定位
		String batchId = progressMapFromService.get("batchId");
		String rowId = progressMapFromService.get("rowId");
		// batchId and rowId must name an existing batch and row; the lookups return null when
		// nothing matches.
		Batch batch = getBatch(mission, batchId);
		LbmTask lbmTask = getLbmTask(batch, rowId);
		
		// Order matters: the batch average reads the task's new progress, and the mission average
		// reads the new batch progress.
		lbmTaskService.updateLbmTask(lbmTask, progressMapFromService);
		batchService.updateProgress(batch);
		updateMission(mission);

		//刷新进度存在,progressMapToPush
		progressMapFromService.put("progress", String.valueOf(lbmTask.getProgress()));
		progressMapFromService.put("batchProgress", String.valueOf(batch.getProgress()));
		progressMapFromService.put("missionProgress", String.valueOf(mission.getProgress()));
		return progressMapFromService;
	}

	
	/**
	 * Scans the whole list and keeps the last match, so with duplicate ids the later batch wins.
	 */
	private Batch getBatch(Mission mission, String batchId) {
		Batch batch = null;
		for(Batch eachbatch : mission.getBatchList()){
			if(eachbatch.getId().equals(batchId)){
				batch = eachbatch;
			}
		}
		return batch;
	}


	/**
	 * Same last-match rule as getBatch, applied to rowId within one batch.
	 */
	private LbmTask getLbmTask(Batch batch, String rowId) {
		LbmTask lbmTask = null;
		for (LbmTask eachTask : batch.getLbmTaskList()){
			if(eachTask.getRowId().equals(rowId)){
				lbmTask = eachTask;
			}
		}
		return lbmTask;
	}

	/**
	 * 更新当前任务进度
	 * 若执行完毕，会销毁当前任务线程池
	 * @param mission
	 */
	public void updateMission(Mission mission) {
		float progress;
		// Example: batches at 100 and 50 give (100+50)/2 = 75. An empty list gives 0f/0, which is
		// NaN.
		int batchCount = mission.getBatchList().size();
		float sum = 0;
		for (Batch batch : mission.getBatchList()){
			sum += batch.getProgress();
		}
		//取平均值刷新总进度
		progress = sum/batchCount;
		mission.setProgress(progress);
		
		//销毁线程池
		if(mission.getProgress() == 100f){
			destroy(mission);
		}
	}
	
	/**
	 * 中止当前任务
	 * 销毁线程池
	 * @param mission
	 */
	public void abortMission(Mission mission) {
		LogUtil.info("[pushlet]:中止任务.");
		// Only sets the aborted flag and shuts the pool; the MissionStateManager entry stays in
		// place.
		mission.setAborted(true);
		destroy(mission);
	}

	/**
	 * 当前任务结束，销毁线程池
	 * @param mission
	 */
	public void destroy(Mission mission) {
		this.pushletThreadPool.destroy();
		LogUtil.info("[pushlet]:执行结果："+mission.getInfo());
	}

	/**
	 * 启动作业链
	 * 执行第一个批任务
	 */
	private void executeFirstBatch(Mission mission) {
		// Only the first batch is submitted here; BatchServiceImpl submits each next batch once
		// its predecessor reaches 100. An empty batch list throws here.
		batchService.executeBatch(mission.getBatchList().get(0));
	}

	public LbmTaskService getLbmTaskService() {
		return lbmTaskService;
	}

	public void setLbmTaskService(LbmTaskService lbmTaskService) {
		this.lbmTaskService = lbmTaskService;
	}

	@Override
	public void start(Mission mission) {
		// 开始启动批任务
		MissionManager.getInstance().addMission(mission.getClientId(), mission);
		// BatchServiceImpl checks this true flag before destroying the pool after the last batch,
		// and removes the entry at that point.
		MissionStateManager.getInstance().getMissionStates().put(mission.getClientId(), true);
		executeFirstBatch(mission);
	}

	public BatchService getBatchService() {
		return batchService;
	}

	public void setBatchService(BatchService batchService) {
		this.batchService = batchService;
	}

	public PushletThreadPool getPushletThreadPool() {
		return pushletThreadPool;
	}

	public void setPushletThreadPool(PushletThreadPool pushletThreadPool) {
		this.pushletThreadPool = pushletThreadPool;
		// batchService must be set before this setter, or this line throws.
		batchService.setPushletThreadPool(pushletThreadPool);
	}
	
}
