/*
 * Stand-in for the fennovik framework's driver interface, which can't be had.
 */
package com.fennovik.frame.dao.support;

import com.fennovik.frame.dao.lbm.KcxpResult;

import java.util.Map;

public interface IDriver {

	KcxpResult syncCall(String funcId, Map params, int pageMode);
}
