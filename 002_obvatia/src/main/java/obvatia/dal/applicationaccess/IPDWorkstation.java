/*
 * Adds to the generic persistence delegate for Workstation lookups and updates keyed mostly by a
 * workstation ID, a workstation code or a plant ID. They cover resolving a workstation by code,
 * count info, OR labels, signal lights, box positions, TCP listening, UHF monitor scan times and
 * graph values, client info, report servers and printing. Several UHF methods take a list of
 * workstations plus a plant ID and return maps keyed by Workstation. Every method but
 * getLastCandidateWorkstationIdentifier reports failure as ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.CountInfo;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.ors.DTOOrLabelsPerWorkstation;
import obvatia.bl.pwb.WorkstationBoxPosition;
import obvatia.bl.scan.SignalLightsPosition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.pa.PAPrinterDTO;
import obvatia.dto.uhf.ReaderViewWorkstationGraphValueDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Data access of Workstation objects, implemented by PDWorkstation.
 */
public interface IPDWorkstation extends IPersistenceDelegate<Workstation> {

	public long getPlantDepartmentIdForWorkstation(long workstationId) throws ServerArchipelException;

	/**
	 * Takes a Locale and declares plain Exception, so callers must handle any checked exception,
	 * not just ServerArchipelException.
	 */
	public long getLastCandidateWorkstationIdentifier(Locale locale) throws Exception;

	/**
	 * First of three overloads by code; the longer ones add the searchSettingsByComputerName and
	 * fromLogin flags. All three return PersistentObject, not Workstation, so callers cast the
	 * result.
	 */
	public PersistentObject getWorkstation(String code) throws ServerArchipelException;

	public PersistentObject getWorkstation(String code, boolean searchSettingsByComputerName)
			throws ServerArchipelException;

	public PersistentObject getWorkstation(String code, boolean searchSettingsByComputerName, boolean fromLogin)
			throws ServerArchipelException;

	/**
	 * Reads CountInfo by workstation ID; updateCountInfo takes only the CountInfo, so the row it
	 * writes is identified through that object.
	 */
	public CountInfo getCountInfo(long workStationID) throws ServerArchipelException;

	public void updateCountInfo(CountInfo ci) throws ServerArchipelException;

	public void updateDateLastUsed(long workstationID) throws ServerArchipelException;

	public boolean isSortingSystemAtached(long workstationID) throws ServerArchipelException;

	public String getFirstWorkstationCode(long plantID) throws ServerArchipelException;

	public int getNoOfPrintingLabelsPerWorkstation(long workstationID) throws ServerArchipelException;

	/**
	 * Deletes OR labels by workstation ID, whereas updateORLabelsPerWorkstation takes DTO rows and
	 * a delivery point ID instead.
	 */
	public void deleteOrLabelsPerWorkstation(long workstationID) throws ServerArchipelException;

	public void updateORLabelsPerWorkstation(List<DTOOrLabelsPerWorkstation> rows, long deliveryPointID)
			throws ServerArchipelException;

	public ArrayList<SignalLightsPosition> getSignalsComponentsPerWS(long workstationID) throws ServerArchipelException;

	/**
	 * The only workstation listing here that is filtered by SelectionCriteria.
	 */
	public ArrayList<Workstation> getAllWorkstationsForComboBox(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Pairs with updateLastSpecialScan, which records a special scan ID for the same workstation
	 * ID.
	 */
	public Workstation getWorkstationForSpecialScan(long workstationID) throws ServerArchipelException;

	public void updateLastSpecialScan(long workstationID, long specialScanID) throws ServerArchipelException;

	public void unblockAllWOinProcessAtWorkstation(long workstationID) throws ServerArchipelException;

	public boolean isWorkstationAssignedToPDA(long workstationID) throws ServerArchipelException;

	public ArrayList<String> getWorkstationCodeAndDescription(long workstationID) throws ServerArchipelException;

	/**
	 * Overloaded; the second form adds a workstation ID to the plant ID.
	 */
	public int getNoOfWorkstationsWithPaterNoster(long plantID) throws ServerArchipelException;

	public int getNoOfWorkstationsWithPaterNoster(long plantID, long workstationID) throws ServerArchipelException;

	/**
	 * Takes four booleans by position, so callers must keep the declared order: maximized start,
	 * auto-open of the last dialog, close confirmation, then auto-close of report selection.
	 */
	public void updateWorkstationMenuSettings(long workstationId, boolean startAbssoluteMaximized, boolean autoOpenLastUsedDialogUponStart, boolean confirmClosingAbssolute, boolean autoCloseReportSelection)
			throws ServerArchipelException;

	public ArrayList<Workstation> getWorkstationsForTCPListen() throws ServerArchipelException;

	/**
	 * Same empty signature as getWorkstationsForTCPListen, but limited by name to sterilizers.
	 */
	public ArrayList<Workstation> getWorkstationsForTCPListenForSterilizers() throws ServerArchipelException;

	/**
	 * Returns box positions in a HashMap keyed by Integer for one workstation and box number.
	 */
	public HashMap<Integer,WorkstationBoxPosition> getWorkstationBoxPosition(long workstationID, int boxNumber)
			throws ServerArchipelException;

	public List<Workstation> getWorkstationsByMultiReadTransactionType(long transactionTypeID, long plantID)
			throws ServerArchipelException;

	/**
	 * The result is keyed by Workstation, so lookups in it depend on how Workstation defines
	 * equals and hashCode; the production-process variant leaves out transactionTypeID.
	 */
	public Map<Workstation,Integer> getTimeLastScanUhfMonitorStandardScan(List<Workstation> workstations, long plantID, long transactionTypeID)
			throws ServerArchipelException;

	public Map<Workstation,Integer> getTimeLastScanUhfMonitorProductionProcessScan(List<Workstation> workstations, long plantID)
			throws ServerArchipelException;

	/**
	 * Returns a list of graph-value DTOs per Workstation key; like the scan-time methods, the
	 * production-process variant takes no transactionTypeID.
	 */
	public Map<Workstation,List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValues(List<Workstation> workstations, long plantID, long transactionTypeID)
			throws ServerArchipelException;

	public Map<Workstation,List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValuesForProductionProcessScan(List<Workstation> workstations, long plantID)
			throws ServerArchipelException;

	/**
	 * Stores an OS string, a long maxMemory and an int architecture for one workstation ID.
	 */
	public void storeClientInfoWorkstation(long workstationID, String osSystem, long maxMemory, int osArchitecture)
			throws ServerArchipelException;

	/**
	 * Keyed by the workstation code string rather than by ID, like isContainerTracking.
	 */
	public boolean isWorkstationCodeValid(String workstationCode) throws ServerArchipelException;

	public boolean isContainerTracking(String workstationCode) throws ServerArchipelException;

	/**
	 * Keyed by a local print server ID and returns the workstations it serves.
	 */
	public List<Workstation> getServicedWorkstations(long localPrintServerID) throws ServerArchipelException;

	public ReportServerCluster getSpecificReportServerCluster(String wsCode) throws ServerArchipelException;

	/**
	 * Looks up printing info by workstation code, dialog code and report name, and returns a
	 * single DTO.
	 */
	public PAPrinterDTO getPrintingAndProcessingInfo(String wsCode, String dialogCode, String reportName)
			throws ServerArchipelException;
}
