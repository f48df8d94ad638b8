/*
 * Loads ReportServer.properties from the config folder that ABSFolders names, once, on the first
 * getInstance call, and then hands every caller the same PropertiesChecked.
 */
package obvatia.util;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The report server's settings file, config/ReportServer.properties, read once when the report server
 * window starts.
 */
public final class ReportServerPropertiesImpl {

	private static final Logger logger = Logger.getLogger(ReportServerPropertiesImpl.class);
	private static ReportServerPropertiesImpl instance;

	private final PropertiesChecked properties = new PropertiesChecked(null);

	private ReportServerPropertiesImpl() {
		String file = ABSFolders.getInstance().getConfigFolder() + "ReportServer.properties";
		try {
			properties.load(file);
		} catch (IOException e) {
			// A missing or unreadable file is only logged as a warning. The instance is still
			// created, and the read is never tried again.
			logger.warn("Cannot read " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Synchronized, so threads that ask at the same moment still share one instance and the file
	 * is read only once.
	 */
	public static synchronized ReportServerPropertiesImpl getInstance() {
		if (instance == null) {
			instance = new ReportServerPropertiesImpl();
		}
		return instance;
	}

	public PropertiesChecked getProperties() {
		return properties;
	}
}
