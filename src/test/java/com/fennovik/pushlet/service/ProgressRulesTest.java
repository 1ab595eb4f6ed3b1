/*
 * Tests the progress rules for tasks, batches and missions on a small hand-built mission. The
 * one-thread pool's executor service records rows instead of calling out, so ranRowIds shows which
 * tasks were submitted and in what order. JUnit recreates every field for each test, so each test
 * gets its own mission, batches and pool.
 */
package com.fennovik.pushlet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fennovik.pushlet.MissionStateManager;
import com.fennovik.pushlet.PushletThreadPool;
import com.fennovik.pushlet.model.Batch;
import com.fennovik.pushlet.model.LbmTask;
import com.fennovik.pushlet.model.Mission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

public class ProgressRulesTest {

	/**
	 * The pool thread appends to this list while the test thread reads it.
	 */
	private List<String> ranRowIds = new CopyOnWriteArrayList<String>();

	private PushletThreadPool pool = new PushletThreadPool();

	private Mission mission = new Mission();

	/**
	 * batch() reads the mission field, so mission must be declared and initialised above these two
	 * lines.
	 */
	private Batch batchA = batch("A");

	private Batch batchB = batch("B");

	/** A mission of two chained batches, A (row 1) then B (row 2), on a pool whose service records each row it runs. */
	@Before
	public void setUp() {
		mission.setClientId("rulesClient");
		mission.setBatchList(new ArrayList<Batch>(Arrays.asList(batchA, batchB)));
		batchA.setNextBatch(batchB);
		task(batchA, "1");
		task(batchB, "2");
		LbmTaskExecutor executor = new LbmTaskExecutor();
		// The service returns null and records only the rowId from the request params.
		executor.setService((request, type) -> {
			ranRowIds.add((String) request.getRequestParams().get("rowId"));
			return null;
		});
		pool.setLbmTaskExecutor(executor);
		// A single thread runs submitted tasks one after another, which the order checks rely on.
		pool.setSize(1);
		pool.init();
	}

	private Batch batch(String id) {
		Batch batch = new Batch();
		batch.setId(id);
		batch.setMission(mission);
		batch.setLbmTaskList(new ArrayList<LbmTask>());
		return batch;
	}

	private void task(Batch batch, String rowId) {
		LbmTask task = new LbmTask();
		task.setBatch(batch);
		task.setRowId(rowId);
		task.setParams(new HashMap<String, Object>());
		batch.getLbmTaskList().add(task);
	}

	private LbmTask taskOf(Batch batch) {
		return batch.getLbmTaskList().get(0);
	}

	/**
	 * A null progress leaves the PROGRESS key out altogether rather than mapping it to null.
	 */
	private Map<String, String> message(String funcId, String progress) {
		Map<String, String> message = new HashMap<String, String>();
		message.put("funcId", funcId);
		message.put("msgType", "progress");
		if (progress != null) {
			message.put("PROGRESS", progress);
		}
		return message;
	}

	@Test
	public void textProgressIsDoneOverTotalAndZeroWithoutATotal() {
		TextProgress textProgress = new TextProgress();
		// 3/4 gives 75. A total of zero and a value with no slash both give 0 instead of failing.
		assertEquals(75f, textProgress.caluateProgress("3/4"), 0f);
		assertEquals(0f, textProgress.caluateProgress("3/0"), 0f);
		assertEquals(0f, textProgress.caluateProgress("3"), 0f);
	}

	@Test
	public void lbmTaskProgressIsReadFromTheConfiguredFieldAndType() {
		LbmTaskServiceImpl lbmTaskService = new LbmTaskServiceImpl();
		// The test expects function 10001 to be read as text and 10002 as a plain number, so "1/2"
		// becomes 50 and "42.5" stays 42.5.
		lbmTaskService.updateLbmTask(taskOf(batchA), message("10001", "1/2"));
		assertEquals(50f, taskOf(batchA).getProgress(), 0f);
		lbmTaskService.updateLbmTask(taskOf(batchB), message("10002", "42.5"));
		assertEquals(42.5f, taskOf(batchB).getProgress(), 0f);
	}

	@Test
	public void aMessageWithoutTheProgressFieldIsTaggedThirdResultAndLeavesTheProgress() {
		taskOf(batchA).setProgress(30f);
		Map<String, String> message = message("10001", null);
		new LbmTaskServiceImpl().updateLbmTask(taskOf(batchA), message);
		assertEquals("thirdResult", message.get("msgType"));
		assertEquals(30f, taskOf(batchA).getProgress(), 0f);
	}

	private MissionServiceImpl missionService() {
		MissionServiceImpl missionService = new MissionServiceImpl();
		missionService.setLbmTaskService(new LbmTaskServiceImpl());
		missionService.setBatchService(new BatchServiceImpl());
		missionService.setPushletThreadPool(pool);
		return missionService;
	}

	@Test
	public void anErrorMessageComesBackUnchangedAndMovesNoProgress() {
		// An error message must come back as the same object with every entry unchanged. Neither
		// the task's nor the mission's progress may move from 0.
		Map<String, String> error = message("10001", "1/1");
		error.put("msgType", "error");
		error.put("batchId", "A");
		error.put("rowId", "1");
		Map<String, String> copy = new HashMap<String, String>(error);
		assertSame(error, missionService().updateMission(mission, error));
		assertEquals(copy, error);
		assertEquals(0f, taskOf(batchA).getProgress(), 0f);
		assertEquals(0f, mission.getProgress(), 0f);
	}

	@Test
	public void abortMissionMarksTheMissionAbortedAndShutsThePoolDown() {
		// Aborting sets the flag that ends getInfo's line and shuts the mission's pool down.
		missionService().abortMission(mission);
		assertTrue(mission.getInfo().endsWith("aborted=true"));
		assertTrue(pool.getThreadPool().isShutdown());
	}

	@Test
	public void aBatchAt100SubmitsTheNextOneOnce() throws Exception {
		BatchServiceImpl batchService = new BatchServiceImpl();
		batchService.setPushletThreadPool(pool);
		// Two updates on a finished A must submit B only once, so ranRowIds holds a single "2".
		// destroy shuts the pool, and awaitTermination waits up to 5 seconds for submitted work
		// before the check.
		taskOf(batchA).setProgress(100f);
		batchService.updateProgress(batchA);
		batchService.updateProgress(batchA);
		pool.destroy();
		pool.getThreadPool().awaitTermination(5, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("2"), ranRowIds);
	}

	@Test
	public void submitTaskMapRunsTheFirstBatchOfEachCall() throws Exception {
		// Each call submits the first batch in its map, so the two calls give rows 1 and then 2.
		pool.submitTaskMap(Collections.singletonMap("A", batchA.getLbmTaskList()));
		pool.submitTaskMap(Collections.singletonMap("B", batchB.getLbmTaskList()));
		pool.destroy();
		pool.getThreadPool().awaitTermination(5, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("1", "2"), ranRowIds);
	}

	@Test
	public void theLastBatchAt100DestroysThePoolAndClearsTheClientsState() {
		BatchServiceImpl batchService = new BatchServiceImpl();
		batchService.setPushletThreadPool(pool);
		// The client's state is seeded first so that its removal shows. B has no nextBatch, so B
		// reaching 100 ends the mission: the pool shuts down and the client's entry is removed.
		MissionStateManager.getInstance().getMissionStates().put("rulesClient", true);
		taskOf(batchB).setProgress(100f);
		batchService.updateProgress(batchB);
		assertTrue(pool.getThreadPool().isShutdown());
		assertFalse(MissionStateManager.getInstance().getMissionStates().containsKey("rulesClient"));
	}
}
