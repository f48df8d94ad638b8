package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDAbsLog;
import obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDDwh_Settings;
import obvatia.dal.applicationaccess.IPDDwh_String;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.applicationaccess.IPDGridView;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDReportServerCluster;
import obvatia.dal.applicationaccess.IPDSorTexxDeviceConfig;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDWebMenuDialog;
import obvatia.dal.applicationaccess.IPDWebMenuGroup;
import obvatia.dal.applicationaccess.IPDWebPortalEvent;
import obvatia.dal.applicationaccess.IPDWebUserDialog;
import obvatia.dal.applicationaccess.IPDWebUserGridSettings;
import obvatia.dal.applicationaccess.IPDWebUserSearchSettings;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDInvoiceAppendixDefinition;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.customer.DTOWebUserPerDialog;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IApplicationServer;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Spring service; the class-based scoped proxy lets callers reach the current scoped instance
 * through a subclass proxy, and the class-level annotation applies the project's transaction
 * handling to every public method here.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ApplicationAccessMgr extends GenericManager implements IApplicationAccessMgr {

	/**
	 * The persistence helpers are transient so they are not carried along when this manager is
	 * serialized.
	 */
	private transient IPDDialogs pdDialogs;
	private transient IPDSysUserProfile pdSysUserProfile;
	private transient IPDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;
	private transient IPDContact pdContact;
	private transient IPDSorTexxDeviceConfig pdSorTexxDeviceConfig;
	private transient IPDLabelPrinter pdLabelPrinter;
	private transient IPDPlantProcess pdPlantProcess;
	private transient IPDEmailSetting pdEmailSetting;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDDwh_Settings pdDwh_Settings;
	private transient IPDAbsLog pdAbsLog;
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
	private transient IPDGridView pdGridView;
	
	public boolean canBeReportServerClusterDisconnected(long repServerClusterID, boolean isDefault) throws ServerArchipelException {
		return pdReportServerCluster.canBeDisconected(repServerClusterID, isDefault);
	}
	
	public long countRSCDefault() throws ServerArchipelException {
		return pdReportServerCluster.countRSCDefault(); 
	}
	
	@AbsTransactional(doCommit=true)
	public void storeDialogs(ArrayList<Dialogs> objList) throws ServerArchipelException {
		// A null list is a no-op; elements are updated one at a time, so an exception partway
		// through leaves the earlier ones updated unless the transaction rolls back.
		if (objList == null) return;
		Iterator<Dialogs> itList = objList.iterator();
		while ( itList.hasNext() ) {
			Dialogs obj = itList.next();			
			genericUpdate(obj);
		}
	}
	@AbsTransactional(doCommit=true)
	public void removeRSCOnDialogs(long  id) throws ServerArchipelException {		
		// The dialog is loaded in full first so that clearing only the report server cluster does
		// not overwrite its other fields with defaults on update.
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
		// Nothing is written for a null or empty list, so the store call never receives an empty
		// batch.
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
		// An ID of -1 marks a transient process built only to carry the plant and script into the
		// run; it is never stored here.
		PlantProcess plantProcess = new PlantProcess(-1L);
		plantProcess.setPlant(new Plant(plantID));
		plantProcess.setScheduledScript(databaseScript);
		DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
		try {
			// Any failure of the script run is swallowed and only recorded as result 1 on the
			// execution record; the caller gets no exception.
			Main.getBean(ProcessDatabaseScript.class).run(pl, plantProcess, scriptType);
		} catch (Exception e) {
			databaseScriptExecution.setResult(1); 
		}	
		//put in execution history, on demand.
		if ( plantProcess.getScheduledScript() != null && plantProcess.getScheduledScript().isExecutionHistory() ) {
			databaseScriptExecution.setDatabaseScript(plantProcess.getScheduledScript());
			// Reference, comment and script text are copied at execution time, so the history row
			// keeps what actually ran even if the script is edited later.
			databaseScriptExecution.setReference(databaseScript.getReference());
			databaseScriptExecution.setComment(databaseScript.getComment());
			databaseScriptExecution.setScript(databaseScript.getScript());
			genericCreate(databaseScriptExecution);
		}
	}
	@AbsTransactional(doCommit=true)
	public ArrayList<PlantProcess> restartProcesses() throws ServerArchipelException {
		// Stays -1 when there is no load balancer, which makes the method return an empty list
		// below.
		long masterAppServerId = -1;
		ILoadBalancerSlave loadBalancer = AppServer.getInstance().getLoadBalancer();

		if ( loadBalancer != null ) {
			try {
				// A master server uses its own ID; any other server asks for the master of its
				// cluster.
				if ( loadBalancer instanceof IMasterAppServer ) {
					masterAppServerId = loadBalancer.getActualApplicationServerId();
				} else {
					// get master from my cluster to which I am connected
					IApplicationServer applicationServer = loadBalancer.getMasterInMyCluster();
					// A cluster without a master is treated as an error, not as "nothing to
					// restart".
					if ( applicationServer == null )
						throw new ServerArchipelException(getResourceBundle().getString("msgError_occured_while_trying_to_restart_processes"), "");
					masterAppServerId = applicationServer.getID();
				}
			} catch (Exception e) {
				// Every failure while resolving the master, including the one thrown just above,
				// becomes the same generic restart error.
				throw new ServerArchipelException(getResourceBundle().getString("msgError_occured_while_trying_to_restart_processes"), "");
			}
		}
		// Covers both "no load balancer" and a master reporting a non-positive ID.
		if ( masterAppServerId <= 0 ) {
			// no master app server available
			return new ArrayList<PlantProcess>();
		}
		AppServerCluster appServerCluster = new AppServerCluster(AppServer.getInstance().getAppServerClusterID());
		AppServerClusterContent appServerClusterContent = new AppServerClusterContent(masterAppServerId);
		appServerClusterContent.setAppServerCluster(appServerCluster);
		// Sets the master's cluster entry to status 4 before the process list is read, both in the
		// same committing transaction.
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
		// The group must be created first so its generated ID is available to each menu dialog and
		// to the web user assignment below.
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
				// Every description of a dialog is flagged 'I' so it is inserted together with the
				// new dialog.
				it2 = wmd.getAllDescriptions().iterator();
				while (it2.hasNext()) {
					descrObject = (DescriptionObject)it2.next();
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
		public void reassignContactsToAnotherSystemUser(CallbackObject pl, long fromSystemUserID, long toSystemUserID, long customerID, long contactCategoryID, boolean isStatusNew, boolean isStatusFollowUp, boolean isStatusInProgress, boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow, boolean canCommit) throws ServerArchipelException {
			// The proxy exists only when a callback object is given; with none, progress is not
			// reported.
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
				// Cancellation by the user ends the method quietly, the finally block still closes
				// the progress.
				return;
			}
			catch(Exception e) {
				// Other errors are only logged, so the caller sees the reassignment as finished.
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			} finally {
				// The progress is always ended, whether the run succeeded, failed or was
				// cancelled.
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
			// Throws a NullPointerException if no web user with this login exists.
			WEBUser defaultLaundry = pdWebUser.getWEBUserByLoginName("LAUNDRYDEFAULT");
			applicationAccessService.saveWebUserGridSettings(defaultLaundry.getID(), page, value);
		}
		@AbsTransactional(doCommit=true)
		public void saveWebUserGridSettings(ArrayList<WebUserGridSettings> list) throws ServerArchipelException {
			if (list != null && list.size() != 0) {
				HashMap<String,Long> webUserData = new HashMap<String,Long>();
				Long webUserID = null;
				for (WebUserGridSettings wugs : list) {
					// Entries without a web user or with a blank login name are logged and
					// skipped; the rest of the list is still processed.
					if (wugs.getWebUser() == null || (wugs.getWebUser() != null && wugs.getWebUser().getLoginName() == null) || (wugs.getWebUser() != null && wugs.getWebUser().getLoginName() != null && wugs.getWebUser().getLoginName().trim().equals(""))) {
						ExceptionHandlerServer.addToLog("WebUserGridSettings with no web user received");
						continue;
					}
					// A non-positive ID means the web user is only known by login name and must be
					// resolved.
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
						
					// Settings are stored only for a resolved web user; otherwise the entry is
					// logged and dropped.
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
			// Falls back to the settings saved under the default laundry web user when this user
			// has none for the page; returns null if neither exists.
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
			// The list must not be null and every entry needs a web user; the first failure aborts
			// the loop.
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
}
