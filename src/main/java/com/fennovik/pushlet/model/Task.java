/*
 * Runnable wrapper that holds an LbmTask, set through setLbmTask, and passes it to the private
 * execute method whenever run is called.
 */
package com.fennovik.pushlet.model;

public class Task implements Runnable {
	
	private LbmTask lbmTask;
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		execute(lbmTask);
	}

	/**
	 * 具体业务逻辑
	 * @param lbmTask
	 */
	private void execute(LbmTask lbmTask) {
		
	}

	public LbmTask getLbmTask() {
		return lbmTask;
	}

	public void setLbmTask(LbmTask lbmTask) {
		this.lbmTask = lbmTask;
	}

}
