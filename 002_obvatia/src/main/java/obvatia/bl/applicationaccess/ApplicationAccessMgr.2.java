package obvatia.bl.applicationaccess;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.IAppServer;
import obvatia.bl.session.TaskScheduledProcess;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfReaderModel;
import obvatia.bl.uhf.UhfRegion;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAbsLog;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDLabelPrintEngine;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPrinter;
import obvatia.dal.applicationaccess.IPDProcess;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.applicationaccess.IPDWorkstationPrinter;
import obvatia.dal.uhf.IPDUhfReaderModel;
import obvatia.dal.uhf.IPDUhfRegion;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IApplicationServer;
import obvatia.loadbalancer.ILoadBalancerSlave;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.SelectionCriteria;
import obvatia.ws.WinWashConfiguration;
import obvatia.ws.WinWashRequest;
import obvatia.ws.WinWashResponse;
import obvatia.ws.WinWashSoapClient;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ApplicationAccessMgr extends GenericManager implements IApplicationAccessMgr 
{



	private transient IPDLabelPrintEngine pdEngine;
	private transient IPDLabelPrinter pdLabelPrinter;
	private transient IPDWorkstationPrinter pdWorkstationPrinter;
	private transient IPDProcess pdProcess;
	private transient IPDPlantProcess pdPlantProcess;
	private transient IPDApplicationServer pdApplicationServer;
	private transient IPDPrinter pdPrinter;
	private transient IPDUhfReaderModel pdUhfReaderModel;
	private transient IPDUhfRegion pdUhfRegion;
	private transient IPDAbsLog pdAbsLog;
	

	private transient IPDWorkstation pdWorkstation;

	
	@AbsTransactional(doCommit = true)
	public void deleteWorkstationPrinter(long workstation_id, long labelprinter_id) throws ServerArchipelException 
	{
		pdWorkstationPrinter.removeWorkstationPrinter(workstation_id, labelprinter_id);
	}
	

	@AbsTransactional(doCommit = true)
	public void updateWorkstationMenuSettings(long workstationId, boolean startAbssoluteMaximized, boolean autoOpenLastUsedDialogUponStart, boolean confirmClosingAbssolute, boolean autoCloseReportSelection) throws ServerArchipelException 
	{
		pdWorkstation.updateWorkstationMenuSettings(workstationId, startAbssoluteMaximized, autoOpenLastUsedDialogUponStart, confirmClosingAbssolute, autoCloseReportSelection);
	}
	

	@AbsTransactional(doCommit = true)
	public void updateWorkstationPrinters(long workstationID, ArrayList workstationPrinters) throws ServerArchipelException 
	{
		pdWorkstationPrinter.storeAll(workstationID,workstationPrinters);
	}
	
	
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
		// A null list gives null, while an empty list gives an empty list.
		if (pos == null) return null;		
		ArrayList strBuffsAndPos = new ArrayList();
		Iterator it = pos.iterator();
		
		while(it.hasNext())
		{
			PersistentObject po = (PersistentObject) it.next();
			// The print queue label type is worked out for each object, so the records in one call
			// can have different label types.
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
		PrintQueue printQueue = new PrintQueue();
		LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
		pdLabelPrinter.load(labelPrinter);//load. later used in getLineToPrintLabel
		
		printQueue.fillDefaultValues();
		printQueue.setLabelPrinter(labelPrinter);
		// The creation date must be set before genericCreate stores the record.
		printQueue.setCreationDate(new java.sql.Timestamp(System.currentTimeMillis()));//important to be set
		printQueue.setLabelLayout(new LabelLayout(labelLayoutID));
		printQueue.setLabelType(5);
		printQueue.setProcessed(false);
		printQueue.setInvoiceNumber(0);
		printQueue.setQuantity(1);
		printQueue.setStationNumber(getSession().getWorkstationCode());
		printQueue.setBusinessUnit(getSession().getCurrentBusinessUnit());
		printQueue.setStatus(1);		
		
		// The label type is always 5 at this point, so a test record always gets print queue type
		// 1.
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
		// The record has to be stored and given its id before the print line is built or the label
		// is printed on the server.
		printQueue.setID(genericCreate(printQueue));
		
		
		// A value of 1 means the client prints the returned buffer; any other value prints the
		// label on the application server.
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
	}//createPrinterQueueTestRecord	  

	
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
		long id = -1;
		try
		{
			id = genericCreate(obj);
			if (AppServer.getInstance().isNewSchedulingMechanism())
			{
				applicationAccessService.updateAppServerClusterContentStatus(obj);
			}
		}
		finally
		{
			// The refresh runs in finally, so the server's process list is refreshed with 'I' even
			// when the create or the cluster status update throws.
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
			// A status of 1 means the process is running; a running process must not be changed
			// and the update stops here.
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
			// The 'U' refresh also runs when the running check throws, so the server reloads the
			// process even when the update was refused.
			AppServer.getInstance().refreshServerProcess(plantprocess,'U');
		}
	}
	
	@AbsTransactional(doCommit = true)
	public void deletePlantProcess(long plantProcessID) throws ServerArchipelException
	{
		PlantProcess plantProcess = new PlantProcess(plantProcessID);
		
		try
		{
			int running = pdPlantProcess.getPlantProcessStatus(plantProcessID);
			if (running == 1)
			{
				throw new ServerArchipelException(getResourceBundle().getString("msgYou_are_not_allowed_to_delete_progress_process"),"");
			}
			// The process is loaded before genericDelete, because after the delete there is no row
			// left to read for the cluster status update and the 'D' refresh.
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
			// plantProcess holds only its id when the running check fails before the load, so the
			// 'D' refresh then gets an object with just the id.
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
		
		// The region is created only when it is asked for and none with that name exists. A new
		// region gets a max power of 0 and takes only the fixed frequency setting from the
		// argument.
		if (createIfNotExists == true && region == null)
		{
			region = new UhfRegion(-1) ;
			region.setName(regionArgument.getName());
			region.setMaxPower(0);
			region.setDisableFixedFreqMode(regionArgument.isDisableFixedFreqMode());
			long id = genericCreate(region);
			// The region is loaded again by its new id so that the caller gets the stored values.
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
			// Unlike getUniqueUhfRegionByName, a region created here takes its max power from the
			// configuration and keeps fixed frequency mode enabled.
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
		UhfReaderModel model = pdUhfReaderModel.getUniqueUhfReaderModel(brandNumber, modelNumber, createIfNotExists);
		// This method has no commit setting of its own, so a model created by the lookup is
		// committed explicitly here.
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
		// The calls go through self(this) so that the transactional settings of those methods
		// apply: the update commits on its own before the process is loaded and started, while
		// this method only supports a transaction.
		if(updateScheduledTime)
			self(this).updatePlantProcessBeforeRunning((PlantProcess)obj);
		
		self(this).loadPlantProcessBeforeRunning((PlantProcess)obj);
				
		startNowProcessFromClient((PlantProcess)obj, reference, comment, sysUserID, updateScheduledTime);
	}
	
	@AbsTransactional(doCommit = true)
	public void updatePlantProcessBeforeRunning(PlantProcess obj) throws ServerArchipelException
	{
		genericUpdate(obj);
	}
	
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
		// Any value of -1 or below leaves the process's system user unchanged.
		if (sysUserID > -1)//optional to update
		{
			pp.setSystemUserID(sysUserID);
		}
		
		boolean newScheduling = AppServer.getInstance().isNewSchedulingMechanism();
		
		// With the old mechanism a process may only be started on the server it is assigned to;
		// the host name is compared ignoring case, the port exactly.
		if (!newScheduling && (!pp.getApplicationServer().getServerName().equalsIgnoreCase(AppServer.getInstance().getHostName()) || 
				pp.getApplicationServer().getServerPort() != AppServer.getInstance().getPortNumber()))
		{
			throw new ServerArchipelException(getResourceBundle().getString("msgYou_are_not_allowed_to_start_process"),"");
		}
				
		// With the new mechanism the process must belong to this server's cluster.
		if (newScheduling && pp.getAppServerCluster().getID() != AppServer.getInstance().getAppServerClusterID())
		{
			throw new ServerArchipelException(getResourceBundle().getString("msgYou_are_not_allowed_to_start_process"),"");
		}		
	
		if (newScheduling)//running on to either a local or remote master ...
		{			
			ILoadBalancerSlave loadBalancer = AppServer.getInstance().getLoadBalancer();
			if (loadBalancer == null) throw new ServerArchipelException(getResourceBundle().getString("msgError_occured_while_trying_to_start_process")+ " / loadBalancer instance is null","");
			// With the new mechanism the stored scheduled time has to reach the server's process
			// list before the master starts the process.
			if (updateScheduledTime) AppServer.getInstance().refreshServerProcess(pp,'U');
			
			try
			{
				// Only the master of a cluster starts processes itself; any other server passes
				// the start to its cluster's master through a remote instance.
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
			// The old mechanism runs the process once on a new thread of this server. Rescheduling
			// is turned off so a manual start does not change the regular schedule.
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
		Main.getBean(ProcessEmailPOD.class).runOnUserRequest(callbackObj, packingNoteIds, dialogCode);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public boolean callErpProcedure(String erpTableName, long transferID) throws ServerArchipelException 
	{
		// Table names containing ERP_I are handled by a procedure call. Names containing both
		// ERP_O and _LOG are reprocessed and always return true. Any other name does nothing and
		// returns false.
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
		if(ediTableName.indexOf("EDI_I")>-1)
		{
			return pdAbsLog.callEdiProcedure(ediTableName, transferID);
		}
		else if(ediTableName.indexOf("EDI_O")>-1 && ediTableName.indexOf("_LOG")>-1)
		{
			// EDI output log tables are reprocessed by the same call used for the ERP_O tables.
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
		int query =0;
		// The result is a bit set: 0 means none of either kind, 1 failed processes only, 2
		// processes scheduled in the past only, and 3 both.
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
		// A null or empty list creates nothing and returns -1.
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
		// The WSDL location is chosen by the plant of the session's current business unit.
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
		try
		{	
			String PRINTTESTFILENAME = "PRINTERTEST";
			String fileName = ABSUtil.getReportFileNameTemp(PRINTTESTFILENAME, getSession().getWorkstation().getCode());
			String line = getResourceBundle().getString("msgFileAscii")+ "\r\n";
			
			// The print jobs folder is per plant, taken from the plant of the current business
			// unit; the folder is created first so that createNewFile does not fail on a missing
			// directory.
			String folder = ABSFolders.getInstance().getPrintJobsFolder(this.getSession().getCurrentBusinessUnit().getPlant().getCode());
			HelperTools.makeFolder(folder);
			File file = new File (folder,fileName);
			// createNewFile returns false when a file with this name already exists, so a leftover
			// test file for the same workstation makes the call report failure instead of
			// overwriting it.
			if (file.createNewFile() == false)
			{
				return false;
			}
			
			// The writer is closed in the finally block because the file must be released before
			// renameTo, which can fail on an open file.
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
			// A missing or unreadable PRINTBATCHPATH setting is only logged; printing still goes
			// ahead with a null batch path.
			try
			{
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



} // ApplicationAccessMgr
