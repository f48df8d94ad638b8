/*
 * Tracks a loan of a product and size to a customer. It holds the delivered, returned, corrected
 * returned and billed-for-loss quantities, the start, expected return and return dates, a note and
 * reference number, and an optional packing note line id. It is a persistent object that also
 * implements IPOChild and carries a one-character database flag. Apart from the flag's starting
 * value, every member is a plain field with accessors.
 */
package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class UnrelatedLoan extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * The four quantity fields are independent ints that start at 0, and no code here derives one
	 * from another. For example, returnedQty 5 with correctedReturnedQty 4 is stored as given.
	 */
	private int billedForLossQty;
	private int correctedReturnedQty;
	private Customer customer;
	/**
	 * Starts as a blank space rather than the char zero default, so a new loan reads as having a
	 * space flag until a caller sets another value.
	 */
	private char dbFlag = ' ';
	private int deliveredQty;
	/**
	 * The three loan dates use java.sql.Date, written out in full, so a java.util.Date value must
	 * be converted before it can be set.
	 */
	private java.sql.Date expectedReturnDate;
	private long noteNumber;
	/**
	 * A nullable Long for an optional packing note line link. noteNumber above is a primitive long
	 * and reads 0 when unset.
	 */
	private Long packingNoteLineID;
	private Product product;
	private String referenceNumber;
	private java.sql.Date returnDate;
	private int returnedQty;
	private SizeDefinition sizeDefinition;
	private java.sql.Date startDate;

	public UnrelatedLoan() {
	}

	public UnrelatedLoan(long id) {
		super(id);
	}

	public int getBilledForLossQty() {
		return billedForLossQty;
	}

	public void setBilledForLossQty(int billedForLossQty) {
		this.billedForLossQty = billedForLossQty;
	}

	public int getCorrectedReturnedQty() {
		return correctedReturnedQty;
	}

	public void setCorrectedReturnedQty(int correctedReturnedQty) {
		this.correctedReturnedQty = correctedReturnedQty;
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

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public java.sql.Date getExpectedReturnDate() {
		return expectedReturnDate;
	}

	public void setExpectedReturnDate(java.sql.Date expectedReturnDate) {
		this.expectedReturnDate = expectedReturnDate;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public Long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(Long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public java.sql.Date getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(java.sql.Date returnDate) {
		this.returnDate = returnDate;
	}

	public int getReturnedQty() {
		return returnedQty;
	}

	public void setReturnedQty(int returnedQty) {
		this.returnedQty = returnedQty;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

}
