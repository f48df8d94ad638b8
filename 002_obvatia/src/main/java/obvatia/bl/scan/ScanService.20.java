package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService{


	private IPDUniqueItem pdUniqueItem;	
	private IPDDistributionPoint pdDistributionPoint;
	private IPDIssueHistory pdIssueHistory;
	private IPDProduct pdProduct;	
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDStockRoomLocation pdStockRoomLocation;
	private IPDDepartment pdDepartment;
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDReceiveInStockHistory pdReceiveInStockHistory;
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private IPDPickListLineOrigin pdPickListLineOrigin;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;

	

	/**
	 * Returns a list whose element 0 is always the new work order status ID as a Long, followed by
	 * any print queues made for unique items; returns null when any step throws, after the
	 * exception is passed to the handler.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList issuePoolItem(boolean loadWorkOrderData, boolean isUniqueItem, boolean isDirectIssue, 
			boolean isGenerate, int quantity, long workOrderID, long workOrderLineID, long customerID, 
			long productID, long sizeDefID, long finMethodID, long reasonCodeID, long requestedQualityGradeID, 
			long issuedQualityGradeID, String primaryID, long codeLabelLayoutID, long nameLabelLayoutID, 
			ArrayList emblemTemplateLines, long lendDate, boolean isCustomerOwnedStock, boolean isCustomerRelatedStock, 
			long uniqueItemID, boolean calledFromReceiveItemsFromPO, boolean issueAsLeaseItem, double replacementPrice,
			boolean putMissingFlag, long lmissingFlagDate, String missingFlagRemark, boolean itemWillBeSold,
			ArrayList reservations, int quantDirect, boolean fromUniqueStock, WorkOrder wo, WorkOrderLine wol, long pickListId, long pickListLineOriginId,
			boolean isWorkOrderLineLinkedToPickList, PickListLine pll, int reference, long purchaseOrderLineId,
			String secondaryID, String referenceImmediateIssue, int chipItems, long[] fabricCharges)
	throws ServerArchipelException {
		
		Date lendDateFullRent	= ABSUtil.fromLongToDate(lendDate);
		Date lmissingFlagDateDate	= ABSUtil.fromLongToDate(lmissingFlagDate);
		
		boolean customerOwned = false;
		Customer customerRelated = null;
		
		ArrayList valueToReturn = new ArrayList();
		
		boolean fromPLBasedIssue = false;
		boolean fromModifiedStock = false;
		
		// Both IDs must be positive for the issue to count as pick-list based; one of them alone
		// is ignored.
		if (pickListId > 0 && pickListLineOriginId > 0)
			fromPLBasedIssue = true;

		try {

			boolean hasTransferStock = false;
			hasTransferStock = AppServer.getInstance().hasModule("TRANSFERSTOCK");
			// An existing unique item is always issued one piece at a time, so quantity only
			// applies when generating new items or issuing non-unique stock.
			int qty = (uniqueItemID > 0 && !isGenerate) ? 1 : quantity;
			
			long oldQualityGrade = -1;
			StockRoomLocation oldSrl = null;
			
			WorkOrderLine workOrderLine;
			WorkOrder workOrder;
				
			if(loadWorkOrderData){
				workOrderLine 	= new WorkOrderLine(workOrderLineID);
				workOrder 		= new WorkOrder(workOrderID);
				
				// The line is locked before it is loaded so that the quantities read below cannot
				// change under another issue until this transaction ends.
				pdWorkOrderLine.lockAndGetUpdateInfo(workOrderLine);
				
				pdWorkOrderLine.loadInfo(workOrderLine);
				
				pdWorkOrder.loadInfo(workOrder);
				workOrderLine.setWorkOrder(workOrder);
				
				// A sale needs a distribution point for the sales history written later, so the
				// customer's first active one is used when the work order has none.
				if(itemWillBeSold && workOrder.getDistributionPoint()==null && workOrder.getCustomer()!=null){
					workOrder.setDistributionPoint(pdDistributionPoint.getFirstActiveDistrbutionPoints(workOrder.getCustomer().getID()));
				}
				
				if(workOrder.getDistributionPoint()!=null){
					pdDistributionPoint.loadInfo(workOrder.getDistributionPoint());
					pdDepartment.loadInfo(workOrder.getDistributionPoint().getDepartment());
				}
			}
			else{
				// When the caller supplies the work order and line, they are used as given,
				// without a lock or a reload.
				workOrder 		= wo;
				workOrderLine   = wol;
			}
			
			if(uniqueItemID > 0) oldSrl = pdStockRoomLocation.getStockRoomLocationForUI(uniqueItemID);
			
			// Outstanding quantity on the line, e.g. 10 ordered, 6 filled and 1 cancelled leaves
			// 3; it is counted down once per unique item issued below.
			int qtyToIssue = workOrderLine.getQuantityOrdered() - (workOrderLine.getQuantityFilled() + workOrderLine.getQuantityCancelled());
			
			Date today 			     = new Date(System.currentTimeMillis());
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			
			if(calledFromReceiveItemsFromPO){
				if(workOrderLine.getPurchaseOrderLine() == null && purchaseOrderLineId > 0){
					workOrderLine.setPurchaseOrderLine(new PurchaseOrderLine(purchaseOrderLineId));
				}
				
				if(workOrderLine.getPurchaseOrderLine() != null){
					pdPurchaseOrderLine.loadInfo(workOrderLine.getPurchaseOrderLine());
					pdPurchaseOrderHeader.loadInfo(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader());
					// The purchase order line and header are loaded first and then locked before
					// their quantities are changed by the stock update further on.
					pdPurchaseOrderLine.lockAndGetUpdateInfo(workOrderLine.getPurchaseOrderLine());
					pdPurchaseOrderHeader.lockAndGetUpdateInfo(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader());
				}
			}
			
			BusinessUnit bu = getSession().getCurrentBusinessUnit();
			
			// A business unit configured for this customer and product replaces the session's one;
			// -1 from the lookup keeps the session's unit.
			if (customerID != -1 && productID != -1){
				long buID = pdCustomerActivities.getProcessBUForProduct(customerID, productID);
				if (buID != -1)
					bu = new BusinessUnit(buID);
			}
			
			long codeLabelPrinterID = scanService.getConfiguredLabelPrinterID(codeLabelLayoutID);
			long nameLabelPrinterID = scanService.getConfiguredLabelPrinterID(nameLabelLayoutID);

			Supplier supplier;
			if (hasAdvancedPurchasing()) { 
				supplier = stockRoomService.getProductDefaultSupplierForAdvancePurchasing(bu.getID());

			} else {
				supplier = pdProduct.getSupplierInfo(productID);
			}

			UniqueItem currentUI	= null;
			UniqueItem oldUniqueItem = null;

			// The immediate-issue reference is kept only for a purchase order whose header has
			// order type 0; in every other case it is cleared before any history is written.
			if(workOrderLine.getPurchaseOrderLine() == null || 
					workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() == null ||
					workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getOrdertype() != 0){

				referenceImmediateIssue = null;
				
			}
			
			if(isUniqueItem){
				
				// Existing items are read once up front so the old grade, old location, ownership
				// and a deep copy can be passed to the stock and pick list updates after the item
				// has changed.
				if(!isGenerate){
					
					qty				= 1;
					
					currentUI = getScanProcedures().getCurrentUniqueItem(uniqueItemID);
					
					if(currentUI != null && currentUI.getUniqueItemFixedInfo() != null && currentUI.getUniqueItemFixedInfo().getQualityGrade() != null)
						oldQualityGrade = currentUI.getUniqueItemFixedInfo().getQualityGrade().getID();
					
					if(currentUI != null && currentUI.getUniqueItemFixedInfo() != null)
						oldSrl = currentUI.getUniqueItemFixedInfo().getStockRoomLocation();
					
					if(currentUI != null){
						customerOwned = currentUI.isCustomerOwned();
						customerRelated = currentUI.getRelatedCustomer();
						
						oldUniqueItem = (UniqueItem)currentUI.makeDeepCopy();
					}
					
					ArrayList modificatons = pdUniqueItem.loadAllModifications(uniqueItemID);
					
					if(modificatons != null && modificatons.size() != 0){
						Iterator it = modificatons.iterator();
						
						// The scan stops at the first modification that is not stock with a
						// standard size; one such modification marks the whole item as coming from
						// modified stock.
						while(it.hasNext() && !fromModifiedStock){
							Modification m = (Modification) it.next();
							if(m != null){
								if(!m.isStockWithStandardSize())
									fromModifiedStock = true;
							}
						}
					}
				}
				
				for(int i = 1; i <= qty; i++){

					if(isGenerate){
						// Each generated item gets a fresh primary ID, so a caller-supplied ID is
						// only used when not generating.
						primaryID = scanService.generateIdCode(1);
					}

					ArrayList processedEmblems = new ArrayList();
					if (emblemTemplateLines != null){
						for (Iterator ite = emblemTemplateLines.iterator(); ite.hasNext();){

							UniqueItemEmblem uie = (UniqueItemEmblem) ite.next();

							UniqueItemEmblem uie1 = (UniqueItemEmblem) uie.makeCopy();
							// Emblem quantities are shared evenly between the items with integer
							// division, e.g. 5 emblems over 2 items gives 2 each; copies are made
							// so the caller's template lines stay unchanged.
							uie1.setQuantity(uie.getQuantity()/qty);
							
							processedEmblems.add(uie1);
						} 
					}

					ArrayList uiAndPrintQueue = getScanProcedures().issuePoolItem(isUniqueItem, isDirectIssue, workOrderID, 
							customerID, productID, sizeDefID, finMethodID, reasonCodeID, requestedQualityGradeID, 
							issuedQualityGradeID, primaryID, codeLabelLayoutID, nameLabelLayoutID, processedEmblems, 
							lendDateFullRent, isCustomerOwnedStock, isCustomerRelatedStock, bu,
							supplier, codeLabelPrinterID, nameLabelPrinterID,
							uniqueItemID, calledFromReceiveItemsFromPO, workOrderLine.getPurchaseOrderLine(), issueAsLeaseItem, replacementPrice,
							putMissingFlag, lmissingFlagDateDate, missingFlagRemark,
							qtyToIssue, workOrderLine, workOrder.getDistributionPoint(), itemWillBeSold, secondaryID, 
							fabricCharges);

					if (uiAndPrintQueue != null){
						currentUI = (UniqueItem) uiAndPrintQueue.get(0);
						
						// The procedure returns the item at index 0 and, only when a label was
						// queued, the print queue at index 1.
						if (uiAndPrintQueue.size() == 2){
							PrintQueue printQueue = (PrintQueue) uiAndPrintQueue.get(1);
							valueToReturn.add(printQueue);
						}					
					}	
					
					if(calledFromReceiveItemsFromPO && currentUI != null){

						// The header is reloaded when its stock room or customer is missing, since
						// both are written into the receive history.
						if(workOrderLine.getPurchaseOrderLine() != null && 
								workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() != null &&
								(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom() == null ||
										workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer() == null)){
							pdPurchaseOrderHeader.load(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader());
						}
						
						ReceiveInStockHistory receiveInStockHistory	= currentUI.makeReceiveInStockHistory(getSession().toUserSession(), workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom() : workOrder.getProcessingStockRoom(), workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer() : null, 0, workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getPurchaseOrderNumber() : -1, referenceImmediateIssue);
						
						pdReceiveInStockHistory.create(receiveInStockHistory);					
					}

					qtyToIssue -= 1;
					// The item is passed to removeUI after each piece, while currentUI still keeps
					// the last item for the stock update after the loop.
					getScanProcedures().removeUI(currentUI);
				}
			}
			else{

				Product product		= new Product(productID);
				SizeDefinition sizeDefinition	= new SizeDefinition(sizeDefID);
				FinishingMethod finishingMethod	= new FinishingMethod(finMethodID);
				
				// Rented stock that is not being sold is added to the rental quantities of the
				// distribution point; a product-list entry is created on demand when none exists.
				if(!itemWillBeSold && workOrder.getDistributionPoint()!=null){
					
					long pldpcID = -1;
					
					// A failed lookup is treated the same as no entry, so a new product-list entry
					// is created.
					try{
						pldpcID = pdProductListPerDistributionPoint.getPLPDPID(workOrder.getDistributionPoint().getID(), productID, sizeDefID, finMethodID);
					}catch (Exception  e) {
						pldpcID = -1;
					}
					
					if(pldpcID == -1){
						short maxCountSequence = 0;
						
						try{
							maxCountSequence = pdProductListPerDistributionPoint.getMaxCountSequence(workOrder.getDistributionPoint().getID());
						}catch(Exception exx){
							ExceptionHandlerServer.handleWithLogOnly(exx, "");
							maxCountSequence = 0;
						}
						
						// A new entry is given the next count sequence, starting at 1 when the
						// point has none or the lookup fails.
						if(maxCountSequence < 0)
							maxCountSequence = 0;
						
						maxCountSequence++;
						
						ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();
						plpdp.setDistributionPoint(workOrder.getDistributionPoint());
						plpdp.setProduct(product);
						plpdp.setSizeDefinition(sizeDefinition);
						plpdp.setFinishingMethod(finishingMethod);
						plpdp.setCountSequence(maxCountSequence);
						plpdp.setOrderingMethod((byte)2);
						plpdp.setHolydayUsageFactor(100);
						
						pldpcID = pdProductListPerDistributionPoint.create(plpdp);
						
						pdStandardDeliveryLine.createNotExistingSDL(pldpcID, plpdp.getProduct().getID(), plpdp.getSizeDefinition().getID(), plpdp.getFinishingMethod().getID());
						
					}
					
					RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
					rqa.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(pldpcID));
					rqa.setAdjustmentDate(today);
					rqa.setReasonCode(workOrder.getReasonCode());
					
					// Only one adjustment per product-list entry, date and reason code is kept: an
					// existing one has the quantity added to it, otherwise a new one is created.
					long rqaID = pdRentalQuantityAdjustment.getUnique(rqa);
					
					if(rqaID > 0){
						rqa.setID(rqaID);
						pdRentalQuantityAdjustment.loadInfo(rqa);
						rqa.setQuantity(qty + rqa.getQuantity());
						pdRentalQuantityAdjustment.storeInfo(rqa);
					}
					else{
						rqa.setQuantity(qty);
						pdRentalQuantityAdjustment.create(rqa);
					}
				}

				IssueHistory issueHistory		= new IssueHistory();

				issueHistory.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
				issueHistory.setForBusinessUnit(bu);
				issueHistory.setUniqueItem(null);
				issueHistory.setReasonCode(new ReasonCode(reasonCodeID));
				issueHistory.setCustomer(workOrder.getCustomer());
				issueHistory.setWearerEmployment(null);
				issueHistory.setDistributionPoint(workOrder.getDistributionPoint());
				issueHistory.setProduct(product);
				issueHistory.setSizeDefinition(sizeDefinition);
				
				issueHistory.setAssignDate(timestamp);
				issueHistory.setAssignYear(ABSUtil.getYearNumberOfWeek(today));
				issueHistory.setAssignWeek(ABSUtil.getWeekNumber(today));
				issueHistory.setAssignDay(ABSUtil.getABSDayOfWeek(today));
				issueHistory.setInCircDate(today);
				issueHistory.setInCircYear(ABSUtil.getYearNumberOfWeek(today));
				issueHistory.setInCircWeek(ABSUtil.getWeekNumber(today));
				issueHistory.setInCircDay(ABSUtil.getABSDayOfWeek(today));
				
				// Status 1 only when there is a customer that is not charged in advance; no
				// customer or pre-charge gives 0.
				issueHistory.setIssueStatus(workOrder.getCustomer()!=null && !workOrder.getCustomer().isChargePreCharge()?1:0);
				issueHistory.setInvoiceHeaderID(0);
				issueHistory.setWorkstationCode(getSession().getWorkstationCode());
				
				// Customer ownership on the history follows the sale flag, not the ownership of
				// the stock.
				issueHistory.setCustomerOwned(itemWillBeSold);
				issueHistory.setCustomerRelated(workOrder.getCustomer()!=null);
				
				issueHistory.setIssueGrade(new QualityGrade(issuedQualityGradeID));
				issueHistory.setRequestedGrade(new QualityGrade(requestedQualityGradeID));

				issueHistory.setQuantity(qty);
				// Stock room precedence: when receiving, the purchase order header's room, else
				// the processing room; otherwise the processing room unless this is a direct
				// issue, which gets none.
				issueHistory.setStockRoom(calledFromReceiveItemsFromPO ? workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom() : workOrder.getProcessingStockRoom() : !isDirectIssue ? workOrder.getProcessingStockRoom() : null);
				issueHistory.setWorkOrder(workOrder);

				if (issueHistory.getCustomer() != null){
					issueHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(issueHistory.getCustomer().getID(), 
							issueHistory.getProduct().getID(), true, false));

				} else {
					issueHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(-1, 
							issueHistory.getProduct().getID(), true, false));
				}

				issueHistory.setOriginalGrade(new QualityGrade(issuedQualityGradeID));
				issueHistory.setStockRoomLocation(oldSrl);
				
				issueHistory.setFromNonUniqueStock(!isUniqueItem);

				pdIssueHistory.create(issueHistory);
				
				if(itemWillBeSold){
					// The distribution point is reloaded so that its department is filled in for
					// the sales history.
					pdDistributionPoint.loadInfo(workOrder.getDistributionPoint());
					getScanProcedures().createGarmentSalesHistory(null, workOrder.getCustomer(), workOrder.getDistributionPoint()
							.getDepartment(), workOrder.getDistributionPoint(), null, product, 
							sizeDefinition, new QualityGrade(requestedQualityGradeID), workOrder.getCustomer() != null, qty, 
							0, calledFromReceiveItemsFromPO ? workOrderLine.getPurchaseOrderLine() != null ? 
									workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom() : workOrder.getProcessingStockRoom() : isDirectIssue ? workOrder.getProcessingStockRoom() : null, 
											workOrderLine, 0, new ReasonCode(reasonCodeID));
				}
		
				if(calledFromReceiveItemsFromPO){
					ReceiveInStockHistory receiveInStockHistory = new ReceiveInStockHistory(getSession().getCurrentBusinessUnit(),
							workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom() : workOrder.getProcessingStockRoom(), new ReasonCode(reasonCodeID), 
							workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer() : null, 
							workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getProduct() : product , workOrderLine.getPurchaseOrderLine() != null ? 
									workOrderLine.getPurchaseOrderLine().getSizeDefinition() : sizeDefinition, new QualityGrade(requestedQualityGradeID), 
									workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getCustomer() != null : false, 0, 0, qty, workOrderLine.getPurchaseOrderLine() != null ? 
											workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getPurchaseOrderNumber() : -1, getSession().getWorkstationCode());
					
					receiveInStockHistory.setSupplierDelNoteNumber(referenceImmediateIssue);
					
					pdReceiveInStockHistory.create(receiveInStockHistory);	
				}
			}

			// The line and work order status are updated after all history rows exist, so the
			// status change below counts this issue.
			pdWorkOrderLine.updateQuantity(workOrderLineID, qty);
			
			long newWorkOrderStatusID = pdWorkOrder.updateWorkOrderStatus(workOrderID);

			valueToReturn.add(0,Long.valueOf(newWorkOrderStatusID));
			// Passive stock is only recorded for issues that are not direct, and only for products
			// flagged for it.
			if(!isDirectIssue && pdProduct.isRecordPassiveStock(workOrderLine.getProduct().getID())){
				
				// A non-unique call with a quantity of zero but a primary ID counts as one piece
				// for the stock update.
				if(quantity == 0 && (primaryID != null && !primaryID.equals("")))
					quantity = 1;
				
				if(fromUniqueStock){
					
					if(currentUI != null && currentUI.getUniqueItemFixedInfo() != null && 
							currentUI.getUniqueItemFixedInfo().getStockRoomLocation() == null){
						// The location that was read before the issue is put back where the issue
						// left the item without one, so the stock update finds the right location.
						currentUI.getUniqueItemFixedInfo().setStockRoomLocation(oldSrl);
					}
					
					// When the unique branch did not run, the item is read here so the same old
					// grade, location and ownership values are available.
					if(!isGenerate && currentUI == null){
						
						currentUI = getScanProcedures().getCurrentUniqueItem(uniqueItemID);
						
						if(currentUI != null && currentUI.getUniqueItemFixedInfo() != null && currentUI.getUniqueItemFixedInfo().getQualityGrade() != null)
							oldQualityGrade = currentUI.getUniqueItemFixedInfo().getQualityGrade().getID();
						
						if(currentUI != null && currentUI.getUniqueItemFixedInfo() != null)
							oldSrl = currentUI.getUniqueItemFixedInfo().getStockRoomLocation();
						
						if(currentUI != null){
							customerOwned = currentUI.isCustomerOwned();
							customerRelated = currentUI.getRelatedCustomer();
						}
					}
					
					if(currentUI != null){
						currentUI.getUniqueItemFixedInfo().setStockRoomLocation(oldSrl != null ? oldSrl : currentUI.getUniqueItemFixedInfo().getStockRoomLocation());
						scanService.updateUniqueStockWO(currentUI, currentUI.getSizeDefinition(), false, oldQualityGrade, workOrderLineID, 
								customerOwned, customerRelated, issuedQualityGradeID, workOrderID, calledFromReceiveItemsFromPO, null, 
								reasonCodeID, calledFromReceiveItemsFromPO && workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getID() : 0, false, 
										currentUI.getProduct(), isWorkOrderLineLinkedToPickList ? false : true, fromPLBasedIssue, referenceImmediateIssue);
					}
				}
				else{
					// The last numeric argument is 1 when quantDirect is negative or equals the
					// quantity, 0 when it is a positive part of it or is zero.
					if(reservations != null && reservations.size() != 0){
						scanService.updateNonUniqueStockWOAndReservations(quantity, workOrderLineID, workOrderID, customerOwned,
								calledFromReceiveItemsFromPO, reasonCodeID, calledFromReceiveItemsFromPO && 
								workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getID() : 0, reservations, true, 
										quantDirect, fromPLBasedIssue, quantDirect != 0 ? (quantDirect > 0 ? (quantity == quantDirect ? 1 : 0) : 1) : 0, referenceImmediateIssue, isGenerate, true);
					}
					else
						scanService.updateNonUniqueStockWO(quantity, workOrderLineID, workOrderID, customerOwned,
								calledFromReceiveItemsFromPO, reasonCodeID, workOrderLine.getPurchaseOrderLine() != null ? workOrderLine.getPurchaseOrderLine().getID() : -1, isWorkOrderLineLinkedToPickList ? false : true, quantDirect,
										-1, fromPLBasedIssue, quantDirect != 0 ? (quantDirect > 0 ? (quantity == quantDirect ? 1 : 0) : 1) : 0, referenceImmediateIssue, isGenerate);
				}
			}
			
			if(calledFromReceiveItemsFromPO && workOrderLine.getPurchaseOrderLine() != null){
				
				scanService.updateStockAndPurchaseOrderInfo(isDirectIssue, workOrderLine, qty, requestedQualityGradeID);
				
				// Stock transfer objects are only updated when the module is licensed and the
				// purchase order type is 1.
				if(hasTransferStock && workOrderLine.getPurchaseOrderLine() != null && workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() != null && workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getPurchaseorderType() == 1)
					scanService.updateStockTranferObjectsIssuePO(isUniqueItem, isGenerate, primaryID, productID, sizeDefID, issuedQualityGradeID, customerRelated != null ? customerRelated.getID() : -1, quantity, workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getID());
			}
			
			if(fromPLBasedIssue){
				
				pdPickListLineOrigin.updatePLIssuedQuantityFromPLBasedIssue(qty, pickListId, pickListLineOriginId, workOrderID);
				
				boolean hasHtsStockTransactions = false;
				
				// A failure to read the module flag is logged only and the flag stays false, so
				// the pick list corrections still run.
				try{
					hasHtsStockTransactions = AppServer.getInstance().hasModule("HTSSTOCKTRANSACTIONS");
				}catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
				
				// The grade read from the item before the issue is preferred; the issued grade is
				// used when none was read (-1).
				scanService.createStockCorrectionsForPL(pll, quantity, workOrder.getReasonCode().getID(), hasHtsStockTransactions, oldUniqueItem, workOrder.getProcessingStockRoom().getID(), oldQualityGrade > -1 ? oldQualityGrade : issuedQualityGradeID, fromModifiedStock, reference);
			}
			
			return valueToReturn;
		} 
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		}
	}

}
