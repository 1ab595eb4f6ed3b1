/*
 * Stand-in for the fennovik framework's DaoResult, which can't be had: flag ("0" on success),
 * records, prompt and row count of one call.
 */
package com.fennovik.frame.dao;

import java.util.List;

public class DaoResult {

	private String flag;

	private List dataList;

	private String prompt;

	private int rows;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public List getDataList() {
		return dataList;
	}

	public void setDataList(List dataList) {
		this.dataList = dataList;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}
}
