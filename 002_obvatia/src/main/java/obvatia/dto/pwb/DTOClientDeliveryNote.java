/*
 * Carries a client delivery note as a PersistentObject. It holds client, customer, packing note
 * and weighing category IDs, the business units for invoicing and processing, batch, delivery and
 * closing dates, gross and tare weights, and a list of note lines.
 */
package obvatia.dto.pwb;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;

public class DTOClientDeliveryNote extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Batch and delivery dates are held as java.sql.Date, and closingDate stays a java.util.Date.
	 */
	private java.sql.Date batchDate;
	private long clientID;
	private Date closingDate;
	private long customerID;
	private java.sql.Date deliveryDate;
	/**
	 * Gross and tare weights are stored separately and no net weight is computed here, so for
	 * gross 12.5 and tare 2.0 a caller subtracts to get 10.5.
	 */
	private double grossWeight;
	private long invoiceBussinesUnitID;
	/**
	 * A raw ArrayList, so the code fixes no element type, and it is null until setNoteLines runs.
	 */
	private ArrayList noteLines;
	private long packingNoteID;
	private long processBussinesUnitID;
	private double tareWeight;
	private long weighingCategoryID;

	public DTOClientDeliveryNote(long id) {
		super(id);
	}

	public java.sql.Date getBatchDate() {
		return batchDate;
	}

	/**
	 * Accepts any java.util.Date and copies its milliseconds into a new java.sql.Date, so later
	 * changes to the argument do not reach this field, and null stays null. A time of day such as
	 * 14:30 is kept in the milliseconds, because the java.sql.Date constructor does not cut it
	 * off.
	 */
	public void setBatchDate(java.util.Date batchDate) {
		this.batchDate = batchDate == null ? null : new java.sql.Date(batchDate.getTime());
	}

	public long getClientID() {
		return clientID;
	}

	public void setClientID(long clientID) {
		this.clientID = clientID;
	}

	public Date getClosingDate() {
		return closingDate;
	}

	/**
	 * Stores the given reference, so unlike the batch and delivery dates it is not copied.
	 */
	public void setClosingDate(Date closingDate) {
		this.closingDate = closingDate;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.util.Date deliveryDate) {
		this.deliveryDate = deliveryDate == null ? null : new java.sql.Date(deliveryDate.getTime());
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public long getInvoiceBussinesUnitID() {
		return invoiceBussinesUnitID;
	}

	public void setInvoiceBussinesUnitID(long invoiceBussinesUnitID) {
		this.invoiceBussinesUnitID = invoiceBussinesUnitID;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this note's lines.
	 */
	public ArrayList getNoteLines() {
		return noteLines;
	}

	public void setNoteLines(ArrayList noteLines) {
		this.noteLines = noteLines;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public long getProcessBussinesUnitID() {
		return processBussinesUnitID;
	}

	public void setProcessBussinesUnitID(long processBussinesUnitID) {
		this.processBussinesUnitID = processBussinesUnitID;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public long getWeighingCategoryID() {
		return weighingCategoryID;
	}

	public void setWeighingCategoryID(long weighingCategoryID) {
		this.weighingCategoryID = weighingCategoryID;
	}
}
