/*
 * Stand-in for the fennovik framework's KCXP pool base, which can't be had.
 */
package com.fennovik.frame.dao.support.impl;

import com.fennovik.frame.dao.support.IDriver;

public abstract class KcxpPool implements Runnable {

	public abstract KcxpDriver getKcxpDriver();

	public abstract IDriver getDriver();
}
