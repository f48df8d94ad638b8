/*
 * Keeps garment stock in step with what happens to items: receiving unique items, moving them
 * between locations, customers or grades, correcting non-unique counts, confirming picks, and
 * adding or deleting work order lines. Stock is held in three levels that must be resolved in
 * order: a stock definition per item (stock room, product, size, customer, customer-owned), a
 * reservation per quality grade under it, and a quantity row per stock room location under that.
 * Each change writes a stock transaction, and often a receive-in-stock or out-of-stock history
 * row. When the FIFOVALUATION module is active, value layers are added or consumed too. Supplier
 * and price lookups feed these paths.
 */
package obvatia.bl.garment;

import obvatia.bl.scan.ScanService;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteStockTransaction;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.bl.scan.OutOfStockHistory;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFabricCharge;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDPackingNoteStockTransaction;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.BackOrderProcessing;
import obvatia.dal.garment.IPDBackOrderAllocationWOL;
import obvatia.dal.garment.IPDPickList;
import obvatia.dal.garment.IPDPickListLine;
import obvatia.dal.garment.IPDPickListPickingSequence;
import obvatia.dal.garment.IPDPickListStockTransaction;
import obvatia.dal.garment.IPDPurchaseOrderStockTransaction;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStandardLocationPerProduct;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockRoomServicingBU;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDStockValueFifo;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.garment.IPDWorkOrderStockTransaction;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.dal.scan.IPDOutOfStockHistory;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFabricCharge;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dto.DTOCodeDouble;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Spring service with no state of its own beyond its collaborators; getSession(), logger and
 * getResourceBundle() are inherited. Several public methods only forward to other beans fetched
 * through Main.getBean on every call.
 */
@Service
public class StockRoomService extends GenericService {

	/**
	 * Data-access collaborators. In the calls below, load or loadInfo fills an object whose ID is
	 * already set, create inserts a row (returning or setting its new ID), and store or storeInfo
	 * updates an existing row.
	 */
	private IPDStockRoom pdStockRoom;
	private IPDStockRoomServicingBU pdStockRoomServicingBU;
	private IPDStockRoomLocation pdStockRoomLocation;
	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private IPDStockQuantity pdStockQuantity;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDProduct pdProduct;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private IPDScan pdScan;
	private IPDReceiveInStockHistory pdReceiveInStockHistory;
	private IPDQualityGrade pdQualityGrade;
	private IPDOutOfStockHistory pdOutOfStockHistory;
	private IPDStockValueFifo pdStockValueFifo;
	private IPDCurrency pdCurrency;
	private IPDCountry pdCountry;
	private IPDSupplier pdSupplier;
	private IPDStockTransaction pdStockTransaction;
	private IPDPurchaseOrderStockTransaction pdPurchaseOrderStockTransaction;
	private IPDWorkOrderStockTransaction pdWorkOrderStockTransaction;
	private IPDReasonCode pdReasonCode;
	private IPDPickList pdPickList;
	private IPDPickListLine pdPickListLine;
	private IPDWorkOrder pdWorkOrder;
	private IPDPackingNoteStockTransaction pdPackingNoteStockTransaction;
	private IPDModification pdModification;
	private IPDPickListStockTransaction pdPickListStockTransaction;
	private IPDPickListPickingSequence pdPickListPickingSequence;
	private IPDStatus pdStatus;
	private IPDSupplierProduct pdSupplierProduct;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDCurrencyExchangeRate pdCurrencyExchangeRate;
	private IPDUniqueItemFabricCharge pdUniqueItemFabricCharge;
	private IPDBackOrderAllocationWOL pdBackOrderAllocationWOL;
	private IPDStandardLocationPerProduct pdStandardLocationPerProduct;
	/**
	 * Service collaborators: applicationAccessService queues label prints, garmentService
	 * recalculates work order reservations, and scanService loads unique items and label printer
	 * settings.
	 */
	private ApplicationAccessService applicationAccessService;
	private GarmentService garmentService;
	private ScanService scanService;
	/**
	 * A reference of this same service type; getQuantityPickableForWOL calls getAvailableStock
	 * through this field rather than on the current instance.
	 */
	private StockRoomService stockRoomService;

	/**
	 * Creates a unique item or overwrites an existing one, then records its arrival in stock. It
	 * resolves which item row to use, resets its state, dates and fixed info from the arguments,
	 * and inserts or updates both rows. It then writes a scan, a receive-in-stock history row and
	 * fabric charges, and queues a label when a layout with a configured printer is given. The
	 * returned PrintQueue always carries the item; it is an empty queue object when no label
	 * record was made.
	 */
	public PrintQueue createOrStoreUniqueItem(String primaryID,
												long uniqueItemID,
												long productID,
												long sizeDefinitionID,
												long qualityGradeID,
												int ageInWeeks,
												int noOfWashes,
												long reasonCodeID,
												boolean customerOwned,
												long customerID,
												StockRoomLocation stockRoomLocation,
												Status status,
												Stay stay,
												Supplier supplier,
												long currencyID,
												boolean isTemporaryID,
												Modification modification1,
												Modification modification2,
												Modification modification3,
												long stockRoomID,
												LabelLayout labelLayout,
												long poNumber,
												double purchasePrice,
												long transactionTypeID,
												ArrayList uiList,
												boolean checkBusinessUnit,
												long purchaseOrderLineID,
												String supplierDelNoteNumber,
												long[] fabricCharges)
			throws ServerArchipelException {
		// Stays empty unless a label printer record is created below; callers still get the item
		// through setUniqueItem at the end.
		PrintQueue pq = new PrintQueue();
		// The timestamp feeds status, stay and scan dates; the separate Date feeds day-level
		// fields such as purchase date and last-on-stock date.
		Timestamp todayTimestamp = new Timestamp(System.currentTimeMillis());
		Date todayDate = new Date(System.currentTimeMillis());
		// The code treats -1 as meaning the primary ID belongs to no item yet; checkBusinessUnit
		// is passed straight to the lookup.
		long itemID = pdUniqueItem.getUniqueItemID(primaryID, checkBusinessUnit);
		UniqueItem uniqueItem = new UniqueItemPool(uniqueItemID);
		UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo(uniqueItemID);
		// Only a positive ID is loaded from the database; zero or negative leaves blank objects
		// that may become a new row.
		if (uniqueItemID > 0) {
			pdUniqueItem.loadInfo(uniqueItem);
			pdUniqueItemFixedInfo.loadInfo(uniqueItemFixedInfo);
		}
		// Example: uniqueItemID -1 and primary ID already on item 57 reloads item 57 through
		// scanService. Passing 57 with primary ID on 57 reloads the same item. Passing 60 while
		// the primary ID sits on 57 keeps item 60, which then takes this primary ID.
		if (itemID != -1 && (uniqueItemID < 0 || (uniqueItemID > 0 && uniqueItemID == itemID))) {
			uniqueItem = scanService.getUniqueItem(itemID);
			// The fixed info of the reloaded item replaces the blank one only if the item came
			// back with fixed info.
			if (uniqueItem != null && uniqueItem.getUniqueItemFixedInfo() != null) {
				uniqueItemFixedInfo = uniqueItem.getUniqueItemFixedInfo();
			}
		}

		// The fields below are set the same way for new and existing items, so a re-received item
		// loses its earlier status, stay, finishing method, pool flag and in-scan date.
		uniqueItem.setBusinessUnit(getSession().getCurrentBusinessUnit());
		uniqueItem.setPrimaryID(primaryID);
		uniqueItem.setIdCodeSequenceNumber(1);
		uniqueItem.setStatus(status);
		uniqueItem.setStatusChangeDate(todayTimestamp);
		uniqueItem.setStay(stay);
		uniqueItem.setStayChangeDate(todayTimestamp);
		uniqueItem.setLastInScanDate(null);
		uniqueItem.setLastScanDate(todayTimestamp);
		uniqueItem.setItemInfoUpdateDate(todayDate);
		uniqueItem.setWashesTotal(noOfWashes);
		uniqueItem.setProduct(new Product(productID));
		// The product is a new object holding only the ID, so its type of merchandise is read
		// separately for later use of the item.
		uniqueItem.getProduct().setTypeOfMerchandise(pdProduct.getTypeOfMerchandise(productID));
		uniqueItem.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
		uniqueItem.setFinishingMethod(null);
		uniqueItem.setPoolItem(0);
		uniqueItem.setCustomerOwned(customerOwned);
		// Without a customer (-1) the related customer is left as it was, so an existing item
		// keeps its earlier customer link.
		if (customerID != -1) {
			uniqueItem.setRelatedCustomer(new Customer(customerID));
		}
		uniqueItem.setDeliveryFromStock(false);
		uniqueItem.setStartRentFrom(0);
		// For transaction types 411, 400, 401 and 402 the issue count and days in circulation of
		// an existing item are kept. For any other type they are reset: ageInWeeks 3 gives 21 days
		// in circulation and zero issues.
		ArrayList<Long> excludedTransactions = new ArrayList<Long>();
		excludedTransactions.addAll(Arrays.asList(new Long[] { 411L, 400L, 401L, 402L }));
		if (!excludedTransactions.contains(transactionTypeID)) {
			uniqueItemFixedInfo.setNumberOfIssues(0);
			uniqueItemFixedInfo.setDaysInCircPrevIssue(ageInWeeks * 7);
		}
		uniqueItemFixedInfo.setPurchaseDate(todayDate);
		uniqueItemFixedInfo.setEndDateFullRent(ABSUtil.getABSMaxDate());
		// The grade is loaded in full because later steps read its flags, for example the
		// supply-chain rule lookup just below.
		uniqueItemFixedInfo.setQualityGrade(new QualityGrade(qualityGradeID));
		pdQualityGrade.load(uniqueItemFixedInfo.getQualityGrade());
		// A failing module lookup is only logged and treated as absent, so the supplier argument
		// is kept.
		boolean hasADVANCEDPURCHASING = false;
		try {
			hasADVANCEDPURCHASING = AppServer.getInstance().hasModule(
					getSession().getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		// With ADVANCEDPURCHASING the supplier argument is replaced by the supply-chain rule's
		// preferred supplier, which can be null when no rule applies.
		if (hasADVANCEDPURCHASING) {
			supplier = getUniqueItemFixedInfoSupplierForAdvancePurchasing(
					stockRoomID,
					productID,
					sizeDefinitionID,
					customerOwned,
					customerID,
					uniqueItemFixedInfo.getQualityGrade());
		} 
		uniqueItemFixedInfo.setSupplier(supplier);
		uniqueItemFixedInfo.setCurrency(new Currency(currencyID));
		uniqueItemFixedInfo.setReasonCode(new ReasonCode(reasonCodeID));
		uniqueItemFixedInfo.setTemporaryID(isTemporaryID);
		uniqueItemFixedInfo.setStockRoomLocation(stockRoomLocation);
		uniqueItemFixedInfo.setLastOnStockDate(todayDate);
		uniqueItemFixedInfo.setDaysInStockPrevious(0);
		uniqueItemFixedInfo.setPurchasePrice(purchasePrice);

		// Only a positive purchase order line ID is set; otherwise an existing item keeps the line
		// it had.
		if (purchaseOrderLineID > 0) {
			uniqueItemFixedInfo.setPurchaseOrderLine(new PurchaseOrderLine(purchaseOrderLineID));
		}
		uniqueItemFixedInfo.setSupplierDelNoteNumber(supplierDelNoteNumber);
		uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);

		// The modification list is rebuilt from the three slots, and each entry's sequence number
		// is its slot, not its position. With only modification2 given, the list holds one entry
		// with sequence 2. Any earlier modifications of the item are replaced.
		ArrayList<UniqueItemModification> uiModifications = new ArrayList<UniqueItemModification>();
		UniqueItemModification uim = null;
		if (modification1 != null) {
			uim = new UniqueItemModification(modification1.getID());
			uim.setSequenceNumber((short) 1);
			uiModifications.add(uim);
		}
		if (modification2 != null) {
			uim = new UniqueItemModification(modification2.getID());
			uim.setSequenceNumber((short) 2);
			uiModifications.add(uim);
		}
		if (modification3 != null) {
			uim = new UniqueItemModification(modification3.getID());
			uim.setSequenceNumber((short) 3);
			uiModifications.add(uim);

		}
		uniqueItem.setAllUniqueItemModifications(uiModifications);
		// A new row is created only when the primary ID is unknown and no positive item ID was
		// passed; every other case updates an existing item and marks its previous status and
		// stay. Its fixed info (grade, location, prices) is written with it.
		if (itemID == -1 && uniqueItemID <= 0) {
			pdUniqueItem.create(uniqueItem);
			uniqueItemFixedInfo.setID(uniqueItem.getID());
			pdUniqueItemFixedInfo.createInfo(uniqueItemFixedInfo);
		} else {
			// Before an update, the previous status and stay are set to the values AppServer
			// returns for status UI/35 and stay 1/26 in the session locale, not to the item's
			// former values.
			Status statusTransferStock = new Status(AppServer.getInstance().getStatusID(
					"UI", "35", getSession().getLocale()));
			Stay stayTransferStock = new Stay(AppServer.getInstance().getStayID(1, 26, getSession().getLocale()));
			uniqueItem.setPrevStatus(statusTransferStock);
			uniqueItem.setPrevStay(stayTransferStock);
			pdUniqueItem.store(uniqueItem);
			pdUniqueItemFixedInfo.storeInfo(uniqueItemFixedInfo);
		}
		// The caller's list, when given, collects each handled item; the same object is added, so
		// later changes to it show in the list.
		if (uiList != null) {
			uiList.add(uniqueItem);
		}

		//store a scan, corresponding with the item creation
		Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
		scan.setIssueDate(null);
		scan.setDistributionPointLink(null);
		pdScan.create(scan);

		// record the receipt into stock in the history
		ReceiveInStockHistory receiveInStockHistory = uniqueItem.makeReceiveInStockHistory(
				getSession().toUserSession(),
				new StockRoom(stockRoomID),
				customerID == -1 ? null : new Customer(customerID),
				!excludedTransactions.contains(transactionTypeID) ? ageInWeeks : (int) ABSUtil
						.roundUp(uniqueItemFixedInfo.getDaysInCircPrevIssue() / 7.0),
				poNumber,
				null);
		// Row, location and area codes are copied only when a location is given; otherwise the
		// history row has none.
		if (stockRoomLocation != null) {
			receiveInStockHistory.setRowCode(stockRoomLocation.getRowCode());
			receiveInStockHistory.setLocationCode(stockRoomLocation.getLocationCode());
			receiveInStockHistory.setAreaCode(stockRoomLocation.getAreaCode());
		}
		receiveInStockHistory.setSupplierDelNoteNumber(supplierDelNoteNumber);
		pdReceiveInStockHistory.create(receiveInStockHistory);
		// Runs after the item row exists because each charge is linked by the item's ID.
		createUniqueItemFabricCharges(fabricCharges, uniqueItem.getID());

		// Any failure while queuing the label is logged with the item's primary ID and swallowed,
		// so the item, scan and history already written are kept.
		try {
			if (labelLayout != null) {
				long codeLabelPrinterID = scanService.getConfiguredLabelPrinterID(labelLayout.getID());
				// -1 from the printer lookup is treated as no printer configured for this layout,
				// and nothing is queued.
				if (codeLabelPrinterID != -1) {
					pq = applicationAccessService.createPrinterQueueRecord(uniqueItem, 1,
							codeLabelPrinterID, labelLayout.getID(), 1, todayDate, 0, false);
				}
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("msgStockRoom1") + " "
					+ uniqueItem.getPrimaryID());
		}

		pq.setUniqueItem(uniqueItem);

		return pq;
	}
	
	/**
	 * Stores one fabric charge row per positive entry. The sequence number is the array index plus
	 * one, so gaps stay: {5, 0, 7} gives charge 5 with sequence 1 and charge 7 with sequence 3. A
	 * null array or entries of zero or less add nothing.
	 */
	public void createUniqueItemFabricCharges(long[] fabricCharges, long uniqueItemID) throws ServerArchipelException {
		if(fabricCharges != null) {
			for(int j = 0; j < fabricCharges.length; j++) {
				if(fabricCharges[j] > 0) {
					UniqueItemFabricCharge uifc = new UniqueItemFabricCharge(fabricCharges[j]);
					uifc.setUniqueItemLink(new UniqueItemLink(uniqueItemID));
					uifc.setSequenceNumber((short) (j+1));
					pdUniqueItemFabricCharge.create(uifc);
				}
			}
		}
	}

	/**
	 * Forwards every argument unchanged, in the same order, to the ReceiveItemsInStockProcessing
	 * bean and returns its print queue list.
	 */
	public ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique,
														boolean isGenerate,
														String primaryID,
														long uniqueItemID,
														long stockRoomID,
														long productID,
														long sizeDefinitionID,
														long qualityGradeID,
														int ageInWeeks,
														int noOfWashes,
														long reasonCodeID,
														boolean customerOwned,
														long customerRelatedID,
														ArrayList stockRoomLocations,
														ArrayList quantities,
														boolean isTemporaryID,
														Modification modification1,
														Modification modification2,
														Modification modification3,
														LabelLayout labelLayout,
														long stockTransferHeaderID,
														boolean isUpdatingTransferStock,
														Supplier supplier,
														boolean recordPasiveStock,
														long poNumber,
														long currencyID,
														double purchasePrice,
														long transactionType,
														long purchaseOrderLineID,
														boolean isReceiveItemIntoStockPO,
														String lotNumber,
														long stockTransferLineID,
														ArrayList uiList,
														String supplierDelNoteNumber,
														boolean commitTransaction,
														long[] fabricCharges
														) throws ServerArchipelException {
		return Main.getBean(ReceiveItemsInStockProcessing.class).receiveItemIntoStock(forUnique,
										isGenerate,
										primaryID,
										uniqueItemID,
										stockRoomID,
										productID,
										sizeDefinitionID,
										qualityGradeID,
										ageInWeeks,
										noOfWashes,
										reasonCodeID,
										customerOwned,
										customerRelatedID,
										stockRoomLocations,
										quantities,
										isTemporaryID,
										modification1,
										modification2,
										modification3,
										labelLayout,
										stockTransferHeaderID,
										isUpdatingTransferStock,
										supplier,
										recordPasiveStock,
										poNumber,
										currencyID,
										purchasePrice,
										transactionType,
										purchaseOrderLineID,
										isReceiveItemIntoStockPO,
										lotNumber,
										stockTransferLineID,
										uiList,
										supplierDelNoteNumber,
										commitTransaction,
										fabricCharges
										);
	}

	/**
	 * Same lookup or creation with supplierID -1, so a new definition gets no fallback supplier
	 * when no default supplier is found.
	 */
	public long createOrGetStockDefinitionPerItem(long stockRoomID,
													long productID,
													long sizeDefinitionID,
													long customerID,
													boolean customerOwned,
													boolean createIfNotExists) throws ServerArchipelException {
		return createOrGetStockDefinitionPerItem(
				stockRoomID,
				productID,
				sizeDefinitionID,
				customerID,
				customerOwned,
				createIfNotExists,
				-1);
	}

	/**
	 * Finds the stock definition row matching stock room, product, size, customer and
	 * customer-owned flag ("Y"/"N"), and optionally creates it. Returns the existing ID, or 0 when
	 * none exists and createIfNotExists is false. With creation it returns the new ID. Any other
	 * exception goes to ExceptionHandlerServer.handle; if that returns, the result is -1. Callers
	 * can therefore see 0 for not found and -1 for failure.
	 */
	public long createOrGetStockDefinitionPerItem(long stockRoomID,
										long productID,
										long sizeDefinitionID,
										long customerID,
										boolean customerOwned,
										boolean createIfNotExists,
										long supplierID) throws ServerArchipelException {
		try {
			// A customer ID of zero or less is passed to the lookup as null instead of the raw
			// number.
			Long myCustomerID = null;
			if (customerID > 0) {
				myCustomerID = customerID;
			}
			StockDefinitionPerItem stockDefinitionPerItem = new StockDefinitionPerItem();
			String[] fieldNames = { "STOCKROOM_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "CUSTOMER_ID",
					"CUSTOMEROWNED" };
			Object[] values = { stockRoomID, productID, sizeDefinitionID, myCustomerID,
					((customerOwned) ? "Y" : "N") };

			long stockDefPerItemID = 0;
			try {
				stockDefPerItemID = HelperService.getIDByCode("STOCKDEFINITIONPERITEM",
						"STOCKDEFINITIONPERITEM_ID", 5, fieldNames, values);
			} catch (ExhaustedResultSetException erse) {
				stockDefPerItemID = 0;
			}
			if (!createIfNotExists || stockDefPerItemID > 0) {
				return stockDefPerItemID;
			} else {
				stockDefinitionPerItem = new StockDefinitionPerItem();
				stockDefinitionPerItem.setStockRoom(new StockRoom(stockRoomID));
				stockDefinitionPerItem.setProduct(new Product(productID));
				stockDefinitionPerItem.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
				stockDefinitionPerItem.setCustomer(customerID > 0 ? new Customer(customerID) : null);
				stockDefinitionPerItem.setCustomerOwned(customerOwned);
				// New definitions start with minimum 0 and maximum 999 for both new and used
				// stock.
				stockDefinitionPerItem.setMinQtyNew(0);
				stockDefinitionPerItem.setMinQtyUsed(0);
				stockDefinitionPerItem.setMaxQtyNew(999);
				stockDefinitionPerItem.setMaxQtyUsed(999);
				// The default supplier is set only when ADVANCEDPURCHASING is off. The stored
				// default for stock room, product, ownership and customer comes first; supplierID
				// is the fallback only when that lookup returns null and supplierID is not -1.
				if (!hasModuleAdvancedPurchasing()) {
					Supplier supplier = pdStockDefinitionPerItem.getDefaultSupplier(stockRoomID,
							productID, customerOwned, customerID);
					stockDefinitionPerItem.setDefaultSupplier(supplier);
					if (supplier == null && supplierID != -1) {
						stockDefinitionPerItem.setDefaultSupplier(new Supplier(supplierID));
					}
				}
				return pdStockDefinitionPerItem.create(stockDefinitionPerItem);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return -1;
		}
	}

	/**
	 * Returns the reservation ID for a definition and grade, 0 when none exists or the lookup
	 * throws, or the ID of a new row when createIfNotExists is set. The definition ID is used as
	 * given, so callers pass the result of createOrGetStockDefinitionPerItem here.
	 */
	public long createOrGetStockReservationPerGrade(long stockDefinitionPerItemID, long qualityGradeID,
			boolean createIfNotExists) throws ServerArchipelException {
		long dummyID = 0;
		try {
			dummyID = HelperService.getIDByCode("STOCKRESERVATIONPERGRADE",
					"STOCKRESERVATIONPERGRADE_ID", "STOCKDEFINITIONPERITEM_ID", stockDefinitionPerItemID,
					"QUALITYGRADE_ID", qualityGradeID);
		} catch (Exception e) {
			dummyID = 0;
		}
		// A lookup failure also counts as no record, so with createIfNotExists a new reservation
		// row is inserted.
		if (createIfNotExists && dummyID <= 0) {// there's no record
			StockReservationPerGrade stockReservationPerGrade = new StockReservationPerGrade();
			stockReservationPerGrade.setStockDefinitionPerItem(new StockDefinitionPerItem(
					stockDefinitionPerItemID));
			stockReservationPerGrade.setQualityGrade(new QualityGrade(qualityGradeID));
			return pdStockReservationPerGrade.create(stockReservationPerGrade);
		}
		return dummyID;
	}
	
	/**
	 * Adds quantity (which may be negative) to the unique stock of one reservation at one
	 * location, in either the standard-size or with-modifications counter. It reads the existing
	 * row when the lookup gives a positive result, otherwise it creates one. Returns the row's ID.
	 */
	public long createOrStoreStockQuantity(long stockReservationPerGradeID,
											long stockRoomLocationID,
											int quantity,
											boolean storeWithStandardSize) throws ServerArchipelException {
		long stockQuantityID = 0;

		try {
			stockQuantityID = HelperService.getIDByCode(
					"STOCKQUANTITY",
					"STOCKRESERVATIONPERGRADE_ID",
					"STOCKRESERVATIONPERGRADE_ID",
					stockReservationPerGradeID,
					"STOCKROOMLOCATION_ID",
					stockRoomLocationID);
		} catch (Exception ex) {
			// Any lookup failure is treated as no existing row, so the code falls through to
			// create.
			stockQuantityID = 0;
		}
		// A zero change on an existing row is skipped, but a zero change with no row still inserts
		// an empty row.
		if (stockQuantityID > 0 && quantity == 0) {
			return stockQuantityID;
		}
		StockQuantity stockQuantity = new StockQuantity(stockQuantityID);
		stockQuantity.setStockReservationPerGrade(new StockReservationPerGrade(stockReservationPerGradeID));
		stockQuantity.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));
		if (stockQuantityID > 0) {
			pdStockQuantity.load(stockQuantity);
		}
		// Only one counter changes per call; the flag picks which one.
		if (storeWithStandardSize) {
			stockQuantity.setQtyUnique(stockQuantity.getQtyUnique() + quantity);
		} else {
			stockQuantity.setQtyUniqueWithModifications(stockQuantity.getQtyUniqueWithModifications() + quantity);
		}
		// Both counters are floored at zero: an existing count of 0 plus -1 is stored as 0, not
		// -1.
		if (stockQuantity.getQtyUnique() < 0) {
			stockQuantity.setQtyUnique(0);
		}
		if (stockQuantity.getQtyUniqueWithModifications() < 0) {
			stockQuantity.setQtyUniqueWithModifications(0);
		}
		if (stockQuantityID <= 0) {
			return pdStockQuantity.create(stockQuantity);
		} else {
			pdStockQuantity.store(stockQuantity);
			return stockQuantityID;
		}
	}

	/**
	 * Shortest form: the quantity is recorded as given and the date and timestamp are now.
	 */
	public long createOrStoreStockTransaction(long stockReservationPerGradeID,
										long reasonCodeID,
										long quantity,
										boolean unique,
										long transactionTypeID) throws ServerArchipelException {
		return createOrStoreStockTransaction(
				stockReservationPerGradeID,
				reasonCodeID,
				quantity,
				unique,
				transactionTypeID,
				false);
	}

	/**
	 * Takes one clock reading so the transaction's date and timestamp match.
	 */
	public long createOrStoreStockTransaction(long stockReservationPerGradeID,
										long reasonCodeID,
										long quantity,
										boolean unique,
										long transactionTypeID,
										boolean useZeroQuantity) throws ServerArchipelException {
		long time = System.currentTimeMillis();
		return createOrStoreStockTransaction(
				stockReservationPerGradeID,
				reasonCodeID,
				quantity,
				unique,
				transactionTypeID,
				useZeroQuantity,
				new Date(time),
				new java.sql.Timestamp(time));
	}

	/**
	 * Fills in no from or to location (-1), no returned customer (-1) and an empty remark.
	 */
	public long createOrStoreStockTransaction(long stockReservationPerGradeID,
			long reasonCodeID,
			long quantity,
			boolean unique,
			long transactionTypeID,
			boolean useZeroQuantity,
			Date transDate,
			java.sql.Timestamp transTimeStamp) throws ServerArchipelException {
		return createOrStoreStockTransaction(
				stockReservationPerGradeID,
				reasonCodeID,
				quantity,
				unique,
				transactionTypeID,
				useZeroQuantity,
				transDate,
				transTimeStamp,
				-1,
				-1,
				(long) -1,
				"");
	}

	/**
	 * Fills in document type 0, document number 0, a null prefix, valuation method 0, calculation
	 * price 0 and no unique item link (-1).
	 */
	public long createOrStoreStockTransaction(long stockReservationPerGradeID,
			long reasonCodeID,
			long quantity,
			boolean unique,
			long transactionTypeID,
			boolean useZeroQuantity,
			Date transDate,
			java.sql.Timestamp transTimeStamp,
			long fromStockRoomLocationID,
			long toStockRoomLocationID,
			long returnedCustomer,
			String remark) throws ServerArchipelException {
		return createOrStoreStockTransaction(
				stockReservationPerGradeID,
				reasonCodeID,
				quantity,
				unique,
				transactionTypeID,
				useZeroQuantity,
				transDate,
				transTimeStamp,
				fromStockRoomLocationID,
				toStockRoomLocationID,
				0,
				0,
				null,
				0,
				0,
				-1,
				returnedCustomer,
				remark);
	}

	/**
	 * Each overload ends here, and each call inserts a new stock transaction row and returns its
	 * ID. useZeroQuantity records 0 instead of quantity. A unique item link is attached only for
	 * IDs above -1. A returned customer is attached only when positive, and the remark only when
	 * non-empty.
	 */
	public long createOrStoreStockTransaction(long stockReservationPerGradeID,
			long reasonCodeID,
			long quantity,
			boolean unique,
			long transactionTypeID,
			boolean useZeroQuantity,
			Date transDate,
			java.sql.Timestamp transTimeStamp,
			long fromStockRoomLocationID,
			long toStockRoomLocationID,
			int documentType,
			long documentNumber,
			String documentNumberPrefix,
			int stockValuationMethod,
			double calculationPrice,
			long uniqueItemLinkID,
			long returnedCustomer,
			String remark) throws ServerArchipelException {
		StockTransaction stockTransaction = new StockTransaction(
				stockReservationPerGradeID,
				transDate,
				reasonCodeID,
				transactionTypeID,
				unique,
				transTimeStamp,
				fromStockRoomLocationID,
				toStockRoomLocationID,
				documentType,
				documentNumber,
				documentNumberPrefix,
				stockValuationMethod,
				calculationPrice,
				uniqueItemLinkID > -1 ? new UniqueItemLink(uniqueItemLinkID) : null,
				useZeroQuantity ? 0 : quantity);

		if (returnedCustomer > 0) {
			stockTransaction.setReturnCustomerLink(new CustomerLink(returnedCustomer));
		}
		if (remark != null && !remark.isEmpty()) {
			stockTransaction.setRemark(remark);
		}
		return pdStockTransaction.create(stockTransaction);
	}

	/**
	 * Links a stock transaction to a purchase order line with a quantity. If the link exists and
	 * quantity is non-zero, the quantity is added (4 plus 2 gives 6) and the supplier delivery
	 * note number replaced. A zero quantity on an existing link changes nothing, not even the note
	 * number. With no link, one is created even for zero.
	 */
	public void createOrStorePurchaseOrderStockTransaction(long stockTransactionID,
											long purchaseOrderLineID,
											long quantity,
											String supplierDelNoteNumber) throws ServerArchipelException {
		String[] fieldNames = { "STOCKTRANSACTION_ID", "PURCHASEORDERLINE_ID" };
		Object[] values = { stockTransactionID, purchaseOrderLineID };

		long polStockTransactionID = 0;
		try {
			polStockTransactionID = HelperService.getIDByCode("PURCHASEORDERSTOCKTRANSACTION",
					"STOCKTRANSACTION_ID", 2, fieldNames, values);
		} catch (Exception ex) {
			polStockTransactionID = 0;
		}
		if (polStockTransactionID > 0) {
			if (quantity != 0) {
				PurchaseOrderStockTransaction purchaseOrderStockTransaction = new PurchaseOrderStockTransaction(
						new StockTransaction(stockTransactionID), new PurchaseOrderLine(
								purchaseOrderLineID));

				pdPurchaseOrderStockTransaction.loadInfo(purchaseOrderStockTransaction);
				purchaseOrderStockTransaction.setQuantity(purchaseOrderStockTransaction
						.getQuantity()
						+ quantity);
				purchaseOrderStockTransaction.setSupplierDelNoteNumber(supplierDelNoteNumber);
				pdPurchaseOrderStockTransaction.storeInfo(purchaseOrderStockTransaction);
			}
		} else {
			PurchaseOrderStockTransaction purchaseOrderStockTransaction = new PurchaseOrderStockTransaction(
					new StockTransaction(stockTransactionID),
					new PurchaseOrderLine(purchaseOrderLineID));
			purchaseOrderStockTransaction.setQuantity(quantity);
			purchaseOrderStockTransaction.setSupplierDelNoteNumber(supplierDelNoteNumber);
			pdPurchaseOrderStockTransaction.create(purchaseOrderStockTransaction);
		}
	}

	/**
	 * Same rules as the purchase order variant for a work order line, without a delivery note
	 * number: an existing link adds a non-zero quantity, a missing link is created.
	 */
	public void createOrStoreWorkOrderStockTransaction(long stockTransactionID,
												long workOrderLineID,
												long quantity) throws ServerArchipelException {
		String[] fieldNames = { "STOCKTRANSACTION_ID", "WORKORDERLINE_ID" };
		Object[] values = { stockTransactionID, workOrderLineID };

		long wolStockTransactionID = 0;
		try {
			wolStockTransactionID = HelperService.getIDByCode("WORKORDERSTOCKTRANSACTION",
					"STOCKTRANSACTION_ID", 2, fieldNames, values);
		} catch (Exception ex) {
			wolStockTransactionID = 0;
		}
		if (wolStockTransactionID > 0) {
			if (quantity != 0) {
				WorkOrderStockTransaction workOrderStockTransaction = new WorkOrderStockTransaction(
						new StockTransaction(stockTransactionID), new WorkOrderLine(
								workOrderLineID));

				pdWorkOrderStockTransaction.loadInfo(workOrderStockTransaction);
				workOrderStockTransaction.setQuantity(workOrderStockTransaction.getQuantity()
						+ quantity);
				pdWorkOrderStockTransaction.storeInfo(workOrderStockTransaction);
			}
		} else {
			WorkOrderStockTransaction workOrderStockTransaction = new WorkOrderStockTransaction(
					new StockTransaction(stockTransactionID),
					new WorkOrderLine(workOrderLineID));
			workOrderStockTransaction.setQuantity(quantity);
			pdWorkOrderStockTransaction.create(workOrderStockTransaction);
		}
	}

	/**
	 * Adds a FIFO value layer, or merges it into an existing layer that getUnique reports as
	 * matching. Example: an existing layer with quantity 5 and actual stock 3, plus an incoming
	 * quantity 2 and actual 0, becomes 7 and 3. Returns the layer ID, or -1 after the exception
	 * handler if it returns.
	 */
	public long createOrStoreStockValueFifo(StockValueFifo stockValueFifo) throws ServerArchipelException {
		try {
			long svfID = pdStockValueFifo.getUnique(stockValueFifo);
			if (svfID > 0) {
				StockValueFifo existingStockValueFifo = new StockValueFifo(svfID);
				pdStockValueFifo.loadInfo(existingStockValueFifo);
				existingStockValueFifo.setQuantity(existingStockValueFifo.getQuantity() + stockValueFifo.getQuantity());
				existingStockValueFifo.setQtyActualStock(existingStockValueFifo.getQtyActualStock()
						+ stockValueFifo.getQtyActualStock());
				pdStockValueFifo.store(existingStockValueFifo);
			} else {
				svfID = pdStockValueFifo.create(stockValueFifo);
			}
			return svfID;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		}
	}

	/**
	 * Read from the system setting on every call; a read failure is handled and the result stays
	 * false, so callers use the reservation-level count.
	 */
	protected boolean isStoreNonUniquePerLocation() throws ServerArchipelException {
		boolean ret = false;
		try {
			ret = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, "Error getting system setting STORENONUNIQUEPERLOCATION ");
		}
		return ret;
	}

	/**
	 * Price of one piece from the definition's default supplier for its product and size. The
	 * definition must have a default supplier, product and size set. Returns 0 when there is no
	 * supplier product or no actual price.
	 */
	public double getPieceValue(StockDefinitionPerItem sdpi) throws ServerArchipelException {
		SupplierProduct supplierProduct = Main.getBean(PurchaseRequestGenerator.class).getSupplierProduct(
				sdpi.getDefaultSupplier().getID(),
				sdpi.getProduct().getID(),
				sdpi.getSizeDefinition().getID(),
				true);
		if (supplierProduct != null && supplierProduct.getActualPrice() != null) {
			return supplierProduct.getActualPrice().getPrice();
		} else {
			return 0;
		}
	}

	/**
	 * Consumes FIFO value layers of a reservation in the order the criteria return them, for the
	 * given number of pieces. A null poNumber searches layers of all purchase orders. Each touched
	 * layer gets a matching decrease record (transaction type 2, the given origin, the layer's
	 * piece value and purchase order number). Calls whose last argument is null or a Long bind to
	 * this overload.
	 */
	public void decreaseStockValueFifo(StockReservationPerGrade stockReservationPerGrade,
										long qtyToDecrease,
										int origin,
										Long workOrderNumber, Long poNumber,
										Long pnNumber) throws ServerArchipelException {
		try {
			// Zero or negative requests do nothing, so callers that pass a negated quantity only
			// consume on real decreases.
			if (qtyToDecrease <= 0) {
				return;
			}

			//Search the stock_value_fifo records of this stock reservation that still have QTY_ACTUAL_STOCK > 0
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("stockReservationPerGrade", 1, stockReservationPerGrade.getID(), 9);
			sc.addCondition("qtyActualStock", 3, 0L, 9);
			sc.addCondition("transactionType", 2, 2, 9);
			sc.addCondition("purchaseOrderNumberOrderBy", 1, true, 9);
			if (poNumber != null) {
				sc.addCondition("purchaseOrderNumber", 1, poNumber, 9);
			}
			ArrayList stockValueFifos = pdStockValueFifo.getCollection(sc);
			// With no layers left in stock, nothing is recorded, not even a decrease record.
			if (stockValueFifos == null || stockValueFifos.size() == 0) {
				return;
			}

			//Decrease QTY_ACTUAL_STOCK by qtyToDecrease starting from the first found records. Do not touch PIECEVALUE, QUANTITY.
			long remainedQty = qtyToDecrease;
			//For each consumed record add a decrease record with its piece value and 0 quantity
			for (Iterator it = stockValueFifos.iterator(); it.hasNext() && remainedQty > 0;) {
				StockValueFifo stockValueFifo = (StockValueFifo) it.next();
				StockValueFifo stockValueFifoNew = new StockValueFifo(stockReservationPerGrade,
						2,
						origin,
						stockValueFifo.getPieceValue(),
						Math.min(remainedQty, stockValueFifo.getQtyActualStock()),
						0,
						stockValueFifo.getPurchaseOrderNumber(),
						workOrderNumber, pnNumber);
				// The decrease record goes through createOrStoreStockValueFifo, so it merges into
				// an existing matching record instead of always adding a row.
				createOrStoreStockValueFifo(stockValueFifoNew);
				if (remainedQty > stockValueFifo.getQtyActualStock()) {
					remainedQty -= stockValueFifo.getQtyActualStock();
					stockValueFifo.setQtyActualStock(0);
				} else {
					stockValueFifo.setQtyActualStock(stockValueFifo.getQtyActualStock() - remainedQty);
					remainedQty = 0L;
				}
				pdStockValueFifo.store(stockValueFifo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Same FIFO consumption as the overload above, without the purchase order filter or ordering,
	 * with the correction date written on each decrease record. A primitive long as the last
	 * argument binds here.
	 */
	public void decreaseStockValueFifo(StockReservationPerGrade stockReservationPerGrade,
										long qtyToDecrease,
										int origin,
										Long workOrderNumber,
										Long pnNumber,
										long correctionDate) throws ServerArchipelException {
		try {
			if (qtyToDecrease <= 0) {
				return;
			}

			//Search the stock_value_fifo records of this stock reservation that still have QTY_ACTUAL_STOCK > 0
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("stockReservationPerGrade", 1, stockReservationPerGrade.getID(), 9);
			sc.addCondition("qtyActualStock", 3, 0L, 9);
			sc.addCondition("transactionType", 2, 2, 9);

			ArrayList stockValueFifos = pdStockValueFifo.getCollection(sc);
			if (stockValueFifos == null || stockValueFifos.size() == 0) {
				return;
			}

			//Decrease QTY_ACTUAL_STOCK by qtyToDecrease starting from the first found records. Do not touch PIECEVALUE, QUANTITY.
			long remainedQty = qtyToDecrease;
			//For each consumed record add a decrease record with its piece value and 0 quantity
			for (Iterator it = stockValueFifos.iterator(); it.hasNext() && remainedQty > 0;) {
				StockValueFifo stockValueFifo = (StockValueFifo) it.next();
				StockValueFifo stockValueFifoNew = new StockValueFifo(stockReservationPerGrade,
																	2,
																	origin,
																	stockValueFifo.getPieceValue(),
																	Math.min(remainedQty, stockValueFifo.getQtyActualStock()),
																	0,
																	stockValueFifo.getPurchaseOrderNumber(),
																	workOrderNumber,
																	pnNumber,
																	correctionDate);
				createOrStoreStockValueFifo(stockValueFifoNew);
				if (remainedQty > stockValueFifo.getQtyActualStock()) {
					remainedQty -= stockValueFifo.getQtyActualStock();
					stockValueFifo.setQtyActualStock(0);
				} else {
					stockValueFifo.setQtyActualStock(stockValueFifo.getQtyActualStock() - remainedQty);
					remainedQty = 0L;
				}
				pdStockValueFifo.store(stockValueFifo);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Converts a price into the plant's default currency by multiplying with the given currency's
	 * loaded exchange rate and rounding to the plant currency's decimals. Example: 10.0 at rate
	 * 1.1 with 2 decimals gives 11.0. When the currencies are equal, the price is returned
	 * unchanged and nothing is loaded.
	 */
	public double convertToPlantCurrency(double price, Currency currency) throws ServerArchipelException {
		Country plantCountry = new Country(getSession().getCurrentBusinessUnit().getPlant().getCountry()
				.getID());
		pdCountry.loadInfo(plantCountry);
		Currency plantCurrency = plantCountry.getDefaultCurrency();
		if (currency.equals(plantCurrency)) {
			return price;
		} else {
			pdCurrency.loadInfo(plantCurrency);
			pdCurrency.loadInfo(currency);
			return ABSUtil.round(price * currency.getExchangeRate(), plantCurrency.getDecimals());
		}
	}

	/**
	 * Moves one unique item's stock count from its old place to its new one after an edit. It
	 * takes -1 off the old reservation and location and adds +1 to the new ones, with a stock
	 * transaction for each, plus FIFO layers for new-grade stock. Returns the stock quantity ID
	 * from the old location when one was touched, otherwise the new one. Returns -1 when nothing
	 * relevant changed or neither step could run.
	 */
	public long updateStockInfoForUniqueItem(UniqueItem oldUniqueItem,
											UniqueItem uniqueItem,
											long transactionTypeID,
											ReasonCode reason,
											boolean forStockCorrection) throws ServerArchipelException {
		long stockQuantityID = -1;
		long time = System.currentTimeMillis();
		// The reason defaults to the item's own reason code; a non-null reason argument overrides
		// it for both transactions.
		long reasonCodeID = uniqueItem.getUniqueItemFixedInfo().getReasonCode().getID();
		if (reason != null) {
			reasonCodeID = reason.getID();
		}
		boolean productChanged = !(uniqueItem.getProduct().equals(oldUniqueItem.getProduct()));
		boolean sizeChanged = !(uniqueItem.getSizeDefinition().equals(oldUniqueItem.getSizeDefinition()));
		// Counts only as a change when a related customer is removed; adding or switching a
		// customer leaves this false.
		boolean relatedCustomerChanged = oldUniqueItem.getRelatedCustomer() != null
				&& uniqueItem.getRelatedCustomer() == null;
		boolean itemPropertiesChanged = !(uniqueItem.getUniqueItemFixedInfo().getQualityGrade()
				.equals(oldUniqueItem.getUniqueItemFixedInfo().getQualityGrade()))
				|| relatedCustomerChanged;
		StockRoomLocation oldStockRoomLocation = oldUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
		StockRoomLocation stockRoomLocation = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
		// The location type is looked up only for the new location; the old location's type is
		// read from the loaded location object further down.
		boolean isRecordPassiveStock = AppServer.getBooleanSettingValue("RECORDPASSIVETRUCKSTOCK");
		long locationTypeID = stockRoomLocation != null
				? pdStockRoomLocation.getLocationTypeFromStockRoomLocation(stockRoomLocation.getID())
				: -1;

		// The item's modifications are reloaded one by one (positive IDs only), and the list is
		// rebuilt from them.
		if (uniqueItem.getAllUniqueItemModifications() != null) {
			Iterator itMod = uniqueItem.getAllUniqueItemModifications().iterator();
			Modification modif;
			ArrayList uiModifications = new ArrayList();
			while (itMod.hasNext()) {
				modif = (Modification) itMod.next();
				if (modif.getID() > 0) {
					pdModification.loadInfo(modif);
				}
				uiModifications.add(modif);
			}
			uniqueItem.setAllUniqueItemModifications(uiModifications);
		}
		// Skips all stock writes when product, size, grade and customer link are unchanged, both
		// locations are present and equal, and the standard-size flag is the same. A missing
		// location on either side always goes on to the writes.
		if (!productChanged && !sizeChanged && !itemPropertiesChanged && oldStockRoomLocation != null
				&& stockRoomLocation != null && oldStockRoomLocation.equals(stockRoomLocation)
				&& oldUniqueItem.isStockWithStandardSize() == uniqueItem.isStockWithStandardSize()) {
			return stockQuantityID;
		}
		if (oldStockRoomLocation != null) {
			// decrease old quantities.
			long oldCustomerID = -1;
			if (oldUniqueItem.getRelatedCustomer() != null) {
				oldCustomerID = oldUniqueItem.getRelatedCustomer().getID();
			}
			// The old location is loaded to get its stock room; the old definition and reservation
			// are only looked up, never created.
			pdStockRoomLocation.load(oldStockRoomLocation);
			long oldStockDefinitionPerItemID = createOrGetStockDefinitionPerItem(
					oldStockRoomLocation.getStockRoom().getID(),
					oldUniqueItem.getProduct().getID(),
					oldUniqueItem.getSizeDefinition().getID(),
					oldCustomerID,
					oldUniqueItem.isCustomerOwned(),
					false);
			long oldStockReservationPerGradeID = createOrGetStockReservationPerGrade(
					oldStockDefinitionPerItemID,
					oldUniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID(),
					false);
			// The decrease runs only when the old reservation exists; otherwise the old side
			// writes nothing.
			if (oldStockReservationPerGradeID > 0) {
				stockQuantityID = createOrStoreStockQuantity(
						oldStockReservationPerGradeID,
						oldStockRoomLocation.getID(),
						-1,
						oldUniqueItem.isStockWithStandardSize());
				long transID = transactionTypeID;
				// Transaction type 444 replaces the given type only for stock corrections with the
				// RECORDPASSIVETRUCKSTOCK setting on and an old location of type 8.
				if (forStockCorrection && isRecordPassiveStock
						&& oldStockRoomLocation.getLocationType().getID() == 8) {
					transID = 444;
				}
				long stockTransactionID = createOrStoreStockTransaction(
						oldStockReservationPerGradeID,
						reasonCodeID,
						-1,
						true,
						transID,
						false,
						new Date(time),
						new Timestamp(time),
						oldStockRoomLocation.getID(),
						stockRoomLocation != null ? stockRoomLocation.getID() : -1,
						0,
						0,
						null,
						0,
						0,
						uniqueItem.getID(),
						-1,
						"");
				// Run right after creation, with the same transaction type and reservation, for
				// both the decrease and the increase.
				pdStockTransaction.updateStockTransaction(stockTransactionID, transID,
						oldStockReservationPerGradeID);
			}

			// FIFOValuation
			if (hasModuleFifoValuation() && (productChanged || sizeChanged || itemPropertiesChanged)
					&& oldStockReservationPerGradeID > 0
					&& oldUniqueItem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment()) {
				decreaseStockValueFifo(
						new StockReservationPerGrade(oldStockReservationPerGradeID),
						1,
						relatedCustomerChanged ? 4 : 5,
						null,
						null,
						null);
			}
		}
		// increase new quantities.

		if (stockRoomLocation != null && stockRoomLocation.getStockRoom() != null) {
			long customerID = -1;
			if (uniqueItem.getRelatedCustomer() != null) {
				customerID = uniqueItem.getRelatedCustomer().getID();
			}

			long stockDefinitionPerItemID = createOrGetStockDefinitionPerItem(
					stockRoomLocation.getStockRoom().getID(),
					uniqueItem.getProduct().getID(),
					uniqueItem.getSizeDefinition().getID(),
					customerID,
					uniqueItem.isCustomerOwned(),
					true);

			long stockReservationPerGradeID = createOrGetStockReservationPerGrade(
					stockDefinitionPerItemID,
					uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID(),
					true);
			long transID = transactionTypeID;
			// Type 414 replaces the given type for stock corrections with the passive truck
			// setting on and a new location of type 8.
			if (forStockCorrection && isRecordPassiveStock && locationTypeID == 8) {
				transID = 414;
			}
			long stockTransactionID = createOrStoreStockTransaction(
					stockReservationPerGradeID,
					reasonCodeID,
					1,
					true,
					transID,
					false,
					new Date(time),
					new Timestamp(time),
					oldStockRoomLocation != null ? oldStockRoomLocation.getID() : -1,
					stockRoomLocation.getID(),
					0,
					0,
					null,
					0,
					0,
					uniqueItem.getID(),
					-1,
					"");
			pdStockTransaction.updateStockTransaction(stockTransactionID, transID,
					stockReservationPerGradeID);

			long sqID = createOrStoreStockQuantity(stockReservationPerGradeID, stockRoomLocation.getID(),
					1, uniqueItem.isStockWithStandardSize());
			// Keeps the old location's quantity ID when one was written, so the result points at
			// the old row for moves.
			stockQuantityID = (stockQuantityID == -1) ? sqID : stockQuantityID;

			// FIFOValuation
			if (hasModuleFifoValuation() && (productChanged || sizeChanged || itemPropertiesChanged)
					&& stockReservationPerGradeID > 0
					&& uniqueItem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment()) {
				StockDefinitionPerItem sdi = new StockDefinitionPerItem(stockDefinitionPerItemID);
				pdStockDefinitionPerItem.loadInfo(sdi);
				pdSupplier.loadInfo(sdi.getDefaultSupplier());
				StockValueFifo svf = new StockValueFifo();
				svf.setStockReservationPerGrade(new StockReservationPerGrade(stockReservationPerGradeID));
				svf.setTransactionDate(new Date(System.currentTimeMillis()));
				svf.setTransactionType(1);
				svf.setOrigin(relatedCustomerChanged ? 4 : 5);

				// Without a purchase price on the item, the fixed info is filled in from the work
				// order it was issued by, or else from the default supplier. This happens before
				// the price is read.
				if (uniqueItem.getUniqueItemFixedInfo().getPurchasePrice() == 0) {
					if (uniqueItem.getUniqueItemFixedInfo().getIssuedByWorkOrder() != null) {
						pdUniqueItemFixedInfo.getFIFOPurchaseInfoViaWO(uniqueItem.getUniqueItemFixedInfo(),
								sdi.getStockRoom().getID(), uniqueItem.getUniqueItemFixedInfo()
										.getIssuedByWorkOrder().getID(), uniqueItem.getProduct().getID(),
								uniqueItem.getSizeDefinition().getID(), uniqueItem.getUniqueItemFixedInfo()
										.getQualityGrade().getID(), new Date(System.currentTimeMillis()));
					} else {
						pdUniqueItemFixedInfo.getDefaultSupplierPurchaseInfo(
								uniqueItem.getUniqueItemFixedInfo(),
								sdi.getStockRoom().getID(),
								uniqueItem.getProduct().getID(),
								uniqueItem.getSizeDefinition().getID(),
								new Date(System.currentTimeMillis()));
					}
				}

				double svfPieceValue = uniqueItem.getUniqueItemFixedInfo().getPurchasePrice();
				Country plantCountry = new Country(getSession().getCurrentBusinessUnit().getPlant()
						.getCountry().getID());
				pdCountry.loadInfo(plantCountry);
				Currency plantCurrency = plantCountry.getDefaultCurrency();
				// The piece value is converted into the plant currency only when the item's
				// currency differs from it.
				if (!uniqueItem.getUniqueItemFixedInfo().getCurrency().equals(plantCurrency)) {
					svfPieceValue = convertToPlantCurrency(uniqueItem.getUniqueItemFixedInfo()
							.getPurchasePrice(), uniqueItem.getUniqueItemFixedInfo().getCurrency());
				}
				svf.setPieceValue(svfPieceValue);
				svf.setQuantity(1L);
				svf.setQtyActualStock(1L);
				createOrStoreStockValueFifo(svf);
			}
		}
		return stockQuantityID;
	}

	/**
	 * Returns the first stock room servicing the session's current business unit, in the order
	 * loadAll gives with its flag true. Returns null when none is linked. The servicing-BU row is
	 * returned as the StockRoom.
	 */
	public StockRoom getStockRoomHighestPriority() throws ServerArchipelException {
		ArrayList allSRServicingBU = pdStockRoomServicingBU.loadAll(getSession().getCurrentBusinessUnit()
				.getID(), true);
		if (allSRServicingBU != null && allSRServicingBU.size() > 0) {
			return ((StockRoomServicingBU) allSRServicingBU.get(0));
		}
		return null;
	}

	/**
	 * Sets or adds to the non-unique count of one reservation at one location. It creates the row
	 * when none is found and floors the count at zero. Returns the row ID with the count before
	 * the change. Example: a count of 5 with -7 added is stored as 0 and returns (ID, 5); with
	 * addToExistingQuantity false and quantity 3 it is stored as 3.
	 */
	public DTONumber createOrStoreStockQuantityNonUnique(long stockReservationPerGradeID,
														long stockRoomLocationID,
														long quantity,
														boolean addToExistingQuantity)
			throws ServerArchipelException {
		long prevNUQty = 0;
		// Without a valid location nothing is written and an empty DTONumber comes back.
		if (stockRoomLocationID <= 0) {
			return new DTONumber();
		}
		long stockQuantityID = 0;
		try {
			stockQuantityID = HelperService.getIDByCode(
								"STOCKQUANTITY", 
								"STOCKRESERVATIONPERGRADE_ID",
								"STOCKRESERVATIONPERGRADE_ID", 
								stockReservationPerGradeID,
								"STOCKROOMLOCATION_ID", 
								stockRoomLocationID);
		} catch (Exception ex) {
			stockQuantityID = 0;
		}

		StockQuantity stockQuantity = new StockQuantity(stockQuantityID);
		stockQuantity.setStockReservationPerGrade(new StockReservationPerGrade(stockReservationPerGradeID));
		stockQuantity.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));
		if (stockQuantityID > 0) {
			pdStockQuantity.load(stockQuantity);
		}
		prevNUQty = stockQuantity.getQtyNonUnique();
		stockQuantity.setQtyNonUnique(addToExistingQuantity ? stockQuantity.getQtyNonUnique() + quantity
				: quantity);
		if (stockQuantity.getQtyNonUnique() < 0) {
			stockQuantity.setQtyNonUnique(0);
		}
		if (stockQuantityID <= 0) {
			long sqid = pdStockQuantity.create(stockQuantity);
			return new DTONumber(sqid, prevNUQty);
		} else {
			pdStockQuantity.store(stockQuantity);
			return new DTONumber(stockQuantityID, prevNUQty);
		}
	}

	/**
	 * Links a stock transaction to a packing note line with the given amount; the amount's sign is
	 * the caller's choice.
	 */
	public void createPackingNoteStockTrans(long stockTransID, PackingNoteLine pnl, int amount)
			throws ServerArchipelException {
		PackingNoteStockTransaction pnst = new PackingNoteStockTransaction(stockTransID);
		pnst.setPackingNoteLine(pnl);
		pnst.setQuantity(amount);
		pdPackingNoteStockTransaction.create(pnst);
	}

	// without a requested grade, only the new quality grade is searched
	public StockReservationPerGrade findStockReservationPerGrade(long stockRoomID,
																long productID,
																long sizeDefinitionID,
																long reqGradeID,
																boolean firstPrioSDI)
			throws ServerArchipelException {
		// Only the general definition is searched: no customer, not customer-owned, never created.
		// Without a requested grade the criteria ask for new-grade rows. firstPrioSDI adds an
		// ordering condition. The first row returned wins, and null means no definition or no
		// reservation.
		long stockDefinitionPerItemID = createOrGetStockDefinitionPerItem(stockRoomID, productID,
				sizeDefinitionID, -1, false, false);
		if (stockDefinitionPerItemID <= 0) {
			return null;
		}
		ArrayList allSRPGs;
		SelectionCriteria sc = new SelectionCriteria();
		if (reqGradeID <= 0) {
			sc.addCondition("qualityNewGrade", 1, "Y", 9);
		} else {
			sc.addCondition("QUALITYGRADEID", 1, reqGradeID, 9);
		}
		sc.addCondition("stockDefinitionPerItem", 1, stockDefinitionPerItemID, 9);
		if (firstPrioSDI) {
			sc.addCondition("orderBySdiAndPriority", 1, "", 9);
		}
		allSRPGs = pdStockReservationPerGrade.getCollection(sc, true);
		if (allSRPGs != null && allSRPGs.size() > 0) {
			return ((StockReservationPerGrade) allSRPGs.get(0));
		}
		return null;
	}

	public void updateNonUniqueStockForNEW(long stockRoomID,
											long productID,
											long sizeDefinitionID,
											int qty,
											long pnNumber,
											PackingNoteLine pnlForCreatePNST) throws ServerArchipelException {
		// Changes the non-unique stock of the new-grade reservation by qty, then records it.
		// Nothing happens when no such reservation exists.
		StockReservationPerGrade srpg = findStockReservationPerGrade(stockRoomID, productID, sizeDefinitionID,
				-1, false);
		if (srpg == null) {
			return;
		}
		// The new count uses the reservation's loaded count and is floored at zero: 4 plus -6 is
		// stored as 0.
		pdStockReservationPerGrade.updateQtyNONUnique(srpg.getID(), (int) Math.max(srpg.getQtyNonUnique()
				+ qty, 0));
		if (hasModuleFifoValuation()) {
			// Passes -qty, so FIFO layers are consumed only when qty is negative; origin 6 carries
			// the packing note number.
			decreaseStockValueFifo(srpg, -qty, 6, null, null, Long.valueOf(pnNumber));
		}
		// Without a delivery-note reason code, no stock transaction or packing note link is
		// written, though the count and FIFO layers have already changed.
		ReasonCode rc = pdReasonCode.getReasonCodeForDeliveryNote();
		if (rc != null) {
			long stID = createOrStoreStockTransaction(srpg.getID(), rc.getID(), qty, false, 50);
			if (pnlForCreatePNST != null) {
				// The packing note link stores the line's delivered amount negated, not qty.
				createPackingNoteStockTrans(stID, pnlForCreatePNST, -pnlForCreatePNST.getDeliveredAmount());
			}
		}
	}

	/**
	 * Sets the same supplier on every listed stock definition, one update per ID; null or empty
	 * does nothing.
	 */
	public void updateStockDefinitionItems(long supplierID, List<Long> stockDefinitionItems)
			throws ServerArchipelException {
		if (stockDefinitionItems != null && !stockDefinitionItems.isEmpty()) {
			for (Long sdiID : stockDefinitionItems) {
				pdStockDefinitionPerItem.updateSupplier(sdiID, supplierID);
			}
		}
	}

	/**
	 * Inserts each definition, writes the new ID back onto it, and gives each a reservation for
	 * the first grade found by a priority condition of 1. Returns the new IDs in input order. If
	 * the grade query returns null, the reservations get a null grade.
	 */
	public List<Long> insertStockDefinitionPerItems(List<StockDefinitionPerItem> stockdefinitions)
			throws ServerArchipelException {
		ArrayList<Long> stockDefinitionIDList = new ArrayList<Long>();
		if (stockdefinitions != null && !stockdefinitions.isEmpty()) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("priority", 1, 1, 9);
			ArrayList grades = pdQualityGrade.getCollection(sc);
			QualityGrade gradeNew = null;
			if (grades != null) {
				gradeNew = (QualityGrade) grades.get(0);
			}
			for (StockDefinitionPerItem sdi : stockdefinitions) {
				sdi.setID(pdStockDefinitionPerItem.create(sdi));
				stockDefinitionIDList.add(sdi.getID());
				StockReservationPerGrade srg = new StockReservationPerGrade();
				srg.setStockDefinitionPerItem(sdi);
				srg.setQualityGrade(gradeNew);
				pdStockReservationPerGrade.create(srg);
			}
		}
		return stockDefinitionIDList;
	}

	/**
	 * Sets multi-scan only when the UNIQUEBUNDLESMULTIREAD module is active and the session's
	 * workstation has a multi-read scanner. That flag goes in as the last argument, which the
	 * overload below names commitTransaction. A failing module lookup is handled and leaves the
	 * flag false.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList receiveItemIntoStockPO(boolean forUnique,
			boolean isGenerate,
			String primaryID,
			long uniqueItemID,
			long stockRoomID,
			long productID,
			long sizeDefinitionID,
			long qualityGradeID,
			long reasonCodeID,
			boolean customerOwned,
			long customerID,
			ArrayList stockRoomLocations,
			ArrayList quantities,
			boolean isTemporaryID,
			LabelLayout labelLayout,
			long supplierID,
			boolean recordPasiveStock,
			long purchaseOrderID,
			long lineID,
			boolean isUpdatingTransferStock,
			String lotNumber,
			String supplierDelNoteNumber) throws ServerArchipelException {
		boolean isMultiScan = false;
		boolean hasUniqueBundlesMultiRead = false;
		try {
			hasUniqueBundlesMultiRead = AppServer.getInstance().hasModule("UNIQUEBUNDLESMULTIREAD");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		if (hasUniqueBundlesMultiRead && getSession().getWorkstation() != null
				&& getSession().getWorkstation().isMultiReadScannerAttached()) {
			isMultiScan = true;
		}
		return receiveItemIntoStockPO(
				forUnique,
				isGenerate,
				primaryID,
				uniqueItemID,
				stockRoomID,
				productID,
				sizeDefinitionID,
				qualityGradeID,
				reasonCodeID,
				customerOwned,
				customerID,
				stockRoomLocations,
				quantities,
				isTemporaryID,
				labelLayout,
				supplierID,
				recordPasiveStock,
				purchaseOrderID,
				lineID,
				isUpdatingTransferStock,
				lotNumber,
				supplierDelNoteNumber,
				isMultiScan);
	}

	/**
	 * Forwards every argument, in order, to the ReceiveItemsInStockProcessing bean and returns its
	 * list.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList receiveItemIntoStockPO(boolean forUnique,
											boolean isGenerate,
											String primaryID,
											long uniqueItemID,
											long stockRoomID,
											long productID,
											long sizeDefinitionID,
											long qualityGradeID,
											long reasonCodeID,
											boolean customerOwned,
											long customerID,
											ArrayList stockRoomLocations,
											ArrayList quantities,
											boolean isTemporaryID,
											LabelLayout labelLayout,
											long supplierID,
											boolean recordPasiveStock,
											long purchaseOrderID,
											long lineID,
											boolean isUpdatingTransferStock,
											String lotNumber,
											String supplierDelNoteNumber,
											boolean commitTransaction
											) throws ServerArchipelException {
		return Main.getBean(ReceiveItemsInStockProcessing.class).receiveItemIntoStockPO(
										forUnique,
										isGenerate,
										primaryID,
										uniqueItemID,
										stockRoomID,
										productID,
										sizeDefinitionID,
										qualityGradeID,
										reasonCodeID,
										customerOwned,
										customerID,
										stockRoomLocations,
										quantities,
										isTemporaryID,
										labelLayout,
										supplierID,
										recordPasiveStock,
										purchaseOrderID,
										lineID,
										isUpdatingTransferStock,
										lotNumber,
										supplierDelNoteNumber,
										commitTransaction
										);
		}

	/**
	 * Moves one unique item from customer-related stock to customer-owned stock of the same
	 * customer at the same location. It writes a -1 on the related side (looked up, not created)
	 * and a +1 on the owned side (created if needed). Each side gets a transaction of type 85 and
	 * a quantity change. Returns false, writing nothing, when the item has no stock room location.
	 */
	public boolean moveUIFromCustomerRelatedStockToCustomerOwnedStock(UniqueItem uniqueItem,
																		long customerID) throws Exception {
		// The item is reloaded with its modifications and fixed info when it has no fixed info or
		// the fixed info belongs to another item.
		if (uniqueItem.getUniqueItemFixedInfo() == null
				|| uniqueItem.getUniqueItemFixedInfo().getID() != uniqueItem.getID()) {
			pdUniqueItem.loadInfo(uniqueItem);
			pdUniqueItem.loadAllModifications(uniqueItem.getID());
			uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
			pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());
		}
		if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() == null) {
			return false;
		}
		StockRoomLocation stockRoomLocation = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
		// The location's stock room is loaded only when missing, because both definition lookups
		// need its ID.
		if (stockRoomLocation.getStockRoom() == null) {
			pdStockRoomLocation.loadInfo(stockRoomLocation);
		}
		long stockDefinitionPerItemID = createOrGetStockDefinitionPerItem(
				stockRoomLocation.getStockRoom().getID(),
				uniqueItem.getProduct().getID(),
				uniqueItem.getSizeDefinition().getID(),
				customerID,
				false,
				false);
		long stockReservationPerGradeID = createOrGetStockReservationPerGrade(
				stockDefinitionPerItemID,
				uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID(),
				false);
		long transactionTypeCustomerOwnedID = 85;
		long stockTransactionID = createOrStoreStockTransaction(
				stockReservationPerGradeID,
				uniqueItem.getUniqueItemFixedInfo().getReasonCode().getID(),
				-1,
				true,
				transactionTypeCustomerOwnedID);
		pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeCustomerOwnedID,
				stockReservationPerGradeID);

		createOrStoreStockQuantity(stockReservationPerGradeID, stockRoomLocation.getID(), -1,
				uniqueItem.isStockWithStandardSize());
		stockDefinitionPerItemID = createOrGetStockDefinitionPerItem(
				stockRoomLocation.getStockRoom().getID(),
				uniqueItem.getProduct().getID(),
				uniqueItem.getSizeDefinition().getID(),
				customerID,
				true,
				true);
		stockReservationPerGradeID = createOrGetStockReservationPerGrade(
				stockDefinitionPerItemID,
				uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID(),
				true);
		stockTransactionID = createOrStoreStockTransaction(
				stockReservationPerGradeID,
				uniqueItem.getUniqueItemFixedInfo().getReasonCode().getID(),
				1,
				true,
				transactionTypeCustomerOwnedID);
		pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeCustomerOwnedID,
				stockReservationPerGradeID);

		createOrStoreStockQuantity(stockReservationPerGradeID, stockRoomLocation.getID(), 1,
				uniqueItem.isStockWithStandardSize());
		return true;
	}

	/**
	 * Pure lookup: it never creates rows. Returns null when the definition or the grade
	 * reservation is missing, otherwise the reservation with its details loaded.
	 */
	public StockReservationPerGrade getStockReservationPerGrade(long stockRoomID,
																long productID,
																long sizeDefinitionID,
																long customerID,
																boolean customerOwned,
																long qualityGradeID) throws ServerArchipelException {
		long stockDefPerItemID = createOrGetStockDefinitionPerItem(
				stockRoomID,
				productID,
				sizeDefinitionID,
				customerID,
				customerOwned,
				false);
		if (stockDefPerItemID <= 0) {
			return null;
		}
		long stockResPerGradeID = createOrGetStockReservationPerGrade(
				stockDefPerItemID,
				qualityGradeID,
				false);
		if (stockResPerGradeID <= 0) {
			return null;
		}
		StockReservationPerGrade stockReservationPerGrade = new StockReservationPerGrade(stockResPerGradeID);
		pdStockReservationPerGrade.loadInfo(stockReservationPerGrade);
		return stockReservationPerGrade;
	}

	/**
	 * Sums QTYNONUNIQUE over every stock quantity row of the reservation, across all locations,
	 * and truncates the sum to long.
	 */
	public long getSumQtyNonUnique(long stockReservationPerGradeID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition(
				"stockReservationPerGrade",
				1,
				stockReservationPerGradeID,
				9);
		return (long) pdStockQuantity.getSumAmount("A.QTYNONUNIQUE", "STOCKQUANTITY A", sc);
	}

	/**
	 * Applies a correction of qty pieces to non-unique stock and records it. The count goes per
	 * location when STORENONUNIQUEPERLOCATION is on and a location is given, otherwise on the
	 * reservation. A transaction is always written. Positive corrections add a receive history row
	 * and may add a FIFO layer; negative ones add an out-of-stock row and may consume layers. A
	 * qty of 0 writes only the transaction.
	 */
	public void correctStockReservation(StockReservationPerGrade srpg,
										int qty,
										ReasonCode reasonCode,
										long stockRoomLocationID,
										boolean addToExistingQuantity)
			throws ServerArchipelException {
		if (isStoreNonUniquePerLocation() && stockRoomLocationID > -1) {
			createOrStoreStockQuantityNonUnique(
				srpg.getID(), 
				stockRoomLocationID, 
				qty,
				addToExistingQuantity);
		} else {
			// The reservation column is set from srpg's in-memory count plus qty, so srpg must be
			// current: with 8 loaded and qty -3 the column becomes 5 whatever the database held.
			pdStockReservationPerGrade.updateColumn(
							"STOCKRESERVATIONPERGRADE", 
							"QTYNONUNIQUE",
							srpg.getID(), 
							srpg.getQtyNonUnique() + qty);
		}

		Date currentDate = new Date(System.currentTimeMillis());
		
		boolean isRecordPassiveStock = AppServer.getBooleanSettingValue("RECORDPASSIVETRUCKSTOCK");
		long locationTypeID = pdStockRoomLocation.getLocationTypeFromStockRoomLocation(stockRoomLocationID);
		// Type 84 by default. With the passive truck setting on and a location of type 8, it is
		// 414 for positive and 444 for zero or negative qty.
		long transactionID = 84;
		if(isRecordPassiveStock && locationTypeID == 8) {
			if(qty > 0) {
				transactionID = 414;
			}
			else {
				transactionID = 444;
			}
		}
		
		StockTransaction st = null;

		// From and to location are the same, since a correction does not move stock.
		st = new StockTransaction(
			srpg.getID(),
			currentDate,
			reasonCode.getID(),
			transactionID,
			false,
			new Timestamp(System.currentTimeMillis()),
			stockRoomLocationID,
			stockRoomLocationID,
			qty);

		if (st != null) {
			pdStockTransaction.create(st);
			pdStockTransaction.updateStockTransaction(st.getID(), transactionID, srpg.getID());
		}

		if (qty > 0) {
			ReceiveInStockHistory receiveInStockHistory = new ReceiveInStockHistory(getSession()
					.getCurrentBusinessUnit(), srpg.getStockDefinitionPerItem().getStockRoom(),
					reasonCode, srpg.getStockDefinitionPerItem().getCustomer(), srpg
							.getStockDefinitionPerItem().getProduct(), srpg.getStockDefinitionPerItem()
							.getSizeDefinition(), srpg.getQualityGrade(), srpg
							.getStockDefinitionPerItem().isCustomerOwned(), 0,
					0,
					qty,
					0);
			receiveInStockHistory.setWorkstationCode(getSession().getWorkstationCode());
			pdReceiveInStockHistory.create(receiveInStockHistory);

			// FIFOValuation
			if (hasModuleFifoValuation() && !srpg.getStockDefinitionPerItem().isCustomerOwned()
					&& srpg.getQualityGrade().isNewGarment()
					&& srpg.getQualityGrade().getStockValuationMethod() == 1) {
				StockValueFifo svf = new StockValueFifo();
				svf.setStockReservationPerGrade(srpg);
				svf.setTransactionDate(new Date(System.currentTimeMillis()));
				svf.setTransactionType(1);
				svf.setOrigin(4);

				pdStockDefinitionPerItem.loadInfo(srpg.getStockDefinitionPerItem());
				pdSupplier.loadInfo(srpg.getStockDefinitionPerItem().getDefaultSupplier());
				svf.setPieceValue(convertToPlantCurrency(getPieceValue(srpg.getStockDefinitionPerItem()), srpg
						.getStockDefinitionPerItem().getDefaultSupplier().getCurrency()));
				svf.setQuantity(qty);
				svf.setQtyActualStock(qty);

				createOrStoreStockValueFifo(svf);
			}
		} else if (qty < 0) {
			// The out-of-stock history stores the positive amount: qty -4 is recorded as 4.
			OutOfStockHistory outOfStockHistory = new OutOfStockHistory(getSession()
					.getCurrentBusinessUnit(), srpg.getStockDefinitionPerItem().getStockRoom(),
					reasonCode, srpg.getStockDefinitionPerItem().getCustomer(), srpg
							.getStockDefinitionPerItem().getProduct(), srpg.getStockDefinitionPerItem()
							.getSizeDefinition(), srpg.getQualityGrade(), srpg
							.getStockDefinitionPerItem().isCustomerOwned(), -qty);
			pdOutOfStockHistory.create(outOfStockHistory);

			// FIFOValuation
			if (hasModuleFifoValuation() && !srpg.getStockDefinitionPerItem().isCustomerOwned()
					&& srpg.getQualityGrade().isNewGarment()
					&& srpg.getQualityGrade().getStockValuationMethod() == 1) {
				decreaseStockValueFifo(srpg, -qty, 4, null, null, null);
			}
		}
	}

	/**
	 * Asks the stock room data layer for available stock. loadAlsoGeneralQuantities is only
	 * written to the debug log and is not passed on.
	 */
	public long getAvailableStock(long customerID,
			boolean customerOwned,
			long productID,
			long sizeDefinitionID,
			int priority,
			boolean onlyNonUnique,
			boolean addModif,
			boolean loadAlsoGeneralQuantities,
			boolean isBillToCustomer,
			long prefferedStockroomID,
			int originWO,
			boolean woForWearers) throws ServerArchipelException {

		if (logger.isDebugEnabled())
			logger.debug("loadAlsoGeneralQuantities: " + loadAlsoGeneralQuantities);
		long qtyAvailable = pdStockRoom.getAvailableStock(customerID, customerOwned, productID,
				sizeDefinitionID, priority, onlyNonUnique, addModif, isBillToCustomer,
				prefferedStockroomID, originWO, woForWearers);
		return qtyAvailable;
	}

	/**
	 * Reverse of the related-to-owned move. It takes -1 off the owned side (looked up, not
	 * created) and adds +1 to the related side (created if needed), with transactions of type 84.
	 * Unlike the other direction, it does not call updateStockTransaction.
	 */
	public boolean moveUIFromCustomerOwnedStockToCustomerRelatedStock(UniqueItem uniqueItem, long customerID) throws ServerArchipelException {
		if (uniqueItem.getUniqueItemFixedInfo() == null
				|| uniqueItem.getUniqueItemFixedInfo().getID() != uniqueItem.getID()) {
			pdUniqueItem.loadInfo(uniqueItem);
			pdUniqueItem.loadAllModifications(uniqueItem.getID());
			uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
			pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());
		}
		if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() == null) {
			return false;
		}
		StockRoomLocation stockRoomLocation = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
		if (stockRoomLocation.getStockRoom() == null) {
			pdStockRoomLocation.loadInfo(stockRoomLocation);
		}
		long stockDefinitionPerItemID = createOrGetStockDefinitionPerItem(
				stockRoomLocation.getStockRoom().getID(),
				uniqueItem.getProduct().getID(),
				uniqueItem.getSizeDefinition().getID(),
				customerID,
				true,
				false);
		long stockReservationPerGradeID = createOrGetStockReservationPerGrade(
				stockDefinitionPerItemID,
				uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID(),
				false);
		long transactionTypeID = 84;
		createOrStoreStockTransaction(
				stockReservationPerGradeID,
				uniqueItem.getUniqueItemFixedInfo().getReasonCode().getID(),
				-1,
				true,
				transactionTypeID);
		createOrStoreStockQuantity(stockReservationPerGradeID, stockRoomLocation.getID(), -1,
				uniqueItem.isStockWithStandardSize());
		stockDefinitionPerItemID = createOrGetStockDefinitionPerItem(
				stockRoomLocation.getStockRoom().getID(),
				uniqueItem.getProduct().getID(),
				uniqueItem.getSizeDefinition().getID(),
				customerID,
				false,
				true);
		stockReservationPerGradeID = createOrGetStockReservationPerGrade(
				stockDefinitionPerItemID,
				uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID(),
				true);
		createOrStoreStockTransaction(
				stockReservationPerGradeID,
				uniqueItem.getUniqueItemFixedInfo().getReasonCode().getID(),
				1,
				true,
				transactionTypeID);
		createOrStoreStockQuantity(stockReservationPerGradeID, stockRoomLocation.getID(), 1,
				uniqueItem.isStockWithStandardSize());
		return true;
	}

	/**
	 * Finds a work order line matching all given field names and values; fieldNames and values
	 * must be the same length. Returns the loaded line, or null when none matches or the lookup
	 * fails.
	 */
	public WorkOrderLine retrieveWOL(String[] fieldNames,
									Object[] values) throws ServerArchipelException {
		long wolID = 0;
		WorkOrderLine wol = null;
		try {
			wolID = HelperService.getIDByCode(
					"WORKORDERLINE", 
					"WORKORDERLINE_ID", 
					fieldNames.length, 
					fieldNames, 
					values);
		} catch (Exception ex) {
			wolID = 0;
		}
		if (wolID > 0) {
			wol = new WorkOrderLine(wolID);
			pdWorkOrderLine.loadInfo(wol);
		}
		return wol;
	}

	/**
	 * Same correction as the overload above, dated by correctionDate for the transaction and
	 * history rows. It can also reset and recalculate the work order reservations on the
	 * reservation. The work orders are read before any change so the recalculation covers the
	 * orders that held reservations at that moment.
	 */
	public void correctStockReservation(StockReservationPerGrade srpg,
										int qty,
										ReasonCode reasonCode,
										long stockRoomLocationID,
										boolean addToExistingQuantity,
										long correctionDate)
			throws ServerArchipelException {
		ArrayList woList = pdWorkOrder.getWorkOrdersForSRG(srpg.getID());
		if (isStoreNonUniquePerLocation() && stockRoomLocationID > -1) {
			createOrStoreStockQuantityNonUnique(
					srpg.getID(), 
					stockRoomLocationID, 
					qty,
					addToExistingQuantity);
		} else {
			pdStockReservationPerGrade.updateColumn(
								"STOCKRESERVATIONPERGRADE", 
								"QTYNONUNIQUE",
								srpg.getID(), 
								srpg.getQtyNonUnique() + qty);
		}

		// Only the transaction date comes from the correction date; the transaction timestamp is
		// still the current time.
		Date currentDate = ABSUtil.fromLongToDate(correctionDate);
		
		boolean isRecordPassiveStock = AppServer.getBooleanSettingValue("RECORDPASSIVETRUCKSTOCK");
		long locationTypeID = pdStockRoomLocation.getLocationTypeFromStockRoomLocation(stockRoomLocationID);
		long transactionID = 84;
		if(isRecordPassiveStock && locationTypeID == 8) {
			if(qty > 0) {
				transactionID = 414;
			}
			else {
				transactionID = 444;
			}
		}

		StockTransaction st = null; 

		st = new StockTransaction(
				srpg.getID(), 
				currentDate, 
				reasonCode.getID(),
				transactionID, 
				false, 
				new Timestamp(System.currentTimeMillis()),
				stockRoomLocationID, 
				stockRoomLocationID, 
				qty);

		if (st != null) {
			pdStockTransaction.create(st);
			pdStockTransaction.updateStockTransaction(st.getID(), transactionID, srpg.getID());
		}

		// Recalculate the work order reservations after the correction
		try {
			int settingRECALCSTOCKRESERVAFTERRAG = 0;
			settingRECALCSTOCKRESERVAFTERRAG = AppServer.getIntSettingValue("RECALCSTOCKRESERVAFTERRAG");
			// Runs only when RECALCSTOCKRESERVAFTERRAG is 1 and the reservation has no picking
			// registered. The reserved count is cleared by subtracting the loaded value (7
			// reserved gives an update of -7), then the listed work orders are recalculated. Any
			// failure is only logged, so the correction stands.
			if (settingRECALCSTOCKRESERVAFTERRAG == 1 && !pdStockRoom.isStockRegisterPicking(srpg.getID())) {
				pdStockReservationPerGrade.updateQtyNONUniqueReserved(srpg.getID(), -srpg
						.getQtyNonUniqueReserved(), 0L);
				garmentService.recalculateReservations(null, woList, false, null);
			}
		} catch (Exception exc) {
			ExceptionHandlerServer.addToLog(ABSUtil.getPrintStackTrace(0, -1) + exc.getMessage());
		}

		if (qty > 0) {
			ReceiveInStockHistory receiveInStockHistory = new ReceiveInStockHistory(
					getSession().getCurrentBusinessUnit(),
					srpg.getStockDefinitionPerItem().getStockRoom(),
					reasonCode, 
					srpg.getStockDefinitionPerItem().getCustomer(), 
					srpg.getStockDefinitionPerItem().getProduct(),
					srpg.getStockDefinitionPerItem().getSizeDefinition(), 
					srpg.getQualityGrade(),
					srpg.getStockDefinitionPerItem().isCustomerOwned(), 
					0,
					0, 
					qty,
					0,
					correctionDate);
			receiveInStockHistory.setWorkstationCode(getSession().getWorkstationCode());
			pdReceiveInStockHistory.create(receiveInStockHistory);

			// FIFOValuation
			if (hasModuleFifoValuation() && !srpg.getStockDefinitionPerItem().isCustomerOwned()
					&& srpg.getQualityGrade().isNewGarment()
					&& srpg.getQualityGrade().getStockValuationMethod() == 1) {
				StockValueFifo svf = new StockValueFifo();
				svf.setStockReservationPerGrade(srpg);
				// The new FIFO layer is dated today, not with the correction date.
				svf.setTransactionDate(new Date(System.currentTimeMillis()));
				svf.setTransactionType(1);
				svf.setOrigin(4);
				pdStockDefinitionPerItem.loadInfo(srpg.getStockDefinitionPerItem());
				pdSupplier.loadInfo(srpg.getStockDefinitionPerItem().getDefaultSupplier());
				svf.setPieceValue(convertToPlantCurrency(getPieceValue(srpg.getStockDefinitionPerItem()), srpg
						.getStockDefinitionPerItem().getDefaultSupplier().getCurrency()));
				svf.setQuantity(qty);
				svf.setQtyActualStock(qty);
				createOrStoreStockValueFifo(svf);
			}
		} else if (qty < 0) {
			OutOfStockHistory outOfStockHistory = new OutOfStockHistory(getSession()
					.getCurrentBusinessUnit(), srpg.getStockDefinitionPerItem().getStockRoom(),
					reasonCode, srpg.getStockDefinitionPerItem().getCustomer(), srpg
							.getStockDefinitionPerItem().getProduct(), srpg.getStockDefinitionPerItem()
							.getSizeDefinition(), srpg.getQualityGrade(), srpg
							.getStockDefinitionPerItem().isCustomerOwned(), -qty, correctionDate);
			pdOutOfStockHistory.create(outOfStockHistory);

			// FIFOValuation 
			if (hasModuleFifoValuation() && !srpg.getStockDefinitionPerItem().isCustomerOwned()
					&& srpg.getQualityGrade().isNewGarment()
					&& srpg.getQualityGrade().getStockValuationMethod() == 1) {
				// A primitive long last argument binds to the overload that writes the correction
				// date on the decrease records.
				decreaseStockValueFifo(srpg, -qty, 4, null, null, correctionDate);
			}
		}
	}

	/**
	 * Confirms a picked quantity for one picking sequence. It updates the picked counts of the
	 * sequence, location, originating work order line and pick list line, then sets the pick list
	 * status. Unless the list ends in the cancelled status, it takes the picked quantity out of
	 * stock and records it. ServerArchipelException and SQLException are handled; other exceptions
	 * are not caught here.
	 */
	public void storePickedQuantityAndUpdateStock(long pickListID,
											long pickingSequenceID,
											long stockRoomLocationID,
											int qtyPicked,
											int pdaPickWithDifferences) throws ServerArchipelException {
		Date currentDate = new Date(new java.sql.Timestamp(System.currentTimeMillis()).getTime());
		long picklistLineOriginID = -1;
		long picklistLocationID = -1;
		long picklistLineID = -1;
		long stockReservationPerGradeID = -1;
		int stockType = 1;
		try {
		   boolean hasModuleHTSSTOCKTRANSACTIONS = false;
			try {
				hasModuleHTSSTOCKTRANSACTIONS = AppServer.getInstance().hasModule(
						"HTSSTOCKTRANSACTIONS");
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}

			// Picks are recorded as transaction type 410; the reason code comes from the
			// REASONCODEFORPICKING setting, and null is used when it cannot be read.
			long transactionTypeIDRegisterPickingFromStock = 410;
			String reasonCode = null;
			try {
				reasonCode = AppServer.getStringSettingValue("REASONCODEFORPICKING");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(
						ex,
						"Error getting system setting REASONCODEFORPICKING");
				reasonCode = null;
			}

			// With no details for this list and sequence, nothing is updated.
			PickList pl = pdPickList.getPickListDetailsForUpdateStock(pickListID, pickingSequenceID);
			if (pl == null) {
				return;
			}
			picklistLineID = pl.getPickListLineID();
			picklistLocationID = pl.getPickListLocationID();
			picklistLineOriginID = pl.getPickListLineOriginID();
			stockType = pl.getStockType();
			stockReservationPerGradeID = pl.getStockReservationPerGradeID();

			pdPickList.updatePickedQuantity(qtyPicked, pickingSequenceID);
			pdPickList.updatePickedQuantityForLocation(qtyPicked, picklistLocationID);
			pdPickList.updatePickedQuantityForWorkOrderLine(qtyPicked, picklistLineOriginID);
			PickListLine pickListLine = new PickListLine(picklistLineID);
			pdPickListLine.loadInfo(pickListLine);
			pickListLine.setQtyPicked(pickListLine.getQtyPicked() + qtyPicked);
			PickListPickingSequence plps = new PickListPickingSequence(pickingSequenceID);
			pdPickListPickingSequence.loadInfo(plps);
			// The line is marked as picked with differences only when the device sends 1 and the
			// sequence's loaded picked quantity is still below its quantity to pick.
			if (plps != null && pdaPickWithDifferences == 1 && plps.getQtyPicked() < plps.getQtyToPick()) {
				pickListLine.setPickWithDiff(true);
			}

			// The line counts as fully confirmed once none of its picking sequences is
			// unconfirmed.
			if (!pdPickListPickingSequence.existLinesNotConfirmedForPickLine(picklistLineID)) {
				pickListLine.setConfirmedCompletely(true);
			}
			pdPickListLine.store(pickListLine);

			pdPickList.loadInfo(pl);
			// A result of 0 from the check is read as the whole list being confirmed.
			boolean pickListIsConfirmed = pdPickList.isPickListCompletelyConfirmed(pickListID) == 0;
			long statusIDPickListCancelled = AppServer.getInstance().getStatusID(
					"PL",
					"40",
					getSession().getLocale());

			// While unconfirmed, the list gets PL status 20. Once confirmed, it gets status 40 if
			// every line was counted with zero picked, otherwise 30, plus the picking user and
			// completion date.
			if (!pickListIsConfirmed) {
				long statusIDPickListInProgress = AppServer.getInstance().getStatusID(
						"PL",
						"20",
						getSession().getLocale());
				pl.setStatus(new Status(statusIDPickListInProgress));
				pdPickList.store(pl);
			} else {
				if (pdPickListLine.areAllLinesCountedWithPickedZeroQty(pickListID)) {
					pl.setStatus(new Status(statusIDPickListCancelled));
				} else {
					long statusIDPickListConfirmed = AppServer.getInstance().getStatusID(
							"PL",
							"30",
							getSession().getLocale());
					pl.setStatus(new Status(statusIDPickListConfirmed));
				}
				pl.setPickUser(getSession().getSysUserProfile());
				pl.setCompletionDate(currentDate);
				pdPickList.store(pl);
			}

			// A list in status 40 leaves stock untouched.
			if (pl.getStatus().getID() != statusIDPickListCancelled) {
				pdStockQuantity.reduceItemsOnStockInLocation(stockType, qtyPicked, stockReservationPerGradeID);
				pdStockReservationPerGrade.reduceGlobalReservation(
						stockType,
						qtyPicked,
						stockReservationPerGradeID);

				long reasonCodeID = -1;
				try {
					// A failing reason code lookup is handled and leaves -1 as the reason code.
					reasonCodeID = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID",
							reasonCode);
				} catch (Exception ex) {
					ExceptionHandlerServer.handle(ex);
				}

				// The transaction stores -qtyPicked, counts as unique when stock type is not 1,
				// and carries document type 4 with the pick list number. The prefix is "C" only
				// with the HTSSTOCKTRANSACTIONS module.
				long stockTransactionID = createOrStoreStockTransaction(
						stockReservationPerGradeID,
						reasonCodeID,
						-qtyPicked,
						stockType != 1,
						transactionTypeIDRegisterPickingFromStock,
						false,
						currentDate,
						new Timestamp(System.currentTimeMillis()),
						stockRoomLocationID,
						-1,
						4,
						pl.getPicklistNumber(),
						hasModuleHTSSTOCKTRANSACTIONS ? "C" : null,
						0,
						0,
						-1,
						-1,
						"");
				pdStockTransaction.updateStockTransaction(
						stockTransactionID,
						transactionTypeIDRegisterPickingFromStock,
						stockReservationPerGradeID,
						pl.getPicklistNumber(),
						4);

				// Links the pick list line to the transaction with the same negative quantity.
				PickListStockTransaction pickListStockTransaction = new PickListStockTransaction();
				pickListStockTransaction.setPickListLine(pickListLine);
				pickListStockTransaction.setStockTransaction(new StockTransaction(stockTransactionID));
				pickListStockTransaction.setQuantity(-qtyPicked);
				pdPickListStockTransaction.create(pickListStockTransaction);
			}

		} catch (ServerArchipelException | SQLException e) {
			ExceptionHandlerServer.handle(e);
		}

	}

	/**
	 * Asked on every call; nothing is cached, so a module change shows right away.
	 */
	public boolean hasModuleFifoValuation() throws ServerArchipelException {
		return AppServer.getInstance().hasModule("FIFOVALUATION");
	}
	
	/**
	 * Same as getStockRoomHighestPriority for a given business unit instead of the session's.
	 */
	public StockRoom getStockRoomHighestPriorityForBU(long buID) throws ServerArchipelException {
		ArrayList allSRServicingBU = pdStockRoomServicingBU.loadAll(buID, true);
		if (allSRServicingBU != null && allSRServicingBU.size() > 0) {
			return ((StockRoomServicingBU) allSRServicingBU.get(0));
		}
		return null;
	}
	
	/**
	 * Checked without a plant code, unlike the plant-level check in addWorkOrderLine.
	 */
	public boolean hasModuleAdvancedPurchasing() throws ServerArchipelException {
		return AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
	}
	
	/**
	 * Inserts a work order line and reserves stock for it and its emblems. Under plant-level
	 * ADVANCEDPURCHASING with deliver-from 1, it also hands the line to back-order processing.
	 * Returns the new line ID.
	 */
	public long addWorkOrderLine(PersistentObject obj) throws ServerArchipelException {
		WorkOrderLine wol = (WorkOrderLine) obj;
		wol.setID(pdWorkOrderLine.create(wol));
		ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
		
		reserve.initialize(getSession().getCurrentBusinessUnit().getPlant());
		reserve.makeWorkOrderLineReservation(wol, wol.getWorkOrder());

		// make reservations for WorkOrderLineEmblem
		try {
			// Emblem reservation failures are only logged; the line and its own reservation stay.
			@SuppressWarnings("unchecked")
			ArrayList<WorkOrderLineEmblem> workOrderLineEmblems = (ArrayList<WorkOrderLineEmblem>) pdWorkOrderLineEmblem.loadAll(wol.getID());
			Iterator<WorkOrderLineEmblem> iterator = workOrderLineEmblems.iterator();
			while (iterator.hasNext()) {
				WorkOrderLineEmblem workOrderLineEmblem = iterator.next();
				reserve.makeWorkOrderLineEmblemReservation(workOrderLineEmblem);
			}
		} catch (Exception exception) {
			ExceptionHandlerServer.addToLogOnly("An exception has occurred: " + exception.getMessage());
		}
		
		if (AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING")
				&& wol.getWorkOrder().getDeliverFrom() == 1) {
				// The business unit comes from the work order when it has one, otherwise from the
				// session.
				long buID = -1;
				if (wol.getWorkOrder() != null && wol.getWorkOrder().getBusinessUnit() != null) {
					buID = wol.getWorkOrder().getBusinessUnit().getID();
				} else {
					buID = getSession().getCurrentBusinessUnit().getID();
				}
				boolean useStockRoomPriority = AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "USESTOCKROOMPRIORITY");
				// Origins 8 and 9 always ignore the USESTOCKROOMPRIORITY setting.
				if (wol.getWorkOrder().getOrigin() == 8 || wol.getWorkOrder().getOrigin() == 9) {
					useStockRoomPriority = false;
				}
				ArrayList<StockRoom> stockrooms = reserve.getStockroomsForReservations(wol.getWorkOrder(), wol);
				StockRoom purchaseStockroom = reserve.getPurchaseStockroomForReservation(stockrooms, false, wol.getWorkOrder().getProcessingStockRoom() != null ? wol.getWorkOrder().getProcessingStockRoom().getID() : -1,  useStockRoomPriority, buID);
				
				StockReservationPerGrade srg = reserve.getSRGForReservation(purchaseStockroom.getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID(), false, -1, wol.getRequestedGrade().getID());
				
				BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
				// The back-order quantity is ordered minus cancelled: 10 ordered with 2 cancelled
				// sends 8.
				backOrderProcessing.processBackOrderWOL(wol.isCodeUniquely(), wol.getID(),
						srg, wol.getQuantityOrdered() - wol.getQuantityCancelled(),
						wol.getRequestedGrade());
		}
		
		return wol.getID();
	}
	
	/**
	 * Deletes a work order line. The reserved quantity (ordered minus cancelled) is first released
	 * through ReserveProductSizeGradeOnStock, but only for deliver-from 2, a product with passive
	 * stock recording and a work order status code other than "05". The release runs before
	 * removal because it works from the line ID.
	 */
	public void deleteWorkOrderLine(long id) throws ServerArchipelException {
		WorkOrderLine wol = new WorkOrderLine(id);
		pdWorkOrderLine.load(wol);
		WorkOrder wo = new WorkOrder(wol.getWorkOrder().getID());
		pdWorkOrder.loadInfo(wo);
		pdStatus.loadInfo(wo.getStatus());
		if (wo.getDeliverFrom() == 2 && wol.getProduct().isRecordPassiveStock()
				&& !wo.getStatus().getCode().equals("05")) {
			ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
			reserve.initialize(getSession().getCurrentBusinessUnit().getPlant());
			reserve.decreaseQuantityReserved(id, wol.getQuantityOrdered() - wol.getQuantityCancelled());
		}
		
		pdWorkOrderLine.remove(id);
	}
	
	/**
	 * Builds a comma-separated list of supplying stock room IDs, one per internal supplier in the
	 * reservation's supply chain, in the order returned. Suppliers mapped to stock rooms 12 and 15
	 * give "12,15". Returns "" when there are none.
	 */
	public String getInternalSupplyChainStockroomsAsString(StockReservationPerGrade srg) throws ServerArchipelException {
		BackOrderProcessing backorderProcessing = Main.getBean(BackOrderProcessing.class);
		StringBuilder stockroomIDsBuilder = null;
		String stockroomIDs = "";
		long supplyingStockroomID = -1;
		ArrayList<Long> internalSuppliersIDs = backorderProcessing.getInternalSupplyChainStockrooms(srg);
		if (internalSuppliersIDs != null && !internalSuppliersIDs.isEmpty()) {
			stockroomIDsBuilder = new StringBuilder();
			for (Long internalSupplierID : internalSuppliersIDs) {
				supplyingStockroomID = pdSupplier.getSupplyingStockroomForSupplier(internalSupplierID);
				stockroomIDsBuilder.append(supplyingStockroomID + ",");
			}
			if (stockroomIDsBuilder.length() > 0) {
				stockroomIDsBuilder.deleteCharAt(stockroomIDsBuilder.length() - 1);
				stockroomIDs = stockroomIDsBuilder.toString();
			}
		}
		return stockroomIDs;
	}
	
	/**
	 * Chooses the supplier for an item's fixed info under ADVANCEDPURCHASING. The supply-chain
	 * rule of the matching stock definition comes first, then the stock room's rule. From the
	 * rule, a positive preferred external supplier wins over the internal one. Returns the loaded
	 * supplier, or null when no rule or preferred supplier is found.
	 */
	public Supplier getUniqueItemFixedInfoSupplierForAdvancePurchasing(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID, QualityGrade qualityGrade) throws ServerArchipelException {
		BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
		DTOSupplyChainRules supplyChainRule = null;
		Supplier supplier = null;
				
		StockDefinitionPerItem sdi = (StockDefinitionPerItem) pdStockDefinitionPerItem
				.getStockDefinitionPerItem(stockRoomID, productID, sizeID, customerOwned, customerID);
		if (sdi != null) {
			supplyChainRule = backOrderProcessing.getSupplyChainRuleForSDI(qualityGrade, sdi);
		}
		if (supplyChainRule == null) {
			StockRoom stockroom = new StockRoom(stockRoomID);
			stockroom.setSupplyChainPerGradeCategory(pdStockRoom .getSupplyChainPerGradeCategory(stockRoomID));
			supplyChainRule = backOrderProcessing.getSupplyChainRuleForStockroom(qualityGrade, stockroom);
		}		
		
		if (supplyChainRule != null) {
			if (supplyChainRule.getPreferredExternalSupplierID() > 0) {
				supplier = new Supplier(supplyChainRule.getPreferredExternalSupplierID());
			} else if (supplyChainRule.getPreferredInternalSupplierID() > 0) {
				supplier = new Supplier(supplyChainRule.getPreferredInternalSupplierID());
			}
		}
		
		if (supplier != null) {
			pdSupplier.loadInfo(supplier);
		}

		return supplier;
	}
	
	/**
	 * Takes the rule of the business unit's highest-priority stock room, using a blank grade
	 * marked as a new garment. The same external-before-internal preference applies, and the
	 * result is null when nothing is found.
	 */
	public Supplier getProductDefaultSupplierForAdvancePurchasing(long businessUnitID) throws ServerArchipelException {
		BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
		Supplier supplier = null;
		
		StockRoom stockroom = pdStockRoom.getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
		stockroom.setSupplyChainPerGradeCategory(pdStockRoom
				.getSupplyChainPerGradeCategory(stockroom.getID()));
		
		QualityGrade qualityGrade = new QualityGrade();
		qualityGrade.setNewGarment(true);
		
		DTOSupplyChainRules supplyChainRule = backOrderProcessing.getSupplyChainRuleForStockroom(qualityGrade, stockroom);
		if (supplyChainRule != null) {
			if (supplyChainRule.getPreferredExternalSupplierID() > 0) {
				supplier = new Supplier(supplyChainRule.getPreferredExternalSupplierID());
			} else if (supplyChainRule.getPreferredInternalSupplierID() > 0) {
				supplier = new Supplier(supplyChainRule.getPreferredInternalSupplierID());
			}
		}
		
		if (supplier != null) {
			pdSupplier.loadInfo(supplier);
		}

		return supplier;
	}
	
	/**
	 * Finds a purchase price from the first supplier available, in this order: the stock room's
	 * default supplier for the product (general, non-owned stock, only for a positive stock room
	 * ID), then the customer's product list default supplier for today, then the product's
	 * supplier. With none, number2 of the result is -1.
	 */
	public DTOCodeDouble getPurchasePrice(long productID, long sizeDefinitionID, long finishingMethodID, long stockRoomID, long customerID, long currencyID) throws ServerArchipelException {
		Supplier supplier = null;
		// default supplier of the stock room
		if (stockRoomID > 0) {
			supplier = pdStockDefinitionPerItem.getDefaultSupplier(stockRoomID, productID, false, -1);
			if (supplier != null) {
				return computeSupplierPrice(productID, sizeDefinitionID, currencyID, supplier);
			}
		}
		
		ProductListPerCustomer plpc = pdProductListPerCustomer
				.getProductListPerCustomer(
						new Date(System.currentTimeMillis()), customerID,
						productID, sizeDefinitionID, finishingMethodID);
		if (plpc != null && plpc.getDefaultSupplier() != null) {
			return computeSupplierPrice(productID, sizeDefinitionID, currencyID, plpc.getDefaultSupplier());
		}
		
		supplier = pdProduct.getSupplierInfo(productID);
		if (supplier != null) {
			return computeSupplierPrice(productID, sizeDefinitionID, currencyID, supplier);
		}
		
		DTOCodeDouble dto = new DTOCodeDouble();
		dto.setNumber2(-1);
		return dto;
	}
	
	/**
	 * Converts the supplier's actual price into the requested currency. Rate 1 is used for the
	 * same currency; EXCHANGERATEDETERMINATION 0 uses the supplier currency's rate, any other
	 * value the first dated rate for today. Price 20 at rate 0.9 gives 18. A zero price stays 0
	 * without a rate lookup, and a missing rate gives -2.
	 */
	private DTOCodeDouble computeSupplierPrice(long productID, long sizeDefinitionID, long currencyID, Supplier supplier) throws ServerArchipelException {
		int exchangeRateDetermination = AppServer.getIntSettingValue("EXCHANGERATEDETERMINATION");
		double price = 0;
		double exchangeRate = 0;
		Currency supplierCurrency = null;
		supplier = pdSupplier.getSupplierMinimalInfo(supplier.getID());
		supplierCurrency = pdCurrency.getCurrencyMinimalInfo(supplier.getCurrency().getID());
		SupplierProduct supplierProduct = pdSupplierProduct.getSupplierProductForPurchasing(supplier.getID(), productID, sizeDefinitionID);
		if (supplierProduct != null && supplierProduct.getActualPrice() != null) {
			price = supplierProduct.getActualPrice().getPrice();
		}
		if (price > 0) {
			if (supplierCurrency.getID() == currencyID) {
				exchangeRate = 1;
			} else if (exchangeRateDetermination == 0) {
				exchangeRate = supplierCurrency.getExchangeRate();
			} else {
				ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(currencyID, supplierCurrency.getID(), Date.valueOf(LocalDate.now()));
				if (!exchangeRateValues.isEmpty()) {
						exchangeRate = (double) exchangeRateValues.get(0);
				}
			}
			if (exchangeRate != 0) {
				price = price * exchangeRate;
			} else {
				price = -2;
			}
		}
		DTOCodeDouble dto = new DTOCodeDouble(-1, supplier.getName(), supplierCurrency.getCode(), price);
		return dto;
	}
	
	// 10 for new garments, 401 for used, 402 for defect items, 412 when a pick is undone
	public long findTransactionType(boolean undoPickAndReturnToStock, QualityGrade quality) { 
		// A grade marked both new and defect gives 402, because the defect check runs whenever the
		// first test fails. Undoing a pick overrides whatever the grade chose.
		long transType = 10;
		if (!quality.isNewGarment() && !quality.isDefectItem()) {
			transType = 401;
		} else if (quality.isDefectItem()) {
			transType = 402;
		}
		
		if (undoPickAndReturnToStock) {
			transType = 412;
		}
		return transType;
	}
	
	/**
	 * Pickable quantity for a work order line. It adds available stock of the customer and, when
	 * different, of the debtor or master account, then subtracts back-order allocations under
	 * plant-level ADVANCEDPURCHASING. Example: 10 plus 4 available, minus allocations of 3 and 1,
	 * gives 10.
	 */
	public long getQuantityPickableForWOL(long wolID, long customerID,
			boolean customerOwned, long productID, long sizeDefinitionID,
			int priority, boolean onlyNonUnique, boolean addModif, long debtorOrMasterAccountID,
			boolean isBillToCustomer, long prefferedStockroomID, int originWO, boolean woForWearers)
				throws ServerArchipelException {
		long availableStock = 0;
		availableStock = stockRoomService.getAvailableStock(customerID, customerOwned, productID,
				sizeDefinitionID, priority, onlyNonUnique, addModif, true,
				 isBillToCustomer, prefferedStockroomID, originWO, woForWearers);
		
		if (customerID > 0 && debtorOrMasterAccountID > 0
				&& customerID != debtorOrMasterAccountID) {
			// The second call passes loadAlsoGeneralQuantities false; getAvailableStock only logs
			// that flag.
			availableStock += stockRoomService.getAvailableStock(debtorOrMasterAccountID,
					customerOwned, productID, sizeDefinitionID, priority, onlyNonUnique, addModif, false,
					 isBillToCustomer, prefferedStockroomID, originWO, woForWearers);
		}
		
		boolean hasADVANCEDPURCHASING = false;
		try {
			hasADVANCEDPURCHASING = AppServer.getInstance().hasModule(
					getSession().getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		} catch (Exception ex) {
			hasADVANCEDPURCHASING = false;
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		
		// subtract quantity allocated to backorders if booked module ADVANCEDPURCHASING
		if (hasADVANCEDPURCHASING) {
			// The first two returned values are subtracted together; a shorter non-empty list
			// would fail on the second get.
			ArrayList<Long> allocatedQuantities = (ArrayList< Long>) pdBackOrderAllocationWOL.getAllocatedQuantityForWOL(wolID, onlyNonUnique);
			if (allocatedQuantities != null && allocatedQuantities.size() > 0) {
				availableStock -=  allocatedQuantities.get(0) + allocatedQuantities.get(1);
			}
		}

		return availableStock;
	}
	
	/**
	 * The first standard-location-per-product row of the location decides the stock type; without
	 * one, the stock room's own stock type for that location is used.
	 */
	public String getStockType(long stockRoomLocationID) throws ServerArchipelException {
		List<StandardLocationPerProduct> standardLocPerProduct = pdStandardLocationPerProduct.loadAll(stockRoomLocationID);
		if (standardLocPerProduct != null && standardLocPerProduct.size() > 0) {
			return getStandardLocationPerProductStockType(standardLocPerProduct.get(0));
		} else {
			return pdStockRoom.getStockType(stockRoomLocationID);
		} 
	} 
	
	/**
	 * Builds the ownership flag followed by the customer ID: owned customer 42 gives "Y42",
	 * related gives "N42". Returns "" without a customer.
	 */
	public String getStandardLocationPerProductStockType(StandardLocationPerProduct stdLocPerProd) {
		if (stdLocPerProd.getCustomer() != null) {
			return (stdLocPerProd.isCustomerOwned() ? "Y" : "N" ) + String.valueOf(stdLocPerProd.getCustomer().getID());
		} else {
			return "";
		}
	}
}
