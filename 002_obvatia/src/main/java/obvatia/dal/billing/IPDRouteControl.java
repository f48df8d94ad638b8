/*
 * Declares persistence for RouteControl objects, the largest contract in this package: queries
 * that build grids and lists from SelectionCriteria, lookups by route and date, and many update
 * methods for packing, sorting, settlement, export, workstation and return status. Several methods
 * are overloaded, where later variants add flags or an extra ID to narrow the same query. Most
 * take raw IDs and return void or raw lists, so callers carry the element types. The last block
 * covers AR balance booking and wearer accountability history.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.VStockRoomPerRoute;
import obvatia.bl.scan.CGPSortBox;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.billing.DTORouteControlPackingStatus;
import obvatia.dto.billing.DTORouteInfoCGP;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.dto.ra.DeliveryDateDTO;

/**
 * Data access of RouteControl objects, implemented by PDRouteControl.
 */
public interface IPDRouteControl extends IPersistenceDelegate<RouteControl> {

	/**
	 * visibleColumns is a String and the four int arguments are column positions, so the caller
	 * must keep these indexes in line with the columns it asks for.
	 */
	public ArrayList getCollectionPerformance(SelectionCriteria sc, String visibleColumns, int idxRouteSpare, int indexOfNoStops, int indexOfStopsInProgress, int indexOfPercentage)
			throws ServerArchipelException;

	public List<RouteControl> getAvailableRouteControl(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Keyed by employee number; onlyExported narrows the result.
	 */
	public ArrayList getCollectionForDriverDeparture(long employeeNumber, boolean onlyExported)
			throws ServerArchipelException;

	/**
	 * Base overload on route ID and delivery date; the two below add booleans that leave out
	 * completed and then also invoiced route controls.
	 */
	public RouteControl getRouteControlForRouteAndDate(long routeID, Date deliveryDate) throws ServerArchipelException;

	public RouteControl getRouteControlForRouteAndDate(long routeID, Date deliveryDate, boolean excludeCompletedRouteControl)
			throws ServerArchipelException;

	/**
	 * The widest overload, with both exclusion flags; callers pick the variant whose parameters
	 * match the filters they need.
	 */
	public RouteControl getRouteControlForRouteAndDate(long routeID, Date deliveryDate, boolean excludeCompletedRouteControl, boolean excludeInvoicedRouteControl)
			throws ServerArchipelException;

	public void lockRouteControl(long routeControlID) throws ServerArchipelException;

	/**
	 * The two booleans tell whether the packing note ID counts as a delivery note, a packing note,
	 * or both.
	 */
	public boolean hasRouteControlPackingNotes(long routeControlID, long packingNoteID, boolean isDeliveryNote, boolean isPackingNote)
			throws ServerArchipelException;

	public void updateStatusOfRouteControlAfterProcessingNote(PackingNote pn) throws ServerArchipelException;

	public void updateRouteControlAfterCancelInvoice(long routeControlID) throws ServerArchipelException;

	/**
	 * Returns void and takes an ID with an int status; the overload further down takes the
	 * RouteControl and returns a DTORouteControlPackingStatus.
	 */
	public void updateRouteControlPackingStatus(long routeControlID, int packingStatus) throws ServerArchipelException;

	/**
	 * Filters by customer, plant and business unit; the not-invoiced variant below drops the plant
	 * argument.
	 */
	public ArrayList getOutstandingRecords(long customerID, long plantID, long buID) throws ServerArchipelException;

	public ArrayList getOutstandingNotInvoicedRecords(long customerID, long buID) throws ServerArchipelException;

	public void updateExportDate(long routeControlID) throws ServerArchipelException;

	public RouteControl getRCForOptimizingStatus(long routeID, Date minDrivingDate) throws ServerArchipelException;

	public ArrayList getNotCompletePackingRouteControls(long routeID) throws ServerArchipelException;

	public boolean isRouteControlNotImportedFromPocketPC(long routeControlID) throws ServerArchipelException;

	public boolean canInvoiceForBU(long routeControlID, long buID) throws ServerArchipelException;

	/**
	 * The int option is passed with two booleans about packing note obligation and pick-only
	 * stops.
	 */
	public void updateMarkTransfer(long routeControlID, int option, boolean packingNoteObligated, boolean hasOnlyPickStops)
			throws ServerArchipelException;

	/**
	 * Three overloads share this name: this one by employee number and plant ID returns a list,
	 * the two String-keyed ones return a single RouteControl.
	 */
	public ArrayList getRouteControlforPDA(long employeeNr, long plantID) throws ServerArchipelException;

	public void updateRouteControlSettlementStatusInProgress(long routeControlID) throws ServerArchipelException;

	public RouteControl getRouteControlforPDA(String plantCode, String mobileCode) throws ServerArchipelException;

	/**
	 * Adds a soil count line ID to the plant code and mobile code of the overload above.
	 */
	public RouteControl getRouteControlforPDA(String plantCode, String mobileCode, long soilCountLineID)
			throws ServerArchipelException;

	/**
	 * Takes and returns raw ArrayLists, so the route control IDs are not type-checked at the call.
	 */
	public ArrayList getCollectionFromVStockRoomPerRoute(ArrayList routeControlIds) throws ServerArchipelException;

	/**
	 * The int action is applied to every route in the raw list.
	 */
	public void updateRouteControlSortingStatus(ArrayList routes, int action) throws ServerArchipelException;

	public RouteControl getRouteForMoveInvoice(long plantID, Date drivingDate, long routeNumber)
			throws ServerArchipelException;

	public ArrayList getCollectionForSettleWebCatalogRoutes(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The shorter overload; the one below adds booleans for route assignment and manual invoicing.
	 */
	public ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc, long cust_id, long route_id)
			throws ServerArchipelException;

	public ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc, long cust_id, long route_id, boolean assignRoute, boolean manualInvoice)
			throws ServerArchipelException;

	/**
	 * Looks up by route and delivery date, while the method below looks up by route control ID;
	 * both return a VStockRoomPerRoute.
	 */
	public VStockRoomPerRoute getRouteFromVStockRoomPerRoute(long routeID, Date deliveryDate)
			throws ServerArchipelException;

	public VStockRoomPerRoute getRouteFromVStockRoomPerRouteControl(long routeControlId) throws ServerArchipelException;

	public List<RouteControl> getImportedRouteControls(SelectionCriteria sc) throws ServerArchipelException;

	public RouteControl loadRouteControlMinInfo(long routecontrol_id) throws ServerArchipelException;

	public RouteControl getImportedRouteControlInfo(long routecontrol_id) throws ServerArchipelException;

	/**
	 * Takes a typed list of RouteControl objects and returns a single boolean for the whole list.
	 */
	public boolean calculateDnNotLinked(ArrayList<RouteControl> rclist) throws ServerArchipelException;

	public RouteControl getRouteControlForOutscanSortBatch(Date plannedDate, long custID) throws ServerArchipelException;

	/**
	 * Keyed by a truck code String and the route control date, and returns the value as a double.
	 */
	public double getMileagePrevDay(String truckCode, Date routeControlDate) throws ServerArchipelException;

	/**
	 * movedIN tells which direction of stop move the update covers.
	 */
	public void updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(RouteControl routeControl, boolean movedIN)
			throws ServerArchipelException;

	/**
	 * dateType is a short that tells how referenceDate is to be read.
	 */
	public ArrayList getAllRouteControlForPackingAssistant(long plantID, long plantDepartmentID, java.sql.Date referenceDate, short dateType)
			throws ServerArchipelException;

	public java.sql.Date getLastVisitedOnDate(long routeStopID) throws ServerArchipelException;

	public void updatePackingStatusAfterPNProcessing(ArrayList routeControls) throws ServerArchipelException;

	/**
	 * Adds a packing note ID that the update leaves out, compared with the overload above.
	 */
	public void updatePackingStatusAfterPNProcessing(ArrayList routeControls, long pnIDToExclude)
			throws ServerArchipelException;

	/**
	 * daysBefore and daysAfter are int offsets passed next to the criteria.
	 */
	public ArrayList<RouteControl> getRouteControlForBagTransferStatusControl(SelectionCriteria sc, int daysBefore, int daysAfter)
			throws ServerArchipelException;

	/**
	 * Overload of the ID-based packing status update above, but takes the whole RouteControl and
	 * returns a DTORouteControlPackingStatus.
	 */
	public DTORouteControlPackingStatus updateRouteControlPackingStatus(RouteControl rc) throws ServerArchipelException;

	/**
	 * Uses a minimum and a maximum route number with one delivery date.
	 */
	public ArrayList<RouteControl> getRouteControlsForRouteRangeAndDate(long minRouteNo, long maxRouteNo, java.sql.Date ddeliveryDate)
			throws ServerArchipelException;

	public void completeRouteForOutscanBulk(long routeControlID) throws ServerArchipelException;

	/**
	 * increase is a single flag applied to every route in the list.
	 */
	public void updateAllRouteControlsForOutscanBulk(ArrayList routeList, boolean increase) throws ServerArchipelException;

	public void updateNotConnectedNotes(long routeControlId) throws ServerArchipelException;

	public DTORouteInfoCGP getRouteInfoCGPRouteCollection(long routeControlId) throws ServerArchipelException;

	public ArrayList<RouteControl> getAllRoutesForCgpRouteCollection(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Assigns a district and a workstation to every route control in the raw list.
	 */
	public void updateRoutesControlCollectWorkstation(long districtID, long workstationID, ArrayList routeControls)
			throws ServerArchipelException;

	public String getRouteControlCollectWorkstationForPackingScreenSortBox(CGPSortBox cgpSortBox)
			throws ServerArchipelException;

	public boolean isStoreSortBox(CGPSortBox cgpSortBox) throws ServerArchipelException;

	public ArrayList<RouteControl> getRoutesForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException;

	public ArrayList getCollectionForRouteDistrictManagerCombo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The overload below adds a distinct flag; this one takes only the list.
	 */
	public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControlList) throws ServerArchipelException;

	public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControlList, boolean distinct)
			throws ServerArchipelException;

	public List<Customer> getAllCustomerForNonMovedOutOrCancelledStopsForRouteControl(RouteControl routeControl)
			throws ServerArchipelException;

	/**
	 * The boolean unlock picks between locking and unlocking the workstation.
	 */
	public void updateRouteControlWorkstationLock(long routeControlID, boolean unlock) throws ServerArchipelException;

	public void assignManualInvoicesToRouteControl(RouteControl routeControl, RouteStop routeStop)
			throws ServerArchipelException;

	/**
	 * Takes several route control IDs packed into one String, not a list, plus the int status to
	 * set.
	 */
	public void updateRouteControlPocketPcStatus(String routeControlIDs, int pocketPCStatus)
			throws ServerArchipelException;

	public long getBusinessUnitIDForRouteControl(long routeID, long customerID, Date drivingDate)
			throws ServerArchipelException;

	/**
	 * Sets the value directly, while the method below takes a checkForStatusNotApplicable flag.
	 */
	public void updateRouteControlEmailCNTUsageRpt(long routeControlID, int value) throws ServerArchipelException;

	public void updateEmailCNTUsageRpt(long routeControlID, boolean checkForStatusNotApplicable)
			throws ServerArchipelException;

	public boolean existsPickUpContainersForThisDateAndCustomer(Date collectionDate, long distrPointID)
			throws ServerArchipelException;

	public void updatePackingStatusAfterPNReduce(ArrayList pnIDs) throws ServerArchipelException;

	/**
	 * Selects by customer number range, chain, master account and delivery date.
	 */
	public ArrayList<RouteControl> getCollectionForSampleInvoices(long minCustomerNumber, long maxCustomerNumber, long chainID, long masterAccountID, Date deliveryDateDate)
			throws ServerArchipelException;

	public int getRouteControlExportedToPDAStatus(long stopID) throws ServerArchipelException;

	public Date getRouteControlDateFromMovedStop(long stopID) throws ServerArchipelException;

	public boolean isRouteControlSettled(long routeControlID) throws ServerArchipelException;

	/**
	 * deliveryDate is a long here, not a java.sql.Date as in most other date-keyed methods.
	 */
	public List<PARouteControlDTO> getRouteControlListForPA(long plantDepartmentID, long deliveryDate)
			throws ServerArchipelException;

	public long getRouteIDForRouteControl(long routeControlID) throws ServerArchipelException;

	public DTORouteDeliveryDateInfo getRouteInfoForRouteControl(long routeControlID) throws ServerArchipelException;

	public void updateRouteControlReturnStatus(long routeControlID, int newReturnStatus) throws ServerArchipelException;

	public List<RouteControl> getRouteControlWithPAStatusImported(Date drivingDate, long plantID, long depotID)
			throws ServerArchipelException;

	/**
	 * No modifier, but interface methods are implicitly public and abstract, so these belong to
	 * the same contract as the ones above.
	 */
	void fillWearerAccountabilityHist(long routeControlID) throws ServerArchipelException;

	ArrayList getAllRoutesFromRouteControls(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * routeActive is passed as a String, not a boolean.
	 */
	ArrayList getAllSoilCountRoutesFromRouteControls(Date date, long plantID, String routeActive) throws ServerArchipelException;

	/** books the route controls of the plant's routes driven up to the end date that belong to no financial period on the AR balance; returns how many */
	int updateARBalance(long plantID, long arBalanceID, Date endDate) throws ServerArchipelException;

	/** the route controls booked on the AR balance belong to no financial period again */
	void removeARBalance(long arBalanceID) throws ServerArchipelException;

	/**
	 * The wearer accountability history of the customers: what their wearers were delivered in the
	 * given number of days up to the driving date, for the route assistant's handheld.
	 */
	List<DeliveryDateDTO> getWearerAccoutabilityHistForRa(List<Long> customerIDList, int lastXDays, Date drivingDate)
			throws ServerArchipelException;
}
