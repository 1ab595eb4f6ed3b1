package com.fennovik.pushlet.service;

import com.fennovik.pushlet.model.Batch;

/**
 * 批任务服务
 * 
 */
public interface BatchService {
	
	/**
	 * 更新批任务进度
	 * @param batch
	 */	
	public void updateProgress(Batch batch);
	
	/**
	 * 执行批任务
	 * @param batch
	 */
	public void executeBatch(Batch batch);

	
	/**
	 * 批任务线程池
	 * @param pushletThreadPool
	 */
	public void setPushletThreadPool(PushletThreadPoolService pushletThreadPool);
}
