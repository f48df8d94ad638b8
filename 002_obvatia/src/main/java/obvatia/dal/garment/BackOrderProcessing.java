/*
 * Manages back orders for work order lines and their emblem lines: a header holds the quantity
 * still to cover, executions split it per supplier, and allocations link an execution to stock
 * reservations per grade. Creating or synchronizing a header picks a supply chain rule at the item
 * definition, stockroom product or stockroom level, fills what it can from internal suppliers'
 * stock, and hands any rest to a preferred supplier. Decreases walk executions and allocations in
 * load order, trimming or removing them and adjusting linked purchase order lines. Plant settings
 * read through the captured session steer picking, grade fixing, unique rules and unfinished
 * sizes. The WOL and WOLE methods mirror each other on separate tables.
 */
package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.BackOrderAllocationWOL;
import obvatia.bl.garment.BackOrderAllocationWOLE;
import obvatia.bl.garment.BackOrderExecution;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.BackOrderExecutionWOLE;
import obvatia.bl.garment.BackOrderRequisitionWOL;
import obvatia.bl.garment.BackOrderWOL;
import obvatia.bl.garment.BackOrderWOLE;
import obvatia.bl.garment.DTOSupplyChainRules;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomProduct;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDAggSupplierProductSize;
import obvatia.dal.product.IPDOutOfServiceProduct;
import obvatia.dal.product.IPDSupplier;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope means each Main.getBean call returns a fresh instance, so the session captured
 * below belongs to one caller's use and is not shared across requests.
 */
@Service
@Scope("prototype")
public class BackOrderProcessing implements MethodObject {
	
	/**
	 * Captured once when the bean is built; every plant setting lookup below reads the business
	 * unit of this session, not whatever session is current at call time.
	 */
	private Session session = AppServer.getCurrentSession();
	
	/**
	 * Persistence for back order headers on work order lines; the WOLE field below is the emblem
	 * counterpart.
	 */
	private IPDBackOrderWOL pdBackOrderWOL;
	private IPDBackOrderWOLE pdBackOrderWOLE;
	private IPDSupplyChainRules pdSupplyChainRules;
	/**
	 * Execution records: one per supplier share of a header, with an ordered quantity and an
	 * execution type (0 for an external preferred supplier, 1 for an internal supplier in this
	 * class).
	 */
	private IPDBackOrderExecutionWOL pdBackOrderExecutionWOL;
	private IPDBackOrderExecutionWOLE pdBackOrderExecutionWOLE;
	
	/**
	 * Allocation records: each ties an execution to a stock reservation per grade with a stock
	 * type (2 unique, 1 non-unique) and an allocated quantity; their totals are subtracted when
	 * availability is computed.
	 */
	private IPDBackOrderAllocationWOL pdBackOrderAllocationWOL;
	private IPDBackOrderAllocationWOLE pdBackOrderAllocationWOLE;
	
	private IPDQualityGrade pdQualityGrade;
	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	/**
	 * Supplies the ordered-quantity snapshot of a reservation that the allocation loops use in
	 * place of the reservation's own counts when present.
	 */
	private IPDStockQuantity pdStockQuantity;
	private IPDAggSupplierProductSize pdAggSupplierProductSize;
	private IPDSupplier pdSupplier;
	private IPDInternalSupplyChain pdInternalSupplyChain;
	private IPDOutOfServiceProduct pdOutOfServiceProduct;
	private IPDStockRoom pdStockRoom;
	private IPDBackOrderRequisitionWOL pdBackOrderRequisitionWOL;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWorkOrder pdWorkOrder;
	private IPDPurchaseOrderLineDetail pdPurchaseOrderLineDetail;
	private IPDBackOrderPurchaseOrderWOL pdBackOrderPurchaseOrderWOL;
	private IPDBackOrderPurchaseOrderWOLE pdBackOrderPurchaseOrderWOLE;
	private IPDBackOrderRequisitionWOLE pdBackOrderRequisitionWOLE;
	private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	
	
	/**
	 * Builds and persists a header for one work order line and returns the generated ID. A
	 * reservation link is set only for srgID > 0, so passing -1 (as
	 * increaseBackOrderWOLForPOAndReplenishment does for external suppliers) leaves the header
	 * without one. The long quantity is narrowed with an int cast.
	 */
	public long createBackOrderWOL(boolean uniqueYN, long wolID, long srgID, long quantity) throws ServerArchipelException{
		// create header record
		BackOrderWOL boWOL = new BackOrderWOL();
		
		boWOL.setWorkOrderLine(new WorkOrderLine(wolID));
		if(srgID > 0){
			boWOL.setStockReservationPerGrade(new StockReservationPerGrade(srgID));
		}
		boWOL.setQuantity((int)quantity);
			
		boWOL.setID(pdBackOrderWOL.create(boWOL));
			
		return boWOL.getID();
	}
	
	/**
	 * Emblem-line twin of createBackOrderWOL: persists a header for one work order line emblem,
	 * linking the reservation only when srgID > 0, and returns the new ID.
	 */
	public long createBackOrderWOLE(boolean uniqueYN, long woleID, long srgID, long quantity) throws ServerArchipelException{
		// create header record
		BackOrderWOLE boWOLE = new BackOrderWOLE();
		
		boWOLE.setWorkOrderLineEmblem(new WorkOrderLineEmblem(woleID));
		if(srgID > 0){
			boWOLE.setStockReservationPerGrade(new StockReservationPerGrade(srgID));
		}
		boWOLE.setQuantity((int)quantity);
			
		boWOLE.setID(pdBackOrderWOLE.create(boWOLE));
			
		return boWOLE.getID();
	}
	
	/**
	 * Convenience overload that never forces recalculation, so the header quantity is replaced or
	 * added to depending on the ordered-quantity match below.
	 */
	public void synchronizeBackOrderWOL(boolean unique, long workOrderLineID, StockReservationPerGrade srpg, int quantity, QualityGrade wolQualityGrade) throws ServerArchipelException{
		synchronizeBackOrderWOL(unique, workOrderLineID, srpg, quantity, wolQualityGrade, false);
	}
	
	/**
	 * Brings a line's back order in step with a new quantity. With no header yet it delegates to
	 * processBackOrderWOL, which creates one and its executions. With a header, the quantity is
	 * replaced or increased, all its executions are deleted, and executions are rebuilt for the
	 * resulting total, so earlier supplier splits are not kept.
	 */
	public void synchronizeBackOrderWOL(boolean unique, long workOrderLineID, StockReservationPerGrade srpg, int quantity, QualityGrade wolQualityGrade, boolean forceRecalculation) throws ServerArchipelException{
		BackOrderWOL boWOL = pdBackOrderWOL.getBackOrderWOL(workOrderLineID);
		// Equivalent to forceRecalculation || orderedQuantity == quantity. Example: header 5,
		// ordered 10. Passing 10 sets the header to 10; passing 3 treats 3 as extra and gives 8.
		boolean recalculateReservations =  !forceRecalculation ? (pdWorkOrderLine.getOrderedQuantity(workOrderLineID) == quantity) : forceRecalculation;
		
		if(boWOL != null){
			if(recalculateReservations){
				boWOL.setQuantity(quantity);
			} else {
				boWOL.setQuantity(boWOL.getQuantity() + quantity);
			}
			// The header is stored before executions are rebuilt, so processBackOrderExecutionWOL
			// sees the new total passed below.
			pdBackOrderWOL.store(boWOL);
			
			// A failure removing old executions is only logged; rebuilding continues, so leftover
			// executions could sit beside the new ones.
			try {
				pdBackOrderExecutionWOL.removeAll(boWOL.getID());
			} catch(ServerArchipelException ex){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			
			processBackOrderExecutionWOL(boWOL.getID(), boWOL.getQuantity(), wolQualityGrade, srpg, unique);
		} else {
			processBackOrderWOL(unique, workOrderLineID, srpg, quantity, wolQualityGrade);
		}
	}
	
	/**
	 * Same flow as synchronizeBackOrderWOL for an emblem line, without the force flag: an equal
	 * ordered quantity replaces the header quantity, anything else is added to it, and executions
	 * are deleted and rebuilt.
	 */
	public void synchronizeBackOrderWOLE(boolean unique, long workOrderLineID, StockReservationPerGrade srpg, int quantity, QualityGrade wolQualityGrade) throws ServerArchipelException{
		BackOrderWOLE boWOLE = pdBackOrderWOLE.getBackOrderWOLE(workOrderLineID);
		boolean recalculateReservations = pdWorkOrderLineEmblem.getOrderedQuantity(workOrderLineID) == quantity;
		
		if(boWOLE != null){
			if(recalculateReservations){
				boWOLE.setQuantity(quantity);
			} else {
				boWOLE.setQuantity(boWOLE.getQuantity() + quantity);
			}
			pdBackOrderWOLE.store(boWOLE);
			
			try {
				pdBackOrderExecutionWOLE.removeAll(boWOLE.getID());
			} catch(ServerArchipelException ex){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			
			processBackOrderExecutionWOLE(boWOLE.getID(), boWOLE.getQuantity(), wolQualityGrade, srpg, unique);
		} else {
			processBackOrderWOLE(unique, workOrderLineID, srpg, quantity, wolQualityGrade);
		}
	}

	/**
	 * Recomputes the back order of a line bought directly on a purchase order. It resolves the
	 * reservation per grade in the work order's processing stockroom and synchronizes with the
	 * line's open quantity.
	 */
	public void synchronizeBackOrderWOLForDirectPurchaseOrder(WorkOrderLine wol) throws ServerArchipelException {
		WorkOrder wo = wol.getWorkOrder();
		// Loads the work order's details (customer, processing stockroom, ownership) onto wo,
		// which the steps below read.
		pdWorkOrder.loadInfo(wo);
		
		boolean isCustomerRelated = false;
		
		// The customer-relation check needs the customer, product, size and finishing method all
		// present; if any is null the line is treated as not customer related.
		if((wo.getCustomer() != null) && (wol.getProduct() != null) && (wol.getSizeDefinition() != null) && (wol.getFinishingMethod() != null)) {
			isCustomerRelated = pdProductListPerCustomer.getPLPCCustomerRelated(wo.getCustomer().getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getFinishingMethod().getID());
		}
		// -1 means no customer; it is passed on so the reservation lookup does not tie the
		// reservation to a customer.
		long customerID = isCustomerRelated ? wo.getCustomer().getID() : -1;
		
		ReserveProductSizeGradeOnStock reserveProductOnStock = Main.getBean(ReserveProductSizeGradeOnStock.class);
		// The reservation helper must be initialized with the plant before getSRGForReservation is
		// called.
		reserveProductOnStock.initialize(session.getCurrentBusinessUnit().getPlant());
		StockReservationPerGrade srg = reserveProductOnStock.getSRGForReservation(wo.getProcessingStockRoom().getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID(), 
				wo.isCustomerOwned(), customerID, wol.getRequestedGrade().getID());
		
		// Passes quantity ordered minus cancelled. Example: ordered 10, cancelled 2 passes 8; if
		// the stored ordered quantity is 10, 8 does not match, so an existing header gets 8 added
		// rather than set.
		synchronizeBackOrderWOL(wol.isCodeUniquely(), wol.getID(), srg, wol.getQuantityOrdered() - wol.getQuantityCancelled(), wol.getRequestedGrade());
	}
	
	/**
	 * Takes up to quantity off a line's back order and returns how much of quantity it could not
	 * take. Example: header 4, request 6 removes 4, deletes the emptied header and returns 2. With
	 * work order picking on or no header, nothing changes and the full quantity comes back.
	 */
	public long decreaseBackOrderWOLQuantityReserved(long workOrderLineID, int quantity) throws ServerArchipelException {
		int remainedQty = quantity;
		
		boolean useWorkOrderPicking = false;
		// If the setting cannot be read the failure is logged and picking is treated as off, so
		// the decrease still runs.
		try {
			useWorkOrderPicking = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USEWORKORDERPICKING");
		} catch(Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

		if(useWorkOrderPicking){
			return remainedQty;
		}
		
		BackOrderWOL backOrderWol = pdBackOrderWOL.getBackOrderWOL(workOrderLineID);
		if(backOrderWol == null){
			return remainedQty;
		}
		
		// removeQty is min(quantity, header quantity), so the header never goes below zero.
		int removeQty = (backOrderWol.getQuantity() - quantity) >= 0 ? quantity : backOrderWol.getQuantity();
		backOrderWol.setQuantity(backOrderWol.getQuantity() - removeQty);
		remainedQty = remainedQty - removeQty;
		
		// Executions are consumed in the order loadAll returns them; earlier ones are removed
		// first and at most one is left partly reduced.
		ArrayList<BackOrderExecutionWOL> backOrderExecutionList = pdBackOrderExecutionWOL.loadAll(backOrderWol.getID());
		if((backOrderExecutionList != null) && (backOrderExecutionList.size() > 0)){
			Iterator<BackOrderExecutionWOL> itBackOrderExecution = backOrderExecutionList.iterator();
			while(itBackOrderExecution.hasNext() &&  (removeQty > 0)){
				BackOrderExecutionWOL backOrderExecutionWOL = itBackOrderExecution.next();
				// When a purchase order line detail hangs off this execution, its quantity is
				// changed by the part taken from this execution, capped by the execution's ordered
				// quantity.
				PurchaseOrderLineDetail pold = pdPurchaseOrderLineDetail.getPOLDLinkedToBackOrderExecutionWOL(backOrderExecutionWOL.getID());
				if(pold != null){
					PurchaseOrderProcessing purchaseOrderProcessing = Main.getBean(PurchaseOrderProcessing.class);
					purchaseOrderProcessing.putChangedPurchaseOrderQuantityOnReplenishment(pold, Math.min(removeQty, backOrderExecutionWOL.getQuantityOrdered()), this);
				}
				// After subtracting, removeQty >= 0 means this execution was fully used and is
				// deleted; the loop condition stops once nothing is left to remove.
				removeQty = removeQty - backOrderExecutionWOL.getQuantityOrdered();
				if(removeQty >= 0){
					pdBackOrderExecutionWOL.remove(backOrderExecutionWOL.getID());
				} else {
					// Keeps the remainder on the execution; e.g. removeQty 3 against an execution
					// of 5 gives -2, so the execution keeps 2.
					// The allocations are reduced by the part taken off this execution.
					decreaseBackOrderAllocationsWOL(backOrderExecutionWOL.getID(), backOrderExecutionWOL.getQuantityOrdered() + removeQty);
					backOrderExecutionWOL.setQuantityOrdered(-removeQty);
					pdBackOrderExecutionWOL.store(backOrderExecutionWOL);
				}
			}
		}
		
		// An emptied header is deleted rather than stored with quantity 0.
		if(backOrderWol.getQuantity() == 0){
			pdBackOrderWOL.remove(backOrderWol.getID());
		} else {
			pdBackOrderWOL.store(backOrderWol);
		}
		
		return remainedQty;
	}
	
	/**
	 * Emblem-line counterpart of decreaseBackOrderWOLQuantityReserved with the same steps and
	 * return value: the part of quantity the header could not absorb.
	 */
	public int decreaseBackOrderWOLEQuantityReserved(long workOrderLineEmblemID, int quantity) throws ServerArchipelException {
		int remainedQty = quantity;
		
		boolean useWorkOrderPicking = false;
		try {
			useWorkOrderPicking = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USEWORKORDERPICKING");
		} catch(Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

		if(useWorkOrderPicking){
			return remainedQty;
		}
		
		BackOrderWOLE backOrderWole = pdBackOrderWOLE.getBackOrderWOLE(workOrderLineEmblemID);
		if(backOrderWole == null){
			return remainedQty;
		}
		
		// Caps the removal at the header quantity; e.g. header 3 and request 5 removes 3 and
		// leaves 2 to return.
		int removeQty = (backOrderWole.getQuantity() - quantity) >= 0 ? quantity : backOrderWole.getQuantity();
		backOrderWole.setQuantity(backOrderWole.getQuantity() - removeQty);
		remainedQty = remainedQty - removeQty;
		
		ArrayList<BackOrderExecutionWOLE> backOrderExecutionList = pdBackOrderExecutionWOLE.loadAll(backOrderWole.getID());
		if((backOrderExecutionList != null) && (backOrderExecutionList.size() > 0)){
			Iterator<BackOrderExecutionWOLE> itBackOrderExecution = backOrderExecutionList.iterator();
			while(itBackOrderExecution.hasNext() &&  (removeQty > 0)){
				BackOrderExecutionWOLE backOrderExecutionWOLE = itBackOrderExecution.next();
				
				PurchaseOrderLineDetail pold = pdPurchaseOrderLineDetail.getPOLDLinkedToBackOrderExecutionWOLE(backOrderExecutionWOLE.getID());
				if(pold != null){
					PurchaseOrderProcessing purchaseOrderProcessing = Main.getBean(PurchaseOrderProcessing.class);
					purchaseOrderProcessing.putChangedPurchaseOrderQuantityOnReplenishment(pold, Math.min(removeQty, backOrderExecutionWOLE.getQuantityOrdered()), this);
				}
				
				// A non-negative result means the whole execution is consumed and deleted; a
				// negative one keeps -removeQty on it.
				removeQty = removeQty - backOrderExecutionWOLE.getQuantityOrdered();
				if(removeQty >= 0){
					pdBackOrderExecutionWOLE.remove(backOrderExecutionWOLE.getID());
				} else {
					// The allocations are reduced by the part taken off this execution.
					decreaseBackOrderAllocationsWOLE(backOrderExecutionWOLE.getID(), backOrderExecutionWOLE.getQuantityOrdered() + removeQty);
					backOrderExecutionWOLE.setQuantityOrdered(-removeQty);
					pdBackOrderExecutionWOLE.store(backOrderExecutionWOLE);
				}
			}
		}
		
		// An emptied header is deleted instead of kept at zero.
		if(backOrderWole.getQuantity() == 0){
			pdBackOrderWOLE.remove(backOrderWole.getID());
		} else {
			pdBackOrderWOLE.store(backOrderWole);
		}
		
		return remainedQty;
	}
	
	/**
	 * Splits a header's quantity into executions by supply chain rule. A fixed external or fixed
	 * internal preferred supplier receives the whole quantity. With neither fixed, internal
	 * suppliers from the chain are filled from stock first and any rest goes to the preferred
	 * external, else internal, supplier. No rule, or flags matching no branch, create nothing.
	 */
	public void processBackOrderExecutionWOL(long backOrderWOLID, int backOrderQuantity, QualityGrade wolQualityGrade, StockReservationPerGrade srpg, boolean unique) throws ServerArchipelException{
		// The item definition is loaded lazily and cached on srpg, so later callers holding the
		// same object skip the query.
		StockDefinitionPerItem sdi = srpg.getStockDefinitionPerItem();
		if(sdi == null){
			sdi = pdStockDefinitionPerItem.getStockDefintionPerItemPerSRG(srpg.getID());
			srpg.setStockDefinitionPerItem(sdi);
		}

		DTOSupplyChainRules supplyChainRules = getSupplyChainRule(wolQualityGrade, sdi);
		
		// These search orders are built before the rule check and feed processQuantityAllocated;
		// they set which stock is tried first.
		ArrayList<Character> uniqueLevel = getUniqueLevel(unique);		
		long customerID = sdi.getCustomer() != null ? sdi.getCustomer().getID() : -1;
		ArrayList<Character> stockTypeLevel = getStockTypeOwnershipLevel(customerID);
		ArrayList<QualityGrade> qualities = getQualityGrades(wolQualityGrade);
		
		if(supplyChainRules != null){
			// A fixed flag counts only with a positive supplier ID; if fixed external is 1 without
			// an ID and fixed internal is 0, no branch applies and no execution is made.
			if((supplyChainRules.getPreferredExternalSupplierID() > 0) && (supplyChainRules.getFixedExternalSupplier() == 1)){
				createBackOrderExecutionWOLForPrefferedSupplier(backOrderWOLID, 0, supplyChainRules.getPreferredExternalSupplierID(), backOrderQuantity);
			} else if((supplyChainRules.getPreferredInternalSupplierID() > 0) && (supplyChainRules.getFixedInternalSupplier() == 1)){
				createBackOrderExecutionWOLForPrefferedSupplier(backOrderWOLID, 1, supplyChainRules.getPreferredInternalSupplierID(), backOrderQuantity);
			} else if((supplyChainRules.getFixedExternalSupplier() == 0) && (supplyChainRules.getFixedInternalSupplier() == 0)){
				int remainingQty = backOrderQuantity;
				ArrayList<Long> internalSuppliersIDs = getInternalSupplyChain(supplyChainRules.getSpecificRuleLevel(), sdi, wolQualityGrade);
				if((internalSuppliersIDs != null) && (internalSuppliersIDs.size() > 0)){
					// The quantity left after allocation; e.g. 10 requested with 6 found in
					// internal stock leaves 4.
					remainingQty = processBackOrderExecutionWOLForInternalSuppliers(backOrderWOLID, internalSuppliersIDs, backOrderQuantity, srpg, uniqueLevel, stockTypeLevel, qualities);
				}
				// The remainder goes to one preferred supplier, external before internal; with
				// neither ID positive it is left without an execution.
				if(remainingQty > 0){
					if(supplyChainRules.getPreferredExternalSupplierID() > 0){
						createBackOrderExecutionWOLForPrefferedSupplier(backOrderWOLID, 0, supplyChainRules.getPreferredExternalSupplierID(), remainingQty);
					} else if(supplyChainRules.getPreferredInternalSupplierID() > 0){
						createBackOrderExecutionWOLForPrefferedSupplier(backOrderWOLID, 1, supplyChainRules.getPreferredInternalSupplierID(), remainingQty);
					}
				}
			}
		}
	}
	
	/**
	 * Emblem twin of processBackOrderExecutionWOL: same rule lookup and branch order, with
	 * allocation through processQuantityAllocatedForEmblems and WOLE executions.
	 */
	public void processBackOrderExecutionWOLE(long backOrderWOLEID, int backOrderQuantity, QualityGrade wolQualityGrade, StockReservationPerGrade srpg, boolean unique) throws ServerArchipelException{
		StockDefinitionPerItem sdi = srpg.getStockDefinitionPerItem();
		if(sdi == null){
			sdi = pdStockDefinitionPerItem.getStockDefintionPerItemPerSRG(srpg.getID());
			srpg.setStockDefinitionPerItem(sdi);
		}

		DTOSupplyChainRules supplyChainRules = getSupplyChainRule(wolQualityGrade, sdi);
		
		ArrayList<Character> uniqueLevel = getUniqueLevel(unique);		
		long customerID = sdi.getCustomer() != null ? sdi.getCustomer().getID() : -1;
		ArrayList<Character> stockTypeLevel = getStockTypeOwnershipLevel(customerID);
		ArrayList<QualityGrade> qualities = getQualityGrades(wolQualityGrade);
		
		if(supplyChainRules != null){
			if((supplyChainRules.getPreferredExternalSupplierID() > 0) && (supplyChainRules.getFixedExternalSupplier() == 1)){
				createBackOrderExecutionWOLEForPrefferedSupplier(backOrderWOLEID, 0, supplyChainRules.getPreferredExternalSupplierID(), backOrderQuantity);
			} else if((supplyChainRules.getPreferredInternalSupplierID() > 0) && (supplyChainRules.getFixedInternalSupplier() == 1)){
				createBackOrderExecutionWOLEForPrefferedSupplier(backOrderWOLEID, 1, supplyChainRules.getPreferredInternalSupplierID(), backOrderQuantity);
			} else if((supplyChainRules.getFixedExternalSupplier() == 0) && (supplyChainRules.getFixedInternalSupplier() == 0)){
				int remainingQty = backOrderQuantity;
				ArrayList<Long> internalSuppliersIDs = getInternalSupplyChain(supplyChainRules.getSpecificRuleLevel(), sdi, wolQualityGrade);
				if((internalSuppliersIDs != null) && (internalSuppliersIDs.size() > 0)){
					remainingQty = processBackOrderExecutionWOLEForInternalSuppliers(backOrderWOLEID, internalSuppliersIDs, backOrderQuantity, srpg, uniqueLevel, stockTypeLevel, qualities);
				}
				if(remainingQty > 0){
					if(supplyChainRules.getPreferredExternalSupplierID() > 0){
						createBackOrderExecutionWOLEForPrefferedSupplier(backOrderWOLEID, 0, supplyChainRules.getPreferredExternalSupplierID(), remainingQty);
					} else if(supplyChainRules.getPreferredInternalSupplierID() > 0){
						createBackOrderExecutionWOLEForPrefferedSupplier(backOrderWOLEID, 1, supplyChainRules.getPreferredInternalSupplierID(), remainingQty);
					}
				}
			}
		}
	}
	
	/**
	 * Builds an execution for one supplier and quantity, persists it and returns the new ID;
	 * executionType is 0 or 1 as chosen by the caller.
	 */
	public long createBackOrderExecutionWOLForPrefferedSupplier(long backOrderWOLID, int executionType, long supplierID, int backOrderQuantity) throws ServerArchipelException{
		BackOrderExecutionWOL backOrderExecutionWOL = buildBackOrderExecutionWOL(backOrderWOLID, executionType, supplierID, backOrderQuantity);
		backOrderExecutionWOL.setID(pdBackOrderExecutionWOL.create(backOrderExecutionWOL));
		return backOrderExecutionWOL.getID();
	}
	
	/**
	 * WOLE version: builds, persists and returns the ID of one emblem execution for the given
	 * supplier.
	 */
	public long createBackOrderExecutionWOLEForPrefferedSupplier(long backOrderWOLEID, int executionType, long supplierID, int backOrderQuantity) throws ServerArchipelException{
		BackOrderExecutionWOLE backOrderExecutionWOLE = buildBackOrderExecutionWOLE(backOrderWOLEID, executionType, supplierID, backOrderQuantity);
		backOrderExecutionWOLE.setID(pdBackOrderExecutionWOLE.create(backOrderExecutionWOLE));
		return backOrderExecutionWOLE.getID();
	}
	
	
	/**
	 * Looks for a rule from the most specific level to the least: item definition, then its
	 * stockroom product, then its stockroom; the first non-null result wins.
	 */
	public DTOSupplyChainRules getSupplyChainRule(QualityGrade wolQualityGrade, StockDefinitionPerItem sdi) throws ServerArchipelException {
		DTOSupplyChainRules supplyChainRule = null;
		
		supplyChainRule = getSupplyChainRuleForSDI(wolQualityGrade, sdi);

		if(supplyChainRule == null){
			supplyChainRule = getSupplyChainRuleForStockroomProduct(wolQualityGrade, sdi.getStockroomProduct());
		}

		if(supplyChainRule == null){
			supplyChainRule = getSupplyChainRuleForStockroom(wolQualityGrade, sdi.getStockRoom());
		}

		return supplyChainRule;
	}
	
	/**
	 * Returns the rule stored at item-definition level (level 3), or null so the caller falls
	 * back. loadInfo refreshes sdi first, so its supply chain flags come from storage.
	 */
	public DTOSupplyChainRules getSupplyChainRuleForSDI(QualityGrade qualityGrade, StockDefinitionPerItem sdi) throws ServerArchipelException{
		DTOSupplyChainRules supplyChainRule = null;
		
		if(sdi == null){
			return null;
		}
		pdStockDefinitionPerItem.loadInfo(sdi);
		
		// A zero supply chain definition means no rule at this level, so the lookup moves on to
		// the stockroom product.
		if(sdi.getSupplyChainDefinition() == 0){
			return null;
		}
		
		// Grade category 0 fetches one rule for all grades. With per-grade category 1, new
		// garments use category 1, other non-defect grades category 2, and defect grades get no
		// rule here. Any other flag value also returns null.
		if(sdi.getSupplyChainPerGradeCategory() == 0){
			supplyChainRule = pdSupplyChainRules.getSupplyChainRule(sdi.getID(), 3, 0);
		} else if(sdi.getSupplyChainPerGradeCategory() == 1){
			if(qualityGrade.isNewGarment()){
				supplyChainRule = pdSupplyChainRules.getSupplyChainRule(sdi.getID(), 3, 1);
			} else if(!qualityGrade.isDefectItem()){
				supplyChainRule = pdSupplyChainRules.getSupplyChainRule(sdi.getID(), 3, 2);
			}
		}
		
		return supplyChainRule;
	}
	
	/**
	 * Rule at stockroom-product level (level 2), with the same grade-category split as the item
	 * definition. The product's per-grade flag is used as it already is on sp; nothing is
	 * reloaded.
	 */
	public DTOSupplyChainRules getSupplyChainRuleForStockroomProduct(QualityGrade qualityGrade, StockRoomProduct sp)throws ServerArchipelException{
		DTOSupplyChainRules supplyChainRule = null;
		
		if(sp == null){
			return null;
		}
		
		if(sp.getSupplyChainPerGradeCategory() == 0){
			supplyChainRule = pdSupplyChainRules.getSupplyChainRule(sp.getID(), 2, 0);
		} else if(sp.getSupplyChainPerGradeCategory() == 1){
			if(qualityGrade.isNewGarment()){
				supplyChainRule = pdSupplyChainRules.getSupplyChainRule(sp.getID(), 2, 1);
			} else if(!qualityGrade.isDefectItem()){
				supplyChainRule = pdSupplyChainRules.getSupplyChainRule(sp.getID(), 2, 2);
			}
		}
		
		return supplyChainRule;
	}
	
	/**
	 * Rule at stockroom level (level 1), using the same grade-category split.
	 */
	public DTOSupplyChainRules getSupplyChainRuleForStockroom(QualityGrade qualityGrade, StockRoom st)throws ServerArchipelException{
		DTOSupplyChainRules supplyChainRule = null;
		if(st==null){
			return null;
		}
		// Loads the stockroom's per-grade flag and writes it onto st; getInternalSupplyChain level
		// 1 reads this flag from the same StockRoom object.
		st.setSupplyChainPerGradeCategory(pdStockRoom.getSupplyChainPerGradeCategory(st.getID()));

		if(st.getSupplyChainPerGradeCategory() == 0){
			supplyChainRule = pdSupplyChainRules.getSupplyChainRule(st.getID(), 1, 0);
		} else if(st.getSupplyChainPerGradeCategory() == 1){
			if(qualityGrade.isNewGarment()){
				supplyChainRule = pdSupplyChainRules.getSupplyChainRule(st.getID(), 1, 1);
			} else if(!qualityGrade.isDefectItem()){
				supplyChainRule = pdSupplyChainRules.getSupplyChainRule(st.getID(), 1, 2);
			}
		}
		return supplyChainRule;
	}
	
	/**
	 * Fills an execution without persisting it; callers create it and set the ID. The sequence
	 * number is the next one for this header.
	 */
	private BackOrderExecutionWOL buildBackOrderExecutionWOL(long backOrderWOLID,int executionType, long supplierID, int backOrderQuantity) throws ServerArchipelException {
		// create header record
		BackOrderExecutionWOL backOrderExecutionWOL = new BackOrderExecutionWOL();
		backOrderExecutionWOL.setBackOrderWOL(new BackOrderWOL(backOrderWOLID));
		backOrderExecutionWOL.setExecutionType(executionType);
		backOrderExecutionWOL.setSupplier(new Supplier(supplierID));
		backOrderExecutionWOL.setQuantityOrdered(backOrderQuantity);
		backOrderExecutionWOL.setSequenceNumber(pdBackOrderExecutionWOL.getNextBOExecutionSequence(backOrderWOLID));
		// Looks up the aggregated supplier product size for this header and supplier; without one,
		// the link is cleared and error code 1 is set, and the execution is still returned.
		long aggSupplierProductSizeID = pdAggSupplierProductSize.getAggSupplierProductSizeForBackOrderWOL(backOrderExecutionWOL.getBackOrderWOL().getID(), backOrderExecutionWOL.getSupplier().getID());
		if(aggSupplierProductSizeID > 0){
			backOrderExecutionWOL.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeID));
		} else {
			backOrderExecutionWOL.setAggSupplierProductSize(null);
			backOrderExecutionWOL.setErrorCode(1);
		}
		
		// Ship-to details are copied from the header's work order as the last step.
		setBOEWOLShipToInfo(backOrderExecutionWOL);
		
		return backOrderExecutionWOL;
	}
	
	/**
	 * WOLE version of buildBackOrderExecutionWOL: same fields, error code 1 when no aggregated
	 * product size exists, and nothing persisted.
	 */
	private BackOrderExecutionWOLE buildBackOrderExecutionWOLE(long backOrderWOLEID,int executionType, long supplierID, int backOrderQuantity) throws ServerArchipelException {
		// create header record
		BackOrderExecutionWOLE backOrderExecutionWOLE = new BackOrderExecutionWOLE();
		backOrderExecutionWOLE.setBackOrderWOLE(new BackOrderWOLE(backOrderWOLEID));
		backOrderExecutionWOLE.setExecutionType(executionType);
		backOrderExecutionWOLE.setSupplier(new Supplier(supplierID));
		backOrderExecutionWOLE.setQuantityOrdered(backOrderQuantity);
		backOrderExecutionWOLE.setSequenceNumber(pdBackOrderExecutionWOLE.getNextBOExecutionSequence(backOrderWOLEID));
		long aggSupplierProductSizeID = pdAggSupplierProductSize.getAggSupplierProductSizeForBackOrderWOLE(backOrderWOLEID, supplierID);
		if(aggSupplierProductSizeID > 0){
			backOrderExecutionWOLE.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeID));
		} else {
			backOrderExecutionWOLE.setAggSupplierProductSize(null);
			backOrderExecutionWOLE.setErrorCode(1);
		}
		
		setBOEWOLEShipToInfo(backOrderExecutionWOLE);
		
		return backOrderExecutionWOLE;
	}
	
	/**
	 * Fetches the work order's ship-to data through the header and applies it to the execution.
	 */
	private void setBOEWOLShipToInfo(BackOrderExecutionWOL backOrderExecutionWOL) throws ServerArchipelException{
		WorkOrder wo = pdWorkOrder.getWorkOrderShipToInfoForBOWOL(backOrderExecutionWOL.getBackOrderWOL().getID());
		
		setBOEShipToInfo(backOrderExecutionWOL, wo);
	}
	
	/**
	 * Same as setBOEWOLShipToInfo, reaching the work order through the emblem header.
	 */
	private void setBOEWOLEShipToInfo(BackOrderExecutionWOLE backOrderExecutionWOLE) throws ServerArchipelException{
		WorkOrder wo = pdWorkOrder.getWorkOrderShipToInfoForBOWOLE(backOrderExecutionWOLE.getBackOrderWOLE().getID());
		
		setBOEShipToInfo(backOrderExecutionWOLE, wo);
	}
	
	/**
	 * Copies ship-to data only for work orders of origin 8; any other origin leaves the
	 * execution's ship-to fields as they are. The stockroom and delivery point are copied only
	 * when present, and the delivery point is carried by its ID alone.
	 */
	private void setBOEShipToInfo(BackOrderExecution backOrderExecution, WorkOrder wo) {
		if((wo.getOrigin() == 8)){
			backOrderExecution.setShipTo(wo.getShipTo());
			if(wo.getShipToStockroom() != null){
				backOrderExecution.setShipToStockroom(wo.getShipToStockroom());
			}
			if(wo.getDeliveryPointLink() != null){
				backOrderExecution.setDeliveryPoint(new DeliveryPoint(wo.getDeliveryPointLink().getID()));
			}
		}
	}
	
	/**
	 * Reads the plant's fixed-grade setting; if it cannot be read the error is logged and false is
	 * returned.
	 */
	public boolean isFixedGradeReservation() {
		boolean settingFixedGradeReservation = false;
		try {
			settingFixedGradeReservation = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "FIXEDGRADERESERVATION");
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return settingFixedGradeReservation;
	}
	
	/**
	 * Maps the plant's unique item reservation rule to a yes/no: rule 0 or 2 gives true, any other
	 * value false. If the setting cannot be read the rule stays 0, so the answer is true.
	 */
	public boolean isReserveUniqueAdvancedPurchasing(long supplierID, long productID, long sizeID) throws ServerArchipelException{
		boolean codeUniquely = false;
		
		int uniqueItemReservationRule = 0;
		try {
			uniqueItemReservationRule = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "UNIQUEITEMRESERVATIONRULE");
		} catch(Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

		if((uniqueItemReservationRule == 0) || (uniqueItemReservationRule == 2)){
			codeUniquely = true;
		} else {
			codeUniquely = false;
		}
		
		return codeUniquely;
	}
	
	/**
	 * Persists one allocation of quantity from a reservation per grade to an execution and returns
	 * its ID. Stock type is 2 for unique and 1 for non-unique, matching the type the availability
	 * checks subtract by.
	 */
	public long createBackOrderAllocationWOL(boolean uniqueYN, long boeWOLID, long srgID, int quantity) throws ServerArchipelException{
		BackOrderAllocationWOL boaWOL = new BackOrderAllocationWOL();
		
		boaWOL.setBackOrderExecutionWOL(new BackOrderExecutionWOL(boeWOLID));
		boaWOL.setStockReservationPerGrade(new StockReservationPerGrade(srgID));
		boaWOL.setStockType(uniqueYN ? 2 : 1);
		boaWOL.setQuantityAllocated(quantity);
		// Sequence numbers run per execution, so each execution's allocations are numbered on
		// their own.
		boaWOL.setSequenceNumber(pdBackOrderAllocationWOL .getNextBOAllocationSequence(boeWOLID));
		
		boaWOL.setID(pdBackOrderAllocationWOL.create(boaWOL));
		
		return boaWOL.getID();
	}
	
	/**
	 * Emblem version: persists one WOLE allocation with stock type 2 for unique and 1 for
	 * non-unique and returns its ID.
	 */
	public long createBackOrderAllocationWOLE(boolean uniqueYN, long boeWOLEID, long srgID, int quantity) throws ServerArchipelException{
		BackOrderAllocationWOLE boaWOLE = new BackOrderAllocationWOLE();
		
		boaWOLE.setBackOrderExecutionWOLE(new BackOrderExecutionWOLE(boeWOLEID));
		boaWOLE.setStockReservationPerGrade(new StockReservationPerGrade(srgID));
		boaWOLE.setStockType(uniqueYN ? 2 : 1);
		boaWOLE.setQuantityAllocated(quantity);
		boaWOLE.setSequenceNumber(pdBackOrderAllocationWOLE.getNextBOAllocationSequence(boeWOLEID));
		
		boaWOLE.setID(pdBackOrderAllocationWOLE.create(boaWOLE));
		
		return boaWOLE.getID();
	}
	
	/**
	 * Ownership search order for allocation. With a customer (ID > 0) the order is Y, N, then G;
	 * without one only G is tried. Y looks up customer-owned definitions, and G makes
	 * processQuantityAllocated search with customer ID -1.
	 */
	private ArrayList<Character> getStockTypeOwnershipLevel(long customerRelatedID) {
		ArrayList<Character> stockTypeLevel = new ArrayList<Character>();
		if(customerRelatedID > 0){
			stockTypeLevel.add('Y');
			stockTypeLevel.add('N');
			stockTypeLevel.add('G');
		} else {
			stockTypeLevel.add('G');
		}
		return stockTypeLevel;
	}
	
	/**
	 * Grades to try in order. With fixed-grade reservation on, only the requested grade; otherwise
	 * whatever list getAllApplicableQualityGrades returns for it.
	 */
	public ArrayList<QualityGrade> getQualityGrades(QualityGrade grade) throws ServerArchipelException{
		boolean settingFixedGradeReservation = isFixedGradeReservation();
		ArrayList<QualityGrade> qualities = new ArrayList<QualityGrade>();
		if(!settingFixedGradeReservation){
			qualities = pdQualityGrade.getAllApplicableQualityGrades(grade.getID());
		} else {
			qualities.add(0,grade);
		}
		return qualities;
	}
	
	/**
	 * Uniqueness search order: a unique line tries unique stock (Y) and then non-unique (N); a
	 * non-unique line tries only N.
	 */
	public ArrayList<Character> getUniqueLevel(boolean unique) {
		ArrayList<Character> uniqueLevel = new ArrayList<Character>();
		if (unique) {
			uniqueLevel.add('Y');
			uniqueLevel.add('N');
		} else {
			uniqueLevel.add('N');
		}
		return uniqueLevel;
	}
	
	/**
	 * Creates the header for a line with no back order yet and immediately splits its quantity
	 * into executions. A reservation ID that is not positive leaves the header unlinked.
	 */
	public void processBackOrderWOL(boolean unique, long workOrderLineID, StockReservationPerGrade srpg, int quantity, QualityGrade wolQualityGrade) throws ServerArchipelException{
		long boWOLID;
		
		boWOLID = createBackOrderWOL(unique, workOrderLineID, srpg.getID(), quantity);
		processBackOrderExecutionWOL(boWOLID, quantity, wolQualityGrade, srpg, unique);
	}
	
	/**
	 * Emblem twin of processBackOrderWOL: creates the WOLE header, then its executions.
	 */
	public void processBackOrderWOLE(boolean unique, long workOrderLineID, StockReservationPerGrade srpg, int quantity, QualityGrade wolQualityGrade) throws ServerArchipelException{
		long boWOLEID;
		
		boWOLEID = createBackOrderWOLE(unique, workOrderLineID, srpg.getID(), quantity);
		processBackOrderExecutionWOLE(boWOLEID, quantity, wolQualityGrade, srpg, unique);
	}

	/**
	 * Allocates a quantity from one given internal supplier. Whatever stock cannot cover goes to a
	 * separate type-1 execution for the same supplier marked with error code 8; srpg must already
	 * carry its item definition.
	 */
	public void processBackOrderExecutionWOLForFixedInternalSupplier(long backOrderWOLID, long supplierID, int quantity,
			StockReservationPerGrade srpg, ArrayList<Character> uniqueLevel, ArrayList<Character> stockTypeLevel,
			ArrayList<QualityGrade> qualities) throws ServerArchipelException {
		
		ArrayList<Long> suppliersID = new ArrayList<Long>(1);
		suppliersID.add(supplierID);
		StockDefinitionPerItem sdi = srpg.getStockDefinitionPerItem();
		long customerID = sdi.getCustomer() != null ? sdi.getCustomer().getID() : -1;

		int remainingQty = processQuantityAllocated(backOrderWOLID, suppliersID, quantity, sdi.getProduct().getID(), sdi.getSizeDefinition().getID(), customerID, uniqueLevel, stockTypeLevel, qualities);
		if(remainingQty > 0){
			BackOrderExecutionWOL boe = buildBackOrderExecutionWOL(backOrderWOLID, 1, supplierID, remainingQty);
			boe.setErrorCode(8);
			boe.setID(pdBackOrderExecutionWOL.create(boe));
		}
	}

	/**
	 * Takes the customer, product and size from the reservation's item definition and runs the
	 * allocation loop over the given internal suppliers; returns the quantity still open.
	 */
	private int processBackOrderExecutionWOLForInternalSuppliers(long backOrderWOLID, ArrayList<Long> internalSuppliersIDs, int quantity, StockReservationPerGrade srpg, 
			ArrayList<Character> uniqueLevel, ArrayList<Character> stockTypeLevel,	ArrayList<QualityGrade> qualities) throws ServerArchipelException {
			
		StockDefinitionPerItem sdi = srpg.getStockDefinitionPerItem();
		long customerID = sdi.getCustomer() != null ? sdi.getCustomer().getID() : -1;

		int remainingQty = processQuantityAllocated(backOrderWOLID, internalSuppliersIDs, quantity, sdi.getProduct().getID(), sdi.getSizeDefinition().getID(), customerID, uniqueLevel, stockTypeLevel, qualities);

		return remainingQty;
	}

	/**
	 * Fills quantity from stock and returns what is left. Search order, outermost first: size,
	 * ownership, uniqueness, grade, supplier; the first matches in each list are used first. For
	 * each hit it creates or reuses the execution for this header and supplier and writes one
	 * allocation.
	 */
	private int processQuantityAllocated(long backOrderWOLID, ArrayList<Long> supplierIDs, int quantity, long productID, long sizeID,
			long customerID, ArrayList<Character> uniqueLevel, ArrayList<Character> stockTypeLevel, 
			ArrayList<QualityGrade> qualities) throws ServerArchipelException {
		
		SizeUtility sizeUtility = Main.getBean(SizeUtility.class);
		
		long additionalSizeID = -1;
		try {
			// determineSizes must run before the getters below, which return the sizes it
			// computed.
			sizeUtility.determineSizes(productID, sizeID, true);
			ArrayList<SizeDefinition> sizes = sizeUtility.getSizes();
			ProductSize standardSize = sizeUtility.getStandardSize();
			SizeDefinition unfinishedSize = sizeUtility.getUnfinishedSize();
			
			// Adds one extra size to the list: the standard size if there is one, else the
			// unfinished size when the setting allows it, else none (-1). E.g. no standard size,
			// setting 0 and an unfinished size of ID 7 adds size 7.
			additionalSizeID = standardSize != null ? standardSize.getID() : (isReserveUnfinishedSize() ? (unfinishedSize != null ? unfinishedSize.getID() : -1) : -1);
			if (additionalSizeID > 0){
				sizes.add(new SizeDefinition(additionalSizeID));
			}
			
			Iterator<SizeDefinition> itSize = sizes.iterator();
			// Each outer loop stops once quantity reaches 0. The supplier loop has no such check
			// but returns as soon as an allocation brings quantity to 0.
			while (itSize.hasNext() && quantity > 0) {
				SizeDefinition sizeDefinition = itSize.next();
				
				Iterator<Character> itStockType = stockTypeLevel.iterator();
				while (itStockType.hasNext() && quantity > 0) {
					Character customerOwned = itStockType.next();
					long tempCustomerID = customerID;
					// For G stock the customer is dropped (-1), so a general definition is
					// searched even on customer lines.
					if(customerOwned.equals('G')){
						tempCustomerID = -1;
					}
				
					Iterator<Character> itUniqueLevel = uniqueLevel.iterator();
					while (itUniqueLevel.hasNext() && quantity > 0) {
						Character uniqueType = itUniqueLevel.next();
						
						Iterator<QualityGrade> itQualities = qualities.iterator();
						while (itQualities.hasNext() && quantity > 0) {
							QualityGrade qg = itQualities.next();

							Iterator<Long> itSupplier = supplierIDs.iterator();
							while(itSupplier.hasNext()){
								long supplierID = itSupplier.next();
								
								long supplyingStockroomID = pdSupplier.getSupplyingStockroomForSupplier(supplierID);
								// The definition is looked up in the supplier's supplying
								// stockroom; a supplier with no definition, reservation or usable
								// stock for this combination is skipped.
								StockDefinitionPerItem sdi = (StockDefinitionPerItem)pdStockDefinitionPerItem.getStockDefinitionPerItem(supplyingStockroomID, productID, sizeDefinition.getID(), customerOwned.equals('Y'), tempCustomerID);
								if (sdi == null) {
									continue;
								}
								
								StockReservationPerGrade srg = (StockReservationPerGrade)pdStockReservationPerGrade.getStockReservationPerGrade(sdi.getID(), qg.getID());
								if (srg == null) {
									continue;
								}
								
								// An out-of-service reservation is skipped only when the
								// stockroom's restriction for allocating to back orders is 2;
								// other values let allocation go ahead.
								boolean isSRGOOSRestricted = pdOutOfServiceProduct.isOutOfServiceSRG(srg.getID());
								if(isSRGOOSRestricted){
									long oor = pdStockRoom.getStockroomOOSRestrictionForOOSAction(supplyingStockroomID, OOSAction.ACTION_ALLOCATE_ITEMS_FOR_BACKORDERS);
									if(oor == 2){
										continue;
									}
								}
								
								// stock type 2 = unique, 1 = non-unique
								int availableQuantity=0;
								int reserveQuantity=0;
								StockReservationPerGrade srg_qty=null;
								// The ordered-quantity snapshot of the reservation; unique stock
								// needs it, non-unique falls back to the reservation's own counts.
								srg_qty=(StockReservationPerGrade)pdStockQuantity.getAvailableStockQuantity(srg.getID(),true);
								if(uniqueType.equals('Y')){
									if (srg_qty == null) {
										continue;
									}
									// Unique availability is unique ordered minus unique reserved
									// minus unique allocations already held by line back orders.
									// Emblem allocations are not subtracted in this branch.
									availableQuantity=(int)(srg_qty.getQtyUniqueOrdered()-srg.getQtyUniqueReserved());
									availableQuantity-=pdBackOrderAllocationWOL.getQtyAllocatedForBackOrderWOL(srg.getID(),2);
									
									if(availableQuantity>0){
										// Takes no more than is available or still needed; e.g. 4
										// available and 6 needed takes 4 and leaves 2.
										reserveQuantity = Math.min(availableQuantity, quantity);
										// Executions are merged per header and supplier: an
										// existing one has its quantity updated by the amount
										// reserved here, otherwise a new type-1 execution starts
										// with that amount.
										long backOrderExecutionWOLID = pdBackOrderExecutionWOL.getBOExecutionForWOLAndSupplier(backOrderWOLID, supplierID);
										if(backOrderExecutionWOLID <= 0){
											BackOrderExecutionWOL backOrderExecutionWOL = buildBackOrderExecutionWOL(backOrderWOLID, 1, supplierID, reserveQuantity);
											backOrderExecutionWOLID = pdBackOrderExecutionWOL.create(backOrderExecutionWOL);
										} else {
											pdBackOrderExecutionWOL.updateBOEWOLQuantity(backOrderExecutionWOLID, reserveQuantity);
										}
									
										createBackOrderAllocationWOL(true, backOrderExecutionWOLID, srg.getID(), reserveQuantity);
										
										quantity = quantity - reserveQuantity;
										if(quantity == 0){
											return quantity;
										}
									}
								} else {
									if(srg_qty!=null){
										// Non-unique availability uses the snapshot when present,
										// else the reservation's own non-unique count; both line
										// and emblem allocations are subtracted. E.g. ordered 20,
										// reserved 12, line allocations 3, emblem allocations 1
										// gives 4.
										availableQuantity=(int)(srg_qty.getQtyNonUniqueOrdered()-srg.getQtyNonUniqueReserved());
									}else{
										availableQuantity=(int)(srg.getQtyNonUnique()-srg.getQtyNonUniqueReserved());
									}
									availableQuantity-=pdBackOrderAllocationWOL.getQtyAllocatedForBackOrderWOL(srg.getID(),1);
									availableQuantity-= pdBackOrderAllocationWOLE.getQtyAllocatedForBackOrderWOLE(srg.getID(),1);
									
									if(availableQuantity>0){
										reserveQuantity = Math.min(availableQuantity, quantity);
										long backOrderExecutionWOLID = pdBackOrderExecutionWOL.getBOExecutionForWOLAndSupplier(backOrderWOLID, supplierID);
										if(backOrderExecutionWOLID <= 0){
											BackOrderExecutionWOL backOrderExecutionWOL = buildBackOrderExecutionWOL(backOrderWOLID, 1, supplierID, reserveQuantity); 
											backOrderExecutionWOLID = pdBackOrderExecutionWOL.create(backOrderExecutionWOL);
										} else {
											pdBackOrderExecutionWOL.updateBOEWOLQuantity(backOrderExecutionWOLID, reserveQuantity);
										}
										
										createBackOrderAllocationWOL(false, backOrderExecutionWOLID, srg.getID(), reserveQuantity);
									
										quantity = quantity - reserveQuantity;
										if(quantity == 0){
											return quantity;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch(Exception ex){
			// errors are handled here and the quantity still open is returned
			ExceptionHandlerServer.handle(ex);
		}
		
		// Reached when the lists are used up or after an exception; allocations written before an
		// error are not undone here.
		return quantity;
	}
	
	/**
	 * Returns the internal supplier IDs for a rule level: level 1 keys on the stockroom, 2 on the
	 * stockroom product, 3 on the item definition. A missing entity or other level returns null,
	 * which callers in this class treat as no internal suppliers.
	 */
	public ArrayList<Long> getInternalSupplyChain(int supplyChainRuleLevel, StockDefinitionPerItem sdi, QualityGrade qualityGrade) throws ServerArchipelException{
		if(sdi == null){
			return null;
		}

		// Grade category stays 0 unless the entity's per-grade flag is 1; then new garments use 1
		// and other non-defect grades 2. Unlike the rule lookups, a defect grade is not rejected
		// and keeps 0.
		int gradeCategory = 0;
		
		switch (supplyChainRuleLevel) {
		case 1:
			if(sdi.getStockRoom() != null){
				// This reads the flag already on the StockRoom object;
				// getSupplyChainRuleForStockroom loads it only when the rule search reached the
				// stockroom level.
				if(sdi.getStockRoom().getSupplyChainPerGradeCategory() == 1){
					if(qualityGrade.isNewGarment()){
						gradeCategory = 1;
					} else if(!qualityGrade.isDefectItem()){
						gradeCategory = 2;
					}
				}
				return pdInternalSupplyChain.getInternalSupplyChain(sdi.getStockRoom().getID(), supplyChainRuleLevel, gradeCategory);
			}
			
			return null;
		case 2:
			if(sdi.getStockroomProduct() != null){
				if(sdi.getStockroomProduct().getSupplyChainPerGradeCategory() == 1){
					if(qualityGrade.isNewGarment()){
						gradeCategory = 1;
					} else if(!qualityGrade.isDefectItem()){
						gradeCategory = 2;
					}
				}
				return pdInternalSupplyChain.getInternalSupplyChain(sdi.getStockroomProduct().getID(), supplyChainRuleLevel, gradeCategory);
			}
			
			return null;
		case 3:
			if(sdi.getSupplyChainPerGradeCategory() == 1){
				if(qualityGrade.isNewGarment()){
					gradeCategory = 1;
				} else if(!qualityGrade.isDefectItem()){
					gradeCategory = 2;
				}
			}
			return pdInternalSupplyChain.getInternalSupplyChain(sdi.getID(), supplyChainRuleLevel, gradeCategory);

		default:
			return null;
		}
	}

	/**
	 * Emblem version of the fixed internal supplier allocation: any uncovered rest becomes a WOLE
	 * execution for the same supplier with error code 8.
	 */
	public void processBackOrderExecutionWOLEForFixedInternalSupplier(long backOrderWOLEID, long supplierID, int quantity,
			StockReservationPerGrade srpg, ArrayList<Character> uniqueLevel, ArrayList<Character> stockTypeLevel,
			ArrayList<QualityGrade> qualities) throws ServerArchipelException {
		
		ArrayList<Long> suppliersID = new ArrayList<Long>(1);
		suppliersID.add(supplierID);
		StockDefinitionPerItem sdi = srpg.getStockDefinitionPerItem();
		long customerID = sdi.getCustomer() != null ? sdi.getCustomer().getID() : -1;

		int remainingQty = processQuantityAllocatedForEmblems(backOrderWOLEID, suppliersID, quantity, sdi.getProduct().getID(), sdi.getSizeDefinition().getID(), customerID, uniqueLevel, stockTypeLevel, qualities);
		if(remainingQty > 0){
			BackOrderExecutionWOLE boe = buildBackOrderExecutionWOLE(backOrderWOLEID, 1, supplierID, remainingQty);
			boe.setErrorCode(8);
			boe.setID(pdBackOrderExecutionWOLE.create(boe));
		}
	}

	/**
	 * Runs the emblem allocation loop over the given internal suppliers with the customer, product
	 * and size of the reservation's item definition; returns what stays open.
	 */
	private int processBackOrderExecutionWOLEForInternalSuppliers(long backOrderWOLEID, ArrayList<Long> internalSuppliersIDs, int quantity, StockReservationPerGrade srpg, 
			ArrayList<Character> uniqueLevel, ArrayList<Character> stockTypeLevel, ArrayList<QualityGrade> qualities) throws ServerArchipelException {
			
		StockDefinitionPerItem sdi = srpg.getStockDefinitionPerItem();
		long customerID = sdi.getCustomer() != null ? sdi.getCustomer().getID() : -1;

		int remainingQty = processQuantityAllocatedForEmblems(backOrderWOLEID, internalSuppliersIDs, quantity, sdi.getProduct().getID(), sdi.getSizeDefinition().getID(), customerID, uniqueLevel, stockTypeLevel, qualities);

		return remainingQty;
	}

	/**
	 * Emblem counterpart of processQuantityAllocated with the same nested search order and merge
	 * of executions per supplier. It adds no standard or unfinished size, and passes the customer
	 * ID unchanged for G stock as well.
	 */
	private int processQuantityAllocatedForEmblems(long backOrderWOLEID, ArrayList<Long> supplierIDs, int quantity, long productID, long sizeID,
			long customerID, ArrayList<Character> uniqueLevel, ArrayList<Character> stockTypeLevel, 
			ArrayList<QualityGrade> qualities) throws ServerArchipelException {
		
		SizeUtility sizeUtility = Main.getBean(SizeUtility.class);
		
		try {
			sizeUtility.determineSizes(productID, sizeID, true);
			ArrayList<SizeDefinition> sizes = sizeUtility.getSizes();
			
			Iterator<SizeDefinition> itSize = sizes.iterator();
			while (itSize.hasNext() && quantity > 0) {
				SizeDefinition sizeDefinition = itSize.next();
				
				Iterator<Character> itStockType = stockTypeLevel.iterator();
				while (itStockType.hasNext() && quantity > 0) {
					Character customerOwned = itStockType.next();
					Iterator<Character> itUniqueLevel = uniqueLevel.iterator();
					while (itUniqueLevel.hasNext() && quantity > 0) {
						Character uniqueType = itUniqueLevel.next();
						
						Iterator<QualityGrade> itQualities = qualities.iterator();
						while (itQualities.hasNext() && quantity > 0) {
							QualityGrade qg = itQualities.next();

							Iterator<Long> itSupplier = supplierIDs.iterator();
							while(itSupplier.hasNext()){
								long supplierID = itSupplier.next();
								
								long supplyingStockroomID = pdSupplier.getSupplyingStockroomForSupplier(supplierID);
								StockDefinitionPerItem sdi = (StockDefinitionPerItem)pdStockDefinitionPerItem.getStockDefinitionPerItem(supplyingStockroomID, productID, sizeDefinition.getID(), customerOwned.equals('Y'), customerID);
								if (sdi == null) {
									continue;
								}
								
								StockReservationPerGrade srg = (StockReservationPerGrade)pdStockReservationPerGrade.getStockReservationPerGrade(sdi.getID(), qg.getID());
								if (srg == null) {
									continue;
								}
								
								boolean isSRGOOSRestricted = pdOutOfServiceProduct.isOutOfServiceSRG(srg.getID());
								if(isSRGOOSRestricted){
									long oor = pdStockRoom.getStockroomOOSRestrictionForOOSAction(supplyingStockroomID, OOSAction.ACTION_ALLOCATE_ITEMS_FOR_BACKORDERS);
									if(oor == 2){
										continue;
									}
								}
								
								//available qtys computation similar as in processQuantityAllocated
								int availableQuantity=0;
								int reserveQuantity=0;
								StockReservationPerGrade srg_qty=null;
								srg_qty=(StockReservationPerGrade)pdStockQuantity.getAvailableStockQuantity(srg.getID(),true);
								if(uniqueType.equals('Y')){
									if (srg_qty == null) {
										continue;
									}
									availableQuantity=(int)(srg_qty.getQtyUniqueOrdered()-srg.getQtyUniqueReserved());
									// Unique availability here subtracts only existing emblem
									// allocations of unique stock.
									availableQuantity-= pdBackOrderAllocationWOLE.getQtyAllocatedForBackOrderWOLE(srg.getID(),2);
									if(availableQuantity>0){
										reserveQuantity = Math.min(availableQuantity, quantity);
										// Reuses the emblem execution for this header and supplier
										// when there is one, so repeated hits add to one
										// execution.
										long backOrderExecutionWOLEID = pdBackOrderExecutionWOLE.getBOExecutionForWOLEAndSupplier(backOrderWOLEID, supplierID);
										if(backOrderExecutionWOLEID <= 0){
											BackOrderExecutionWOLE backOrderExecutionWOLE = buildBackOrderExecutionWOLE(backOrderWOLEID, 1, supplierID, reserveQuantity);
											backOrderExecutionWOLEID = pdBackOrderExecutionWOLE.create(backOrderExecutionWOLE);
										} else {
											pdBackOrderExecutionWOLE.updateBOEWOLEQuantity(backOrderExecutionWOLEID, reserveQuantity);
										}
									
										createBackOrderAllocationWOLE(true, backOrderExecutionWOLEID, srg.getID(), reserveQuantity);
										
										quantity = quantity - reserveQuantity;
										if(quantity == 0){
											return quantity;
										}
									}
								} else {
									if(srg_qty!=null){
										availableQuantity=(int)(srg_qty.getQtyNonUniqueOrdered()-srg.getQtyNonUniqueReserved());
									}else{
										availableQuantity=(int)(srg.getQtyNonUnique()-srg.getQtyNonUniqueReserved());
									}
									// Non-unique availability subtracts both line and emblem
									// allocations, as in processQuantityAllocated.
									availableQuantity-=pdBackOrderAllocationWOL.getQtyAllocatedForBackOrderWOL(srg.getID(),1);
									availableQuantity-= pdBackOrderAllocationWOLE.getQtyAllocatedForBackOrderWOLE(srg.getID(),1);
									
									if(availableQuantity>0){
										reserveQuantity = Math.min(availableQuantity, quantity);
										long backOrderExecutionWOLEID = pdBackOrderExecutionWOLE.getBOExecutionForWOLEAndSupplier(backOrderWOLEID, supplierID);
										if(backOrderExecutionWOLEID <= 0){
											BackOrderExecutionWOLE backOrderExecutionWOLE = buildBackOrderExecutionWOLE(backOrderWOLEID, 1, supplierID, reserveQuantity);
											backOrderExecutionWOLEID = pdBackOrderExecutionWOLE.create(backOrderExecutionWOLE);
										} else {
											pdBackOrderExecutionWOLE.updateBOEWOLEQuantity(backOrderExecutionWOLEID, reserveQuantity);
										}
										
										createBackOrderAllocationWOLE(false, backOrderExecutionWOLEID, srg.getID(), reserveQuantity);
									
										quantity = quantity - reserveQuantity;
										if(quantity == 0){
											return quantity;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch(Exception ex){
			// errors are handled here and the quantity still open is returned
			ExceptionHandlerServer.handle(ex);
		}
		
		return quantity;
	}

	/**
	 * True when the plant setting is 0, which is also the result when reading the setting fails.
	 */
	private boolean isReserveUnfinishedSize() {
		int settingReserveUnfinishedSize = 0;
		try {
			settingReserveUnfinishedSize = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "RESERVEUNFINISHEDSIZE");
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		
		return settingReserveUnfinishedSize == 0;
	}
	
	/**
	 * Persists an execution taken from a purchase requisition: type is the requisition supplier's
	 * type, quantity is qtyAdjustment, and the product size, requested delivery date and bill-to
	 * company come from the requisition. Unlike buildBackOrderExecutionWOL, no ship-to is copied
	 * from the work order and the ship-to stockroom is cleared.
	 */
	public BackOrderExecutionWOL createBackOrderExecutionWOLForPurchaseRequisition(BackOrderWOL boWOL, PurchaseRequisition pr, int qtyAdjustment) throws ServerArchipelException{
		BackOrderExecutionWOL boe = new BackOrderExecutionWOL();
		
		boe.setBackOrderWOL(boWOL);
		boe.setExecutionType(pr.getSupplier().getSupplierType());
		boe.setSupplier(pr.getSupplier());
		boe.setShipToStockroom(null);
		boe.setSequenceNumber(pdBackOrderExecutionWOL.getNextBOExecutionSequence(boWOL.getID()));
		boe.setAggSupplierProductSize(pr.getAggSupplierProductSize());
		boe.setQuantityOrdered(qtyAdjustment);
		
		boe.setRequestedDeliveryDate(pr.getRequestedDeliveryDate());
		boe.setBillToCompany(pr.getBillToCompany());
		
		boe.setID(pdBackOrderExecutionWOL.create(boe));
		
		return boe;
	}
	
	/**
	 * Records one link between an execution and a requisition; boe must already be persisted, e.g.
	 * as returned by createBackOrderExecutionWOLForPurchaseRequisition.
	 */
	public void linkRequisitionsToBackOrders(BackOrderExecutionWOL boe, PurchaseRequisition pr) throws ServerArchipelException{
		BackOrderRequisitionWOL borWOL = new BackOrderRequisitionWOL();
		borWOL.setBackOrderExecutionWOL(boe);
		borWOL.setPurchaseRequisition(pr);
		pdBackOrderRequisitionWOL.create(borWOL);
	}
	
	/**
	 * Deletes, one record at a time, every line and emblem allocation the order-level queries
	 * return for the work order; execution and header quantities are not touched here.
	 */
	public void deleteBackOrderAllocationsSoftlyReservedForWorkOrder(long workOrderID) throws ServerArchipelException{
		ArrayList<BackOrderAllocationWOL> boaWOL = pdBackOrderAllocationWOL.getBOAllocationWOLForSDOrder(workOrderID);
		if((boaWOL != null) && (boaWOL.size() > 0)){
			for(BackOrderAllocationWOL boa : boaWOL){
				pdBackOrderAllocationWOL.remove(boa.getID());
			}
		}
		
		ArrayList<BackOrderAllocationWOLE> boaWOLE = pdBackOrderAllocationWOLE.getBOAllocationWOLEForSDOrder(workOrderID);
		if((boaWOLE != null) && (boaWOLE.size() > 0)){
			for(BackOrderAllocationWOLE boa : boaWOLE){
				pdBackOrderAllocationWOLE.remove(boa.getID());
			}
		}
	}
	
	/**
	 * Cancels back orders for all lines of a work order. The loaded lines replace those on wo.
	 * Each line is decreased by its open quantity (ordered minus cancelled) and each of its
	 * emblems by its requested quantity; the unmatched amounts returned are ignored.
	 */
	public void cancelBackOrderLinesForWorkOrder(WorkOrder wo) throws ServerArchipelException{
		wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID()));
		if((wo.getAllWorkOrderLines() != null) && !wo.getAllWorkOrderLines().isEmpty()){
			for(WorkOrderLine wol : wo.getAllWorkOrderLines()){
				decreaseBackOrderWOLQuantityReserved(wol.getID(), (wol.getQuantityOrdered() - wol.getQuantityCancelled()));
				
				ArrayList<WorkOrderLineEmblem> emblList = pdWorkOrderLineEmblem.loadAll(wol.getID());
				if((emblList != null) && !emblList.isEmpty()){
					for(WorkOrderLineEmblem embl : emblList){
						decreaseBackOrderWOLEQuantityReserved(embl.getID(), embl.getQtyRequested());
					}
				}
			}
		}
	}

	public void updateBackOrderWOL(BackOrderWOL backOrderWOL) throws ServerArchipelException {
		ArrayList<BackOrderExecutionWOL> backOrderExecutionWOLList = backOrderWOL.getBackOrderExecutionList();
		
		Iterator<BackOrderExecutionWOL> itBackOrderExecutionWOL = backOrderExecutionWOLList.iterator();
		while (itBackOrderExecutionWOL.hasNext()) {
			BackOrderExecutionWOL backOrderExecution = itBackOrderExecutionWOL.next();
			
			if((backOrderExecution.getDbFlag() == 'U') || (backOrderExecution.getDbFlag() == 'I')){
				int qty = backOrderExecution.getQuantityOrdered();
				int qtyOrderedOld = pdBackOrderExecutionWOL.getQtyOnBackOrderExecutionWOL(backOrderExecution.getID());
				if(backOrderExecution.getDbFlag() == 'U'){
					qty = qty - qtyOrderedOld;
					// Type 0 executions are stored at once; type 1 executions are stored after
					// allocation changes below so the final quantity is written.
					if(backOrderExecution.getExecutionType() == 0){
						pdBackOrderExecutionWOL.store(backOrderExecution);
					}
				} else {
					pdBackOrderExecutionWOL.create(backOrderExecution);
				}

				if(backOrderExecution.getExecutionType() == 1){
					ArrayList<Long> internalSuppliers = getInternalSupplyChainStockrooms(backOrderWOL.getStockReservationPerGrade());
					// Allocations are adjusted only if this execution's supplier is in the
					// internal supply chain for the header's reservation.
					if(internalSuppliers.indexOf(backOrderExecution.getSupplier().getID()) >= 0){
						if(qty < 0){
							decreaseBackOrderAllocationsWOL(backOrderExecution.getID(), -qty);
						} else if(qty > 0){
							// Allocates the increase from this supplier. Any shortfall moves to a
							// new execution for the same supplier, and this execution is reduced
							// by it. E.g. raised by 3 with 1 found: a new execution of 2, and this
							// one drops from 8 to 6.
							int remainingQty = processQuantityAllocatedForBackOrderExecutionWOL(backOrderWOL, backOrderExecution, qty);
							if(remainingQty > 0){
								BackOrderExecutionWOL boe = buildBackOrderExecutionWOL(backOrderWOL.getID(), 1, backOrderExecution.getSupplier().getID(), remainingQty);
								boe.setID(pdBackOrderExecutionWOL.create(boe));
								backOrderExecution.setQuantityOrdered(backOrderExecution.getQuantityOrdered() - remainingQty);
							}
						}
					}
					pdBackOrderExecutionWOL.store(backOrderExecution);
				}
				
			} else if(backOrderExecution.getDbFlag() == 'D'){
				pdBackOrderExecutionWOL.remove(backOrderExecution.getID());
			}
		}
	}

	/**
	 * Emblem version of updateBackOrderWOL: the same flag handling, delta computation, allocation
	 * changes and split of any shortfall into a new execution.
	 */
	public void updateBackOrderWOLE(BackOrderWOLE backOrderWOLE) throws ServerArchipelException {
		ArrayList<BackOrderExecutionWOLE> backOrderExecutionWOLEList = backOrderWOLE.getBackOrderExecutionWOLEList();
		
		Iterator<BackOrderExecutionWOLE> itBackOrderExecutionWOLE = backOrderExecutionWOLEList.iterator();
		while (itBackOrderExecutionWOLE.hasNext()) {
			BackOrderExecutionWOLE backOrderExecution = itBackOrderExecutionWOLE.next();
			
			if((backOrderExecution.getDbFlag() == 'U') || (backOrderExecution.getDbFlag() == 'I')){
				int qty = backOrderExecution.getQuantityOrdered();
				// Read before saving so an update works on the change in quantity, not the new
				// total.
				int qtyOrderedOld = pdBackOrderExecutionWOLE.getQtyOnBackOrderExecutionWOLE(backOrderExecution.getID());
				if(backOrderExecution.getDbFlag() == 'U'){
					qty = qty - qtyOrderedOld;
					if(backOrderExecution.getExecutionType() == 0){
						pdBackOrderExecutionWOLE.store(backOrderExecution);
					}
				} else {
					pdBackOrderExecutionWOLE.create(backOrderExecution);
				}

				if(backOrderExecution.getExecutionType() == 1){
					ArrayList<Long> internalSuppliers = getInternalSupplyChainStockrooms(backOrderWOLE.getStockReservationPerGrade());
					if(internalSuppliers.indexOf(backOrderExecution.getSupplier().getID()) >= 0){
						if(qty < 0){
							decreaseBackOrderAllocationsWOLE(backOrderExecution.getID(), -qty);
						} else if(qty > 0){
							// Allocates the increase from this emblem execution's supplier; what
							// cannot be covered is split into a new execution and taken off this
							// one.
							int remainingQty = processQuantityAllocatedForBackOrderExecutionWOLE(backOrderWOLE, backOrderExecution, qty);
							if(remainingQty > 0){
								BackOrderExecutionWOLE backOrderExecutionWOLE = buildBackOrderExecutionWOLE(backOrderWOLE.getID(), 1, backOrderExecution.getSupplier().getID(), remainingQty);
								backOrderExecutionWOLE.setID(pdBackOrderExecutionWOLE.create(backOrderExecutionWOLE));
								backOrderExecution.setQuantityOrdered(backOrderExecution.getQuantityOrdered() - remainingQty);
							}
						}
					}
					pdBackOrderExecutionWOLE.store(backOrderExecution);
				}
			} else if(backOrderExecution.getDbFlag() == 'D'){
				pdBackOrderExecutionWOLE.remove(backOrderExecution.getID());
			}
		}
	}

	/**
	 * Allocates qty for a single execution's supplier and returns what stays open. The search
	 * orders come from the header's work order line, which must carry its unique flag and
	 * requested grade.
	 */
	public int processQuantityAllocatedForBackOrderExecutionWOL(BackOrderWOL backOrderWOL, BackOrderExecutionWOL backOrderExecution, int qty) throws ServerArchipelException {

		StockReservationPerGrade srpg = backOrderWOL.getStockReservationPerGrade();
		ArrayList<Long> suppliersID = new ArrayList<Long>(1);
		suppliersID.add(backOrderExecution.getSupplier().getID());
		StockDefinitionPerItem sdi = srpg.getStockDefinitionPerItem();
		// Resolves the item definition once and caches it on the header's reservation object.
		if(sdi == null){
			sdi = pdStockDefinitionPerItem.getStockDefintionPerItemPerSRG(srpg.getID());
			srpg.setStockDefinitionPerItem(sdi);
		}

		long customerID = sdi.getCustomer() != null ? sdi.getCustomer().getID() : -1;
		
		ArrayList<Character> uniqueLevel = getUniqueLevel(backOrderWOL.getWorkOrderLine().isCodeUniquely());
		ArrayList<Character> stockTypeLevel = getStockTypeOwnershipLevel(customerID);
		ArrayList<QualityGrade> qualities = getQualityGrades(backOrderWOL.getWorkOrderLine().getRequestedGrade());

		int remainingQty = processQuantityAllocated(backOrderWOL.getID(), suppliersID, qty, sdi.getProduct().getID(),
													sdi.getSizeDefinition().getID(), customerID, uniqueLevel, stockTypeLevel, qualities);

		return remainingQty;
	}

	/**
	 * Emblem version: the search orders come from the work order line behind the emblem, and
	 * allocation runs through processQuantityAllocatedForEmblems.
	 */
	public int processQuantityAllocatedForBackOrderExecutionWOLE(BackOrderWOLE backOrderWOLE, BackOrderExecutionWOLE backOrderExecution, int qty) throws ServerArchipelException {

		StockReservationPerGrade srpg = backOrderWOLE.getStockReservationPerGrade();
		ArrayList<Long> suppliersID = new ArrayList<Long>(1);
		suppliersID.add(backOrderExecution.getSupplier().getID());
		StockDefinitionPerItem sdi = srpg.getStockDefinitionPerItem();
		if(sdi == null){
			sdi = pdStockDefinitionPerItem.getStockDefintionPerItemPerSRG(srpg.getID());
			srpg.setStockDefinitionPerItem(sdi);
		}

		long customerID = sdi.getCustomer() != null ? sdi.getCustomer().getID() : -1;
		
		ArrayList<Character> uniqueLevel = getUniqueLevel(backOrderWOLE.getWorkOrderLineEmblem().getWorkOrderLine().isCodeUniquely());
		ArrayList<Character> stockTypeLevel = getStockTypeOwnershipLevel(customerID);
		ArrayList<QualityGrade> qualities = getQualityGrades(backOrderWOLE.getWorkOrderLineEmblem().getWorkOrderLine().getRequestedGrade());

		int remainingQty = processQuantityAllocatedForEmblems(backOrderWOLE.getID(), suppliersID, qty, sdi.getProduct().getID(),
																sdi.getSizeDefinition().getID(), customerID, uniqueLevel, stockTypeLevel, qualities);

		return remainingQty;
	}

	/**
	 * Adds a supplier execution for a line replenished through a purchase order and returns its
	 * ID. A missing header is created with quantity; for an internal supplier (type 1) it gets the
	 * reservation of the given stockroom, otherwise none. An existing header keeps its quantity.
	 */
	public long increaseBackOrderWOLForPOAndReplenishment(WorkOrderLine workOrderLine, int quantity, long supplierID, int supplierType, long stockroomID) throws ServerArchipelException {
		long backOrderWOLID = -1;
		long backOrderExecutionWOLID = -1;
		long stockReservationPerGradeID = -1;
		
		BackOrderWOL backOrderWOl = pdBackOrderWOL.getBackOrderWOL(workOrderLine.getID());
		if(backOrderWOl == null){
			if(supplierType == 1){ //internal supplier
				WorkOrderReplenismentProcessing worp = Main.getBean(WorkOrderReplenismentProcessing.class);
				StockReservationPerGrade srpg = worp.getSRGForStockroom(stockroomID, workOrderLine.getProduct().getID(), workOrderLine.getSizeDefinition().getID(), workOrderLine.getRequestedGrade());
				stockReservationPerGradeID = srpg.getID();
			}
			backOrderWOLID = createBackOrderWOL(workOrderLine.isCodeUniquely(), workOrderLine.getID(), stockReservationPerGradeID, quantity);
		} else {
			backOrderWOLID = backOrderWOl.getID();
		}
		// The execution always gets the full quantity, for both new and existing headers.
		backOrderExecutionWOLID = createBackOrderExecutionWOLForPrefferedSupplier(backOrderWOLID, supplierType, supplierID, quantity);
		
		return backOrderExecutionWOLID;
	}

	/**
	 * Takes removeQty off an execution's allocations in collection order: fully covered ones are
	 * deleted, the first one only partly covered is trimmed. E.g. allocations 4 and 5, remove 6:
	 * the first is deleted, the second kept at 3. A removeQty of 0 or less changes nothing.
	 */
	private void decreaseBackOrderAllocationsWOL(long backOrderExecutionWOLID, int removeQty) throws ServerArchipelException{
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("BACKORDEREXECUTIONWOL", 1, Long.valueOf(backOrderExecutionWOLID), 9);
		ArrayList<BackOrderAllocationWOL> backOrderAllocationList = pdBackOrderAllocationWOL.getCollection(sc);
		if((backOrderAllocationList != null) && (backOrderAllocationList.size() > 0)){
			Iterator<BackOrderAllocationWOL> itBackOrderAllocation = backOrderAllocationList.iterator();
			while(itBackOrderAllocation.hasNext() &&  (removeQty > 0)){
				BackOrderAllocationWOL backOrderAllocationWOL = itBackOrderAllocation.next();
				removeQty = removeQty - backOrderAllocationWOL.getQuantityAllocated();
				if(removeQty >= 0){
					pdBackOrderAllocationWOL.remove(backOrderAllocationWOL.getID());
				} else {
					backOrderAllocationWOL.setQuantityAllocated(-removeQty);
					pdBackOrderAllocationWOL.store(backOrderAllocationWOL);
				}
			}
		}
	}
	
	/**
	 * Emblem version: deletes or trims the execution's allocations in collection order until
	 * removeQty is used up.
	 */
	private void decreaseBackOrderAllocationsWOLE(long backOrderExecutionWOLEID, int removeQty) throws ServerArchipelException{
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("BACKORDEREXECUTIONWOLE", 1, Long.valueOf(backOrderExecutionWOLEID), 9);
		ArrayList<BackOrderAllocationWOLE> backOrderAllocationList = pdBackOrderAllocationWOLE.getCollection(sc);
		if((backOrderAllocationList != null) && (backOrderAllocationList.size() > 0)){
			Iterator<BackOrderAllocationWOLE> itBackOrderAllocation = backOrderAllocationList.iterator();
			while(itBackOrderAllocation.hasNext() &&  (removeQty > 0)){
				BackOrderAllocationWOLE backOrderAllocationWOLE = itBackOrderAllocation.next();
				removeQty = removeQty - backOrderAllocationWOLE.getQuantityAllocated();
				if(removeQty >= 0){
					pdBackOrderAllocationWOLE.remove(backOrderAllocationWOLE.getID());
				} else {
					backOrderAllocationWOLE.setQuantityAllocated(-removeQty);
					pdBackOrderAllocationWOLE.store(backOrderAllocationWOLE);
				}
			}
		}
	}
	
	/**
	 * Reports how far a line's executions got, checked in this order with the first match winning:
	 * 1 if a requisition link exists, 2 if a purchase order link exists, 3 if one exists for a
	 * purchase order not yet approved, otherwise 0.
	 */
	public int getBackOrderExecutionProcessingLevelForWorkOrderLine(long workorderLineID) throws ServerArchipelException {
		int result = 0;
		
		boolean exists;
		exists = pdBackOrderRequisitionWOL.existsBackOrderRequisitionWOLForWorkOrderLine(workorderLineID);
		if(exists){
			result = 1;
		} else {
			exists = pdBackOrderPurchaseOrderWOL.existsBackOrderPurchaseOrderWOLForWorkOrderLine(workorderLineID);
			if(exists){
				 result = 2;
			} else {
				exists = pdBackOrderPurchaseOrderWOL.existsBackOrderPurchaseOrderWOLForWorkOrderLineForNotApprovedPO(workorderLineID);
				if(exists){
					result = 3;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same level check for an emblem line: 1 requisition, 2 purchase order, 3 unapproved purchase
	 * order, 0 none, in that priority.
	 */
	public int getBackOrderExecutionProcessingLevelForWorkOrderLineEmbl(long workorderLineEmblemID) throws ServerArchipelException {
		int result = 0;
		
		boolean exists;
		exists = pdBackOrderRequisitionWOLE.existsBackOrderRequisitionWOLEForWOLE(workorderLineEmblemID);
		if(exists){
			result = 1;
		} else {
			exists = pdBackOrderPurchaseOrderWOLE.existsBackOrderPurchaseOrderWOLEForWOLE(workorderLineEmblemID);
			if(exists){
				 result = 2;
			} else {
				exists = pdBackOrderPurchaseOrderWOLE.existsBackOrderPurchaseOrderWOLEForWOLEForNotApprovedPO(workorderLineEmblemID);
				if(exists){
					result = 3;
				}
			}
		}
		
		return result;
	}

	/**
	 * Lists internal supplier IDs for a reservation. The item definition is loaded fresh, and the
	 * reservation's own grade drives both rule and chain. The list is empty when no rule exists
	 * and null when getInternalSupplyChain finds no entity for the rule level.
	 */
	public ArrayList<Long> getInternalSupplyChainStockrooms(StockReservationPerGrade srg) throws ServerArchipelException {
		ArrayList<Long> internalSuppliersIDs = new ArrayList<Long>();
		StockDefinitionPerItem sdi = pdStockDefinitionPerItem.getStockDefintionPerItemPerSRG(srg.getID());
		DTOSupplyChainRules supplyChainRules = getSupplyChainRule(srg.getQualityGrade(), sdi);
		
		if(supplyChainRules!=null){
			internalSuppliersIDs = getInternalSupplyChain(supplyChainRules.getSpecificRuleLevel(), sdi, srg.getQualityGrade());
		}
		
		return internalSuppliersIDs;
	} 
	/**
	 * Line-level version of the order-wide cleanup: deletes the line and emblem allocations the
	 * queries return for this work order line, one at a time, leaving executions and headers
	 * unchanged.
	 */
	public void deleteBackOrderAllocationsSoftlyReservedForWorkOrderLine(long workOrderLineID) throws ServerArchipelException{
		ArrayList<BackOrderAllocationWOL> boaWOL = pdBackOrderAllocationWOL.getBOAllocationWOLForSDOrderLine(workOrderLineID);
		if((boaWOL != null) && (boaWOL.size() > 0)){
			for(BackOrderAllocationWOL boa : boaWOL){
				pdBackOrderAllocationWOL.remove(boa.getID());
			}
		}
		
		ArrayList<BackOrderAllocationWOLE> boaWOLE = pdBackOrderAllocationWOLE.getBOAllocationWOLEForSDOrderLine(workOrderLineID);
		if((boaWOLE != null) && (boaWOLE.size() > 0)){
			for(BackOrderAllocationWOLE boa : boaWOLE){
				pdBackOrderAllocationWOLE.remove(boa.getID());
			}
		}
	}
}
