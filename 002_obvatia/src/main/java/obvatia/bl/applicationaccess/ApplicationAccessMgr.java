package obvatia.bl.applicationaccess;

import obvatia.bl.GenericManager;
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

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
@SuppressWarnings("unchecked")
public class ApplicationAccessMgr extends GenericManager implements IApplicationAccessMgr
{
	/**
	 * A single-space constant.
	 */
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
		List<Menu> allWorkpots = pdMenu.getMenuTreeForUserGroup(userGroupID,plantID,menuToSearchID);
		// Only the first matching tree is returned; if there is no match the result is null rather
		// than an empty menu.
		if(!allWorkpots.isEmpty()){
			return (allWorkpots.get(0));
		}else{
			return null;
		}
	}

	/**
	 * Methods marked doCommit=true commit their changes. The rest run under the class-level
	 * transactional setting.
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

	@Override
	public ArrayList<MenuItem> getAllLicensedMenuItemsForCode(long userGroupID, long plantID, String dialogCode)
		throws ServerArchipelException {
		ArrayList<MenuItem> ret = new ArrayList<>();

		// A null or empty code returns an empty list without querying the menu tree.
		if (dialogCode == null || "".equals(dialogCode)){
			return ret;
		}

		ArrayList<Menu> items = pdMenu.getMenuTreeForUserGroup(userGroupID,plantID);
		for (Menu m:items){
			for (MenuGroup mg:m.getMenuGroups()){
				for (MenuItem mi:mg.getMenuItems()){
					// The code is compared against the dialog of every item in every group of
					// every menu. One dialog can appear in several places, so the result may hold
					// several items.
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

	@AbsTransactional(doCommit=true)
	@Override
	public long addSystemUser(PersistentObject obj)throws ServerArchipelException{
		SysUserProfile user = (SysUserProfile)obj;
		long id = genericCreate(user);

		// An id of 0 is taken to mean nothing was created, so the app server's user info is only
		// refreshed for a real id.
		if (id!=0){
			// Keeps the app server's per-user information in step with the stored profile.
			AppServer.getInstance().updateSysUsersInfo(id, user);
		}

		return id;
	}

	@AbsTransactional(doCommit=true)
	@Override
	public void updateSystemUser(PersistentObject obj)throws ServerArchipelException{
		SysUserProfile user = (SysUserProfile)obj;

		genericUpdate(user);

		// This check comes after genericUpdate, so it guards only the app server refresh.
		if (user!=null){
			AppServer.getInstance().updateSysUsersInfo(user.getID(), user);
		}

	}

	@AbsTransactional(doCommit=true)
	@Override
	public void deleteSystemUser(long id)throws ServerArchipelException{
		genericDelete(id, SysUserProfile.class);

		if (id != 0){
			// Passing null tells the app server to drop its entry for the deleted user.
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
		// Builds an object holding only the id and fills it from the store. The same load-by-id
		// pattern is used for print queues and residential items.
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
	@Override
	public int copyPurgeTableConfigurationPerPlant(long sourcePlantID, long destinationPlantId, int action)
			throws ServerArchipelException{
		// Counts created rows plus rows updated under action 2; skipped rows are not counted, so 0
		// means nothing changed.
		int noOfRows=0;

		// Action 3 clears every configuration of the destination plant before copying, so every
		// source row is then created anew and none takes the update branch below.
		if (action==3){
			pdPurgePlantConfig.deleteAllConfigurationsForPlant(destinationPlantId);
		}

		SelectionCriteria sc = new SelectionCriteria();
		// Selects only the configuration rows of the source plant.
		sc.addCondition("purgePlantConfig.plant", 1, Long.valueOf(sourcePlantID), 9);
		ArrayList sourceData = genericGetAll(sc, PurgePlantConfig.class);
		// A null result from the query is treated as "no source rows", and the method then returns
		// 0.
		if(sourceData==null){
			sourceData = new ArrayList();
		}
		for(Object o:sourceData){
			PurgePlantConfig sourcePpc= (PurgePlantConfig) o;
			// Rows are matched by purge table: a destination row for the same table counts as
			// already existing, so the same table is never created twice for a plant.
			PurgePlantConfig destPpc= pdPurgePlantConfig.getUnique(destinationPlantId, sourcePpc.getPurgeTable().getID());
			if (destPpc!=null){
				// With any action other than 2, an existing destination row is left as it is and
				// is not counted in the returned number.
				if (action==2){
					destPpc.setNumberOfWeeksToKeep(sourcePpc.getNumberOfWeeksToKeep());
					genericUpdate(destPpc);
					noOfRows++;
				}
			}else{
				// The copy is reassigned to the destination plant before it is created; otherwise
				// it would be stored again under the source plant.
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

		// Any failure while loading is swallowed, so the caller always gets an object that is
		// linked to the log entry but may have no stack trace filled in.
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
		// "useDTO" is a flag passed in the criteria rather than a real field. It is taken out
		// before the query runs, so the DTO query never filters on it. This also changes the
		// caller's criteria object.
		SelectionCriteria.ConditionObject co = sc.getConditionForField("useDTO");
		if (co!=null)
		{
			sc.removeCondition(co);
			return (pdPrintQueue.getDTOCollection(sc));
		}
		else{
			// Object caching is started only on the full-entity path, not on the DTO path.
			Transaction.startCaching(CacheManager.OBJECTS);
			return genericGetAll(sc, PrintQueue.class);
		}
	}

	@Override
	public ArrayList getDetailsPrintQueues(SelectionCriteria sc) throws ServerArchipelException {
		return(pdPrintQueue.dynamicGetCollection(sc));
	}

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
		// Same "useDTO" switch as in getAllPrintQueue: the flag is removed from the criteria
		// before the DTO query runs.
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
		// Only the workstation is set on the printer link; the label printer id parameter is not
		// used when loading.
		WorkstationPrinter wp = new WorkstationPrinter();
		wp.setWorkstation(new Workstation(workstation_id));
		pdLabelPrinter.load(wp);
		return wp;
	}

	/** References to other persistence managers  **/

	private transient IPDMenu pdMenu;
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

}
