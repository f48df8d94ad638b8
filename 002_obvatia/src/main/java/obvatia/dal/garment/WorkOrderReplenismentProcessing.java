/*
 * Tops up stockroom replenishment by creating or enlarging replenishment work orders, work order
 * lines and their back orders. generateWorkOrderReplenishment walks the stock reservations per
 * grade for a stockroom. Wherever stock on hand minus reserved, plus open replenishment back
 * orders, falls below the minimum, it orders the shortfall on the replenishment work order for
 * that customer and ownership. Other public methods add or cancel replenishment quantity for
 * purchase orders. moveReplenishmentToPOShipToStockroom copies replenishment lines, back orders
 * and back order executions to a ship-to stockroom, then cancels the originals. Every read and
 * write goes through the injected data-access fields, and the session is captured once when the
 * instance is built.
 */
package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.BackOrderWOL;
import obvatia.bl.garment.DTOStockReservationPerGradeForReplenishment;
import obvatia.bl.garment.DTOStockRoom;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class WorkOrderReplenismentProcessing implements MethodObject{
	/**
	 * Data-access objects behind every read, insert, update and remove done here; the build
	 * helpers only assemble objects in memory.
	 */
	private IPDStockRoom pdStockRoom;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDBackOrderWOL pdBackOrderWOL;
	private IPDBackOrderExecutionWOL pdBackOrderExecutionWOL;
	/**
	 * Captured at construction from the current app-server session; getSRGForStockroom reads its
	 * current business unit's plant.
	 */
	private Session session;
	
	public WorkOrderReplenismentProcessing(){
		session = AppServer.getCurrentSession();
	}
	
	/**
	 * Without a stockRoom condition the ID is -1, and that value is passed to every lookup. An
	 * exception from any reservation stops the loop, so later reservations are skipped, and the
	 * exception goes to ExceptionHandlerServer.handle.
	 */
	public void generateWorkOrderReplenishment(SelectionCriteria sc) throws ServerArchipelException {
		SelectionCriteria.ConditionObject co = sc.getConditionForField("stockRoom");
		// The cast unboxes the condition value, so it must hold a Long; any other boxed type fails
		// with ClassCastException.
		long stockRoomID = co != null ? (long)co.value : -1;

		try {
			//get stockroom parameters
			DTOStockRoom dtoStockRoom = pdStockRoom.getStockroomInfoForWOReplenishment(stockRoomID);
			long oos = pdStockRoom.getStockroomOOSRestrictionForOOSAction(stockRoomID, OOSAction.ORDER_ITEMS_FOR_STOCK_REPLENISHMENT);
			//restriction value 2 means the stockroom is restricted for this OOS action
			boolean isOOSRestrictedForStockRoom = oos == 2;

			//get stockreservation per grades to check for replenishment
			ArrayList<DTOStockReservationPerGradeForReplenishment> srgList = pdStockReservationPerGrade.getSRGListForWorkOrderReplenishment(
					sc, dtoStockRoom.getBackOrdersInAvailableCalc(), isOOSRestrictedForStockRoom);

			// One back order processor instance is reused for every reservation in this run.
			BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
			//generate work order lines in each work order per customer/customer ownership
			for(DTOStockReservationPerGradeForReplenishment srg : srgList){
				generateWorkOrderReplenishmentForSRG(stockRoomID, dtoStockRoom,
						backOrderProcessing, srg);
			}
		}
		catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * Example: on stock 10, reserved 4, open back order replenishment 3 gives available 9; with
	 * minQtyNew 15 a quantity of 6 is ordered. If available is 15 or more, nothing is written.
	 */
	private void generateWorkOrderReplenishmentForSRG(long stockRoomID, DTOStockRoom dtoStockRoom, 
			BackOrderProcessing backOrderProcessing, DTOStockReservationPerGradeForReplenishment srg) throws ServerArchipelException {
		//calculate qty
		long qtyAvailable = srg.getQtyOnStock() - srg.getQtyReserved();
		//add in the qty on open backorders
		int qtyBackOrderReplenishment = pdBackOrderWOL.getBOWOLReplenishmentQTY(srg.getStockReservationPerGradeID(), stockRoomID);
		// Counting quantity already requested on open replenishment back orders keeps the same
		// shortfall from being ordered again on each run.
		qtyAvailable += qtyBackOrderReplenishment;

		//check if below minimum qty and create work for replenishment in work order
		if(qtyAvailable < srg.getMinQtyNew()){
			//get work order for replenishment
			WorkOrder woReplenishment = pdWorkOrder.getReplenishmentWorkOrderNew(stockRoomID, srg.getCustomerID(), srg.isCustomerOwned());
			// The reservation carries only its ID and the loaded stock definition; its grade is
			// set below from the line before it goes to back order processing.
			StockReservationPerGrade srpg = new StockReservationPerGrade(srg.getStockReservationPerGradeID());
			StockDefinitionPerItem sdi = new StockDefinitionPerItem(srg.getStockDefinitionPerItemID());
			pdStockDefinitionPerItem.loadInfo(sdi);
			srpg.setStockDefinitionPerItem(sdi);
			// Always positive here, because this branch runs only when available is below the
			// minimum.
			int qty = (int)(srg.getMinQtyNew() - qtyAvailable);

			// Three cases: there is no work order yet; a line is missing or fully cancelled; or an
			// open line is enlarged.
			if(woReplenishment == null){
				//create the work order if does not exist
				woReplenishment = buildWoReplenishment(dtoStockRoom.getManagedByBUID(), stockRoomID, srg.getCustomerID(), srg.isCustomerOwned(), dtoStockRoom.getBusinessUnitCode());
				woReplenishment = pdWorkOrder.createWOReplenishment(woReplenishment);
				//create the detail
				WorkOrderLine wol = buildWoLineReplenishment(srg.getProductID(), srg.getSizeDefinitionID(), qty);
				wol.setWorkOrder(woReplenishment);
				// The line takes the reason code of its work order, so the work order must be
				// created first.
				wol.setReasonCode(woReplenishment.getReasonCode());
				pdWorkOrderLine.createWOLForReplenishment(wol);
				//create the backorder, follow up
				srpg.setQualityGrade(wol.getRequestedGrade());
				// The back order is created for the open quantity of the line, ordered minus
				// cancelled.
				backOrderProcessing.processBackOrderWOL(false, wol.getID(), srpg, 
						wol.getQuantityOrdered() - wol.getQuantityCancelled(), wol.getRequestedGrade());
			}
			else{
				//create or update work order line
				WorkOrderLine wol = pdWorkOrderLine.loadWOLForReplenishment(woReplenishment.getID(), srg.getProductID(), srg.getSizeDefinitionID());
				// A line whose cancelled quantity equals its ordered quantity counts as absent, so
				// a fresh line is created instead of reviving it.
				if(wol == null || (wol.getQuantityCancelled() == wol.getQuantityOrdered())){
					wol = buildWoLineReplenishment(srg.getProductID(), srg.getSizeDefinitionID(), qty);
					wol.setWorkOrder(woReplenishment);
					wol.setReasonCode(woReplenishment.getReasonCode());
					pdWorkOrderLine.createWOLForReplenishment(wol);
					srpg.setQualityGrade(wol.getRequestedGrade());
					backOrderProcessing.processBackOrderWOL(false, wol.getID(), srpg,
							wol.getQuantityOrdered() - wol.getQuantityCancelled(), wol.getRequestedGrade());
				}
				else{
					wol.setQuantityOrdered(wol.getQuantityOrdered() + qty);
					// The update receives the increment qty, not the new total, and the back order
					// is synchronized with the same increment.
					pdWorkOrderLine.updateQuantityOrdered(wol.getID(), qty);
					srpg.setQualityGrade(wol.getRequestedGrade());
					backOrderProcessing.synchronizeBackOrderWOL(false, wol.getID(), srpg, qty, wol.getRequestedGrade());
				}
			}
		}
	}

	/**
	 * customerID of 0 or less, such as the -1 used by the purchase order paths, leaves the work
	 * order without a customer. Nothing is persisted here.
	 */
	public WorkOrder buildWoReplenishment(long businessUnitID, long stockRoomID, long customerID, boolean customerOwned, String businessUnitCode) {
		WorkOrder wo = new WorkOrder();
		wo.setBusinessUnit(new BusinessUnit(businessUnitID));
		wo.getBusinessUnit().setCode(businessUnitCode);
		wo.setProcessingStockRoom(new StockRoom(stockRoomID));
		wo.setCustomer(customerID > 0 ? new Customer(customerID) : null);
		wo.setCustomerOwned(customerOwned);
		return wo;
	}

	/**
	 * Product, size and ordered quantity only; callers set the work order and reason code before
	 * persisting.
	 */
	public WorkOrderLine buildWoLineReplenishment(long productID, long sizeID, int qty) {
		WorkOrderLine wol = new WorkOrderLine();
		wol.setProduct(new Product(productID));
		wol.setSizeDefinition(new SizeDefinition(sizeID));
		wol.setQuantityOrdered(qty);
		return wol;
	}

	/**
	 * Always targets the replenishment work order with no customer and not customer owned. A newly
	 * created work order skips the line lookup, so it gets a new line. Unlike
	 * generateWorkOrderReplenishment, an existing line is enlarged even if fully cancelled, and no
	 * back order is processed. The created or updated line is returned.
	 */
	public WorkOrderLine increaseWorkOrderReplQtyForPO(long stockRoomID, long productID, long sizeDefinitionID, int quantity) throws ServerArchipelException{
		WorkOrder woReplenishment = pdWorkOrder.getReplenishmentWorkOrderNew(stockRoomID, -1, false);
		WorkOrderLine wol = null;
		if(woReplenishment == null){
			DTOStockRoom dtoStockRoom = pdStockRoom.getStockroomInfoForWOReplenishment(stockRoomID);
			woReplenishment = buildWoReplenishment(dtoStockRoom.getManagedByBUID(), stockRoomID, -1, false, dtoStockRoom.getBusinessUnitCode());
			woReplenishment = pdWorkOrder.createWOReplenishment(woReplenishment);
		}
		else{
			wol = pdWorkOrderLine.loadWOLForReplenishment(woReplenishment.getID(), productID, sizeDefinitionID); 
		}
		
		if(wol == null){
			wol = buildWoLineReplenishment(productID, sizeDefinitionID, quantity);
			wol.setWorkOrder(woReplenishment);
			wol.setReasonCode(woReplenishment.getReasonCode());
			pdWorkOrderLine.createWOLForReplenishment(wol);
		}
		else{
			wol.setQuantityOrdered(wol.getQuantityOrdered() + quantity);
			// Writes the new total to the column directly, unlike updateQuantityOrdered above,
			// which is given the increment.
			pdWorkOrderLine.updateColumn("WORKORDERLINE", "QUANTITYORDERED", wol.getID(), wol.getQuantityOrdered());
		}
		return wol;
	}

	/**
	 * Returns the part of quantity that the replenishment executions of this purchase order line
	 * detail could not absorb; with no executions the whole quantity comes back.
	 */
	public int decreaseWorkOrderReplQtyForPOLDetail(long purchaseOrderLineDetailID, 
			int quantity) throws ServerArchipelException {
		//get the replenishment back order executions for the purchase order line detail
		List<BackOrderExecutionWOL> replBOEList = pdBackOrderExecutionWOL.getReplenishmentBOExecutionsForPOLD(purchaseOrderLineDetailID);
		if(replBOEList == null || replBOEList.isEmpty())
			return quantity;
		else
			return decreaseWorkOrderReplQtyForPO(quantity, replBOEList);
	}
	
	/**
	 * Cancels in list order, each execution taking up to its ordered quantity. Example: executions
	 * of 5 and 3 with quantity 6 cancel 5 and 1 and return 0; with quantity 10 they cancel 5 and 3
	 * and return 2.
	 */
	private int decreaseWorkOrderReplQtyForPO(int quantity, List<BackOrderExecutionWOL> replBOEList) throws ServerArchipelException {
		//decrease sequentially over the back order executions
		int allReplQty = replBOEList.stream().mapToInt(boe ->  boe.getQuantityOrdered()).sum();
		int remainingQtyToCancel = quantity;
		for(BackOrderExecutionWOL replBOE : replBOEList){
			if(remainingQtyToCancel > 0 && allReplQty > 0){
				int cancelledBOEQty = Math.min(replBOE.getQuantityOrdered(), remainingQtyToCancel);
				//decrease quantity outstanding or remove the backorder/backorder execution/wol if fully cancelled
				decreaseBackOrderReplQtyForPO(cancelledBOEQty, replBOE);
				allReplQty = allReplQty - cancelledBOEQty;
				remainingQtyToCancel = remainingQtyToCancel - cancelledBOEQty;
			}
		}
		return remainingQtyToCancel;
	}

	/**
	 * Reduces three levels by the same amount: the execution, its back order and the back order's
	 * work order line. Each level is removed when the amount covers its whole remaining quantity.
	 * Comparisons use the quantities on replBOE as loaded, not values changed earlier in the same
	 * run.
	 */
	private void decreaseBackOrderReplQtyForPO(int cancelledBOEQty,
			BackOrderExecutionWOL replBOE) throws ServerArchipelException {
		if(replBOE.getQuantityOrdered() > cancelledBOEQty){
			// A negative delta lowers the execution quantity.
			pdBackOrderExecutionWOL.updateBOEWOLQuantity(replBOE.getID(), -cancelledBOEQty);
		}
		else{
			//remove back order execution
			pdBackOrderExecutionWOL.remove(replBOE.getID());
		}
		if(replBOE.getBackOrderWOL().getQuantity() > cancelledBOEQty){
			pdBackOrderWOL.updateBOWOLQuantity(replBOE.getBackOrderWOL().getID(), -cancelledBOEQty);
		}
		else{
			pdBackOrderWOL.remove(replBOE.getBackOrderWOL().getID());
		}
		// The open quantity of the line is ordered minus cancelled; the cancelled amount is passed
		// to raise its cancelled quantity.
		if(replBOE.getBackOrderWOL().getWorkOrderLine().getQuantityOrdered() - replBOE.getBackOrderWOL().getWorkOrderLine().getQuantityCancelled() > cancelledBOEQty){
			pdWorkOrderLine.updateCancelledQuantity(replBOE.getBackOrderWOL().getWorkOrderLine().getID(), cancelledBOEQty);
		}
		else{
			pdWorkOrderLine.remove(replBOE.getBackOrderWOL().getWorkOrderLine().getID());
		}
	}

	/**
	 * Null or empty input does nothing. Each line moves to the replenishment work order of the
	 * ship-to stockroom for the same customer and ownership, which is created when missing.
	 */
	public void moveReplenishmentToPOShipToStockroom(long shipToStockroomID,
			List<WorkOrderLine> replWOLines) throws ServerArchipelException {
		if(replWOLines == null || replWOLines.isEmpty())
			return;
		for(WorkOrderLine originalReplWOL : replWOLines){
			// -1 for no customer matches the customerID > 0 check in buildWoReplenishment.
			long customerID = originalReplWOL.getWorkOrder().getCustomer() != null ? originalReplWOL.getWorkOrder().getCustomer().getID() : -1;
			boolean isCustomerOwned = originalReplWOL.getWorkOrder().isCustomerOwned();
			//get replenishment work order for ship to stockroom if any or create
			WorkOrder woReplenishment = pdWorkOrder.getReplenishmentWorkOrderNew(shipToStockroomID, customerID, isCustomerOwned);
			if(woReplenishment == null){
				DTOStockRoom dtoStockRoom = pdStockRoom.getStockroomInfoForWOReplenishment(shipToStockroomID);
				woReplenishment = buildWoReplenishment(dtoStockRoom.getManagedByBUID(), shipToStockroomID, customerID, isCustomerOwned, dtoStockRoom.getBusinessUnitCode());
				woReplenishment = pdWorkOrder.createWOReplenishment(woReplenishment);
			}
			//create/copy a replenishment work order line to ship to stockroom
			WorkOrderLine newReplWOL = createReplenishmentWOLForPOShipToStockroom(originalReplWOL, woReplenishment);
			//create/copy a replenishment back order from the original
			BackOrderWOL originalBO = pdBackOrderWOL.getBackOrderWOL(originalReplWOL.getID());
			// Order matters: the new line must have its ID before the back order copy references
			// it, and the new back order needs its ID before executions are copied under it.
			BackOrderWOL newBO = createReplenishmentBOForPOShipToStockroom(newReplWOL, originalBO);
			//create a replenishment back order execution
			createReplenishmentBOEForPOShipToStockroom(originalBO, newBO);
			//decrement the original backorder execution and related info 
			decreaseWorkOrderReplQtyForPO(originalReplWOL.getQuantityOrdered() - originalReplWOL.getQuantityCancelled(),
					pdBackOrderExecutionWOL.getBOExecutionForWOL(originalReplWOL.getID()));
		}
	}

	private WorkOrderLine createReplenishmentWOLForPOShipToStockroom(
			WorkOrderLine originalReplWOL, WorkOrder woReplenishment) throws ServerArchipelException {
		// Resetting the ID makes create insert a new row. The sequence is one past the target work
		// order's current maximum, so a maximum of 4 gives 5.
		WorkOrderLine newReplWOL = (WorkOrderLine) originalReplWOL.makeCopy();
		newReplWOL.setID(-1);
		newReplWOL.setWorkOrder(woReplenishment);
		newReplWOL.setReplenishmentSequenceNumber(pdWorkOrderLine.getMaxReplenishmentSeq(woReplenishment.getID()) + 1);
		newReplWOL.setID(pdWorkOrderLine.create(newReplWOL));
		return newReplWOL;
	}

	private BackOrderWOL createReplenishmentBOForPOShipToStockroom(
			WorkOrderLine newReplWOL, BackOrderWOL originalBO) throws ServerArchipelException {
		// Loaded before copying so the copy carries the full back order. Its reservation is then
		// swapped for one at the new line's stockroom and grade.
		pdBackOrderWOL.loadInfo(originalBO);
		BackOrderWOL newBO = (BackOrderWOL) originalBO.makeCopy();
		newBO.setID(-1);
		newBO.setWorkOrderLine(newReplWOL);
		//get Stockreservationpergrade with the requested quality grade, created if not available
		StockReservationPerGrade srg = getSRGForStockroom(newReplWOL.getWorkOrder().getProcessingStockRoom().getID(),
				newReplWOL.getProduct().getID(), newReplWOL.getSizeDefinition().getID(), newReplWOL.getRequestedGrade());
		newBO.setStockReservationPerGrade(srg);
		newBO.setID(pdBackOrderWOL.create(newBO));
		return newBO;
	}

	/**
	 * Finds the stock definition through a reservation bean set up for the session's plant. It
	 * then fetches the reservation for that definition and grade, creating and persisting one when
	 * absent. qualityGrade must be non-null.
	 */
	public StockReservationPerGrade getSRGForStockroom(long stockroomID, long productID, long sizeDefinitionID, QualityGrade qualityGrade) throws ServerArchipelException{
		ReserveProductSizeGradeOnStock reserveProduct = Main.getBean(ReserveProductSizeGradeOnStock.class);
		reserveProduct.initialize(session.getCurrentBusinessUnit().getPlant());
		StockDefinitionPerItem sdi = reserveProduct.getSDIForReservation(stockroomID, productID, sizeDefinitionID, false, -1);
		StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(sdi.getID(), qualityGrade.getID());
		if(srg == null){
			//if not found create a new one
			srg = new StockReservationPerGrade();
			srg.setStockDefinitionPerItem(sdi);
			srg.setQualityGrade(qualityGrade);
			srg.setID(pdStockReservationPerGrade.create(srg));
		}
		return srg;
	}

	private void createReplenishmentBOEForPOShipToStockroom(
			BackOrderWOL originalBO, BackOrderWOL newBO) throws ServerArchipelException {
		// Every execution of the original back order is copied under the new one. Each copy is
		// numbered by querying the next sequence for the new back order just before its insert.
		List<BackOrderExecutionWOL> originalBOExecutions = pdBackOrderExecutionWOL.loadAll(originalBO.getID());
		for(BackOrderExecutionWOL originalBOE : originalBOExecutions){
			BackOrderExecutionWOL newBOE = (BackOrderExecutionWOL) originalBOE.makeCopy();
			newBOE.setID(-1);
			newBOE.setBackOrderWOL(newBO);
			newBOE.setSequenceNumber(pdBackOrderExecutionWOL.getNextBOExecutionSequence(newBO.getID()));
			newBOE.setID(pdBackOrderExecutionWOL.create(newBOE));
		}
	}
}
