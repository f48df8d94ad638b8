/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. The report cache keeps no documents here;
 * it only holds the engine factory that the listener uses for each request.
 */
package com.inet.report.cache;

public class Cache {

	private static EngineFactory engineFactory;

	public static void setEngineFactory(EngineFactory factory) {
		engineFactory = factory;
	}

	public static EngineFactory getEngineFactory() {
		return engineFactory;
	}
}
