/*
 * Declares WorkOrderLine data access on top of IPDPOChild<WorkOrderLine>. It provides overloaded
 * loaders that return a work order's lines under growing sets of flags, and modification storage
 * per line and sequence number. It also covers purchase request and purchase order linking,
 * expected and internal shipping date updates, invoicing line selections, and quantity updates.
 * Apart from createOrStore, which takes a caller's PreparedStatement and throws SQLException,
 * every method throws ServerArchipelException. Many results are raw ArrayLists; the rest are typed
 * lists, single WorkOrderLine or Employee objects, or numbers.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.DTOWorkOrderLineApproval;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of WorkOrderLine objects, implemented by PDWorkOrderLine.
 */
public interface IPDWorkOrderLine extends IPDPOChild<WorkOrderLine> {

	/**
	 * Five loadAll overloads each add one trailing boolean to the previous one: loadProductInfo,
	 * loadFulfillmentGroupInfo, forSales, loadEmblems and excludeApprovedLines. A caller that
	 * needs a specific value for a later flag must use the overload that takes it explicitly. All
	 * five return a raw ArrayList.
	 */
	public ArrayList loadAll(long parentID, boolean loadProductInfo) throws ServerArchipelException;

	public ArrayList loadAll(long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo)
			throws ServerArchipelException;

	public ArrayList loadAll(long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo, boolean forSales)
			throws ServerArchipelException;

	public ArrayList loadAll(long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo, boolean forSales, boolean loadEmblems)
			throws ServerArchipelException;

	public ArrayList loadAll(long parentID, boolean loadProductInfo, boolean loadFulfillmentGroupInfo, boolean forSales, boolean loadEmblems, boolean excludeApprovedLines)
			throws ServerArchipelException;

	/**
	 * The caller supplies the PreparedStatement and handles a raw SQLException rather than
	 * ServerArchipelException. The PersistentObject is passed by its base type, and a long comes
	 * back.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation)
			throws SQLException;

	public ArrayList loadAllModifications(long workOrderLineID) throws ServerArchipelException;

	/**
	 * Creation, update and lookup of a line modification all key on the pair of workOrderLineId
	 * and a short sequence number.
	 */
	public void createWorkOrderLineModification(long workOrderLineId, short sequenceNumber, long modificationId)
			throws ServerArchipelException;

	public void updateWorkOrderLineModification(long workOrderLineId, short sequenceNumber, long modificationId)
			throws ServerArchipelException;

	public WorkOrderLineModification getUniqueWorkOrderLineModification(long workOrderLineId, short sequenceNumber)
			throws ServerArchipelException;

	/**
	 * Stores a raw ArrayList of modifications for one line.
	 */
	public void storeAllModifications(long workOrderLineID, ArrayList allModifications) throws ServerArchipelException;

	public void updateQuantity(long workOrderLineID, int quantity) throws ServerArchipelException;

	/**
	 * Two overloads: the longer one adds a boolean linked and an int poReceiveOption to the line,
	 * purchase order line and purchase order ids.
	 */
	public ArrayList loadAllForIssue(long parentID, long purchaseOrderLineID, long purchaseOrderID)
			throws ServerArchipelException;

	public ArrayList loadAllForIssue(long parentID, long purchaseOrderLineID, long purchaseOrderID, boolean linked, int poReceiveOption)
			throws ServerArchipelException;

	/**
	 * billToCustomerRelated and storeNonUniquePerLocation are both booleans in this parameter
	 * list, so swapping them compiles.
	 */
	public ArrayList getReservationsPerWorkOrderLine(long workOrderLineID, boolean billToCustomerRelated, long customerID, boolean storeNonUniquePerLocation, long productID, long sizeID)
			throws ServerArchipelException;

	/**
	 * The priority is passed as an int here, while other methods in these interfaces pass
	 * priorityID as a long.
	 */
	public boolean isPriorityFound(long workOrderLineID, int priorityID) throws ServerArchipelException;

	/**
	 * Takes a status id and the employment, product, size and finishing method ids as longs,
	 * followed by an int difference.
	 */
	public void updateWorkOrders(long statusID, long wearerEmploymentID, long productID, long sizeDefinitionID, long finishingMethodID, int difference)
			throws ServerArchipelException;

	public void clearPurchaseRequestInfo(long stockRoomID) throws ServerArchipelException;

	public void clearPurchaseOrderLineInfo(long purchaseOrderHeaderID) throws ServerArchipelException;

	/**
	 * Two overloads: the first returns ArrayList<WorkOrderLine> with filter flags and
	 * SelectionCriteria; the second takes two ids and returns a raw ArrayList.
	 */
	public ArrayList<WorkOrderLine> getPurchaseWorkOrderLines(long purchaseOrderLineID, boolean onlyDirectIssue, boolean getWorkOrderEmblem, int showWorkorders, SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList getPurchaseWorkOrderLines(long purchaseOrderHeaderID, long workOrderID)
			throws ServerArchipelException;

	/**
	 * Two overloads both begin with a long and a Date. The three-argument form adds an int and
	 * names its long purchaseOrderLineID; the two-argument form names it workOrderLineID. Adding
	 * or dropping the int therefore switches methods.
	 */
	public void updateExpectedDate(long purchaseOrderLineID, Date date, int ssUpdateEddOnConfirmPO)
			throws ServerArchipelException;

	public void updateExpectedDateForWorkOrder(long workOrderID, Date date) throws ServerArchipelException;

	/**
	 * onlyIfNull is passed with the date. The name states the condition under which the start rent
	 * date is written.
	 */
	public void updateStartRentDateForWorkOrder(long workOrderID, Date date, boolean onlyIfNull)
			throws ServerArchipelException;

	public void updateInternalShippingDateForWorkOrder(long workOrderID, Date date) throws ServerArchipelException;

	/**
	 * updatePurchaseRequest and updateWOLPurchaseRequest both take a stock reservation per grade
	 * id and a purchase request id. Only this one also takes an int priority. Both return an int.
	 */
	public int updatePurchaseRequest(long stockReservationPerGradeID, long purchaseRequestID, int priority)
			throws ServerArchipelException;

	public void updatePurchaseOrderLine(long purchaseRequestID, long purchaseOrderLineID) throws ServerArchipelException;

	public ArrayList<WorkOrderLine> getCollectionWithWOInfo(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getWOLForPRGeneration(SelectionCriteria sc, boolean forPickedWorkOrders)
			throws ServerArchipelException;

	public ArrayList<WorkOrderLine> getCollectionForWEB(long workOrderID, long languageID) throws ServerArchipelException;

	/**
	 * Seven long parameters with no other types between them, so any two can be swapped without a
	 * compile error. It returns a raw ArrayList.
	 */
	public ArrayList changeFinishingMethod(long dipID, long customerID, long productID, long sizeID, long sourceFinMethID, long destinationFinMethID, long sizeStarID)
			throws ServerArchipelException;

	public void updateSubstituteQuantity(long workOrderLineID, int quantity) throws ServerArchipelException;

	/**
	 * Locates one line by work order, product, size, finishing method and reason code ids.
	 */
	public WorkOrderLine getWorkOrderLineForReplacement(long workOrderID, long productID, long sizeID, long finishingMethodID, long reasonCodeID)
			throws ServerArchipelException;

	/**
	 * Four overloads differ in how lines are chosen. The first uses a date range with customer
	 * activities; the second uses a routeID; the third adds shouldCheckRoute; the fourth uses an
	 * explicit raw list of work orders. All return a raw ArrayList.
	 */
	public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, boolean tgForecastGen, ArrayList customerActivities, boolean loadWOLE)
			throws ServerArchipelException;

	public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU, Customer customer, long routeID, boolean tgForecastGen, boolean loadWOLE)
			throws ServerArchipelException;

	public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU, Customer customer, long routeID, boolean tgForecastGen, boolean loadWOLE, boolean shouldCheckRoute)
			throws ServerArchipelException;

	public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU, Customer customer, ArrayList workOrders, boolean loadWOLE)
			throws ServerArchipelException;

	public int getHighestPriorityReserved(long workOrderLineID) throws ServerArchipelException;

	/**
	 * Every code is passed as a String and matched together with the work order number. The two
	 * java.sql.Date values follow each other, so swapping them compiles. It returns an int.
	 */
	public int updateWorkOrderLineFromAxapta(long woNumber, String productCode, String sizeCode, String modifCode, String reasonCode, java.sql.Date slaDeliveryDate, java.sql.Date expectedCompletedDate)
			throws ServerArchipelException;

	public WorkOrderLine getWorkOrderLineForRentalQuantityAdjustment(long workOrderID, long rentalQuantityAdjustmentID)
			throws ServerArchipelException;

	/**
	 * Takes the reason code id before the line id, although most methods here take the line id
	 * first.
	 */
	public boolean isSales(long reasonCodeID, long wolID) throws ServerArchipelException;

	public void updatePriceAndDiscount(WorkOrderLine wol) throws ServerArchipelException;

	public int getParentOrigin(long wolID) throws ServerArchipelException;

	public ArrayList getWorkOrderLinesForMountingOrder(long pickListLineID) throws ServerArchipelException;

	public ArrayList getWOLsForRegisterStockMovements(long woID) throws ServerArchipelException;

	public boolean existsWOsForPurchaseOrderHeaders(ArrayList purchaseOrderHeaders) throws ServerArchipelException;

	public ArrayList getPurchaseWorkOrderLinesWebSrv(long purchaseOrderLineID) throws ServerArchipelException;

	public int updateIssuedQuantitiesForActiveStockPicking(long pickListID) throws ServerArchipelException;

	public ArrayList getSRGForPickedSN(long woID) throws ServerArchipelException;

	/**
	 * The possible statuses arrive as a raw ArrayList.
	 */
	public boolean isWorkOrderLineLinkedToPickList(long workOrderLineID, ArrayList possibleStatuses)
			throws ServerArchipelException;

	public WorkOrderLine getStockDeliveryLine(long workOrderID, long productID, long sizeDefinitionID, long qualityGradeID)
			throws ServerArchipelException;

	public int updateQtyFilledForActiveStock(ArrayList workOrderLineIDs) throws ServerArchipelException;

	public void removeWorkOrderlineReservationsForWOL(long workOrderLineID) throws ServerArchipelException;

	public long getParentWONumber(long wolID) throws ServerArchipelException;

	public long getParentWOID(long wolID) throws ServerArchipelException;

	/**
	 * Both sales employee lookups take ids prefixed p_ and an int p_idx, and return an Employee.
	 * This one starts from a work order id; findSalesEmployee starts from a rental quantity
	 * adjustment id and a customer id.
	 */
	public Employee findSalesEmployeeForCredit(long p_woID, long p_prodID, long p_sizeID, long p_fmID, long p_RegGradeID, int p_idx)
			throws ServerArchipelException;

	public ArrayList getWorkOrderIDsPerPurchaseOrderIDs(long poID) throws ServerArchipelException;

	public ArrayList getWorkOrderIDsForReport(long stockRoomID, String languageCode, ArrayList worders)
			throws ServerArchipelException;

	/**
	 * Returns the WorkOrderLine and takes the WorkOrder itself, an int issued count, several ids,
	 * a codeUniquely flag and a rental quantity adjustment id.
	 */
	public WorkOrderLine createOrUpdateWOLForPushOrder(WorkOrder wo, int nrIssuedItems, long productID, long sizeID, long finMethID, long gradeID, boolean codeUniquely, long rentalQtyAdjustmentId)
			throws ServerArchipelException;

	public ArrayList<WorkOrderLine> getLinesForPushNU(long parentID, long sthID) throws ServerArchipelException;

	public void updateReasonCode(WorkOrderLine wol) throws ServerArchipelException;

	/**
	 * Two overloads: one selects by routeID, customer activities and a from/to date pair; the
	 * other selects by a raw list of delivery note ids. Both take the loadWOLE flag.
	 */
	public ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit invoiceBU, Customer customer, long routeID, boolean loadWOLE, ArrayList<CustomerActivities> customerActivities, Date fromDate, Date toDate)
			throws ServerArchipelException;

	public ArrayList getLinesWithEmblemsAttachedToInvoiceForSalesOrder(BusinessUnit invoiceBU, Customer customer, ArrayList arWorkOrderLines, long routeID)
			throws ServerArchipelException;

	public ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit invoiceBU, Customer customer, ArrayList arDeliveryNoteIDs, boolean loadWOLE)
			throws ServerArchipelException;

	public boolean existsWorkOrderLineModification(long workOrderLineID) throws ServerArchipelException;

	public int updateWOLPurchaseRequest(long stockReservationPerGradeID, long purchaseRequestID)
			throws ServerArchipelException;

	/**
	 * stockType is an int between the line id and two further ids. The result is an int
	 * difference.
	 */
	public int getDifferenceToPickForWorkOrderLine(long workOrderLineID, int stockType, long qgId, long srpgId)
			throws ServerArchipelException;

	public ArrayList<Long> getWorkOrderLineIDs(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * codeUniquely sits among the long ids, and the quality grade id comes last.
	 */
	public WorkOrderLine getWOLForCancelPO(long workOrderID, long productID, long sizeDefinitionID, boolean codeUniquely, long qualityGradeID)
			throws ServerArchipelException;

	public long getProcessingBusinessUnitForWOL(long workOrderLineID) throws ServerArchipelException;

	public WorkOrderLine createWOLForReplenishment(WorkOrderLine wol) throws ServerArchipelException;

	/**
	 * The replenishment sequence comes back as an int per work order.
	 */
	public int getMaxReplenishmentSeq(long workOrderID) throws ServerArchipelException;

	public WorkOrderLine loadWOLForReplenishment(long workOrderID, long productID, long sizeID)
			throws ServerArchipelException;

	public void updateQuantityOrdered(long workOrderLineID, int quantity) throws ServerArchipelException;

	/**
	 * Takes three modification ids as separate longs and returns a boolean.
	 */
	public boolean createWorkOrderLineModifications(long woID, long wolID, long modification1ID, long modification2ID, long modification3ID)
			throws ServerArchipelException;

	/**
	 * uniqueItem is a String and prewash is an int, passed with the ordered quantity and
	 * instructions.
	 */
	public WorkOrderLine createWOLForInternalPO(long woID, long prodID, long sizeID, long fmID, long reqGradeID, long reasonCodeID, String uniqueItem, int qrtOrdered, String instructions, int prewash)
			throws ServerArchipelException;

	public WorkOrderLine getWorkOrderLineForPOL(long workOrderID, long finMethodID, long reasonCodeID, PurchaseOrderLine pol)
			throws ServerArchipelException;

	public void updateQuantityFilledAndCompletionDate(long workOrderLineID, int quantity) throws ServerArchipelException;

	public void updateExpectedDateForAdvancedPurchasing(long workOrderLineID, Date expectedDeliveryDate)
			throws ServerArchipelException;

	/**
	 * Takes the same purchase order line id and int flag as
	 * IPDWorkOrder.getWOLInfoForUpdateExpectedCompleteDate, but returns a List<WorkOrderLine>
	 * rather than work orders.
	 */
	public List<WorkOrderLine> getWOLInfoForPOConfirmationForAdvancedPurchasing(long purchaseOrderLineID, int ssUpdateEddOnConfirmPO)
			throws ServerArchipelException;

	public List<WorkOrderLine> getWOLInfoForExpectedDateForCustomerService(long purchaseOrderLineID, long workorderID)
			throws ServerArchipelException;

	/**
	 * The isd and edd dates are both java.sql.Date and adjacent, so their order must be kept at
	 * call sites.
	 */
	public void updateInternalShippingDateAndExpectedDeliveryDate(long workOrderLineID, Date isd, Date edd)
			throws ServerArchipelException;

	public void updateCancelledQuantity(long workOrderLineID, int quantity) throws ServerArchipelException;

	public int getOrderedQuantity(long workOrderLineID) throws ServerArchipelException;

	public List<WorkOrderLine> getReplenishmentForPOHOrderingStockroom(long pohID) throws ServerArchipelException;

	public WorkOrderLine getWorkOrderLineForStockroomShippingScan(long workOrderID, long productID, long sizeDefinitionID, long workstationID)
			throws ServerArchipelException;

	public void updateExpectedDate(long workOrderLineID, Date defaultDeliveryDate) throws ServerArchipelException;

	public void updateInternalShippingDate(long workOrderLineID, Date defaultDeliveryDate) throws ServerArchipelException;

	/**
	 * Returns typed DTOWorkOrderLineApproval objects, and the boolean decides whether available
	 * quantity is loaded.
	 */
	public List<DTOWorkOrderLineApproval> getCollectionForApproval(SelectionCriteria conditions, boolean loadAvailableQty)
			throws ServerArchipelException;

	public boolean areAllWorkOrderLinesApproved(long workOrderID) throws ServerArchipelException;

	/**
	 * The corrected quantity and back order quantity come back as long, whereas getOrderedQuantity
	 * returns an int.
	 */
	public long getCorrectedQty(long workOrderLineID) throws ServerArchipelException;

	public Employee findSalesEmployee(long p_RentQtyAdjID, long p_custID, long p_prodID, long p_sizeID, long p_fmID, int p_idx) throws ServerArchipelException;

	public long getBackOrderQtyForWOL(long wolID) throws ServerArchipelException;
}
