/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. The data source of a report: the JDBC connection the caller set on the engine.
 */
package com.inet.report;

import java.sql.Connection;

public class Datasource {

	private final Engine engine;

	Datasource(Engine engine) {
		this.engine = engine;
	}

	public Connection getConnection() throws ReportException {
		return engine.getConnection();
	}
}
