/*
 * Stand-in for the fennovik framework's SessionDataCenter, which can't be had: the one shared map
 * from client id to the messages queued for that client.
 */
package com.fennovik.frame.pushlet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionDataCenter {

	private static SessionDataCenter instance = new SessionDataCenter();

	private Map<String, SessionData> sessionData = new ConcurrentHashMap<String, SessionData>();

	public static SessionDataCenter getInstance() {
		return instance;
	}

	public Map<String, SessionData> getSessionData() {
		return sessionData;
	}
}
