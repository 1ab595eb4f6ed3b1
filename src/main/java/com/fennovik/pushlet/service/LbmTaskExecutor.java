/*
 * Runs one LbmTask on a thread. It tags the task's request parameters with its identity, then
 * sends them with its communication parameters through the injected IService. Both the task and
 * the service must be set before run.
 */
package com.fennovik.pushlet.service;

import com.fennovik.frame.service.IService;
import com.fennovik.frame.service.model.GenericServiceRequest;
import com.fennovik.pushlet.model.LbmTask;

/**
 * Lbm子任务执行
 * 
 */

public class LbmTaskExecutor implements Runnable, Cloneable {

	private LbmTask lbmTask;
	private IService service;

	@Override
	public void run() {
		execute(this.lbmTask);
	}
	
	/*
	 * 浅拷贝，拷贝出的对象与原对象共享成员变量引用
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * 具体业务逻辑
	 * 
	 * @param
	 */
	public void execute(LbmTask lbmTask) {

		// 标记为pushlet发起的请求
		lbmTask.getParams().put("isPushletRequest", "true");
		// These tags change the task's own params map, so a second run overwrites the same keys.
		// They carry the rowId and batchId keys that MissionServiceImpl.updateMission reads from
		// progress messages.
		lbmTask.getParams().put("clientId", lbmTask.getClientId());
		lbmTask.getParams().put("rowId", lbmTask.getRowId());
		lbmTask.getParams().put("batchId", lbmTask.getBatch().getId());
		GenericServiceRequest serviceReq = new GenericServiceRequest();

		serviceReq.setRequestParams(lbmTask.getParams());
		serviceReq.setCommParams(lbmTask.getCommParams());
		
		// Whatever doService returns is discarded, and execute reports nothing back to its caller.
		service.doService(serviceReq, 0);	
	}

	public LbmTask getLbmTask() {
		return lbmTask;
	}

	public void setLbmTask(LbmTask lbmTask) {
		this.lbmTask = lbmTask;
	}

	public IService getService() {
		return service;
	}

	public void setService(IService service) {
		this.service = service;
	}

}
