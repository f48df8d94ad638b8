/*
 * Declares DistributionPoint persistence: numbering within a department, loading per department,
 * customer, delivery point, cost center, stock count schedule or route control, lookups by
 * barcode, ID code or number, and DTO feeds for the route assistant, LA and item dispensing. Many
 * queries come as overload chains in which each longer form appends further parameters to a
 * shorter one. Several methods return raw ArrayList, whose elements callers must cast. Every
 * declared method can fail with ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPDPOChild;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.dto.la.LAConsumptionPointDTO;
import obvatia.dto.ra.ConsumpPointProdDTO;
import obvatia.dto.ra.ConsumpPointProdDelDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of DistributionPoint objects, implemented by PDDistributionPoint.
 */
public interface IPDDistributionPoint extends IPDPOChild<DistributionPoint> {

	/**
	 * Takes only a department ID, so the number it yields depends on that department alone.
	 */
	public long getNextAvailableDistributionPointNumber(long departmentID) throws ServerArchipelException;

	/**
	 * Shortest form of the loadAll chain; the longer forms append bLoadMore and then
	 * fromSalesOrder.
	 */
	public ArrayList<DistributionPoint> loadAll(long departmentID, boolean onlyActive) throws ServerArchipelException;

	public ArrayList<DistributionPoint> loadAll(long departmentID, boolean onlyActive, boolean bLoadMore)
			throws ServerArchipelException;

	public ArrayList<DistributionPoint> loadAll(long departmentID, boolean onlyActive, boolean bLoadMore, boolean fromSalesOrder)
			throws ServerArchipelException;

	/**
	 * Department IDs arrive in a raw ArrayList, so their element type is not checked at compile
	 * time.
	 */
	public ArrayList<DistributionPoint> getDistributionPointsforMultipleDepartments(ArrayList departmentIDs, boolean onlyActive, boolean bLoadMore)
			throws ServerArchipelException;

	/**
	 * Returns an ID as long, whereas getFirstDistributionPointOfCustomer returns a
	 * DistributionPoint.
	 */
	public long getFirstDistributionPointOfDepartment(long departmentID, boolean checkActive)
			throws ServerArchipelException;

	/**
	 * Keys on customer and department numbers rather than IDs, unlike loadAll.
	 */
	public ArrayList getAllLinkDistributionPointsForDepartment(long customerNumber, long departmentNumber)
			throws ServerArchipelException;

	/**
	 * Bounds department and distribution point numbers by min and max pairs for the given customer
	 * and java.sql.Date.
	 */
	public ArrayList buildDistributionPointsList(long customerID, Date date, boolean skipSCNotReceived, long minDepartmentNumber, long maxDepartmentNumber, long minDistributionPointNo, long maxDistributionPointNo)
			throws ServerArchipelException;

	/**
	 * Base of the stock count schedule chain; later overloads add sortOnDepDip and then a from and
	 * to department number range.
	 */
	public ArrayList getAllActiveDistrPointsInSCS(long stockCountScheduleID, long webUserID)
			throws ServerArchipelException;

	public ArrayList getAllActiveDistrPointsInSCS(long stockCountScheduleID, long webUserID, boolean sortOnDepDip)
			throws ServerArchipelException;

	public ArrayList getAllActiveDistrPointsInSCS(long stockCountScheduleID, long webUserID, boolean sortOnDepDip, long fromDepartmentNo, long toDepartmentNo)
			throws ServerArchipelException;

	/**
	 * Base of the customer chain: overloads append onlyBudgetRelevant, sortOnDescription and
	 * stockRelevant one at a time.
	 */
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID)
			throws ServerArchipelException;

	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean onlyBudgetRelevant)
			throws ServerArchipelException;

	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean onlyBudgetRelevant, boolean sortOnDescription)
			throws ServerArchipelException;

	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean onlyBudgetRelevant, boolean sortOnDescription, boolean stockRelevant)
			throws ServerArchipelException;

	/**
	 * The longer overload adds a cost center ID and an activeOnly flag; both return raw lists.
	 */
	public ArrayList getAllDistrPontsForCustomerAndDepartment(long customerID, long departmentId)
			throws ServerArchipelException;

	public ArrayList getAllDistrPontsForCustomerAndDepartment(long customerID, long departmentId, long costCenterID, boolean activeOnly)
			throws ServerArchipelException;

	/**
	 * The web variant adds a web user ID and a cost center ID but takes no active flag.
	 */
	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartmentForWeb(long customerID, long departmentId, long webUserId, long costCenterId)
			throws ServerArchipelException;

	/**
	 * Inserts the department number range between sortOnDescription and stockRelevant, so the
	 * argument order differs from the five-argument overload.
	 */
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID, boolean onlyBudgetRelevant, boolean sortOnDescription, long fromDepartmentNo, long toDepartmentNo, boolean stockRelevant)
			throws ServerArchipelException;

	/**
	 * Returns void, so anything loaded must land in the passed DistributionPoint; the next two
	 * methods follow the same pattern.
	 */
	public void loadDepartmentInfo(DistributionPoint dip) throws ServerArchipelException;

	public void loadRelatedInfo(DistributionPoint dip) throws ServerArchipelException;

	public void loadRelatedInfoLink(DistributionPointLink dipLink) throws ServerArchipelException;

	/**
	 * Counts come back as int while IDs are long; the overload adds an active filter.
	 */
	public int getNoDistrPointsPerCustomer(long customerID) throws ServerArchipelException;

	public int getNoDistrPointsPerCustomer(long customerID, boolean isDistrPointActive) throws ServerArchipelException;

	/**
	 * Base of a chain that appends noSorting, then a delivery point ID, then onlyActive.
	 */
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID) throws ServerArchipelException;

	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID, boolean noSorting)
			throws ServerArchipelException;

	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID, boolean noSorting, long deliveryPointID)
			throws ServerArchipelException;

	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID, boolean noSorting, long deliveryPointID, boolean onlyActive)
			throws ServerArchipelException;

	/**
	 * Reverse lookup from a point ID to the owning customer's ID, as
	 * getDepartmentOfDistributionPoint does for the department.
	 */
	public long getCustomerOfDistributionPoint(long dipID) throws ServerArchipelException;

	public DistributionPoint getFirstActiveDistrbutionPoints(long customerID) throws ServerArchipelException;

	/**
	 * Takes four min and max pairs: department IDs, department codes, point IDs and point codes.
	 */
	public ArrayList getAllActiveDistrbutionPointsForSelection(long customerID, long minDepID, long maxDepID, long minDepCode, long maxDepCode, long minDipID, long maxDipID, long minDipCode, long maxDipCode)
			throws ServerArchipelException;

	public ArrayList<DistributionPoint> getAllActiveDistrPointsForRouteControl(long routeControlID, long stop_id)
			throws ServerArchipelException;

	/**
	 * Resolves a point from a stop ID plus department and point numbers and returns its ID as
	 * long.
	 */
	public long getDistributionPointForPDA(long stopID, long deptNr, long distributionpointNr)
			throws ServerArchipelException;

	/**
	 * Finds a point by a String barcode, with a flag restricting the search to active points.
	 */
	public DistributionPoint getDistributionPointForProofOfVisitBarcode(String barcode, boolean onlyActive)
			throws ServerArchipelException;

	public ArrayList getDistributionPointForCustomerDelivPoint(long custID, long delivPointID, boolean onlyActive, boolean bLoadMore)
			throws ServerArchipelException;

	public ArrayList getAllDistrPointsForPLPC(ProductListPerCustomer plpc) throws ServerArchipelException;

	public ArrayList getAllDistributionPointPerCostCenter(long costCenterID, boolean onlyActive)
			throws ServerArchipelException;

	/**
	 * Combines customer, delivery point, java.sql.Date, route control and processing business unit
	 * into one query with a raw result.
	 */
	public ArrayList getDistributionPointForDeliveryScan(long custID, long delivPointID, Date drivingDate, long routecontrolId, long processingBusinessUnitId)
			throws ServerArchipelException;

	public long getDepartmentOfDistributionPoint(long dipID) throws ServerArchipelException;

	public ArrayList getAllDistributionPointsForDeliveryPoint(long deliveryPointID) throws ServerArchipelException;

	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerID)
			throws ServerArchipelException;

	/**
	 * Adds a String department description filter; the next overload adds
	 * onlyFromActiveDepartment.
	 */
	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerID, String departemntDesc)
			throws ServerArchipelException;

	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerID, String departemntDesc, boolean onlyFromActiveDepartment)
			throws ServerArchipelException;

	/**
	 * Despite the department wording, the elements are LAConsumptionPointDTO objects.
	 */
	public ArrayList<LAConsumptionPointDTO> getDepartmentsForLA(long customerID) throws ServerArchipelException;

	public DistributionPoint getDistributionPointForUniqueItemCRBL(long uniqueItemID) throws ServerArchipelException;

	public ArrayList getDistributionPointAndCustomerForDeliveryPoint(long departmentID) throws ServerArchipelException;

	public ArrayList<DepartmentStockForWeb> getDistribPointsForWebStockCount(long stockCountID, long customerID, long webUserID, Date orderdate)
			throws ServerArchipelException;

	public ArrayList<DepartmentStockForWeb> getAllActiveDistrPointsForCustWithAllocationStatus(long customerID, long stockCountScheduleId, Date allocationDate)
			throws ServerArchipelException;

	/**
	 * Takes a whole ItemDispenseWebUserDTO instead of separate IDs and returns point IDs as Long.
	 */
	public List<Long> getAllActiveDistrPointIdsAndUpdateWebUser(ItemDispenseWebUserDTO webUserDTO)
			throws ServerArchipelException;

	/**
	 * Returns a typed List driven by SelectionCriteria.
	 */
	public List<DistributionPoint> getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException;

	public long getDeliveryPointForDistributionPoint(long distributionPointId) throws ServerArchipelException;

	public DistributionPoint getDistributionPointForPrimaryOrSecondaryID(String idCode) throws ServerArchipelException;

	/**
	 * Route assistant feeds: products for a list of customers and a date here, deliveries per
	 * plpdID and date in the next method.
	 */
	public List<ConsumpPointProdDTO> getAllConsumptionPointProductsForRA(List<Long> customerIDList, Date routeDate)
			throws ServerArchipelException;

	public List<ConsumpPointProdDelDTO> getAllConsumptionPointProdDelsForRA(long plpdID, Date routeDate)
			throws ServerArchipelException;

	/**
	 * Single-ID reads: a description String here, DistributionPoint objects from getInfo and
	 * getDistributionPointInfo.
	 */
	public String getDistributionPointDesc(long dpID) throws ServerArchipelException;

	public DistributionPoint getInfo(long dpID) throws ServerArchipelException;

	/**
	 * Maps a department ID and point number to the point's ID.
	 */
	public long getDistributionPointIdByNumber(long depId, long dpNumber) throws ServerArchipelException;

	public DistributionPoint getDistributionPointInfo(long distributionPointID) throws ServerArchipelException;

	/**
	 * Has no public modifier but is implicitly public; bounds customer, department and point
	 * numbers by min and max pairs and returns a raw list.
	 */
	ArrayList getDistributionPointsForRange(long minCustomerNo, long maxCustomerNo, long minDepartmentNo, long maxDepartmentNo, long minDistributionPointNo, long maxDistributionPointNo) throws ServerArchipelException;
}
