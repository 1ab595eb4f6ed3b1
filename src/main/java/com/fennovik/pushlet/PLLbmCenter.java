/*
 * Builds one Mission from a serialized request list and starts it. run copies the request text,
 * client id, thread count and user map out of params, finds a parser for reqType, and parses the
 * text into GenericServiceRequest objects. It then sizes and initializes the PushletThreadPool,
 * hands that pool to MissionService and starts the mission. initMission groups the requests into
 * Batch objects by batchId in first-seen order, chains each batch to the next, and attaches one
 * LbmTask per request that carries unified-auth values from the user map. params must be set
 * before run, and the parser helper, reqType, pool and service before its try block runs.
 */
package com.fennovik.pushlet;

import com.fennovik.frame.service.model.GenericServiceRequest;
import com.fennovik.frame.util.LogUtil;
import com.fennovik.frame.web.parser.GenericParserHelper;
import com.fennovik.frame.web.parser.IGenericParser;
import com.fennovik.pushlet.model.Batch;
import com.fennovik.pushlet.model.LbmTask;
import com.fennovik.pushlet.model.Mission;
import com.fennovik.pushlet.service.MissionService;
import com.fennovik.pushlet.service.PushletLbmExecutorService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 任务初始化类
 */
public class PLLbmCenter implements PushletLbmExecutorService {
	// 请求的lbm列表
	private String lbm_req;
	
	private int threadNum;
	/**
	 * 任务的参数，包含
	 * 1.lbm_req lbm请求的列表
	 * 2.clientId 客户端号
	 * 3.threadNum 设置线程池中线程的数量
	 * 4.user 当前登录用户的基本信息，其中USER_TICKET_INFO 用作F_SESSION
	 */
	private Map<String, Object> params;
	
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	// 统一认证需要
	private Map<String, String> user;

	// 客户端号
	private String clientId;
	private GenericParserHelper genericParserHelper;

	private String reqType;

	public PushletThreadPool getPushletThreadPool() {
		return pushletThreadPool;
	}

	public void setPushletThreadPool(PushletThreadPool pushletThreadPool) {
		this.pushletThreadPool = pushletThreadPool;
	}

	public MissionService getMissionService() {
		return missionService;
	}

	public void setMissionService(MissionService missionService) {
		this.missionService = missionService;
	}

	private PushletThreadPool pushletThreadPool;

	private MissionService missionService;

	/**
	 * threadNum must be a numeric string: a null or non-numeric value makes parseInt throw, and
	 * because init runs before the try block in run, that exception leaves run instead of being
	 * logged.
	 */
	private void init(Map<String, Object> map) {
		lbm_req = (String) map.get("lbm_req");
		clientId = (String) params.get("clientId");
		threadNum = Integer.parseInt((String) params.get("threadNum"));
		user = (Map<String, String>) params.get("user");
	}

	public PLLbmCenter() {
	}

	public void run() {
		
		init(params);
		LogUtil.info("【pushlet】:pushlet task start ...");
		// Every exception from parsing, pool setup or mission start is caught, logged with the raw
		// request text and not rethrown, so the caller of run gets no failure signal.
		try {
			// 根据 req 类型 封装 请求
			IGenericParser genericParser = genericParserHelper.findGenericParser(reqType);
			List<GenericServiceRequest> reqs = genericParser.doRequestParserList(lbm_req, null);
			pushletThreadPool.setSize(threadNum);
			pushletThreadPool.init();
			missionService.setPushletThreadPool(pushletThreadPool);
			missionService.start(initMission(reqs));
		} catch (Exception e) {
			LogUtil.error(e.getMessage());
			LogUtil.info("【pushelt】:pushelt executed failed " + lbm_req );
		}
	}

	/**
	 * 任务初始化
	 * 
	 * @param reqs
	 * @return
	 */
	private Mission initMission(List<GenericServiceRequest> reqs) {
		LogUtil.info("【pushlet】:task parameters initiation");
		// 用于关联对应的batch
		Map<String, Batch> batchMap = new ConcurrentHashMap<String, Batch>();
		Mission mission = new Mission();
		mission.setClientId(clientId);

		// 按batchId创建batch
		List<Batch> batchs = new CopyOnWriteArrayList<Batch>();
		for (int i = 0; i < reqs.size(); i++) {
			GenericServiceRequest req = reqs.get(i);
			Map<String, Object> map = req.getRequestParams();
			// Requests with no batchId all share the NONBATCHLIST batch. Example: batchIds A,
			// null, A, B produce the batches A, NONBATCHLIST, B in that order.
			String batchId = map.get("batchId") == null ? NONBATCHLIST : (String) map.get("batchId");
			if (!batchMap.containsKey(batchId)) {
				List<LbmTask> lbmTasks = new CopyOnWriteArrayList<LbmTask>();
				Batch b = new Batch();
				b.setId(batchId);
				b.setLbmTaskList(lbmTasks);
				batchs.add(b);
				batchMap.put(batchId, b);
				b.setMission(mission);
				// The same list object is passed every time, so batches added later stay visible
				// through the mission; with an empty request list this never runs and the
				// mission's batch list is never set.
				mission.setBatchList(batchs);
			}
		}
		// 串联相邻的batch
		for (int i = 0; i < batchs.size(); i++) {
			Batch currBatch = batchs.get(i);
			// The last batch gets a null successor to end the chain; for A, NONBATCHLIST, B the
			// links are A to NONBATCHLIST, NONBATCHLIST to B, and B to null.
			if (i == batchs.size() - 1) {
				currBatch.setNextBatch(null);
			} else {
				currBatch.setNextBatch(batchs.get(i + 1));
			}
		}
		for (int i = 0; i < reqs.size(); i++) {
			GenericServiceRequest req = reqs.get(i);
			LbmTask lbmTaskTemp = new LbmTask();
			String batchId = req.getRequestParams().get("batchId") == null ? 
					NONBATCHLIST : (String) req.getRequestParams().get("batchId");
			lbmTaskTemp.setBatch(batchMap.get(batchId));
			lbmTaskTemp.setClientId(clientId);
			lbmTaskTemp.setRowId((String) req.getRequestParams().get("rowId"));
			// 统一认证
			req = setUnifiedAuthInfo(req, user);

			// The params are read after setUnifiedAuthInfo, so the task carries the F_ auth keys
			// merged into the request params, and its commParams is that same auth map.
			lbmTaskTemp.setParams(req.getRequestParams());
			lbmTaskTemp.setCommParams(req.getCommParams());
			Batch batch = batchMap.get(batchId);
			lbmTaskTemp.setBatch(batch);
			// Tasks are appended in request order, so each batch lists its requests in input
			// order.
			batch.getLbmTaskList().add(lbmTaskTemp);
		}
		LogUtil.info("【pushlet】:task parameters initiation completely ");
		return mission;
	}

	/**
	 * 将统一认证参数写入请求
	 * 
	 * @param req
	 * @param user
	 * @return
	 */
	private GenericServiceRequest setUnifiedAuthInfo(GenericServiceRequest req, Map<String, String> user) {

		/**
		 * 统一认证参数：F_SESSION F_OP_SITE F_OP_USER F_OP_ROLE F_CHANNEL
		 */
		// 统一认证
		Map<String, String> aai = new HashMap<String, String>();

		// Without a user, each field gets a fixed default. With a user, a missing key yields a
		// null value, except F_CHANNEL, which falls back to "1".
		aai.put("F_SESSION", user == null ? "" : user.get("USER_TICKET_INFO"));
		aai.put("F_OP_ROLE", user == null ? "2" : user.get("USER_ROLE"));
		aai.put("F_OP_SITE", user == null ? "0" : user.get("LOG_IP"));
		aai.put("F_CHANNEL", user == null || user.get("F_CHANNEL") == null ? "1" : user.get("F_CHANNEL"));
		// F_OP_USER comes from the user's F_OP_USER when the channel is "0" and from USER_CODE
		// otherwise; for example, a user map without F_CHANNEL gets channel "1" and therefore
		// USER_CODE.
		if ("0".equals(aai.get("F_CHANNEL"))) {
			aai.put("F_OP_USER", user == null ? "" : user.get("F_OP_USER"));
		} else {
			aai.put("F_OP_USER", user == null ? "" : user.get("USER_CODE"));
		}
		// 加入到ServiceRequest对象中去
		req.getRequestParams().putAll(aai);
		// The auth map is merged into the request params, overwriting any keys with the same
		// names, and is also stored as the request's commParams.
		req.setCommParams(aai);

		return req;
	}

	public GenericParserHelper getGenericParserHelper() {
		return genericParserHelper;
	}

	public void setGenericParserHelper(GenericParserHelper genericParserHelper) {
		this.genericParserHelper = genericParserHelper;
	}

	public String getReqType() {
		return reqType;
	}

	public void setReqType(String reqType) {
		this.reqType = reqType;
	}
}
