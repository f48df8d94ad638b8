package obvatia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * What the user last chose on this computer, kept in &lt;user config folder&gt;/LastUser.properties:
 * the business unit (and the ones before it, newest first) and the last reasons of multi-read
 * scanning.
 */
public final class LastUserProperties {

	private static final Logger logger = Logger.getLogger(LastUserProperties.class);
	private static final int PREVIOUS_BUS = 5;

	private LastUserProperties() {
	}

	private static File file() {
		return new File(ABSFolders.getInstance().getUserConfigFolder(), "LastUser.properties");
	}

	private static synchronized Properties load() {
		Properties p = new Properties();
		File f = file();
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				logger.warn("Cannot read " + f + ": " + e.getMessage());
			}
		}
		return p;
	}

	private static synchronized void store(Properties p) {
		File f = file();
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, "last choices of the user");
		} catch (IOException e) {
			logger.warn("Cannot write " + f + ": " + e.getMessage());
		}
	}

	private static void set(String key, String value) {
		Properties p = load();
		p.setProperty(key, value == null ? "" : value);
		store(p);
	}

	/** The business unit last used; -1 when none. */
	public static long getLastUsedBU() {
		return getPrevUsedBU(0);
	}

	/** The business unit used index changes ago (0 = the last one); -1 when none. */
	public static long getPrevUsedBU(int index) {
		return ABSUtil.toLong(load().getProperty("BU." + index), -1L);
	}

	/** Makes buID the last used business unit; the earlier ones move down the list. */
	public static synchronized void setLastUsedBU(long buID) {
		Properties p = load();
		if (ABSUtil.toLong(p.getProperty("BU.0"), -1L) != buID) {
			for (int i = PREVIOUS_BUS - 1; i > 0; i--) {
				String prev = p.getProperty("BU." + (i - 1));
				if (prev != null) {
					p.setProperty("BU." + i, prev);
				}
			}
			p.setProperty("BU.0", String.valueOf(buID));
			store(p);
		}
	}

	public static String getLastMultiReadRagReason() {
		return load().getProperty("MultiReadRagReason");
	}

	public static void setLastMultiReadRagReason(String code) {
		set("MultiReadRagReason", code);
	}

	public static String getLastMultiReadReasonCode() {
		return load().getProperty("MultiReadReasonCode");
	}

	public static void setLastMultiReadReasonCode(String code) {
		set("MultiReadReasonCode", code);
	}
}
