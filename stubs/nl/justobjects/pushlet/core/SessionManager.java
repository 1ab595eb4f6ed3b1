/*
 * Stand-in for Pushlet's SessionManager, whose customised build can't be had: sessions by id; a
 * joining client creates its own (or gets it again when it joins twice).
 */
package nl.justobjects.pushlet.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {

	private static SessionManager instance = new SessionManager();

	private Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	public static SessionManager getInstance() {
		return instance;
	}

	public Session getSession(String id) {
		return sessions.get(id);
	}

	public Session createSession(String id) {
		return sessions.computeIfAbsent(id, key -> new Session());
	}
}
