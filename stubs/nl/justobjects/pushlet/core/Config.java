/*
 * Stand-in for Pushlet's Config, whose customised build can't be had: the properties of
 * pushlet.properties on the classpath.
 */
package nl.justobjects.pushlet.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config {

	private static final Properties PROPERTIES = new Properties();

	static {
		try (InputStream in = Config.class.getResourceAsStream("/pushlet.properties")) {
			PROPERTIES.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("pushlet.properties can't be read", e);
		}
	}

	public static String getProperty(String name) {
		return PROPERTIES.getProperty(name);
	}

	public static int getIntProperty(String name) {
		return Integer.parseInt(getProperty(name).trim());
	}
}
