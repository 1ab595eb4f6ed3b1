/*
 * Runs one client's lbm request from the command line, doing the host's part without a web
 * container. It builds the Spring context, starts the push sources and opens a push session for
 * the client. It then passes the request to the plLbmCenter bean and prints every value pushed to
 * that session. The session is created before run() starts, and the loop afterwards drains that
 * same session's event queue.
 */
package com.fennovik.pushlet;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;
import nl.justobjects.pushlet.core.Event;
import nl.justobjects.pushlet.core.Session;
import nl.justobjects.pushlet.core.SessionManager;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 启动：做宿主(web容器与Pushlet)的那部分工作，运行一个客户端的lbm请求并打印推送结果
 * 参数：lbm_req文件 [clientId] [threadNum]
 */
public class PushletStarter {

	public static void main(String[] args) throws Exception {
		// args[0] is required; without it an ArrayIndexOutOfBoundsException is thrown before
		// anything starts. The file is read whole as UTF-8.
		String lbmReq = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		String clientId = args.length > 1 ? args[1] : "client1";
		ApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		// Pushlet启动sources.properties中的数据源
		new PLPush().start();
		// 浏览器加入Pushlet会话
		Session session = SessionManager.getInstance().createSession(clientId);

		// web请求携带的参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lbm_req", lbmReq);
		params.put("clientId", clientId);
		// threadNum is passed as a string like the other params, "2" when no third argument is
		// given.
		params.put("threadNum", args.length > 2 ? args[2] : "2");
		PLLbmCenter plLbmCenter = (PLLbmCenter) context.getBean("plLbmCenter");
		plLbmCenter.setParams(params);
		plLbmCenter.run();

		// 打印推送给客户端的结果，直到任务完成或数秒内无推送
		Event event;
		// poll returns null after 5 seconds with no event, which ends the loop.
		while ((event = session.getEvents().poll(5, TimeUnit.SECONDS)) != null) {
			String val = event.getField("val");
			System.out.println(val);
			// A mission counts as done only when missionProgress prints exactly as "100.0"; a val
			// that is not a JSON object makes fromObject throw.
			if ("100.0".equals(JSONObject.fromObject(val).optString("missionProgress"))) {
				break;
			}
		}
		// 连接池的扫描线程不会自行结束
		System.exit(0);
	}
}
