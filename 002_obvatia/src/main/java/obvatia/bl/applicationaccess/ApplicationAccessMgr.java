package obvatia.bl.applicationaccess;

import obvatia.bl.GenericManager;
import obvatia.bl.plant.PlantService;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.dal.AbsTransactional;
import obvatia.dal.IPDSelectionCriteria;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAbsLog;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobPart;
import obvatia.dal.applicationaccess.IPDAbsLogStackTrace;
import obvatia.dal.applicationaccess.IPDAccessRightsList;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDApplicationServerMessage;
import obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDDwh_Settings;
import obvatia.dal.applicationaccess.IPDDwh_SettingsPerTable;
import obvatia.dal.applicationaccess.IPDDwh_String;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.applicationaccess.IPDGeneralUserInstructionPerCust;
import obvatia.dal.applicationaccess.IPDGrid;
import obvatia.dal.applicationaccess.IPDGridColumn;
import obvatia.dal.applicationaccess.IPDGridView;
import obvatia.dal.applicationaccess.IPDLabelPrintEngine;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDLastUsedGridView;
import obvatia.dal.applicationaccess.IPDLicenseInfo;
import obvatia.dal.applicationaccess.IPDLicenseInfoAdjustment;
import obvatia.dal.applicationaccess.IPDMenu;
import obvatia.dal.applicationaccess.IPDMenuItem;
import obvatia.dal.applicationaccess.IPDPeakUsers;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.applicationaccess.IPDPrinter;
import obvatia.dal.applicationaccess.IPDProcess;
import obvatia.dal.applicationaccess.IPDPurgePlantConfig;
import obvatia.dal.applicationaccess.IPDPurgeTable;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDReportServerCluster;
import obvatia.dal.applicationaccess.IPDSorTexxDeviceConfig;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dal.applicationaccess.IPDUserAccessRightsList;
import obvatia.dal.applicationaccess.IPDUserGroup;
import obvatia.dal.applicationaccess.IPDUserGroupPerUserDefinedRpt;
import obvatia.dal.applicationaccess.IPDUserGroupPerWorkflow;
import obvatia.dal.applicationaccess.IPDUserInstructionPerScreen;
import obvatia.dal.applicationaccess.IPDViewColumn;
import obvatia.dal.applicationaccess.IPDViewFilter;
import obvatia.dal.applicationaccess.IPDViewMiscFilter;
import obvatia.dal.applicationaccess.IPDWebMenuDialog;
import obvatia.dal.applicationaccess.IPDWebMenuGroup;
import obvatia.dal.applicationaccess.IPDWebPortalEvent;
import obvatia.dal.applicationaccess.IPDWebUserDialog;
import obvatia.dal.applicationaccess.IPDWebUserGridSettings;
import obvatia.dal.applicationaccess.IPDWebUserSearchSettings;
import obvatia.dal.applicationaccess.IPDWorkflow;
import obvatia.dal.applicationaccess.IPDWorkflowStep;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.applicationaccess.IPDWorkstationPLCConfig;
import obvatia.dal.applicationaccess.IPDWorkstationPrinter;
import obvatia.dal.applicationaccess.webX.IPDSystemUserPreference;
import obvatia.dal.billing.IPDInvoiceAppendixDefinition;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerImage;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDMUAWearerProfile;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.garment.IPDSoundConfiguration;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.mua.IPDMUASettings;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantImage;
import obvatia.dal.product.IPDProductImage;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.dal.uhf.IPDUhfReaderModel;
import obvatia.dal.uhf.IPDUhfRegion;
import obvatia.dal.x.IPDSystemUserWebGridSettings;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.List;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;
import obvatia.bl.Main;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.IAppServer;
import obvatia.bl.session.TaskScheduledProcess;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfReaderModel;
import obvatia.bl.uhf.UhfRegion;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.loadbalancer.IApplicationServer;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.ws.WinWashConfiguration;
import obvatia.ws.WinWashRequest;
import obvatia.ws.WinWashResponse;
import obvatia.ws.WinWashSoapClient;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Iterator;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.bl.customer.Customer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.mail.MailSender;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.dto.customer.DTOWebUserPerDialog;
import obvatia.bl.HelperService;
import obvatia.bl.Module;
import obvatia.dto.DTOCode;
import obvatia.util.SelectionCondition;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import obvatia.bl.VersionDto;
import obvatia.bl.customer.CustomerImage;
import obvatia.bl.plant.PlantImage;
import obvatia.bl.product.ProductImage;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.dal.applicationaccess.DatabaseLogging;
import obvatia.exceptions.ChangePasswordException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.InternalImage;
import java.io.BufferedWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.PlantInfo;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.MUAWearerProfile;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.bl.garment.Wearer;
import obvatia.bl.session.DatabaseSettings;
import obvatia.bl.session.Session;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.license.LicInfo;
import obvatia.util.ABSCripto;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Random;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.session.MobileUserSession;
import obvatia.bl.session.UserSession;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.bl.ldap.LDAPSettings;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
import obvatia.dto.applicationaccess.webX.SystemUserSettingsDTO;
import obvatia.exceptions.LicenseException;
import obvatia.exceptions.ServerShutDownException;
import obvatia.exceptions.SysAdminException;
import obvatia.exceptions.SysUserAlreadyLoggedInException;
import obvatia.exceptions.SysUserLockedOutException;
import java.sql.Date;
import java.util.Calendar;
import org.apache.log4j.Logger;
import obvatia.bl.contract.ProcessUSPSImportExport;
import obvatia.bl.garment.DTOWearerForUI;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
@SuppressWarnings("unchecked")
public class ApplicationAccessMgr extends GenericManager implements IApplicationAccessMgr
{
	/**
	 * Holds the multi-step logic this facade delegates to, such as print queue records, process
	 * cluster status, license storage and grid and search settings.
	 */
	private ApplicationAccessService applicationAccessService;
	/**
	 * Used only by setPlantsTimezoneHrsDiff, for the plants it selects.
	 */
	private PlantService plantService;
	private static final String SPACE = " ";

	/** Menu */

	@Override
	public ArrayList getAllMenusPerUserGroup(long userGroupID, ArrayList menus)throws ServerArchipelException{
		return (pdMenu.getMenusPerUserGroup(userGroupID,menus));
	}

	@Override
	public ArrayList<Menu> getMenuTreePerUserGroup(long userGroupID, long plantID)throws ServerArchipelException{
		return (pdMenu.getMenuTreeForUserGroup(userGroupID,plantID));
	}

	@Override
	public Menu getMenuTreePerUserGroupForMenu(long userGroupID, long plantID, long menuToSearchID)throws ServerArchipelException{
		// The filtered tree holds at most the menus that match menuToSearchID, so the first entry
		// is the requested menu, and null tells the caller the user group cannot see it.
		List<Menu> allWorkpots = pdMenu.getMenuTreeForUserGroup(userGroupID,plantID,menuToSearchID);
		if(!allWorkpots.isEmpty()){
			return (allWorkpots.get(0));
		}else{
			return null;
		}
	}

	/**
	 * Commits the menu assignment of the user group in one transaction, and returns whatever list
	 * the delegate gives back.
	 */
	@AbsTransactional(doCommit=true)
	@Override
	public ArrayList updateAllMenusPerUserGroup(long userGroupID, ArrayList menus)throws ServerArchipelException{
		return (pdMenu.updateMenusPerUserGroup(userGroupID,menus));
	}

	@Override
	public ArrayList getMenuTree(final long plantID) throws ServerArchipelException {
		return pdMenu.getMenuTree(plantID);
	}

	@Override
	public ArrayList getMenuCollectionPerSystemUser(long userGroupID, long plantID)throws ServerArchipelException{
		return(pdMenu.getCollectionPerSystemUser(userGroupID, plantID));
	}

	/**
	 * Walks the whole licensed menu tree of the user group and collects every menu item whose
	 * dialog code equals dialogCode.
	 */
	@Override
	public ArrayList<MenuItem> getAllLicensedMenuItemsForCode(long userGroupID, long plantID, String dialogCode)
		throws ServerArchipelException {
		ArrayList<MenuItem> ret = new ArrayList<>();

		// A null or empty code matches nothing, so the tree is not loaded at all and an empty list
		// comes back.
		if (dialogCode == null || "".equals(dialogCode)){
			return ret;
		}

		// Three nested loops, menu to menu group to menu item. An item is added once for each
		// place it appears in the tree, so a dialog reachable from two menu groups gives two
		// entries.
		ArrayList<Menu> items = pdMenu.getMenuTreeForUserGroup(userGroupID,plantID);
		for (Menu m:items){
			for (MenuGroup mg:m.getMenuGroups()){
				for (MenuItem mi:mg.getMenuItems()){
					if (dialogCode.equals(mi.getDialogs().getCode())){
						ret.add(mi);
					}
				}
			}
		}
		return ret;
	}

	/** Dialogs */
	@Override
	public ArrayList getAllLicensedDialogs(SelectionCriteria sc)throws ServerArchipelException{
		return (pdDialogs.getCollectionLicensed(sc));
	}

	@Override
	public ArrayList getAllLicensedDialogsForPlant(SelectionCriteria sc, long plantID)throws ServerArchipelException{
		return (pdDialogs.getCollectionLicensedForPlant(sc, plantID));
	}

	/**
	 * Marks the dialogs with the given IDs inactive in one committing transaction.
	 */
	@AbsTransactional(doCommit=true)
	@Override
	public void setDialogsToInactive(ArrayList idList)throws ServerArchipelException{
		pdDialogs.setDialogsToInactive(idList);
	}


	/** System User */

	@Override
	public ArrayList getPlantsForUserGroup(long userGroupID)throws ServerArchipelException{
		return (pdSysUserProfile.getPlantsForUserGroup(userGroupID));
	}

	/**
	 * Creates the user row and then refreshes the server's in-memory user list, so sessions see
	 * the new name without a reload.
	 */
	@AbsTransactional(doCommit=true)
	@Override
	public long addSystemUser(PersistentObject obj)throws ServerArchipelException{
		SysUserProfile user = (SysUserProfile)obj;
		long id = genericCreate(user);

		// An ID of 0 means genericCreate gave back no row, and then the cached user information is
		// left as it was.
		if (id!=0){
			AppServer.getInstance().updateSysUsersInfo(id, user);
		}

		return id;
	}

	/**
	 * Updates the user row and then pushes the same object into the AppServer user cache, keyed by
	 * its ID.
	 */
	@AbsTransactional(doCommit=true)
	@Override
	public void updateSystemUser(PersistentObject obj)throws ServerArchipelException{
		SysUserProfile user = (SysUserProfile)obj;

		genericUpdate(user);

		if (user!=null){
			AppServer.getInstance().updateSysUsersInfo(user.getID(), user);
		}

	}

	/**
	 * Deletes the row first. Passing null for the user to updateSysUsersInfo is how the cached
	 * entry for that ID is cleared.
	 */
	@AbsTransactional(doCommit=true)
	@Override
	public void deleteSystemUser(long id)throws ServerArchipelException{
		genericDelete(id, SysUserProfile.class);

		if (id != 0){
			AppServer.getInstance().updateSysUsersInfo(id, null);
		}
	}

	@Override
	public SysUserProfile getABSSysUser() throws ServerArchipelException{
		return (pdSysUserProfile.getABSSysUser());
	}

	/** User Group **/
	@Override
	public ArrayList getUserGroupsForPlant(long plantID)throws ServerArchipelException{
		return (pdUserGroup.getUserGroupsForPlant(plantID));
	}

	@Override
	public UserGroup getUserGroup(long userGroupID)throws ServerArchipelException{
		// Load-by-ID pattern used throughout this class: an object is built with only the ID set,
		// and the delegate's load fills the remaining fields in place.
		UserGroup ug = new UserGroup(userGroupID);
		pdUserGroup.load(ug);
		return ug;
	}

	@Override
	public boolean isUserGroupAllowInvoicedTill(long systemUserID)
		throws ServerArchipelException {

		return pdUserGroup.isUserGroupAllowInvoicedTill(systemUserID);
	}


	/** Purge Engine **/
	@Override
	public ArrayList getAvailablePurgeTablesForPlant(long plantID, boolean onlyCount)
		throws ServerArchipelException {

		return pdPurgeTable.getAvailableTablesForPlant(plantID,onlyCount);
	}

	@Override
	public ArrayList getAllPlantsForCopyPurgeConfiguration(long plantIdToBeExcluded)
		throws ServerArchipelException {
		return pdPurgePlantConfig.getAllPlantsForCopyPurgeConfiguration(plantIdToBeExcluded);
	}

	/**
	 * Copies the purge configuration of one plant to another.
	 * Action 3 first removes all configurations of the destination plant,
	 * action 2 also updates the weeks to keep of rows that already exist there.
	 */
	@AbsTransactional(doCommit=true)
	@Override
	public int copyPurgeTableConfigurationPerPlant(long sourcePlantID, long destinationPlantId, int action)
			throws ServerArchipelException{
		// Returns the number of rows created or updated. Example with three source tables, one of
		// which the destination already has: action 1 creates two rows and returns 2, action 2
		// also copies the weeks to keep into the existing row and returns 3, and action 3 first
		// empties the destination so all three are created and 3 is returned.
		int noOfRows=0;

		if (action==3){
			pdPurgePlantConfig.deleteAllConfigurationsForPlant(destinationPlantId);
		}

		// Selects every purge configuration of the source plant. A null result is treated as an
		// empty list, so the loop simply does nothing.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("purgePlantConfig.plant", 1, Long.valueOf(sourcePlantID), 9);
		ArrayList sourceData = genericGetAll(sc, PurgePlantConfig.class);
		if(sourceData==null){
			sourceData = new ArrayList();
		}
		for(Object o:sourceData){
			PurgePlantConfig sourcePpc= (PurgePlantConfig) o;
			// Looks up the destination row by plant and purge table, the pair that makes a
			// configuration unique.
			PurgePlantConfig destPpc= pdPurgePlantConfig.getUnique(destinationPlantId, sourcePpc.getPurgeTable().getID());
			if (destPpc!=null){
				if (action==2){
					destPpc.setNumberOfWeeksToKeep(sourcePpc.getNumberOfWeeksToKeep());
					genericUpdate(destPpc);
					noOfRows++;
				}
			}else{
				// A missing destination row is created from a copy of the source row that is
				// re-pointed at the destination plant, so the source row itself is never changed.
				destPpc = (PurgePlantConfig) sourcePpc.makeCopy();
				destPpc.setPlant(new Plant(destinationPlantId));
				genericCreate(destPpc);
				noOfRows++;
			}

		}
		return noOfRows;
	}

	/** ABS LOG **/

	@Override
	public PersistentObject getAbsLogStackTrace(long absLogId) {
		AbsLogStackTrace absLogStackTrace = new AbsLogStackTrace();

		absLogStackTrace.setAbsLog(new AbsLog(absLogId));

		try {
			pdAbsLogStackTrace.loadInfo(absLogStackTrace, false);
		} catch (Exception e) {
		}

		return absLogStackTrace;
	}

	/** Business Unit Per User Group **/

	@Override
	public ArrayList getAllBusinessUnitPerUserGroup(long userGroupID)throws ServerArchipelException{
		return (pdBusinessUnitPerUserGroup.loadAll(userGroupID));
	}

	@Override
	public ArrayList<Long> getAllBusinessUnitIdsPerUserGroup(long userGroupID)throws ServerArchipelException{
		return (pdBusinessUnitPerUserGroup.getAllBusinessUnitIdsForUserGroup(userGroupID));
	}

	/**
	 * Stores the complete business-unit list for the user group in one committing call. The
	 * delegate's storeAll decides how existing rows are replaced.
	 */
	@AbsTransactional(doCommit=true)
	@Override
	public void updateBusinessUnitPerUserGroup(long userGroupID, ArrayList allBUPerUserGroup)throws ServerArchipelException{
		pdBusinessUnitPerUserGroup.storeAll(userGroupID, allBUPerUserGroup);
	}

	@AbsTransactional(doCommit=true)
	@Override
	public void deleteBusinessUnitPerUserGroup(long userGroupID, long businessUnitID)throws ServerArchipelException{
		pdBusinessUnitPerUserGroup.removeBusinessUnitPerUserGroup(userGroupID, businessUnitID);
	}

	/** Details Contacts **/

	@Override
	public ArrayList getDetailsContacts(SelectionCriteria sc) throws ServerArchipelException {
		return(pdContact.dynamicGetCollection(sc));
	}
	/** Bundle/Product Details Grid **/
	@Override
	public ArrayList getDetailsBundleProducts(SelectionCriteria sc, long customerID, long productID, boolean distinct, String shortDesc) throws ServerArchipelException {
		return(applicationAccessService.dynamicGetAllBundleProducts(sc, customerID, productID, distinct, shortDesc));
	}

	@Override
	public ArrayList getDetailsUniqueBundles(SelectionCriteria sc) throws ServerArchipelException {
		return(pdUniqueBundle.dynamicGetCollection(sc));
	}


	/** PrintQueue **/

	@Override
	public ArrayList getAllPrintQueue(SelectionCriteria sc) throws ServerArchipelException {
		// The "useDTO" condition only selects the light DTO query. It is removed before the query
		// runs so it is never sent as a real filter on a column.
		SelectionCriteria.ConditionObject co = sc.getConditionForField("useDTO");
		if (co!=null)
		{
			sc.removeCondition(co);
			return (pdPrintQueue.getDTOCollection(sc));
		}
		else{
			// The full-object path switches on object caching for the transaction before
			// genericGetAll, so repeated references to the same related rows can be shared.
			Transaction.startCaching(CacheManager.OBJECTS);
			return genericGetAll(sc, PrintQueue.class);
		}
	}

	@Override
	public ArrayList getDetailsPrintQueues(SelectionCriteria sc) throws ServerArchipelException {
		return(pdPrintQueue.dynamicGetCollection(sc));
	}

	/**
	 * Loads one print queue row by ID with the load-by-ID pattern.
	 */
	@Override
	public PersistentObject getPrintQueue(long id) throws ServerArchipelException {
		PrintQueue pq = new PrintQueue(id);
		pdPrintQueue.load(pq);

		return pq;
	}

	@AbsTransactional(doCommit=true)
	@Override
	public void updatePrintQueue(PrintQueue obj)throws ServerArchipelException{
		genericUpdate(obj);
	}

	/** PrintQueueResidentialItem **/

	@Override
	public ArrayList getAllPrintQueueResidentialItem(SelectionCriteria sc) throws ServerArchipelException {
		SelectionCriteria.ConditionObject co = sc.getConditionForField("useDTO");
		if (co!=null)
		{
			sc.removeCondition(co);
			return (pdPrintQueueResidentialItem.getDTOCollection(sc));
		}
		else{
			Transaction.startCaching(CacheManager.OBJECTS);
			return genericGetAll(sc, PrintQueueResidentialItem.class);
		}
	}

	@Override
	public PersistentObject getPrintQueueResidentialItem(long id) throws ServerArchipelException {
		PrintQueueResidentialItem pq = new PrintQueueResidentialItem(id);
		pdPrintQueueResidentialItem.load(pq);

		return pq;
	}

	@AbsTransactional(doCommit=true)
	@Override
	public void deletePrintQueueResidentialItem(long id) throws ServerArchipelException {
		genericDelete(id, PrintQueueResidentialItem.class);
	}

	/** WorkstationPrinter **/

	@Override
	public PersistentObject getWorkstationPrinter(long workstation_id, long labelprinter_id) throws ServerArchipelException{
		WorkstationPrinter wp = new WorkstationPrinter();
		wp.setWorkstation(new Workstation(workstation_id));
		pdWorkstationPrinter.load(wp);
		return wp;
	}

	/** References to other persistence managers  **/

	private transient IPDMenu pdMenu;
	/**
	 * Persistence delegates reached through their interfaces. They are transient, so Java
	 * serialization of this bean skips them.
	 */
	private transient IPDMenuItem pdMenuItem;
	private transient IPDDialogs pdDialogs;
	private transient IPDSysUserProfile pdSysUserProfile;
	private transient IPDStatus pdStatus;
	private transient IPDStay pdStay;
	private transient IPDSystemSetting pdSystemSetting;
	private transient IPDUserGroup pdUserGroup;
	private transient IPDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;
	private transient IPDContact pdContact;
	private transient IPDSorTexxDeviceConfig pdSorTexxDeviceConfig;
	private transient IPDLabelPrintEngine pdEngine;
	private transient IPDLabelPrinter pdLabelPrinter;
	private transient IPDPrintQueue pdPrintQueue;
	private transient IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;
	private transient IPDWorkstationPrinter pdWorkstationPrinter;
	private transient IPDProcess pdProcess;
	private transient IPDPlantProcess pdPlantProcess;
    private transient IPDApplicationServer pdApplicationServer;
	private transient IPDReportParam pdReportParam;
	private transient IPDPrinter pdPrinter;
	private transient IPDUserGroupPerUserDefinedRpt pdUserGroupPerUserDefinedRpt;
	private transient IPDEmailSetting pdEmailSetting;
	private transient IPDUhfReaderModel pdUhfReaderModel;
	private transient IPDUhfRegion pdUhfRegion;
	private transient IPDLabelLayout pdLabelLayout;
	private transient IPDUniqueBundle pdUniqueBundle;
	private transient IPDUserInstructionPerScreen pdUserInstructionPerScreen;
	private transient IPDGeneralUserInstructionPerCust pdGeneralUserInstructionPerCust;
	private transient IPDPlant pdPlant;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDDwh_Settings pdDwh_Settings;
	private transient IPDDwh_SettingsPerTable pdDwh_SettingsPerTable;
	private transient IPDAbsLog pdAbsLog;
	private transient IPDAbsLogStackTrace pdAbsLogStackTrace;
	private transient IPDAbsLogProcessJob pdAbsLogProcessJob;
	private transient IPDAbsLogProcessJobPart pdAbsLogProcessJobPart;
	private transient IPDPurgeTable pdPurgeTable;
	private transient IPDPurgePlantConfig pdPurgePlantConfig;
	private transient IPDLanguage pdLanguage;
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDReportServerCluster pdReportServerCluster;
	private transient IPDDwh_String pdDwh_String;
	private transient IPDWorkstation pdWorkstation;
	private transient IPDInvoiceAppendixDefinition pdInvoiceAppendixDefinition;
	private transient IPDWebUserDialog pdWebUserDialog;
	private transient IPDWEBUser pdWebUser;
	private transient IPDWebMenuGroup pdWebMenuGroup;
	private transient IPDWebMenuDialog pdWebMenuDialog;
	private transient IPDWebPortalEvent pdWebPortalEvent;
	private transient IPDWebUserGridSettings pdWebUserGridSettings;
	private transient IPDWebUserSearchSettings pdWebUserSearchSettings;
	private transient IPDGrid pdGrid;
	private transient IPDGridColumn pdGridColumn;
	private transient IPDGridView pdGridView;
	private transient IPDViewColumn pdViewColumn;
	private transient IPDViewFilter pdViewFilter;
	private transient IPDViewMiscFilter pdViewMiscFilter;
	private transient IPDLastUsedGridView pdLastUsedGridView;
	private transient IPDSelectionCriteria pdSelectionCriteria;
	private transient IPDAppServerCluster pdAppServerCluster;
	private transient IPDAccessRightsList pdAccessRightsList;
	private transient IPDUserAccessRightsList pdUserAccessRightsList;
	private transient IPDUserGroupPerWorkflow pdUserGroupPerWorkflow;
	private transient IPDWorkflowStep pdWorkflowStep;
	private transient IPDWorkflow pdWorkflow;
	private transient IPDPeakUsers pdPeakUsers;
	/**
	 * Same interface type as pdSysUserProfile. The login, password-check and session methods
	 * further down go through this field, while the earlier user methods use pdSysUserProfile.
	 */
	private transient IPDSysUserProfile pdSYSUser;
	private transient IPDWearer pdWearer;
	private transient IPDSoundConfiguration pdSoundConfiguration;
	private transient IPDMobileDevice pdMobileDevice;
	private transient IPDWorkstationPLCConfig pdWorkstationPLCConfig;
	private transient IPDSystemUserPreference pdSystemUserPreference;
	private transient IPDSystemUserWebGridSettings pdSystemUserWebGridSettings;
	private transient IPDLicenseInfo pdLicenseInfo;
	private transient IPDApplicationServerMessage pdApplicationServerMessage;
	private transient IPDLicenseInfoAdjustment pdLicenseInfoAdjustment;
	private transient IPDPlantImage pdPlantImage;
	private transient IPDMUAWearerProfile pdMUAWearerProfile;
	private transient IPDCustomerImage pdCustomerImage;
	private transient IPDProductImage pdProductImage;
	private transient IPDMUASettings pdMUASettings;
	private transient IPDCustomer pdCustomer;


	@AbsTransactional(doCommit = true)
	public void deleteWorkstationPrinter(long workstation_id, long labelprinter_id) throws ServerArchipelException 
	{
		pdWorkstationPrinter.removeWorkstationPrinter(workstation_id, labelprinter_id);
	}

	/**
	 * Stores the four menu-behaviour flags of the workstation in one committing call.
	 */
	@AbsTransactional(doCommit = true)
	public void updateWorkstationMenuSettings(long workstationId, boolean startAbssoluteMaximized, boolean autoOpenLastUsedDialogUponStart, boolean confirmClosingAbssolute, boolean autoCloseReportSelection) throws ServerArchipelException 
	{
		pdWorkstation.updateWorkstationMenuSettings(workstationId, startAbssoluteMaximized, autoOpenLastUsedDialogUponStart, confirmClosingAbssolute, autoCloseReportSelection);
	}

	/**
	 * Replaces the printer assignments of the workstation with the passed list, through the
	 * delegate's storeAll.
	 */
	@AbsTransactional(doCommit = true)
	public void updateWorkstationPrinters(long workstationID, ArrayList workstationPrinters) throws ServerArchipelException 
	{
		pdWorkstationPrinter.storeAll(workstationID,workstationPrinters);
	}

	/**
	 * The client sends the issue date as epoch milliseconds. It is turned into a java.sql.Date
	 * here, and the service builds and stores the queue record.
	 */
	@AbsTransactional(doCommit = true)
	public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue, long labelPrinterID, long labelLayoutID, int quantity, long lissueDate, int garmentSequenceNumber, BusinessUnit invoiceBU, boolean freeOfCharge) throws ServerArchipelException 
	{
		java.sql.Date issueDate = ABSUtil.fromLongToDate(lissueDate);
		return applicationAccessService.createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, issueDate, garmentSequenceNumber, invoiceBU, freeOfCharge);
	}

	/**
	 * Creates a print queue record for each persistent object.
	 * @param pos
	 * @param labelTypeCodeOrName
	 * @param labelPrinterID
	 * @param labelLayoutID
	 * @param quantity
	 * @param freeofCharge
	 * @return the created records, or null when pos is null
	 * @throws ServerArchipelException 
	 */	
	@AbsTransactional(doCommit = true)
	public ArrayList createPrinterQueueRecord(ArrayList pos, int labelTypeCodeOrName, long labelPrinterID, long labelLayoutID, int quantity, boolean freeofCharge) throws ServerArchipelException
	{
		// A null list returns null rather than an empty list, which the caller must handle. An
		// empty list returns an empty list.
		if (pos == null) return null;		
		ArrayList strBuffsAndPos = new ArrayList();
		Iterator it = pos.iterator();
		
		while(it.hasNext())
		{
			PersistentObject po = (PersistentObject) it.next();
			// The label type is resolved for each object, because one call may mix objects for
			// which labelTypeCodeOrName maps to different print queue label types.
			int labelTypePrintQueue = PrintQueue.getLabelTypePrintQueue(po, labelTypeCodeOrName);		
			strBuffsAndPos.add(applicationAccessService.createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity, freeofCharge));
		}

		return strBuffsAndPos;
	}	

	/**
	 * Creates a test print queue record for a layout.
	 */
	@AbsTransactional(doCommit = true)
	@Override
	public PrintQueue createPrinterQueueTestRecord(long labelPrinterID, long labelLayoutID) throws ServerArchipelException 
	{
		// Builds and stores one test record, always with label type 5, quantity 1, status 1 and
		// the session's workstation and business unit.
		PrintQueue printQueue = new PrintQueue();
		LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
		// The printer is loaded completely, because its generatePrintFile setting below and the
		// printing code both read its stored fields.
		pdLabelPrinter.load(labelPrinter);//load. later used in getLineToPrintLabel
		
		printQueue.fillDefaultValues();
		printQueue.setLabelPrinter(labelPrinter);
		printQueue.setCreationDate(new java.sql.Timestamp(System.currentTimeMillis()));//important to be set
		printQueue.setLabelLayout(new LabelLayout(labelLayoutID));
		printQueue.setLabelType(5);
		printQueue.setProcessed(false);
		printQueue.setInvoiceNumber(0);
		printQueue.setQuantity(1);
		printQueue.setStationNumber(getSession().getWorkstationCode());
		printQueue.setBusinessUnit(getSession().getCurrentBusinessUnit());
		printQueue.setStatus(1);		
		
		// With label type 5 assigned just above, this test takes the else branch and the record
		// gets print queue type 1. The other branch would only be reached if the assigned label
		// type changed.
		if (printQueue.getLabelType() == 6
				|| printQueue.getLabelType() == 7
				|| printQueue.getLabelType() == 10
				|| printQueue.getLabelType() == 9)
		{
			printQueue.setPrintQueueType(3);			
		}
		else
		{
			printQueue.setPrintQueueType(1);
		}
		// The generated ID is written back into the object, so the printed content and any later
		// update refer to the stored row.
		printQueue.setID(genericCreate(printQueue));
		
		
		// A setting of 1 returns the label text to the client inside the returned PrintQueue. Any
		// other value prints on the server immediately, with the true flag asking the printing
		// code to update the record.
		if(labelPrinter.getGeneratePrintFile() == 1)
		{
			//Print the file on the Client
			StringBuffer strBuff = applicationAccessService.getLineToPrintLabel(printQueue);
			printQueue.setStringBufferToPrint(strBuff);
		}
		else
		{
			//Print the label directly over the Application Server
			Main.getBean(LabelPrintersManager.class).printLabelOnServer(printQueue,labelPrinter, true);//with update								
		}
		

		return printQueue;		
	}
	/**
	 * Returns label printer engine
	 * @see IPDLabelPrintEngine
	 */
	public PersistentObject getLabelPrinteEngine(long id) 
	throws ServerArchipelException
	{
		LabelPrintEngine eng = new LabelPrintEngine(id);
		pdEngine.load(eng);
		return eng;
	}

	/**
	 * Returns the label printer with the given id.
	 * @see IPDLabelPrinter
	 */
	public PersistentObject getLabelPrinter(long id) throws ServerArchipelException
	{
		LabelPrinter lp = new LabelPrinter(id);
		pdLabelPrinter.load(lp);
		return lp;
	}

	/**
	 * @see IPDLabelPrinter
	 */
	public boolean isAnyLabelPrinterDefined(SelectionCriteria sc) throws ServerArchipelException
	{
		return pdLabelPrinter.isAnyLabelPrinterDefined(sc);
	}	

	/**
	 * Returns the application servers of the given cluster type that the delegate reports as
	 * available.
	 */
	public ArrayList<ApplicationServer> getAllAvailableApplicationServersForCluster(int type) throws ServerArchipelException
	{
		return pdApplicationServer.getAllAvailableApplicationServersForCluster(type);
	}

	public PersistentObject getProcess(long processID) throws ServerArchipelException
	{
		Process process = new Process(processID);
		pdProcess.load(process);
		return process;
	}

	/**
	 * Creates the plant process and refreshes the server's process list.
	 * @param obj
	 * @return the id of the new plant process
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public long addPlantProcess(PlantProcess obj) throws ServerArchipelException
	{
		// The returned ID stays -1 if creation throws before an ID is assigned.
		long id = -1;
		try
		{
			id = genericCreate(obj);
			// Only the newer scheduling mechanism keeps a cluster content status, so only then is
			// it refreshed for the new process.
			if (AppServer.getInstance().isNewSchedulingMechanism())
			{
				applicationAccessService.updateAppServerClusterContentStatus(obj);
			}
		}
		finally
		{
			// The scheduler's process list is refreshed with 'I' in the finally block, so it runs
			// even when creation or the status update throws.
			AppServer.getInstance().refreshServerProcess(obj,'I');
		}
		return id;
	}

	/**
	 * Updates the plant process unless it is running.
	 * @param obj
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void updatePlantProcess(PersistentObject obj) throws ServerArchipelException
	{
		PlantProcess plantprocess = (PlantProcess) obj;
		
		try
		{
			// A status of 1 rejects the change with a translated message. Because the finally
			// block still runs, the scheduler refresh with 'U' happens even on this rejection.
			int running = pdPlantProcess.getPlantProcessStatus(plantprocess.getID());			
			if (running == 1)
			{				
				throw new ServerArchipelException(getResourceBundle().getString("msgYou_are_not_allowed_to_change_progress_process"),"");
			}
			genericUpdate(plantprocess);
			
			//The below code updates the cluster status
			PlantProcess plantProcess = new PlantProcess(plantprocess.getID());
			pdPlantProcess.load(plantProcess);
			if (AppServer.getInstance().isNewSchedulingMechanism())
			{
				applicationAccessService.updateAppServerClusterContentStatus(plantProcess);
			}
		}
		finally
		{
			AppServer.getInstance().refreshServerProcess(plantprocess,'U');
		}
	}

	@AbsTransactional(doCommit = true)
	public void deletePlantProcess(long plantProcessID) throws ServerArchipelException
	{
		// Only the ID is set here. The finally block passes this object to the scheduler refresh
		// even when the status check throws before the load.
		PlantProcess plantProcess = new PlantProcess(plantProcessID);
		
		try
		{
			int running = pdPlantProcess.getPlantProcessStatus(plantProcessID);
			if (running == 1)
			{
				throw new ServerArchipelException(getResourceBundle().getString("msgYou_are_not_allowed_to_delete_progress_process"),"");
			}
			// The process is loaded before it is deleted, because the cluster status update needs
			// its stored fields and the row is gone once genericDelete runs.
			pdPlantProcess.load(plantProcess);
			
			//The below code updates the cluster status
			if (AppServer.getInstance().isNewSchedulingMechanism())
			{
				applicationAccessService.updateAppServerClusterContentStatus(plantProcess);
			}		
			
			genericDelete(plantProcessID, PlantProcess.class);
		}
		finally
		{
			AppServer.getInstance().refreshServerProcess(plantProcess,'D');
		}
	}

	public String getApplicationServerHostName()
	{
		return AppServer.getInstance().getHostName() ;
	}

	public int getApplicationServerPortNumber()
	{
		return AppServer.getInstance().getPortNumber() ;
	}

	/**
	 * Returns the UHF region with the argument's name, optionally creating it.
	 * @param regionArgument
	 * @param createIfNotExists
	 * @return the region, or null when it does not exist and is not created
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public UhfRegion getUniqueUhfRegionByName(UhfRegion regionArgument, boolean createIfNotExists) throws ServerArchipelException
	{
		UhfRegion region = pdUhfRegion.getUniqueUhfRegionByName(regionArgument.getName());		
		
		if (createIfNotExists == true && region == null)
		{
			region = new UhfRegion(-1) ;
			region.setName(regionArgument.getName());
			region.setMaxPower(0);
			region.setDisableFixedFreqMode(regionArgument.isDisableFixedFreqMode());
			long id = genericCreate(region);
			region = new UhfRegion(id) ;
			pdUhfRegion.loadInfo(region);
		}			
		
		return region;
	}

	/**
	 * Creates the UHF region of the configuration when it does not exist yet.
	 * @param actualConfig
	 * @return the region, or null when the configuration has no region
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public UhfRegion createUhfRegionIfNotExists(UhfReaderConfiguration actualConfig) throws ServerArchipelException
	{
		if (actualConfig.getUhfRegion() == null) return null;
		UhfRegion region = pdUhfRegion.getUniqueUhfRegionByName(actualConfig.getUhfRegion().getName());		
		
		if (region == null)
		{
			region = new UhfRegion(-1) ;
			region.setName(actualConfig.getUhfRegion().getName());
			// Unlike getUniqueUhfRegionByName, a new region here takes its maximum power from the
			// reader configuration and always starts with fixed-frequency mode enabled.
			region.setMaxPower(actualConfig.getMaxPower());
			region.setDisableFixedFreqMode(false);//default
			long id = genericCreate(region);
			region = new UhfRegion(id) ;
			pdUhfRegion.loadInfo(region);
		}		
		return region;
	}

	/**
	 * @param brandNumber
	 * @param modelNumber
	 * @param createIfNotExists
	 * @return the reader model
	 * @throws ServerArchipelException
	 */
	public UhfReaderModel getUniqueUhfReaderModel(long brandNumber, long modelNumber, boolean createIfNotExists) throws ServerArchipelException
	{
		// The method has only the class-level transaction, so when the delegate may have created a
		// model the transaction is committed explicitly. A plain lookup commits nothing.
		UhfReaderModel model = pdUhfReaderModel.getUniqueUhfReaderModel(brandNumber, modelNumber, createIfNotExists);
		if (createIfNotExists == true)
		{
			Transaction.commit();
		}
		return model;
	}

	/**
	 * Optionally stores the plant process, reloads it and starts it.
	 * @throws ServerArchipelException
	 */
	@Override
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public void startNowProcess(PersistentObject obj, String reference, String comment, long sysUserID, boolean updateScheduledTime) throws ServerArchipelException
	{
		// Order matters. The optional schedule update is committed through self(this) in its own
		// transaction, then the object is reloaded so it carries the stored state, and only then
		// is the process started.
		if(updateScheduledTime)
			self(this).updatePlantProcessBeforeRunning((PlantProcess)obj);
		
		self(this).loadPlantProcessBeforeRunning((PlantProcess)obj);
				
		startNowProcessFromClient((PlantProcess)obj, reference, comment, sysUserID, updateScheduledTime);
	}

	/**
	 * Committing step that startNowProcess runs before the start when updateScheduledTime is set.
	 */
	@AbsTransactional(doCommit = true)
	public void updatePlantProcessBeforeRunning(PlantProcess obj) throws ServerArchipelException
	{
		genericUpdate(obj);
	}

	/**
	 * Reloads the process in place so the start uses the database values.
	 */
	public void loadPlantProcessBeforeRunning(PlantProcess obj) throws ServerArchipelException
	{
		pdPlantProcess.load(obj);
	}

	/**
	 * Starts the plant process, via the load balancer when the new scheduling mechanism is used.
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public void startNowProcessFromClient(PlantProcess pp, String reference, String comment, long sysUserID, boolean updateScheduledTime) throws ServerArchipelException
	{
		// A negative system user ID keeps the user already stored on the process.
		if (sysUserID > -1)//optional to update
		{
			pp.setSystemUserID(sysUserID);
		}
		
		boolean newScheduling = AppServer.getInstance().isNewSchedulingMechanism();
		
		// Under the old mechanism a process may only be started on the server recorded for it. The
		// host name is compared case-insensitively and the port exactly, so host "app1" on port
		// 8080 matches "APP1":8080 but not "APP1":8081.
		if (!newScheduling && (!pp.getApplicationServer().getServerName().equalsIgnoreCase(AppServer.getInstance().getHostName()) || 
				pp.getApplicationServer().getServerPort() != AppServer.getInstance().getPortNumber()))
		{
			throw new ServerArchipelException(getResourceBundle().getString("msgYou_are_not_allowed_to_start_process"),"");
		}
				
		// Under the new mechanism the process must belong to the cluster of this server, and a
		// process without a cluster is always rejected.
		if (newScheduling && (pp.getAppServerCluster() == null || pp.getAppServerCluster().getID() != AppServer.getInstance().getAppServerClusterID()))
		{
			throw new ServerArchipelException(getResourceBundle().getString("msgYou_are_not_allowed_to_start_process"),"");
		}		
	
		if (newScheduling)//running on to either a local or remote master ...
		{			
			ILoadBalancerSlave loadBalancer = AppServer.getInstance().getLoadBalancer();
			if (loadBalancer == null) throw new ServerArchipelException(getResourceBundle().getString("msgError_occured_while_trying_to_start_process")+ " / loadBalancer instance is null","");
			// When the schedule was updated, the local scheduler copy is refreshed before the
			// start is handed on.
			if (updateScheduledTime) AppServer.getInstance().refreshServerProcess(pp,'U');
			
			try
			{
				// A master server starts the process itself. A slave looks up the master of its
				// cluster and invokes startProcess on that remote instance, passing the current
				// time and true.
				if (loadBalancer instanceof IMasterAppServer)
				{
					loadBalancer.startProcess(new java.sql.Timestamp(System.currentTimeMillis()), pp, true);
				}
				else
				{
					//start the process on the master of this cluster
					IApplicationServer applicationServer = loadBalancer.getMasterInMyCluster();
					if (applicationServer == null) throw new ServerArchipelException(getResourceBundle().getString("msgError_occured_while_trying_to_start_process")+ " / applicationServer instance is null!","");
					IAppServer appServer = loadBalancer.getRemoteApplicationServerInstanceUsingBridgeAndAnonymousInvoker(applicationServer);
					appServer.startProcess(new java.sql.Timestamp(System.currentTimeMillis()), pp, true);				
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
				throw new ServerArchipelException(getResourceBundle().getString("msgError_occured_while_trying_to_start_process"),""); 			
			}

		}
		else//old scheduling mechanism
		{			
			// The old mechanism runs the process directly on a new thread of this server, with
			// rescheduling switched off for this manual start.
			TaskScheduledProcess timerScheduledProcess = new TaskScheduledProcess(pp,null,reference,comment);
			timerScheduledProcess.setRescheduleProcess(false);
			new Thread(timerScheduledProcess).start();
		}
	}

	/**
	 * @param callbackObj
	 * @param packingNoteIds
	 * @param dialogCode
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)	
	public void emailProofOfDelivery(CallbackObject callbackObj, long[] packingNoteIds, String dialogCode) throws ServerArchipelException
	{
		// Runs the proof-of-delivery mail for the selected packing notes on the user's request,
		// reporting progress through the callback object.
		Main.getBean(ProcessEmailPOD.class).runOnUserRequest(callbackObj, packingNoteIds, dialogCode);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public boolean callErpProcedure(String erpTableName, long transferID) throws ServerArchipelException 
	{
		// The routine is chosen from the table name. A name containing "ERP_I" calls the stored
		// procedure and returns its result; a name with "ERP_O" and "_LOG", such as
		// ERP_O_ORDERS_LOG, is reprocessed and returns true; anything else returns false. The
		// "ERP_I" test runs first.
		if(erpTableName.indexOf("ERP_I")>-1)
		{
			return pdAbsLog.callErpProcedure(erpTableName, transferID);
		}
		else if(erpTableName.indexOf("ERP_O")>-1 && erpTableName.indexOf("_LOG")>-1)
		{
			pdAbsLog.reprocess_ERP_O_tables(erpTableName, transferID);
			return true;
		}
		else return false;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public boolean callEdiProcedure(String ediTableName, long transferID) throws ServerArchipelException 
	{
		// Same routing for EDI tables. Names with "EDI_O" and "_LOG" are reprocessed by the same
		// delegate method the ERP output tables use.
		if(ediTableName.indexOf("EDI_I")>-1)
		{
			return pdAbsLog.callEdiProcedure(ediTableName, transferID);
		}
		else if(ediTableName.indexOf("EDI_O")>-1 && ediTableName.indexOf("_LOG")>-1)
		{
			pdAbsLog.reprocess_ERP_O_tables(ediTableName, transferID);
			return true;
		}
		else return false;
	}

	/**
	 * Returns 1 when there are failed processes, plus 2 when there are processes scheduled in the past.
	 * @param userGroupID
	 * @throws ServerArchipelException
	 * @see IPDPlantProcess#getCountFailedProcesses(long)
	 */
	public int queryScheduledProcessesStatus(long userGroupID) throws ServerArchipelException
	{			
		// Builds a two-bit value: 0 when neither condition holds, 1 for failed processes only, 2
		// for past-due processes only, and 3 when both exist.
		int query =0;
		if (pdPlantProcess.getCountFailedProcesses(userGroupID) != 0) query +=1;
		if (pdPlantProcess.getCountScheduledInThePastProcesses(userGroupID) != 0) query +=2;
		return query;	
	}

	/**
	 * @param reportParams
	 * @return the created id, or -1 when there are no report params
	 * @throws ServerArchipelException
	 */
	public long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException
	{
		// Null or empty input never reaches the service, and -1 signals that nothing was stored.
		if (reportParams != null && reportParams.size() > 0)
		{
			return applicationAccessService.createReportParams(reportParams);
		}
		else return -1;
	}

	/**
	 * @param sc
	 * @param id
	 * @throws ServerArchipelException
	 */
	public ArrayList getPrinterAndPrinterPerWorkstation(SelectionCriteria sc, long id) throws ServerArchipelException		
	{
		return pdPrinter.getPrintersAndPrinterPerWorkstation(sc, id);			
	}

	/**
	 * Calls WinWash for the plant of the current business unit.
	 * @param request
	 * @return the WinWash response
	 * @throws ServerArchipelException
	 */
	public WinWashResponse executeWinWashService(WinWashRequest request) throws ServerArchipelException
	{	
		// The SOAP endpoint is chosen per plant, from the plant of the session's current business
		// unit, and the client also gets the session.
		long plantID = this.getSession().getCurrentBusinessUnit().getPlant().getID();
		URL wsdlLocation = WinWashConfiguration.getInstance().getWsdlLocation(plantID);
		WinWashSoapClient client = new WinWashSoapClient(this.getSession(), wsdlLocation);
		WinWashResponse response = client.processRequest(request);
		return response;		
	}

	/**
	 * Writes a test file to the print jobs folder and prints it.
	 * @param printer
	 * @throws ServerArchipelException
	 */
	public boolean printTestFile(String printer) throws ServerArchipelException
	{
		// Writes one line under a temporary name, renames it with a .TXT extension and prints it
		// through the print batch path. Any failure, including a failed rename, ends in the outer
		// catch and returns false.
		try
		{	
			String PRINTTESTFILENAME = "PRINTERTEST";
			String fileName = ABSUtil.getReportFileNameTemp(PRINTTESTFILENAME, getSession().getWorkstation().getCode());
			String line = getResourceBundle().getString("msgFileAscii")+ "\r\n";
			
			String folder = ABSFolders.getInstance().getPrintJobsFolder(this.getSession().getCurrentBusinessUnit().getPlant().getCode());
			HelperTools.makeFolder(folder);
			File file = new File (folder,fileName);
			// createNewFile returns false when a file of that name already exists, and then the
			// test stops with false rather than overwriting it.
			if (file.createNewFile() == false)
			{
				return false;
			}
			
			// The writer is closed in a finally block, so the file handle is released before the
			// rename even when writing fails.
			FileWriter writter = new FileEncodingWriter(file);
			try 
			{
				writter.write(line);
				writter.flush();
			}
			finally
			{			
				writter.close();
			}
			
			//rename now
			fileName = fileName.replaceAll(".~~~", ".TXT");
			File fdest = new File (folder,fileName);
			boolean renamed = file.renameTo(fdest);			
	        if (!renamed)
	        {
	          throw new ServerArchipelException("File" + file.getName() + " cannot be renamed!");
	        }		
			file = null;
			
	
			//print now ..
			String printBatchPath = null;
			try
			{
				// A missing or unreadable PRINTBATCHPATH setting is logged and replaced by null,
				// which is then passed on to the printing routine.
				printBatchPath = AppServer.getStringSettingValue("PRINTBATCHPATH");
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex,"Error getting system setting PRINTBATCHPATH");
				printBatchPath = null;
			}
			
			return ABSUtil.printAsciiFile2(ExceptionHandlerServer.getErrorLog(),

										printBatchPath,

										this.getSession().getWorkstation().getCode(),

										PRINTTESTFILENAME,

										fileName,

										this.getSession().getCurrentBusinessUnit().getPlant().getCode(),
										
										printer,

										getResourceBundle().getString("msgnot_found_1"));
		

		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
			return false;
		}
	}


    /**
     * Lists the .txt files in the print jobs folder of the current plant as PrintJob entries, with
     * owner codes replaced by workstation descriptions where possible.
     */
    @SuppressWarnings("unchecked")
    public ArrayList getAllPrintJob(SelectionCriteria selectioncriteria) throws ServerArchipelException
    {
        ArrayList al = new ArrayList();
        String folder = ABSFolders.getInstance().getPrintJobsFolder(getSession().getCurrentBusinessUnit().getPlant().getCode());
        File files =  new File(folder);
        FilenameFilter filenameFilter = new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                try
                {
                    // The extension test ignores case, so "JOB.TXT" and "job.txt" are both
                    // accepted.
                    name = name.toLowerCase();
                    if(name.endsWith(".txt"))
                    {
                    	return true;
                    }
                    else
                    {
                    	return false;
                    }
                }
                catch(Exception e)
                {
					ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                }
                return true;
            }
        };
        File[] filesToPrint = files.listFiles(filenameFilter);
        // listFiles returns null when the folder does not exist or cannot be read, and that case
        // yields an empty list.
        if(filesToPrint==null)
        {
        	return al;
        }
        
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("plant", 1, getSession().getCurrentBusinessUnit().getPlant().getID(), 9);
        // All workstations of the plant are read once, before the file loop, so each file's owner
        // is resolved in memory.
        Transaction.startCaching(CacheManager.OBJECTS);
        ArrayList workstations = genericGetAll(sc,Workstation.class);
        for(int i=0; i<filesToPrint.length; i++)
        {
            String fileName =  filesToPrint[i].getName();
            PrintJob pj = new PrintJob(fileName);
            String jobtype = pj.getJobtype();
            Timestamp timestamp = pj.getTimestamp();
            String workstationCode = pj.getOwnerCode();
            // Files whose names PrintJob cannot split into a job type, timestamp and owner code
            // are left out of the list.
            if((jobtype!=null)&&(timestamp!=null)&&(workstationCode!=null))
            {
                // The owner starts as the raw workstation code and is replaced by the description
                // of the first workstation with that code, if there is one.
                pj.setOwner(workstationCode);
                for(int w=0; w<workstations.size(); w++)
                {
                    Workstation ws = (Workstation) workstations.get(w);
                    if(workstationCode.equals(ws.getCode()))
                    {
                        pj.setOwner(ws.getDescription());
                        break;
                    }
                }
                al.add(pj);
            }
        }
        return al;
    }

	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
    public boolean deletePrintJob(String fileName) throws ServerArchipelException
    {
        String folderPath = ABSFolders.getInstance().getPrintJobsFolder(getSession().getCurrentBusinessUnit().getPlant().getCode());
        try
        {
            // The file name is appended to the folder path, and the canonical-path check below
            // refuses any name that resolves outside that folder, such as one starting with "../".
            File file = new File(folderPath + fileName);
            if(!isInsideFolder(folderPath, file))
            {
            	return false;
            }
            return file.delete();
        }
        catch(Exception ex)
        {
			// Any failure is logged with the full path and reported as false, so the caller never
			// sees an exception from the delete.
			ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("msgCannotDelete") + " " + folderPath + fileName + "!");
            return false;
        }
    }

	/**
	 * Compares canonical paths, so "." and ".." segments and links are resolved before the prefix
	 * check.
	 */
	private static boolean isInsideFolder(String folderPath, File file) throws IOException
	{
		String base = new File(folderPath).getCanonicalPath();
		// The trailing separator keeps a sibling folder from passing. With base "/jobs", the file
		// "/jobs2/a.txt" would otherwise match the prefix, while "/jobs/" does not.
		if(!base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
    public void printJobs(final CallbackObject pl, ArrayList printJobList, String printer) throws ServerArchipelException
    {
        // Progress goes to the client through the proxy listener. startProcess is paired with
        // endProcess in the finally block, which also runs after the early return for an empty
        // list.
        final ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try
		{
			proxyPL.startProcess();
	        String printBatchPath = null;
	        try
	        {
	        	printBatchPath = AppServer.getStringSettingValue("PRINTBATCHPATH");
	        }
	        catch(Exception ex)
	        {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting PRINTBATCHPATH");
				printBatchPath = null;
	        }
	        String plantCode = getSession().getCurrentBusinessUnit().getPlant().getCode();
	        String folder = ABSFolders.getInstance().getPrintJobsFolder(plantCode);
	            
	        // A null or empty job list ends the run here, after startProcess, so the client still
	        // receives endProcess.
	        if((printJobList==null)||(printJobList.size()==0))
	        {
	        	return;
	        }
	        proxyPL.setMessage(getResourceBundle().getString("msgSending1") + " " + printJobList.size() + " " + getResourceBundle().getString("msgSending2") + ".");
	        Iterator it = printJobList.iterator();
	        while(it.hasNext())
	        {
	            String fileName = (String) it.next();
	            PrintJob pj = new PrintJob(fileName);
	            // Each file is printed with the owner code and job type parsed from its name. A
	            // failure is reported as a message and does not stop the loop.
	            boolean success = ABSUtil.printAsciiFile2(ExceptionHandlerServer.getErrorLog(),printBatchPath, pj.getOwnerCode(), pj.getJobtype(), fileName, plantCode, printer,getResourceBundle().getString("msgnot_found_1"));
	            if(success)
	            {
	            	proxyPL.setMessage(getResourceBundle().getString("msgFilePrinted1") + " " + folder + fileName + " " + getResourceBundle().getString("msgFilePrinted2") + ".");
	            }
	            else
	            {
	            	proxyPL.setMessage(getResourceBundle().getString("msgFileError") + " " + folder + fileName + "!");
	            }
	            // The bar moves once per file, printed or not.
	            proxyPL.incrementBar();
	        }
		}
		catch (ProcessCancelledException ce) 
		{
		} 
		catch (Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			proxyPL.setErrorMessage(ex.getMessage());
		}
		finally
		{
			proxyPL.endProcess(getSession());
		}
    }

	@AbsTransactional(doCommit = true)
	public long addUserDefinedReport(PersistentObject obj) throws ServerArchipelException
	{
		// Returns the ID of the report, not of the appendix. When the report is flagged as an
		// invoice appendix, an appendix definition is created too, with its ID and appendix type
		// reset to -1.
		InvoiceAppendixDefinition iad = (InvoiceAppendixDefinition) obj;
		long id = genericCreate(iad.getUserDefinedReport());
		if(iad.getUserDefinedReport().isUseAsInvoiceAppendix())
		{
			iad.setID(-1);
			iad.setInvoiceAppendixType(-1);
			genericCreate(iad);
		}
		return id;
	}

	@AbsTransactional(doCommit = true)
	public void updateUserDefinedReport(PersistentObject obj) throws ServerArchipelException
	{
		// Updates the report. When it is used as an appendix, an appendix definition with a
		// positive ID is updated and any other is created, so switching the flag on later adds the
		// missing row.
		InvoiceAppendixDefinition iad = (InvoiceAppendixDefinition) obj;
		genericUpdate(iad.getUserDefinedReport());
		if(iad.getUserDefinedReport().isUseAsInvoiceAppendix())
		{
			if(iad.getID()>0)
			{
				genericUpdate(iad);
			}
			else
			{
				genericCreate(iad);
			}
		}
	}

	public ArrayList getAllUserGroupPerUserDefinedReport(long userDefinedReportID) throws ServerArchipelException
	{
		return pdUserGroupPerUserDefinedRpt.loadAll(userDefinedReportID);
	}

	@AbsTransactional(doCommit = true)
	public void updateUserGroupPerUserDefinedReport(long userDefinedReportID, ArrayList allUserGroupPerUserDefinedReport) throws ServerArchipelException
	{
		pdUserGroupPerUserDefinedRpt.storeAll(userDefinedReportID, allUserGroupPerUserDefinedReport);
	}

	@AbsTransactional(doCommit = true)
	public void deleteUserGroupPerUserDefinedReport(long userDefinedReportID, long userGroupID) throws ServerArchipelException
	{
		pdUserGroupPerUserDefinedRpt.removeUserGroupPerUserDefinedRpt(userDefinedReportID, userGroupID);
	}

	public ArrayList<Dialogs> getAllDialogsPredefinedReport() throws ServerArchipelException
	{
		return pdDialogs.getAllDialogsPredefinedReport();
	}

	public ArrayList getAllPredefinedReportForDialog(long dialogID) throws ServerArchipelException
	{
		return pdDialogs.getAllPredefinedReportForDialog(dialogID);
	}

	/**
	 * The default layout is chosen by the printer's plant and label print engine, so both must be
	 * set on the passed printer.
	 */
	public LabelLayout getDefaultConfiguredLabelLayout(LabelPrinter labelprinter) throws ServerArchipelException
	{
		return pdLabelLayout.getDefaultConfiguredLabelLayout(labelprinter.getPlant().getID(), labelprinter.getLabelPrintEngine().getID());
	}

	public ArrayList getAllPredefinedScreens() throws ServerArchipelException
	{
		// Lists the licensed dialogs of the current plant that match the DEFINEUSERINSTRUCTIONS
		// condition.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("DEFINEUSERINSTRUCTIONS", 1, 1, 9);
		return pdDialogs.getCollectionLicensedForPlant(sc, getSession().getCurrentBusinessUnit().getPlant().getID());
	}

	@AbsTransactional(doCommit = true)
	public void deleteGeneralUserInstructionPerCust(long generalUserInstructionID, long customerID) throws ServerArchipelException
	{
		pdGeneralUserInstructionPerCust.removeGeneralUserInstructionPerCust(generalUserInstructionID, customerID);
	}

	public HashMap getInstructionsPerScreen(Customer customer, String dialogName) throws ServerArchipelException
	{
		// A null customer is sent as ID -1 to the delegate, and the existence check is off in this
		// overload.
		return pdUserInstructionPerScreen.getInstructionsPerScreen((customer!=null ? customer.getID() : -1), dialogName, false);
	}

	public HashMap getInstructionsPerScreen(long customerId, String dialogName, boolean checkIfExists) throws ServerArchipelException
	{
		return pdUserInstructionPerScreen.getInstructionsPerScreen(customerId, dialogName, checkIfExists);
	}

	public boolean hasUserInstructionsDefinedForDialog(long customerId, String dialogName) throws ServerArchipelException
	{
		return pdUserInstructionPerScreen.hasUserInstructionsDefinedForDialog(customerId, dialogName);
	}

	public long getInstructionsPerScreenNo(String dialogName) throws ServerArchipelException
	{
		// Returns the size of the list fetched for the dialog code, with the justFirstRecord
		// condition passed to the query.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("code", 1, dialogName, 9);
		sc.addCondition("justFirstRecord", 1, null, 9);
        Transaction.startCaching(CacheManager.OBJECTS);
		return genericGetAll(sc,UserInstructionPerScreen.class).size();
	}

	public boolean isAutomaticDisplay(Customer customer, String dialogName) throws ServerArchipelException
	{
		return pdUserInstructionPerScreen.isAutomaticDisplay(customer, dialogName);
	}

	public void sendTestMail(long plantID, String smtpServerName, int mailPort, String mailUserName, String mailUserPass, String toEmail, boolean emailViaSecureSMTPs) throws ServerArchipelException
	{
		// Sends one test mail with the SMTP values given by the caller, not those stored for the
		// plant. Every failure, including a wrong mail API version, goes to
		// ExceptionHandlerServer.handle instead of being thrown from here.
		try
		{
			MailSender mailSender = new MailSender();
			
			try
			{
				// A failed mail API version check is turned into a message naming the mail API
				// version and the server version.
				boolean isNoRevision = ServerMgr.isNoRevision();
				AppServer.getInstance().checkMailApiVersion(isNoRevision);
			}
			catch(Exception ex)
			{
				throw new ServerArchipelException(getResourceBundle().getString("msgEmail3") + " " + AppServer.getInstance().getMailApiVersion() + " " + getResourceBundle().getString("msgEmail4") + " " + AppServer.getInstance().getServerVersion());
			}
	        // Mail debugging follows the DEBUG_LEVEL setting: any non-zero value switches it on.
	        mailSender.setDebug(AppServer.getIntSettingValue("DEBUG_LEVEL")!=0);
	        
	        //From where comes email address
	        SelectionCriteria sc = new SelectionCriteria();
	        // Exactly one email setting of document type 1 must exist for the plant. Its
	        // from-account becomes the sender, and zero or several settings raise an error naming
	        // the plant code.
	        sc.addCondition("PLANT_ID", 1, plantID, 9);
	        sc.addCondition("documentType", 1, 1L, 9);
			ArrayList alEmailSettings = genericGetAll(sc, EmailSetting.class);
	        if((alEmailSettings!=null)&&(alEmailSettings.size()==1))
	        {
	            EmailSetting emailSetting = (EmailSetting) alEmailSettings.get(0);
	        	mailSender.setSmtpServer(smtpServerName);
	        	mailSender.setMailPort(mailPort);
	        	mailSender.setUserName(mailUserName);
	        	mailSender.setPassword(mailUserPass);
	        	mailSender.setUseSTARTTLS(emailViaSecureSMTPs);
	        	mailSender.sendEmail(toEmail, emailSetting.getFromAccount(), "Testing E-mail settings from ABSSolute", null);
	        }
	        else
	        {
	            Plant plant = new Plant(plantID);
	        	pdPlant.loadInfo(plant);
	            throw new Exception(getResourceBundle().getString("msgEmail1") + " " + plant.getCode() + " " + getResourceBundle().getString("msgEmail2"));
	        }
		}
		catch(Throwable ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
	}

	public ArrayList<Integer> getCounterPendingContacts() throws ServerArchipelException
	{
		return pdContact.getCountersPendingContacts();
	}

	/**
	 * Builds and stores a residential print queue record through the service, in one committing
	 * transaction.
	 */
	@AbsTransactional(doCommit = true)
	public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice) throws ServerArchipelException 
	{
		return applicationAccessService.createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice);
	}

	/**
	 * Sets the soil report lock for this session in the AppServer state; no database write is
	 * involved.
	 */
	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public void setLockedRptSoil(boolean bLockRpt) throws ServerArchipelException 
	{
		AppServer.getInstance().setRptSoilLocked(getSession(), bLockRpt);
	}

	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public boolean isRptSoilLocked() throws ServerArchipelException 
	{
		return AppServer.getInstance().isRptSoilLocked(getSession());
	}

	@AbsTransactional(doCommit = true)
	public void actionsAfterPrintLabelDirectly(IPrintQueue printQueue, boolean printedOK) throws ServerArchipelException 
	{
		Main.getBean(LabelPrintersManager.class).actionsAfterPrintLabelDirectly(printQueue, printedOK);
	}

	public int getChSetForLabels() throws ServerArchipelException 
	{
		try
		{
			// The label-specific charset wins. When EXPORTCHARSETSPARK is 0, EXPORTCHARSET is
			// used, and any error reading the settings gives 0.
			int chset = AppServer.getIntSettingValue("EXPORTCHARSETSPARK");
			if (chset==0)
			{
				chset = AppServer.getIntSettingValue("EXPORTCHARSET");
			}
			return chset;
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return 0;
		}
	}

	public ArrayList getLabelPrinterEngines(SelectionCriteria sc, boolean hasSpark) throws ServerArchipelException 
	{
		return pdEngine.getLabelPrinterEngines(sc, hasSpark);
	}

	public int getNumberOfUsersWithNoPasswordSetForUserGroup(long userGroupID) throws ServerArchipelException 
	{
		return pdSysUserProfile.getNumberOfUsersWithNoPasswordSetForUserGroup(userGroupID);
	}

	/**
	 * Flags the users of the group to change their password at their next login.
	 */
	@AbsTransactional(doCommit = true)
	public void updateUsersForChangePasswordNextLogin(long userGroupID) throws ServerArchipelException 
	{
		pdSysUserProfile.updateUsersForChangePasswordNextLogin(userGroupID);
	}

    public boolean isDialogDefinedForUserGroup(String dialogCode) throws ServerArchipelException 
    {
		// Tests the dialog against the user group of the session's current user.
		return pdMenu.isDialogDefinedForUserGroup(getSession().getSysUserProfile().getUserGroup().getID(), dialogCode);
    }

    public boolean isDialogAccessibleForUserGroup(String dialogCode) throws ServerArchipelException 
    {
		// The dialog is accessible only when the user group reaches it through at least one menu
		// item and none of those items is read-only. Example: items 10 and 11 with 11 read-only
		// gives false.
		ArrayList menuItemsIDs = pdMenu.getMenuItemsIDsIfDialogDefinedForUserGroup(getSession().getSysUserProfile().getUserGroup().getID(), dialogCode);
	    if(menuItemsIDs==null || menuItemsIDs.size()==0)
	    {
	    	return false;
	    }
		Iterator it = menuItemsIDs.iterator();
		while (it.hasNext()) 
		{
			boolean isROnly = pdMenuItem.isMenuItemReadOnly(getSession().getSysUserProfile().getUserGroup().getID(), ((Long) it.next()).longValue());
			if(isROnly)
			{
		    	return false;
			}
		}
	    return true;
    }

    public int countSparkPrinterEngines(long plantID) throws ServerArchipelException 
    {
    	return pdEngine.countSparkPrinterEngines(plantID);
    }

	public ArrayList getAllDwh_SettingsPerTable(long id) throws ServerArchipelException
	{
		return pdDwh_SettingsPerTable.loadAll(id);
	}

	@AbsTransactional(doCommit = true)
	public void updateAllDwh_SettingsPerTable(ArrayList changedDwh_SettingsPerTable) throws ServerArchipelException
	{
		// Nothing is stored for a null or empty list. The -1 owner ID lets each changed row be
		// stored on its own.
		if(changedDwh_SettingsPerTable==null||changedDwh_SettingsPerTable.size()<=0)return;
		pdDwh_SettingsPerTable.storeAll(-1, changedDwh_SettingsPerTable);
	}

	@AbsTransactional(doCommit = true)
	public void updateDwh_Settings(Dwh_Settings obj) throws ServerArchipelException
	{
		try
		{
			// Upsert: a failed update with NoDataFoundException means the row does not exist yet,
			// so it is created instead.
			genericUpdate(obj);
		}
		catch(NoDataFoundException ex)
		{
			genericCreate(obj);
		}
	}

	/**
	 * Records through AppServer that this session runs an import for the business unit.
	 */
	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public void registerImportProcessForBusinessUnit(long businessUnitID) throws ServerArchipelException
	{
		AppServer.getInstance().registerImportProcessForBusinessUnit(getSession(), businessUnitID);
	}

	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public void unregisterImportProcessForBusinessUnit(long businessUnitID) throws ServerArchipelException
	{
		// Clears the lock only when this session holds it for exactly that business unit, and -1
		// then marks the session as holding none.
		if (getSession().getLockedImportBusinessUnitID() == businessUnitID)
			getSession().setLockedImportBusinessUnitID(-1);
	}

	public ArrayList getDialogsForComboBox(SelectionCriteria sc) throws ServerArchipelException 
	{
		// Criteria with the OnlySecurityDialogs or FLEXFIELDS conditions use the generic
		// full-object query. All others, and null criteria, use the delegate's combo-box query.
		if(sc!=null && (sc.getConditionForField("OnlySecurityDialogs")!=null || sc.getConditionForField("FLEXFIELDS")!=null))
		{
			return genericGetAll(sc, Dialogs.class);
		}
		else
		{
			return pdDialogs.getDialogsForComboBox(sc);
		}
	}

	public ArrayList<Dialogs> getWebDialogsForComboBox(int type) throws ServerArchipelException
	{
		return pdDialogs.getWebDialogsForComboBox(type);
	}

    public ArrayList getAllWebDialogsForComboBox() throws ServerArchipelException
    {
		return pdDialogs.getAllWebDialogsForComboBox();
    }

    public ArrayList getProcessesForProcessLog(Timestamp fromDate) throws ServerArchipelException
    {
    	return pdProcess.getProcessesForProcessLog(fromDate);
    }

    public PersistentObject getAbsLogProcessJobPart(long id) throws ServerArchipelException 
    {
		// Loads the job part and then its parent job, so the caller gets both filled. A part
		// without a job returns with the job left null.
		AbsLogProcessJobPart absLogProcessJobPart = new AbsLogProcessJobPart(id);
		pdAbsLogProcessJobPart.load(absLogProcessJobPart);
		if(absLogProcessJobPart.getAbsLogProcessJob()!=null)
		{
			pdAbsLogProcessJob.load(absLogProcessJobPart.getAbsLogProcessJob());
		}
		return absLogProcessJobPart;
    }

    public long getAbsProcessLogForPlantProcess(long plantID) throws ServerArchipelException
    {
    	return pdPlantProcess.getAbsProcessLogForPlantProcess(plantID);
    }

    public ArrayList getSubProcessNameForLog(long dialog_id, long process_id, long mobiledevice_id, Timestamp fromDate) throws ServerArchipelException
    {
    	return pdAbsLogProcessJobPart.getSubProcessNameForLog(dialog_id, process_id, mobiledevice_id, fromDate);
    }

	public File writeAbsLogProcessJob(CallbackObject pl, long abslogprocessjob_id, long abslogprocessjobpart_id) throws ServerArchipelException
	{
		// Delegates to the ViewProcessLog bean, which writes the log of the job or job part to a
		// file and returns it.
		ViewProcessLog viewProcessLog = Main.getBean(ViewProcessLog.class);
		return viewProcessLog.viewProcessLog(pl, abslogprocessjob_id, abslogprocessjobpart_id);
	}


	public boolean canBeReportServerClusterDisconnected(long repServerClusterID, boolean isDefault) throws ServerArchipelException {
		return pdReportServerCluster.canBeDisconected(repServerClusterID, isDefault);
	}

	public long countRSCDefault() throws ServerArchipelException {
		return pdReportServerCluster.countRSCDefault(); 
	}

	@AbsTransactional(doCommit=true)
	public void storeDialogs(ArrayList<Dialogs> objList) throws ServerArchipelException {
		// A null list is ignored. Each dialog is updated on its own, but all inside the same
		// committing transaction.
		if (objList == null) return;
		Iterator<Dialogs> itList = objList.iterator();
		while ( itList.hasNext() ) {
			Dialogs obj = itList.next();			
			genericUpdate(obj);
		}
	}

	@AbsTransactional(doCommit=true)
	public void removeRSCOnDialogs(long  id) throws ServerArchipelException {		
		// The dialog is loaded completely first, so the update writes back its stored values with
		// only the report server cluster cleared.
		Dialogs dlg = new Dialogs(id);
		pdDialogs.load(dlg);
		dlg.setReportServerCluster(null);
		genericUpdate(dlg);

	}

	public ArrayList getNlsValue (String nlsParameter) throws ServerArchipelException  {
		return pdDwh_Settings.getNlsValue (nlsParameter);
	}

	public String getDateCurrentFormat (String dateFormat) throws ServerArchipelException  {
		return pdDwh_Settings.getDateCurrentFormat (dateFormat);
	}

	public ArrayList getAbsLogMessagesStatistics(SelectionCriteria sc, long noOfMessages) throws ServerArchipelException {
		return pdAbsLog.getAbsLogMessagesStatistics(sc, noOfMessages);
	}

	@AbsTransactional(doCommit=true)
	public void updateAllDwh_StringDesc(ArrayList changedDataTranslations) throws ServerArchipelException {
		// A null or empty list stores nothing.
		if(changedDataTranslations != null && changedDataTranslations.size() > 0)		
			pdDwh_String.storeAllStringDesc(changedDataTranslations);
		else
			return;
		
	}

	@AbsTransactional(doCommit=true)
	public void updateStatusForPlantProcess(long plantID, int oldStatus, int newStatus) throws ServerArchipelException {
		pdPlantProcess.updateStatusForPlantProcess(plantID, oldStatus, newStatus);
	}

	@AbsTransactional(doCommit=true)  
	public void executeDatabaseScriptScript(CallbackObject pl,  DatabaseScript databaseScript, long plantID, int scriptType) throws ServerArchipelException {
		// Wraps the script in a temporary plant process with ID -1 and the given plant, so the
		// script processor can run it like a scheduled process.
		PlantProcess plantProcess = new PlantProcess(-1L);
		plantProcess.setPlant(new Plant(plantID));
		plantProcess.setScheduledScript(databaseScript);
		DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
		// A failing run is not rethrown. It only sets result 1 on the execution record, and a
		// successful run leaves the record's default result.
		try {
			Main.getBean(ProcessDatabaseScript.class).run(pl, plantProcess, scriptType);
		} catch (Exception e) {
			databaseScriptExecution.setResult(1); 
		}	
		//put in execution history, on demand.
		if ( plantProcess.getScheduledScript() != null && plantProcess.getScheduledScript().isExecutionHistory() ) {
			databaseScriptExecution.setDatabaseScript(plantProcess.getScheduledScript());
			databaseScriptExecution.setReference(databaseScript.getReference());
			databaseScriptExecution.setComment(databaseScript.getComment());
			databaseScriptExecution.setScript(databaseScript.getScript());
			genericCreate(databaseScriptExecution);
		}
	}

	@AbsTransactional(doCommit=true)
	public ArrayList<PlantProcess> restartProcesses() throws ServerArchipelException {
		// Stays -1 when there is no load balancer, and then the method returns an empty list
		// without touching the database.
		long masterAppServerId = -1;
		ILoadBalancerSlave loadBalancer = AppServer.getInstance().getLoadBalancer();

		if ( loadBalancer != null ) {
			try {
				// A master uses its own application server ID. A slave asks the load balancer for
				// the master of its cluster, and any failure becomes the translated restart error.
				if ( loadBalancer instanceof IMasterAppServer ) {
					masterAppServerId = loadBalancer.getActualApplicationServerId();
				} else {
					// get master from my cluster to which I am connected
					IApplicationServer applicationServer = loadBalancer.getMasterInMyCluster();
					if ( applicationServer == null )
						throw new ServerArchipelException(getResourceBundle().getString("msgError_occured_while_trying_to_restart_processes"), "");
					masterAppServerId = applicationServer.getID();
				}
			} catch (Exception e) {
				throw new ServerArchipelException(getResourceBundle().getString("msgError_occured_while_trying_to_restart_processes"), "");
			}
		}
		if ( masterAppServerId <= 0 ) {
			// no master app server available
			return new ArrayList<PlantProcess>();
		}
		// Sets actual status 4 on the cluster content row of the master in this server's cluster,
		// and then returns this server's processes.
		AppServerCluster appServerCluster = new AppServerCluster(AppServer.getInstance().getAppServerClusterID());
		AppServerClusterContent appServerClusterContent = new AppServerClusterContent(masterAppServerId);
		appServerClusterContent.setAppServerCluster(appServerCluster);
		appServerClusterContent.setActualStatus(4);
		genericUpdate(appServerClusterContent);
	
		return applicationAccessService.getAllServerProcesses(AppServer.getInstance().isNewSchedulingMechanism(), AppServer.getInstance().getAppServerClusterID(), AppServer.getInstance().getHostName(), AppServer.getInstance().getPortNumber());
	}

	public InvoiceAppendixDefinition getInvoiceAppendixDefinitionByReport(long rptID) throws ServerArchipelException {
		return pdInvoiceAppendixDefinition.getInvoiceAppendixDefinitionByReport(rptID);
	}

	public int getNrOfBUPerUserGroup(long userGroupID) throws ServerArchipelException {
		return pdBusinessUnitPerUserGroup.getNrOfBUPerUserGroup(userGroupID);
	}

	public ArrayList getAllLicensedWebDialogs(WEBUser webUser) throws ServerArchipelException {
		return pdWebUserDialog.getAllLicensedWebDialogs(webUser);
	}

	@AbsTransactional(doCommit=true)
	public long addWebMenuGroup(WebMenuGroup webMenuGroup) throws ServerArchipelException {
		// Creates the group first so its ID can be assigned to each menu dialog before that dialog
		// is created.
		long id = genericCreate(webMenuGroup);
		webMenuGroup.setID(id);
		if (webMenuGroup.getAllMenuDialogs() != null) {
			Iterator it2 = null;
			DescriptionObject descrObject = null;
			Iterator it = webMenuGroup.getAllMenuDialogs().iterator();
			WebMenuDialog wmd =null;
			while (it.hasNext()) {
				wmd = (WebMenuDialog)it.next();
				wmd.setWebMenuGroup(webMenuGroup);
				it2 = wmd.getAllDescriptions().iterator();
				while (it2.hasNext()) {
					descrObject = (DescriptionObject)it2.next();
					// Every description is flagged 'I' so it is inserted together with its new
					// dialog.
					descrObject.setDbFlag('I');
				}
				wmd.setID(genericCreate(wmd));
				// action 3 adds the dialog to all web users, 2 only to the active ones
				if (wmd.getActionAutoAddToWebUsers() > 1) 
					pdWebUserDialog.addDialogToWebUsers(id, wmd.getID(), wmd.getActionAutoAddToWebUsers() == 3);
			}
		}
		return id;
	}

	@AbsTransactional(doCommit=true)
	public void deleteWebUserDialog(long webUserID, long webMenuDialogID) throws ServerArchipelException {
		pdWebUserDialog.deleteWebUserDialog(webUserID, webMenuDialogID);
	}

	@AbsTransactional(doCommit=true)
	public void updateWebUserDialog(WebUserDialog wud) throws ServerArchipelException {
		pdWebUserDialog.updateWebUserDialog(wud);
	}

	public WebUserDialog loadWebUserDialog(WebUserDialog wud) throws ServerArchipelException {
		return pdWebUserDialog.loadWebUserDialog(wud);
	}

	public ArrayList<DTOWebUserPerDialog> getWebUsersPerWebDialog(long webMenuDialogID, boolean onlyActive) throws ServerArchipelException {
		return pdWebUserDialog.getWebUsersPerWebDialog(webMenuDialogID, onlyActive);
	}

	public WebMenuGroup getWebMenuGroup(long webMenuGroupID) throws ServerArchipelException {
		return pdWebMenuGroup.getWebMenuGroup(webMenuGroupID);
	}

	@AbsTransactional(doCommit=true)
	public void updateWebMenuGroup(PersistentObject po, boolean updateSequences) throws ServerArchipelException {
		pdWebMenuGroup.updateWebMenuGroup(po, updateSequences);
	}

	@AbsTransactional(doCommit=true)
	public void updateAllWebMenuGroupsSequences(ArrayList all) throws ServerArchipelException {
		pdWebMenuGroup.updateAllWebMenuGroupsSequences(all);
	}

	@AbsTransactional(doCommit=true)
	public int setInactiveWebMenuDialogs() throws ServerArchipelException {
		return pdWebMenuDialog.setInactiveWebMenuDialogs();
	}

	@AbsTransactional(doCommit=true)
	public void addDialogToWebUsers(long webMenuGroupID, long webMenuDialogID, boolean allWebUsers) throws ServerArchipelException {
		pdWebUserDialog.addDialogToWebUsers(webMenuGroupID, webMenuDialogID, allWebUsers);
	}

	public ArrayList getActiveWebUserSessions(boolean onlyCurrentPlant) throws ServerArchipelException {
		return pdWebPortalEvent.getActiveWebUserSessions(onlyCurrentPlant);
	}

	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		return pdWebPortalEvent.dynamicGetCollection(sc);
	}

	public ArrayList getAllWebDialogs(long webUserID) throws ServerArchipelException {
		return  pdWebUserDialog.getAllWebDialogs(webUserID);
	}

	public List<WEBUser> getWebUsersPerCustomer(long customerID) throws ServerArchipelException {
		return pdWebUser.getWebUsersPerCustomer(customerID);
	}

	@Override
	public ArrayList getAllLabelPrintersForPlant(long plantID) throws ServerArchipelException {
		return pdLabelPrinter.getAllLabelPrintersForPlant(plantID);
	}

	public ArrayList getAllERPLogMessages(SelectionCriteria sc) throws ServerArchipelException {
		return pdAbsLog.getAllERPLogMessages(sc);
	}

	public ArrayList getDynamicCollection(SelectionCriteria sc) throws ServerArchipelException {
		return pdAbsLog.getDynamicCollection(sc);
	}

	public boolean existsSequence(String sequenceName) throws ServerArchipelException {
		return pdBusinessUnit.existsSequence(sequenceName);	
	}

		@AbsTransactional(doCommit = true)
		public void markToDeleteERPLogMessage(String erpTableName, long tranferID) throws ServerArchipelException {
			pdAbsLog.markToDeleteERPLogMessage(erpTableName, tranferID);
		}

		public Workstation getWorkstationForSpecialScan(long workstationID) throws ServerArchipelException {
			return pdWorkstation.getWorkstationForSpecialScan(workstationID);
		}

		@AbsTransactional(doCommit = true)
		public void updateLastSpecialScan(long workstationID, long specialScanID) throws ServerArchipelException {
			pdWorkstation.updateLastSpecialScan(workstationID, specialScanID);
		}

		public boolean existsNotLicensedDialogsForPlant(WEBUser webUser) throws ServerArchipelException {
			return pdWebUserDialog.existsNotLicensedDialogsForPlant(webUser);
		}

		/**
		 * The progress listener is optional: with a null callback the reassignment runs without
		 * progress. Cancellation returns quietly, other errors are only logged, and endProcess
		 * runs in the finally block.
		 */
		public void reassignContactsToAnotherSystemUser(CallbackObject pl, long fromSystemUserID, long toSystemUserID, long customerID, long contactCategoryID, boolean isStatusNew, boolean isStatusFollowUp, boolean isStatusInProgress, boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow, boolean canCommit) throws ServerArchipelException {
			ProxyCallbackProgressListener proxyPL = null;
			if (pl != null)
				proxyPL = new ProxyCallbackProgressListener(pl);
			try {
				if ( proxyPL != null )
					proxyPL.startProcess();
				Main.getBean(ReassignContacts.class).reassignContacts(proxyPL, fromSystemUserID, toSystemUserID, customerID, contactCategoryID,
						isStatusNew, isStatusFollowUp, isStatusInProgress, isPriorityHigh, isPriorityMedium, isPriorityLow, canCommit);		
			}
			catch (ProcessCancelledException e) {
				return;
			}
			catch(Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			} finally {
				if ( proxyPL != null )
					proxyPL.endProcess(getSession());
			}
		}

		public boolean hasSystemUserConnectedContacts(long systemUserID) throws ServerArchipelException {
			return pdContact.hasSystemUserConnectedContacts(systemUserID);
		}

		public boolean isWorkstationAssignedToPDA(long workstationID) throws ServerArchipelException {
			return pdWorkstation.isWorkstationAssignedToPDA(workstationID);
		}

		public SorTexxDeviceConfig getSorTexxDeviceConfigForWorkstation(long excludeSorTexxDeviceConfigId, long workstationId, boolean loadDetails) throws ServerArchipelException {
			return pdSorTexxDeviceConfig.getSorTexxDeviceConfigForWorkstation(excludeSorTexxDeviceConfigId, workstationId, loadDetails);
		}

		public List<Workstation> getWorkstationsNotConnectedToSorTexxDeviceConfig(long exceptSorTexxDeviceConfigId, long plantId) throws ServerArchipelException {
			return pdSorTexxDeviceConfig.getWorkstationsNotConnectedToSorTexxDeviceConfig(exceptSorTexxDeviceConfigId, plantId);
		}

		public Language getLanguageFromSystemUser(String userName) throws ServerArchipelException {
			return pdSysUserProfile.getLanguageFromSystemUser(userName);
		}

		@AbsTransactional(doCommit=true)
		public void saveWebUserGridSettingsLaundryDefault(String page, String value) throws ServerArchipelException {
			// Grid settings saved with this method belong to the web user with login name
			// LAUNDRYDEFAULT, the same user getSavedWebUserGridSettings falls back to.
			WEBUser defaultLaundry = pdWebUser.getWEBUserByLoginName("LAUNDRYDEFAULT");
			applicationAccessService.saveWebUserGridSettings(defaultLaundry.getID(), page, value);
		}

		@AbsTransactional(doCommit=true)
		public void saveWebUserGridSettings(ArrayList<WebUserGridSettings> list) throws ServerArchipelException {
			if (list != null && list.size() != 0) {
				// Caches the IDs found by login name, so a batch with many settings for the same
				// login name looks that user up only once.
				HashMap<String,Long> webUserData = new HashMap<String,Long>();
				Long webUserID = null;
				for (WebUserGridSettings wugs : list) {
					// Entries without a web user, or whose login name is null or blank, are logged
					// and skipped instead of failing the batch.
					if (wugs.getWebUser() == null || (wugs.getWebUser() != null && wugs.getWebUser().getLoginName() == null) || (wugs.getWebUser() != null && wugs.getWebUser().getLoginName() != null && wugs.getWebUser().getLoginName().trim().equals(""))) {
						ExceptionHandlerServer.addToLog("WebUserGridSettings with no web user received");
						continue;
					}
					// An entry without a positive ID is resolved by login name, first from the
					// cache and then from the database.
					if (wugs.getWebUser().getID() <= 0) {
						// find by login name
						webUserID = webUserData.get(wugs.getWebUser().getLoginName());
						if (webUserID != null && webUserID > 0) {
							wugs.getWebUser().setID(webUserID);
						} else {
							WEBUser wu = pdWebUser.getWEBUserByLoginName(wugs.getWebUser().getLoginName());
							if (wu != null) {
								wugs.getWebUser().setID(wu.getID());
								webUserData.put(wugs.getWebUser().getLoginName(), wu.getID());
							}
						}
					}
						
					// Entries whose user still has no ID after the lookup are logged as not
					// stored. Only those with an ID are saved.
					if (wugs.getWebUser().getID() > 0) 
						applicationAccessService.saveWebUserGridSettings(wugs.getWebUser().getID(), wugs.getPage(), wugs.getValue());
					else 
						ExceptionHandlerServer.addToLog("Could not find the web user ID for property. Propery not stored for web user: " + wugs.getWebUser().getLoginName());
				}
			}
		}

		@AbsTransactional(doCommit=true)
		public void saveWebUserGridSettings(long webUserID, String page, String value) throws ServerArchipelException {
			applicationAccessService.saveWebUserGridSettings(webUserID, page, value);
		}

		public WebUserGridSettings getSavedWebUserGridSettings(long webUserID, String page) throws ServerArchipelException {
			// Looks for the user's own settings for the page first.
			WebUserGridSettings wugs = pdWebUserGridSettings.getByWebUserIDAndPage(webUserID, page);
			
			// if not found retrieve default for Laundry
			if (wugs == null) {
				WEBUser wu = pdWebUser.getWEBUserByLoginName("LAUNDRYDEFAULT");
				if (wu != null)
					wugs = pdWebUserGridSettings.getByWebUserIDAndPage(wu.getID(), page);
			}
			return wugs;
		}

		@AbsTransactional(doCommit=true)
		public void saveWebUserSearchSettings(List<WebUserSearchSettings> propertiesToBeSaved) throws ServerArchipelException {
			// Each setting is saved with the ID its web user already carries, with no lookup by
			// login name.
			for (WebUserSearchSettings wuss : propertiesToBeSaved) {
				applicationAccessService.saveWebUserSearchSettings(wuss.getWebUser().getID(), wuss.getPage(), wuss.getProperty(), wuss.getValue());
			}
		}

		public ArrayList<WebUserSearchSettings> getSearchSettingsForPage(long webUserID, String page) throws ServerArchipelException {
			return pdWebUserSearchSettings.getSearchSettingsForPage(webUserID , page);
		}

		public boolean existEmailSettingForDocType(long plantID, int docType) throws ServerArchipelException {
			return pdEmailSetting.existEmailSettingForDocType(plantID, docType);
		}

		@Override
		public GridView getLastGridView(long gridId) throws ServerArchipelException {
			return pdGridView.getLastGridView(gridId);
		}

		@Override
		public ArrayList<GridView> getAllGridViewsForGrid(long gridId) throws ServerArchipelException {
			return pdGridView.getAllGridViewsForGrid(gridId);
		}


    @AbsTransactional(doCommit = true)
    public void updateLastUsedGridView(long gridId, long gridViewId) throws ServerArchipelException {
        // Upsert of one row per grid and system user. The existing row is re-pointed at the new
        // view, and otherwise a row is created with the session user's ID.
        long systemUserId = getSession().getSysUserProfile().getID();
        GridView gridView = new GridView(gridViewId);
        LastUsedGridView lastUsedGridView = this.pdLastUsedGridView.getLastUsedGridViewForGrid(gridId, systemUserId);

        if (lastUsedGridView != null) {
            lastUsedGridView.setView(gridView);
            genericUpdate(lastUsedGridView);
        } else {
            lastUsedGridView = new LastUsedGridView();
            lastUsedGridView.setGrid(new Grid(gridId));
            lastUsedGridView.setView(gridView);
            lastUsedGridView.setSystemUserID(systemUserId);
            genericCreate(lastUsedGridView);
        }
    }

    /**
     * Stores a grid the first time a client reports it, or adds what is new to an existing grid,
     * its views and their filters.
     */
    @AbsTransactional(doCommit = true)
    public void storeGridAndRelatedData(String gridName, ArrayList<String> columnNames, ArrayList<ViewColumn> visibleColumns,
            Hashtable headerInfo) throws ServerArchipelException {

        // The grid is looked up by name. Null selects the first-time path that builds the grid
        // with all its views.
        Grid grid = this.pdGrid.findGridByName(gridName);
        SelectionCriteria selectionCriteria = new SelectionCriteria();
        // Loads the languages that need translated descriptions, so each new view gets one
        // description per language.
        selectionCriteria.addCondition("translatedescription", 1, Boolean.TRUE, 9);
        ArrayList<Language> allLanguages = this.genericGetAll(selectionCriteria, Language.class);

        if (grid == null) {
            // create a new grid with the information from the client
            grid = new Grid();
            grid.setName(gridName);

            // create the grid columns
            if (columnNames != null) {

                GridColumn col = null;
                for (String column : columnNames) {
                    col = new GridColumn();
                    col.setName(column);
                    col.setGrid(grid);
                    // Columns flagged 'I' are inserted together with the grid by the genericCreate
                    // below.
                    col.setDbFlag('I');

                    grid.addColumn(col);
                }
            }

            // create the grid
            grid.setID(this.genericCreate(grid));

            // create the "All" grid view
            GridView sharedViewAll = new GridView();
            // The first view is shared with no owner, and in every language its description is the
            // translated word for "All".
            sharedViewAll.setShared(true);
            sharedViewAll.setGrid(grid);
            sharedViewAll.setOwnerUser(null);

            for (Language lang : allLanguages) {
                sharedViewAll.addDescription(new DescriptionObject('I', lang, getResourceBundle().getString("All")));
            }

            // create the visible columns (if any)
            if (visibleColumns != null && visibleColumns.size() > 0) {

                // set the gridView and gridColumn for the passed view columns
                for (int i = 0; i < visibleColumns.size(); i++) {
                    // Each visible column passed in is bound to this view and to the grid column
                    // of the same name before the view is stored.
                    ViewColumn gridViewColumn = visibleColumns.get(i);
                    gridViewColumn.setGridView(sharedViewAll);

                    GridColumn gridCol = grid.getGridColumnByName(gridViewColumn.getGridColumn().getName());
                    if (gridCol == null) {
                        System.out.println("SEARCH FAILED for " + gridViewColumn.getGridColumn().getName());
                    }

                    gridViewColumn.setGridColumn(gridCol);
                    gridViewColumn.setDbFlag('I');
                    sharedViewAll.addViewColumn(gridViewColumn);
                }
            }

            if (headerInfo != null) {
                Set<String> compNames = headerInfo.keySet();
                ViewMiscFilter vmf = null;
                // Every header entry becomes a misc filter of the view, holding the component name
                // and the string form of its value.
                for (String cn : compNames) {

                    vmf = new ViewMiscFilter();
                    vmf.setDbFlag('I');
                    vmf.setComponentName(cn);
                    vmf.setGridView(sharedViewAll);
                    vmf.setValue(String.valueOf(headerInfo.get(cn)));
                    sharedViewAll.addViewMiscFilter(vmf);
                }
            }

            // create the "All" grid view and make it the grid's default view
            sharedViewAll.setID(this.genericCreate(sharedViewAll));
            this.pdGrid.updateDefaultGridView(grid.getID(), sharedViewAll.getID());

            // create a grid view for each selection criteria of the grid
            ArrayList<SelectionCriteria> gridSelectionCriterias = this.pdSelectionCriteria.getSelectionCriteriasForGrid(gridName);
            if (gridSelectionCriterias != null) {
                GridView sharedViewSC = null;
                for (SelectionCriteria sc : gridSelectionCriterias) {
                    // create a shared or non shared grid view depending on the value of the selection criteria
                    sharedViewSC = new GridView();
                    // An isGlobal value of "Y", in any case, gives a shared view without owner.
                    // Otherwise the view belongs to the user who owns the criteria.
                    sharedViewSC.setShared("Y".equalsIgnoreCase(sc.getIsGlobal()));
                    sharedViewSC.setGrid(grid);

                    if (sharedViewSC.isShared()) {
                        sharedViewSC.setOwnerUser(null);
                    } else {
                        sharedViewSC.setOwnerUser(new SysUserProfile(sc.getSystemUserID()));
                    }

                    // add the description and other properties
                    for (Language lang : allLanguages) {
                        sharedViewSC.addDescription(new DescriptionObject('I', lang, sc.getName()));
                    }

                    // turn the selection conditions into view filters of the grid view
                    ArrayList<SelectionCondition> selectionConditionList = this.pdSelectionCriteria.getSelectionConditionsForSelectionCriteriaByID(sc.getID());
                    if (selectionConditionList != null) {
                        ViewFilter vf = null;
                        for (SelectionCondition scc : selectionConditionList) {
                            vf = new ViewFilter();
                            vf.setGridView(sharedViewSC);
                            vf.setOperator(scc.getOperator());
                            vf.setValue(scc.getValue());

                            // Conditions on fields that have no grid column of that name are
                            // skipped, so the view gets filters only for the columns it knows.
                            GridColumn gridCol = grid.getGridColumnByName(scc.getField());
                            if (gridCol == null) {
                                continue;
                            }

                            vf.setGridColumn(gridCol);
                            vf.setDbFlag('I');
                            sharedViewSC.addViewFilter(vf);
                        }
                    }

                    // add the visible columns
                    if (visibleColumns != null && visibleColumns.size() > 0) {

                        // set the gridView and gridColumn for the passed view columns
                        for (int i = 0; i < visibleColumns.size(); i++) {
                            // The same ViewColumn objects from the caller's list are re-pointed at
                            // each new view before that view is created.
                            ViewColumn gridViewColumn = visibleColumns.get(i);
                            gridViewColumn.setGridView(sharedViewSC);

                            GridColumn gridCol = grid.getGridColumnByName(gridViewColumn.getGridColumn().getName());
                            if (gridCol == null) {
                                System.out.println("SEARCH FAILED for " + gridViewColumn.getGridColumn().getName());
                            }

                            gridViewColumn.setGridColumn(gridCol);
                            gridViewColumn.setDbFlag('I');
                            sharedViewSC.addViewColumn(gridViewColumn);
                        }
                    }

                    if (headerInfo != null) {
                        Set<String> compNames = headerInfo.keySet();
                        ViewMiscFilter vmf = null;
                        for (String cn : compNames) {

                            vmf = new ViewMiscFilter();
                            vmf.setDbFlag('I');
                            vmf.setComponentName(cn);
                            vmf.setGridView(sharedViewSC);
                            vmf.setValue(String.valueOf(headerInfo.get(cn)));
                            sharedViewSC.addViewMiscFilter(vmf);
                        }
                    }

                    // create the grid view and convert the selection criteria
                    sharedViewSC.setID(this.genericCreate(sharedViewSC));
                    // After its view is stored, the selection criteria is converted by the
                    // delegate.
                    this.pdSelectionCriteria.convertSelectionCriteria(sc.getID());
                }
            }
        } else {
            // update the grid columns
            ArrayList<GridColumn> gridColumns = this.pdGridColumn.loadAll(grid.getID());
            grid.setGridColumns(gridColumns);

            if (columnNames != null) {
                GridColumn col = null;
                for (String column : columnNames) {
                    boolean columnExists = false;

                    if (gridColumns != null) {
                        for (GridColumn gc : gridColumns) {
                            // Names compare exactly, including case.
                            if (gc.getName().equals(column)) {
                                columnExists = true;
                            }
                        }
                    }

                    if (!columnExists) {
                        col = new GridColumn();
                        col.setName(column);
                        col.setGrid(grid);
                        grid.addColumn(col);
                        col.setID(this.genericCreate(col));
                    }
                }

                if (visibleColumns != null && visibleColumns.size() > 0) {
                    // fill the default grid view's columns if it has none
                    GridView defaultGridView = grid.getDefaultGridView();
                    // The default view gets the passed columns only when it exists and has no view
                    // columns yet. Existing column choices of users are left alone.
                    if (defaultGridView != null && defaultGridView.getID() > 0) {
                        this.pdGridView.load(defaultGridView);

                        boolean shouldUpdateDefaultGridView = false;
                        if (defaultGridView.getViewColumns() == null) {
                            shouldUpdateDefaultGridView = true;
                        }

                        if (shouldUpdateDefaultGridView) {
                            // remove all the columns from the view column of the default gridview
                            this.pdViewColumn.removeAll(defaultGridView.getID(), false);

                            // set the gridView and gridColumn for the passed view columns
                            for (int i = 0; i < visibleColumns.size(); i++) {
                                ViewColumn gridViewColumn = visibleColumns.get(i);
                                gridViewColumn.setGridView(defaultGridView);

                                // Here the grid column is looked up in the database by name and
                                // grid ID, not in memory, because the grid object of this path
                                // holds only the loaded columns.
                                GridColumn gridCol = this.pdGridColumn.getGridColumnByName(gridViewColumn.getGridColumn().getName(), grid.getID());
                                gridViewColumn.setGridColumn(gridCol);

                                this.genericCreate(gridViewColumn);
                            }
                        }
                    }
                }
            }

            // update the misc filters for the grid views related to the grid
            boolean exists = false;
            if (headerInfo != null && headerInfo.size() > 0) {
                // Misc filters are added only for header components that no view of the grid has
                // yet. A new one is created for every view of the grid.
                ArrayList<ViewMiscFilter> miscFilters = this.pdViewMiscFilter.getViewMiscFiltersForGrid(grid.getID());
                ArrayList<GridView> gridViews = this.pdGridView.getGridViewsForGrid(grid.getID(), -1L);
                ViewMiscFilter vmf = null;
                Set<String> compNames = headerInfo.keySet();

                for (String cn : compNames) {
                    exists = false;
                    Object headerValue = headerInfo.get(cn);
                    for (ViewMiscFilter vmf1 : miscFilters) {
                        // Component names are cut to 30 characters before the compare. A
                        // 35-character name therefore matches a stored filter holding its first 30
                        // characters.
                        if (cn.length() > 30) {
                            cn = cn.substring(0, 30);
                        }
                        if (vmf1.getComponentName().equals(cn)) {
                            exists = true;
                        }
                    }

                    vmf = null;
                    if (!exists && gridViews != null && gridViews.size() > 0) {
                        for (GridView gv : gridViews) {
                            vmf = new ViewMiscFilter();
                            vmf.setComponentName(cn);
                            vmf.setGridView(gv);
                            vmf.setValue(String.valueOf(headerValue));
                            this.genericCreate(vmf);
                        }
                    }
                }
            }

        }

    }

    /**
     * Seeds the grid views of the session user from a settings file. It does something only when
     * the user has no last used view for the grid yet.
     */
    @AbsTransactional(doCommit = true)
    public void storeGridAndRelatedDataFromFile(String gridName, ArrayList<ViewColumn> visibleColumnsFromFile,
            Hashtable headerInfo, String lastUsedSelectionCriteria) throws ServerArchipelException {

        Grid grid = null;
        LastUsedGridView lastUsedGridView = null;

        SelectionCriteria selectionCriteria = new SelectionCriteria();
        selectionCriteria.addCondition("translatedescription", 1, Boolean.TRUE, 9);
        ArrayList<Language> allLanguages = this.genericGetAll(selectionCriteria, Language.class);

        // check if the grid exists in database
        grid = this.pdGrid.findGridByName(gridName);

        // check if it is a fresh installation or not, by getting the last used grid view
        // if no last used view is found => fresh/add installation
        lastUsedGridView = this.pdLastUsedGridView.getLastUsedGridViewForGrid(grid.getID(), getSession().getSysUserProfile().getID());

        // keep the view for the last used grid view, after the table is populated
        GridView gridViewAll = null;

        if (lastUsedGridView == null) {
            // look for an existing "All" grid view
            ArrayList<GridView> gridViewsForGrid = this.pdGridView.getGridViewsForGrid(grid.getID(), getSession().getSysUserProfile().getID());
            // Searches the grids's views visible to this user for one whose description in the
            // user's language equals the translated "All".
            for (GridView gv : gridViewsForGrid) {

                if ((gv.getDescription(getSession().getSysUserProfile().getLanguage()) != null)
                        && gv.getDescription(getSession().getSysUserProfile().getLanguage()).toString().equals(getResourceBundle().getString("All"))) {
                    gridViewAll = gv;
                }
            }

            // Without such a view, a personal "All" view owned by the session user is created.
            if (gridViewAll == null) {

                // create the "All" grid view
                gridViewAll = new GridView();
                gridViewAll.setShared(false);
                gridViewAll.setGrid(grid);
                gridViewAll.setOwnerUser(getSession().getSysUserProfile());

                for (Language lang : allLanguages) {
                    gridViewAll.addDescription(new DescriptionObject('I', lang, getResourceBundle().getString("All")));
                }

                gridViewAll.setID(this.genericCreate(gridViewAll));
            }

            // if there are personal non shared grid views, delete all the data from view_column and view_misc_filter tables
            ArrayList<GridView> personalNonSharedGridViews = this.pdGridView.getPersonalNonSharedGridViews(grid.getID(), getSession().getSysUserProfile().getID());
            if (personalNonSharedGridViews != null) {
                for (GridView gv : personalNonSharedGridViews) {
                    this.pdViewColumn.deleteViewColumnsForGridView(gv.getID());
                    this.pdViewMiscFilter.deleteViewMiscFiltersForGridView(gv.getID());
                }

                // for each non shared grid view of the user, add the visible columns and misc filters data
                for (GridView gv : personalNonSharedGridViews) {
                    if (visibleColumnsFromFile != null && visibleColumnsFromFile.size() > 0) {
                        for (ViewColumn vc : visibleColumnsFromFile) {
                            vc.setGridView(gv);
                            GridColumn gridCol = this.pdGridColumn.getGridColumnByName(vc.getGridColumn().getName(), grid.getID());

                            vc.setGridColumn(gridCol);
                            this.genericCreate(vc);
                        }
                    }

                    if (headerInfo != null && headerInfo.size() > 0) {
                        Set<String> compNames = headerInfo.keySet();
                        ViewMiscFilter vmf = null;
                        for (String cn : compNames) {
                            vmf = new ViewMiscFilter();
                            vmf.setComponentName(cn);
                            vmf.setGridView(gv);
                            vmf.setValue(String.valueOf(headerInfo.get(cn)));
                            this.genericCreate(vmf);
                        }
                    }
                }
            }

            // update last used grid view ID, if needed
            long lastUsedGridViewID = gridViewAll.getID();
            if (lastUsedSelectionCriteria != null && lastUsedSelectionCriteria.equals(getResourceBundle().getString("All"))) {
                GridView gv = this.pdGridView.findGridViewByName(lastUsedSelectionCriteria, grid.getID());
                lastUsedGridViewID = gv.getID();
            }

            // The new record sets no system user id: the delegate stores the session user's, the
            // one that updateLastUsedGridView sets explicitly.
            LastUsedGridView lugv = new LastUsedGridView();
            lugv.setGrid(grid);
            lugv.setView(new GridView(lastUsedGridViewID));
            this.genericCreate(lugv);
        }

    }

    public Grid findGridByName(String gridName) throws ServerArchipelException {
        return this.pdGrid.findGridByName(gridName);
    }

    public LastUsedGridView getLastUsedGridViewForGrid(long gridID) throws ServerArchipelException {
        // Loads the view of the last used record too, so the caller gets its details with it. Null
        // means the user has no last used view for this grid.
        LastUsedGridView data = this.pdLastUsedGridView.getLastUsedGridViewForGrid(gridID, getSession().getSysUserProfile().getID());
        if (data != null) {
            this.pdGridView.loadInfo(data.getView());
        }

        return data;
    }

    public ArrayList<ViewColumn> getViewColumnsForGridView(long gridview_id) throws ServerArchipelException {
        return this.pdViewColumn.loadAll(gridview_id);
    }

    public ArrayList<ViewFilter> getViewFiltersForGridView(long gridview_id) throws ServerArchipelException {
        return this.pdViewFilter.loadAll(gridview_id);
    }

    public ArrayList<ViewMiscFilter> getViewMiscFiltersForGridView(long gridview_id) throws ServerArchipelException {
        return this.pdViewMiscFilter.loadAll(gridview_id);
    }

    // delete grid view
    @AbsTransactional(doCommit = true)
    public void deleteGridView(long gridview_id) throws ServerArchipelException {
        // A view still recorded as a last used view is refused with a translated "in use" message
        // instead of being deleted.
        if (!this.pdLastUsedGridView.existsLastUsedGridView(gridview_id)) {
            this.genericDelete(gridview_id, GridView.class);
        } else {
            throw new ServerArchipelException(getResourceBundle().getString("msgGvInUse"));
        }
    }

    // get form controls
    public HashMap<String, Integer> getFormControls(long userId, String dialogCode) throws ServerArchipelException {
        // Returns the access rights of the user for the form controls of the dialog, keyed by
        // control name.
        return this.pdUserAccessRightsList.getAccessRights(userId, dialogCode);
    }

    public ArrayList<UserAccessRightsList> getGeneralAccessRightListForUserGroup(long userGroup_id) throws ServerArchipelException {
        return pdAccessRightsList.getAllForUserGroup(userGroup_id);
    }

    public Timestamp getServerShutDownTime(long applicationServerId) throws ServerArchipelException {
        return pdAppServerCluster.getClusterShutDownTimeForServer(applicationServerId);
    }

    public boolean isClusterUp(long appServerClusterID) throws ServerArchipelException
    {
    	return pdAppServerCluster.isClusterUp(appServerClusterID);
    }

    public List<String> getAllABSUsersThatDontHaveDomainUsers() throws ServerArchipelException
    {
    	return pdSysUserProfile.getAllABSUsersThatDontHaveDomainUsers();
    }

    public Set<String> getDomainUsersThatHaveABSUsers(Set<String> allDomainUsers) throws ServerArchipelException
    {
    	return pdSysUserProfile.getDomainUsersThatHaveABSUsers(allDomainUsers);
    }

    public boolean isBundleSortLabelLayoutDefined(long businessUnitID) throws ServerArchipelException
    {
    	// toInt falls back to -1 when the column is empty or not numeric, so any layout ID other
    	// than -1 counts as defined.
    	return -1 != ABSUtil.toInt(pdSysUserProfile.selectOneColumnGeneric("SELECT bundlesortlabellayout_id FROM BUSINESSUNIT WHERE BUSINESSUNIT_ID = " + businessUnitID), -1);
    }

    public ArrayList<UserGroup> getUserGroupsForWorkflow() throws ServerArchipelException {
        return this.pdUserGroup.getUserGroupsForWorkflow();
    }

    @AbsTransactional(doCommit = true)
    public void removeUserGroupPerWorkflow(long workflowID, long userGroupID) throws ServerArchipelException {
        this.pdUserGroupPerWorkflow.removeUserGroupPerWorkflow(workflowID, userGroupID);
    }

    public boolean isWorkflowDialogLicensedForPlant(String dialogCode, long plantID) {
        return applicationAccessService.isWorkflowDialogLicensedForPlant(dialogCode, plantID);
    }

    public Map<String, List<DTOCode>> getNotLicensedWorkflowDialogs(List<String> dialogCodes, List<Long> plantIDs)
            throws ServerArchipelException {
        return applicationAccessService.getNotLicensedWorkflowDialogs(dialogCodes, plantIDs);
    }

    public ArrayList<WorkflowStep> getWorkflowStepsForWorflow(long workflowID) throws ServerArchipelException {
        return this.pdWorkflowStep.loadAll(workflowID);
    }

    public int getMaxDisplaySequenceForWorkflow() throws ServerArchipelException {
        return this.pdWorkflow.getMaxDisplaySequenceForWorkflow();
    }

    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public List<Module> getModulesForDialog(String dialogCode) throws ServerArchipelException {
        return ServerMgr.getModulesForDialog(dialogCode);
    }

    public Workflow getWorkflowForWizardMenu(long workflowID) throws ServerArchipelException {
        return this.pdWorkflow.getWorkflowForWizardMenu(workflowID);
    }

    /**
     * Returns null when the code has no row, because the lookup failure is only logged.
     */
    public Dialogs getDialogByCode(String dialogCode) throws ServerArchipelException {
        Dialogs dialog = null;

        try {
            // The dialog is loaded both from its table and from its license data.
            dialog = new Dialogs(HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", dialogCode));
            this.pdDialogs.loadInfo(dialog);
            this.pdDialogs.loadInfoFromLicense(dialog);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Dialog Code " + dialogCode + " was not found into database");
        }

        return dialog;
    }

    public ArrayList<Workflow> getAllWorkflowsForToolbar(long businessUnitID, long userGroupID) throws ServerArchipelException {
        return this.pdWorkflow.getAllWorkflowsForToolbar(businessUnitID, userGroupID);
    }

    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public void exportSystemSettingsPerPlant(Plant plant, String fileName) throws ServerArchipelException {
        applicationAccessService.exportSystemSettingsPerPlant(plant, fileName);
    }

    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public boolean isDebugSystemSettingUsed() throws ServerArchipelException {
        return AppServer.getInstance().isImportedSSForDebug();
    }

    public DummyAppServerCluster loadAllShutDownClusterMessages() throws ServerArchipelException {
        return this.pdAppServerCluster.loadAllShutDownClusterMessages();
    }


	@AbsTransactional(doCommit=true)
	public void storeAllShutDownClusterMessages( DummyAppServerCluster dummyCluster ) throws ServerArchipelException{
		pdAppServerCluster.storeAllShutDownClusterMessages(dummyCluster);
	}

	@AbsTransactional(doCommit=true)
	public void updateServerTimestamp2(long applicationServerId) throws ServerArchipelException{
		// Any failure is replaced by a generic translated load error, so the caller does not see
		// the original cause.
		try{
		pdApplicationServer.updateServerTimestamp( applicationServerId );
		}catch(Exception ex){
			ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
			throw new  ServerArchipelException("",res.getString("msgFail_to_load") );//$NON-NLS-1$
		}
	}

	public List<String> exportSystemSettings( Hashtable<Plant,Hashtable<String,SystemSettingMin>> systemSettingsHT, String fileName ) throws ServerArchipelException{

		// Writes one CSV file per plant and returns their names. fileName is a prefix: with "out/"
		// and plant code P1 the file is "out/DebugSystemSettings_PlantCode_P1.csv", written in
		// ISO-8859-1.
		List<String> files = new ArrayList<String>();

		if ( systemSettingsHT != null ){
			for ( Map.Entry<Plant,Hashtable<String,SystemSettingMin>> entry : systemSettingsHT.entrySet() ){
				Hashtable<String,SystemSettingMin> systemSettingPerPlant = entry.getValue();

				String plantCode = pdPlant.getPlantCodeByID( entry.getKey().getID() );

				String fileToExport = fileName + "DebugSystemSettings_PlantCode_" + plantCode + ".csv";
				Path path = Paths.get( fileToExport );//$NON-NLS-1$

				try(BufferedWriter fileOutput = Files.newBufferedWriter(path, Charset.forName("ISO-8859-1"))){//$NON-NLS-1$

					SystemSettingDebugProcessing systemSettingDebugProcessing = Main.getBean(SystemSettingDebugProcessing.class);
					systemSettingDebugProcessing.exportSystemSettingsPerPlant( fileOutput, systemSettingPerPlant );

				}catch(Exception ex){
					ExceptionHandlerServer.handle(ex, " ");//$NON-NLS-1$
				}
				// The name is added even when writing that file failed, because the failure is
				// only handled and does not stop the loop.
				files.add( fileToExport );
			}
		}
		return files;
	}

	@AbsTransactional(doCommit=true)
	public void setPlantsTimezoneHrsDiff() throws ServerArchipelException{
		// Reads every plant and passes only those whose TimezoneHrsDiff equals -999 to
		// plantService.updatePlant.
		SelectionCriteria sc = new SelectionCriteria();
		ArrayList<Plant> allPlants = genericGetAll(sc , Plant.class );
		if ( allPlants != null ){
			for ( Iterator<Plant> it = allPlants.iterator(); it.hasNext(); ){
				Plant plant = it.next();
				if ( plant.getTimezoneHrsDiff() == -999 ){
					plantService.updatePlant(plant);
				}
			}
		}
	}

	public void testAllPrices() throws ServerArchipelException{
		pdProductListPerCustomer.testAllPrices();
	}

	public boolean isUserAllowedToChangePassword(String userName, boolean forMenu) throws ServerArchipelException{
		// An unknown user name is never allowed.
		SysUserProfile su=pdSysUserProfile.findSysUser(userName);
		if(su == null)
			return false;
		// Outside the menu, a user who must change the password at the next login is always
		// allowed, before the setting is read.
		if(!forMenu) {
			if(su.isChangePasswordNexLogin())
				return true;
		}
		// The CHANGEPASSWORDINMENU setting of the user's first plant decides: 2 defers to the user
		// group's flag, 1 allows, and any other value refuses.
		Plant firstPlant = pdPlant.getFirstPlantForSystemUser(su.getID());
		int allowChangePwdSysSetting = AppServer.getInstance().getIntSettingValue( firstPlant, "CHANGEPASSWORDINMENU");
		if(allowChangePwdSysSetting == 2){
			return su.getUserGroup().isPasswordChangeAllowed();
		} else {
			return allowChangePwdSysSetting == 1;
		}
	}

	public Hashtable<Long,String> getSysUsersInfoList() throws ServerArchipelException{

		// Builds an ID-to-name table of all system users. When loading fails the error is handled
		// and null is returned, not an empty table.
		Hashtable<Long,String> sysUsersInfoLocal=null;
		try{
			ArrayList<SysUserProfile> c=genericGetAll(null, SysUserProfile.class);
				Iterator<SysUserProfile> it=c.iterator() ;
				sysUsersInfoLocal=new Hashtable<Long,String>( c.size() );
				while(it.hasNext()){
					SysUserProfile sysUserProfile=it.next();
					sysUsersInfoLocal.put(sysUserProfile.getID(),sysUserProfile.getName());
				}
			}catch (Exception ex) {
				ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
				ExceptionHandlerServer.handle( ex, res.getString("msgFail_to_load_system") );//$NON-NLS-1$
			}
			return sysUsersInfoLocal;
	}

	public Hashtable<Plant,Hashtable<String,SystemSettingMin>> getSystemSettingsListFromDB() throws ServerArchipelException{
		return pdSystemSetting.getSystemSettingList();
	}

	public ArrayList<AutomaticFlag> getAutomaticFlagsList() throws ServerArchipelException{
		SelectionCriteria sc = new SelectionCriteria();
		// Passes operator code 13 with a null value on the plant field to the generic query.
		sc.addCondition("plant",13,null,9);//$NON-NLS-1$
		return genericGetAll(sc , AutomaticFlag.class);
	}

	public String getCandidateWorkstationIdentifier(){
		String code = "0";	// fail on connection ή απόκτησης ή επεξεργασίας του κωδικού
		try{
			// The candidate is the last identifier plus one, so 41 gives "42". "0" is returned
			// when that cannot be read.
			return String.valueOf((pdWorkstation.getLastCandidateWorkstationIdentifier( getSession().getLocale() ) + 1));
		}catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot get candidate workstation identifier" );
		}
		return code;
	}

	/**
	 * Returns null when the user cannot be found or read, because any failure is only logged.
	 */
	public String getSysUserFullName( String userName ){
		String name = null;
		try {
			SysUserProfile su = pdSysUserProfile.findSysUser(userName);
			name = su.getFullName();
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "" );
		}
		return name;
	}

	/**
	 * Changes a password after checking, in this order, the old password, the repeated new
	 * password, a real change and the group rules. Each check throws its own
	 * ChangePasswordException code, 3 to 6.
	 */
	@AbsTransactional(doCommit=true)
	public void changeSystemUserPassword(String userName,String oldPassword,String newPassword,String retypePassword) throws ServerArchipelException{
		ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
		SysUserProfile su=pdSysUserProfile.findSysUser(userName);
		String oldPwd = oldPassword;
		// Empty strings are turned into null for all three inputs, so "no password" has one form
		// in the checks below.
		if(oldPwd != null && "".equalsIgnoreCase(oldPwd)) { //$NON-NLS-1$
			oldPwd = null;
		}
		String newPwd = newPassword;
		if(newPwd != null && "".equalsIgnoreCase(newPwd)) { //$NON-NLS-1$
			newPwd = null;
		}
		String retypePwd = retypePassword;
		if(retypePwd != null && "".equalsIgnoreCase(retypePwd)) { //$NON-NLS-1$
			retypePwd = null;
		}

		// Code 3 when the user is unknown or the old password does not match the stored one. A
		// stored null with an empty old password counts as a match.
		if( su == null || (((su.getPassword()==null) && (oldPwd==null)) || ((su.getPassword()!=null) && (oldPwd!= null)) && (su.getPassword().equals(oldPwd)))==false ) {
			throw new ChangePasswordException(3,res.getString("msgChangePwdInvalidUserOrPassword"));
		}

		// Code 4 unless the new and repeated passwords are equal, or both are empty.
		if ((newPwd != null && newPwd.equals(retypePwd) == false) || (retypePwd != null && retypePwd.equals(newPwd) == false)) {
			throw new ChangePasswordException(4,res.getString("msgChangePwdMismatchNewPassword") );
		}

		// Code 5 when both old and new are empty or the new one equals the old one.
		if ((oldPwd == null && newPwd == null) || (newPwd != null && oldPwd!=null && newPwd.equals(oldPwd))) {
			throw new ChangePasswordException(5,res.getString("msgChangePwdSamePassword") );
		}

		// The complexity level and minimum length of the user's group decide what validatePassword
		// accepts. Any message it returns fails the change with code 6.
		String errorMessage = validatePassword(newPwd, userName, su.getUserGroup().getPasswordComplexity(), su.getUserGroup().getMinPasswordLength() );
		if(  errorMessage != null) {
			throw new ChangePasswordException(6,errorMessage);
		}

		// On success the failed-login count is reset, the lockout and the forced-change flag are
		// cleared, and the change time is stamped.
		su.setPassword(newPwd);
		su.setIncorrectLoginsSincePwChange((short)0);
		su.setPasswordChangeTimeStamp(new Timestamp(System.currentTimeMillis()));
		su.setLockedOut(false);
		su.setChangePasswordNexLogin(false);
		genericUpdate(su);
	}

	/**
	 * Returns null when the password passes, otherwise the translated reason. Only complexity
	 * levels 1 and 2 check anything; every other level accepts any password.
	 */
	public String validatePassword(String password, String loginName, int userGroupPasswordComplexity, int userGroupMinPasswordLength){
		ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
		String errMsg = null;
		switch(userGroupPasswordComplexity){
		case 1 :
			// Level 1 checks only the group's minimum length, and only when it is above 0. A null
			// password then fails.
			if(userGroupMinPasswordLength > 0  && (password == null || password.length() < userGroupMinPasswordLength))
				errMsg = res.getString("validatePasswordMinLength1") + " " + userGroupMinPasswordLength + " " + res.getString("validatePasswordMinLength2");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			break;
		case 2 :
			// Level 2 needs at least 8 characters, whatever the group minimum is.
			if(  password == null || password.length() < 8) {
				errMsg = res.getString("validatePasswordMinLength1") + " " + 8 + " " + res.getString("validatePasswordMinLength2");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}else{
			    boolean hasDigits = false;
			    boolean hasUpperChars = false;
			    boolean hasLowerChars = false;
			    boolean containsAlpha = false;
				for(int i = 0; i < password.length(); i++ ){
					char c = password.charAt(i);
					hasDigits =  hasDigits || Character.isDigit(c);
					hasUpperChars = hasUpperChars || Character.isUpperCase(c);
					hasLowerChars = hasLowerChars || Character.isLowerCase(c);

					// Counts any non-digit as alphabetic, so once an upper and a lower case letter
					// are present this flag is always true.
					containsAlpha = containsAlpha || !Character.isDigit(c);
				}
				// With upper and lower case present, a digit is also needed, and the password must
				// not contain the login name, compared without case. Example: "Summer77" for login
				// "summer" fails on the name, and "abcdefgh" fails on case.
				if(hasUpperChars  && hasLowerChars){
					if(!containsAlpha || !hasDigits )
						errMsg = res.getString("validatePasswordDigitsAndAlpha");//$NON-NLS-1$
					else if(password.toLowerCase().indexOf(loginName.toLowerCase()) >= 0 )
						errMsg = res.getString("validatePasswordContainsUserName");//$NON-NLS-1$
				} else {
					errMsg = res.getString("validatePasswordUpperAndLowerChars");//$NON-NLS-1$
				}
			}
			break;
		default:
			errMsg = null;
		}
		return errMsg;
	}

	/**
	 * Starts from an empty table, so a failed load is handled and an empty table is returned,
	 * never null.
	 */
	public Hashtable<String,Hashtable<String,Long>> buildStatusesList() throws ServerArchipelException{
		Hashtable<String,Hashtable<String,Long>> statusesHT=new Hashtable<String,Hashtable<String,Long>>( 0 );
		try{
			statusesHT = pdStatus.getInnitialCollection();
		}catch(Exception e){
			ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
			ExceptionHandlerServer.handle( e, res.getString("msgStatus_collection_not") );	//$NON-NLS-1$
		}
		return statusesHT;
	}

	/**
	 * Same pattern as buildStatusesList for the stays table.
	 */
	public Hashtable<Integer,Hashtable<Integer,Long>> buildStaysList() throws ServerArchipelException{
		Hashtable<Integer,Hashtable<Integer,Long>> staysHT=new Hashtable<Integer,Hashtable<Integer,Long>>( 0 );
		try{
			staysHT=pdStay.getInnitialCollection();
		}catch(Exception e){
			ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
			ExceptionHandlerServer.handle( e,res.getString("msgStay_collection_not") );
		}
		return staysHT;
	}

	@AbsTransactional(doCommit=true)
	public void updateSystemUserOnLogOut( long sysUserID ) throws ServerArchipelException{
		pdSysUserProfile.updateUserForLogOut(sysUserID);
	}

	@AbsTransactional(doCommit=true)
	public void unblockOtherUsedObjects(long workstationId) throws ServerArchipelException{
		pdWorkstation.unblockAllWOinProcessAtWorkstation(workstationId);
	}

	/**
	 * Returns null when the database version cannot be read, after handling the error with a
	 * translated message.
	 */
	public VersionDto fillDatabaseVersion() throws ServerArchipelException{
		VersionDto vto = null;
		try{
			vto=pdApplicationServer.fillDatabaseVersion();
		}catch(Exception ex){
			ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
			ExceptionHandlerServer.handle( ex, res.getString("msgCan_not_read_database") );//$NON-NLS-1$
		}
		return vto;
	}

	public VersionDto fillOracleVersion() throws ServerArchipelException{
		VersionDto vto = null;
		try{
			vto=pdApplicationServer.fillOracleVersion();
		}catch(Exception ex){
			ABSResourceBundle res=ABSResourceBundle.getBundle("ServerMessages_Res");
			ExceptionHandlerServer.handle( ex, res.getString("msgCan_not_read_database") );//$NON-NLS-1$
		}
		return vto;
	}

	@AbsTransactional(doCommit=true)
	public long  getSequenceNextVal(String seqName) throws ServerArchipelException{
		return pdSysUserProfile.getSequenceNextVal(seqName);
	}

	//Peak Users
	@AbsTransactional(doCommit=true)
	public void addPeakUsersTotalsRow() throws ServerArchipelException{
		pdPeakUsers.addPeakUsersTotalsRow();
	}

	@AbsTransactional(doCommit=true)
	public void checkDatabaseSettingsNlsTerritory(){
		pdApplicationServer.checkDatabaseSettingsNlsTerritory();
	}

	@AbsTransactional(doCommit=true)
	public void storeUsers(long singleUsers,long fullUsers) throws ServerArchipelException{
		pdPeakUsers.storeUsers(singleUsers, fullUsers);

	}

	public InternalImage getImage(long plantID) throws ServerArchipelException {
		return pdPlant.getImage(plantID);
	}

	@SuppressWarnings("unchecked")
	public InternalImage getMyUniformAssistantImage(long id, Class poClass ) throws ServerArchipelException {
		InternalImage result = null;
		if(poClass == PlantImage.class){
			result = pdPlantImage.getImage(id);
		}else  if(poClass == ProductImage.class){
			result = pdProductImage.getImage(id);
		}else if (poClass == CustomerImage.class){
			result = pdCustomerImage.getImage(id);
		}else{
			final String exMsg = getResourceBundle().getString("msgNot_allowed_invoke_method_with_class_par");
			throw new ServerArchipelException(new MessageFormat(exMsg).format( new String[]{String.valueOf(poClass)} ), "");
		}
		return result;
	}

	public Plant getPlantForLogin(long plantID) throws ServerArchipelException{
		Plant plant = new Plant(plantID);
		pdPlant.load(plant);
		return plant;
	}

	public Workstation getWsInfoForLogin(String code, boolean searchSettingsByComputerName, boolean fromLogin) throws  ServerArchipelException {
		return (Workstation) pdWorkstation.getWorkstation(code, searchSettingsByComputerName, fromLogin);
	}

	@AbsTransactional(doCommit=true)
	public void storeLicenses(long stl,long ftl) throws ServerArchipelException{
		pdPeakUsers.storeLicenses(stl, ftl);
	}

	public boolean isAnyProcessInProgress() throws ServerArchipelException{
		return pdPlantProcess.isAnyProcessInProgress();
	}

	public long getResultSqlCount(String sqlCountStatement) throws ServerArchipelException {
		return pdApplicationServer.getResult(sqlCountStatement);
	}

	@AbsTransactional(doCommit=true)
	public void setToFailedProcessesInProgress() throws ServerArchipelException {
		pdPlantProcess.setToFailedProcessesInProgress();
	}

	@AbsTransactional(doCommit=true)
	public void fillTimezoneInPlantTable(String timezone) throws ServerArchipelException {
		pdApplicationServer.fillTimezoneInPlantTable(timezone);
	}

	/**
	 * The logging bean is always updated in the finally block, so a failed read leaves it holding
	 * null.
	 */
	public DatabaseSettingsLoggingInfo retrieveDatabaseLoggingSettings() {
		DatabaseSettingsLoggingInfo dsli = null;
		try{
			dsli = pdApplicationServer.retrieveDatabaseLoggingSettings();
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "Error reading Database(Logging)Settings!" ); //$NON-NLS-1$
		}finally{

			DatabaseLogging databaseLogging = Main.getBean(DatabaseLogging.class);
			databaseLogging.setDatabaseSettingsLoggingInfo( dsli );

		}
		return dsli;
	}

	@AbsTransactional(doCommit=true)
	public void updateDatabaseLoggingSettings(DatabaseSettingsLoggingInfo dsli) {
		try{
			pdApplicationServer.updateDatabaseLoggingSettings(dsli);
		}finally{

			DatabaseLogging databaseLogging = Main.getBean(DatabaseLogging.class);
			databaseLogging.setDatabaseSettingsLoggingInfo( dsli );

		}
	}


    /**
     * Stores the fixed predefined report information, plus extra entries
     * for some company codes.
     */
    @AbsTransactional(doCommit = true) 
    public void storeFixedInfoPredefinedReport() throws ServerArchipelException
    {        
        // Stores the fixed list of predefined reports per application and then adds the extra
        // lists for the company of this server.
        long systemUserID = -1;
        
        /* Groups of five: application, report, Dutch, English and German description */
        String[] fixedInfo = { "Batch", "BatchSortList", "Sorteerlijst", "Batch sort list", "Lot sortier liste",
                "Batch", "ClientDeliveryNote", "Wasbon", "Client delivery note", "Bewohner Lieferschein",
                "Batch", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "Batch", "Invoice", "Faktuur", "Invoice", "Rechnung",
                "BatchDeliveryNote", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "BatchDeliveryNote", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "BulkDeliveryNote", "ConsignmentNote", "Uitleveringsoverzicht", "Consignment note", "Sammel Lieferschein",
                "BulkDeliveryNote", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "BoxLabel", "DeliveryNote", "\u0092Doos Label", "Box Label", "Packung Label",
                "BundleSortScan", "UniqueBundleSticker", "Bundel sticker", "Bundle Sticker", "Bündel Etikett",
                "ComplenenessCheckScansAndCounts", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "ComplenenessCheckScansAndCounts", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "ComplenenessCheckScansAndCounts", "ContainerSticker", "Container stickers", "Container stickers", "Container Kleber",
                "ConfirmSterilization", "Sterilization", "Sterilisatie", "Sterilization", "Sterivorgang",
                "ConsolidatedInvoices", "Appendixes", "Bijlages", "Appendixes", "Anlagen",
                "ConsolidatedInvoices", "AppendixAcceptGiro_CH", "Acceptgiro", "Acceptgiro", "Zahlschein",
                "ConsolidatedInvoices", "ConsolidatedInvoice", "Verzamelfaktuur", "Consolidated invoice", "Sammel Rechnung",
                "ConsolidatedInvoices", "Invoice", "Faktuur", "Invoice", "Rechnung",
                "ConsolidatedInvoices", "InvoiceCoverPage", "Factuur Voorblad", "Invoice Cover Page", "Rechnung Deckblatt",
                "ConsolidatedInvoices", "Separator", "Scheidingsblad", "Separator Sheet", "Trennungsseite",
                "CorrectionTicket", "CorrectionTicket", "Correctie bon", "Correction Ticket", "Korrektur Zettel",
                "CorrectionTicket", "WeightCorrectionTicket", "Weegcorrectie bon", "Weight Correction Ticket", "Korrektur Wiegezettel",
                "DeliveryNote", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "DeliveryNote", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "DeliveryNote", "OrderForm", "Bestellijst", "OrderForm", "Abholschein",
                "DeliveryNote", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "DeliveryNote", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "DeliveryNote", "ConsignmentNote", "Uitleveringsoverzicht", "Consignment note", "Sammel Lieferschein",
                "DeliveryNote", "Invoice", "Faktuur", "DirectInvoice", "Rechnung",
                "DeliveryNote", "AppendixAcceptGiro_CH", "Acceptgiro", "Acceptgiro", "Zahlschein",
                "DeliveryNote", "BoxLabel", "Doos Label", "Box Label", "Packung Label",
                "DeliveryVariations", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "DeliveryVariations", "Packingnote", "Inpakadvies", "Packing note", "Packzettel",
                "DeliveryVariations", "PackerLinen", "PackerLinen", "PackerLinen", "PackerLinen",
                "DeliveryVariations", "OptimizedLoadPackingDoc", "Geoptimaliseerd Inpakadvies", "Load Packing Document", "Optimiertes Packzettel",
                "GarmentBatch", "BatchCards", "Partij kaart", "Batch Card", "Charge Karte",
                "GarmentBatch", "BoxDeliveryNote", "Doos Aflever bon", "Box Delivery Note", "Packung Lieferscheine",
                "GarmentDeliveryNote", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "GarmentDeliveryNote", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "GarmentDeliveryNote", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "GarmentDeliveryNote", "CustomerAddressSticker", "Adresstickers per klant", "Customer Address Sticker", "Adreskleber pro Kunde",
                "GeneratePackingNote", "PackingNote", "Inpakadvies", "Packing note", "Packzettel",
                "GeneratePackingNote", "OptimizedLoadPackingDoc", "Geoptimaliseerd Inpakadvies", "Load Packing Document", "Optimiertes Packzettel",
                "GenerateStatements", "Statement", "Openstaande posten overzicht", "Statement", "Übersicht Offene Posten",
                "GenerateStatements", "Invoice", "Faktuur", "DirectInvoice", "Rechnung",
                "InScan", "ReportBatchCards", "Partij kaart", "Batch Card", "Charge Karte",
                "IssueGarmentsWODirect", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "IssueGarmentsWODirect", "WorkOrder", "Inzetopdracht", "WorkOrder", "Kundenauftrag einzeln",
                "IssueGarmentsWOFromStock", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "IssueGarmentsWOFromStock", "WorkOrder", "Inzetopdracht", "WorkOrder", "Kundenauftrag einzeln",
                "MaintainClientInvoices", "Invoice", "Cliënt faktuur", "Client invoice", "Bewohner Rechnung",
                "MaintainClientInvoices", "Appendixes", "Bijlages", "Appendixes", "Anlagen",
                "MaintainDeliveryNotes", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "MaintainDeliveryNotes", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "MaintainDeliveryNotes", "CorrectionTicket", "Correctiebon", "Correction Tickets", "Korrekturzettel",
                "MaintainDeliveryNotes", "PackingNote", "Inpakadvies", "Packing note", "Packzettel",
                "MaintainDeliveryNotes", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "MaintainDeliveryNotes", "OptimizedLoadPackingDoc", "Geoptimaliseerd Inpakadvies", "Load Packing Document", "Optimiertes Packzettel",
                "MaintainDeliveryNotes", "OrderForm", "Bestellijst", "OrderForm", "Abholschein",
                "MaintainDeliveryNotes", "Invoice", "Faktuur (Direct)", "Direct Invoice", "Rechnung (Direkt)",
                "MaintainInvoices", "AppendixAcceptGiro_CH", "Acceptgiro", "Acceptgiro", "Zahlschein",
                "MaintainInvoices", "Appendixes", "Bijlages", "Appendixes", "Anlagen",
                "MaintainInvoices", "Invoice", "Faktuur", "Invoice", "Rechnung",
                "OutScan", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "OutScan", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "OutScan", "BoxDeliveryNote", "Doos Aflever bon", "Box Delivery Note", "Packung Lieferscheine",
                "OutscanSort", "BatchSortList", "Sorteerlijst", "Batch sort list", "Lot sortier liste",
                "OutscanSort", "BoxLoad", "Vak inhoud", "Box Load", "Fach Inhalt",
                "OutscanSort", "ClientDeliveryNote", "Wasbon", "Client delivery note", "Bewohner Lieferschein",
                "OutscanSort", "CustomerSticker", "Klant sticker", "Customer sticker", "Kunde Etikett",
                "OutscanSort", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "OutscanSort", "FinMethodSticker", "Afleverwijze sticker", "Finishing method sticker", "Auslieferungsart Etikett",
                "OutScanSortBatch", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "OutScanSortBatch", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "PackingAssistantAndroid", "ParkedNote", "Geparkeerde bon", "Parked Note", "Geparkte Zettel",
                "PackingAssistantAndroid", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "PickListStatusControl", "OptimizedPickList", "Geoptimaliseerde Paklijst", "Optimized Pick List", "Optimitierte Packliste",
                "PrintAppendixes", "AppendixAcceptGiro_CH", "Accept Giro Appendix", "Accept Giro Appendix", "Zahlschein",
                "PrintAppendixes", "Appendixes", "Bijlages", "Appendixes", "Anlagen",
                "PrintEUInvoices", "AppendixAcceptGiro_CH", "Acceptgiro", "Acceptgiro", "Zahlschein",
                "PrintEUInvoices", "Appendixes", "Bijlages", "Appendixes", "Anlagen",
                "PrintEUInvoices", "Invoice", "Faktuur", "Invoice", "Rechnung",
                "PrintEUInvoices", "InvoiceCoverPage", "Factuur Voorblad", "Invoice Cover Page", "Rechnung Deckblatt",
                "PrintEUInvoices", "Separator", "Scheidingsblad", "Separator Sheet", "Trennungsseite",
                "ReportConsignmentNote", "ConsignmentNote", "Uitleveringsoverzicht", "Consignment note", "Sammel Lieferschein",
                "ReprintDeliveryNotes", "DeliveryNote", "Afleveringsbon", "Delivery note", "Lieferschein",
                "ReprintDeliveryVariations", "DeliveryVariations", "Openstaande Mutaties", "Delivery Variations", "Offene Lieferungsvariationen",
                "ReprintPackingNote", "OptimizedLoadPackingDoc", "Geoptimaliseerd Inpakadvies", "Load Packing Document", "Optimiertes Packzettel",
                "ReprintPackingNote", "PackingNote", "Inpakadvies", "Packing note", "Packzettel",
                "ReprintWeighingTicket", "WeighingTicket", "Weegbrief", "Weighing ticket", "Wiegezettel",
                "RouteStatusControl", "Appendixes", "Bijlages", "Appendixes", "Anlagen",
                "RouteStatusControl", "Bagtags", "Bagtags", "Bagtags", "Bagtags",
                "RouteStatusControl", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "RouteStatusControl", "Invoice", "Faktuur", "Invoice", "Rechnung",
                "RouteStatusControl", "PackerLinen", "PackerLinen", "PackerLinen", "PackerLinen",
                "RouteStatusControl", "PackerLooseLinen", "PackerLooseLinen", "PackerLooseLinen", "PackerLooseLinen",
                "RouteStatusControl", "OrderForm", "Bestel formulier", "Order form", "Bestellschein",
                "RouteStatusControl", "RouteList", "Routelijst", "Route List", "Tourenliste",
                "RouteStatusControl", "PackingNote", "Inpakadvies", "Packing Note", "Packzettel",
                "RouteStatusControl", "OptimizedLoadPackingDoc", "Geoptimaliseerd Inpakadvies", "Load Packing Document", "Optimiertes Packzettel",
                "RouteStatusControl", "OrderForm", "Bestellijst", "OrderForm", "Abholschein",
                "RouteStatusControl", "OnsiteSoilScan", "Op locatie vuil scan lijst", "Onsite Soil Scan List", "Am Standort Schmutzig Scan Liste",
                "RouteStatusControl", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "RouteStatusControl", "SoilTicket", "Vuilontvangst bon", "Soil Ticket", "Abholzettel",
                "RouteStatusControl", "BulkPutUp", "Bulkaantallen", "Bulk Put Up", "Bulk aufstellen",
                "RouteStatusControl", "RouteStopPutUp", "Inpakdocument per route", "Route Stop Put Up", "Touren-Stopp Packliste",
                "SpecialOrders", "AppendixAcceptGiro_CH", "Acceptgiro", "Acceptgiro", "Zahlschein",
                "SpecialOrders", "PackerLinen", "PackerLinen", "PackerLinen", "PackerLinen",
                "SpecialOrders", "Invoice", "Faktuur", "DirectInvoice", "Rechnung",
                "SpecialOrders", "OptimizedLoadPackingDoc", "Geoptimaliseerd Inpakadvies", "Load Packing Document", "Optimiertes Packzettel",
                "StockCountOrderStatus", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "StockCountOrderStatus", "PackingNote", "Inpakadvies", "Packing note", "Packzettel",
                "StockCountOrderStatus", "OptimizedLoadPackingDoc", "Geoptimaliseerd Inpakadvies", "Load Packing Document", "Optimiertes Packzettel",
                "StockCountOrderStatus", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "SortDeviceScan", "ClientDeliveryNote", "Wasbon", "Client delivery note", "Bewohner Lieferschein",
                "UniqueBundle", "UniqueBundleSticker", "Bundel sticker", "Bundle Sticker", "Bündel Etikett",
                "ReportPayByList", "PayByList", "Pay-By lijsten", "Pay-By Lists", "Pay-By Liste",
                "ReportPayByList", "AppendixAcceptGiroPayBy", "Pay-By Accept Giro", "Pay-By Accept Giro", "Pay-By Accept Giro",
                "ReportPayByList", "Invoice", "Faktuur", "Invoice", "Rechnung",
                "ReportPayByList", "ConsolidatedInvoice", "Verzamelfaktuur", "Consolidated invoice", "Sammel Rechnung",
                "ReportPayByList", "AppendixAcceptGiro_CH", "Accept Giro Appendix", "Accept Giro Appendix", "Zahlschein",
                "ReportPayByList", "Appendixes", "Bijlages", "Appendixes", "Anlagen",
                "GeneratePackingNote", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "DeliveryVariations", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "SoilReceiving", "ClientDeliveryNote", "Wasbon", "Client delivery note", "Bewohner Lieferschein",
                "SoilReceiving", "ReportBatchCards", "Partij kaart", "Batch Card", "Charge Karte",
                "PrintContainerStickers", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "PrintContainerStickers", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                "ReceiveItemsInStockNoPO", "StockReceptionSticker", "Stock Ontvangst Sticker", "StockReceptionSticker", "Lager Empfang Sticker",
                "ReceiveItemsFromPO", "StockReceptionSticker", "Stock Ontvangst Sticker", "StockReceptionSticker", "Lager Empfang Sticker",
                "ReturnToStock", "StockReceptionSticker", "Stock Ontvangst Sticker", "StockReceptionSticker", "Lager Empfang Sticker",
                "UniqueItem", "StockReceptionSticker", "Stock Ontvangst Sticker", "StockReceptionSticker", "Lager Empfang Sticker",
                "MoveStockWithinStockroom", "StockReceptionSticker", "Stock Ontvangst Sticker", "StockReceptionSticker", "Lager Empfang Sticker",
                "ReceiveItemsFromSDOPush", "StockReceptionSticker", "Voorraad ontvangst stickers", "Stock Reception Stickers", "Lager Eingang Kleber",
                "WorkOrderStatusControl", "OptimizedPickList", "Geoptimaliseerde Paklijst", "Optimized Pick List", "Optimitierte Packliste",
                "WorkOrderStatusControl", "WorkOrder", "Inzetopdracht", "WorkOrder", "Kundenauftrag einzeln",
                "WorkOrderStatusControl", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "SalesOrder", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "SalesOrder", "DirectInvoice", "Faktuur (Direct)", "Direct Invoice", "Rechnung (Direkt)",
                "SalesOrder", "Invoice", "Faktuur", "Invoice", "Rechnung",
                "ShipmentListStatusControl", "ShipmentList", "Verzendingslijst", "Shipment List", "Versand Liste",
                "ShipmentListStatusControl", "ReportTransportUnitSticker", "Transporteenheid Sticker", "Transport Unit Sticker", "Transporteinheit Aufkleber",
                "ShipmentListStatusControl", "ReportWOTransportSticker", "Inzetopdacht Transport Sticker", "Work Order Transport Sticker", "Kundenauftrag Transport Aufkleber",
                "StockRoomLocation", "StockroomLocationLabel", "Magazijnlocatie label", "Stockroom Location Label", "Lagerort Etikett",
                "TSRouteCollection", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "ProductsPerPlant", "StockroomLocationLabel", "Magazijnlocatie label", "Stockroom Location Label", "Lagerort Etikett",
                "TSPacking", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "TSPacking", "ContainerSticker", "Container sticker", "Container Sticker", "Container Etikett",
                "TSCleanRoom", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "TSSorting", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "TSAssembleORPacks", "PackingNote", "Inpakadvies", "Packing note", "Packzettel",
                "LinenSmoothener", "PackingNote", "Inpakadvies", "Packing Note", "Packzettel",
                "LinenSmoothener", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "MultireadShipment", "DeliveryNote", "Afleveringsbon", "Delivery Note", "Lieferschein",
                "Batch", "CustomerSticker", "Klant sticker", "Customer sticker", "Kunde Etikett",
                "CleanroomBatchPacking", "CleanRoomBoxLabel", "Cleanroom boxlabel", "Cleanroom Box Label", "Reinraum boxlabel",                
                "TSExchangeCartPacking", "PackingNote", "Inpakadvies", "Packing note", "Packzettel",
                "TSExchangeCartManualCount", "PackingNote", "Inpakadvies", "Packing note", "Packzettel",
                "ORPackStatusControl", "MerchandizeRequirementsOR", "Vereiste OK Pakketten", "Merchandize Requirements OR", "Anforderungsliste OP Pakkete",
                "ShipmentListStatusControl", "ShipmentListORPacks", "Verzendlijst OK Pakketten", "Shipment List OR Packs", "Versandliste OP Artikelen",
                "WorkOrderApproval", "WorkOrder", "Inzetopdracht", "WorkOrder", "Kundenauftrag einzeln",
                "IntercompanyOrderingMonitor", "WorkOrder", "Inzetopdracht", "WorkOrder", "Kundenauftrag einzeln",
                "Locker", "LockerLabels", "Overzicht Vak Labels", "Bank and Lockers", "Übersicht Fach Etiketten",
                "Wearer", "WorkOrder", "Inzetopdracht", "WorkOrder", "Kundenauftrag einzeln",
                "DeliveryLotMonitor", "GarmentCollectionList", "Kleding Verzamel Lijst", "Garment Collection List", "Liste der Kleidungsstücke",
                "OutscanDeliveryLot", "StrapLabel", "Bind label", "Strap Label", "Gurtetikett",
                "OutscanDeliveryLot", "DeliveryNote", "Afleverbon", "Delivery Note", "Lieferschein"
        };
        
        // Every row is recorded as created by the first system user and with one timestamp shared
        // by all lists.
        systemUserID = pdApplicationServer.getFirstSysUserID().getID();
        final Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        applicationAccessService.storeFixedInfo(fixedInfo, systemUserID, timestamp);
        
        /* Extra fixed info that depends on the company of the application server */
        String companyCode = AppServer.getInstance().getCompanyShortName();
        
        /* Extra fixed info for SMG */
        if (CustomerCode.SMG.getCode().equalsIgnoreCase(companyCode))
        {
            String[] fixedInfoSMG = {
                    "UniqueItem", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber"
            };
            applicationAccessService.storeFixedInfo(fixedInfoSMG, systemUserID, timestamp);
        }
        
        /* Extra fixed info for BDE */
        if (CustomerCode.BDE.getCode().equalsIgnoreCase(companyCode))
        {
            String[] fixedInfoBDE = {
                    "WorkOrderStatusControl", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                    "IssueGarmentsWODirect", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber",
                    "IssueGarmentsWOFromStock", "ContainerStickersInAdvance", "Voorgeprinte container stickers", "Container stickers in advance", "Voraus Container Kleber"
            };
            applicationAccessService.storeFixedInfo(fixedInfoBDE, systemUserID, timestamp);
        }
        
        /* Extra fixed info for LLG */
        if (CustomerCode.LLG.getCode().equalsIgnoreCase(companyCode))
        {
            String[] fixedInfoLLG = {
                    "ReceiveBags", "Packingnote", "Inpakadvies", "Packing note", "Packzettel"
            };
            applicationAccessService.storeFixedInfo(fixedInfoLLG, systemUserID, timestamp);
        }
    }


    /**
     * {@inheritDoc}
     */
    public void testDatabaseConnection() throws SQLException {
        pdApplicationServer.testDatabaseConnection();
    }

    /**
     * Updates the database environment setting.
     *
     * @param environment the environment to store
     */
    @AbsTransactional(doCommit = true)
    public void updateDatabaseEnvironmentSetting(String environment) {
        pdApplicationServer.updateDatabaseEnvironmentSetting(environment);
    }

    /**
     * This method is used for retrieving the message to be displayed at login
     *
     * @return message
     * @throws ServerArchipelException
     */
    public String getMessageAtLogin() throws ServerArchipelException {
        try {
            return pdApplicationServer.getMessageAtLogin();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, ABSResourceBundle.getBundle("ServerMessages_Res").getString("msgCan_not_read_database"));
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Workstation getExistingWorkstation(String description)
            throws ServerArchipelException {
        // A workstation found by description is loaded completely before it is returned. Null is
        // returned unchanged.
        Workstation workstation = pdApplicationServer
                .getExistingWorkstation(description);
        if (workstation != null) {
            pdWorkstation.load(workstation);
        }
        return workstation;
    }

    /**
     * Returns a list of DTOBusinessUnits.
     */
    public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin()
            throws ServerArchipelException {
        // get the plant ids of the plants that are contained in the installed
        // license
        List<Long> plantIDsInLicense = new ArrayList<>();
        // Only business units of plants listed in the installed license are offered at login.
        for (PlantInfo plantInLicense : ServerMgr.getInstance().getLatestLicInfo().getPlants()) {
            plantIDsInLicense.add(Long.valueOf(plantInLicense.getID()));
        }
        return pdApplicationServer.getAllBusinessUnitsForLogin(plantIDsInLicense);
    }

    /**
     * Returns the workstations available at login.
     */
    public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException {
        return pdApplicationServer.getAllWorkstationsForLogin();
    }

    /**
     * Checks the user's credentials and returns the user's ID.
     */
    public long verifyIfUserExists(String username, String password, boolean touchScreen, boolean weightOvveride) throws ServerArchipelException {
        // Returns the user ID when the name exists and the password matches. Every failure throws
        // InvalidSysUserException.
        SysUserProfile sysUserProfile = pdSYSUser.findSysUser(username);

        if (sysUserProfile == null) {
            throw new InvalidSysUserException();
        }

        // A weight-override login also needs the user's weight override flag to be 1.
        if (weightOvveride && sysUserProfile.getWeightOverride() != 1) {
            throw new InvalidSysUserException();
        }

        if (!touchScreen) {
            try {
                // Desktop logins pass the decrypted password to the delegate's lookup, which must
                // find the user by name and password together.
                sysUserProfile = pdSYSUser.findSysUser(username, ABSCripto.decryptPassword(password));
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }

            if (sysUserProfile == null) {
                throw new InvalidSysUserException();
            }
        } else {
            // Touch-screen logins compare the decrypted input with the stored password ignoring
            // case, with null on either side read as "". So "abc" matches a stored "ABC".
            String pwInput = "";
            try {
                pwInput = ABSCripto.decryptPassword(password);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            if (pwInput != null) {
                pwInput = pwInput.toUpperCase();
            } else {
                pwInput = "";
            }

            String pwDB = sysUserProfile.getPassword();
            if (pwDB != null) {
                pwDB = pwDB.toUpperCase();
            } else {
                pwDB = "";
            }

            if (!pwInput.equals(pwDB)) {
                throw new InvalidSysUserException();
            }
        }
        return sysUserProfile.getID();
    }

    /**
     * {@inheritDoc}
     */
    public Workstation getWorkstationByNumber(String stationNumber)
            throws ServerArchipelException {
        Workstation ws = (Workstation) pdWorkstation.getWorkstation(stationNumber);

        // The plant of the workstation's business unit is loaded, so the caller can read its
        // fields.
        pdPlant.load(ws.getBusinessUnit().getPlant());

        return ws;
    }

    public Flag getAutoFlag(int autoFlagType, long plantID)
            throws ServerArchipelException {
        return AppServer.getInstance().getAutoFlag(autoFlagType, plantID);
    }

    /**
     * {@inheritDoc}
     */
    public DatabaseSettings getDatabaseSettings()
            throws ServerArchipelException {
        return pdApplicationServer.getDatabaseSettings();
    }

    @AbsTransactional(doCommit = true)
    public void updateWorkstationDateLastUsed(long workstationID) throws ServerArchipelException {
        pdWorkstation.updateDateLastUsed(workstationID);
    }

    @AbsTransactional(doCommit = true)
    public ApplicationServer createOrStoreApplicationServer(ApplicationServer as, String hardwareKey) throws ServerArchipelException {
        // The lookup sets the ID of the passed object when the server is already registered. A
        // positive ID then updates the row and anything else creates it.
        pdApplicationServer.getRegisteredServer(as);
        as.setServerKey(hardwareKey);
        if (as.getID() > 0) {
            genericUpdate(as);
        } else {
            genericCreate(as);
        }

        return as;
    }

    public PlantProcess getPlantProcessFromDB(long plantProcessId) throws ServerArchipelException {
        PlantProcess plantProcess = new PlantProcess(plantProcessId);
        pdPlantProcess.load(plantProcess);
        return plantProcess;
    }

    @AbsTransactional(doCommit = true)
    public void cleanUpReportParam() throws ServerArchipelException {
        pdReportParam.cleanUpReportParam();
    }

    public SysUserProfile getSysUserProfile(String userName) throws ServerArchipelException {
        return pdSYSUser.findSysUser(userName);
    }

    public SysUserProfile getSysUserProfile(String userName, String passwordDecrypted) throws ServerArchipelException {
        return pdSYSUser.findSysUser(userName, passwordDecrypted);
    }

    public SysUserProfile getSysUserProfile(long userId) throws ServerArchipelException {
        return pdSYSUser.loadSysUser(userId);
    }

    /**
     * Declared REQUIRES_NEW, so the increment is requested in its own transaction, apart from the
     * login check that throws right after calling it.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void increaseFailedLogins(SysUserProfile sysUser) throws ServerArchipelException {
        pdSYSUser.updateIncorrectLogins(sysUser.getID(), sysUser.getIncorrectLoginsSincePwChange() + 1);
    }

    @AbsTransactional(doCommit = true)
    public SysUserProfile checkUserPassSecured(String userName, String passwordDecrypted, int maxRetries, boolean solvedCaptcha) throws ServerArchipelException {
        SysUserProfile sysUser;
        sysUser = pdSYSUser.findSysUser(userName);

        if (sysUser == null) {
            throw new InvalidSysUserException();
        }

        // A maxRetries of 0 or less turns the limit off. Otherwise a user at the limit must have
        // solved the captcha before the password is even compared.
        if ((sysUser.getIncorrectLoginsSincePwChange() >= maxRetries) && !solvedCaptcha && maxRetries > 0) {
            throw new InvalidSysUserException("MAXRETRIESREACHED");
        }

        // A stored null password is treated as "", so an empty decrypted password matches it.
        if (sysUser.getPassword() == null) {
            sysUser.setPassword("");
        }
        if (passwordDecrypted.equals(sysUser.getPassword())) {
            // If the password is correct and the incorrect logins is >0,
            //set the incorrect logins=0
            if (sysUser.getIncorrectLoginsSincePwChange() > 0) {
                pdSYSUser.updateIncorrectLogins(sysUser.getID(), 0);
            }
        } else {
            // Example with maxRetries 3 and two earlier failures: the count becomes 3 and
            // FAILEDLOGINNEEDSCAPTCHA is thrown. The next attempt without captcha then stops with
            // MAXRETRIESREACHED.
            self(this).increaseFailedLogins(sysUser);
            if ((sysUser.getIncorrectLoginsSincePwChange() + 1 >= maxRetries) && maxRetries > 0) {
                throw new InvalidSysUserException("FAILEDLOGINNEEDSCAPTCHA");
            }
            throw new InvalidSysUserException();
        }

        return sysUser;
    }

    public MUAWearerProfile getMUAWearerProfile(long wearerProfileId) throws ServerArchipelException {
        return pdMUAWearerProfile.loadWearerProfile(wearerProfileId);
    }

    @AbsTransactional(doCommit = true)
    public void updateWearerProfile(MUAWearerProfile wearerProfile) throws ServerArchipelException {
        pdMUAWearerProfile.storeInfo(wearerProfile);
        // Commits explicitly after storing, on top of the committing annotation.
        Transaction.commit();
    }

    public List<Wearer> getWebWearersByEmail(String email, long customerId) throws ServerArchipelException {
        return pdWearer.getWebWearersByEmail(email, customerId);
    }

    public Map<String, SystemUserPreference> getSystemUserPreferences(long sysUserID) throws ServerArchipelException {
        return pdSystemUserPreference.getSystemUserPreferences(sysUserID);
    }

    public void loadPlantInfo(Plant plant) throws ServerArchipelException {
        pdPlant.loadInfo(plant);
    }

    public ArrayList<PlantProcess> getAllServerProcesses(boolean newSchedMechanism, long appServerClusterId, String hostName, int portNumber) throws ServerArchipelException {
        return applicationAccessService.getAllServerProcesses(newSchedMechanism, appServerClusterId, hostName, portNumber);
    }

    public SoundConfiguration getSoundConfiguration(long id) throws ServerArchipelException {
        SoundConfiguration soundConfiguration = new SoundConfiguration(id);
        pdSoundConfiguration.load(soundConfiguration);
        return soundConfiguration;
    }

    public HashMap<Long, ReportServerCluster> buildListOfReportServers() throws ServerArchipelException {
        try {
            // Builds the report server clusters in use, keyed by cluster ID, each holding its
            // active servers and a random starting round-robin index.
            HashMap<Long, ReportServerCluster> allReportServerClustersByID = new HashMap<>();
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("reportserverclusteractive", 1, true, 9);
            sc.addCondition("active", 1, true, 9);
            //getting the default ReportServerCluster, if there is one defined
            SelectionCriteria sc2 = new SelectionCriteria();
            sc2.addCondition("defaultservercluster", 1, true, 9);
            sc2.addCondition("reporttype", 1, 0, 9);
            // The default cluster of report type 0 is seeded first with an empty server list, so
            // it is returned even when it has no active servers.
            ArrayList<ReportServerCluster> clusters = genericGetAll(sc2, ReportServerCluster.class);
            if (clusters != null && clusters.size() >= 1) {
                ReportServerCluster def = clusters.get(0);
                //the cached default cluster starts with no reportservers
                def.setAllReportServers(new ArrayList<>());
                allReportServerClustersByID.put(def.getID(), def);
            }

            ArrayList<ReportServer> rsList = genericGetAll(sc, ReportServer.class);
            Iterator<ReportServer> it = rsList.iterator();
            while (it.hasNext()) {
                ReportServer rs = it.next();
                ReportServerCluster rsc = rs.getReportServerCluster();
                Long id = rsc.getID();
                // The first server seen for a cluster registers that cluster object. Later servers
                // are re-pointed at the same object, so each cluster appears once with all its
                // servers.
                ReportServerCluster aux = allReportServerClustersByID.get(id);
                if (aux == null) {
                    rsc.setAllReportServers(new ArrayList<>());
                    allReportServerClustersByID.put(id, rsc);
                } else {
                    rsc = aux;
                    rs.setReportServerCluster(rsc);
                }
                rsc.getAllReportServers().add(rs);
            }

            Iterator<ReportServerCluster> it2 = allReportServerClustersByID.values().iterator();
            Random gen = new Random();
            while (it2.hasNext()) {
                ReportServerCluster rcs = it2.next();
                if (rcs.getAllReportServers().size() > 0) {
                    // The starting index is random within the server count, so with 3 servers it
                    // is 0, 1 or 2, and servers spread the load from different points. Empty
                    // clusters keep their index.
                    rcs.setRoundRobin(gen.nextInt(rcs.getAllReportServers().size()));
                }
                pdReportServerCluster.loadInfo(rcs);
            }

            return allReportServerClustersByID;
        } catch (Exception ex) {
            // Any failure is logged and replaced by a generic translated load error.
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
            throw new ServerArchipelException("", ABSResourceBundle.getBundle("ServerMessages_Res").getString("msgFail_to_load_system"));
        }
    }

    @AbsTransactional(doCommit = true)
    public Timestamp updatePlantProcessForTimeInfo(PlantProcess plantProcess, Timestamp firstRun) throws ServerArchipelException {
        // The passed firstRun value is not read. It is replaced by the newly computed schedule
        // time, which is stored, logged next to the missed time and returned.
        Timestamp ts = plantProcess.getScheduledDateTime();
        firstRun = plantProcess.computeScheduledDateTime();
        pdPlantProcess.storeInfo(plantProcess);
        ExceptionHandlerServer.addToLogOnly("\n\t" + new Timestamp(System.currentTimeMillis()) + "\tProcess " + plantProcess.getProcess().getDescription() + " "
                + plantProcess.toString() + "  was not run on " + ts + ". It will be rescheduled on " + firstRun, 5);
        return firstRun;
    }

    /**
     * Returns the user registered for the given domain user name, or null.
     */
    public SysUserProfile getUserCredentialsForDomainLoginOrSSO(String domainUserName) throws ServerArchipelException {
        // Domain user names are stored in upper case, so the name is upper-cased before the
        // lookup, and the first match is returned.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("DomainUser", 1, domainUserName.toUpperCase(), 9);
        ArrayList<SysUserProfile> userList = genericGetAll(sc, SysUserProfile.class);
        if (userList == null || userList.size() == 0) {
            return null;        //no such domain user found in the system
        } else {
            return userList.get(0);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void storeAllFromLicFile(LicInfo licInfo) throws ServerArchipelException {
        // Brings languages, plants and dialogs in line with the license. Without a license or
        // database code nothing is done.
        if (licInfo == null || licInfo.getDatabaseCode() == null)
            return;

        ABSResourceBundle res =  ABSResourceBundle.getBundle("ServerMessages_Res");
        // Database changes of plants, languages and dialogs happen only in release mode. In debug
        // mode the plants are only matched to existing IDs.
        boolean release = !ExceptionHandlerBase.isDebugWorkingMode();
        boolean newPlantExist = false;
        String fileSystemSettings = null;
        ArrayList<PersistentObject> addedObjectList = new ArrayList<>();
        SysUserProfile firstUserProfile = null;
        try {
            firstUserProfile = pdApplicationServer.getFirstSysUserID();

            // The work runs in a nested dummy session of the first system user, ended in the
            // finally block even when a step fails.
            Session dummySession = AppServer.getInstance().createNewDummySessionFromSession(getSession());
            dummySession.setSysUserProfile(firstUserProfile);
            try {
                AppServer.startNestedSession(dummySession);

                //process lic name for Language code: XYZ to be XYZ_XYZ
                Language langLic = new Language(0);
                langLic.fillDefaultValues();
                // The license language code becomes a locale code: "EN" gives "EN_US", "DE" gives
                // "DE_DE", and a missing code gives "".
                if (licInfo.getLanguageCode() == null) {
                    langLic.setCode("");
                } else if (licInfo.getLanguageCode().equals("EN")) {
                    langLic.setCode(licInfo.getLanguageCode() + "_US"); // EN case
                } else {
                    langLic.setCode(licInfo.getLanguageCode() + "_" + licInfo.getLanguageCode()); //other languages except EN
                }

                if (release) {
                    langLic.setDescription(licInfo.getLanguageCode());
                    langLic.setTranslateDescription(true);
                    try {
                        //if a language with the same code is found to update/insert from license, use its ID for Language table
                        Language lang = pdApplicationServer.getLanguage(langLic.getCode());
                        if (lang != null) {
                            langLic.setID(lang.getID());
                        } else {
                            langLic.setID(pdLanguage.createInfo(langLic));
                            Transaction.commit();
                            addedObjectList.add(langLic);
                        }
                    } catch (Exception exc) {
                        langLic = pdApplicationServer.getLanguage(null);
                    }
                }

                //Step 2: set inactive all plants then set active and update each one to loop
                if (release) {
                    pdApplicationServer.setInactivePlants(licInfo);
                    Transaction.commit();
                }

                if (release) {
                    applicationAccessService.setInactiveDialogs(licInfo);
                    Transaction.commit();
                }

                //first load all dialogs and plants, then check them against the license
                ArrayList<Dialogs> allDlgs = genericGetAll(null, Dialogs.class);
                ArrayList<String> allDlgsSaved = new ArrayList<>(allDlgs.size());
                ArrayList<Plant> plants = genericGetAll(null, Plant.class);

                for (int i = 0; i < licInfo.getPlants().size(); i++) {
                    PlantInfo plantInfo = (PlantInfo) licInfo.getPlants().get(i);

                    //Step 1 for PLANT: get the old ID
                    Plant blPlant = new Plant(0);
                    blPlant.fillDefaultValues();
                    blPlant.setCode(plantInfo.getCode());
                    blPlant.setName(plantInfo.getName());

                    try {
                        // In debug mode the throw sends each plant straight to the fallback that
                        // only looks up its existing ID.
                        if (!release) throw new Exception("exc disable insert/update Plant");

                        Plant plant = pdApplicationServer.getPlant(blPlant.getCode());

                        if (plant.getID() > 0) {
                            blPlant.setID(plant.getID());
                            plantInfo.setID(blPlant.getID());
                        }

                    } catch (Exception ex) {
                        // In release mode a failed lookup is rolled back first, and the plant's ID
                        // is then searched by code in the plants read earlier.
                        if (release) Transaction.rollback();

                        //simulate getPlant() on code that is not active and user in debug mode

                        for (int p = 0; p < plants.size(); p++) {
                            Plant plant = plants.get(p);
                            if (plant.getCode().equals(blPlant.getCode())) {
                                plantInfo.setID(plant.getID());
                                break;
                            }
                        }

                        // A plant code with no existing ID is logged and skipped, so none of its
                        // dialogs is stored.
                        if (plantInfo.getID() == 0) {
                            //fail to find an ID for this non-existing plant
                            ExceptionHandlerServer.addToLogOnly("License module internal error or you run in DEBUG mode! Plant Code "
                                    + plantInfo.getCode() + " cannot be inserted. Retrieving existing ID failed.");
                            continue;
                        } else {
                            // In release mode the found plant is reactivated and given the license
                            // name, then committed.
                            if (release) {
                                Plant oldPlant = new Plant(plantInfo.getID());
                                pdPlant.loadInfo(oldPlant);
                                oldPlant.setActive(true);
                                oldPlant.setName(plantInfo.getName()); //name might have changed
                                pdPlant.storeInfo(oldPlant);
                                Transaction.commit();
                            }
                        }
                    }

                    //Step 3: for each module, insert or update its dialogs
                    for (int j = 0; j < plantInfo.getModuleList().size(); j++) {
                        Module module = plantInfo.getModule(j);
                        //for each dialog use the code and get an ID
                        for (int k = 0; k < module.getDialogList().size(); k++) {
                            Dialogs dlg = module.getDialog(k);
                            Dialogs oldDlg = applicationAccessService.findDialogByCode(allDlgs, dlg.getCode());
                            // A dialog code not stored yet is created and added to the in-memory
                            // list, so a second occurrence of the same code in the license updates
                            // instead of creating a duplicate.
                            if (oldDlg == null) {
                                dlg.setID(pdDialogs.createInfo(dlg));
                                Transaction.commit();
                                addedObjectList.add(dlg);
                                allDlgsSaved.add(dlg.getCode());
                                allDlgs.add(dlg); //allows to make sure no duplicate is added if there is a duplicate code in the license file
                            } else {
                                //take this ID and keep the ReportServerCluster association
                                dlg.setID(oldDlg.getID());
                                dlg.setReportServerCluster(oldDlg.getReportServerCluster());
                                //no need to store info again
                                if (!allDlgsSaved.contains(dlg.getCode())) {
                                    pdDialogs.storeInfo(dlg);
                                    Transaction.commit();
                                    allDlgsSaved.add(dlg.getCode());
                                }
                            }
                        }
                    }
                }

            } finally {
                AppServer.endNestedSession();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ");
        }

        ExceptionHandlerServer.addToLog(res.getString("msgServerLocale") + ": " + Locale.getDefault().getLanguage()
                + "_" + Locale.getDefault().getCountry());


        // Without anything added, the method ends after logging the server locale.
        if (addedObjectList.size() == 0) {
            addedObjectList = null; //collected by GC
            return;
        }

        StringBuilder msgLanguage = new StringBuilder();
        StringBuilder msgPlants = new StringBuilder();
        StringBuilder msgDialogs = new StringBuilder();
        // Builds one comma-separated log line per kind of added object. Added dialogs A and B give
        // "Added Dialogs:" followed by " A, B".
        for (int i = 0; i < addedObjectList.size(); i++) {
            Object obj = addedObjectList.get(i);

            if (obj instanceof Language) {
                if (msgLanguage.length() > 0) {
                    ABSUtil.concatenateStringsToStringBuilder(msgLanguage, new String[]{","});
                }
                ABSUtil.concatenateStringsToStringBuilder(msgLanguage, new String[]{" " + ((Language) obj).getCode()});
            } else if (obj instanceof Plant) {
                if (msgPlants.length() > 0) {
                    ABSUtil.concatenateStringsToStringBuilder(msgPlants, new String[]{","});
                }
                ABSUtil.concatenateStringsToStringBuilder(msgPlants, new String[]{" " + ((Plant) obj).getCode()});
            } else if (obj instanceof Dialogs) {
                if (msgDialogs.length() > 0) {
                    ABSUtil.concatenateStringsToStringBuilder(msgDialogs, new String[]{","});
                }
                ABSUtil.concatenateStringsToStringBuilder(msgDialogs, new String[]{" " + ((Dialogs) obj).getCode()});
            }
        }

        if (msgLanguage.length() > 0) {
            ExceptionHandlerServer.addToLog("Added Language: " + msgLanguage.toString());
        }
        if (msgPlants.length() > 0) {
            ExceptionHandlerServer.addToLog("Added Plants: " + msgPlants.toString());
        }
        if (msgDialogs.length() > 0) {
            ExceptionHandlerServer.addToLog("Added Dialogs: " + msgDialogs.toString());
        }

        addedObjectList.clear();
        addedObjectList = null; //collected by GC

        if (newPlantExist) {
            applicationAccessService.updateSystemSettingsForNewPlants(applicationAccessService.getDirectoryName(true).getAbsolutePath(), fileSystemSettings);
        }
    }


	@AbsTransactional(doCommit = true)
	public boolean tryToBecomeMaster(long clusterID,
			long appServerClusterID, ApplicationServer serverInfo,
			long previousMasterApplicationServerID, String serverName,
			int serverPort, String serverKey) {
		
		// Non-positive cluster IDs never take part in the election.
		if (clusterID <= 0) {
			return false;
		}
		
		boolean masterOK = false;
		try {

			AppServerCluster appServerCluster = new AppServerCluster(clusterID);

			// Locks the cluster row with NOWAIT, so when another server holds the lock the call
			// fails at once, the catch logs it and false is returned.
			pdAppServerCluster.lockAndGetUpdateInfo(appServerCluster, "NOWAIT");
			serverInfo = applicationAccessService
					.refreshAppicationServerInfo(serverName, serverPort,
							serverKey);

			long newClusterID = appServerClusterID;
			// The caller's current cluster must still be the one asked about; otherwise the server
			// does not become master.
			if (clusterID == newClusterID) {
				pdAppServerCluster.loadInfo(appServerCluster);
				// The takeover is refused only when another server is master and it is not the
				// previous master the caller knew. Example: master 5, this server 7, previous
				// master 5 means 7 takes over; previous master 3 means it does not.
				if (appServerCluster.getMasterApplicationServer() != null
						&& appServerCluster.getMasterApplicationServer()
								.getID() != serverInfo.getID()
						&& previousMasterApplicationServerID != appServerCluster
								.getMasterApplicationServer().getID()) {
					// Could not become Master because it was found that at the
					// moment
					// another server is master. Will try later
					masterOK = false;

				} else {
					// The refreshed server record becomes master and the cluster row is stored,
					// still under the lock.
					appServerCluster.setMasterApplicationServer(serverInfo);
					pdAppServerCluster.storeInfo(appServerCluster);
					masterOK = true;
				}

			} else {

				// Cluster was changed. Won't be able to become master.
				masterOK = false;
			}

		} catch (Exception e) {
			// Failed to become master locking db. Will try later (no big deal)
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		} 

		return masterOK;
	}

	@AbsTransactional(doCommit = true)
	public void invalidLogin(Plant plantForSystemSetting,
			SysUserProfile sysUserProfile) throws ServerArchipelException {

		// The ABSADM user is never counted or locked out.
		boolean isAbsAdmUser = (sysUserProfile != null && sysUserProfile.getName() != null && sysUserProfile
				.getName().equals("ABSADM"));

		if (sysUserProfile != null && !isAbsAdmUser) {
			sysUserProfile.setLastIncorrectLoginTimeStamp(new Timestamp(System
					.currentTimeMillis()));
			// The updated-by ID and timestamp are read before genericUpdate and passed to
			// updateSystemUserAndTimestamp after it.
			long updatedBySystemUserID = sysUserProfile
					.getUpdatedBySystemUserID();
			Timestamp previousTimestamp = sysUserProfile.getTimestamp();
			// Without a plant, only the time of the failed login is recorded, and the failure
			// count is not raised.
			if (plantForSystemSetting == null) {
				genericUpdate(sysUserProfile);
				pdSYSUser.updateSystemUserAndTimestamp(sysUserProfile.getID(),
						updatedBySystemUserID, previousTimestamp);
			} else {
				int maxInvalidRetries = AppServer.getInstance()
						.getIntSettingValue(plantForSystemSetting,
								"MAXINVALIDPASSWRETRIES");
				sysUserProfile
						.setIncorrectLoginsSincePwChange((short) (sysUserProfile
								.getIncorrectLoginsSincePwChange() + 1));
				// A MAXINVALIDPASSWRETRIES of 0 only records the failure and never locks the user
				// out.
				if (maxInvalidRetries == 0) {
					genericUpdate(sysUserProfile);
					pdSYSUser.updateSystemUserAndTimestamp(sysUserProfile
							.getID(), updatedBySystemUserID, previousTimestamp);
				} else {
					// Lockout is counted in the AppServer counter. Example with a maximum of 3:
					// the third failure locks the user and clears the counter.
					AppServer.getInstance().incrementInvalidLoginCounter(
							sysUserProfile.getID());
					if (AppServer.getInstance().getInvalidLoginCounter(
							sysUserProfile.getID()) >= maxInvalidRetries) {
						sysUserProfile.setLockedOut(true);
						AppServer.getInstance().clearInvalidLoginCounter(
								sysUserProfile.getID());
					}
					genericUpdate(sysUserProfile);
					pdSYSUser.updateSystemUserAndTimestamp(sysUserProfile
							.getID(), updatedBySystemUserID, previousTimestamp);
				}

			}

		}
	}

	@AbsTransactional(doCommit = true)
	public UserSession loginWebMobileUser(String stationNo
			,  String userName, String passwordDecrypted)
			throws ServerArchipelException {
		
		Session session = null;
		try {
			// The user is looked up by name first, so the name alone is known when the password
			// check fails.
			SysUserProfile sysUserProfile = pdSYSUser.findSysUser(userName);
			
			try {
				sysUserProfile = pdSYSUser.findSysUser(userName,
						passwordDecrypted);
				// A matching but inactive user is refused too, and both cases record a failed
				// login without a plant.
				if (!sysUserProfile.isActive()) {
					throw new InactiveSysUserException();
				}
				//end if
			}
			catch(InvalidSysUserException iue) {
				ExceptionHandlerServer.addToLog(
						"Invalid login. Please check system user, password and workstation in configuration.");
				
				invalidLogin(null, getSysUserProfile(userName));
				throw iue;
			}
			catch(InactiveSysUserException isue) {
				ExceptionHandlerServer.addToLog(
						isue.getMessage());
				
				invalidLogin(null, getSysUserProfile(userName));
				throw isue;
			}
			//end try

			Workstation ws = applicationAccessService
					.getWorkstationForLoginWebMobileUser(stationNo);

			if (ws == null) {
				throw new InvalidWorkstationException();
			}

			session = AppServer.getInstance().addSessionAndUserForWebMobile(
					userName, sysUserProfile, ws);

			return session.toUserSession();

		} catch (Exception ex) {
			AppServer.getInstance().handleExceptionForWebMobileUser(session);
			ExceptionHandlerServer
					.addToLog("Invalid login. Please check system user, password and workstation in configuration.");
			throw ex;
		}

	}

	public UserSession loginTransparentUser(String userName,
			String passwordDecrypted, String stationNo, String ipAddress,
			boolean reconnect) throws ServerArchipelException {

		Session session = null;
		try {
			SysUserProfile sysUserProfile = pdSYSUser.findSysUser(userName);
			Workstation ws = applicationAccessService
					.getWorkstationForLoginWebMobileUser(stationNo);

			// The first business unit the user may access supplies the plant for the failure
			// settings and for the session. A user without one is refused.
			BusinessUnit bu = pdBusinessUnitPerUserGroup
					.getFirstBusinessUnitForSystemUser(sysUserProfile.getID());
			if (bu == null) {
				throw new InvalidSysUserException(
						"User don't have access to a business unit!");
			}
			pdBusinessUnit.loadInfo(bu);
			pdPlant.loadInfo(bu.getPlant());

			try {
				sysUserProfile = pdSYSUser.findSysUser(userName,
						passwordDecrypted);
			} catch (InvalidSysUserException iue) {
				// A wrong password is counted against the plant of that business unit.
				if (sysUserProfile != null) {
					invalidLogin(bu.getPlant(), sysUserProfile);
				}
				
				// end if

				ExceptionHandlerServer
						.addToLog("Invalid login. Please check system user, password and workstation in configuration.");
				throw iue;
			}
			//end try
			

			Session existingSession = AppServer.getInstance()
					.getExistingTransparentSession(sysUserProfile.getID(),
							ws.getID(), ipAddress);
			if (existingSession != null) {
				return existingSession.toUserSession();
			}

			pdLanguage.loadInfo(sysUserProfile.getLanguage());

			// New REST sessions use the user's language, which is loaded first.
			session = AppServer.getInstance().addSessionAndUserForRestApi(
					userName, sysUserProfile, ws, bu, ipAddress);

			return session.toUserSession();

		} catch (Exception ex) {
			// A session opened before the failure is removed and logged out again, so a failed
			// login leaves no live session behind.
			if (session != null) {
				AppServer.getInstance().removeTransparentSession(session);
				AppServer.getInstance().logoutTransparentUser(
						session.getSessionUUID());
			}
			ExceptionHandlerServer
					.addToLog("Invalid login. Please check system user, password and workstation in configuration.");
			throw ex;
		}

	}

	/**
	 * Synchronized, so two mobile logins cannot both miss an existing session and create two.
	 */
	@AbsTransactional(doCommit = true, throwToCaller = Exception.class)
	public synchronized UserSession loginMobileUser(
			DTOMobileDeviceInfo mobileDeviceInfo) throws Exception {

		String userName = mobileDeviceInfo.getMobileUser();
		String passwordDecrypted = ABSCripto.decryptPassword(mobileDeviceInfo
				.getPassword());
		Session session = null;
		long plantID = -1;
		long mobileDeviceID = -1;
		try {
			// Missing user or password fail with ERR_LOGIN_001 before any lookup. An unknown plant
			// code fails with ERR_LOGIN_002.
			if (mobileDeviceInfo.getMobileUser() == null
					|| mobileDeviceInfo.getMobileUser().equals("")
					|| mobileDeviceInfo.getPassword() == null
					|| mobileDeviceInfo.getPassword().equals(""))
				throw new WebServicesException("ERR_LOGIN_001");
			SysUserProfile sysUserProfile = getSysUserProfile(userName);
			try {
				plantID = HelperService.getIDByCode("PLANT", "CODE",
						"PLANT_ID", mobileDeviceInfo.getPlantCode());
			} catch (ExhaustedResultSetException exh) {
				throw new WebServicesException("ERR_LOGIN_002");
			}
			MobileDevice mobileDevice = null;

			// The RA app also needs a mobile device with that code in the plant (ERR_LOGIN_003)
			// and an employee linked to that device (ERR_LOGIN_004).
			if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
				try {
					mobileDeviceID = HelperService.getIDByCode(
							"MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID",
							plantID, "CODE",
							mobileDeviceInfo.getMobileDeviceCode());
				} catch (ExhaustedResultSetException exh) {
					throw new WebServicesException("ERR_LOGIN_003");
				}
				mobileDevice = new MobileDevice(mobileDeviceID);
				pdMobileDevice.loadInfo(mobileDevice);
				try {
					HelperService.getIDByCode("EMPLOYEE", "EMPLOYEE_ID",
							"PLANT_ID", plantID, "MOBILEDEVICE_ID",
							mobileDeviceID);
				} catch (ExhaustedResultSetException exh) {
					throw new WebServicesException("ERR_LOGIN_004");
				}
			}

			

			try {
				sysUserProfile = pdSYSUser.findSysUser(userName,
						passwordDecrypted);
				// An inactive user fails with ERR_LOGIN_012.
				if (!sysUserProfile.isActive()) {
					throw new WebServicesException("ERR_LOGIN_012");
				}
			} catch (InvalidSysUserException iue) {

				sysUserProfile = getSysUserProfile(userName);
				if (sysUserProfile != null) {
					
					// A wrong password is counted against the device's plant for the RA app. For
					// the PA app it is reported as ERR_LOGIN_006 instead of the invalid-user
					// error.
					if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
					
						invalidLogin(mobileDevice.getPlant(), sysUserProfile);
					
					} else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.PA.getCode())) {
						
						throw new WebServicesException("ERR_LOGIN_006");
						
					}//end if
					
				}//end if
				throw iue;
			}
			//end try

			// Reuse an existing session of the same user on the same device
			if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
				// For the RA app, a session of the same user on the same device is returned
				// instead of starting a new one.
				for (Session s : AppServer.getInstance().getAllMobileUserSessions()) {
					MobileUserSession mbSession = (MobileUserSession) s;
					if (mbSession.getMobileDevice()!= null && mobileDevice != null &&  mbSession.getSysUserProfile().getID() == sysUserProfile.getID() 
							&& mbSession.getMobileDevice().getID() == mobileDevice.getID() && mbSession.getMobileDevice() != null) {
						return mbSession.toUserSession();
					}
				}
			}
			long sessionID = AppServer.getInstance().generateSessionID();

			if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
				session = new MobileUserSession(sessionID, sysUserProfile, mobileDevice);
			} else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.PA.getCode())) {
				// PA sessions are tied to the device UUID and get a workstation whose code is the
				// PA app code.
				session = new MobileUserSession(sessionID, sysUserProfile, mobileDeviceInfo.getUuid());
				Workstation dummyWorkstation = new Workstation();
				dummyWorkstation.setCode(MobileAppCode.PA.getCode());
				session.setWorkstation(dummyWorkstation);
			}
			

			// An app code other than RA and PA creates no session and returns null.
			if (session == null) {
				return null;
			}
			// the session works in the user's language, as the REST login sets it; the download reads it
			pdLanguage.loadInfo(sysUserProfile.getLanguage());
			session.setCurrentLanguage(sysUserProfile.getLanguage());

			// Without a business unit, the session takes the device's business unit or else the
			// plant's first one, and the plant code is set from the request.
			if (session.toUserSession().getBusinessUnit() == null) {
				if (mobileDevice!= null &&  mobileDevice.getBusinessUnit() != null) {
					pdBusinessUnit.loadInfo(mobileDevice.getBusinessUnit());
				}
				session.setBusinessUnit( (mobileDevice!= null &&  mobileDevice.getBusinessUnit() != null) ? mobileDevice.getBusinessUnit() :  pdBusinessUnit.getFirstBusinessUnitOfPlant(plantID));
				session.getCurrentBusinessUnit().getPlant().setCode(mobileDeviceInfo.getPlantCode()); 
			}
			AppServer.getInstance().getAllMobileUserSessions().add(
					session);


			// The server's user list shows the device description for RA and the UUID for PA.
			String stationName = "";
			if ((mobileDevice != null) && (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode()))) {
				stationName = mobileDevice.getDescription();
			} else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.PA.getCode())) {
				stationName = mobileDeviceInfo.getUuid();
			}

			if (AppServer.getInstance().getServerLogLevel() == 1) {
				ExceptionHandlerServer.displayTimeAndMemory(false,
						"MOBILE USER LOGGED IN--> ");
			}
			AppServer.getInstance().getServerManager().addUser(
					userName, sessionID, session.getSessionUUID(),
					sysUserProfile.getSingleTaskSysUser(),
					stationName);
			return session.toUserSession();

		} catch (Exception ex) {
			// A session added before a failure is removed from the mobile list and logged out
			// before the error is rethrown.
			if (session != null) {
				AppServer.getInstance().getAllMobileUserSessions().remove(
						session);
				AppServer.getInstance().logoutMobileUser(
						session.getSessionUUID());
			}
			throw ex;
		}

	}


    /**
     * Session creation with configuration validation.
     *
     */
    @AbsTransactional(doCommit = true)
    public synchronized UserSession login(String userName, String password, boolean onlySysAdmin, String stationNumber, String ipAddress, int portClient, String clientVersion, boolean isConversion, boolean searchSettingsByComputerName, boolean isAutoLogin, boolean checkChangePassword, boolean touchScreen, long loginPlantId, boolean isReconnect) throws ServerArchipelException {
        // Runs the desktop login: workstation and plant lookup, shutdown and lockout checks, the
        // password check, multiple-login and password-expiry rules, session reuse, license limits
        // and finally the new session. Every error is handled at the end, where the session is
        // rolled back and removed, and null is returned.
        Session session = null;
        ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
        try {
            SysUserProfile sysUserProfile = pdSYSUser.findSysUser(userName);
            boolean isAbsAdmUser = sysUserProfile != null && sysUserProfile.getName().equals("ABSADM");

            //add logging when the station number is empty
            if (stationNumber == null || stationNumber.isEmpty() || "0".equals(stationNumber)) {
               Exception exc = new Exception(("Station number is empty: " + stationNumber));
                ExceptionHandlerServer.handleWithLogOnly(exc, exc.getMessage());
            }

            Workstation ws = null;
            // A workstation lookup failure is logged and leaves ws null.
            try {
                ws = (Workstation) pdWorkstation.getWorkstation(stationNumber, searchSettingsByComputerName, true);
                pdPlant.loadInfo(ws.getBusinessUnit().getPlant());
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "Unable to retrieve workstation code: " + stationNumber);
            }

            //add logging when workstation is null
            if (ws == null) {
                Exception exc = new Exception(("Workstation is null!"));
                ExceptionHandlerServer.handleWithLogOnly(exc, exc.getMessage());
            }

            // A missing workstation fails only when the password check is requested and no login
            // plant was given.
            if (ws == null && checkChangePassword && loginPlantId <= 0) {
                throw new InvalidWorkstationException();
            }
            Plant firstPlant = null;
            // The plant for the settings comes, in order of preference, from loginPlantId, from
            // the workstation's plant, or from the user's first plant.
            if (loginPlantId > 0) {
                firstPlant = new Plant(loginPlantId);
                pdPlant.loadInfo(firstPlant);
            } else if (ws != null) {
                firstPlant = ws.getBusinessUnit().getPlant();
            } else {
                firstPlant = pdPlant.getFirstPlantForSystemUser(sysUserProfile.getID());
            }

            // server has been shutdown?
            if(!isReconnect) {
                long applicationServerId = AppServer.getInstance().getRegisteredDBObject().getID();
                if (pdAppServerCluster.getClusterShutDownTimeForServer(applicationServerId) != null) {
                    throw new ServerShutDownException(res.getString("msgServerShutDown"), res.getString("msgServerShutDownDetails"));
                }
            }

            // user is lockedout? // lockout doesn't apply to ABSADM user
            if (!isAbsAdmUser && sysUserProfile.isLockedOut()) {
                // The lockout message names the MAXINVALIDPASSWRETRIES value of the plant.
                int maxInvalidRetries = AppServer.getInstance().getIntSettingValue(firstPlant, "MAXINVALIDPASSWRETRIES");
                String strMessage = res.getString("msgUserLockedOut") + " " + res.getString("msgContactSystemAdministrator");
                String pattern = res.getString("msgReasonUserLockedOut");
                MessageFormat messageForm = new MessageFormat("");
                messageForm.applyPattern(pattern);
                String strOriginalMessage = messageForm.format(new String[]{String.valueOf(maxInvalidRetries)}) + "\r\n" + res.getString("msgContactSystemAdministrator");
                throw new SysUserLockedOutException(strMessage, strOriginalMessage);
            } else {
                // normal login attempt

                // for automatic login, only ALLOWAUTOLOGIN and last used workstation are taken in account
                if (isAutoLogin) {
                    // Automatic login needs ALLOWAUTOLOGIN for the workstation's plant, is never
                    // allowed for ABSADM, and works only for users without a password. A password
                    // counts as an invalid login.
                    boolean isAutoLoginAllowed = AppServer.getInstance().getBooleanSettingValue(ws.getBusinessUnit().getPlant(), "ALLOWAUTOLOGIN");

                    if (!isAutoLoginAllowed || isAbsAdmUser) {
                        throw new InvalidSysUserException("Automatic login not allowed!");
                    }
                    if (sysUserProfile.getPassword() != null) {
                        // increment invalid password retries
                        invalidLogin(firstPlant, sysUserProfile); // USER CANNOT BE NULL HERE!

                        // throw here because autologin cannot be canceled
                        throw new InvalidSysUserException("");
                    }
                    if (sysUserProfile.isChangePasswordNexLogin()) {
                        throw new ChangePasswordException(7);
                    }
                } else {
                    try {
                        // check userName and password
                        if (!touchScreen) {
                            // A desktop login checks name and password together. A touch-screen
                            // login compares them ignoring case, with null read as "".
                            sysUserProfile = pdSYSUser.findSysUser(userName, ABSCripto.decryptPassword(password));
                        } else {
                            String pwInput = ABSCripto.decryptPassword(password);
                            if (pwInput != null) {
                                pwInput = pwInput.toUpperCase();
                            } else {
                                pwInput = "";
                            }
                            String pwDB = sysUserProfile.getPassword();
                            if (pwDB != null) {
                                pwDB = pwDB.toUpperCase();
                            } else {
                                pwDB = "";
                            }
                            if (!pwInput.equals(pwDB)) {
                                throw new InvalidSysUserException();
                            }
                        }
                    } catch (InvalidSysUserException iue) {
                        // The user is loaded again by name to count the failure, because the
                        // password lookup that failed may have left the variable null.
                        sysUserProfile = getSysUserProfile(userName);
                        if (sysUserProfile != null) {
                            invalidLogin(firstPlant, sysUserProfile);
                        }
                        throw iue;
                    }
                }
            }

            // further validation
            if (onlySysAdmin && !sysUserProfile.isSysadmin()) {
                throw new SysAdminException(res.getString("msgUser_is_not_system"));
            } else {
                if (!isAbsAdmUser && !sysUserProfile.isActive()) {
                    throw new InactiveSysUserException(res.getString("msgUser_is_not_active_"));
                } else {
                    if (!isAbsAdmUser) {
                        // MULTIPLELOGINALLOWED 1 always checks for a previous session, 2 checks
                        // only when the user group forbids multiple logins, and any other value
                        // never checks.
                        int multipleLoginSysSetting = AppServer.getInstance().getIntSettingValue(firstPlant, "MULTIPLELOGINALLOWED");
                        boolean shouldCheckMultipleLogins = multipleLoginSysSetting == 1; // 1 --> never allowed

                        if (multipleLoginSysSetting == 2) { // 2 --> conditionally allowed; seek user group condition

                            // in this case if the given user has a user group with MULTIPLE_LOGINS == false then proceed to force previous session:
                            shouldCheckMultipleLogins = !(sysUserProfile.getUserGroup().isMultipleLoginAllowed());

                            // in case isMultipleLoginAllowed == true  --> then don't check (i.e. allow multiple logins of same system user)
                        }

                        /* IMPORTANT: possible outcomes:
                         *
                         * shouldCheckMultipleLogins == false       -->     then do nothing for multiple login force
                         * shouldCheckMultipleLogins == true        -->     then proceed to force previous session
                         */

                        // shouldCheckMultipleLogins is true when at this stage multiple logins are not allowed
                        //  now if system user has a previous login in database then force it out

                        // check if previous session exists !!!
                        if (shouldCheckMultipleLogins && sysUserProfile.getLoggedIn() > 0) {
                            Workstation newWorkstation = null;
                            if (sysUserProfile.getLastLoginWorkStation() != null) {
                                newWorkstation = new Workstation(sysUserProfile.getLastLoginWorkStation().getID());
                                pdWorkstation.loadInfo(newWorkstation);
                            }
                            // if already logged in at a different workstation...
                            if (sysUserProfile.getLastLoginWorkStation() != null && (ws == null || sysUserProfile.getLastLoginWorkStation().getID() != ws.getID())) {
                                throw new SysUserAlreadyLoggedInException(newWorkstation == null ? null : newWorkstation.getCode());
                            } else {
                                // if already logged in at the same workstation and IP address and port connect that session ...
                                if (sysUserProfile.getLastLoginWorkStation() != null && ws != null && sysUserProfile.getLastLoginWorkStation().getID() == ws.getID()) {
                                    // same user, same workstation, same IP address and same port number
                                    boolean reconnect = false;
                                    // At the same workstation, a session with the same IP address
                                    // and port is accepted only as a reconnect. Otherwise the
                                    // login is refused.
                                    Iterator<Session> it = AppServer.getInstance().getAllSessions().iterator();
                                    while (it.hasNext()) {
                                        Session session2 = it.next();
                                        if (session2.getWorkstation() != null && session2.getSysUserProfile().getID() == sysUserProfile.getID()
                                                && session2.getWorkstation().getID() == ws.getID() && session2.getIPAddress().equals(ipAddress) && session2.getPortClient() == portClient) {
                                            if (isReconnect) {

                                                Logger.getLogger(AppServer.class).info("Session reconnect. Session already exists for system user/workstation " + session2.toString());
                                                reconnect = true;
                                                break;
                                            } else {
                                                throw new SysUserAlreadyLoggedInException(newWorkstation == null ? null : newWorkstation.getCode());
                                            }
                                        }
                                    }
                                    if (!reconnect) {
                                        throw new SysUserAlreadyLoggedInException(newWorkstation == null ? null : newWorkstation.getCode());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (!isAbsAdmUser && checkChangePassword) {
                // for desktop (checkChangePassword == true)
                if (sysUserProfile.isChangePasswordNexLogin()) {
                    throw new ChangePasswordException(7);
                } else {
                    // Example with a password expiry of 90 days and WARNPERIODPASSWEXPIRATION 7:
                    // once today compares at or after day 90 code 8 is thrown, and from day 83
                    // code 1 is thrown with the days left. A user who never changed the password
                    // is dated from ABSUtil's minimum date.
                    if (sysUserProfile.getPasswordExpires() > 0) {
                        java.sql.Date d1 = null;
                        if (sysUserProfile.getPasswordChangeTimeStamp() == null) {
                            d1 = ABSUtil.getABSMinDate(); // no password change timestamp yet (e.g. new user)
                        } else {
                            d1 = new java.sql.Date(sysUserProfile.getPasswordChangeTimeStamp().getTime());
                        }
                        Date expirationDate = ABSUtil.getDatePlusDays(d1, sysUserProfile.getPasswordExpires());
                        java.sql.Date currentDate = new java.sql.Date(Calendar.getInstance().getTimeInMillis());
                        if (ABSUtil.compareSQLDates(currentDate, expirationDate) >= 0) {
                            throw new ChangePasswordException(8); // password expired
                        } else {
                            int sysSettingPwdExpirDateWarning = AppServer.getInstance().getIntSettingValue(firstPlant, "WARNPERIODPASSWEXPIRATION");
                            Date warningDate = ABSUtil.getDatePlusDays(expirationDate, -1 * sysSettingPwdExpirDateWarning);
                            if (ABSUtil.compareSQLDates(currentDate, warningDate) >= 0) {
                                ChangePasswordException cpe = new ChangePasswordException(1); // password will expire in ...
                                // The days left are the days between today and expiry plus one,
                                // made positive.
                                int days = ABSUtil.getDaysBetween(currentDate, expirationDate) + 1;
                                if (days < 0) {
                                    days = -1 * days;
                                }
                                cpe.setNumberOfExpirationDays(days);
                                throw cpe;
                            } // if date is greater than warning
                        } // if date is greater than expiration date
                    } // if getPasswordExpires()
                }
            } // if checkChangePassword

            // The single-task flag is copied from the user group to the user, and later to the
            // session and the license counters.
            sysUserProfile.setSingleTaskSysUser(sysUserProfile.getUserGroup().isSingleTask());

            // proceed on success
            // reuse or replace an existing session of this user at the same workstation, IP address and port
            Iterator<Session> it = AppServer.getInstance().getAllSessions().iterator();
            // A session of the same user, workstation, IP address and port is reused on reconnect.
            // Otherwise it is logged out and removed, and the user's login count is lowered by
            // one.
            while (it.hasNext()) {
                Session session2 = it.next();
                if (session2.getWorkstation() != null && ws != null && session2.getSysUserProfile().getID() == sysUserProfile.getID()
                        && session2.getWorkstation().getID() == ws.getID() && session2.getIPAddress().equals(ipAddress) && session2.getPortClient() == portClient) {
                    if (isReconnect) {

                        session2.setReused(true);
                        session2.setLogout(false);
                        session2.updateTimer();

                        if (AppServer.getInstance().getServerLogLevel() == 1) {
                            ExceptionHandlerServer.displayTimeAndMemory(false, "USER REUSED--> ");
                        }
                        AppServer.getInstance().getServerManager().addUserMsgReused(userName, session2.getObjectID());

                        return session2.toUserSession();
                    } else {
                        AppServer.getInstance().logout(session2, false);
                        sysUserProfile.setLoggedIn(sysUserProfile.getLoggedIn() - 1);
                        it.remove();
                    }
                }
            }

            // ABSADM skips the license limits but may have only one session on the server.
            if (!isAbsAdmUser) {
                AppServer.getInstance().cleanUpSessions();
                if (!ServerMgr.isLicenseCummulative()) {
                    long activeConnections = AppServer.getInstance().getActiveConnectionsCount();
                    long activeConnectionsFull = AppServer.getInstance().getConnectionsFullCount();
                    // check if all licenses in use
                    if (!sysUserProfile.getSingleTaskSysUser() && activeConnectionsFull == AppServer.getInstance().getServerManager().getMaxConnectionsFull()) {
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this"));
                    } else {
                        if (activeConnections == AppServer.getInstance().getServerManager().getMaxActiveConnectionsCount()) {
                            throw new LicenseException(res.getString("msgCannot_log_on_at_this1"));
                        }
                    }
                    // OK FOR LOGIN

                    pdPeakUsers.updateTotalPeakUsers();
                }
            } else {
                // check if ABSADM already connected
                it = AppServer.getInstance().getAllSessions().iterator();
                while (it.hasNext()) {
                    Session session2 = it.next();
                    if (session2.getSysUserProfile().getName().equals(sysUserProfile.getName())) {
                        throw new ServerArchipelException("ABSADM user is already connected! You are not allowed to login.", "");
                    }
                }
            }
            java.sql.Timestamp lastLoginTimestamp = new java.sql.Timestamp(System.currentTimeMillis());
            sysUserProfile.setLastLoginTimeStamp(lastLoginTimestamp);
            if (ws != null) {
                sysUserProfile.setLastLoginWorkStation(new Workstation(ws.getID()));
            }
            // The login time, workstation, server and login count are stored on the user, and the
            // in-memory invalid-login counter is cleared.
            sysUserProfile.setLastLoginAppServer(new ApplicationServer(AppServer.getInstance().getRegisteredDBObject().getID()));
            sysUserProfile.setLoggedIn((byte) (sysUserProfile.getLoggedIn() + 1));
            AppServer.getInstance().clearInvalidLoginCounter(sysUserProfile.getID());

            long updatedBySystemUserID = sysUserProfile.getUpdatedBySystemUserID();
            Timestamp previousTimestamp = sysUserProfile.getTimestamp();

            genericUpdate(sysUserProfile);

            pdSYSUser.updateSystemUserAndTimestamp(sysUserProfile.getID(), updatedBySystemUserID, previousTimestamp);

            // generate session number
            long sessionID = AppServer.getInstance().generateSessionID();

            session = AppServer.getInstance().createSessionForLogin(sessionID, sysUserProfile, isConversion, ws, ipAddress, portClient);
            session.setSingleTaskSysUser(sysUserProfile.getSingleTaskSysUser());

            // The session is marked expired only after a day past the license expiry date.
            Calendar expireDate = Calendar.getInstance();
            expireDate.clear();
            expireDate.setTime(ServerMgr.getInstance().getExpireDate());

            // add one day margin to expire date, before setting expired flag
            expireDate.add(Calendar.DAY_OF_YEAR, 1);

            Calendar today = Calendar.getInstance();
            session.setExpired(today.after(expireDate));

            // -------- until here no exception should occur that doesn't rollback transaction --------

            AppServer.getInstance().getAllSessions().add(session);
            Logger.getLogger(AppServer.class).info("Session LOGIN. " + session.toString());

            // add to the user count
            String stationName = "";
            if (ws != null) {
                stationName = ws.getDescription();
            }

            if (AppServer.getInstance().getServerLogLevel() == 1) {
                ExceptionHandlerServer.displayTimeAndMemory(false, "USER LOGGED IN--> ");
            }
            AppServer.getInstance().getServerManager().addUser(userName, sessionID, session.getSessionUUID(), sysUserProfile.getSingleTaskSysUser(), stationName);
            session.setWorkstation(ws);

            // timezone check
            if (session.getWorkstation() != null) {
                pdWorkstation.updateDateLastUsed(session.getWorkstation().getID());

                //if the workstation has no timezone set -> pull Plant timezone and set it in the workstation timezone column
                if (session.getWorkstation().getTimezone() == null) {
                    pdPlant.loadInfo(session.getWorkstation().getPlant());
                    pdWorkstation.updateColumn("WORKSTATION", "TIMEZONE", session.getWorkstation().getID(), session.getWorkstation().getPlant().getTimezone());
                }
            }

            // if license is cumulative check whether the number of users exceeds the license limit ...
            if (!isAbsAdmUser && ServerMgr.isLicenseCummulative()) {
                int res1 = 0;
                try {
                    res1 = pdPeakUsers.checkLogin(sysUserProfile.getSingleTaskSysUser());
                } catch (NoDataFoundException ex) {
                    // When no license data exists, the transaction is rolled back, the licenses
                    // are stored and the check runs once more.
                    Transaction.rollback();
                    ServerMgr.getInstance().storeLicenses();
                    res1 = pdPeakUsers.checkLogin(sysUserProfile.getSingleTaskSysUser());
                }

                switch (res1) {
                    case -3:
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this2"));
                    case -2:
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this1"));
                    case -1:
                        throw new LicenseException(res.getString("msgCannot_log_on_at_this"));
                }
            }

            // Unblock all work orders in process at the workstation
            if (session.getWorkstation() != null) {
                 // Work orders still blocked in process at the workstation are released before the
                 // final commit.
                 pdWorkstation.unblockAllWOinProcessAtWorkstation(session.getWorkstation().getID());
            }
            Transaction.commit();
            return session.toUserSession();            
        } catch (Exception ex) {
            // After a failure, a created session is rolled back, removed and logged out. The error
            // goes to the handler and null is returned.
            if (session != null) {
                Transaction.rollback();
                AppServer.getInstance().getAllSessions().remove(session);
                AppServer.getInstance().logout(session, true);
            }
            ExceptionHandlerServer.handle(ex, " ");
        }
        return null;
    }

    @AbsTransactional
    public Language getLanguageFromHiddenTable(String databaseSettingsServerLanCode) throws ServerArchipelException {
        return pdApplicationServer.getLanguageFromHiddenTable(databaseSettingsServerLanCode);
    }

    @AbsTransactional
    public SysUserProfile getFirstSysUserID() throws ServerArchipelException {
        return pdApplicationServer.getFirstSysUserID();
    }

    /**
     * Returns the first business unit of the plant of the given process.
     */
    public BusinessUnit getFirstBusinessUnitOfPlant(PlantProcess plantprocess) throws ServerArchipelException {
        return pdBusinessUnit.getFirstBusinessUnitOfPlant(plantprocess.getPlant().getID());
	}

    public boolean existsPLCConfigForWorkstation(long workstationID) throws ServerArchipelException {
        return pdWorkstationPLCConfig.existsPLCConfigForWorkstation(workstationID);
    }

    /**
     * Host names are upper-cased before the lookup.
     */
    public ApplicationServer getRegisteredServer(String hostName, int serverPort) throws ServerArchipelException {
        return pdApplicationServer.getRegisteredServer(hostName.toUpperCase(), serverPort);
    }

    public ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck() {
        return applicationAccessService.getDBConsistencyCheck();
    }

    public BusinessUnit getFirstBusinessUnitForSystemUser(long sysUserProfileID) throws ServerArchipelException {
        return pdBusinessUnitPerUserGroup.getFirstBusinessUnitForSystemUser(sysUserProfileID);
    }

    public String getFirstWorkstationCode(long plantID) throws ServerArchipelException {
        return pdWorkstation.getFirstWorkstationCode(plantID);        
    }

    public SystemUserSettingsDTO getSettingsPreferencesForUser() throws ServerArchipelException {
        return applicationAccessService.getSettingsPreferencesForUser();
    }

    @AbsTransactional(doCommit = true)
    public void saveSettingsPreferencesForUser(SystemUserSettingsDTO susDTO) throws ServerArchipelException {
        applicationAccessService.saveSettingsPreferencesForUser(susDTO);
    }

    public SystemUserWebGridSettings getSavedSystemUserGridSettings(String component) throws ServerArchipelException {
        return pdSystemUserWebGridSettings.findGridSettingsBySystemUserAndPage(getSession().getSysUserProfile().getID(), component);
    }

    @AbsTransactional(doCommit = true)
    public void saveSystemUserWebGridSettings(SystemUserWebGridSettings systemUserGridSettings) throws ServerArchipelException {
        applicationAccessService.saveSystemUserWebGridSettings(systemUserGridSettings);
    }

    public boolean isLicenseInfoStoredIntoDatabase() throws ServerArchipelException{
        return pdLicenseInfo.isLicenseInfoStoredIntoDatabase();
    }

    @AbsTransactional(doCommit = true)
    public long storeFileLicenseIntoDatabase(byte[] license, String licenseFilename, String remark) throws ServerArchipelException {
        return applicationAccessService.storeFileLicenseIntoDatabase(license, licenseFilename, remark, true);
    }

    public LicenseInfo getLatestLicense() throws ServerArchipelException {
        return applicationAccessService.getLatestLicense();
    }

    @AbsTransactional(doCommit = true)
    public long storeLicenseInfoEventIfNeeded(LicenseInfo licenseInfo) throws ServerArchipelException {
        return applicationAccessService.storeLicenseInfoEventIfNeeded(licenseInfo);
    }


    @Override
    public boolean isNewLicenseAvailableForApplicationServer() throws ServerArchipelException
    {
        // False when no other server has a license. Otherwise true when the ID of its latest
        // license differs from the one this server knows.
        boolean result = true;

        LicenseInfo licFile = applicationAccessService.getLatestLicenseOnOtherApplicationServers();
        if (licFile == null)
        {
            result = false;
        } else
        {
            // A new license is available if its ID differs from the one this server knows
            DTOLicenseInfoEvent dtoLicenseInfoEvent = ServerMgr.getInstance().getLatestLicInfoKey();
            result = dtoLicenseInfoEvent.getLicenseInfoID() != licFile.getID();
        }
        return result;
    }

    @Override
    public LicenseInfo getLatestLicenseOnOtherApplicationServers() throws ServerArchipelException
    {
        return applicationAccessService.getLatestLicenseOnOtherApplicationServers();
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void storeClientInfoWorkstation(long wsID, String osSystem,  long maxMemory, int osArchitecture) throws ServerArchipelException
    {
        pdWorkstation.storeClientInfoWorkstation(wsID, osSystem, maxMemory, osArchitecture);
    }

    @Override
    public Language getLanguageForCode(String code) throws ServerArchipelException
    {
        return pdLanguage.getLanguageForCode(code);
    }

    @Override
    public Language getLanguageForId(long languageID) throws ServerArchipelException
    {
        Language language = new Language(languageID);
        pdLanguage.loadInfo(language);
        return language;
    }

    @Override
    public long getLicenseCheckInterval() throws ServerArchipelException
    {
        // The setting's text is parsed as a long, so a non-numeric value throws
        // NumberFormatException.
        return Long.parseLong(getGlobalSettingsValue("LICENSECHECKINTERVAL").toString());
    }

    @Override
    public boolean isNewLicenseAffectingPlant(long plantID, boolean isSwitchboardOpen) throws ServerArchipelException
    {
        // True only when the server's license differs from the one the client session knows, and
        // the new license affects the plant or the switchboard is open.
        boolean result = false;
        long serverLicenseID= ServerMgr.getInstance().getLatestLicInfoKey().getLicenseInfoID();
        long clientLicenseID= AppServer.getCurrentSession().getDtoLicenseInfoEvent().getLicenseInfoID();
        result =   (serverLicenseID != clientLicenseID) &&
                (pdLicenseInfoAdjustment.isPlantAffectedByNewLicense(serverLicenseID, clientLicenseID, plantID) || isSwitchboardOpen);

        return result;
    }

    @Override
    public String getApplicationServerMessageByTypeAndLanguage(ApplicationServerMessage.Type messageType, long languageID) throws ServerArchipelException
    {
        return pdApplicationServerMessage.getApplicationServerMessageByTypeAndLanguage(messageType, languageID);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void uploadNewLicense(LicenseInfo licenseInfo) throws ServerArchipelException
    {
        applicationAccessService.uploadNewLicense(licenseInfo);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void activateLicense(LicenseInfo licenseInfo) throws ServerArchipelException
    {
        // Activates the license, reads the updated license info, brings plants and dialogs in line
        // with it and checks whether the SNMP agent must start, in that order.
        applicationAccessService.activateLicense(licenseInfo);
        LicInfo licInfo = ServerMgr.getInstance().getLatestLicInfo();
        storeAllFromLicFile(licInfo);
        // Start the SNMP agent if the new license enables it
        handleSnmpModule();
    }

    /**
     * Starts the timers only when the new license switches the SNMP agent on. Switching it off
     * starts or stops nothing.
     */
    public void handleSnmpModule(){
        boolean oldIsSnmpAgentEnabled = AppServer.getInstance().isSnmpAgentEnabled();
        ServerMgr.getInstance().readSnmpLicense();
        boolean newIsSnmpAgentEnabled = AppServer.getInstance().isSnmpAgentEnabled();
        if (!(oldIsSnmpAgentEnabled) && newIsSnmpAgentEnabled)
        {
            ExceptionHandlerServer.addToLogOnly("SNMP Agent will be started because the new license contains the module!");
            ServerMgr.getInstance().startTimers();
        }
    }

    @Override
    public boolean validateLicense(byte[] licenseContent, String licenseFilename) throws ServerArchipelException
    {
        return applicationAccessService.validateLicense(licenseContent, licenseFilename);
    }

    public List<Module> getModulesPerPlant(long plantID)
    {
        return ServerMgr.getInstance().getModulesPerPlant(plantID);
    }

    @Override
    public String getFileSystemSettings() throws ServerArchipelException
    {
        String fileSystemSettings = null;

        // The System_Settings file is searched in the database creation folder first and then in
        // the SQL scripts folder. Null is returned when neither has it.
        File dirSqlScripts = applicationAccessService.getDirectoryName(false);
        File dirCreateDatabase = applicationAccessService.getDirectoryName(true);

        String filename = "System_Settings";

        try
        {
            fileSystemSettings = applicationAccessService.getFileName(dirCreateDatabase, filename);
        } catch (Exception ex1)
        {
            try
            {
                fileSystemSettings = applicationAccessService.getFileName(dirSqlScripts, filename);
            } catch (Exception ex2)
            {
                return null;
            }
        }
        return fileSystemSettings;
    }

    @Override
    public void createPlantFromLicense(SysUserProfile firstUserProfile, PlantInfo plantInfo, Plant blPlant, String fileSystemSettings) throws ServerArchipelException
    {
        // The new plant's ID is also written into the license plant info, so later steps find the
        // plant by that ID.
        blPlant.setID(pdPlant.createPlantFromLicense(blPlant, firstUserProfile));

        // Update Latest License Info with ID for created plant
        plantInfo.setID(blPlant.getID());

        // Apply the system settings to the newly created plant
        applicationAccessService.updateSystemSettingsForNewPlants(applicationAccessService.getDirectoryName(true).getAbsolutePath(), fileSystemSettings);
    }

    @Override
    public ArrayList<Plant> getAllPlantsFromLicenseNotDefined() throws ServerArchipelException
    {
        // Lists the license plants whose code has no plant row yet.
        ArrayList<Plant> plants = ServerMgr.getInstance().getAllPlantCodeFromLicenseFile();
        ArrayList<Plant> plantsNotDefined = new ArrayList<>();

        int fakeID = -2;// placeholder IDs for plants not yet created, counting down from -2
        for (Plant plant : plants)
        {
            // then search code in DB plant table, if not exist then we put to the list
            Plant plantDB = pdPlant.getPlantByCode(plant.getCode());
            if (plantDB == null)
            {
                // Each missing plant gets the next negative ID, so three of them get -2, -3 and
                // -4.
                plant.setID(fakeID--);
                plantsNotDefined.add(plant);
            }
        }
        return plantsNotDefined;
    }

    @Override
    public Object getGlobalSettingsValue(String globalSettingsName) throws ServerArchipelException
    {
       return pdApplicationServer.getGlobalSettingsValue(globalSettingsName);
    }

    /**
     * isFileLicenseMechanism returns true if archServer uses license based on
     * file, false if it uses online license mechanism
     */
    @Override
    public boolean isFileLicenseMechanism() throws ServerArchipelException
    {
        return ServerMgr.getInstance().isFileLicenseMechanism();
    }

    /**
     * Returns a Map of modules and their status (purchased, license expires,
     * license expired, system not licensed)
     *
     * @param plant the plant whose modules are listed
     * @return the modules of the plant with their status
     */
    @Override
    public HashMap<String, String> getModulesPerPlant(Plant plant) throws ServerArchipelException
    {
        return applicationAccessService.getModulesPerPlant(plant);
    }

    /**
     * Retrieves the version from the file name of the latest license, taking
     * the part between "License" and the first "."
     *
     * @return the version number, returns an empty string if the file based
     * mechanism is used
     * @throws ServerArchipelException
     */
    @Override
    public String getLatestLicenseVersion() throws ServerArchipelException
    {
        String versionString = "";

        if (!isFileLicenseMechanism())
        {
            // The version is the text between "License" and the first ".", so "License12.lic"
            // gives "12".
            String licenseFileName = getLatestLicense().getLicenseFilename();
            versionString = licenseFileName.substring(licenseFileName.indexOf("License") + "License".length(),
                    licenseFileName.indexOf("."));
        }

        return versionString;
    }

    @Override
    public List<LicenseInfoAdjustment> getLicenseAdjustments(LicenseInfo currentLicenseInfo, LicenseInfo newLicenseInfo) throws ServerArchipelException
    {
        return applicationAccessService.getLicenseAdjustments(currentLicenseInfo, newLicenseInfo);
    }

    @Override
    public LicenseInfo getLatestAddedLicense() throws ServerArchipelException
    {
        return pdLicenseInfo.getLatestAddedLicense();
    }

    @Override
    public boolean isMACAddressInLicense(String macAddress) throws ServerArchipelException
    {
        // Hardware keys compare exactly, including case.
        boolean result = false;
        LicInfo licInfo = ServerMgr.getInstance().getLatestLicInfo();
        List<String> hardwareKeys = licInfo.getHardwareKeys();
        for (String hardwareKey : hardwareKeys)
        {
            if (hardwareKey.equals(macAddress))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void deleteAllApplicationServersWithDummyKey()  throws ServerArchipelException
    {
        try
        {
            pdApplicationServer.deleteAllApplicationServersWithDummyKey();
        } catch (Exception ex)
        {
            ExceptionHandlerServer.addToLogOnly("An exception has occurred: " + ex.getMessage());
        }
    }

    public void updateLatestLicInfo(long plantID, String plantCode) throws ServerArchipelException
    {
        // An invalid ID or an empty code changes nothing. Otherwise the in-memory license info of
        // every plant with that code gets the ID; the database is not touched.
        if (plantID <= 0 || plantCode == null || plantCode.isEmpty())
        {
            return;
        }

        LicInfo licInfo = ServerMgr.getInstance().getLatestLicInfo();
        List<PlantInfo> latestLicInfoPlants = licInfo.getPlants();

        for (PlantInfo plantInfo : latestLicInfoPlants)
        {
            if (plantCode.equals(plantInfo.getCode()))
            {
                plantInfo.setID(plantID);
            }
        }

    }

    @Override
    @AbsTransactional(doCommit = true)
    public void updateCurrentApplicationServerHardwareKey(String hardwareKey) throws ServerArchipelException
    {
        applicationAccessService.updateCurrentApplicationServerHardwareKey(hardwareKey);
    }

    @Override
    public boolean isOnlineLicenseActivated() throws ServerArchipelException
    {
        // Parsed with Boolean.parseBoolean, so any text other than "true", in any case, gives
        // false.
        boolean onlineLicense = Boolean.parseBoolean(getGlobalSettingsValue("ONLINELICENSE").toString());
        return onlineLicense;
    }

    @Override
    public HashMap<String, String> getSettingsForCustomer(long custId) throws ServerArchipelException
    {
       return pdMUASettings.getSettingsForCustomer(custId);
    }

    public List<DTOWearerForUI> getWearerForUniqueItem(boolean useSecondaryId, String idCode, long customerId) throws ServerArchipelException
    {
        return pdWearer.getWearerForUniqueItem(useSecondaryId, idCode, customerId);
    }

     @Override
    public byte[] getCustomerImage(long customerId) throws ServerArchipelException
    {
        return  pdCustomerImage.getCustomerImage(customerId);
    }

     @Override
    public long getLastWebActiveTimestamp(long wearerID) throws ServerArchipelException
    {
        return pdWebPortalEvent.getLastWebActiveTimestamp(wearerID);
    }

    @Override
    public long getCustomerPlantID(long custID) throws ServerArchipelException
    {
        return pdCustomer.getCustomerPlantID(custID);
    }

    @Override
    public void callImportContractPOForSelectedRows(ArrayList<DTOEDI_I_ContractPOHeader> selectedRows) throws ServerArchipelException
    {
        Main.getBean(ProcessUSPSImportExport.class).callImportContractPOForSelectedRows(selectedRows);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void registerFormName(long currentSysUserID, boolean register, String formName, long plantID, long workstationID) throws ServerArchipelException
    {
        // Writes a log line with the time, the system user ID and whether the form was opened or
        // closed, and then records the dialog use.
        String str = (register) ? ", opened form: " : ", closed form: ";
        String msg = Calendar.getInstance().getTime() + ": SessionID " + currentSysUserID +  str + formName;
        ExceptionHandlerServer.addToLogOnly(msg);
        logDialogUse(currentSysUserID, register, formName, plantID, workstationID);
    }

    @Override
    public boolean logDialogUse(long currentSysUserID, boolean register, String formName, long plantID, long workstationID) throws ServerArchipelException
    {
        return applicationAccessService.logDialogUse(currentSysUserID, register, formName, plantID, workstationID);
    }

    @Override
    @AbsTransactional(doCommit = true)
    public void markToDeleteEDILogMessage(String ediTableName, long tranferID) throws ServerArchipelException
    {
        pdAbsLog.markToDeleteEDILogMessage(ediTableName, tranferID);
    }

    @Override
    public ArrayList getAllEDILogMessages(SelectionCriteria sc) throws ServerArchipelException
    {
        return pdAbsLog.getAllEDILogMessages(sc);
    }

	/** @return the ID of the workstation that a login creates */
	@AbsTransactional(doCommit = true)
	public long addWorkstationForLogin(Workstation ws) throws ServerArchipelException {
		// Creates the workstation a login needs and returns its new ID.
		return genericCreate(ws);
	}

	@AbsTransactional(doCommit = true)
	public void updateWorkstationForLogin(Workstation ws) throws ServerArchipelException {
		genericUpdate(ws);
	}

	public Workstation getWsInfoForLogin(String code, boolean searchSettingsByComputerName) throws ServerArchipelException {
		return getWsInfoForLogin(code, searchSettingsByComputerName, true);
	}

	/** looks the workstation up by its code */
	public Workstation getWsInfoForLogin(String code) throws ServerArchipelException {
		return getWsInfoForLogin(code, false, true);
	}

	/** @return the workstation with the code (or description), null when none has it */
	public Workstation getWsInfo(String code, boolean searchSettingsByComputerName) throws ServerArchipelException {
		return (Workstation) pdWorkstation.getWorkstation(code, searchSettingsByComputerName);
	}

	/** @return the system user with its details, null when no user has the name */
	public SysUserProfile getSysUserProfileFull(String userName) throws ServerArchipelException {
		SysUserProfile sysUser = pdSYSUser.findSysUser(userName);
		// A user without a name is treated as not found, like a null result.
		return sysUser == null || sysUser.getName() == null ? null : sysUser;
	}

	/** stores the workstation as the one where the system user last logged in */
	@AbsTransactional(doCommit = true)
	public void updateSuWorkstation(long sysUserID, Workstation ws) throws ServerArchipelException {
		// A null workstation clears the last login workstation column of the user.
		pdSYSUser.updateColumn("SYSTEMUSER", "LASTLOGINATWORKSTATION", sysUserID, ws == null ? null : Long.valueOf(ws.getID()));
	}

	/** @throws InvalidSysUserException when no user has the ID */
	public SysUserProfile checkSysUser(long sysUserID) throws ServerArchipelException {
		return checkSysUserFound(pdSYSUser.loadSysUser(sysUserID));
	}

	/** @throws InvalidSysUserException when no user has the name */
	public SysUserProfile checkSysUser(String userName) throws ServerArchipelException {
		return checkSysUserFound(pdSYSUser.findSysUser(userName));
	}

	/** @throws InvalidSysUserException when the name and password belong to no user */
	public SysUserProfile checkUserPassCombination(String userName, String passwordDecrypted) throws ServerArchipelException {
		return checkSysUserFound(pdSYSUser.findSysUser(userName, passwordDecrypted));
	}

	/**
	 * Shared by the checkSysUser and checkUserPassCombination methods: a null user or a user
	 * without a name fails the same way.
	 */
	private SysUserProfile checkSysUserFound(SysUserProfile sysUser) throws ServerArchipelException {
		if (sysUser == null || sysUser.getName() == null)
			throw new InvalidSysUserException();
		return sysUser;
	}

	/** @throws InvalidWorkstationException when the workstation is not assigned to a plant department */
	public void checkIfWorkstationIsAssignedAtLogin(Workstation ws) throws ServerArchipelException {
		// Refuses a null workstation and one whose plant department ID is not positive.
		if (ws == null || pdWorkstation.getPlantDepartmentIdForWorkstation(ws.getID()) <= 0)
			throw new InvalidWorkstationException();
	}

	public ArrayList<LDAPSettings> getLDAPSettings(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, LDAPSettings.class);
	}

	/** @return the image of the customer, null when it has none */
	public byte[] getWearerProfileImage(long customerID) throws ServerArchipelException {
		// Returns the raw bytes of the customer image, or null when there is none.
		InternalImage image = pdCustomerImage.getImage(customerID);
		return image == null ? null : image.getInternalImageData();
	}

	/** marks the plant process as failed, so that it is free for its next run; @return the process */
	@AbsTransactional(doCommit = true)
	public PlantProcess killProcess(long plantProcessID) throws ServerArchipelException {
		// The process is reloaded, given status 3 and detached from the application server running
		// it, then stored with its own system user ID.
		PlantProcess plantProcess = getPlantProcessFromDB(plantProcessID);
		plantProcess.setStatus(3);
		plantProcess.setProcessedByAppSrv(null);
		pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
		return plantProcess;
	}

	/** runs the plant process in this transaction; @return the ID of its log job, or -1 */
	@AbsTransactional(doCommit = true)
	public long runPlantProcess(PlantProcess plantProcess, boolean rescheduleProcess, String reference, String comment) throws Exception {
		// Runs the process inside this committing transaction and returns what the service
		// reports.
		return applicationAccessService.runProcessWithinTrans(plantProcess, rescheduleProcess, reference, comment);
	}

}
