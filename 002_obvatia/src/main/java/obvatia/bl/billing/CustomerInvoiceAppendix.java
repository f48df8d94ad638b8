/*
 * Persistent child record linking a customer, held as a bare long id rather than an object, to one
 * InvoiceAppendixDefinition.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class CustomerInvoiceAppendix extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Zero until setCustomerID is called, since the constructor sets nothing.
	 */
	private long customerID;
	private InvoiceAppendixDefinition invoiceAppendixDefinition;
	/**
	 * Starts as a space character until setDbFlag replaces it.
	 */
	private char dbFlag = ' ';

	public CustomerInvoiceAppendix() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public InvoiceAppendixDefinition getInvoiceAppendixDefinition() {
		return invoiceAppendixDefinition;
	}

	public void setInvoiceAppendixDefinition(InvoiceAppendixDefinition invoiceAppendixDefinition) {
		this.invoiceAppendixDefinition = invoiceAppendixDefinition;
	}
}
