/*
 * Stand-in for the fennovik framework's SessionData, which can't be had: one client's thread-safe
 * queue of result messages.
 */
package com.fennovik.frame.pushlet;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SessionData {

	private Queue<Map<String, String>> data = new ConcurrentLinkedQueue<Map<String, String>>();

	public Queue<Map<String, String>> getData() {
		return data;
	}
}
