/*
 * Stand-in for Pushlet's EventPullSource, whose customised build can't be had: start() runs a
 * daemon thread that sleeps getSleepTime() and calls pullEvent(), over and over. An exception
 * from pullEvent is logged and the loop goes on. A returned event is not published: the one
 * source here, PLPush, unicasts its own and returns none.
 */
package nl.justobjects.pushlet.core;

import com.fennovik.frame.util.LogUtil;

public abstract class EventPullSource implements Runnable {

	protected abstract long getSleepTime();

	protected abstract Event pullEvent();

	public void start() {
		Thread thread = new Thread(this, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(getSleepTime());
				pullEvent();
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				LogUtil.error("[pushlet]:pullEvent failed: " + e);
			}
		}
	}
}
