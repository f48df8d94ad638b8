package obvatia.bl.billing;

import obvatia.bl.AmountPerDay;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.AutoSoilQuantity;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDLegalEntity;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDSoilBagTag;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDAutoSoilQuantity;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.plant.IPDEmployee;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr
{	
	private transient IPDInvoiceLineType pdInvoiceLineType = null;
	private transient IPDEmployee pdEmployee = null;
	private transient IPDInvoiceHeader pdInvoiceHeader = null;
	private transient IPDInvoiceLine pdInvoiceLine = null;
	private transient IPDStop pdStop = null;
	private transient IPDPackingNote pdPackingNote = null;
	private transient IPDEmailSetting pdEmailSetting = null;
	private transient IPDRouteTransaction pdRouteTransaction = null;
	private transient IPDAutoSoilQuantity pdAutoSoilQuantity = null;
	private transient IPDSoilBagTag pdSoilBagTag = null;
	private transient IPDLegalEntity pdLegalEntity = null;
	
	
	public void exportCommissionBySalesPersonReport(CallbackObject pl,long plantID, long minDate, long maxDate, long minRoute, long maxRoute, boolean showDrivers, boolean showSalesPersons, boolean showAccountManagers, int showLevel, boolean showTotalsPerEmployee, boolean preview, boolean printSelections, String langCode, boolean showInvoiceDetails, boolean emailReport, boolean exportReport ) throws ServerArchipelException 
	{
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try
		{
			long absLogProcessJobPartID = -1;
			long absLogProcessJobID = -1;
			int settingLogDestination = -1;
			ScheduledProcessLogFile logProcessing = null;
			String folderName = null;
            
            proxyPL.startProcess();
            
			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
			folderName = AppServer.getStringSettingValue("COMMISSIONEXPORTDIR");
			
			LogProcessJob logProcessJob = (LogProcessJob) Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("ReportCommissionBySalesPerson");
	        AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
	        if (absLogProcessJob != null) 
	        {
	        	absLogProcessJobID = absLogProcessJob.getID();
	        }
			try
			{
				logProcessing = new ScheduledProcessLogFile("Email_Export_CommissionReport","",null, 0, absLogProcessJobID, settingLogDestination, folderName);
			}
			catch (ServerArchipelException e)
			{
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
			
			ArrayList<Employee> employeeList = pdEmployee.getAllEmployeeForCommissionReport(plantID, langCode, ABSUtil.fromLongToDate(minDate), ABSUtil.fromLongToDate(maxDate));
			if (employeeList.size()>0)
			{
				proxyPL.setNoOfUnitsBar(employeeList.size());
				Iterator it = employeeList.iterator();
				String pathExportPDF = AppServer.getStringSettingValue("COMMISSIONEXPORTDIR")+File.separatorChar+"COMMISSION";
				File dir = new File(pathExportPDF);
				boolean folderCreated = false;
				if (dir.isDirectory() == false) 
				{	
					folderCreated = dir.mkdirs();
					if (!folderCreated) 
						throw new Exception("Failed to create file!");
				}
				
				MailSender mailSender = billingService.getMailSender(plantID);
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("PLANT_ID", 1, Long.valueOf(plantID), 9);
				sc.addCondition("documentType", 1, Long.valueOf(15L), 9);
				ArrayList alEmailSettings = pdEmailSetting.getCollection(sc);
				if (alEmailSettings==null || alEmailSettings.size() != 1)
				{
					billingService.showMessage(proxyPL, logProcessing, "There is no email setting defined for commission document type!\r\n");
					throw new Exception();
				}
				EmailSetting emailSetting = (EmailSetting)alEmailSettings.get(0);
				while (it.hasNext())
				{			
					Employee empl = (Employee)it.next();
					ReportEngineNew ren =  new ReportEngineNew("CommissionBySalesPerson.rpt");
					
					ren.setParameter("{?PARAM_EXPORT}", String.valueOf(true));
					ren.setParameter("{?PARAM_EMPLOYEENUMBER}", String.valueOf(empl.getEmployeeNumber()));
					ren.setParameter("{?PARAM_PLANT}", String.valueOf(plantID));
					ren.setParameter("{?PARAM_STARTDATE}", String.valueOf(minDate));
					ren.setParameter("{?PARAM_ENDDATE}", String.valueOf(maxDate));
					ren.setParameter("{?PARAM_FROM_ROUTE}", String.valueOf(minRoute));
					ren.setParameter("{?PARAM_TO_ROUTE}", String.valueOf(maxRoute));
					ren.setParameter("{?PARAM_SHOW_DRIVERS}", String.valueOf(showDrivers));
					ren.setParameter("{?PARAM_SHOW_SALESPERSONS}", String.valueOf(showSalesPersons));
					ren.setParameter("{?PARAM_SHOW_ACCOUNTMANAGERS}", String.valueOf(showAccountManagers));
					ren.setParameter("{?PARAM_TOTALS_PER_TURNOVERGROUP}", String.valueOf(showLevel==2));
					ren.setParameter("{?PARAM_TOTALS_PER_EMPLOYEE}", String.valueOf(showTotalsPerEmployee));
					ren.setParameter("{?PARAM_PRINT_SELECTIONS}", String.valueOf(printSelections));
					ren.setParameter("{?PARAM_LANGUAGE_CODE}", String.valueOf(langCode));
					ren.setParameter("{?PARAM_SHOW_INVOICE_DETAILS}", String.valueOf(showInvoiceDetails));
		       
					PrintingEngineManager.getInstance().setReportServerName(ServerMgr.getInstance().getReportServerHost());
					PrintingEngineManager.getInstance().setReportServerRMIport(ServerMgr.getInstance().getReportServerRMIPort());
					PrintingEngineManager.getInstance().connectReportServer();
		    
					if(emailReport)
					{
						billingService.showMessage(proxyPL, logProcessing, getResourceBundle("SendInvoice_Res").getString("msgEmailEmployee") + empl.getEmployeeNumber()+"\r\n");
						String pathExportPDFEmail = AppServer.getStringSettingValue("PDFEXPORTPATH")+File.separatorChar+"COMMISSION";
						Calendar cal = Calendar.getInstance();
						String nameDate = ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.YEAR))) +
						ABSUtil.fill2chars(String.valueOf(1+cal.get(Calendar.MONTH)))+
						ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))+
						ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))+
						ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)))+
						ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.SECOND)));

						String path = pathExportPDFEmail+File.separatorChar +String.valueOf(empl.getEmployeeNumber());
						ren.setFileNameForExport(String.valueOf(empl.getEmployeeNumber()+" - " +nameDate));
						ren.setPdfExportPath(path);
						ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo((long) 1, 4, 1));
						PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, getSession().getWorkstationCode(), getSession().getLocale(), "PDF", null, 2);
						
						String fileName = path +File.separatorChar+String.valueOf(empl.getEmployeeNumber())+" - " +nameDate +".pdf";
						File fileToSend = new File(fileName);
						if (fileToSend.exists())
						{
							String employeeMailAddress = pdEmployee.getEmployeeEmailAddressForEmpNumberAndPlant(empl.getEmployeeNumber(), plantID); 
							if (employeeMailAddress == null)
							{
								billingService.showMessage(proxyPL, logProcessing, getResourceBundle("SendInvoice_Res").getString("msgNotSentToEmployee") + String.valueOf(empl.getEmployeeNumber())+" because there is no email address specified."+"\r\n");
								proxyPL.incrementBar();
							}
							else
							{
								String[] to = {employeeMailAddress};
								String[] cc = {emailSetting.getToCC()};
								String[] bcc = {emailSetting.getToBCC()};
								if (emailSetting.getDelay()!=0) Thread.sleep(emailSetting.getDelay());
								mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(), emailSetting.getSubject(),emailSetting.getBody(),fileName);
								billingService.showMessage(proxyPL, logProcessing, getResourceBundle("SendInvoice_Res").getString("msgSuccessfulSentToEmployee") + empl.getEmployeeNumber()+"\r\n");
							}
						}
					}
					
					if (exportReport)
					{
						billingService.showMessage(proxyPL, logProcessing,getResourceBundle("SendInvoice_Res").getString("msgExportEmployee") + empl.getEmployeeNumber()+"\r\n");
						String pathExportPDFEmail = AppServer.getStringSettingValue("COMMISSIONEXPORTDIR")+File.separatorChar+"COMMISSION";
						String path = pathExportPDFEmail+File.separatorChar +String.valueOf(empl.getEmployeeNumber());
						
						Calendar cal = Calendar.getInstance();
						String nameDate = ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.YEAR))) +
								ABSUtil.fill2chars(String.valueOf(1+cal.get(Calendar.MONTH)))+
								ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))+
								ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))+
								ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)))+
								ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.SECOND)));

						ren.setFileNameForExport(String.valueOf(empl.getEmployeeNumber())+ "-" +empl.getName() +"-"+nameDate);
						ren.setPdfExportPath(path);
						ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo((long) 1, 4, 1));
						PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, getSession().getWorkstationCode(), getSession().getLocale(), "PDF", null, 2);
						
						billingService.showMessage(proxyPL, logProcessing, getResourceBundle("SendInvoice_Res").getString("msgSuccessfulExportedToEmployee") + empl.getEmployeeNumber()+"\r\n");	
						billingService.showMessage(proxyPL, logProcessing, getResourceBundle("SendInvoice_Res").getString("msgFolder")+ path+"\r\n");	
					}					
					proxyPL.incrementBar();
				}
			}
			else
			{
				proxyPL.setNoOfUnitsBar(1);
				billingService.showMessage(proxyPL, logProcessing, "No Employee to send email / export.\r\n");	
				proxyPL.incrementBar();
			}
			
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				proxyPL.endProcess(getSession());
	        } catch (Exception e) {
	        	ExceptionHandlerServer.handle(e);
	        }
	    }	 
	} 

	public ArrayList getOrderTransactionsForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException
	{
		return pdRouteTransaction.getOrderTransactionsForCheckInScreen(conditions);
	}
	
	public int countRouteTransPerCategory(long routeControl_id, long routeTransCategory_id, boolean approveManually) throws ServerArchipelException
	{
		return pdRouteTransaction.countRouteTransPerCategory(routeControl_id, routeTransCategory_id, approveManually);		
	}
	
	@AbsTransactional(doCommit = true)
	public void storeAllRouteTransactions(ArrayList<RouteTransaction> routeTransactionList) throws ServerArchipelException 
	{		
		for (RouteTransaction rt : routeTransactionList) {
			pdRouteTransaction.updateRouteTransaction(rt);
		}
	}
	
	public boolean existsAutoSoilThatExceedsDelQty(long plpcID, int quantity, int dayNr, long standardDeliveryLineID) throws ServerArchipelException
	{
		return pdAutoSoilQuantity.existsAutoSoilThatExceedsDelQty(plpcID, quantity, dayNr, standardDeliveryLineID);
		
	}
	
	
	public PersistentObject getSoilBagTag(String soilBagTagNumber) throws ServerArchipelException
	{
		SoilBagTag sbt = null;
		try 
		{
			sbt = pdSoilBagTag.getSoilBagTag(soilBagTagNumber);			
			return sbt;

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}
	
	public ArrayList getSoilBagTagNumbersForSoilTicket(long soilTicketID) throws ServerArchipelException
	{
		return pdSoilBagTag.getSoilBagTagNumbersForSoilTicket(soilTicketID);
	}
	
	@AbsTransactional(doCommit = true)
	public void updateStatus(String scannedSoilBagTag) throws ServerArchipelException{
		pdSoilBagTag.updateStatus(scannedSoilBagTag);
	}
	
	@AbsTransactional(doCommit = true)
	public void updateASQ(long plpcID, int dayNr, int amount) throws ServerArchipelException{
		pdAutoSoilQuantity.updateASQ(plpcID, dayNr, amount);
	}
	
	@AbsTransactional(doCommit = true)
	public void removeASQ(long plpcID, int dayNr) throws ServerArchipelException{
		pdAutoSoilQuantity.removeASQ(plpcID, dayNr);
	}
	
	public void insertOrUpdateOrRemoveASQ(ArrayList oldDelAmounts, ArrayList newDelAmounts, long plpcID) throws ServerArchipelException
	{
		try{
			if (newDelAmounts != null)
			{
				/**
				 * Iterator iterating the new delivery amounts
				 */
				Iterator itNewDelAmounts = newDelAmounts.iterator();
				while (itNewDelAmounts.hasNext())
				{
					AmountPerDay apdNew = (AmountPerDay)itNewDelAmounts.next();
					/**
					 * Iterator iterating the old delivery amounts
					 */
					if (oldDelAmounts != null)
					{
						Iterator itOldDelAmounts = oldDelAmounts.iterator();
						while (itOldDelAmounts.hasNext())
						{
							AmountPerDay apdOld = (AmountPerDay)itOldDelAmounts.next();
							if ((apdNew.getDayNumber() == apdOld.getDayNumber()) && (apdNew.getAmount() != apdOld.getAmount()))
								self(this).updateASQ(plpcID, apdNew.getDayNumber(), apdNew.getAmount());
						}
					}
					/**
					 *	the new delivery amount is not among the old ones and
					 *  no ASQ exists yet for this day, so we need to insert a new ASQ 
					 */
					if (((oldDelAmounts == null) && (pdAutoSoilQuantity.getQtyForPlpcAndDay(plpcID, apdNew.getDayNumber()) == -1)) || 
					    (oldDelAmounts != null && oldDelAmounts.contains(apdNew) == false && pdAutoSoilQuantity.getQtyForPlpcAndDay(plpcID, apdNew.getDayNumber()) == -1))
					{
						AutoSoilQuantity asq = new AutoSoilQuantity();
						asq.setDay(new Day(apdNew.getDayNumber()));
						asq.setProductListPerCustomer(new ProductListPerCustomer(plpcID));
						asq.setQuantity(apdNew.getAmount());
						pdAutoSoilQuantity.create(asq);
						Transaction.commit();
					}
					/**
					 * the new delivery amount is not among the old ones but
					 * an ASQ already exists for this day, so it is updated
					 */
					if (((oldDelAmounts == null) && (pdAutoSoilQuantity.getQtyForPlpcAndDay(plpcID, apdNew.getDayNumber())!= -1)) ||
					    (oldDelAmounts != null && oldDelAmounts.contains(apdNew) == false && pdAutoSoilQuantity.getQtyForPlpcAndDay(plpcID, apdNew.getDayNumber())!= -1))
						updateASQ(plpcID, apdNew.getDayNumber(), apdNew.getAmount());
				}
			}
			if (oldDelAmounts != null)
			{
				Iterator itOldDelAmounts = oldDelAmounts.iterator();
				while (itOldDelAmounts.hasNext())
				{
					AmountPerDay apdOld = (AmountPerDay)itOldDelAmounts.next();
					if ((newDelAmounts != null) &&(newDelAmounts.contains(apdOld) == false))
					{
						self(this).removeASQ(plpcID, apdOld.getDayNumber());
					}
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
	}
	
	public boolean existsAutoSoil(ArrayList oldDelAmounts, ArrayList newDelAmounts, long plpcID, long sdlID) throws ServerArchipelException{
		
		boolean existAutoSoil = false;
		try{
				/**
				 * Iterator iterating the new delivery amounts
				 */
			Iterator itNewDelAmounts = newDelAmounts.iterator();
			while (itNewDelAmounts.hasNext())
			{
					AmountPerDay apdNew = (AmountPerDay)itNewDelAmounts.next();
					/**
					 * Iterator iterating the old delivery amounts
					 */
					Iterator itOldDelAmounts = oldDelAmounts.iterator();
					while (itOldDelAmounts.hasNext())
					{
						AmountPerDay apdOld = (AmountPerDay)itOldDelAmounts.next();
						if ((apdNew.getDayNumber() == apdOld.getDayNumber()) && (apdNew.getAmount() != apdOld.getAmount()) )
						{
							// only a decreased delivery quantity can be exceeded by auto soil
							if ((apdNew.getAmount() > 0) && (apdOld.getAmount() > 0) && (apdNew.getAmount() < apdOld.getAmount()))
							{
								
								existAutoSoil = existsAutoSoilThatExceedsDelQty(plpcID,apdNew.getAmount(), apdNew.getDayNumber(), sdlID);
								if (existAutoSoil) return true;
							}
						}
					}
				}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		return existAutoSoil;
	}
	
	public boolean existsInvoiceFinalized(ArrayList invoiceHeaderIDs) throws ServerArchipelException{
		return pdInvoiceHeader.existsInvoiceFinalized(invoiceHeaderIDs);
	}
	
	public String getEmailAddressForInvoiceHeader(long invoiceHeaderID) throws ServerArchipelException{
		return pdInvoiceHeader.getEmailAddressForInvoiceHeader(invoiceHeaderID);
	}
	
	public TaxGroup getDefaultMiscTaxGroup(long invLineTypeID) throws ServerArchipelException {
		return pdInvoiceLineType.getDefaultMiscTaxGroup(invLineTypeID);
	}
	
	public TurnoverGroup getDefaultMiscTurnoverGroup() throws ServerArchipelException {
		// 15 is the miscellaneous invoice line type
		return pdInvoiceLineType.getTurnoverGroupOfInvoiceLineType(15);
	}

	public int hasOrdersPending(long routeControl_id, long routeTransCategory_id) throws ServerArchipelException{
		return pdRouteTransaction.hasOrdersPending(routeControl_id, routeTransCategory_id);
		
	}
	
	public boolean existsInvoiceLineForContractPOCustomer(long contractPurchaseOrderID, long customerID) throws ServerArchipelException{		
		return pdInvoiceLine.existsInvoiceLineForContractPOCustomer(contractPurchaseOrderID, customerID);		
	}
	
	/**
	 * Returns an ArrayList of {@link Stop} matching the given selection criteria.
	 *
	 * @param sc the selection criteria
	 * @param minimalInfo true to load only minimal information
	 * @param deliveredForRcID id used for the delivered-for filter
	 * @param isToBeDeliveredStop true for to-be-delivered stops
	 * @param isSettlementActive true if settlement is active
	 * @return ArrayList of {@link Stop}
	 * @throws ServerArchipelException
	 */
	public ArrayList getAllStops(SelectionCriteria sc, boolean minimalInfo,long deliveredForRcID, boolean isToBeDeliveredStop, boolean isSettlementActive) throws ServerArchipelException 
	{
		return pdStop.getCollection(sc, minimalInfo, deliveredForRcID, isToBeDeliveredStop, isSettlementActive);
	}
	
	public ArrayList<Boolean> existNotesForCancelStop(long stopId) throws ServerArchipelException {
		return pdPackingNote.existNotesForCancelStop(stopId);
	}
	
	public ArrayList<LegalEntity> getAllLegalEntities(SelectionCriteria sc ) throws ServerArchipelException
	{
		return pdLegalEntity.getCollectionForGrid(sc);
	}
	
	public boolean existsLegalEntity() throws ServerArchipelException{
		return pdLegalEntity.existsLegalEntity();
	}

}
