/*
 * Lazily creates one shared holder of the server settings: the first getInstance call loads
 * absserver.properties from the config folder, and later calls return the same object. A read
 * failure is only logged, so the instance exists either way.
 */
package obvatia.util;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * The application server's settings file, config/absserver.properties, read once when the server
 * window starts.
 */
public final class ServerPropertiesImpl {

	private static final Logger logger = Logger.getLogger(ServerPropertiesImpl.class);
	private static ServerPropertiesImpl instance;

	private final PropertiesChecked properties = new PropertiesChecked(null);

	private ServerPropertiesImpl() {
		String file = ABSFolders.getInstance().getConfigFolder() + "absserver.properties";
		try {
			properties.load(file);
		} catch (IOException e) {
			logger.warn("Cannot read " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Synchronized so that concurrent first calls still build only one instance.
	 */
	public static synchronized ServerPropertiesImpl getInstance() {
		if (instance == null) {
			instance = new ServerPropertiesImpl();
		}
		return instance;
	}

	public PropertiesChecked getProperties() {
		return properties;
	}
}
