/*
 * Links a Customer to a RagReason as a persistent object that also implements IPOChild, with a
 * one-character dbFlag beside the two references.
 */
package obvatia.bl.scan;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class CustomerRagReason extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * dbFlag starts as a space rather than the zero char, and keeps whatever setDbFlag stores.
	 */
	private char dbFlag = ' ';
	private RagReason ragReason;

	public CustomerRagReason() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public RagReason getRagReason() {
		return ragReason;
	}

	public void setRagReason(RagReason ragReason) {
		this.ragReason = ragReason;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
