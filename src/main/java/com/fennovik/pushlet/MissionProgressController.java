/*
 * Runnable that loops while the volatile alive flag is true, sleeping for the
 * eventpullsource_refresh_millis interval from the pushlet Config on each pass and then reading
 * SessionDataCenter's session map. Calling setAlive(false) from another thread ends the loop once
 * the current sleep and read finish. An interrupt during sleep is printed and the loop carries on,
 * so interrupting the thread does not stop it. isStart is only stored and returned here.
 */
package com.fennovik.pushlet;

import com.fennovik.frame.pushlet.SessionDataCenter;
import com.fennovik.pushlet.model.Mission;
import com.fennovik.pushlet.service.MissionService;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

import nl.justobjects.pushlet.core.Config;

public class MissionProgressController implements Runnable {

	public boolean isStart() {
		return isStart;
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	/* 控制线程是否被启动标 */
	private boolean isStart = false;

	/* 控制线程是否存活 */
	private volatile boolean alive = true;

	public boolean isAlive() {
		return alive;
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	public MissionService getMissionService() {
		return missionService;
	}

	public void setMissionService(MissionService missionService) {
		this.missionService = missionService;
	}

	private MissionService missionService;

	@Override
	public void run() {
		while (alive) {
			// 按刷新间隔等待后检查session数据
			try {
				// The interval is looked up again on every pass rather than cached in a field.
				Thread.sleep(Config.getIntProperty("eventpullsource_refresh_millis"));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getData();
		}		
	}

	/**
	 * 获取session数据
	 */
	private void getData() {
		Map sessions = SessionDataCenter.getInstance().getSessionData();
		if (sessions == null) {
			return;
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param id
	 * @param queue
	 */
	private void updateData(String id, Queue<Map<String, String>> queue) {
		Iterator<Map<String, String>> results = queue.iterator();
		while (results.hasNext()) {
			Map<String, String> value = results.next();
			if (value != null) {
				results.remove();
			}
			Mission mission = MissionManager.getInstance().getMission(id);
			// 更新任务
			missionService.updateMission(mission, value);
		}
	}
}
