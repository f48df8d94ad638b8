/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. A failure of the stand-in engine: a report file it cannot read or a query that fails.
 */
package com.inet.report;

public class ReportException extends Exception {

	public ReportException(String message) {
		super(message);
	}

	public ReportException(String message, Throwable cause) {
		super(message, cause);
	}
}
