package obvatia.bl.garment;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantCompany;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductConvWrInventory;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductConversionSize;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDPhaseOutWearerInventory;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.PurchaseOrderProcessing;
import obvatia.dal.garment.WorkOrderReplenismentProcessing;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class GarmentService extends GenericService {

	private IPDWearerInventory pdWearerInventory;
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDProductConversionLine pdProductConversionLine;
	private IPDProductConversionSize pdProductConversionSize;
	private IPDPhaseOutWearerInventory pdPhaseOutWearerInventory;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDProductConversion pdProductConversion;
	private IPDProductConvWrInventory pdProductConvWrInventory;
	private IPDProductConversionCPL pdProductConversionCPL;
	private IPDFlag pdFlag;

	private void updatePurchaseOrdersHeaderStatus(
			ArrayList<PurchaseOrderHeader> purchaseorders, boolean isResend,
			ProxyCallbackProgressListener proxyPL)
			throws ServerArchipelException {
		long statusID = AppServer.getInstance().getStatusID("PO", "20",
				getSession().getLocale());
		Status status = new Status(statusID);
		if (proxyPL != null)
			proxyPL.setNoOfSubunitsBar(purchaseorders.size());
		for (PurchaseOrderHeader po : purchaseorders) {
			// on resend only the approved, not yet exported orders are updated
			if (isResend
					&& (!po.getStatus().getCode().equals("10") || (po
							.getExportDate() != null && ABSUtil.compareSQLDates(
							po.getExportDate(), ABSUtil.getABSMaxDate()) != 0)))
				continue;
			if (proxyPL != null)
				proxyPL.setMessage(getResourceBundle().getString(
						"msgPurchaseOrder")
						+ " " + po.getPurchaseOrderNumber());
			po.setStatus(status);
			po.setExportDate(new java.sql.Date(System.currentTimeMillis()));
			po.setExportUser_id(getSession().getSysUserProfile().getID());
			// A failed store is reported and logged, and the loop moves on to the next order, so
			// one bad order does not stop the rest.
			try {
				pdPurchaseOrderHeader.storeInfo(po);
			} catch (Exception e) {
				if (proxyPL != null)
					proxyPL.setErrorMessage(getResourceBundle().getString(
							"msgError1")
							+ " " + e.getMessage());
				ExceptionHandlerServer.handleWithLogOnly(e,
						"msgSendPurchaseOrder");
			}
		}
	}

	/**
	 * Any failure while checking for the module counts as not having it.
	 */
	public boolean hasModuleKARDEXSHUTTLE() {
		boolean hasKARDEXSHUTTLE = false;
		try {
			hasKARDEXSHUTTLE = AppServer.getInstance().hasModule("KARDEXSHUTTLE");
		} catch (Exception e) {
			hasKARDEXSHUTTLE = false;
		}
		return hasKARDEXSHUTTLE;
	}

	private boolean hasModuleAdvancedPurchasing() {
		boolean hasModuleAdvancedPurchasing = false;
		try {
			hasModuleAdvancedPurchasing = AppServer.getInstance()
					.hasModule("ADVANCEDPURCHASING");
		} catch (Exception e) {
			hasModuleAdvancedPurchasing = false;
		}
		return hasModuleAdvancedPurchasing;
	}

	public void exportKardexShuttle(PurchaseOrderHeader po)
			throws ServerArchipelException {
			Main.getBean(ExportKardexShuttle.class).exportPurchaseOrder(po);
	}

	public void approvePurchaseOrder(PurchaseOrderHeader purchaseOrderHeader)
			throws ServerArchipelException {
		try {
			QualityGrade qualityGradeNew = new QualityGrade();
			PlantCompany plantCompany = purchaseOrderHeader.getPlantCompany();
			pdPurchaseOrderHeader.load(purchaseOrderHeader);
			// Reload first: a non-max approval date with an approval user means another session
			// already approved this order, so approval stops with RecordChangedException carrying
			// who approved it and when.
			if (ABSUtil.compareSQLDates(new java.util.Date(purchaseOrderHeader
					.getApprovalDate().getTime()), new java.util.Date(ABSUtil
					.getABSMaxDate().getTime())) != 0
					&& purchaseOrderHeader.getApprovalUser_id() > 0) {
				POUpdateInfo poUpdateInfo = new POUpdateInfo(
						purchaseOrderHeader.getApprovalUser_id(),
						new Timestamp(purchaseOrderHeader.getApprovalDate()
								.getTime()));
				throw new RecordChangedException(poUpdateInfo);
			}

			// Supplier type 0 means every line is booked on the new-garment quality grade instead
			// of the grade on the line.
			if (purchaseOrderHeader.getSupplier().getSupplierType() == 0)
				qualityGradeNew = getQualityGradeForNewGarment();
			
			// approve PO
			int useAutomProcIntPO = 0;
			// A missing or unreadable AUTOMPROCINTPO setting is passed to the handler; if approval
			// carries on, the value stays 0, so the order gets status 10 and is not marked as
			// exported.
			try {
				useAutomProcIntPO = AppServer
						.getIntSettingValue("AUTOMPROCINTPO");
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
			BusinessUnit poBu = new BusinessUnit(purchaseOrderHeader
					.getBusinessUnit().getID());
			pdBusinessUnit.load(poBu);
			String buCode = poBu.getCode();
			// The order number comes from a sequence per business unit code, so each unit numbers
			// its orders on its own; the unit is loaded above only to get that code.
			try {
				purchaseOrderHeader.setPurchaseOrderNumber(pdPurchaseOrderHeader
						.getSequenceNextVal("SEQ_PURCHASEORDER_" + buCode));
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}

			long statusID = -1;
			// Only internal orders (type 1) with AUTOMPROCINTPO = 1 go straight to status 20 with
			// export date and user set; all others stop at status 10.
			if (useAutomProcIntPO == 1
					&& purchaseOrderHeader.getPurchaseorderType() == 1) {
				statusID = AppServer.getInstance().getStatusID("PO", "20",
						getSession().getLocale());
				purchaseOrderHeader.setExportDate(new java.sql.Date(System
						.currentTimeMillis()));
				purchaseOrderHeader.setExportUser_id(getSession()
						.getSysUserProfile().getID());
			} else
				statusID = AppServer.getInstance().getStatusID("PO", "10",
						getSession().getLocale());

			purchaseOrderHeader.setStatus(new Status(statusID));
			purchaseOrderHeader.setApprovalDate(new java.sql.Date(System
					.currentTimeMillis()));
			purchaseOrderHeader.setApprovalUser_id(getSession()
					.getSysUserProfile().getID());
			// The plant company is taken before the reload and put back here, so the reload cannot
			// overwrite the value the caller passed in.
			purchaseOrderHeader.setPlantCompany(plantCompany);
			// A creation business unit that is null or has an ID of zero or less falls back to the
			// order's own business unit.
			if(purchaseOrderHeader.getCreationBusinessUnit() == null || (purchaseOrderHeader.getCreationBusinessUnit() != null && purchaseOrderHeader.getCreationBusinessUnit().getID() <= 0))
				purchaseOrderHeader.setCreationBusinessUnit(new BusinessUnit(purchaseOrderHeader.getBusinessUnit().getID()));

			pdPurchaseOrderHeader.store(purchaseOrderHeader);
			// update stock
			if (purchaseOrderHeader.getAllPurchaseOrderLines() != null) {
				for (Iterator it = purchaseOrderHeader.getAllPurchaseOrderLines()
						.iterator(); it.hasNext();) {
					PurchaseOrderLine purchaseOrderLine = (PurchaseOrderLine) it
							.next();
					// Only products that keep passive stock get a reservation row; the work order
					// update further down runs for every line.
					if (purchaseOrderLine.getProduct().isRecordPassiveStock()) {
						// With no customer the stock definition is looked up with ID -1 and as not
						// customer-owned.
						long customerID = -1;
						boolean customerOwned = false;
						if (purchaseOrderHeader.getCustomer() != null) {
							customerID = purchaseOrderHeader.getCustomer()
									.getID();
							customerOwned = true;
						}
						long stockDefinitionPerItemID = stockRoomService
								.createOrGetStockDefinitionPerItem(
										purchaseOrderHeader.getStockRoom()
												.getID(),
										purchaseOrderLine.getProduct().getID(),
										purchaseOrderLine.getSizeDefinition()
												.getID(), customerID,
										customerOwned, true,
										purchaseOrderHeader.getSupplier()
												.getID());
						long stockReservationPerGradeID = 0;
						// No existing row for this stock definition and grade gives ID 0, and a
						// new row is created below.
						try{
							long qualityGradeID = purchaseOrderLine.getQualityGrade().getID();
							if(purchaseOrderHeader.getSupplier().getSupplierType() == 0)
								qualityGradeID = qualityGradeNew.getID();
							stockReservationPerGradeID = HelperService
								.getIDByCode(
										"STOCKRESERVATIONPERGRADE",
										"STOCKRESERVATIONPERGRADE_ID",
										"STOCKDEFINITIONPERITEM_ID",
										Long.valueOf(stockDefinitionPerItemID),
										"QUALITYGRADE_ID",
										Long.valueOf(qualityGradeID));
						}
						catch(ExhaustedResultSetException e){
							stockReservationPerGradeID = 0;
						}
						StockReservationPerGrade stockReservationPerGrade = new StockReservationPerGrade(
								stockReservationPerGradeID);
						stockReservationPerGrade
								.setStockDefinitionPerItem(new StockDefinitionPerItem(
										stockDefinitionPerItemID));
						if(purchaseOrderHeader.getSupplier().getSupplierType() == 0)
							stockReservationPerGrade
								.setQualityGrade(new QualityGrade(qualityGradeNew.getID()));
						else
							stockReservationPerGrade
							.setQualityGrade(new QualityGrade(purchaseOrderLine
									.getQualityGrade().getID()));
						
						if(stockReservationPerGradeID > 0)
							pdStockReservationPerGrade
								.loadInfo(stockReservationPerGrade);
						else{
							// A new row starts with its reserved and non-unique counters at zero;
							// the ordered counters are only added to, never reset.
							stockReservationPerGrade.setQtyUniqueReserved(0);
							stockReservationPerGrade.setQtyNonUniqueReserved(0);
							stockReservationPerGrade.setQtyUniqueWithModifReserved(0);
							stockReservationPerGrade.setQtyNonUnique(0);
						}
						// Unique and non-unique items have separate ordered and direct-issue
						// counters; for example, 5 ordered with 2 for direct issue on a row that
						// had 10 and 1 gives 15 and 3.
						if (purchaseOrderLine.isUniqueitem()) {
							stockReservationPerGrade
									.setQtyUniqueOrdered(stockReservationPerGrade
											.getQtyUniqueOrdered()
											+ purchaseOrderLine
													.getQuantityOrdered());
							stockReservationPerGrade.setQtyUniqueOrderedDirectIssue(stockReservationPerGrade.getQtyUniqueOrderedDirectIssue() + purchaseOrderLine.getQuantityOrderedDirrectIssue());
						} else {
							stockReservationPerGrade
									.setQtyNonUniqueOrdered(stockReservationPerGrade
											.getQtyNonUniqueOrdered()
											+ purchaseOrderLine
													.getQuantityOrdered());
							stockReservationPerGrade.setQtyNonUniqueOrderedDirectIssue(stockReservationPerGrade.getQtyNonUniqueOrderedDirectIssue() + purchaseOrderLine.getQuantityOrderedDirrectIssue());
						}
						// The ID decides the write: update an existing row, or insert the new one.
						if(stockReservationPerGradeID > 0)
							pdStockReservationPerGrade.store(stockReservationPerGrade);
						else
							pdStockReservationPerGrade.create(stockReservationPerGrade);
					}
					pdWorkOrder.updateForPurchaseOrderApproval(purchaseOrderLine
							.getID());
				}
				// The replenishment step runs only when the order has a line collection and the
				// ADVANCEDPURCHASING module is present.
				if(AppServer.getInstance().hasModule("ADVANCEDPURCHASING"))
					processReplenishmentWO(purchaseOrderHeader);
			}
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	private void processReplenishmentWO(
			PurchaseOrderHeader purchaseOrderHeader)
			throws ServerArchipelException {
		PurchaseOrderProcessing purchaseOrderProcessing = Main
				.getBean(PurchaseOrderProcessing.class);
		// Differences between generated and ordered quantities go onto replenishment before any
		// replenishment lines are moved.
		purchaseOrderProcessing
				.putGeneratedDiffPurchaseOrderQuantityOnReplenishment(purchaseOrderHeader
						.getID());

		// Ship-to 1 with a ship-to stockroom moves this order's replenishment work order lines to
		// that stockroom.
		if (purchaseOrderHeader.getShipTo() == 1
				&& purchaseOrderHeader.getShipToStockroom() != null) {
			List<WorkOrderLine> replWOLines = pdWorkOrderLine
					.getReplenishmentForPOHOrderingStockroom(purchaseOrderHeader
							.getID());
			WorkOrderReplenismentProcessing workorderReplenismentProcessing = Main
					.getBean(WorkOrderReplenismentProcessing.class);
			workorderReplenismentProcessing
					.moveReplenishmentToPOShipToStockroom(purchaseOrderHeader
							.getShipToStockroom().getID(), replWOLines);
		}
	}

	public void approveInternalPurchaseOrder(
			PurchaseOrderHeader purchaseOrderHeader)
			throws ServerArchipelException {

		try {
			// Confirm Date
			Date confirmationDate = purchaseOrderHeader.getConfirmDate();
			approvePurchaseOrder(purchaseOrderHeader);

			// send by file
			ArrayList poList = new ArrayList();
			poList.add(purchaseOrderHeader);
			sendPurchaseOrdersByFile(null, poList, false, null);

			purchaseOrderHeader.setConfirmDate(confirmationDate);
			// A Kardex Shuttle export failure is only logged, so the order is still confirmed.
			try{
				if (hasModuleKARDEXSHUTTLE())
					exportKardexShuttle(purchaseOrderHeader);
			}
			catch(Exception e)
			{
				ExceptionHandlerServer.handleWithLogOnly(e,
						e.getMessage());
			}
			confirmPurchaseOrder(purchaseOrderHeader);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Returns 0 when deleted or nothing more to do, 1 when phase-in wearer inventory is in
	 * circulation, 2 when linked rows were handled and committed, 3 when outstanding work orders
	 * exist; other non-zero codes come from the non-garment checks.
	 */
	public int deleteProductConversion(long productConversionId)
			throws ServerArchipelException {
		ProductConversion pc = new ProductConversion(productConversionId);
		pdProductConversion.loadInfo(pc);
		// Status 0 is removed directly; status 1 must pass the checks first.
		if (pc.getStatus() == 0) {
			pdProductConversion.remove(productConversionId);
		}
		if (pc.getStatus() == 1) {
			// Category 0 handles garments through wearer inventory; other categories handle them
			// through standard delivery lines.
			if (pc.getProductCategory() == 0) {
				boolean hasOutstandingWorkOrders = pdProductConvWrInventory
						.hasOutstandingWorkOrdersForPhaseInProduct(pc);
				if (hasOutstandingWorkOrders)
					return 3;
				boolean hasWiInCirc = pdProductConvWrInventory
						.existsWearerInventoryChanesForPhaseInProducts(productConversionId);
				if (hasWiInCirc)
					return 1;
				boolean allPowiProcessed = false;
				ArrayList<Long> wearerInventoryds = pdProductConvWrInventory
						.getAllPhaseInWearerInventoriesForProductConversion(productConversionId);
				// The commit and return value 2 happen only when the lookup returned a list, even
				// if that list is empty; with null, the result is 0 and nothing is committed here.
				if (wearerInventoryds != null) {
					for (Long id : wearerInventoryds)
						pdWearerInventory.remove(id.longValue());
					allPowiProcessed = true;
				}
				pdProductConversion.remove(productConversionId);
				if (allPowiProcessed) {
					Transaction.commit();
					return 2;
				}
			} else {
				int deleteStatus = checksForPhaseInProductsThatAreNotGarments(productConversionId);
				if (deleteStatus != 0)
					return deleteStatus;
				boolean allSDLProcessed = false;
				Date currentDate = new Date(System.currentTimeMillis());
				ArrayList<Long> standardDeliveryLineIds = pdProductConversionCPL
						.getAllPhaseInPLDPsForProductConversion(productConversionId);
				if (standardDeliveryLineIds != null) {
					// Standard delivery lines are not deleted but given today's date as their
					// inactive date.
					for (Long id : standardDeliveryLineIds)
						pdStandardDeliveryLine.updateColumn(
								"STANDARDDELIVERYLINE", "DATEINACTIVE",
								id.longValue(), currentDate);
					allSDLProcessed = true;
				}
				pdProductConversion.remove(productConversionId);
				if (allSDLProcessed) {
					Transaction.commit();
					return 2;
				}
			}
		}
		return 0;
	}

	public void createWIConversion(WearerInventory wi,
			SizeDefinition destSize, EmblemTemplate destEmblemTemplate,
			long newCustomerID, ProductConversion pc_to,
			WearerEmployment newWE, ArrayList newWearerInventories)
			throws ServerArchipelException {
		try {
			ProductListPerCustomer plpc = pdProductListPerCustomer
					.getProductListPerCustomer(new Date(System
							.currentTimeMillis()), newCustomerID, wi
							.getProduct().getID(), wi.getSizeDefinition()
							.getID(), wi.getFinishingMethod().getID());
			ProductConversionLine pcl = pdProductConversionLine
					.getProductLineToConvertTo(plpc.getID(), pc_to.getID());
			// create wi_to
			WearerInventory wiConv = (WearerInventory) wi.makeCopy();
			wiConv.setProduct(pc_to.getDestinationProduct());
			wiConv.setWearerEmployment(newWE);
			wiConv.setSizeDefinition(destSize);
			wiConv.setFinishingMethod(pcl.getDestinationPLPC()
					.getFinishingMethod());
			wiConv.setMaxInventory(0);
			wiConv.setMaxFreeOfCharge(0);
			wiConv.setCircInventory(0);
			wiConv.setFreeOfChargerQty(0);
			wiConv.setChangesPerWeek(0);
			wiConv.setReturnedQty(0);
			wiConv.setDateActive(new Date(System.currentTimeMillis()));
			wiConv
					.setEmblemTemplate(destEmblemTemplate != null ? destEmblemTemplate
							: pc_to.getDestinationEmblemTemplate());

			long idWICOnv = -1;
			// If a row for this employment, product and size already exists, the ID of that row is
			// used instead; other create errors are swallowed and the ID stays as copied.
			try {
				wiConv.setID(pdWearerInventory.create(wiConv));
			} catch (Exception e) {
				if (e instanceof UniqueConstrainedException) {
					idWICOnv = pdWearerInventory.getWearerInventoryID(newWE
							.getID(), pc_to.getDestinationProduct().getID(),
							destSize.getID());
					wiConv.setID(idWICOnv);
				}
			}
			newWearerInventories.add(wiConv);

			// tabela ProductConversionSize have precedence over ProductConversion
			ProductConversionSize pcs;
			ProductConversionSize newPcs = null;
			// A size conversion row is linked only when its destination size equals the source
			// size.
			if (pc_to != null) {
				pcs = pdProductConversionSize.getProductConversionSize(pc_to
						.getID(), wi.getSizeDefinition().getID());

				if (pcs != null
						&& pcs.getDestinationSizeDefinition() != null
						&& pcs.getDestinationSizeDefinition().getID() == wi
								.getSizeDefinition().getID())
					newPcs = pcs;
			}

			// The phase-out row uses the source inventory's ID; if it already exists, it is
			// reloaded and pointed at the new phase-in inventory.
			PhaseOutWearerInventory phaseOutWearerInventory = new PhaseOutWearerInventory(
					wi.getID());
			phaseOutWearerInventory.setPhaseInWearerInventory(wiConv);
			phaseOutWearerInventory.setProductConversionSize(newPcs);
			try {
				pdPhaseOutWearerInventory.create(phaseOutWearerInventory);
			} catch (Exception e) {
				if (e instanceof UniqueConstrainedException) {
					pdPhaseOutWearerInventory.load(phaseOutWearerInventory);
					phaseOutWearerInventory.setPhaseInWearerInventory(wiConv);
					phaseOutWearerInventory.setProductConversionSize(newPcs);
					pdPhaseOutWearerInventory.store(phaseOutWearerInventory);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	public Flag getFlagForAutomaticFlagID(long autoFlagID)
			throws ServerArchipelException {
		return pdFlag.getFlagForAutomaticFlagID(autoFlagID);
	}
	
	public double getSalesOrderLinesWeight(long woID) throws ServerArchipelException {
		return pdWorkOrder.getSalesOrderLinesWeight(woID);
	}
	
	public double getSalesOrderTransportCosts(long woID, long plantID) throws ServerArchipelException {
		return pdWorkOrder.getSalesOrderTransportCosts(woID,plantID);
	}
	
	public double getSalesOrderDeliveryTermUnitPrice(long woID,double weight, Date deliveryDate) throws ServerArchipelException{
		return  pdWorkOrder.getSalesOrderDeliveryTermUnitPrice(woID, weight, deliveryDate);
	}
	
	public double getSalesOrderLinesTotalAmount(long woID) throws ServerArchipelException{
		return pdWorkOrder.getSalesOrderLinesTotalAmount(woID);
	}
	
	public double getSalesOrderLinesTotalDiscount(long woID) throws ServerArchipelException{
		return pdWorkOrder.getSalesOrderLinesTotalDiscount(woID);
	}

	public double getSalesOrderLinesEmblemTotalAmount(long woID) throws ServerArchipelException{
		return pdWorkOrder.getSalesOrderLinesEmblemTotalAmount(woID);
	}

	public double getSalesOrderLinesEmblemTotalDiscount(long woID, long plantID) throws ServerArchipelException{
		return pdWorkOrder.getSalesOrderLinesEmblemTotalDiscount(woID, plantID);
	}
}
