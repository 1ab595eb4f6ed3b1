/*
 * Stand-in for the fennovik framework's KCXP pool settings, which can't be had: each value as the
 * settings give it.
 */
package com.fennovik.frame.dao.support.impl;

public class KcxpPoolProerties {

	private String timeout;

	private String appedSize;

	private String maxPoolSize;

	private String minPoolSize;

	private String delayTime;

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public String getAppedSize() {
		return appedSize;
	}

	public void setAppedSize(String appedSize) {
		this.appedSize = appedSize;
	}

	public String getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(String maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public String getMinPoolSize() {
		return minPoolSize;
	}

	public void setMinPoolSize(String minPoolSize) {
		this.minPoolSize = minPoolSize;
	}

	public String getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(String delayTime) {
		this.delayTime = delayTime;
	}
}
