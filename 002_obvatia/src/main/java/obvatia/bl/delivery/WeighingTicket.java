/*
 * Holds one weighing ticket as a persistent record: header data such as customer, business units,
 * dates and numbers, plus its weighing lines, which are kept both as objects and as a separate
 * list of their IDs. No method computes or checks anything, and each accessor reads or writes
 * exactly one field. The consignment note, the creation data, employee, last-in date and route,
 * transfer flag and corrected note number have only getters here, so a ticket built by either
 * constructor returns null, 0 or false for them.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;

public class WeighingTicket extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ConsignmentNote consignmentNote;
	/**
	 * An int, unlike the long delivery note and ticket numbers, so it holds a smaller range of
	 * values.
	 */
	private int correctedNoteNumber;
	private long creationSystemUserID;
	private Timestamp creationTimestamp;
	private Workstation creationWorkstation;
	private Customer customer;
	/**
	 * deliveryDate, lastInDate and weighingDate all use the same java.sql.Date type (the import
	 * and the written-out name are identical), while creationTimestamp is a Timestamp.
	 */
	private Date deliveryDate;
	private long deliveryNoteNumber;
	private Employee employee;
	private BusinessUnit internalProcessingBu;
	private BusinessUnit invoiceBU;
	private java.sql.Date lastInDate;
	private Route lastInRoute;
	private int origin;
	private BusinessUnit processBU;
	private boolean soilTicket;
	private Status status;
	private long ticketNumber;
	private boolean transfer;
	private java.sql.Date weighingDate;
	/**
	 * The lines and their IDs (next field) are two independent lists: setting one never updates
	 * the other, so a caller that changes the lines must keep the ID list matching.
	 */
	private ArrayList<WeighingTicketLine> weighingTicketLines;
	private ArrayList<Long> weighingTicketLinesIds;

	public WeighingTicket() {
	}

	/**
	 * Passes the ID to PersistentObject; the no-argument constructor above leaves it to
	 * PersistentObject's own no-argument constructor.
	 */
	public WeighingTicket(long id) {
		super(id);
	}

	public ConsignmentNote getConsignmentNote() {
		return consignmentNote;
	}

	public int getCorrectedNoteNumber() {
		return correctedNoteNumber;
	}

	public long getCreationSystemUserID() {
		return creationSystemUserID;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public Workstation getCreationWorkstation() {
		return creationWorkstation;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public long getDeliveryNoteNumber() {
		return deliveryNoteNumber;
	}

	public Employee getEmployee() {
		return employee;
	}

	public BusinessUnit getInternalProcessingBu() {
		return internalProcessingBu;
	}

	public void setInternalProcessingBu(BusinessUnit internalProcessingBu) {
		this.internalProcessingBu = internalProcessingBu;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public java.sql.Date getLastInDate() {
		return lastInDate;
	}

	public Route getLastInRoute() {
		return lastInRoute;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}

	public boolean isSoilTicket() {
		return soilTicket;
	}

	public void setSoilTicket(boolean soilTicket) {
		this.soilTicket = soilTicket;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public long getTicketNumber() {
		return ticketNumber;
	}

	public void setTicketNumber(long ticketNumber) {
		this.ticketNumber = ticketNumber;
	}

	public boolean isTransfer() {
		return transfer;
	}

	public java.sql.Date getWeighingDate() {
		return weighingDate;
	}

	public void setWeighingDate(java.sql.Date weighingDate) {
		this.weighingDate = weighingDate;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries through it changes
	 * this ticket; it is null until a list is set.
	 */
	public ArrayList<WeighingTicketLine> getWeighingTicketLines() {
		return weighingTicketLines;
	}

	/**
	 * Keeps the caller's list reference and does not call setWeighingTicket on each line, so the
	 * lines' back-references must be set separately.
	 */
	public void setWeighingTicketLines(ArrayList<WeighingTicketLine> weighingTicketLines) {
		this.weighingTicketLines = weighingTicketLines;
	}

	public ArrayList<Long> getWeighingTicketLinesIds() {
		return weighingTicketLinesIds;
	}

	public void setWeighingTicketLinesIds(ArrayList<Long> weighingTicketLinesIds) {
		this.weighingTicketLinesIds = weighingTicketLinesIds;
	}

	public void setDeliveryNoteNumber(long deliveryNoteNumber) {
		this.deliveryNoteNumber = deliveryNoteNumber;
	}
}
