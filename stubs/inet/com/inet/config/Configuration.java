/*
 * Stand-in for i-net Clear Reports' configuration (a commercial report renderer that is not on
 * Maven Central): a plain stand-in written from the project's calls. A named set of settings.
 */
package com.inet.config;

import java.util.Map;
import java.util.Properties;

public class Configuration {

	private final Properties values = new Properties();

	public void putAll(Map<?, ?> settings) {
		values.putAll(settings);
	}
}
