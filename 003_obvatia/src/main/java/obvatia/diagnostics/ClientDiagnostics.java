package obvatia.diagnostics;

import java.time.format.DateTimeFormatter;

/**
 * Diagnostics of the client: whether the scan forms write the time of each step of a scan to the
 * log, and the format of those times.
 */
public final class ClientDiagnostics {

	/** Day, month, year and time to the millisecond. */
	public static final DateTimeFormatter FORMATTER_EU = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss.SSS");

	private static boolean scansLoggingEnabled = false;

	private ClientDiagnostics() {
	}

	public static boolean isScansLoggingEnabled() {
		return scansLoggingEnabled;
	}

}
