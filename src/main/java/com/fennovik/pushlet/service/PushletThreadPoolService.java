package com.fennovik.pushlet.service;

import com.fennovik.pushlet.model.Batch;
import com.fennovik.pushlet.model.LbmTask;

import java.util.List;
import java.util.Map;

/**
 * 任务线程池服务
 * 
 */
public interface PushletThreadPoolService {	
	
	/**
	 * 提交批任务
	 * @param taskMap
	 */	
	public void submitTaskMap(Map<String, List<LbmTask>> taskMap);
	
	/**
	 * 提交子任务
	 * @param taskList
	 */
	public void submitTaskList(List<LbmTask> taskList);
	
	/**
	 * 提交批任务
	 * @param batch
	 */
	public void submitBatch(Batch batch);
	
	/**
	 * 销毁线程池
	 */	
	public void destroy();	
}
