/*
 * Stand-in for Pushlet's Dispatcher, whose customised build can't be had: an event unicast to a
 * session joins that session's events; with no such session it is dropped.
 */
package nl.justobjects.pushlet.core;

public class Dispatcher {

	private static Dispatcher instance = new Dispatcher();

	public static Dispatcher getInstance() {
		return instance;
	}

	public void unicast(Event event, String sessionId) {
		Session session = SessionManager.getInstance().getSession(sessionId);
		if (session != null) {
			session.getEvents().add(event);
		}
	}
}
