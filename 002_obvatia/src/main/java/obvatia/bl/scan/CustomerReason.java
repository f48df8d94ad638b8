/*
 * Stores a Customer and a ReasonCode as a persistent object implementing IPOChild, together with a
 * one-character dbFlag; setters store values as given and getters return them.
 */
package obvatia.bl.scan;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ReasonCode;

/**
 * A reason code that a customer may use (CUSTOMERREASONCODE), as the rag reasons of a customer.
 */
public class CustomerReason extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * dbFlag begins as a space rather than the zero char, so a new object reads back ' ' until
	 * setDbFlag runs.
	 */
	private char dbFlag = ' ';
	private ReasonCode reasonCode;

	public CustomerReason() {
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

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}
}
