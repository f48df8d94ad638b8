package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.ReceiveItemsInStockProcessing;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FabricCharge;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.DTONumber2;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * The scan procedures that the scan screens, interfaces and delivery processing run for one
 * scan session: the scans themselves come from ScanProcesses, the shared state, flags and helpers
 * from ScanProceduresHelper and GenericScanProcedures. Prototype scope gives each lookup its own
 * instance.
 */
@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses {

	/** The transaction type of the scan that puts an assigned item in circulation. */
	private static final long TRANSACTIONTYPE_PUT_IN_CIRCULATION = 26L;

	/** The status code of a ragged item. */
	private static final String STATUS_RAGGED = "40";

	/** The transaction type of a return to stock (scan and stock transaction). */
	private static final long TRANSACTIONTYPE_RETURN_TO_STOCK = 18L;

	/** The stock transaction type of a stock correction. */
	private static final long TRANSACTIONTYPE_STOCK_CORRECTION = 84L;

	/**
	 * Puts an item assigned to a wearer (status 30) in circulation when the delivery note that
	 * delivers it is processed: it gets status 20 and rent from its issue (unless circulation is
	 * delayed, then it stays assigned), and the scan and fixed info of the putting in circulation
	 * are written with the delivery date. With decrementScanTimestamp the scan is dated a second
	 * before now, so that it comes before the delivery's own scans. Items not assigned are left
	 * as they are.
	 */
	public void putAssignedInCirculationOnDeliveryNote(long uniqueItemID, Date deliveryDate, boolean decrementScanTimestamp,
			boolean bDelayInCirc) throws ServerArchipelException {
		UniqueItem uniqueItem = loadUniqueItem(uniqueItemID);
		if (uniqueItem.getStatus() == null || !uniqueItem.getStatus().equals(getStatus("30"))) {
			return;
		}
		Timestamp timestamp = new Timestamp(System.currentTimeMillis() - (decrementScanTimestamp ? 1000L : 0L));
		if (!bDelayInCirc) {
			uniqueItem.setPrevStatus(uniqueItem.getStatus());
			uniqueItem.setStatus(getStatus("20"));
			uniqueItem.setStatusChangeDate(timestamp);
			uniqueItem.setStartRentFrom(1);
			pdUniqueItem.storeInfo(uniqueItem);
		}
		putAssignedInCirculation(uniqueItem, deliveryDate, timestamp, TRANSACTIONTYPE_PUT_IN_CIRCULATION,
				decrementScanTimestamp, deliveryDate, bDelayInCirc);
	}

	/**
	 * Rags the items of the wearer inventory lines whose loss was charged before the loss grace
	 * period (setting WEEKSLOSSGRACEPERIOD) and that have not come back since: the unique and the
	 * non-unique items of each line go out of circulation with the reason code and the rag reason
	 * that are marked for processing lost items, without residual value. Runs as a plant process;
	 * nothing is done without a grace period or without those reasons.
	 */
	public void ragAfterGracePeriod() throws ServerArchipelException {
		int weeksLossGracePeriod = getWeeksLossGracePeriod();
		if (weeksLossGracePeriod <= 0) {
			return;
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("processlostitems", 1, "Y", 9);
		ArrayList list = pdReasonCode.getCollection(sc);
		ReasonCode reasonCode = (list != null && list.size() > 0) ? (ReasonCode) list.get(0) : null;
		sc.resetConditions();
		sc.addCondition("PROCESSLOSTITEMS", 1, "Y", 9);
		list = pdRagReason.getCollection(sc);
		RagReason ragReason = (list != null && list.size() > 0) ? (RagReason) list.get(0) : null;
		if (reasonCode == null || ragReason == null) {
			ExceptionHandlerServer.addToLogOnly("Rag after grace period: no reason code or rag reason for processing lost items");
			return;
		}
		reasonCode.setChargeResidualValue(false);
		ragReason.setChargeResidualValue(false);

		Date intermStartDate = ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), -7 * weeksLossGracePeriod);
		ArrayList wearerInventories = pdWearerInventory.getAllWInvForRagAfterGracePeriod(intermStartDate, -1);
		if (wearerInventories == null || wearerInventories.isEmpty()) {
			return;
		}
		ArrayList wearerInventoryIDs = new ArrayList();
		for (Iterator it = wearerInventories.iterator(); it.hasNext();) {
			WearerInventory wearerInventory = (WearerInventory) it.next();
			wearerInventoryIDs.add(Long.valueOf(wearerInventory.getID()));
			pdNonUniqueItem.ragInBatch(wearerInventory, reasonCode, ragReason, this);
		}
		pdUniqueItem.ragInBatch(wearerInventoryIDs, reasonCode, ragReason);
	}

	/**
	 * Rags a unique item that is in circulation: its out of circulation history is written (when
	 * asked) with the residual value to charge, the wearer's garment budget gets the item back
	 * (when asked), and the item moves to the ragged items with the rag reason.
	 *
	 * @param createHistory      write the out of circulation history of the item
	 * @param forRagBatch        the item is ragged in a rag batch: the theoretical percentage is charged
	 * @param packingNoteID      the packing note of the history; -1 keeps the one the history rules give
	 * @param action             the return action of the screen (ReturnToStockOrRagProcess), -1: none
	 */
	public void ragUniqueItem(boolean createHistory, boolean forRagBatch, UniqueItem uniqueitem, SizeDefinition prevSize,
			double enteredPercentage, double calculatedPercentage, int normLifeTime, RagReason ragReason,
			QualityGrade prevQuality, ArrayList scanFlags, ReasonCode reasonCode, int packingNoteID,
			boolean createWearerGarmBudgetTrans, ProductListPerCustomer plpc, int action, long workOrderReplacementID,
			int residualValueHistoryTransactionType) throws ServerArchipelException {
		boolean pool = uniqueitem instanceof UniqueItemPool;
		if (createHistory) {
			GenericPrice price = findReplacementPrice(uniqueitem, new Date(System.currentTimeMillis()));
			OutOfCirculationHistory history = makeOutOfCirculationHistory(getSession(), uniqueitem, ragReason,
					enteredPercentage, calculatedPercentage, normLifeTime, price, prevSize == null ? uniqueitem.getSizeDefinition() : prevSize,
					forRagBatch, pool, 0, plpc, prevQuality);
			if (history != null) {
				if (reasonCode != null) {
					history.setReasonCode(reasonCode);
				}
				if (packingNoteID != -1) {
					history.setPackingNoteID(packingNoteID);
				}
				pdOutOfCirculationHistory.create(history);
			}
		}
		if (createWearerGarmBudgetTrans && !pool && uniqueitem.getCustomer() != null
				&& ((UniqueItemNonPool) uniqueitem).getWearerEmployment() != null) {
			createWearerBudgetTransaction(uniqueitem, -1, -1, -1, -1, -1, 1);
		}
		moveToRagged(uniqueitem, ragReason, reasonCode);
	}

	/**
	 * Rags a unique item in circulation with its out of circulation history, as the rag of the scan
	 * screens: the wearer's garment budget gets the item back unless it is customer owned.
	 */
	public void ragUniqueItem(boolean forRagBatch, UniqueItem uniqueitem, SizeDefinition prevSize, double enteredPercentage,
			double calculatedPercentage, int normLifeTime, RagReason ragReason, QualityGrade prevQuality, ArrayList scanFlags,
			ReasonCode reasonCode) throws ServerArchipelException {
		ragUniqueItem(true, forRagBatch, uniqueitem, prevSize, enteredPercentage, calculatedPercentage, normLifeTime, ragReason,
				prevQuality, scanFlags, reasonCode, -1, !uniqueitem.isCustomerOwned(), null, -1, -1, 3);
	}

	/** Rags a pool item from stock, not in a rag batch and without a stock correction. */
	public void ragUniqueItemFromStock(UniqueItemPool uniqueItem, RagReason ragReason, boolean modifiedStock)
			throws ServerArchipelException {
		ragUniqueItemFromStock(false, uniqueItem, ragReason, modifiedStock, false, null);
	}

	/**
	 * Rags a unique item that lies in stock: one piece leaves the stock of its location (stock
	 * transaction, out of stock history) with the reason (null: the item's own reason code), and
	 * the item moves to the ragged items. modifiedStock: the item is stocked with modifications, not
	 * as a standard size. correction: the rag is a stock correction.
	 */
	public void ragUniqueItemFromStock(boolean forRagBatch, UniqueItem uniqueitem, RagReason ragReason, boolean modifiedStock,
			boolean correction, ReasonCode reason) throws ServerArchipelException {
		ReasonCode reasonCode = reason != null ? reason : uniqueitem.getUniqueItemFixedInfo().getReasonCode();
		if (uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
			takeUniqueItemOutOfStock(uniqueitem, reasonCode, modifiedStock);
		}
		moveToRagged(uniqueitem, ragReason, reasonCode);
	}

	/** Rags a unique item from stock as a stock correction (missing or ragged at counting). */
	public void ragUniqueItemFromStockCorrection(UniqueItem uniqueitem, RagReason ragReason, boolean modifiedStock, ReasonCode reason)
			throws ServerArchipelException {
		ragUniqueItemFromStock(false, uniqueitem, ragReason, modifiedStock, true, reason);
	}

	/**
	 * Rags a quantity of non-unique items from stock: the non-unique quantity of the stock
	 * reservation per grade (per location when stored per location) goes down by the quantity, with
	 * a stock correction and the out of stock history.
	 */
	public void ragNonUniqueItemFromStock(long stockRoomID, boolean customerOwned, long customerID, long productID, long supplierID,
			long sizeID, long gradeID, long ragReasonID, int quantity, long reasonCodeID, boolean storeNonUniqueLoc, long locationID,
			long stockResGradeID) throws ServerArchipelException {
		long srpgID = stockResGradeID;
		if (srpgID <= 0) {
			long sdpiID = stockRoomService.createOrGetStockDefinitionPerItem(stockRoomID, productID, sizeID, customerID, customerOwned, false, supplierID);
			srpgID = sdpiID > 0 ? stockRoomService.createOrGetStockReservationPerGrade(sdpiID, gradeID, false) : -1;
		}
		if (srpgID <= 0) {
			return;
		}
		StockReservationPerGrade srpg = new StockReservationPerGrade(srpgID);
		pdStockReservationPerGrade.load(srpg);
		ReasonCode reasonCode = new ReasonCode(reasonCodeID);
		pdReasonCode.loadInfo(reasonCode);
		stockRoomService.correctStockReservation(srpg, -quantity, reasonCode, storeNonUniqueLoc ? locationID : -1, true);
	}

	/** Rags non-unique items outside a rag batch: see the full form. */
	public void ragNonUniqueItem(ArrayList nonUniqueItems, long productID, long sizeID, long customerID, long customerDefBUID,
			long wearerEmploymentID, long dpointID, double calculatedPercentage, double enteredPercentage, ReasonCode reasonCode,
			RagReason ragReason, boolean customerRelated, int normLifeTime, boolean forRagBatch) throws ServerArchipelException {
		ragNonUniqueItem(nonUniqueItems, productID, sizeID, customerID, customerDefBUID, wearerEmploymentID, dpointID,
				calculatedPercentage, enteredPercentage, reasonCode, ragReason, customerRelated, normLifeTime, forRagBatch, false, -1);
	}

	/**
	 * Rags non-unique items of a wearer: each gets an out of circulation history (one piece, the
	 * residual value percentage to charge, status 1 when the reasons charge no residual value) and
	 * is removed; the wearer's garment budget gets the items back when asked.
	 */
	public void ragNonUniqueItem(ArrayList nonUniqueItems, long productID, long sizeID, long customerID, long customerDefBUID,
			long wearerEmploymentID, long dpointID, double calculatedPercentage, double enteredPercentage, ReasonCode reasonCode,
			RagReason ragReason, boolean customerRelated, int normLifeTime, boolean forRagBatch, boolean createWearerGarmBudgetTrans,
			int action) throws ServerArchipelException {
		if (nonUniqueItems == null || nonUniqueItems.isEmpty()) {
			return;
		}
		long finishingMethodID = -1;
		for (Iterator it = nonUniqueItems.iterator(); it.hasNext();) {
			NonUniqueItem nonUniqueItem = (NonUniqueItem) it.next();
			if (nonUniqueItem.getWearerInventory() != null && nonUniqueItem.getWearerInventory().getFinishingMethod() != null) {
				finishingMethodID = nonUniqueItem.getWearerInventory().getFinishingMethod().getID();
			}
			OutOfCirculationHistory history = makeNonUniqueOutOfCirculationHistory(productID, sizeID, customerID, customerDefBUID,
					wearerEmploymentID, dpointID, calculatedPercentage, enteredPercentage, reasonCode, ragReason, customerRelated, normLifeTime,
					forRagBatch);
			pdOutOfCirculationHistory.create(history);
			pdNonUniqueItem.remove(nonUniqueItem.getID());
		}
		if (createWearerGarmBudgetTrans && wearerEmploymentID > 0) {
			createWearerBudgetTransaction(null, customerID, wearerEmploymentID, productID, sizeID, finishingMethodID, nonUniqueItems.size());
		}
	}

	/**
	 * Returns a unique item from circulation to stock: its out of circulation history is written
	 * (no rag reason, the stock room it goes to), the wearer's garment budget gets the item back
	 * when asked, the item gets status in stock (UI 10) at its stock room location with the quality
	 * grade and reason code that the screen set, a return to stock scan is written and the stock of
	 * the location goes up by one. The scan flags of the screen are put on the item.
	 */
	public void returnToStockUniqueItem(UniqueItem uniqueitem, SizeDefinition prevSize, double enteredPercentage,
			double calculatedPercentage, int normLifeTime, QualityGrade prevQuality, ArrayList scanFlags,
			boolean createWearerGarmBudgetTrans, ProductListPerCustomer plpc, int action, long replacementWorkOrderID,
			int residualValueHistoryTransactionType) throws ServerArchipelException {
		boolean pool = uniqueitem instanceof UniqueItemPool;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		GenericPrice price = findReplacementPrice(uniqueitem, new Date(now.getTime()));
		OutOfCirculationHistory history = makeOutOfCirculationHistory(getSession(), uniqueitem, null, enteredPercentage,
				calculatedPercentage, normLifeTime, price, prevSize == null ? uniqueitem.getSizeDefinition() : prevSize, false, pool, 0,
				plpc, prevQuality);
		if (history != null) {
			history.setReasonCode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());
			if (uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
				history.setStockRoom(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom());
			}
			pdOutOfCirculationHistory.create(history);
		}
		if (createWearerGarmBudgetTrans && !pool && uniqueitem.getCustomer() != null
				&& ((UniqueItemNonPool) uniqueitem).getWearerEmployment() != null) {
			createWearerBudgetTransaction(uniqueitem, -1, -1, -1, -1, -1, 1);
		}
		if (scanFlags != null) {
			getFlagsForMultipleDialogs();
			updateFlagsList(uniqueitem, scanFlags, flagOptionsPerDialog.get("ReturnToStock"));
		}
		uniqueitem.setPrevStatus(uniqueitem.getStatus());
		uniqueitem.setStatus(getStatus("10"));
		uniqueitem.setStatusChangeDate(now);
		uniqueitem.getUniqueItemFixedInfo().setLastOnStockDate(new Date(now.getTime()));
		pdUniqueItem.storeInfo(uniqueitem);
		pdUniqueItemFixedInfo.store(uniqueitem.getUniqueItemFixedInfo());
		Scan scan = uniqueitem.makeScan(getSession().toUserSession(), TRANSACTIONTYPE_RETURN_TO_STOCK);
		scan.setReasonCode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());
		scan.setQualityGrade(uniqueitem.getUniqueItemFixedInfo().getQualityGrade());
		pdScan.create(scan);
		StockRoomLocation location = uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation();
		if (location != null) {
			if (location.getStockRoom() == null) {
				pdStockRoomLocation.loadInfo(location);
			}
			updateStockQuantityForReturnToStock(uniqueitem, TRANSACTIONTYPE_RETURN_TO_STOCK, replacementWorkOrderID);
		}
	}

	/**
	 * Writes the delivery scan of a non-pool item before it is returned to stock, dated now, to the
	 * wearer employment that the item is delivered to (newWearerEmploymentID, -1: the item's own).
	 */
	public void createDeliveryScanBeforeReturnToStockUniqueItem(UniqueItemNonPool uniqueItem, long newWearerEmploymentID)
			throws ServerArchipelException {
		UniqueItemNonPool deliveredTo = uniqueItem;
		if (newWearerEmploymentID != -1) {
			deliveredTo = new UniqueItemNonPool(uniqueItem.getID());
			deliveredTo.setWearerEmployment(new WearerEmployment(newWearerEmploymentID));
			pdWearerEmployment.loadInfo(deliveredTo.getWearerEmployment());
			pdDistributionPoint.loadInfo(deliveredTo.getWearerEmployment().getDistributionPoint());
		}
		createDeliveryScanAtInscan(uniqueItem, false, false, new Timestamp(System.currentTimeMillis()), null, deliveredTo);
	}

	/**
	 * Returns non-unique items of a wearer to stock: each gets an out of circulation history (no
	 * rag reason) and is removed, the non-unique stock of the stock room (per location when stored
	 * per location) goes up by their number in the quality grade, and the wearer's garment budget
	 * gets them back when asked.
	 */
	public void returnToStockNonUniqueItem(ArrayList nonUniqueItems, long productID, long sizeID, long customerID,
			long customerDefBUID, long wearerEmploymentID, long dpointID, double calculatedPercentage, double enteredPercentage,
			ReasonCode reasonCode, long qualityID, boolean customerRelated, int normLifeTime, long stockRoomID, ArrayList locations,
			boolean createWearerGarmBudgetTrans, int action) throws ServerArchipelException {
		if (nonUniqueItems == null || nonUniqueItems.isEmpty()) {
			return;
		}
		long finishingMethodID = -1;
		for (Iterator it = nonUniqueItems.iterator(); it.hasNext();) {
			NonUniqueItem nonUniqueItem = (NonUniqueItem) it.next();
			if (nonUniqueItem.getWearerInventory() != null && nonUniqueItem.getWearerInventory().getFinishingMethod() != null) {
				finishingMethodID = nonUniqueItem.getWearerInventory().getFinishingMethod().getID();
			}
			OutOfCirculationHistory history = makeNonUniqueOutOfCirculationHistory(productID, sizeID, customerID, customerDefBUID,
					wearerEmploymentID, dpointID, calculatedPercentage, enteredPercentage, reasonCode, null, customerRelated, normLifeTime, false);
			history.setStockRoom(new StockRoom(stockRoomID));
			history.setQualityGrade(new QualityGrade(qualityID));
			pdOutOfCirculationHistory.create(history);
			pdNonUniqueItem.remove(nonUniqueItem.getID());
		}
		updateStockQuantityForReturnToStockNonUnique(customerRelated, customerID, stockRoomID, productID, sizeID, qualityID,
				TRANSACTIONTYPE_RETURN_TO_STOCK, nonUniqueItems.size(), reasonCode, locations, customerID, null);
		if (createWearerGarmBudgetTrans && wearerEmploymentID > 0) {
			createWearerBudgetTransaction(null, customerID, wearerEmploymentID, productID, sizeID, finishingMethodID, nonUniqueItems.size());
		}
	}

	/**
	 * The out of circulation history of one non-unique item of a wearer, for the customer's default
	 * business unit: the residual value percentage to charge (the theoretical one in a rag batch),
	 * status 1 when the reasons charge no residual value, else 0.
	 */
	private OutOfCirculationHistory makeNonUniqueOutOfCirculationHistory(long productID, long sizeID, long customerID, long customerDefBUID,
			long wearerEmploymentID, long dpointID, double calculatedPercentage, double enteredPercentage, ReasonCode reasonCode,
			RagReason ragReason, boolean customerRelated, int normLifeTime, boolean forRagBatch) throws ServerArchipelException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(now);
		OutOfCirculationHistory history = new OutOfCirculationHistory();
		history.setProduct(new Product(productID));
		history.setSizeDefinition(new SizeDefinition(sizeID));
		history.setCustomer(new Customer(customerID));
		history.setForBusinessUnit(customerDefBUID > 0 ? new BusinessUnit(customerDefBUID) : null);
		history.setWearerEmployment(wearerEmploymentID > 0 ? new WearerEmployment(wearerEmploymentID) : null);
		history.setDistributionPoint(dpointID > 0 ? new DistributionPoint(dpointID) : null);
		history.setCustomerRelated(customerRelated);
		history.setRagReason(ragReason);
		history.setReasonCode(reasonCode);
		history.setQuantity(1);
		history.setOutOfCircDate(now);
		history.setOutOfCircYear(cal.get(java.util.Calendar.YEAR));
		history.setOutOfCircWeek(cal.get(java.util.Calendar.WEEK_OF_YEAR));
		history.setOutOfCircDay(cal.get(java.util.Calendar.DAY_OF_WEEK));
		history.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
		history.setNormLifeTime(normLifeTime);
		history.setChargeType(1);
		history.setTheoreticalPercentage(calculatedPercentage);
		history.setEnteredPercentage(forRagBatch ? 0.0 : enteredPercentage);
		history.setToBeChargePercentage(forRagBatch ? calculatedPercentage : enteredPercentage);
		history.setCurrency(pdCustomer.getCustomerCurrency(customerID));
		history.setPackingNoteID(-1);
		boolean chargeResidualValue = (reasonCode == null || reasonCode.isChargeResidualValue())
				&& (ragReason == null || ragReason.isChargeResidualValue());
		history.setStatus(chargeResidualValue ? 0 : 1);
		return history;
	}

	/**
	 * Puts the automatic flag of items that reached their maximum number of washes (automatic flag
	 * 6) on the item when its washes total reached the maximum of its product list line or product
	 * (0: no maximum). True when the flag was put on now, false when it is not due or was there
	 * already.
	 */
	public boolean attachMaxXXWashesFlag(long uiID, int scanType) throws ServerArchipelException, ScanException {
		Flag flagMaxXXWashes = getAutomaticFlag(6);
		if (flagMaxXXWashes == null) {
			return false;
		}
		UniqueItem uniqueItem = loadUniqueItem(uiID);
		int maxWashes = getMaxWashes(uniqueItem, null);
		if (maxWashes == 0 || uniqueItem.getWashesTotal() < maxWashes) {
			return false;
		}
		return scanService.createUniqueItemFlagIfNotExists(flagMaxXXWashes.getID(), uiID, new Date(System.currentTimeMillis()), "");
	}

	/**
	 * A non-pool item that came back to stock leaves its wearer inventory line: the circulating
	 * inventory of the line goes down by one and, when the item had been charged for loss, the line
	 * gets a credit for it (created or added to for the day).
	 */
	public void createOrUpdateWearerInvAndInvCredit(UniqueItem uniqueItem, ProductListPerCustomer plpc, int action, Date referenceDate)
			throws ServerArchipelException {
		if (!(uniqueItem instanceof UniqueItemNonPool) || ((UniqueItemNonPool) uniqueItem).getWearerInventory() == null) {
			return;
		}
		WearerInventory wearerInventory = ((UniqueItemNonPool) uniqueItem).getWearerInventory();
		pdWearerInventory.loadInfo(wearerInventory);
		pdWearerInventory.updateWearerInventoryForOutscan(wearerInventory.getID(), false, null);
		boolean chargedForLoss = (uniqueItem.getUniqueItemFixedInfo() != null && uniqueItem.getUniqueItemFixedInfo().getLossChargeInvoiceLine() != null
				&& uniqueItem.getUniqueItemFixedInfo().getLossChargeInvoiceLine().getID() > 0)
				|| (wearerInventory.getLossChargeInvoiceLine() != null && wearerInventory.getLossChargeInvoiceLine().getID() > 0);
		if (chargedForLoss) {
			createUpdateWearerInventoryCredit(uniqueItem, wearerInventory, false, 1, 0);
		}
	}

	/**
	 * The fabric charges to take when an item of the product is issued from the stock room, one
	 * entry for each of the product's three fabrics: 0 when the slot has no fabric or the fabric has
	 * no charges in the stock room, -2 when all its charges are consumed, the charge's ID when one
	 * charge is left, -1 when several are left (the user chooses).
	 */
	public long[] checkFabricChargesForIssue(long productID, long stockroomID) throws ServerArchipelException {
		long[] fabricCharges = new long[3];
		DTOCodeDesc[] fabrics = pdProduct.getFabricsForProduct(productID);
		for (int i = 0; i < fabricCharges.length; i++) {
			if (fabrics == null || i >= fabrics.length || fabrics[i] == null) {
				fabricCharges[i] = 0;
				continue;
			}
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("FABRIC", 1, fabrics[i].getID(), 9);
			sc.addCondition("STOCKROOM", 1, stockroomID, 9);
			ArrayList all = pdFabricCharge.getCollection(sc);
			sc.addCondition("SHOW_NOT_CONSUMED", 1, (short) 0, 9);
			ArrayList open = pdFabricCharge.getCollection(sc);
			if (all == null || all.isEmpty()) {
				fabricCharges[i] = 0;
			} else if (open == null || open.isEmpty()) {
				fabricCharges[i] = -2;
			} else if (open.size() == 1) {
				fabricCharges[i] = ((FabricCharge) open.get(0)).getID();
			} else {
				fabricCharges[i] = -1;
			}
		}
		return fabricCharges;
	}

	/**
	 * Gives the item the chip code that was scanned for it. In mode 1 the chip code becomes the
	 * primary ID and the printed code its secondary ID; otherwise the chip code becomes the
	 * secondary ID beside the primary ID.
	 */
	public void assignChipCodeToUniqueItem(long uniqueItemID, String newChipCode, int mode) throws ServerArchipelException {
		String primaryID = pdUniqueItem.getPrimaryOrSecondaryID(uniqueItemID, true);
		if (mode == 1) {
			HashMap updatableFields = new HashMap();
			updatableFields.put("PRIMARYID", newChipCode);
			helperService.updateColumns("UNIQUEITEM", "UNIQUEITEM_ID", uniqueItemID, updatableFields);
			pdUniqueItem.addSecondaryID(uniqueItemID, primaryID, newChipCode);
		} else {
			pdUniqueItem.addSecondaryID(uniqueItemID, newChipCode, primaryID);
		}
	}

	/**
	 * After the alternative procedure of the active stock outscan of a route control: the pool
	 * items on the details of the route's active stock deliveries from active stock (deliver from
	 * 1) leave their active stock location.
	 */
	public void clearActiveStockLocationsAlternativeProcedure(long routeControlID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("routeControl", 1, routeControlID, 9);
		sc.addCondition("deliverFrom", 1, 1, 9);
		ArrayList deliveries = pdActiveStockDelivery.getCollection(sc);
		if (deliveries == null) {
			return;
		}
		for (Iterator it = deliveries.iterator(); it.hasNext();) {
			ActiveStockDelivery asd = (ActiveStockDelivery) it.next();
			ArrayList details = pdActiveStockDeliveryDetail.loadAll(asd.getID(), false);
			if (details == null) {
				continue;
			}
			for (Iterator itDetail = details.iterator(); itDetail.hasNext();) {
				ActiveStockDeliveryDetail asdd = (ActiveStockDeliveryDetail) itDetail.next();
				long uniqueItemID = asdd.getUniqueID() == null ? -1 : pdUniqueItem.getUniqueItemID(asdd.getUniqueID());
				if (uniqueItemID <= 0 || pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID)) {
					continue;
				}
				UniqueItemPool uniqueItem = new UniqueItemPool(uniqueItemID);
				pdUniqueItem.load(uniqueItem);
				if (uniqueItem.getActiveStockLocation() != null) {
					uniqueItem.setActiveStockLocation(null);
					pdUniqueItem.storeInfo(uniqueItem);
				}
			}
		}
	}

	/**
	 * The rag in batch of RagInBatchForm: the unique items (uniqueness 1 or 3) and the non-unique
	 * items of wearers (uniqueness 2 or 3, in circulation only) that the selection finds are ragged
	 * with the adjustment reason and the rag reason of the selection, in order of customer and
	 * wearer, items in circulation at their theoretical residual value, items in stock out of stock.
	 * A test run only lists them. Each item is written to the log and the progress window.
	 */
	public void ragItemsInBatch(CallbackObject progress, SelectionCriteria sc, int settingLogDestination, long absLogProcessJobID,
			ArrayList stays) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		ScheduledProcessLogFile log = null;
		try {
			proxyPL.startProcess();
			log = new ScheduledProcessLogFile("RagInBatch", new SimpleDateFormat("yyyyMMdd'_'HH'h'mm").format(new java.util.Date()),
					absLogProcessJobID, settingLogDestination);
			boolean testRun = Boolean.TRUE.equals(getConditionValue(sc, "testRun"));
			boolean ragStock = Boolean.TRUE.equals(getConditionValue(sc, "ragStockItems"));
			boolean ragPool = Boolean.TRUE.equals(getConditionValue(sc, "ragPoolItems"));
			boolean createWearerGarmBudgetTrans = Boolean.TRUE.equals(getConditionValue(sc, "createWearerGarmBudgetTrans"));
			ReasonCode reasonCode = (ReasonCode) getConditionValue(sc, "adjustmentReason");
			RagReason ragReason = (RagReason) getConditionValue(sc, "ragReason");
			Object uniquenessValue = getConditionValue(sc, "uniqueness");
			int uniqueness = uniquenessValue == null ? 3 : ((Integer) uniquenessValue).intValue();

			ArrayList uniqueItems = uniqueness != 2 ? pdUniqueItem.getUniqueItemsToRag(sc, stays) : null;
			ArrayList nonUniqueItems = (!ragStock && !ragPool && uniqueness != 1) ? pdNonUniqueItem.getNonUniqueItemsToRag(sc) : null;
			ArrayList items = mixArrays(uniqueItems, nonUniqueItems);
			int count = items == null ? 0 : items.size();
			proxyPL.setNoOfUnitsBar(count);
			Date today = new Date(System.currentTimeMillis());
			for (int i = 0; i < count; i++) {
				Object item = items.get(i);
				String line;
				if (item instanceof UniqueItem) {
					UniqueItem uniqueItem = (UniqueItem) item;
					line = uniqueItem.getPrimaryID();
					if (!testRun) {
						if (ragStock) {
							ragUniqueItemFromStock(true, uniqueItem, ragReason, !uniqueItem.isStockWithStandardSize(), false, reasonCode);
						} else {
							int normLifeTime = 0;
							double calculatedPercentage = 0;
							ProductListPerCustomer plpc = null;
							if (uniqueItem instanceof UniqueItemNonPool) {
								ArrayList normValueAndResValue = determineResidualValue(uniqueItem, reasonCode, today);
								normLifeTime = ((Integer) normValueAndResValue.get(0)).intValue();
								calculatedPercentage = ((Double) normValueAndResValue.get(1)).doubleValue();
								plpc = (ProductListPerCustomer) normValueAndResValue.get(2);
							}
							ragUniqueItem(true, true, uniqueItem, uniqueItem.getSizeDefinition(), calculatedPercentage, calculatedPercentage,
									normLifeTime, ragReason, uniqueItem.getUniqueItemFixedInfo().getQualityGrade(), null, reasonCode, -1,
									createWearerGarmBudgetTrans, plpc, ReturnToStockOrRagProcess.ACTION_RAG, -1, -1);
						}
					}
				} else {
					NonUniqueItem nonUniqueItem = (NonUniqueItem) item;
					WearerInventory wi = nonUniqueItem.getWearerInventory();
					WearerEmployment we = wi.getWearerEmployment();
					Customer customer = we.getWearer().getCustomer();
					line = customer.getNumber() + " " + we.getWearer().getWearerNumber() + " " + wi.getProduct().getCode() + " "
							+ wi.getSizeDefinition().getCode();
					if (!testRun) {
						ArrayList normValueAndResValue = determineResidualValue(customer.getID(), wi.getProduct().getID(),
								wi.getSizeDefinition().getID(), wi.getFinishingMethod() == null ? -1 : wi.getFinishingMethod().getID(),
								nonUniqueItem.getIssueDate(), today);
						int normLifeTime = ((Integer) normValueAndResValue.get(0)).intValue();
						double calculatedPercentage = ((Double) normValueAndResValue.get(1)).doubleValue();
						ArrayList one = new ArrayList();
						one.add(nonUniqueItem);
						ragNonUniqueItem(one, wi.getProduct().getID(), wi.getSizeDefinition().getID(), customer.getID(),
								customer.getDefaultBU() == null ? -1 : customer.getDefaultBU().getID(), we.getID(),
								we.getDistributionPoint() == null ? -1 : we.getDistributionPoint().getID(), calculatedPercentage,
								calculatedPercentage, reasonCode, ragReason, false, normLifeTime, true, createWearerGarmBudgetTrans,
								ReturnToStockOrRagProcess.ACTION_RAG);
					}
				}
				log.addMessageLine(line);
				proxyPL.setMessage(line);
				proxyPL.incrementBar();
			}
			String total = (testRun ? "Items to rag: " : "Items ragged: ") + count;
			log.addMessageLine(total);
			proxyPL.setMessage(total);
		} catch (ProcessCancelledException e) {
			return;
		} catch (ServerArchipelException ex) {
			proxyPL.setErrorMessage(ex.getMessage());
			throw ex;
		} finally {
			if (log != null) {
				log.end();
			}
			proxyPL.endProcess(getSession());
		}
	}

	/** The value of the first condition on the field, or null. */
	private static Object getConditionValue(SelectionCriteria sc, String field) {
		SelectionCriteria.ConditionObject condition = sc.getConditionForField(field);
		return condition == null ? null : condition.value;
	}

	/**
	 * Undoes the outscan of an item in the outscan sort batch: the delivery scans of the day of its
	 * last outscan that are on no delivery note are removed (outScanNoDelivery 0) or kept with that
	 * no-delivery reason, and the outscan is cancelled (cancelled transaction, the item's state before it). Returns 0 when
	 * the item is unknown or not outscanned, 2 when its outscan is on a delivery note already
	 * (nothing is undone), else 1.
	 */
	public int undoOutscanSortBatch(String idCode, int outScanNoDelivery) throws ServerArchipelException {
		return undoOutscanSortBatch(getOutscannedUniqueItem(idCode, -1), outScanNoDelivery);
	}

	/** The short form for the item found, null: none. */
	private int undoOutscanSortBatch(UniqueItem uniqueItem, int outScanNoDelivery) throws ServerArchipelException {
		if (uniqueItem == null) {
			return 0;
		}
		if (isOutscanOnDeliveryNote(uniqueItem)) {
			return 2;
		}
		pdDeliveryScan.deleteOrUpdateDeliveryScansFromOutscanSortBatch(uniqueItem.getID(), uniqueItem.getLastOutScanDate(), outScanNoDelivery);
		restoreStayBeforeOutscan(uniqueItem, null, false);
		return 1;
	}

	/**
	 * Undoes the outscan of an item that an imported cancel scan names, as the short form with the
	 * delivery scans removed. Unless ID codes are unique over all business units, the item is the
	 * one of the code in the import's business unit (the session's). The short form undoes the
	 * item's last outscan, so the scan time is not needed.
	 */
	public int undoOutscanSortBatch(String idCode, Timestamp scanTime, boolean overAllUniqueGarmentID) throws ServerArchipelException {
		return undoOutscanSortBatch(getOutscannedUniqueItem(idCode, overAllUniqueGarmentID ? -1 : getSession().getCurrentBusinessUnit().getID()), 0);
	}

	/**
	 * Undoes the last outscan of an item before another scan of it (repair, rewash, treatment):
	 * its latest delivery scan on no delivery note is removed (outScanNoDelivery 0) or kept with
	 * that no-delivery reason, only the delivery scans of the batch when a batch number is given,
	 * and the outscan is cancelled. onDeliveryNote false: an outscan that is
	 * on a delivery note already is left as it is. undoWash: the wash counted at the outscan is
	 * taken back (the item is washed again). Returns 0, 1 or 2 as the short form.
	 */
	public int undoOutscanSortBatch(String idCode, String batchNumber, boolean onDeliveryNote, int outScanNoDelivery,
			boolean undoWash, int scanType) throws ServerArchipelException {
		UniqueItem uniqueItem = getOutscannedUniqueItem(idCode, -1);
		if (uniqueItem == null) {
			return 0;
		}
		if (!onDeliveryNote && isOutscanOnDeliveryNote(uniqueItem)) {
			return 2;
		}
		if (batchNumber != null) {
			pdDeliveryScan.deleteDeliveryScanForBatch(uniqueItem.getID(), batchNumber);
		} else {
			pdDeliveryScan.deleteOrUpdateDeliveryScansFromRepairOrTreatmentScan(uniqueItem.getID(), outScanNoDelivery,
					uniqueItem.getBusinessUnit() == null ? -1 : uniqueItem.getBusinessUnit().getID());
		}
		restoreStayBeforeOutscan(uniqueItem, batchNumber, undoWash);
		return 1;
	}

	/**
	 * The item of the ID code (in the business unit, -1: in any) when its stay is the outscanned
	 * stay (type 1, number 20), else null.
	 */
	private UniqueItem getOutscannedUniqueItem(String idCode, long businessUnitID) throws ServerArchipelException {
		long uniqueItemID = businessUnitID > 0 ? pdUniqueItem.getUniqueItemID(idCode, true, false, true, true, businessUnitID)
				: pdUniqueItem.getUniqueItemIDCheckTemporary(idCode);
		if (uniqueItemID == -1) {
			return null;
		}
		UniqueItem uniqueItem = loadUniqueItem(uniqueItemID);
		long outscannedStayID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
		if (uniqueItem.getStay() == null || uniqueItem.getStay().getID() != outscannedStayID || uniqueItem.getLastOutScanDate() == null) {
			return null;
		}
		return uniqueItem;
	}

	/** The latest delivery scan of the item is on a delivery note. */
	private boolean isOutscanOnDeliveryNote(UniqueItem uniqueItem) throws ServerArchipelException {
		return pdDeliveryScan.getDeliveryDateForDeliveryNoteOnDeliveryScans(uniqueItem.getID(),
				uniqueItem.getBusinessUnit() == null ? -1 : uniqueItem.getBusinessUnit().getID()) != null;
	}

	/**
	 * The outscan of the item is cancelled: a cancelled transaction is written, the item gets back
	 * its state before the outscan, and the wash counted at the outscan is taken back when asked.
	 */
	private void restoreStayBeforeOutscan(UniqueItem uniqueItem, String batchNumber, boolean undoWash) throws ServerArchipelException {
		scanService.createNewTransactionWithStatusCancelled(uniqueItem, batchNumber);
		pdUniqueItem.updateUniqueItemPreviousState(uniqueItem);
		if (undoWash) {
			scanService.updateUniqueItemWashes(getCountWashesAt(), uniqueItem, -1);
		}
	}

	/** The unique item of the ID, loaded as a non-pool or a pool item. */
	private UniqueItem loadUniqueItem(long uniqueItemID) throws ServerArchipelException {
		UniqueItem uniqueItem = pdUniqueItem.uniqueItemNonPoolExists(uniqueItemID) ? new UniqueItemNonPool(uniqueItemID)
				: new UniqueItemPool(uniqueItemID);
		pdUniqueItem.load(uniqueItem);
		return uniqueItem;
	}

	/**
	 * Moves the garment to another customer as a customer-related pool item of that customer and
	 * writes the move scan (transaction type 89, as the move back in PDUniqueItemNonPool
	 * .moveGarmentToOriginalCustomer). A temporary move keeps the garment's wearer link, so the
	 * wearer still owns it; otherwise the link is removed.
	 */
	public void moveGarmentToAnotherCustomer(long uniqueItemID, long customerID, boolean temporary) throws ServerArchipelException {
		HashMap fields = new HashMap();
		fields.put("POOLITEM", Integer.valueOf(1));
		fields.put("RELATEDCUSTOMER_ID", Long.valueOf(customerID));
		helperService.updateColumns("UNIQUEITEM", "UNIQUEITEM_ID", uniqueItemID, fields);
		UniqueItem uniqueItem = loadUniqueItem(uniqueItemID);
		if (!temporary && uniqueItem instanceof UniqueItemNonPool) {
			pdUniqueItemNonPool.remove(uniqueItemID);
		}
		pdScan.create(uniqueItem.makeScan(getSession().toUserSession(), 89L));
	}

	/**
	 * Issues a unique item to a wearer without purchase order data and without a product list
	 * line of the caller: see the full form.
	 */
	public ArrayList issueNonPoolUniqueItem(boolean issueDirect, WearerInventory wearerInventory, Product product,
			SizeDefinition sizeDefinition, FinishingMethod finishingMethod, WearerEmployment wearerEmployment, long workOrderID,
			BusinessUnit processBusinessUnit, Date deliveryDate, Route route, int startRentFrom, Date startDateFullRent,
			Date endDateFullRent, ReasonCode reasonCode, Date flagStartDate, Supplier supplier, Currency currency,
			Customer relatedCustomer, boolean itemWillBeSold, boolean itemFreeOfCharge, QualityGrade qualityGrade,
			QualityGrade requestedGrade, int garmSeqNo, boolean withWorkOrder, UniqueItemNonPool uniqueItem, ArrayList modifications,
			ArrayList emblems, long codeLabelLayoutID, long nameLabelLayoutID, long codeLabelPrinterID, long nameLabelPrinterID,
			boolean fromUniqueStock, boolean issueAsLeaseItem, double replacementPrice, boolean fromCustomerOwnedStock,
			boolean putMissingFlag, Date missingFlagDate, String missingFlagRemark, SubstituteProduct substProduct,
			SubstituteSize substSize, int qtyToIssue, WorkOrderLine workOrderLine, boolean issueCustomerOwned,
			boolean updateUniqueItemsProductSize, boolean calledFromDirectIssue, ArrayList uiFlagMissingModifications,
			int optionSelected, long stopID, DTONumber2 dtoPhaseInQty, List<QualityGrade> qualityGrades)
			throws ServerArchipelException {
		return issueNonPoolUniqueItem(issueDirect, wearerInventory, product, sizeDefinition, finishingMethod, wearerEmployment,
				workOrderID, processBusinessUnit, deliveryDate, route, startRentFrom, startDateFullRent, endDateFullRent, reasonCode,
				flagStartDate, supplier, currency, relatedCustomer, itemWillBeSold, itemFreeOfCharge, qualityGrade, requestedGrade,
				garmSeqNo, withWorkOrder, uniqueItem, modifications, emblems, codeLabelLayoutID, nameLabelLayoutID, codeLabelPrinterID,
				nameLabelPrinterID, fromUniqueStock, false, null, issueAsLeaseItem, replacementPrice, fromCustomerOwnedStock,
				putMissingFlag, missingFlagDate, missingFlagRemark, substProduct, substSize, qtyToIssue, workOrderLine,
				issueCustomerOwned, updateUniqueItemsProductSize, calledFromDirectIssue, uiFlagMissingModifications, optionSelected,
				stopID, dtoPhaseInQty, null, qualityGrades);
	}

	/**
	 * Issues a unique item to a wearer: the item (new, or from stock) gets the product and size
	 * issued (the substitute's when one is issued), the wearer's employment and inventory line,
	 * status assigned (UI 30) until it is put in circulation, the issue data in its fixed info
	 * (first and last issue date, number of issues, end date of full rent, reason, grade, supplier,
	 * work order, purchase order line when received from a purchase order, no stock location), its
	 * modifications and the missing-emblem and missing-modification flags, a leased item its
	 * replacement price; an issue scan, the issue
	 * history, the emblems and, for an item that will be sold, the garment sales history are
	 * written. Returns the code and name labels to print (print queue records).
	 */
	public ArrayList issueNonPoolUniqueItem(boolean issueDirect, WearerInventory wearerInventory, Product product,
			SizeDefinition sizeDefinition, FinishingMethod finishingMethod, WearerEmployment wearerEmployment, long workOrderID,
			BusinessUnit processBusinessUnit, Date deliveryDate, Route route, int startRentFrom, Date startDateFullRent,
			Date endDateFullRent, ReasonCode reasonCode, Date flagStartDate, Supplier supplier, Currency currency,
			Customer relatedCustomer, boolean itemWillBeSold, boolean itemFreeOfCharge, QualityGrade qualityGrade,
			QualityGrade requestedGrade, int garmSeqNo, boolean withWorkOrder, UniqueItemNonPool uniqueItem, ArrayList modifications,
			ArrayList emblems, long codeLabelLayoutID, long nameLabelLayoutID, long codeLabelPrinterID, long nameLabelPrinterID,
			boolean fromUniqueStock, boolean calledFromReceiveItemsFromPO, PurchaseOrderLine purchaseOrderLine,
			boolean issueAsLeaseItem, double replacementPrice, boolean fromCustomerOwnedStock, boolean putMissingFlag,
			Date missingFlagDate, String missingFlagRemark, SubstituteProduct substProduct, SubstituteSize substSize, int qtyToIssue,
			WorkOrderLine workOrderLine, boolean issueCustomerOwned, boolean updateUniqueItemsProductSize,
			boolean calledFromDirectIssue, ArrayList uiFlagMissingModifications, int optionSelected, long stopID,
			DTONumber2 dtoPhaseInQty, ProductListPerCustomer plpc, List<QualityGrade> qualityGrades) throws ServerArchipelException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Date today = new Date(now.getTime());
		Customer customer = wearerEmployment.getWearer().getCustomer();
		Product issuedProduct = substProduct != null ? substProduct.getProduct() : product;
		SizeDefinition issuedSize = substSize != null ? substSize.getSize() : sizeDefinition;
		boolean newItem = uniqueItem.getID() <= 0;

		uniqueItem.setProduct(issuedProduct);
		uniqueItem.setSizeDefinition(issuedSize);
		uniqueItem.setFinishingMethod(finishingMethod);
		uniqueItem.setWearerEmployment(wearerEmployment);
		uniqueItem.setWearerInventory(wearerInventory);
		uniqueItem.setPoolItem(2);
		uniqueItem.setBusinessUnit(processBusinessUnit);
		if (issueCustomerOwned) {
			uniqueItem.setCustomerOwned(true);
			uniqueItem.setRelatedCustomer(relatedCustomer);
		}
		uniqueItem.setPrevStatus(uniqueItem.getStatus());
		uniqueItem.setStatus(getStatus("30"));
		uniqueItem.setStatusChangeDate(now);
		uniqueItem.setStartRentFrom(startRentFrom);
		uniqueItem.setDeliveryFromStock(fromUniqueStock);
		uniqueItem.setLastScanDate(now);
		uniqueItem.setItemInfoUpdateDate(today);

		UniqueItemFixedInfo fixedInfo = uniqueItem.getUniqueItemFixedInfo() != null ? uniqueItem.getUniqueItemFixedInfo()
				: new UniqueItemFixedInfo();
		if (fixedInfo.getFirstIssueDate() == null) {
			fixedInfo.setFirstIssueDate(deliveryDate);
		}
		fixedInfo.setLastIssueDate(deliveryDate);
		fixedInfo.setNumberOfIssues(fixedInfo.getNumberOfIssues() + 1);
		fixedInfo.setEndDateFullRent(endDateFullRent);
		fixedInfo.setReasonCode(reasonCode);
		fixedInfo.setQualityGrade(qualityGrade);
		if (supplier != null) {
			fixedInfo.setSupplier(supplier);
			fixedInfo.setCurrency(currency);
		}
		fixedInfo.setIssuedByWorkOrder(workOrderID > 0 ? new WorkOrder(workOrderID) : null);
		if (calledFromReceiveItemsFromPO && purchaseOrderLine != null) {
			fixedInfo.setPurchaseOrderLine(purchaseOrderLine);
		}
		fixedInfo.setStockRoomLocation(null);
		uniqueItem.setUniqueItemFixedInfo(fixedInfo);
		if (issueAsLeaseItem) {
			uniqueItem.setReplacementPrice(replacementPrice);
		}
		if (newItem) {
			fixedInfo.setPurchaseDate(today);
			pdUniqueItem.create(uniqueItem);
		} else {
			pdUniqueItem.storeInfo(uniqueItem);
			pdUniqueItemFixedInfo.store(fixedInfo);
		}
		if (modifications != null && !modifications.isEmpty()) {
			uniqueItem.setAllUniqueItemModifications(modifications);
			pdUniqueItem.storeAllModifications(uniqueItem);
		}

		ArrayList<UniqueItemFlag> newFlags = new ArrayList<UniqueItemFlag>();
		if (uiFlagMissingModifications != null) {
			newFlags.addAll(uiFlagMissingModifications);
		}
		if (putMissingFlag) {
			Flag flagMissingEmblem = getAutomaticFlag(11);
			if (flagMissingEmblem != null) {
				newFlags.add(new UniqueItemFlag(flagMissingEmblem, missingFlagDate, missingFlagRemark));
			}
		}
		if (!newFlags.isEmpty()) {
			for (UniqueItemFlag flag : newFlags) {
				flag.setDbFlag('I');
			}
			if (uniqueItem.getAllUniqueItemFlags() == null) {
				uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
			}
			uniqueItem.getAllUniqueItemFlags().addAll(newFlags);
			pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
		}

		Scan scan = uniqueItem.makeScan(getSession().toUserSession(), getTransactionTypeID(issueDirect, !withWorkOrder, "30"));
		pdScan.create(scan);

		IssueHistory issueHistory = makeIssueHistory(processBusinessUnit, customer, issueCustomerOwned ? relatedCustomer : null,
				startRentFrom == 1 ? today : deliveryDate, itemFreeOfCharge, itemWillBeSold, qualityGrade, requestedGrade, reasonCode,
				product, sizeDefinition, wearerEmployment, substProduct, substSize, workOrderID);
		issueHistory.setUniqueItem(uniqueItem);
		issueHistory.setPrimaryID(uniqueItem.getPrimaryID());
		issueHistory.setCustomerOwned(uniqueItem.isCustomerOwned());
		issueHistory.setFromNonUniqueStock(false);
		createIssueHistory(issueHistory);
		updateUIEmblems(emblems, uniqueItem, issuedProduct, issueHistory, customer, wearerEmployment.getDistributionPoint(),
				wearerEmployment, reasonCode, issueHistory.getIssueStatus(), qtyToIssue, 1, workOrderLine != null ? workOrderLine.getID() : -1);
		if (itemWillBeSold) {
			createGarmentSalesHistory(uniqueItem, customer, wearerEmployment.getDistributionPoint().getDepartment(),
					wearerEmployment.getDistributionPoint(), wearerEmployment, issuedProduct, issuedSize, qualityGrade,
					issueCustomerOwned, 1, 0D, null, workOrderLine, 0, reasonCode);
		}
		return createIssueLabels(uniqueItem, 1, codeLabelLayoutID, nameLabelLayoutID, codeLabelPrinterID, nameLabelPrinterID,
				deliveryDate, garmSeqNo, itemFreeOfCharge);
	}

	/**
	 * Issues one non-unique item to a wearer's inventory line: the item with its issue and rent
	 * dates, sequence number, reason, free of charge, the substitute issued and the missing-emblem
	 * flag. With a work order the issue history, the emblems and the garment sales history of an
	 * item that will be sold are written here (a direct issue writes them for all its items at
	 * once). Returns the labels to print.
	 */
	public ArrayList issueNonPoolNonUniqueItem(WearerInventory wearerInventory, WearerEmployment wearerEmployment,
			BusinessUnit processBusinessUnit, Date deliveryDate, Route route, int startRentFrom, Date startDateFullRent,
			Date endDateFullRent, Date flagStartDate, ReasonCode reasonCode, Customer customer, Customer relatedCustomer,
			boolean itemWillBeSold, boolean itemFreeOfCharge, QualityGrade qualityGrade, QualityGrade requestedGrade, int garmSeqNo,
			boolean withWorkOrder, ArrayList emblems, long codeLabelLayoutID, long nameLabelLayoutID, long codeLabelPrinterID,
			long nameLabelPrinterID, boolean putMissingFlag, Date missingFlagDate, SubstituteProduct substProduct,
			SubstituteSize substSize, long workOrderLineID, long stopID) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		NonUniqueItem nonUniqueItem = new NonUniqueItem();
		nonUniqueItem.setWearerInventory(wearerInventory);
		nonUniqueItem.setCustomer(customer);
		nonUniqueItem.setIssueDate(deliveryDate);
		nonUniqueItem.setStartRentDate(startRentFrom == 1 ? today : (startDateFullRent != null ? startDateFullRent : deliveryDate));
		nonUniqueItem.setSequenceNumber(garmSeqNo);
		nonUniqueItem.setFreeItem(itemFreeOfCharge);
		nonUniqueItem.setReasonCode(reasonCode);
		if (substProduct != null) {
			nonUniqueItem.setSubstituteProduct(substProduct.getProduct());
			nonUniqueItem.setSubstituteSizeDefinition(substSize.getSize());
			if (workOrderLineID > 0) {
				nonUniqueItem.setSubstituteWorkOrderLine(new WorkOrderLine(workOrderLineID));
			}
		}
		if (putMissingFlag) {
			Flag flagMissingEmblem = getAutomaticFlag(11);
			if (flagMissingEmblem != null) {
				nonUniqueItem.setFlag(flagMissingEmblem);
				nonUniqueItem.setFlagStartDate(missingFlagDate);
			}
		}
		pdNonUniqueItem.create(nonUniqueItem);
		if (withWorkOrder) {
			IssueHistory issueHistory = makeIssueHistory(processBusinessUnit, customer, relatedCustomer,
					startRentFrom == 1 ? today : deliveryDate, itemFreeOfCharge, itemWillBeSold, qualityGrade, requestedGrade,
					reasonCode, wearerInventory.getProduct(), wearerInventory.getSizeDefinition(), wearerEmployment, substProduct,
					substSize, -1);
			issueHistory.setFromNonUniqueStock(true);
			createIssueHistory(issueHistory);
			updateUIEmblems(emblems, null, wearerInventory.getProduct(), issueHistory, customer, wearerEmployment.getDistributionPoint(),
					wearerEmployment, reasonCode, issueHistory.getIssueStatus(), 1, 1, workOrderLineID);
			if (itemWillBeSold) {
				createGarmentSalesHistory(null, customer, wearerEmployment.getDistributionPoint().getDepartment(),
						wearerEmployment.getDistributionPoint(), wearerEmployment, wearerInventory.getProduct(),
						wearerInventory.getSizeDefinition(), requestedGrade, relatedCustomer != null, 1, 0D, null, null, 0, reasonCode);
			}
		}
		return createIssueLabels(nonUniqueItem, 4, codeLabelLayoutID, nameLabelLayoutID, codeLabelPrinterID, nameLabelPrinterID,
				deliveryDate, garmSeqNo, itemFreeOfCharge);
	}

	/**
	 * Issues a unique pool item for a work order line to the distribution point of the work order:
	 * the item (from stock, or new with the primary ID given) gets the product, size and finishing
	 * method ordered, the distribution point, ownership (customer-owned stock or a sale) or the
	 * related customer (customer-related stock), status assigned (UI 30), or sold (UI 50) when it
	 * will be sold, the issue data in its fixed info, a leased item its replacement price and the
	 * fabric charges chosen; the issue scan,
	 * the issue history, the emblems and, for a sale, the garment sales history are written.
	 * Returns the item, followed by its code label when one is printed.
	 */
	public ArrayList issuePoolItem(boolean isUniqueItem, boolean isDirectIssue, long workOrderID, long customerID, long productID,
			long sizeDefID, long finMethodID, long reasonCodeID, long requestedQualityGradeID, long issuedQualityGradeID, String primaryID,
			long codeLabelLayoutID, long nameLabelLayoutID, ArrayList emblems, Date lendDateFullRent, boolean isCustomerOwnedStock,
			boolean isCustomerRelatedStock, BusinessUnit businessUnit, Supplier supplier, long codeLabelPrinterID, long nameLabelPrinterID,
			long uniqueItemID, boolean calledFromReceiveItemsFromPO, PurchaseOrderLine purchaseOrderLine, boolean issueAsLeaseItem,
			double replacementPrice, boolean putMissingFlag, Date missingFlagDate, String missingFlagRemark, int qtyToIssue,
			WorkOrderLine workOrderLine, DistributionPoint distributionPoint, boolean itemWillBeSold, String secondaryID,
			long[] fabricCharges) throws ServerArchipelException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Date today = new Date(now.getTime());
		UniqueItemPool uniqueItem;
		if (uniqueItemID > 0) {
			uniqueItem = new UniqueItemPool(uniqueItemID);
			pdUniqueItem.load(uniqueItem);
		} else {
			uniqueItem = new UniqueItemPool(-1L);
			uniqueItem.setPrimaryID(primaryID);
		}
		boolean newItem = uniqueItem.getID() <= 0;
		if (secondaryID != null && !secondaryID.isEmpty()) {
			uniqueItem.setSecondaryID(secondaryID);
		}
		Customer customer = new Customer(customerID);
		pdCustomer.loadInfo(customer);
		Product product = new Product(productID);
		SizeDefinition sizeDefinition = new SizeDefinition(sizeDefID);
		ReasonCode reasonCode = new ReasonCode(reasonCodeID);
		pdReasonCode.loadInfo(reasonCode);
		QualityGrade issuedGrade = new QualityGrade(issuedQualityGradeID);
		QualityGrade requestedGrade = requestedQualityGradeID > 0 ? new QualityGrade(requestedQualityGradeID) : null;
		boolean customerOwned = isCustomerOwnedStock || itemWillBeSold;

		uniqueItem.setProduct(product);
		uniqueItem.setSizeDefinition(sizeDefinition);
		uniqueItem.setFinishingMethod(finMethodID > 0 ? new FinishingMethod(finMethodID) : null);
		uniqueItem.setPoolItem(1);
		uniqueItem.setBusinessUnit(businessUnit);
		uniqueItem.setDistributionPoint(distributionPoint);
		uniqueItem.setCustomerOwned(customerOwned);
		uniqueItem.setRelatedCustomer(customerOwned || isCustomerRelatedStock ? customer : null);
		uniqueItem.setPrevStatus(uniqueItem.getStatus());
		uniqueItem.setStatus(getStatus(itemWillBeSold ? "50" : "30"));
		uniqueItem.setStatusChangeDate(now);
		uniqueItem.setLastScanDate(now);
		uniqueItem.setItemInfoUpdateDate(today);

		UniqueItemFixedInfo fixedInfo = uniqueItem.getUniqueItemFixedInfo() != null ? uniqueItem.getUniqueItemFixedInfo()
				: new UniqueItemFixedInfo();
		Date issueDate = lendDateFullRent != null ? lendDateFullRent : today;
		if (fixedInfo.getFirstIssueDate() == null) {
			fixedInfo.setFirstIssueDate(issueDate);
		}
		fixedInfo.setLastIssueDate(issueDate);
		fixedInfo.setNumberOfIssues(fixedInfo.getNumberOfIssues() + 1);
		fixedInfo.setReasonCode(reasonCode);
		fixedInfo.setQualityGrade(issuedGrade);
		if (supplier != null) {
			fixedInfo.setSupplier(supplier);
			fixedInfo.setCurrency(supplier.getCurrency());
		}
		fixedInfo.setIssuedByWorkOrder(workOrderID > 0 ? new WorkOrder(workOrderID) : null);
		if (calledFromReceiveItemsFromPO && purchaseOrderLine != null) {
			fixedInfo.setPurchaseOrderLine(purchaseOrderLine);
		}
		fixedInfo.setStockRoomLocation(null);
		uniqueItem.setUniqueItemFixedInfo(fixedInfo);
		if (issueAsLeaseItem) {
			uniqueItem.setReplacementPrice(replacementPrice);
		}
		if (newItem) {
			fixedInfo.setPurchaseDate(today);
			pdUniqueItem.create(uniqueItem);
		} else {
			pdUniqueItem.storeInfo(uniqueItem);
			pdUniqueItemFixedInfo.store(fixedInfo);
		}
		if (fabricCharges != null) {
			stockRoomService.createUniqueItemFabricCharges(fabricCharges, uniqueItem.getID());
		}
		if (putMissingFlag) {
			Flag flagMissingEmblem = getAutomaticFlag(11);
			if (flagMissingEmblem != null) {
				UniqueItemFlag missingFlag = new UniqueItemFlag(flagMissingEmblem, missingFlagDate, missingFlagRemark);
				missingFlag.setDbFlag('I');
				if (uniqueItem.getAllUniqueItemFlags() == null) {
					uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
				}
				uniqueItem.getAllUniqueItemFlags().add(missingFlag);
				pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
			}
		}

		pdScan.create(uniqueItem.makeScan(getSession().toUserSession(), getTransactionTypeID(isDirectIssue, workOrderID <= 0, "30")));

		IssueHistory issueHistory = NonUniqueItem.makeIssueHistory(getSession().toUserSession(), businessUnit, customer,
				customerOwned || isCustomerRelatedStock ? customer : null, issueDate, false, itemWillBeSold, issuedGrade, requestedGrade,
				reasonCode, product, sizeDefinition, null);
		issueHistory.setUniqueItem(uniqueItem);
		issueHistory.setPrimaryID(uniqueItem.getPrimaryID());
		issueHistory.setDistributionPoint(distributionPoint);
		issueHistory.setCustomerOwned(customerOwned);
		issueHistory.setOriginalGrade(issuedGrade);
		issueHistory.setWorkOrder(workOrderID > 0 ? new WorkOrder(workOrderID) : null);
		issueHistory.setFromNonUniqueStock(false);
		createIssueHistory(issueHistory);
		updateUIEmblems(emblems, uniqueItem, product, issueHistory, customer, distributionPoint, null, reasonCode,
				issueHistory.getIssueStatus(), qtyToIssue, 1, workOrderLine != null ? workOrderLine.getID() : -1);
		if (itemWillBeSold) {
			createGarmentSalesHistory(uniqueItem, customer, distributionPoint == null ? null : distributionPoint.getDepartment(),
					distributionPoint, null, product, sizeDefinition, issuedGrade, isCustomerRelatedStock, 1, 0D, null, workOrderLine, 0,
					reasonCode);
		}
		ArrayList result = new ArrayList();
		result.add(uniqueItem);
		result.addAll(createIssueLabels(uniqueItem, 1, codeLabelLayoutID, -1, codeLabelPrinterID, -1, issueDate, 0, false));
		return result;
	}

	/**
	 * The issue history of one piece issued to the wearer: the product and size issued (with the
	 * ordered ones as substituted when a substitute is issued), the original grade, the work order;
	 * for a flat-rated customer only the first issue of an employment is charged (status 0).
	 */
	private IssueHistory makeIssueHistory(BusinessUnit processBusinessUnit, Customer customer, Customer relatedCustomer, Date inCircDate,
			boolean itemFreeOfCharge, boolean itemWillBeSold, QualityGrade qualityGrade, QualityGrade requestedGrade,
			ReasonCode reasonCode, Product product, SizeDefinition sizeDefinition, WearerEmployment wearerEmployment,
			SubstituteProduct substProduct, SubstituteSize substSize, long workOrderID) throws ServerArchipelException {
		IssueHistory issueHistory = NonUniqueItem.makeIssueHistory(getSession().toUserSession(), processBusinessUnit, customer,
				relatedCustomer, inCircDate, itemFreeOfCharge, itemWillBeSold, qualityGrade, requestedGrade, reasonCode, product,
				sizeDefinition, wearerEmployment);
		if (substProduct != null) {
			issueHistory.setProduct(substProduct.getProduct());
			issueHistory.setSizeDefinition(substSize.getSize());
			if (substSize.getQualityGrade() != null) {
				issueHistory.setIssueGrade(substSize.getQualityGrade());
			}
			issueHistory.setSubstituteProduct(product);
			issueHistory.setSubstituteSizeDefinition(sizeDefinition);
		}
		issueHistory.setDistributionPoint(wearerEmployment.getDistributionPoint());
		issueHistory.setOriginalGrade(issueHistory.getIssueGrade());
		issueHistory.setWorkOrder(workOrderID > 0 ? new WorkOrder(workOrderID) : null);
		if (issueHistory.getIssueStatus() == 0 && customer != null && customer.isFlatRatedTypeCharge()
				&& !isFirstIssuePerEmployment(wearerEmployment.getID())) {
			issueHistory.setIssueStatus(1);
		}
		return issueHistory;
	}

	/**
	 * The print queue records of the code label (label type of the item) and the name label (label
	 * type 2) of an issued item, each when its printer and layout are set.
	 */
	private ArrayList createIssueLabels(PersistentObject item, int itemLabelType, long codeLabelLayoutID, long nameLabelLayoutID,
			long codeLabelPrinterID, long nameLabelPrinterID, Date issueDate, int garmSeqNo, boolean freeOfCharge)
			throws ServerArchipelException {
		ArrayList labels = new ArrayList();
		if (codeLabelPrinterID > 0 && codeLabelLayoutID > 0) {
			PrintQueue pq = applicationAccessService.createPrinterQueueRecord(item, itemLabelType, codeLabelPrinterID, codeLabelLayoutID, 1,
					issueDate, garmSeqNo, freeOfCharge);
			if (pq != null) {
				labels.add(pq);
			}
		}
		if (nameLabelPrinterID > 0 && nameLabelLayoutID > 0) {
			PrintQueue pq = applicationAccessService.createPrinterQueueRecord(item, 2, nameLabelPrinterID, nameLabelLayoutID, 1, issueDate,
					garmSeqNo, freeOfCharge);
			if (pq != null) {
				labels.add(pq);
			}
		}
		return labels;
	}

	/**
	 * Receives a unique item that a dismounting order collected back into stock: the item gets the
	 * quality grade chosen, the reason code of the order, the order's customer as related customer
	 * when it goes into customer-related stock (none otherwise), and is returned to stock at its
	 * stock room location; the order line counts it as filled and the order's status is updated.
	 */
	public void receiveItemsFromDismountingOrderUnique(UniqueItem uniqueitem, int normLifeTime, WorkOrder workOrder, long wolID,
			long qualityGradeID, boolean isCustomerRelated) throws ServerArchipelException {
		QualityGrade prevQuality = uniqueitem.getUniqueItemFixedInfo().getQualityGrade();
		QualityGrade qualityGrade = new QualityGrade(qualityGradeID);
		pdQualityGrade.loadInfo(qualityGrade);
		uniqueitem.getUniqueItemFixedInfo().setQualityGrade(qualityGrade);
		if (workOrder.getReasonCode() != null) {
			uniqueitem.getUniqueItemFixedInfo().setReasonCode(workOrder.getReasonCode());
		}
		uniqueitem.setRelatedCustomer(isCustomerRelated ? workOrder.getCustomer() : null);
		returnToStockUniqueItem(uniqueitem, uniqueitem.getSizeDefinition(), 0, 0, normLifeTime, prevQuality, null, false, null,
				ReturnToStockOrRagProcess.ACTION_RETURN_TO_STOCK, -1, -1);
		fillDismountingOrderLine(workOrder, wolID, 1);
	}

	/**
	 * Receives a quantity of non-unique items that a dismounting order collected back into the
	 * stock of the locations chosen, in the quality grade chosen and customer-related when asked;
	 * their out of circulation history is written, the order line counts them as filled and the
	 * order's status is updated.
	 */
	public void receiveItemsFromDismountingOrderNonUnique(WorkOrder workOrder, WorkOrderLine workOrderLine, int normLifeTime,
			boolean customerRelated, ReasonCode reasonCode, long qualityGradeID, ArrayList stockRoomLocations, int quantity)
			throws ServerArchipelException {
		if (workOrderLine == null || stockRoomLocations == null || stockRoomLocations.isEmpty() || quantity <= 0) {
			return;
		}
		StockRoomLocation location = (StockRoomLocation) stockRoomLocations.get(0);
		long customerID = workOrder.getCustomer() == null ? -1 : workOrder.getCustomer().getID();
		pdOutOfCirculationHistory.create(fillOutOfCirculationHistoryForDismountingNU(workOrder, workOrderLine, normLifeTime, reasonCode,
				qualityGradeID, location, quantity));
		updateStockQuantityForReturnToStockNonUnique(customerRelated, customerID, location.getStockRoom().getID(),
				workOrderLine.getProduct().getID(), workOrderLine.getSizeDefinition().getID(), qualityGradeID, workOrderLine.getID(),
				TRANSACTIONTYPE_RETURN_TO_STOCK, quantity, reasonCode, null, stockRoomLocations, customerID, null);
		fillDismountingOrderLine(workOrder, workOrderLine.getID(), quantity);
	}

	/** The quantity received is filled on the order line, and the order's status follows. */
	private void fillDismountingOrderLine(WorkOrder workOrder, long wolID, int quantity) throws ServerArchipelException {
		if (wolID > 0) {
			WorkOrderLine workOrderLine = new WorkOrderLine(wolID);
			pdWorkOrderLine.loadInfo(workOrderLine);
			workOrderLine.setQuantityFilled(workOrderLine.getQuantityFilled() + quantity);
			pdWorkOrderLine.storeInfo(workOrderLine);
		}
		pdWorkOrder.updateWorkOrderStatus(workOrder.getID());
	}

	/**
	 * The purchase order line that an issued unique item is booked on first in, first out: the
	 * oldest open line received in stock for the product, size, grade and related customer. -1
	 * when the item has its purchase order line already or none is found.
	 */
	public long determinePurchaseOrderLineForFIFOUniqueItem(UniqueItemFixedInfo fixedInfo, long relatedCustomerID, long productID,
			long sizeID, long qualityGradeID) throws ServerArchipelException {
		if (fixedInfo == null || (fixedInfo.getPurchaseOrderLine() != null && fixedInfo.getPurchaseOrderLine().getID() > 0)) {
			return -1;
		}
		return pdPurchaseOrderLine.getPurchaseOrderLineForFIFO(relatedCustomerID, productID, sizeID, qualityGradeID);
	}

	/**
	 * Takes back items that a credit (sales) work order credits: a sold unique item is ragged with
	 * the rag reason, or returned to stock at the location chosen in the grade chosen, owned by the
	 * customer's stock when customer-related; a non-unique quantity returned to stock goes up in the
	 * stock of the location (a ragged non-unique quantity leaves no stock). The line's returned
	 * quantity goes up and the work order gets the status in progress (WO 20) or completed (WO 30)
	 * as the screen asks.
	 */
	public void returnCreditItems(UniqueItem uniqueItem, long workorderID, boolean updateStatusToInProgress,
			boolean updateStatusToCompleted, long workorderLineID, int qtyReturned, boolean unique, StockRoomLocation srl,
			boolean customerRelated, long sizeID, QualityGrade grade, boolean rag, RagReason ragReason) throws ServerArchipelException {
		WorkOrder workOrder = new WorkOrder(workorderID);
		pdWorkOrder.loadInfo(workOrder);
		WorkOrderLine workOrderLine = new WorkOrderLine(workorderLineID);
		pdWorkOrderLine.loadInfo(workOrderLine);
		Customer customer = workOrder.getCustomer();
		if (unique && uniqueItem != null) {
			if (workOrder.getReasonCode() != null) {
				uniqueItem.getUniqueItemFixedInfo().setReasonCode(workOrder.getReasonCode());
			}
			if (rag) {
				ragUniqueItem(true, false, uniqueItem, uniqueItem.getSizeDefinition(), 0, 0, 0, ragReason,
						uniqueItem.getUniqueItemFixedInfo().getQualityGrade(), null, workOrder.getReasonCode(), -1, false, null,
						ReturnToStockOrRagProcess.ACTION_RAG, -1, -1);
			} else {
				QualityGrade prevQuality = uniqueItem.getUniqueItemFixedInfo().getQualityGrade();
				if (grade != null) {
					uniqueItem.getUniqueItemFixedInfo().setQualityGrade(grade);
				}
				uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(srl);
				uniqueItem.setCustomerOwned(false);
				uniqueItem.setRelatedCustomer(customerRelated ? customer : null);
				returnToStockUniqueItem(uniqueItem, uniqueItem.getSizeDefinition(), 0, 0, 0, prevQuality, null, false, null,
						ReturnToStockOrRagProcess.ACTION_RETURN_TO_STOCK, -1, -1);
			}
		} else if (!rag && srl != null && qtyReturned > 0) {
			ArrayList locations = new ArrayList();
			locations.add(srl);
			long customerID = customer == null ? -1 : customer.getID();
			updateStockQuantityForReturnToStockNonUnique(customerRelated, customerID, srl.getStockRoom().getID(),
					workOrderLine.getProduct().getID(), sizeID > 0 ? sizeID : workOrderLine.getSizeDefinition().getID(),
					grade == null ? -1 : grade.getID(), workorderLineID, TRANSACTIONTYPE_RETURN_TO_STOCK, qtyReturned,
					workOrder.getReasonCode(), null, locations, customerID, null);
		}
		workOrderLine.setQuantityReturned(workOrderLine.getQuantityReturned() + qtyReturned);
		pdWorkOrderLine.storeInfo(workOrderLine);
		if (updateStatusToInProgress || updateStatusToCompleted) {
			HashMap updatableFields = new HashMap();
			updatableFields.put("STATUS_ID", AppServer.getInstance().getStatusID("WO", updateStatusToCompleted ? "30" : "20",
					getSession().getLocale()));
			helperService.updateColumns("WORKORDER", "WORKORDER_ID", workorderID, updatableFields);
		}
	}

	/** The ragged status (UI 40) with its previous status, and the item moved to the ragged items. */
	private void moveToRagged(UniqueItem uniqueitem, RagReason ragReason, ReasonCode reasonCode) throws ServerArchipelException {
		uniqueitem.setPrevStatus(uniqueitem.getStatus());
		uniqueitem.setStatus(new Status(AppServer.getInstance().getStatusID("UI", STATUS_RAGGED, getSession().getLocale())));
		uniqueitem.setStatusChangeDate(new Timestamp(System.currentTimeMillis()));
		pdUniqueItem.updateUniqueItemLinkOnRag(uniqueitem.getID());
		pdRaggedItem.createFromUniqueItem(uniqueitem, ragReason, reasonCode);
		removeUI(uniqueitem.getID());
	}

	/**
	 * One piece of the unique item leaves the stock of its location: the stock quantity and a stock
	 * correction transaction of -1, and the out of stock history.
	 */
	private void takeUniqueItemOutOfStock(UniqueItem uniqueitem, ReasonCode reasonCode, boolean modifiedStock)
			throws ServerArchipelException {
		long time = System.currentTimeMillis();
		long locationID = uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getID();
		StockRoom stockRoom = uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom();
		long sdpiID = stockRoomService.createOrGetStockDefinitionPerItem(stockRoom.getID(), uniqueitem.getProduct().getID(),
				uniqueitem.getSizeDefinition().getID(), uniqueitem.getRelatedCustomer() == null ? -1 : uniqueitem.getRelatedCustomer().getID(),
				uniqueitem.isCustomerOwned(), true);
		long srpgID = stockRoomService.createOrGetStockReservationPerGrade(sdpiID,
				uniqueitem.getUniqueItemFixedInfo().getQualityGrade().getID(), true);
		stockRoomService.createOrStoreStockQuantity(srpgID, locationID, -1, !modifiedStock);
		stockRoomService.createOrStoreStockTransaction(srpgID, reasonCode.getID(), -1L, true, TRANSACTIONTYPE_STOCK_CORRECTION, false,
				new Date(time), new Timestamp(time), -1, locationID, 0, 0, null, 0, 0.0, uniqueitem.getID(), -1, "");
		pdOutOfStockHistory.create(new OutOfStockHistory(getSession().getCurrentBusinessUnit(), stockRoom, reasonCode,
				uniqueitem.getRelatedCustomer(), uniqueitem.getProduct(), uniqueitem.getSizeDefinition(),
				uniqueitem.getUniqueItemFixedInfo().getQualityGrade(), uniqueitem.isCustomerOwned(), 1));
	}

	/**
	 * Outscans a pool item from stock after stock taking (scans and counts) to the distribution
	 * point chosen for the customer and department, for delivery on refDate by the customer's
	 * outgoing route; the item gets the new finishing method when one is given.
	 */
	public void processOutScanFromScansAndCounts(long uiID, long newFmID, long customerID, Date refDate, long depID, long dipID,
			ArrayList scanFlags) throws ServerArchipelException, ScanException {
		UniqueItem uniqueItem = getPoolItemForOutscan(uiID, dipID);
		if (newFmID > 0) {
			uniqueItem.setFinishingMethod(new FinishingMethod(newFmID));
			helperService.updateColumn("UNIQUEITEM", "FINISHINGMETHOD_ID", uiID, Long.valueOf(newFmID));
		}
		DTORouteDeliveryDateInfo route = getOutgoingRoute(dipID, customerID, depID);
		processOutScan(uniqueItem, scanFlags, true, false, 0L, null, 2, route.getID(), refDate, -1, null, 0, -1);
	}

	/**
	 * Outscans a pool item of a cleanroom batch to the distribution point chosen for the customer
	 * and department, as a cleanroom outscan (scan mode 5) of the batch: the outscan writes the
	 * batch content with container and weight and, while the batch is not in status 8 yet
	 * (updateCleanroomBatchStatus), moves it there. Route and date are the customer's next delivery.
	 */
	public void processPoolOutscanFromCleanroomBatch(String cleanRoomBatchNumber, long cleanroomBatchId, long uiID, long customerID,
			long depID, long dipID, ArrayList scanFlags, String customerContainer, double productWeight, boolean updateCleanroomBatchStatus)
			throws ServerArchipelException, ScanException {
		UniqueItem uniqueItem = getPoolItemForOutscan(uiID, dipID);
		DTORouteDeliveryDateInfo route = getDeliveryRouteAndDate(dipID, depID, customerID);
		int prevScanMode = scanMode;
		String prevBatchnumber = batchnumber;
		setScanMode(5, cleanRoomBatchNumber, null);
		try {
			processOutScan(uniqueItem, scanFlags, true, false, 0L, cleanRoomBatchNumber, 2, route.getID(), route.getDeliveryDate(), -1,
					customerContainer, productWeight, -1);
		} finally {
			setScanMode(prevScanMode, prevBatchnumber, null);
		}
	}

	/**
	 * The scanned item of the session (loaded when it is not held); a pool item is moved to the
	 * distribution point, as an inscan into a cleanroom batch does.
	 */
	private UniqueItem getPoolItemForOutscan(long uiID, long dipID) throws ServerArchipelException, ScanException {
		UniqueItem uniqueItem = getCurrentUniqueItem(uiID);
		if (uniqueItem == null) {
			uniqueItem = loadUniqueItem(uiID);
		}
		if (uniqueItem instanceof UniqueItemPool && dipID > 0) {
			setDistributionPointForPoolInCleanroomBatch(uniqueItem, dipID);
			DistributionPoint last = ((UniqueItemPool) uniqueItem).getLastDistributionPoint();
			HashMap fields = new HashMap();
			fields.put("LASTDISTRIBUTIONPOINT_LINK_ID", last == null ? null : Long.valueOf(last.getID()));
			fields.put("DISTRIBUTIONPOINT_ID", Long.valueOf(dipID));
			helperService.updateColumns("UNIQUEITEM", "UNIQUEITEM_ID", uniqueItem.getID(), fields);
		}
		return uniqueItem;
	}

	/**
	 * Undoes the reception of a unique item (the reverse of ReceiveItemsInStockProcessing
	 * .receiveItemIntoStock): one piece less on its stock room location, see undoStockReception.
	 * The item record and its scans stay.
	 */
	public void undoStockReceptionUnique(long stockRoomID, UniqueItem uniqueitem, ReceiveInStockHistory receiveInStockHistory,
			PurchaseOrderLine purchaseOrderLine) throws ServerArchipelException {
		UniqueItemFixedInfo fixedInfo = uniqueitem.getUniqueItemFixedInfo();
		long locationID = fixedInfo != null && fixedInfo.getStockRoomLocation() != null ? fixedInfo.getStockRoomLocation().getID() : -1;
		long srpgID = undoStockReception(stockRoomID, receiveInStockHistory, purchaseOrderLine, true, 1, locationID, uniqueitem.getID());
		stockRoomService.createOrStoreStockQuantity(srpgID, locationID, -1, true);
	}

	/**
	 * Undoes the reception of a non-unique quantity (the reverse of ReceiveItemsInStockProcessing
	 * .receiveItemIntoStock): the quantity leaves the location of the history row, see
	 * undoStockReception; a receipt of a stock transfer gives the accepted quantity back to its line.
	 */
	public void undoStockReceptionNonUnique(long stockRoomID, ReceiveInStockHistory receiveInStockHistory, PurchaseOrderLine purchaseOrderLine,
			long stockTransferHeaderID, long stockTransferLineID, int quantity) throws ServerArchipelException {
		long locationID = receiveInStockHistory.getStockRoomLocation() != null ? receiveInStockHistory.getStockRoomLocation().getID() : -1;
		long srpgID = undoStockReception(stockRoomID, receiveInStockHistory, purchaseOrderLine, false, quantity, locationID, -1);
		stockRoomService.createOrStoreStockQuantityNonUnique(srpgID, locationID, -quantity, true);
		if (stockTransferLineID > 0) {
			pdStockTransferLine.updateByAddingToColumn("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", stockTransferLineID, "QTYACCEPTED", -quantity);
			pdStockTransferLine.updateColumn("STOCKTRANSFERHEADER", "ACCEPTED", stockTransferHeaderID, "N");
		}
	}

	/**
	 * The part both undos share: a stock transaction of minus the quantity, on a purchase order
	 * line the received quantity and the ordered quantity of the reservation given back, the FIFO
	 * value consumed, and the history row removed.
	 *
	 * @return the stock reservation per grade of the received item
	 */
	private long undoStockReception(long stockRoomID, ReceiveInStockHistory rsh, PurchaseOrderLine purchaseOrderLine, boolean forUnique,
			int quantity, long locationID, long uniqueItemID) throws ServerArchipelException {
		QualityGrade qualityGrade = new QualityGrade(rsh.getQualityGrade().getID());
		pdQualityGrade.loadInfo(qualityGrade);
		long sdpiID = stockRoomService.createOrGetStockDefinitionPerItem(stockRoomID, rsh.getProduct().getID(), rsh.getSizeDefinition().getID(),
				rsh.getCustomer() == null ? -1 : rsh.getCustomer().getID(), rsh.isCustomerOwned(), true);
		long srpgID = stockRoomService.createOrGetStockReservationPerGrade(sdpiID, qualityGrade.getID(), true);
		long transactionType = rsh.getTransactionType() != null && rsh.getTransactionType().getID() > 0 ? rsh.getTransactionType().getID()
				: stockRoomService.findTransactionType(false, qualityGrade);
		long time = System.currentTimeMillis();
		long stockTransactionID = stockRoomService.createOrStoreStockTransaction(srpgID, rsh.getReasonCode() == null ? -1 : rsh.getReasonCode().getID(),
				-quantity, forUnique, transactionType, false, new Date(time), new Timestamp(time), locationID, -1, 0,
				rsh.getPurchaseOrderNumber(), null, 0, 0, uniqueItemID, -1, null);
		if (purchaseOrderLine != null && purchaseOrderLine.getID() > 0) {
			stockRoomService.createOrStorePurchaseOrderStockTransaction(stockTransactionID, purchaseOrderLine.getID(), -quantity,
					rsh.getSupplierDelNoteNumber());
			pdPurchaseOrderLine.updateByAddingToColumn("PURCHASEORDERLINE", "PURCHASEORDERLINE_ID", purchaseOrderLine.getID(),
					"QUANTITYRECEIVED", -quantity);
			StockReservationPerGrade srpg = new StockReservationPerGrade(srpgID);
			pdStockReservationPerGrade.loadInfo(srpg);
			if (forUnique) {
				srpg.setQtyUniqueOrdered(srpg.getQtyUniqueOrdered() + quantity);
			} else {
				srpg.setQtyNonUniqueOrdered(srpg.getQtyNonUniqueOrdered() + quantity);
			}
			pdStockReservationPerGrade.store(srpg);
		}
		Main.getBean(ReceiveItemsInStockProcessing.class).processingForFIFOValuation(rsh.isCustomerOwned(), -quantity, null,
				rsh.getPurchaseOrderNumber(), 0, -1, sdpiID, new StockReservationPerGrade(srpgID), qualityGrade, stockTransactionID);
		pdReceiveInStockHistory.remove(rsh.getID());
		return srpgID;
	}

	/**
	 * Issues new pool items of the product and size straight into the bundle sort box: qty items
	 * with generated ID codes, or the one scanned primaryID. Each item is created in circulation
	 * (UI 20) in the bundle sort stay (1, 39), as the bundle sort scan leaves an item, for the
	 * general pool (poolType 0), related to the customer (1) or owned by it (2), in the quality grade
	 * of the type (0 new, 1 used) and with the reason code; its bundle sort scan (61) is written and
	 * it is put in the sort box. With printLabels each item gets a code label in the bundle sort
	 * label layout of the business unit.
	 *
	 * @return the print queue entries of the labels
	 */
	public ArrayList issueItemsForBundleSortScan(int qty, String primaryID, long productID, long sizeID, int poolType, long customerID,
			int qualityGradeType, long reasonCodeID, boolean printLabels, long bundleSortBoxID) throws ServerArchipelException {
		ArrayList printQueues = new ArrayList();
		BusinessUnit bu = getSession().getCurrentBusinessUnit();
		QualityGrade grade = pdQualityGrade.getQualityGradeForHighPriority(qualityGradeType == 0, false);
		long labelLayoutID = -1;
		if (printLabels) {
			try {
				labelLayoutID = HelperService.getIDByCode("BUSINESSUNIT", "BUSINESSUNIT_ID", "BUNDLESORTLABELLAYOUT_ID", Long.valueOf(bu.getID()));
			} catch (ExhaustedResultSetException e) {
				labelLayoutID = -1;
			}
		}
		long printerID = labelLayoutID > 0 ? scanService.getConfiguredLabelPrinterID(labelLayoutID) : -1;
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Date today = new Date(now.getTime());
		for (int i = 0; i < qty; i++) {
			UniqueItemPool uniqueItem = new UniqueItemPool(-1L);
			uniqueItem.setBusinessUnit(bu);
			uniqueItem.setPrimaryID(primaryID != null ? primaryID : scanService.generateIdCode(1));
			uniqueItem.setIdCodeSequenceNumber(1);
			uniqueItem.setStatus(getStatus("20"));
			uniqueItem.setStatusChangeDate(now);
			uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 39, getSession().getLocale())));
			uniqueItem.setStayChangeDate(now);
			uniqueItem.setLastScanDate(now);
			uniqueItem.setProduct(new Product(productID));
			uniqueItem.setSizeDefinition(new SizeDefinition(sizeID));
			uniqueItem.setPoolItem(1);
			uniqueItem.setCustomerOwned(poolType == 2);
			uniqueItem.setRelatedCustomer(poolType > 0 ? new Customer(customerID) : null);
			UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo();
			fixedInfo.setPurchaseDate(today);
			fixedInfo.setFirstIssueDate(today);
			fixedInfo.setLastIssueDate(today);
			fixedInfo.setNumberOfIssues(1);
			fixedInfo.setEndDateFullRent(ABSUtil.getABSMaxDate());
			fixedInfo.setQualityGrade(grade);
			fixedInfo.setReasonCode(new ReasonCode(reasonCodeID));
			uniqueItem.setUniqueItemFixedInfo(fixedInfo);
			pdUniqueItem.create(uniqueItem);
			Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 61L);
			scan.setScanTimestamp(now);
			pdScan.create(scan);
			pdBundleSortBox.getBundleSortBoxForScan(uniqueItem, bundleSortBoxID);
			if (printerID != -1) {
				printQueues.add(applicationAccessService.createPrinterQueueRecord(uniqueItem, 1, printerID, labelLayoutID, 1, today, 0, false));
			}
		}
		return printQueues;
	}

	/**
	 * Creates bundles in status 10 at the current business unit and returns their codes. With
	 * generate, nrBundles bundles are made and each gets its own ID as code; else one bundle gets
	 * the scanned idCode, which must not be in use yet. Without sort box contents a bundle holds
	 * qty pieces of the product ("N"); with contents it holds those unique items ("U"), each linked
	 * to it. A customer of 0 or less is the general pool.
	 */
	public ArrayList createBundles(String idCode, boolean generate, int nrBundles, long customerID, long productID, long sizeID,
			long finishingMethodID, int qty, int maxQty, ArrayList<BundleSortBoxContents> bsbcList) throws ServerArchipelException {
		long buID = getSession().getCurrentBusinessUnit().getID();
		if (!generate && pdUniqueBundle.getUniqueBundleIDCode(buID, idCode) != null) {
			throw new ServerArchipelException("Bundle " + idCode + " already exists");
		}
		ArrayList codes = new ArrayList();
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		for (int i = 0; i < (generate ? nrBundles : 1); i++) {
			UniqueBundle bundle = new UniqueBundle();
			bundle.setBusinessUnit(getSession().getCurrentBusinessUnit());
			bundle.setPrimaryID(generate ? "" : idCode);
			bundle.setCreationDate(new Date(timestamp.getTime()));
			if (customerID > 0) bundle.setCustomer(new Customer(customerID));
			bundle.setStatus(new Status(AppServer.getInstance().getStatusID("BN", "10", getSession().getLocale())));
			bundle.setStay(new Stay(AppServer.getInstance().getStayID(4, 10, getSession().getLocale())));
			bundle.setProduct(new Product(productID));
			bundle.setSizeDefinition(new SizeDefinition(sizeID));
			if (finishingMethodID > 0) bundle.setFinishingMethod(new FinishingMethod(finishingMethodID));
			bundle.setContentsType(bsbcList == null ? "N" : "U");
			bundle.setQuantity(qty);
			bundle.setMaxQuantity(maxQty);
			bundle.setID(pdUniqueBundle.create(bundle));
			if (generate) {
				bundle.setPrimaryID(String.valueOf(bundle.getID()));
				pdUniqueBundle.storeInfo(bundle);
			}
			if (bsbcList != null) {
				for (BundleSortBoxContents bsbc : bsbcList) {
					UniqueBundleItemLink ubil = new UniqueBundleItemLink();
					ubil.setUniqueBundle(bundle);
					ubil.setUniqueItem(bsbc.getUniqueItem());
					ubil.setBundleScanDate(timestamp);
					pdUniqueBundleItemLink.create(ubil);
					helperService.updateColumn("UNIQUEITEM", "CURRENTUNIQUEBUNDLE_ID", bsbc.getUniqueItem().getID(), Long.valueOf(bundle.getID()));
				}
			}
			codes.add(bundle.getPrimaryID());
		}
		return codes;
	}

	/** The replacement price (price type 3) of the item's customer, product and size, or null. */
	private GenericPrice findReplacementPrice(UniqueItem uniqueitem, Date referenceDate) throws ServerArchipelException {
		if (uniqueitem.getCustomer() == null) {
			return null;
		}
		ProductListPerCustomer dummyPLPC = new ProductListPerCustomer();
		dummyPLPC.setBillingMethod(1);
		dummyPLPC.setCustomer(uniqueitem.getCustomer());
		dummyPLPC.setProduct(uniqueitem.getProduct());
		dummyPLPC.setSizeDefinition(uniqueitem.getSizeDefinition());
		if (uniqueitem.getFinishingMethod() != null) {
			dummyPLPC.setFinishingMethod(uniqueitem.getFinishingMethod());
		}
		return pdPrices.findPrice(3, dummyPLPC, referenceDate);
	}
}
