/*
 * All but four methods declare ServerArchipelException, so callers must catch it or pass it on;
 * getAbsLogStackTrace, getApplicationServerHostName, getApplicationServerPortNumber and
 * getModulesPerPlant(long) declare none. Many methods take or return a raw ArrayList, HashMap or
 * Hashtable, so element types are not fixed here and callers cast what they read. IDs pass as long
 * values, searches take a SelectionCriteria, and three calls take a CallbackObject as their first
 * argument.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IGenericManager;
import obvatia.bl.Module;
import obvatia.bl.PersistentObject;
import obvatia.bl.PlantInfo;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.Plant;
import obvatia.bl.uhf.UhfRegion;
import obvatia.callback.CallbackObject;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.dto.customer.DTOWebUserPerDialog;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * The application access services (users and user groups, access rights, menus and dialogs, workstations,
 * printers, settings and logs) as the client and the server call them. Implemented by ApplicationAccessMgr;
 * the client gets it from ProxyAppServer.getInstance().getApplicationAccessMgr().
 */
public interface IApplicationAccessMgr extends IGenericManager {

	/**
	 * Takes and returns a raw list of menus for one user group; updateAllMenusPerUserGroup below
	 * has the same parameters and return type.
	 */
	ArrayList getAllMenusPerUserGroup(long userGroupID, ArrayList menus) throws ServerArchipelException;

	Flag getAutoFlag(int autoFlagType, long plantID) throws ServerArchipelException;

	/**
	 * Returns a typed list of Menu, whereas getMenuTree and getMenuCollectionPerSystemUser return
	 * raw lists; the next method takes a third ID, the menu to search for, and returns a single
	 * Menu.
	 */
	ArrayList<Menu> getMenuTreePerUserGroup(long userGroupID, long plantID) throws ServerArchipelException;

	Menu getMenuTreePerUserGroupForMenu(long userGroupID, long plantID, long menuToSearchID)
			throws ServerArchipelException;

	ArrayList updateAllMenusPerUserGroup(long userGroupID, ArrayList menus) throws ServerArchipelException;

	ArrayList getMenuTree(long plantID) throws ServerArchipelException;

	ArrayList getMenuCollectionPerSystemUser(long userGroupID, long plantID) throws ServerArchipelException;

	/**
	 * Takes a dialog code as a String, while the dialog list calls below take a SelectionCriteria,
	 * one of them with a plant ID as well.
	 */
	ArrayList<MenuItem> getAllLicensedMenuItemsForCode(long userGroupID, long plantID, String dialogCode)
			throws ServerArchipelException;

	ArrayList getAllLicensedDialogs(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllLicensedDialogsForPlant(SelectionCriteria sc, long plantID) throws ServerArchipelException;

	/**
	 * Takes a raw list of IDs, so their element type is not fixed by this signature.
	 */
	void setDialogsToInactive(ArrayList idList) throws ServerArchipelException;

	ArrayList getPlantsForUserGroup(long userGroupID) throws ServerArchipelException;

	/**
	 * Add and update take a PersistentObject rather than a SysUserProfile, so the compiler does
	 * not restrict what object is passed, while delete takes only the ID.
	 */
	long addSystemUser(PersistentObject obj) throws ServerArchipelException;

	void updateSystemUser(PersistentObject obj) throws ServerArchipelException;

	void deleteSystemUser(long id) throws ServerArchipelException;

	SysUserProfile getABSSysUser() throws ServerArchipelException;

	ArrayList getUserGroupsForPlant(long plantID) throws ServerArchipelException;

	UserGroup getUserGroup(long userGroupID) throws ServerArchipelException;

	boolean isUserGroupAllowInvoicedTill(long systemUserID) throws ServerArchipelException;

	ArrayList getAvailablePurgeTablesForPlant(long plantID, boolean onlyCount) throws ServerArchipelException;

	ArrayList getAllPlantsForCopyPurgeConfiguration(long plantIdToBeExcluded) throws ServerArchipelException;

	int copyPurgeTableConfigurationPerPlant(long sourcePlantID, long destinationPlantId, int action)
			throws ServerArchipelException;

	/**
	 * Declares no checked exception, unlike the calls around it.
	 */
	PersistentObject getAbsLogStackTrace(long absLogId);

	ArrayList getAllBusinessUnitPerUserGroup(long userGroupID) throws ServerArchipelException;

	ArrayList<Long> getAllBusinessUnitIdsPerUserGroup(long userGroupID) throws ServerArchipelException;

	/**
	 * Takes a raw list for one user group, while the delete below takes a single pair of user
	 * group and business unit IDs; the calls for user groups per user-defined report follow the
	 * same pattern.
	 */
	void updateBusinessUnitPerUserGroup(long userGroupID, ArrayList allBUPerUserGroup) throws ServerArchipelException;

	void deleteBusinessUnitPerUserGroup(long userGroupID, long businessUnitID) throws ServerArchipelException;

	ArrayList getDetailsContacts(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getDetailsBundleProducts(SelectionCriteria sc, long customerID, long productID, boolean distinct,
			String shortDesc) throws ServerArchipelException;

	ArrayList getDetailsUniqueBundles(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllPrintQueue(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getDetailsPrintQueues(SelectionCriteria sc) throws ServerArchipelException;

	PersistentObject getPrintQueue(long id) throws ServerArchipelException;

	/**
	 * Takes a PrintQueue; the residential items have get-all, get and delete calls here but no
	 * update.
	 */
	void updatePrintQueue(PrintQueue obj) throws ServerArchipelException;

	ArrayList getAllPrintQueueResidentialItem(SelectionCriteria sc) throws ServerArchipelException;

	PersistentObject getPrintQueueResidentialItem(long id) throws ServerArchipelException;

	void deletePrintQueueResidentialItem(long id) throws ServerArchipelException;

	PersistentObject getWorkstationPrinter(long workstation_id, long labelprinter_id) throws ServerArchipelException;

	void updateWorkstationMenuSettings(long workstationId, boolean startAbssoluteMaximized,
			boolean autoOpenLastUsedDialogUponStart, boolean confirmClosingAbssolute, boolean autoCloseReportSelection)
			throws ServerArchipelException;

	/**
	 * Returns a PrintQueue, while IApplicationAccessHelperMgr declares a method of the same name
	 * and parameters that returns nothing.
	 */
	PrintQueue createPrinterQueueTestRecord(long labelPrinterID, long labelLayoutID) throws ServerArchipelException;

	PersistentObject getLabelPrinteEngine(long id) throws ServerArchipelException;

	PersistentObject getLabelPrinter(long id) throws ServerArchipelException;

	/**
	 * addPlantProcess takes a PlantProcess, but updatePlantProcess takes any PersistentObject and
	 * deletePlantProcess takes only the ID.
	 */
	long addPlantProcess(PlantProcess obj) throws ServerArchipelException;

	void updatePlantProcess(PersistentObject obj) throws ServerArchipelException;

	void deletePlantProcess(long plantProcessID) throws ServerArchipelException;

	/**
	 * Neither this nor the port number call declares a checked exception.
	 */
	String getApplicationServerHostName();

	int getApplicationServerPortNumber();

	UhfRegion getUniqueUhfRegionByName(UhfRegion regionArgument, boolean createIfNotExists)
			throws ServerArchipelException;

	/**
	 * The process is passed as any PersistentObject, followed by a reference, a comment, the
	 * system user ID and a flag for updating the scheduled time.
	 */
	void startNowProcess(PersistentObject obj, String reference, String comment, long sysUserID,
			boolean updateScheduledTime) throws ServerArchipelException;

	/**
	 * callErpProcedure and callEdiProcedure both take a table name and a transfer ID, the pair
	 * that ERPLogMessage and EDILogMessage carry and that markToDeleteERPLogMessage and
	 * markToDeleteEDILogMessage take.
	 */
	boolean callErpProcedure(String erpTableName, long transferID) throws ServerArchipelException;

	boolean callEdiProcedure(String ediTableName, long transferID) throws ServerArchipelException;

	long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException;

	ArrayList getPrinterAndPrinterPerWorkstation(SelectionCriteria sc, long id) throws ServerArchipelException;

	boolean printTestFile(String printer) throws ServerArchipelException;

	ArrayList getAllUserGroupPerUserDefinedReport(long userDefinedReportID) throws ServerArchipelException;

	void updateUserGroupPerUserDefinedReport(long userDefinedReportID, ArrayList allUserGroupPerUserDefinedReport)
			throws ServerArchipelException;

	void deleteUserGroupPerUserDefinedReport(long userDefinedReportID, long userGroupID) throws ServerArchipelException;

	ArrayList<Dialogs> getAllDialogsPredefinedReport() throws ServerArchipelException;

	ArrayList getAllPredefinedReportForDialog(long dialogID) throws ServerArchipelException;

	LabelLayout getDefaultConfiguredLabelLayout(LabelPrinter labelprinter) throws ServerArchipelException;

	ArrayList getAllPredefinedScreens() throws ServerArchipelException;

	void deleteGeneralUserInstructionPerCust(long generalUserInstructionID, long customerID)
			throws ServerArchipelException;

	/**
	 * Takes a Customer object and returns a raw HashMap, while the next call takes only the
	 * customer ID for the same dialog name.
	 */
	HashMap getInstructionsPerScreen(Customer customer, String dialogName) throws ServerArchipelException;

	boolean hasUserInstructionsDefinedForDialog(long customerId, String dialogName) throws ServerArchipelException;

	boolean isAutomaticDisplay(Customer customer, String dialogName) throws ServerArchipelException;

	ArrayList getLabelPrinterEngines(SelectionCriteria sc, boolean hasSpark) throws ServerArchipelException;

	/**
	 * Takes a user group ID and returns an int count; updateUsersForChangePasswordNextLogin takes
	 * the same ID.
	 */
	int getNumberOfUsersWithNoPasswordSetForUserGroup(long userGroupID) throws ServerArchipelException;

	void updateUsersForChangePasswordNextLogin(long userGroupID) throws ServerArchipelException;

	boolean isDialogDefinedForUserGroup(String dialogCode) throws ServerArchipelException;

	boolean isDialogAccessibleForUserGroup(String dialogCode) throws ServerArchipelException;

	int countSparkPrinterEngines(long plantID) throws ServerArchipelException;

	/**
	 * Takes an ID and returns a raw list, and the update below takes a raw list of changed
	 * entries, so neither signature fixes the element type.
	 */
	ArrayList getAllDwh_SettingsPerTable(long id) throws ServerArchipelException;

	void updateAllDwh_SettingsPerTable(ArrayList changedDwh_SettingsPerTable) throws ServerArchipelException;

	void registerImportProcessForBusinessUnit(long businessUnitID) throws ServerArchipelException;

	void unregisterImportProcessForBusinessUnit(long businessUnitID) throws ServerArchipelException;

	ArrayList getProcessesForProcessLog(Timestamp fromDate) throws ServerArchipelException;

	long getAbsProcessLogForPlantProcess(long plantID) throws ServerArchipelException;

	ArrayList getSubProcessNameForLog(long dialog_id, long process_id, long mobiledevice_id, Timestamp fromDate)
			throws ServerArchipelException;

	/**
	 * Returns a java.io.File and takes a job ID and a job part ID after the CallbackObject.
	 */
	File writeAbsLogProcessJob(CallbackObject pl, long abslogprocessjob_id, long abslogprocessjobpart_id)
			throws ServerArchipelException;

	void storeDialogs(ArrayList<Dialogs> objList) throws ServerArchipelException;

	ArrayList getNlsValue(String nlsParameter) throws ServerArchipelException;

	ArrayList getAbsLogMessagesStatistics(SelectionCriteria sc, long noOfMessages) throws ServerArchipelException;

	void updateAllDwh_StringDesc(ArrayList changedDataTranslations) throws ServerArchipelException;

	void executeDatabaseScriptScript(CallbackObject pl, DatabaseScript databaseScript, long plantID, int scriptType)
			throws ServerArchipelException;

	/**
	 * Returns a typed list of PlantProcess and takes no arguments.
	 */
	ArrayList<PlantProcess> restartProcesses() throws ServerArchipelException;

	long addWebMenuGroup(WebMenuGroup webMenuGroup) throws ServerArchipelException;

	void deleteWebUserDialog(long webUserID, long webMenuDialogID) throws ServerArchipelException;

	void updateWebUserDialog(WebUserDialog wud) throws ServerArchipelException;

	ArrayList<DTOWebUserPerDialog> getWebUsersPerWebDialog(long webMenuDialogID, boolean onlyActive)
			throws ServerArchipelException;

	WebMenuGroup getWebMenuGroup(long webMenuGroupID) throws ServerArchipelException;

	/**
	 * Takes any PersistentObject with a flag for whether sequences are updated too, while
	 * updateAllWebMenuGroupsSequences takes a raw list.
	 */
	void updateWebMenuGroup(PersistentObject po, boolean updateSequences) throws ServerArchipelException;

	void updateAllWebMenuGroupsSequences(ArrayList all) throws ServerArchipelException;

	int setInactiveWebMenuDialogs() throws ServerArchipelException;

	void addDialogToWebUsers(long webMenuGroupID, long webMenuDialogID, boolean allWebUsers)
			throws ServerArchipelException;

	ArrayList getActiveWebUserSessions(boolean onlyCurrentPlant) throws ServerArchipelException;

	ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllWebDialogs(long webUserID) throws ServerArchipelException;

	ArrayList getAllLabelPrintersForPlant(long plantID) throws ServerArchipelException;

	ArrayList getAllERPLogMessages(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getDynamicCollection(SelectionCriteria sc) throws ServerArchipelException;

	boolean existsSequence(String sequenceName) throws ServerArchipelException;

	void markToDeleteERPLogMessage(String erpTableName, long tranferID) throws ServerArchipelException;

	/**
	 * The three status flags and three priority flags are separate booleans in a fixed order, so
	 * swapping two of them still compiles; canCommit comes last.
	 */
	void reassignContactsToAnotherSystemUser(CallbackObject pl, long fromSystemUserID, long toSystemUserID,
			long customerID, long contactCategoryID, boolean isStatusNew, boolean isStatusFollowUp,
			boolean isStatusInProgress, boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow,
			boolean canCommit) throws ServerArchipelException;

	boolean hasSystemUserConnectedContacts(long systemUserID) throws ServerArchipelException;

	boolean isWorkstationAssignedToPDA(long workstationID) throws ServerArchipelException;

	/**
	 * Takes a config ID to exclude, a workstation ID and a flag for loading details, and returns a
	 * single SorTexxDeviceConfig; the next call takes an excluded config ID and a plant ID and
	 * returns a list of workstations.
	 */
	SorTexxDeviceConfig getSorTexxDeviceConfigForWorkstation(long excludeSorTexxDeviceConfigId, long workstationId,
			boolean loadDetails) throws ServerArchipelException;

	List<Workstation> getWorkstationsNotConnectedToSorTexxDeviceConfig(long exceptSorTexxDeviceConfigId, long plantId)
			throws ServerArchipelException;

	/**
	 * Takes a plant ID and an int document type, the same pair that EmailSetting holds as its
	 * plant and documentType.
	 */
	boolean existEmailSettingForDocType(long plantID, int docType) throws ServerArchipelException;

	GridView getLastGridView(long gridId) throws ServerArchipelException;

	ArrayList<GridView> getAllGridViewsForGrid(long gridId) throws ServerArchipelException;

	/**
	 * Takes the grid ID and the view ID, while getLastUsedGridViewForGrid below takes only the
	 * grid ID.
	 */
	void updateLastUsedGridView(long gridId, long gridViewId) throws ServerArchipelException;

	/**
	 * The header info is a raw Hashtable; the file variant below takes a last used selection
	 * criteria String instead of the column names.
	 */
	void storeGridAndRelatedData(String gridName, ArrayList<String> columnNames, ArrayList<ViewColumn> visibleColumns,
			Hashtable headerInfo) throws ServerArchipelException;

	void storeGridAndRelatedDataFromFile(String gridName, ArrayList<ViewColumn> visibleColumnsFromFile,
			Hashtable headerInfo, String lastUsedSelectionCriteria) throws ServerArchipelException;

	Grid findGridByName(String gridName) throws ServerArchipelException;

	LastUsedGridView getLastUsedGridViewForGrid(long gridID) throws ServerArchipelException;

	/**
	 * These three calls take a view ID and return typed lists of the element types that GridView
	 * holds in its own lists.
	 */
	ArrayList<ViewColumn> getViewColumnsForGridView(long gridview_id) throws ServerArchipelException;

	ArrayList<ViewFilter> getViewFiltersForGridView(long gridview_id) throws ServerArchipelException;

	ArrayList<ViewMiscFilter> getViewMiscFiltersForGridView(long gridview_id) throws ServerArchipelException;

	void deleteGridView(long gridview_id) throws ServerArchipelException;

	/**
	 * Returns a map from String to Integer for one user and dialog code.
	 */
	HashMap<String,Integer> getFormControls(long userId, String dialogCode) throws ServerArchipelException;

	ArrayList<UserAccessRightsList> getGeneralAccessRightListForUserGroup(long userGroup_id)
			throws ServerArchipelException;

	boolean isClusterUp(long appServerClusterID) throws ServerArchipelException;

	boolean isBundleSortLabelLayoutDefined(long businessUnitID) throws ServerArchipelException;

	void removeUserGroupPerWorkflow(long workflowID, long userGroupID) throws ServerArchipelException;

	ArrayList<WorkflowStep> getWorkflowStepsForWorflow(long workflowID) throws ServerArchipelException;

	Workflow getWorkflowForWizardMenu(long workflowID) throws ServerArchipelException;

	ArrayList<Workflow> getAllWorkflowsForToolbar(long businessUnitID, long userGroupID) throws ServerArchipelException;

	boolean isDebugSystemSettingUsed() throws ServerArchipelException;

	/**
	 * Both this and the store call below pass all shut-down cluster messages in one
	 * DummyAppServerCluster.
	 */
	DummyAppServerCluster loadAllShutDownClusterMessages() throws ServerArchipelException;

	void storeAllShutDownClusterMessages(DummyAppServerCluster dummyCluster) throws ServerArchipelException;

	LicenseInfo getLatestLicense() throws ServerArchipelException;

	boolean isNewLicenseAvailableForApplicationServer() throws ServerArchipelException;

	LicenseInfo getLatestLicenseOnOtherApplicationServers() throws ServerArchipelException;

	void storeClientInfoWorkstation(long wsID, String osSystem, long maxMemory, int osArchitecture)
			throws ServerArchipelException;

	Language getLanguageForCode(String code) throws ServerArchipelException;

	Language getLanguageForId(long languageID) throws ServerArchipelException;

	long getLicenseCheckInterval() throws ServerArchipelException;

	boolean isNewLicenseAffectingPlant(long plantID, boolean isSwitchboardOpen) throws ServerArchipelException;

	String getApplicationServerMessageByTypeAndLanguage(ApplicationServerMessage.Type messageType, long languageID)
			throws ServerArchipelException;

	/**
	 * uploadNewLicense and activateLicense each take a LicenseInfo and return nothing;
	 * validateLicense takes the raw bytes and the file name and returns a boolean.
	 */
	void uploadNewLicense(LicenseInfo licenseInfo) throws ServerArchipelException;

	void activateLicense(LicenseInfo licenseInfo) throws ServerArchipelException;

	boolean validateLicense(byte[] licenseContent, String licenseFilename) throws ServerArchipelException;

	/**
	 * This overload takes a plant ID, returns a list of Module and declares no checked exception,
	 * while the one taking a Plant returns a String to String map and declares
	 * ServerArchipelException.
	 */
	List<Module> getModulesPerPlant(long plantID);

	String getFileSystemSettings() throws ServerArchipelException;

	/**
	 * The last argument is a String, the type getFileSystemSettings returns.
	 */
	void createPlantFromLicense(SysUserProfile firstUserProfile, PlantInfo plantInfo, Plant blPlant,
			String fileSystemSettings) throws ServerArchipelException;

	ArrayList<Plant> getAllPlantsFromLicenseNotDefined() throws ServerArchipelException;

	Object getGlobalSettingsValue(String globalSettingsName) throws ServerArchipelException;

	boolean isFileLicenseMechanism() throws ServerArchipelException;

	HashMap<String,String> getModulesPerPlant(Plant plant) throws ServerArchipelException;

	String getLatestLicenseVersion() throws ServerArchipelException;

	/**
	 * Takes the current and the new LicenseInfo and returns a list of LicenseInfoAdjustment.
	 */
	List<LicenseInfoAdjustment> getLicenseAdjustments(LicenseInfo currentLicenseInfo, LicenseInfo newLicenseInfo)
			throws ServerArchipelException;

	LicenseInfo getLatestAddedLicense() throws ServerArchipelException;

	boolean isMACAddressInLicense(String macAddress) throws ServerArchipelException;

	void deleteAllApplicationServersWithDummyKey() throws ServerArchipelException;

	void updateLatestLicInfo(long plantID, String plantCode) throws ServerArchipelException;

	void updateCurrentApplicationServerHardwareKey(String hardwareKey) throws ServerArchipelException;

	boolean isOnlineLicenseActivated() throws ServerArchipelException;

	HashMap<String,String> getSettingsForCustomer(long custId) throws ServerArchipelException;

	byte[] getCustomerImage(long customerId) throws ServerArchipelException;

	long getLastWebActiveTimestamp(long wearerID) throws ServerArchipelException;

	long getCustomerPlantID(long custID) throws ServerArchipelException;

	void callImportContractPOForSelectedRows(ArrayList<DTOEDI_I_ContractPOHeader> selectedRows)
			throws ServerArchipelException;

	/**
	 * registerFormName and logDialogUse take the same five arguments, a user ID, a register flag,
	 * a form name, a plant ID and a workstation ID; only logDialogUse returns a boolean.
	 */
	void registerFormName(long currentSysUserID, boolean register, String formName, long plantID, long workstationID)
			throws ServerArchipelException;

	boolean logDialogUse(long currentSysUserID, boolean register, String formName, long plantID, long workstationID)
			throws ServerArchipelException;

	/**
	 * Mirrors markToDeleteERPLogMessage and getAllERPLogMessages for the EDI log.
	 */
	void markToDeleteEDILogMessage(String ediTableName, long tranferID) throws ServerArchipelException;

	ArrayList getAllEDILogMessages(SelectionCriteria sc) throws ServerArchipelException;
}
