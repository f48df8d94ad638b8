package obvatia.reportserver;

import obvatia.util.ExceptionHandler;

/**
 * Checks the report server's licence again at the interval of the global setting
 * LICENSECHECKINTERVAL when the licence is kept in the database: a module whose licence is no
 * longer valid, such as the SNMP agent, is stopped.
 */
public class ReportServerLicenseCheckTimer implements Runnable {

	public void run() {
		try {
			MainReportServer.getInstance().checkSnmpLicense();
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "License check: " + ex.getMessage());
		}
	}
}
