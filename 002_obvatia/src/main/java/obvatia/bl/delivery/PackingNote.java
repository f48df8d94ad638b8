/*
 * Holds one packing note as a persistent value object. It carries the customer, department and
 * distribution point, delivery and production dates, route and stop, invoicing and email state,
 * totals, and the lines, containers and delivery scans attached to it. Most members only store
 * what callers set. Customer and department are resolved on read: getCustomer falls back to
 * getDepartment, which falls back to the distribution point, so a note given only a distribution
 * point still answers both. The add methods create their lists on first use, and createVO copies
 * the identifying numbers into a PackingNoteVO.
 */
package obvatia.bl.delivery;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.DeliveryScan;

public class PackingNote extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean calculateTransportCosts;

	/**
	 * An untyped list that is only ever replaced whole through setAllPNContainers. Its elements
	 * are whatever the caller put in that list, and the same list object is handed back by the
	 * getter.
	 */
	private ArrayList allPNContainers;
	/**
	 * Null until addPackingNoteLine creates it on the first add. setAllPackingNoteLines stores the
	 * caller's own list object, so later changes made through that list show up here, and later
	 * adds extend the caller's list in place.
	 */
	private ArrayList<PackingNoteLine> allPackingNoteLines;
	/**
	 * The bulk packing note's identifier as a plain long, 0 until set. createVO passes it on
	 * unchanged.
	 */
	private long bulkPackingNoteID;
	private boolean cleanReturn;
	private boolean cleanroomBatch;
	private Object combinedTransportationNr;
	private long consignmentNoteID;
	private boolean correctConsignmentNote;
	private long correctedNoteNumber;
	private long correctionForNoteID;
	private long creationSystemUserID;
	/**
	 * This is java.util.Date from the import. The day fields below spell out java.sql.Date in full
	 * because both classes share the simple name Date.
	 */
	private Date creationTimestamp;
	/**
	 * May stay null. getCustomer then derives the customer from the department, which may itself
	 * come from the distribution point.
	 */
	private Customer customer;
	/**
	 * dayNumber, week and year are stored apart from deliveryDate, and nothing in this class keeps
	 * them consistent with it or with each other.
	 */
	private int dayNumber;
	private Time deadline;
	private java.sql.Date deliveryDate;
	/**
	 * The deliveryNoteRemark object and the boolean deliveryRemark below are independent. Setting
	 * one leaves the other unchanged.
	 */
	private DeliveryNoteRemark deliveryNoteRemark;
	private DeliveryPoint deliveryPoint;
	private boolean deliveryRemark;
	/**
	 * An untyped list, null until addDeliveryScans first runs. It has a getter but no setter, so
	 * scans only enter one at a time.
	 */
	private ArrayList deliveryScans;
	/**
	 * Null unless set. getDepartment then falls back to the distribution point's department.
	 */
	private Department department;
	private DistributionPoint distributionPoint;
	private ExportInfoVO dummyExportInfo;
	private boolean emailMayBeSent;
	/**
	 * emailStatus and invoiceStatus are plain int codes. No values are defined or checked in this
	 * class, and both read 0 until set.
	 */
	private int emailStatus;
	private Employee employee;
	private Date endDateForUse;
	private ReasonCode freeOfChargeReason;
	private BusinessUnit internalProcessingBU;
	private BusinessUnit invoiceBU;
	private InvoiceHeader invoiceHeaderShortCut;
	private int invoiceStatus;
	private boolean linkedNote;
	private int loadSequenceNr;
	private int noOfGarmentsInLocker;
	private int noOfInvoiceHeaderIds;
	private int noOfLockers;
	/**
	 * The note number is kept apart from the persistent ID inherited from PersistentObject.
	 * createVO passes both.
	 */
	private long noteNumber;
	private long numberOfColli;
	private short occupancy;
	private int origin;
	private java.sql.Date originalDate;
	/**
	 * Holds line IDs as Long objects, kept apart from allPackingNoteLines. addPackingNoteLine and
	 * addPackingNoteLineID each update only their own list, so a caller that wants a line in both
	 * must call both.
	 */
	private ArrayList packingNoteLinesIds;
	private short packingNoteReportType;
	private String parcelTraceCode;
	private PlantDepartment plantDepartment;
	private String pnRemark;
	private boolean pricesCalculated;
	private BusinessUnit processBU;
	private boolean processed;
	private java.sql.Date productionDate;
	private int reduceFactor;
	private String referenceNumber;
	private String remark;
	private java.sql.Date returnDateLoan;
	/**
	 * route, stop and stopNumber are independent fields. Setting stop does not update stopNumber,
	 * and setting route does not touch either of them.
	 */
	private Route route;
	private RouteControl routeControl;
	private WorkOrder salesNote;
	/**
	 * A byte, so only -128 to 127 fit. An int cast down into setSequenceNumber wraps, for example
	 * 200 becomes -56.
	 */
	private byte sequenceNumber;
	private boolean showOnInvoiceAppendix;
	private int specialChargeAmount;
	private int standardDeliveryIncluded;
	private Status status;
	private Stop stop;
	private int stopNumber;
	private boolean straightEvenReturn;
	/**
	 * The totals with and without VAT are stored independently. Nothing here derives one from the
	 * other or from the lines.
	 */
	private double totalAmount;
	private double totalAmountExcludingVat;
	private TransportArticle transportArticle;
	private int week;
	private WeighingTicket weighingTicket;
	private int year;

	public PackingNote() {
	}

	/**
	 * Passes the identifier to PersistentObject, for a note whose ID is already known.
	 */
	public PackingNote(long id) {
		super(id);
	}

	public ArrayList getAllPNContainers() {
		return allPNContainers;
	}

	public void setAllPNContainers(ArrayList allPNContainers) {
		this.allPNContainers = allPNContainers;
	}

	public ArrayList<PackingNoteLine> getAllPackingNoteLines() {
		return allPackingNoteLines;
	}

	public void setAllPackingNoteLines(ArrayList<PackingNoteLine> allPackingNoteLines) {
		this.allPackingNoteLines = allPackingNoteLines;
	}

	public long getBulkPackingNoteID() {
		return bulkPackingNoteID;
	}

	public void setBulkPackingNoteID(long bulkPackingNoteID) {
		this.bulkPackingNoteID = bulkPackingNoteID;
	}

	public boolean isCleanReturn() {
		return cleanReturn;
	}

	public void setCleanReturn(boolean cleanReturn) {
		this.cleanReturn = cleanReturn;
	}

	public boolean isCleanroomBatch() {
		return cleanroomBatch;
	}

	public void setCleanroomBatch(boolean cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

	public void setCombinedTransportationNr(Object combinedTransportationNr) {
		this.combinedTransportationNr = combinedTransportationNr;
	}

	public void setConsignmentNoteID(long consignmentNoteID) {
		this.consignmentNoteID = consignmentNoteID;
	}

	public boolean isCorrectConsignmentNote() {
		return correctConsignmentNote;
	}

	public void setCorrectedNoteNumber(long correctedNoteNumber) {
		this.correctedNoteNumber = correctedNoteNumber;
	}

	public long getCorrectionForNoteID() {
		return correctionForNoteID;
	}

	public void setCreationSystemUserID(long creationSystemUserID) {
		this.creationSystemUserID = creationSystemUserID;
	}

	public Date getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Date creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	/** @return the customer set on the note, else that of its distribution point's department (the generation sets that one) */
	public Customer getCustomer() {
		// Example: with customer and department both null but a distribution point whose
		// department is D, getDepartment returns D and the result is D.getCustomer(). A customer
		// set on the note wins even when a department exists. When neither resolves, the result is
		// null. Note that getDepartment is evaluated twice on the fallback path.
		return customer != null || getDepartment() == null ? customer : getDepartment().getCustomer();
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public void setDeadline(Time deadline) {
		this.deadline = deadline;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.sql.Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public DeliveryNoteRemark getDeliveryNoteRemark() {
		return deliveryNoteRemark;
	}

	public void setDeliveryNoteRemark(DeliveryNoteRemark deliveryNoteRemark) {
		this.deliveryNoteRemark = deliveryNoteRemark;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public boolean isDeliveryRemark() {
		return deliveryRemark;
	}

	public void setDeliveryRemark(boolean deliveryRemark) {
		this.deliveryRemark = deliveryRemark;
	}

	/**
	 * Returns the internal list object itself, or null before the first addDeliveryScans call.
	 * Changes made through the returned list alter the note.
	 */
	public ArrayList getDeliveryScans() {
		return deliveryScans;
	}

	/** @return the department set on the note, else that of its distribution point */
	public Department getDepartment() {
		// A department set on the note takes precedence over the distribution point. With both
		// null the result is null, a case that getCustomer and createVO each check before
		// dereferencing.
		return department != null || distributionPoint == null ? department : distributionPoint.getDepartment();
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public ExportInfoVO getDummyExportInfo() {
		return dummyExportInfo;
	}

	public boolean isEmailMayBeSent() {
		return emailMayBeSent;
	}

	public void setEmailMayBeSent(boolean emailMayBeSent) {
		this.emailMayBeSent = emailMayBeSent;
	}

	public int getEmailStatus() {
		return emailStatus;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public void setEndDateForUse(Date endDateForUse) {
		this.endDateForUse = endDateForUse;
	}

	public ReasonCode getFreeOfChargeReason() {
		return freeOfChargeReason;
	}

	public void setFreeOfChargeReason(ReasonCode freeOfChargeReason) {
		this.freeOfChargeReason = freeOfChargeReason;
	}

	public BusinessUnit getInternalProcessingBU() {
		return internalProcessingBU;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public InvoiceHeader getInvoiceHeaderShortCut() {
		return invoiceHeaderShortCut;
	}

	public void setInvoiceHeaderShortCut(InvoiceHeader invoiceHeaderShortCut) {
		this.invoiceHeaderShortCut = invoiceHeaderShortCut;
	}

	public int getInvoiceStatus() {
		return invoiceStatus;
	}

	public void setInvoiceStatus(int invoiceStatus) {
		this.invoiceStatus = invoiceStatus;
	}

	public boolean isLinkedNote() {
		return linkedNote;
	}

	public void setLoadSequenceNr(int loadSequenceNr) {
		this.loadSequenceNr = loadSequenceNr;
	}

	public int getNoOfGarmentsInLocker() {
		return noOfGarmentsInLocker;
	}

	public void setNoOfGarmentsInLocker(int noOfGarmentsInLocker) {
		this.noOfGarmentsInLocker = noOfGarmentsInLocker;
	}

	public int getNoOfInvoiceHeaderIds() {
		return noOfInvoiceHeaderIds;
	}

	public void setNoOfInvoiceHeaderIds(int noOfInvoiceHeaderIds) {
		this.noOfInvoiceHeaderIds = noOfInvoiceHeaderIds;
	}

	public int getNoOfLockers() {
		return noOfLockers;
	}

	public void setNoOfLockers(int noOfLockers) {
		this.noOfLockers = noOfLockers;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public long getNumberOfColli() {
		return numberOfColli;
	}

	public void setNumberOfColli(long numberOfColli) {
		this.numberOfColli = numberOfColli;
	}

	public void setOccupancy(short occupancy) {
		this.occupancy = occupancy;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public java.sql.Date getOriginalDate() {
		return originalDate;
	}

	public void setOriginalDate(java.sql.Date originalDate) {
		this.originalDate = originalDate;
	}

	public ArrayList getPackingNoteLinesIds() {
		return packingNoteLinesIds;
	}

	public void setPackingNoteLinesIds(ArrayList packingNoteLinesIds) {
		this.packingNoteLinesIds = packingNoteLinesIds;
	}

	public void setPackingNoteReportType(short packingNoteReportType) {
		this.packingNoteReportType = packingNoteReportType;
	}

	public String getParcelTraceCode() {
		return parcelTraceCode;
	}

	public void setParcelTraceCode(String parcelTraceCode) {
		this.parcelTraceCode = parcelTraceCode;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public void setPnRemark(String pnRemark) {
		this.pnRemark = pnRemark;
	}

	public void setPricesCalculated(boolean pricesCalculated) {
		this.pricesCalculated = pricesCalculated;
	}

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public java.sql.Date getProductionDate() {
		return productionDate;
	}

	public void setProductionDate(java.sql.Date productionDate) {
		this.productionDate = productionDate;
	}

	public int getReduceFactor() {
		return reduceFactor;
	}

	public void setReduceFactor(int reduceFactor) {
		this.reduceFactor = reduceFactor;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public java.sql.Date getReturnDateLoan() {
		return returnDateLoan;
	}

	public void setReturnDateLoan(java.sql.Date returnDateLoan) {
		this.returnDateLoan = returnDateLoan;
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

	public WorkOrder getSalesNote() {
		return salesNote;
	}

	public void setSalesNote(WorkOrder salesNote) {
		this.salesNote = salesNote;
	}

	public byte getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(byte sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setShowOnInvoiceAppendix(boolean showOnInvoiceAppendix) {
		this.showOnInvoiceAppendix = showOnInvoiceAppendix;
	}

	public int getSpecialChargeAmount() {
		return specialChargeAmount;
	}

	public void setSpecialChargeAmount(int specialChargeAmount) {
		this.specialChargeAmount = specialChargeAmount;
	}

	public void setStandardDeliveryIncluded(int standardDeliveryIncluded) {
		this.standardDeliveryIncluded = standardDeliveryIncluded;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public boolean isStraightEvenReturn() {
		return straightEvenReturn;
	}

	public void setStraightEvenReturn(boolean straightEvenReturn) {
		this.straightEvenReturn = straightEvenReturn;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public double getTotalAmountExcludingVat() {
		return totalAmountExcludingVat;
	}

	public void setTotalAmountExcludingVat(double totalAmountExcludingVat) {
		this.totalAmountExcludingVat = totalAmountExcludingVat;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setWeighingTicket(WeighingTicket weighingTicket) {
		this.weighingTicket = weighingTicket;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void addDeliveryScans(DeliveryScan deliveryScan) {
		// The list is created only on the first scan, so a note without scans keeps a null list.
		if (deliveryScans == null) {
			deliveryScans = new ArrayList();
		}
		deliveryScans.add(deliveryScan);
	}

	public void addPackingNoteLine(PackingNoteLine packingNoteLine) {
		// Created lazily like the scan list. The line's own packingNote reference is not set here,
		// so callers must set it on the line themselves.
		if (allPackingNoteLines == null) {
			allPackingNoteLines = new ArrayList();
		}
		allPackingNoteLines.add(packingNoteLine);
	}

	public void addPackingNoteLineID(PackingNoteLine packingNoteLine) {
		// Created lazily on the first ID, independent of whether allPackingNoteLines exists.
		if (packingNoteLinesIds == null) {
			packingNoteLinesIds = new ArrayList();
		}
		// Records the line's ID as it is at call time, boxed as a Long. A later change of that
		// line's ID is not reflected in this list.
		packingNoteLinesIds.add(Long.valueOf(packingNoteLine.getID()));
	}

	public PackingNoteVO createVO() {
		// Uses getDepartment rather than the field, so the department may come from the
		// distribution point. For example, a note with only a distribution point whose department
		// has ID 42 yields 42. When no department resolves, -1 is passed instead.
		return new PackingNoteVO(getID(), noteNumber, bulkPackingNoteID, getDepartment() != null ? getDepartment().getID() : -1, origin);
	}

	public boolean isCalculateTransportCosts() {
		return calculateTransportCosts;
	}

	public void setCalculateTransportCosts(boolean calculateTransportCosts) {
		this.calculateTransportCosts = calculateTransportCosts;
	}
}
