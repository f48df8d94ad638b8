/*
 * Links one invoice line type to a customer budget definition as a child persistent record, with a
 * one-character flag.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineType;

public class CustomerBudgetInvLineType extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private CustomerBudgetDefinition customerBudgetDefinition;
	/**
	 * Starts as a blank character. setDbFlag accepts any char.
	 */
	private char dbFlag = ' ';
	private InvoiceLineType invoiceLineType;

	public CustomerBudgetInvLineType() {
	}

	public CustomerBudgetInvLineType(long id) {
		super(id);
	}

	/**
	 * Holds the reference as given. The definition's own line-type list is not updated here.
	 */
	public void setCustomerBudgetDefinition(CustomerBudgetDefinition customerBudgetDefinition) {
		this.customerBudgetDefinition = customerBudgetDefinition;
	}

	public CustomerBudgetDefinition getCustomerBudgetDefinition() {
		return customerBudgetDefinition;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}
}
