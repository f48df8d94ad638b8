package obvatia.bl.applicationaccess;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobPart;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDDwh_SettingsPerTable;
import obvatia.dal.applicationaccess.IPDGeneralUserInstructionPerCust;
import obvatia.dal.applicationaccess.IPDLabelPrintEngine;
import obvatia.dal.applicationaccess.IPDMenu;
import obvatia.dal.applicationaccess.IPDMenuItem;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDProcess;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDUserGroupPerUserDefinedRpt;
import obvatia.dal.applicationaccess.IPDUserInstructionPerScreen;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@SuppressWarnings("deprecation")
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ApplicationAccessMgr extends GenericManager implements IApplicationAccessMgr
{
	private transient IPDMenu pdMenu;
	private transient IPDMenuItem pdMenuItem;
	private transient IPDDialogs pdDialogs;
	private transient IPDSysUserProfile pdSysUserProfile;
	private transient IPDContact pdContact;
	private transient IPDLabelPrintEngine pdEngine;
	private transient IPDProcess pdProcess;
	private transient IPDPlantProcess pdPlantProcess;
		
	private transient IPDUserGroupPerUserDefinedRpt pdUserGroupPerUserDefinedRpt;
	private transient IPDLabelLayout pdLabelLayout;
	private transient IPDUserInstructionPerScreen pdUserInstructionPerScreen;
	private transient IPDGeneralUserInstructionPerCust pdGeneralUserInstructionPerCust;
	private transient IPDPlant pdPlant;

	private transient IPDDwh_SettingsPerTable pdDwh_SettingsPerTable;
	private transient IPDAbsLogProcessJob pdAbsLogProcessJob;
	private transient IPDAbsLogProcessJobPart pdAbsLogProcessJobPart;
    
	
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
                // Reached only when lower-casing or matching throws; such a name is accepted
                // rather than hidden from the list.
                return true;
            }
        };
        // listFiles returns null when the folder does not exist or cannot be read, which is
        // treated as an empty job list below.
        File[] filesToPrint = files.listFiles(filenameFilter);
        if(filesToPrint==null)
        {
        	return al;
        }
        
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("plant", 1, getSession().getCurrentBusinessUnit().getPlant().getID(), 9);
        // Workstations are loaded once, before the loop, and matched in memory for every file, so
        // the lookup costs one query however many jobs there are.
        Transaction.startCaching(CacheManager.OBJECTS);
        ArrayList workstations = genericGetAll(sc,Workstation.class);
        for(int i=0; i<filesToPrint.length; i++)
        {
            String fileName =  filesToPrint[i].getName();
            PrintJob pj = new PrintJob(fileName);
            String jobtype = pj.getJobtype();
            Timestamp timestamp = pj.getTimestamp();
            String workstationCode = pj.getOwnerCode();
            // Files whose names do not yield a job type, timestamp and owner code are skipped
            // rather than listed.
            if((jobtype!=null)&&(timestamp!=null)&&(workstationCode!=null))
            {
                // The raw workstation code is the fallback owner; it is replaced by the
                // description only when a workstation of the current plant has that code.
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
            // The folder path is joined to the name by plain concatenation, so the print jobs
            // folder string is expected to end with a separator already; the canonical check below
            // then confines the result to that folder.
            File file = new File(folderPath + fileName);
            // Returns false instead of deleting when the resolved file lies outside the plant's
            // print jobs folder.
            if(!isInsideFolder(folderPath, file))
            {
            	return false;
            }
            return file.delete();
        }
        catch(Exception ex)
        {
			// Any failure, including an IOException from canonicalisation, is only logged and
			// reported as false, so callers never see an exception from this method.
			ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("msgCannotDelete") + " " + folderPath + fileName + "!");
            return false;
        }
    }

	/**
	 * Canonical paths resolve ".." segments and symbolic links, so a file name such as "../x.txt"
	 * resolves outside the folder and is rejected.
	 */
	private static boolean isInsideFolder(String folderPath, File file) throws IOException
	{
		String base = new File(folderPath).getCanonicalPath();
		// The trailing separator keeps a sibling folder sharing the same prefix from passing, e.g.
		// base "/jobs" must not accept "/jobs2/a.txt".
		if(!base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
    public void printJobs(final CallbackObject pl, ArrayList printJobList, String printer) throws ServerArchipelException
    {
        // The listener is ended in the finally block on every path, including the early return on
        // an empty list and a cancellation, so the client progress display always closes.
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
				// A missing PRINTBATCHPATH setting does not abort printing; null is passed on to
				// the print call instead.
				printBatchPath = null;
	        }
	        String plantCode = getSession().getCurrentBusinessUnit().getPlant().getCode();
	        String folder = ABSFolders.getInstance().getPrintJobsFolder(plantCode);
	            
	        if((printJobList==null)||(printJobList.size()==0))
	        {
	        	return;
	        }
	        proxyPL.setMessage(getResourceBundle().getString("msgSending1") + " " + printJobList.size() + " " + getResourceBundle().getString("msgSending2") + ".");
	        Iterator it = printJobList.iterator();
	        while(it.hasNext())
	        {
	            // Each entry is a file name within the plant's print jobs folder, not a PrintJob
	            // object; the job type and owner are parsed back from the name.
	            String fileName = (String) it.next();
	            PrintJob pj = new PrintJob(fileName);
	            // A failed file only produces an error message and the loop continues with the
	            // next file.
	            boolean success = ABSUtil.printAsciiFile2(ExceptionHandlerServer.getErrorLog(),printBatchPath, pj.getOwnerCode(), pj.getJobtype(), fileName, plantCode, printer,getResourceBundle().getString("msgnot_found_1"));
	            if(success)
	            {
	            	proxyPL.setMessage(getResourceBundle().getString("msgFilePrinted1") + " " + folder + fileName + " " + getResourceBundle().getString("msgFilePrinted2") + ".");
	            }
	            else
	            {
	            	proxyPL.setMessage(getResourceBundle().getString("msgFileError") + " " + folder + fileName + "!");
	            }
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
		InvoiceAppendixDefinition iad = (InvoiceAppendixDefinition) obj;
		// The returned ID is that of the report itself, not of the appendix definition created
		// alongside it.
		long id = genericCreate(iad.getUserDefinedReport());
		if(iad.getUserDefinedReport().isUseAsInvoiceAppendix())
		{
			// The ID of -1 and appendix type of -1 make this a new appendix record rather than an
			// update of an existing one.
			iad.setID(-1);
			iad.setInvoiceAppendixType(-1);
			genericCreate(iad);
		}
		return id;
	}
	
	@AbsTransactional(doCommit = true)
	public void updateUserDefinedReport(PersistentObject obj) throws ServerArchipelException
	{
		InvoiceAppendixDefinition iad = (InvoiceAppendixDefinition) obj;
		genericUpdate(iad.getUserDefinedReport());
		if(iad.getUserDefinedReport().isUseAsInvoiceAppendix())
		{
			// An appendix definition without a positive ID has never been stored, so it is created
			// instead of updated.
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
	
	public LabelLayout getDefaultConfiguredLabelLayout(LabelPrinter labelprinter) throws ServerArchipelException
	{
		return pdLabelLayout.getDefaultConfiguredLabelLayout(labelprinter.getPlant().getID(), labelprinter.getLabelPrintEngine().getID());
	}
	
	public ArrayList getAllPredefinedScreens() throws ServerArchipelException
	{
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
		// A null customer is passed on as ID -1.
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
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("code", 1, dialogName, 9);
		// The justFirstRecord condition limits the query, so the size returned is expected to be 0
		// or 1 and acts as an exists check rather than a true count.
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
		try
		{
			MailSender mailSender = new MailSender();
			
			try
			{
				// A mail API version the server does not accept aborts the test with a message
				// naming both the mail API and server versions.
				boolean isNoRevision = ServerMgr.isNoRevision();
				AppServer.getInstance().checkMailApiVersion(isNoRevision);
			}
			catch(Exception ex)
			{
				throw new ServerArchipelException(getResourceBundle().getString("msgEmail3") + " " + AppServer.getInstance().getMailApiVersion() + " " + getResourceBundle().getString("msgEmail4") + " " + AppServer.getInstance().getServerVersion());
			}
	        mailSender.setDebug(AppServer.getIntSettingValue("DEBUG_LEVEL")!=0);
	        
	        //From where comes email address
	        SelectionCriteria sc = new SelectionCriteria();
	        sc.addCondition("PLANT_ID", 1, plantID, 9);
	        sc.addCondition("documentType", 1, 1L, 9);
			ArrayList alEmailSettings = genericGetAll(sc, EmailSetting.class);
	        // Exactly one e-mail setting with document type 1 must exist for the plant; none or
	        // several both end in the error naming the plant code.
	        if((alEmailSettings!=null)&&(alEmailSettings.size()==1))
	        {
	            EmailSetting emailSetting = (EmailSetting) alEmailSettings.get(0);
	        	// The server, port, credentials and STARTTLS flag come from the arguments, only
	        	// the sender address from the stored setting, so unsaved values can be tested.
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
			// Throwable is caught so that errors as well as exceptions go through the central
			// handler.
			ExceptionHandlerServer.handle(ex);
		}
	}
	
	public ArrayList<Integer> getCounterPendingContacts() throws ServerArchipelException
	{
		return pdContact.getCountersPendingContacts();
	}
	
	@AbsTransactional(doCommit = true)
	public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity, boolean isReprint, boolean userSaysToInvoice) throws ServerArchipelException 
	{
		return applicationAccessService.createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice);
	}
	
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
			int chset = AppServer.getIntSettingValue("EXPORTCHARSETSPARK");
			// A value of 0 means the label specific charset is unset, so the general export
			// charset is used; 0 is also returned when reading a setting fails.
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
	
	@AbsTransactional(doCommit = true)
	public void updateUsersForChangePasswordNextLogin(long userGroupID) throws ServerArchipelException 
	{
		pdSysUserProfile.updateUsersForChangePasswordNextLogin(userGroupID);
	}

    public boolean isDialogDefinedForUserGroup(String dialogCode) throws ServerArchipelException 
    {
		return pdMenu.isDialogDefinedForUserGroup(getSession().getSysUserProfile().getUserGroup().getID(), dialogCode);
    }

    public boolean isDialogAccessibleForUserGroup(String dialogCode) throws ServerArchipelException 
    {
		ArrayList menuItemsIDs = pdMenu.getMenuItemsIDsIfDialogDefinedForUserGroup(getSession().getSysUserProfile().getUserGroup().getID(), dialogCode);
	    // A dialog with no menu items for the user's group is not accessible.
	    if(menuItemsIDs==null || menuItemsIDs.size()==0)
	    {
	    	return false;
	    }
		Iterator it = menuItemsIDs.iterator();
		while (it.hasNext()) 
		{
			// A single read-only menu item for the dialog is enough to deny access, even when
			// other items are writable.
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
		// An empty or null list returns before storeAll is called.
		if(changedDwh_SettingsPerTable==null||changedDwh_SettingsPerTable.size()<=0)return;
		pdDwh_SettingsPerTable.storeAll(-1, changedDwh_SettingsPerTable);
	}
	
	@AbsTransactional(doCommit = true)
	public void updateDwh_Settings(Dwh_Settings obj) throws ServerArchipelException
	{
		try
		{
			// Acts as an upsert: when no row exists to update, the settings are created instead.
			genericUpdate(obj);
		}
		catch(NoDataFoundException ex)
		{
			genericCreate(obj);
		}
	}
	
	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public void registerImportProcessForBusinessUnit(long businessUnitID) throws ServerArchipelException
	{
		AppServer.getInstance().registerImportProcessForBusinessUnit(getSession(), businessUnitID);
	}
	
	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public void unregisterImportProcessForBusinessUnit(long businessUnitID) throws ServerArchipelException
	{
		// Unregistering clears the session's locked business unit regardless of the given ID,
		// which is not used.
		getSession().setLockedImportBusinessUnitID(-1);
	}
	
	public ArrayList getDialogsForComboBox(SelectionCriteria sc) throws ServerArchipelException 
	{
		// Requests for security dialogs or flex fields go through the generic query; all others
		// use the combo box specific query.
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
		AbsLogProcessJobPart absLogProcessJobPart = new AbsLogProcessJobPart(id);
		pdAbsLogProcessJobPart.load(absLogProcessJobPart);
		// The parent job is loaded only when the part references one; otherwise the part is
		// returned with no job.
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
		ViewProcessLog viewProcessLog = Main.getBean(ViewProcessLog.class);
		return viewProcessLog.viewProcessLog(pl, abslogprocessjob_id, abslogprocessjobpart_id);
	}
}
