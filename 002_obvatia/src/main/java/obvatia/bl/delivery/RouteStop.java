/*
 * Holds one stop on a delivery route: the customer, delivery point and contact, the route it
 * serves and an optional return route, timing in minutes, fees, codes, and instruction text with a
 * start and end date. Two checks compare the active and inactive dates with the current system
 * date: whether the stop is active today and whether it becomes active later. The active window is
 * kept as java.sql.Date and the instruction window as java.util.Date. It implements IPOSequence
 * and also carries a one-character dbFlag.
 */
package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.util.ABSUtil;

public class RouteStop extends PersistentObject implements IPOSequence {

	private static final long serialVersionUID = 1L;

	private java.sql.Date activeDate;
	private ContactPerson contactPerson;
	private String containerNumber;
	private Customer customer;
	/**
	 * Starts as a space character; this class gives its values no meaning.
	 */
	private char dbFlag = ' ';
	private int deliveryFee;
	private DeliveryPoint deliveryPoint;
	private int expectedSortPercentage;
	private boolean hasDeliveryStop;
	private java.sql.Date inactiveDate;
	private Date instructionsEndDate;
	private Date instructionsStartDate;
	private DeliveryScheme maxFreqDeliveryScheme;
	/**
	 * Another RouteStop; this class neither follows nor checks this link, so it may refer to any
	 * stop or be null.
	 */
	private RouteStop movedRouteStop;
	private Route returnRoute;
	private String routListInstructions;
	private Route route;
	private String routeStopCode;
	private int serviceMinutes;
	private int soilTickets;
	/**
	 * Kept as a short, like sortSequence, so its range is -32768 to 32767.
	 */
	private short sequenceNumber;
	private short sortSequence;
	private SortBatchDefinition specificSortBatchDefinition;
	/**
	 * Held beside the persistent id from the superclass; this class keeps no link between the two.
	 */
	private long stopID;
	private int stopNumber;
	private int stopType;
	private int travelMinutes;

	public RouteStop() {
	}

	public RouteStop(long id) {
		super(id);
	}

	/** active today: from its active date on and before its inactive date */
	public boolean isActive() {
		// Today is read from the system clock on each call, so the result can change between calls
		// without any setter being used.
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// A null active date gives false at once, while a null inactive date leaves the window
		// open-ended.
		return activeDate != null && ABSUtil.compareSQLDates(activeDate, today) <= 0 && (inactiveDate == null || ABSUtil.compareSQLDates(inactiveDate, today) > 0);
	}

	public java.sql.Date getActiveDate() {
		return activeDate;
	}

	/**
	 * Stores the caller's java.sql.Date object itself, whereas setInactiveDate builds a new one.
	 */
	public void setActiveDate(java.sql.Date activeDate) {
		this.activeDate = activeDate;
	}

	/** active from a day after today on */
	public boolean isActiveFuture() {
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// Unlike isActive, this compares the inactive date with the active date rather than with
		// today, so a future stop counts only when its inactive date is unset or falls after its
		// start.
		return activeDate != null && ABSUtil.compareSQLDates(activeDate, today) > 0 && (inactiveDate == null || ABSUtil.compareSQLDates(inactiveDate, activeDate) > 0);
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContainerNumber() {
		return containerNumber;
	}

	public void setContainerNumber(String containerNumber) {
		this.containerNumber = containerNumber;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(int deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public int getExpectedSortPercentage() {
		return expectedSortPercentage;
	}

	public void setExpectedSortPercentage(int expectedSortPercentage) {
		this.expectedSortPercentage = expectedSortPercentage;
	}

	public boolean isHasDeliveryStop() {
		return hasDeliveryStop;
	}

	public java.sql.Date getInactiveDate() {
		return inactiveDate;
	}

	public void setInactiveDate(Date inactiveDate) {
		// Accepts any java.util.Date and builds a new java.sql.Date from its millisecond value, so
		// the stored object is not the caller's; null clears the inactive date.
		this.inactiveDate = inactiveDate == null ? null : new java.sql.Date(inactiveDate.getTime());
	}

	public Date getInstructionsEndDate() {
		return instructionsEndDate;
	}

	public void setInstructionsEndDate(Date instructionsEndDate) {
		this.instructionsEndDate = instructionsEndDate;
	}

	public Date getInstructionsStartDate() {
		return instructionsStartDate;
	}

	public void setInstructionsStartDate(Date instructionsStartDate) {
		this.instructionsStartDate = instructionsStartDate;
	}

	public DeliveryScheme getMaxFreqDeliveryScheme() {
		return maxFreqDeliveryScheme;
	}

	public RouteStop getMovedRouteStop() {
		return movedRouteStop;
	}

	public void setMovedRouteStop(RouteStop movedRouteStop) {
		this.movedRouteStop = movedRouteStop;
	}

	public Route getReturnRoute() {
		return returnRoute;
	}

	public void setReturnRoute(Route returnRoute) {
		this.returnRoute = returnRoute;
	}

	public String getRoutListInstructions() {
		return routListInstructions;
	}

	public void setRoutListInstructions(String routListInstructions) {
		this.routListInstructions = routListInstructions;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public String getRouteStopCode() {
		return routeStopCode;
	}

	public void setRouteStopCode(String routeStopCode) {
		this.routeStopCode = routeStopCode;
	}

	public int getServiceMinutes() {
		return serviceMinutes;
	}

	public void setServiceMinutes(int serviceMinutes) {
		this.serviceMinutes = serviceMinutes;
	}

	public int getSoilTickets() {
		return soilTickets;
	}

	public void setSoilTickets(int soilTickets) {
		this.soilTickets = soilTickets;
	}

	public short getSortSequence() {
		return sortSequence;
	}

	public void setSortSequence(short sortSequence) {
		this.sortSequence = sortSequence;
	}

	public SortBatchDefinition getSpecificSortBatchDefinition() {
		return specificSortBatchDefinition;
	}

	public long getStopID() {
		return stopID;
	}

	public void setStopID(long stopID) {
		this.stopID = stopID;
	}

	/** the stop's place in its route's grid; the grid's own swap moves the stop numbers */
	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public int getStopType() {
		return stopType;
	}

	public void setStopType(int stopType) {
		this.stopType = stopType;
	}

	public int getTravelMinutes() {
		return travelMinutes;
	}

	public void setTravelMinutes(int travelMinutes) {
		this.travelMinutes = travelMinutes;
	}

	public boolean gethasRoutListInstructions() {
		// True only when the instructions hold at least one character other than spaces or control
		// characters; for example null, "" and "   " all give false, and "x" gives true.
		return routListInstructions != null && routListInstructions.trim().length() > 0;
	}
}
