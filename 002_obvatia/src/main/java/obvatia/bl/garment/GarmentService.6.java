package obvatia.bl.garment;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.Status;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderStockTransaction;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class GarmentService extends GenericService
{
	private IPDLocker pdLocker;
	private IPDWearer pdWearer;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDWearerInventory pdWearerInventory;
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDCustomer pdCustomer;
	private IPDStatus pdStatus;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDEmailSetting pdEmailSetting;
	private IPDWEBUser pdWEBUser;
	private IPDPlant pdPlant;
	private IPDLanguage pdLanguage;
	private IPDStockQuantity pdStockQuantity;
	private IPDStockTransaction pdStockTransaction;
	private IPDWorkOrderStockTransaction pdWorkOrderStockTransaction;
	

	/**
	 * Setting DEFAULTWEARERNR chooses the proposal: 1 the first free number, 2 the highest number,
	 * otherwise the first free number only when inserting. Any failure is logged and 0 is
	 * returned.
	 */
	public long getDefaultNewWearerNumber(long customerID, boolean forInsert) throws ServerArchipelException
	{
		long wearerNumber = 0;
		try{			
			int defaultWearerNr = AppServer.getIntSettingValue("DEFAULTWEARERNR"); 
			if (defaultWearerNr == 1)
				wearerNumber = pdWearer.getFirstFreeWearerNumber(customerID);
			else if (defaultWearerNr == 2)
				wearerNumber = pdWearer.getMaxWearerNumber(customerID);
			else if (forInsert)
				wearerNumber = pdWearer.getFirstFreeWearerNumber(customerID);	
		}catch (Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex,"Determine new wearer number !");
		}
		return wearerNumber;
	}

	/**
	 * Connects a locker, and optionally an external locker, to the employment held by the locker;
	 * status 2 marks an assigned locker and status 1 a free one. A null locker is ignored.
	 */
	public void updateLockerStatus(Locker locker, Customer customer, DistributionPoint dip, Locker externalLocker) throws ServerArchipelException
	{
		if (locker == null) return;
		// The connected employment is read before loadInfo, which could replace it with the stored
		// value, so the caller's assignment is kept.
		WearerEmployment wearerEmp = locker.getConnectedWearerEmp();		
		if (locker.getID() > 0)
		{
			pdCustomer.loadInfo(customer);
			String savBank = locker.getBank();
			String savLocker = locker.getLocker();
			DeliveryPoint dp = locker.getDeliveryPoint();
			pdLocker.loadInfo(locker);
			// Bank and locker number are saved before loadInfo because loading overwrites them
			// with the stored values; comparing the two tells whether the user re-keyed the locker
			// to a different bank or number.
			boolean bankIsEqual = ((savBank == null && locker.getBank() == null) || (savBank != null && locker.getBank() != null && locker.getBank().equals(savBank)));  		
			if (!customer.isLockerManagement()){
				if (bankIsEqual && locker.getLocker().equals(savLocker)){
					locker.setLockerStatus((short) 2);						
					locker.setConnectedWearerEmp(wearerEmp);
					pdLocker.store(locker);
				}
				else{
                    // Release the old locker only when it serves at most this one employment; a
                    // locker shared by other employments stays assigned to them.
                    if (pdLocker.getNoOfConnectedEmployments(locker.getID()) <=1) {
						locker.setLockerStatus((short) 1);
						locker.setConnectedWearerEmp(null);							
						pdLocker.store(locker);
                    }
					// When the bank or number changed, a new locker record is created with the
					// entered values and the passed locker takes over its ID, so the caller ends
					// up holding the new record.
					Locker newlocker = new Locker();
					newlocker.setDeliveryPoint(dp);
					// Delivery point fallback order: the locker's own point, then the point
					// already used by this bank for the customer, then the delivery point of the
					// distribution point.
					if (newlocker.getDeliveryPoint() == null){
						long id = pdLocker.getBankDeliveryPoint(savBank, customer.getID());
						if (id > 0)
							newlocker.setDeliveryPoint(new DeliveryPoint(id));
						else{
							pdDistributionPoint.loadInfo(dip);
							newlocker.setDeliveryPoint(dip.getDeliveryPoint());
						}
					}
					newlocker.setBank(savBank);
					newlocker.setLocker(savLocker);
					newlocker.setLockerStatus((short) 2);
					newlocker.setCustomer(customer);
					newlocker.setConnectedWearerEmp(wearerEmp);
					try{
						long newL = pdLocker.create(newlocker);
						locker.setID(newL);
					}
					catch (UniqueConstrainedException uce){
						throw new LockerAlreadyExistsException(uce);
					}
				}
			}
			else{// locker management set to YES, so we simply assign the locker as is without checking the bank/number
				locker.setLockerStatus((short) 2);						
				locker.setConnectedWearerEmp(wearerEmp);
				try{
					pdLocker.store(locker);
				}
				catch (UniqueConstrainedException uce){
					throw new LockerAlreadyExistsException(uce);
				}
			}					
		}
		else{
			if (locker.getDeliveryPoint() == null){
				long id = pdLocker.getBankDeliveryPoint(locker.getBank(), customer.getID());
				if (id > 0)
					locker.setDeliveryPoint(new DeliveryPoint(id));
				else{
					pdDistributionPoint.loadInfo(dip);
					locker.setDeliveryPoint(dip.getDeliveryPoint());
				}
			}
			locker.setLockerStatus((short) 2);
			locker.setConnectedWearerEmp(wearerEmp);
			locker.setCustomer(customer);
			try{
				long idl = pdLocker.create(locker);
				locker.setID(idl);
			}
			catch (UniqueConstrainedException uce){
				throw new LockerAlreadyExistsException(uce);
			}
		}
		if (externalLocker != null)
		{	
			pdLocker.load(externalLocker);
			externalLocker.setLockerStatus((short) 2);
			externalLocker.setConnectedWearerEmp(wearerEmp);
			try{
				pdLocker.store(externalLocker);
			}
			catch (UniqueConstrainedException uce){
				throw new LockerAlreadyExistsException(uce);
			}
		}		
	}
	
	public void deleteWearerEmployment(long id) throws ServerArchipelException
	{
		WearerEmployment wEmp = new WearerEmployment(id);
		pdWearerEmployment.loadInfo(wEmp);
		pdWearer.loadInfo(wEmp.getWearer());
		pdWearerEmployment.setWearer(wEmp.getWearer());
		pdWearerEmployment.remove(id);
		// This runs after the removal, so a count of 0 means no other employment still uses the
		// locker and it can be freed.
		if (wEmp.getLocker() != null && pdLocker.getNoOfConnectedEmployments(wEmp.getLocker().getID()) == 0){
			pdLocker.loadInfo(wEmp.getLocker());
			wEmp.getLocker().setLockerStatus((short) 1);
			wEmp.getLocker().setConnectedWearerEmp(null);					
			pdLocker.store(wEmp.getLocker());
		}
        // Employments following the removed sequence number are renumbered to close the gap.
        pdWearerEmployment.renumberEmployments(wEmp.getWearer().getID(), wEmp.getSequenceNumber());
	}
	
	
	public void deleteWearerEmploymentAndWearer(long id, boolean noActions) throws ServerArchipelException
	{
		
		WearerEmployment we = new WearerEmployment(id);
		pdWearerEmployment.loadInfo(we);
		pdWearer.loadInfo(we.getWearer());
		pdWearerEmployment.setWearer(we.getWearer());
		// Here the employment is not yet removed, so it still counts itself; at most 1 means only
		// this employment holds the locker.
		if (we.getLocker() != null && pdLocker.getNoOfConnectedEmployments(we.getLocker().getID()) <= 1){
				Locker locker = we.getLocker();
				pdLocker.loadInfo(locker);
				locker.setLockerStatus((short) 1);
				locker.setConnectedWearerEmp(null);					
				// With noActions the storeInfo and remove variants are used instead of the plain
				// store and remove calls.
				if (noActions){								
					pdLocker.storeInfo(locker);								
				}
				else									
					pdLocker.store(locker);				
		}
		if (we.getExternalLocker() != null && pdLocker.getNoOfConnectedEmployments(we.getExternalLocker().getID()) <= 1){
			Locker externallocker = we.getExternalLocker();
			pdLocker.loadInfo(externallocker);
			externallocker.setLockerStatus((short) 1);
			externallocker.setConnectedWearerEmp(null);					
			if (noActions){								
				pdLocker.storeInfo(externallocker);								
			}
			else									
				pdLocker.store(externallocker);
		}								
		// The count is taken before removal; for example, 3 employments means 2 remain, and those
		// after the removed one move down by one, so sequence numbers 1,2,3 with 2 removed become
		// 1,2.
		int noEmpl = pdWearerEmployment.getNumberOfEmployments(we.getWearer().getID());
		if (noActions){
			pdWearerEmployment.removeLink(id);
			pdWearerEmployment.remove(id, true, false);
		}
		else{
			pdWearerEmployment.remove(id);
		}
        // renumber sequence
        if( noEmpl > 1) {
            ArrayList empls = pdWearerEmployment.getInfoCollection(we.getWearer().getID());
            WearerEmployment wes =null;
            for(Iterator it=empls.iterator(); it.hasNext(); ) {
               wes = (WearerEmployment) it.next();
               if( wes.getSequenceNumber() > we.getSequenceNumber() ) {
                  wes.setSequenceNumber((short)(wes.getSequenceNumber()-1));
                  wes.setWearer(we.getWearer());
                  if (noActions)
                     pdWearerEmployment.storeInfo(wes);
                  else
                     pdWearerEmployment.store(wes);               
               }
            }
        }         
		// If this was the wearer's only employment, the wearer is deleted as well.
		if (noEmpl <= 1){			
			if (noActions)
				pdWearer.remove(we.getWearer().getID(),true, false);			
			else
				pdWearer.remove(we.getWearer().getID());
		}
	}
	
	
	public WearerInventory getWearerInvMinInfoToIssue(long wearerEmploymentID, long productID, long sizeDefinitionID) throws ServerArchipelException
	{
		long wearerInventoryID = HelperService.getIDByCode("WEARERINVENTORY", "WEARERINVENTORY_ID", "PRODUCT_ID", Long.valueOf(productID), "SIZEDEFINITION_ID", Long.valueOf(sizeDefinitionID), "WEAREREMPLOYMENT_ID", Long.valueOf(wearerEmploymentID));
		WearerInventory wearerInventory = new WearerInventory(wearerInventoryID);
		pdWearerInventory.loadInfo(wearerInventory); // lädt auch den Wearer Employement
		// The garment dispenser is optional; a failed lookup leaves gdID at -1 and no dispenser is
		// set.
		long gdID = -1;
		try{
			gdID = HelperService.getIDByCode("WEAREREMPLOYMENT", "WEAREREMPLOYMENT_ID", "GARMENTDISPENSER_ID", Long.valueOf(wearerInventory.getWearerEmployment().getID()));
		}
		catch(Exception exc){
			gdID =-1;
		}
		if (gdID > 0)
			wearerInventory.getWearerEmployment().setGarmentDispenser(new GarmentDispenser(gdID));
		return wearerInventory;		
	}
	
	public void registerStockMovements (long woID, boolean isRecordPassiveStock, TransactionType inCircTruckStock, TransactionType soldTruckStock, Date mountingDate) throws ServerArchipelException
	{
		
		ArrayList allWOLs = pdWorkOrderLine.getWOLsForRegisterStockMovements(woID);
		StockTransaction st;
		Iterator it = allWOLs.iterator();
		WorkOrderStockTransaction wost;
		while(it.hasNext())
		{
			
			WorkOrderLine wol = (WorkOrderLine) it.next();
			
			// Product Stock
			if (isRecordPassiveStock && wol.getSizeDefinition() != null)
			  pdStockQuantity.decreaseQtyUniqueOrNotUnique(wol.getFinishingMethod().getID(), wol.getSizeDefinition().getID(), wol.getQtyMounted(), wol.isCodeUniquely());

			// Truck Stock
			// every WO line leads to an own stock transaction
		
			st = new StockTransaction();
			st.setStockReservationPerGrade(new StockReservationPerGrade(wol.getFinishingMethod().getID()));
			st.setTransactionDate(mountingDate);
			st.setReasoncode(wol.getReasonCode());
			// Sales items are booked with the sold transaction type, all other lines with the
			// in-circulation type.
			if (!wol.isSalesItem())				
				st.setTransactionType(inCircTruckStock);			
			else			
				st.setTransactionType(soldTruckStock);
						
			st.setUniqueStock(wol.isCodeUniquely());
			// Mounted items leave truck stock, so the transaction quantity is negative; for
			// example, 4 mounted gives -4, while the work order link below records +4.
			st.setQuantity(-wol.getQtyMounted());
			st.setTransactionTimestamp(ABSUtil.getTimestampForDateWithSystemTime(mountingDate));
			if (wol.getSizeDefinition() != null)
				st.setFromStockRoomLocation(new StockRoomLocation(wol.getSizeDefinition().getID()));
			st.setID(pdStockTransaction.create(st));

			// connect to product and wo		
			
			pdStockTransaction.updateStockTransaction(st.getID(), st.getTransactionType().getID(), st.getStockReservationPerGrade().getID() , pdWorkOrderLine.getParentWONumber(wol.getID()), 10);			
			
			wost=new WorkOrderStockTransaction();		
			wost.setStockTransaction(st);
			wost.setWorkOrderLine(wol);	
			wost.setQuantity(wol.getQtyMounted());		
			pdWorkOrderStockTransaction.create(wost);
				
		}
	}
	
	
	public WorkOrder updateWorkOrderStatusToPriority(long workOrderID, boolean checkOnWoStatusInProgress) throws ServerArchipelException
	{
		WorkOrder wo = new WorkOrder(workOrderID);
		pdWorkOrder.load(wo);
		// when requested, only a workorder that is in progress is set to priority
		if (checkOnWoStatusInProgress && !wo.getStatus().getCode().equalsIgnoreCase("20"))  
			return wo; 
		Status s = wo.getStatus();
		s.setCode("25");
		// Only the code is changed on the status object, so the lookup by unique index replaces
		// its ID and descriptions with those of status 25.
		pdStatus.loadByUniqueIndex(s); // loads the status with the new code
		wo.setStatus(s);
		// The exported flag is cleared only when the data layer reports that this status change
		// requires it.
		boolean resetExportFlag = pdWorkOrder.shouldResetExportedFlagOnChangeOfStatus(workOrderID, s.getID());
		if (resetExportFlag)
			wo.setExported(false);
		pdWorkOrder.store(wo);
		Language lang = getSession().getCurrentLanguage(); 
		String statusDesc = s.getDescription(lang) != null ? s.getDescription(lang).getDescription() : null;  
		wo.setDTOStatus(new DTOCodeDesc(s.getID(), s.getCode(), lang, statusDesc));
		return wo;
	}
	
	public void sendWorkOrderViaEmail(List<WorkOrder> workorders, long webUserID) throws ServerArchipelException
	{
		WEBUser wu = new WEBUser(webUserID);
		pdWEBUser.loadInfo(wu);
		pdLanguage.loadInfo(wu.getLanguage());
		pdPlant.loadInfo(wu.getPlant());
		// Descriptions use the user's language if it translates descriptions, otherwise the
		// plant's language; languageCode below follows the same rule.
		if (!wu.getLanguage().isTranslateDescription())
			pdLanguage.loadInfo(wu.getPlant().getLanguage());
		
		MailSender mailSender = new MailSender();		
		try{
			AppServer.getInstance().checkMailApiVersion(ServerMgr.isNoRevision());
		}
		catch(Exception e){
			throw new ServerArchipelException(getResourceBundle().getString("msgEmail3") + " " + AppServer.getInstance().getMailApiVersion() + " "+ getResourceBundle().getString("msgEmail4")+" " + AppServer.getInstance().getServerVersion());
		}
		mailSender.setDebug(AppServer.getInstance().getIntSettingValue(wu.getPlant(), "DEBUG_LEVEL") != 0);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", 1, Long.valueOf(wu.getPlant().getID()), 9);
		sc.addCondition("documentType", 1, Long.valueOf(5), 9);    // 5 is code for workorder
		ArrayList alEmailSettings = pdEmailSetting.getCollection(sc);

		// Exactly one work order email setting must exist for the plant; none or several raises an
		// error.
		if (alEmailSettings != null && alEmailSettings.size() == 1)
		{
			// Each mail setting falls back to an empty string or port 0 when it cannot be read,
			// and only a log entry is written.
			String smtpServerName = "";
			String mailUserName = "";
			String mailUserPass = "";
			try
			{
				smtpServerName = AppServer.getInstance().getStringSettingValue(wu.getPlant(), "SMTPSERVERNAME");
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex,"Error getting SystemSetting SMTPSERVERNAME");
			}
			try
			{
				mailUserName = AppServer.getInstance().getStringSettingValue(wu.getPlant(), "MAILUSERNAME");
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex,"Error getting SystemSetting MAILUSERNAME");
			}
			try
			{
				mailUserPass = AppServer.getInstance().getStringSettingValue(wu.getPlant(), "MAILUSERPASSWORD");
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex,"Error getting SystemSetting MAILUSERPASSWORD");
			}
			int mailPort = 0;
			try
			{
				mailPort = AppServer.getInstance().getIntSettingValue(wu.getPlant(), "MAILPORT");
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex,"Error getting SystemSetting MAILPORT");
			}
			boolean emailViaSecureSMTPs = AppServer.getInstance().getBooleanSettingValue(wu.getPlant(), "EMAILVIASECURESMTPS");
			String pdfExportPath = AppServer.getInstance().getStringSettingValue(wu.getPlant(), "PDFEXPORTPATH");
			SendReportsFromServer sendReports =  Main.getBean(SendReportsFromServer.class);			
			sendReports.initialize(pdfExportPath, 1);			
			
			ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
			ReportParam rp = null;
			// The first work order's number is passed to the export separately from the full list;
			// an empty list fails here with an index error.
			WorkOrder wo = workorders.get(0);
			long oneWONumber  = wo.getWorkOrderNumber();
			for(int i=0; i<workorders.size(); i++)
			{				
				wo = (WorkOrder)workorders.get(i);	
				rp = new ReportParam(wo.getID());				
				parameters.add(rp);
			}			
			long reportRunID = -1;
			String languageCode=wu.getLanguage().isTranslateDescription() ? wu.getLanguage().getCode() : wu.getPlant().getLanguage().getCode();
			String attachement = null;
			try{
				reportRunID = applicationAccessService.createReportParams(parameters);	
				attachement = sendReports.exportWorkOrder(wu.getPlant(), workorders, reportRunID, oneWONumber, languageCode);
			}
			catch (Exception rex) {
				ExceptionHandlerServer.handleWithLogOnly(rex,"Cannot export workorders to PDF!");
				attachement = null;
				return;
			}
			if (attachement != null && !attachement.trim().equalsIgnoreCase(""))
			{
				EmailSetting emailSetting = (EmailSetting)alEmailSettings.get(0);
				mailSender.setSmtpServer(smtpServerName);
				mailSender.setMailPort(mailPort);
				mailSender.setUserName(mailUserName);
				mailSender.setPassword(mailUserPass);
				mailSender.setUseSTARTTLS(emailViaSecureSMTPs);
				
								
				try
				{
						String[] attachements = new String[1];
						attachements[0] = attachement;		
						String[] to = new String[1];
						to[0] = wu.getEmailAddress();
						mailSender.sendEmail(to, null, null, emailSetting.getFromAccount(), emailSetting.getSubject(), emailSetting.getBody(), attachements);
			    }
				catch (SendEmailException see)
				{
					ExceptionHandlerServer.handleWithLogOnly(see,"Error sending mail to " + wu.getEmailAddress());
				}
			}
			else
				throw new ServerArchipelException("No workorders to be send!");
		}
		else
			throw new ServerArchipelException(getResourceBundle().getString("msgEmail1")+" "+wu.getPlant().getCode()+" " + getResourceBundle().getString("msgEmail2"));
	}	
	
	public void sendPurchaseOrdersByFile(CallbackObject pl, ArrayList<PurchaseOrderHeader> purchaseorders, boolean isResend, String exportPath) throws ServerArchipelException
	{	
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl); 
		try{
			// Progress has two steps: file export and status update. The export runs only when a
			// path is given, but its step is still counted.
			proxyPL.setNoOfSubunitsBar(2);
			if(exportPath != null)
				Main.getBean(ExportToRedKapVFast.class).exportOrders(proxyPL, purchaseorders, exportPath);
			proxyPL.incrementSubUnitsBar();
			updatePurchaseOrdersHeaderStatus(purchaseorders, isResend, proxyPL);
			proxyPL.incrementSubUnitsBar();
		}
		catch(ProcessCancelledException pce)
		{			
			Transaction.rollback();
			proxyPL.incrementSubUnitsBar();
		}
		catch(Exception e)
		{			
			Transaction.rollback();
			proxyPL.setErrorMessage(getResourceBundle().getString("msgError1") + " " +e.getMessage());
			ExceptionHandlerServer.handle(e);
			proxyPL.incrementSubUnitsBar();
		}
	}	
	
	
	
}
