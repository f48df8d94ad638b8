package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dto.DTONumber;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.stereotype.Service;

/**
 * Keeps work order line reservations, per-grade reserved quantities and non-unique stock in step
 * when stock is generated, issued or removed for a work order line.
 */
@Service
public class ScanService extends GenericService {

	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDQualityGrade pdQualityGrade;
	private IPDPickListLineOrigin pdPickListLineOrigin;

    // --------------- Update the amounts in the Stockroom (NON-UNIQUE) and the SummaryTable ------//
     // ------------------------------- for Non-Unique Stock ------------------------------------//


    /**
    * Adjusts the quantities in the WorkOrderLineReservation and the StockQuantityNonUnique and
    * StockTablesNonUnique in the case a WorkItem type is generated and deleted on a WorkOrder.
    * Instead of just deleting all WorkOrderLineReservations for a WorkOrderLine, the
    * quantities in these tables have to be updated.
    *
    * @param quantity the change in the quantity. This is always considered to have reached the
    *   WorkOrderLine (for WorkOrderLines for customers)
    * @param workOrderLineID the ID of the WorkOrderLine
    * @param workOrderID the ID of the WorkOrder the WorkOrderLine belongs to. -1 for non-workorderline
	* based reservations
	* @param customerOwned whether the Stock process is performed for customer owned stock
    * @param calledFromReceiveItemsFromPO whether this update is at the reception of an accessory
    *   or printing package (same functionality for printing packages as for accessories)
    * @param reasonCodeID
	* @param purchaseOrderLineID relevant for receive on PO
	* @param stockReservations the stockReservations that are found for the Accessory
	*   (when isStockUpdate is true) -> receive on PO for workorder or shoppingcart
	* @param isStockUpdate true if stock quantities should also be updated (default);
	*   otherwise false
	* @param quantDirect If stock is allocated directly to the workorderline when
	*   receiving on the purchase order -> quantity allocated to the workorderline
	* @param fromPLBasedIssue normal reservationclass with the situation when called from
	*   an issue from picklistline
	* @return the updated stockquantities per stockroom
     */
	public Hashtable updateNonUniqueStockWOAndReservations(int quantity, long workOrderLineID,
			long workOrderID, boolean customerOwned, boolean calledFromReceiveItemsFromPO,
			long reasonCodeID, long purchaseOrderLineID, ArrayList stockReservations, boolean isStockUpdate,
				int quantDirect, boolean fromPLBasedIssue, int createTransaction, String referenceImmediateIssue) throws ServerArchipelException {
		// Defaults isGenerate to true and fromIssuePool to false.
		return updateNonUniqueStockWOAndReservations(quantity, workOrderLineID, workOrderID, customerOwned, calledFromReceiveItemsFromPO, reasonCodeID,
				purchaseOrderLineID, stockReservations, isStockUpdate, quantDirect, fromPLBasedIssue, createTransaction, referenceImmediateIssue, true, false);
	}


    /**
    * Adjusts the quantities in the WorkOrderLineReservation and the StockQuantityNonUnique and
    * StockTablesNonUnique in the case a WorkItem type is generated and deleted on a WorkOrder.
    * Instead of just deleting all WorkOrderLineReservations for a WorkOrderLine, the
    * quantities in these tables have to be updated.
    *
    * @param quantity the change in the quantity. This is always considered to have reached the
    *   WorkOrderLine (for WorkOrderLines for customers)
    * @param workOrderLineID the ID of the WorkOrderLine
    * @param workOrderID the ID of the WorkOrder the WorkOrderLine belongs to. -1 for non-workorderline
	* based reservations
	* @param customerOwned whether the Stock process is performed for customer owned stock
    * @param calledFromReceiveItemsFromPO whether this update is at the reception of an accessory
    *   or printing package (same functionality for printing packages as for accessories)
    * @param reasonCodeID
	* @param purchaseOrderLineID relevant for receive on PO
	* @param stockReservations the stockReservations that are found for the Accessory
	*   (when isStockUpdate is true) -> receive on PO for workorder or shoppingcart
	* @param isStockUpdate true if stock quantities should also be updated (default);
	*   otherwise false
	* @param quantDirect If stock is allocated directly to the workorderline when
	*   receiving on the purchase order -> quantity allocated to the workorderline
	* @param fromPLBasedIssue false for the normal reservationclass, true when called from
	*   a picklistline based issue
	* @param createTransaction 1 if no stock transaction has to be created
	* @param fromIssuePool wether the update is called from the issue pool or not
	* @return the updated stockquantities per stockroom
     */
    public Hashtable updateNonUniqueStockWOAndReservations(int quantity, long workOrderLineID,
    		long workOrderID, boolean customerOwned, boolean calledFromReceiveItemsFromPO,
    		long reasonCodeID, long purchaseOrderLineID, ArrayList stockReservations, boolean isStockUpdate,
    		int quantDirect, boolean fromPLBasedIssue, int createTransaction, String referenceImmediateIssue,
    		boolean isGenerate, boolean fromIssuePool)
			throws ServerArchipelException {
		try {
			// keep track of the stockquantities per stockroom
			Hashtable htable = new Hashtable();
			// Step 1 consumes quantity, so the originally requested amount is kept here for the
			// stock decrease in step 2, which also lowers it as stock is taken.
			long qtyRequestedSum = quantity;
			long qtyToDecreaseOneIteration = 0L;
			WorkOrder wo = null;
			int originWo = 0;
			boolean storeNonUniquePerLocation = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
			boolean isRegisterPickingWO = false;
			// -1 means no work order: wo stays null, originWo stays 0 and the register-picking
			// flag stays false.
			if (workOrderID > -1) {
				wo = new WorkOrder(workOrderID);
				pdWorkOrder.loadInfo(wo);
				originWo = wo.getOrigin();
				isRegisterPickingWO = pdWorkOrder.isStockroomRegisterPickingFlag(workOrderID, "REGISTERPICKINGFORWORKORDER");
			}

			// -------------- 1) Decrease the quantity in the ReservationTable ----------------//
			if (!AppServer.getBooleanSettingValue("USEWORKORDERPICKING")) {

				// get all reservations for this workorderline
				ArrayList woReservations = pdWorkOrderLineReservation.lockAllWorkOrderlineReservation(workOrderLineID, false);
				// With no reservations (null or empty), step 1 is skipped and the returned table
				// stays empty.
				if (woReservations != null && woReservations.size() > 0) {
					Iterator it = woReservations.iterator();
					long prevSrgId = -1L;
					long prevSeqNr = -1L;
					int prevStockType = -1;
					boolean deleted = false;
					// Reservations are consumed in list order until the requested quantity is used
					// up; later rows are left untouched.
					while (it.hasNext() && quantity > 0) {
						WorkOrderLineReservation wolr = (WorkOrderLineReservation) it.next();
						// keep track of the stockreservation to update it later in case the
						// stock is updated too
						StockReservationPerGrade srg = wolr.getStockReservationPerGrade();
						// skip further rows of a reservation that has just been deleted
						if (prevSrgId == srg.getID() && prevSeqNr == wolr.getSequenceNumber() && prevStockType == wolr.getStocktype() && deleted) {
							continue;
						}
						// Remember the identity (grade reservation, sequence number, stock type)
						// of this row so duplicates of a deleted reservation can be skipped.
						prevSrgId = srg.getID();
						prevSeqNr = wolr.getSequenceNumber();
						prevStockType = wolr.getStocktype();
						deleted = false;
						// The whole reservation row is consumed, so it is removed instead of being
						// reduced.
						if (quantity >= wolr.getQuantity()) { // so the wolr can be deleted
							// if there is stock then the srg has to be updated
							if (isStockUpdate) {
								// Stock type 1 lowers the non-unique reserved column and type 2
								// the unique reserved column; any other type changes no reserved
								// quantity, but the row is still removed.
								if (wolr.getStocktype() == 1) {
									pdStockReservationPerGrade.updateQtyNONUniqueReserved(srg.getID(), -1L * wolr.getQuantity(), 0L);
									// update the info in the object too to be used when
									// updating the Stock
									srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() - wolr.getQuantity());
									// Only the in-memory copy is clamped at zero; the stored value
									// is changed by the delta passed above.
									if (srg.getQtyNonUniqueReserved() < 0L) {
										srg.setQtyNonUniqueReserved(0L);
									}
								}
								else if (wolr.getStocktype() == 2) {
									pdStockReservationPerGrade.updateQtyNONUniqueReserved(srg.getID(), 0L, -1L * wolr.getQuantity());
									// update the info in the object too to be used when
									// updating the Stock
									srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() - wolr.getQuantity());
									if (srg.getQtyUniqueReserved() < 0L) {
										srg.setQtyUniqueReserved(0L);
									}
								}
							}
							pdWorkOrderLineReservation.removeWorkOrderLineReservation(workOrderLineID, wolr.getStocktype(), srg.getID(), wolr.getSequenceNumber());
							deleted = true;

							// The remainder moves on to the next reservation, e.g. 10 requested
							// against a row of 4 leaves 6.
							quantity = (int) (quantity - wolr.getQuantity());
							// keep track of the stockquantities per stockroom
							Long iQty = (Long) htable.get(srg.getStockDefinitionPerItem().getStockRoom());
							// First amount recorded for this stockroom.
							if (iQty == null) {
								iQty = wolr.getQuantity();
							}
							else {
								iQty = iQty + wolr.getQuantity();
							}
							htable.put(srg.getStockDefinitionPerItem().getStockRoom(), iQty);
						}
						// or the quantity has to be decreased
						else {
							// only one iteration so use the quantity
							if (isStockUpdate) {
								if (wolr.getStocktype() == 1) {
									pdStockReservationPerGrade.updateQtyNONUniqueReserved(srg.getID(), -1 * quantity, 0L);
									// update the info in the object too to be used when
									// updating the Stock
									srg.setQtyNonUniqueReserved(srg.getQtyNonUniqueReserved() - quantity);
									if (srg.getQtyNonUniqueReserved() < 0L) {
										srg.setQtyNonUniqueReserved(0L);
									}
								}
								else if (wolr.getStocktype() == 2) {
									pdStockReservationPerGrade.updateQtyNONUniqueReserved(srg.getID(), 0L, -1 * quantity);
									// update the info in the object too to be used when
									// updating the Stock
									srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() - quantity);
									if (srg.getQtyUniqueReserved() < 0L) {
										srg.setQtyUniqueReserved(0L);
									}
								}
							}
							// Partial decrease, e.g. a row of 10 with 3 requested keeps 7;
							// quantity is then set to 0, which ends the loop.
							wolr.setQuantity(wolr.getQuantity() - quantity);
							pdWorkOrderLineReservation.storeInfo(wolr);
							// The pick list issued quantity is only updated on a partial decrease,
							// and not when the call itself comes from a pick list line based
							// issue.
							if (!fromPLBasedIssue) {
								if (isRegisterPickingWO
										|| originWo == 6
										|| originWo == 8
										|| originWo == 9) {
									pdPickListLineOrigin.updatePickListIssuedQuantity(quantity, wolr.getWorkOrderLineID(), originWo, wolr.getStockReservationPerGrade().getID(), wolr.getStocktype(), workOrderID);
								}
							}
							// keep track of the stockquantities per stockroom
							Long iQty = (Long) htable.get(srg.getStockDefinitionPerItem().getStockRoom());
							if (iQty == null) {
								iQty = new Long(quantity);
							}
							else {
								iQty = new Long(iQty.intValue() + quantity);
							}
							htable.put(srg.getStockDefinitionPerItem().getStockRoom(), iQty);

							// Nothing is left to take, so the loop stops after this row.
							quantity = 0;
						}
					}
				}
			}

			// -------------------- 2) Decrease the quantity in the StockRoom - NON UNIQUE --------------- //
			long qtyToDecreaseAllIterationForStockTransaction = 0;
			if (stockReservations != null && stockReservations.size() > 0 && isStockUpdate) {
				Iterator it = stockReservations.iterator();
				while (it.hasNext()) {
					StockReservationPerGrade srg = (StockReservationPerGrade) it.next();
					// Stock on hand before any change, passed to the stock transaction as the
					// prior quantity.
					int qtyExistingOnStock = (int) srg.getQtyNonUnique();
					// Stock is decreased when more was requested than allocated directly, e.g. 5
					// requested with 2 direct gives 3. If nothing is left after the direct
					// allocation, it is still decreased on a delete (isGenerate false) with no
					// direct allocation.
					if ((qtyRequestedSum-quantDirect) > 0 || (!isGenerate && qtyRequestedSum > 0 && quantDirect == 0)) {
						if (!calledFromReceiveItemsFromPO) {
							if (!storeNonUniquePerLocation) {
								// Without per-location storage, the ordered amount is taken from
								// the total, floored at 0, e.g. 10 on hand with 4 ordered leaves
								// 6.
								int q = (int) (srg.getQtyNonUnique() - srg.getQtyNonUniqueOrdered());
								if (q < 0) {
								q = 0;
								}
								pdStockReservationPerGrade.updateQtyNONUnique(srg.getID(), q);
							}
							else {
								// Per location, the decrease is the smaller of on-hand and
								// ordered, so stock never goes below zero. The transaction total
								// below still adds the full ordered amount.
								if (srg.getQtyNonUnique() >= srg.getQtyNonUniqueOrdered()) {
									qtyToDecreaseOneIteration = srg.getQtyNonUniqueOrdered();
								}
								else {
									qtyToDecreaseOneIteration = srg.getQtyNonUnique();
								}
								qtyToDecreaseAllIterationForStockTransaction += srg.getQtyNonUniqueOrdered();
								DTONumber prevSQQtyNonUniqueDTO = new DTONumber();

								//substract from stock
								prevSQQtyNonUniqueDTO = stockRoomService.createOrStoreStockQuantityNonUnique(srg.getID(),
										srg.getFirstLocation().getID(), (int)-qtyToDecreaseOneIteration, true);

								// Lowering the requested sum lets the guard above stop further
								// decreases once the request is covered.
								qtyRequestedSum = qtyRequestedSum-qtyToDecreaseOneIteration;
							}
						}
						if (AppServer.getInstance().hasModule("FIFOVALUATION") &&
							!customerOwned) {
							Long workOrderNumber = wo.getWorkOrderNumber();
							QualityGrade qualityGrade = srg.getQualityGrade();
							pdQualityGrade.loadInfo(qualityGrade);
							if (qualityGrade.isNewGarment()) {
								if (createTransaction != 1) {
									stockRoomService.decreaseStockValueFifo(srg, srg.getQtyNonUniqueOrdered(), 1,
										workOrderNumber, null, null);
								}
							}
						}
					}

					if (createTransaction != 1) {
						// On generate, the transaction uses this reservation's ordered quantity;
						// otherwise it uses the running total of ordered quantities accumulated so
						// far.
						updateStockTransactionsWO(calledFromReceiveItemsFromPO, workOrderLineID, purchaseOrderLineID,
								srg.getID(), reasonCodeID, isGenerate ? (int) srg.getQtyNonUniqueOrdered() : (int)qtyToDecreaseAllIterationForStockTransaction, qtyExistingOnStock, false, srg.getFirstLocation() != null ? srg.getFirstLocation().getID() : -1L, -1L, referenceImmediateIssue);
					}

					// With a direct allocation outside the issue pool, only the first stock
					// reservation is processed.
					if (quantDirect > 0 && !fromIssuePool) {
						break;
					}
				}
			}
			return htable;
		} catch (RecordChangedException rce) {
			// Rethrown with a localized message, keeping the purchase order update info of the
			// original exception.
			throw new RecordChangedException(rce.getPOUpdateInfo(), getResourceBundle().getString("msgScanMgr6"));
		}
	}

    /**
    * Adjusts the quantities in the WorkOrderLineReservation and the StockQuantityNonUnique and
    * StockTablesNonUnique in the case a WorkItem type is generated and deleted on a WorkOrder.
    * Instead of just deleting all WorkOrderLineReservations for a WorkOrderLine, the
    * quantities in these tables have to be updated.
    *
    * @param quantity the change in the quantity. This is always considered to have reached the
    *   WorkOrderLine (for WorkOrderLines for customers)
    * @param workOrderLineID the ID of the WorkOrderLine
    * @param workOrderID the ID of the WorkOrder the WorkOrderLine belongs to. -1 for non-workorderline
	* based reservations
	* @param customerOwned whether the Stock process is performed for customer owned stock
    * @param calledFromReceiveItemsFromPO whether this update is at the reception of an accessory
    *   or printing package (same functionality for printing packages as for accessories)
    * @param reasonCodeID the ReasonCode. See StockTransaction for the reasoncodes.
    * @param isStockUpdate true if the stock has to be updated too (default) otherwise false
    * @param quantDirect If stock is allocated directly to the workorderline when
	*   receiving on the purchase order -> quantity allocated to the workorderline
    * @return the updated stockquantities per stockroom
     */
	public Hashtable updateNonUniqueStockWO(int quantity, long workOrderLineID, long workOrderID,
			boolean customerOwned, boolean calledFromReceiveItemsFromPO, long reasonCodeID, long purchaseOrderLineID,
			boolean isStockUpdate, int quantDirect, long qualityGradeID, boolean fromPLBasedIssue, String referenceImmediateIssue) throws ServerArchipelException {
		// createTransaction 0 means stock transactions are created.
		return updateNonUniqueStockWO(quantity, workOrderLineID, workOrderID, customerOwned, calledFromReceiveItemsFromPO, reasonCodeID,
			purchaseOrderLineID, isStockUpdate, quantDirect, qualityGradeID, fromPLBasedIssue, 0, referenceImmediateIssue);
	}

	public Hashtable updateNonUniqueStockWO(int quantity, long workOrderLineID, long workOrderID,
			boolean customerOwned, boolean calledFromReceiveItemsFromPO, long reasonCodeID, long purchaseOrderLineID,
			boolean isStockUpdate, int quantDirect, long qualityGradeID, boolean fromPLBasedIssue, int createTransaction, String referenceImmediateIssue) throws ServerArchipelException {
		return updateNonUniqueStockWO(quantity, workOrderLineID, workOrderID, customerOwned, calledFromReceiveItemsFromPO, reasonCodeID,
			purchaseOrderLineID, isStockUpdate, quantDirect, qualityGradeID, fromPLBasedIssue, 0, referenceImmediateIssue, true);
	}

}
