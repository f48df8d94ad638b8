package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/**
 * Issues the stock of a stock delivery order line (JIssueStockDelivery): a scanned unique item
 * leaves its stock location and goes into transfer (status UI 35, stay 26) until the receiving
 * stock room takes it in; a non-unique quantity leaves the stock of the reservations chosen. Both go
 * on the stock delivery's transfer (ScanService.createOrStoreStockTransferObjects). The
 * line counts the quantity as filled, an issue from a pick list is booked as issued on its origin
 * line, and the order's new status is returned.
 */
@Service
@Scope("prototype")
public class IssueStockDeliveryProcessing extends GenericService {

	/** The status code of an item in transfer between stock rooms, and its stay number. */
	private static final String STATUS_IN_TRANSFER = "35";
	private static final int STAY_IN_TRANSFER = 26;

	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDPickListLineOrigin pdPickListLineOrigin;
	private IPDUniqueItem pdUniqueItem;
	private ScanService scanService;

	/** A stock delivery without issuing from back orders or reservations only. */
	public long issueStockDelivery(long workOrderLineID, long destinationWorkOrderID, long reasonCodeID, long processingGradeIDIssued,
			String IDCode, int quantity, boolean calledFromReceiveItemsFromPO, SubstituteProduct substProduct,
			ArrayList<StockReservationPerGrade> reservations, boolean isGeneratedQty, long pickListId, long pickListLineOriginId,
			PickListLine pll, int reference, String referenceImmediateIssue) throws ServerArchipelException {
		return issueStockDelivery(workOrderLineID, destinationWorkOrderID, reasonCodeID, processingGradeIDIssued, IDCode, quantity,
				calledFromReceiveItemsFromPO, substProduct, reservations, isGeneratedQty, pickListId, pickListLineOriginId, pll,
				reference, referenceImmediateIssue, false, false);
	}

	/**
	 * Issues one scanned unique item (IDCode given) or a non-unique quantity for the work order line
	 * and returns the new status ID of the work order.
	 */
	public long issueStockDelivery(long workOrderLineID, long destinationWorkOrderID, long reasonCodeID, long processingGradeIDIssued,
			String IDCode, int quantity, boolean calledFromReceiveItemsFromPO, SubstituteProduct substProduct,
			ArrayList<StockReservationPerGrade> reservations, boolean isGeneratedQty, long pickListId, long pickListLineOriginId,
			PickListLine pll, int reference, String referenceImmediateIssue, boolean issueFromBackOrders,
			boolean issueFromReservations) throws ServerArchipelException {
		WorkOrderLine workOrderLine = new WorkOrderLine(workOrderLineID);
		// The line is locked first, so the filled quantity read here cannot change before it is stored.
		pdWorkOrderLine.lockAndGetUpdateInfo(workOrderLine);
		pdWorkOrderLine.loadInfo(workOrderLine);
		WorkOrder workOrder = new WorkOrder(destinationWorkOrderID);
		pdWorkOrder.loadInfo(workOrder);
		boolean fromPLBasedIssue = pickListId > 0 && pickListLineOriginId > 0;
		long purchaseOrderLineID = calledFromReceiveItemsFromPO && workOrderLine.getPurchaseOrderLine() != null
				? workOrderLine.getPurchaseOrderLine().getID() : -1;
		boolean unique = IDCode != null && !IDCode.equals("") && !isGeneratedQty;
		long uniqueItemID = -1;
		if (unique) {
			quantity = 1;
			uniqueItemID = issueUniqueItem(IDCode, workOrder, workOrderLine, reasonCodeID, processingGradeIDIssued, calledFromReceiveItemsFromPO,
					substProduct, purchaseOrderLineID, fromPLBasedIssue, referenceImmediateIssue);
		} else {
			scanService.updateNonUniqueStockWOAndReservations(quantity, workOrderLineID, workOrder.getID(), false,
					calledFromReceiveItemsFromPO, reasonCodeID, purchaseOrderLineID, reservations, true, 0, fromPLBasedIssue, 0,
					referenceImmediateIssue, isGeneratedQty, false);
		}
		// what is issued goes on the stock delivery's transfer to the stock room it ships to, where it is received
		workOrderLine.setWorkOrder(workOrder);
		scanService.createOrStoreStockTransferObjects(workOrderLine, processingGradeIDIssued, unique ? IDCode : null, quantity, uniqueItemID,
				reservations, issueFromBackOrders);
		if (substProduct == null) {
			workOrderLine.setQuantityFilled(workOrderLine.getQuantityFilled() + quantity);
		} else {
			workOrderLine.setQuantitySubstitute(workOrderLine.getQuantitySubstitute() + quantity);
		}
		if (workOrderLine.getQuantityTODO() <= 0) {
			workOrderLine.setCompletionDate(new Date(System.currentTimeMillis()));
		}
		pdWorkOrderLine.storeInfo(workOrderLine);
		long newWorkOrderStatusID = pdWorkOrder.updateWorkOrderStatus(workOrder.getID());
		if (fromPLBasedIssue) {
			pdPickListLineOrigin.updatePLIssuedQuantityFromPLBasedIssue(quantity, pickListId, pickListLineOriginId, workOrder.getID());
		}
		return newWorkOrderStatusID;
	}

	/**
	 * The scanned item leaves its stock location for the order: it goes into transfer with the
	 * order's reason, the grade issued and the days it lay in stock, and one piece leaves the stock
	 * of its old location (stock transaction of the work order line). Returns the item's ID.
	 */
	private long issueUniqueItem(String IDCode, WorkOrder workOrder, WorkOrderLine workOrderLine, long reasonCodeID,
			long qualityGradeID, boolean calledFromReceiveItemsFromPO, SubstituteProduct substProduct, long purchaseOrderLineID,
			boolean fromPLBasedIssue, String referenceImmediateIssue) throws ServerArchipelException {
		UniqueItem uniqueItem = scanService.getUniqueItemForIssue(IDCode);
		if (uniqueItem == null || uniqueItem.getUniqueItemFixedInfo() == null) {
			String message = getResourceBundle("Scan_Res").getString("ID_Code") + " " + IDCode + " "
					+ getResourceBundle("Scan_Res").getString("msghas_not_been_found_");
			throw new ServerArchipelException(message, message);
		}
		long oldQualityGradeID = uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID();
		StockRoomLocation oldLocation = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
		boolean oldCustomerOwned = uniqueItem.isCustomerOwned();
		Customer oldCustomerRelated = uniqueItem.getRelatedCustomer();
		SizeDefinition oldSize = uniqueItem.getSizeDefinition();
		Product oldProduct = uniqueItem.getProduct();
		boolean fromModifiedStock = false;
		ArrayList modifications = pdUniqueItem.loadAllModifications(uniqueItem.getID());
		if (modifications != null) {
			for (Iterator it = modifications.iterator(); it.hasNext() && !fromModifiedStock;) {
				Modification modification = (Modification) it.next();
				fromModifiedStock = modification != null && !modification.isStockWithStandardSize();
			}
		}

		Timestamp now = new Timestamp(System.currentTimeMillis());
		uniqueItem.setPrevStatus(uniqueItem.getStatus());
		uniqueItem.setStatus(new Status(AppServer.getInstance().getStatusID("UI", STATUS_IN_TRANSFER, getSession().getLocale())));
		uniqueItem.setStatusChangeDate(now);
		uniqueItem.setPrevStay(uniqueItem.getStay());
		uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, STAY_IN_TRANSFER, getSession().getLocale())));
		uniqueItem.setStayChangeDate(now);
		uniqueItem.setLastScanDate(now);
		uniqueItem.setItemInfoUpdateDate(new Date(now.getTime()));
		uniqueItem.getUniqueItemFixedInfo().setIssuedByWorkOrder(workOrder);
		uniqueItem.getUniqueItemFixedInfo().setReasonCode(new ReasonCode(reasonCodeID));
		uniqueItem.getUniqueItemFixedInfo().setQualityGrade(new QualityGrade(qualityGradeID));
		uniqueItem.getUniqueItemFixedInfo().setDaysInStockPrevious(uniqueItem.getUniqueItemFixedInfo().getDaysInStockPrevious()
				+ ABSUtil.getDaysBetween(uniqueItem.getUniqueItemFixedInfo().getLastOnStockDate(), new Date(now.getTime())));
		uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(null);
		pdUniqueItem.store(uniqueItem);

		if (oldLocation != null) {
			int moveItemsIntoTransit = -1;
			try {
				moveItemsIntoTransit = (int) HelperService.getIDByCode("stockRoom", "stockRoom_ID", "MoveItemsIntoTransit",
						oldLocation.getStockRoom().getID());
			} catch (ServerArchipelException ignored) {
				// no transit setting for the stock room: the stock transaction is always written
			}
			// The stock update works from the old location, so it is put back on the item for it.
			uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(oldLocation);
			scanService.updateUniqueStockWO(uniqueItem, oldSize, fromModifiedStock, oldQualityGradeID, workOrderLine.getID(),
					oldCustomerOwned, oldCustomerRelated, qualityGradeID, workOrder.getID(), calledFromReceiveItemsFromPO, substProduct,
					reasonCodeID, purchaseOrderLineID, false, oldProduct, true, fromPLBasedIssue, moveItemsIntoTransit,
					referenceImmediateIssue);
			uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(null);
		}
		return uniqueItem.getID();
	}
}
