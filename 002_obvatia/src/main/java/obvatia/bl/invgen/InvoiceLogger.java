/*
 * Reports the progress of one invoice run to two sinks: the client's window, through a proxy
 * around the callback, and a log file opened by initialize. Every window call is skipped when no
 * callback was given, and every file write is skipped when the file could not be opened, so a run
 * without either still works. The file name gets a minute-based suffix that a JVM-wide lock keeps
 * increasing across loggers, so two runs started in the same minute don't share a name. The header
 * methods write the first lines of the separate column-style logs (missing prices, notes, batches,
 * activities, customers) that later lines follow.
 */
package obvatia.bl.invgen;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import org.apache.log4j.Logger;

/**
 * One log of an invoice run: the messages go to the client's progress window (through the
 * callback) and to a log file, messages of a debug level only up to the run's debug level.
 */
public class InvoiceLogger {

	private static final Logger logger = Logger.getLogger(InvoiceLogger.class);
	/**
	 * Shared by all loggers and not thread-safe, so it is used only inside the synchronized
	 * nextLogMask.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
	/**
	 * The last suffix handed out in this JVM, shared by all loggers.
	 */
	private static String lastLogMask = "";

	/**
	 * Taken when the logger is created, so it must be built on a thread with a current session;
	 * its language picks the resource bundle.
	 */
	private final Session session = AppServer.getCurrentSession();
	private final ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res",
			ABSUtil.getLocale(session.getCurrentLanguage().getCode()));

	private ProxyCallbackProgressListener proxyPL;
	private ScheduledProcessLogFile logProcessing;
	private String dialogCode;
	private int debugLevel;
	/**
	 * -1 until initialize sets the job ID.
	 */
	private long absLogProcessJobID = -1;
	/**
	 * Kept even without a window, so the count can be read back.
	 */
	private int noOfUnitsBar;

	/**
	 * Binds the logger to the client's callback (none for runs without a window) and opens the
	 * log file: folder INVOICE under the log folder, the name made unique per minute.
	 */
	public void initialize(CallbackObject pl, String logFileName, String dialogCode, int debugLevel, long absLogProcessJobID) {
		// A null callback leaves proxyPL null, which turns every window call into a no-op.
		this.proxyPL = pl != null ? new ProxyCallbackProgressListener(pl) : null;
		this.dialogCode = dialogCode;
		this.debugLevel = debugLevel;
		this.absLogProcessJobID = absLogProcessJobID;
		this.logProcessing = createLogFile(logFileName, absLogProcessJobID);
	}

	/**
	 * The suffix has fixed-width, zero-padded fields, so string order equals time order; when the
	 * current minute's suffix is not greater than the last one, the minute is moved on until it
	 * is, e.g. a second run in the same minute gets the next minute's suffix.
	 */
	private static synchronized String nextLogMask() {
		Calendar cal = Calendar.getInstance();
		String logMask = sdf.format(cal.getTime());
		while (logMask.compareTo(lastLogMask) <= 0) {
			cal.add(Calendar.MINUTE, 1);
			logMask = sdf.format(cal.getTime());
		}
		lastLogMask = logMask;
		return logMask;
	}

	private ScheduledProcessLogFile createLogFile(String fileName, long absLogProcessJobID) {
		// "INVOICE" is appended to the log folder as is, so that folder must end with a separator;
		// an empty log folder gives the relative folder "INVOICE".
		String folder = ABSFolders.getInstance().getLogFolder().isEmpty() ? "INVOICE" : ABSFolders.getInstance().getLogFolder() + "INVOICE";
		try {
			// The file name is the given name plus the session's object ID.
			return new ScheduledProcessLogFile(fileName + session.getObjectID(), nextLogMask(), null, 0, absLogProcessJobID,
					ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant()), folder, fileName);
		} catch (ServerArchipelException e) {
			// A failure is only logged; logProcessing stays null and file writes are then skipped.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		return null;
	}

	public ProxyCallbackProgressListener getProxyPL() {
		return proxyPL;
	}

	public ScheduledProcessLogFile getLogProcessing() {
		return logProcessing;
	}

	public void setLogProcessing(ScheduledProcessLogFile logProcessing) {
		this.logProcessing = logProcessing;
	}

	public long getAbsLogProcessJobID() {
		return absLogProcessJobID;
	}

	public String getDialogCode() {
		return dialogCode;
	}

	/** writes to the window and to the file */
	public void writeProcessLOG(int priority, String message) {
		writeProcessLOG(priority, message, true, true);
	}

	/**
	 * Either sink can be switched off; the window gets no priority, only the file does.
	 */
	public void writeProcessLOG(int priority, String message, boolean writeToProxyPL, boolean writeToLog) {
		if (writeToProxyPL && proxyPL != null) {
			proxyPL.setMessage(message);
		}
		if (writeToLog) {
			addToLog(message, priority);
		}
	}

	public void writeMessage(String message, boolean writeToProxyPL) {
		// Plain messages always reach the file with priority 1.
		writeProcessLOG(1, message, writeToProxyPL, true);
	}

	/** messages of a level above the run's debug level are left out; each level indents one tab */
	public void showDebugMessage(int level, String message) {
		// E.g. with run level 3, a level 2 message is written with two leading tabs and a level 4
		// one is dropped.
		if (level > debugLevel) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < level; i++) {
			builder.append('\t');
		}
		writeProcessLOG(5, builder + message);
	}

	public void setErrorMessage(String message) throws ProcessCancelledException {
		setErrorMessage(true, message);
	}

	public void setErrorMessage(boolean addToLog, String message) {
		if (proxyPL != null) {
			proxyPL.setErrorMessage(message);
		}
		if (addToLog) {
			// Errors go to the file with priority 3.
			addToLog(message, 3);
		}
	}

	private void addToLog(String message, int priority) {
		// Each message also goes to log4j at info level, whether or not the file is open.
		if (logger.isInfoEnabled()) {
			logger.info(message);
		}
		if (logProcessing != null) {
			try {
				// Any failure while writing the file is logged and swallowed, so logging never
				// stops the run.
				logProcessing.addMessageLinePlusNewLine(message, priority);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}

	public int getNoOfUnitsBar() {
		return noOfUnitsBar;
	}

	public void setNoOfUnitsBar(int noOfUnits) {
		noOfUnitsBar = noOfUnits;
		if (proxyPL != null) {
			proxyPL.setNoOfUnitsBar(noOfUnits);
		}
	}

	public void setNoOfSubunitsBar(int noOfSubunits) {
		if (proxyPL != null) {
			proxyPL.setNoOfSubunitsBar(noOfSubunits);
		}
	}

	public void incrementProgressBar() {
		if (proxyPL != null) {
			proxyPL.incrementBar();
		}
	}

	public void incrementProgressSubBar() {
		if (proxyPL != null) {
			proxyPL.incrementSubUnitsBar();
		}
	}

	/** hands the id of a processed object (an invoice) to the client's window */
	public void addObjectToProxyPL(long id) {
		if (proxyPL != null) {
			proxyPL.addProcessedObject(Long.valueOf(id));
		}
	}

	public void closeLoger() {
		if (logProcessing != null) {
			try {
				// After end() the file object stays set; the logger is meant to be closed once at
				// the end of the run.
				logProcessing.end();
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Cannot_write_to"));
			}
		}
	}

	/**
	 * Semicolon-separated column headers that writeLogMissingPrices' lines follow.
	 */
	public void initLogMissingPrices() throws IOException {
		addToLog(res.getString("Customer_") + ";" + res.getString("invoicelinetype_") + ";" + res.getString("invoiceline_") + ";"
				+ res.getString("code") + ";" + res.getString("description") + ";" + res.getString("quantity") + ";" + res.getString("remark_"), 3);
	}

	/** one line of the missing prices log for a line without a price (-999), in the columns of initLogMissingPrices */
	public void writeLogMissingPrices(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine) {
		// Lines with any other price are skipped.
		if (invoiceLine.getPrice() != -999) {
			return;
		}
		addToLog(invoiceHeader.getCustomer().getNumber() + ";" + invoiceLine.getInvoiceLineType().getType() + ";"
				+ invoiceLine.getLineNumber() + ";" + invoiceLine.getCode() + ";" + invoiceLine.getDescription() + ";"
				+ invoiceLine.getBilledQty() + ";" + (invoiceLine.getRemark() != null ? invoiceLine.getRemark() : ""), 1);
	}

	public void initLogNotProcessedNotes() throws IOException {
		addToLog(res.getString("_Type_of_Note_") + ";" + res.getString("Note_") + ";" + res.getString("Customer_") + ";"
				+ res.getString("date") + ";" + res.getString("status"), 3);
	}

	public void initLogNotClosedBatches() throws IOException {
		// Fixed-width columns padded with spaces (char 32), widths 16, 6, 5, 10, 12, 30 and 10.
		addToLog(ABSUtil.rightPad(res.getString("BusinessUnit"), 16, (char) 32) + ABSUtil.rightPad(res.getString("Year"), 6, (char) 32)
				+ ABSUtil.rightPad(res.getString("Week"), 5, (char) 32) + ABSUtil.rightPad(res.getString("Batch"), 10, (char) 32)
				+ ABSUtil.rightPad(res.getString("Day"), 12, (char) 32) + ABSUtil.rightPad(res.getString("Customer"), 30, (char) 32)
				+ ABSUtil.rightPad(res.getString("NumberOfNotes"), 10, (char) 32), 3);
		// A rule of 90 hyphens (char 45) written with priority -1.
		addToLog(ABSUtil.rightPad("-", 90, (char) 45), -1);
	}

	public void initLogNotInvoicedActivities() {
		addToLog(res.getString("Customer_") + ";" + res.getString("msgActivityCode") + ";" + res.getString("msgInvoicedTill"), 3);
	}

	public void initLogNotInvoicedCustomers() {
		// Starts with a blank line to part this header from what came before.
		addToLog("\r\n", 1);
		addToLog(res.getString("logCustomer") + ";" + res.getString("logName") + ";" + res.getString("logLastInvoiceDate") + ";"
				+ res.getString("logReason"), 3);
	}
}
