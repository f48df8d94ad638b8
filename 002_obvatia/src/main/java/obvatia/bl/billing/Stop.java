/*
 * A stop on a route. It holds the customer, delivery point, contact and route stop visited,
 * arrival and departure times, travel and visit minutes, stop number and type, and counters and
 * amounts for bags, transactions, invoices and cash-on-delivery and charge totals. Many fields
 * have only a getter in this class, so they keep their Java defaults (null, 0 or false) unless
 * assigned by other means. The nested comparator orders stops by stop number and then by ID.
 */
package obvatia.bl.billing;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.ProofOfVisitHistory;

public class Stop extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Time of day only, as java.sql.Time; departureTime has the same type. Nothing here checks
	 * that departure comes after arrival.
	 */
	private Time arrivalTime;
	private ArrayList calls;
	/**
	 * Typed Object with only a getter here, like the bag counts, transaction counts, GPS
	 * coordinates and navigation fields, so it reads null unless assigned by other means.
	 */
	private Object cashCollected;
	private ContactPerson contactPerson;
	private ArrayList contactPersons;
	private String containerNumber;
	private Customer customer;
	private int deliveryFee;
	private DeliveryPoint deliveryPoint;
	private Time departureTime;
	private int emailStatusCNTUsageRpt;
	private Object gpsLatitude;
	private Object gpsLongitude;
	private boolean hasContact;
	private Object houseNav;
	private java.sql.Date inscanStartDate;
	private ArrayList invoiceHeaders;
	private Object lossAndRuinAmnt;
	/**
	 * A plain reference to another Stop, set without any check, as is moveToStop.
	 */
	private Stop moveOutStop;
	private Stop moveToStop;
	private Object noOfBagsGenerated;
	private Object noOfBagsNotProcessed;
	private Object noOfBagsProcessed;
	private Object noOfBagsReceived;
	private Object noOfBagsSorted;
	private Object noOfBagsToBeReturned;
	private Object noOfBagsToBeReturnedSorted;
	private Object noOfBagsToBeReturnedToSort;
	private int noOfBagsToSort;
	private Object noOfInvoiceLineAdjTransactions;
	private int noOfInvoices;
	private Object noOfOrderTransactions;
	private Object noOfRejectedTransactions;
	private Object noOfTotalTransactions;
	private Object noOfTransactionsForApproval;
	/**
	 * Has no setter here, so it stays 0 unless assigned by other means.
	 */
	private long originalID;
	private boolean packingNoteGenerated;
	private String pdfDocCntRpt;
	/**
	 * These amount totals have only getters here, so they read 0.0 unless assigned by other means.
	 */
	private double prebilledAmountCOD;
	private double prebilledAmountCharge;
	private ProofOfVisitHistory proofOfVisitHistory;
	private ReasonCode reasonCode;
	private RouteControl routeControl;
	private String routeListInstructions;
	private RouteStop routeStop;
	private String routeStopCode;
	private boolean satisfacSurvey;
	private int scrutinyStatus;
	private int services;
	private java.sql.Date soilCountStartDate;
	private Object sortingStatusBag;
	/**
	 * A plain int code, unlike unloadingStatus, which is a Status object that stays null here
	 * because it has no setter.
	 */
	private int status;
	/**
	 * The first sort key of MyStopComparator.
	 */
	private int stopNumber;
	private int stopType;
	private Object streetNav;
	private double totalAmountCOD;
	private double totalAmountCharge;
	private double totalAmountUndeliveredCOD;
	private double totalAmountUndeliveredCharge;
	private double totalMinusAdjustments;
	private double totalPlusAdjustments;
	private int travelMinutes;
	private Status unloadingStatus;
	private int visitMinutes;

	public Stop() {
	}

	public Stop(long id) {
		super(id);
	}

	public Time getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(Time arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	/**
	 * Returns the field's own list rather than a copy, so changes a caller makes to it reach the
	 * stop; getContactPersons and getInvoiceHeaders behave the same.
	 */
	public ArrayList getCalls() {
		return calls;
	}

	public Object getCashCollected() {
		return cashCollected;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public ArrayList getContactPersons() {
		return contactPersons;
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

	public Time getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(Time departureTime) {
		this.departureTime = departureTime;
	}

	public int getEmailStatusCNTUsageRpt() {
		return emailStatusCNTUsageRpt;
	}

	public void setEmailStatusCNTUsageRpt(int emailStatusCNTUsageRpt) {
		this.emailStatusCNTUsageRpt = emailStatusCNTUsageRpt;
	}

	public Object getGpsLatitude() {
		return gpsLatitude;
	}

	public Object getGpsLongitude() {
		return gpsLongitude;
	}

	public boolean isHasContact() {
		return hasContact;
	}

	public void setHasContact(boolean hasContact) {
		this.hasContact = hasContact;
	}

	public Object getHouseNav() {
		return houseNav;
	}

	public java.sql.Date getInscanStartDate() {
		return inscanStartDate;
	}

	/**
	 * Takes any java.util.Date but stores a new java.sql.Date of the same instant, so changes to
	 * the caller's object do not reach this field. Null stays null.
	 */
	public void setInscanStartDate(Date inscanStartDate) {
		this.inscanStartDate = inscanStartDate == null ? null : new java.sql.Date(inscanStartDate.getTime());
	}

	public ArrayList getInvoiceHeaders() {
		return invoiceHeaders;
	}

	public Object getLossAndRuinAmnt() {
		return lossAndRuinAmnt;
	}

	public Stop getMoveOutStop() {
		return moveOutStop;
	}

	public void setMoveOutStop(Stop moveOutStop) {
		this.moveOutStop = moveOutStop;
	}

	public Stop getMoveToStop() {
		return moveToStop;
	}

	public void setMoveToStop(Stop moveToStop) {
		this.moveToStop = moveToStop;
	}

	public Object getNoOfBagsGenerated() {
		return noOfBagsGenerated;
	}

	public Object getNoOfBagsNotProcessed() {
		return noOfBagsNotProcessed;
	}

	public Object getNoOfBagsProcessed() {
		return noOfBagsProcessed;
	}

	public Object getNoOfBagsReceived() {
		return noOfBagsReceived;
	}

	public Object getNoOfBagsSorted() {
		return noOfBagsSorted;
	}

	public Object getNoOfBagsToBeReturned() {
		return noOfBagsToBeReturned;
	}

	public Object getNoOfBagsToBeReturnedSorted() {
		return noOfBagsToBeReturnedSorted;
	}

	public Object getNoOfBagsToBeReturnedToSort() {
		return noOfBagsToBeReturnedToSort;
	}

	public int getNoOfBagsToSort() {
		return noOfBagsToSort;
	}

	public void setNoOfBagsToSort(int noOfBagsToSort) {
		this.noOfBagsToSort = noOfBagsToSort;
	}

	public Object getNoOfInvoiceLineAdjTransactions() {
		return noOfInvoiceLineAdjTransactions;
	}

	public int getNoOfInvoices() {
		return noOfInvoices;
	}

	public Object getNoOfOrderTransactions() {
		return noOfOrderTransactions;
	}

	public Object getNoOfRejectedTransactions() {
		return noOfRejectedTransactions;
	}

	public Object getNoOfTotalTransactions() {
		return noOfTotalTransactions;
	}

	public Object getNoOfTransactionsForApproval() {
		return noOfTransactionsForApproval;
	}

	public long getOriginalID() {
		return originalID;
	}

	public boolean isPackingNoteGenerated() {
		return packingNoteGenerated;
	}

	public String getPdfDocCntRpt() {
		return pdfDocCntRpt;
	}

	public double getPrebilledAmountCOD() {
		return prebilledAmountCOD;
	}

	public double getPrebilledAmountCharge() {
		return prebilledAmountCharge;
	}

	public ProofOfVisitHistory getProofOfVisitHistory() {
		return proofOfVisitHistory;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public String getRouteListInstructions() {
		return routeListInstructions;
	}

	public void setRouteListInstructions(String routeListInstructions) {
		this.routeListInstructions = routeListInstructions;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public String getRouteStopCode() {
		return routeStopCode;
	}

	public boolean isSatisfacSurvey() {
		return satisfacSurvey;
	}

	public int getScrutinyStatus() {
		return scrutinyStatus;
	}

	public int getServices() {
		return services;
	}

	public void setServices(int services) {
		this.services = services;
	}

	public java.sql.Date getSoilCountStartDate() {
		return soilCountStartDate;
	}

	/**
	 * Same conversion as setInscanStartDate: a new java.sql.Date of the same instant, and null
	 * stays null.
	 */
	public void setSoilCountStartDate(Date soilCountStartDate) {
		this.soilCountStartDate = soilCountStartDate == null ? null : new java.sql.Date(soilCountStartDate.getTime());
	}

	public Object getSortingStatusBag() {
		return sortingStatusBag;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * No range check, so any int is stored as given.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	/**
	 * The value the comparator sorts on first. Equal numbers fall back to the ID order.
	 */
	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public int getStopType() {
		return stopType;
	}

	public void setStopType(int stopType) {
		this.stopType = stopType;
	}

	public Object getStreetNav() {
		return streetNav;
	}

	public double getTotalAmountCOD() {
		return totalAmountCOD;
	}

	public double getTotalAmountCharge() {
		return totalAmountCharge;
	}

	public double getTotalAmountUndeliveredCOD() {
		return totalAmountUndeliveredCOD;
	}

	public double getTotalAmountUndeliveredCharge() {
		return totalAmountUndeliveredCharge;
	}

	public double getTotalMinusAdjustments() {
		return totalMinusAdjustments;
	}

	public double getTotalPlusAdjustments() {
		return totalPlusAdjustments;
	}

	public int getTravelMinutes() {
		return travelMinutes;
	}

	public void setTravelMinutes(int travelMinutes) {
		this.travelMinutes = travelMinutes;
	}

	public Status getUnloadingStatus() {
		return unloadingStatus;
	}

	public int getVisitMinutes() {
		return visitMinutes;
	}

	public void setVisitMinutes(int visitMinutes) {
		this.visitMinutes = visitMinutes;
	}

	/**
	 * Orders stops by their stop number, then by ID.
	 */
	public static class MyStopComparator implements java.util.Comparator<Object> {
		/**
		 * Both arguments are cast to Stop, so a list holding any other type throws
		 * ClassCastException. Stop 2 sorts before stop 3 whatever the IDs; two stops numbered 3
		 * with IDs 20 and 7 sort with ID 7 first. Integer.compare and Long.compare cannot overflow
		 * the way subtraction could.
		 */
		@Override
		public int compare(Object o1, Object o2) {
			Stop s1 = (Stop) o1;
			Stop s2 = (Stop) o2;
			int c = Integer.compare(s1.getStopNumber(), s2.getStopNumber());
			return c != 0 ? c : Long.compare(s1.getID(), s2.getID());
		}
	}
}
