/*
 * Stand-in for i-net Clear Reports (a commercial report renderer that is not on Maven Central):
 * a plain stand-in written from the project's calls. The factory the report cache asks for the
 * engine of a request.
 */
package com.inet.report.cache;

import java.util.Properties;

import com.inet.report.Engine;
import com.inet.report.ReportException;

public interface EngineFactory {

	Engine createEngine(Properties requestProperties) throws ReportException;
}
