/*
 * Converts a raw progress value reported by a service into a float figure.
 */
package com.fennovik.pushlet.service;

/**
 * service中定制化的Progress封装方法，以应对跨服务化的进度获取，子任务的个数
 * 目前两种类型的服务化，每个服务化自己实现进度的封装方法，目前服务化实现进度指标需要考虑：
 * 1，不同funcId进度封装字段不同
 * 2，同一个funcId,不同参数可能造成不同的进度来源字段
 * 
 *
 */
public interface ProgressService {
	public float caluateProgress(String progressOrigin);
}
