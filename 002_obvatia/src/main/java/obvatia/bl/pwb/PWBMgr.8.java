package obvatia.bl.pwb;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Employee;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDBatchColor;
import obvatia.dal.pwb.IPDBatchPickUp;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLineScan;
import obvatia.dal.pwb.IPDClientDeliveryNoteSpecCharge;
import obvatia.dal.pwb.IPDClientRentAdjustment;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDInventoryCategory;
import obvatia.dal.pwb.IPDInventoryCategoryProduct;
import obvatia.dal.pwb.IPDNoBudgetClient;
import obvatia.dal.pwb.IPDPresortBatch;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.pwb.IPDResidentialRent;
import obvatia.dal.pwb.IPDUniqueResidentialItemFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class PWBMgr extends GenericManager implements IPWBMgr
{
	private transient IPDClient		pdClient;
	private transient IPDInventoryCategory pdInventoryCategory;
	private transient IPDCustomerResidentialSettings pdCustomerResidentialSettings;
	private transient IPDInventoryCategoryProduct pdInventoryCategoryProduct;
	private transient IPDCustomer pdCustomer;
	private transient IPDResidentialItemScan pdResidentialItemScan;
	private transient IPDUniqueResidentialItemFlag pdUniqueResidentialItemFlag;
	private transient IPDWorkstation pdWorkstation;
	private transient IPDBatchColor pdBatchColor;
	private transient IPDClientDeliveryNoteLineScan pdClientDeliveryNoteLineScan;
	private transient IPDClientDeliveryNote pdClientDeliveryNote;
	private transient IPDBatch pdBatch;
	private transient IPDClientDeliveryNoteSpecCharge pdClientDeliveryNoteSpecCharge;
	private transient IPDPresortBatch pdPresortBatch;
	private transient IPDResidentialRent pdResidentialRent;
	private transient IPDClientRentAdjustment pdClientRentAdjustment;
	private transient IPDNoBudgetClient pdNoBudgetClient;
	private transient IPDBatchPickUp pdBatchPickUp;
	private transient IPDDay pdDay;
	
	public boolean existsInventoryCategoryForProduct(long productID)
			throws ServerArchipelException
	{
		return pdInventoryCategoryProduct.existsInventoryCategoryForProduct(productID);
	}
	
	public Boolean[] getAllUsedForOptionSelected(long inventoryCategoryID, long customerID)
	throws ServerArchipelException
	{
		return pdInventoryCategory.getAllUsedForOptionSelected(inventoryCategoryID, customerID);
	}
	
	public ArrayList<ClientRentAdjustmentView> loadAllForClientScreen(long clientID) throws ServerArchipelException
	{
		return pdClientRentAdjustment.loadAllForClientScreen(clientID);
	}
	
	
	public ArrayList getAllClientResidentsActiveOnDelivDate(SelectionCriteria sc, boolean onlyActive, long deliveryDate) throws ServerArchipelException
	{
		return pdClient.getCollectionResidents(sc, onlyActive, ABSUtil.fromLongToDate(deliveryDate));
	}

	public ArrayList getAllClientPrivatePersonsActiveOnDelivDate(SelectionCriteria sc, boolean onlyActive, long deliveryDate) throws ServerArchipelException
	{
		return pdClient.getCollectionPrivatePersons(sc, onlyActive, ABSUtil.fromLongToDate(deliveryDate));
	}
	
	
	
	@AbsTransactional(doCommit=true)
	public void closeCorrectionClientDeliveryNote(ClientDeliveryNote cdn) throws ServerArchipelException
	{
		// Closes with no employee, the note's own batch and delivery date, and the last flag true
		// where the normal close in closeClientDeliveryNotesAndBatch passes false.
		Main.getBean(ClientDeliveryNoteProcessing.class).closeClientDeliveryNote(cdn, null, cdn.getBatch(), cdn.getDeliveryDate(), null, false, false, true);
	}
	
	
	
	@AbsTransactional(doCommit=true)
	public void closeClientDeliveryNotesAndBatch(
			ArrayList<Long> cdnIDs, Employee employee)
	throws ServerArchipelException
	{
		ClientDeliveryNoteProcessing cdnProcessing = Main.getBean(ClientDeliveryNoteProcessing.class);
		Long cdnID;
		ClientDeliveryNote cdn;
		ArrayList<Batch> list;
		// Each note is closed and its batch checked in turn, so a batch is closed as soon as the
		// last open note in it is closed; later notes of the same batch then find it closed
		// already.
		Iterator<Long> iterator = cdnIDs.iterator();
		
		while(iterator.hasNext()){
			cdnID = iterator.next();
			cdn = genericLoad(cdnID.longValue(),ClientDeliveryNote.class);
			cdnProcessing.closeClientDeliveryNote(cdn, employee, cdn.getBatch(), null, null, false, false, false);
			
			// -1 is passed as the second argument to canCloseBatch. closeBatch takes a list, so
			// the single batch is wrapped in a new one.
			if(canCloseBatch(cdn.getBatch().getID(), -1)){
				list = new ArrayList<Batch>();
				list.add(cdn.getBatch());
				// A missing employee is passed on as -1 instead of an ID.
				cdnProcessing.closeBatch(new CallbackObject(), list, employee != null ? employee.getID() : -1L, false, null, true);
			}
		}
		
	}
	
	
	@AbsTransactional(doCommit=true)
	public void cancelClientDeliveryNote(long cdnID)
	throws ServerArchipelException
	{
		pdClientDeliveryNote.cancelClientDeliveryNote(cdnID);
	}
	
	@AbsTransactional(doCommit=true)
	public void addClientDeliveryNoteSpecChargesList(ArrayList clientDeliveryNoteSpecChargesList, ClientDeliveryNote cdn) 
			throws ServerArchipelException
	{
		// A null or empty list, or a null note, creates nothing and raises no error.
		if(clientDeliveryNoteSpecChargesList != null && clientDeliveryNoteSpecChargesList.size() > 0 && cdn != null){
			
			Iterator it = clientDeliveryNoteSpecChargesList.iterator();
			while(it.hasNext()){
				
				ClientDeliveryNoteSpecCharge cdnsp = (ClientDeliveryNoteSpecCharge)it.next();
				// Every charge is linked to the given note before creation, overriding any note it
				// held.
				cdnsp.setClientDeliveryNote(cdn);
				pdClientDeliveryNoteSpecCharge.create(cdnsp);				
				
			}
			
			
		}
		
	}
	
	
	public ArrayList<ClientRentAdjustment> loadAllForClientRentAdjustmentsScreen(long clientID, long productID, long sizeID, long finMethID) throws ServerArchipelException{
		return pdClientRentAdjustment.loadAllForClientRentAdjustmentsScreen(clientID, productID, sizeID, finMethID);
	}
	
	public boolean existsClientRentAdjustment(long customerID, long productID, long sizeID, long finMethodID) throws ServerArchipelException{
		return pdClientRentAdjustment.existsClientRentAdjustment(customerID, productID, sizeID, finMethodID);
	}
	
	public ArrayList<ClientRentAdjustmentView> loadResidentialRentForNewClient(long customerID, long dateActive) throws ServerArchipelException{
		return pdResidentialRent.loadResidentialRentForNewClient(customerID, ABSUtil.fromLongToDate(dateActive));
	}

	public ArrayList loadResidentialRentProducts(long customerID, long dateActive) throws ServerArchipelException
	{
		return pdResidentialRent.loadResidentialRentProducts(customerID,  ABSUtil.fromLongToDate(dateActive));
	}
	
	public ClientRentAdjustmentView loadClientRentAdjustmentView(long id) throws ServerArchipelException
	{
		return pdClientRentAdjustment.loadClientRentAdjustmentView(id);
	}
	
	public ArrayList loadResidentialRentSizeDefinitionsForProduct(long customerID, long dateActive, long productID)throws ServerArchipelException
	{
		return pdResidentialRent.loadResidentialRentSizeDefinitionsForProduct(customerID,  ABSUtil.fromLongToDate(dateActive), productID);
	}
	
	public ArrayList loadResidentialRentFinMethodsForProductAndSize(long customerID, long dateActive, long productID, long sizeID) throws ServerArchipelException
	{
		return pdResidentialRent.loadResidentialRentFinMethodsForProductAndSize(customerID,  ABSUtil.fromLongToDate(dateActive), productID, sizeID);
	}
	
	public boolean verifyNegativeRent(long clientID, long productID, long sizeID, long finMethodID, long dateActive, long clientRentAdjID, int qty) throws ServerArchipelException
	{
		return pdClientRentAdjustment.verifyNegativeRent(clientID, productID, sizeID, finMethodID, ABSUtil.fromLongToDate(dateActive), clientRentAdjID, qty);
	}
	
	public ClientRentAdjustment loadClientRentAdjustment(long id) throws ServerArchipelException
	{
		return pdClientRentAdjustment.loadClientRentAdjustment(id);
	}
	
	public double findPriceForClientRentAdjustment(long productID, long sizeID, long finishMethID, long customerID) throws ServerArchipelException
	{
		return pdClientRentAdjustment.findPriceForClientRentAdjustment(productID, sizeID, finishMethID, customerID);
	}
	
	public long getCustomerForEndUserPriceListDefined(long invoiceNumber) throws ServerArchipelException{
		return pdCustomerResidentialSettings.getCustomerForEndUserPriceListDefined(invoiceNumber);
	}
	
	public ArrayList<NoBudgetClient> getAllNoBudgetClient(long clientID, long parentID, long departmentID) throws ServerArchipelException
	{
		return pdNoBudgetClient.getAllNoBudgetClient(clientID, parentID, departmentID);
	}
	
	public long determinePickUpDateForBPU(long cdnbatchID, long cdncustomerlinkID) throws ServerArchipelException
	{
		return ABSUtil.fromDateToLong(pdBatchPickUp.determinePickUpDateForBPU(cdnbatchID, cdncustomerlinkID));
	}
	
	public ArrayList loadCustomerDeliveryDays(long customerID, int typeOfMerchandise) throws ServerArchipelException
	{
		return pdCustomer.loadDeliveryDays(customerID, typeOfMerchandise);
	}
	
	public ArrayList determineDayDescriptionsForBPU(long bpulanguageID) throws ServerArchipelException
	{
		return pdBatchPickUp.determineDayDescriptionsForBPU(bpulanguageID);
	}
	
	@AbsTransactional(doCommit = true)
	public void createBPU(BatchPickUp batchPickUp) throws ServerArchipelException
	{
		pdBatchPickUp.create(batchPickUp);
	}
	
	@AbsTransactional(doCommit = true)
	public void storeBPU(BatchPickUp batchPickUp) throws ServerArchipelException
	{
		pdBatchPickUp.store(batchPickUp);
	}
	
	@AbsTransactional(doCommit = true)
	public void storeFlagsOfAllUniqueResidentialItem(
			ArrayList uniqueResidentialItems, ArrayList flags) throws ServerArchipelException 
	{
		// Defaults removeExisting to true: flags the item already has are skipped rather than
		// re-stored.
		storeFlagsOfAllUniqueResidentialItem(uniqueResidentialItems, flags, true);
	}

	@AbsTransactional(doCommit = true)
	public void storeFlagsOfAllUniqueResidentialItem(
			ArrayList uniqueResidentialItems, ArrayList flags, boolean removeExisting) throws ServerArchipelException 
	{
		// For each item, copies flags and drops (or, when removeExisting is false, marks 'U')
		// every flag whose ID matches one the item already has, then stores what remains. The copy
		// is made per item so removals for one item do not affect the next; the caller's flags
		// list is never shortened, but with removeExisting false the matched flag objects
		// themselves are changed and stay marked for later items.
		Iterator it = uniqueResidentialItems.iterator();
		while(it.hasNext())
		{
			UniqueResidentialItem ui = (UniqueResidentialItem) it.next();
			ArrayList uifList = ui.getAllUniqueResidentialItemFlags();
			// A fresh copy for each item: removing from flags directly would hide already-present
			// flags from every later item.
			ArrayList flagCopy = new ArrayList(flags.size());
			flagCopy.addAll(flags);
			Iterator itUIFlags = uifList.iterator();
			while(itUIFlags.hasNext())
			{
				UniqueResidentialItemFlag uif = (UniqueResidentialItemFlag) itUIFlags.next();
				Iterator itFlags = flagCopy.iterator(); 
				while(itFlags.hasNext())
				{
					UniqueResidentialItemFlag uif1 = (UniqueResidentialItemFlag) itFlags.next(); 
					// IDs are compared as primitives, so a flag counts as existing only when its
					// ID equals one already on the item.
					if(uif.getID() == uif1.getID())
					{
						if(removeExisting)
						{
							// The flag is already stored for this item, so it is left out of the
							// storeAll call.
							itFlags.remove();
						}
						else
						{
							// Keeps the flag in the list but marked 'U' so storeAll handles it as
							// an existing row rather than a new one.
							uif1.setDbFlag('U');
						}
					}
				}
			}
			
			// Skips the store call when every flag was already present, e.g. 3 flags all matching
			// existing ones leave an empty copy.
			if(flagCopy != null && flagCopy.size() >=1)
			{
				pdUniqueResidentialItemFlag.storeAll(ui.getID(), flagCopy);
			}
		}
	}

	
	public ArrayList getAllBatchesMinInfo(SelectionCriteria sc) throws ServerArchipelException
	{
		return pdBatch.getAllBatchesMinInfo(sc);
	}
	
	public ClientDeliveryNote getClientDelNoteForEmptyBox(long clientID, long batchID) throws ServerArchipelException
	{
		return pdClientDeliveryNote.getClientDelNoteForEmptyBox(clientID, batchID);
	}
	
	@AbsTransactional(doCommit = true)
	public void updateEmptiedClientDeliveryNote(long id) throws ServerArchipelException
	{
		// Adds 1 to the EMPTIED column of this note's row instead of setting a fixed value, so
		// each call raises the count by one.
		pdClientDeliveryNote.updateByAddingToColumn("CLIENTDELIVERYNOTE", "CLIENTDELIVERYNOTE_ID", id, "EMPTIED", 1);
	}
	
	public boolean existsCustomersInBatchForCustomerStickersPrinting(long batchID) throws ServerArchipelException
	{
		return pdBatch.existsCustomersInBatchForCustomerStickersPrinting(batchID);
	}
	
	@AbsTransactional(doCommit = true)
    public ArrayList generateResidentialDeliveryNotesForBatch(CallbackObject progress, Batch batch, int presortNumber) throws ServerArchipelException{
    
    	// Progress reporting is optional; every use of the listener is guarded for a null
    	// callback.
    	ProxyCallbackProgressListener proxyPL = null;
    	
    	if(progress!=null)
			proxyPL = new ProxyCallbackProgressListener(progress);
    	
    	ArrayList rdns = null;
    	
    	try{
    		
    		if(proxyPL!=null)
    			proxyPL.startProcess();
    		
    		if(proxyPL!=null)
    			proxyPL.setNoOfUnitsBar(1);
    		
    		ClientDeliveryNoteProcessing clientDeliveryNoteProcessing = Main.getBean(ClientDeliveryNoteProcessing.class);
			// The batch's notes are updated before generation so the generated residential notes
			// use the current presort data; this call gets no specific delivery date.
			clientDeliveryNoteProcessing.updateClientDeliveryNotesForBatch(batch, presortNumber, null);
			rdns = clientDeliveryNoteProcessing.generateResidentialDeliveryNotesForBatch(proxyPL, batch, presortNumber);
			
			if(proxyPL!=null)
  				proxyPL.incrementBar();
    		

    	}
    	catch(ProcessCancelledException e){ // do nothing
    	}
    	catch (Exception e){
			// Other failures go to the central handler; if it does not throw, null is returned.
			ExceptionHandlerServer.handle(e); 	}
		finally {	
			// The listener is ended in every case, including cancellation and errors, so the
			// client's progress display is closed.
			if(proxyPL!=null)
				proxyPL.endProcess(getSession());		
		}	
	
	return rdns;	
			
	}
     
	
	@AbsTransactional(doCommit = true)
    public ArrayList generateResidentialDeliveryNotesForBatch(CallbackObject progress, Batch batch,
			int presortNumber, long lSpecificDelDate, boolean closeBatchNow, boolean printCDN, boolean printRDN) throws ServerArchipelException
	{
    	// The same specific delivery date is used both for updating the notes and for generating
    	// them.
    	Date specificDelDate = ABSUtil.fromLongToDate(lSpecificDelDate);
	    
    	ProxyCallbackProgressListener proxyPL = null;
    	
    	if(progress!=null)
			proxyPL = new ProxyCallbackProgressListener(progress);
    	
    	ArrayList rdns = null;
    	
	    try{
	    	
			if(proxyPL!=null)
				proxyPL.startProcess();

			
			ClientDeliveryNoteProcessing clientDeliveryNoteProcessing = Main.getBean(ClientDeliveryNoteProcessing.class);
			clientDeliveryNoteProcessing.updateClientDeliveryNotesForBatch(batch, presortNumber, specificDelDate);
			
			// Unlike the shorter overload, this one passes the close and print options on and sets
			// no bar units.
			rdns = clientDeliveryNoteProcessing.generateResidentialDeliveryNotesForBatch(proxyPL, batch, closeBatchNow, printCDN, printRDN, presortNumber, specificDelDate);
			
				
	    }
	    catch(ProcessCancelledException e){ // do nothing
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e); 	}
		finally {	
			if(proxyPL!=null)
				proxyPL.endProcess(getSession());		
		}	
	
		return rdns;	
	}
	
	
	@AbsTransactional(doCommit = true)
	public void updateClientDeliveryNotesForBatch(Batch batch,
			int presortNumber, long lSpecificDelDate) throws ServerArchipelException
	{
		// Same update step as in generateResidentialDeliveryNotesForBatch, run without generating
		// notes; cancellation is ignored.
		Date specificDelDate = ABSUtil.fromLongToDate(lSpecificDelDate);
		try{
			ClientDeliveryNoteProcessing clientDeliveryNoteProcessing = Main.getBean(ClientDeliveryNoteProcessing.class);
			clientDeliveryNoteProcessing.updateClientDeliveryNotesForBatch(batch, presortNumber, specificDelDate);
		}
		catch(ProcessCancelledException e){ // do nothing
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e); 	}
		
	}
	
	public PresortBatch getPresortBatch(long batchID, int presortNumber)
			throws ServerArchipelException {
		
		// An ID of zero or less means no presort batch exists yet, and null is returned instead of
		// an empty object.
		long id = pdPresortBatch.getUniquePresortBatch(batchID, presortNumber);
		if(id<=0) return null; // no presort batch exists yet
		
		PresortBatch pb = new PresortBatch(id);
		pdPresortBatch.loadInfo(pb);
		
		return pb;
	}
	
	public boolean isPresortBatchClosed(long batchID, int presortNumber)
			throws ServerArchipelException 
	{
		return pdPresortBatch.isPresortBatchClosed(batchID, presortNumber);
	}
	
	public boolean isPresortDefinedForCustomer(long customerId,int presortNumber) 
			throws ServerArchipelException 
	{
		return pdPresortBatch.isPresortDefinedForCustomer(customerId, presortNumber);
	}
	
	public boolean existPresortBatchesNotClosed(long batchID, int presortNumber)
			throws ServerArchipelException {
		return pdPresortBatch.existPresortBatchesNotClosed(batchID, presortNumber);
	}
	
	

	
	public URIScanInfo getURIForScanID(String idCode, boolean loadInscanBatch) 
	throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		URIScanInfo uisi = pwbProcedures.getURIforINSCAN(idCode);
		
		if(loadInscanBatch)
		{
			// uisi is used without a null check, so getURIforINSCAN must return a result here. The
			// inscan batch ID is set only when such a batch is found; otherwise the value in uisi
			// is kept.
			Batch inscanBatch = pdClientDeliveryNoteLineScan.getInscanBatch(uisi.getId());
			if(inscanBatch != null)
				uisi.setInscanBatchID(inscanBatch.getID());
		}
			
		return uisi;
	}
	
	public ArrayList getBatchesForScanID(URIScanInfo uisi, int year, int week, int absDayOfWeek, 	ArrayList possibleStatuses, boolean forSoilScanID) 
	throws ServerArchipelException 
	{
		// Batches are limited to the session's current business unit and to the scanned item's
		// customer.
		return pdBatch.getAllBatchesForTS(getSession().getCurrentBusinessUnit().getID(), year, week, absDayOfWeek, possibleStatuses, null, uisi.getCustomerID(), forSoilScanID);
	}
	
	public ArrayList<PackingNote> getResidentialDeliveryNotesForBatch(long batchID, int presortNumber)
	throws ServerArchipelException
	{
		return pdClientDeliveryNote.getResidentialDeliveryNotesForBatch(batchID, presortNumber);
	}

	public long getDeliveryDateForClosedPresortBatch(long batchID)
	throws ServerArchipelException
	{
		return ABSUtil.fromDateToLong(pdPresortBatch.getDeliveryDateForClosedPresortBatch(batchID));
	}

	public ArrayList<String> getOutscanWorkstationsCodes(long clientDelNoteID)
	throws ServerArchipelException
	{
		return pdResidentialItemScan.getOutscanWorkstationsCodes(clientDelNoteID);
	}

	public Batch getBatchExtraInfo(long batchID)
	throws ServerArchipelException
	{
		// Loads the basic batch data first, then the extra information onto the same object.
		Batch batch = new Batch(batchID);
		pdBatch.load(batch);
		pdBatch.loadExtraInfo(batch);
		return batch;
	}
	
	public long getNextDeliveryDateAtOutscan(Customer customer,	Batch batch)
	throws ServerArchipelException 
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		return ABSUtil.fromDateToLong(pwbProcedures.getNextDeliveryDateAtOutscan(customer,batch,null));
	}
	
	public Batch updateRouteForBatch(long batchID, long customerID)
	throws ServerArchipelException
	{
		// The batch is given the freshly loaded customer before the route lookup, so the route is
		// found for that customer, not the batch's stored one.
		Batch b = new Batch(batchID);
		pdBatch.load(b);
		
		Customer cust = new Customer(customerID);
		pdCustomer.load(cust);
		
		b.setCustomer(cust);
		
		// Only the returned object carries the route; nothing here stores it.
		Route r = pwbService.getRouteForBatch(b);
		b.setRoute(r);
		
		return b;
	}
	
	public ClientDeliveryNote getClientDeliveryNoteForCorrection(long cdnID)
	throws ServerArchipelException
	{
		ClientDeliveryNote cdn = new ClientDeliveryNote(cdnID);
		pdClientDeliveryNote.load(cdn);
		
		// A note without a batch skips loading the batch color and day.
		if(cdn.getBatch() != null)
		{
			pdBatchColor.load(cdn.getBatch().getBatchColor());
			pdDay.load(cdn.getBatch().getDay());
		}
		
		// Lines are always loaded for the correction screen, even when the note has no batch.
		cdn.setClientDeliveryNoteLines(getAllClientDeliveryNoteLines(cdn.getID()));
		
		return cdn;
	}
	
	
	@AbsTransactional(doCommit=true)
	public void reopenPresortBatch(long batchID, int presortNumber)
	throws ServerArchipelException
	{
		// Reopening uses the close call with true as its last argument.
		pdPresortBatch.closePresortBatch(batchID, presortNumber, true);
	}
	
	public ArrayList getPresortBatchDetails(long batchID)
	throws ServerArchipelException
	{
		return pdPresortBatch.getPresortBatchDetails(batchID);
	}

	public long getUniquePresortBatch(long batchID, int presortNumber) 
	throws ServerArchipelException
	{
		return pdPresortBatch.getUniquePresortBatch(batchID, presortNumber);
	}
	
	public HashMap getWorkstationBoxPosition(long workstationID, int boxNumber)
	throws ServerArchipelException
	{
		return pdWorkstation.getWorkstationBoxPosition(workstationID, boxNumber);
	}
}
