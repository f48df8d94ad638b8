package obvatia.utils;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

import obvatia.util.ABSFolders;
import obvatia.util.MessageQueueThread;

/*
 * Licence checks of the servers, written from their callers. This build holds no licence key and
 * decodes no licence: without a genuine licence every check refuses. decodeLicense returns null,
 * encodeLicense makes nothing, getLicenseFileData finds no valid licence and checkLicenseForModule
 * returns the "invalid" message for every module.
 */
public final class LicenseUtils {

	/** The first licence file that getLicenseFileData looked at; null when there was none. */
	public static String firstFileName;

	private static final Pattern FORMAT_2 = Pattern.compile("License_[^_]+_[^_]+_\\d{12}\\.[^.]+");
	private static final Pattern FORMAT_1 = Pattern.compile(".*\\d{12}\\.[^.]+");

	private LicenseUtils() {
	}

	/**
	 * The format of a licence file name: 2 for License_&lt;Stage&gt;_&lt;Name&gt;_&lt;YYYYMMDDhhmm&gt;.&lt;Customer&gt;,
	 * 1 for another name with a time stamp before the extension, 0 for a name with an extension
	 * only, -1 for anything else.
	 */
	public static int getLicenseFileNameFormat(String fileName) {
		if (fileName == null) {
			return -1;
		}
		String name = new File(fileName).getName();
		if (FORMAT_2.matcher(name).matches()) {
			return 2;
		}
		if (FORMAT_1.matcher(name).matches()) {
			return 1;
		}
		return name.lastIndexOf('.') > 0 ? 0 : -1;
	}

	/** True for a licence file name of the current format (2). */
	public static boolean validate(String fileName) {
		return getLicenseFileNameFormat(fileName) == 2;
	}

	/** No licence can be decoded in this build: always null. */
	public static String decodeLicense(byte[] content, MessageQueueThread log) {
		if (log != null) {
			log.add("License cannot be decoded: no valid license.");
		}
		return null;
	}

	/** No licence is made in this build: always null. */
	public static byte[] encodeLicense(String license, MessageQueueThread log) {
		if (log != null) {
			log.add("License cannot be encoded.");
		}
		return null;
	}

	/**
	 * Looks in the licence folder; remembers the first licence file in firstFileName. No file
	 * can be decoded, so there is no valid licence data: always null.
	 */
	public static String getLicenseFileData(MessageQueueThread log, String version, boolean reportServer, ABSFolders folders) {
		File[] files = new File(folders.getLicenseFolder()).listFiles(File::isFile);
		firstFileName = null;
		if (files != null && files.length > 0) {
			Arrays.sort(files);
			firstFileName = files[0].getAbsolutePath();
		}
		if (log != null) {
			log.add("No valid license found in " + folders.getLicenseFolder());
		}
		return null;
	}

	/** The reason the module is not licensed; never null, as no licence is valid. */
	public static String checkLicenseForModule(String licContent, String fileName, String module) {
		return "Invalid license file! " + (fileName == null ? "" : fileName) + " (module " + module + " not licensed)";
	}
}
