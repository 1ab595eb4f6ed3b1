/*
 * Contract exposing a KCXP driver and an execute call for LBM requests.
 */
package com.fennovik.pushlet.service;

import com.fennovik.frame.dao.support.impl.KcxpDriver;

public interface PushletLbmService {
	KcxpDriver getDriver();

	void execute();
}
