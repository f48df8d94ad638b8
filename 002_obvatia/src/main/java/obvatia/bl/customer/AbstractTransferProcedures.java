/*
 * Shared base for processes that move customers and their routes between business units: it holds
 * the data-access delegates the subclasses work through, the resource texts and the caller's
 * session, and helpers that report progress. A run calls initialize first, so res, processName and
 * session are set. A subclass can then get a File from createLogFile, open a FileWriter on it, and
 * pass each progress line through showMessage, showWarningMessage or showErrorMessage. Each of
 * these sends the line to an optional progress listener and appends it to that writer.
 */
package obvatia.bl.customer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.BillingService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerInterface;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWearerInventoryCredit;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.pwb.IPDResidentialRent;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Base of the processes that move customers (and their routes) from one business unit to another:
 * the delegates they work through, their texts, and their log file and progress messages.
 */
public abstract class AbstractTransferProcedures implements MethodObject {

	/**
	 * Subfolder name appended directly to the log folder path, so that path must end with a
	 * separator for the files to land inside it.
	 */
	private static final String LOG_SUB_FOLDER = "processes";

	/**
	 * Texts of the process; addToLog falls back to the raw message while this is still null.
	 */
	protected ABSResourceBundle res;
	/**
	 * Session of the caller of initialize; null until initialize runs.
	 */
	protected Session session;
	/** the name of the process, as its log shows it */
	protected String processName;

	/**
	 * Delegates shared by the transfer subclasses; this class declares them but never assigns or
	 * calls them.
	 */
	protected BillingService billingService;
	protected IPDARTransaction pdARTransaction;
	protected IPDBusinessUnit pdBusinessUnit;
	protected IPDCustomer pdCustomer;
	protected IPDCustomerActivities pdCustomerActivities;
	protected IPDCustomerInterface pdCustomerInterface;
	protected IPDDeliveryScan pdDeliveryScan;
	protected IPDDepartment pdDepartment;
	protected IPDGDTransaction pdGDTransaction;
	protected IPDInvoiceFrequency pdInvoiceFrequency;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDPackingNote pdPackingNote;
	protected IPDPlant pdPlant;
	protected IPDPlantDepartment pdPlantDepartment;
	protected IPDPrintQueue pdPrintQueue;
	protected IPDProduct pdProduct;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDResidentialRent pdResidentialRent;
	protected IPDRoute pdRoute;
	protected IPDRouteControl pdRouteControl;
	protected IPDRouteStop pdRouteStop;
	protected IPDSizeDefinition pdSizeDefinition;
	protected IPDSoilTicket pdSoilTicket;
	protected IPDStandardDelivery pdStandardDelivery;
	protected IPDStop pdStop;
	protected IPDStraightEvenReturn pdStraightEvenReturn;
	protected IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDWearerInventory pdWearerInventory;
	protected IPDWearerInventoryCredit pdWearerInventoryCredit;
	protected IPDWeighingTicket pdWeighingTicket;
	protected IPDWorkOrder pdWorkOrder;

	/**
	 * Prepares a run: the texts of the process and the session of the caller.
	 */
	public void initialize(ABSResourceBundle res, String processName) {
		// Set before any message helper runs, because addToLog reads res when a write fails.
		this.res = res;
		this.processName = processName;
		// Read at initialize time, so initialize must run in the caller's own session context.
		this.session = AppServer.getCurrentSession();
	}

	/**
	 * @return a new log file fileName_yyyyMMdd_HHhmm.txt in the processes folder of the log folder
	 */
	protected File createLogFile(String fileName) {
		// The quoted _ and h are literal, so hour 9, minute 5 formats as ..._09h05; a new
		// SimpleDateFormat per call avoids sharing this formatter, which is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		String folder = ABSFolders.getInstance().getLogFolder() + LOG_SUB_FOLDER;
		// Makes sure the processes folder exists before a writer is opened on the returned file;
		// the File itself is only a path and is not created here.
		HelperTools.makeFolder(folder);
		// Names are precise to the minute, so two calls with the same fileName within one minute
		// yield the same path.
		return new File(folder, fileName + "_" + sdf.format(Calendar.getInstance().getTime()) + ".txt");
	}

	/**
	 * Sends the message to the listener when there is one, and always to the log; a null listener
	 * leaves only the log line.
	 */
	protected void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message) {
		if (proxyPL != null)
			proxyPL.setMessage(message);
		addToLog(fw, message);
	}

	/**
	 * Like showMessage, but marks the message as a warning on the listener; the log line carries
	 * no level.
	 */
	protected void showWarningMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message) {
		if (proxyPL != null)
			proxyPL.setWarningMessage(message);
		addToLog(fw, message);
	}

	/**
	 * Like showMessage, but marks the message as an error on the listener; the log gets the plain
	 * text.
	 */
	protected void showErrorMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message) {
		if (proxyPL != null)
			proxyPL.setErrorMessage(message);
		addToLog(fw, message);
	}

	/** a failed write is only logged, so the process goes on */
	private void addToLog(FileWriter fw, String message) {
		// A null writer means the run keeps no log, and the message is only shown.
		if (fw == null)
			return;
		try {
			fw.write(message + System.lineSeparator());
			// Flushed after each line, so the file holds every message written so far even if the
			// run stops later.
			fw.flush();
		} catch (IOException ex) {
			// The failure is reported with the Cannot_write_to text, or with the message itself
			// when initialize has not yet set res.
			ExceptionHandlerServer.handleWithLogOnly(ex, res == null ? message : res.getString("Cannot_write_to"));
		}
	}
}
