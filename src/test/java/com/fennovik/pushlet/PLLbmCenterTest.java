/*
 * Checks how plLbmCenter turns an lbm_req JSON array and an optional user map into a Mission,
 * without running any task. Each test reads back the recorded mission: its batches, the order they
 * are chained in, and the params of the first batch's first task.
 */
package com.fennovik.pushlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fennovik.pushlet.model.Batch;
import com.fennovik.pushlet.model.Mission;
import com.fennovik.pushlet.service.BatchServiceImpl;
import com.fennovik.pushlet.service.MissionServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PLLbmCenterTest {

	/**
	 * Built once and shared by every test in the class.
	 */
	private static ApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");

	/**
	 * Stays null if plLbmCenter never calls start, as the unparsable-request test expects.
	 */
	private Mission started;

	/** Runs plLbmCenter with a mission service that only keeps the mission it is asked to start. */
	private void run(String lbmReq, Map<String, String> user) {
		MissionServiceImpl missionService = new MissionServiceImpl() {
			@Override
			public void start(Mission mission) {
				started = mission;
			}
		};
		// Only the batch service is set. start is overridden, so nothing is submitted to a pool.
		missionService.setBatchService(new BatchServiceImpl());
		PLLbmCenter plLbmCenter = (PLLbmCenter) context.getBean("plLbmCenter");
		plLbmCenter.setMissionService(missionService);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lbm_req", lbmReq);
		params.put("clientId", "centerClient");
		params.put("threadNum", "1");
		params.put("user", user);
		plLbmCenter.setParams(params);
		plLbmCenter.run();
	}

	private Map<String, Object> firstTaskParams() {
		return started.getBatchList().get(0).getLbmTaskList().get(0).getParams();
	}

	@Test
	public void groupsRequestsIntoBatchesChainedInOrderOfFirstAppearance() {
		// Rows without a batchId go into a batch named nonBatchList. Batches follow the order in
		// which they first appear: A at row 1, nonBatchList at row 2, B at row 4. They are chained
		// in that order, and rows keep their order within a batch, so A holds row 1 and then row
		// 3.
		run("[{rowId:'1',batchId:'A'},{rowId:'2'},{rowId:'3',batchId:'A'},{rowId:'4',batchId:'B'}]", null);
		List<Batch> batches = started.getBatchList();
		assertEquals("A", batches.get(0).getId());
		assertEquals("nonBatchList", batches.get(1).getId());
		assertEquals("B", batches.get(2).getId());
		assertSame(batches.get(1), batches.get(0).getNextBatch());
		assertSame(batches.get(2), batches.get(1).getNextBatch());
		assertNull(batches.get(2).getNextBatch());
		assertEquals("3", batches.get(0).getLbmTaskList().get(1).getRowId());
		assertEquals("2", batches.get(1).getLbmTaskList().get(0).getRowId());
	}

	@Test
	public void addsUnifiedAuthDefaultsWhenThereIsNoUser() {
		// With no user, the auth params take fixed values: an empty session and operator, role 2,
		// site 0 and channel 1.
		run("[{rowId:'1'}]", null);
		Map<String, Object> params = firstTaskParams();
		assertEquals("", params.get("F_SESSION"));
		assertEquals("2", params.get("F_OP_ROLE"));
		assertEquals("0", params.get("F_OP_SITE"));
		assertEquals("1", params.get("F_CHANNEL"));
		assertEquals("", params.get("F_OP_USER"));
	}

	@Test
	public void takesTheOperatorFromFOpUserOnChannelZeroAndFromUserCodeOtherwise() {
		Map<String, String> user = new HashMap<String, String>();
		user.put("F_OP_USER", "operator");
		user.put("USER_CODE", "userCode");
		user.put("F_CHANNEL", "0");
		run("[{rowId:'1'}]", user);
		assertEquals("operator", firstTaskParams().get("F_OP_USER"));
		user.put("F_CHANNEL", "7");
		run("[{rowId:'1'}]", user);
		assertEquals("userCode", firstTaskParams().get("F_OP_USER"));
	}

	@Test
	public void startsNothingWhenTheRequestDoesNotParse() {
		run("not a json array", null);
		assertNull(started);
	}
}
