/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. The database part of a report; the stand-in report has one data source.
 */
package com.inet.report;

public class DatabaseTables {

	private final Engine engine;

	DatabaseTables(Engine engine) {
		this.engine = engine;
	}

	public Datasource getDatasource(int index) throws ReportException {
		if (index != 0) {
			throw new ReportException("No data source " + index);
		}
		return new Datasource(engine);
	}
}
