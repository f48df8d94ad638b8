package obvatia.bl.pwb;

import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.ScanProcedures;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.dal.pwb.IPDInventoryCategoryProduct;
import obvatia.dal.pwb.IPDLTXSortSessionLocContents;
import obvatia.dal.pwb.IPDLTXSortSessionLocation;
import obvatia.dal.pwb.IPDLTXSortingDeviceMessage;
import obvatia.dal.pwb.IPDLTXSortingStation;
import obvatia.dal.pwb.IPDLTXSortingStationLocation;
import obvatia.dal.pwb.IPDRaggedResidentialItem;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemFlag;
import obvatia.dto.DTOSortBatchQuantities;
import obvatia.dto.pwb.DTOResidentialItemScan;
import obvatia.dto.pwb.DTOSortingLocations;
import obvatia.dto.pwb.DTOUniqueResidentialItemWeb;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS) 
@AbsTransactional
public class PWBMgr extends GenericManager implements IPWBMgr {

	private transient IPDClient					pdClient;
	private transient IPDDepartmentRoom			pdDepartmentRoom;
	private transient IPDUniqueResidentialItem	pdUniqueResidentialItem;
	private transient IPDCustomerResidentialSettings	pdCustomerResidentialSettings;
	private transient IPDInventoryCategoryProduct		pdInventoryCategoryProduct;

	private transient IPDCustomer				pdCustomer;
	private transient IPDRaggedResidentialItem	pdRaggedResidentialItem;
	private transient IPDResidentialItemScan	pdResidentialItemScan;
	private transient IPDUniqueResidentialItemFlag	pdUniqueResidentialItemFlag;
	private transient IPDClientDeliveryNoteLine	pdClientDeliveryNoteLine;
	private transient IPDClientDeliveryNote 	pdClientDeliveryNote;
	private transient IPDBatch					pdBatch;
	private transient IPDProduct				pdProduct;
	private transient IPDLTXSortingDeviceMessage		pdLTXSortingDeviceMessage;
	private transient IPDLTXSortingStationLocation		pdLTXSortingStationLocation;
	private transient IPDLTXSortSessionLocation			pdLTXSortSessionLocation;
	private transient IPDLTXSortSessionLocContents		pdLTXSortSessionLocContents;
	private transient IPDLTXSortingStation				pdLTXSortingStation;
	private transient IPDPrintQueueResidentialItem			pdPrintQueueResidentialItem;

@AbsTransactional(doCommit = true)
public void processURIforSortDeviceScan(UniqueResidentialItem uri, long batchID, long clientID, long ltxSortSessionID, long ltxSortingStationID) throws ServerArchipelException{
	ScanProcedures scanProcedures=Main.getBean(ScanProcedures.class);
	scanProcedures.initialize(null);
	String sqlString = 
		" SELECT DECODE (CR.LAUNDRYSERVICESPARTICIPANT, 'Y', 1, 0 ) FROM CLIENT CL, CLIENTRESIDENT CR WHERE CL.CLIENT_ID = CR.CLIENT_ID ";
	SelectionCriteria sc = new SelectionCriteria();
	sc.addCondition("CL.CLIENT_ID", 1, Long.valueOf(clientID), 9);
	// The query yields 1 only when the LAUNDRYSERVICESPARTICIPANT flag is 'Y'. Anything else, or
	// no row at all (which toLong turns into -1), counts as not participating.
	boolean isLaundryServicesParticipant = ABSUtil.toLong(pdClient.selectOneColumnGeneric(sqlString, sc),-1) == 1;
	PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
	LTXSortSessionLocation ltxSortSessionLocation = null;
	Client client = null;
	DTOSortingLocations dto = null;
	// The participant flag is passed through, so whether this client's existing session location
	// is found depends on it.
	ArrayList sortSessionLocationList = pdLTXSortSessionLocation.getCollectionForProcessSortDeviceScan(ltxSortSessionID, clientID, isLaundryServicesParticipant);
	if (sortSessionLocationList!=null && sortSessionLocationList.size() > 0){
		ltxSortSessionLocation = (LTXSortSessionLocation)sortSessionLocationList.get(0);
		int itemsInLocation=ltxSortSessionLocation.getItemsInLocation();
		// The item count is read first and then written back plus one in a separate update. The
		// increment is not atomic, so two scans at the same moment can lose a count.
		pdLTXSortSessionLocation.updateColumn("LTXSORTSESSIONLOCATION", "ITEMSINLOCATION", ltxSortSessionLocation.getID(), Integer.valueOf(itemsInLocation+1));
		client = pdClient.getClientByID(clientID);
		pdClient.loadDetails(client);
	}else{//first for client
		ArrayList dtoVSortingLocationList = pdLTXSortingStationLocation.getSortingstationLocationForSortDeviceScan(ltxSortingStationID);
		if (dtoVSortingLocationList!=null && dtoVSortingLocationList.size()>0){
			dto = (DTOSortingLocations)dtoVSortingLocationList.get(0);
			ArrayList clientList = new ArrayList();
			clientList = pdClient.getClientsInBatchForSortDeviceScan(-1, -1, clientID);
			if (clientList!=null && clientList.size()>0){
				client = (Client)clientList.get(0);
				ltxSortSessionLocation = pwbService.makeLTXSortSessionLocation(ltxSortSessionID, dto, client.getLegacyCode());
				if (!isLaundryServicesParticipant){
					// Non-participants get a sort string of 80 'Z' characters, which places their
					// location after any real sort string in ascending order.
					ltxSortSessionLocation.setSortString(ABSUtil.LeftPad("",80, 'Z'));
				}
				// A new location starts at 1 because it is created for the scan being processed
				// now.
				ltxSortSessionLocation.setItemsInLocation(1);
				pdLTXSortSessionLocation.create(ltxSortSessionLocation);
			} 
		}
	}
	// This dereferences client and ltxSortSessionLocation without a null check. Both stay null
	// when neither an existing session location nor a station location with a client in the batch
	// is found.
	LTXSortSessionLocContents ltxSortSessionLocContents = pwbService.makeLTXSortSessionLocContents(client, ltxSortSessionLocation.getID(), client.getCustomer().getName());
	long ltxSortSessionLocContentsID=-1;
	try {
		// getIDByCode throws when no row matches. The handler below only logs it, so the ID stays
		// -1 and the contents row is created further down instead of loaded.
		ltxSortSessionLocContentsID=HelperService.getIDByCode("LTXSORTSESSIONLOCCONTENTS", "LTXSORTSESSIONLOCCONTENTS_ID", "LTXSORTSESSIONLOCATION_ID", Long.valueOf(ltxSortSessionLocation.getID()), 
				"CLIENT_ID", Long.valueOf(client.getID()));
	} catch (ServerArchipelException sae) {
		ExceptionHandlerServer.handleWithLogOnly	(sae, "LTXSORTSESSIONLOCCONTENTS not found for LTXSORTSESSIONLOCATION_ID="+ltxSortSessionLocation.getID()+" AND CLIENT_ID="+client.getID()+". will create it"); 
	}
	if (ltxSortSessionLocContentsID!=-1){
		ltxSortSessionLocContents.setID(ltxSortSessionLocContentsID);
		pdLTXSortSessionLocContents.loadInfo(ltxSortSessionLocContents);
	}
	ClientDeliveryNote	cdn=null;
	// A new delivery note is made only when the contents row was not found or has no delivery note
	// yet. An existing note is reused, so repeated scans for the same client and location share
	// one note.
	if (client!=null && (ltxSortSessionLocContentsID==-1 || (ltxSortSessionLocContentsID!=-1 && ltxSortSessionLocContents.getClientDeliveryNote()==null)) ){
		Customer customer = client.getCustomer();
		pdCustomer.loadInfo(customer);
		// The 5 and the 4 below, and the 20 and 4 further down, are passed as given. Their meaning
		// lies with the called procedures.
		customer.setPwbDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 5));
		customer.setCustomerResidentialSettings(new CustomerResidentialSettings(customer.getID()));
		pdCustomerResidentialSettings.loadInfo(customer.getCustomerResidentialSettings());

		Batch batch = new Batch(batchID);
		pdBatch.loadInfo(batch);
		
		cdn = pwbProcedures.createClientDeliveryNote(batch, client, null, null, null, null, 0.0, 0.0, 0, null, null, null, 4
				,true, false, false, getSession().getCurrentBusinessUnit(), false);
		LTXSortingStationLocation ltxSortingStationLocation=(dto!=null?new LTXSortingStationLocation(dto.getSortingStationLocationID()):null);
		if (ltxSortingStationLocation!=null){
			pdLTXSortingStationLocation.loadInfo(ltxSortingStationLocation);//loading row/position code
		}
		// Box number is row times 10 plus position, e.g. row 3, position 4 gives 34. With no
		// station location, the session location's row and position codes are used instead, each
		// falling back to 1 when it is not numeric, so 11. A position of 10 or more runs into the
		// next row's range.
		cdn.setBoxNumber(ABSUtil.toInt((ltxSortingStationLocation	!=null ? ltxSortingStationLocation.getRow()*10+ltxSortingStationLocation.getPosition() 
																	: (ABSUtil.toInt(ltxSortSessionLocation.getRowCode(),1) * 10 + ABSUtil.toInt(ltxSortSessionLocation.getPositionCode(),1))),0));
		cdn.setRoomNumber(ltxSortSessionLocContents.getRoom());
		pdClientDeliveryNote.create(cdn);
		ltxSortSessionLocContents.setClientDeliveryNote(cdn);
		ltxSortSessionLocContents.setCustomerName(customer.getName());
		if (ltxSortSessionLocContentsID==-1){
			pdLTXSortSessionLocContents.create(ltxSortSessionLocContents);
		}else{
			pdLTXSortSessionLocContents.store(ltxSortSessionLocContents);
		}
	}
	if (uri!=null){
		// An ID above -1 means the item is already stored and is handled as an out-scan against
		// this contents row's delivery note. An unstored product item is counted directly on a
		// delivery note line instead.
		if (uri.getID()>-1){
			pwbProcedures = Main.getBean(PWBProcedures.class);
			pwbProcedures.processURIForOUTSCAN(uri.getID(),
					batchID,
					true,
					null,
					false,
					false,
					scanProcedures.getShowFlagsPerDialog(20), ltxSortSessionLocContents.getClientDeliveryNote().getID(), false);
		}else if (uri instanceof UniqueResidentialItemProduct){
			ClientDeliveryNoteLine		cdnl=null;
			UniqueResidentialItemProduct		urip=(UniqueResidentialItemProduct)uri;
			// cdn is null when an existing delivery note was reused, so the note on the contents
			// row is used then.
			long cdnlID=pdClientDeliveryNoteLine.getUniqueClientDeliveryNoteLine(cdn==null?ltxSortSessionLocContents.getClientDeliveryNote().getID():cdn.getID(), urip.getProduct().getID(), urip.getSizeDefinition().getID()
					, urip.getFinishingMethod().getID());
			// A line already exists for this note, product, size and finishing method, so one more
			// counted-out item is added to it. Otherwise a new line starts at 1.
			if (cdnlID>0){
				cdnl=new ClientDeliveryNoteLine(cdnlID);
				pdClientDeliveryNoteLine.loadInfo(cdnl);
				cdnl.setQtyCountedOut(cdnl.getQtyCountedOut()+1);
				pdClientDeliveryNoteLine.store(cdnl);
			}else{
				cdnl = new ClientDeliveryNoteLine();
				cdnl.setClientDeliveryNote(cdn==null?ltxSortSessionLocContents.getClientDeliveryNote():cdn);
				cdnl.setOrigin(4);
				cdnl.setProduct(urip.getProduct());
				cdnl.setSizeDefinition(urip.getSizeDefinition());
				cdnl.setFinishingMethod(urip.getFinishingMethod());
				cdnl.setQtyCountedOut(1);
				cdnl.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(client.getCustomer().getID(), urip.getProduct().getID()));
				pdClientDeliveryNoteLine.create(cdnl);
			}
		}
	}
}
/**
 * Renumbers the sequence numbers of the delivery notes in sort order:
 * first shifts them out of the way, then numbers them 1..n.
 */
@AbsTransactional(doCommit = true)
public void sortClientDelNotesSortDevice(long batchID, long customerID, long routeID, int presortNumber, int sortOrder) throws ServerArchipelException{
		
	ArrayList notes = pdClientDeliveryNote.getCollectionForSort(batchID, customerID, routeID, presortNumber, sortOrder);
	if (notes!=null){
		Iterator it = notes.iterator();

		while (it.hasNext()) {
			ClientDeliveryNote cdn = (ClientDeliveryNote)it.next();
				// Each sequence number is first moved up by 10000, so the renumbering pass below
				// does not give a note a number another note still holds. This only holds while
				// existing sequence numbers stay under 10000.
				pdClientDeliveryNote.updateColumn("CLIENTDELIVERYNOTE", "CLIENTDELIVERYNOTE_ID", Long.valueOf(cdn.getID()), "SEQUENCENUMBER", Integer.valueOf(cdn.getSequenceNumber()+10000), 2);
		}
	}
	int sequencenumber=0;
	if (notes!=null){
		Iterator it = notes.iterator();

		while (it.hasNext()) {
			ClientDeliveryNote cdn = (ClientDeliveryNote)it.next();
				// Numbering starts at 1 and follows the list's order, which comes from the
				// sortOrder argument. The second pass numbers the same list as the first pass.
				sequencenumber++;
				pdClientDeliveryNote.updateColumn("CLIENTDELIVERYNOTE", "CLIENTDELIVERYNOTE_ID", Long.valueOf(cdn.getID()), "SEQUENCENUMBER", Integer.valueOf(sequencenumber), 2);
		}
	}
}
/**
 * just a facade
 */
@AbsTransactional(doCommit = true)
public void cancelSortDeviceScan(long uriID) throws ServerArchipelException{
	PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
	pwbProcedures.cancelSortDeviceScan(uriID);
}
public DTOSortBatchQuantities getQuantitiesForSortDeviceScan(long ltxSortingStationID, long customerID, long workStationID) throws ServerArchipelException{
	return pdClient.getQuantitiesForSortDeviceScan(ltxSortingStationID, customerID, workStationID);
}
@AbsTransactional(doCommit = true)
public void releaseUnusedForSortDeviceScan(long ltxSortSessionID) throws ServerArchipelException {
	pdLTXSortSessionLocation.releaseUnusedForSortDeviceScan(ltxSortSessionID);
}
public ArrayList<UniqueResidentialItemFlag> loadResidentialFlagsForWeb(long parentID, long webUserLangID) throws ServerArchipelException{
	return pdUniqueResidentialItemFlag.loadResidentialFlagsForWeb(parentID, webUserLangID);
}
public ArrayList getAllSortingStationLocationsForDeviceScanInfo(long sortSessionID) throws ServerArchipelException{
	return pdLTXSortingStationLocation.getAllSortingStationLocationsForDeviceScanInfo(sortSessionID);
}
public ArrayList<DTOResidentialItemScan> getScansForUniqueItem(long residentialItemID) throws ServerArchipelException{
	return pdResidentialItemScan.getScansForUniqueItem(residentialItemID);
}
@AbsTransactional(doCommit = true)
public ArrayList offLoadSessionForSortDeviceScan(long batchID, long ltxSortSessionID) throws ServerArchipelException {
	long batchStatus=-1;
	String sqlString=" SELECT B.STATUS FROM BATCH B WHERE 0 = 0 ";
	SelectionCriteria sc = new SelectionCriteria();
	sc.addCondition("B.BATCH_ID", 1, Long.valueOf(batchID), 9);
	batchStatus = ABSUtil.toLong(pdBatch.selectOneColumnGeneric(sqlString, sc),-1);
	// Status 4 counts as already closed. Only then is closeBatch skipped, so calling this again
	// does not close the batch twice.
	boolean isBatchAlreadyClosed = batchStatus==4;
	//only close the batch if it is not closed yet
	if (! isBatchAlreadyClosed){
		ArrayList batchList= new ArrayList();
		batchList.add(new Batch(batchID));
		closeBatch(new CallbackObject(), batchList, -1, false, -999, false);
	}
	// The delivery notes are updated whether or not the batch was closed here.
	return pdClientDeliveryNote.updateCDNForSortDeviceScan(batchID, ltxSortSessionID);
}
public ArrayList<LTXSortSessionLocContents> offLoadGetLocationsForSortDeviceScan(long ltxSortSessionID) throws ServerArchipelException {
	return pdLTXSortSessionLocContents.offLoadGetLocationsForSortDeviceScan(ltxSortSessionID);
}
@AbsTransactional(doCommit = true)
public LTXSortSessionLocContents offLoadDeleteLocationForSortDeviceScan(ArrayList ltxSortSessionLocationIDList) throws ServerArchipelException{
	if (ltxSortSessionLocationIDList!=null && !ltxSortSessionLocationIDList.isEmpty()){
		// Despite its name, the list must hold LTXSortSessionLocContents objects. Each one's
		// session location is removed by its ID. An empty or null list removes nothing, and null
		// is always returned.
		for (LTXSortSessionLocContents	ltxSortSessionLocContents : (ArrayList<LTXSortSessionLocContents>)ltxSortSessionLocationIDList){
			pdLTXSortSessionLocation.remove(ltxSortSessionLocContents.getLtxSortSessionLocation().getID());
		}
	}
	return null;
}
public ArrayList getCommandsForDevice(long workstationID, int messagetype, ArrayList actionList) throws ServerArchipelException {
	return pdLTXSortingDeviceMessage.getCommandsForDevice(workstationID, messagetype, actionList);
}
/**
 * 
 * @param correctionNoteId
 * @param correctedNoteId
 * @return
 * @throws ServerArchipelException
 * 
 * 0=OK
 * -1=Invoiced
 * -2=Already corrected
 */
public int verifyCorrectedNote(long correctionNoteId, long correctedNoteId) throws ServerArchipelException {
	// The invoiced check runs first, so an invoiced note returns -1 even if it was also already
	// corrected.
	boolean isInvoiced = pdClientDeliveryNote.isNoteInvoiced(correctedNoteId);
	if(isInvoiced) {
		return -1;
	}
	boolean isAlreadyCorrected = pdClientDeliveryNote.isNoteAlreadyCorrected(correctedNoteId, correctionNoteId);
	if(isAlreadyCorrected) {
		return -2;
	}
	return 0;
}
	public DTOUniqueResidentialItemWeb	existsUniqueResidentialItemForIDcode	(String IDCODE, long customerID, boolean seqOne, long webUserPlantID	) throws ServerArchipelException{
		return pdUniqueResidentialItem.existsUniqueResidentialItemForIDcode(IDCODE, customerID, seqOne, webUserPlantID);	
	}
    public DTOUniqueResidentialItemWeb	existsSecondaryUniqueResidentialItemForIDcode	(String IDCODE, long customerID, long webUserPlantID) throws ServerArchipelException{
		return pdUniqueResidentialItem.existsSecondaryUniqueResidentialItemForIDcode(IDCODE, customerID, webUserPlantID);
	}
	public DTOUniqueResidentialItemWeb	existsUniqueResidentialItemForIDcodeAndPlant	(String IDCODE, long webUserPlantID, boolean seqOne) throws ServerArchipelException{
		return pdUniqueResidentialItem.existsUniqueResidentialItemForIDcodeAndPlant(IDCODE, webUserPlantID, seqOne);
	}
	public DTOUniqueResidentialItemWeb	existsSecondaryUniqueResidentialItemForIDcodeAndPlant	(String IDCODE, long webUserPlantID) throws ServerArchipelException{
		return pdUniqueResidentialItem.existsSecondaryUniqueResidentialItemForIDcodeAndPlant(IDCODE, webUserPlantID);
	}
    public long	existsRaggedItemForIDcode	(String IDCODE, long webUserPlantID, boolean primaryID) throws ServerArchipelException{
    	return  pdRaggedResidentialItem.existsRaggedItemForIDcode(IDCODE, webUserPlantID, primaryID);
    }

	public DTOUniqueResidentialItemWeb loadUniqueResidentialItemForWeb(long itemID, long languageID) throws ServerArchipelException {
		return pdUniqueResidentialItem.loadUniqueResidentialItemForWeb(itemID, languageID);
	}
	
	@AbsTransactional(doCommit = true)
	public ClientResident addClientResidentForWeb(ClientResident c) throws ServerArchipelException {
		pdClient.create(c);
		return c;
	}

	@AbsTransactional(doCommit = true)
	public ClientResident updateClientResidentForWeb(ClientResident c) throws ServerArchipelException {
		pdClient.store(c);
		// After storing, the department room is reloaded with full details so the returned
		// resident carries more than the bare ID. This requires the resident to have a non-null
		// department room.
		c.setDepartmentRoom(pdDepartmentRoom.getDepartmentRoomDetails(c.getDepartmentRoom().getID()));
		return c;
	}

	@AbsTransactional(doCommit = true)
	public ClientResident updateClientResidentInfoForWeb(ClientResident c) throws ServerArchipelException {
		pdClient.storeInfo(c);
		return c;
	}
	public boolean isBatchClosed(long batchId) throws ServerArchipelException {
		return pdBatch.isBatchClosed(batchId);
	}
	public URIScanInfo getURIforOUTSCANSORTDEVICEProcessCount(URIScanInfo usi, long ltxsortsessionID) throws ServerArchipelException{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		// The row and position codes are loaded into usi, which is changed in place and returned.
		pdLTXSortingStation.loadRowCodeAndPositionCode(usi, ltxsortsessionID);
		return usi;
	}

	public ArrayList getPrintQueueResidentialItemsPerClient(long clientID, long fromDate) throws ServerArchipelException {
		// fromDate is a long and is converted to a date before the query.
		return pdPrintQueueResidentialItem.getPrintQueueResidentialItemsPerClient(clientID, ABSUtil.fromLongToDate(fromDate));
	}
	@AbsTransactional(doCommit = true)
	public void updateAllPrintQueueResidentialItem(ArrayList clientIDs, boolean charge) throws ServerArchipelException {
		pdPrintQueueResidentialItem.updateAllPrintQueueResidentialItem(clientIDs, charge);
	}
	public boolean existsCustomersInBatchForDeliveryNotePrinting(	long batchID,//source
																	int printCDN[]//testing against
																	)throws ServerArchipelException{
		return pdBatch.existsCustomersInBatchForDeliveryNotePrinting(batchID, printCDN);
	}
	public ArrayList getCollectionForSwitchBoard(SelectionCriteria sc) throws ServerArchipelException{
		return pdClient.getCollectionForSwitchBoard(sc);
	}
	@AbsTransactional(doCommit = true)
	public void copyProductsFromInventoryCategory(CallbackObject pl, long fromInventoryCategoryID, long toInventoryCategoryID, long toCustomerID, boolean eraseProducts, int useForInvoicing) throws ServerArchipelException{
		pdInventoryCategoryProduct.copyProductsFromInventoryCategory(pl, fromInventoryCategoryID, toInventoryCategoryID, toCustomerID, eraseProducts, useForInvoicing);
	}

}
