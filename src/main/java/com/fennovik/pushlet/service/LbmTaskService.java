package com.fennovik.pushlet.service;

import com.fennovik.pushlet.model.LbmTask;

import java.util.Map;

/**
 * 子任务服务
 * 
 */
public interface LbmTaskService {
	/**
	 * 更新lbm子任务
	 * @param lbmTask
	 * @param progressMapFromService 侦听更新响应消息的更新进度
	 */
	public void updateLbmTask(LbmTask lbmTask, Map<String, String> progressMapFromService);
}
