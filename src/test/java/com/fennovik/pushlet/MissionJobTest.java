/*
 * Runs a whole mission end to end through the Spring-built plLbmCenter and checks what reaches the
 * client's push session. Batch A, with rows 1 and 2, appears first, and batch B, with row 3, comes
 * after it, so B runs only once A is done. A's text progress "1/1" and "4/4" and B's rate "100"
 * are each full progress. So the third event must be row 3, with missionProgress "100.0".
 */
package com.fennovik.pushlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;
import nl.justobjects.pushlet.core.Event;
import nl.justobjects.pushlet.core.Session;
import nl.justobjects.pushlet.core.SessionManager;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MissionJobTest {

	@Test
	public void pushesEachResultBatchByBatchUpToTheMissionsEnd() throws Exception {
		ApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		new PLPush().start();
		Session session = SessionManager.getInstance().createSession("missionClient");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lbm_req", "[{bex_codes:'lbmTextProgress',batchId:'A',rowId:'1',progress:'1/1'},"
				+ "{bex_codes:'lbmRateProgress',batchId:'B',rowId:'3',progress:'100'},"
				+ "{bex_codes:'lbmTextProgress',batchId:'A',rowId:'2',progress:'4/4'}]");
		params.put("clientId", "missionClient");
		params.put("threadNum", "2");
		PLLbmCenter plLbmCenter = (PLLbmCenter) context.getBean("plLbmCenter");
		plLbmCenter.setParams(params);
		plLbmCenter.run();

		List<String> rowIds = new ArrayList<String>();
		JSONObject pushed = null;
		for (int i = 0; i < 3; i++) {
			// Each poll waits up to 10 seconds. A missing event fails the test and lists the
			// rowIds pushed so far.
			Event event = session.getEvents().poll(10, TimeUnit.SECONDS);
			assertNotNull("pushed results: " + rowIds, event);
			pushed = JSONObject.fromObject(event.getField("val"));
			rowIds.add(pushed.getString("rowId"));
		}
		assertEquals("3", rowIds.get(2));
		assertEquals("100.0", pushed.getString("missionProgress"));
	}
}
