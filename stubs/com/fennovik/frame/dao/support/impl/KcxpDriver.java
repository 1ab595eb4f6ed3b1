/*
 * Stand-in for the fennovik framework's KCXP driver base, which can't be had.
 */
package com.fennovik.frame.dao.support.impl;

import com.fennovik.frame.dao.lbm.KcxpResult;
import com.fennovik.frame.dao.support.IDriver;

import java.util.Map;

public abstract class KcxpDriver implements IDriver {

	@Override
	public abstract KcxpResult syncCall(String funcId, Map params, int pageMode);
}
