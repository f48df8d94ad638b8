package obvatia.reportserver;

import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.cache.EngineFactory;

import java.util.Properties;

/**
 * Builds the engine for a report request of the listener: the report file the request names (the
 * listener has resolved it to its path), a connection of the server's pool, and the paper,
 * prompts and formats that the request and the settings give. Engines are built one at a time,
 * under the class lock that the exports use too.
 */
public class ABSEngineFactory implements EngineFactory {

	public Engine createEngine(Properties requestProp) throws ReportException {
		synchronized (ABSEngineFactory.class) {
			Engine engine = new Engine(requestProp.getProperty("export_fmt", "java"));
			engine.setReportFile(requestProp.getProperty("report"));
			engine.setConnection(MainReportServer.getInstance().getDatabaseConnection(false));
			ReportListener.setEnginePropertiesFromRequest(engine, requestProp, ReportListener.getReportServerUI());
			return engine;
		}
	}
}
