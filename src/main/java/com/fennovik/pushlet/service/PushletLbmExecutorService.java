/*
 * Runnable request contract; NONBATCHLIST labels tasks that have no progress field.
 */
package com.fennovik.pushlet.service;

/**
 * PushletLbm请求服务
 * 
 */
public interface PushletLbmExecutorService {
	
	public static final String NONBATCHLIST = "nonBatchList"; //没有进度字段的子任务

	public void run();
}
