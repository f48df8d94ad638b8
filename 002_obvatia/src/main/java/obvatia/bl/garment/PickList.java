/*
 * Holds one pick list as a persistent object: who created, picked and completed it, the
 * workstation, device, route and stockroom involved, its status, its counts and the list of its
 * lines. Every date and time setter takes any java.util.Date and stores a new java.sql.Date or
 * java.sql.Timestamp with the same millisecond value, while the getters return that SQL type, so
 * values read back are ready for JDBC use. References, counts and the line list are stored as
 * handed over, with no copying and no checks between fields.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;

public class PickList extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Workstation inprocessAtWorkstation;
	/**
	 * Raw list, so the compiler does not fix its element type; the setter keeps the caller's list
	 * and the getter hands out that same list, so an edit through either side shows in both.
	 */
	private ArrayList allPickListLines;
	private String areaCode;
	private BusinessUnit businessUnit;
	/**
	 * Kept as SQL types even though the matching setters accept java.util.Date; each setter
	 * converts on the way in.
	 */
	private java.sql.Date completionDate;
	private java.sql.Timestamp creationTimestamp;
	private SysUserProfile creationUser;
	private java.sql.Date inprocessStarted;
	private java.sql.Timestamp issueCompleteTimestamp;
	private SysUserProfile issueCompleteUser;
	private MobileDevice mobileDevice;
	private int noLocations;
	private int origin;
	/**
	 * These three single IDs sit next to the full line list; nothing here keeps them in step with
	 * allPickListLines or with each other.
	 */
	private long pickListLineID;
	private long pickListLineOriginID;
	private long pickListLocationID;
	private boolean pickListPrinted;
	private int pickListType;
	private SysUserProfile pickUser;
	private java.sql.Timestamp pickingCompleteTimestamp;
	/**
	 * Kept apart from the inherited ID; setting one leaves the other as it is.
	 */
	private long picklistNumber;
	private StockRoom processingStockroom;
	private int qtyLocations;
	/**
	 * Each quantity and limit is a plain int stored as given; no method here derives one from
	 * another or checks a count against its maximum.
	 */
	private int qtyLocationsMax;
	private int qtyPickLines;
	private int qtyPicked;
	private int qtyProducts;
	private int qtyProductsMax;
	private int qtyToPick;
	private Route route;
	private RouteControl routeControl;
	private Status status;
	private long stockReservationPerGradeID;
	private int stockType;

	public PickList() {
	}

	public PickList(long id) {
		super(id);
	}

	public ArrayList getAllPickListLines() {
		return allPickListLines;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public java.sql.Date getCompletionDate() {
		return completionDate;
	}

	/**
	 * Null clears the field; otherwise a new java.sql.Date is built from getTime(), so it holds
	 * the same millisecond value and later changes to the caller's object do not reach this field.
	 */
	public void setCompletionDate(java.util.Date completionDate) {
		this.completionDate = completionDate == null ? null : new java.sql.Date(completionDate.getTime());
	}

	public java.sql.Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(java.util.Date creationTimestamp) {
		// Same null rule as setCompletionDate, but a java.sql.Timestamp is built from the
		// milliseconds, so precision below one millisecond is lost: a Timestamp passed in with
		// 123,456,789 nanoseconds comes back from the getter with 123,000,000.
		this.creationTimestamp = creationTimestamp == null ? null : new java.sql.Timestamp(creationTimestamp.getTime());
	}

	public SysUserProfile getCreationUser() {
		return creationUser;
	}

	public void setCreationUser(SysUserProfile creationUser) {
		this.creationUser = creationUser;
	}

	public java.sql.Date getInprocessStarted() {
		return inprocessStarted;
	}

	public void setInprocessStarted(java.util.Date inprocessStarted) {
		// Builds a java.sql.Date, not a Timestamp, as the field type needs; null stays null.
		this.inprocessStarted = inprocessStarted == null ? null : new java.sql.Date(inprocessStarted.getTime());
	}

	public java.sql.Timestamp getIssueCompleteTimestamp() {
		return issueCompleteTimestamp;
	}

	public void setIssueCompleteTimestamp(java.util.Date issueCompleteTimestamp) {
		// Converts like setCreationTimestamp: a fresh Timestamp, or null for null.
		this.issueCompleteTimestamp = issueCompleteTimestamp == null ? null : new java.sql.Timestamp(issueCompleteTimestamp.getTime());
	}

	public SysUserProfile getIssueCompleteUser() {
		return issueCompleteUser;
	}

	public void setIssueCompleteUser(SysUserProfile issueCompleteUser) {
		this.issueCompleteUser = issueCompleteUser;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	public void setMobileDevice(MobileDevice mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

	public void setNoLocations(int noLocations) {
		this.noLocations = noLocations;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public long getPickListLineID() {
		return pickListLineID;
	}

	public void setPickListLineID(long pickListLineID) {
		this.pickListLineID = pickListLineID;
	}

	public long getPickListLineOriginID() {
		return pickListLineOriginID;
	}

	public void setPickListLineOriginID(long pickListLineOriginID) {
		this.pickListLineOriginID = pickListLineOriginID;
	}

	public long getPickListLocationID() {
		return pickListLocationID;
	}

	public void setPickListLocationID(long pickListLocationID) {
		this.pickListLocationID = pickListLocationID;
	}

	public boolean isPickListPrinted() {
		return pickListPrinted;
	}

	public void setPickListPrinted(boolean pickListPrinted) {
		this.pickListPrinted = pickListPrinted;
	}

	public int getPickListType() {
		return pickListType;
	}

	public void setPickListType(int pickListType) {
		this.pickListType = pickListType;
	}

	public SysUserProfile getPickUser() {
		return pickUser;
	}

	public void setPickUser(SysUserProfile pickUser) {
		this.pickUser = pickUser;
	}

	public java.sql.Timestamp getPickingCompleteTimestamp() {
		return pickingCompleteTimestamp;
	}

	public void setPickingCompleteTimestamp(java.util.Date pickingCompleteTimestamp) {
		// Converts like the other timestamp setters, so the stored value is independent of the
		// argument object.
		this.pickingCompleteTimestamp = pickingCompleteTimestamp == null ? null : new java.sql.Timestamp(pickingCompleteTimestamp.getTime());
	}

	public long getPicklistNumber() {
		return picklistNumber;
	}

	/**
	 * Any long is accepted; nothing here keeps numbers unique or positive.
	 */
	public void setPicklistNumber(long picklistNumber) {
		this.picklistNumber = picklistNumber;
	}

	public StockRoom getProcessingStockroom() {
		return processingStockroom;
	}

	public void setProcessingStockroom(StockRoom processingStockroom) {
		this.processingStockroom = processingStockroom;
	}

	public void setQtyLocations(int qtyLocations) {
		this.qtyLocations = qtyLocations;
	}

	public void setQtyLocationsMax(int qtyLocationsMax) {
		this.qtyLocationsMax = qtyLocationsMax;
	}

	public void setQtyPickLines(int qtyPickLines) {
		this.qtyPickLines = qtyPickLines;
	}

	public void setQtyPicked(int qtyPicked) {
		this.qtyPicked = qtyPicked;
	}

	public void setQtyProducts(int qtyProducts) {
		this.qtyProducts = qtyProducts;
	}

	public void setQtyProductsMax(int qtyProductsMax) {
		this.qtyProductsMax = qtyProductsMax;
	}

	public void setQtyToPick(int qtyToPick) {
		this.qtyToPick = qtyToPick;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public Status getStatus() {
		return status;
	}

	public long getStockReservationPerGradeID() {
		return stockReservationPerGradeID;
	}

	public void setStockReservationPerGradeID(long stockReservationPerGradeID) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
	}

	public int getStockType() {
		return stockType;
	}

	public void setStockType(int stockType) {
		this.stockType = stockType;
	}

	/** the workstation at which this pick list is being processed, or null */
	public Workstation getinprocessatWorkstation() {
		return inprocessAtWorkstation;
	}

	/**
	 * Passing null records that no workstation holds the list; the reference is stored without any
	 * check on its state.
	 */
	public void setinprocessatWorkstation(Workstation workstation) {
		this.inprocessAtWorkstation = workstation;
	}

	/**
	 * Replaces the whole list reference; the old list is neither cleared nor merged, and null is
	 * accepted.
	 */
	public void setAllPickListLines(ArrayList allPickListLines) {
		this.allPickListLines = allPickListLines;
	}

	/**
	 * Stores the reference only; no transition from the previous status is checked here.
	 */
	public void setStatus(Status status) {
		this.status = status;
	}
}
