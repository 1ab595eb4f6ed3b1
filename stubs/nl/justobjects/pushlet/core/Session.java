/*
 * Stand-in for Pushlet's Session, whose customised build can't be had: the rows pushed to it in
 * pushlet mode (getData) and the events unicast to it (getEvents), which a client takes in turn.
 */
package nl.justobjects.pushlet.core;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Session {

	private Queue<String> data = new ConcurrentLinkedQueue<String>();

	private BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();

	public Queue<String> getData() {
		return data;
	}

	public BlockingQueue<Event> getEvents() {
		return events;
	}
}
