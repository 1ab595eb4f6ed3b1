/*
 * Stand-in for the fennovik framework's KCXP result base, which can't be had.
 */
package com.fennovik.frame.dao.lbm;

import com.fennovik.frame.dao.DaoResult;

public abstract class KcxpResult {

	public abstract DaoResult genGenericResult();
}
