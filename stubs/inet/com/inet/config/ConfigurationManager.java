/*
 * Stand-in for i-net Clear Reports' configuration manager (a commercial report renderer that is
 * not on Maven Central): a plain stand-in written from the project's calls. It keeps the
 * configurations by scope and name, and the current one.
 */
package com.inet.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationManager {

	private static final ConfigurationManager instance = new ConfigurationManager();

	private final Map<String, Configuration> configurations = new ConcurrentHashMap<String, Configuration>();
	private volatile Configuration current;

	public static ConfigurationManager getInstance() {
		return instance;
	}

	public Configuration get(int scope, String name) {
		return configurations.get(scope + "/" + name);
	}

	public Configuration create(int scope, String name) {
		Configuration config = new Configuration();
		configurations.put(scope + "/" + name, config);
		return config;
	}

	public void setCurrent(Configuration config) {
		this.current = config;
	}
}
