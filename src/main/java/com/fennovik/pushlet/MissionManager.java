/*
 * Holds one process-wide map of Mission objects keyed by id, created eagerly and reached through
 * getInstance; PLPush looks missions up here by the session id whose result queue it is draining.
 */
package com.fennovik.pushlet;

import com.fennovik.pushlet.model.Mission;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * 管理用户定义的任务，可多线程操作
 */
public class MissionManager {
	
	private static MissionManager instance = new MissionManager();

	public static MissionManager getInstance(){
		return instance;
	}
	
	/*所有任务信息*/
	private  Map<String,Mission> missions = new ConcurrentHashMap<String,Mission>();

	public  Map<String, Mission> getMissions() {
		return missions;
	}

	public  void setMissions( Map<String,Mission> missions) {
		this.missions = missions;
	}
	
	/*
	 * 添加任务信息
	 */
	public void addMission(String id,Mission mission){
		// With the default ConcurrentHashMap, a mission stored under an existing id replaces the
		// old one, and a null id or mission throws NullPointerException.
		missions.put(id, mission);
	}
	
	/*
	 * 通过id获取任务信息
	 */
	public Mission getMission(String id)
	{
		return missions.get(id);
	}
	
}
