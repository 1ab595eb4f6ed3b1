package com.fennovik.pushlet.service;

import com.fennovik.frame.util.LogUtil;
import com.fennovik.pushlet.MissionStateManager;
import com.fennovik.pushlet.model.Batch;
import com.fennovik.pushlet.model.LbmTask;

/**
 * 批任务服务
 * 
 */
public class BatchServiceImpl implements BatchService {

	private PushletThreadPoolService pushletThreadPool;
	
	/**
	 * 更新批任务进度
	 * @param batch
	 */
	@Override
	public void updateProgress(Batch batch) {
		float progress;
		boolean wasDone = isDone(batch);
		// Batch progress is the plain mean of its sub-tasks, e.g. sub-tasks at 100, 50 and 0 give
		// 50.
		int batchCount = batch.getLbmTaskList().size();
		float sum = 0;
		//累加单个Lbm子任务进度
		for (LbmTask lbmTask : batch.getLbmTaskList()){
			sum += lbmTask.getProgress();
		}
		//取平均值刷新总进度
		progress = sum/batchCount;
		batch.setProgress(progress);	
		
		//当前批任务结束,开始执行下个任务
		if(!wasDone && isDone(batch)){
			// Batches form a chain: finishing one submits the next to the same pool, and only the
			// last one may end the mission. Messages for a batch already at 100 start nothing.
			Batch nextBatch = batch.getNextBatch();
			if( null != nextBatch){
				executeBatch(nextBatch);
			}else{
				batch.setNextBatch(null);
				//本次大任务中止,销毁线程池
				if(MissionStateManager.getInstance().getMissionStates().get(batch.getMission().getClientId()) == true){
					// Runs only when the client's mission state is true; the pool is destroyed and
					// that state entry is removed.
					this.pushletThreadPool.destroy();
					LogUtil.info("[pushlet]:执行结果："+batch.getMission().getInfo());
					MissionStateManager.getInstance().getMissionStates().remove(batch.getMission().getClientId());				
				}
			}
		}
	}

	/**
	 * 当前批任务结束
	 * @return
	 */
	private boolean isDone(Batch batch) {
		// Exact float equality, so the batch is done only when the mean is exactly 100.
		if(batch.getProgress() == 100f)
			return true;
		return false;
	}

	@Override
	public void executeBatch(Batch batch) {
		pushletThreadPool.submitBatch(batch);
	}

	public PushletThreadPoolService getPushletThreadPool() {
		return pushletThreadPool;
	}

	public void setPushletThreadPool(PushletThreadPoolService pushletThreadPool) {
		this.pushletThreadPool = pushletThreadPool;
	}
}
