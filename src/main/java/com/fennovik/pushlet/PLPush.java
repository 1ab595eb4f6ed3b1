/*
 * Pushlet pull source that, every eventpullsource_refresh_millis, drains each session's result
 * queue held by SessionDataCenter. Each entry is passed, together with the mission stored under
 * that session's id, to MissionService.updateMission, and the returned map is unicast as JSON to
 * the client named by its clientId. pullEvent returns null every time, so results reach clients
 * only through the unicast in pushResult.
 */
package com.fennovik.pushlet;

import com.fennovik.frame.pushlet.SessionData;
import com.fennovik.frame.pushlet.SessionDataCenter;
import com.fennovik.frame.util.JsonUtil;
import com.fennovik.frame.util.LogUtil;
import com.fennovik.pushlet.model.Mission;
import com.fennovik.pushlet.service.BeanGetter;
import com.fennovik.pushlet.service.MissionService;

import java.util.Map;
import java.util.Queue;
import java.util.Set;

import nl.justobjects.pushlet.core.Config;
import nl.justobjects.pushlet.core.Dispatcher;
import nl.justobjects.pushlet.core.Event;
import nl.justobjects.pushlet.core.EventPullSource;

/**
 * 用于推送服务端任务总控，用于判断任务完成阶段，推送最终执行结果.
 */
public class PLPush extends EventPullSource {

	private MissionService missionService;

	/* 利用定时方式 实现任务的完成度检测，引用刷新间隔时间 */
	@Override
	protected long getSleepTime() {
		return Config.getIntProperty("eventpullsource_refresh_millis");
	}

	/* 读取session中的线程池执行结果 */
	@Override
	protected Event pullEvent() {
		getData();
		return null;
	}

	/**
	 * 推送阶段完成结果到前端
	 * 
	 * @param result
	 */
	private void pushResult(Map<String, String> result) {

		Event event = Event.createDataEvent("/plPush");
		event.setField("userId", result.get("clientId"));
		String sXml = JsonUtil.map2Json(result).toString();
		// The JSON text goes in the val field, and the userId field doubles as the unicast target.
		if (sXml != null) {
			event.setField("val", sXml);
			Dispatcher.getInstance().unicast(event, event.getField("userId"));
		}
	}

	/**
	 * 获取session数据
	 * 逐个处理各session中的阶段性完成结果
	 */
	private void getData() {
		SessionDataCenter sessionDataCenter = SessionDataCenter.getInstance();
		Map m = sessionDataCenter.getSessionData();
		Set<String> ids = m.keySet();
		for (String id : ids) {
			SessionData session = (SessionData) m.get(id);
			if (session == null) {
				continue;
			}
			Queue<Map<String, String>> queue = session.getData();
			updateData(id, queue);
		}
	}

	/**
	 * 更新数据
	 * 更新任务并推送结果到前端
	 * @param id
	 * @param queue
	 */
	private void updateData(String id, Queue<Map<String, String>> queue) {
		// poll removes each entry as it is handled, so each entry is pushed at most once; entries
		// queued while draining may be picked up in the same pass.
		while (!queue.isEmpty()) {
			Map<String, String> value = queue.poll();
			LogUtil.debug("Pushlet推送消息：" + value);
			Mission mission = MissionManager.getInstance().getMission(id);
			// 更新任务
			pushResult(missionService.updateMission(mission, value));
		}
	}

	public PLPush(){
		// The service is looked up by bean name once, when the source is created, and reused on
		// every poll.
		missionService = (MissionService) BeanGetter.getBean("missionService");
	}
}
