/*
 * Stores a budgeted quantity for one month of one year under a customer budget definition, with a
 * dbFlag as an IPOChild. Month, year and quantity are plain ints with no range checks, so whether
 * months count from 0 or from 1 is up to the code that fills them.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class CustomerInvoiceBudget extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private CustomerBudgetDefinition customerBudgetDefinition;
	private char dbFlag = ' ';
	private int month;
	private int quantity;
	private int year;

	public CustomerInvoiceBudget() {
	}

	public CustomerBudgetDefinition getCustomerBudgetDefinition() {
		return customerBudgetDefinition;
	}

	public void setCustomerBudgetDefinition(CustomerBudgetDefinition customerBudgetDefinition) {
		this.customerBudgetDefinition = customerBudgetDefinition;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
