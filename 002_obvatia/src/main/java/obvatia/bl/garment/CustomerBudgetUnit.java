/*
 * Ties a coded budget unit to one Customer, with descriptions from PersistentObjectDesc. It is
 * marked as an IPOChild with a dbFlag.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Customer;

public class CustomerBudgetUnit extends PersistentObjectDesc implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	private Customer customer;
	/**
	 * Starts as a space character.
	 */
	private char dbFlag = ' ';

	/**
	 * The only constructor, so an id cannot be passed in at creation.
	 */
	public CustomerBudgetUnit() {
	}

	public void setCode(String code) {
		this.code = code;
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
}
