/*
 * Tests the driver pool, synchronous driver calls and result building, and then
 * PushletLbmExecutor, against a live server that is expected to echo every sent param back as one
 * record. Pools are built by pool() and inspected through their private drivers list, which is
 * read by reflection. Anonymous KCBPClient1 subclasses override single client calls to force extra
 * rows, failed executes and status codes that are not numbers.
 */
package com.fennovik.pushlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fennovik.frame.business.bex.config.BexConfigAssembler;
import com.fennovik.frame.business.bex.type.CommonBexHandler;
import com.fennovik.frame.config.ConfigLoader;
import com.fennovik.frame.dao.support.impl.KcxpPoolProerties;
import com.fennovik.kcbpcli.KCBPClient1;
import com.fennovik.kcbpcli.KCBPInt;
import com.fennovik.kcbpcli.tagKCBPConnectOption;
import com.fennovik.pushlet.service.PushletLbmExecutor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import nl.justobjects.pushlet.core.Session;
import nl.justobjects.pushlet.core.SessionManager;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class KcxpAccessTest {

	/**
	 * Builds and connects a pool with the given sizes, a timeout of 5 and a delayTime of 1. The
	 * sizes are strings because the properties setters take strings.
	 */
	private static PushletKcxpPool pool(String minPoolSize, String maxPoolSize, String appedSize) {
		tagKCBPConnectOption connectOption = new tagKCBPConnectOption();
		connectOption.setSzServerName("KCXP00");
		connectOption.setSzAddress("127.0.0.1");
		connectOption.setStrPort("21000");
		connectOption.setStrProtocal("0");
		KcxpPoolProerties properties = new KcxpPoolProerties();
		properties.setTimeout("5");
		properties.setMinPoolSize(minPoolSize);
		properties.setMaxPoolSize(maxPoolSize);
		properties.setAppedSize(appedSize);
		properties.setDelayTime("1");
		PushletKcxpPool pool = new PushletKcxpPool();
		pool.setConnectOption(connectOption);
		pool.setKcxpPoolProerties(properties);
		pool.initSetUp();
		return pool;
	}

	/**
	 * Returns the pool's own list instance, not a copy, so the tests see every later addition or
	 * removal the pool makes.
	 */
	@SuppressWarnings("unchecked")
	private static List<PushletKcxpDriver> drivers(PushletKcxpPool pool) throws Exception {
		Field drivers = PushletKcxpPool.class.getDeclaredField("drivers");
		drivers.setAccessible(true);
		return (List<PushletKcxpDriver>) drivers.get(pool);
	}

	/** The stand-in client, whose one echo record is read the given number of times. */
	private static KCBPClient1 echoRead(int times) {
		// Counts result sets: sets grows each time SQLMoreResults returns 0. Fetches pass straight
		// through until two sets have been opened. From then on, the first `times` fetches answer
		// 0 and every later one answers 100.
		return new KCBPClient1() {
			private int sets;

			private int fetched;

			@Override
			public int KCBPCLI_SQLMoreResults(int handle) {
				int ret = super.KCBPCLI_SQLMoreResults(handle);
				// Only a return of 0 counts as another set; any other return leaves the count as
				// it is.
				sets += ret == 0 ? 1 : 0;
				return ret;
			}

			@Override
			public int KCBPCLI_SQLFetch(int handle) {
				int ret = super.KCBPCLI_SQLFetch(handle);
				// With times = 2, once the second set is open the fetches answer 0, 0, then 100
				// from then on, because fetched keeps rising past times.
				return sets < 2 ? ret : fetched++ < times ? 0 : 100;
			}
		};
	}

	/** Scan threads of all pools, once those just started are running. */
	private static long scanThreads() throws InterruptedException {
		// The pause gives scan threads that were just started time to enter run before the stacks
		// are read.
		Thread.sleep(200);
		// Matches threads by a PushletKcxpPool.run frame anywhere in their stack, so a pool's scan
		// thread is counted whatever it is calling at that moment.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame ->
				frame.getClassName().equals(PushletKcxpPool.class.getName()) && frame.getMethodName().equals("run"))).count();
	}

	/**
	 * LinkedHashMap keeps insertion order, so the map's toString, checked as {name=value} in the
	 * timeout test, lists the entries in the order they were added.
	 */
	private static Map<String, String> params(String name, String value) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put(name, value);
		return params;
	}

	@Test
	public void initSetUpConnectsMinPoolSizeDrivers() throws Exception {
		// With sizes 2, 4 and 1, initSetUp opens only the minimum of two drivers, and both must be
		// connected.
		List<PushletKcxpDriver> drivers = drivers(pool("2", "4", "1"));
		assertEquals(2, drivers.size());
		assertTrue(drivers.get(0).isConnected() && drivers.get(1).isConnected());
	}

	@Test
	public void theBusyPoolGrowsByAppedSizeUpToMaxPoolSizeThenGivesNullAfterDelayTime() throws Exception {
		// The pool runs with a minimum of 1, a maximum of 4 and a growth step of 2, and no driver
		// is ever freed. The second request finds nothing free and adds 2, for 3 in all. The third
		// takes the spare. The fourth can add only 1 before reaching the maximum of 4. The fifth
		// waits at least 1000 ms and then gets null.
		PushletKcxpPool pool = pool("1", "4", "2");
		PushletKcxpDriver first = pool.getKcxpDriver();
		assertNotSame(first, pool.getKcxpDriver());
		assertEquals(3, drivers(pool).size());
		assertNotNull(pool.getKcxpDriver());
		assertEquals(3, drivers(pool).size());
		assertNotNull(pool.getKcxpDriver());
		assertEquals(4, drivers(pool).size());
		long start = System.currentTimeMillis();
		assertNull(pool.getKcxpDriver());
		assertTrue(System.currentTimeMillis() - start >= 1000);
	}

	@Test
	public void aFreeDriverNoLongerConnectedIsRemovedAndTheLiveOneBehindItHandedOut() throws Exception {
		// With two drivers, marking the first one disconnected makes getKcxpDriver drop it and
		// return the second, which leaves one entry.
		PushletKcxpPool pool = pool("2", "3", "1");
		List<PushletKcxpDriver> drivers = drivers(pool);
		PushletKcxpDriver live = drivers.get(1);
		drivers.get(0).setConnected(false);
		assertSame(live, pool.getKcxpDriver());
		assertEquals(1, drivers.size());
	}

	@Test
	public void scanDropsDisconnectedDriversAndCleanEmptiesThePoolWhichRefillsWithoutASecondScanThread() throws Exception {
		// The baseline is taken before this pool exists. By the end, exactly one more scan thread
		// must be running, even though the pool was set up and then refilled after clean.
		long scanThreads = scanThreads();
		PushletKcxpPool pool = pool("2", "2", "1");
		List<PushletKcxpDriver> drivers = drivers(pool);
		PushletKcxpDriver live = drivers.get(1);
		drivers.get(0).setConnected(false);
		// scan removes only the driver flagged disconnected. clean then empties the list and
		// leaves the remaining driver disconnected too.
		pool.scan();
		assertEquals(1, drivers.size());
		pool.clean();
		assertTrue(drivers.isEmpty());
		assertFalse(live.isConnected());
		// Asking the emptied pool for a driver refills it.
		assertNotNull(pool.getKcxpDriver());
		assertEquals(scanThreads + 1, scanThreads());
	}

	@Test
	public void syncCallSendsUpperCasedNamesReturnsTheEchoAndFreesTheDriver() {
		// A pool with a single driver: the echo of name=value returns the column as NAME with flag
		// "0", and the driver must be free again after syncCall.
		PushletKcxpDriver driver = pool("1", "1", "1").getKcxpDriver();
		PushletKcxpResult result = driver.syncCall("10001", params("name", "value"), 0);
		assertEquals("[NAME]", result.getColumnNames().toString());
		assertEquals("value", ((Map) result.getRecordArray().get(0)).get("NAME"));
		assertEquals("0", result.genGenericResult().getFlag());
		assertTrue(driver.isFree());
	}

	@Test
	public void aBrokenConnectionCleansThePoolAndANewDriverAnswers() throws Exception {
		PushletKcxpPool pool = pool("1", "2", "1");
		PushletKcxpDriver broken = pool.getKcxpDriver();
		// The driver's handle is cut from outside the pool. syncCall must still return the echoed
		// record with code 0, through another driver. The broken driver must end up disconnected
		// and out of the pool's list.
		broken.getpKCBPCli().KCBPCLI_DisConnectForce((int) broken.getHandle());
		PushletKcxpResult result = broken.syncCall("10001", params("name", "value"), 0);
		assertEquals(0, result.getReturnCode());
		assertEquals("value", ((Map) result.getRecordArray().get(0)).get("NAME"));
		assertFalse(broken.isConnected());
		assertFalse(drivers(pool).contains(broken));
	}

	@Test
	public void aTimeoutNamesTheFunctionAndItsParamsAndFlagsTheCode() {
		PushletKcxpDriver driver = pool("1", "1", "1").getKcxpDriver();
		// Every execute now returns 2011 without reaching the server. The result must carry that
		// code, a message naming both the function id and the params, and the same code as its
		// flag.
		driver.setpKCBPCli(new KCBPClient1() {
			@Override
			public int KCBPCLI_SQLExecute(int handle, String funcId) {
				return 2011;
			}
		});
		PushletKcxpResult result = driver.syncCall("10001", params("name", "value"), 0);
		assertEquals(2011, result.getReturnCode());
		assertTrue(result.getReturnMessage().contains("[10001]") && result.getReturnMessage().contains("{name=value}"));
		assertEquals("2011", result.genGenericResult().getFlag());
	}

	@Test
	public void pageModeTwoTakesTheTotalFromTheLastRowAndDropsIt() {
		PushletKcxpDriver driver = pool("1", "1", "1").getKcxpDriver();
		// The echo record is read twice, as a page row and its count row.
		driver.setpKCBPCli(echoRead(2));
		// The leading space in " total" is sent as written. In page mode 2 the last row supplies
		// the record size, 350, and is removed, so one record is left.
		PushletKcxpResult result = driver.syncCall("10001", params(" total", "350"), 2);
		assertEquals(350, result.getRecordSize());
		assertEquals(1, result.getRecordArray().size());
		// A fresh pool whose client is not overridden, asked for total 0 in page mode 2, must give
		// a size of 0 and no records.
		result = pool("1", "1", "1").getKcxpDriver().syncCall("10001", params("total", "0"), 2);
		assertEquals(0, result.getRecordSize());
		assertTrue(result.getRecordArray().isEmpty());
	}

	private static PushletKcxpResult jsonResult(KCBPClient1 kcbp, String column, String value, int pageMode) {
		// Drives the client by hand through init, connect, write, set value and execute. It then
		// builds a json result straight from the handle, bypassing both pool and driver.
		KCBPInt handle = new KCBPInt();
		kcbp.KCBPCLI_Init(handle);
		kcbp.KCBPCLI_SQLConnect(handle.x, "KCXP00", "KCXP00", "888888");
		kcbp.KCBPCLI_BeginWrite(handle.x);
		kcbp.KCBPCLI_SetValue(handle.x, column, value);
		kcbp.KCBPCLI_SQLExecute(handle.x, "10001");
		return PushletKcxpResult.buildResult(kcbp, handle.x, "10001", "json", new HashMap<String, String>(), pageMode);
	}

	private static JSONArray records(PushletKcxpResult result) {
		// In json form the rows sit under the function id as key.
		return ((JSONObject) result.getRecordJson()).getJSONArray("10001");
	}

	@Test
	public void aJsonResultCountsItsRowsAndTakesTheTotalFromTheCountRowOnlyInPageModeTwo() {
		// echoRead(0) answers 100 to every fetch in the second set, giving no rows and size 0.
		// echoRead(2) in mode 0 gives two rows and size 2. In mode 2 the last row becomes the size
		// 350, and one row is left.
		PushletKcxpResult result = jsonResult(echoRead(0), "name", "value", 0);
		assertEquals(0, result.getRecordSize());
		assertTrue(records(result).isEmpty());
		result = jsonResult(echoRead(2), "name", "value", 0);
		assertEquals(2, result.getRecordSize());
		assertEquals("value", records(result).getJSONObject(1).getString("NAME"));
		result = jsonResult(echoRead(2), " total", "350", 2);
		assertEquals(350, result.getRecordSize());
		assertEquals(1, records(result).size());
	}

	@Test
	public void aStatusCodeThatIsNoNumberStillFreesTheDriver() {
		PushletKcxpDriver driver = pool("1", "1", "1").getKcxpDriver();
		// Every column read answers "x", so parsing the status code throws NumberFormatException.
		// That exception must reach the caller, and the driver must still be put back as free.
		driver.setpKCBPCli(new KCBPClient1() {
			@Override
			public String KCBPCLI_RsGetCol(int handle, int column) {
				return "x";
			}
		});
		try {
			driver.syncCall("10001", params("name", "value"), 0);
			fail();
		} catch (NumberFormatException expected) {
		}
		assertTrue(driver.isFree());
	}

	@Test
	public void pushletModeAddsEachRowToTheClientsSessionAndLeavesTheRecordsEmpty() {
		// The session must exist before the call. With isPL=true and this clientId, each row is
		// expected as JSON in the session's data queue, carrying CLIENTID, while the result keeps
		// no records.
		Session session = SessionManager.getInstance().createSession("kcxpClient");
		Map<String, String> params = params("isPL", "true");
		params.put("clientId", "kcxpClient");
		PushletKcxpResult result = pool("1", "1", "1").getKcxpDriver().syncCall("10001", params, 0);
		assertTrue(result.getRecordArray().isEmpty());
		assertEquals(1, session.getData().size());
		assertEquals("kcxpClient", JSONObject.fromObject(session.getData().peek()).getString("CLIENTID"));
	}

	@Test
	public void pushletLbmExecutorHandsEachRowsJsonToGetRow() {
		ApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// getRow is overridden to collect what the executor hands over. The test expects one map
		// whose result entry holds the echoed row as JSON.
		PushletLbmExecutor executor = new PushletLbmExecutor() {
			@Override
			public void getRow(Map<String, String> map) {
				rows.add(map);
			}
		};
		executor.setPushletKcxpPool((PushletKcxpPool) context.getBean("pushletKcxpPool"));
		executor.setCommonBexHandler((CommonBexHandler) context.getBean("commonBexHandler"));
		executor.setConfigLoader((ConfigLoader) context.getBean("configLoader"));
		// bex_codes selects the function configured in the Spring-loaded configLoader, and
		// name=value is the param the server echoes back.
		Map<String, String> params = params("bex_codes", "lbmTextProgress");
		params.put("name", "value");
		executor.setParams(params);
		executor.execute();
		assertEquals(1, rows.size());
		assertEquals("value", JSONObject.fromObject(rows.get(0).get("result")).getString("NAME"));
	}

	/**
	 * Wires an executor by hand: one bex code, lbmTextProgress, with attr1 10001 and the given
	 * attr3, a plain CommonBexHandler and a getRow that does nothing.
	 */
	private static PushletLbmExecutor executor(PushletKcxpPool pool, String attr3) {
		BexConfigAssembler bexConfigAssembler = new BexConfigAssembler();
		bexConfigAssembler.setAttr1("10001");
		bexConfigAssembler.setAttr3(attr3);
		ConfigLoader configLoader = new ConfigLoader();
		configLoader.setBexConfigMap(Collections.singletonMap("lbmTextProgress", bexConfigAssembler));
		PushletLbmExecutor executor = new PushletLbmExecutor() {
			@Override
			public void getRow(Map<String, String> map) {
			}
		};
		executor.setPushletKcxpPool(pool);
		executor.setCommonBexHandler(new CommonBexHandler());
		executor.setConfigLoader(configLoader);
		executor.setParams(params("bex_codes", "lbmTextProgress"));
		return executor;
	}

	@Test
	public void pushletLbmExecutorRunsAttr1WhenAttr3IsEmptyAndFreesTheDriverWhenTheCallFails() throws Exception {
		PushletKcxpPool pool = pool("1", "1", "1");
		PushletKcxpDriver driver = drivers(pool).get(0);
		List<String> funcIds = new ArrayList<String>();
		// The second call fails to execute; the third answers a status code that is no number.
		driver.setpKCBPCli(new KCBPClient1() {
			@Override
			public int KCBPCLI_SQLExecute(int handle, String funcId) {
				funcIds.add(funcId);
				// Records every function id executed. Only the second execute returns 2011 instead
				// of running.
				return funcIds.size() == 2 ? 2011 : super.KCBPCLI_SQLExecute(handle, funcId);
			}

			@Override
			public String KCBPCLI_RsGetCol(int handle, int column) {
				return funcIds.size() == 3 ? "x" : super.KCBPCLI_RsGetCol(handle, column);
			}
		});
		// new String("") gives an empty attr3 that is a different object from the "" literal, so
		// only a check by content makes the executor fall back to attr1, 10001.
		executor(pool, new String("")).execute();
		assertEquals("10001", funcIds.get(0));
		// This second execute gets 2011, and the driver must be free again afterwards.
		executor(pool, null).execute();
		assertTrue(driver.isFree());
		try {
			// The third execute reads status "x". The NumberFormatException must escape execute,
			// and the driver must still be freed.
			executor(pool, null).execute();
			fail();
		} catch (NumberFormatException expected) {
		}
		assertTrue(driver.isFree());
	}
}
