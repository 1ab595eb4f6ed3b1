/*
 * Keeps one shared map from a String key to a Boolean flag, created eagerly and reached through
 * getInstance; setMissionStates swaps the map that every later caller sees.
 */
package com.fennovik.pushlet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理任务是否暂停 
 * 
 */
public class MissionStateManager {
	
	public Map<String, Boolean> getMissionStates() {
		return missionStates;
	}

	public void setMissionStates(Map<String, Boolean> missionStates) {
		this.missionStates = missionStates;
	}

	/* 全局唯一instance */
	private static MissionStateManager instance = new MissionStateManager();

	/* 各任务的状态 */
	private Map<String,Boolean> missionStates = new ConcurrentHashMap<String,Boolean>();
	
	public static MissionStateManager getInstance(){
		return instance;
	}
}
