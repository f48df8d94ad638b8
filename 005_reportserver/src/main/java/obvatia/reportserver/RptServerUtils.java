package obvatia.reportserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Helpers for the report names that come with a request.
 */
public class RptServerUtils {

	/**
	 * Returns the report named by a request's "report" value, URL-decoded and without a leading
	 * "file:", e.g. "file:Invoice%20EU.rpt" gives "Invoice EU.rpt".
	 */
	public static String extractRptName(String report) {
		if (report == null) {
			return null;
		}
		String name;
		try {
			name = URLDecoder.decode(report, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			name = report;
		}
		if (name.startsWith("file:")) {
			name = name.substring(5);
		}
		return name.trim();
	}
}
