/*
 * Stand-in for the fennovik framework's bex configuration entry, which can't be had: attr1 is the
 * LBM function id, attr3 an overriding one, pageMode the paging of its result.
 */
package com.fennovik.frame.business.bex.config;

public class BexConfigAssembler {

	private String attr1;

	private String attr3;

	private int pageMode;

	public String getAttr1() {
		return attr1;
	}

	public void setAttr1(String attr1) {
		this.attr1 = attr1;
	}

	public String getAttr3() {
		return attr3;
	}

	public void setAttr3(String attr3) {
		this.attr3 = attr3;
	}

	public int getPageMode() {
		return pageMode;
	}

	public void setPageMode(int pageMode) {
		this.pageMode = pageMode;
	}
}
