package obvatia.bl.pwb;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.ScanFlagVO;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDClientDeliveryNoteLineScan;
import obvatia.dal.pwb.IPDClientDeliveryNoteSpecCharge;
import obvatia.dal.pwb.IPDClientInvoiceCategory;
import obvatia.dal.pwb.IPDClientInvoiceCategoryCharge;
import obvatia.dal.pwb.IPDClientInvoiceCategoryProduct;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class PWBMgr extends GenericManager implements IPWBMgr
{
	private transient IPDBatch pdBatch;
	private transient IPDClientDeliveryNote pdClientDeliveryNote;
	private transient IPDCustomer pdCustomer;
	private transient IPDCustomerResidentialSettings pdCustomerResidentialSettings;
	private transient IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
	private transient IPDClientDeliveryNoteLineScan pdClientDeliveryNoteLineScan;
	private transient IPDClient pdClient;
	private transient IPDUniqueResidentialItem pdUniqueResidentialItem;
	private transient IPDUniqueResidentialItemProduct pdUniqueResidentialItemProduct;
	private transient IPDClientInvoiceCategoryProduct pdClientInvoiceCategoryProduct;
	private transient IPDClientInvoiceCategory pdClientInvoiceCategory;
	private transient IPDClientInvoiceCategoryCharge pdClientInvoiceCategoryCharge;
	private transient IPDClientDeliveryNoteSpecCharge pdClientDeliveryNoteSpecCharge;

	@AbsTransactional(doCommit=true)
	public void sortBatch(final Batch batch, long customerID, final long routeID, boolean presortCustomer, final int presortNumber, boolean outscanInBulk,
			final int sortOrder) throws ServerArchipelException
	{
		pdBatch.loadInfo(batch);
		// A batch in status 3 that may no longer change its box numbers is left untouched. This
		// returns before the status 4 check, so a status 3 batch never reaches that exception.
		if (batch.getStatus() == 3 && !pwbService.checkIfCanUpdateBoxNumbers(batch.getID(), customerID, presortCustomer, presortNumber))
			return;

		if (batch.getStatus() == 4)
			throw new ServerArchipelException(getResourceBundle("PWB_Res").getString("msgBatchAlreadyClosed"));
		// Notes are renumbered when a single presorted customer is given, or whenever outscanning
		// is not in bulk. A bulk outscan without a presorted customer skips numbering.
		if ((customerID > 0 && presortCustomer) || (!outscanInBulk))
		{
			// Box numbers come from the order of this collection. Here sortOrder and presortNumber
			// decide which notes are numbered and in what sequence.
			ArrayList notes = pdClientDeliveryNote.getCollectionForSort(batch.getID(), customerID, routeID, presortNumber, sortOrder);
			// Numbering restarts at 1 on every call. Three notes are numbered 1, 2 and 3, and
			// earlier box numbers for them are overwritten. A null collection leaves all box
			// numbers unchanged.
			int boxnumber = 0;
			if (notes != null)
			{
				for (Iterator it = notes.iterator(); it.hasNext();)
				{
					ClientDeliveryNote cdn = (ClientDeliveryNote) it.next();
					++boxnumber;
					pdClientDeliveryNote.updateColumn("CLIENTDELIVERYNOTE", "CLIENTDELIVERYNOTE_ID", Long.valueOf(cdn.getID()), "BOXNUMBER", Integer.valueOf(boxnumber),
							2);
				}
			}
		}
		// The customer is only attached while the batch is still in status 0. A batch already
		// sorted keeps the customer it has.
		if (batch.getStatus() == 0 && customerID > 0)
			batch.setCustomer(new Customer(customerID));

		// The batch is written only when its status actually changes to 3, so repeated sorts do
		// not store it again.
		if (batch.getStatus() != 3)
		{
			batch.setStatus(3);
			pdBatch.store(batch);
		}
	}

	@AbsTransactional(doCommit=true)
	public ResidentialDeliveryPO<UniqueResidentialItem> getURIForScan(String idcode, ArrayList<Long> cdnIDlist, long languageID) throws ServerArchipelException
	{
		ResidentialDeliveryScanningProcess resDelscanProcess = Main.getBean(ResidentialDeliveryScanningProcess.class);

		UniqueResidentialItem po = resDelscanProcess.getURIForScan(idcode, cdnIDlist);

		ResidentialDeliveryPO<UniqueResidentialItem> obj = new ResidentialDeliveryPO();
		obj.setUri(po);

		//Fill the CDN tables only if the following condition is met
		if (po.getLastOutscanDelNote() != null && po.getLastOutscanDelNote().getClosingDate() == null && (cdnIDlist == null || !cdnIDlist.contains(po.getLastOutscanDelNote().getID())))
		{
			// When the caller passes a list, this reuses it rather than copying it. The note ID is
			// then appended to the caller's own list.
			ArrayList<Long> templist = cdnIDlist == null ? new ArrayList<Long>() : cdnIDlist;
			templist.add(po.getLastOutscanDelNote().getID());

			obj.setProductCountsList(resDelscanProcess.getResidentialScansForCdnList(templist, languageID));
			obj.setInscans(resDelscanProcess.getResidentialInscans(templist));

			return obj;
		}

		return obj;
	}

	@AbsTransactional(doCommit=true)
	public void processURIForSCAN(UniqueResidentialItem uri, ArrayList<ScanFlagVO> scanFlags, boolean accept) throws ServerArchipelException
	{
		ResidentialDeliveryScanningProcess resDelscanProcess = Main.getBean(ResidentialDeliveryScanningProcess.class);
		resDelscanProcess.doScan(uri, scanFlags, accept);

	}

	@AbsTransactional(doCommit=true)
	public URIScanInfo getURIforOUTSCAN(String idCode, long batchID, boolean bulkScan, boolean late, int presortNumber,
			boolean throwUnknownIDException) throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);

		// The show-flags value for dialog 20 is read after initialize(null). The call order
		// matters, because the procedures are not set up before then.
		URIScanInfo po = pwbProcedures.getURIforOUTSCAN(idCode, batchID, bulkScan, late, presortNumber, scanProcedures.getShowFlagsPerDialog(20),
				throwUnknownIDException);
		return po;
	}

	@AbsTransactional(doCommit=true)
	public ClientDeliveryNote processURIForOUTSCAN(long uriID, long batchID, boolean accept, ArrayList scanFlags, boolean late, boolean updateLabel, boolean reopenPresortedBatch, long idClientToMove) throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);

		// -1L is passed in the position after the show-flags value, and initialize(null) must run
		// before the flags are read, as in the outscan lookup.
		ClientDeliveryNote cdn = pwbProcedures.processURIForOUTSCAN(uriID, batchID, accept, scanFlags, late, updateLabel, scanProcedures
				.getShowFlagsPerDialog(20), -1L, reopenPresortedBatch, idClientToMove);
		return cdn;
	}
	
	public Client getClientToMove(long uriID, boolean late) throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		return pwbProcedures.getClientToMove(uriID, late);
	}

	@AbsTransactional(doCommit=true)
	public PrintQueueResidentialItem reprintLabel(long uriID, long labelPrinterID, long cdnID, long newClientID) throws ServerArchipelException
	{
		// The item is first loaded as a product item. If no product row exists, it falls back to a
		// plain item with the same ID. Either way the base item data is loaded next.
		UniqueResidentialItem uri = new UniqueResidentialItemProduct(uriID);

		try
		{
			pdUniqueResidentialItemProduct.loadInfo((UniqueResidentialItemProduct) uri);
		}
		catch (NoDataFoundException ndfe)
		{
			uri = new UniqueResidentialItem(uriID);
		}
		pdUniqueResidentialItem.loadInfo(uri);

		ClientDeliveryNote cdn = new ClientDeliveryNote(cdnID);
		// This stays -1 when no delivery note is given. Otherwise it holds this client's note in
		// the same batch, if one exists.
		long id = -1;
		if (cdnID > 0)
		{
			pdClientDeliveryNote.loadInfo(cdn);
			id = pdClientDeliveryNote.getClientDelNoteIDInBatch(uri.getClient().getID(), cdn.getBatch().getID(), 6);
		}

		// A new client ID replaces the item's client before the client and its customer settings
		// are looked up. The settings therefore follow the new client.
		if (newClientID > -1)
			uri.getClient().setID(newClientID);

		Client client = pdClient.getClientByID(uri.getClient().getID());
		CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
		pdCustomerResidentialSettings.loadInfo(crs);

		// For an inactive client, setting 2 swaps in the pool client and setting 1 takes the
		// client of the given delivery note. Any other value keeps the inactive client.
		if (!ABSUtil.isActive(client.getDateActive(), client.getDateInactive()))
		{
			if (crs.getAllowInactiveClients() == 2)
				client = pdClient.getPoolClient(crs, client);
			else if (crs.getAllowInactiveClients() == 1)
				client = cdn.getClient();
			//If allowed, keep the client that is inactive for scanning
		}

		uri.setClient(client);

		// The item's customer must match the delivery note's customer. The check is skipped when
		// either side has no customer.
		if (cdn.getCustomer() != null && uri.getClient().getCustomer() != null && uri.getClient().getCustomer().getID() != cdn.getCustomer().getID())
			throw new ServerArchipelException(getResourceBundle("PWB_Res").getString("msgDifferentCustomer"));

		client.getCustomer().setCustomerResidentialSettings(crs);

		PrintQueueResidentialItem pq = null;

		// The queue record refers to the client's note in the batch when one was found, otherwise
		// to the given note, otherwise to -1.
		pq = applicationAccessService.createResidentialPrinterQueueRecord(uri, labelPrinterID, crs.getLabelLayout().getID(), id > 0 ? id : cdnID > 0 ? cdnID : -1L, 1, true, false, true);

		return pq;

	}

	@AbsTransactional(doCommit=true)
	public PrintQueueResidentialItem reprintLabelWEB(long uriID, String stationNumber) throws ServerArchipelException
	{
		UniqueResidentialItem uri = new UniqueResidentialItemProduct(uriID);

		try
		{
			pdUniqueResidentialItemProduct.loadInfo((UniqueResidentialItemProduct) uri);
		}
		catch (NoDataFoundException ndfe)
		{
			uri = new UniqueResidentialItem(uriID);
		}
		pdUniqueResidentialItem.loadInfo(uri);

		Client client = pdClient.getClientByID(uri.getClient().getID());
		CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
		pdCustomerResidentialSettings.loadInfo(crs);
		client.getCustomer().setCustomerResidentialSettings(crs);

		PrintQueueResidentialItem pq = null;

		// Unlike the station reprint, the web reprint always uses the customer's configured label
		// printer and passes no delivery note (-1L).
		pq = applicationAccessService.createResidentialPrinterQueueRecordFromWeb(uri, crs.getLabelPrinter().getID(),
				crs.getLabelLayout().getID(), -1L, 1, stationNumber);

		return pq;

	}

	/**
	 * This method is used to check data for completeness
	 * 
	 * @param batchID
	 * @param clientID -1 for all clients of the batch
	 * @param presortNumber
	 * @return First ArrayList contains missing products; for all clients the second ArrayList contains incomplete delivery
	 *         notes and the third the customers with special scan info, for a single client the second contains the customers with special scan info
	 */
	public ArrayList getDataForCompletnessCheckOutscanSort(long batchID, long clientID, int presortNumber) throws ServerArchipelException
	{

		// Entries stay null when the special residential scan module is absent. Callers get null
		// list entries rather than empty lists.
		ArrayList first = null, second = null, third = null;
		boolean hasSpecialResidentialScan = AppServer.getInstance().hasModule("SPECIALRESIDENTIALSCANS");

		if (clientID == -1)
		{
			first = pdClientDeliveryNoteLine.getMissingProducts(batchID, -1, presortNumber);
			second = pdClientDeliveryNoteLine.getIncompleteDeliveryNotes(batchID, presortNumber);
			third = null;
			if (hasSpecialResidentialScan)
				third = pdCustomer.getCustomersWithSpecialScanInfo(batchID, -1, presortNumber);
		}
		else
		{
			first = pdClientDeliveryNoteLine.getMissingProducts(batchID, clientID, presortNumber);
			if (hasSpecialResidentialScan)
				second = pdCustomer.getCustomersWithSpecialScanInfo(batchID, clientID, presortNumber);
		}
		ArrayList result = new ArrayList();
		result.add(first);
		result.add(second);
		// The result has three entries for all clients and two for a single client, matching the
		// layout described above.
		if (clientID == -1)
			result.add(third);

		return result;
	}

	public ArrayList getAllClientDeliveryNoteLines(long clientDeliveryNoteID) throws ServerArchipelException
	{
		return pdClientDeliveryNoteLine.loadAll(clientDeliveryNoteID);
	}

	public boolean canCloseBatch(long batchID, int presortNumber) throws ServerArchipelException
	{
		// A batch can be closed only when it has no items scanned in and no delivery note line
		// left uncounted. Either count being nonzero blocks closing.
		int items = pdUniqueResidentialItem.countItemsScannedInForBatch(batchID, presortNumber);

		if (items > 0)
			return false;

		int notCountedOut = pdClientDeliveryNoteLine.countDeliveryNoteLineNotCountedOut(batchID, presortNumber);
		if (notCountedOut == 0)
			return true;
		return false;
	}

	public BusinessUnit getInvoiceBusinessUnit(WeighingCategory wc) throws ServerArchipelException
	{
		return pwbService.getInvoiceBusinessUnit(wc);
	}
	public ArrayList getClientDeliveryNoteLineDelItems(long clientDeliveryNoteLineID, boolean delayed) throws ServerArchipelException
	{
		return pdClientDeliveryNoteLineScan.getClientDeliveryNoteLineDelItems(clientDeliveryNoteLineID, delayed);
	}

	public ClientResident getClientByName(long customerId, String name) throws ServerArchipelException
	{
		return pdClient.getClientByName(customerId, name);
	}
	

	public long getCLientDeliveryPointForDeliveryNote(long clientID) throws ServerArchipelException
	{
		return pwbService.getCLientDeliveryPointForDeliveryNote(clientID);
	}	
	
	public List<ClientDeliveryNote> getClientDelNotesInBatchForPrint(long batchID, int customerFilter, int presortNumber, ArrayList clientDelNotes) throws ServerArchipelException
	{
		return pdClientDeliveryNote.getClientDelNotesInBatchForPrint(batchID, customerFilter, presortNumber, clientDelNotes, true);
	}

	public List<ClientDeliveryNote> getClientDelNotesInBatchForPrint(long batchID, int customerFilter, int presortNumber, ArrayList clientDelNotes, boolean bInscan) throws ServerArchipelException
	{
		return pdClientDeliveryNote.getClientDelNotesInBatchForPrint(batchID, customerFilter, presortNumber, clientDelNotes, bInscan);
	}

	public ArrayList getAllAvailableProductsPerClientInvoiceCategory(long customerID, long clientInvoiceCategoryID) throws ServerArchipelException
	{
		return pdClientInvoiceCategoryProduct.getAllAvailableProductsPerClientInvoiceCategory(customerID, clientInvoiceCategoryID);
	}

	public ArrayList getAllClientsPerClientInvoiceCategory(long customerID, long clientInvoiceCategoryID) throws ServerArchipelException
	{
		return pdClientInvoiceCategory.getAllClientsPerClientInvoiceCategory(customerID, clientInvoiceCategoryID);
	}

	public PersistentObject getClientInvoiceCategoryCharge(long parentID, long specialcharge_id) throws ServerArchipelException
	{
		ClientInvoiceCategoryCharge obj = new ClientInvoiceCategoryCharge();
		obj.setClientInvoiceCategory(new ClientInvoiceCategory(parentID));
		obj.setID(specialcharge_id);

		pdClientInvoiceCategoryCharge.load(obj);
		return obj;
	}

	public ArrayList printClientDeliveryNoteReport(long buID, long customerID, long minDepartment, long maxDepartment, long minClient, long maxClient,
			int year, int week, long minBatchnr, long maxBatchnr, long minNote, long maxNote, long lminDate, long lmaxDate) throws ServerArchipelException
	{
		Date minDate = ABSUtil.fromLongToDate(lminDate);
		Date maxDate = ABSUtil.fromLongToDate(lmaxDate);
		return pdClientDeliveryNote.getCollectionForClientDeliveryNoteReport(buID, customerID, minDepartment, maxDepartment, minClient, maxClient, year,
				week, minBatchnr, maxBatchnr, minNote, maxNote, minDate, maxDate);

	}

	@AbsTransactional(doCommit=true)
	public void deleteClientInvoiceCategoryCharge(long clientInvoiceCategoryID, long specialChargeID) throws ServerArchipelException
	{
		pdClientInvoiceCategoryCharge.removeClientInvoiceCategoryCharge(clientInvoiceCategoryID, specialChargeID);
	}

	@AbsTransactional(doCommit=true)
	public long addClientInvoiceCategoryCharge(ClientInvoiceCategoryCharge obj) throws ServerArchipelException
	{
		return pdClientInvoiceCategoryCharge.create(obj);
	}

	@AbsTransactional(doCommit=true)
	public void updateClientInvoiceCategoryCharge(ClientInvoiceCategoryCharge obj) throws ServerArchipelException
	{
		pdClientInvoiceCategoryCharge.store(obj);
	}

	public ArrayList getAllClientDeliveryNoteSpecCharges(long clientDeliveryNoteID) throws ServerArchipelException
	{
		return pdClientDeliveryNoteSpecCharge.loadAll(clientDeliveryNoteID);

	}

	@AbsTransactional(doCommit=true)
	public void updateClientDeliveryNoteSpecCharge(long parentID, ArrayList allChargesPerClientDeliveryNote) throws ServerArchipelException
	{
		pdClientDeliveryNoteSpecCharge.storeAll(parentID, allChargesPerClientDeliveryNote);
	}

	@AbsTransactional(doCommit=true)
	public void deleteClientDeliveryNoteSpecCharge(long clientDeliveryNoteSpecChargeID) throws ServerArchipelException
	{
		pdClientDeliveryNoteSpecCharge.remove(clientDeliveryNoteSpecChargeID);
	}

	@AbsTransactional(doCommit=true)
	public void recalculatePrices(CallbackObject progress, ArrayList batches, int reprint) throws ServerArchipelException
	{
		Main.getBean(ClientDeliveryNoteProcessing.class).recalculatePrices(progress, batches, reprint);
	}

	public int getCountDelNote(long batchID) throws ServerArchipelException
	{
		return pdBatch.getCountDelNote(batchID);
	}

	public boolean existsDeliveryHistory(long invoiceLine) throws ServerArchipelException
	{
		return pdClientDeliveryNote.existsDeliveryHistory(invoiceLine);
	}

	public long getAnyClientDelNoteIDInBatch(long customerID, long batchID) throws ServerArchipelException
	{
		return pdClientDeliveryNote.getAnyClientDelNoteIDInBatch(customerID, batchID, -1L);
	}

	/**
	 * These calls use SUPPORTS propagation. They join a running transaction if there is one and
	 * otherwise run without one, since they only read or set state that the application server
	 * keeps per session.
	 */
	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public Batch getAddedBatch() throws ServerArchipelException
	{
		return AppServer.getInstance().getAddedBatchByAnotherSession(getSession());
	}

	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public Batch getAddedBatch(Batch forBulkMaster) throws ServerArchipelException
	{
		return AppServer.getInstance().getAddedBatchByAnotherSession(getSession(), forBulkMaster);
	}

	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public void setAddedBatch(Batch b, Batch mb) throws ServerArchipelException
	{
		AppServer.getInstance().setAddedBatch(getSession(), b, mb);
	}

	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public boolean isAddBatchLocked(Batch masterBatch) throws ServerArchipelException
	{
		return AppServer.getInstance().isBatchAddLocked(masterBatch, getSession());
	}

	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public void setBatchAddLocked(Batch masterBatch, boolean b) throws ServerArchipelException
	{
		AppServer.getInstance().setBatchAddLocked(getSession(), masterBatch, b);
	}

	@AbsTransactional(doCommit=true)
	public long addUniqueResidentialItemForPrintingLabels(UniqueResidentialItemProduct urip, boolean generateClientDeliveryNote, long automaticLabelLayoutID) throws ServerArchipelException
	{
		// The generated ID is set on the item before it is printed, so the label and queue record
		// refer to the stored row.
		long id = pdUniqueResidentialItem.create(urip);
		urip.setID(id);
		// This stays -1 when no delivery note is generated, and the labels are then printed
		// without one.
		long clientDeliveryNoteID = -1L;

		if (generateClientDeliveryNote)
		{
			Batch batch = pwbService.getNextBatchForLabels(urip.getBusinessunit().getID());
			// No batch could be provided for the item's business unit, so the item is created but
			// no label is printed.
			if (batch == null)
				throw new ServerArchipelException(getResourceBundle("PWB_Res").getString("cannotGenerateBatch"));
			ClientDeliveryNote cdn = pwbService.getClientDeliveryNoteForLabels(batch, urip.getClient(), urip.getBusinessunit(), urip.getProduct());
			clientDeliveryNoteID = cdn.getID();
		}

		ArrayList al = new ArrayList();
		al.add(urip);
		pwbService.reprintLabels(al, getSession().getWorkstation().getID(), clientDeliveryNoteID, automaticLabelLayoutID);
		return id;
	}

	@AbsTransactional(doCommit=true)
	public ArrayList addClientDeliveryNoteLinesForCounting(long customerID, long clientId,
			long clientDeliveryNoteID, Timestamp cdnTimestamp, long deliveryDate) throws ServerArchipelException
	{
		ArrayList data = null;
		// The timestamp check applies only to an existing delivery note. For a new note (ID 0 or
		// less) the lines are added without it.
		if (clientDeliveryNoteID > 0)
		{

			try
			{
				ClientDeliveryNote cn = new ClientDeliveryNote(clientDeliveryNoteID);
				cn.setTimestamp(cdnTimestamp);
				pdClientDeliveryNote.checkTimestamp(cn);
			}
			catch (RecordChangedException ex)
			{
				// The exception is rethrown with the locked-note message, but it keeps the
				// original update info so the caller can still see what changed.
				throw new RecordChangedException(ex.getPOUpdateInfo(), getResourceBundle("PWB_Res").getString("ClientDeliveryNote_is_locked"));
			}
		}

		data = pdClientDeliveryNoteLine.addClientDeliveryNoteLinesForCounting(customerID, clientId, clientDeliveryNoteID, ABSUtil.fromLongToDate(deliveryDate));

		return data;
	}
}
