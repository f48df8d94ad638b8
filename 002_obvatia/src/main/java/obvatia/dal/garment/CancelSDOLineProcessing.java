package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.DTOWorkOrderLineApproval;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.HashSet;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * PROTOTYPE SCOPE GIVES EACH LOOKUP ITS OWN INSTANCE, SO THE SESSION CAPTURED IN THE CONSTRUCTOR
 * BELONGS TO THE CALLER THAT OBTAINED THE BEAN.
 */
@Service
@Scope("prototype")
public class CancelSDOLineProcessing implements MethodObject {

	private Session session;

	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDSDOrderLineDetail pdSDOrderLineDetail;
	private IPDIPOLineSDOLine pdIPOLineSDOLine;

	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDPurchaseOrderLine pdPurchaseOrderLine;
	private IPDPurchaseOrderLineDetail pdPurchaseOrderLineDetail;
	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;

	public CancelSDOLineProcessing() {
		// THE SESSION LOCALE IS USED FOR THE STATUS ID LOOKUPS.
		session = AppServer.getCurrentSession();
	}

	/**
	 * CANCELS THE TO-CANCEL QUANTITY OF EACH SDO LINE AND UPDATES THE LINKED
	 * IPO LINES, IPO LINE DETAILS AND THE SDO AND IPO HEADER STATUSES.
	 * 
	 * @param sdoLines
	 * @throws ServerArchipelException
	 */
	public void cancelSDOLines(List<DTOWorkOrderLineApproval> sdoLines) throws ServerArchipelException {
		// A SET KEEPS EACH SDO ONCE, SO THE APPROVAL CHECK BELOW RUNS ONCE PER HEADER AND ONLY
		// AFTER ALL ITS LINES ARE CANCELLED; CHECKING INSIDE THE LOOP WOULD SEE LINES NOT YET
		// PROCESSED AS STILL OPEN.
		HashSet<Long> workOrderIDs = new HashSet<>();
		for (DTOWorkOrderLineApproval sdoLine : sdoLines) {
			workOrderIDs.add(sdoLine.getWorkOrderID());

			// VALUES CANCELLED
			pdWorkOrderLine.updateCancelledQuantity(sdoLine.getWolID(), sdoLine.getToCancelQty());
			pdSDOrderLineDetail.updateCancelledQuantity(sdoLine.getWolID(), sdoLine.getToCancelQty());

			// SDO-HEADER STATUS (FULLY CANCELLED -> STATUS CANCELLED)
			updateSDO(sdoLine.getWorkOrderID());

			// IPO-LINE QUANTITY CANCELLED
			PurchaseOrderLine ipoLine = pdIPOLineSDOLine.getIPOLine(sdoLine.getWolID());
			// LOADS THE IPO LINE SO ITS PURCHASE ORDER HEADER IS AVAILABLE TO UPDATEIPO AND TO THE
			// DETAIL CANCELLATION BELOW.
			pdPurchaseOrderLine.loadInfo(ipoLine);
			pdPurchaseOrderLine.updateQuantity(ipoLine.getID(), "quantityCancelled", sdoLine.getToCancelQty());

			// IPO-LINE-DETAIL: CANCEL ALL IF THE WHOLE REMAINING QUANTITY IS CANCELLED,
			// OTHERWISE ADD TO ITS CANCELLED QUANTITY
			if (sdoLine.getRequestedQty() - sdoLine.getCancelledQty() == sdoLine.getToCancelQty())
				Main.getBean(PurchaseOrderProcessing.class).cancelAllPurchaseOrderLineDetails(ipoLine);
			else
				updatePOLD(sdoLine, ipoLine);

			// IPO-HEADER STATUS (CANCELLED IF ALL IPO-LINES ARE CANCELLED; COMPLETED IF NO
			// IPO-LINE IS NOT COMPLETED)
			updateIPO(ipoLine);
		}

		// APPROVED IF THERE ARE NO OPEN LINES AND SOME APPROVED LINE

		for (Long workOrderID : workOrderIDs) {
			// ONLY RUN THIS UPDATE IF THERE ARE NOT OPEN LINES
			if (!pdWorkOrder.hasOpenWOL(workOrderID)) {
				// IF THERE IS ANY APPROVED LINE
				if (pdWorkOrder.hasApprovedWOL(workOrderID)) {
					// APPROVE SDO
					pdWorkOrder.updateWorkOrderStatusToApproved(workOrderID);
					// DELIVER-FROM DEPENDS ON EXISTING RESERVATIONS WITH QUANTITY
					long dlvfrom = pdWorkOrderLineReservation.existWorkOrderlineReservationWithQty(workOrderID)
							? 2L
							: 1L;
					// REACHED ONLY WHEN THE SDO HAS NO OPEN LINES AND AT LEAST ONE APPROVED LINE.
					pdWorkOrder.updateWorkOrderDeliverFromToStock(workOrderID, dlvfrom);
				}
			}
		}
	}

	/**
	 * CALLED ONCE PER LINE, SO THE SAME HEADER CAN BE CHECKED SEVERAL TIMES; IT IS CANCELLED ONLY
	 * WHEN IT HAS NEITHER OPEN NOR APPROVED LINES LEFT.
	 */
	private void updateSDO(long workOrderID) throws ServerArchipelException {
		// IF THERE IS NOT ANY NOT_CANCELLED SDO-LINE :-> CANCEL SDO
		if (!pdWorkOrder.hasOpenWOL(workOrderID) && !pdWorkOrder.hasApprovedWOL(workOrderID)) {
			WorkOrder wo = new WorkOrder(workOrderID);
			long statusCancelledID = AppServer.getInstance().getStatusID("WO", "40", session.getLocale());
			wo.setStatus(new Status(statusCancelledID));
			pdWorkOrder.updateWorkOrderStatus(wo);
		}
	}

	/**
	 * LEAVES THE HEADER UNCHANGED WHILE ANY LINE IS NOT COMPLETED; OTHERWISE CANCELLED WHEN EVERY
	 * LINE IS CANCELLED, ELSE COMPLETED.
	 */
	private void updateIPO(PurchaseOrderLine ipoLine) throws ServerArchipelException {
		if (!pdPurchaseOrderLine.existsLinesNotCompleted(ipoLine.getPurchaseOrderHeader().getID())) {
			// NO POD-LINES NOT COMPLETED (ALL-POD-LINES ARE COMPLETED)
			if (pdPurchaseOrderHeader.hasAllPOLinesCancelled(ipoLine.getPurchaseOrderHeader().getID()))
				// ALL POD-LINES ARE CANCELLED: CANCEL POD-HEADER
				pdPurchaseOrderHeader.updateStatusToCancelled(ipoLine.getPurchaseOrderHeader().getID());
			else {
				// THERE ARE COMPLETED AND/OR CANCELLED LINES: COMPLETE POD-HEADER
				long statusCompletedID = AppServer.getInstance().getStatusID("PO", "40", session.getLocale());
				pdPurchaseOrderHeader.updateStatus("PURCHASEORDERHEADER", ipoLine.getPurchaseOrderHeader().getID(),
						statusCompletedID);
			}
		}
		// IF EXISTS (1 OR MORE) NOT_COMPLETED POD-LINES, IT CANNOT BE CANCELLED OR
		// COMPLETED STILL (THERE ARE MORE OPEN LINES)
	}

	/**
	 * ADDS TO THE DETAIL'S EXISTING CANCELLED QUANTITY, E.G. 5 ALREADY CANCELLED PLUS 3 TO CANCEL
	 * GIVES 8. ONLY THE FIRST DETAIL RETURNED BY GETPOLD IS CHANGED.
	 */
	private void updatePOLD(DTOWorkOrderLineApproval sdoLine, PurchaseOrderLine ipoLine) throws ServerArchipelException {
		PurchaseOrderLineDetail pold = getPOLD(ipoLine.getID());
		pold.setPurchaseOrderLine(ipoLine);
		pold.setQuantityCancelled(pold.getQuantityCancelled() + sdoLine.getToCancelQty());
		Main.getBean(PurchaseOrderProcessing.class).updatePurchaseOrderLineDetail(pold);
	}

	/**
	 * RETURNS THE FIRST DETAIL OF THE IPO LINE, OR NULL WHEN THE LOOKUP RETURNS NULL OR AN EMPTY
	 * LIST.
	 */
	private PurchaseOrderLineDetail getPOLD(long ipoLineID) throws ServerArchipelException {
		PurchaseOrderLineDetail pold = null;

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("purchaseorderline", 1, ipoLineID, 9);
		List<PurchaseOrderLineDetail> polds = pdPurchaseOrderLineDetail.getCollection(sc);
		if (polds != null && !polds.isEmpty())
			pold = polds.get(0);

		return pold;
	}
}
