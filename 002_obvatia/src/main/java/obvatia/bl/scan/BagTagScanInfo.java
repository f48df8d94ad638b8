/*
 * Carries what a scan of a bag tag resolves to. The tag code, customer, distribution point ID and
 * stay number come from the four-argument constructor and are never changed afterwards. Route,
 * pick-up, planned-delivery and display data are filled in by setters later. The class implements
 * Serializable directly instead of extending PersistentObject, so it has no persisted ID of its
 * own.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;

public class BagTagScanInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bagTagIDCode;
	/**
	 * Because of the import, plain Date here means java.sql.Date, while pickUpDate names
	 * java.util.Date in full; the two date fields are of different types.
	 */
	private Date bagTagPlannedDeliveryDate;
	private long bagTagRouteControlID;
	private long bagTagStopID;
	private long customerID;
	private String day;
	private long dipID;
	private java.util.Date pickUpDate;
	private long pickUpStopID;
	private long pikUpRouteID;
	private String routeColor;
	private String routeDesc;
	private long routeId;
	private int routeNumber;
	/**
	 * Typed as Object, so any value is accepted and readers must cast it.
	 */
	private Object routePackingDeadLine;
	private String routeTextColor;
	/**
	 * Scan time is kept as text, not as a date.
	 */
	private String scanTime;
	private int stayNr;
	private int priority;

	/**
	 * Leaves the tag code null and every ID at 0.
	 */
	public BagTagScanInfo() {
	}

	/** the bag tag with the code, at the distribution point of the customer, in the stay with the number */
	public BagTagScanInfo(String bagTagIDCode, long customerID, long dipID, int stayNr) {
		this.bagTagIDCode = bagTagIDCode;
		this.customerID = customerID;
		this.dipID = dipID;
		this.stayNr = stayNr;
	}

	public String getBagTagIDCode() {
		return bagTagIDCode;
	}

	public Date getBagTagPlannedDeliveryDate() {
		return bagTagPlannedDeliveryDate;
	}

	public void setBagTagPlannedDeliveryDate(Date bagTagPlannedDeliveryDate) {
		this.bagTagPlannedDeliveryDate = bagTagPlannedDeliveryDate;
	}

	public long getBagTagRouteControlID() {
		return bagTagRouteControlID;
	}

	public void setBagTagRouteControlID(long bagTagRouteControlID) {
		this.bagTagRouteControlID = bagTagRouteControlID;
	}

	public long getBagTagStopID() {
		return bagTagStopID;
	}

	public void setBagTagStopID(long bagTagStopID) {
		this.bagTagStopID = bagTagStopID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public long getDipID() {
		return dipID;
	}

	public void setPickUpDate(java.util.Date pickUpDate) {
		this.pickUpDate = pickUpDate;
	}

	public void setPickUpStopID(long pickUpStopID) {
		this.pickUpStopID = pickUpStopID;
	}

	public void setPikUpRouteID(long pikUpRouteID) {
		this.pikUpRouteID = pikUpRouteID;
	}

	public void setRouteColor(String routeColor) {
		this.routeColor = routeColor;
	}

	public void setRouteDesc(String routeDesc) {
		this.routeDesc = routeDesc;
	}

	public java.util.Date getPickUpDate() {
		return pickUpDate;
	}

	public long getPickUpStopID() {
		return pickUpStopID;
	}

	public long getRouteId() {
		return routeId;
	}

	public void setRouteId(long routeId) {
		this.routeId = routeId;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public void setRoutePackingDeadLine(Object routePackingDeadLine) {
		this.routePackingDeadLine = routePackingDeadLine;
	}

	public void setRouteTextColor(String routeTextColor) {
		this.routeTextColor = routeTextColor;
	}

	public void setScanTime(String scanTime) {
		this.scanTime = scanTime;
	}

	public int getStayNr() {
		return stayNr;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
