/*
 * Declares the configuration operations a client calls on the server. They add, read, update and
 * delete workstations, their printers, their PLC and serial port settings, and unique ID
 * configurations. They also handle system settings per plant and a few single-value lookups. Every
 * method declares ServerArchipelException, so each call must handle it. The single-object getters
 * return the general PersistentObject, which the caller casts to the type it asked for.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IGenericManager;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The configuration services (workstations, printers per workstation, serial devices, unique ID ranges,
 * system settings) as the client calls them; the client gets it from
 * ProxyAppServer.getInstance().getConfigurationMgr().
 */
public interface IConfigurationMgr extends IGenericManager {

	/**
	 * The add methods return a long, while the matching update methods further down return
	 * nothing.
	 */
	long addComportConfiguration(ComportConfiguration comportConfiguration) throws ServerArchipelException;

	long addPrinterPerWorkstation(PrinterPerWorkstation po) throws ServerArchipelException;

	long addUniqueIdConfiguration(UniqueIdConfiguration uniqueidconfiguration) throws ServerArchipelException;

	long addWorkstation(Workstation po) throws ServerArchipelException;

	long addWorkstationPLCConfig(WorkstationPLCConfig po) throws ServerArchipelException;

	/**
	 * This takes a businessUnitID and returns a raw list, whereas existsRangesOverlapForType
	 * answers only with a boolean. The signature does not fix the list's element type.
	 */
	ArrayList checkOverlapMinMaxRanges(long objectID, long businessUnitID, String text, String text2, int packageType)
			throws ServerArchipelException;

	/**
	 * The first Plant is the source and the second the destination, so swapping the arguments
	 * reverses the copy.
	 */
	void copySystemSettings(Plant sourcePlant, Plant destinationPlant, boolean selected) throws ServerArchipelException;

	void deletePrinterPerWorkstation(long id) throws ServerArchipelException;

	void deleteUniqueIdConfiguration(long id) throws ServerArchipelException;

	void deleteWorkstation(long id) throws ServerArchipelException;

	boolean existsRangesOverlapForType(long objectID, String text, String text2, int number)
			throws ServerArchipelException;

	Collection getActualPeakUsers() throws ServerArchipelException;

	ArrayList getAllSerialDevices(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllSettingGroups() throws ServerArchipelException;

	/**
	 * The value parameter is typed Object, so the compiler does not check what a caller passes
	 * there.
	 */
	ArrayList<SystemSetting> getAllSystemSettings(long plantID, Object value, String name, boolean flag)
			throws ServerArchipelException;

	ArrayList<UniqueIdConfiguration> getAllUniqueIdConfigurations(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<Workstation> getAllWorkstations(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<Workstation> getAllWorkstationsForComboBox(SelectionCriteria sc) throws ServerArchipelException;

	String getClientGoogleApiKey() throws ServerArchipelException;

	String getCompanyShortName() throws ServerArchipelException;

	/**
	 * The getters by ID return PersistentObject. The caller must cast the result, and a wrong cast
	 * fails only at run time with ClassCastException.
	 */
	PersistentObject getComportConfiguration(long oID) throws ServerArchipelException;

	/**
	 * getCountInfo and updateCountInfo work as a pair: one reads a CountInfo for a
	 * workstationSettingsID and dialogType, and the other takes a CountInfo back.
	 */
	CountInfo getCountInfo(long workstationSettingsID, int dialogType) throws ServerArchipelException;

	ArrayList<Integer> getDataForLicenseScreen() throws ServerArchipelException;

	FormPrintConfiguration getFormPrintConfigurationForWorkStation(long workstationSettingsID, String text)
			throws ServerArchipelException;

	Collection getHistoryPeakUsers(long id) throws ServerArchipelException;

	int getModeForAssignChipScan(long businessUnitID, int number) throws ServerArchipelException;

	String getNextBatchNrInscan(long businessUnitID) throws ServerArchipelException;

	int getNoOfWorkstationsWithPaterNoster(long plantID) throws ServerArchipelException;

	POUpdateInfo getPOUpdateInfo(String text, long objectID) throws ServerArchipelException;

	Collection getPeakUsers(String serverName, int serverPort, long id) throws ServerArchipelException;

	PersistentObject getPrinterPerWorkstation(long id) throws ServerArchipelException;

	Collection getServicedWorkstations(long parentObjectID) throws ServerArchipelException;

	PersistentObject getUniqueIdConfiguration(long oID) throws ServerArchipelException;

	PersistentObject getWorkstation(long sourceWSID) throws ServerArchipelException;

	void insertSystemSettings(Plant plant, Plant po, boolean selected) throws ServerArchipelException;

	/**
	 * This returns nothing, so the caller gets no result, and a failed test can reach it only as
	 * an exception.
	 */
	void testSftpConnection(String host, int port, String sftpUsername, String sftpPassword)
			throws ServerArchipelException;

	void updateComportConfiguration(ComportConfiguration comportConfiguration) throws ServerArchipelException;

	void updateCountInfo(CountInfo countInfo) throws ServerArchipelException;

	void updatePrinterPerWorkstation(PrinterPerWorkstation printerPerWorkstation) throws ServerArchipelException;

	void updateSystemSetting(SystemSetting ss) throws ServerArchipelException;

	void updateUniqueIdConfiguration(UniqueIdConfiguration uniqueIdConfiguration) throws ServerArchipelException;

	void updateWorkstation(Workstation destWS) throws ServerArchipelException;

	void updateWorkstationPLCConfig(WorkstationPLCConfig workstationPLCConfig) throws ServerArchipelException;
}
