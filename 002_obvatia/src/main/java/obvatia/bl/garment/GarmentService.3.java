package obvatia.bl.garment;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.garment.BackOrderProcessing;
import obvatia.dal.garment.IPDPOHeaderConfirmation;
import obvatia.dal.garment.IPDPOLineConfirmation;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dal.garment.PurchaseOrderProcessing;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.OutOfServiceException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

/**
 * Garment Transactions Service Class
 */
@Service
public class GarmentService extends GenericService {

	private IPDWearer pdWearer;
	private IPDWearerInventory pdWearerInventory;
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDDepartment pdDepartment;
	private IPDPOLineConfirmation pdPOLineConfirmation;
	private IPDPOHeaderConfirmation pdPOHeaderConfirmation;
	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;

	/**
	 * Approves one work order and returns false when it is already past status "05", or when a
	 * line or emblem reservation fails. Other exceptions are logged and shown on the progress
	 * listener, but the result stays true.
	 */
	private boolean approveOneWorkOrder(ProxyCallbackProgressListener proxyPL, WorkOrder wo, long deliverFrom, int startRent, ReasonCode reasonCode,
			boolean salesPriceDefined, double discount, boolean generatePO, boolean skipReasonCode, java.sql.Date startRentDate,
			Status status, ReserveProductSizeGradeOnStock reserve, int useAutomProcIntPO, IPricesPDHelper pdPrices,
			boolean hasExtendedCustomerService) throws ServerArchipelException {

		boolean woApproved = true;
		boolean hasADVANCEDPURCHASING = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");

		try {
			// Load info to check if work order is already approved
			Date expectedCompleteDate = wo.getExpectedCompleteDate();
			// The row is locked before loadInfo so that the status check that follows sees
			// committed data. Without the lock, two approvals running at once could both pass the
			// "05" check.
			pdWorkOrder.lockAndGetUpdateInfo(wo);
			pdWorkOrder.loadInfo(wo);
			
			// Only a work order still in status "05" can be approved. Any other status counts as
			// already approved, and the bar is still advanced so the progress count stays correct.
			if (wo.getStatus().getID() != AppServer.getInstance().getStatusID("WO", "05", this.getSession().getLocale())) {
				proxyPL.setErrorMessage(wo.getWorkOrderNumber() + " " + this.getResourceBundle().getString("msgAlreadyApproved"));
				proxyPL.incrementBar();
				return false;
			}

			// deliverFrom 8 means complete from customer stock. The order is stored as deliverFrom
			// 2 and completed today, and the rent and reason code settings are ignored.
			if (deliverFrom == 8L) {
				wo.setDeliverFrom(2L);
				wo.setCompletionDate(new Date(System.currentTimeMillis()));
			} else {
				wo.setDeliverFrom(deliverFrom);
				wo.setStartRentFrom(startRent);
				wo.setStartRentDate(startRentDate);
				wo.setSalesPriceDefined(salesPriceDefined);
				if (!skipReasonCode && reasonCode != null) {
					wo.setReasonCode(reasonCode);
				}
			}
			wo.setStatus(status);
			wo.setApprovalUser(this.getSession().getSysUserProfile());
			wo.setApprovalTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
			// expectedCompleteDate was read before loadInfo, so the caller's value is put back
			// over the loaded one. With extended customer service it is instead recalculated from
			// the lines below.
			if(!hasExtendedCustomerService && expectedCompleteDate!= null) wo.setExpectedCompleteDate(expectedCompleteDate);
			pdWorkOrder.store(wo);

			if (generatePO) {
				// Which child data loadAll brings in depends on generatePO; only the last flag is
				// the same in both branches.
				wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID(), true, true, false, false, true));
			}
			else {
				wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID(), false, false, false, false, true));
			}
			
			//if deliver from is not complete from customer stock and start rent date has value
			if(deliverFrom != 8L && startRentDate != null) {
				//get determineStartRentSetting
				int determineStartRent = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "DETERMINESTARTRENT");
				// Lines that already have their own start rent date keep it. Only
				// DETERMINESTARTRENT values 1 and 2 copy the header date to the other lines.
				wo.getAllWorkOrderLines().stream().forEach(wol -> {
					//if startRentSetting is Start rent date (1) or Start rent date/Start rent period (2) then for each work order line set start rent date (in Java Object)
					if((determineStartRent == 1 ||  determineStartRent == 2) && wol.getStartRentDate() == null) {
						wol.setStartRentDate(startRentDate);
					}
				});
			}

			// Soft back order allocations for origin 8 are removed before the lines are reserved,
			// so that the stock they held can be used again.
			if (hasADVANCEDPURCHASING && wo.getOrigin() == 8) {
				BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
				backOrderProcessing.deleteBackOrderAllocationsSoftlyReservedForWorkOrder(wo.getID());
			}

			if (wo.getAllWorkOrderLines() != null) {
				ProductListPerCustomer plpc = null;
				GenericPrice gPrice = null;
				ArrayList sPriceLists = null;

				if (deliverFrom != 8L && salesPriceDefined) {
					plpc = new ProductListPerCustomer();
					// Price lists are loaded once per work order with billing method 4. The plpc
					// key is then reused for every line, changing only product and size.
					sPriceLists = pdPrices.getAllActivePriceLists(wo.getCustomer(), 4, wo.getNeededDate(), true);
					if (sPriceLists != null) {
						plpc.setBillingMethod(4);
						plpc.setCustomerID(wo.getCustomer().getID());
					}
				}
				
				// used for extendedCustomerService for getExpectedDeliveryDate
				long stockRoomID = -1L, customerID = -1L, wearerID = -1L, businessUnitID = -1L, departmentID = -1L;
				// -999 is only a placeholder; when extended customer service is on, it is replaced
				// by today's date as a long.
				long lminimumFutureDate = -999L;
				int customerType = 0;
				boolean woChanged = false;
				if (hasExtendedCustomerService) {
					stockRoomID = wo.getProcessingStockRoom().getID();
					customerID = wo.getCustomer() != null ? wo.getCustomer().getID() : -1L;
					if (wo.getWearerEmployment() != null) {
						Wearer wearer = pdWearer.getWearerInfoFromWearerEmployment(wo.getWearerEmployment().getID());
						if (wearer != null) {
							wearerID = wearer.getID();
						}
					}
					businessUnitID = wo.getBusinessUnit().getID();
					if (wo.getDistributionPoint() != null) {
						Department department = pdDepartment.getDepartmentForCustomerDistributionPoint(customerID, wo.getDistributionPoint().getID(), false);
						if (department != null) {
							departmentID = department.getID();
						}
					} else if (wo.getWearerEmployment() != null) {
						departmentID = pdDepartment.getDepartmentIDForWearerEmployment(wo.getWearerEmployment().getID());
					}


					lminimumFutureDate = ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()));

					// Origin 8 is passed to the date helper as customer type 1; every other origin
					// is passed as 0.
					customerType = (wo.getOrigin() == 8 ? 1 : 0);
				}

				// After one reservation fails, woApproved stays false. Later lines are still
				// reserved, but they no longer get the reason code, prices, dates, approval status
				// or a store.
				for (WorkOrderLine wol : wo.getAllWorkOrderLines()) {
					if (deliverFrom == 2L) {
						try {
							reserve.makeWorkOrderLineReservation(wol, wo);
						}
						catch (OutOfServiceException ex) {
							proxyPL.setErrorMessage(this.getResourceBundle().getString("msgApproveWorkOrder1") + " " + wo.getWorkOrderNumber() + " " + ex.getMessage());
							woApproved = false;
							continue;
						}
					}
					if (woApproved) {
						if (!skipReasonCode && reasonCode != null) {
							wol.setReasonCode(reasonCode);
						}
						if (deliverFrom == 8L) {
							// A line completed from customer stock counts as fully filled: ordered
							// minus cancelled. For example, 10 ordered with 2 cancelled gives 8
							// filled.
							wol.setQuantityFilled(wol.getQuantityOrdered() - wol.getQuantityCancelled());
							wol.setCompletionDate(wo.getCompletionDate());
						}

						if (deliverFrom != 8L && salesPriceDefined) {
							plpc.setProduct(wol.getProduct());
							plpc.setSizeDefinition(wol.getSizeDefinition());
							// If no price is found, the line keeps its existing sales price, but
							// the discount is set either way.
							gPrice = pdPrices.findPrice(4, sPriceLists, plpc, wo.getNeededDate());
							if (gPrice != null) {
								wol.setSalesPrice(gPrice.getPrice());
							}
							wol.setDiscount(discount);
						}

						if (hasExtendedCustomerService) {
							long productID = wol.getProduct().getID();
							int prewash = wol.getPrewash();
							// Origin 6 always counts as merchandise type 1, whatever the product
							// says.
							int typeOfMerchandise = wo.getOrigin() == 6 ? 1 : wol.getProduct().getTypeOfMerchandise();
							long processingBusinessUnitID = -1L;
							if (prewash == 1) {
								// A processing business unit is only looked up for prewash lines.
								// For origin 9 it is the work order's own unit.
								processingBusinessUnitID = wo.getOrigin() == 9 ? businessUnitID : pdWearerInventory.getProcessingBUForWI(productID, customerID);
							}
							ExpectedDeliveryDateHelper expectedDeliveryDateHelper = Main.getBean(ExpectedDeliveryDateHelper.class);

							DTOWorkOrderDelivery dto = null;
							try {
								dto = expectedDeliveryDateHelper.calculateExpectedDeliveryDateForExtendedCustomerService(stockRoomID, customerID,
										wearerID, businessUnitID, lminimumFutureDate, false, processingBusinessUnitID, prewash, departmentID,
										typeOfMerchandise, customerType);
								// A failure in either date calculation is handled and then
								// skipped, so the line keeps its earlier date and approval goes
								// on.
								if (dto.getDefaultDeliveryDate() != null) {
									wol.setExpectedDate(dto.getDefaultDeliveryDate());
								}
							} catch (ServerArchipelException e) {
								ExceptionHandlerServer.handle(e);
							}
							
							try {
								dto = expectedDeliveryDateHelper.calculateInternalShippingDateForExtendedCustomerService(stockRoomID, customerID,
										businessUnitID, lminimumFutureDate, prewash, processingBusinessUnitID);

								wol.setInternalShippingDate(dto.getDefaultDeliveryDate());
							} catch (ServerArchipelException e) {
								ExceptionHandlerServer.handle(e);
							}
							
							// Update only when the line date is later or the work order date is the max date
							// Compare dates - takes into account nulls
							if (ABSUtil.compareSQLDates(wol.getExpectedDate(), ABSUtil.getABSMaxDate()) != 0 &&
									(ABSUtil.compareSQLDates(wol.getExpectedDate(), wo.getExpectedCompleteDate()) > 0
											|| ABSUtil.compareSQLDates(wo.getExpectedCompleteDate(), ABSUtil.getABSMaxDate()) == 0)) {
								wo.setExpectedCompleteDate(wol.getExpectedDate());
								woChanged = true;
							}
							// Compare dates - takes into account nulls & max date
							if (ABSUtil.compareSQLDates(wol.getInternalShippingDate(), ABSUtil.getABSMaxDate()) != 0 &&
									(ABSUtil.compareSQLDates(wol.getInternalShippingDate(), wo.getInternalShippingDate()) > 0
											|| ABSUtil.compareSQLDates(wo.getInternalShippingDate(), ABSUtil.getABSMaxDate()) == 0)) {
								wo.setInternalShippingDate(wol.getInternalShippingDate());
								woChanged = true;
							}
						}

						wol.setApprovalStatus(1);
						try {
							pdWorkOrderLine.storeInfo(wol);
						} catch (Exception e1) {
							// A failure to store a line is only logged. The line is still counted
							// as approved.
							ExceptionHandlerServer.handleWithLogOnly(e1, "");
						}
					}
				}

				if(hasADVANCEDPURCHASING) {
					// With advanced purchasing, deliverFrom is reset from the stored reservations:
					// 2 if any reservation has a quantity, otherwise 1.
					long dlvfrom =  pdWorkOrderLineReservation.existWorkOrderlineReservationWithQty(wo.getID()) ? 2L : 1L;
					//update workorder.deliverfrom if nessasry
					pdWorkOrder.updateWorkOrderDeliverFromToStock(wo.getID(), dlvfrom);
				}
				if(woChanged) {
					pdWorkOrder.storeInfo(wo);
				}
			}
			// Back orders are only processed for direct purchase (deliverFrom 1) when advanced
			// purchasing is on.
			if (wo.getAllWorkOrderLines() != null && deliverFrom == 1L && hasADVANCEDPURCHASING) {
				processBackOrdersForDirectPO(wo);
			}
			
			// Make work order emblem reservations
			ArrayList<WorkOrderLineEmblem> emblems = pdWorkOrderLineEmblem.loadAllWO(wo.getID());
			if (emblems != null && emblems.size() > 0) {
				for (WorkOrderLineEmblem embl : emblems) {
					try {
						reserve.makeWorkOrderLineEmblemReservation(embl);
					} catch (OutOfServiceException ex) {
						proxyPL.setErrorMessage(this.getResourceBundle().getString("msgApproveWorkOrder") + " " + wo.getWorkOrderNumber() + " " + ex.getMessage());
						woApproved = false;
					}
				}
			}
		}
		catch (Exception ex) {
			proxyPL.setErrorMessage(this.getResourceBundle().getString("msgApproveWorkOrder") + " " + wo.getWorkOrderNumber() + " " + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}

		// This is reached on every path except the already-approved return, so each order advances
		// the bar exactly once.
		proxyPL.incrementBar();

		//check for proc. pur. order integ..
		if (woApproved && wo.getOrigin() == 8 && useAutomProcIntPO > 0) {
			PurchaseOrderHeader po = pdPurchaseOrderHeader.getPOHForStockTransHeader(wo);
			pdPurchaseOrderHeader.load(po);
			po.setConfirmDate(wo.getConfirmedDeliveryDateDummy());
			confirmPurchaseOrder(po);
		}

		return woApproved;
	}

	public void processBackOrdersForDirectPO(WorkOrder wo) throws ServerArchipelException {
		ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
		reserve.initialize(this.getSession().getCurrentBusinessUnit().getPlant());

		// processBackOrdersForDirectPOPerWoLine is called for each line. An exception from any
		// line stops the loop, and the remaining lines are not processed.
		Iterator it = wo.getAllWorkOrderLines().iterator();
		try {
			while (it.hasNext()) {
				WorkOrderLine wol = (WorkOrderLine) it.next();

				// Read system parameter
				boolean useStockRoomPriority = AppServer.getInstance().getBooleanSettingValue(this.getSession().getCurrentBusinessUnit().getPlant(),
						"USESTOCKROOMPRIORITY");

				// Origins 8 and 9 never use stockroom priority, whatever the plant setting says.
				if (wo.getOrigin() == 8)
					useStockRoomPriority = false;
				if (wo.getOrigin() == 9) 
					useStockRoomPriority = false;

				processBackOrdersForDirectPOPerWoLine(wo, reserve, wol, useStockRoomPriority);

			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	public void processBackOrdersForDirectPOPerWoLine(WorkOrder wo, ReserveProductSizeGradeOnStock reserve, WorkOrderLine wol,
			boolean useStockRoomPriority) throws ServerArchipelException {

		// The work order's business unit is used, with the session's current unit as a fallback.
		long buID = -1L;
		if (wo != null && wo.getBusinessUnit() != null) {
			buID = wo.getBusinessUnit().getID();
		} else {
			buID = this.getSession().getCurrentBusinessUnit().getID();
		}

		ArrayList<StockRoom> stockrooms = reserve.getStockroomsForReservations(wo, wol);

		StockRoom purchaseStockroom = reserve.getPurchaseStockroomForReservation(stockrooms, false,
				wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom().getID() : -1L,
				useStockRoomPriority, buID);

		StockReservationPerGrade srg = reserve.getSRGForReservation(purchaseStockroom.getID(), wol.getProduct().getID(),
				wol.getSizeDefinition().getID(),
				false, -1L, wol.getRequestedGrade().getID());

		// Process Backorder Allocation and WO/PO info
		BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
		// The open quantity is ordered minus cancelled.
		backOrderProcessing.processBackOrderWOL(wol.isCodeUniquely(), wol.getID(), srg, wol.getQuantityOrdered() - wol.getQuantityCancelled(),wol.getRequestedGrade());


	}

	/**
	 * A PO in status "20" with a real confirm date (not the max date) moves to "25". The previous
	 * confirm date is read before storeInfo so that lines still carrying it can be found
	 * afterwards.
	 */
	public void confirmPurchaseOrder(PurchaseOrderHeader po) throws ServerArchipelException {

		boolean updateLines = false;

		if (po.getStatus().getID() == AppServer.getInstance().getStatusID("PO", "20", this.getSession().getLocale())
				&& ABSUtil.compareSQLDates(po.getConfirmDate(), ABSUtil.getABSMaxDate()) != 0) {
			long statusID = AppServer.getInstance().getStatusID("PO", "25", this.getSession().getLocale());
			po.setStatus(new Status(statusID));
			po.setConfirmedUser_id(this.getSession().getSysUserProfile().getID());
			updateLines = true;
		}

		Date oldConfirmDate = pdPurchaseOrderHeader.getConfirmDateForPurchaseOrder(po.getID());

		pdPurchaseOrderHeader.storeInfo(po);

		//if module AdvancedPurchasing update purchase order confirmation header
		if (hasModuleAdvancedPurchasing()) {
			POHeaderConfirmation pohc = pdPOHeaderConfirmation.getConfirmationForPOH(po.getID());
			if (pohc != null) {
				pohc.setConfirmationTimestamp(new java.sql.Date(System.currentTimeMillis()));
				pohc.setConfirmationUserID(this.getSession().getSysUserProfile().getID());
				pohc.setConfirmedDeliveryDate(po.getConfirmDate());
				pdPOHeaderConfirmation.store(pohc);
			} else {
				pdPOHeaderConfirmation.createConfirmationForPO(po);
			}
		}

		//if the confirm date is set, update the lines too
		updateLines = updateLines || ABSUtil.compareSQLDates(po.getConfirmDate(), ABSUtil.getABSMaxDate()) != 0;

		if (updateLines) {
			//update lines
			ArrayList lines = po.getAllPurchaseOrderLines();
			if (lines != null) {
				ExpectedDeliveryDateHelper expectedDeliveryDateHelper = Main.getBean(ExpectedDeliveryDateHelper.class);
				Iterator it = lines.iterator();
				while (it.hasNext()) {
					PurchaseOrderLine pol = (PurchaseOrderLine) it.next();
					// A line is updated only if it is unconfirmed (max date) or still carries the
					// old header date. Lines with their own confirmed date keep it.
					if (ABSUtil.compareSQLDates(pol.getConfirmedDate(), ABSUtil.getABSMaxDate()) == 0 ||
							( ABSUtil.compareSQLDates(pol.getConfirmedDate(), oldConfirmDate) == 0
									&& ABSUtil.compareSQLDates(oldConfirmDate, ABSUtil.getABSMaxDate()) != 0 ) ) {
						if (!hasModuleAdvancedPurchasing()) {
							pol.setQuantityConfirmed(pol.getQuantityOrdered() - pol.getQuantityCancelled());
						} else {
							// With advanced purchasing, only the remaining quantity is confirmed,
							// and a confirmation record is created only when that quantity is
							// positive. For example: ordered 10, cancelled 1 and confirmed 4 gives
							// 5.
							if (pol.getQuantityOrdered() - pol.getQuantityCancelled() - pol.getQuantityConfirmed() > 0) {
								pol.setQuantityConfirmed(pol.getQuantityOrdered() - pol.getQuantityCancelled() - pol.getQuantityConfirmed());
								pdPOLineConfirmation.createConfirmationForPOL(pol);
							}
						}
						pol.setConfirmationUser_id(this.getSession().getSysUserProfile().getID());
						pol.setConfirmedDate(po.getConfirmDate());
						expectedDeliveryDateHelper.updateExpectedDateForPOLConfirmation(pol);
						pdPurchaseOrderLine.store(pol);
					}
				}
			}
		}
	}

	/**
	 * Confirms the purchase order completely, or otherwise from the latest line confirmation date;
	 * without any line confirmation a confirmed purchase order is unconfirmed.
	 * @param po
	 * @param completeConfirmation
	 * @throws ServerArchipelException
	 */
	public void confirmPurchaseOrderAdvancedPurchasing(PurchaseOrderHeader po, boolean completeConfirmation) throws ServerArchipelException {


		if (completeConfirmation) {

			confirmPurchaseOrder(po);

		} else {

			Date maxConfirmationDate = pdPOLineConfirmation.getPurchaseOrderLineConfirmationMaxDateForPO(po.getID());

			// Partial confirmation takes the header date from the latest line confirmation, and
			// only a PO in status "20" is changed.
			if (maxConfirmationDate != null) {
				if (po.getStatus().getID() == AppServer.getInstance().getStatusID("PO", "20",
						this.getSession().getLocale())) {
					long statusID = AppServer.getInstance().getStatusID("PO", "25",
							this.getSession().getLocale());
					po.setStatus(new Status(statusID));
					po.setConfirmedUser_id(this.getSession().getSysUserProfile().getID());
					po.setConfirmDate(maxConfirmationDate);

					pdPurchaseOrderHeader.storeInfo(po);

					//update lines confirmation date
					ArrayList lines = po.getAllPurchaseOrderLines();
					if (lines != null) {
						ExpectedDeliveryDateHelper expectedDeliveryDateHelper = Main.getBean(ExpectedDeliveryDateHelper.class);
						Iterator it = lines.iterator();
						while (it.hasNext()) {
							PurchaseOrderLine pol = (PurchaseOrderLine) it.next();
							expectedDeliveryDateHelper.updateExpectedDateForPOLConfirmationAdvancedPurchasing(pol);
						}
					}
				}
			} else if (po.getStatus().getID() == AppServer.getInstance().getStatusID("PO", "25",
					this.getSession().getLocale())) {
				PurchaseOrderProcessing purchaseOrderProcessing = Main.getBean(PurchaseOrderProcessing.class);
				purchaseOrderProcessing.unconfirmPurchaseOrder(po);
			}
		}

	}

	public boolean isWearerInventoryWFComplete(long wearerEmpID, long wearerFunctionID) throws ServerArchipelException {
		return pdWearerInventory.isWearerInventoryWFComplete(wearerEmpID, wearerFunctionID);
	}
}
