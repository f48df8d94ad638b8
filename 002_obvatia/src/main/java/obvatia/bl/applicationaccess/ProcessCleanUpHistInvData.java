package obvatia.bl.applicationaccess;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.billing.CleanupInvoices;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Scheduled clean-up of historical invoice data: the final invoices of all customers dated more
 * than CLEANUPWEEKS weeks ago (104 when it is not set) are cleaned up, as the clean-up screen's
 * action 3 ("clean up old final invoices") does for a date range.
 */
@Service
@Scope("prototype")
public class ProcessCleanUpHistInvData {

	public static final String LOG_NAME = "CleanUpHistInvData";
	private static final int ACTION_CLEAN_UP_OLD_FINAL_INVOICES = 3;

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(null,
				plantProcess.getAbsLogProcessJob(), LOG_NAME, true);
		proxyPL.startProcess();
		try {
			int weeks = 0;
			try {
				weeks = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "CLEANUPWEEKS");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "CLEANUPWEEKS");
			}
			if (weeks <= 0) {
				weeks = 52 * 2;
			}
			java.sql.Date toDate = new java.sql.Date(ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), -7 * weeks).getTime());
			java.sql.Date fromDate = java.sql.Date.valueOf("1900-01-01");
			proxyPL.setMessage("Clean up final invoices up to " + toDate);
			Main.getBean(CleanupInvoices.class).cleanupInvoices(proxyPL, ACTION_CLEAN_UP_OLD_FINAL_INVOICES, -1, -1, -1, -1,
					-1, -1, fromDate, toDate, false, false, false, 0, true, false, false, -1, -1, false);
		} finally {
			proxyPL.endProcess();
		}
	}
}
