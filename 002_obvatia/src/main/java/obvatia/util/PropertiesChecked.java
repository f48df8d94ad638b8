package obvatia.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of a .properties file whose values are checked when read: each value is trimmed, and a
 * missing or blank value gives the caller's default. load(path) replaces the previous contents, so
 * the same object can be reloaded when the file changes.
 */
public class PropertiesChecked extends Properties {

	private static final long serialVersionUID = 1L;

	/** @param defaults settings used for keys the file does not hold; may be null */
	public PropertiesChecked(Properties defaults) {
		super(defaults);
	}

	/** Reads the file at path in place of the current contents. */
	public synchronized void load(String path) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			clear();
			load(in);
		}
	}

	/** The trimmed value, or null when the key is missing or blank. */
	@Override
	public String getProperty(String key) {
		String value = super.getProperty(key);
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		return value.trim();
	}

	/** The trimmed value, or defaultValue when the key is missing or blank. */
	@Override
	public String getProperty(String key, String defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : value;
	}
}
