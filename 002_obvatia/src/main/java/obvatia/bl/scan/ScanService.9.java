package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService {
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDQualityGrade pdQualityGrade;
	private IPDStockTransaction pdStockTransaction;
	private IPDPickListLineOrigin pdPickListLineOrigin;

	
	public Hashtable updateNonUniqueStockWO(int quantity, long workOrderLineID,
			long workOrderID, boolean customerOwned,
			boolean calledFromReceiveItemsFromPO, long reasonCodeID,
			long purchaseOrderLineID, boolean isStockUpdate, int quantDirect,
			long qualityGradeID, boolean fromPLBasedIssue,
			int createTransaction, String referenceImmediateIssue,
			boolean isGenerate) throws ServerArchipelException {
		try {
			StockReservationPerGrade srgTmp = null;
			boolean bUseWorkOrderPicking = AppServer
					.getBooleanSettingValue("USEWORKORDERPICKING");
			boolean storeNonUniquePerLocation = AppServer
					.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
			boolean isRegisterPickingWO = false;
			Long workOrderNumber = null;
			WorkOrder wo = null;
			int originWo = 0;
			int qtyToReduce = 0;
			StockReservationPerGrade srgGradeRequested = null;

			// A negative workOrderID means no work order; wo then stays null, and the FIFO branch
			// below dereferences it.
			if(workOrderID > -1) {
				wo = new WorkOrder(workOrderID);
				pdWorkOrder.loadInfo(wo);
				originWo = wo.getOrigin();
				isRegisterPickingWO = pdWorkOrder.isStockroomRegisterPickingFlag(workOrderID, "REGISTERPICKINGFORWORKORDER");			
			}
			
			if (AppServer.getInstance().hasModule("FIFOVALUATION") && !customerOwned) {			
				workOrderNumber = wo.getWorkOrderNumber();
			}

			// for each workorderline, which consists of less then quantity
			// reservations,
			// update reservation, store new stock values, and remove
			// workorderlinereservation
			ArrayList woReservations = pdWorkOrderLineReservation
					.lockAllWorkOrderlineReservation(workOrderLineID, false);
			Hashtable htable = new Hashtable();

			if (woReservations != null && woReservations.size() > 0) {
				Iterator it = woReservations.iterator();
				long oldIdSrg = 0;
				WorkOrderLineReservation wolrTemp = new WorkOrderLineReservation();
				// Reservations are used in list order until the requested quantity is covered; an
				// empty or null list returns an empty table.
				while (it.hasNext() && quantity > 0) {
					WorkOrderLineReservation wolr = (WorkOrderLineReservation) it
							.next();
					// skip a reservation with the same keys as the one
					// that has just been removed
					// wolrtemp contains the keys
					if ((wolrTemp.getWorkOrderLineID() != 0)
							&& (wolrTemp.getWorkOrderLineID() == wolr
									.getWorkOrderLineID())
							&& (wolrTemp.getStocktype() == wolr
									.getStocktype())
							&& (wolrTemp.getStockReservationPerGrade()
									.getID() == wolr
									.getStockReservationPerGrade()
									.getID())
							&& (wolrTemp.getSequenceNumber() == wolr
									.getSequenceNumber())) {
						continue;
					}
					wolrTemp = new WorkOrderLineReservation();
					if (quantity >= wolr.getQuantity()) {
						StockReservationPerGrade srg = wolr
								.getStockReservationPerGrade();
						// reload the srg quantities, when this reference is
						// the same as the previous
						if (oldIdSrg == srg.getID()) {
							// The same stock reservation can appear in several reservations in a
							// row; its quantities were already stored on the previous pass, so
							// they are reloaded to avoid subtracting from stale values.
							srgTmp = new StockReservationPerGrade(oldIdSrg);
							pdStockReservationPerGrade.load(srgTmp);
							srg.setQtyNonUnique(srgTmp.getQtyNonUnique());
							srg.setQtyNonUniqueReserved(srgTmp
									.getQtyNonUniqueReserved());
							srg.setQtyUniqueReserved(srgTmp
									.getQtyUniqueReserved());
						}
						// save the current srg reference for next use
						oldIdSrg = srg.getID();

						if (qualityGradeID > 0) {
							srgGradeRequested = pdStockReservationPerGrade
									.getStockReservationPerGradeFirstLocation(
											srg.getStockDefinitionPerItem()
													.getID(),
											qualityGradeID);
						} else {
							srgGradeRequested = null;
						}

						if (srgGradeRequested == null)
							srgGradeRequested = srg;

						if (isStockUpdate
								|| calledFromReceiveItemsFromPO) {
							
							// Reserved quantities are released here unless work-order picking is
							// on; receiving from a purchase order always releases them.
							if (!bUseWorkOrderPicking || calledFromReceiveItemsFromPO) {
								// 1 = non unique, 2 = unique
								if (wolr.getStocktype() == 1) {
									srg.setQtyNonUniqueReserved(srg
											.getQtyNonUniqueReserved()
											- wolr.getQuantity());

									if (srg.getQtyNonUniqueReserved() < 0)
										srg.setQtyNonUniqueReserved(0);

								} else if (wolr.getStocktype() == 2) {
									srg.setQtyUniqueReserved(srg
											.getQtyUniqueReserved()
											- wolr.getQuantity());

									if (srg.getQtyUniqueReserved() < 0)
										srg.setQtyUniqueReserved(0);

								}
							}

							if ((quantity - quantDirect) > 0 && !calledFromReceiveItemsFromPO) {
								if (!storeNonUniquePerLocation) {
									srgGradeRequested
											.setQtyNonUnique(srgGradeRequested
													.getQtyNonUnique()
													- wolr.getQuantity());

									if (srgGradeRequested.getQtyNonUnique() < 0)
										srgGradeRequested.setQtyNonUnique(0);
								} else {
									// reduce the stock on the first location,
									// this subtraction is not allowed to fail
									if (srgGradeRequested
											.getFirstLocation().getID() > 0)
										stockRoomService
												.createOrStoreStockQuantityNonUnique(
														srgGradeRequested
																.getID(),
														srgGradeRequested
																.getFirstLocation()
																.getID(),
														(int) -wolr
																.getQuantity(),
														true);
									else {
										throw new ServerArchipelException(
												getResourceBundle()
														.getString(
																"msgNoLocationDefined"));

									}
									// This overwrites the in-memory count with the requested
									// quantity rather than a balance; the value is only carried
									// into the stock transaction below, because the per-location
									// branch stores zero.
									srgGradeRequested
											.setQtyNonUnique(quantity);
								}
							}

							if (storeNonUniquePerLocation) {
								// The count is read from srg, not srgGradeRequested, so when a
								// different grade was requested the value restored after saving is
								// the reserved grade's count.
								long qtyTemp = srg.getQtyNonUnique();
								// With per-location storage the grade record is saved with zero
								// non-unique stock, since the amount lives on the location; the
								// in-memory value is put back afterwards for the transaction call.
								srgGradeRequested.setQtyNonUnique(0);
								pdStockReservationPerGrade
										.storeInfo(srgGradeRequested);
								pdStockReservationPerGrade.storeInfo(srg);
								srgGradeRequested.setQtyNonUnique(qtyTemp);
							} else {
								pdStockReservationPerGrade
										.storeInfo(srgGradeRequested);
								pdStockReservationPerGrade.storeInfo(srg);
							}
						}

						// A transaction is written only when createTransaction is not 1 and the
						// quantity is not entirely issued directly; outside generation, any direct
						// quantity suppresses it.
						if (createTransaction != 1 && (isGenerate
								|| (!isGenerate && quantDirect == 0))
								&& quantDirect != quantity) {
							updateStockTransactionsWO(
									calledFromReceiveItemsFromPO,
									workOrderLineID, purchaseOrderLineID,
									srgGradeRequested.getID(), reasonCodeID,
									(int) wolr.getQuantity(),
									(isStockUpdate ? (int) srgGradeRequested
											.getQtyNonUnique() : quantity),
											false, referenceImmediateIssue);
						}

						if (!bUseWorkOrderPicking) {
							pdWorkOrderLineReservation
									.removeWorkOrderLineReservation(
											workOrderLineID,
											wolr.getStocktype(),
											srg.getID(),
											wolr.getSequenceNumber());

							wolrTemp.setWorkOrderLineID(wolr
									.getWorkOrderLineID());
							wolrTemp.setStocktype(wolr.getStocktype());
							wolrTemp.setStockReservationPerGrade(wolr
									.getStockReservationPerGrade());
							wolrTemp
									.setSequenceNumber(wolr.getSequenceNumber());
						}

						if (isStockUpdate
								&& createTransaction != -1
								&& AppServer.getInstance().hasModule(
										"FIFOVALUATION") && !customerOwned) {
							QualityGrade qualityGrade = srg.getQualityGrade();
							pdQualityGrade.loadInfo(qualityGrade);
							if (qualityGrade.isNewGarment()) {
								stockRoomService.decreaseStockValueFifo(
										srgGradeRequested, wolr.getQuantity(),
										1, workOrderNumber, null, null);
							}
						}

						// Full use: the remaining quantity drops by the whole reservation, e.g. 10
						// requested against a reservation of 4 leaves 6 for the next reservation.
						quantity = (int) (quantity - wolr.getQuantity());
						qtyToReduce = (int) wolr.getQuantity();
						// The result maps each stock room to the total quantity taken from it;
						// these totals are returned to the caller.
						Long iQty = (Long) htable.get((wolr
								.getStockReservationPerGrade()
								.getStockDefinitionPerItem().getStockRoom()));

						if (iQty == null)
							iQty = new Long(wolr.getQuantity());
						else
							iQty = iQty.longValue() + wolr.getQuantity();

						htable.put(
								wolr.getStockReservationPerGrade()
										.getStockDefinitionPerItem()
										.getStockRoom(), iQty);
					} else // quantity < wolr.getQuantity)

					// only part of the workorder reservation can be used
					{
						// Partial use: only the remaining quantity is taken, and the reservation
						// keeps the rest, e.g. 3 left against a reservation of 5 stores the
						// reservation with 2.
						StockReservationPerGrade srg = wolr
								.getStockReservationPerGrade();

						if (qualityGradeID > 0) {
							srgGradeRequested = pdStockReservationPerGrade
									.getStockReservationPerGradeFirstLocation(
											srg.getStockDefinitionPerItem()
													.getID(), qualityGradeID);
						} else {
							srgGradeRequested = null;
						}
						// reload the srg, when this reference is the same as
						// the previous
						if (srg.getID() == oldIdSrg) {
							// loadInfo replaces the nested stock definition, so the stock room and
							// product are kept aside and set back on it after reloading.
							StockRoom stockRoom = srg
									.getStockDefinitionPerItem().getStockRoom();
							Product prod = srg.getStockDefinitionPerItem()
									.getProduct();

							pdStockReservationPerGrade.loadInfo(srg);

							srg.getStockDefinitionPerItem().setStockRoom(
									stockRoom);
							srg.getStockDefinitionPerItem().setProduct(prod);
						}

						if (srgGradeRequested == null)
							srgGradeRequested = srg;

						// In the partial branch, FIFO valuation is reduced only inside the stock
						// update, and createTransaction is not checked, unlike the full branch.
						if (isStockUpdate
								|| calledFromReceiveItemsFromPO) {
							
							if (!bUseWorkOrderPicking || calledFromReceiveItemsFromPO) {
								if (wolr.getStocktype() == 1) {
									srg.setQtyNonUniqueReserved(srg
											.getQtyNonUniqueReserved()
											- quantity);

									if (srg.getQtyNonUniqueReserved() < 0)
										srg.setQtyNonUniqueReserved(0);
								} else if (wolr.getStocktype() == 2) {
									srg.setQtyUniqueReserved(srg
											.getQtyUniqueReserved() - quantity);

									if (srg.getQtyUniqueReserved() < 0)
										srg.setQtyUniqueReserved(0);
								}
							}

							if ((quantity - quantDirect) > 0 && !calledFromReceiveItemsFromPO) {
								if (!storeNonUniquePerLocation) {
									srgGradeRequested
											.setQtyNonUnique(srgGradeRequested
													.getQtyNonUnique()
													- wolr.getQuantity());

									if (srgGradeRequested.getQtyNonUnique() < 0)
										srgGradeRequested.setQtyNonUnique(0);
								} else {
									// reduce the stock on the first location,
									// this subtraction is not allowed to fail
									stockRoomService
											.createOrStoreStockQuantityNonUnique(
													srgGradeRequested.getID(),
													srgGradeRequested
															.getFirstLocation()
															.getID(),
													-quantity, true);
									// if no exception occurs bring back the qty
									// to srg.qtyNonUnique
									srgGradeRequested.setQtyNonUnique(quantity);

								}
							}

							if (storeNonUniquePerLocation) {
								long qtyTemp = srgGradeRequested
										.getQtyNonUnique();
								srgGradeRequested.setQtyNonUnique(0);
								pdStockReservationPerGrade
										.storeInfo(srgGradeRequested);
								pdStockReservationPerGrade.storeInfo(srg);
								srgGradeRequested.setQtyNonUnique(qtyTemp);
							} else {
								pdStockReservationPerGrade
										.storeInfo(srgGradeRequested);
								pdStockReservationPerGrade.storeInfo(srg);
							}

							if (AppServer.getInstance().hasModule(
									"FIFOVALUATION") && !customerOwned) {
								QualityGrade qualityGrade = srg
										.getQualityGrade();
								pdQualityGrade.loadInfo(qualityGrade);
								if (qualityGrade.isNewGarment()) {
									stockRoomService.decreaseStockValueFifo(
											srgGradeRequested, quantity, 1,
											workOrderNumber, null, null);
								}
							}
						}

						// Here a transaction is written only when createTransaction is exactly 0.
						if (createTransaction == 0 && quantity != quantDirect)
							updateStockTransactionsWO(
									calledFromReceiveItemsFromPO,
									workOrderLineID, purchaseOrderLineID,
									srgGradeRequested.getID(), reasonCodeID,
									quantity,
									(isStockUpdate ? (int) srgGradeRequested
											.getQtyNonUnique() : quantity),
									false, referenceImmediateIssue);


						wolr.setQuantity(wolr.getQuantity() - quantity);
						pdWorkOrderLineReservation.storeInfo(wolr);

						qtyToReduce = quantity;

						Long iQty = (Long) htable.get((wolr
								.getStockReservationPerGrade()
								.getStockDefinitionPerItem().getStockRoom()));

						if (iQty == null)
							iQty = new Long(quantity);
						else
							iQty = new Long(iQty.intValue() + quantity);

						htable.put(
								wolr.getStockReservationPerGrade()
										.getStockDefinitionPerItem()
										.getStockRoom(), iQty);
						// The request is now fully covered, which ends the loop even when more
						// reservations remain.
						quantity = 0;
					}
					
					// Pick-list issued quantities are updated here unless the issue itself came
					// from a pick list, so the same issue is not counted twice.
					if (!fromPLBasedIssue) {
						if (isRegisterPickingWO || originWo == 6 ||
								originWo == 8 || originWo == 9) {
							pdPickListLineOrigin.updatePickListIssuedQuantity(qtyToReduce,
									wolr.getWorkOrderLineID(), originWo,
									srgGradeRequested.getID(),
									wolr.getStocktype(), workOrderID);
						}
					}
				}
			}

			return htable;
		} catch (RecordChangedException rce) {
			throw new RecordChangedException(rce.getPOUpdateInfo(),
					getResourceBundle().getString("msgScanMgr6"));
		}
	}

	
	public void updateNonUniqueStockWONoReservations(long workOrderLineID,
			long workOrderID, ArrayList stockReservations,
			boolean customerOwned, long reasonCodeID, boolean isSales)
			throws ServerArchipelException {
		try {
			boolean storeNonUniquePerLocation = AppServer
					.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
			// An empty or null list means there is nothing to issue.
			if ((stockReservations == null) || (stockReservations.size() == 0))
				return;
			Long workOrderNumber = null;
			if (AppServer.getInstance().hasModule("FIFOVALUATION") && !customerOwned) {
				WorkOrder wo = new WorkOrder(workOrderID);
				pdWorkOrder.loadInfo(wo);
				workOrderNumber = wo.getWorkOrderNumber();
			}

			// Correction transactions always use type 84; issues use 50 for sales and 22
			// otherwise.
			long transactionTypeCorrectionID = 84L;
			long transactionTypeIssueID;
			if (isSales) {
				transactionTypeIssueID = 50L;
			} else {
				transactionTypeIssueID = 22L;
			}
			Iterator it = stockReservations.iterator();
			while (it.hasNext()) {
				StockReservationPerGrade srg = (StockReservationPerGrade) it
						.next();
				// Throws RecordChangedException if the record was changed since it was read; this
				// is rethrown below with its own message.
				pdStockReservationPerGrade.checkTimestamp(srg);
				// The remaining stock is on-hand minus ordered, floored at zero, e.g. 5 on hand
				// and 8 ordered leaves 0.
				int q = (int) (srg.getQtyNonUnique() - srg
						.getQtyNonUniqueOrdered());
				if (q < 0)
					q = 0;
				if (!storeNonUniquePerLocation)
					pdStockReservationPerGrade.updateQtyNONUnique(srg.getID(),
							q);
				else {
					stockRoomService
							.createOrStoreStockQuantityNonUnique(srg.getID(),
									srg.getFirstLocation().getID(),
									(int) -srg.getQtyNonUniqueOrdered(), true);
					srg.setQtyNonUnique(q);
				}

				// The full ordered quantity is booked as issued, even when it exceeds what was in
				// stock.
				int quantityIssued = (int) srg.getQtyNonUniqueOrdered();
				long stockTransactionID = stockRoomService
						.createOrStoreStockTransaction(srg.getID(),
								reasonCodeID, -quantityIssued, false,
								transactionTypeIssueID);

				pdStockTransaction
						.updateStockTransaction(
								stockTransactionID,
								(isSales ? ABSUtil
										.toLong(
												new Long(100050L),
												-1) : ABSUtil
										.toLong(
												new Long(100022L),
												-1)), srg.getID(),
								pdWorkOrderLine
										.getParentWONumber(workOrderLineID),
								3);

				// store a correction when more was issued than was in stock
				if (quantityIssued > srg.getQtyNonUnique()) {
					stockTransactionID = stockRoomService
							.createOrStoreStockTransaction(srg.getID(),
									reasonCodeID, quantityIssued
											- srg.getQtyNonUnique(), false,
									transactionTypeCorrectionID);
					pdStockTransaction.updateStockTransaction(
							stockTransactionID, transactionTypeCorrectionID,
							srg.getID(),
							pdWorkOrderLine.getParentWONumber(workOrderLineID),
							3);
				}

				if (AppServer.getInstance().hasModule("FIFOVALUATION") && !customerOwned) {
					QualityGrade qualityGrade = srg.getQualityGrade();
					pdQualityGrade.loadInfo(qualityGrade);
					if (qualityGrade.isNewGarment()) {
						stockRoomService.decreaseStockValueFifo(srg,
								srg.getQtyNonUniqueOrdered(), 1,
								workOrderNumber, null, null);
					}
				}
			}
		} catch (RecordChangedException rce) {
			throw new RecordChangedException(rce.getPOUpdateInfo(),
					getResourceBundle().getString("msgScanMgr6"));
		}

	}

	/**
	 * Overload that passes -1 for both locations, meaning no from- or to-location.
	 */
	public void updateStockTransactionsWO(
			boolean calledFromReceiveItemsFromPO, long workOrderLineID,
			long purchaseOrderLineID, long srgID, long reasonCodeID,
			int qtyToIssue, int qtyExistingOnStock, boolean unique,
			String referenceImmediateIssue) throws ServerArchipelException {
		updateStockTransactionsWO(calledFromReceiveItemsFromPO,
				workOrderLineID, purchaseOrderLineID, srgID, reasonCodeID,
				qtyToIssue, qtyExistingOnStock, unique, -1L, -1L,
				referenceImmediateIssue);
	}

	/**
	 * Overload that passes two further -1 arguments to the full variant.
	 */
	public void updateStockTransactionsWO(
			boolean calledFromReceiveItemsFromPO, long workOrderLineID,
			long purchaseOrderLineID, long srgID, long reasonCodeID,
			int qtyToIssue, int qtyExistingOnStock, boolean unique,
			long fromStockRoomLocationID, long toStockRoomLocationID,
			String referenceImmediateIssue) throws ServerArchipelException {
		updateStockTransactionsWO(calledFromReceiveItemsFromPO,
				workOrderLineID, purchaseOrderLineID, srgID, reasonCodeID,
				qtyToIssue, qtyExistingOnStock, unique,
				fromStockRoomLocationID, toStockRoomLocationID, -1L,
				-1L, referenceImmediateIssue);
	}

	
}
