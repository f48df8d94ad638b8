/*
 * Holds one delivery note for a client: its number, client and customer, address, route and stop
 * data, weights and prices, invoicing links, scan and closing timestamps, and its list of lines.
 * The date and timestamp setters take any java.util.Date and store a new java.sql.Date or
 * java.sql.Timestamp, keeping null as null. The lines list starts as null;
 * addClientDeliveryNoteLine creates it on first use, while setClientDeliveryNoteLines replaces it
 * outright. Other notes can be referenced through additionalToNote and correctionClientDelNote.
 * Boxed fields such as presortNumber, stopNumber, closingUserID and taxAmount may be null, unlike
 * the primitive ones.
 */
package obvatia.bl.pwb;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;

public class ClientDeliveryNote extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ClientDeliveryNote additionalToNote;
	private Batch batch;
	private int boxNumber;
	private String city;
	private Client client;
	/**
	 * Raw ArrayList of lines; it stays null until a line is added or a list is set.
	 */
	private ArrayList clientDeliveryNoteLines;
	/**
	 * The scan, closing, creation and weighing times are Timestamps, while deliveryDate, movedDate
	 * and originalDeliveryDate are java.sql.Date.
	 */
	private java.sql.Timestamp closingDate;
	/**
	 * Boxed so it can be null, while creationUserID is a primitive long that defaults to 0.
	 */
	private Long closingUserID;
	private ClientDeliveryNote correctionClientDelNote;
	private CostCenter costCenter;
	private java.sql.Timestamp creationDate;
	private long creationUserID;
	private Customer customer;
	private java.sql.Date deliveryDate;
	private DeliveryPoint deliveryPoint;
	private int emptied;
	/**
	 * grossWeight, tareWeight and invoiceWeight are independent fields. No method here derives one
	 * from the others, so callers must keep them consistent.
	 */
	private double grossWeight;
	private BusinessUnit internalProcessingBU;
	private BusinessUnit invoiceBU;
	private InvoiceLine invoiceLine;
	private String invoiceNumbers;
	private double invoiceWeight;
	private java.sql.Date movedDate;
	private Client movedFromClient;
	private String name;
	private long noteNumber;
	private long numberOfLabels;
	private int origin;
	private java.sql.Date originalDeliveryDate;
	private PackingNote packingNote;
	/**
	 * Integer so it can be null. A caller unboxing a null from getPresortNumber into an int gets a
	 * NullPointerException.
	 */
	private Integer presortNumber;
	private BusinessUnit processBU;
	private String remark;
	private String roomNumber;
	private Route route;
	private RouteControl routeControl;
	private int sequenceNumber;
	private java.sql.Timestamp startInscan;
	private java.sql.Timestamp startOutscan;
	private String state;
	private int status;
	private Stop stop;
	private Integer stopNumber;
	private String street;
	private double tareWeight;
	/**
	 * Double so it can be null; getTaxAmount returns null until an amount is set.
	 */
	private Double taxAmount;
	private WeighingCategory weighingCategory;
	private java.sql.Timestamp weighingTimestamp;
	private int weightDecimals;
	private double weightPrice;
	private String weightSequenceNumber;
	private String zipCode;

	/**
	 * All fields start null or zero, the lines list included.
	 */
	public ClientDeliveryNote() {
	}

	public ClientDeliveryNote(long id) {
		super(id);
	}

	public ClientDeliveryNote getAdditionalToNote() {
		return additionalToNote;
	}

	public void setAdditionalToNote(ClientDeliveryNote additionalToNote) {
		this.additionalToNote = additionalToNote;
	}

	public Batch getBatch() {
		return batch;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	/**
	 * Returns the stored list itself, or null if no line was ever added or set.
	 */
	public ArrayList getClientDeliveryNoteLines() {
		return clientDeliveryNoteLines;
	}

	/**
	 * Replaces the whole list, so lines added before are dropped from this note.
	 * ClientDeliveryNoteLine.setClientDeliveryNote is not called here, so the lines are not linked
	 * back to this note.
	 */
	public void setClientDeliveryNoteLines(ArrayList clientDeliveryNoteLines) {
		this.clientDeliveryNoteLines = clientDeliveryNoteLines;
	}

	public java.sql.Timestamp getClosingDate() {
		return closingDate;
	}

	/**
	 * Converts to a new Timestamp with the same milliseconds; null clears the value.
	 */
	public void setClosingDate(java.util.Date closingDate) {
		this.closingDate = closingDate == null ? null : new java.sql.Timestamp(closingDate.getTime());
	}

	public Long getClosingUserID() {
		return closingUserID;
	}

	public void setClosingUserID(Long closingUserID) {
		this.closingUserID = closingUserID;
	}

	public ClientDeliveryNote getCorrectionClientDelNote() {
		return correctionClientDelNote;
	}

	public void setCorrectionClientDelNote(ClientDeliveryNote correctionClientDelNote) {
		this.correctionClientDelNote = correctionClientDelNote;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public java.sql.Timestamp getCreationDate() {
		return creationDate;
	}

	/**
	 * Same conversion as setClosingDate.
	 */
	public void setCreationDate(java.util.Date creationDate) {
		this.creationDate = creationDate == null ? null : new java.sql.Timestamp(creationDate.getTime());
	}

	public long getCreationUserID() {
		return creationUserID;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	/**
	 * Same null-preserving conversion, but to java.sql.Date.
	 */
	public void setDeliveryDate(java.util.Date deliveryDate) {
		this.deliveryDate = deliveryDate == null ? null : new java.sql.Date(deliveryDate.getTime());
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public int getEmptied() {
		return emptied;
	}

	public void setEmptied(int emptied) {
		this.emptied = emptied;
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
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

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public String getInvoiceNumbers() {
		return invoiceNumbers;
	}

	public void setInvoiceNumbers(String invoiceNumbers) {
		this.invoiceNumbers = invoiceNumbers;
	}

	public double getInvoiceWeight() {
		return invoiceWeight;
	}

	public void setInvoiceWeight(double invoiceWeight) {
		this.invoiceWeight = invoiceWeight;
	}

	public java.sql.Date getMovedDate() {
		return movedDate;
	}

	/**
	 * Same java.sql.Date conversion; movedFromClient is a separate field that this setter leaves
	 * unchanged.
	 */
	public void setMovedDate(java.util.Date movedDate) {
		this.movedDate = movedDate == null ? null : new java.sql.Date(movedDate.getTime());
	}

	public Client getMovedFromClient() {
		return movedFromClient;
	}

	public void setMovedFromClient(Client movedFromClient) {
		this.movedFromClient = movedFromClient;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public long getNumberOfLabels() {
		return numberOfLabels;
	}

	public void setNumberOfLabels(long numberOfLabels) {
		this.numberOfLabels = numberOfLabels;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public java.sql.Date getOriginalDeliveryDate() {
		return originalDeliveryDate;
	}

	/**
	 * Same conversion as setDeliveryDate. deliveryDate and originalDeliveryDate are separate
	 * fields, and neither setter touches the other.
	 */
	public void setOriginalDeliveryDate(Date originalDeliveryDate) {
		this.originalDeliveryDate = originalDeliveryDate == null ? null : new java.sql.Date(originalDeliveryDate.getTime());
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public Integer getPresortNumber() {
		return presortNumber;
	}

	/**
	 * The int is autoboxed, so presortNumber cannot become null through this overload.
	 */
	public void setPresortNumber(int presortNumber) {
		this.presortNumber = presortNumber;
	}

	/**
	 * Passing null clears the number; a call with an int argument picks the int overload instead.
	 */
	public void setPresortNumber(Integer presortNumber) {
		this.presortNumber = presortNumber;
	}

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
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

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public java.sql.Timestamp getStartInscan() {
		return startInscan;
	}

	/**
	 * startInscan and startOutscan use the same Timestamp conversion as setClosingDate.
	 */
	public void setStartInscan(java.util.Date startInscan) {
		this.startInscan = startInscan == null ? null : new java.sql.Timestamp(startInscan.getTime());
	}

	public java.sql.Timestamp getStartOutscan() {
		return startOutscan;
	}

	public void setStartOutscan(java.util.Date startOutscan) {
		this.startOutscan = startOutscan == null ? null : new java.sql.Timestamp(startOutscan.getTime());
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public Integer getStopNumber() {
		return stopNumber;
	}

	/**
	 * Autoboxes the int, so stopNumber cannot become null through this overload; the Integer
	 * overload below accepts null.
	 */
	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public void setStopNumber(Integer stopNumber) {
		this.stopNumber = stopNumber;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public Double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(Double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public java.sql.Timestamp getWeighingTimestamp() {
		return weighingTimestamp;
	}

	/**
	 * Same Timestamp conversion, null kept as null.
	 */
	public void setWeighingTimestamp(java.util.Date weighingTimestamp) {
		this.weighingTimestamp = weighingTimestamp == null ? null : new java.sql.Timestamp(weighingTimestamp.getTime());
	}

	public int getWeightDecimals() {
		return weightDecimals;
	}

	public void setWeightDecimals(int weightDecimals) {
		this.weightDecimals = weightDecimals;
	}

	public double getWeightPrice() {
		return weightPrice;
	}

	public void setWeightPrice(double weightPrice) {
		this.weightPrice = weightPrice;
	}

	public String getWeightSequenceNumber() {
		return weightSequenceNumber;
	}

	public void setWeightSequenceNumber(String weightSequenceNumber) {
		this.weightSequenceNumber = weightSequenceNumber;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/** the zip code as the delegates read it from a column that holds one */
	public void setZipCodeNotNull(String zipCodeNotNull) {
		// Writes the same zipCode field as setZipCode, so whichever of the two runs last decides
		// what getZipCode returns; a null argument is stored as null.
		this.zipCode = zipCodeNotNull;
	}

	/**
	 * Creates the list on first add, so a new note can take lines without a prior
	 * setClientDeliveryNoteLines call. The line's back reference to this note is not set here, so
	 * callers that need getClientDeliveryNote on the line must set it themselves.
	 */
	public void addClientDeliveryNoteLine(ClientDeliveryNoteLine clientDeliveryNoteLine) {
		if (clientDeliveryNoteLines == null)
			clientDeliveryNoteLines = new ArrayList();
		// Appends in call order and keeps duplicates, since ArrayList does not reject them.
		clientDeliveryNoteLines.add(clientDeliveryNoteLine);
	}
}
