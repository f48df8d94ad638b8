/*
 * Holds one addition to a product invoice line: a quantity with a sequence number, tied to a
 * WearerEmployment and to a week and year, plus an extension flag, a plant print-suppression value
 * and a count of distinct weeks. Its parent is typed InvoiceLineProduct rather than InvoiceLine,
 * so setInvoiceLine accepts only product lines.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerEmployment;

public class InvoiceLineAddition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean extended;
	/**
	 * The setter changes only this field; the parent line's list of additions is not touched.
	 */
	private InvoiceLineProduct invoiceLine;
	/**
	 * Stored as given; it is not derived from the week and year of this addition or of any other.
	 */
	private int numberOfDistinctWeeks;
	private int plantSuppressPrinting;
	private double quantity;
	private int sequenceNumber;
	private WearerEmployment wearerEmployment;
	private int week;
	private int year;

	public InvoiceLineAddition() {
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	public InvoiceLineProduct getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLineProduct invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public void setNumberOfDistinctWeeks(int numberOfDistinctWeeks) {
		this.numberOfDistinctWeeks = numberOfDistinctWeeks;
	}

	public void setPlantSuppressPrinting(int plantSuppressPrinting) {
		this.plantSuppressPrinting = plantSuppressPrinting;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
