package obvatia.bl.pwb;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDInternalBUActivities;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.SqlHelper;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDLTXSortSessionLocContents;
import obvatia.dal.pwb.IPDLTXSortSessionLocation;
import obvatia.dal.pwb.IPDLTXSortingStationLocation;
import obvatia.dal.pwb.IPDRaggedResidentialItem;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemFlag;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
import obvatia.dto.pwb.DTOSortingLocations;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

/**
 * Service of the private laundry (PWB): client moves, residential items and their labels,
 * batches for labels and sorting devices, counting on client delivery notes.
 */
@Service
public class PwbService extends GenericService {

	/**
	 * Batch number of the label batches (origin 6). The regular numbering stays within 1..9999
	 * and skips origin 6, so label batches are kept out of its range.
	 */
	private static final long LABEL_BATCH_NUMBER = 10000;

	/** batch origin "generate label" (JBatch's origin options) */
	private static final int BATCH_ORIGIN_LABEL = 6;

	/** client delivery note origin "generate label" (ClientDeliveryNotesTableModel) */
	private static final int CDN_ORIGIN_LABEL = 7;

	/** note line origins "soil count" and "outscan count" (ClientDeliveryNoteLineTableModel) */
	private static final int LINE_ORIGIN_SOIL_COUNT = 3;
	private static final int LINE_ORIGIN_OUTSCAN_COUNT = 5;

	/** transaction type of a residential item moved to another client */
	private static final long TRANSTYPE_CLIENT_CHANGE = 83L;

	private ApplicationAccessService applicationAccessService;
	private ScanService scanService;

	private IPDBatch pdBatch;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDClient pdClient;
	private IPDClientDeliveryNote pdClientDeliveryNote;
	private IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
	private IPDCustomer pdCustomer;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDCustomerResidentialSettings pdCustomerResidentialSettings;
	private IPDInternalBUActivities pdInternalBUActivities;
	private IPDLabelPrinter pdLabelPrinter;
	private IPDLTXSortSessionLocation pdLTXSortSessionLocation;
	private IPDLTXSortSessionLocContents pdLTXSortSessionLocContents;
	private IPDLTXSortingStationLocation pdLTXSortingStationLocation;
	private IPDProduct pdProduct;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDRaggedResidentialItem pdRaggedResidentialItem;
	private IPDResidentialItemScan pdResidentialItemScan;
	private IPDRouteStop pdRouteStop;
	private IPDUniqueResidentialItem pdUniqueResidentialItem;
	private IPDUniqueResidentialItemFlag pdUniqueResidentialItemFlag;
	private IPDUniqueResidentialItemProduct pdUniqueResidentialItemProduct;
	private IPDWeighingCategory pdWeighingCategory;

	// ---------------------------------------------------------------- batches and routes

	/**
	 * Route of the first route stop of the batch's customer on the batch's delivery date (or
	 * batch date, or today), in the plant of the current business unit. Null without a customer
	 * or a stop.
	 */
	public Route getRouteForBatch(Batch batch) throws ServerArchipelException {
		if (batch == null || batch.getCustomer() == null) {
			return null;
		}
		Date date = batch.getDeliveryDate() != null ? batch.getDeliveryDate()
				: (batch.getBatchDate() != null ? batch.getBatchDate() : new Date(System.currentTimeMillis()));
		ArrayList stops = pdRouteStop.getAllRouteStopsForCustomerForDay(batch.getCustomer().getID(), ABSUtil.getABSDayOfWeek(date),
				getSession().getCurrentBusinessUnit().getPlant().getID(), -1, date);
		if (stops == null || stops.isEmpty()) {
			return null;
		}
		return ((RouteStop) stops.get(0)).getRoute();
	}

	/**
	 * A new batch (not stored) of the current business unit for today, with the next free batch
	 * number (setting BATCHNUMBERING as in PWBMgr.getNextAvailableBatchNumber), for the customer.
	 */
	public Batch makeBatch(long customerID) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		int year = ABSUtil.getYearNumber(today);
		int week = ABSUtil.getWeekNumber(today);
		boolean perWeek = AppServer.getIntSettingValue("BATCHNUMBERING") == 0;
		long batchNumber = pdBatch.getNextAvailableBatchNumber(perWeek, year, week);
		Batch batch = new Batch();
		batch.setBusinessUnit(getSession().getCurrentBusinessUnit());
		batch.setBatchNumber(batchNumber > 9999 ? 1 : batchNumber);
		batch.setYear(year);
		batch.setWeek(week);
		batch.setBatchDate(today);
		batch.setCustomer(new Customer(customerID));
		batch.setStatus(0);
		return batch;
	}

	/**
	 * The label batch (origin 6) of the business unit for this year and week. When there is none
	 * it is created with the colour of the last label batch, or the lowest active batch colour
	 * (PDBatch.getMaxBatchForLabelPrinting). Null when no colour is available.
	 */
	public Batch getNextBatchForLabels(long businessUnitID) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		int year = ABSUtil.getYearNumber(today);
		int week = ABSUtil.getWeekNumber(today);
		Batch batch = pdBatch.getBatchForLabelPrinting(businessUnitID, year, week, LABEL_BATCH_NUMBER);
		if (batch != null) {
			return batch;
		}
		Batch template = pdBatch.getMaxBatchForLabelPrinting(LABEL_BATCH_NUMBER);
		if (template == null || template.getBatchColor() == null) {
			return null;
		}
		batch = new Batch();
		batch.setBusinessUnit(new BusinessUnit(businessUnitID));
		batch.setBatchNumber(LABEL_BATCH_NUMBER);
		batch.setYear(year);
		batch.setWeek(week);
		batch.setBatchDate(today);
		batch.setBatchColor(template.getBatchColor());
		batch.setOrigin(BATCH_ORIGIN_LABEL);
		batch.setStatus(0);
		batch.setID(pdBatch.create(batch));
		return batch;
	}

	/**
	 * The open label note (origin 7) of the client in the batch, or a new one processed by the
	 * given business unit.
	 */
	public ClientDeliveryNote getClientDeliveryNoteForLabels(Batch batch, Client client, BusinessUnit businessUnit, Product product)
			throws ServerArchipelException {
		long cdnID = pdClientDeliveryNote.getClientDelNoteIDInBatch(client.getID(), batch.getID(), CDN_ORIGIN_LABEL, true);
		if (cdnID > 0) {
			ClientDeliveryNote cdn = new ClientDeliveryNote(cdnID);
			pdClientDeliveryNote.load(cdn);
			return cdn;
		}
		Client fullClient = pdClient.getClientByID(client.getID());
		pdClient.loadDetails(fullClient);
		boolean presort = pdCustomerResidentialSettings.clientHasPresortCustomer(fullClient.getID());
		return Main.getBean(PWBProcedures.class).createClientDeliveryNote(batch, fullClient, null, null, null, null, 0D, 0D, 0, null,
				null, null, CDN_ORIGIN_LABEL, false, false, presort, businessUnit, true, product);
	}

	/**
	 * True when a sorted batch may get new box numbers: none of the notes of this selection has
	 * started outscanning yet.
	 */
	public boolean checkIfCanUpdateBoxNumbers(long batchID, long customerID, boolean presortCustomer, int presortNumber)
			throws ServerArchipelException {
		ArrayList notes = pdClientDeliveryNote.getCollectionForSort(batchID, customerID, -1, presortCustomer ? presortNumber : -1, 0);
		if (notes == null) {
			return true;
		}
		for (Object o : notes) {
			ClientDeliveryNote cdn = (ClientDeliveryNote) o;
			pdClientDeliveryNote.loadInfo(cdn);
			if (cdn.getStartOutscan() != null) {
				return false;
			}
		}
		return true;
	}

	/** Number of product/size/finishing method lines counted in the batch's notes. */
	public int getNoOfProductsInBatch(long batchID) throws ServerArchipelException {
		return pdBatch.getProductsInBatch(batchID).size();
	}

	// ---------------------------------------------------------------- notes

	/**
	 * ID of the client's delivery point (private person or the room's distribution point), -1
	 * when none.
	 */
	public long getCLientDeliveryPointForDeliveryNote(long clientID) throws ServerArchipelException {
		DeliveryPoint dp = pdClient.getClientDeliveryPoint(clientID);
		return dp == null ? -1 : dp.getID();
	}

	/**
	 * Invoice business unit of a weighed note: the internal business unit of the weighing
	 * category's activity for the current business unit (module INTERNALCALC), else the current
	 * business unit.
	 */
	public BusinessUnit getInvoiceBusinessUnit(WeighingCategory weighingCategory) throws ServerArchipelException {
		BusinessUnit current = getSession().getCurrentBusinessUnit();
		if (weighingCategory.getActivity() == null) {
			pdWeighingCategory.loadInfo(weighingCategory);
		}
		if (weighingCategory.getActivity() != null && AppServer.getInstance().hasModule("INTERNALCALC")) {
			BusinessUnit internal = pdInternalBUActivities.getInternalBUForCustomerActivity(weighingCategory.getActivity().getID(), current);
			if (internal != null) {
				return internal;
			}
		}
		return current;
	}

	/**
	 * Adds a counted quantity of the button's product, size and finishing method to the note:
	 * counted in (and, with FILLDEFAULTCOUNTEDOUT, counted out as well) or counted out. A missing
	 * line is created.
	 */
	public void processProductCountOnNote(boolean in, boolean fillDefaultCountedOut, ClientDeliveryNote cdn, TouchScreenButton tsb,
			long count) throws ServerArchipelException {
		int qty = (int) count;
		if (qty <= 0) {
			return;
		}
		int countedIn = in ? qty : 0;
		int countedOut = in ? (fillDefaultCountedOut ? qty : 0) : qty;
		long lineID = pdClientDeliveryNoteLine.updateLine(cdn.getID(), tsb.getProduct().getID(), tsb.getSizeDefinition().getID(),
				tsb.getFinishingMethod().getID(), 0, countedIn, 0, countedOut);
		if (lineID != -1) {
			return;
		}
		if (cdn.getCustomer() == null || cdn.getClient() == null) {
			pdClientDeliveryNote.loadInfo(cdn);
		}
		ClientDeliveryNoteLine line = new ClientDeliveryNoteLine();
		line.setClientDeliveryNote(cdn);
		line.setOrigin(in ? LINE_ORIGIN_SOIL_COUNT : LINE_ORIGIN_OUTSCAN_COUNT);
		line.setProduct(tsb.getProduct());
		line.setSizeDefinition(tsb.getSizeDefinition());
		line.setFinishingMethod(tsb.getFinishingMethod());
		line.setQtyCountedIn(countedIn);
		line.setQtyCountedOut(countedOut);
		line.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(cdn.getCustomer().getID(), tsb.getProduct().getID()));
		pdClientDeliveryNoteLine.create(line);
	}

	// ---------------------------------------------------------------- residential items

	/** The item with this primary ID code in the current business unit (with its product), or null. */
	public PersistentObject getUniqueResidentialItem(String idCode) throws ServerArchipelException {
		long id = pdUniqueResidentialItem.getUniqueResidentialItemID(idCode);
		if (id <= 0) {
			return null;
		}
		UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct(id);
		pdUniqueResidentialItem.load(urip);
		// the item form shows the client's room with its department and the client's flag
		pdClient.loadDetails(urip.getClient());
		try {
			pdUniqueResidentialItemProduct.loadInfo(urip);
		} catch (NoDataFoundException ndf) {
			ExceptionHandlerServer.handleWithLogOnly(ndf, "getUniqueResidentialItem: no product assigned to " + idCode);
		}
		return urip;
	}

	/** Next residential ID code (package type 5) of the current business unit. */
	public String generateIdCode(int packageType) throws ServerArchipelException {
		return scanService.generateIdCode(packageType);
	}

	/**
	 * Business unit that prints the labels of the customer: the processing business unit of the
	 * product for the customer when a product is given and has one, else its residential processing
	 * business unit in the current plant, else its first one, else the current business unit.
	 */
	public BusinessUnit calculateBusinessUnitForPrintingLabels(Customer customer, Product product) throws ServerArchipelException {
		long productBUID = product == null ? -1 : pdCustomerActivities.getProcessBUForProduct(customer.getID(), product.getID());
		if (productBUID > 0) {
			BusinessUnit productBU = new BusinessUnit(productBUID);
			pdBusinessUnit.loadInfo(productBU);
			return productBU;
		}
		BusinessUnit current = getSession().getCurrentBusinessUnit();
		ArrayList<BusinessUnit> bus = pdCustomerActivities.getCustomerActivitiesBUsForResidential(customer.getID());
		if (bus == null || bus.isEmpty()) {
			return current;
		}
		BusinessUnit chosen = bus.get(0);
		for (BusinessUnit bu : bus) {
			if (bu.getPlant() != null && current.getPlant() != null && bu.getPlant().getID() == current.getPlant().getID()) {
				chosen = bu;
				break;
			}
		}
		pdBusinessUnit.loadInfo(chosen);
		return chosen;
	}

	/**
	 * Queues one reprint label per item. A positive layout ID is used for all items, otherwise each
	 * item's code label layout; the printer is the one configured for the layout at the
	 * workstation.
	 */
	public ArrayList reprintLabels(ArrayList uris, long workstationID, long clientDeliveryNoteID, long labelLayoutID)
			throws ServerArchipelException {
		ArrayList queue = new ArrayList();
		if (uris == null) {
			return queue;
		}
		for (Object o : uris) {
			UniqueResidentialItem uri = (UniqueResidentialItem) o;
			LabelLayout layout = labelLayoutID > 0 ? new LabelLayout(labelLayoutID)
					: pdCustomerResidentialSettings.getCodeLabelLayoutForResidentialItem(uri.getID(), false);
			LabelPrinter printer = pdLabelPrinter.getConfiguredLabelPrinter(layout.getID(), workstationID);
			queue.add(applicationAccessService.createResidentialPrinterQueueRecord(uri, printer.getID(), layout.getID(), clientDeliveryNoteID,
					1, true, false));
		}
		return queue;
	}

	/**
	 * Moves the item to the client. Its business unit becomes the processing business unit of its
	 * product for the customer (cached per product), or the given unit. Returns that unit.
	 */
	public BusinessUnit moveUniqueResidentialItem(BusinessUnit plpcBu, Customer customer, Client toClient, UniqueResidentialItem uri,
			HashMap<Long, BusinessUnit> buPerProduct, HashMap<Long, ArrayList<UniqueIdConfiguration>> uiConfsPerBu, boolean isFromWeb)
			throws ServerArchipelException {
		BusinessUnit destination = plpcBu;
		if (uri instanceof UniqueResidentialItemProduct && ((UniqueResidentialItemProduct) uri).getProduct() != null) {
			long productID = ((UniqueResidentialItemProduct) uri).getProduct().getID();
			destination = buPerProduct.get(productID);
			if (destination == null) {
				long buID = pdCustomerActivities.getProcessBUForProduct(customer.getID(), productID);
				destination = plpcBu;
				if (buID > 0 && buID != plpcBu.getID()) {
					destination = new BusinessUnit(buID);
					pdBusinessUnit.loadInfo(destination);
				}
				buPerProduct.put(productID, destination);
			}
		}
		pdUniqueResidentialItem.moveToClient(toClient.getID(), destination.getID(), uri, isFromWeb);
		return destination;
	}

	/** Records the move of the item to the client as a scan of transaction type 83. */
	public void createScanForMoveURI(UniqueResidentialItem uri, Client toClient) throws ServerArchipelException {
		UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct(uri.getID());
		pdUniqueResidentialItem.load(urip);
		try {
			pdUniqueResidentialItemProduct.loadInfo(urip);
		} catch (NoDataFoundException ndf) {
			ExceptionHandlerServer.handleWithLogOnly(ndf, "createScanForMoveURI: no product assigned to " + urip.getPrimaryid());
		}
		urip.setClient(toClient);
		ResidentialItemScan ris = urip.makeScan(getSession().toUserSession(), new TransactionType(TRANSTYPE_CLIENT_CHANGE));
		if (toClient instanceof ClientResident) {
			ris.setDepartmentRoom(((ClientResident) toClient).getDepartmentRoom());
		}
		pdResidentialItemScan.create(ris);
	}

	/**
	 * Takes the item out of circulation: it is stored as a ragged item under its own ID (which
	 * keeps the link row) and removed from the residential items. The station code, when given,
	 * becomes the remark; fromCleanUp marks the clean-up run of PWBMgr.
	 */
	public void takeUniqueResidentialItemOutOfCirculation(UniqueResidentialItem uri, boolean fromCleanUp, String stationCode)
			throws ServerArchipelException {
		RaggedResidentialItem rag = new RaggedResidentialItem();
		rag.setID(uri.getID());
		rag.setBusinessunit(uri.getBusinessunit());
		rag.setClient(uri.getClient());
		rag.setPrimaryid(uri.getPrimaryid());
		rag.setSecondaryid(uri.getSecondaryid());
		rag.setSequenceNumber(uri.getSequenceNumber());
		rag.setPrintDate(uri.getPrintDate());
		rag.setStatus(uri.getStatus());
		rag.setStatusChangeDate(uri.getStatusChangeDate());
		rag.setLastStatus(uri.getLastStatus());
		rag.setStay(uri.getStay());
		rag.setLastStay(uri.getLastStay());
		rag.setLastStayDate(uri.getLastStayDate());
		rag.setLastInScanDate(uri.getLastInScanDate());
		rag.setLastOutScanDate(uri.getLastOutScanDate());
		rag.setLastRewashDate(uri.getLastRewashDate());
		rag.setLastRepairDate(uri.getLastRepairDate());
		rag.setNumberOfWashes(uri.getNumberOfWashes());
		rag.setNumberOfRepairs(uri.getNumberOfRepairs());
		rag.setNumberOfRewashes(uri.getNumberOfRewashes());
		rag.setNumberOfImages(uri.getNumberOfImages());
		rag.setLastChangeDate(uri.getLastChangeDate());
		rag.setPrice(uri.getPrice());
		rag.setRemark(ABSUtil.isEmpty(stationCode) ? uri.getRemark() : stationCode);
		if (uri instanceof UniqueResidentialItemProduct) {
			UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
			rag.setProduct(urip.getProduct());
			rag.setSizeDefinition(urip.getSizeDefinition());
			rag.setFinishingMethod(urip.getFinishingMethod());
			rag.setSpecificColor(urip.getSpecificColor());
			rag.setSpecificWashingProcess(urip.getSpecificWashingProcess());
			rag.setAssignDate(urip.getAssignDate());
		}
		rag.setRagTimestamp(new Timestamp(System.currentTimeMillis()));
		pdRaggedResidentialItem.create(rag);
		pdUniqueResidentialItem.remove(uri.getID());
	}

	// ---------------------------------------------------------------- client moves

	/**
	 * Moves the client to another customer (or within its customer): new number (given, kept, or
	 * the customer's next), room, invoice category, presort number and admin number. Its items
	 * follow with their business unit, get the flag when given and a move scan. Contact persons
	 * are kept only when asked. Returns the message for the user.
	 */
	public String moveClient(long fromClientID, long toCustomerID, long toDepartmentRoomID, long toClientInvoiceCategoryID, long toClientNumber,
			long toFlagID, boolean bMoveContactPersons, long reasonCodeForRent, int presortNumber, String adminNo, boolean fromWeb)
			throws ServerArchipelException {
		ABSResourceBundle res = getResourceBundle("PWB_Res");
		Client client = pdClient.getClientByID(fromClientID);
		pdClient.loadDetails(client);
		Customer toCustomer = new Customer(toCustomerID);
		pdCustomer.loadInfo(toCustomer);
		boolean sameCustomer = client.getCustomer().getID() == toCustomerID;

		long number = toClientNumber > 0 ? toClientNumber : (sameCustomer ? client.getClientNumber() : pdClient.getMaxClientNumber(toCustomerID) + 1);
		if ((!sameCustomer || number != client.getClientNumber()) && pdClient.existsClientNoForCustomer(toCustomerID, number)) {
			throw new ServerArchipelException(res.getString("msgClientNumberExists") + " " + number, "");
		}
		client.setCustomer(toCustomer);
		client.setClientNumber(number);
		if (presortNumber > 0) {
			client.setPresortNumber(presortNumber);
		}
		if (!ABSUtil.isEmpty(adminNo)) {
			client.setAdminNumber(adminNo);
		}
		if (client instanceof ClientResident) {
			ClientResident cr = (ClientResident) client;
			cr.setDepartmentRoom(new DepartmentRoom(toDepartmentRoomID));
			if (!bMoveContactPersons && cr.getAllContactPersons() != null) {
				for (Object o : cr.getAllContactPersons()) {
					((ClientContactPerson) o).setDbFlag('D');
				}
			}
		}
		// PDClient stores the billing info with the client; a new one (ID -1) is created there
		if (client.getBillingInfo() == null) {
			client.setBillingInfo(new ClientBillingInfo(-1));
		}
		if (toClientInvoiceCategoryID > 0) {
			client.getBillingInfo().setInvoiceCategory(new ClientInvoiceCategory(toClientInvoiceCategoryID));
		}
		pdClient.store(client);

		// the items follow the client
		ArrayList items = pdUniqueResidentialItemProduct.getAllUniqueResidentialItems(fromClientID);
		moveItemsToClient(toCustomer, client, items, toFlagID, fromWeb);
		return res.getString("msgClientMoved") + " " + toCustomer.getNumber() + "/" + number + " (" + (items == null ? 0 : items.size()) + ")";
	}

	/**
	 * Moves the items to the client of the customer: each with the business unit that processes its product for the
	 * customer, the flag when one is given (and the item has not got it) and a move scan.
	 */
	private void moveItemsToClient(Customer toCustomer, Client client, ArrayList items, long toFlagID, boolean fromWeb) throws ServerArchipelException {
		BusinessUnit plpcBu = getSession().getCurrentBusinessUnit();
		long processBuID = pdCustomerActivities.getProcessBUForPWBProduct(toCustomer.getID());
		if (processBuID > 0) {
			plpcBu = new BusinessUnit(processBuID);
			pdBusinessUnit.loadInfo(plpcBu);
		}
		HashMap<Long, BusinessUnit> buPerProduct = new HashMap<Long, BusinessUnit>();
		HashMap<Long, ArrayList<UniqueIdConfiguration>> uiConfsPerBu = new HashMap<Long, ArrayList<UniqueIdConfiguration>>();
		Date today = new Date(System.currentTimeMillis());
		if (items != null) {
			for (Iterator it = items.iterator(); it.hasNext();) {
				UniqueResidentialItem uri = (UniqueResidentialItem) it.next();
				moveUniqueResidentialItem(plpcBu, toCustomer, client, uri, buPerProduct, uiConfsPerBu, fromWeb);
				if (toFlagID > 0 && pdUniqueResidentialItemFlag.getUniqueItemFlag(uri.getID(), toFlagID) == null) {
					UniqueResidentialItemFlag urif = new UniqueResidentialItemFlag(toFlagID);
					urif.setDbFlag('I');
					urif.setStartDate(today);
					ArrayList flags = new ArrayList();
					flags.add(urif);
					pdUniqueResidentialItemFlag.storeAll(uri.getID(), flags);
				}
				createScanForMoveURI(uri, client);
			}
		}
	}

	/**
	 * Moves a client delivery note to another client of its customer: an open note goes to that client, which keeps
	 * the client it came from and the day; a closed note stays. The unique items scanned out or in on the note's lines
	 * follow the client (see moveItemsToClient), with the flag when one is given.
	 */
	public void moveClientDeliveryNote(ClientDeliveryNote cdn, long toClientID, long toFlagID) throws ServerArchipelException {
		Client toClient = pdClient.getClientByID(toClientID);
		if (cdn.getClosingDate() == null) {
			cdn.setMovedFromClient(cdn.getClient());
			cdn.setMovedDate(new Date(System.currentTimeMillis()));
			cdn.setClient(toClient);
			pdClientDeliveryNote.store(cdn);
		}
		ArrayList items = new ArrayList();
		for (Object[] row : SqlHelper.rows("select distinct S.UNIQUERESIDENTIALITEM_LINK_ID from CLIENTDELNOTELINESCAN S, CLIENTDELIVERYNOTELINE L"
				+ " where L.CLIENTDELIVERINOTE_ID = ? and L.CLIENTDELIVERYNOTELINE_ID in (S.OUTSCANCLIENTDELNOTELINE_ID, S.INSCANCLIENTDELNOTELINE_ID)",
				cdn.getID())) {
			UniqueResidentialItemProduct uri = new UniqueResidentialItemProduct(((Number) row[0]).longValue());
			pdUniqueResidentialItem.load(uri);
			try {
				pdUniqueResidentialItemProduct.loadInfo(uri);
			} catch (NoDataFoundException ndf) {
				ExceptionHandlerServer.handleWithLogOnly(ndf, "moveClientDeliveryNote: no product assigned to " + uri.getPrimaryid());
			}
			items.add(uri);
		}
		moveItemsToClient(cdn.getCustomer(), toClient, items, toFlagID, false);
	}

	/** The web's move: no contact persons, no rent reason, no presort change. */
	public String moveClientOnWeb(long fromClientID, long toCustomerID, long toDepartmentRoomID, long toClientInvoiceCategoryID,
			long toClientNumber, long toFlagID, String adminNo) throws ServerArchipelException {
		return moveClient(fromClientID, toCustomerID, toDepartmentRoomID, toClientInvoiceCategoryID, toClientNumber, toFlagID, false, -1, -1,
				adminNo, true);
	}

	/**
	 * The client's products (product, size, finishing method) that the destination customer does
	 * not have on its product list, one line each; empty when there are none or when setting
	 * MISSINGPRODUCTSCLIENTMOVE is 0.
	 */
	public String validateClientMove(long clientID, long sourceCustomer, long destinationCustomerID, long destinationCustomerNumber)
			throws ServerArchipelException {
		int setting = AppServer.getIntSettingValue("MISSINGPRODUCTSCLIENTMOVE");
		StringBuilder sb = new StringBuilder();
		if (setting == 0 || sourceCustomer == destinationCustomerID) {
			return sb.toString();
		}
		ABSResourceBundle res = getResourceBundle("PWB_Res");
		Client cr = new Client(clientID);
		cr.setCustomer(new Customer(destinationCustomerID, destinationCustomerNumber));
		ArrayList<CustomerProdSizeFM> products = pdUniqueResidentialItemProduct.getProductsInfoPerClient(clientID, -1);
		if (products != null) {
			for (CustomerProdSizeFM p : products) {
				if (p.getProduct() == null) {
					continue;
				}
				UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct();
				urip.setProduct(p.getProduct());
				urip.setSizeDefinition(p.getSizeDefinition());
				urip.setFinishingMethod(p.getFinishingMethod());
				validateProductSizeFM(setting, sb, res, cr, urip);
			}
		}
		return sb.toString();
	}

	/** Same check for the web. */
	public String validateClientMoveOnWeb(long clientID, long sourceCustomer, long destinationCustomerID, long destinationCustomerNumber)
			throws ServerArchipelException {
		return validateClientMove(clientID, sourceCustomer, destinationCustomerID, destinationCustomerNumber);
	}

	/**
	 * Appends a line when the client's customer has no product list line for the item: settings 1
	 * and 2 check the product only, 3 and 4 the product with its size and finishing method.
	 */
	public void validateProductSizeFM(int setting, StringBuilder sb, ABSResourceBundle res, Client client, UniqueResidentialItemProduct urip)
			throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		long customerID = client.getCustomer().getID();
		long productID = urip.getProduct().getID();
		boolean withSizeFM = (setting == 3 || setting == 4) && urip.getSizeDefinition() != null && urip.getFinishingMethod() != null;
		ProductListPerCustomer plpc = withSizeFM
				? pdProductListPerCustomer.getProductListPerCustomer(today, customerID, productID, urip.getSizeDefinition().getID(),
						urip.getFinishingMethod().getID(), -1, false, true)
				: null;
		boolean missing = withSizeFM ? plpc == null : pdProductListPerCustomer.getExistingStandardProduct(customerID, productID) <= 0;
		if (!missing) {
			return;
		}
		String line = res.getString("msgProductMissing") + " " + urip.getProduct().getCode();
		if (withSizeFM) {
			line += " " + urip.getSizeDefinition().getCode() + " " + urip.getFinishingMethod().getCode();
		}
		if (("\n" + sb).indexOf("\n" + line + "\n") < 0) {
			sb.append(line).append('\n');
		}
	}

	/** Copies the product finishing method filter of one client to another. */
	public void copyProductsFMFromClient(long fromClientID, long toClientID) throws ServerArchipelException {
		ArrayList rows = genericLoadAll(fromClientID, ClientProdFinishingMethod.class);
		if (rows == null || rows.isEmpty()) {
			return;
		}
		for (Object o : rows) {
			ClientProdFinishingMethod row = (ClientProdFinishingMethod) o;
			row.setDbFlag('I');
		}
		((IPDPOChild) PersistenceDelegate.getPersistenceDelegateByPO(ClientProdFinishingMethod.class)).storeAll(toClientID, rows);
	}

	// ---------------------------------------------------------------- sorting device

	/**
	 * Gives every client of the customer in the batch a location of the sorting station in the
	 * sort session, in the order of the station's free locations; clients beyond the last
	 * location get none.
	 */
	public void attachClientsToLocations(Customer customer, long batchID, long sortingStationID, long sortSessionID)
			throws ServerArchipelException {
		ArrayList clients = pdClient.getClientsInBatchForSortDeviceScan(batchID, customer.getID());
		ArrayList locations = pdLTXSortingStationLocation.getSortingstationLocationForSortDeviceScan(sortingStationID);
		if (clients == null || locations == null) {
			return;
		}
		int n = Math.min(clients.size(), locations.size());
		for (int i = 0; i < n; i++) {
			Client client = (Client) clients.get(i);
			LTXSortSessionLocation location = makeLTXSortSessionLocation(sortSessionID, (DTOSortingLocations) locations.get(i),
					client.getLegacyCode());
			location.setID(pdLTXSortSessionLocation.create(location));
			pdLTXSortSessionLocContents.create(makeLTXSortSessionLocContents(client, location.getID(), customer.getName()));
		}
	}

	/** A new (not stored) session location on the station location, sorted by the client's legacy code. */
	public LTXSortSessionLocation makeLTXSortSessionLocation(long ltxSortSessionID, DTOSortingLocations dto, String sortString) {
		LTXSortSessionLocation location = new LTXSortSessionLocation(-1);
		LTXSortSession session = new LTXSortSession();
		session.setID(ltxSortSessionID);
		location.setLtxSortSession(session);
		location.setRowCode(dto.getRowCode());
		location.setPositionCode(dto.getPositionCode());
		location.setSortString(sortString);
		location.setItemsInLocation(0);
		return location;
	}

	/** New (not stored) contents of a session location: the client with its number, room and department. */
	public LTXSortSessionLocContents makeLTXSortSessionLocContents(Client client, long ltxSortSessionLocationID, String customerName) {
		LTXSortSessionLocContents contents = new LTXSortSessionLocContents(-1);
		contents.setLtxSortSessionLocation(new LTXSortSessionLocation(ltxSortSessionLocationID));
		contents.setClient(client);
		contents.setClientNumber(client.getClientNumber());
		contents.setClientSearchName(client.getSearchName());
		contents.setCustomerName(customerName);
		if (client instanceof ClientResident && ((ClientResident) client).getDepartmentRoom() != null) {
			DepartmentRoom room = ((ClientResident) client).getDepartmentRoom();
			contents.setRoom(room.getRoomNumber());
			if (room.getDepartment() != null) {
				contents.setDepartmentNumber(room.getDepartment().getNumber());
			}
		}
		if (client.getDeliveryPointByTypeOfClient() != null) {
			contents.setDeliveryPointCode(client.getDeliveryPointByTypeOfClient().getCode());
		}
		return contents;
	}
}
