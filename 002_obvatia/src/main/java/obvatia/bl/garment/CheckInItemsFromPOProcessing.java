/*
 * Books goods received against a purchase order into stock, corrects already booked receipts, and
 * moves checked-in quantities onward to work orders or to put-away locations. For each line,
 * check-in adds stock at a check-in location, lowers the ordered quantity on a reservation, writes
 * a stock transaction with FIFO data and a receive-in-stock history row, raises the quantity
 * received on the order line, and may run transfer-stock and average-purchase-price steps. The two
 * work order methods hand out what each history row still has free, oldest row first as the query
 * returns them. They throw when a work order line cannot be fully covered. The module flags set at
 * startup decide which optional steps run.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockTransferLine;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblemPrep;
import obvatia.dal.garment.IPDWorkOrderLinePreparation;
import obvatia.dal.product.IPDAggSupplierOrderingTerms;
import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Methods used to perform merchandise check in
 */
@Service
@Scope(value = "prototype")
public class CheckInItemsFromPOProcessing implements MethodObject {
	/**
	 * The session is read once, when the bean is built; with prototype scope each bean fetched
	 * from the container holds the session that was current at that moment, and its locale and
	 * business unit are used later.
	 */
	private Session session = AppServer.getCurrentSession();
	/**
	 * Filled in initialize from the session locale; it supplies the texts of the exceptions thrown
	 * when a work order line cannot be filled.
	 */
	private transient ABSResourceBundle res;

	private StockRoomService stockRoomService;

	private IPDStockRoomLocation pdStockRoomLocation;
	private IPDStockQuantity pdStockQuantity;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDQualityGrade pdQualityGrade;
	private IPDStockRoom pdStockRoom;
	private IPDStockTransaction pdStockTransaction;
	private IPDReceiveInStockHistory pdReceiveInStockHistory;
	private IPDStockTransferHeader pdStockTransferHeader;
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDCurrency pdCurrency;
	private IPDAggSupplierOrderingTerms pdAggSupplierOrderingTerms;
	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDWorkOrderLinePreparation pdWorkOrderLinePreparation;
	private IPDWorkOrderLineEmblemPrep pdWorkOrderLineEmblemPrep;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWorkOrder pdWorkOrder;
	private IPDStockTransferLine pdStockTransferLine;

	/**
	 * Module switches, set once in initialize; a flag stays false when its module lookup throws,
	 * because the exception is only logged.
	 */
	private boolean hasHTSSTOCKTRANSACTIONS;
	private boolean hasTransferStock;
	private boolean hasAVGPPValuation;

	/**
	 * Runs after construction and before any business method, so res and the three module flags
	 * are ready for every call. Each module lookup has its own try block, so one failing lookup
	 * does not stop the others from being read.
	 */
	@PostConstruct
	private void initialize() {
		res = ABSResourceBundle.getBundle("CheckinMonitor_Res", session.getLocale());

		try {
			hasHTSSTOCKTRANSACTIONS = AppServer.getInstance().hasModule("HTSSTOCKTRANSACTIONS");
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error loading module HTSSTOCKTRANSACTIONS");
		}

		try {
			hasTransferStock = AppServer.getInstance().hasModule("TRANSFERSTOCK");
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error loading module TRANSFERSTOCK");
		}
		
		try {
			hasAVGPPValuation = AppServer.getInstance().hasModule("AVGPPVALUATION");
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error loading module AVGPPVALUATION");
		}
	}

	/**
	 * This method is used to perform merchandise check in
	 * 
	 * @param purchaseOrderHeader
	 * @param stockroom
	 * @param checkinLocationForStockRoom
	 * @param lines
	 * @param reasonCodeID
	 * @param receiptNumber
	 * @param supplierDelNoteNumber
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean checkInItemsInStockFromPO(PurchaseOrderHeader purchaseOrderHeader, StockRoom stockroom,
			StockRoomLocation checkinLocationForStockRoom, List<DTOPurchaseOrderLine> lines, long reasonCodeID,
			long receiptNumber, String supplierDelNoteNumber) throws ServerArchipelException {

		// determine check in location
		StockRoomLocation checkInLocation = determineCheckInLocation(purchaseOrderHeader, stockroom,
				checkinLocationForStockRoom);

		// Helper beans are fetched once per call and reused for every line in the loop below.
		ReceiveItemsInStockProcessing receiveItemsInStockProcessing = Main
				.getBean(ReceiveItemsInStockProcessing.class);

		StockTransferHelper stockTransferHelper = Main.getBean(StockTransferHelper.class);

		// process each PO Line
		for (DTOPurchaseOrderLine line : lines) {
			// first get or create the stock definition per item for STANDARD
			// grade
			long stockDefPerItemID = stockRoomService.createOrGetStockDefinitionPerItem(stockroom.getID(),
					line.getProduct().getID(), line.getSize().getID(), -1L, false, true, -1L);

			// get or create a stock reservation per grade for the given grade
			long stockResPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(stockDefPerItemID,
					line.getGrade().getID(), true);

			// create or store stock quantity
			createOrStoreStockQuantity(stockResPerGradeID, checkInLocation, line.getTotalQuantityCheckedIn());

			// decrement stockResPerGrade qtyOrdered
			if (purchaseOrderHeader.getPurchaseorderType() == 0) {
				// The ordered quantity is lowered on the reservation of the grade actually checked
				// in, so a receipt of 5 against 8 ordered leaves 3 ordered.
				updateStockReservationPerGrade(stockResPerGradeID, line.isUniqueItem(),
						line.getTotalQuantityCheckedIn());
			} else {
				// for transfer PO update the stock reservation of the requested grade
				long gradeIDForPOL = ABSUtil.toLong((pdQualityGrade.selectOneColumnGeneric(
						"select pol.requestedgrade_id from purchaseorderline pol where pol.purchaseorderline_id = "
								+ line.getID())), 0);
				// Here stock is still added under the checked-in grade's reservation, but the
				// ordered quantity is lowered on the reservation of the order line's requested
				// grade. That reservation is created if it does not exist yet, and grade 0 is the
				// default handed to ABSUtil.toLong when the column value cannot be read as a
				// number.
				long stockResPerGradeIDForPOL = stockRoomService.createOrGetStockReservationPerGrade(stockDefPerItemID,
						gradeIDForPOL, true);
				updateStockReservationPerGrade(stockResPerGradeIDForPOL, line.isUniqueItem(),
						line.getTotalQuantityCheckedIn());
			}

			// create stock transaction
			QualityGrade qualityGrade = new QualityGrade(line.getGrade().getID());
			pdQualityGrade.loadInfo(qualityGrade);
			// The transaction type depends only on whether the grade is a new garment: 1000 if so,
			// otherwise 1001. The correction flow uses 1005 and 1006 in the same way.
			long transactionTypeID = -1;
			if (qualityGrade.isNewGarment()) {
				transactionTypeID = 1000;
			} else {
				transactionTypeID = 1001;
			}
			// The transaction must exist before the later steps, because its ID links the purchase
			// order data, the FIFO entry, the history row and the average price step.
			StockTransaction stockTransaction = createStockTransaction(purchaseOrderHeader, reasonCodeID,
					checkInLocation, line.getTotalQuantityCheckedIn(), stockDefPerItemID, stockResPerGradeID,
					qualityGrade, transactionTypeID);

			// PP and additional info on stock transaction
			stockRoomService.createOrStorePurchaseOrderStockTransaction(stockTransaction.getID(), line.getID(),
					line.getTotalQuantityCheckedIn(), supplierDelNoteNumber);

			// FIFO
			Object purchasePriceObject = pdQualityGrade.selectOneColumnGeneric(
					"select pol.purchaseprice from purchaseorderline pol where pol.purchaseorderline_id = "
							+ line.getID());
			// A missing purchase price is valued as 0 for FIFO rather than failing the receipt.
			double purchasePrice = purchasePriceObject == null ? 0 : ((BigDecimal) purchasePriceObject).doubleValue();

			// The history row below copies the transaction type from this transaction, so the
			// order of these calls must stay as it is.
			receiveItemsInStockProcessing.processingForFIFOValuation(false, line.getTotalQuantityCheckedIn(), null,
					purchaseOrderHeader.getPurchaseOrderNumber(), purchasePrice,
					purchaseOrderHeader.getCurrency().getID(), stockDefPerItemID,
					new StockReservationPerGrade(stockResPerGradeID), qualityGrade, stockTransaction.getID());

			// create receive in stock history
			createReceiveInStockHistory(purchaseOrderHeader, stockroom, reasonCodeID, receiptNumber,
					supplierDelNoteNumber, checkInLocation, line, stockResPerGradeID, qualityGrade, stockTransaction);

			// update qtyReceived on PO Line
			pdQualityGrade.updateByAddingToColumn("PURCHASEORDERLINE", "PURCHASEORDERLINE_ID", line.getID(),
					"QUANTITYRECEIVED", line.getTotalQuantityCheckedIn());

			// update qty received for stock transfer
			long stockTransferHeaderID = -1;
			// The transfer-stock update runs only when the TRANSFERSTOCK module is present and the
			// order type is 1. Otherwise stockTransferHeaderID stays -1, and that is the value
			// later passed to computeAVGPP.
			boolean isUpdatingTransferStock = hasTransferStock && purchaseOrderHeader.getPurchaseorderType() == 1;
			if (isUpdatingTransferStock) {
				// Looks up the transfer header that belongs to this purchase order and books the
				// received quantity for product, size and grade on it.
				stockTransferHeaderID = pdStockTransferHeader.getStockTransferHeaderID(purchaseOrderHeader.getID());
				boolean result = stockTransferHelper.updateTransferStock(line.getTotalQuantityCheckedIn(), -1,
						line.getProduct().getID(), line.getSize().getID(), qualityGrade.getID(), stockTransferHeaderID,
						null, false, true, false, false, false);
				
				// When the update reports false, whether unique-item records exist for this
				// product, size and grade decides how the failure is handled.
				if(!result) {
					boolean existsRecordForUniqueItems = pdStockTransferLine.existRecordForUniqueItems(stockTransferHeaderID, line.getProduct().getID(), 
							line.getSize().getID(), qualityGrade.getID());
					receiveItemsInStockProcessing.handleFailureForStockTransfer(stockTransferHeaderID, qualityGrade, existsRecordForUniqueItems);
				}
			}
			
			// AVG PP valuation
			if(hasAVGPPValuation && qualityGrade.getStockValuationMethod() == 2) {
				// The average purchase price step runs only with the AVGPPVALUATION module and a
				// grade whose valuation method is 2. It needs the full order line, including its
				// supplier ordering terms, so the line is loaded here.
				PurchaseOrderLine poLine = new PurchaseOrderLine(line.getID());
				pdPurchaseOrderLine.load(poLine);
				long productID = line.getProduct().getID();
				long sizeDefinitionID = line.getSize().getID();
				long qualityGradeID = qualityGrade.getID();
				// An order without a customer passes -1 as the customer ID.
				long customerID = purchaseOrderHeader.getCustomer() != null ? purchaseOrderHeader.getCustomer().getID() : -1;
				// The order currency is loaded in place, so the object passed to computeAVGPP
				// carries its full data and not only its ID.
				pdCurrency.load(purchaseOrderHeader.getCurrency());
				
				// Returns 0 when the line has no ordering terms or they cannot be read, so the
				// average price is then computed without a transport charge.
				int transportCostPerc = getTransportCostPerc(poLine);
				try {
					receiveItemsInStockProcessing.computeAVGPP(productID, sizeDefinitionID, qualityGradeID, customerID,
						stockResPerGradeID,
						reasonCodeID,
						stockTransaction.getID(),
						line.getTotalQuantityCheckedIn(), true, stockTransferHeaderID,
						isUpdatingTransferStock, poLine,
						purchaseOrderHeader, purchaseOrderHeader.getCurrency(), stockroom,
						transportCostPerc, qualityGrade.isNewGarment());
				} catch (SQLException e) {
					// An SQLException from the average price step goes to the exception handler
					// and is not rethrown, so the loop continues with the next line.
					ExceptionHandlerServer.handle(e);
				}					
			}
		}

		// update status purchase order
		boolean completed = receiveItemsInStockProcessing.updatePOForReceiveItemIntoStockPO(purchaseOrderHeader, 0);
		// True when the status update reports the order as fully received; callers get this flag
		// back as the result of the check-in.
		return completed;

	}

	/**
	 * Applies a signed correction to earlier receipts: each line's QTYToCorrect may be negative,
	 * and every stock, reservation, transaction and order line figure is moved by that difference.
	 * An empty list returns before any work.
	 */
	public void correctCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom,
			int typeOfMerchandise, long reasonCodeID, List<DTOCheckinMonitorCorrections> lines)
			throws ServerArchipelException {
		if (lines.isEmpty()) {
			return;
		}

		ReceiveItemsInStockProcessing receiveItemsInStockProcessing = Main
				.getBean(ReceiveItemsInStockProcessing.class);
		// Set anew for each line from that line's order line. The status update after the loop
		// uses the header of the last line processed, which is why an empty list has to return
		// early.
		PurchaseOrderHeader purchaseOrderHeader = null;
		for (DTOCheckinMonitorCorrections line : lines) {
			// Example: 10 checked in with a correction of -2 gives a difference of -2, and the
			// history row is set to 8.
			int difference = line.getQTYToCorrect();
			// update qty on RISH in any case
			pdReceiveInStockHistory.updateColumn("RECEIVEINSTOCKHISTORY", "QUANTITY", line.getID(),
					line.getQTYCheckedIn() + line.getQTYToCorrect());

			// The history row is reloaded after its quantity update to get its reservation, order
			// line and grade, which drive every later step of this line.
			ReceiveInStockHistory receiveInStockHistory = new ReceiveInStockHistory(line.getID());
			pdReceiveInStockHistory.loadInfo(receiveInStockHistory);
			// The stock definition is found from the reservation, so corrections do not need the
			// product and size on the input line.
			long stockDefPerItemID = pdStockDefinitionPerItem
					.getStockDefintionPerItemID(receiveInStockHistory.getStockReservationPerGrade().getID());

			purchaseOrderHeader = pdPurchaseOrderHeader
					.getPOHMinimalStockroomInfoForPOLine(receiveInStockHistory.getPurchaseOrderLine().getID());

			// A negative difference lowers the quantity at the location.
			// createOrStoreStockQuantity does not write a row for a negative difference when none
			// exists yet.
			createOrStoreStockQuantity(receiveInStockHistory.getStockReservationPerGrade().getID(),
					checkinLocationForStockRoom, difference);

			// decrement stockResPerGrade qtyOrdered
			if (purchaseOrderHeader.getPurchaseorderType() == 0) {
				// Passing a negative difference raises the ordered quantity again, because
				// updateStockReservationPerGrade subtracts it. The result is only clamped at 0,
				// never capped at any upper limit.
				updateStockReservationPerGrade(receiveInStockHistory.getStockReservationPerGrade().getID(),
						pdPurchaseOrderLine
								.isPOlineUnique(receiveInStockHistory.getPurchaseOrderLine().getID()),
						difference);
			} else {
				// for transfer PO update the stock reservation of the requested grade
				long gradeIDForPOL = ABSUtil.toLong((pdQualityGrade.selectOneColumnGeneric(
						"select pol.requestedgrade_id from purchaseorderline pol where pol.purchaseorderline_id = "
								+ receiveInStockHistory.getPurchaseOrderLine().getID())),
						0);
				// As in check-in, a transfer order corrects the ordered quantity on the requested
				// grade's reservation, creating it if needed.
				long stockResPerGradeIDForPOL = stockRoomService.createOrGetStockReservationPerGrade(stockDefPerItemID, gradeIDForPOL, true);
				updateStockReservationPerGrade(stockResPerGradeIDForPOL,
						pdPurchaseOrderLine
								.isPOlineUnique(receiveInStockHistory.getPurchaseOrderLine().getID()),
						difference);
			}

			// create stock transaction
			QualityGrade qualityGrade = new QualityGrade(receiveInStockHistory.getQualityGrade().getID());
			pdQualityGrade.loadInfo(qualityGrade);
			// Corrections use transaction type 1005 for new-garment grades and 1006 otherwise.
			long transactionTypeID = -1;
			if (qualityGrade.isNewGarment()) {
				transactionTypeID = 1005;
			} else {
				transactionTypeID = 1006;
			}
			// With a negative difference, createStockTransaction records the location as the
			// source and not as the target.
			StockTransaction stockTransaction = createStockTransaction(purchaseOrderHeader, reasonCodeID,
					checkinLocationForStockRoom, difference, stockDefPerItemID,
					receiveInStockHistory.getStockReservationPerGrade().getID(), qualityGrade, transactionTypeID);

			// PP and additional info on stock transaction
			stockRoomService.createOrStorePurchaseOrderStockTransaction(stockTransaction.getID(),
					receiveInStockHistory.getPurchaseOrderLine().getID(), difference,
					String.valueOf(line.getSupplierReferenceNumber()));

			// FIFO
			Object purchasePriceObject = pdQualityGrade.selectOneColumnGeneric(
					"select pol.purchaseprice from purchaseorderline pol where pol.purchaseorderline_id = "
							+ receiveInStockHistory.getPurchaseOrderLine().getID());
			// As in check-in, a missing order line price is valued as 0 for the FIFO step.
			double purchasePrice = purchasePriceObject == null ? 0 : ((BigDecimal) purchasePriceObject).doubleValue();

			receiveItemsInStockProcessing.processingForFIFOValuation(false, difference, null,
					purchaseOrderHeader.getPurchaseOrderNumber(), purchasePrice,
					purchaseOrderHeader.getCurrency().getID(), stockDefPerItemID,
					receiveInStockHistory.getStockReservationPerGrade(), qualityGrade, stockTransaction.getID());

			// update qtyReceived on PO Line
			pdQualityGrade.updateByAddingToColumn("PURCHASEORDERLINE", "PURCHASEORDERLINE_ID",
					receiveInStockHistory.getPurchaseOrderLine().getID(), "QUANTITYRECEIVED", difference);

			// check if the new received quantity is equal to the qty prepared
			if (line.getQTYCheckedIn() + line.getQTYToCorrect() == line.getQTYPrepared()) {
				// Example: 10 checked in, correction -2, 8 prepared gives 10 + (-2) == 8, so the
				// row is marked as fully checked out.
				pdReceiveInStockHistory.updateCheckedOutCompletely(receiveInStockHistory.getID(), 1);
			}
		}

		// update PO status
		receiveItemsInStockProcessing.updatePOForReceiveItemIntoStockPO(purchaseOrderHeader, 0);
	}

	/**
	 * Tries to distribute the quantity from the purchase order line across the
	 * white garments work order lines.
	 * 
	 * @param stockroom
	 * @param checkinLocationForStockRoom
	 * @param purchaseOrderLineID
	 * @param stockReservationPerGradeID
	 * @param typeOfMerchandise
	 * @param lines
	 * @throws ServerArchipelException
	 */
	public void prepareWOsBasedOnCheckedInQuantities(StockRoom stockroom,
			StockRoomLocation checkinLocationForStockRoom, long purchaseOrderLineID, long stockReservationPerGradeID,
			int typeOfMerchandise, List<DTOCheckinMonitorLinkedWOLines> lines) throws ServerArchipelException {
		// Free quantity of the current history row and the part of it that goes to the current
		// work order line.
		int qtyToDistribute;
		int qtyForCurrentRISH;
		// The history rows are queried again for each work order line. Preparations written for
		// earlier lines are then already counted in getQuantityPrepared, so the same stock is not
		// handed out twice.
		for (DTOCheckinMonitorLinkedWOLines line : lines) {
			// get check in history lines
			List<DTOCheckinMonitorCorrections> receiveInStockHistoryLines = pdReceiveInStockHistory
					.getCheckinHistoryLines(checkinLocationForStockRoom.getID(), purchaseOrderLineID,
							stockReservationPerGradeID, true, false, -1);
			// Example: a line needs 7 and two rows have 4 and 5 free. The first gives 4, which
			// uses it up, so it is marked complete and 3 remain. The second gives 3, which is less
			// than its 5, so it is not marked, and the remainder 0 ends the loop.
			for (DTOCheckinMonitorCorrections receiveInStockHistory : receiveInStockHistoryLines) {
				// The free quantity of a row is what was checked in minus what is already prepared
				// for work order lines.
				qtyToDistribute = receiveInStockHistory.getQTYCheckedIn() - pdWorkOrderLinePreparation
						.getQuantityPrepared(false, receiveInStockHistory.getID());

				// emblems: subtract also the quantity prepared for emblems
				if (typeOfMerchandise == 4) {
					// For merchandise type 4 the quantity already prepared for emblems is
					// subtracted as well.
					qtyToDistribute -= pdWorkOrderLineEmblemPrep.getQuantityPrepared(receiveInStockHistory.getID());
				}

				// Rows with nothing free, or with more prepared than checked in, are skipped.
				if (qtyToDistribute <= 0) {
					continue;
				}

				// create or update work order line preparation lines
				qtyForCurrentRISH = Math.min(line.getQtyToPrepare(), qtyToDistribute);

				// A line with an emblem ID above 0 is prepared as an emblem preparation. Any other
				// line gets a normal work order line preparation, without updating the filled
				// quantity.
				if (line.getWorkOrderLineEmblemID() > 0) {
					createOrUpdateWorkOrderLineEmblemPrep(line.getWorkOrderLineEmblemID(),
							receiveInStockHistory.getID(), qtyForCurrentRISH);
				} else {
					createOrUpdateWorkOrderLinePreparation(line.getWorkOrderLineID(), receiveInStockHistory.getID(),
							qtyForCurrentRISH, false);
				}

				// check if we have a match
				if (qtyForCurrentRISH == qtyToDistribute) {
					// The row is flagged as fully checked out only when this line takes all of its
					// remaining free quantity.
					pdReceiveInStockHistory.updateCheckedOutCompletely(receiveInStockHistory.getID(), 1);
				}
				// The input DTO is changed in place; after the call its remaining quantity is what
				// could not be placed.
				line.setQtyToPrepare(line.getQtyToPrepare() - qtyForCurrentRISH);

				if (line.getQtyToPrepare() == 0) {
					break;
				}
			}

			// Throws at the first work order line that cannot be fully covered, so later lines are
			// not processed. Preparations already written in this call are not undone here.
			if (line.getQtyToPrepare() > 0) {
				throw new ServerArchipelException(res.getString("msgLineForWO") + " " + line.getWorkOrderNumber() + " "
						+ res.getString("msgCouldNotBeFilled"));
			}
		}
	}

	/**
	 * For each replenishment line, takes free quantity from history rows as in
	 * prepareWOsBasedOnCheckedInQuantities, but also fills the preparation. It then moves the
	 * quantity from the check-in location to the selected location, writes a negative and a
	 * positive transaction, and adds it to the back order records and the work order line.
	 */
	public void putAwayItemsBasedOnCheckedInQuantities(StockRoom stockroom,
			StockRoomLocation checkinLocationForStockRoom, long stockReservationPerGradeID, int typeOfMerchandise,
			long reasonCodeID, List<DTOCheckinMonitorReplenishment> lines) throws ServerArchipelException {
		if (lines.isEmpty()) {
			return;
		}

		// The grade, stock definition and transaction type are the same for every line, so they
		// are read once before the loop: 1020 for a new-garment grade, otherwise 1021.
		QualityGrade qualityGrade = pdStockReservationPerGrade.getSRGQuality(stockReservationPerGradeID);

		// data for the stock transactions
		long stockDefPerItemID = pdStockDefinitionPerItem.getStockDefintionPerItemID(stockReservationPerGradeID);
		long transactionTypeID = -1;
		if (qualityGrade.isNewGarment()) {
			transactionTypeID = 1020;
		} else {
			transactionTypeID = 1021;
		}

		for (DTOCheckinMonitorReplenishment line : lines) {
			// The full quantity is kept before the loop, because the loop counts
			// line.getToPutAwayQty() down to 0. The stock moves and filled quantities below use
			// this saved value.
			int qtyToPutAway = line.getToPutAwayQty();

			// Only history rows of this line's order line at the check-in location are taken into
			// account.
			List<DTOCheckinMonitorCorrections> receiveInStockHistoryLines = pdReceiveInStockHistory
					.getCheckinHistoryLines(checkinLocationForStockRoom.getID(), line.getPurchaseOrderLineID(),
							stockReservationPerGradeID, true, false, -1);
			int qtyToDistribute, qtyForCurrentRISH;
			for (DTOCheckinMonitorCorrections receiveInStockHistory : receiveInStockHistoryLines) {
				qtyToDistribute = receiveInStockHistory.getQTYCheckedIn() - pdWorkOrderLinePreparation
						.getQuantityPrepared(false, receiveInStockHistory.getID());

				// emblems: subtract also the quantity prepared for emblems
				if (typeOfMerchandise == 4) {
					qtyToDistribute -= pdWorkOrderLineEmblemPrep.getQuantityPrepared(receiveInStockHistory.getID());
				}

				if (qtyToDistribute <= 0) {
					continue;
				}

				// Preparations made here also set the filled quantity, unlike the work order
				// preparation flow.
				qtyForCurrentRISH = Math.min(line.getToPutAwayQty(), qtyToDistribute);
				// create or update work order line preparation
				createOrUpdateWorkOrderLinePreparation(line.getWorkOrderLineID(), receiveInStockHistory.getID(),
						qtyForCurrentRISH, true);

				// check if we have a match
				if (qtyForCurrentRISH == qtyToDistribute) {
					// As in the work order flow, a row is marked complete only when this line uses
					// up all of its free quantity.
					pdReceiveInStockHistory.updateCheckedOutCompletely(receiveInStockHistory.getID(), 1);
				}
				line.setToPutAwayQty(line.getToPutAwayQty() - qtyForCurrentRISH);

				if (line.getToPutAwayQty() == 0) {
					break;
				}
			}

			// Throws before any stock is moved for this line, but lines earlier in the list have
			// already been fully processed.
			if (line.getToPutAwayQty() > 0) {
				throw new ServerArchipelException(res.getString("msgLineForWO") + " " + line.getWorkOrderNumber() + " "
						+ res.getString("msgCouldNotBeFilled"));
			}

			// remove quantity from checkin location and create stock
			// transaction (only for the WO quantity)
			createOrStoreStockQuantity(stockReservationPerGradeID, checkinLocationForStockRoom, -qtyToPutAway);

			// The outgoing transaction carries a negative quantity, so the check-in location is
			// recorded as its source.
			createStockTransactionForPutAway(reasonCodeID, checkinLocationForStockRoom, -qtyToPutAway,
					stockDefPerItemID, stockReservationPerGradeID, qualityGrade, transactionTypeID);

			// determine the grade and stock reservation to put away into
			long putAwayStockResPerGradeID = -1;
			QualityGrade putAwayGrade = null;
			// A put-away grade that differs from the source grade gets its own reservation under
			// the same stock definition, created if missing, so the goods are regraded as they
			// move. A missing or equal grade keeps the source reservation.
			if (line.getPutAwayGrade() != null && line.getPutAwayGrade().getID() != qualityGrade.getID()) {
				long putAwayGradeID = line.getPutAwayGrade().getID();
				putAwayGrade = new QualityGrade(putAwayGradeID);
				pdQualityGrade.loadInfo(putAwayGrade);
				putAwayStockResPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(stockDefPerItemID,
						putAwayGradeID, true);
			} else {
				putAwayGrade = qualityGrade;
				putAwayStockResPerGradeID = stockReservationPerGradeID;
			}

			// Only the ID of the selected location is set; createOrStoreStockQuantity and the
			// transaction use nothing but that ID.
			StockRoomLocation putAwayLocation = new StockRoomLocation(line.getSelectedStockroomLocationID());
			// The same quantity removed from the check-in location is added here, so the stock
			// total across locations stays the same apart from any change of grade.
			createOrStoreStockQuantity(putAwayStockResPerGradeID, putAwayLocation, qtyToPutAway);

			// The incoming transaction records the selected location as its target.
			createStockTransactionForPutAway(reasonCodeID, putAwayLocation, qtyToPutAway, stockDefPerItemID,
					putAwayStockResPerGradeID, putAwayGrade, transactionTypeID);

			// update back order exeution wol
			pdStockTransaction.updateByAddingToColumn("BACKORDEREXECUTIONWOL", "BACKORDEREXECUTIONWOL_ID",
					line.getBackOrderExecutionWolID(), "QUANTITYFILLED", qtyToPutAway);

			// update back ordering wol
			pdStockTransaction.updateByAddingToColumn("BACKORDERWOL", "BACKORDERWOL_ID", line.getBackOrderWolID(),
					"QUANTITYFILLED", qtyToPutAway);

			// update workOrderLine quantity filled
			pdWorkOrderLine.updateQuantityFilledAndCompletionDate(line.getWorkOrderLineID(), qtyToPutAway);

			// update work order status
			pdWorkOrder.updateWorkOrderStatus(line.getWorkOrderID());

		}
	}

	/**
	 * Keyed by the pair of work order line and history row: an existing pair gets its quantity
	 * changed through updateQtyPrepared, otherwise a new row is created.
	 */
	private void createOrUpdateWorkOrderLinePreparation(long workOrderLineID, long receiveInStockHistoryID,
			int qtyForCurrentRISH, boolean updateAlsoQtyFilled) throws ServerArchipelException {
		// check whether such a combination already exists
		boolean existsPreparation = pdWorkOrderLinePreparation.existsWorkOrderLinePreparation(workOrderLineID,
				receiveInStockHistoryID);
		// Both flags go to updateQtyPrepared; the second tells it whether to change the filled
		// quantity as well.
		if (existsPreparation) {
			pdWorkOrderLinePreparation.updateQtyPrepared(workOrderLineID, receiveInStockHistoryID, qtyForCurrentRISH,
					true, updateAlsoQtyFilled);
		} else {
			WorkOrderLinePreparation workOrderLinePreparation = new WorkOrderLinePreparation();
			// The history row ID is used as the ID of the new preparation, and the work order line
			// completes the key.
			workOrderLinePreparation.setID(receiveInStockHistoryID);
			workOrderLinePreparation.setWorkOrderLine(new WorkOrderLine(workOrderLineID));
			workOrderLinePreparation.setQtyPrepared(qtyForCurrentRISH);
			// The filled quantity is set only for the put-away flow; in the work order flow it is
			// left at its default.
			if (updateAlsoQtyFilled) {
				workOrderLinePreparation.setQtyFilled(qtyForCurrentRISH);
			}

			pdWorkOrderLinePreparation.create(workOrderLinePreparation);
		}
	}

	/**
	 * Create or update the emblem preparation entries
	 * 
	 * @param workOrderLineEmblemID
	 * @param receiveInStockHistoryID
	 * @param qtyForCurrentRISH
	 * @throws ServerArchipelException
	 */
	private void createOrUpdateWorkOrderLineEmblemPrep(long workOrderLineEmblemID, long receiveInStockHistoryID,
			int qtyForCurrentRISH) throws ServerArchipelException {
		// check whether such a combination already exists
		boolean existsPreparation = pdWorkOrderLineEmblemPrep.existsWorkOrderLineEmblemPrep(workOrderLineEmblemID,
				receiveInStockHistoryID);
		// Same create-or-update rule as the work order line preparation, keyed by emblem line and
		// history row, with no filled quantity.
		if (existsPreparation) {
			pdWorkOrderLineEmblemPrep.updateQtyPrepared(workOrderLineEmblemID, receiveInStockHistoryID,
					qtyForCurrentRISH, true);
		} else {
			WorkOrderLineEmblemPrep workOrderLineEmblemPrep = new WorkOrderLineEmblemPrep();
			// As with line preparations, the new emblem preparation takes the history row ID as
			// its ID.
			workOrderLineEmblemPrep.setID(receiveInStockHistoryID);
			workOrderLineEmblemPrep.setWorkOrderLineEmblem(new WorkOrderLineEmblem(workOrderLineEmblemID));
			workOrderLineEmblemPrep.setQtyPrepared(qtyForCurrentRISH);

			pdWorkOrderLineEmblemPrep.create(workOrderLineEmblemPrep);
		}
	}

	/**
	 * Returns the transport charge percentage of the supplier ordering terms of
	 * the PO line, or 0 if there are none or they cannot be read
	 * 
	 * @param poLine
	 */
	private int getTransportCostPerc(PurchaseOrderLine poLine) {
		// Without ordering terms on the line the method skips the lookup and returns 0.
		if (poLine.getSupplierOrderingTerms() != null) {
			try {
				return pdAggSupplierOrderingTerms
						.getTransportChargePercentage(poLine.getSupplierOrderingTerms().getID());
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Error reading Agg Supplier Ordering Terms");
			}
		}
		// Also reached when the lookup throws, because the exception is only logged.
		return 0;
	}

	/**
	 * Create receive in stock history line based on the given parameters
	 * 
	 * @param purchaseOrderHeader
	 * @param stockroom
	 * @param reasonCodeID
	 * @param receiptNumber
	 * @param supplierDelNoteNumber
	 * @param checkInLocation
	 * @param line
	 * @param stockResPerGradeID
	 * @param qualityGrade
	 * @param stockTransaction
	 * @throws ServerArchipelException
	 */
	private void createReceiveInStockHistory(PurchaseOrderHeader purchaseOrderHeader, StockRoom stockroom,
			long reasonCodeID, long receiptNumber, String supplierDelNoteNumber, StockRoomLocation checkInLocation,
			DTOPurchaseOrderLine line, long stockResPerGradeID, QualityGrade qualityGrade,
			StockTransaction stockTransaction) throws ServerArchipelException {
		// The row is built for the session's current business unit with the line's product, size
		// and grade, its checked-in quantity and the order number. The other constructor arguments
		// are fixed at null, false, 0 and 0.
		ReceiveInStockHistory receiveInStockHistory = new ReceiveInStockHistory(session.getCurrentBusinessUnit(),
				stockroom, new ReasonCode(reasonCodeID), null, new Product(line.getProduct().getID()),
				new SizeDefinition(line.getSize().getID()), qualityGrade, false, 0, 0,
				line.getTotalQuantityCheckedIn(), purchaseOrderHeader.getPurchaseOrderNumber());
		receiveInStockHistory.setWorkstationCode(session.getWorkstationCode());
		receiveInStockHistory.setSupplierDelNoteNumber(supplierDelNoteNumber);
		receiveInStockHistory.setReceiptNumber(receiptNumber);
		// Row, location and area codes are copied from the check-in location, so the row still
		// shows where goods arrived if the location changes later.
		receiveInStockHistory.setRowCode(checkInLocation.getRowCode());
		receiveInStockHistory.setLocationCode(checkInLocation.getLocationCode());
		receiveInStockHistory.setAreaCode(checkInLocation.getAreaCode());
		receiveInStockHistory.setTransactionType(stockTransaction.getTransactionType());
		receiveInStockHistory.setPurchaseOrderLine(new PurchaseOrderLine(line.getID()));
		receiveInStockHistory.setStockReservationPerGrade(new StockReservationPerGrade(stockResPerGradeID));
		receiveInStockHistory.setStockRoomLocation(checkInLocation);
		// New rows start as not fully checked out. The later flows set this to 1 once the row's
		// quantity has been used up.
		receiveInStockHistory.setCheckedOutCompletely(0);

		pdReceiveInStockHistory.create(receiveInStockHistory);
	}

	/**
	 * Create stock transaction
	 * 
	 * @param purchaseOrderHeader
	 * @param reasonCodeID
	 * @param checkInLocation
	 * @param quantity
	 * @param stockDefPerItemID
	 * @param stockResPerGradeID
	 * @param qualityGrade
	 * @param transactionTypeID
	 * @return
	 * @throws ServerArchipelException
	 */
	private StockTransaction createStockTransaction(PurchaseOrderHeader purchaseOrderHeader, long reasonCodeID,
			StockRoomLocation checkInLocation, int quantity, long stockDefPerItemID, long stockResPerGradeID,
			QualityGrade qualityGrade, long transactionTypeID) throws ServerArchipelException {
		// One timestamp is taken so the transaction date and its timestamp agree.
		long time = System.currentTimeMillis();

		// document type
		int documentType = -1;
		// Document type 2 for purchase order type 0 and 1 for any other type.
		if (purchaseOrderHeader.getPurchaseorderType() == 0) {
			documentType = 2;
		} else {
			documentType = 1;
		}

		String documentNumberPrefix = null;
		// A document number prefix is set only when the HTSSTOCKTRANSACTIONS module is present:
		// "Z" for type 0 orders and "E" otherwise. Without the module the prefix stays null.
		if (hasHTSSTOCKTRANSACTIONS) {
			// document number prefix
			if (purchaseOrderHeader.getPurchaseorderType() == 0) {
				documentNumberPrefix = "Z";
			} else {
				documentNumberPrefix = "E";
			}
		}

		// populate product value
		ArrayList<ProductSizeQuality> pvList = new ArrayList<>();
		ProductSizeQuality psq = new ProductSizeQuality();
		psq.setStockReservationPerGrade_ID(stockResPerGradeID);
		psq.setStockDefinitionPerItem_ID(stockDefPerItemID);
		psq.setValuationMethod(qualityGrade.getStockValuationMethod());
		pvList.add(psq);
		// The value is requested for one reservation and stock definition with the grade's
		// valuation method. Its calculation price is stored on the transaction.
		StockValueDTO valueDTO = pdStockRoom.getProductValue(pvList, -1, false);

		long fromStockRoomLocationID = -1l;
		long toStockRoomLocationID = -1l;
		// The sign of the quantity decides the direction: 0 or more fills the target location, a
		// negative value fills the source location, and the other side stays -1.
		if (quantity >= 0) {
			// toStockRoom
			toStockRoomLocationID = checkInLocation.getID();
		} else {
			// fromStockRoom
			fromStockRoomLocationID = checkInLocation.getID();
		}

		// The purchase order number is stored as the document number, and the quantity keeps its
		// sign.
		StockTransaction stockTransaction = new StockTransaction(stockResPerGradeID, new Date(time), reasonCodeID,
				transactionTypeID, false, new Timestamp(time), fromStockRoomLocationID, toStockRoomLocationID,
				documentType, purchaseOrderHeader.getPurchaseOrderNumber(), documentNumberPrefix,
				qualityGrade.getStockValuationMethod(), valueDTO.getCalculationPrice(),
				null, quantity);
		pdStockTransaction.create(stockTransaction);

		return stockTransaction;
	}

	/**
	 * Create stock transaction for put away functionality. For each
	 * stockresgrade and location reservation pergrade that are part of the
	 * movement create one transaction. The transaction quantity is the quantity
	 * moved from one location to another (positive quantity or negative quantity
	 * depending on if we talk about checkin location or the location to where we
	 * put away the product).
	 * 
	 * NOTE: In this case there is no transferRef to be filled
	 * 
	 * @param reasonCodeID
	 * @param checkInLocation
	 * @param quantity
	 * @param stockDefPerItemID
	 * @param stockResPerGradeID
	 * @param qualityGrade
	 * @param transactionTypeID
	 * @return
	 * @throws ServerArchipelException
	 */
	private StockTransaction createStockTransactionForPutAway(long reasonCodeID,
			StockRoomLocation checkInLocation, int quantity, long stockDefPerItemID, 
			long stockResPerGradeID, QualityGrade qualityGrade, long transactionTypeID) throws ServerArchipelException {
		// Works like createStockTransaction but without a purchase order: document type 0 and
		// document number 0L.
		long time = System.currentTimeMillis();

		// document type 0
		int documentType = 0;

		// With HTSSTOCKTRANSACTIONS the put-away prefix is "L"; without the module it stays null.
		String documentNumberPrefix = null;
		if (hasHTSSTOCKTRANSACTIONS) {
			documentNumberPrefix = "L";
		}

		// populate product value
		ArrayList<ProductSizeQuality> pvList = new ArrayList<>();
		ProductSizeQuality psq = new ProductSizeQuality();
		psq.setStockReservationPerGrade_ID(stockResPerGradeID);
		psq.setStockDefinitionPerItem_ID(stockDefPerItemID);
		psq.setValuationMethod(qualityGrade.getStockValuationMethod());
		pvList.add(psq);
		StockValueDTO valueDTO = pdStockRoom.getProductValue(pvList, -1, false);

		long fromStockRoomLocationID = -1l;
		long toStockRoomLocationID = -1l;
		if (quantity >= 0) {
			// toStockRoom
			toStockRoomLocationID = checkInLocation.getID();
		} else {
			// fromStockRoom
			fromStockRoomLocationID = checkInLocation.getID();
		}

		// Source or target location follows the sign of the quantity, as in
		// createStockTransaction, so each put-away produces one transaction out of the check-in
		// location and one into the put-away location.
		StockTransaction stockTransaction = new StockTransaction(stockResPerGradeID, new Date(time), reasonCodeID,
				transactionTypeID, false, new Timestamp(time), fromStockRoomLocationID, toStockRoomLocationID,
				documentType, 0L, documentNumberPrefix, qualityGrade.getStockValuationMethod(),
				valueDTO.getCalculationPrice(),
				null, quantity);
		pdStockTransaction.create(stockTransaction);

		return stockTransaction;
	}

	/**
	 * Update stock reservation per grade
	 * 
	 * @param stockResPerGradeID
	 * @param unique
	 * @param quantity
	 * @throws ServerArchipelException
	 */
	private void updateStockReservationPerGrade(long stockResPerGradeID, boolean unique, int quantity)
			throws ServerArchipelException {
		// The reservation is loaded, changed in memory and stored back as a whole.
		StockReservationPerGrade stockReservationPerGrade = new StockReservationPerGrade(stockResPerGradeID);
		pdStockReservationPerGrade.loadInfo(stockReservationPerGrade);

		// The unique flag decides which counter changes, unique-ordered or non-unique-ordered. The
		// other counter is left as it is.
		if (unique) {
			stockReservationPerGrade.setQtyUniqueOrdered(stockReservationPerGrade.getQtyUniqueOrdered() - quantity);

			// The result is clamped at 0: 10 ordered and 12 received gives -2, which is stored as
			// 0. A negative quantity, as from a correction, raises the counter instead.
			if (stockReservationPerGrade.getQtyUniqueOrdered() < 0) {
				stockReservationPerGrade.setQtyUniqueOrdered(0L);
			}

		} else {
			stockReservationPerGrade
					.setQtyNonUniqueOrdered(stockReservationPerGrade.getQtyNonUniqueOrdered() - quantity);

			if (stockReservationPerGrade.getQtyNonUniqueOrdered() < 0) {
				stockReservationPerGrade.setQtyNonUniqueOrdered(0L);
			}
		}

		// Stores the reservation with the clamped counter; the quantity that was clamped off is
		// not kept anywhere.
		pdStockReservationPerGrade.store(stockReservationPerGrade);
	}

	/**
	 * Create or store stock quantity
	 * 
	 * @param stockResPerGradeID
	 * @param checkInLocation
	 * @param qtyNonUnique
	 * @throws ServerArchipelException
	 */
	private void createOrStoreStockQuantity(long stockResPerGradeID, StockRoomLocation checkInLocation, int qtyNonUnique)
			throws ServerArchipelException {
		// Holds the current non-unique quantity for this reservation at this location, used to
		// decide how the row is updated.
		long existingStockQuantityNonUnique = 0;
		try {
			// Reads QTYNONUNIQUE of the row matching this reservation and location. Any exception
			// from the lookup counts as no matching row.
			existingStockQuantityNonUnique = HelperService.getIDByCode("STOCKQUANTITY", "QTYNONUNIQUE",
					"STOCKRESERVATIONPERGRADE_ID", stockResPerGradeID, "STOCKROOMLOCATION_ID", checkInLocation.getID());
		} catch (Exception ex) {
			// create new stock quantity
			if (qtyNonUnique > 0) {
				// A new row is written only for a positive quantity, so a zero or negative change
				// with no existing row writes nothing.
				StockQuantity stockQuantity = new StockQuantity(stockResPerGradeID);
				stockQuantity.setStockReservationPerGrade(new StockReservationPerGrade(stockResPerGradeID));
				stockQuantity.setStockRoomLocation(checkInLocation);
				stockQuantity.setQtyNonUnique(qtyNonUnique);

				pdStockQuantity.create(stockQuantity);
			}

			// After the exception path the method ends, whether or not a row was created.
			return;
		}

		// update stock quantity
		if (existingStockQuantityNonUnique + qtyNonUnique > 0) {
			// When the sum stays positive the change is added, for example 5 existing and -3 gives
			// 2.
			pdStockQuantity.updateQtyNONUniqueSQ(stockResPerGradeID, qtyNonUnique, checkInLocation.getID(), true);
		} else {
			// Otherwise the update is called with 0 and false instead of the change, for example 5
			// existing and -8, which would give -3.
			pdStockQuantity.updateQtyNONUniqueSQ(stockResPerGradeID, 0, checkInLocation.getID(), false);
		}
	}

	/**
	 * Determine check in location based on the checkin location of the stock
	 * room, stockroom, purchase order header and the area codes.
	 * 
	 * @param purchaseOrderHeader
	 * @param stockroom
	 * @param checkinLocationForStockRoom
	 * @return
	 * @throws ServerArchipelException
	 */
	private StockRoomLocation determineCheckInLocation(PurchaseOrderHeader purchaseOrderHeader, StockRoom stockroom,
			StockRoomLocation checkinLocationForStockRoom) throws ServerArchipelException {
		StockRoomLocation checkInLocation = null;
		// Ship-to values 0 and 1 use the stockroom's given check-in location. Values 2 and 3 get a
		// location of their own, keyed by the order number, and any other value returns null.
		switch (purchaseOrderHeader.getShipTo()) {
		case 0:
		case 1:
			// The passed location is returned as is, without any database lookup.
			checkInLocation = checkinLocationForStockRoom;
			break;
		case 2:
			// delivery point of the customer
			checkInLocation = createOrGetCheckInLocation(stockroom,
					String.valueOf(purchaseOrderHeader.getPurchaseOrderNumber()),
					String.valueOf(purchaseOrderHeader.getDeliveryPointLinkId().getCustomer().getNumber()),
					stockroom.getCheckinAreaCust());
			break;
		case 3:
			// specific address
			checkInLocation = createOrGetCheckInLocation(stockroom,
					String.valueOf(purchaseOrderHeader.getPurchaseOrderNumber()), "ADDRESS", stockroom.getCheckinAreaSpec());
			break;
		// Any other ship-to value falls through here and leaves the location null.
		default:
			break;
		}

		// May be null for an unhandled ship-to value; the caller then uses it as the check-in
		// location.
		return checkInLocation;
	}

	/**
	 * Create or get check in location based on stockroom, row code, location
	 * code and area code
	 * 
	 * @param stockroom
	 * @param rowCode
	 * @param locationCode
	 * @param areaCode
	 * @return
	 * @throws ServerArchipelException
	 */
	private StockRoomLocation createOrGetCheckInLocation(StockRoom stockroom, String rowCode, String locationCode,
			String areaCode) throws ServerArchipelException {
		// The location is looked up by stockroom, row, location and area code. With the same
		// codes, a second check-in for the order reuses the location created by the first.
		StockRoomLocation checkInLocation = pdStockRoomLocation.getStockRoomLocation(stockroom.getID(), rowCode,
				locationCode, areaCode);
		// Nothing is found for these codes, so a new location is built and saved.
		if (checkInLocation == null) {
			checkInLocation = new StockRoomLocation();

			checkInLocation.setStockRoom(stockroom);
			checkInLocation.setRowCode(rowCode);
			checkInLocation.setLocationCode(locationCode);
			checkInLocation.setAreaCode(areaCode);
			// New locations get location type 13 and are flagged as overflow locations.
			checkInLocation.setLocationType(new LocationType(13L)); // TODO use
																	// constant

			checkInLocation.setOverflowLocation(true);

			// The created object is returned, so the caller books stock on it in the same call.
			pdStockRoomLocation.create(checkInLocation);
		}

		return checkInLocation;
	}

}
