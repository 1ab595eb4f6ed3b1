package com.fennovik.pushlet.service;

import com.fennovik.pushlet.PushletThreadPool;
import com.fennovik.pushlet.model.Mission;

import java.util.Map;

/**
 * 任务服务
 * 
 */
public interface MissionService {
	
	/**
	 * 更新任务进度
	 * @param mission
	 */
	public void updateMission(Mission mission);
	
	/**
	 * 更新lbm进度,进度返 progressMapFromService
	 * 会调用updateMission
	 * @param mission
	 * @param progressMapFromService 响应消息
	 * 			msgType 消息类型,error为错误信息,其余为进度信息
	 * @return progressMapToPush 推送消息
	 * 			progress 子任务进度
	 * 			batchProgress 批任务进度
	 * 			missionProgress 大任务进度
	 */
	public Map<String, String> updateMission(Mission mission, Map<String, String> progressMapFromService);

	
	/**
	 * 中止当前任务
	 * @param mission
	 */
	public void abortMission(Mission mission);
	
	/**
	 * 当前任务结束，销毁线程池
	 * @param mission
	 */
	public void destroy(Mission mission);
	
	/**
	 * 开启当前任务
	 * @param mission
	 */
	public void start(Mission mission);
	/**
	 * 任务线程池
	 * @param pushletThreadPool
	 */
	public void setPushletThreadPool(PushletThreadPool pushletThreadPool);

}
