package obvatia.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read from a .properties file by its path.
 */
public class ABSProperties extends Properties {

	private static final long serialVersionUID = 1L;

	/** Reads the file at path; a missing or unreadable file throws IOException. */
	public void load(String path) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			load(in);
		}
	}
}
