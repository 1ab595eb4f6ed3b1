/*
 * Handles tasks a ThreadPoolExecutor refuses by logging one error and returning, so the refused
 * task is never run and no exception reaches the submitter.
 */
package com.fennovik.pushlet;

import com.fennovik.frame.util.LogUtil;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class BlockingQueueFullHandler implements RejectedExecutionHandler {

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		LogUtil.error("[pushlet]:线程池队列满,无法加入任务");
	}

}
