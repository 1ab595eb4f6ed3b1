/*
 * Stand-in for Pushlet's Event, whose customised build can't be had: named text fields, the
 * subject under p_subject.
 */
package nl.justobjects.pushlet.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Event {

	private Map<String, String> fields = new ConcurrentHashMap<String, String>();

	public static Event createDataEvent(String subject) {
		Event event = new Event();
		event.setField("p_subject", subject);
		return event;
	}

	public void setField(String name, String value) {
		fields.put(name, value);
	}

	public String getField(String name) {
		return fields.get(name);
	}
}
