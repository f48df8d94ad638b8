/*
 * Declares the WorkOrder data access that the business layer calls beyond
 * IPersistenceDelegate<WorkOrder>. The methods fall into several groups: searches and lookups by
 * number, id, stop, route or purchase order line; sales order totals returned as doubles; creation
 * of internal PO and replenishment work orders; and many status, date and link updates. Most
 * methods throw ServerArchipelException. getSequenceNextNumber throws only SQLException, and
 * createWOForInternalPO throws both. Result lists are a mix of typed and raw ArrayLists plus one
 * raw Collection, so callers must know the element type where none is declared.
 */
package obvatia.dal.garment;

import java.util.Collection;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.garment.DTOWorkOrderSalesNotesTable;
import obvatia.bl.garment.VCreatePickList;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.WearerDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.POUpdateInfo;

/**
 * Data access of WorkOrder objects.
 */
public interface IPDWorkOrder extends IPersistenceDelegate<WorkOrder> {

	/**
	 * The number is typed Object, so any reference compiles. The status codes and origins are raw
	 * ArrayLists, and filterForGarments is an int, not a boolean.
	 */
	ArrayList<WorkOrder> getWorkOrdersForSearchField(Object number, SelectionCriteria sc, ArrayList statusCodes, ArrayList origins, int filterForGarments)
			throws ServerArchipelException;

	ArrayList<DTOWorkOrderSalesNotesTable> getWorkOrdersForMaintainSalesNotes(SelectionCriteria sc) throws ServerArchipelException;

	boolean canPartiallyPickWO(VCreatePickList vcpl) throws ServerArchipelException;

	void checkMountOrderAvailability(PlantProcess plantProcess) throws ServerArchipelException;

	/**
	 * Takes a unique item id and returns a whole WorkOrder.
	 */
	WorkOrder checkPushOrder(long uiID) throws ServerArchipelException;

	int confirmWorkOrderForPickListLine(long pickListID, int origin) throws ServerArchipelException;

	/**
	 * The caller passes the java.sql.Connection, and both SQLException and ServerArchipelException
	 * can reach it. Of the many long and int parameters, any two of the same type can be swapped
	 * without a compile error, so the argument order must be kept exactly.
	 */
	WorkOrder createWOForInternalPO(Connection con, Date requestedDate, long purchaseOrder, long stockRoomID, long reasonCodeID, long statusID, long buID, long idCust, String remark, int supplierDefaultDeliveryDays, Date exportDate, long priorityID, int shipTo, long shipToStockroomID, long deliveryPointLinkID)
			throws ServerArchipelException, java.sql.SQLException;

	/**
	 * Takes a WorkOrder and returns a WorkOrder. The caller should use the returned reference
	 * rather than assume the argument itself was changed.
	 */
	WorkOrder createWOReplenishment(WorkOrder woReplenishment) throws ServerArchipelException;

	boolean existWorkOrdersAndPackNotesForCancelStop(Stop stop) throws ServerArchipelException;

	boolean existsInProgressWorkOrdersForWearer(long wearerID) throws ServerArchipelException;

	/**
	 * Despite the "exists" name, this returns a raw ArrayList, not a boolean.
	 */
	ArrayList existsNotCompletedWorkOrders(long wearerEmploymentID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	boolean existsWorkOrderLine(WearerInventory wi) throws ServerArchipelException;

	/**
	 * The two find methods return a long. One keys on number plus business unit id; the other keys
	 * on number plus a plant code String.
	 */
	long findWOByNumberAndBusinessUnit(long woNr, long businessUnitID) throws ServerArchipelException;

	long findWOByNumberForAxapta(long woNumber, String plantCode) throws ServerArchipelException;

	ArrayList getAllOrdersToLinkToRouteStatusControl(long customerID, long delPointID, long routeID, Date drivingDate)
			throws ServerArchipelException;

	/**
	 * Takes a WearerDTO from obvatia.dto.ra and a day count, and returns a raw ArrayList.
	 */
	ArrayList getAllWorkOrdersAndWOLinesForRA(WearerDTO wearer, int showWoForLastXDays) throws ServerArchipelException;

	ArrayList getAllWorkOrdersForMoveUniqueItems(long destEmploymentID, long productID, long sizeDefinitionID, long destFinMethodID)
			throws ServerArchipelException;

	ArrayList<WorkOrderLine> getAmountsCollection(long wearerEmplID) throws ServerArchipelException;

	ArrayList getCancelAmounts(long workOrderID) throws ServerArchipelException;

	long getCustomerNumberForWO(long workOrderID) throws ServerArchipelException;

	ArrayList<WorkOrderLine> getLinesForSalesNoteConfirmMountingOrder(long mountingOrderID) throws ServerArchipelException;

	ArrayList getLinesForUpdatingOnSiteInventory(long woID) throws ServerArchipelException;

	WorkOrder getMinimumInfoForAvailability(long workorderLineID) throws ServerArchipelException;

	WorkOrder getMinimumInfoForReplacement(long workOrderID) throws ServerArchipelException;

	ArrayList getNewWorkOrdersForWearer(long wearerID) throws ServerArchipelException;

	Plant getPlantForWOProcessingStockroom(long woID) throws ServerArchipelException;

	/**
	 * Returns one WorkOrder chosen by stockroom, customer and the customerOwned flag.
	 */
	WorkOrder getReplenishmentWorkOrderNew(long stockRoomID, long customerID, boolean customerOwned)
			throws ServerArchipelException;

	/**
	 * The weight and delivery date are inputs, and the unit price comes back as a double.
	 */
	double getSalesOrderDeliveryTermUnitPrice(long woID, double weight, Date deliveryDate) throws ServerArchipelException;

	/**
	 * The emblem, line and transport total methods each return a double per work order id. The
	 * discount and transport methods also take a plantID.
	 */
	double getSalesOrderLinesEmblemTotalAmount(long woID) throws ServerArchipelException;

	double getSalesOrderLinesEmblemTotalDiscount(long woID, long plantID) throws ServerArchipelException;

	double getSalesOrderLinesTotalAmount(long woID) throws ServerArchipelException;

	double getSalesOrderLinesTotalDiscount(long woID) throws ServerArchipelException;

	double getSalesOrderLinesWeight(long woID) throws ServerArchipelException;

	double getSalesOrderTransportCosts(long woID, long plantID) throws ServerArchipelException;

	/**
	 * Throws only java.sql.SQLException, not ServerArchipelException. The next number comes back
	 * as a String.
	 */
	String getSequenceNextNumber(String code) throws java.sql.SQLException;

	int getStockMoveItemsIntoTransit(long workOrderID) throws ServerArchipelException;

	WorkOrder getWOForShipmentList(long workOrderNumber, long shipToBUId, long supplyingStockRoomId) throws ServerArchipelException;

	WorkOrder getWOInfoForPOExportPOS(long polID) throws ServerArchipelException;

	/**
	 * Two variants share the parameters purchaseOrderLineID and int ssUpdateEddOnConfirmPO and
	 * both return ArrayList<WorkOrder>. The name chooses the extended customer service variant.
	 */
	ArrayList<WorkOrder> getWOInfoForUpdateExpectedCompleteDate(long purchaseOrderLineID, int ssUpdateEddOnConfirmPO)
			throws ServerArchipelException;

	ArrayList<WorkOrder> getWOInfoForUpdateExpectedCompleteDateForExtendedCustomerService(long purchaseOrderLineID, int ssUpdateEddOnConfirmPO)
			throws ServerArchipelException;

	WorkOrder getWorkOrderByNumber(long workOrderNumber) throws ServerArchipelException;

	/**
	 * Takes an existing WorkOrder plus an int fulfillment group, and returns a WorkOrder.
	 */
	WorkOrder getWorkOrderForApparelCenter(WorkOrder wo, int fulfillmentGroup) throws ServerArchipelException;

	WorkOrder getWorkOrderForPushOrder(long workOrderID) throws ServerArchipelException;

	/**
	 * Fourteen parameters, including many longs and several booleans. Same-typed arguments can be
	 * swapped without a compile error, so every call site must follow this exact order.
	 * activateReplacementFlag is an int, not a boolean.
	 */
	WorkOrder getWorkOrderForReplacement(long weID, boolean fromCustomerOwnedStock, boolean fromCustomerRelatedStock, int deliverFrom, long productID, long sizeDefinitionID, long finishingMethodID, long reasonCodeID, long processingStockRoomID, boolean flag, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID, int activateReplacementFlag)
			throws ServerArchipelException;

	ArrayList getWorkOrderInfoToExportToAxapta(long workOrderID) throws ServerArchipelException;

	/**
	 * Two near-identical lookups: one takes a BOWOL id, the other a BOWOLE id. Both return a
	 * WorkOrder.
	 */
	WorkOrder getWorkOrderShipToInfoForBOWOL(long backOrderWOLID) throws ServerArchipelException;

	WorkOrder getWorkOrderShipToInfoForBOWOLE(long backOrderWOLEID) throws ServerArchipelException;

	ArrayList<String> getWorkOrdersAndPackNotesForCancelStop(long stop_id) throws ServerArchipelException;

	ArrayList getWorkOrdersForSRG(long srpgID) throws ServerArchipelException;

	ArrayList<WorkOrder> getWorkOrdersForApproval(SelectionCriteria sc) throws ServerArchipelException;

	boolean hasApprovedWOL(long workOrderID) throws ServerArchipelException;

	boolean hasLocationsForCreatingPickList(long woID) throws ServerArchipelException;

	boolean hasOpenWOL(long workOrderID) throws ServerArchipelException;

	boolean isSalesNoteFromTruckLoad(long woID) throws ServerArchipelException;

	/**
	 * The flag column is passed by name as a String.
	 */
	boolean isStockroomRegisterPickingFlag(long workOrderID, String flagColumn) throws ServerArchipelException;

	void loadDetailsForIssue(WorkOrder wo) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList together with the InvoiceHeader.
	 */
	void setLinesToInvoiced(ArrayList salesAndCreditNotesInvoiced, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	boolean shouldResetExportedFlagOnChangeOfStatus(long workOrderID, long sID) throws ServerArchipelException;

	void updateExpectedDate(long woID, Date dateExpected) throws ServerArchipelException;

	void updateExpectedDateAfterPOConfirmationForAdvancedPurchasing(long polID, int ssUpdateEddOnConfirmPO)
			throws ServerArchipelException;

	void updateForPurchaseOrderApproval(long purchaseOrderLineID) throws ServerArchipelException;

	void updateIssueAtWorkstation(WorkOrder workOrder, boolean inProcess) throws ServerArchipelException;

	/**
	 * Takes both the route control id and the RouteControl object, plus the old and new stop ids.
	 * It returns a raw ArrayList.
	 */
	ArrayList updateMountingAndSalesOrdersToMove(long routeControlID, long stopID, RouteControl rc, long newStopID)
			throws ServerArchipelException;

	void updateReplacementWOLs(long woID) throws ServerArchipelException;

	void updateStockReservationsPerGradeForCancel(long workOrderID) throws ServerArchipelException;

	void updateWOExpectedCompleteDate(long woID, boolean flag) throws ServerArchipelException;

	void updateWOInternalShippingDate(long woID, boolean flag) throws ServerArchipelException;

	void updateWorkOrderAfterExportToAxapta(WorkOrder workOrder) throws ServerArchipelException;

	void updateWorkOrderDeliverFromToStock(long workOrderID, long dlvfrom) throws ServerArchipelException;

	void updateWorkOrderExecutedBy(long woID) throws ServerArchipelException;

	void updateWorkOrderForAC(ArrayList woACs) throws ServerArchipelException;

	/**
	 * The stop number is an int while the stop id is a long.
	 */
	void updateWorkOrderForStopNumber(long stopID, int stopNumber) throws ServerArchipelException;

	/**
	 * The two dates are both java.sql.Date and sit next to each other, so swapping them compiles.
	 */
	void updateWorkOrderFromAxapta(long woID, String woAxaptaVKONr, Date maxSlaDeliveryDate, Date maxExpectedCompletedDate)
			throws ServerArchipelException;

	/**
	 * Two overloads share this name. One takes a long id and returns a long. The other takes a
	 * WorkOrder object, despite its parameter name, and returns nothing. Passing a long or a
	 * WorkOrder selects between them.
	 */
	long updateWorkOrderStatus(long workOrderID) throws ServerArchipelException;

	void updateWorkOrderStatus(WorkOrder workOrderID) throws ServerArchipelException;

	/**
	 * Takes a boxed Long rather than long, so the compiler accepts a null reference here.
	 */
	void updateWorkOrderStatusToApproved(Long workOrderID) throws ServerArchipelException;

	/**
	 * Two cancel overloads: the short form takes only the id; the long form adds a boolean flag
	 * and a webUserId.
	 */
	void updateWorkOrderStatusToCancel(long workOrderID) throws ServerArchipelException;

	void updateWorkOrderStatusToCancel(long workOrderID, boolean flag, long webUserId) throws ServerArchipelException;

	void updateWorkOrderStatusToCompleted(long workOrderID) throws ServerArchipelException;

	void updateWorkOrdersForCancelStop(ArrayList stopList) throws ServerArchipelException;

	ArrayList getOutstandingWorkOrders(long customerID, long businessUnitID) throws ServerArchipelException;

	/**
	 * The open work orders of the plant whose pick order is not printed yet (PICKLISTPRINTED not
	 * 'Y'), with their id and number.
	 */
	ArrayList<WorkOrder> getWorkOrdersForPickOrderPrinting(long plantID) throws ServerArchipelException;

	/**
	 * Returns a POUpdateInfo rather than void like most update methods here.
	 */
	POUpdateInfo updateWorkOrderInvoiceBusinessUnit(long id, long woID) throws ServerArchipelException;

	ArrayList getInfoAboutReplacementWO(long workOrderID) throws ServerArchipelException;

	/**
	 * Takes the work order ids as one String rather than a list of longs.
	 */
	ArrayList getLinesBeforeCancelWorkOrder(String workOrderIDs) throws ServerArchipelException;

	/**
	 * Returns a raw Collection, the only result in this interface not typed as an ArrayList or a
	 * single value.
	 */
	Collection loadRelatedWorkOrders(long workOrderID, long customerID) throws ServerArchipelException;
}
