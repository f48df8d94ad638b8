/*
 * Declares data access for PlantProcess: status queries and updates, existence checks, an export,
 * and a long set of process routines. Each routine takes a plant ID, a plant process ID or the
 * PlantProcess itself. Checked exceptions differ by method: the status and check methods declare
 * ServerArchipelException, most routines declare SQLException, and a few declare plain Exception,
 * so callers must handle each kind per method.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.InvoiceJob;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.io.BufferedWriter;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Data access of PlantProcess objects, implemented by PDPlantProcessNew.
 */
public interface IPDPlantProcess extends IPersistenceDelegate<PlantProcess> {

	/**
	 * The status comes back as an int code.
	 */
	public int getPlantProcessStatus(long plantProcessID) throws ServerArchipelException;

	/**
	 * Takes no arguments and returns a boolean.
	 */
	public boolean isAnyProcessInProgress() throws ServerArchipelException;

	/**
	 * Takes no arguments and returns nothing.
	 */
	public void setToFailedProcessesInProgress() throws ServerArchipelException;

	/**
	 * Counts are scoped by user group ID.
	 */
	public int getCountFailedProcesses(long userGroupID) throws ServerArchipelException;

	/**
	 * Also scoped by user group ID and returns an int count.
	 */
	public int getCountScheduledInThePastProcesses(long userGroupID) throws ServerArchipelException;

	/**
	 * Takes both the PlantProcess object and a separate process ID.
	 */
	public boolean checkForRegRefSQProcess(PlantProcess plantprocess, long processID) throws ServerArchipelException;

	/**
	 * Needs both a process ID and a plant ID.
	 */
	public boolean isProcessDefinedPerPlant(long processID, long plantID) throws ServerArchipelException;

	/**
	 * Writes through the caller's BufferedWriter and receives the ScheduledProcessLogFile; returns
	 * a raw ArrayList.
	 */
	public ArrayList exportHTSFinancial(ScheduledProcessLogFile log, BufferedWriter exportFile, long plantID)
			throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList and returns nothing.
	 */
	public void updateTimestampForHTSFinancial(ArrayList allNoError) throws ServerArchipelException;

	/**
	 * Takes an InvoiceJob and a useOldSQ flag and returns a boolean.
	 */
	public boolean checkExistSQProcessForInvoiceJob(InvoiceJob invoiceJob, boolean useOldSQ)
			throws ServerArchipelException;

	/**
	 * Returns a long for one plant process ID.
	 */
	public long getAbsProcessLogForPlantProcess(long plantprocessID) throws ServerArchipelException;

	/**
	 * Takes a plant ID with an old and a new int status.
	 */
	public void updateStatusForPlantProcess(long plantID, int oldStatus, int newStatus) throws ServerArchipelException;

	/**
	 * Takes the general PersistentObject type rather than PlantProcess, plus a system user ID.
	 */
	public void storePlantProcessInfo(PersistentObject po, long sysUserID) throws ServerArchipelException;

	/**
	 * Declares SQLException rather than ServerArchipelException.
	 */
	public void processFillSizeRatio(long plantId, long plantProcessId) throws SQLException;

	/**
	 * The only process routine here that returns an int while keyed by a plant process ID alone.
	 */
	public int processUpdateDeliveryDate(long plantProcessId) throws SQLException;

	public void processUpdateDeliveryVariationsLLG(long plantProcessId) throws SQLException;

	/**
	 * Overloaded below with a different signature and exception.
	 */
	public void processScrutiny(long plantId, long plantProcessId) throws SQLException;

	public void processAddORDVToExistingPN(long plantId) throws SQLException;

	/**
	 * Declares both SQLException and ServerArchipelException.
	 */
	public void processAutoCompleteCleanroomCharges(PlantProcess plantProcess)
			throws SQLException, ServerArchipelException;

	public void processDetermineSlowFastMovers(long plantProcessId) throws SQLException;

	/**
	 * Takes a plant ID, a system user ID and a plant process ID.
	 */
	public void processFillWeightBasedDeliveryHistory(long plantId, long systemUserID, long plantProcessId)
			throws SQLException;

	/**
	 * Declares plain Exception.
	 */
	public void processImportPERLStockCounts(long plantId) throws Exception;

	/**
	 * Declares plain Exception and takes the whole PlantProcess.
	 */
	public void runRevenueGrowthProcess(PlantProcess plantProcess) throws Exception;

	public void processImportCustomersOnHoldFromGP(PlantProcess plantProcess) throws SQLException;

	public void processImportSalesItemCostFromGP(PlantProcess plantProcess) throws SQLException;

	public void processExportInvoicesToGP(PlantProcess plantProcess) throws SQLException;

	public void processImportDirectSalesItemFromGP(PlantProcess plantProcess) throws SQLException;

	public void processExportDispatchedSalesItemToGP(PlantProcess plantProcess) throws SQLException;

	/**
	 * Overload of processScrutiny taking an array of stop IDs, a dialog ID and a flag; unlike the
	 * other overload it returns a long and declares ServerArchipelException.
	 */
	public long processScrutiny(long[] stopIds, long plantProcessId, long dialogId, boolean fromProcess)
			throws ServerArchipelException;

	/**
	 * Takes no plant argument.
	 */
	public boolean isProcessActivatedForCurrPlant() throws ServerArchipelException;

	/**
	 * Returns an int and declares SQLException.
	 */
	public int runCollectProcess(PlantProcess plantProcess) throws SQLException;

	/**
	 * Declares plain Exception.
	 */
	public void processDeliveryEfficiencyCheck(long plantId) throws Exception;

	public void processChargeToProductWeekly(PlantProcess plantProcess) throws SQLException;

	public void processChargeToProductDaily(PlantProcess plantProcess) throws SQLException;

	public void processFillProdProcBufferSnapshot(PlantProcess plantProcess) throws SQLException;

	public void processGenerateDeliveryLot(PlantProcess plantProcess) throws SQLException;
}
